/*
 * Opens the modal navigation form used to add rows to a batch interest bill's entry. It picks the
 * navigation form id from the current form id, a view parameter or the parent form's view-info
 * enum. It passes the entity and form id, and registers a close callback on the calling plugin.
 * getParentFormId reads the parent form from the "navparam" JSON when present. The same view-info
 * enum also gives the organization field used for filtering.
 */
package kd.tmc.cfm.formplugin.common;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.cfm.common.enums.BatchIntViewInfoEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BatchEntryAddNewHelper {


    /**
     * 批量新增打开分录行录数据
     */
    public static void openAddNewNavigateForm(AbstractFormPlugin formPlugin, FormShowParameter showParameter) {
        String formId = getFormId(formPlugin); //批量分录上的展示单据

        // The prepaid-interest batch form chooses between a loan and a non-loan navigation form
        // using the "viewparam" custom parameter.
        if (StringUtils.equals("ifm_intbill_batch_pre", formId)) {

            String viewparam = (String) formPlugin.getView().getFormShowParameter().getCustomParams().get("viewparam");
            if (StringUtils.equals("ifm#loanpreint", viewparam)) {
                //贷款
                showParameter.setFormId("cfm_navigate_pre_addnew");
            } else {
                //非贷款
                showParameter.setFormId("ifm_navigate_pre_addnew");
            }

        } else if (StringUtils.equals("ifm_accrual_batch_bank", formId)) {
            showParameter.setFormId("ifm_navigate_bank_addnew");
        } else if (StringUtils.equals("ifm_preintbill_batch_l", formId)) {
            showParameter.setFormId("cfm_navigate_pre_addnew");
            // The form id sent to the navigation form is rewritten, so it receives
            // "ifm_intbill_batch_pre" rather than the list form id.
            formId = "ifm_intbill_batch_pre";
        } else {
            showParameter.setFormId(BatchIntBillHelper.getAddNewNavFormId(BatchIntViewInfoEnum.getInfoEnumByFormId(getParentFormId(formPlugin))));
        }


        showParameter.getCustomParams().put("entity", formPlugin.getView().getEntityId());
        showParameter.getCustomParams().put("formid", formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The close callback key is what the calling plugin checks to handle the returned rows.
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, "CLOSE_BAKE_KEY_FILTER"));

        String dataSource = "ifm";
        if (!StringUtils.equals("ifm_preintbill_batch_l", formId)) dataSource = BatchIntBillHelper.getDatasource(BatchIntViewInfoEnum.getInfoEnumByFormId(getParentFormId(formPlugin)));
        // Forms whose data source is neither "ifm" nor "cim" get a fixed 540px height.
        if(!(StringUtils.equals(dataSource, "ifm") || StringUtils.equals(dataSource, "cim"))){
            StyleCss sc = new StyleCss();
            sc.setHeight("540px");
            showParameter.getOpenStyle().setInlineStyleCss(sc);
        }
        formPlugin.getView().showForm(showParameter);
    }

    public static String getFormId(AbstractFormPlugin formPlugin) {
        String billFormId = formPlugin.getView().getFormShowParameter().getFormId();
        // Example: "cfm_intbill_batch_loan" becomes "cfm_intbill_batch_b", while ids other than
        // these two pass through unchanged.
        if (StringUtils.equals(billFormId, "cfm_intbill_batch_loan")) billFormId = "cfm_intbill_batch_b";
        else if (StringUtils.equals(billFormId, "cfm_intbill_batch_pre")) billFormId = "cfm_intbill_batch_pre_b";
        return billFormId;
    }

    // 取导航参数中的父表单标识，无导航参数时取当前表单标识
    private static String getParentFormId(AbstractFormPlugin formPlugin) {
        Map<String, Object> param = formPlugin.getView().getFormShowParameter().getCustomParams();
        Object navParamObj = param.get("navparam");
        if (EmptyUtil.isEmpty(navParamObj)) {
            return formPlugin.getView().getFormShowParameter().getFormId();
        } else {
            Map<?, ?> navParam = SerializationUtils.fromJsonString(navParamObj.toString(), Map.class);
            // A navparam without a formid yields an empty string rather than the current form id.
            return EmptyUtil.isNoEmpty(navParam.get("formid")) ? navParam.get("formid").toString() : "";
        }
    }

    public static String getMainOrgFeild(AbstractFormPlugin formPlugin) {
        String loanType = BatchEntryAddNewHelper.getBatchIntViewInfo(formPlugin).getLoanType();
        String orgFilterField;
        // Loan type "ec" filters on the creditor organization; every other type, including null,
        // filters on "org".
        if (StringUtils.equals(loanType,"ec")) {
            orgFilterField = "creditorg";
        } else {
            orgFilterField = "org";
        }

        return orgFilterField;
    }


    /**根据父表单获取批量计息视图信息*/
    protected static BatchIntViewInfoEnum getBatchIntViewInfo(AbstractFormPlugin formPlugin) {
        return  BatchIntViewInfoEnum.getInfoEnumByFormId(getParentFormId(formPlugin));
    }
}

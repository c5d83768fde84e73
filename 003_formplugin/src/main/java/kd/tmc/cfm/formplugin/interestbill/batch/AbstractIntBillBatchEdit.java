/*
 * Base for batch interest bill import forms whose rows link to related documents. On a new form it
 * reads the JSON "navparam" from the show parameters to preset the settlement center or org and
 * the business date. It then fills loan type, business type, data source and description from the
 * BatchIntViewInfoEnum found for the parent form id. Finally it has the subclass load rows through
 * loadIntDetail. Hyperlink clicks on the "entry" grid open the clicked row's interest detail,
 * interest bill or deposit bill.
 */
package kd.tmc.cfm.formplugin.interestbill.batch;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.tmc.cfm.common.enums.BatchIntViewInfoEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.fbp.common.enums.InvestTypeEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 批量利息账单编辑引入基类
 */
public abstract class AbstractIntBillBatchEdit extends AbstractFormPlugin implements HyperLinkClickListener {

    /**
     * Registering here is what lets hyperLinkClick receive clicks from the "entry" grid.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entrysGrid = this.getControl("entry");
        entrysGrid.addHyperClickListener(this);
    }

    /**
     * 分录超链接点击，打开对应的详情页
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Each column opens a different view: interestamt shows the interest detail, intdetailnum
        // the interest bill and loannum the deposit bill. Clicks on other columns do nothing.
        String fieldName = evt.getFieldName();
        if (fieldName.equals("interestamt")) {
            showIntDetailForm(evt.getRowIndex());
        } else if (fieldName.equals("intdetailnum")) {
            showIntBillForm(evt.getRowIndex());
        } else if (fieldName.equals("loannum")) {
            showLoanBillForm(evt.getRowIndex());
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Without "navparam", the org, settle center and business date are not preset and no
        // entries are loaded; the type defaults below still apply.
        Map<String, Object> param = getView().getFormShowParameter().getCustomParams();
        Object navparam = param.get("navparam");
        Map<?, ?> navParam = EmptyUtil.isEmpty(navparam) ? null : SerializationUtils.fromJsonString(navparam.toString(), Map.class);
        if (EmptyUtil.isNoEmpty(navParam)) {
            // settlecenter holds a serialized bd_finorginfo record. Only the first deserialized
            // object is used, and its org becomes the form org.
            Object settleCenterJson = navParam.get("settlecenter");
            if (EmptyUtil.isNoEmpty(settleCenterJson)) {
                Object[] settleCenters = DynamicObjectSerializeUtil.deserialize((String) settleCenterJson, EntityMetadataCache.getDataEntityType("bd_finorginfo"));
                DynamicObject settleCenter = (DynamicObject) settleCenters[0];
                getModel().setValue("settlecenter", settleCenter);
                getModel().setValue("org", settleCenter.getDynamicObject("org"));
            } else {
                // Without a settlement center, the org falls back to one the helper finds the user
                // has permission for in this app and entity, with the request's current org passed
                // in. When the helper finds none, org is left unset.
                String appId = getView().getFormShowParameter().getAppId();
                long orgId = RequestContext.get().getOrgId();
                // 获取当前应用下有权限的组织作为默认组织
                DynamicObject currentPermOrg = TmcOrgDataHelper.getCurrentAuthPermOrg(appId, getView().getEntityId(), "47150e89000000ac", orgId);
                if (EmptyUtil.isNoEmpty(currentPermOrg)) {
                    getModel().setValue("org", currentPermOrg.getPkValue());
                }
            }
            // 单据日期取结息截止日
            getModel().setValue("bizdate", DateUtils.stringToDate((String) navParam.get("endintdate"), "yyyy-MM-dd"));
        }
        // These type defaults are set whether or not navparam was given. The enum is looked up
        // through getParentFormId, so without navparam it comes from this form's own id.
        BatchIntViewInfoEnum batchIntViewInfo = getBatchIntViewInfo();
        getModel().setValue("loantype", batchIntViewInfo.getLoanType()); // 对应每种单据设置默认值
        getModel().setValue("biztype", batchIntViewInfo.getOperateType());
        getModel().setValue("datasource", BatchIntBillHelper.getDatasource(batchIntViewInfo));
        getModel().setValue("description", BatchIntBillHelper.genCommentTemplate(batchIntViewInfo));
        // Rows are loaded only when the raw navparam is present, and only after all header
        // defaults above have been set.
        if (EmptyUtil.isNoEmpty(navparam)) {
            this.loadIntDetail();
        }
    }

    /*
     * 显示计息明细窗口
     */
    private void showIntDetailForm(int index) {
        // Opens the row's interest detail read-only in a modal window. It passes the row's
        // intdetail_tag string, the currency id and, when the entry has a loanbillid property, the
        // loan bill id.
        FormShowParameter parameter = new FormShowParameter();
        IDataModel model = this.getModel();
        DynamicObject entry = model.getEntryRowEntity("entry", index);
        String callIntStr = entry.getString("intdetail_tag");
        DataEntityPropertyCollection entryProperties = FormParameterHelper.getDataEntityProperties(model, "entry");
        DynamicObject currency = entry.getDynamicObject("currency");

        Map<String, Object> customParams = parameter.getCustomParams();
        customParams.put("intdetail", callIntStr);
        // For these four batch forms, the row's loancurrency is sent instead of currency.
        List<String> list = Arrays.asList("cfm_intbill_batch_b", "cfm_intbill_batch_e",
                "cfm_intbill_batch_invest", "cfm_intbill_batch_bond");
        if (list.contains(getView().getFormShowParameter().getFormId())) {
            currency = entry.getDynamicObject("loancurrency");
        }
        customParams.put("currency", currency.getPkValue());
        if (entryProperties != null && entryProperties.containsKey("loanbillid")) {
            customParams.put("loanbillid", entry.getLong("loanbillid"));
        }

        parameter.setStatus(OperationStatus.VIEW);
        parameter.setFormId(this.getIntDetailFormId(entry));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * Subclasses may override this to choose the detail form per row; the base returns
     * ifm_intbill_detail for every row.
     */
    protected String getIntDetailFormId(DynamicObject entry) {
        return "ifm_intbill_detail";
    }


    /**
     * Opens the row's interest bill (intbillid) read-only in a new main tab. The bill form id is
     * mapped from this form's id by BatchIntBillHelper.
     */
    private void showIntBillForm(int index) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setPkId(this.getModel().getValue("intbillid", index));
        parameter.setFormId(BatchIntBillHelper.getIntBillFormId(this.getView().getFormShowParameter().getFormId()));
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }


    /**
     * Opens the row's deposit bill read-only in a new main tab. The bill's investment type, read
     * from cim_deposit, picks the form: a fixed type opens cim_deposit and a notice type opens
     * cim_noticedeposit. A missing id, or a bill the query cannot find, shows a tip and opens
     * nothing.
     */
    private void showLoanBillForm(int index) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setStatus(OperationStatus.VIEW);
        Object pkId = this.getModel().getValue("loanbillid", index);
        if (EmptyUtil.isEmpty(pkId)) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请检查。", "AbstractIntBillBatchEdit_1", "tmc-cfm-formplugin", new Object[0]));
            return;
        }
        DynamicObject billDyn = QueryServiceHelper.queryOne("cim_deposit", "investvarieties.investtype investtype",
                new QFilter[]{new QFilter("id", "=", pkId)});
        if (EmptyUtil.isEmpty(billDyn)) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请检查。", "AbstractIntBillBatchEdit_1", "tmc-cfm-formplugin", new Object[0]));
            return;
        }
        String investType = billDyn.getString("investtype");
        String formId = "";
        if (InvestTypeEnum.isFixed(investType)) {
            formId = "cim_deposit";
        } else if (InvestTypeEnum.isNotice(investType)) {
            formId = "cim_noticedeposit";
        }
        parameter.setPkId(pkId);
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }

    /**
     * The returned enum supplies the loan type, business type, data source and description
     * template that afterCreateNewData writes to the header.
     */
    protected BatchIntViewInfoEnum getBatchIntViewInfo() {
        return BatchIntViewInfoEnum.getInfoEnumByFormId(this.getParentFormId());
    }

    /**
     * 获取父单据的formId
     */
    protected String getParentFormId() {
        Map<String, Object> param = getView().getFormShowParameter().getCustomParams();
        Object navParamObj = param.get("navparam");
        // Without navparam, this form's own id is returned. Otherwise the formid inside navparam
        // is returned, or an empty string when it has none.
        if (EmptyUtil.isEmpty(navParamObj)) {
            return getView().getFormShowParameter().getFormId();
        }
        Map<?, ?> navParam = SerializationUtils.fromJsonString(navParamObj.toString(), Map.class);
        return EmptyUtil.isNoEmpty(navParam.get("formid")) ? navParam.get("formid").toString() : "";
    }

    /**
     * 引入分录数据，抽象方法供子类实现
     */
    protected abstract void loadIntDetail();

    /**
     * 子类返回实体标识
     */
    protected abstract String getEntityName();
}

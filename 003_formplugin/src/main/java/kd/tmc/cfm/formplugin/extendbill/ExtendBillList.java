/*
 * Configures the list of contract extension bills. It narrows rows by business type and by whether
 * the list belongs to the ifm_ or cfm_ bill forms. It also hands the biztype parameter to bills
 * opened from the list and validates the selected bills before they are pushed to the settlement
 * center.
 */
package kd.tmc.cfm.formplugin.extendbill;

import java.util.List;
import java.util.Set;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.cfm.common.helper.IfmBizDealHelper;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

public class ExtendBillList extends AbstractTmcListPlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        CfmBillCommonHelper.PreOpenPageDeal(e, true);
    }

    @Override
    public void setFilter(SetFilterEvent e) {

        // Adds a loantype filter only when the view carries business types; otherwise all loan
        // types are listed.
        Set<String> biztypes = FormParameterHelper.getBizTypes(this.getView());
        if (EmptyUtil.isNoEmpty(biztypes)) {
            e.getQFilters().add(new QFilter("loantype", "in", biztypes));
        }

        // The bill form id's prefix picks the filter set. A form id with neither prefix gets only
        // the biztype filter.
        String formId = ((ListShowParameter)getView().getFormShowParameter()).getBillFormId();
        //授信结算中心的生成来源必须流入结算中心的单据，以及已确认的现金管理单据
        if (formId.startsWith("ifm_")) {
            QFilter qFilter = new QFilter("creditortype", "=", CreditorTypeEnum.SETTLECENTER.getValue());
            qFilter.and(new QFilter("datasource", "=", DataSourceEnum.IFM.getValue()).or(
                new QFilter("datasource", "=", DataSourceEnum.CFM.getValue()).and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue()))
            );
            e.getQFilters().add(qFilter);
        } else if (formId.startsWith("cfm_")) {
            // The cfm_ lists hide rows whose settlestatus is addnew. They also hide
            // settlement-center creditors unless the CFM app is set as related.
            e.getQFilters().add(new QFilter("settlestatus", "!=", "addnew"));
            if (!CfmBillCommonHelper.isRelateAppSet(TmcAppEnum.CFM.getValue())) {
                e.getQFilters().add(new QFilter("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue()));
            }
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);

        FormShowParameter parameter = getView().getFormShowParameter();
        String bizType = (String) parameter.getCustomParam("biztype");
        if (EmptyUtil.isNoEmpty(bizType)) {
            // Forwards biztype to the opened bill form. ExtendBillEdit disables contractbillno on
            // the bo entity when this parameter is missing.
            e.getParameter().getCustomParams().put("biztype", bizType);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey){
            case "pushbizdealbill":
                validatePush2SettleCenter(args);
                break;
        }
    }

    private void validatePush2SettleCenter(BeforeDoOperationEventArgs args) {
        List<Long> extendIds = getSelectedIdList();
        // With nothing selected the helper is not called, and the operation is not cancelled here.
        if (EmptyUtil.isEmpty(extendIds)) {
            return;
        }

        IfmBizDealHelper.validatePush2SettleCenter(this.getView(), "cfm_contractextendbill", extendIds, args);
    }


}

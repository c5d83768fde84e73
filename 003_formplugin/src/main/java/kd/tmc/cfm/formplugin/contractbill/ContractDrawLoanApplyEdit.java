/*
 * Lets a contract form take a financing loan application, or a finance lease application on lease
 * contracts, as its source bill through the "lenderapplyno" button field. A click first checks
 * that an organization is chosen, then opens a filtered selection list. The list's close callback,
 * keyed by the same action id, rejects applications that already have downstream contracts, clears
 * related entries and fills the contract through the draw helper. Clearing the field later removes
 * the matching link row and the source references. The form's entity name decides which
 * organization field, list filter and source entity apply.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 合同-融资借款申请编辑界面插件
 *
 */
public class ContractDrawLoanApplyEdit extends AbstractBasePlugIn {
    @Override
    public void registerListener(EventObject e) {
        // The field may be missing from some contract forms, so the listener is only attached when
        // the control exists.
        TextEdit applynoEdit = (TextEdit) this.getControl("lenderapplyno");
        if (applynoEdit != null) {
            applynoEdit.addButtonClickListener(this);
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        // Runs before click; cancelling here stops click from opening the list, where
        // drawLoanApplyBill reads the organization's primary key.
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "lenderapplyno":
                DynamicObject org = null;
                String orgProp = "org";
                // Investment contracts keep their organization in "creditorg" rather than "org",
                // and the tip names whichever field was checked.
                if ("cim_invest_contract".equals(this.getModel().getDataEntityType().getName())) {
                    orgProp = "creditorg";
                }
                org = this.getModel().getDataEntity().getDynamicObject(orgProp);
                if (EmptyUtil.isEmpty(org)) {
                    evt.setCancel(true);
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("请先选择%s", "ContractDrawLoanApplyEdit_0", "tmc-cfm-formplugin", new Object[0]), CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), orgProp)));
                }
                break;
        }
    }

    /**
     * Only lease contracts are reset; these sync fields are cleared without firing
     * property-changed events, so their handlers do not run before the draw refills the form.
     */
    private void initProperty() {
        if ("fl_leasecontractbill".equals(this.getModel().getDataEntityType().getName())) {
            TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(),
                    "syncdrawcurrency","syncdrawamount", "syncdrawdate","startintdate",
                    "expiredate", "synccreditlimit", "fixedrepayamount");
        }
    }

    @Override
    public void click(EventObject evt) {
        // Reached only when beforeClick did not cancel, so the organization is present when
        // drawLoanApplyBill runs.
        if (evt.getSource() instanceof Control) {
            String key = ((Control) evt.getSource()).getKey();
            switch (key) {
                case "lenderapplyno":
                    this.drawLoanApplyBill();
                    break;
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Acts only when the application number is cleared. It then unlinks the source application
        // from this contract.
        if ("lenderapplyno".equals(key) && EmptyUtil.isEmpty(e.getChangeSet()[0].getNewValue())) {
            DynamicObjectCollection lkEntry = this.getModel().getEntryEntity("billhead_lk");
            Long applyId = (Long)this.getModel().getValue("sourcebillid");
            // With no recorded source bill id there is no link row to match, so nothing is
            // cleared.
            if (EmptyUtil.isEmpty(applyId)){
                return;
            }
            int rowIdx = -1;
            // Only the first link row whose source bill id equals sourcebillid is removed; later
            // duplicates stay.
            for (int i = 0; i< lkEntry.size(); i++){
                DynamicObject lk = lkEntry.get(i);
                Long sbillId = lk.getLong("billhead_lk_sbillid");
                if (applyId.equals(sbillId)){
                    rowIdx = i;
                    break;
                }
            }
            if (rowIdx > -1){
                this.getModel().deleteEntryRow("billhead_lk", rowIdx);
            }
            this.getModel().setValue("loanapply", null);
            // The source id is reset to 0 rather than null, and the trade finance entries that
            // came from the application are dropped.
            this.getModel().setValue("sourcebillid", 0L);
            this.getModel().deleteEntryData("tradefin_entry");
            return;

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        Object returnData = e.getReturnData();
        String actionId = e.getActionId();
        // Handles only the selection list opened by drawLoanApplyBill, whose close callback
        // carries this action id.
        if (StringUtils.equals("lenderapplyno", actionId)) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) returnData;
            // Closing the list without a selection returns no rows and leaves the contract
            // unchanged.
            if (EmptyUtil.isEmpty(rows)){
                return;
            }
            Object[] selectIds = rows.getPrimaryKeyValues();
            // Only one application may be drawn; picking two or more throws before anything on the
            // form changes.
            if (selectIds.length > 1){
                throw new KDBizException(ResManager.loadKDString("请只选择一行数据。", "ContractDrawLoanApplyEdit_01", "tmc-cfm-formplugin", new Object[0]));
            }
            String sourceEntity = CfmEntityEnum.LOAN_APPLY.getValue();
            if ("fl_leasecontractbill".equals(this.getModel().getDataEntityType().getName())){
                sourceEntity = CfmEntityEnum.FL_FINANCELEASE_APPLY.getValue();
            }
            // Looks up bills already pushed from the selected application, keyed by target entity,
            // and pools the loan, investment and lease contract ids.
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(sourceEntity, new Long[]{(Long) selectIds[0]});
            Object currObjId = this.getModel().getDataEntity().getPkValue();
            if (!EmptyUtil.isEmpty(targetBills) && targetBills.size() > 0){
                HashSet<Long> ids = new HashSet<>(1);
                if (EmptyUtil.isNoEmpty(targetBills.get("cfm_loancontractbill"))){
                    ids.addAll(targetBills.get("cfm_loancontractbill"));
                }
                if (EmptyUtil.isNoEmpty(targetBills.get("cim_invest_contract"))){
                    ids.addAll(targetBills.get("cim_invest_contract"));
                }
                if (EmptyUtil.isNoEmpty(targetBills.get("fl_leasecontractbill"))){
                    ids.addAll(targetBills.get("fl_leasecontractbill"));
                }

                if (EmptyUtil.isNoEmpty(ids)){
                	// The current contract is excluded, so drawing again into the same bill does
                	// not count as an existing downstream contract.
                	ids.remove(currObjId);
                }

                DynamicObject mianOrgDy = (DynamicObject)this.getModel().getValue("org");
                String dataSource = (String)this.getModel().getValue("datasource");
                boolean isAllowManyPush = false;
                // Several contracts per application are allowed only for CFM-sourced bills with an
                // organization set, and only when that organization's "cfm010" parameter is on.
                if (DataSourceEnum.isCfm(dataSource) && EmptyUtil.isNoEmpty(mianOrgDy)){
                    isAllowManyPush = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.CFM.getId(), mianOrgDy.getLong("id"), "cfm010");
                }
                // Example: the application already feeds one other loan contract and the parameter
                // is off, so the error names the selected row's bill number and the draw stops.
                if (!isAllowManyPush && EmptyUtil.isNoEmpty(ids)){
                    String resource = ResManager.loadKDString("所选融资借款申请%s已经有下游合同了。", "ContractDrawLoanApplyEdit_02", "tmc-cfm-formplugin", new Object[0]);
                    if ("fl_leasecontractbill".equals(this.getModel().getDataEntityType().getName())){
                        resource = ResManager.loadKDString("所选融资租赁申请%s已经有下游合同了", "ContractDrawLoanApplyEdit_03", "tmc-cfm-formplugin", new Object[0]);
                    }
                    throw new KDBizException(String.format(resource, rows.get(0).getBillNo()));
                }
            }
            // Syndicate rows and the page-cache flag are reset before doDraw, so the drawn data is
            // not mixed with rows from an earlier draw.
            this.getModel().deleteEntryData("banksyndicate_entry");
            this.getView().getPageCache().put("isDeleteEntry", "false");
            this.initProperty();
            TmcBotpHelper.doDraw(this.getView(), sourceEntity, this.getModel().getDataEntityType().getName(), rows);

            // Bank loans get one member-bank row with role "MB" and the creditor as bank; both
            // cells are then locked.
            if (LoanTypeEnum.BANKSLOAN.getValue().equals(this.getModel().getValue("loantype"))){
                //银行贷款：增加一行成员银行明细
                this.getModel().createNewEntryRow("banksyndicate_entry");
                this.getModel().setValue("e_bankrole", "MB");
                this.getModel().setValue("e_bank", this.getModel().getValue("creditor"));

                // The row just created is taken as the last row of the entry.
                int index = this.getModel().getEntryRowCount("banksyndicate_entry") - 1;
                getView().setEnable(Boolean.FALSE, index, "e_bankrole", "e_bank");
            }
            if (LoanTypeEnum.FINLEASE.getValue().equals(this.getModel().getValue("loantype"))){//融资租赁
                // For finance leases the credit currency is copied from the chosen credit limit,
                // and the sync flag is cleared.
                DynamicObject credit = (DynamicObject)this.getModel().getValue("creditlimit");
                if (EmptyUtil.isNoEmpty(credit)){
                    this.getModel().setValue("creditcurrency", credit.getDynamicObject("currency").getPkValue());
                }
                this.getModel().setValue("synccreditlimit", null);
            }
        }
    }

    /**
     * Opens the application selection list. Investment contracts filter by creditor equal to
     * "creditorg" and skip main-organization permission, while other contracts filter by company
     * equal to "org" plus the loan type filter.
     */
    private void drawLoanApplyBill() {
        CloseCallBack closeCallBack = new CloseCallBack(this, "lenderapplyno");
        QFilter qFilter = null;
        boolean mainOrgPerm = true;
        if ("cim_invest_contract".equals(this.getModel().getDataEntityType().getName())) {
            DynamicObject org = this.getModel().getDataEntity().getDynamicObject("creditorg");
            qFilter = new QFilter("creditor", "=", org.getPkValue());
            mainOrgPerm = false;
        } else {
            DynamicObject org = this.getModel().getDataEntity().getDynamicObject("org");
            qFilter = new QFilter("company", "=", org.getPkValue());
            QFilter bizTypeFilter = this.getBizTypeFilter();
            if (bizTypeFilter != null) {
                qFilter.and(bizTypeFilter);
            }
        }
        String sourceEntity = CfmEntityEnum.LOAN_APPLY.getValue();
        if ("fl_leasecontractbill".equals(this.getModel().getDataEntityType().getName())) {
            sourceEntity = CfmEntityEnum.FL_FINANCELEASE_APPLY.getValue();
        }

        // The close callback's action id "lenderapplyno" routes the selected rows back into
        // closedCallBack.
        TmcBotpHelper.doBeforeDraw(this.getView(), sourceEntity, sourceEntity, this.getModel().getDataEntityType().getName(), false, qFilter, closeCallBack, mainOrgPerm);
    }

    /**
     * Maps the contract's loan type to the loan types allowed in the list. LOAN or SL admits both,
     * ENTRUST or EC admits both, and FINLEASE admits only itself.
     */
    private QFilter getBizTypeFilter() {
        QFilter qFilter = null;
        String biztype = (String)this.getModel().getValue("loantype");
        if (!BizTypeEnum.LOAN.getValue().equals(biztype) && !BizTypeEnum.SL.getValue().equals(biztype)) {
            if (!BizTypeEnum.ENTRUST.getValue().equals(biztype) && !BizTypeEnum.EC.getValue().equals(biztype)) {
                if (BizTypeEnum.FINLEASE.getValue().equals(biztype)) {
                    qFilter = new QFilter("loantype", "=", BizTypeEnum.FINLEASE.getValue());
                } else {
                    // Any other loan type yields the condition 1 = 2, which no row satisfies, so
                    // the list shows nothing.
                    qFilter = new QFilter("1", "=", Integer.valueOf(2));
                }
            } else {
                qFilter = new QFilter("loantype", "in", new String[]{BizTypeEnum.ENTRUST.getValue(), BizTypeEnum.EC.getValue()});
            }
        } else {
            qFilter = new QFilter("loantype", "in", new String[]{BizTypeEnum.LOAN.getValue(), BizTypeEnum.SL.getValue()});
        }

        return qFilter;
    }

}

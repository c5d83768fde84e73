/*
 * Backs a loan-bill list's pre-interest (accrual) action. It hides the action on lists whose bill
 * form is outside a fixed set, validates the selected bills before the "preinterest" operation
 * runs, and opens a modal navigation dialog after a successful run. Validation queries the
 * selected bills once and passes that collection through a chain of checks; a failing check shows
 * one tip, cancels the operation and stops the chain. When the dialog closes with return data, the
 * closed-callback opens a new batch pre-interest bill in a new tab, carrying that data. The bill
 * form id read from the list control decides which checks apply and which target forms open.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.BatchIntViewInfoEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class LoanBillPreInterestList extends AbstractTmcBillBaseList {
    /**
     * Action id that ties the dialog opened after a successful pre-interest run to the branch in
     * closedCallBack that opens the new batch bill.
     */
    private static final String CLOSE_BACK_PRE_FILTER = "CLOSE_BACK_PRE_FILTER";
    /**
     * Bill form ids whose lists keep the pre-interest button; filled once by the static block and
     * only read afterwards.
     */
    private static final List<String> PRE_APPROVAL_LIST = new ArrayList<>();
    /**
     * Comma-joined field list for the single query shared by the pre-interest checks; a check
     * reading a field not listed here would not get it from the query.
     */
    private static final String LOAN_BILL_PROP = String.join(",","id","billno","confirmstatus","datasource","billstatus"
            ,"org","creditorg","endpreinstdate","cleardate","endinstdate","drawtype","creditor","repaymentway","creditortype");

    static {
        PRE_APPROVAL_LIST.add("cfm_loanbill_b_l");
        PRE_APPROVAL_LIST.add("cfm_loanbill_bond");
        PRE_APPROVAL_LIST.add("cfm_loanbill_e_l");
        PRE_APPROVAL_LIST.add("cim_invest_loanbill");
        PRE_APPROVAL_LIST.add("ifm_loanbill");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //只有这五类单据可用预提，别的页面直接隐藏预提按钮
        if(!PRE_APPROVAL_LIST.contains(getFormId())) {
            getView().setVisible(false, "tblpreinterest");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only "preinterest" is validated here; other operation keys get just the base-class
        // handling.
        switch (operateKey) {
            case "preinterest":
                checkPreInterest(args);
                break;
            default:
                break;
        }
    }

    private void checkPreInterest(BeforeDoOperationEventArgs args) {
        // Loads the selected bills once from cfm_loanbill and hands the same collection to every
        // check below. The checks run in a fixed order and the first failing one cancels and
        // returns, so the user sees one message even when several rules fail.
        DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill",
                LOAN_BILL_PROP,
                new QFilter[]{new QFilter("id", "in", this.getSelectedIdList())});
        // 还款方式为等额本息或等额本金或等本等息时，不能进行预提
        if (!(checkRepeyWay(args,loanBills))) {
            return;
        }
        // 单据是否已确认
        if (!(checkConfirmStatus(args,loanBills))) {
            return;
        }
        // 最后一次预提日期不早于结息日期的单据不能再预提
        if (!(checkLastPreDate(args,loanBills))) {
            return;
        }
        // 银行提款：债权人类型需一致，且债权人为结算中心时受参数cfm003控制
        if (!(checkBankLoan(args,loanBills))) {
            return;
        }
        // ifm_loanbill批量预提时结算中心需为同一个
        checkIfmLoan(args,loanBills);
    }

    /**
     * 最后一次预提日期、清算日期和结息日期均有值，且最后一次预提日期不早于结息日期时，不能进行预提
     * @param args
     */
    private boolean checkLastPreDate(BeforeDoOperationEventArgs args,DynamicObjectCollection loanBills){
        // A bill is blocked only when the last pre-interest date, clear date and
        // interest-settlement date are all set and the last pre-interest date is on or after the
        // settlement date; equal dates also block because the comparison is >= 0. The clear date
        // must be present but is not compared.
        List<String> illegalLoanNos = loanBills.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDate("endpreinstdate")))
                .filter(d -> EmptyUtil.isNoEmpty(d.getDate("cleardate")))
                .filter(i -> EmptyUtil.isNoEmpty(i.getDate("endinstdate")))
                .filter(o -> o.getDate("endpreinstdate").compareTo(o.getDate("endinstdate")) >= 0)
                .map(d -> d.getString("billno")).collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(illegalLoanNos)){
            // The message text comes from a resource chosen by the list's bill form id, so each
            // bill type can word it differently.
            AbstractBizResource bizBillResource = new BizResourceFactory().getBizResourceByFormId(this.getFormId());
            // All offending bill numbers are joined with "、" into one message.
            this.getView().showTipNotification(bizBillResource.getIllegalPreDate(String.join("、", illegalLoanNos)));
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 单据是否已确认
     * @param args
     */
    private boolean checkConfirmStatus(BeforeDoOperationEventArgs args,DynamicObjectCollection loanBills){
        // Any value other than the confirmed status, including an empty one, counts as not
        // confirmed.
        List<String> illegalBizStatus = loanBills.stream().filter(d -> !StringUtils.equals(d.getString("confirmstatus"), ConfirmStatusEnum.YETCONFIRM.getValue()))
                .map(d -> d.getString("billno")).collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(illegalBizStatus)){
            this.getView().showTipNotification(ResManager.loadKDString("%s单据非已确认状态，不能进行预提操作。","LoanBillPreInterestList_01",
                    "tmc-cfm-formplugin", new Object[]{String.join("、", illegalBizStatus)}));
            args.setCancel(true);
            return false;
        }
        return true;
    }



    /**
     * 银行提款必须满足以下条件
     * 1、债权人类型需同时为结算中心或同时为非结算中心
     * 2、债权人为结算中心时，参数cfm003控制的单据不能在此直接发起预提
     */
    private boolean checkBankLoan(BeforeDoOperationEventArgs args, DynamicObjectCollection loanBills) {
        // Only bank-loan lists apply these rules; every other form passes.
        if (StringUtils.equals("cfm_loanbill_b_l",this.getFormId())) {
            // Computed once and shared by both checks so they agree on whether the batch is
            // settle-centre-only; an empty selection makes allMatch true.
            boolean isSettleCenterLoan = isAllSettleCenterLoan(loanBills);
            // 债权人类型不能混有结算中心和非结算中心
            if (!isSettleCenterLoan(args, loanBills, isSettleCenterLoan)) {
                return false;
            }
            // 债权人为结算中心的情况，需要参数cfm003不控制
            if (!checkIsSetterCenterLaunch(args, loanBills, isSettleCenterLoan)) {
                return false;
            }

        }
        return true;
    }

    private static boolean isAllSettleCenterLoan(DynamicObjectCollection loanBills) {
        // True when every bill's creditor type equals the settle-centre value.
        return loanBills.stream().allMatch(d -> StringUtils.equals(d.getString("creditortype"), CreditorTypeEnum.SETTLECENTER.getValue()));
    }

    private static boolean isSameSettleCenterLoan(DynamicObjectCollection loanBills) {
        // Returns true when the bills carry more than one distinct creditor id, which checkIfmLoan
        // treats as a failure; for example creditors 5, 5, 7 give two distinct ids and cancel the
        // batch.
        return loanBills.stream().map(d -> d.getLong("creditor"))
                .distinct().count() > 1;
    }

    private boolean isSettleCenterLoan(BeforeDoOperationEventArgs args, DynamicObjectCollection loanBills, boolean isSettleCenterLoan) {
        // Fails only for a mixed batch, where not all bills are settle-centre loans yet at least
        // one is. Example: one settle-centre bill and one bank bill make both allMatch and
        // noneMatch false, so the tip is shown and the operation cancelled; two bank bills pass.
        if (!isSettleCenterLoan
                && !loanBills.stream().noneMatch(d -> StringUtils.equals(d.getString("creditortype"), CreditorTypeEnum.SETTLECENTER.getValue()))) {
            this.getView().showTipNotification(ResManager.loadKDString("银行提款处理债权人需同时为结算中心或非结算中心。", "LoanBillPreInterestList_02", "tmc-cfm-formplugin"));
            args.setCancel(true);
            return false;
        }
        return true;
    }

    private boolean checkIsSetterCenterLaunch(BeforeDoOperationEventArgs args, DynamicObjectCollection loanBills, boolean isSettleCenterLoan) {
        // Batches that are not settle-centre-only are not subject to parameter cfm003.
        if(!isSettleCenterLoan){
            return true;
        }
        List<String> illegalBankLaunchList = new ArrayList<>(loanBills.size());
        for (DynamicObject loanBill : loanBills) {
            // For each bill, reads the boolean CFM app parameter cfm003 for the org id held in the
            // field the entity metadata names as main org; a true value puts the bill number on
            // the blocked list. The parameter is looked up once per bill.
            if(TmcParameterHelper.getAppBoolParameter(TmcAppEnum.CFM.getId(),
                    loanBill.getLong(EntityMetadataCache.getDataEntityType(this.getDataEntityName())
                            .getMainOrg()),
                    "cfm003")){
                illegalBankLaunchList.add(loanBill.getString("billno"));
            }
        }
        if (EmptyUtil.isNoEmpty(illegalBankLaunchList)) {
            this.getView().showTipNotification(ResManager.loadKDString("%s单据参数控制需在结算中心进行预提，不能在银行提款处理页面直接发起预提。", "LoanBillPreInterestList_03", "tmc-cfm-formplugin",
                    new Object[]{String.join("、", illegalBankLaunchList)}));
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * ifm_loanbill批量预提时结算中心（债权人）需为同一个
     * @param args
     * @param loanBills
     */
    private boolean checkIfmLoan(BeforeDoOperationEventArgs args, DynamicObjectCollection loanBills) {

        if (StringUtils.equals("ifm_loanbill", this.getFormId())) {
            if (isSameSettleCenterLoan(loanBills)) {
                this.getView().showTipNotification(ResManager.loadKDString("批量操作预提时结算中心需为同一个。", "LoanBillPreInterestList_04", "tmc-cfm-formplugin"));
                args.setCancel(true);
                return false;
            }
        }
        return true;
    }

    /**
     * 还款方式为等额本息或等额本金或等本等息
     * @param args
     */
    private boolean checkRepeyWay(BeforeDoOperationEventArgs args,DynamicObjectCollection loanBills){
        // RepaymentWayEnum.isHbfx decides which repayment ways are excluded; matching bill numbers
        // are collected for one message.
        List<String> illegalBizStatus = loanBills.stream().filter(d -> RepaymentWayEnum.isHbfx(d.getString("repaymentway")))
                .map(d -> d.getString("billno")).collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(illegalBizStatus)){
            this.getView().showTipNotification(ResManager.loadKDString("%s单据还款方式为等额本息或等额本金或等本等息，不能进行预提操作。","LoanBillPreInterestList_05",
                    "tmc-cfm-formplugin", new Object[]{String.join("、", illegalBizStatus)}));
            args.setCancel(true);
            return false;
        }
        return true;
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "preinterest":
                // The dialog opens only when an operation result exists and reports success; a
                // cancelled or failed run opens nothing.
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    openAddNewNavigateForm();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Builds and shows the modal navigation dialog that leads to batch pre-interest creation.
     * Custom params name the batch entity, the target form resolved from BatchIntViewInfoEnum for
     * this bill form and "preint", a flag that the call came from a loan bill, and the selected
     * bills. The close callback routes the dialog result back into closedCallBack.
     */
    private void openAddNewNavigateForm() {
        FormShowParameter showParameter = new FormShowParameter();
        // For ifm_loanbill lists this also adds the settlement centre before the other params are
        // set.
        setIfmInfo(showParameter);
        showParameter.setFormId("cfm_navigate_pre_addnew");
        showParameter.getCustomParams().put("entity", "cfm_intbill_batch_pre");
        showParameter.getCustomParams().put("formid",
                BatchIntViewInfoEnum.getInfoEnumByLoanIdAndOpType(getFormId(), "preint").getFormId());
        showParameter.getCustomParams().put("fromLoanBill", "true");

        ListSelectedRowCollection selectedRowCollection = getSelectedRows().getBillListSelectedRowCollection();

        List<String> collect = selectedRowCollection.stream().map(ListSelectedRow::getBillNo).collect(Collectors.toList());
        // Bill numbers go as one ";"-joined string, while ids go as the selected-id list itself.
        showParameter.getCustomParams().put("loanBillNos", String.join(";", collect));
        showParameter.getCustomParams().put("loanBillIds", this.getSelectedIdList());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, CLOSE_BACK_PRE_FILTER));

        StyleCss sc= new StyleCss();
        sc.setHeight("300px");
        showParameter.getOpenStyle().setInlineStyleCss(sc);
        this.getView().showForm(showParameter);
    }

    private void setIfmInfo(FormShowParameter showParameter) {
        // Queries the selected ifm bills' settlecenter and passes only the first row's value; an
        // empty result adds nothing.
        if(getFormId().equals("ifm_loanbill")){
            DynamicObjectCollection ifmLoanBill = QueryServiceHelper.query("ifm_loanbill", "settlecenter", new QFilter[]{new QFilter("id", "in", getSelectedIdList())});
            if(EmptyUtil.isEmpty(ifmLoanBill)) return;
            showParameter.getCustomParams().put("settlecenter", ifmLoanBill.get(0).get("settlecenter"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Reacts only to the pre-interest dialog; a close with no return data opens nothing.
        if(StringUtils.equals(CLOSE_BACK_PRE_FILTER, evt.getActionId())){
            if(null != evt.getReturnData()){
                BillShowParameter parameter = new BillShowParameter();
                parameter.setStatus(OperationStatus.ADDNEW);
                initShowParameter(parameter);
                // The dialog's return data is passed unchanged as "navparam" to the new bill,
                // which opens in ADDNEW status in a main new tab.
                parameter.setCustomParam("navparam",evt.getReturnData());
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(parameter);
            }
        }
    }
    private void initShowParameter(BillShowParameter parameter) {
        // ifm_loanbill uses a fixed batch pre-interest form; other bill forms resolve theirs from
        // BatchIntViewInfoEnum with op type "preint".
        if("ifm_loanbill".equals(this.getFormId())){
            parameter.setFormId("ifm_preintbill_batch_l");
        }else{
            BatchIntViewInfoEnum viewInfo = BatchIntViewInfoEnum.getInfoEnumByLoanIdAndOpType(getFormId(), "preint");
            parameter.setFormId(viewInfo.getFormId());
        }
    }

    private String getFormId(){
        // Reads the bill form id from the list control "billlistap"; every form-id decision in
        // this class goes through here.
        BillList billList = this.getControl("billlistap");
        return billList.getBillFormId();
    }


}

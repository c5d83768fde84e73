/*
 * Runs the edit form of a repayment application bill. The user picks a loan contract or a single
 * draw from a filtered list, and the code fills the header and the "loans" entry from that choice.
 * It then keeps amounts, interest and field locks in step as values change. The "repaydraw"
 * operation builds the list filter in repayDrawOp and opens the list through showBillF7; the
 * chosen row returns through closedCallBack to selectBillNoCloseCallBack, which can copy the
 * earliest open plan instalment through doRepayByPlan. Field edits reach propertyChanged, which
 * re-sums header totals, spreads a header amount over the rows and recalculates a row's interest
 * with calInt. Each row's interest detail is kept as JSON in intdetail_tag and shown in a modal
 * form.
 */
package kd.tmc.cfm.formplugin.repayapply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RepaySelectWayEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.OppUnitTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Also a hyperlink listener, so clicks on the draw bill and calculated interest columns of the
 * loans grid arrive in hyperLinkClick.
 */
public class RepayApplyBillEdit extends AbstractBillPlugIn implements HyperLinkClickListener {

    private static Log logger = LogFactory.getLog(RepayApplyBillEdit.class);
    /**
     * Action id given to the list's close callback in showBillF7 and matched again in
     * closedCallBack to route the picked row to selectBillNoCloseCallBack.
     */
    private static final String SELECTBILLNO_CLOSECALLBACK = "selectbillno_closeCallBack";
    /**
     * Callback id of the repay-mode confirmation box; confirmCallBack acts only on answers that
     * carry this id.
     */
    private static final String CHANGE_REPAYWAY_CALLBACKID = "change_repayway_callBackId";
    // 查询还款计划，还款方式，利息计划拼接字符串
    private static final String SELECTS = "id, " +
            "drawamount, " +
            "notrepayamount, " +
            "loantype, " +
            "repaymentway, " +
            "repayplan_entry, " +
            "repayplan_entry.exrepaymentdate, " +
            "repayplan_entry.enotrepayamount, " +
            "repayplan_entry.repaystate, " +
            "interest_entry, " +
            "interest_entry.interesdate, " +
            "interest_entry.interestcalamount, " +
            "interest_entry.intstate";

    /**
     * Fields loaded from cfm_interestbill in fillInterestCalAndSave, joined with commas;
     * genIntDetail builds the detail from the header amount and bizdate and from the listed entrys
     * columns.
     */
    private static final String[] repayProps = {
            "amount",
            "bizdate",
            "predictinstamt",
            "entrys",
            "entrys.inststartdate",
            "entrys.instenddate",
            "entrys.instdays",
            "entrys.instprincipalamt",
            "entrys.rate",
            "entrys.ratetrandays",
            "entrys.instamt",
            "entrys.instctg"
    };

    /**
     * Listener registration runs before the form binds data, so the grid must be hooked here for
     * hyperlink clicks to reach this plugin.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // getControl gives null when the form layout has no loans grid, so the listener is added
        // only when the grid exists.
        EntryGrid loans = this.getControl("loans");
        if (loans != null) {
            loans.addHyperClickListener(this);
        }
    }

    /**
     * After data binding, the expected repay date cannot be set before today. The order of steps
     * matters: zero-rate rows are locked first, then the plan mode is read, and only then are the
     * pay-interest locks and interest amounts refreshed for the rows.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DateEdit preRepayDate = this.getControl("prerepaydate");
        preRepayDate.setMinDate(DateUtils.getCurrentDate());
        // 利率为0且非浮动利率的提款不支付利息
        setFreeRate();
        // 设置预计还款日以及分录是否可编辑
        boolean isRepayByPlan = setEnable();
        // With repayment by plan, repayDateCgs skips calInt, so interest copied from the plan is
        // kept; without a contract setEnable returns false and each row is recalculated.
        repayDateCgs(isRepayByPlan);
    }

    /**
     * A new bill starts with no organisation; org is filled later from the chosen contract in
     * fillContractInfo.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.getModel().setValue("org", null);
    }

    /**
     * Only the first entry of the change set is read, so the old and new values and the row index
     * come from that entry.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        Object newVal = e.getChangeSet()[0].getNewValue();
        Object oldVal = e.getChangeSet()[0].getOldValue();
        switch (propName) {
            case "repayway":
                // The confirmation is shown only when the mode really changed and rows exist; with
                // no rows the new mode is kept with no prompt.
                if (!newVal.equals(oldVal) && EmptyUtil.isNoEmpty(this.getModel().getEntryEntity("loans"))) {
                    this.showConfirmTip();
                }
                break;
            case "e_repayamount":
                // The header amount is the grid column sum, so editing one row's repay amount
                // rewrites the header total before that row's interest is recalculated.
                BigDecimal recAmt = this.getAllEntryRowsAmt("e_repayamount");
                this.getModel().setValue("amount", recAmt);
                int index = e.getChangeSet()[0].getRowIndex();
                calInt(index);
                break;
            case "e_preintamt":
                BigDecimal intAmt = this.getAllEntryRowsAmt("e_preintamt");
                this.getModel().setValue("instamt", intAmt);
                break;
            // Both keys share one path; calEntryAmt returns at once unless the ratio flag is
            // checked, so a plain header amount edit does not touch the rows.
            case "isratio":
            case "amount":
                this.calEntryAmt();
                break;
            case "bizdate":
                // The expected repay date follows the business date, and its picker cannot go
                // earlier than it. setValue is used here, not setValWithoutPropChgEvt as
                // elsewhere, so the normal prerepaydate change path runs too.
                Date bizDate = (Date) this.getModel().getValue("bizdate");
                this.getModel().setValue("prerepaydate", bizDate);
                DateEdit preRepayDate = this.getControl("prerepaydate");
                preRepayDate.setMinDate(bizDate);
                break;
            case "e_ispayinst":
                this.isPayInstChgEvt(e);
                break;
            // A new expected repay date re-checks each row's pay-interest lock and recalculates
            // each row's interest.
            case "prerepaydate":
                this.repayDateCgs(false);
                break;
            default:
                break;
        }
    }
    
    /**
     * Walks the rows in order and sets each row's pay-interest lock from the expected repay date.
     * The walk returns at the first row with no draw bill, so later rows are neither relocked nor
     * recalculated.
     */
    private void repayDateCgs(boolean isRepayByPlan) {
        Date repayDate = (Date) this.getModel().getValue("prerepaydate");
        for (int i = 0; i < this.getModel().getEntryRowCount("loans"); i++) {
            DynamicObject loansEntry = this.getModel().getEntryRowEntity("loans", i);
            DynamicObject loanBillF7 = loansEntry.getDynamicObject("e_loanbill");
            if (EmptyUtil.isEmpty(loanBillF7)) {
                return;
            }
            // The pay-interest flag can be edited unless the draw matches LoanBillHelper.isYkx. In
            // that case it can only be edited once the expected repay date is after the draw's
            // expire date; with no expected repay date it is locked.
            boolean enable = !LoanBillHelper.isYkx(loanBillF7) || (repayDate != null && repayDate.compareTo(loanBillF7.getDate("expiredate")) > 0);
            this.getView().setEnable(enable, i, "e_ispayinst");
            // With repayment by plan, calInt is skipped so the interest taken from the plan in
            // selectBillNoCloseCallBack is not overwritten.
            if (!isRepayByPlan) {
                this.calInt(i);
            }
        }
        
    }

    /**
     * Reloads the header contract through getContractBill to learn whether it repays by plan. In
     * plan mode the expected repay date and each row's repay amount are locked, because they come
     * from the plan. Without a contract nothing is locked and false is returned.
     */
    private boolean setEnable() {
        DynamicObject contractBill = (DynamicObject) this.getModel().getValue("loancontractbill");
        if (EmptyUtil.isEmpty(contractBill)) {
            return Boolean.FALSE;
        }
        boolean isRepayByPlan = CfmContractBillHelper.isRepayByPlan(getContractBill(contractBill.getPkValue()));
        this.getView().setEnable(!isRepayByPlan, "prerepaydate");
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("loans");
        for (int i = 0; i < entrys.size(); i++) {
            this.getView().setEnable(!isRepayByPlan, i, "e_repayamount");
        }
        return isRepayByPlan;
    }

    /**
     * 利率为0且非浮动利率的提款不支付利息
     */
    private void setFreeRate() {
        // A row counts as interest-free only when its draw rate is exactly zero, its interest type
        // is filled and the type is not FLOAT. For example, a rate of 0.00 with a fixed type
        // clears and locks the flag; a null rate or a float type leaves the row alone.
        DynamicObjectCollection loans = this.getModel().getEntryEntity("loans");
        if (CollectionUtils.isEmpty(loans)) {
            return;
        }
        int len = loans.size();
        for (int i = 0; i < len; i++) {
            DynamicObject loan = loans.get(i);
            DynamicObject loanBill = loan.getDynamicObject("e_loanbill");
            BigDecimal loanRate = loanBill.getBigDecimal("loanrate");
            String interestType = loanBill.getString("interesttype");
            if (null != loanRate && loanRate.compareTo(BigDecimal.ZERO) == 0 && EmptyUtil.isNoEmpty(interestType) && (!InterestTypeEnum.FLOAT.getValue().equals(interestType))) {
                this.getModel().setValue("e_ispayinst", Boolean.valueOf(false), i);
                this.getView().setEnable(Boolean.valueOf(false), i, "e_ispayinst");
            }
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Routes by clicked column: the draw bill opens that bill, the calculated interest opens
        // the interest detail. Other columns do nothing.
        String fieldName = evt.getFieldName();
        if ("e_loanbill".equals(fieldName)) {
            this.hyper2LoanBill(evt);
        } else if ("e_calintamt".equals(fieldName)) {
            this.showIntDetailForm(evt.getRowIndex());
        }
    }

    /**
     * An empty return value means the list closed without a pick, so nothing changes. For the
     * selection action, only the first selected row is used.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        if (EmptyUtil.isEmpty(returnData)) {
            return;
        }

        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;

        switch (actionId) {
            case SELECTBILLNO_CLOSECALLBACK:
                selectBillNoCloseCallBack(selectedRows.get(0));
                break;
            default:
                break;
        }
    }

    /**
     * Runs only after a successful operation. calint recalculates the grid's current row,
     * repaydraw opens the picker, and trace2repay hands the bill to CfmBillCommonHelper.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        OperationResult operationResult = args.getOperationResult();
        if (null == operationResult || !operationResult.isSuccess()) {
            return;
        }
        switch (op.getOperateKey()) {
            case "calint":
                int rowIndex = this.getModel().getEntryCurrentRowIndex("loans");
                this.calInt(rowIndex);
                break;
            case "repaydraw":
                this.repayDrawOp();
                break;
            case "trace2repay":
                CfmBillCommonHelper.trace2RepayExtendBill(this.getModel().getDataEntity(), this.getView(), "repay");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the picker filter in steps. The base filter asks for audited, confirmed bills in orgs
     * the user is authorised for, narrowed by the loan type of this form. In-flight applications
     * of the same form, restricted to the same orgs, are then read so their contracts or draws can
     * be excluded. The mode picks the contract list or the draw list.
     */
    private void repayDrawOp() {
        String entityName = this.getModel().getDataEntityType().getName();
        // 公共基础过滤条件
        QFilter comFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        String appId = this.getView().getFormShowParameter().getAppId();
        // Authorised orgs are looked up for the current user, this app and this entity, with a
        // fixed id string passed on unchanged.
        List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, entityName, "47150e89000000ac");
        QFilter permQfilter = new QFilter("org.id", "in", comIdList);
        comFilter.and(permQfilter);
        // 按当前表单过滤贷款类型
        this.getLoanTypeFilter(comFilter, entityName);
        // 查询正在处理中的还款申请单
        QFilter ingApplyFilter = new QFilter("businessstatus", "in", Arrays.asList(
                ApplyBusinessStatusEnum.APPLY.getValue(),
                ApplyBusinessStatusEnum.HANDING.getValue(),
                ApplyBusinessStatusEnum.NOTHAND.getValue())).and(permQfilter);
        // The query reads the loans entry field, so a contract id can appear once per entry row;
        // the repeats do not change a not-in filter.
        DynamicObjectCollection applyConBills = QueryServiceHelper.query(entityName, "id,loancontractbill,loans.e_loanbill", ingApplyFilter.toArray());
        if (this.isContractRepay()) {
            Long[] contractIds = applyConBills.stream()
                    .map(o -> o.getLong("loancontractbill"))
                    .toArray(Long[]::new);
            // Only registered or executing contracts with unpaid principal left can be picked.
            comFilter.and("contractstatus", "in", Arrays.asList(LoanContractStatusEnum.REGISTERED.getValue(), LoanContractStatusEnum.EXECUTING.getValue()))
                    .and("notrepayamount", ">", 0);
            // 排除已有在途还款申请单的合同
            if (EmptyUtil.isNoEmpty(contractIds)) {
                comFilter.and("id", "not in", contractIds);
                logger.info("校验有在途还款申请单的合同contractIds{}:", Arrays.toString(contractIds));
            }
            // 过滤掉有异币种提款的合同
            Set<Long> contractIdSet = this.getContractIds();
            if (EmptyUtil.isNoEmpty(contractIdSet)) {
                comFilter.and("id", "not in", contractIdSet);
                logger.info("过滤掉有异币种提款的合同contractIdSet{}:", contractIdSet);
            }
            this.showBillF7(this.getContractFormId(entityName), comFilter);
        } else {
            // In draw mode a draw already on an in-flight application is excluded, and so are
            // draws with nothing left to repay or of close-out type.
            Set<Long> loanIds = applyConBills.stream()
                    .map(o -> o.getLong("loans.e_loanbill"))
                    .collect(Collectors.toSet());
            comFilter.and("notrepayamount", ">", 0)
                    .and("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue());
            if (EmptyUtil.isNoEmpty(loanIds)) {
                comFilter.and("id", "not in", loanIds);
                logger.info("校验有在途还款申请单的loanIds{}:", loanIds);
            }
            this.showBillF7(this.getLoanFormId(entityName), comFilter);
        }
    }
    
    
    /**
     * Adds the loan-type condition to comFilter in place; an entity name not listed here adds no
     * condition. For finance leases the contract must also be fully drawn, that is notdrawamount
     * equals zero.
     */
    private void getLoanTypeFilter(QFilter comFilter, String entityName) {
        if ("cfm_repayapplybill".equals(entityName)) {
            comFilter.and("loantype", "in", Arrays.asList(
                    LoanTypeEnum.BANKLOAN.getValue(),
                    LoanTypeEnum.BANKSLOAN.getValue(),
                    LoanTypeEnum.LINKLEND.getValue(),
                    LoanTypeEnum.ENTRUSTLOAN.getValue()));
        } else if ("fl_rentpay_apply".equals(entityName)) {
            comFilter.and("loantype", "=", LoanTypeEnum.FINLEASE.getValue());
            comFilter.and("notdrawamount", "=", 0);
        } else if ("cfm_repayapplybill_bond".equals(entityName)) {
            comFilter.and("loantype", "=", LoanTypeEnum.BOND.getValue());
        }
    }

    /**
     * 提款币种与合同币种不一致的合同id
     */
    private Set<Long> getContractIds() {
        // Reads every audited, confirmed, not-closed-out draw that still has principal unpaid.
        QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue())
                .and("notrepayamount", ">", 0)
                .and("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue());
        DynamicObjectCollection loadBills = QueryServiceHelper.query("cfm_loanbill", "id, currency, contractcny, loancontractbill", filter.toArray());
        Set<Long> ids = new HashSet<>(16);
        if (EmptyUtil.isEmpty(loadBills)) {
            return ids;
        }
        for (DynamicObject loanBill : loadBills) {
            // getLong returns a primitive long, so this compares values. For example, a draw in
            // currency 1 under a contract in currency 2 puts its contract id into the result.
            if (loanBill.getLong("currency") != loanBill.getLong("contractcny")) {
                ids.add(loanBill.getLong("loancontractbill"));
            }
        }
        return ids;
    }

    /**
     * A Yes answer clears the loans rows and resets the header without change events, so the reset
     * does not cause recalculation; the contract is cleared with a normal setValue. A No answer
     * puts back the previous mode.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (CHANGE_REPAYWAY_CALLBACKID.equals(messageBoxClosedEvent.getCallBackId())) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                // 切换还款方式，清空还款单信息分录
                this.getModel().deleteEntryData("loans");
                Map<String, Object> valMap = new HashMap<>(16);
                valMap.put("org", null);
                valMap.put("currency", null);
                valMap.put("amount", BigDecimal.ZERO);
                valMap.put("contractdrawamt", BigDecimal.ZERO);
                valMap.put("notrepayamt", BigDecimal.ZERO);
                valMap.put("instamt", BigDecimal.ZERO);
                valMap.put("totalamt", BigDecimal.ZERO);
                valMap.put("accountbank", null);
                // The bond form also resets its payee fields, sets the payee type back to supplier
                // and clears the buyback flag.
                if ("cfm_repayapplybill_bond".equals(this.getModel().getDataEntityType().getName())) {
                    valMap.put("payeetype", OppUnitTypeEnum.SUPPLIER.getValue());
                    valMap.put("payee", null);
                    valMap.put("payeetext", null);
                    valMap.put("payeeaccttext", null);
                    valMap.put("payeebank", null);
                    valMap.put("isbuyback", Boolean.FALSE);
                }
                this.getModel().setValue("loancontractbill", null);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), valMap);
            } else {
                // The model already holds the new mode, so the old one is taken as the other of
                // the two modes. For example, a switch to contract mode answered No sets the mode
                // back to draw mode. No change event is fired, so no second confirmation appears.
                String nowRePayWay = (String) this.getModel().getValue("repayway");
                if (RepaySelectWayEnum.CONTRACTREPAY.getValue().equals(nowRePayWay)) {
                    nowRePayWay = RepaySelectWayEnum.LOANREPAY.getValue();
                } else {
                    nowRePayWay = RepaySelectWayEnum.CONTRACTREPAY.getValue();
                }
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "repayway", nowRePayWay);
            }
        }
    }

    /**
     * Checks the posted value before it reaches the model; a cancelled post keeps the old value,
     * and updateView redraws the field so the rejected input disappears.
     */
    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        int rowIndex = e.getRowIndex();
        Object value = e.getValue();
        switch (key) {
            case "amount":
                BigDecimal allNorepayAmt = this.getAllEntryRowsAmt("e_notrepayamount");
                // The value is turned into a BigDecimal through its string form. For example, with
                // unpaid principal of 100 and 50, a header amount of 160 is rejected and 150 is
                // accepted, because only a strictly greater amount fails.
                if (EmptyUtil.isNoEmpty(value) && new BigDecimal(value + "").compareTo(allNorepayAmt) > 0) {
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("单据头的还款金额不能大于未还本金之和。", "RepayApplyBillEdit_4", "tmc-cfm-formplugin",new Object[0]));
                    this.getView().updateView(key);
                }

                break;
            case "e_repayamount":
                DynamicObject rowInfo = this.getModel().getEntryRowEntity("loans", rowIndex);
                BigDecimal norepayAmt = rowInfo.getBigDecimal("e_notrepayamount");
                // The same check per row: the row's repay amount may equal but not exceed that
                // row's unpaid principal.
                if (EmptyUtil.isNoEmpty(value) && new BigDecimal(value + "").compareTo(norepayAmt) > 0) {
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("该行的预计还款金额不能大于未还本金。", "RepayApplyBillEdit_3", "tmc-cfm-formplugin",new Object[0]));
                    this.getView().updateView(key, rowIndex);
                }

                break;
            default:
                break;

        }
    }

    /**
     * 按比例分摊计算分录行的还款金额
     */
    private void calEntryAmt() {
        // With the ratio flag off the rows keep their own amounts. A zero header amount sets every
        // row to zero, with no interest recalculation. Otherwise each row gets its draw amount's
        // share of the header amount, computed to 20 decimals.
        if (!(Boolean) this.getModel().getValue("isratio")) {
            return;
        }
        BigDecimal repayAmt = (BigDecimal) this.getModel().getValue("amount");
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("loans");
        if (BigDecimal.ZERO.compareTo(repayAmt) == 0) {
            for (int i = 0; i < entrys.size(); i++) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_repayamount", 0, i);
            }
        } else {
            BigDecimal allLoansAmt = this.getAllEntryRowsAmt("e_drawamount");
            for (int i = 0; i < entrys.size(); i++) {
                DynamicObject entry = entrys.get(i);
                BigDecimal loanAmt = entry.getBigDecimal("e_drawamount");
                // For example, draws of 300 and 100 with a header amount of 200 give shares 0.75
                // and 0.25, so the rows get 150 and 50.
                BigDecimal rowRepayAmt = loanAmt.divide(allLoansAmt, 20, BigDecimal.ROUND_HALF_UP).multiply(repayAmt);
                // Rows are written without change events, so the per-row interest is recalculated
                // by the explicit calInt call that follows.
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_repayamount", rowRepayAmt, i);
                this.calInt(i);
            }
        }

    }

    /**
     * Sums a loans column through the grid control's getSum, not by walking the model rows.
     */
    private BigDecimal getAllEntryRowsAmt(String entryField) {
        EntryGrid entryGrid = this.getControl("loans");
        return entryGrid.getSum(entryField);
    }

    /**
     * The answer is handled asynchronously in confirmCallBack, which uses
     * CHANGE_REPAYWAY_CALLBACKID to know it is this box.
     */
    private void showConfirmTip() {
        this.getView().showConfirm(ResManager.loadKDString("切换还款选择方式，将清空已填有的单据信息，确定继续操作吗？", "RepayApplyBillEdit_1", "tmc-cfm-formplugin",new Object[0]), MessageBoxOptions.YesNo, new ConfirmCallBackListener(CHANGE_REPAYWAY_CALLBACKID, this));
        return;
    }

    /**
     * Opens the row's draw bill in a new main tab. The form id comes from FormParameterHelper
     * based on the current view, and a row index of -1 is ignored.
     */
    private void hyper2LoanBill(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        if (rowIndex > -1) {

            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("loans", rowIndex);
            DynamicObject loanBill = entryRowEntity.getDynamicObject("e_loanbill");
            if (EmptyUtil.isNoEmpty(loanBill)) {
                BillShowParameter parameter = new BillShowParameter();
                parameter.setFormId(FormParameterHelper.getLoanBillFormByBizType(this.getView()));
                parameter.setPkId(loanBill.getLong("id"));
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(parameter);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作。", "RepayApplyBillEdit_2", "tmc-cfm-formplugin",new Object[0]));
            }

        }
    }

    /**
     * Reads the header repay mode; any value other than CONTRACTREPAY counts as draw mode.
     */
    private boolean isContractRepay() {
        String repayWay = (String) this.getModel().getValue("repayway");
        return RepaySelectWayEnum.CONTRACTREPAY.getValue().equals(repayWay);
    }

    /**
     * 选择合同/提款的关闭时回调方法
     */
    private void selectBillNoCloseCallBack(ListSelectedRow listSelectedRow) {
        // In contract mode, the header, the account bank and one loans row per open draw come from
        // the picked contract; in draw mode, the header comes from the draw's contract and a
        // single row from the draw. The ratio flag is then cleared and the locks reset.
        Object pkId = listSelectedRow.getPrimaryKeyValue();

        // Draws whose repayment way is in this list get the pay-interest flag set by default;
        // others start without it.
        List<String> repayWays = Arrays.asList(RepaymentWayEnum.bqhblsbq.getValue(), RepaymentWayEnum.dqhblsbq.getValue(), RepaymentWayEnum.debx.getValue(), RepaymentWayEnum.debj.getValue(), RepaymentWayEnum.dbdx.getValue());
        boolean isRepayByPlan = false;
        String repaymentWay = null;
        if (isContractRepay()) {
            // 合同还款
            DynamicObject contractBill = this.getContractBill(pkId);
            // The header is filled before the validation at isRepayByPlanValidate, so a thrown
            // error leaves the header filled and the rows unchanged.
            this.fillContractInfo(contractBill, null);
            this.setAccountBank(contractBill);
            repaymentWay = contractBill.getString("repaymentway");
            DynamicObject[] loanBills = this.getLoanBills(pkId);
            if (EmptyUtil.isNoEmpty(loanBills)) {
                isRepayByPlan = CfmContractBillHelper.isRepayByPlan(contractBill);
                isRepayByPlanValidate(isRepayByPlan, loanBills, contractBill.getString("datasource"));
                // Only the first draw's plan sets the expected repay date.
                this.setPreRepayDate(loanBills[0], isRepayByPlan);
                List<Map<String, Object>> billList = new ArrayList<>(loanBills.length);
                // Running header totals; doRepayByPlan adds each row's plan principal and interest
                // to them.
                Map<String, BigDecimal> headMap =  new HashMap<>(10);
                headMap.put("amount",BigDecimal.ZERO);
                headMap.put("instamt",BigDecimal.ZERO);
                for (DynamicObject loanBill : loanBills) {
                    Map<String, Object> bill = new HashMap<>(loanBills.length);
                    bill.put("e_loanbill", loanBill.getLong("id"));
                    bill.put("e_drawamount", loanBill.get("drawamount"));
                    bill.put("e_notrepayamount", loanBill.get("notrepayamount"));

                    // On the finance-lease form each row copies the header amounts that
                    // fillContractInfo set from the first unexecuted rent plan, with interest
                    // always paid.
                    if ("fl_rentpay_apply".equals(this.getView().getEntityId())) {
                        bill.put("e_repayamount", this.getModel().getValue("amount"));
                        bill.put("e_preintamt", this.getModel().getValue("instamt"));
                        bill.put("e_combineinst", this.getModel().getValue("totalamt"));
                        bill.put("e_ispayinst", Boolean.TRUE);
                    } else {
                        boolean isPayInst = false;
                        if (repayWays.contains(loanBill.getString("repaymentway"))) {
                            isPayInst = true;
                            bill.put("e_ispayinst", Boolean.TRUE);
                        } else {
                            bill.put("e_ispayinst", Boolean.FALSE);
                        }
                        //按还款计划自动反填 还款金额/利息/是否支付利息
                        headMap = doRepayByPlan(loanBill, isPayInst, true, bill, headMap);
                    }
                    billList.add(bill);
                }

                // All rows are written in one batch, replacing the earlier rows.
                TmcViewInputHelper.batchFillEntity("loans", (AbstractFormDataModel) this.getModel(), billList);
                if (!"fl_rentpay_apply".equals(this.getView().getEntityId())) {
                    // For example, two draws with plan principal 100 and 200 and plan interest 5
                    // and 8 give amount 300, instamt 13 and totalamt 313.
                    BigDecimal headAmount = headMap.get("amount");
                    BigDecimal headInstAmt = headMap.get("instamt");
                    this.getModel().setValue("amount",headAmount);
                    this.getModel().setValue("instamt",headInstAmt);
                    this.getModel().setValue("totalamt", headAmount.add(headInstAmt));
                }
            } else {
                // No draw under the contract has principal left, so no rows are filled and the
                // user is told to pick again.
                this.getView().showErrorNotification(ResManager.loadKDString("该合同下,所有的提款已经结清,请重新选择。", "RepayApplyBillEdit_5", "tmc-cfm-formplugin", new Object[0]));
            }

        } else {
            // 提款还款
            DynamicObject loanBill = this.getLoanBill(pkId);
            // A draw that cannot be loaded ends the callback with nothing changed.
            if (EmptyUtil.isEmpty(loanBill) || loanBill == null) {
                return;
            }

            // The header is filled from the draw's contract, but the loan currency is overwritten
            // with the draw's own currency.
            this.setAccountBank(loanBill);
            repaymentWay = loanBill.getString("repaymentway");
            this.fillContractInfo(loanBill.getDynamicObject("loancontractbill"), loanBill);
            // Any earlier rows are removed, and the single draw becomes row 0.
            this.getModel().deleteEntryData("loans");
            this.getModel().createNewEntryRow("loans");
            this.getModel().setValue("e_loanbill", loanBill.getLong("id"), 0);
            this.getModel().setValue("e_drawamount", loanBill.get("drawamount"), 0);
            this.getModel().setValue("e_notrepayamount", loanBill.get("notrepayamount"), 0);
            boolean isPayInst = false;
            if (repayWays.contains(loanBill.getString("repaymentway"))) {
                isPayInst = true;
                this.getModel().setValue("e_ispayinst", Boolean.TRUE, 0);
            } else {
                // For repayment ways outside the list, header and row interest are set to zero and
                // the pay-interest flag is not set.
                this.getModel().setValue("instamt", BigDecimal.ZERO);
                this.getModel().setValue("e_preintamt", BigDecimal.ZERO, 0);
            }

            DynamicObject loanContract = loanBill.getDynamicObject("loancontractbill");
            // A draw with no contract stops here, before the plan fill, the ratio reset and the
            // locks.
            if (EmptyUtil.isEmpty(loanContract)) {
                return;
            }

            isRepayByPlan =CfmContractBillHelper.isRepayByPlan(this.getContractBill(loanContract.getPkValue()));
            // The plan fill runs whatever isRepayByPlan says; it changes row 0 only when the draw
            // has an open plan instalment.
            this.doRepayByPlan(loanBill, isPayInst,false,null,null);
        }
        // Clearing the ratio flag stops later header edits from overwriting the amounts just
        // filled.
        this.getModel().setValue("isratio", false);

        this.setEnableByPlan(isRepayByPlan, repaymentWay);
    }

    /**
     * The ratio flag, the expected repay date and each row's repay amount stay editable only when
     * the repayment way is not isHbfx and the contract does not repay by plan. Zero-rate,
     * non-float draws also get their pay-interest flag cleared and locked, as in setFreeRate.
     */
    private void setEnableByPlan(boolean isRepayByPlan, String repaymentWay) {
        this.getView().setEnable(!RepaymentWayEnum.isHbfx(repaymentWay) && !isRepayByPlan, "isratio");
        this.getView().setEnable(!RepaymentWayEnum.isHbfx(repaymentWay) && !isRepayByPlan, "prerepaydate");
        DynamicObjectCollection loans = this.getModel().getEntryEntity("loans");
        int len = loans.size();
        for (int i = 0; i < len; i++) {
            this.getView().setEnable(!RepaymentWayEnum.isHbfx(repaymentWay) && !isRepayByPlan, i, "e_repayamount");
            DynamicObject loan = loans.get(i);
            DynamicObject loanBill = loan.getDynamicObject("e_loanbill");
            BigDecimal loanRate = loanBill.getBigDecimal("loanrate");
            String interestType = loanBill.getString("interesttype");
            if (null != loanRate && loanRate.compareTo(BigDecimal.ZERO) == 0 && EmptyUtil.isNoEmpty(interestType) && (!InterestTypeEnum.FLOAT.getValue().equals(interestType))) {
                this.getModel().setValue("e_ispayinst", Boolean.valueOf(false), i);
                this.getView().setEnable(Boolean.valueOf(false), i, "e_ispayinst");
            }
        }
    }

    /**
     * 按还款计划自动反填 还款金额/利息/是否支付利息
     */
    private Map<String, BigDecimal> doRepayByPlan(DynamicObject loanBill, boolean isPayInst, boolean isContractRepay, Map<String, Object> bill, Map<String, BigDecimal> headMap) {
        // 按还款计划自动反填
        DynamicObjectCollection repayPlanEntrys = loanBill.getDynamicObjectCollection("repayplan_entry");
        // A draw with no plan rows returns headMap unchanged, which is null in draw mode.
        if (repayPlanEntrys.size() == 0) {
            return headMap;
        }
        // The next due instalment is the earliest, by expected date, that still has principal left
        // and a repaystate of 0. For example, with the first instalment repaid and the second and
        // third open, the second is chosen.
        DynamicObject repayPlanEntry = repayPlanEntrys
                .stream()
                .filter(repayPlan -> repayPlan.getBigDecimal("enotrepayamount").compareTo(BigDecimal.ZERO) > 0)
                .filter(repayPlan -> repayPlan.getInt("repaystate") == 0)
                .min(Comparator.comparing(c -> c.getDate("exrepaymentdate")))
                .orElse(null);

        DynamicObjectCollection intPlanEntrys = loanBill.getDynamicObjectCollection("interest_entry");
        if (EmptyUtil.isNoEmpty(repayPlanEntry)) {
            Date exRepaymentDate = repayPlanEntry.getDate("exrepaymentdate");
            BigDecimal enotRepayAmount = repayPlanEntry.getBigDecimal("enotrepayamount");
            BigDecimal payIntAmt = BigDecimal.ZERO;
            // Interest is the sum of the open interest rows whose date, normalised by
            // DateUtils.getDataFormat, equals the instalment date. For example, two open rows of 4
            // and 6 on that date give 10; with interest off it stays zero.
            if (isPayInst && EmptyUtil.isNoEmpty(intPlanEntrys)) {
                payIntAmt = intPlanEntrys.stream()
                        .filter(intPlan -> DateUtils.getDataFormat(intPlan.getDate("interesdate"), true).compareTo(DateUtils.getDataFormat(exRepaymentDate, true)) == 0)
                        .filter(intPlan -> intPlan.getInt("intstate") == 0)
                        .map(intPlan -> intPlan.getBigDecimal("interestcalamount"))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
            }
            // Contract mode writes into the row map and adds to headMap. Draw mode writes straight
            // into row 0 and also takes the expected repay date and the repay account from the
            // instalment.
            if (isContractRepay) {
                bill.put("e_repayamount", enotRepayAmount);
                bill.put("e_calintamt", payIntAmt);
                bill.put("e_preintamt", payIntAmt);
                headMap.put("amount",enotRepayAmount.add(headMap.get("amount")));
                headMap.put("instamt",payIntAmt.add(headMap.get("instamt")));
            } else {
                 this.getModel().setValue("e_repayamount", enotRepayAmount, 0);
                 this.getModel().setValue("e_calintamt", payIntAmt, 0);
                 this.getModel().setValue("e_preintamt", payIntAmt, 0);
                this.getModel().setValue("prerepaydate", exRepaymentDate);
                this.getModel().setValue("accountbank",repayPlanEntry.getDynamicObject("repayaccount"));
            }
        }
        return headMap;
    }

    /**
     * Takes the bank account from accountbank, or from loaneracctbank when the data source is an
     * investment one. It is called with a contract in contract mode and with a draw in draw mode.
     */
    private void setAccountBank( DynamicObject contractBill) {
        DynamicObject accountBank = contractBill.getDynamicObject("accountbank");
        if (DataSourceEnum.isInvest(contractBill.getString("datasource"))) {
            accountBank = contractBill.getDynamicObject("loaneracctbank");
        }
        this.getModel().setValue("accountbank", accountBank);
    }

    /**
     * 填充单据头如币种等信息
     */
    private void fillContractInfo(DynamicObject contractBill, DynamicObject loanBill) {

        // The contract's org must be present, because its primary key is read directly.
        this.getModel().setValue("org", contractBill.getDynamicObject("org").getPkValue());
        this.getModel().setValue("loancontractbill", contractBill.getPkValue());
        this.getModel().setValue("loantype", contractBill.getString("loantype"));
        this.getModel().setValue("currency", contractBill.getDynamicObject("currency"));
        this.getModel().setValue("contractdrawamt", contractBill.getBigDecimal("drawamount"));
        this.getModel().setValue("notrepayamt", contractBill.getBigDecimal("notrepayamount"));
        this.getModel().setValue("datasource", contractBill.getString("datasource"));
        // On the finance-lease form, the first unexecuted rent plan in entry order gives the
        // expected date and the principal, interest and total amounts; with none unexecuted they
        // stay as they were.
        if ("fl_rentpay_apply".equals(this.getView().getEntityId()) ) {
            DynamicObjectCollection rentPlans = contractBill.getDynamicObjectCollection("entry_rentplan");
            Optional<DynamicObject> firstPlan = rentPlans.stream()
                    .filter(v -> "unexecute".equals(v.getString("executestatus")))
                    .findFirst();
            if (firstPlan.isPresent()) {
                DynamicObject rentPlan = firstPlan.get();
                this.getModel().setValue("prerepaydate", rentPlan.getDate("paydate"));
                this.getModel().setValue("totalamt", rentPlan.getBigDecimal("rentamt"));
                this.getModel().setValue("amount", rentPlan.getBigDecimal("principal"));
                this.getModel().setValue("instamt", rentPlan.getBigDecimal("intamt"));
            }
        } else {
            // The loan currency defaults to the contract currency and is replaced by the draw's
            // currency when a draw is given, that is in draw mode.
            this.getModel().setValue("loancurrency", contractBill.getDynamicObject("currency"));
            if (EmptyUtil.isNoEmpty(loanBill)) {
                this.getModel().setValue("loancurrency", loanBill.getDynamicObject("currency"));
            }
        }
    }

    /**
     * 按计划还款时，预计还款日默认带出提款单的还款计划中最早的未还款日期
     */
    private void setPreRepayDate(DynamicObject loanBill, boolean isRepayByPlan) {
        // Uses the same instalment choice as doRepayByPlan and writes the date without a change
        // event, so the prerepaydate path does not recalculate interest in the middle of filling.
        if (!isRepayByPlan) {
            return;
        }
        DynamicObjectCollection repayPlanEntrys = loanBill.getDynamicObjectCollection("repayplan_entry");
        DynamicObject repayPlanEntry = repayPlanEntrys
                .stream()
                .filter(o -> o.getBigDecimal("enotrepayamount").compareTo(BigDecimal.ZERO) > 0)
                .filter(o -> o.getInt("repaystate") == 0)
                .min(Comparator.comparing(c -> c.getDate("exrepaymentdate")))
                .orElse(null);
        if (EmptyUtil.isNoEmpty(repayPlanEntry)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "prerepaydate", repayPlanEntry.getDate("exrepaymentdate"));
        }
    }

    /**
     * Picks the contract list form that matches this application form; any other form uses the
     * loan contract list.
     */
    private String getContractFormId(String entityName) {
        String formId = "cfm_loancontractbill";
        if ("fl_rentpay_apply".equals(entityName)) {
            // 融资租赁的合同元数据
            formId = "fl_leasecontractbill";
        } else if ("cfm_repayapplybill_bond".equals(entityName)) {
            formId = "cfm_loancontract_bo";
        }
        return formId;
    }

    /**
     * Picks the draw list form that matches this application form in the same way.
     */
    private String getLoanFormId(String entityName) {
        String formId = "cfm_loanbill";
        if ("fl_rentpay_apply".equals(entityName)) {
            // 融资租赁的提款元数据
            formId = "fl_receiptbill";
        } else if ("cfm_repayapplybill_bond".equals(entityName)) {
            formId = "cfm_loanbill_bond";
        }
        return formId;
    }

    /**
     * 弹出合同/提款列表供选择
     */
    private void showBillF7(String formId, QFilter filter) {
        // Opens a list of the given form with merged rows off and the built filter added to its
        // list filters. The close callback carries SELECTBILLNO_CLOSECALLBACK so the pick comes
        // back to selectBillNoCloseCallBack.
        ListShowParameter lsp = ShowFormHelper.createShowListForm(formId, false, 2);
        lsp.setCustomParam("ismergerows", Boolean.FALSE);
        lsp.getListFilterParameter().getQFilters().add(filter);
        logger.info("show的单据布局是" + formId + "过滤条件是:" + lsp.getListFilterParameter().getQFilters());
        // 设置回调
        CloseCallBack closeCallBack = new CloseCallBack(this, SELECTBILLNO_CLOSECALLBACK);
        lsp.setCloseCallBack(closeCallBack);
        this.getView().showForm(lsp);

    }

    /**
     * 计算利息
     */
    private void calInt(int index) {
        // Recalculates one row's interest, but only while the bill is in SAVE status. It returns
        // early when the row has no draw, when its pay-interest flag is off, when a draw or
        // business date is missing, or when the repay amount is not above zero; each date check
        // that fails shows a tip and leaves the row's figures unchanged.
        if (!BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus"))) {
            return;
        }
        DynamicObject loansEntry = this.getModel().getEntryRowEntity("loans", index);
        DynamicObject loanBillF7 = loansEntry.getDynamicObject("e_loanbill");
        if (EmptyUtil.isEmpty(loanBillF7)) {
            return;
        }
        DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loanBillF7.getPkValue(), "cfm_loanbill");
        DynamicObject loanContract = loanBill.getDynamicObject("loancontractbill");
        // 只加载计息所需的合同字段
        loanContract = TmcDataServiceHelper.loadSingle(loanContract.get("id"), "cfm_loancontractbill", "id,billno,productfactory,repaymentway");
        // The draw's data source selects the resource object that supplies the message texts used
        // below.
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBill.getString("datasource"));

        boolean isPayInst = (boolean) this.getModel().getValue("e_ispayinst", index);
        if (!isPayInst) {
            return;
        }
        // Only the header business date is checked here; the check's message is not shown, so a
        // missing date just ends the calculation quietly.
        String msg = vailRepayDate(bizResource, index);
        if (EmptyUtil.isNotEmpty(msg)) {
            return;
        }

        BigDecimal repayAmount = (BigDecimal) this.getModel().getValue("e_repayamount", index);
        if (null != repayAmount && repayAmount.compareTo(BigDecimal.ZERO) > 0) {
            Date repayDate = (Date) this.getModel().getValue("prerepaydate");
            String error = LoanBillHelper.verifyLastEntIntDate(loanBill,repayDate);
            if (EmptyUtil.isNoEmpty(error)) {
                this.getView().showTipNotification(error);
                return;
            }
            Date lastPayInstDate = loanBill.getDate("lastpayinstdate");
            // The repay date cannot be before the date interest was last paid on this draw; an
            // earlier date shows that date in the tip.
            if (lastPayInstDate != null && repayDate.compareTo(lastPayInstDate) < 0) {
                this.getView().showTipNotification(String.format(bizResource.getRbPayinterestDateMin(),
                        DateUtils.formatString(lastPayInstDate, "yyyy-MM-dd")));
                return;
            }
            Date instDate = loanBill.getDate("bizdate");
            // The repay date must be strictly after the draw's business date, so a repay on the
            // same day is rejected.
            if (instDate != null && repayDate.compareTo(instDate) <= 0) {
                this.getView().showTipNotification(String.format(bizResource.getRepayAndInstdateCompare(),
                        DateUtils.formatString(instDate, "yyyy-MM-dd")));
                return;
            }
            IntBillExtInfo intBill;
            try {
                // Interest is computed from the contract, the draw, the repay date and the row
                // amount; a TmcBizException from that step is shown as a tip.
                intBill = RepaymentbillHelper.getIntBillInfo(loanContract, loanBill, repayDate, repayAmount);
            } catch (TmcBizException e) {
                this.getView().showTipNotification(e.getMessage());
                return;
            }
            IDataModel model = this.getModel();
            if (intBill != null) {
                // Calculated and expected interest both get the computed amount, and the full
                // calculation is stored as JSON for the detail form. setValue on e_preintamt runs
                // the propertyChanged path that re-sums the header instamt.
                model.setValue("e_calintamt", intBill.getAmount(), index);
                model.setValue("e_preintamt", intBill.getAmount(), index);
                model.setValue("intdetail_tag", SerializationUtils.toJsonString(intBill), index);
                Date startIntDate = loanBill.getDate("startintdate");
                if (intBill == null && startIntDate != null && repayDate.compareTo(startIntDate) <= 0) {
                    this.getView().showTipNotification(String.format(bizResource.getStartinterestDate(),
                            DateUtils.formatString(startIntDate, "yyyy-MM-dd")), 6000);
                }
            } else {
                // 如果校验不通过，需要给出提示
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_ispayinst", Boolean.FALSE, index);
                // Without a result, the flag is cleared without a change event so isPayInstChgEvt
                // does not run again, and the row's interest is zeroed.
                model.setValue("e_calintamt", BigDecimal.ZERO, index);
                model.setValue("e_combineinst", Boolean.FALSE, index);
                model.setValue("e_preintamt", BigDecimal.ZERO, index);
                this.getView().showTipNotification(bizResource.getcanNotcalIntamt());
            }
        }
    }

    /**
     * 校验提款和还款日期是否为空，返回提示信息
     */
    private String vailRepayDate(AbstractBizResource bizResource, int index) {
        // Returns the message for the first missing value, the draw first and then the business
        // date, or an empty string when both are present; callers only test for emptiness.
        Object loanbill = this.getModel().getValue("e_loanbill", index);
        if (EmptyUtil.isEmpty(loanbill)) {
            return bizResource.getRbLoanbillNotNull();
        }
        Date repayDate = (Date) this.getModel().getValue("bizdate");
        if (repayDate == null) {
            return bizResource.getRbRepayDateNotNull();
        }
        return "";
    }

    /**
     * 显示利息计算详情
     */
    private void showIntDetailForm(int index) {
        // Shows nothing unless the row pays interest and has a calculated amount. When the stored
        // detail is empty it is first rebuilt from the saved interest bill, then the draw id, the
        // detail JSON and the loan currency are passed to a read-only modal form.
        FormShowParameter parameter = new FormShowParameter();
        DynamicObject entry = this.getModel().getEntryRowEntity("loans", index);
        if (!entry.getBoolean("e_ispayinst")) {
            return;
        }
        if (EmptyUtil.isEmpty(entry.getBigDecimal("e_calintamt"))) {
            return;
        }
        if (EmptyUtil.isEmpty(entry.getString("intdetail_tag"))) {
            this.fillInterestCalAndSave(entry.getDynamicObject("e_loanbill"));
        }
        Map<String, Object> customParams = parameter.getCustomParams();
        customParams.put("loanbillid", entry.getDynamicObject("e_loanbill").getLong("id"));
        customParams.put("intdetail", entry.getString("intdetail_tag"));
        // 存入贷款币种，以便在显示利息计算详情时，可以显示
        customParams.put("currency", ((DynamicObject) this.getModel().getValue("loancurrency")).getPkValue());
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setFormId(this.getIntDetailFormId(entry));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * 利息详情为空时，按已保存单据关联的利息单生成利息详情并保存
     */
    private void fillInterestCalAndSave(DynamicObject loanBillF7) {
        // Works only for a bill that has already been saved with an id, so a new bill has no
        // interest bill to read.
        if (EmptyUtil.isEmpty(loanBillF7)) {
            return;
        }

        Long repaymentBillId = (Long) this.getModel().getValue("id");
        if (repaymentBillId == null || repaymentBillId.intValue() == 0) {
            return;
        }

        // The interest bill must point back to both this draw and this application.
        QFilter instFilter = new QFilter("sourcebillid", "=", loanBillF7.getPkValue())
                .and(new QFilter("repaymentid", "=", repaymentBillId));
        DynamicObject interestBill = TmcDataServiceHelper.loadSingle("cfm_interestbill", String.join(",", repayProps), new QFilter[]{instFilter});
        if (EmptyUtil.isEmpty(interestBill)) {
            return;
        }

        // The target row is the first row with this draw and an empty detail; if none matches, the
        // grid's current row is used.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("loans");
        DynamicObjectCollection loans = this.getModel().getEntryEntity("loans");
        for (int i = 0; i < loans.size(); i++) {
            DynamicObject rowLoanBill = loans.get(i).getDynamicObject("e_loanbill");
            if (rowLoanBill != null && loanBillF7.getPkValue().equals(rowLoanBill.getPkValue())
                    && EmptyUtil.isEmpty(loans.get(i).getString("intdetail_tag"))) {
                rowIndex = i;
                break;
            }
        }
        // 重新生成利息详情
        this.getModel().setValue("intdetail_tag", SerializationUtils.toJsonString(this.genIntDetail(interestBill)), rowIndex);
        // The whole bill is saved at once so the rebuilt detail persists and is not rebuilt on the
        // next open.
        SaveServiceHelper.save(new DynamicObject[]{this.getModel().getDataEntity()});
    }

    /**
     * Copies the interest bill's amount and date into the header of the detail, then turns each
     * entrys row into a detail line numbered from 0 in entry order.
     */
    private IntBillInfo genIntDetail(DynamicObject interestBill) {
        IntBillInfo detail = new IntBillInfo();
        detail.setAmount(interestBill.getBigDecimal("amount"));
        detail.setBizDate(interestBill.getDate("bizdate"));

        DynamicObjectCollection entrys = interestBill.getDynamicObjectCollection("entrys");
        int index = 0;
        List<IntBillDetailInfo> intDetails = new ArrayList<>(16);
        for (DynamicObject entry : entrys) {
            IntBillDetailInfo intDetail = new IntBillDetailInfo();
            intDetail.setPrinciple(entry.getBigDecimal("instprincipalamt"));
            intDetail.setDays(entry.getInt("instdays"));
            intDetail.setBeginDate(entry.getDate("inststartdate"));
            intDetail.setEndDate(entry.getDate("instenddate"));
            // instctg must hold the exact name of an InterTypeEnum constant; any other text makes
            // valueOf throw IllegalArgumentException.
            InterTypeEnum intType = InterTypeEnum.valueOf(entry.getString("instctg"));
            intDetail.setIntType(intType);
            intDetail.setBasisDay(entry.getInt("ratetrandays"));
            intDetail.setAmount(entry.getBigDecimal("instamt"));
            intDetail.setRate(entry.getBigDecimal("rate"));
            intDetail.setSeq(index++);
            intDetails.add(intDetail);
        }
        detail.setDetails(intDetails);
        return detail;
    }

    /**
     * A row with no draw uses the standard detail form; otherwise the draw is reloaded, and when
     * its issofrrate flag is set the SOFR detail form is used.
     */
    private String getIntDetailFormId(DynamicObject entry) {
        DynamicObject loanBill = entry.getDynamicObject("e_loanbill");
        if (EmptyUtil.isEmpty(loanBill)) {
            return "ifm_intbill_detail";
        }
        loanBill = TmcDataServiceHelper.loadSingle(loanBill.getPkValue(), "cfm_loanbill");
        if (loanBill.getBoolean("issofrrate")) {
            return "ifm_intbillsofr_detail";
        }
        return "ifm_intbill_detail";
    }

    /**
     * Turning the flag off clears and locks the row's interest fields without change events;
     * turning it on recalculates and unlocks them. In both cases the header total is recomputed
     * afterwards.
     */
    private void isPayInstChgEvt(PropertyChangedArgs e) {
        // The flag is read from the changed row, whose index comes from the change set.
        int index = e.getChangeSet()[0].getRowIndex();
        Boolean ispayinst = (Boolean) this.getModel().getValue("e_ispayinst", index);
        if (!ispayinst) {
            TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), index, new String[]{"e_preintamt", "e_calintamt", "intdetail_tag"});
            this.getView().setEnable(false, index, new String[]{"e_preintamt", "e_calintamt"});
        } else {
            this.calInt(index);
            this.getView().setEnable(true, index, new String[]{"e_preintamt", "e_calintamt"});
        }
        this.calcTotalAmt();
    }

    /**
     * 总金额 = 本金 + 利息
     */
    private void calcTotalAmt() {
        // For example, row repay amounts 100 and 50 with interest 3 and 2 give a total of 155.
        BigDecimal totalRepayAmt = this.getAllEntryRowsAmt("e_repayamount");
        BigDecimal totalActintAmt = this.getAllEntryRowsAmt("e_preintamt");
        this.getModel().setValue("totalamt", totalRepayAmt.add(totalActintAmt));
    }

    /**
     * 按计划还款的合同下有多笔提款且存在不可还款的提款时报错
     */
    private void isRepayByPlanValidate(boolean isRepayByPlan, DynamicObject[] loanBills, String dataSource) {
        // The check runs only when the contract repays by plan and has more than one open draw.
        // The exception stops selectBillNoCloseCallBack before any row is filled.
        if (isRepayByPlan && loanBills.length > 1) {
            if (CfmContractBillHelper.isCanNotRepay(loanBills)) {
                AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
                throw new KDBizException(bizResource.getrepayByPlanLoansCheck());
            }
        }

    }


    /**
     * Loads, with the SELECTS fields, the draws of a contract that still have principal left and
     * are drawn or partly repaid.
     */
    private DynamicObject[] getLoanBills(Object pkId) {
        QFilter filter = new QFilter("loancontractbill.id", "=", pkId)
                .and("notrepayamount", ">", 0)
                .and(new QFilter("drawtype", "in",
                        Arrays.asList(DrawTypeEnum.DRAWED.getValue(), DrawTypeEnum.PARTPAYMENT.getValue())));
        return TmcDataServiceHelper.load("cfm_loanbill", SELECTS, filter.toArray());
    }

    /**
     * Reads the draw through the cache loader, which returns a map keyed by primary key, and takes
     * its first value; an empty result gives null.
     */
    private DynamicObject getLoanBill(Object pkId) {
        Map<Object, DynamicObject> map = TmcDataServiceHelper.loadFromCache("cfm_loanbill", new QFilter[]{new QFilter("id", "=", pkId)});
        if (map == null || map.isEmpty()) {
            return null;
        }
        DynamicObject[] loanBills = map.values().toArray(new DynamicObject[]{});
        if (EmptyUtil.isEmpty(loanBills)) {
            return null;
        }
        return loanBills[0];
    }

    /**
     * Loads only the contract fields the filling code reads. On the finance-lease form it loads
     * the lease contract instead, adding its rent plan fields.
     */
    private DynamicObject getContractBill(Object pkId) {
        String flieds = "id, " +
                "org, " +
                "currency, " +
                "drawamount, " +
                "notrepayamount, " +
                "loantype, " +
                "datasource, " +
                "creditortype, " +
                "productfactory, " +
                "creditorg, " +
                "repaymentway, " +
                "accountbank, " +
                "loaneracctbank";
        String entityName = "cfm_loancontractbill";
        // 融资租赁额外加载租赁合同及租金计划字段
        if ("fl_rentpay_apply".equals(this.getView().getEntityId())) {
            flieds += ", startdate, enddate, leasehold, entry_rentplan, paydate, rentamt, principal, intamt, executestatus";
            entityName = "fl_leasecontractbill";
        }
        return TmcDataServiceHelper.loadSingle(pkId, entityName, flieds);
    }
}

/*
 * Drives the edit form of a loan repayment bill, whose "loans" entry grid holds one row per repaid
 * loan bill with its repay amount, interest and base-currency values. On binding a draft bill it
 * reloads per-row loan data, locks fields by repayment way and plan, and recalculates interest.
 * Edits to the header amount, row amounts, the pay-interest flag or the repay date then flow
 * through calEntryAmt, calInt and the total methods, which keep the rows and headers in step.
 * Before operations it validates row deletion, bond submission and push-to-pay. After operations
 * it opens interest bills, repayment plans and interest detail views, or refreshes totals.
 */
package kd.tmc.cfm.formplugin.repaymentbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillDAOHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.common.CfmPush2PayFormOrListHelper;
import kd.tmc.cfm.formplugin.common.CommonBillFormHelper;
import kd.tmc.cfm.formplugin.helper.CfmFormHelper;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.enums.BalanceTypeEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.BizBalanceModelHelper;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class RepaymentBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener, HyperLinkClickListener {
    /**
     * Field list used to load the interest bill in fillInterestCalAndSave, joined with commas into
     * one selection string; the "entrys." paths are the detail rows that genIntDetail reads.
     */
    private static final String[] repayProps = {"amount", "bizdate", "predictinstamt", "entrys",
            "entrys.inststartdate", "entrys.instenddate", "entrys.instdays", "entrys.instprincipalamt",
            "entrys.rate", "entrys.ratetrandays", "entrys.instamt", "entrys.instctg"
    };

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Page-open checks are delegated to the shared helper, with false as its second argument.
        CfmBillCommonHelper.PreOpenPageDeal(e, false);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // A new bill clears the org field of one side: the invest repay entity clears creditorg,
        // and every other entity clears org.
        if (this.isInvestRepayBill()) {
            this.getModel().setValue("creditorg", null);
        } else {
            this.getModel().setValue("org", null);
        }

    }

    @Override
    public void registerListener(EventObject e) {
        // Every F7 registration goes through addBeforeF7Select, which skips controls this layout
        // lacks, so the same plugin serves forms that omit some account fields; the loans grid
        // also gets the hyperlink listener only when present.
        super.registerListener(e);
        BasedataEdit accountF7 = this.getControl("accountbank");
        this.addBeforeF7Select(accountF7);
        BasedataEdit loanAccountF7 = this.getControl("loaneracctbank");
        this.addBeforeF7Select(loanAccountF7);
        EntryGrid loans = this.getControl("loans");
        if (loans != null) {
            loans.addHyperClickListener(this);
        }
        BasedataEdit lendDrAccount = this.getControl("lenddraccount");
        this.addBeforeF7Select(lendDrAccount);
        BasedataEdit lendCrAccount = this.getControl("lendcraccount");
        this.addBeforeF7Select(lendCrAccount);
        BasedataEdit loanDrAccount = this.getControl("loandraccount");
        this.addBeforeF7Select(loanDrAccount);
        BasedataEdit loanCrAccount = this.getControl("loancraccount");
        this.addBeforeF7Select(loanCrAccount);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        String propName = args.getProperty().getName();
        // The borrower and lender bank accounts get their own filters; the four debit and credit
        // account fields share one helper; any other property opens its F7 unfiltered.
        switch (propName) {
            case "accountbank":
                this.accountBankF7Evt(args);
                break;
            case "loaneracctbank":
                this.loanAccountBankF7Evt(args);
                break;
            case "lenddraccount":
            case "lendcraccount":
            case "loandraccount":
            case "loancraccount":
                CommonBillFormHelper.setAccountF7Evt(args, this.getModel(), this.getView());
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Contract amounts are shown on every bind, whatever the bill status.
        this.showNoDBPageVal();
        // Field locking and recalculation run only for draft (SAVE) bills. handleByFactory must
        // run before repayDateCgs, because it may force e_ispayinst on, and repayDateCgs then
        // calls calInt with isBind true, which keeps an actual interest already stored.
        if (StringUtils.equals(BillStatusEnum.SAVE.getValue(),
                (String) this.getModel().getValue("billstatus"))) {
            //根据还款方式控制页面字段
            this.handleByFactory();
            this.saveStatusLoadLoanInfo();
            this.setFreeRate();
            this.setEntryAmount();
            setVisible();
            setEnable();
            this.repayDateCgs(true);
        }
        // Balance and unlock pay amount are refreshed for every status, including audited bills.
        this.setCurrenctBalance();
        CfmFormHelper.setUnlockPayAmt(this.getModel(), "needpayamt");
    }

    private void setVisible() {
        // Hides the ratio flag when the contract has an audited loan bill in a currency other than
        // the contract's, and disables it when the bill was created from a repayment application
        // (repayapplyf7 set).
        DynamicObject contractBill = (DynamicObject) this.getModel().getValue("loancontractbill");
        if (EmptyUtil.isEmpty(contractBill)) {
            return;
        }
        DynamicObject currency = contractBill.getDynamicObject("currency");
        QFilter qFilter = new QFilter("loancontractbill", "=", contractBill.getPkValue());
        qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        qFilter.and(new QFilter("currency", "!=", currency.getPkValue()));
        boolean exists = TmcDataServiceHelper.exists("cfm_loanbill", qFilter.toArray());
        if (exists) {
            getView().setVisible(false, "isratio");
        }
        DynamicObject repayApplyBill = (DynamicObject) this.getModel().getValue("repayapplyf7");
        if (EmptyUtil.isNoEmpty(repayApplyBill)) {
            getView().setEnable(Boolean.FALSE, "isratio");
        }
    }

    /**
     * Repayable amount per row is the loan bill's drawn amount minus its locked-in amount, for
     * example 1000 drawn and 200 locked gives 800; each row is expected to reference a loan bill.
     */
    private void setEntryAmount() {
        DynamicObjectCollection loans = this.getModel().getEntryEntity("loans");
        if (EmptyUtil.isEmpty(loans)) {
            return;
        }
        for (int i = 0; i < loans.size(); i++) {
            DynamicObject loanBillF7 = loans.get(i).getDynamicObject("e_loanbill");
            BigDecimal lockinamount = LoanBillHelper.calLockInAmout(loanBillF7.getLong("id"));
            BigDecimal repayableamount = loanBillF7.getBigDecimal("drawamount").subtract(lockinamount);
            this.getModel().setValue("e_repayableamount", repayableamount, i);
        }

    }

    /**
     * The contract is reloaded with a fixed field list before it is passed to isRepayByPlan. The
     * repay date, the ratio flag and each row's repay amount are editable only when repayment is
     * neither by plan nor the Hbfx repayment way.
     */
    private void setEnable() {
        DynamicObject contractBill = (DynamicObject) this.getModel().getValue("loancontractbill");
        if (EmptyUtil.isEmpty(contractBill)) {
            return;
        }
        String flieds = "id, org, currency, drawamount, notrepayamount, loantype, datasource, creditortype, productfactory, creditorg";
        contractBill = TmcDataServiceHelper.loadSingle(contractBill.getPkValue(), "cfm_loancontractbill", flieds);
        boolean isRepayByPlan = CfmContractBillHelper.isRepayByPlan(contractBill);
        getView().setEnable(!isRepayByPlan && !RepaymentWayEnum.isHbfx((String) this.getModel().getValue("repaymentway")), "bizdate");
        String repaymentWay = (String) this.getModel().getValue("repaymentway");
        getView().setEnable(!RepaymentWayEnum.isHbfx(repaymentWay) && !isRepayByPlan, "isratio");
        DynamicObjectCollection entrys = (DynamicObjectCollection) this.getModel().getValue("loans");
        for (int i = 0; i < entrys.size(); i++) {
            getView().setEnable(!isRepayByPlan && !RepaymentWayEnum.isHbfx(repaymentWay), i, "e_repayamount");
        }
    }

    /**
     * A row counts as interest-free when its loan bill's rate is exactly zero and its interest
     * type is set and is not FLOAT; such rows get the pay-interest flag forced off and locked. A
     * zero-rate FLOAT loan or a null rate leaves the row unchanged.
     */
    private void setFreeRate() {
        DynamicObjectCollection loans =
                this.getModel().getEntryEntity("loans");
        if (!CollectionUtils.isEmpty(loans)) {
            int len = loans.size();

            for (int i = 0; i < len; ++i) {
                DynamicObject loan = loans.get(i);
                DynamicObject loanBill = loan.getDynamicObject("e_loanbill");
                BigDecimal loanRate = loanBill.getBigDecimal("loanrate");
                String interestType = loanBill.getString("interesttype");
                if (null != loanRate && loanRate.compareTo(BigDecimal.ZERO) == 0 && EmptyUtil.isNoEmpty(interestType)
                        && !InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
                    this.getModel().setValue("e_ispayinst", Boolean.valueOf(false), i);
                    this.getView().setEnable(Boolean.valueOf(false), i, new String[]{"e_ispayinst"});
                }
            }

        }
    }

    /**
     * Copies the contract's drawn and unrepaid amounts into display fields without raising the
     * data-changed flag, so merely opening a bill does not mark it as edited.
     */
    private void showNoDBPageVal() {
        DynamicObject contractF7 = (DynamicObject) this.getModel().getValue("loancontractbill");
        if (EmptyUtil.isNoEmpty(contractF7)) {
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "contractdrawamt", contractF7.getBigDecimal("drawamount"));
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "contractnotrepayamt", contractF7.getBigDecimal("notrepayamount"));
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Both the ratio flag and the header amount redistribute the header amount across rows and
        // then refresh the grand total; a change to actual interest refreshes its converted value
        // and the total; account or currency changes refresh the balance.
        switch (key) {
            case "bizdate":
                this.repayDateCgs(false);
                break;
            case "e_ispayinst":
                this.IsPayInstChgEvt(e);
                break;
            case "e_repayamount":
                this.entryRepayAmtChgEvt(e);
                break;
            case "isratio":
            case "amount":
                this.calEntryAmt();
                this.calcTotalAmt();
                break;
            case "e_actintamt":
                this.calcConvertActIntAmt(e);
                this.calcTotalAmt();
                break;
            case "accountbank":
                this.setCurrenctBalance();
                break;
            case "currency":
                this.setCurrenctBalance();
                break;
            case "isrelcash":
                CfmFormHelper.setUnlockPayAmt(this.getModel(), "needpayamt");
                break;
        }
    }

    /**
     * 总还款金额=本次还款总额+应付利息合计
     */
    private void calcTotalAmt() {
        // Both sums come from the grid control. For example, row repay amounts of 300 and 200 plus
        // interest of 12.50 give totalamt 512.50.
        BigDecimal totalRepayAmt = this.getAllEntryRowsAmt("e_repayamount");
        BigDecimal totalActintAmt = this.getAllEntryRowsAmt("e_actintamt");
        this.getModel().setValue("totalamt", totalRepayAmt.add(totalActintAmt));
    }

    /**
     * The header amount is written without a property-changed event; with an event, the "amount"
     * case would run calEntryAmt and redistribute the rows that were just summed.
     */
    private void calcTotalAmount() {
        BigDecimal totalRepayAmt = this.getAllEntryRowsAmt("e_repayamount");
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "amount", totalRepayAmt);
    }

    /**
     * 应付利息折本位币=应付利息×币种汇率
     */
    private void calcConvertActIntAmt(PropertyChangedArgs e) {
        // The row comes from the first entry of the change set. The product is not rounded, so 100
        // interest at rate 7.1 gives 710.0.
        int index = e.getChangeSet()[0].getRowIndex();
        BigDecimal actIntAmt = (BigDecimal) this.getModel().getValue("e_actintamt", index);
        BigDecimal convertRate = (BigDecimal) this.getModel().getValue("convertrate", index);
        this.getModel().setValue("e_convertactintamt", actIntAmt.multiply(convertRate), index);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Push-to-pay validation runs first for every operation, and it may cancel the operation
        // on its own.
        CfmPush2PayFormOrListHelper.formPush2PayForwardValid(args, this.getView());

        // Deleting loan rows is cancelled when the rows that would remain fail
        // checkLoansNumAndAmt.
        if ("deleteentryloans".equals(operateKey)) {
            String errMsg = this.checkLoansNumAndAmt();
            if (EmptyUtil.isNoEmpty(errMsg)) {
                args.setCancel(true);
                this.getView().showTipNotification(errMsg);
            }
        }

        //还款单推付款申请单校验
        if ("repaypush2paybill".equals(operateKey)) {
            CfmBillCommonHelper.checkLinkPush2TarBill(args, this.getView(), "cfm_repaymentbill");
        }

        // Only on the bond repayment form does submit require a repay amount on every row.
        if ("submit".equals(operateKey)
                && "cfm_repaymentbill_bond".equals(this.getView().getFormShowParameter().getFormId())) {
            String errMsg = this.checkBondRequiredAmt();
            if (EmptyUtil.isNoEmpty(errMsg)) {
                args.setCancel(true);
                this.getView().showTipNotification(errMsg);
            }
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        IDataModel model = this.getModel();
        // The focused row of the loans grid is read once; calint and repaymentsc act on that row.
        int rowIndex = model.getEntryCurrentRowIndex("loans");
        switch (opKey) {
            case "trackinterest":
                this.traceInterestBill();
                break;
            case "calint":
                this.calInt(rowIndex, false);
                break;
            case "repaymentsc":
                this.repaymentSc(model, rowIndex);
                break;
            case "deleteentryloans":
                // 如果是删除分录，则更新本次还款总额、应付利息合计
                this.calcTotalAmt();
                this.calcTotalAmount();
                break;
            default:
                break;
        }

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // The loan bill column opens the loan bill, and the calculated interest column opens the
        // interest detail for that row.
        String fieldName = evt.getFieldName();
        if ("e_loanbill".equals(fieldName)) {
            this.hyper2LoanBill(evt);
        } else if ("e_calintamt".equals(fieldName)) {
            this.showIntDetailForm(evt.getRowIndex());
        }


    }

    /**
     * Cancelling here stops the typed value from reaching the model, and updateView redraws the
     * field from the model, so the old value stays on screen.
     */
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        int rowIndex = e.getRowIndex();
        Object value = e.getValue();
        DynamicObject rowInfo;
        switch (key) {

            // Example: with 800 unrepaid principal, typing 900 is rejected and 800 is accepted; an
            // empty value is always let through.
            case "e_repayamount":
                rowInfo = this.getModel().getEntryRowEntity("loans", rowIndex);
                BigDecimal norepayAmt = rowInfo.getBigDecimal("e_notrepayamount");
                if (EmptyUtil.isNoEmpty(value) && (new BigDecimal(value + "")).compareTo(norepayAmt) > 0) {
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("该行的还款金额不能大于未还本金。", "RepaymentBillEdit_0", "tmc-cfm-formplugin", new Object[0]));
                    this.getView().updateView(key, rowIndex);
                }
                break;
            // The header amount is compared with the sum of all rows' repayable amounts; rows of
            // 800 and 300 allow up to 1100, so 1200 is rejected.
            case "amount":
                BigDecimal repayableamount = this.getAllEntryRowsAmt("e_repayableamount");
                if (EmptyUtil.isNoEmpty(value) && (new BigDecimal(value + "")).compareTo(repayableamount) > 0) {
                    e.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("单据头的还款金额不能大于可还款金额之和。", "RepaymentBillEdit_2", "tmc-cfm-formplugin", new Object[0]));
                    this.getView().updateView(key);
                }
        }

    }

    private boolean isInvestRepayBill() {
        // The entity name, not the form id, decides whether this is the invest variant of the
        // bill.
        return "cim_invest_repaybill".equals(this.getModel().getDataEntityType().getName());
    }

    /**
     * Spreads the header amount over rows only when the ratio flag is checked; otherwise row
     * amounts are left as entered.
     */
    private void calEntryAmt() {
        if (!(Boolean) this.getModel().getValue("isratio")) {
            return;
        }
        BigDecimal repayAmt = (BigDecimal) this.getModel().getValue("amount");
        BigDecimal contractNotRepayAmt = (BigDecimal) this.getModel().getValue("contractnotrepayamt");
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("loans");
        // A zero header amount zeroes every row's repay amounts and clears its interest fields,
        // all without events, so no per-row recalculation is triggered.
        if (BigDecimal.ZERO.compareTo(repayAmt) == 0) {
            for (int i = 0; i < entrys.size(); ++i) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_repayamount", 0, i);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_convertrepayamt", 0, i);
                this.clearEntryVal(i, new String[]{"e_actintamt", "e_calintamt", "intdetail_tag", "e_convertactintamt"});
            }
        } else {
            BigDecimal allLoansAmt = this.getAllEntryRowsAmt("e_drawamount");
            BigDecimal rowRepayAmt_sum = BigDecimal.ZERO;
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            // Row shares are rounded to the currency's amount precision, or to 10 places when no
            // currency is set.
            int scale = EmptyUtil.isNoEmpty(currency) ? currency.getInt("amtprecision") : 10;

            for (int i = 0; i < entrys.size(); ++i) {
                DynamicObject entry = entrys.get(i);
                BigDecimal loanAmt = entry.getBigDecimal("e_drawamount");
                // Rounding mode 4 is ROUND_HALF_UP. Example: draws of 600 and 400 with amount 250
                // at scale 2 give row 0 a ratio of 0.6 and 150.00. The draw total must be
                // non-zero, or the division throws ArithmeticException.
                BigDecimal rowRepayAmt = loanAmt.divide(allLoansAmt, 10, 4).multiply(repayAmt).setScale(scale, 4);
                // The last row takes the remainder, so rounding never makes the row shares differ
                // from the header amount; in the example, the last row gets 250 - 150 = 100.
                if (i == entrys.size() - 1) {
                    rowRepayAmt = repayAmt.subtract(rowRepayAmt_sum);
                }

                // The running sum adds the proportional share before any full-payoff override, so
                // the remainder stays based on proportional shares.
                rowRepayAmt_sum = rowRepayAmt.add(rowRepayAmt_sum);
                // When the header amount equals the contract's unrepaid amount, the bill is a full
                // payoff, and each row takes its own repayable amount instead of its proportional
                // share.
                if (repayAmt.compareTo(contractNotRepayAmt) == 0) {
                    rowRepayAmt = entry.getBigDecimal("e_repayableamount");
                }
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_repayamount", rowRepayAmt, i);
                // The converted repay amount is set to the same figure with no rate applied, and
                // interest is then recalculated for the row.
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_convertrepayamt", rowRepayAmt, i);
                this.calInt(i, false);
            }
        }

    }

    /**
     * Walks every loan row, setting whether its pay-interest flag is editable and recalculating
     * its interest; isBind is passed through to calInt.
     */
    private void repayDateCgs(boolean isBind) {
        Date repayDate = (Date) this.getModel().getValue("bizdate");

        // If bizdate is null and a row's loan is one where isYkx is true, the flag is locked.
        for (int i = 0; i < this.getModel().getEntryRowCount("loans"); ++i) {
            DynamicObject loansEntry = this.getModel().getEntryRowEntity("loans", i);
            DynamicObject loanBillF7 = loansEntry.getDynamicObject("e_loanbill");
            // Example: for a loan where isYkx is true, the flag becomes editable only when the
            // repay date is later than the loan's expiry date; a repay date equal to the expiry
            // date keeps it locked.
            boolean enable = !LoanBillHelper.isYkx(loanBillF7) || (repayDate != null && repayDate.compareTo(loanBillF7.getDate("expiredate")) > 0);
            this.getView().setEnable(Boolean.valueOf(enable), i, new String[]{"e_ispayinst"});
            this.calInt(i, isBind);
        }

    }

    /**
     * The order is interest, converted amount, grand total, then header amount; the header is
     * written without an event, so editing one row never redistributes the others.
     */
    private void entryRepayAmtChgEvt(PropertyChangedArgs e) {
        int index = e.getChangeSet()[0].getRowIndex();
        this.calInt(index, false);
        this.calcConvertRepayAmt(index);
        this.calcTotalAmt();
        this.calcTotalAmount();
    }


    /**
     * 本位币还款金额计算
     */
    private void calcConvertRepayAmt(int index) {
        // Normally the converted amount is repay amount times the row rate, with no rounding.
        BigDecimal repayAmount = (BigDecimal) this.getModel().getValue("e_repayamount", index);
        BigDecimal convertRate = (BigDecimal) this.getModel().getValue("convertrate", index);
        BigDecimal convertRepayAmt = repayAmount.multiply(convertRate);
        BigDecimal noRepayAmount = (BigDecimal) this.getModel().getValue("e_notrepayamount", index);
        // When this row repays all unrepaid principal, the converted amount becomes the loan's
        // converted drawn amount minus the converted amounts on its repayment bills, so the
        // remainder is taken whatever the rate is. Example: 7100 minus an earlier 3550.01 gives
        // 3549.99.
        if (repayAmount.compareTo(noRepayAmount) == 0) {
            DynamicObject loanBill = (DynamicObject) this.getModel().getValue("e_loanbill", index);
            DynamicObjectCollection repayBills = RepaymentBillDAOHelper.getRepaymentBillByLoanBillId(loanBill.getLong("id"));
            BigDecimal yetRepayAmt = repayBills.stream().map((o) -> {
                return o.getBigDecimal("loans.e_convertrepayamt");
            }).reduce(BigDecimal.ZERO, BigDecimal::add);
            convertRepayAmt = loanBill.getBigDecimal("convertdrawamt").subtract(yetRepayAmt);
        }
        this.getModel().setValue("e_convertrepayamt", convertRepayAmt, index);
    }

    /**
     * Fields are nulled without property-changed events, so clearing interest does not re-enter
     * the change handlers.
     */
    private void clearEntryVal(int rowIndex, String... entryFields) {
        for (String entryField : entryFields) {

            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), entryField, (Object) null, rowIndex);
        }

    }

    /**
     * Sums come from the grid control rather than the model, so a "loans" control must be present
     * on the form.
     */
    private BigDecimal getAllEntryRowsAmt(String entryField) {
        EntryGrid entryGrid = this.getControl("loans");
        return entryGrid.getSum(entryField);
    }

    /**
     * The message resource is chosen by the bill's datasource; the Hbfx repayment way has no plan
     * to open and only shows an error tip.
     */
    private void repaymentSc(IDataModel model, int rowIndex) {
        DynamicObject loanEntry = model.getEntryEntity("loans").get(rowIndex);
        DynamicObject loanBillF7 = loanEntry.getDynamicObject("e_loanbill");
        String repaymentWay = loanBillF7.getString("repaymentway");
        AbstractBizResource bizResource = (new BizResourceFactory()).getBizResource((String) model.getValue("datasource"));
        if (RepaymentWayEnum.isHbfx(repaymentWay)) {
            this.getView().showTipNotification(bizResource.getLbRepaymentplan_OpError());
        } else {
            BillShowParameter repaymentscParam = new BillShowParameter();
            repaymentscParam.setPkId(loanBillF7.getPkValue());
            String formId = "cfm_loadbill_view";
            String entityName = this.getModel().getDataEntityType().getName();
            // The form is chosen in this order: invest entity, then bond loan type, then the ifm
            // entity; otherwise cfm_loadbill_view opens, in edit status in a new main tab.
            if ("cim_invest_repaybill".equals(entityName)) {
                formId = "cim_invest_loanbil_plan";
            } else if (LoanTypeEnum.BOND.getValue().equals(loanBillF7.getString("loantype"))) {
                formId = "cfm_loanbill_bond_p";
            } else if ("ifm_repaymentbill".equals(entityName)) {
                formId = "ifm_loanbill_repayplan_l";
            }

            repaymentscParam.setFormId(formId);
            repaymentscParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            repaymentscParam.setBillStatus(BillOperationStatus.EDIT);
            this.getView().showForm(repaymentscParam);
        }
    }

    /**
     * Turning the flag off clears and locks the interest fields; turning it on recalculates
     * interest and unlocks them. The total is refreshed in both cases.
     */
    private void IsPayInstChgEvt(PropertyChangedArgs e) {
        // The flag is read from the changed row, whose index comes from the change set.
        int index = e.getChangeSet()[0].getRowIndex();
        Boolean ispayinst = (Boolean) this.getModel().getValue("e_ispayinst", index);
        if (!ispayinst) {
            this.clearEntryVal(index, new String[]{"e_actintamt", "e_calintamt", "intdetail_tag", "e_convertactintamt"});
            this.getView().setEnable(Boolean.valueOf(false), index, new String[]{"e_actintamt", "e_calintamt"});
        } else {
            this.calInt(index, false);
            this.getView().setEnable(Boolean.valueOf(true), index, new String[]{"e_actintamt", "e_calintamt"});
        }

        this.calcTotalAmt();
    }

    /**
     * Borrower account filter: accounts of the bill's org (org id 0 when empty) in normal status.
     */
    private void accountBankF7Evt(BeforeF7SelectEvent args) {
        ListShowParameter formShowParameter = (ListShowParameter) args.getFormShowParameter();
        DynamicObject company = (DynamicObject) this.getModel().getValue("org");
        long orgId = company == null ? 0L : Long.parseLong(company.getPkValue().toString());
        QFilter accountBankFilter = TmcAccountHelper.getAccountBankFilterByOrg(orgId);
        QFilter acctStatusFilter = new QFilter("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
        QFilter acctFilters = accountBankFilter == null ? acctStatusFilter : accountBankFilter.and(acctStatusFilter);
        String appId = this.getView().getFormShowParameter().getAppId();
        // In the ifm app, accounts are narrowed to the bank equal to the selected settlement
        // center.
        if ("ifm".equals(appId)) {
            DynamicObject creditor = (DynamicObject) this.getModel().getValue("settlecenter");
            if (EmptyUtil.isNoEmpty(creditor)) {
                acctFilters.and(new QFilter("bank", "=", creditor.getPkValue()));
            }
        }

        // With a settlement-center creditor, accounts must belong to that creditor and hold the
        // bill currency; any other creditor type excludes accounts classified "I".
        if (CreditorTypeEnum.SETTLECENTER.getValue().equals(this.getModel().getDataEntity().getString("creditortype"))) {
            Long creditorid = this.getModel().getDataEntity().getLong("creditor");
            if (EmptyUtil.isNoEmpty(creditorid)) {
                acctFilters.and(new QFilter("bank.id", "=", creditorid));
            }

            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            if (EmptyUtil.isNoEmpty(currency)) {
                acctFilters.and("currency.fbasedataid", "=", currency.getPkValue());
            }
        } else {
            acctFilters.and(new QFilter("acctclassify", "!=", "I"));
        }

        formShowParameter.getListFilterParameter().getQFilters().add(acctFilters);
    }

    /**
     * Lender account filter, built from creditorg; its classify rule is the reverse of the
     * borrower side, keeping only "I" accounts for a settlement-center creditor.
     */
    private void loanAccountBankF7Evt(BeforeF7SelectEvent args) {
        ListShowParameter formShowParameter = (ListShowParameter) args.getFormShowParameter();
        DynamicObject loanOrg = (DynamicObject) this.getModel().getValue("creditorg");
        long orgId = loanOrg == null ? 0L : Long.parseLong(loanOrg.getPkValue().toString());
        QFilter accountBankFilter = TmcAccountHelper.getAccountBankFilterByOrg(orgId);
        QFilter acctStatusFilter = new QFilter("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
        QFilter acctFilters = accountBankFilter == null ? acctStatusFilter : accountBankFilter.and(acctStatusFilter);
        if (CreditorTypeEnum.SETTLECENTER.getValue().equals(this.getModel().getDataEntity().getString("creditortype"))) {
            acctFilters.and(new QFilter("acctclassify", "=", "I"));
        } else {
            acctFilters.and(new QFilter("acctclassify", "!=", "I"));
        }

        formShowParameter.getListFilterParameter().getQFilters().add(acctFilters);
    }

    /**
     * Saves the dirty flag first and restores it at the end, so writing the bond datasource and
     * refreshed unrepaid amounts does not mark a freshly opened bill as changed.
     */
    private void saveStatusLoadLoanInfo() {
        boolean isChanged = this.getModel().getDataChanged();
        String entityName = this.getModel().getDataEntityType().getName();
        if ("cfm_repaymentbill_bond".equals(entityName)) {
            this.getModel().setValue("datasource", DataSourceEnum.BOND.getValue());
        }

        DynamicObjectCollection loanBills = (DynamicObjectCollection) this.getModel().getValue("loans");

        for (int index = 0; index < loanBills.size(); ++index) {
            DynamicObject loanBillF7 = loanBills.get(index).getDynamicObject("e_loanbill");
            // Rows without a loan bill keep their stored unrepaid amount.
            if (null != loanBillF7) {
                this.getModel().setValue("e_notrepayamount", loanBillF7.get("notrepayamount"), index);
            }
        }

        this.getModel().setDataChanged(isChanged);
    }


    /**
     * Calculates interest for one row and writes calculated interest, actual interest, the
     * serialized detail and converted interest; isBind true keeps an actual interest already
     * stored.
     */
    private void calInt(int index, boolean isBind) {
        // Outside draft status no calculation happens and only a tip is shown; this also happens
        // when binding is not the caller.
        if (!BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus"))) {
            this.getView().showTipNotification(ResManager.loadKDString("非暂存状态不能点击测算利息。", "RepaymentBillEdit_3", "tmc-cfm-formplugin", new Object[0]));
        } else {
            DynamicObject bizBill = this.getModel().getDataEntity();
            DynamicObject loansEntry = this.getModel().getEntryRowEntity("loans", index);
            DynamicObject loanBillF7 = loansEntry.getDynamicObject("e_loanbill");
            // The full loan bill is loaded, because its interest dates and helper inputs may be
            // missing from the row's reference.
            DynamicObject loanBill = loanBillF7 == null ? null : TmcDataServiceHelper.loadSingle(loanBillF7.getPkValue(), "cfm_loanbill");
            AbstractBizResource bizResource = (new BizResourceFactory()).getBizResource(bizBill.getString("datasource"));
            boolean isPayInst = (Boolean) this.getModel().getValue("e_ispayinst", index);
            // With the pay-interest flag off, the row is left as is; the flag must be non-null,
            // because it is unboxed.
            if (!isPayInst) {
                return;
            }
            // A missing loan bill or repay date stops the calculation; the message is not shown
            // here.
            String msg = this.vailRepayDate(bizResource, index);
            if (EmptyUtil.isNotEmpty(msg)) {
                return;
            }

            BigDecimal repayAmount = (BigDecimal) this.getModel().getValue("e_repayamount", index);
            // A null or zero repay amount computes nothing and leaves earlier interest values in
            // place.
            if (repayAmount != null && repayAmount.compareTo(BigDecimal.ZERO) > 0) {
                Date repayDate = (Date) this.getModel().getValue("bizdate");
                String error = LoanBillHelper.verifyLastEntIntDate(loanBill, repayDate);
                if (EmptyUtil.isNoEmpty(error)) {
                    this.getView().showTipNotification(error);
                } else {
                    Date lastPayInstDate = loanBill.getDate("lastpayinstdate");
                    // The repay date may not be earlier than the loan's last interest payment
                    // date; a date equal to it is allowed.
                    if (lastPayInstDate != null && repayDate.compareTo(lastPayInstDate) < 0) {
                        this.getView().showTipNotification(String.format(bizResource.getRbPayinterestDateMin(), DateUtils.formatString(lastPayInstDate, "yyyy-MM-dd")));
                    } else {
                        Date instDate = loanBill.getDate("bizdate");
                        // The repay date must be strictly after the loan's business date; the same
                        // day is rejected.
                        if (instDate != null && repayDate.compareTo(instDate) <= 0) {
                            this.getView().showTipNotification(String.format(bizResource.getRepayAndInstdateCompare(), DateUtils.formatString(instDate, "yyyy-MM-dd")));
                        } else {
                            IntBillExtInfo intBill;
                            try {
                                // A TmcBizException from the helper is shown as a tip, and the row
                                // is left unchanged.
                                intBill = RepaymentbillHelper.getIntBillInfo(bizBill, loanBill, repayDate, repayAmount);
                            } catch (TmcBizException e) {
                                this.getView().showTipNotification(e.getMessage());
                                return;
                            }

                            IDataModel model = this.getModel();
                            if (intBill != null) {
                                model.setValue("e_calintamt", intBill.getAmount(), index);
                                BigDecimal actIntAmt = (BigDecimal) this.getModel().getValue("e_actintamt", index);
                                // While binding, an actual interest already stored is kept unless
                                // empty; every other call overwrites it with the calculated
                                // amount.
                                if (!isBind || EmptyUtil.isEmpty(actIntAmt)) {
                                    model.setValue("e_actintamt", intBill.getAmount(), index);
                                }

                                // The JSON detail is what showIntDetailForm later passes to the
                                // detail view.
                                model.setValue("intdetail_tag", SerializationUtils.toJsonString(intBill), index);
                                BigDecimal convertRate = (BigDecimal) model.getValue("convertrate", index);
                                // A non-positive rate is treated as 1, so a rate of 0 with 50
                                // interest gives 50 converted.
                                convertRate = convertRate.compareTo(BigDecimal.ZERO) > 0 ? convertRate : BigDecimal.ONE;
                                model.setValue("e_convertactintamt", intBill.getAmount().multiply(convertRate), index);
                                Date startIntDate = loanBill.getDate("startintdate");
                                if (intBill == null && startIntDate != null && repayDate.compareTo(startIntDate) <= 0) {
                                    this.getView().showTipNotification(String.format(bizResource.getStartinterestDate(), DateUtils.formatString(startIntDate, "yyyy-MM-dd")), 6000);
                                }
                            } else {
                                // The flag is turned off without an event, so IsPayInstChgEvt does
                                // not call calInt again; the combine flag and all interest amounts
                                // are zeroed.
                                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_ispayinst", Boolean.FALSE, index);
                                model.setValue("e_combineinst", Boolean.FALSE, index);
                                model.setValue("e_calintamt", BigDecimal.ZERO, index);
                                model.setValue("e_actintamt", BigDecimal.ZERO, index);
                                model.setValue("e_convertactintamt", BigDecimal.ZERO, index);
                                this.getView().showTipNotification(bizResource.getcanNotcalIntamt());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the interest bills linked to this repayment bill; an unsaved bill (id null or 0) gets
     * the no-data tip.
     */
    private void traceInterestBill() {
        DynamicObject bizBill = this.getModel().getDataEntity();
        AbstractBizResource bizResource = (new BizResourceFactory()).getBizResource(bizBill.getString("datasource"));
        Long billId = (Long) this.getModel().getValue("id");
        if (billId != null && billId != 0L) {
            DynamicObjectCollection targetBills = QueryServiceHelper.query("cfm_interestbill", "id", new QFilter[]{new QFilter("repaymentid", "=", billId)});
            if (EmptyUtil.isEmpty(targetBills)) {
                this.getView().showTipNotification(bizResource.getRbNotTrackdata());
            } else {
                String formId = FormParameterHelper.getInterestBillFormByBizType(this.getView());
                // A single match opens that bill directly; several matches open a list limited to
                // their ids, with org isolation and filters off.
                if (targetBills.size() == 1) {
                    BillShowParameter showParameter = new BillShowParameter();
                    showParameter.setPkId(targetBills.get(0).get("id"));
                    showParameter.setFormId(formId);
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    showParameter.setCustomParam("isshowtoolbarap", "no");
                    this.getView().showForm(showParameter);
                } else {
                    ListShowParameter showParameter = new ListShowParameter();
                    showParameter.setIsolationOrg(false);
                    showParameter.setBillFormId(formId);
                    List<QFilter> qFilters = new ArrayList<>(16);
                    Set<Object> pks = new HashSet<>(targetBills.size());
                    for (DynamicObject targetBill : targetBills) {
                        pks.add(targetBill.get("id"));
                    }
                    qFilters.add(new QFilter("id", "in", pks));
                    showParameter.getListFilterParameter().setQFilters(qFilters);
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    showParameter.setCustomParam("isshowtoolbarap", "no");
                    showParameter.setShowFilter(false);
                    showParameter.setShowQuickFilter(false);
                    this.getView().showForm(showParameter);
                }
            }
        } else {
            this.getView().showTipNotification(bizResource.getRbNotTrackdata());
        }
    }

    /**
     * Returns a message, or an empty string when the row has a loan bill and the header has a
     * repay date; the loan bill is checked first.
     */
    private String vailRepayDate(AbstractBizResource bizResource, int index) {
        Object loanbill = this.getModel().getValue("e_loanbill", index);
        if (EmptyUtil.isEmpty(loanbill)) {
            return bizResource.getRbLoanbillNotNull();
        } else {
            Date repayDate = (Date) this.getModel().getValue("bizdate");
            return repayDate == null ? bizResource.getRbRepayDateNotNull() : "";
        }
    }

    /**
     * For the Hbfx repayment way, locks the repay date, header amount, ratio flag and each row's
     * amount, and then forces interest payment on.
     */
    private void handleByFactory() {
        boolean dataChanged = this.getModel().getDataChanged();
        boolean isPayIntest = false;
        String repaymentMode = (String) this.getModel().getValue("repaymentway");
        DynamicObjectCollection entrys = (DynamicObjectCollection) this.getModel().getValue("loans");
        if (RepaymentWayEnum.isHbfx(repaymentMode)) {
            this.getView().setEnable(Boolean.valueOf(false), new String[]{"bizdate", "amount"});
            this.getView().setEnable(Boolean.valueOf(false), new String[]{"isratio"});

            for (int i = 0; i < entrys.size(); ++i) {
                this.getView().setEnable(Boolean.valueOf(false), i, new String[]{"e_repayamount"});
            }
            isPayIntest = true;
        }

        DynamicObject product = (DynamicObject) this.getModel().getValue("productfactory");

        // Pay interest is forced on and locked only when the product is absent or has iscallint
        // set, and the bill is not an initial bill.
        for (int i = 0; i < entrys.size(); ++i) {
            if (isPayIntest && (product == null || product.getBoolean("iscallint"))
                    && !(Boolean) this.getModel().getValue("isinit")) {
                this.getModel().setValue("e_ispayinst", Boolean.valueOf(true), i);
                this.getView().setEnable(Boolean.valueOf(false), i, new String[]{"e_ispayinst"});
            }
        }

        // Restores the dirty flag read at entry, so these forced values do not count as user
        // edits.
        this.getModel().setDataChanged(dataChanged);
    }


    private void hyper2LoanBill(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        // A negative row index, such as a click outside a row, is ignored.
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
                this.getView().showTipNotification(
                        ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作。",
                                "ContractRateAdjustTabEdit_01", "tmc-cfm-formplugin", new Object[0])
                );
            }
        }
    }

    /**
     * Opens a modal view of the row's interest detail, only when interest is paid and calculated
     * interest is present.
     */
    private void showIntDetailForm(int index) {
        FormShowParameter parameter = new FormShowParameter();

        DynamicObject entry = this.getModel().getEntryRowEntity("loans", index);
        if (!entry.getBoolean("e_ispayinst")) return;
        if (EmptyUtil.isEmpty(entry.getBigDecimal("e_calintamt"))) return;

        // A missing detail is rebuilt from the stored interest bill; the current row is set first,
        // because fillInterestCalAndSave writes to the current row.
        if (EmptyUtil.isEmpty(entry.getString("intdetail_tag"))) {
            this.getModel().setEntryCurrentRowIndex("loans", index);
            fillInterestCalAndSave(entry.getDynamicObject("e_loanbill"));
        }

        Map<String, Object> customParams = parameter.getCustomParams();
        customParams.put("intdetail", entry.getString("intdetail_tag"));
        customParams.put("currency", entry.getDynamicObject("e_currency").getPkValue());
        customParams.put("loanbillid", entry.getDynamicObject("e_loanbill").getLong("id"));

        parameter.setStatus(OperationStatus.VIEW);
        parameter.setFormId(this.getIntDetailFormId(entry));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * The loan bill is reloaded to read its SOFR-rate flag, which picks the detail form used.
     */
    private String getIntDetailFormId(DynamicObject entry) {
        DynamicObject loanBill = entry.getDynamicObject("e_loanbill");
        loanBill = TmcDataServiceHelper.loadSingle(loanBill.getPkValue(), "cfm_loanbill");
        if (loanBill.getBoolean("issofrrate")) return "ifm_intbillsofr_detail";
        else return "ifm_intbill_detail";
    }

    /**
     * Needs a saved bill; without an id there is no interest bill to find, and nothing happens.
     */
    private void fillInterestCalAndSave(DynamicObject loanBillF7) {
        Long repaymentBillId = (Long) this.getModel().getValue("id");
        if ((repaymentBillId == null) || (repaymentBillId.intValue() == 0)) {
            return;
        }


        // The interest bill must match both the loan bill (as source) and this repayment bill;
        // when none matches, the detail stays empty.
        QFilter instFilter = new QFilter("sourcebillid", "=", loanBillF7.getPkValue())
                .and(new QFilter("repaymentid", "=", repaymentBillId));

        DynamicObject interestBill = TmcDataServiceHelper.loadSingle("cfm_interestbill", String.join(",", repayProps), new QFilter[]{instFilter});
        if (EmptyUtil.isEmpty(interestBill)) return;

        // No row index is given, so this sets the grid's current row, which the caller has set to
        // the clicked row. The whole bill is then saved straight to the database.
        this.getModel().setValue("intdetail_tag", SerializationUtils.toJsonString(genIntDetail(interestBill)));
        SaveServiceHelper.save(new DynamicObject[]{this.getModel().getDataEntity()});
    }

    /**
     * Builds the serializable interest detail from a stored interest bill: header amount and date,
     * plus one detail per entry row, numbered from 0 in collection order.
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
            // instctg must hold an InterTypeEnum constant name; any other text makes valueOf throw
            // IllegalArgumentException.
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
     * Adds one message per row with an empty repay amount, using 1-based row numbers; rows 2 and 4
     * empty give two messages. An empty result means the check passed.
     */
    private String checkBondRequiredAmt() {
        DynamicObjectCollection cl = this.getModel().getEntryEntity("loans");

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cl.size(); ++i) {
            DynamicObject rp = cl.get(i);
            if (EmptyUtil.isEmpty(rp.getBigDecimal("e_repayamount"))) {
                sb.append(String.format(ResManager.loadKDString("请填写“%1$s”第%2$s行:“%3$s”。", "RepaymentBillEdit_4", "tmc-cfm-formplugin", new Object[0]),
                        ResManager.loadKDString("发行信息", "RepaymentBillEdit_5", "tmc-cfm-formplugin", new Object[0]),
                        i + 1, ResManager.loadKDString("还款金额", "RepaymentBillEdit_6", "tmc-cfm-formplugin", new Object[0])));
            }
        }
        return sb.toString();
    }

    private String checkLoansNumAndAmt() {
        List<DynamicObject> cl = new ArrayList<>(this.getModel().getEntryEntity("loans"));
        // The selected rows are removed from a copy of the model's collection here, before the delete
        // operation runs, so that the rows that would be left can be checked. Sorting them and
        // removing from the highest index down keeps the lower indexes valid while removing.
        int[] indexs = ((EntryGrid) this.getControl("loans")).getSelectRows();
        Arrays.sort(indexs);

        for (int i = indexs.length - 1; i >= 0; --i) {
            cl.remove(indexs[i]);
        }

        // Fails when no rows remain, or when exactly one remains with an empty repay amount. With
        // 3 rows and 2 selected, a remaining row of 100 passes; two remaining empty rows also
        // pass.
        if (cl.size() == 0 || (cl.size() == 1
                && EmptyUtil.isEmpty(cl.get(0).getBigDecimal("e_repayamount")))) {
            BizResourceFactory bizFc = new BizResourceFactory();
            AbstractBizResource bizResource = bizFc.getBizResource((String) this.getModel().getValue("datasource"));
            return bizResource.getAtLeastOneEntry();
        } else {
            return "";
        }
    }

    /**
     * Null-safe, so a control missing from the layout is skipped.
     */
    private void addBeforeF7Select(BasedataEdit basedataEdit) {
        if (EmptyUtil.isNoEmpty(basedataEdit)) {
            basedataEdit.addBeforeF7SelectListener(this);
        }

    }

    /**
     * Shows the account's running balance in the bill currency, only when account, currency and a
     * curbalance control all exist.
     */
    private void setCurrenctBalance() {
        DynamicObject acctBank = (DynamicObject) this.getModel().getValue("accountbank");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        if (EmptyUtil.isNoEmpty(acctBank) && EmptyUtil.isNoEmpty(currency) && this.getView().getControl("curbalance") != null) {
            Long acctBankId = acctBank.getLong("id");
            Long currencyId = currency.getLong("id");
            BizBalanceModelBean balance = BizBalanceModelHelper.getRunningBalance(BalanceTypeEnum.BALANCE.getValue(), acctBankId, currencyId);
            // With no balance found, the field keeps its previous value rather than being cleared.
            if (balance != null && balance.getAmount() != null) {
                this.getModel().setValue("curbalance", balance.getAmount());
            }
        }
    }
}

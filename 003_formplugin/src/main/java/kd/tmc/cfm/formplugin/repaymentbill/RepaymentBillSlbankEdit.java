/*
 * Keeps the slentryentity bank rows of a bank-group loan repayment bill in line with its loans
 * entries. After data binding it fills each bank row's not-repaid and can-repay amounts from
 * earlier repayments, and sets which principal and interest cells can be edited. When the header
 * amount or a loan entry's repay or interest amount changes, that figure is spread over the loan's
 * bank rows through RepaymentbillHelper.setSlBankRepayEntrys. A bank-row edit is checked before
 * postback; once posted, the gap to the loan entry's total is moved onto another row of the same
 * loan. Deleting loan entries drops bank rows left without a matching loan.
 */
package kd.tmc.cfm.formplugin.repaymentbill;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 还款单双联银行分录插件
 */
public class RepaymentBillSlbankEdit extends AbstractBillPlugIn {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Subscribes this plugin to item clicks from the advcontoolbarap toolbar.
        this.addItemClickListeners("advcontoolbarap");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Amounts are recomputed before editability is set; both steps return early unless the
        // bill is a bank loan in saved status.
        this.updateSlCanRepayAmount();
        // 控制利息的录入
        controlSlPayinst();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            // A header amount change redistributes principal and interest for every loan entry at
            // once, while the loan-entry cases below only redistribute the edited loan row.
            case "amount":
                this.slBankRepayFromAmount();
                break;
            case "e_repayamount":
                updateSlRepayInstAmount(e, "e_repayamount", "s_repayamount");
                break;
            case "e_actintamt":
                updateSlRepayInstAmount(e, "e_actintamt", "s_repayinst");
                break;
            case "e_ispayinst":
                // 控制利息录入
                this.controlSlPayinst();
                break;
            // An edit on a bank row itself rebalances the other rows of the same loan instead of
            // pushing values down from the loan entry.
            case "s_repayamount":
                this.slRepayInstAmountChange("e_repayamount", "s_repayamount");
                break;
            case "s_repayinst":
                this.slRepayInstAmountChange("e_actintamt", "s_repayinst");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        Control control = (Control)e.getSource();
        String key = control.getKey();
        // Bank-row principal is capped by the loan entry's e_repayamount and bank-row interest by
        // its e_actintamt; other fields post unchecked.
        switch (key) {
            case "s_repayamount":
                this.checkSlAmount(e,"e_repayamount");
                break;
            case "s_repayinst":
                this.checkSlAmount(e,"e_actintamt");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        switch (opKey) {
            // Removing loan entries can leave bank rows that point at loans no longer on the bill,
            // so they are cleaned up here.
            case "deleteentryloans":
                this.updateSlbankEntrys();
                break;
            default:
                break;
        }
    }

    /**
     * 双联通知分录还款金额变化
     */
    private void slBankRepayFromAmount() {
        // Only bank-group loans carry bank rows; other loan types leave the grid untouched.
        boolean isBanksLoan = LoanTypeEnum.isBanksLoan((String) this.getModel().getValue("loantype"));
        if (!isBanksLoan) {
            return;
        }
        DynamicObjectCollection loans = this.getModel().getEntryEntity("loans");
        DynamicObjectCollection slEntrys = this.getModel().getEntryEntity("slentryentity");
        for (DynamicObject loanEntry : loans) {
            DynamicObject loan = loanEntry.getDynamicObject("e_loanbill");
            if (EmptyUtil.isEmpty(loan)) {
                continue;
            }
            // The map holds a single key, the loan id, so each helper call sees only the current
            // loan's pair of draw amount and target amount.
            Map<Long,Pair<BigDecimal,BigDecimal>> repayAmountPair = new HashMap<>();
            repayAmountPair.put(loan.getLong("id"),Pair.of(loanEntry.getBigDecimal("e_drawamount"),loanEntry.getBigDecimal("e_repayamount")));
            // Bank rows are matched to the loan by id; rows without a loan bill are never
            // included.
            List<DynamicObject> slBankEntrys = slEntrys.stream()
                    .filter(slEntry -> EmptyUtil.isNoEmpty(slEntry.getDynamicObject("s_loanbillno"))
                            && slEntry.getDynamicObject("s_loanbillno").getLong("id") == loan.getLong("id")
                    ).collect(Collectors.toList());
            int currencyPresion = BusinessHelper.getCurrencyPresion((DynamicObject) this.getModel().getValue("currency"));
            RepaymentbillHelper.setSlBankRepayEntrys(slBankEntrys,repayAmountPair,"s_repayamount",false, currencyPresion);
            // Putting under the same id replaces the principal pair, so the second call spreads
            // e_actintamt into s_repayinst over the same rows.
            repayAmountPair.put(loan.getLong("id"),Pair.of(loanEntry.getBigDecimal("e_drawamount"),loanEntry.getBigDecimal("e_actintamt")));
            RepaymentbillHelper.setSlBankRepayEntrys(slBankEntrys,repayAmountPair,"s_repayinst",false, currencyPresion);

        }
        // Refreshes once after all loans are processed, so the grid shows the values written
        // directly on the row objects.
        this.getView().updateView("slentryentity");

    }

    /**
     * 双联通知分录还本、还息金额变化
     */
    private void slRepayInstAmountChange(String loanRepayAmountField,String slRepayAmountField) {
        // The edited bank row is the entry's current row, and its bank decides which sibling row
        // absorbs the difference.
        int currIdx = this.getModel().getEntryCurrentRowIndex("slentryentity");
        DynamicObject bank = (DynamicObject) this.getModel().getValue("s_bank",currIdx);
        DynamicObject slLoanBill = (DynamicObject) this.getModel().getValue("s_loanbillno",currIdx);
        if (EmptyUtil.isEmpty(slLoanBill)) {
            return;
        }
        DynamicObjectCollection loanEntrys = this.getModel().getEntryEntity("loans");
        DynamicObject loanEntry = loanEntrys.stream().filter(o ->
                EmptyUtil.isNoEmpty(o.getDynamicObject("e_loanbill")) &&
                slLoanBill.getLong("id") == o.getDynamicObject("e_loanbill").getLong("id")
        ).findFirst().orElse(null);
        // totalAmount is the loan entry's figure that this loan's bank rows should add up to.
        BigDecimal totalAmount = loanEntry.getBigDecimal(loanRepayAmountField);

        DynamicObjectCollection slBankEntrys = this.getModel().getEntryEntity("slentryentity");
        List<DynamicObject> slBankEntryList = slBankEntrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno"))
                && o.getDynamicObject("s_loanbillno").getLong("id") == slLoanBill.getLong("id")
        ).collect(Collectors.toList());
        // Sums the posted bank-row values for this loan, the edited row included; no rows gives
        // zero.
        BigDecimal slTotalRepayAmount = slBankEntryList.stream().map(o -> o.getBigDecimal(slRepayAmountField)).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        // 差额金额
        BigDecimal subAmount = totalAmount.subtract(slTotalRepayAmount);
        // subAmount is the target minus the current sum, e.g. a loan of 1000 with rows of 600 and
        // 300 gives 100 to add; rows over the target give a negative value. Nothing moves unless
        // the loan has bank rows and the edited row has a bank.
        if (EmptyUtil.isNoEmpty(slBankEntryList) && EmptyUtil.isNoEmpty(bank)) {
            // With exactly two rows the other bank row takes the whole difference; with any other
            // count it goes to the last row of the run that starts at the edited row.
            if (slBankEntryList.size() != 2) {
                int slRowCount = this.getModel().getEntryRowCount("slentryentity");
                // Walks forward until the grid ends or a row of another loan appears; rows with no
                // loan bill do not stop the walk. Row i-1 is then the last row of the run, which
                // is the edited row itself when the next row already belongs to another loan.
                for (int i = currIdx + 1; i <= slRowCount; i++) {
                    DynamicObject loanBill = i < slRowCount ? (DynamicObject) this.getModel().getValue("s_loanbillno", i) : null;
                    if (slRowCount == i || loanBill != null && loanBill.getLong("id") != slLoanBill.getLong("id")) {
                        DynamicObject rowEntity = this.getModel().getEntryRowEntity("slentryentity", i - 1);
                        this.setSubAmount(rowEntity,loanRepayAmountField,slRepayAmountField,subAmount);
                        break;
                    }
                }
            } else {
                // Picks the row whose bank differs from the edited row's bank. Example: rows of
                // 500 and 500 against a total of 1000, the first edited to 700, give a sum of 1200
                // and a difference of -200, so the other row becomes 300.
                DynamicObject entry = slBankEntryList.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_bank"))
                        && bank.getLong("id") != o.getDynamicObject("s_bank").getLong("id")
                ).findFirst().orElse(null);
                this.setSubAmount(entry,loanRepayAmountField,slRepayAmountField,subAmount);
            }
        }
        this.getView().updateView("slentryentity");
        // 刷新双联通知分录的可录入状态
        this.controlSlPayinst();
    }

    /**
     * Adds subAmount to the row's slRepayAmountField value and writes the result back, clamped at
     * zero, so a row of 300 with a difference of -500 becomes 0. Does nothing for a null row, for
     * a row without s_loanamount, or when principal would exceed s_canrepayamount; interest has no
     * such cap.
     */
    private void setSubAmount(DynamicObject entry, String loanRepayAmountField,String slRepayAmountField,BigDecimal subAmount) {
        if(EmptyUtil.isEmpty(entry)){
            return;
        }
        // 最大还款金额
        BigDecimal canRepayAmount = entry.getBigDecimal("s_canrepayamount");
        // 贷款金额
        BigDecimal loanAmount = entry.getBigDecimal("s_loanamount");
        // 双联的还款金额
        BigDecimal repayAmount = entry.getBigDecimal(slRepayAmountField).add(subAmount);
        // 贷款金额为空，或还本金额超过可还款金额时不处理
        if (EmptyUtil.isEmpty(loanAmount) || ("e_repayamount".equals(loanRepayAmountField) && repayAmount.compareTo(canRepayAmount) > 0)) {
            return;
        }
        entry.set(slRepayAmountField, BigDecimal.ZERO.compareTo(repayAmount) > 0 ? BigDecimal.ZERO : repayAmount);
    }

    /**
     * 检查本还款单，当前还款金额是否超过可还合计导致的金额异常问题
     */
    private void checkSlAmount(BeforeFieldPostBackEvent e,String maxField) {
        // The typed value is checked before it reaches the model, and cancelling keeps the old
        // value.
        int rowIndex = e.getRowIndex();
        Object value = e.getValue();
        // s_loanbillno is read without a row index, unlike s_canrepayamount below, which uses the
        // event's row.
        DynamicObject loanBill = (DynamicObject) this.getModel().getValue("s_loanbillno");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        // Stays zero when there is no loan bill or no loan entry matches it, in which case any
        // positive amount is rejected below.
        BigDecimal maxAmount = BigDecimal.ZERO;
        if(EmptyUtil.isNoEmpty(loanBill)){
            DynamicObjectCollection loanEntrys = this.getModel().getEntryEntity("loans");
            DynamicObject loanEntry = loanEntrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("e_loanbill"))
                    && loanBill.getLong("id") == o.getDynamicObject("e_loanbill").getLong("id")
            ).findFirst().orElse(null);
            if(EmptyUtil.isNoEmpty(loanEntry)){
                maxAmount = loanEntry.getBigDecimal(maxField);
            }
        }
        // The posted value is parsed from its string form; an empty value counts as zero.
        BigDecimal amount = EmptyUtil.isEmpty(value) ? BigDecimal.ZERO : new BigDecimal(String.valueOf(value));
        // 还款金额不能小于0
        if (BigDecimal.ZERO.compareTo(amount) > 0) {
            e.setCancel(true);
            // Refreshes the cell so the rejected negative input is replaced by the model's value.
            this.getView().updateView(maxField.equals("e_repayamount")?"s_repayamount":"s_repayinst", rowIndex);
            return;
        }

        // 还本金额不能超过可还款金额
        if ("e_repayamount".equals(maxField)) {
            // Principal is also limited by the row's own s_canrepayamount, as filled by
            // updateSlCanRepayAmount.
            BigDecimal canAmount = (BigDecimal) this.getModel().getValue("s_canrepayamount",rowIndex);
            if (EmptyUtil.isNoEmpty(amount) && amount.compareTo(canAmount) > 0) {
                e.setCancel(true);
                this.getView().showTipNotification(CfmFormResourceEnum.RepaymentBillSlbankEdit_0.loadKDString());
                this.getView().updateView("s_repayamount", rowIndex);
                return;
            }
        }

        // 金额校验，双联通知金额不能超过还款分录对应金额
        int amtPrecision = EmptyUtil.isNoEmpty(currency) ? currency.getInt("amtprecision") : 2;
        // The cap shown in the message is scaled to the currency's amtprecision, or to 2 decimals
        // without a currency; principal and interest use different messages.
        if (EmptyUtil.isNoEmpty(amount) && amount.compareTo(maxAmount) > 0) {
            e.setCancel(true);
            String msg = CfmFormResourceEnum.RepaymentBillSlbankEdit_1.loadKDString(maxAmount.setScale(amtPrecision));
            if (!"e_repayamount".equals(maxField)) {
                msg = CfmFormResourceEnum.RepaymentBillSlbankEdit_2.loadKDString(maxAmount.setScale(amtPrecision));
            }
            this.getView().showTipNotification(msg);
            this.getView().updateView(maxField.equals("e_repayamount")?"s_repayamount":"s_repayinst", rowIndex);
        }

    }

    /**
     * 维护双联通知银行分录实体，删除没有对应借款单的单据行
     */
    private void updateSlbankEntrys() {
        // Loan ids still present on the loans entry decide which bank rows survive.
        DynamicObjectCollection loanEntrys = this.getModel().getEntryEntity("loans");
        Set<Long> loanIds = BusinessHelper.getEntryBillIds(loanEntrys, "e_loanbill");

        int slRowCount = this.getModel().getEntryRowCount("slentryentity");
        Set<Integer> rowIdx = new HashSet<>(slRowCount);
        // Row indexes are collected first and deleted in one call, so deleting does not shift
        // indexes still to be checked; rows with no loan bill are removed too.
        for (int i = 0; i < slRowCount; i++) {
            DynamicObject loanBill = (DynamicObject) this.getModel().getValue("s_loanbillno", i);
            if (EmptyUtil.isEmpty(loanBill) || !loanIds.contains(loanBill.getLong("id"))) {
                rowIdx.add(i);
            }
        }
        // 删除和借款单无关的双联通知
        if (rowIdx.size() > 0) {
            this.getModel().deleteEntryRows("slentryentity", rowIdx.stream().mapToInt(i -> i).toArray());
        }
    }

    /**
     * 初始化可还款金额和未还款金额
     */
    private void updateSlCanRepayAmount(){
        // Skipped unless the bill is a bank loan in saved status, so amounts on other bills stay
        // as stored.
        if(!this.isNeedUpdateCanRepayAmount()){
            return;
        }
        DynamicObjectCollection slBankEntrys = this.getModel().getEntryEntity("slentryentity");
        Set<Long> loanBillIds = BusinessHelper.getEntryBillIds(slBankEntrys, "s_loanbillno");
        // Earlier repayments for the loans on the bank rows are read once into a DataSet and
        // turned into two maps, with the flag choosing which total each map holds.
        DataSet repaySlBankDs = RepaymentbillHelper.getRepaySlBankDs(loanBillIds);
        Map<String, BigDecimal> slBankRepayedMap = RepaymentbillHelper.getRepaySlBanks(repaySlBankDs, true);
        Map<String, BigDecimal> slBankRepayMap = RepaymentbillHelper.getRepaySlBanks(repaySlBankDs, false);

        int entryRowCount = this.getModel().getEntryRowCount("slentryentity");
        for (int i = 0; i < entryRowCount; i++) {
            DynamicObject loanBill = (DynamicObject) this.getModel().getValue("s_loanbillno",i);
            DynamicObject bank = (DynamicObject) this.getModel().getValue("s_bank",i);
            if (EmptyUtil.isAnyoneEmpty(loanBill,bank)) {
                continue;
            }
            long billId = loanBill.getLong("id");
            long bankId = bank.getLong("id");
            // Keys join the loan bill id and the bank id as text, e.g. bill 12 and bank 345 give
            // "12345"; a missing key counts as zero.
            BigDecimal bankRepayedAmount = slBankRepayedMap.getOrDefault(String.valueOf(billId) + bankId,BigDecimal.ZERO);
            BigDecimal bankRepayAmount = slBankRepayMap.getOrDefault(String.valueOf(billId) + bankId,BigDecimal.ZERO);
            BigDecimal loanAmount = (BigDecimal) this.getModel().getValue("s_loanamount",i);
            // s_notrepayamount is the loan amount minus the repaid total, and s_canrepayamount is
            // the loan amount minus the other total; e.g. a loan of 1000 with 400 repaid gives
            // 600.
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(),"s_notrepayamount", loanAmount.subtract(bankRepayedAmount),i);
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(),"s_canrepayamount", loanAmount.subtract(bankRepayAmount),i);
        }

        this.getView().updateView("slentryentity");
    }

    /**
     * 根据还款分录计息勾选，设置双联通知利息录入与否，只有是计息的单据才可以录入利息，否则不可录入
     */
    private void controlSlPayinst() {
        // Same guard as updateSlCanRepayAmount: bank-row editability is adjusted only on saved
        // bank-loan bills.
        if(!this.isNeedUpdateCanRepayAmount()){
            return;
        }
        DynamicObjectCollection loanEntrys = this.getModel().getEntryEntity("loans");
        // Loan ids whose loan entry has e_ispayinst ticked; only their bank rows may take
        // interest.
        Set<Long> payIntLoanIds = loanEntrys.stream()
                .filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("e_loanbill")) && o.getBoolean("e_ispayinst")
                ).map(o -> o.getDynamicObject("e_loanbill").getLong("id")).collect(Collectors.toSet());
        int entryRowCount = this.getModel().getEntryRowCount("slentryentity");
        for (int i = 0; i < entryRowCount; i++) {
            DynamicObject slLoanBill = (DynamicObject) this.getModel().getValue("s_loanbillno",i);
            BigDecimal loanAmount = (BigDecimal) this.getModel().getValue("s_loanamount",i);
            // 贷款金额为空时还本金额不可录入
            if (EmptyUtil.isEmpty(loanAmount)) {
                // Without a loan amount the principal cell is locked and emptied; it is not
                // re-enabled here when a loan amount exists.
                this.getView().setEnable(false,i, "s_repayamount");
                TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(),this.getModel(),i, "s_repayamount");
            }
            // Interest stays editable when the row has a loan amount and either has no loan bill
            // yet or belongs to an interest-bearing loan; otherwise it is locked and cleared.
            if (!EmptyUtil.isEmpty(loanAmount) && (!EmptyUtil.isNoEmpty(slLoanBill) || payIntLoanIds.contains(slLoanBill.getLong("id")))) {
                this.getView().setEnable(true, i, "s_repayinst");
                continue;
            }
            this.getView().setEnable(false, i, "s_repayinst");
            TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(),this.getModel(),i, "s_repayinst");
        }
    }

    private void updateSlRepayInstAmount(PropertyChangedArgs e,String loanAmountField,String slAmountField) {
        DynamicObject loanBill = getLoanBill(e);
        if(loanBill == null){
            return;
        }
        // The loan entry row comes from the first change in the change set.
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        Map<Long,Pair<BigDecimal,BigDecimal>> repayAmountPair = new HashMap<>();
        // The pair passed to the helper is the loan entry's e_repayableamount and its new
        // principal or interest value, keyed by the loan id.
        repayAmountPair.put(loanBill.getLong("id"),Pair.of((BigDecimal)this.getModel().getValue("e_repayableamount",rowIndex),(BigDecimal)this.getModel().getValue(loanAmountField,rowIndex)));

        DynamicObjectCollection slEntrys = this.getModel().getEntryEntity("slentryentity");
        List<DynamicObject> slBankEntrys = slEntrys.stream()
                .filter(slEntry -> EmptyUtil.isNoEmpty(slEntry.getDynamicObject("s_loanbillno"))
                        && slEntry.getDynamicObject("s_loanbillno").getLong("id") == loanBill.getLong("id")
                ).collect(Collectors.toList());
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        // Only the one target field on the matching bank rows is redistributed, with the bill
        // currency's precision passed along.
        RepaymentbillHelper.setSlBankRepayEntrys(slBankEntrys,repayAmountPair,slAmountField,false,BusinessHelper.getCurrencyPresion(currency));
        this.getView().updateView("slentryentity");
        // 刷新双联通知分录的可录入状态
        this.controlSlPayinst();
    }

    private DynamicObject getLoanBill(PropertyChangedArgs e) {
        // Returns null for non-bank loans or when the changed loan row has no loan bill, which
        // makes the caller stop.
        boolean isBanksLoan = LoanTypeEnum.isBanksLoan((String) this.getModel().getValue("loantype"));
        if (!isBanksLoan) {
            return null;
        }
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        DynamicObject loanBill = (DynamicObject) this.getModel().getValue("e_loanbill",rowIndex);
        return loanBill;
    }

    /**
     * True only for bank-group loans whose billstatus counts as saved; gates both amount
     * initialisation and editability control.
     */
    private boolean isNeedUpdateCanRepayAmount() {
        boolean isBanksLoan = LoanTypeEnum.isBanksLoan((String) this.getModel().getValue("loantype"));
        return isBanksLoan && BillStatusEnum.isSave((String) this.getModel().getValue("billstatus"));
    }

}

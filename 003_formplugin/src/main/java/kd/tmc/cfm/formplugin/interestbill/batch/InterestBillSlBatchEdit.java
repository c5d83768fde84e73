/*
 * Keeps a bill's bank split rows (slentryentity) in step with the loan rows (entry) they belong
 * to, with each split row tied to a loan row through its loan bill id. Edits to a loan row's
 * interest, converted interest or currency are spread over that loan's split rows by
 * BatchIntBillHelper. An edit to one split row's interest is first checked in beforeFieldPostBack.
 * Once it is accepted, the gap to the loan's interest is moved onto another split row and the
 * converted amounts are recomputed. Deleting loan rows removes split rows left without a loan, and
 * the sl_entry panel is shown only while split rows exist.
 */
package kd.tmc.cfm.formplugin.interestbill.batch;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 联合放款-利息按银行拆分
 *
 */
public class InterestBillSlBatchEdit extends AbstractBillPlugIn {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        switch (name) {
            // A currency change also re-splits the converted interest, because the helper gets the
            // loan row's currency along with the amount.
            case "currency":
            case "convertintamt":
                setSlBankEntryConvertIntamt();
                break;
            case "actualinstamt":
                setSlBankEntryInstamt();
                break;
            case "s_repayinst":
                slRepayintamtChange();
                break;
            default:
                break;
        }

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // Hides the bank split panel when the bill has no split rows; deleteSlBankEntry repeats
        // this check after it removes rows.
        int entryRowCount = this.getModel().getEntryRowCount("slentryentity");
        this.getView().setVisible(entryRowCount != 0, new String[] { "sl_entry" });
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        // A cancelled post-back keeps the model's old value, so a rejected edit never reaches
        // propertyChanged and slRepayintamtChange.
        if ("s_repayinst".equals(key)) {
            int currIdx = this.getModel().getEntryCurrentRowIndex("slentryentity");
            DynamicObject loanBillno = (DynamicObject) this.getModel().getValue("s_loanbillno", currIdx);
            // Rows without a loan bill, and cleared values, pass without any check.
            if (EmptyUtil.isEmpty(loanBillno) || EmptyUtil.isEmpty(e.getValue())) {
                return;
            }

            BigDecimal amount = new BigDecimal(String.valueOf(e.getValue()));
            // Negative interest is rejected, and updateView redraws the cell from the model, which
            // still holds the previous value.
            if (BigDecimal.ZERO.compareTo(amount) > 0) {
                e.setCancel(true);
                this.getView().updateView("s_repayinst", currIdx);
                return;
            }

            BigDecimal loanAmount = (BigDecimal) this.getModel().getValue("s_loanamount", currIdx);
            DynamicObject loanEntry = getLoanEntry(loanBillno.getLong("id"));

            // A bank row with no loan amount may not receive any non-zero interest.
            if (EmptyUtil.isEmpty(loanAmount) && EmptyUtil.isNoEmpty(amount)) {
                e.setCancel(true);
                this.getView().showTipNotification(CfmFormResourceEnum.InterestBillSlBatchEdit_1.loadKDString());
                this.getView().updateView("s_repayinst", currIdx);
                return;
            }

            if (EmptyUtil.isNoEmpty(loanEntry)) {
                // A single bank row may not exceed the whole loan row's actual interest; the tip
                // shows that limit at the instalment currency's precision.
                if (loanEntry.getBigDecimal("actualinstamt").compareTo(amount) < 0) {
                    e.setCancel(true);
                    int amtPrecision = BusinessHelper
                            .getCurrencyPresion((DynamicObject) this.getModel().getValue("s_instcurrency", currIdx));
                    this.getView().showTipNotification(
                            CfmFormResourceEnum.InterestBillSlBatchEdit_0
                                    .loadKDString(loanEntry.getBigDecimal("actualinstamt").setScale(amtPrecision)));
                    this.getView().updateView("s_repayinst", currIdx);
                    return;
                }
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();

        if ("deleteentryloans".equals(operateKey)) {
            deleteSlBankEntry();
        }
    }

    /**
     * @Description 删除分录行时 银行分录更新
     *
     */
    private void deleteSlBankEntry() {
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entry");
        // Loan bill ids still present after the delete; split rows are kept only if their loan
        // bill is among them.
        Set<Long> loanBillIds = entrys.stream().map(o -> o.getLong("loanbillid")).collect(Collectors.toSet());
        int slRowCount = this.getModel().getEntryRowCount("slentryentity");
        Set<Integer> rowIdx = new HashSet<>(slRowCount);
        for (int i = 0; i < slRowCount; i++) {
            DynamicObject loanBill = (DynamicObject) this.getModel().getValue("s_loanbillno", i);
            // Collects the indices first and deletes them in one call, so row positions stay valid
            // while the loop runs. Rows with a blank loan bill are removed as well.
            if (EmptyUtil.isEmpty(loanBill) || !loanBillIds.contains(loanBill.getLong("id"))) {
                rowIdx.add(i);
            }

        }
        if (rowIdx.size() > 0) {
            this.getModel().deleteEntryRows("slentryentity", rowIdx.stream().mapToInt(rowIndex -> rowIndex).toArray());
        }

        int entryRowCount = this.getModel().getEntryRowCount("slentryentity");
        this.getView().setVisible(entryRowCount != 0, new String[] { "sl_entry" });
    }

    /**
     * @Description 银行入账利息变化
     *
     */
    private void slRepayintamtChange() {

        int currIdx = this.getModel().getEntryCurrentRowIndex("slentryentity");
        DynamicObject loanBillNo = (DynamicObject) this.getModel().getValue("s_loanbillno", currIdx);
        if (EmptyUtil.isEmpty(loanBillNo)) {
            return;
        }

        DynamicObject loanEntry = getLoanEntry(loanBillNo.getLong("id"));
        // The loan row found here supplies the target interest, and later the conversion rate and
        // the converted total.
        BigDecimal loanInstAmt = loanEntry.getBigDecimal("actualinstamt");

        List<DynamicObject> slEntrys = getslBankEntryList(loanBillNo.getLong("id"));

        BigDecimal slTotalInstAmt = slEntrys.stream().map(o -> o.getBigDecimal("s_repayinst")).reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);

        // Example: loan interest 100 is split 60/40 and the user changes 60 to 70; the split total
        // becomes 110, so subAmount is -10.
        BigDecimal subAmount = loanInstAmt.subtract(slTotalInstAmt);

        if (!EmptyUtil.isEmpty(subAmount)) {
            // 差额计入同一借款单下另一家有放款金额的银行行
            DynamicObject bank = (DynamicObject) this.getModel().getValue("s_bank", currIdx);
            // With exactly two split rows, the difference goes to the other row. That row must
            // have a bank, a non-zero loan amount and a different bank id. In the example it drops
            // from 40 to 30. Results below zero are set to zero, so the totals can still differ
            // afterwards.
            if (slEntrys.size() == 2 && EmptyUtil.isNoEmpty(bank)) {
                DynamicObject slEntry = slEntrys.stream()
                        .filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_bank"))
                                && EmptyUtil.isNoEmpty(o.getBigDecimal("s_loanamount"))
                                && o.getDynamicObject("s_bank").getLong("id") != bank.getLong("id"))
                        .findFirst().orElse(null);
                if (EmptyUtil.isNoEmpty(slEntry)) {
                    BigDecimal sRepayInt = slEntry.getBigDecimal("s_repayinst").add(subAmount);
                    slEntry.set("s_repayinst", sRepayInt.compareTo(BigDecimal.ZERO) > 0 ? sRepayInt : BigDecimal.ZERO);
                }

            } else {
                int slRowCount = this.getModel().getEntryRowCount("slentryentity");
                // Otherwise the loop finds the end of the current loan's run of rows: the first
                // later row with a different loan bill, or the end of the table. Rows with no loan
                // bill are stepped over. Row i - 1 takes the difference if it has a loan amount.
                // For example, 30/30/30 for interest 90 with the first row changed to 50 leaves
                // the third row at 10. If the edited row is itself last in its run, that row is
                // the one adjusted, which pulls its edit back to the loan total.
                for (int i = currIdx + 1; i <= slRowCount; i++) {

                    DynamicObject loanBill =
                            i < slRowCount ? (DynamicObject) this.getModel().getValue("s_loanbillno", i) : null;

                    if (slRowCount == i
                            || (loanBill != null && loanBill.getLong("id") != loanBillNo.getLong("id"))) {
                        DynamicObject rowEntity = this.getModel().getEntryRowEntity("slentryentity", i - 1);

                        BigDecimal loanAmount = rowEntity.getBigDecimal("s_loanamount");

                        if (EmptyUtil.isNoEmpty(loanAmount)) {
                            BigDecimal instAmt = rowEntity.getBigDecimal("s_repayinst").add(subAmount);
                            rowEntity.set("s_repayinst", instAmt.compareTo(BigDecimal.ZERO) > 0 ? instAmt : BigDecimal.ZERO);
                            break;
                        }
                        break;

                    }
                }

            }
        }
        // 折本金额处理。
        setSlConvertIntamt(slEntrys, loanEntry.getBigDecimal("convertrate"), loanEntry.getBigDecimal("convertintamt"));
        // Converted amounts are recomputed for this loan's split rows even when the interest
        // already matched, so the refresh shows both results.
        this.getView().updateView("slentryentity");
    }

    /**
     * @Description 折本金额处理
     *
     */
    private void setSlConvertIntamt(List<DynamicObject> slEntrys, BigDecimal rate, BigDecimal convertTotalAmout) {

        // Each row's converted interest is its interest times the loan's rate, rounded half-up to
        // that row's currency precision. Rows with no interest get zero and are also skipped when
        // the gap is corrected.
        BigDecimal totalAmount = BigDecimal.ZERO;

        // 折本位数调整。
        for (DynamicObject slEntry : slEntrys) {

            int amtPrecision = BusinessHelper.getCurrencyPresion(slEntry.getDynamicObject("s_instcurrency"));

            BigDecimal actualInstAmt = slEntry.getBigDecimal("s_repayinst");
            if (EmptyUtil.isEmpty(actualInstAmt)) {
                slEntry.set("s_convertintamt", BigDecimal.ZERO);
                continue;
            }

            BigDecimal convertintAmt =
                    actualInstAmt.multiply(rate).setScale(amtPrecision, RoundingMode.HALF_UP);
            slEntry.set("s_convertintamt", convertintAmt);
            totalAmount = totalAmount.add(convertintAmt);
        }

        // Example: rate 0.5 and three rows of 33.33 give 16.665, rounded to 16.67 each, for a
        // total of 50.01. Against a loan converted total of 50.00, subAmount is -0.01, and the
        // first row becomes 16.66.
        BigDecimal subAmount = convertTotalAmout.subtract(totalAmount);

        // 折本总计一致不做处理
        if (EmptyUtil.isEmpty(subAmount)) {
            return;
        }

        for (DynamicObject slEntry : slEntrys) {

            if (EmptyUtil.isEmpty(slEntry.getBigDecimal("s_repayinst"))) {
                continue;
            }

            // The gap is added to the first row that has interest. If that would make the row
            // negative, the row is set to zero and the remaining negative amount carries on to the
            // next row. For example, a gap of -5 over rows of 3 and 10 gives 0 and 8.
            BigDecimal conAmt = slEntry.getBigDecimal("s_convertintamt").add(subAmount);

            if (BigDecimal.ZERO.compareTo(conAmt) > 0) {
                subAmount = conAmt;
            }
            slEntry.set("s_convertintamt",conAmt.compareTo(BigDecimal.ZERO) >= 0 ? conAmt : BigDecimal.ZERO);

            if (EmptyUtil.isEmpty(subAmount) || conAmt.compareTo(BigDecimal.ZERO) >= 0) {
                break;
            }

        }

    }

    /**
     * @Description 根据借款单id获取借款分录行。
     *
     */
    private DynamicObject getLoanEntry(long loanBillid) {
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entry");
        // Returns the first loan row whose non-empty loan bill id equals the given id, or null
        // when none matches.
        DynamicObject entry = entrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getLong("loanbillid"))
                && o.getLong("loanbillid") == loanBillid).findFirst().orElse(null);

        return entry;
    }

    /**
     * @Description 利息总计变化
     *
     */
    private void setSlBankEntryInstamt() {

        int currIdx = this.getModel().getEntryCurrentRowIndex("entry");
        // The loan bill id is read without a row index, while the currency and interest come from
        // the current loan row.
        Long loanBillId = (Long) this.getModel().getValue("loanbillid");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency", currIdx);
        BigDecimal actualInstamt = (BigDecimal) this.getModel().getValue("actualinstamt", currIdx);

        List<DynamicObject> slBankEntryList = getslBankEntryList(loanBillId);

        // The split values are written between beginInit and endInit; the converted-interest path
        // below writes them without this bracket.
        this.getModel().beginInit();

        // Hands the loan row's actual interest and currency to BatchIntBillHelper, which sets
        // s_repayinst on this loan's split rows.
        BatchIntBillHelper.setSlBankEntryAmount(slBankEntryList, actualInstamt, "s_repayinst", currency, false);

        this.getModel().endInit();

        this.getView().updateView("slentryentity");
    }

    /**
     * @Description 折本总计变化
     *
     */
    private void setSlBankEntryConvertIntamt() {

        int currIdx = this.getModel().getEntryCurrentRowIndex("entry");
        Long loanBillId = (Long) this.getModel().getValue("loanbillid");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency", currIdx);
        BigDecimal convertIntAmt = (BigDecimal) this.getModel().getValue("convertintamt", currIdx);

        List<DynamicObject> slBankEntryList = getslBankEntryList(loanBillId);
        // Same hand-off as for interest, but it targets s_convertintamt with the loan row's
        // converted interest.
        BatchIntBillHelper.setSlBankEntryAmount(slBankEntryList, convertIntAmt, "s_convertintamt", currency, false);

        this.getView().updateView("slentryentity");
    }

    /**
     * @Description 获取所有相应借款单对应的银行分录
     *
     */
    private List<DynamicObject> getslBankEntryList(long loanBillId) {
        // 根据借款单号获取银行分录行
        DynamicObjectCollection slBankEntrys = this.getModel().getEntryEntity("slentryentity");
        // Keeps table order, which decides the row that setSlConvertIntamt corrects first and
        // carries into next.
        List<DynamicObject> slBankEntryList =
                slBankEntrys.stream()
                        .filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno"))
                                && o.getDynamicObject("s_loanbillno").getLong("id") == loanBillId)
                        .collect(Collectors.toList());
        return slBankEntryList;

    }

}

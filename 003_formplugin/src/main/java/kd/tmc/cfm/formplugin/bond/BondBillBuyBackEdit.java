/*
 * Runs the buyback section of a bond repayment bill. When the buyback flag is on, it copies
 * investor lines from the bond loan bills into a nested buyback entry under each selected loan
 * row. Each entered buyback amount is checked against the investor's remaining amount, read fresh
 * from the database, and the row's available amount is lowered by it. The sum of the buyback
 * amounts becomes the loan row's repayment amount. When data is bound, an operation key cached on
 * the parent view can set and lock the flag, and the flag then drives panel visibility, required
 * input and which fields can be edited.
 */
package kd.tmc.cfm.formplugin.bond;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BondBillBuyBackEdit extends AbstractBasePlugIn implements RowClickEventListener {

    /**
     * Query columns used for the live available-amount lookup, written as a comma-separated list:
     * "investor_entry.e_investorid,investor_entry.e_avalinvestamt".
     */
    private static final String BOND_LOAN_BILL_INVEST_AMT_PROP = String.join(",",
            String.join(".", "investor_entry", "e_investorid"),
            String.join(".", "investor_entry", "e_avalinvestamt"));

    /**
     * A wider column list used to build the buyback rows. "id" lets the results be grouped per
     * bill, and "investor_entry" holds the investor line's id, which is kept on each row as
     * e_investentryid.
     */
    private static final String BOND_LOAN_BILL_INVEST_PROP = String.join(",",
            "id", "investor_entry",
            String.join(".", "investor_entry", "e_investorid"),
            String.join(".", "investor_entry", "e_investortype"),
            String.join(".", "investor_entry", "e_investorname"),
            String.join(".", "investor_entry", "e_investamount"),
            String.join(".", "investor_entry", "e_avalinvestamt"));


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only the first change-set item is read. For e_buybackamt, rowIdx is the buyback row and
        // parentRowIdx is the loan row above it.
        int rowIdx = e.getChangeSet()[0].getRowIndex();
        Object newVal = e.getChangeSet()[0].getNewValue();
        int parentRowIdx = e.getChangeSet()[0].getParentRowIndex();
        switch (key) {
            case "isbuyback":
                isBuyBackEvt();
                break;
            case "e_buybackamt":
                buyBackAmtEvt(newVal, rowIdx, parentRowIdx);
                break;
            default:
                break;
        }
    }

    private void buyBackAmtEvt(Object newVal, int rowIdx, int parentRowIdx) {
        // The available amount is queried from the database again, so the check uses the stored
        // value at the time of the change rather than the value copied when the rows were built.
        BigDecimal realTimeAvaInvestAmt = getRealTimeAvaInvestAmt(rowIdx, parentRowIdx);
        // The row's displayed available amount is first resynced to the stored value.
        // setInvestAmount later overwrites it with the remainder.
        updateAvaInvestAmt(rowIdx, parentRowIdx, realTimeAvaInvestAmt);
        // A null or rejected amount leaves the available amount untouched. A rejected amount has
        // already been reset to zero and the repay amount recomputed.
        if(!checkBuyBackAmt(newVal, realTimeAvaInvestAmt, rowIdx, parentRowIdx)) {
            return;
        }
        // Example: stored available 1000 and entered 300 give a row value of 700, and then the
        // loan's repayment amount is summed again.
        setInvestAmount(newVal, realTimeAvaInvestAmt, rowIdx, parentRowIdx);
        setRepayAmount(parentRowIdx);
    }

    private void setRepayAmount(int parentRowIdx) {
        // No parent index is passed here. Every row the model returns for buyback_entry is added
        // into the total, starting from zero when there are none.
        DynamicObjectCollection buyBackEntries = this.getModel().getEntryEntity("buyback_entry");
        BigDecimal sumBuyBackAmt = buyBackEntries.stream().map(e -> e.getBigDecimal("e_buybackamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        getModel().setValue("e_repayamount", sumBuyBackAmt, parentRowIdx);
    }

    private void updateAvaInvestAmt(int rowIdx, int parentRowIdx, BigDecimal realTimeAvaInvestAmt) {
        BigDecimal avaInvestAmt = (BigDecimal) getModel().getValue("e_avalinvestamt", rowIdx, parentRowIdx);
        // compareTo ignores scale, so 100.00 against 100 does not cause a write. The write also
        // skips change events, so propertyChanged does not run again.
        if (realTimeAvaInvestAmt.compareTo(avaInvestAmt) != 0) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_avalinvestamt", realTimeAvaInvestAmt, rowIdx, parentRowIdx);
        }
    }

    private boolean checkBuyBackAmt(Object newVal, BigDecimal realTimeAvaInvestAmt, int rowIdx, int parentRowIdx) {
        if (null == newVal) {
            return false;
        }
        BigDecimal buybackAmt = (BigDecimal) newVal;
        // An amount equal to the available amount passes. With 500 available, 500 is accepted and
        // 500.01 is rejected.
        if (buybackAmt.compareTo(realTimeAvaInvestAmt) > 0) {
            this.getView().showTipNotification(ResManager.loadKDString("回售金额必须小于等于投资人的剩余投资金额。", "BondBillBuyBackEdit_2",
                    "tmc-cfm-formplugin", new Object[0]));
            // Zero is written without a change event, so buyBackAmtEvt does not run again. Because
            // of that, the repayment total has to be summed here.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_buybackamt", BigDecimal.ZERO, rowIdx, parentRowIdx);
            setRepayAmount(parentRowIdx);
            return false;
        }
        return true;
    }

    private void setInvestAmount(Object newVal, BigDecimal realTimeAvaInvestAmt, int rowIdx, int parentRowIdx) {
        if (null == newVal) {
            return;
        }
        // Remaining amount equals the stored available amount minus the entered buyback amount.
        BigDecimal avaInvestAmt = realTimeAvaInvestAmt.subtract((BigDecimal) newVal);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_avalinvestamt", avaInvestAmt, rowIdx, parentRowIdx);
    }

    private BigDecimal getRealTimeAvaInvestAmt(int rowIdx, int parentRowIdx) {
        // The loan bill comes from the parent loan row and the investor entry id from the buyback
        // row. If either is empty the result is zero, so any positive buyback amount then fails
        // the check.
        Object loanBill = getModel().getValue("e_loanbill", parentRowIdx);
        Object investEntryId = getModel().getValue("e_investentryid", rowIdx, parentRowIdx);
        if (EmptyUtil.isEmpty(loanBill) || EmptyUtil.isEmpty(investEntryId)) {
            return BigDecimal.ZERO;
        }
        // Filtering on both the bill id and the investor entry id narrows the result to that one
        // investor line. If nothing matches, the method returns zero.
        DynamicObject bondLoanBill = QueryServiceHelper.queryOne("cfm_loanbill_bond", BOND_LOAN_BILL_INVEST_AMT_PROP,
                new QFilter[]{new QFilter("id", "=", ((DynamicObject) loanBill).getPkValue())
                        .and(new QFilter("investor_entry", "=", investEntryId))});

        return EmptyUtil.isNoEmpty(bondLoanBill) ? bondLoanBill.getBigDecimal(String.join(".", "investor_entry", "e_avalinvestamt"))
                : BigDecimal.ZERO;
    }

    private void isBuyBackEvt() {
        // When the check passes, rows are filled, then the grid is refreshed, then visibility is
        // set. When it fails or the flag is off, the buyback rows are cleared, and setEntryVisible
        // clears them again while hiding the panel.
        if (checkBuyBack()) {
            setBuyBackEntryInfo();
            this.getView().updateView("buyback_entry");
        } else {
            clearBondLoanBuybackEntry();
        }
        setEntryVisible();
    }

    private boolean checkBuyBack() {
        // This is the new flag value. Turning the flag off returns false without showing any
        // message.
        boolean isBuyBack = (boolean) getModel().getValue("isbuyback");
        if (!isBuyBack) {
            return false;
        }

        DynamicObjectCollection loans = getModel().getEntryEntity("loans");
        if (EmptyUtil.isEmpty(loans)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先进行还款选单。", "BondBillBuyBackEdit_0",
                    "tmc-cfm-formplugin", new Object[0]));
            // The flag is reset so it does not stay ticked when no loans have been selected.
            getModel().setValue("isbuyback", false);
            return false;
        }

        // Bill ids are collected from every selected loan row.
        List<Long> loanIds = loans.stream().map(d -> d.getDynamicObject("e_loanbill").getLong("id"))
                .collect(Collectors.toList());
        // This finds selected bills that have no investor lines. If any exist, buyback is refused
        // and all their bill numbers are listed, joined with "、".
        DynamicObjectCollection bondBills = QueryServiceHelper.query("cfm_loanbill_bond", "billno",
                new QFilter[]{new QFilter("id", "in", loanIds).and("investor_entry", "is null", null)});
        if (EmptyUtil.isNoEmpty(bondBills)) {
            List<String> billNos = bondBills.stream().map(d -> d.getString("billno")).collect(Collectors.toList());
            this.getView().showTipNotification(ResManager.loadKDString("%s投资信息为空，不允许进行回售。", "BondBillBuyBackEdit_1",
                    "tmc-cfm-formplugin", new Object[]{String.join("、", billNos)}));
            getModel().setValue("isbuyback", false);
            return false;
        }
        return true;
    }

    private void setEntryVisible() {
        boolean isBuyBack = (boolean) getModel().getValue("isbuyback");
        // Panel visibility and the required-input rule on the buyback amount change together, so a
        // hidden panel never leaves a required field behind.
        if (isBuyBack) {
            this.getView().setVisible(true, "advconap_buyback");
            TmcViewInputHelper.registerMustInput(this.getView(), true, "e_buybackamt");
        } else {
            this.getView().setVisible(false, "advconap_buyback");
            TmcViewInputHelper.registerMustInput(this.getView(), false, "e_buybackamt");
            clearBondLoanBuybackEntry();
        }

    }

    /**
     * Setting the nested collection to null on a loan row drops all its buyback rows. Rows that
     * are already empty are skipped.
     */
    private void clearBondLoanBuybackEntry() {
        DynamicObjectCollection loans = getModel().getEntryEntity("loans");
        for (DynamicObject loan : loans) {
            DynamicObjectCollection buybackEntry = loan.getDynamicObjectCollection("buyback_entry");
            if(EmptyUtil.isNoEmpty(buybackEntry)) {
                loan.set("buyback_entry", null);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A new bill that starts with buyback on sets every loan row's repayment amount to zero,
        // because that amount is built up from the buyback amounts.
        boolean isBuyBack = (boolean) getModel().getValue("isbuyback");
        if (isBuyBack) {
            setRepaymentAmt(BigDecimal.ZERO);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // setIsBuyBackInfo must run first so that setEntryInfo sees the flag set by the operation
        // key.
        setIsBuyBackInfo();
        setEntryInfo();
        // The buyback checkbox is shown only on the cfm_repaymentbill_bond form.
        if (!StringUtils.equals("cfm_repaymentbill_bond", getFormId())) {
            this.getView().setVisible(false, "isbuyback");
        }
        setRepaymentAmtValue();
    }

    private void setRepaymentAmtValue() {
        boolean isBuyBack = (boolean) getModel().getValue("isbuyback");
        String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        IFormView viewNoPlugin = this.getView().getViewNoPlugin(parentPageId);
        // The key is read from the parent view found by the parent page id. If there is no parent
        // view, the key is an empty string and no reset happens.
        String operationKey = viewNoPlugin != null ? viewNoPlugin.getPageCache().get("operationKey") : "";
        // The reset applies only to bills in saved status that were opened through the buyback
        // operation. The key is then removed so later binds do not zero the amounts again.
        if (isBuyBack && "buyback".equals(operationKey) && BillStatusEnum.SAVE.getValue().equals(getModel().getValue("billstatus"))) {
            setRepaymentAmt(BigDecimal.ZERO);
            this.getView().getParentView().getPageCache().remove("operationKey");
        }
    }

    private void setBuyBackEntryInfo() {
        DynamicObjectCollection loans = getModel().getEntryEntity("loans");
        if (EmptyUtil.isEmpty(loans)) {
            return;
        }
        // New rows are added after any buyback rows that already exist, without clearing them
        // first. The query returns one result per investor line, so grouping by bill id gives each
        // bill its own investor lines.
        List<Object> loanBillId = loans.stream().map(d -> d.getDynamicObject("e_loanbill").getPkValue())
                .collect(Collectors.toList());
        DynamicObjectCollection bondInvestEntries = QueryServiceHelper.query("cfm_loanbill_bond", BOND_LOAN_BILL_INVEST_PROP,
                new QFilter[]{new QFilter("id", "in", loanBillId)});
        Map<Long, List<DynamicObject>> bondIdAndInvestEntries = bondInvestEntries.stream()
                .collect(Collectors.groupingBy(d -> d.getLong("id")));

        for (DynamicObject loan : loans) {
            DynamicObjectCollection buybackEntries = loan.getDynamicObjectCollection("buyback_entry");
            List<DynamicObject> investEntry = bondIdAndInvestEntries.get(loan.getDynamicObject("e_loanbill").getLong("id"));
            // Each investor line becomes one buyback row, with type, name, id, invested amount and
            // available amount copied over.
            for (DynamicObject entry : investEntry) {
                DynamicObject buybackEntry = buybackEntries.addNew();
                buybackEntry.set("e_investortype", entry.get(String.join(".", "investor_entry", "e_investortype")));
                buybackEntry.set("e_investorname", entry.get(String.join(".", "investor_entry", "e_investorname")));
                buybackEntry.set("e_investorid", entry.get(String.join(".", "investor_entry", "e_investorid")));
                buybackEntry.set("e_investamount", entry.get(String.join(".", "investor_entry", "e_investamount")));
                buybackEntry.set("e_avalinvestamt", entry.get(String.join(".", "investor_entry", "e_avalinvestamt")));
                // The buyback amount starts at zero. The investor entry id is kept so
                // getRealTimeAvaInvestAmt can later query this one line.
                buybackEntry.set("e_buybackamt", BigDecimal.ZERO);
                buybackEntry.set("e_investentryid", entry.get("investor_entry"));
            }
        }
    }

    private void setIsBuyBackInfo() {
        if (EmptyUtil.isEmpty(this.getView().getParentView())) {
            return;
        }
        // The pushrepayment and pushtorepaymentbill keys force the flag off, and the buyback key
        // forces it on. In both cases the checkbox is locked, while any other key leaves it as it
        // is. Writing without change events keeps isBuyBackEvt from running during binding.
        String operationKey = this.getView().getParentView().getPageCache().get("operationKey");
        if (EmptyUtil.isNoEmpty(operationKey)) {
            if (Arrays.asList("pushrepayment", "pushtorepaymentbill").contains(operationKey)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "isbuyback", false);
                this.getView().setEnable(false, "isbuyback");
            } else if ("buyback".equals(operationKey)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "isbuyback", true);
                this.getView().setEnable(false, "isbuyback");
            }
        }
    }

    private void setEntryInfo() {
        setEntryVisible();
        setEntryEnable();
    }

    private void setEntryEnable() {
        setBuyBackEntryEnable();
        setLoanEntryEnable();
    }

    private void setBuyBackEntryEnable() {
        // The investor detail columns are locked on each row the model counts for buyback_entry,
        // which leaves only the buyback amount editable.
        int buyBackSize = getModel().getEntryRowCount("buyback_entry");
        for (int i = 0; i < buyBackSize; i++) {
            this.getView().setEnable(false, i, "e_investorname", "e_investortype", "e_investamount", "e_avalinvestamt");
        }
    }

    private void setLoanEntryEnable() {
        boolean isBuyBack = (boolean) getModel().getValue("isbuyback");
        // The repayment amount is locked when buyback is on or when the repayment way is one of
        // three enum values. Nothing here unlocks it again.
        if (isBuyBack || isEnableRepayAmount()) {
            setRepaymentAmtEnable(false);
        }
    }

    private boolean isEnableRepayAmount() {
        Object repaymentMode = getModel().getValue("repaymentway");
        return RepaymentWayEnum.debx.getValue().equals(repaymentMode) || RepaymentWayEnum.debj.getValue().equals(repaymentMode)
                || RepaymentWayEnum.dbdx.getValue().equals(repaymentMode);
    }

    private void setRepaymentAmtEnable(boolean enable) {
        int loanRowCount = getModel().getEntryRowCount("loans");
        for (int i = 0; i < loanRowCount; i++) {
            this.getView().setEnable(enable, i, "e_repayamount");
        }
    }

    private void setRepaymentAmt(BigDecimal value) {
        int loanRowCount = getModel().getEntryRowCount("loans");
        for (int i = 0; i < loanRowCount; i++) {
            getModel().setValue("e_repayamount", value, i);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The null check covers forms that have no loans grid.
        EntryGrid loanEntryGrid = getControl("loans");
        if (loanEntryGrid != null) {
            loanEntryGrid.addRowClickListener(this);
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        Control ce = (Control)evt.getSource();
        // Only clicks on the loans grid reapply the editable state, because the set of buyback
        // rows shown can change with the selected loan row.
        if(ce.getKey().equals("loans")) {
            setEntryEnable();
        }
    }

    private String getFormId() {
        return this.getView().getFormShowParameter().getFormId();
    }

}

/*
 * Keeps the per-bank interest split of a bill in step with its header totals. A header change to
 * actualinstamt or convertintamt re-spreads that amount over the slentryentity rows through
 * BatchIntBillHelper. A manual edit of a row's s_repayinst is first checked in
 * beforeFieldPostBack, then balanced against the header in entryRepayInstChange. That method ends
 * by recomputing each row's converted amount in setEntryCoverAmt. All methods read and write the
 * same form model, and each path ends by refreshing the grid so the view shows the model changes.
 */
package kd.tmc.cfm.formplugin.interestbill;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InterestBillSlEdit extends AbstractBillPlugIn {

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		// actualinstamt is paired with the bill currency and convertintamt with the loan currency,
		// so the currency key passed on also decides which row column is refilled.
		switch(name) {
			case "actualinstamt":
				actualInstAmtChange("currency");
				break;
			case "convertintamt":
				actualInstAmtChange("loancurrency");
				break;
			case "s_repayinst":
				entryRepayInstChange();
				break;
			default:
		}
	}
	
	@Override
	public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
		super.beforeFieldPostBack(e);
		Control source = (Control) e.getSource();
		String key = source.getKey();
		switch(key) {
			case "s_repayinst":
				checkSlAmount(e, "actualinstamt");
				break;
			default:
		}
	}
	
	/**
	 * Rejects a row amount above the header total, or below zero, by cancelling the postback and
	 * redrawing the cell, which puts back the value the model still holds. An empty value passes
	 * unchecked. With headField "actualinstamt", the tip shows the header amount scaled to the
	 * "currency" precision and the s_repayinst cell is redrawn.
	 */
	private void checkSlAmount(BeforeFieldPostBackEvent e, String headField) {
		int rowIndex = e.getRowIndex();
		Object value = e.getValue();
		BigDecimal repayInstAmt = (BigDecimal) this.getModel().getValue(headField); 
		if(EmptyUtil.isNoEmpty(value)) {
			BigDecimal amount = new BigDecimal(String.valueOf(value));
			if(amount.compareTo(repayInstAmt) > 0) {
				e.setCancel(true);
				DynamicObject currency = (DynamicObject) this.getModel().getValue("actualinstamt".equals(headField) ? "currency" : "loancurrency");
				int currencyPresion = BusinessHelper.getCurrencyPresion(currency);
				this.getView().showTipNotification(CfmFormResourceEnum.InterestBillSlEdit_0.loadKDString(repayInstAmt.setScale(currencyPresion)));
				this.getView().updateView("actualinstamt".equals(headField) ? "s_repayinst" : "s_convertintamt", rowIndex);
			} else if(BigDecimal.ZERO.compareTo(amount) > 0) {
				e.setCancel(true);
				this.getView().updateView("actualinstamt".equals(headField) ? "s_repayinst" : "s_convertintamt", rowIndex);
			}
		}
	}
	
	/**
	 * subAmount is the header total minus the sum of all row amounts. With two rows, the row whose
	 * bank is set and differs from the edited row's bank gets the header minus the edited row,
	 * floored at zero; for example, header 100 and edited row 30 give 70. With more rows, the gap
	 * is added to the last row, floored at zero. This happens only when the edited row is not the
	 * last row and the last row has s_loanamount. For example, rows 30, 50 and 10 against 100,
	 * with row 0 edited, make the last row 20.
	 */
	public void entryRepayInstChange() {
		BigDecimal repayInstTotalAmt = (BigDecimal) this.getModel().getValue("actualinstamt");
		int currIdx = this.getModel().getEntryCurrentRowIndex("slentryentity");
		BigDecimal rowInstAmt = (BigDecimal) this.getModel().getValue("s_repayinst", currIdx);
		DynamicObject bank = (DynamicObject) this.getModel().getValue("s_bank", currIdx);
		long bankId = EmptyUtil.isNoEmpty(bank) ? bank.getLong("id") : 0;
		DynamicObjectCollection slBankEntrys = this.getModel().getEntryEntity("slentryentity");
		BigDecimal rowTotalAmt = slBankEntrys.stream().map(o -> o.getBigDecimal("s_repayinst")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
		BigDecimal subAmount = repayInstTotalAmt.subtract(rowTotalAmt);
		// When EmptyUtil treats the difference as empty, the rows are left as they are, but
		// converted amounts are still recomputed below.
		if(EmptyUtil.isEmpty(subAmount)) {
			
		} else if(EmptyUtil.isNoEmpty(slBankEntrys) && slBankEntrys.size() == 2) {
			DynamicObject entry = slBankEntrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_bank")) 
					&& bankId != o.getDynamicObject("s_bank").getLong("id")).findFirst().orElse(null);
			if(EmptyUtil.isNoEmpty(entry)) {
				BigDecimal amount = repayInstTotalAmt.subtract(rowInstAmt);
				entry.set("s_repayinst", amount.compareTo(BigDecimal.ZERO) > 0 ? amount : BigDecimal.ZERO);
			}
		} else {
			int slRowCount = this.getModel().getEntryRowCount("slentryentity");
			if(slRowCount - 1 > currIdx) {
				DynamicObject rowEntity = this.getModel().getEntryRowEntity("slentryentity", slRowCount - 1);
				BigDecimal loanAmount = rowEntity.getBigDecimal("s_loanamount");
				if(EmptyUtil.isNoEmpty(loanAmount)) {
					BigDecimal instAmt = rowEntity.getBigDecimal("s_repayinst").add(subAmount);
					rowEntity.set("s_repayinst", instAmt.compareTo(BigDecimal.ZERO) > 0 ? instAmt : BigDecimal.ZERO);
				}
			}
		}
		setEntryCoverAmt();
		this.getView().updateView("slentryentity");
	}
	
	public void setEntryCoverAmt() {
		BigDecimal rate = (BigDecimal) this.getModel().getValue("convertrate");
		BigDecimal convertIntamt = (BigDecimal) this.getModel().getValue("convertintamt");
		DynamicObject loanCurrency = (DynamicObject) this.getModel().getValue("loancurrency");
		int currencyPresion = BusinessHelper.getCurrencyPresion(loanCurrency);
		DynamicObjectCollection slBankEntrys = this.getModel().getEntryEntity("slentryentity");
		BigDecimal sumAmount = BigDecimal.ZERO;
		for(DynamicObject slBankEntry : slBankEntrys) {
			BigDecimal repayInstAmt = slBankEntry.getBigDecimal("s_repayinst");
			// Rounding mode 4 is BigDecimal's ROUND_HALF_UP, so each row's converted amount is
			// s_repayinst times convertrate, rounded half up to the loan currency precision.
			BigDecimal coverAmount = (EmptyUtil.isNoEmpty(repayInstAmt) ? repayInstAmt : BigDecimal.ZERO).multiply(rate).setScale(currencyPresion, 4);
			slBankEntry.set("s_convertintamt", coverAmount);
			sumAmount = sumAmount.add(coverAmount);
		}
		// Per-row rounding can leave the sum off the header convertintamt, so the gap is pushed
		// onto rows in order. Rows with zero s_repayinst get zero. The first row that stays
		// non-negative after adding the gap takes it, and the method stops. A row driven negative
		// is set to 0, and the remaining negative gap moves on to the next row. Example: rate 0.5
		// and two rows of 33.33 at precision 2 give 16.67 each (sum 33.34); with a header of 33.33
		// the gap is -0.01, and the first row becomes 16.66.
		BigDecimal subAmount = convertIntamt.subtract(sumAmount);
		if(subAmount.compareTo(BigDecimal.ZERO) == 0) {
			return;
		} else {
			for(DynamicObject slBankEntry : slBankEntrys) {
				BigDecimal rowCoverAmount = slBankEntry.getBigDecimal("s_convertintamt");
				BigDecimal rowInstAmount = slBankEntry.getBigDecimal("s_repayinst");
				if(rowInstAmount.compareTo(BigDecimal.ZERO) == 0) {
					slBankEntry.set("s_convertintamt", BigDecimal.ZERO);
					continue;
				}
				rowCoverAmount = rowCoverAmount.add(subAmount);
				if(rowCoverAmount.compareTo(BigDecimal.ZERO) >= 0) {
					slBankEntry.set("s_convertintamt", rowCoverAmount);
					return;
				}
				subAmount = rowCoverAmount;
				slBankEntry.set("s_convertintamt", 0);
			}
		}
	}
	
	/**
	 * Applies only when LoanTypeEnum.isBanksLoan accepts the loantype value, and rows without
	 * s_loanbillno are left out of the spread. The key "currency" spreads actualinstamt into
	 * s_repayinst; any other key spreads convertintamt into s_convertintamt.
	 */
	public void actualInstAmtChange(String currencyField) {
		if(!LoanTypeEnum.isBanksLoan(String.valueOf(this.getModel().getValue("loantype")))) {
			return;
		}
		BigDecimal actualInstAmt = (BigDecimal) this.getModel().getValue("currency".equals(currencyField) ? "actualinstamt" : "convertintamt");
		DynamicObjectCollection slBankEntrys = this.getModel().getEntryEntity("slentryentity");
		List<DynamicObject> slBankEntryList = slBankEntrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno"))).collect(Collectors.toList());
		DynamicObject amtCurrency = (DynamicObject) this.getModel().getValue(currencyField);
		// The helper's row writes are made between beginInit and endInit, so they are not handled
		// as user edits that would fire propertyChanged for s_repayinst again. The grid is
		// refreshed afterwards to show them.
		this.getModel().beginInit();
		BatchIntBillHelper.setSlBankEntryAmount(slBankEntryList, actualInstAmt, "currency".equals(currencyField) ? "s_repayinst" : "s_convertintamt", amtCurrency, false);
		this.getModel().endInit();
		this.getView().updateView("slentryentity");
	}
	
}

/*
 * Provides an interest-calculation workbench on a form with three operations. "rate" loads daily
 * reference rates into the ratelist grid. "repay" builds principal repayment nodes into repaybill
 * and adds one day-count row per basis to entrys. "int" computes one interest bill per interest
 * node and writes the bills to intbill with their detail rows. The form model is the only shared
 * state, so "int" uses whatever the repaybill and ratelist grids hold at that moment; running
 * "repay" first, and "rate" unless startloanrate is filled, supplies its inputs.
 */
package kd.tmc.cfm.formplugin.interestbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.DBServiceHelper;
import kd.tmc.fbp.common.bean.CalcBasisInfo;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.model.interest.RepayPlanCallRequest;
import kd.tmc.fbp.common.model.interest.RepaySchemeInfo;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ListUtils;
import kd.tmc.fbp.service.factory.IntCallFactory;
import kd.tmc.fbp.service.factory.PlanCallStragetyFactory;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;

public class IntCallToolPlugin extends AbstractFormPlugin {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		AbstractOperate op = (AbstractOperate) args.getSource();
		switch (op.getOperateKey()) {
		case "rate":
			initRate();
			break;
		case "repay":
			callRepayPlan();
			break;
		case "int":
			callInt();
			break;
		default:
			break;
		}
	}

	// 初始化利率信息
	private void initRate() {
		// The rate window runs from the interest start date, not the loan date, to the expiry
		// date.
		Date beginDate = (Date) this.getModel().getValue("intdate");
		Date endDate = (Date) this.getModel().getValue("expiredate");
		DynamicObject referRate = (DynamicObject) this.getModel().getValue("refer");
		// 根据利率品种和起止时间范围 按天获取对应数据
		Map<Date, BigDecimal> rateDatas = MarketDataServiceHelper.referRate(referRate.getString("number"), beginDate,
				endDate);
		// 新增到插件面板的利率明细内
		this.getModel().deleteEntryData("ratelist");
		// The grid was just cleared, so each returned date yields exactly one row with its rate,
		// and a rerun replaces rather than appends.
		rateDatas.forEach((bizdate, rate) -> {
			int index = this.getModel().createNewEntryRow("ratelist");
			this.getModel().setValue("effectdate", bizdate, index);
			this.getModel().setValue("referrate", rate, index);
		});
	}

	private List<PlanCallResult> createRepayPlan() {
		IDataModel model = this.getModel();
		RepayPlanCallRequest request = new RepayPlanCallRequest();
		// The plan spans loan date to expiry date, starting from the full loan amount as balance,
		// with fixamount as the fixed repayment amount.
		request.setBeginDate((Date) model.getValue("loandate")).setEndDate((Date) model.getValue("expiredate"))
				.setRepayWay(RepaymentWayEnum.getByValue((String) model.getValue("repayway")))
				.setBalance((BigDecimal) model.getValue("amount"))
				.setFixedRepayAmount((BigDecimal) model.getValue("fixamount"));

		DynamicObject repaysSheme = (DynamicObject) model.getValue("repayscheme");
		String period = repaysSheme.getString("period");
		// The scheme's period string is translated into the scheme enum, and its month field is
		// split into a list of month numbers.
		RepaySchemeEnum repaySchemeEnum = RepaySchemeEnum.trans2RepaySchemeEnum(period);
		RepaySchemeInfo schemeInfo = new RepaySchemeInfo();
		schemeInfo.setRepayScheme(repaySchemeEnum);
		schemeInfo.setRepayMonths(ListUtils.strToIntList(repaysSheme.getString("month")));
		String day = repaysSheme.getString("day");
		// A blank day or offset leaves that value unset; a non-numeric one makes Integer.parseInt
		// throw NumberFormatException.
		if (EmptyUtil.isNotBlank(day)) {
			schemeInfo.setRepayDay(Integer.parseInt(day));
		}
		String offetDay = repaysSheme.getString("offetday");
		if (EmptyUtil.isNotBlank(offetDay)) {
			schemeInfo.setOffetDay(Integer.parseInt(offetDay));
		}
		schemeInfo.setRepayMonthSettle(repaysSheme.getBoolean("drawmonthsettle"));
		request.setSchemeInfo(schemeInfo);
		// The round field must hold a RoundRuleEnum constant name, otherwise valueOf throws
		// IllegalArgumentException.
		request.setAmountRound(RoundRuleEnum.valueOf((String) this.getModel().getValue("round")).getRound());
		DynamicObject currency = (DynamicObject) model.getValue("currency");
		// Without a currency the amount scale is left at the request's default.
		if (currency != null) {
			request.setAmountScale(currency.getInt("amtprecision"));
		}
		// 根据计息时间范围和方案获取还本节点
		return PlanCallStragetyFactory.createRepayPlanCallStragety().createPlan(request);
	}

	private void callRepayPlan() {
		// Nodes are stored in the repaybill grid so that the later "int" operation can read them
		// back from there, including any manual edits.
		List<PlanCallResult> repayPlanList = createRepayPlan();
		fillRepayPlanList(repayPlanList);
		Date beginDate = (Date) this.getModel().getValue("intdate");
		Date endDate = (Date) this.getModel().getValue("expiredate");
		this.getModel().deleteEntryData("entrys");
		// One row per BasisEnum constant shows the base TermHelper computes for the same
		// intdate–expiredate span, so the bases can be compared side by side.
		for (BasisEnum basis : BasisEnum.values()) {
			int index = this.getModel().createNewEntryRow("entrys");
			this.getModel().setValue("basis_t", basis.getName(), index);
			this.getModel().setValue("bdate", beginDate, index);
			this.getModel().setValue("edate", endDate, index);
			this.getModel().setValue("basis_tv", TermHelper.getBaseBasis(beginDate, endDate, basis, null), index);
		}
	}

	private void fillRepayPlanList(List<PlanCallResult> repayPlanList) {
		this.getModel().deleteEntryData("repaybill");
		for (PlanCallResult repayPlan : repayPlanList) {
			int index = this.getModel().createNewEntryRow("repaybill");
			this.getModel().setValue("repaydate", repayPlan.getBizDate(), index);
			this.getModel().setValue("repayamt", repayPlan.getPrinciple(), index);
		}
	}

	private List<PlanCallResult> callIntPlan() {
		IDataModel model = this.getModel();

		Date beginDate = (Date) model.getValue("intdate");
		Date endDate = (Date) model.getValue("expiredate");

		// Interest nodes are built against the repayment nodes currently in the repaybill grid,
		// with settlement mode fixed to gdpljx.
		List<PlanCallResult> repayPlanList = getAllRepayPlanList();

		RepayPlanCallRequest callRequest = new RepayPlanCallRequest();
		callRequest.setBeginDate(beginDate).setEndDate(endDate)
				.setRepayWay(RepaymentWayEnum.valueOf((String) model.getValue("repayway"))).setBalanceList(repayPlanList)
				.setSettleIntMode(SettleIntModeEnum.gdpljx);
		RepaySchemeInfo schemeInfo = new RepaySchemeInfo();
		DynamicObject intScheme = (DynamicObject) model.getValue("intscheme");
		schemeInfo.setRepayScheme(RepaySchemeEnum.getByValue(intScheme.getString("intereststpd")));
		schemeInfo.setRepayMonths(ListUtils.strToIntList(intScheme.getString("intereststmh")));
		String day = intScheme.getString("intereststday");
		if (EmptyUtil.isNotBlank(day)) {
			schemeInfo.setRepayDay(Integer.parseInt(day));
		}
		schemeInfo.setOffetDay(intScheme.getInt("offetday"));
		schemeInfo.setRepayMonthSettle(intScheme.getBoolean("drawmonthsettle"));
		callRequest.setSchemeInfo(schemeInfo);
		// 根据计息时间范围和方案获取计息节点
		return PlanCallStragetyFactory.createIntPlanCallStragety().createPlan(callRequest);
	}

	private void callInt() {
		Set<RateInfo> rateList = getRateList();
		// intDate stays the fixed interest start for every period, while beginDate becomes each
		// period's end once that period is done. Example: intdate 1 Jan with nodes 21 Mar and 21
		// Jun gives periods 1 Jan–21 Mar and 21 Mar–21 Jun.
		Date intDate = (Date) this.getModel().getValue("intdate");
		Date beginDate = (Date) this.getModel().getValue("intdate");
		// The full loan amount is passed as balance for every period, together with the whole
		// repayment list.
		BigDecimal balance = (BigDecimal) this.getModel().getValue("amount");
		// 所有的还本节点
		List<PlanCallResult> repayPlanList = getAllRepayPlanList();
		// 根据各个还本日到计息时间范围和方案获取计息节点
		List<PlanCallResult> intPlanList = callIntPlan();
		List<IntBillInfo> list = new ArrayList<>(10);
		RepaymentWayEnum repayWay = RepaymentWayEnum.valueOf((String) this.getModel().getValue("repayway"));
		// period is 1-based because it is stored on the bill as the period number; node period-1
		// supplies the period end date.
		for (int period = 1; period <= intPlanList.size(); period++) {
			PlanCallResult plan = intPlanList.get(period - 1);
			Date endDate = plan.getBizDate();
			IntCalRequest request = new IntCalRequest();
			request.setRepayList(repayPlanList);
			// 业务账单
			BizBillInfo bizBill = getBizBill(balance, intDate, beginDate, endDate, period);
			request.setBizBill(bizBill);
			request.setRateList(rateList);
			IIntCallStragety stragety = IntCallFactory.getInstance(bizBill.getRepayWay());
			IntBillInfo intBill = stragety.callInt(request);
			// The first detail's principal is copied onto the interest node. For debx it also
			// replaces the repayment node and the repayamt row at the same index; since this same
			// list is set on every request, later periods see the updated amount. The size check
			// stops the write-back when interest nodes outnumber repayment rows.
			if (EmptyUtil.isNoEmpty(intBill) && EmptyUtil.isNoEmpty((Object) intBill.getDetails())) {
				BigDecimal principle = intBill.getDetails().get(0).getPrinciple();
				plan.setPrinciple(principle);
				if (RepaymentWayEnum.debx == repayWay && period - 1 < repayPlanList.size()) {
					repayPlanList.get(period - 1).setPrinciple(principle);
					this.getModel().setValue("repayamt", principle, period - 1);
				}
			}
			// Null results are kept so list positions match periods; fillIntPlanList skips them.
			list.add(intBill);
			beginDate = endDate;
		}
		fillIntPlanList(list, repayWay);
	}

	private Set<RateInfo> getRateList() {
		// A non-empty startloanrate yields a single rate effective from intdate, and the ratelist
		// grid is ignored; otherwise each ratelist row becomes one rate. A HashSet keeps no order.
		Set<RateInfo> rateList = new HashSet<>();
		BigDecimal startIntRate = (BigDecimal) this.getModel().getValue("startloanrate");// 起息日利率
		if (EmptyUtil.isNoEmpty(startIntRate)) {
			RateInfo info = new RateInfo();
			info.setEffectiveDate((Date) this.getModel().getValue("intdate"));
			info.setRate(startIntRate);
			rateList.add(info);
		} else {
			DynamicObjectCollection rates = this.getModel().getEntryEntity("ratelist");
			for (DynamicObject rate : rates) {
				RateInfo info = new RateInfo();
				info.setEffectiveDate(rate.getDate("effectdate"));
				info.setRate(rate.getBigDecimal("referrate"));
				rateList.add(info);
			}
		}
		return rateList;
	}

	private List<PlanCallResult> getAllRepayPlanList() {
		// Built fresh from the grid on each call, so callInt and callIntPlan work on separate
		// lists.
		List<PlanCallResult> repayPlanList = new ArrayList<>();
		DynamicObjectCollection colls = this.getModel().getEntryEntity("repaybill");
		for (DynamicObject repayPlan : colls) {
			PlanCallResult info = new PlanCallResult();
			info.setBizDate(repayPlan.getDate("repaydate"));
			info.setPrinciple(repayPlan.getBigDecimal("repayamt"));
			repayPlanList.add(info);
		}
		return repayPlanList;
	}

	private BizBillInfo getBizBill(BigDecimal balance, Date intDate, Date lastIntDate, Date endDate, int period) {
		IDataModel model = this.getModel();
		// lastIntDate becomes the period begin, while intDate is kept as the overall start. Each
		// valueOf needs the exact enum constant name, and intscheme and repayscheme must be filled
		// because their ids are read without a null check.
		BizBillInfo bizBill = new BizBillInfo();
		bizBill.setLoanAmount(balance);
		bizBill.setBeginDate(lastIntDate);
		bizBill.setEndDate(endDate);
		bizBill.setRepayWay(RepaymentWayEnum.valueOf((String) model.getValue("repayway")));
		bizBill.setBasis(BasisEnum.valueOf((String) model.getValue("basis")));
		bizBill.setPrincipleRule(IntPrincipleRuleEnum.valueOf((String) model.getValue("principlerule")));
		bizBill.setHtRule(IntHTRuleEnum.valueOf((String) model.getValue("htrule")));
		bizBill.setIntSchemeId(((DynamicObject) model.getValue("intscheme")).getLong("id"));
		bizBill.setRepaySchemeId(((DynamicObject) model.getValue("repayscheme")).getLong("id"));
		bizBill.setRound(RoundRuleEnum.valueOf((String) model.getValue("round")));
		bizBill.setIntCalMethod(IntCalMethodEnum.valueOf((String) model.getValue("intcalmethod")));
		DynamicObject currency = (DynamicObject) model.getValue("currency");
		if (currency != null) {
			bizBill.setCurrencyId(currency.getLong("id"));
		}
		bizBill.setPeriod(period);
		bizBill.setStartIntDate(intDate);
		return bizBill;
	}

	private void fillIntPlanList(List<IntBillInfo> intBills, RepaymentWayEnum repayWay) {
		IDataModel model = this.getModel();
		// Both the bill grid and its detail grid are cleared before they are rebuilt.
		model.deleteEntryData("intbill");
		model.deleteEntryData("detail");
		Date startIntDate = (Date) this.getModel().getValue("intdate");
		DynamicObjectCollection colls = model.getEntryEntity("intbill");
		for (int index = 0; index < intBills.size(); index++) {
			IntBillInfo intBill = intBills.get(index);
			if (intBill != null) {
				// Each non-null bill becomes a row with a newly generated global id, and each of
				// its details becomes a detail row.
				DynamicObject info = colls.addNew();
				info.set("id", DBServiceHelper.genGlobalLongId());
				info.set("payintdate", intBill.getBizDate());
				info.set("totalamt", intBill.getAmount());
				DynamicObjectCollection entrys = info.getDynamicObjectCollection("detail");
				for (IntBillDetailInfo detail : intBill.getDetails()) {
					DynamicObject entry = entrys.addNew();
					entry.set("begindate", detail.getBeginDate());
					entry.set("enddate", detail.getEndDate());
					entry.set("days", detail.getDays());
					entry.set("principle", detail.getPrinciple());
					entry.set("intrate", detail.getRate());
					entry.set("intdays", detail.getDays());
					entry.set("intamount", detail.getAmount());
					// The basis amount is computed over each detail's own begin and end dates,
					// anchored at the form's intdate.
					BasisEnum basis = BasisEnum.valueOf((String) model.getValue("basis"));
					CalcBasisInfo basisInfo = TermHelper.getBaseBasisInfo(detail.getBeginDate(), detail.getEndDate(),
							basis, startIntDate, null);
					entry.set("basis_v", basisInfo.getBasisAmt());
					// For hbfx repayment ways the total adds this period's interest to the
					// repayamt at the same row index, so bill n is paired with repayment row n.
					if (RepaymentWayEnum.isHbfx(repayWay.getValue())) {
						entry.set("allamt", detail.getAmount().add((BigDecimal) model.getValue("repayamt", index)));
					}
				}
			}
		}
		// colls only holds rows for non-null bills, so null bills are skipped and a separate row
		// counter pairs each remaining bill with its row.
		int row = 0;
		for (int i = 0; i < intBills.size(); i++) {
			if (intBills.get(i) != null) {
				model.createNewEntryRow("intbill", colls.get(row));
				model.setValue("totalamt", intBills.get(i).getAmount(), row);
				row++;
			}
		}
		// Refreshes the intbill grid on screen after its rows were filled.
		getView().updateView("intbill");
	}
}

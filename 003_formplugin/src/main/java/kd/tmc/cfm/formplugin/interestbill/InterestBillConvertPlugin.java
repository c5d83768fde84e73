/*
 * Converts audited loan bills into interest bills. afterBuildDrawFilter limits which loan bills
 * can be drawn. afterConvert resets each new bill's amounts, derives its interest start from the
 * loan bill's last interest end, sets the paying account, fills interest in autoInterest, and
 * finally spreads the actual interest over syndicate bank rows. A repaymentFlag of "true" skips
 * this post-processing.
 */
package kd.tmc.cfm.formplugin.interestbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.bean.InterestCalcRequest;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 利息单转换插件
 */
public class InterestBillConvertPlugin extends AbstractConvertPlugIn {

	@Override
	public void afterBuildDrawFilter(AfterBuildDrawFilterEventArgs e) {
		Map<String, String> variables = getOption().getVariables();
		String instfilterStr = variables.get("instBillfilter");
		// Besides the audit check, the product factory must be 0 or flagged to calculate interest;
		// an optional serialized filter in instBillfilter narrows this further.
		QFilter loanFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
				.and(new QFilter("productfactory", "=", 0).or(new QFilter("productfactory.iscallint", "=", "1")));
		if (EmptyUtil.isNoEmpty(instfilterStr)) {
			loanFilter.and(QFilter.fromSerializedString(instfilterStr));
		}
		e.setPlugFilter(loanFilter);
	}

	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		super.afterConvert(e);
		ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
		ExtendedDataEntity[] entitys = entitySet.FindByEntityKey(getTgtMainType().getName());
		Map<String, String> variables = getOption().getVariables();
		String repayFlag = variables.get("repaymentFlag");
		if (EmptyUtil.isNotEmpty(repayFlag) && "true".equals(repayFlag)) {
			return;
		}
		
		for (ExtendedDataEntity entity : entitys) {
			DynamicObject interestBill = entity.getDataEntity();
			// Amounts are cleared so they stay empty unless autoInterest fills them, and bizdate
			// defaults to today.
			interestBill.set("predictinstamt",  null);
			interestBill.set("actualinstamt", null);
			interestBill.set("bizdate", DateUtils.getCurrentDate());
			interestBill.set("endinstdate", DateUtils.getLastDay(DateUtils.getCurrentDate(), 1));
			Long sourcebillid = interestBill.getLong("sourcebillid");
			DynamicObject loanbill = TmcDataServiceHelper.loadSingle(sourcebillid, "cfm_loanbill");
			Date lastEndinstdate = loanbill.getDate("endinstdate");
			// Interest resumes the day after the loan's last interest end date; a loan with none
			// starts from its start interest date. This must happen before autoInterest, which
			// reads startinstdate.
			if (EmptyUtil.isNoEmpty(lastEndinstdate)) {
				interestBill.set("startinstdate", DateUtils.getNextDay(lastEndinstdate, 1));
			} else {
				interestBill.set("startinstdate", loanbill.getDate("startintdate"));
			}
			DynamicObject payIntAccount = LoanBillHelper.getPayIntAccountFromPlan(loanbill);
			if (payIntAccount != null) {
				interestBill.set("instbankacct", payIntAccount);
			}
			autoInterest(loanbill, interestBill);
			String creditortype = interestBill.getString("creditortype");
			if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditortype) && InterestbillctgEnum.PAYPRINANDINTE.getValue().equals(interestBill.getString("instbillctg")) && interestBill.getDataEntityType().getName().startsWith("cfm")) {
				interestBill.set("settlestatus", "hide");
			}

			// Runs after autoInterest because the split uses the actualinstamt set there.
			seSlEntryDetail(interestBill);
		}
	}

	private void seSlEntryDetail(DynamicObject interest) {
		if (!LoanTypeEnum.isBanksLoan(interest.getString("loantype"))) {
			return;
		}
		DynamicObjectCollection slBankEntrys = interest.getDynamicObjectCollection("slentryentity");
		// Rows without a loan bill number are left out, and actualinstamt is distributed over the
		// remaining rows into s_repayinst.
		List<DynamicObject> slBankEntryList = slBankEntrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno"))).collect(Collectors.toList());
		BatchIntBillHelper.setSlBankEntryAmount(slBankEntryList, interest.getBigDecimal("actualinstamt"), "s_repayinst", interest.getDynamicObject("currency"), true);
	}

	private void autoInterest(DynamicObject loanbill, DynamicObject interestBill) {
		// The mere presence of the "auto" variable enables automatic mode; its value is never
		// read.
		boolean isAuto = getOption().getVariables().containsKey("auto");
		Date beginDate = interestBill.getDate("startinstdate");
		Date enddate = interestBill.getDate("bizdate");
		String way = loanbill.getString("repaymentway");
		enddate = InterestCalcHelper.getEndIntDate(loanbill, enddate);
		List<String> limitWays = Arrays.asList(new String[] { RepaymentWayEnum.debx.getValue(), RepaymentWayEnum.dbdx.getValue(), RepaymentWayEnum.debj.getValue() });
		// Repayment ways debx, dbdx and debj skip recalculation, so intBill is null for them.
		boolean containsDebx = limitWays.contains(way);
		IntBillExtInfo intBill = reCalIntInfo(loanbill, beginDate, enddate, containsDebx);
		if (isAuto) {
			interestBill.set("auto", "1");
		}
		// Automatic mode with a manual plan sums the unsettled (intstate "0") plan rows dated up
		// to today, and only rows after the day following any earlier interest end date. No
		// matching row aborts the conversion, and the last match in entry order sets bizdate.
		if (isAuto && loanbill.getBoolean("handinstplan")) {
			Date lastEndIntDate = loanbill.getDate("endinstdate");
			DynamicObjectCollection interestEntrys = loanbill.getDynamicObjectCollection("interest_entry");
			List<DynamicObject> instBills;
			if (EmptyUtil.isEmpty(lastEndIntDate)) {
				instBills = interestEntrys.stream().filter(o -> o.getDate("interesdate").compareTo(DateUtils.getCurrentDate()) <= 0 && "0".equals(o.getString("intstate"))).collect(Collectors.toList());
			} else {
				instBills = interestEntrys.stream().filter(o -> o.getDate("interesdate").compareTo(DateUtils.getCurrentDate()) <= 0 && o.getDate("interesdate").compareTo(DateUtils.getNextDay(lastEndIntDate, 1)) > 0 && "0".equals(o.getString("intstate"))).collect(Collectors.toList());
			}
			if (EmptyUtil.isEmpty(instBills)) {
				throw new KDBizException(ResManager.loadKDString("没有自动结息的数据。", "InterestBillConvertPlugin_0", "tmc-cfm-formplugin", new Object[0]));
			}
			DynamicObject interestPlan = instBills.get(instBills.size() - 1);
			BigDecimal instAmt = instBills.stream().map(o -> o.getBigDecimal("interestcalamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
			Date interestDate = interestPlan.getDate("interesdate");
			interestBill.set("bizdate", interestDate);
			interestBill.set("endinstdate", DateUtils.getLastDay(interestDate, 1));
			interestBill.set("actualinstamt", instAmt);
			interestBill.set("convertintamt", instAmt);
			if (null != intBill) {
				interestBill.set("predictinstamt", intBill.getAmount());
				DynamicObjectCollection entrys = interestBill.getDynamicObjectCollection("entrys");
				InterestCalcHelper.addDetail(entrys, intBill.getExtDetails(), loanbill);
			}
		} else if (null != intBill) {
			interestBill.set("bizdate", enddate);
			interestBill.set("endinstdate", DateUtils.getLastDay(enddate, 1));
			interestBill.set("actualinstamt", intBill.getAmount());
			interestBill.set("convertintamt", intBill.getAmount());
			interestBill.set("predictinstamt", intBill.getAmount());
			DynamicObjectCollection entrys = interestBill.getDynamicObjectCollection("entrys");
			InterestCalcHelper.addDetail(entrys, intBill.getExtDetails(), loanbill);
		}

	}

	private IntBillExtInfo reCalIntInfo(DynamicObject loanbill, Date beginDate, Date enddate, boolean containsDebx) {
		// Returns null unless both dates exist, the end is strictly after the begin and the
		// repayment way is not a limited one; for example, begin and end both 10 May yields null.
		if (EmptyUtil.isNoEmpty(beginDate) && EmptyUtil.isNoEmpty(enddate) && enddate.compareTo(beginDate) > 0 && !containsDebx) {
			return InterestCalcHelper.callInt(InterestCalcRequest.build(loanbill, beginDate, enddate));
		}
		return null;
	}

}

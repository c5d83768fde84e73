/*
 * Supports writing off interest bills against accrual (pre-interest) bills of a loan. It loads the
 * loan bill, the candidate accrual bills and existing write-off relation rows, and checks whether
 * selected interest bills may be written off or reversed. It then spreads a write-off amount over
 * accrual bills in start-date order, recording one relation row per bill touched, while
 * updatePreIntBill keeps writeoffamt, nowriteoffamt and writeoffstatus in step in both directions.
 * Organization parameters read through CfmSysParamHelper choose red versus full write-off and the
 * automatic behaviours. It also recomputes the last accrual date on loan and deposit bills and
 * saves them.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LastPreIntDateEnum;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class IntBillWriteOffHelper {
	
	/**
	 * Only the first interest bill's loanbillno is read, so the array must be non-empty; only
	 * drawtype and notrepayamount are loaded.
	 */
	public static DynamicObject getLoanBill(DynamicObject[] interestBills){
		String loanBillNo = interestBills[0].getString("loanbillno");
		QFilter filter = new QFilter("billno", "=", loanBillNo);
		return TmcDataServiceHelper.loadSingle("cfm_loanbill",
				"drawtype,notrepayamount", filter.toArray());
	}
	
	/**
	 * Without ids, it selects the loan's audited accrual bills; with ids, it selects just those
	 * ids whatever their loan or bill status. Both paths drop bills that are written off or red
	 * written off and bills whose nowriteoffamt is zero. Results come back in bizdate order.
	 */
	public static DynamicObject[] getPreIntBills(DynamicObject[] interestBills, List preIntBillIds) {
		String loanBillNo = interestBills[0].getString("loanbillno");
		QFilter sourceBillIdFilter = new QFilter("loanbillno", "=", loanBillNo);
		QFilter amountFilter = new QFilter("nowriteoffamt", "!=", 0L);
		List<String> writeOffStatus = Arrays.asList(new String[] { WriteOffStatusEnum.WRITEOFF.getValue(), WriteOffStatusEnum.RED_WRITEOFF.getValue() });
		QFilter writeOffStatusFilter = new QFilter("writeoffstatus", "not in", writeOffStatus);
		QFilter[] filter;
		if (EmptyUtil.isEmpty(preIntBillIds)) {
			QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
			QFilter noWriteOffFilter = new QFilter("writeoffstatus", "!=", WriteOffStatusEnum.WRITEOFF.getValue());
			filter = new QFilter[] { sourceBillIdFilter, statusFilter, noWriteOffFilter, writeOffStatusFilter, amountFilter };
		} else {
			QFilter IdFilter = new QFilter("id", "in", preIntBillIds);
			QFilter noWriteOffFilter = new QFilter("writeoffstatus", "!=", WriteOffStatusEnum.WRITEOFF.getValue());
			filter = new QFilter[] { IdFilter, noWriteOffFilter, writeOffStatusFilter, amountFilter };
		}
		return TmcDataServiceHelper.load("cfm_preinterestbill",
				"id,bizdate,billno,recordstatus,org,textcreditor,currency,prestartdate,prestenddate,actpreinstamt,nowriteoffamt,writeoffamt,writeoffstatus,operatetype", filter, "bizdate asc");
	}

	/**
	 * Loads by id only, with no status or amount filter, using the same field list and order as
	 * getPreIntBills.
	 */
	public static DynamicObject[] getWriteOffPreIntBills(Object ids) {
		QFilter filter = new QFilter("id", "in", ids);
		return TmcDataServiceHelper.load("cfm_preinterestbill",
				"id,bizdate,billno,recordstatus,org,textcreditor,currency,prestartdate,prestenddate,actpreinstamt,nowriteoffamt,writeoffamt,writeoffstatus,operatetype", filter.toArray(), "bizdate asc");
	}

	/**
	 * The batch number comes from the first interest bill; each returned row gives an accrual bill
	 * id and the amount written off against it in that batch.
	 */
	public static DynamicObjectCollection getWriteOffRelations(DynamicObject[] interestBills) {
		long batchNo = interestBills[0].getLong("batchnoid");
		QFilter filter = new QFilter("batchnoid", "=", batchNo);
		return QueryServiceHelper.query("cfm_instwriteoff_relation", "preinstbillid,amount", filter.toArray());
	}

	/**
	 * Stops with a tip and false at the first loaded bill that is not both audited and confirmed,
	 * whose write-off status is neither empty nor not-written-off, or whose main organization uses
	 * the red write-off parameter.
	 */
	public static boolean verifyCanWriteOff(IFormView view, List ids) {
		QFilter filter = new QFilter("id", "in", ids);
		DynamicObject[] intBills = TmcDataServiceHelper.load("cfm_interestbill", 
				"billstatus,writeoffstatus,org,currency,bizdate,loanbillno,confirmstatus,creditortype,creditorg,datasource", filter.toArray());
		for (DynamicObject intBill : intBills) {
			String billStatus = intBill.getString("billstatus");
			String writeOffStatus = intBill.getString("writeoffstatus");
			String confirmStatus = intBill.getString("confirmstatus");
			if (!BillStatusEnum.AUDIT.getValue().equals(billStatus) || !ConfirmStatusEnum.YETCONFIRM.getValue().equals(confirmStatus)
					|| (!EmptyUtil.isEmpty(writeOffStatus) && !WriteOffStatusEnum.NO_WRITEOFF.getValue().equals(writeOffStatus))) {
				String message = ResManager.loadKDString("已审核已确认且未冲销单据允许冲销。", "IntBillWriteOffHelper_4", "tmc-cfm-common", new Object[0]);
				view.showTipNotification(message);
				return false;
			}
			// The organization field is picked per bill by BatchIntBillHelper, so bills with
			// different creditor setups can read different fields.
			String mainOrgFeild = BatchIntBillHelper.getMainOrgFeild(intBill);
			if (IntBillWriteOffHelper.isRedWriteOffParam(intBill.getDynamicObject(mainOrgFeild).getLong("id"))) {
				String message = ResManager.loadKDString("请选择参数：全额冲销法。", "IntBillWriteOffHelper_0", "tmc-cfm-common", new Object[0]);
				view.showTipNotification(message);
				return false;
			}
		}
		
		// More than one distinct loan number rejects the whole selection.
		Set loanBills = Arrays.stream(intBills).map(v -> v.getString("loanbillno")).collect(Collectors.toSet());
		if (loanBills.size() > 1) {
			String message = String.format(ResManager.loadKDString("请选择相同%s单的利息单进行冲销。", "IntBillWriteOffHelper_3", "tmc-cfm-common", new Object[0]), IntBillWriteOffHelper.getBillName(view));
			view.showTipNotification(message);
			return false;
		}
		
		// Needs at least one loaded bill; get() throws when ids match nothing.
		Date minBizDate = Arrays.stream(intBills).map(v -> v.getDate("bizdate")).min(Date::compareTo).get();
		// Looks for an unselected bill of the same loan, dated on or before the earliest selected
		// bill, that is not fully written off. For example, selected bills on day 10 and day 20
		// plus an unselected partly written-off bill on day 5 trigger the tip.
		filter = new QFilter("bizdate", "<=", minBizDate);
		filter = filter.and(new QFilter("writeoffstatus", "!=", WriteOffStatusEnum.WRITEOFF.getValue()));
		filter = filter.and(new QFilter("id", "not in", ids));
		filter = filter.and(new QFilter("loanbillno", "in", loanBills));
		boolean isExistLessDateBill = TmcDataServiceHelper.exists("cfm_interestbill", filter.toArray());
		// This check only warns; the method still returns true.
		if (isExistLessDateBill) {
			String message = ResManager.loadKDString("存在前序未冲销付息单。", "IntBillWriteOffHelper_5", "tmc-cfm-common", new Object[0]);
			view.showTipNotification(message);
		}
		return true;
	}

	/**
	 * Each bill's main organization must not use the red write-off parameter, and each bill must
	 * already be fully written off; the first failure shows a tip and returns false.
	 */
	public static boolean verifyCanUnWriteOff(IFormView view, List ids) {
		QFilter filter = new QFilter("id", "in", ids);
		DynamicObject[] intBills = TmcDataServiceHelper.load("cfm_interestbill", 
				"billstatus,writeoffstatus,org,currency,bizdate,loanbillno,datasource,creditortype,creditorg", filter.toArray());
		for (DynamicObject intBill : intBills) {
			long orgId = intBill.getDynamicObject(BatchIntBillHelper.getMainOrgFeild(intBill)).getLong("id");
			if(!verifyWriteOffParam(view, orgId)){
				return false;
			}
			String writeOffStatus = intBill.getString("writeoffstatus");
			if (!WriteOffStatusEnum.WRITEOFF.getValue().equals(writeOffStatus)) {
				String message = ResManager.loadKDString("已冲销单据才允许反冲销。", "IntBillWriteOffHelper_6", "tmc-cfm-common", new Object[0]);
				view.showTipNotification(message);
				return false;
			}
		}
		return true;
	}

	private static boolean verifyWriteOffParam(IFormView view, Long orgId) {
		boolean isRedWriteOffParam = IntBillWriteOffHelper.isRedWriteOffParam(orgId);
		if (isRedWriteOffParam) {
			String message = ResManager.loadKDString("请选择参数：全额冲销法。", "IntBillWriteOffHelper_0", "tmc-cfm-common", new Object[0]);
			view.showTipNotification(message);
			return false;
		}
		return true;
	}

	/**
	 * Consumes writeOffAmt across the accrual bills in ascending prestartdate. Once the remaining
	 * amount drops to zero or below, later bills are skipped. The accrual bills are only changed
	 * in memory here, and just the relation rows are saved.
	 */
	public static void writeOff(DynamicObject[] preInstBills, BigDecimal writeOffAmt, long batchNoId) {
		BigDecimal beforeWriteOffAmt;
		DynamicObject relation;
		List<DynamicObject> relationList = new ArrayList<>();
		List<DynamicObject> preIntBills = Arrays.stream(preInstBills)
				.sorted(Comparator.comparing(o -> o.getDate("prestartdate"))).collect(Collectors.toList());
		for (DynamicObject preIntBill : preIntBills) {
			BigDecimal noWriteOffAmt = preIntBill.getBigDecimal("nowriteoffamt");
			boolean isPreInt = PreIntOperateTypeEnum.PREINT.getValue().equals(preIntBill.getString("operatetype"));
			// PREINT bills count their open amount as positive; every other operatetype counts it
			// as negative.
			BigDecimal leftNoWriteOffAmt = isPreInt ? noWriteOffAmt : noWriteOffAmt.negate();
			if (writeOffAmt.compareTo(BigDecimal.ZERO) > 0) {
				beforeWriteOffAmt = writeOffAmt;
				BigDecimal actWriteOffAmt = beforeWriteOffAmt;
				// Example: 150 against PREINT bills open 100 and 80 gives the first bill 100,
				// leaving 50. The second bill then gets the whole 50, because 50 - 80 falls below
				// zero. A non-PREINT bill open 20 gets -20 and raises the remainder by 20.
				writeOffAmt = beforeWriteOffAmt.subtract(leftNoWriteOffAmt);
				BigDecimal preIntBillWriteOffAmt = writeOffAmt.compareTo(BigDecimal.ZERO) >= 0 ? leftNoWriteOffAmt
						: actWriteOffAmt;
				preIntBill = updatePreIntBill(preIntBill, preIntBillWriteOffAmt, true);
				relation = genWriteOffRelation(preIntBill, batchNoId, preIntBillWriteOffAmt);
				relationList.add(relation);
			}
		}
		// All relation rows are saved in a single call, which is an empty save when no bill was
		// touched.
		SaveServiceHelper.save(relationList.toArray(new DynamicObject[relationList.size()]));
	}

	/**
	 * Builds an unsaved relation row that links the batch, the accrual bill id, its currency and
	 * the amount.
	 */
	private static DynamicObject genWriteOffRelation(DynamicObject preIntBill, long batchNoId, BigDecimal writeOffAmt) {
		DynamicObject relation = TmcDataServiceHelper.newDynamicObject("cfm_instwriteoff_relation");
		relation.set("batchnoid", batchNoId);
		relation.set("preinstbillid", preIntBill.getLong("id"));
		relation.set("currency", preIntBill.getDynamicObject("currency"));
		relation.set("amount", writeOffAmt);
		return relation;
	}

	/**
	 * actPreInstAmt holds the bill's current nowriteoffamt, not actpreinstamt. Write-off mode
	 * moves the amount from nowriteoffamt to writeoffamt, and reverse mode moves it back.
	 */
	public static DynamicObject updatePreIntBill(DynamicObject preIntBill, BigDecimal actWriteOffAmt, boolean isWriteOff) {
		BigDecimal noWriteOffAmt;
		BigDecimal actPreInstAmt = preIntBill.getBigDecimal("nowriteoffamt");
		if (isWriteOff) {
			preIntBill.set("writeoffamt", preIntBill.getBigDecimal("writeoffamt").add(actWriteOffAmt));
			noWriteOffAmt = actPreInstAmt.subtract(actWriteOffAmt);
		} else {
			noWriteOffAmt = actPreInstAmt.add(actWriteOffAmt);
			preIntBill.set("writeoffamt", preIntBill.getBigDecimal("writeoffamt").subtract(actWriteOffAmt));
		}
		preIntBill.set("nowriteoffamt", noWriteOffAmt);
		// Example with actpreinstamt 100 and 100 open: writing off 30 leaves 70, which is partial,
		// and writing off 100 leaves 0, which is written off. The not-written-off status is set
		// only when the open amount is back to at least actpreinstamt and LoanBillHelper finds no
		// write-off-interest correction bills.
		if (noWriteOffAmt.compareTo(BigDecimal.ZERO) <= 0) 
			preIntBill.set("writeoffstatus", WriteOffStatusEnum.WRITEOFF.getValue());
		else if (noWriteOffAmt.compareTo(preIntBill.getBigDecimal("actpreinstamt")) >= 0
				&& !EmptyUtil.isNoEmpty(LoanBillHelper.getCorrectBills(preIntBill.getPkValue(), PreIntOperateTypeEnum.WRITEOFFINT.getValue()))) 
			preIntBill.set("writeoffstatus", WriteOffStatusEnum.NO_WRITEOFF.getValue());
		else {
			preIntBill.set("writeoffstatus", WriteOffStatusEnum.PART_WRITEOFF.getValue());
		}
		return preIntBill;
	}

	/**
	 * Gives the net open amount, where REVERSEINT bills subtract and all other types add; for
	 * example, PREINT 100 with REVERSEINT 30 gives 70.
	 */
	public static BigDecimal getTotalPreIntBillAmt(DynamicObject[] preIntBills) {
		BigDecimal noWriteOffAmt = Constants.ZERO;
		for (DynamicObject preIntBill : preIntBills) {
			if (PreIntOperateTypeEnum.REVERSEINT.getValue().equals(preIntBill.getString("operatetype"))) {
				noWriteOffAmt = noWriteOffAmt.subtract(preIntBill.getBigDecimal("nowriteoffamt"));
			} else {
				noWriteOffAmt = noWriteOffAmt.add(preIntBill.getBigDecimal("nowriteoffamt"));
			}
		}
		return noWriteOffAmt;
	}

	/**
	 * 参数cfm002是否为红冲方式（lastredsettleintdate）：true-是，false-否
	 */
	public static boolean isRedWriteOffParam(long orgId) {
		// True only when cfm002 is present and equals the lastredsettleintdate value.
		String param = CfmSysParamHelper.getAppStringParameter(orgId, "cfm002");
		return EmptyUtil.isNoEmpty(param) && LastPreIntDateEnum.lastredsettleintdate.getValue().equals(param);
	}

	/**
	 * 参数cfm006是否为true：true-是，false-否
	 */
	public static boolean isAutoRedWriteOffParam(long orgId) {
		// Only the exact string "true" counts.
		String param = CfmSysParamHelper.getAppStringParameter(orgId, "cfm006");
		return EmptyUtil.isNoEmpty(param) && StringUtils.equals(param, "true");
	}

	private static String getBillName(IFormView view) {
		String billName = ResManager.loadKDString("提款", "IntBillWriteOffHelper_1", "tmc-cfm-common", new Object[0]);
		// The view must be a ListView or the cast throws; the bond issuance form gets its own
		// label, and every other form gets the drawing label.
		if (StringUtils.equals("cfm_interestbill_bond", ((ListView)view).getBillFormId())) {
			billName = ResManager.loadKDString("债券发行", "IntBillWriteOffHelper_2", "tmc-cfm-common", new Object[0]);
		}
		return billName;
	}

	/**
	 * 回写借款单最后一次利息记提信息
	 */
	public static void writeBackLastPreIntDate(Set loanBillIds) {
		// Loads full loan bills by id, lets LoanWriteBackHelper recompute each one in memory, then
		// updates them all together.
		DynamicObject[] loanBills = TmcDataServiceHelper.load(loanBillIds.toArray(), EntityMetadataCache.getDataEntityType("cfm_loanbill"));
		for (DynamicObject loanBill : loanBills) {
			LoanWriteBackHelper.preInterestBillDo(loanBill);
		}
		SaveServiceHelper.update(loanBills);
	}
	
	/**
	 * 回写存款单最后一次记提利息日期
	 */
	public static void writeBackDepositLastPreIntDate(Set<?> loanBillIds, String depositEntifyName) {
		// 获取单据对象
		DynamicObject[] loanBills = TmcDataServiceHelper.load(loanBillIds.toArray(), EntityMetadataCache.getDataEntityType("cim_deposit"));
		// For each deposit bill, it takes the audited, non-red PREINT accrual bills of the given
		// entity, newest prestenddate first.
		for(DynamicObject loanBill : loanBills){
			// 查询存款单的利息记提单
			QFilter qFilter = new QFilter("sourcebillid", "=", loanBill.getPkValue());
			qFilter.and("operatetype", "=", PreIntOperateTypeEnum.PREINT.getValue());
			qFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
			qFilter.and("writeoffstatus", "!=", WriteOffStatusEnum.RED_WRITEOFF.getValue()); // 非红冲
			DynamicObject[] preInterests = 
					TmcDataServiceHelper.load(depositEntifyName, "id,loanbillno,operatetype,entrys,entrys.instenddate,prestenddate", 
							qFilter.toArray(), "prestenddate desc");
			// 利息记提期结束日：取最新的一期记提结束日
			Date preInstEndDate = null;
			if(EmptyUtil.isNoEmpty(preInterests)){
				// Only the newest accrual bill is used, and within it the latest non-null entry
				// instenddate.
				preInstEndDate = preInterests[0].getDynamicObjectCollection("entrys").stream()
						.map(v -> v.getDate("instenddate")).filter(v -> v != null).max(Comparator.naturalOrder()).orElse(null);
			}
			// The 1970-01-01 date serves as a marker for a missing date, so the comparisons below
			// need no null checks.
			Date minDate = DateUtils.stringToDate("1970-01-01", "yyyy-MM-dd");
			// 初始值：记提期结束日
			Date lstPreInstEndDate = preInstEndDate != null ? preInstEndDate : minDate; 
			// 接受转让的存款：由转让日计算的日期晚于当前值时取之
			if(loanBill.getBoolean("accepttransfer") && EmptyUtil.isNoEmpty(loanBill.getDate("transferdate"))){
				// For accepted transfers, a date derived from transferdate through
				// DateUtils.getLastDay replaces the accrual date only if it is later.
				Date transferDate = DateUtils.getLastDay(loanBill.getDate("transferdate"), 1);
				if(transferDate.compareTo(lstPreInstEndDate) > 0){
					lstPreInstEndDate = transferDate;
				}
			}
			// 上次收息日
			Date lstRevenueDate = Optional.ofNullable(loanBill.getDate("lastrevenuedate")).orElse(minDate);
			// 最后一次付息日，取记提期结束日、上次收息日中较大的
			Date lstPayIntDate = lstPreInstEndDate.compareTo(lstRevenueDate) >= 0 ? lstPreInstEndDate : lstRevenueDate;
			// When every source was missing, the marker turns back into null, so endpreinstdate is
			// cleared rather than set to 1970.
			lstPayIntDate = lstPayIntDate.compareTo(minDate) == 0 ? null : lstPayIntDate;
			loanBill.set("endpreinstdate", lstPayIntDate);
		}
		// 更新单据
		SaveServiceHelper.update(loanBills);
	}

	/**
	 * 利息单主组织的参数cfm004为true时返回true。
	 */
	public static boolean isAutoPreInt(DynamicObject intBill){
		// An empty or null bill returns false before any organization lookup.
		if(EmptyUtil.isEmpty(intBill)) return false;
		String mainOrgField = BatchIntBillHelper.getMainOrgFeild(intBill);
		long orgId = intBill.getDynamicObject(mainOrgField).getLong("id");
		String autoPreIntParam = CfmSysParamHelper.getAppStringParameter(orgId, "cfm004");
		return StringUtils.equals(autoPreIntParam, "true");
	}

}

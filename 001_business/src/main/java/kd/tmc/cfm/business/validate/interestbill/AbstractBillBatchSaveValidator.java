/*
 * Save-time check for batch interest or accrual bills whose source loan bills were not entered by
 * hand. validate collects the loanbillid of every entry row, but only when datasource is set and
 * not "hand" and loantype is set. It then calls validateOnWayBill, which runs two checks. The
 * first looks for other unaudited batch bills of the same business type that contain any of these
 * loans. The second looks for single interest bills on these loans that are unaudited or still
 * being confirmed. Subclasses choose the business type through isPreInt. Errors are added to the
 * bill, not thrown.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public abstract class AbstractBillBatchSaveValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		// Loads the entry rows with their loan bill ids, along with the operation and interest
		// type fields.
		List<String> selector = super.getSelector();
		selector.add("entry");
		selector.add("entry.loanbillid");
		selector.add("operateType");
		selector.add("interesttype");
		return selector;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

		for (ExtendedDataEntity intExtend : dataEntity) {
			DynamicObject intBatchBill = intExtend.getDataEntity();
			String loantype = intBatchBill.getString("loantype");
			String datasource = intBatchBill.getString("datasource");
			// A bill whose datasource is empty or "hand" skips both checks entirely.
			if (EmptyUtil.isNoEmpty(datasource) && !StringUtils.equals(datasource, "hand")) {
				// 非手工录入
				// 对非手工录入的来源单据去重判断
				if (EmptyUtil.isNoEmpty(loantype)) {
					DynamicObjectCollection batchEntryIntBills = intBatchBill.getDynamicObjectCollection("entry");
					// Holds one id per entry row, in row order, as the value list for the "in"
					// filters below.
					List<Object> loanBillIds = new ArrayList<>(batchEntryIntBills.size());
					for (DynamicObject intBill : batchEntryIntBills) {
						loanBillIds.add(intBill.getLong("loanbillid"));
					}
					this.validateOnWayBill(intExtend, loanBillIds, datasource);
				}
			}
		}
	}

	/**
	 * 非手工录入时校验来源单据是否存在在途的批量单据或结息单
	 */
	protected void validateOnWayBill(ExtendedDataEntity intExtend, List<Object> loanBillIds, String datasource) {
		// The batch-bill filter matches bills that are not audited, contain any of the same loans
		// and have the same biztype: "preint" when isPreInt is true, otherwise "loan".
		QFilter qfilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
		qfilter.and(new QFilter("entry.loanbillid", "in", loanBillIds));
		// 此校验需要区分借款和预提
		String bizType = isPreInt() ? "preint" : "loan";
		qfilter.and(new QFilter("biztype", "=", bizType));
		// A bill that already has a primary key is left out of the search, so saving it again does
		// not find itself as an in-flight batch. A new bill has no key and needs no such
		// exclusion.
		if (EmptyUtil.isNoEmpty(intExtend.getDataEntity().getPkValue())) {
			qfilter.and(new QFilter("id", "!=", intExtend.getDataEntity().getPkValue()));
		}
		String selectProperties = "entry.id,entry.loanbillid";
		// The query returns one row per entry of each matching batch bill, so entries for
		// unrelated loans in those bills come back too.
		DynamicObjectCollection batchEntryBills = QueryServiceHelper.query("cfm_intbill_batch_pre",
				selectProperties, qfilter.toArray());
		// 存在正在处理的批量预提操作，非法数据源id集合
		List<Long> illegalBillIds = new ArrayList<>();

		// Keeps only entries whose loan bill id is in this bill's list. The ids are collected so
		// their bill numbers can be looked up.
		batchEntryBills.stream().filter(v -> loanBillIds.contains(v.get("entry.loanbillid")))
				.forEach(v -> illegalBillIds.add(v.getLong("entry.loanbillid")));
		if (!CollectionUtils.isEmpty(illegalBillIds)) {
			// 存在未审核的批量预提操作
			DynamicObjectCollection loanBills = QueryServiceHelper
					.query("cfm_loanbill", "billno", new QFilter("id", "in", illegalBillIds).toArray());
			// Bill numbers are joined with a full-width comma into one message, so all clashing
			// loans are named together.
			StringJoiner sj = new StringJoiner("，");
			loanBills.stream().forEach(v -> sj.add(v.getString("billno")));
			this.addErrorMessage(intExtend, getExistOnWayDataTip(sj.toString()));
		}

		// 校验单笔结息单是否存在未审核、未确认相关单据
		QFilter ingFilter = new QFilter("sourcebillid", "in", loanBillIds);
		// An interest bill blocks the save if it is not audited, or if its confirm status is
		// waiting for confirmation or registering. The sourcebillid filter and this status filter
		// must both hold.
		QFilter statusFilter = new QFilter("billstatus", "!=",
				BillStatusEnum.AUDIT.getValue())
						.or("confirmstatus", "in",
						Arrays.asList(ConfirmStatusEnum.WAITCONFIRM.getValue(),
								ConfirmStatusEnum.REGISTRYING.getValue()));

		DynamicObjectCollection submitInterestBills = QueryServiceHelper.query("cfm_interestbill",
				"billno", new QFilter[] { ingFilter, statusFilter });
		// Any match yields a single message that lists every matching interest bill number
		// separated by commas. The wording comes from a resource object chosen by datasource.
		if (submitInterestBills.size() >= 1) {
			AbstractBizResource bizResource = new BizResourceFactory().getBizResource(datasource);
			List<String> batchBillnos = submitInterestBills.stream().map(o -> o.getString("billno"))
					.collect(Collectors.toList());
			// 根据不同数据来源，加载对应的国际化提示
			this.addErrorMessage(intExtend, String.format(bizResource.getIbSubmitOnlyoneValidator(), String.join(",", batchBillnos)));
		}
	}

	/**
	 * Builds the in-flight batch message from the joined bill numbers. The method is public and
	 * non-final, so a subclass may replace the wording.
	 */
	public String getExistOnWayDataTip(String loanNum) {
		return ResManager.loadKDString("%s存在正在处理的批量预提操作，请先完成后再操作。",
				"AbstractBillBatchSaveValidator_0", "tmc-cfm-business",
				new Object[] { loanNum });
	}


	/**
	 * 校验业务的批量预提还是批量结息
	 */
	public abstract boolean isPreInt();

}

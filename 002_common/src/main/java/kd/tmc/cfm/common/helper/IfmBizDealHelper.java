/*
 * Helpers for loans handled by a settlement center. They fill a biz-deal object's main org and its
 * fields from its contract, and check selected loans before they are pushed to the settlement
 * center. They also push a bill into a trans-handle bill and drive it through submit, audit and
 * commitifm, rolling back when audit or commitifm fails. Further helpers cancel payment on bills
 * that point to a source bill, and start a background bill match for transaction details found by
 * bank check flag. Every method is static and stateless; data moves only through the passed
 * objects and the platform services they call.
 */
package kd.tmc.cfm.common.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class IfmBizDealHelper {

    /**
     * 内部贷款-结算中心-设置贷款受理单主要组织
     * @param bizDeal
     */
    public static void setBizDealMainOrg(DynamicObject bizDeal) {
        // The creditor's primary key is used as a bd_finorginfo id. If either the creditor or the
        // finance org is absent, mainorg is left unchanged.
        DynamicObject creditor = bizDeal.getDynamicObject("creditor");
        if (EmptyUtil.isEmpty(creditor)) {
            return;
        }
        DynamicObject finorg = BusinessDataServiceHelper.loadSingleFromCache("bd_finorginfo", new QFilter[]{new QFilter("id", "=", creditor.getPkValue())});
        if (EmptyUtil.isEmpty(finorg)) {
            return;
        }
        bizDeal.set("mainorg", finorg.getDynamicObject("org"));
    }

    /**
     * 设置受理放款日历
     * 1、贷款 合同 重要字段 带入 放款信息
     * 2、结算中心 内部贷款 合同 重要字段 带入 放款信息
     * @param bizDeal 受理放款中 --- 放款信息
     */
    public static void setProjectCalendarByContract(DynamicObject bizDeal, String fields) {
        if (bizDeal == null) {
            return;
        }
        // The contract is found by bill number rather than id; when no contract matches, bizDeal
        // is left as it was.
        String contractBillno = bizDeal.getString("contractbillno");
        //加载source合同单
        DynamicObject contractBill = BusinessDataServiceHelper.loadSingle("ifm_loancontractbill",
                fields, new QFilter[]{new QFilter("billno", "=", contractBillno)});
        if (contractBill != null) {
            //设置合同日历
            String[] fieldArr = fields.split(",", -1);
            // 多值控件用专门的方法
            for (int i = 0; i < fieldArr.length; i++) {
                String field = fieldArr[i];
                Object obj = contractBill.get(field);
                // The value is read under the contract's own name before the rename, so the
                // contract's amount is written to bizDeal's contractamt.
                if ("amount".equals(field)) {
                    field = "contractamt";
                }
                // Multi-select base data arrives as rows. Each row's fbasedataid object is taken
                // out and rebuilt into a new multi-value collection for bizDeal, instead of
                // assigning the contract's collection itself.
                if (obj instanceof DynamicObjectCollection) {
                    DynamicObjectCollection srcCols = (DynamicObjectCollection) obj;
                    DynamicObject[] srcColArr = srcCols.stream().map(o -> o.getDynamicObject("fbasedataid"))
                            .toArray(DynamicObject[]::new);
                    DynamicObjectCollection targetCol = TmcDataServiceHelper.generateMultiPropValue(bizDeal, field, srcColArr);
                    bizDeal.set(field, targetCol);
                } else {
                    bizDeal.set(field, obj);
                }
            }
        }
    }
    
    
    /**
	 * 结算中心提交校验
	 * 非审核状态、债权人类型非结算中心、数据来源为内部借贷、已确认状态、已有贷款受理单的单据不能提交结算中心
	 */
	public static void validatePush2SettleCenter(IFormView view, String entityname, List<Long> selectedIds,
			BeforeDoOperationEventArgs args) {
		List<Long> billIds = selectedIds;
		QFilter billQF = new QFilter("id", "in", billIds);
		DynamicObjectCollection loans = QueryServiceHelper.query(entityname,
				"id,billno,creditortype,billstatus,datasource, confirmstatus", billQF.toArray());
		// The checks run in a fixed order: audit status, creditor type, data source, confirm
		// status, then existing biz-deal bills. Each failing check cancels the operation, shows
		// one notification listing the offending bill numbers and returns. Only the first failing
		// rule is reported, even when later rules would also fail.
		List<DynamicObject> invalidStatusDOs = loans.stream()
				.filter(o1 -> !BillStatusEnum.AUDIT.getValue().equals(o1.getString("billstatus")))
				.collect(Collectors.toList());
		if (EmptyUtil.isNoEmpty(invalidStatusDOs)) {
			args.setCancel(true);
			// 非审核状态单据不能提交结算中心
			List<String> billNos = new ArrayList<String>(invalidStatusDOs.size());
			invalidStatusDOs.forEach(d -> {
				billNos.add(d.getString("billno"));
			});
			view.showErrorNotification(String.format(
					ResManager.loadKDString("%s \u975e\u5ba1\u6838\u72b6\u6001\u7684\u5355\u636e\u4e0d\u80fd\u63d0\u4ea4\u7ed3\u7b97\u4e2d\u5fc3\u3002", "IfmBizDealHelper_0", "tmc-cfm-common"), String.join(",", billNos)));
			return;
		}
		// Every loan must have creditortype equal to the settlement-center value.
		List<DynamicObject> notSettleCenterDOs = loans.stream()
				.filter(o1 -> !CreditorTypeEnum.SETTLECENTER.getValue().equals(o1.getString("creditortype")))
				.collect(Collectors.toList());
		if (EmptyUtil.isNoEmpty(notSettleCenterDOs)) {
			args.setCancel(true);
			// 债权人类型非结算中心不能提交结算中心
			List<String> billNos = new ArrayList<String>(notSettleCenterDOs.size());
			notSettleCenterDOs.forEach(d -> {
				billNos.add(d.getString("billno"));
			});
			view.showErrorNotification(String.format(
					ResManager.loadKDString("%s \u503a\u6743\u4eba\u7c7b\u578b\u975e\u7ed3\u7b97\u4e2d\u5fc3\u4e0d\u80fd\u63d0\u4ea4\u7ed3\u7b97\u4e2d\u5fc3\u3002", "IfmBizDealHelper_1", "tmc-cfm-common"), String.join(",", billNos)));
			return;
		}

		// Loans whose datasource is IFM are rejected.
		List<DynamicObject> ifmDsDOs = loans.stream()
				.filter(o1 -> DataSourceEnum.IFM.getValue().equals(o1.getString("datasource")))
				.collect(Collectors.toList());
		if (EmptyUtil.isNoEmpty(ifmDsDOs)) {
			args.setCancel(true);
			// 来自内部借贷结算中心的的数据不能提交结算中心
			List<String> billNos = new ArrayList<String>(ifmDsDOs.size());
			ifmDsDOs.forEach(d -> {
				billNos.add(d.getString("billno"));
			});
			view.showErrorNotification(String.format(
					ResManager.loadKDString("%s \u6765\u81ea\u5185\u90e8\u501f\u8d37\u7ed3\u7b97\u4e2d\u5fc3\u7684\u6570\u636e\u4e0d\u80fd\u63d0\u4ea4\u7ed3\u7b97\u4e2d\u5fc3\u3002", "IfmBizDealHelper_2", "tmc-cfm-common"), String.join(",", billNos)));
			return;
		}
		// Loans already in the YETCONFIRM confirm status are rejected.
		List<DynamicObject> confirmDOs = loans.stream()
				.filter(o1 -> ConfirmStatusEnum.YETCONFIRM.getValue().equals(o1.getString("confirmstatus")))
				.collect(Collectors.toList());
		if (EmptyUtil.isNoEmpty(confirmDOs)) {
			args.setCancel(true);
			// 已确认状态的数据不能提交结算中心
			List<String> billNos = new ArrayList<String>(confirmDOs.size());
			confirmDOs.forEach(d -> {
				billNos.add(d.getString("billno"));
			});
			view.showErrorNotification(String
					.format(ResManager.loadKDString("%s \u5df2\u786e\u8ba4\u72b6\u6001\u4e0d\u80fd\u63d0\u4ea4\u7ed3\u7b97\u4e2d\u5fc3\u3002", "IfmBizDealHelper_3", "tmc-cfm-common"), String.join(",", billNos)));
			return;
		}

		// Downstream bills are fetched through the BOTP tracker only after all field checks pass;
		// the result is keyed by source loan id.
		Map<Long, List<BFRow>> botpMap = BFTrackerServiceHelper.findDirtTargetBills(entityname, billIds.toArray(new Long[0]));
		// The map built here goes from loan id to target entity number to target bill ids, so one
		// loan can hold several bills of the same target entity.
		Map<Long, Map<String/* 目标单userObject.id */, Set<Long>/* 目标单id集合 */>> srcId2TargetMap = new HashMap<>(16);
		// 获取目标单id, 目标单的底层对象
		for (Map.Entry<Long, List<BFRow>> entry : botpMap.entrySet()) {
			Long loanId = entry.getKey();
			List<BFRow> bfRows = entry.getValue();
			Map<String, Set<Long>> targetBillMap = srcId2TargetMap.get(loanId);
			if (targetBillMap == null) {
				targetBillMap = new HashMap<>(16);
				srcId2TargetMap.put(loanId, targetBillMap);
			}
			for (BFRow row : bfRows) {
				// A tracker row carries only a main table id, so its table define is loaded to get
				// the target entity number.
				TableDefine tdf = EntityMetadataCache.loadTableDefine(row.getId().getMainTableId());
				Set<Long> targetBillIds = targetBillMap.get(tdf.getEntityNumber());
				if (targetBillIds == null) {
					targetBillIds = new HashSet<>(10);
					targetBillMap.put(tdf.getEntityNumber(), targetBillIds);
				}
				// 如果有分单，则下游目标单有多张，需要一起取出来
				targetBillIds.add(row.getId().getBillId());
			}
		}
		List<String> billNos = new ArrayList<String>(loans.size());
		for (DynamicObject loan : loans) {
			Map<String, Set<Long>> targetMap = srcId2TargetMap.get(loan.getLong("id"));
			if(EmptyUtil.isEmpty(targetMap)){//有些借款单没有下游树状关系了，比如下游的贷款受理单被删除，因此这种情况直接跳过
				continue;
			}
			// Only ifm_bizdealbill targets block the push; other downstream entities are ignored.
			Set<Long> bizdealBillIds = targetMap.get("ifm_bizdealbill");
			if (EmptyUtil.isNoEmpty(bizdealBillIds)){
				billNos.add(loan.getString("billno"));
			}
		}
		// This last rule reports every loan that has a biz-deal bill in one notification.
		if (EmptyUtil.isNoEmpty(billNos)){
			args.setCancel(true);
			String billNoStr = String.join(",",billNos);
			view.showErrorNotification(
					String.format(ResManager.loadKDString("%s \u5df2\u7ecf\u6709\u7ed3\u7b97\u4e2d\u5fc3\u8d37\u6b3e\u53d7\u7406\u5355\uff0c\u4e0d\u80fd\u518d\u63d0\u4ea4\u7ed3\u7b97\u4e2d\u5fc3\u3002", "IfmBizDealHelper_4", "tmc-cfm-common"), billNoStr));
		}
	}
    
    
	/**
	 * 下推生成交易处理单，并依次执行提交、审核、提交内部借贷操作
	 * 
	 * @param bill
	 */
	public static void pushInnerSettlePayBill(DynamicObject bill) {
		// When the push yields no bill, nothing else happens.
		DynamicObject[] transHandle = TmcBotpHelper.push(bill, "ifm_transhandlebill");
		if (EmptyUtil.isEmpty(transHandle)) {
			return;
		}
		DynamicObject transHandleBill = transHandle[0];

		// The code rule is read with a null third argument, and the number is set on the object
		// before submit so it is saved with the bill.
		String transHandleBillNo = CodeRuleServiceHelper.readNumber("ifm_transhandlebill",
				transHandleBill, null);
		transHandleBill.set("billno", transHandleBillNo);
		OperateOption operateOption = OperateOption.create();
		// A submit failure throws with the decoded messages and no cleanup. Later steps act only
		// on the ids that submit reported as successful.
		OperationResult submitResult = TmcOperateServiceHelper.execOperate("submit",
				"ifm_transhandlebill", transHandle, operateOption);
		if (!submitResult.isSuccess()) {
			throw new KDBizException(String.join(";", TmcOperateServiceHelper.decodeErrorMsg(submitResult)));
		}
		Object[] idArr = submitResult.getSuccessPkIds().toArray();
		OperationResult auditResult = TmcOperateServiceHelper.execOperate("audit",
				"ifm_transhandlebill", idArr, operateOption);
		// When audit fails, the submitted bills are unsubmitted and then deleted before the
		// exception is thrown; the results of these two calls are not checked.
		if (!auditResult.isSuccess()) {
			TmcOperateServiceHelper.execOperate("unsubmit", "ifm_transhandlebill", idArr,
					operateOption);
			TmcOperateServiceHelper.execOperate("delete", "ifm_transhandlebill", idArr,
					operateOption);
			throw new KDBizException(String.join(";", TmcOperateServiceHelper.decodeErrorMsg(auditResult)));
		}

		OperationResult conmmitfmResult = TmcOperateServiceHelper.execOperate("commitifm",
				"ifm_transhandlebill", idArr, operateOption);
		// When commitifm fails, the bills are unaudited first and then deleted, undoing the steps
		// in reverse order.
		if (!conmmitfmResult.isSuccess()) {
			TmcOperateServiceHelper.execOperate("unaudit", "ifm_transhandlebill", idArr,
					operateOption);
			TmcOperateServiceHelper.execOperate("delete", "ifm_transhandlebill", idArr,
					operateOption);
			throw new KDBizException(String.join(";", TmcOperateServiceHelper.decodeErrorMsg(conmmitfmResult)));
		}

		// The bankcheckflag of a matching trans-handle bill is copied back to the source bill,
		// which is then persisted with update.
		DynamicObject payBill = QueryServiceHelper.queryOne("ifm_transhandlebill", "bankcheckflag", new QFilter[] {new QFilter("id","in",idArr)});
		if(EmptyUtil.isNoEmpty(payBill)) {
			bill.set("bankcheckflag",payBill.getString("bankcheckflag"));
			SaveServiceHelper.update(bill);
		}
	}

	/**
	 * Runs canclepay on every entityName bill whose sourcebillid equals this bill's id. A null
	 * bill, or one with no such bills, causes no action.
	 */
	public static void deleteInnerSettlePayRec(DynamicObject billDyn, String entityName) {
		if (EmptyUtil.isEmpty(billDyn)) {
			return;
		}
		List<Object> targetList = QueryServiceHelper.queryPrimaryKeys(entityName, 
		new QFilter[] {new QFilter("sourcebillid","=",billDyn.getLong("id"))}, null, -1);
		if (CollectionUtils.isEmpty(targetList)) {
			return;
		}
		// The operation result is not inspected here.
		TmcOperateServiceHelper.execOperate("canclepay", entityName, targetList.toArray(), OperateOption.create());
	}
	
	/**
	 * Runs the bei_intelpay matchbill operation for ifm_transdetail rows with datasource fromifm
	 * whose bankcheckflag is one of the given flags. A null or empty set returns at once.
	 */
	public static void matchPayBillByBankCheckFlag(Set<String> bankCheckFlags) {
		if (EmptyUtil.isEmpty(bankCheckFlags)) {
			return;
		}
		
		// Empty flags are dropped before they form the in filter.
		List<String> bks = bankCheckFlags.stream().filter(s -> EmptyUtil.isNoEmpty(s)).collect(Collectors.toList());
		QFilter detailQF = new QFilter("datasource", "=", "fromifm");
		detailQF.and(new QFilter("bankcheckflag", "in", bks));
		DynamicObjectCollection details = QueryServiceHelper.query("ifm_transdetail", "id", detailQF.toArray());
		if (details == null) {
			return;
		}
		List<Object> detailids = (List) details.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
		// The match runs once on a pool thread with the request context carried over, so the
		// caller does not wait for it; execOperateWithoutThrow is used inside the task.
		ThreadPools.executeOnceIncludeRequestContext("matchbillintelpay",() -> {
			TmcOperateServiceHelper.execOperateWithoutThrow("matchbill", "bei_intelpay", detailids.toArray(), OperateOption.create());	
		});
		
	}
	
	
}

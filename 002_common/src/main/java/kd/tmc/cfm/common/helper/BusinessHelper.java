/*
 * Static helpers for loan, investment and lease bills. They set or clear a bill's confirmation
 * fields and, through DealBotpRelationHelper, its relation to the counterpart bill. They decide
 * whether a bill confirms itself automatically, from the counterparty type, the entity name and
 * the fund org's parameters. They also find the apply bill a contract came from. The
 * checkTargetBills methods use the business-flow tracker to list downstream bills that still
 * exist: they skip entity-specific exemptions in checkForYkx and checkForSettle, and gather each
 * entity's part from findExistBillsMsg. An empty result means nothing downstream remains.
 */
package kd.tmc.cfm.common.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.cfm.common.enums.AutoConfirmParamEnum;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BusinessHelper {
	private static Log logger = LogFactory.getLog(BusinessHelper.class);
	/**
	 * 确认操作编码
	 */
	public static final String OP_CONFIRM = "businessconfirm";
	
	/**
	 * 删除下推的收款单、付款单
	 */
	public static void delPushRecPayBill(DynamicObject data) {
		// The tracker maps each downstream entity name to the ids of the bills pushed from this
		// one.
		Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills(data.getDynamicObjectType().getName(), new Long[]{data.getLong("id")});
		botpMap.forEach((entity, id) -> {
			// Only receipt and payment bills are deleted; any other downstream entity in the map
			// is left alone.
			if("cas_recbill".equals(entity) || "cas_paybill".equals(entity)) {
				// Each matching entity's delete runs in its own new transaction from
				// TX.requiresNew, apart from the caller's transaction, and the handle closes when
				// the block ends.
				try (TXHandle tx = TX.requiresNew()) {
					OperateOption operateOption = OperateOption.create();
					// This option variable travels with the delete operation so the operation's
					// plugins can read it.
					operateOption.setVariableValue("isdelbypaysche", "1");
					TmcOperateServiceHelper.execOperate("delete", entity, id.toArray(), operateOption);
				}
			}
		});
	}
	
	/**
	 * 填充确认信息
	 * @param data 单据对象
	 */
	public static void fillConfirmInfo(DynamicObject data) {
		// Only the in-memory fields change here; saving the bill is left to the caller, while the
		// relation is created by the helper call below.
		data.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());
		//修改单据单据状态为确认态
		String entityName = data.getDynamicObjectType().getName();
		//创建送往单据关联关系
		DealBotpRelationHelper.creatOppositeBotpRelation(entityName, data.getLong("id"));
		//设置确认人、确认时间
		data.set("confirmer", RequestContext.get().getCurrUserId());
		// Confirmer and time are stamped together, so the two fields always describe the same
		// confirmation.
		data.set("confirmtime", DateUtils.getCurrentTime());
	}

	/**
	 * 清除确认信息
	 * @param data 单据对象
	 */
	public static void clearConfirmInfo(DynamicObject data) {
		// Undoes fillConfirmInfo: the status goes back to waiting, the counterpart relation is
		// deleted and the confirmer fields are emptied.
		data.set("confirmstatus", ConfirmStatusEnum.WAITCONFIRM.getValue());
		//把关联关系删除
		String entityName = data.getDynamicObjectType().getName();
		DealBotpRelationHelper.deleteOppositeBotpRelation(entityName, data.getLong("id"));
		//清空确认人、确认时间
		data.set("confirmer", null);
		data.set("confirmtime", null);
	}

	/**
	 * 清除确认信息
	 * @param data 单据对象
	 */
	public static void clearConfirmInfoForUnAudit(DynamicObject data) {
		// Same steps as clearConfirmInfo, but it writes the REGISTRYING status instead of the
		// waiting status.
		data.set("confirmstatus", ConfirmStatusEnum.REGISTRYING.getValue());
		//把关联关系删除
		String entityName = data.getDynamicObjectType().getName();
		DealBotpRelationHelper.deleteOppositeBotpRelation(entityName, data.getLong("id"));
		//清空确认人、确认时间
		data.set("confirmer", null);
		data.set("confirmtime", null);
	}

	/**
	 * 清除确认信息
	 * @param data 单据对象
	 */
	public static void clearConfirmInfoForBack(DynamicObject data) {
		// Unlike the other clear methods, this one leaves the counterpart relation in place and
		// only marks the bill returned.
		data.set("confirmstatus", ConfirmStatusEnum.YETRETURN.getValue());
		//清空确认人、确认时间
		data.set("confirmer", null);
		data.set("confirmtime", null);
	}

	/**
	 * 清除驳回理由
	 * @param data 单据对象
	 */
	public static void clearReturnreason(DynamicObject data) {
		data.set("returnreason", null);
	}

	/**
	 * 根据借款合同查询放款申请
	 * @param loanContractBill 借款合同
	 * @return 放款申请
	 */
	@Deprecated
	public static DynamicObject getLoanApplyBill(DynamicObject loanContractBill){
		// The source is always looked up as if the bill were a cfm_loancontractbill with a
		// cfm_loan_apply source, whatever the bill's real entity is.
		return TmcBotpHelper.getSourceBill("cfm_loancontractbill", loanContractBill.getPkValue(), "cfm_loan_apply");
	}

	/**
	 * 根据借款对象获取借款申请单
	 * @param loanContractBill 借款对象
	 * @param loanEntityName 借款对象实体
	 * @return 借款申请单
	 */
	public static DynamicObject getLoanApplyBill(DynamicObject loanContractBill, String loanEntityName) {
		// A null or empty bill yields null before any lookup.
		if (EmptyUtil.isEmpty(loanContractBill)) {
			return null;
		}
		String applyName = "cfm_loan_apply";
		String loanContractEntity = null;
		// Chooses the contract entity and apply entity used for the source lookup. For example,
		// "fl_receiptbill" searches fl_leasecontractbill for a fl_financelease_apply source,
		// "cim_invest_loanbill" searches cim_invest_contract, and any unlisted name falls back to
		// cfm_loancontractbill.
		if ("cfm_loancontractbill".equals(loanEntityName) || "cim_invest_contract".equals(loanEntityName)) {
			loanContractEntity = loanEntityName;
		} else if ("fl_receiptbill".equals(loanEntityName) || "fl_leasecontractbill".equals(loanEntityName)) {
			loanContractEntity = "fl_leasecontractbill";
			applyName = "fl_financelease_apply";
		} else if ("cim_invest_loanbill".equals(loanEntityName)) {
			loanContractEntity = "cim_invest_contract";
		} else {
			loanContractEntity = "cfm_loancontractbill";
		}
		DynamicObject apply = TmcBotpHelper.getSourceBill(loanContractEntity, loanContractBill.getPkValue(), applyName);
		// Only for investment contracts: when no tracked source exists, the apply is read from the
		// loanapply field of the cfm_loancontractbill that has the same primary key.
		if (EmptyUtil.isEmpty(apply) && "cim_invest_contract".equals(loanContractEntity)) {
			//取借款合同上的借款申请
			DynamicObject contractBill = TmcDataServiceHelper.loadSingle("cfm_loancontractbill", "loanapply", new QFilter[]{new QFilter("id", "=", loanContractBill.getPkValue())});
			if (EmptyUtil.isEmpty(contractBill) || EmptyUtil.isEmpty(contractBill.getDynamicObject("loanapply"))) {
				return null;
			}
			DynamicObject applyF7 = contractBill.getDynamicObject("loanapply");
			// An apply loaded by this fallback carries only id, billno and creditlimit.
			apply = TmcDataServiceHelper.loadSingle("cfm_loan_apply", "id,billno,creditlimit", new QFilter[]{new QFilter("id", "=", applyF7.getPkValue())});
		}
		return apply;
	}
	
	/**
	 * 当前单据是否自动确认
	 * @param data
	 * @return
	 */
	public static boolean isAutoConfirm(DynamicObject data) {
		//是否外部单位交易
		boolean isAuto = isOutGroup(data);
		// A counterparty outside the group confirms automatically, before any entity or parameter
		// check.
		if(isAuto) return true;
		//判断是否参数自动确认
		String entityName = data.getDataEntityType().getName();
		// Reached only for inner or settlement-centre counterparties, so contracts of that kind
		// never confirm automatically.
		if(CfmEntityEnum.CONTRACTBILL.getValue().equals(entityName)
				|| CfmEntityEnum.INVEST_CONTRACT.getValue().equals(entityName))
			return false; //借款合同不自动确认
		// Lease bills always confirm automatically once past the counterparty check.
		if("fl_leasecontractbill".equals(entityName)
				|| "fl_leasecontractbill_init".equals(entityName)
				|| "fl_receiptbill".equals(entityName)
				|| "fl_rentpaybill".equals(entityName))
			return true;
		//参数自动确认操作
		String dataSource = data.getString("datasource");
		// The fund org field depends on the data source, and the org must be present because its
		// id is read with no null check.
		String orgFieldName = CfmBillCommonHelper.getFundOrgFieldName(dataSource, false);
		DynamicObject org = data.getDynamicObject(orgFieldName);
		Set<String> autoOps = new HashSet<>(5);
		// Bills with the INVEST source read parameter cfm001, and every other source reads cim001.
		if(DataSourceEnum.INVEST.getValue().equals(dataSource)) {
			autoOps.addAll(CfmSysParamHelper.getParameterComboxs(org.getLong("id"), "cfm001"));
		}else {
			autoOps.addAll(CfmSysParamHelper.getParameterComboxs(org.getLong("id"), "cim001"));
		}
		//展期单参数自动确认
		if((CfmEntityEnum.INVEST_EXTENDBILL.getValue().equals(entityName) || CfmEntityEnum.EXTENDBILL.getValue().equals(entityName))
			&& autoOps.contains(AutoConfirmParamEnum.EXTEND.getValue())) isAuto = true;
		//贷款参数自动确认
		else if((CfmEntityEnum.INVEST_LOANBILL.getValue().equals(entityName) || CfmEntityEnum.LOANBILL.getValue().equals(entityName))
				&& autoOps.contains(AutoConfirmParamEnum.LOAN.getValue())) isAuto = true;
		//结息参数自动确认
		else if((CfmEntityEnum.INVEST_INTERESTBILL.getValue().equals(entityName) || CfmEntityEnum.INTERESTBILL.getValue().equals(entityName))
				&& autoOps.contains(AutoConfirmParamEnum.INTEREST.getValue())) isAuto = true;
		//还款参数自动确认
		else if((CfmEntityEnum.INVEST_REPAYBILL.getValue().equals(entityName) || CfmEntityEnum.REPAYMENTBILL.getValue().equals(entityName))
				&& autoOps.contains(AutoConfirmParamEnum.REPAY.getValue())) isAuto = true;
		//预提利息参数自动确认
		else if((CfmEntityEnum.PREINTERESTBILL.getValue().equals(entityName) || CfmEntityEnum.CIM_PREINTERESTBILL.getValue().equals(entityName))
				&& autoOps.contains(AutoConfirmParamEnum.PREINTEREST.getValue())) isAuto = true;
		// Example: a loan bill whose org's options include the LOAN value returns true. An entity
		// missing from the chain, or one whose option is not ticked, keeps false.
		return isAuto;
	}
	
	/**
	 * 判断是否相同互相确认的来源
	 * @param entityName
	 * @param dataSource
	 * @return
	 */
	public static boolean isSameSource(String entityName, String dataSource) {
		// True only when the data source and the entity belong to the same side: INVEST with one
		// of the five invest entities, or CFM with one of the five cfm entities. Pre-interest
		// bills and a null source give false.
		boolean isSame = false;
		if((DataSourceEnum.INVEST.getValue().equals(dataSource)) 
				&& ( CfmEntityEnum.INVEST_CONTRACT.getValue().equals(entityName)
						|| CfmEntityEnum.INVEST_EXTENDBILL.getValue().equals(entityName)
						|| CfmEntityEnum.INVEST_LOANBILL.getValue().equals(entityName)
						|| CfmEntityEnum.INVEST_INTERESTBILL.getValue().equals(entityName)
						|| CfmEntityEnum.INVEST_REPAYBILL.getValue().equals(entityName))) {
				isSame = true;
		} else if((DataSourceEnum.CFM.getValue().equals(dataSource))
				&& (CfmEntityEnum.CONTRACTBILL.getValue().equals(entityName)
						|| CfmEntityEnum.EXTENDBILL.getValue().equals(entityName)
						|| CfmEntityEnum.LOANBILL.getValue().equals(entityName)
						|| CfmEntityEnum.INTERESTBILL.getValue().equals(entityName)
						|| CfmEntityEnum.REPAYMENTBILL.getValue().equals(entityName))) {
				isSame = true;
		}
		return isSame;
	} 
	
	/**
	 * 检查结算资金的单据是否存在
	 * @param entityName
	 * @param billId
	 * @return
	 */
	public static String checkTargetBills(String entityName, Long billId) {
		return checkTargetBills(entityName, billId, null);
	}
	
	/**
	 * 检查结算资金的单据是否存在
	 * @param entityName
	 * @param billId
	 * @return
	 */
	public static String checkTargetBills(String entityName, Long billId, Map<String, QFilter> filterMap) {
		// The empty key selects the resource whose texts build the header and the detail lines.
		AbstractBizResource bizResource = new BizResourceFactory().getBizResource("");
		StringBuilder msg = new StringBuilder();
		//检查下游的单据是否存在
		Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills(entityName, new Long[] {billId});
		// A null or empty tracker map skips straight to the counterpart check.
		if(botpMap != null && botpMap.size() > 0) {
			for(Map.Entry<String, HashSet<Long>> entry : botpMap.entrySet()) {
				String key = entry.getKey();
				HashSet<Long> targetBillIds = entry.getValue();
				//结息生成应付利息，应付利息生成的是交易处理，此种情况结息单删除时不需要校验
				if(StringUtils.equals(entityName, "ifm_interestbill") && StringUtils.equals(key, "ifm_transhandlebill")) {
					continue;
				}
				// checkForYkx may remove ids from targetBillIds in place. Because of the
				// short-circuit, checkForSettle runs only when checkForYkx returns false.
				if(checkForYkx(filterMap,key,targetBillIds) || checkForSettle(key, entityName, billId)) {
					continue;
				}
				// An extra filter is picked per downstream entity name; a null filterMap means no
				// extra filter.
				QFilter filter = null == filterMap ? null : filterMap.get(key);
				String existBillsMsg = findExistBillsMsg(key, targetBillIds, filter);
				msg.append(existBillsMsg);
			}
		} 
		//检查下游的资金付款、收款单
		String otherSideEntityName = getOtherSideEntityName(entityName);
		if(!StringUtils.isBlank(otherSideEntityName)) {
			botpMap = BFTrackerServiceHelper.findTargetBills(otherSideEntityName, new Long[] {billId});
			if(botpMap != null && botpMap.size() > 0) {
				HashSet<Long> payBillIds = botpMap.get(CfmEntityEnum.CAS_PAYBILL.getValue());
				QFilter filter = null == filterMap ? null : filterMap.get(CfmEntityEnum.CAS_PAYBILL.getValue());
				if(payBillIds != null && payBillIds.size() > 0) {
					String existBillsMsg = findExistBillsMsg(CfmEntityEnum.CAS_PAYBILL.getValue(), payBillIds, filter);
					msg.append(existBillsMsg);
				}
				HashSet<Long> recBillIds = botpMap.get(CfmEntityEnum.CAS_RECBILL.getValue());
				filter = null == filterMap ? null : filterMap.get(CfmEntityEnum.CAS_RECBILL.getValue());
				if(recBillIds != null && recBillIds.size() > 0) {
					String existBillsMsg = findExistBillsMsg(CfmEntityEnum.CAS_RECBILL.getValue(), recBillIds, filter);
					msg.append(existBillsMsg);
				}
			}
		}
		if(msg.length() > 0) {
			// The header is added once, and only when at least one detail was found.
			msg.insert(0, bizResource.getExistTargetBillError());
		}
		return msg.toString();
	}
	
	/**
	 * 校验存在业务单据下游是否存在单据
	 * @param targetEntityName
	 * @param targetBillIds
	 * @return
	 */
	public static String findExistBillsMsg(String targetEntityName, HashSet<Long> targetBillIds, QFilter filter) {
		// Limits the query to the given ids, narrowed by the optional extra filter when it is
		// present.
		QFilter qfilter = new QFilter("id", "in", targetBillIds);
		if(EmptyUtil.isNoEmpty(filter)) {
			qfilter.and(filter);
		}
		DynamicObjectCollection query = QueryServiceHelper.query(targetEntityName, "billno", new QFilter[] {qfilter});
		if(query != null && query.size() > 0) {
			List<String> billnos = query.stream().map(v -> v.getString("billno")).collect(Collectors.toList());
			// The entity's localized display name labels the message, falling back to the raw
			// entity name when blank.
			String targetBillName = EntityMetadataCache.getDataEntityType(targetEntityName).getDisplayName().getLocaleValue();
			if(StringUtils.isBlank(targetBillName)) {
				targetBillName = targetEntityName;
			}
			// The template gets the name and the bill numbers joined by commas, for example
			// "B1,B2". When no row matches, an empty string is returned and nothing is appended.
			return String.format(new BizResourceFactory().getBizResource("").getExistTargetBillDetail(), targetBillName, String.join(",", billnos));
		}
		return "";
	}
	
	/**
	 * 获取另一个关联单据的名称
	 * @param entityName
	 * @return
	 */
	private static String getOtherSideEntityName(String entityName) {
		// Pairs each cfm entity with its invest counterpart in both directions. An unmapped name
		// gives "", which the caller treats as blank and skips.
		String otherEntityName = "";
		if(CfmEntityEnum.CONTRACTBILL.getValue().equals(entityName)) {
			otherEntityName = CfmEntityEnum.INVEST_CONTRACT.getValue();
		} else if(CfmEntityEnum.INVEST_CONTRACT.getValue().equals(entityName)) {
			otherEntityName = CfmEntityEnum.CONTRACTBILL.getValue();
		} else if(CfmEntityEnum.EXTENDBILL.getValue().equals(entityName)) {
			otherEntityName = CfmEntityEnum.INVEST_EXTENDBILL.getValue();
		} else if(CfmEntityEnum.INVEST_EXTENDBILL.getValue().equals(entityName)) {
			otherEntityName = CfmEntityEnum.EXTENDBILL.getValue();
		} else if(CfmEntityEnum.LOANBILL.getValue().equals(entityName)) {
			otherEntityName = CfmEntityEnum.INVEST_LOANBILL.getValue();
		} else if(CfmEntityEnum.INVEST_LOANBILL.getValue().equals(entityName)) {
			otherEntityName = CfmEntityEnum.LOANBILL.getValue();
		} else if(CfmEntityEnum.INTERESTBILL.getValue().equals(entityName)) {
			otherEntityName = CfmEntityEnum.INVEST_INTERESTBILL.getValue();
		} else if(CfmEntityEnum.INVEST_INTERESTBILL.getValue().equals(entityName)) {
			otherEntityName = CfmEntityEnum.INTERESTBILL.getValue();
		} else if(CfmEntityEnum.REPAYMENTBILL.getValue().equals(entityName)) {
			otherEntityName = CfmEntityEnum.INVEST_REPAYBILL.getValue();
		} else if(CfmEntityEnum.INVEST_REPAYBILL.getValue().equals(entityName)) {
			otherEntityName = CfmEntityEnum.REPAYMENTBILL.getValue();
		}
		return otherEntityName;
	}
	
	/**
	 * 获取基础资料多语言
	 * @param obj
	 * @param prop
	 * @return
	 */
	public static String getLocalValue(DynamicObject obj, String prop) {
		// Never returns null: a null object or property gives "", and a blank locale value falls
		// back to the plain string value.
		if (EmptyUtil.isEmpty(obj) || EmptyUtil.isEmpty(prop)) {
			return "";
		}
		String localeValue = obj.getLocaleString(prop).getLocaleValue();
		if (EmptyUtil.isEmpty(localeValue)) {
			String value = obj.getString(prop);
			return EmptyUtil.isEmpty(value) ? "" : value;
		}
		return localeValue;
	}

	/**
	 * 检查结算资金的单据是否存在
	 * @param entityName 来源单据名称
	 * @param billId 来源单据id
	 * @param bizResource 国际化内容
	 * @return 错误信息
	 */
	public static String checkTargetBillsInnerLoan(String entityName, Long billId, AbstractBizResource bizResource) {
		return checkTargetBillsInnerLoan(entityName, billId, bizResource, null);
	}
	
	/**
	 * 检查结算资金的单据是否存在
	 * @param entityName 来源单据名称
	 * @param billId 来源单据id
	 * @param bizResource 国际化内容
	 * @return 错误信息
	 */
	public static String checkTargetBillsInnerLoan(String entityName, Long billId, AbstractBizResource bizResource, Map<String, QFilter> filterMap) {
		// Unlike checkTargetBills, the caller supplies the resource, there is no settlement-centre
		// exemption and no counterpart check, and filterMap is consulted only through checkForYkx.
		StringBuilder msg = new StringBuilder();
		//检查下游的单据是否存在
		Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills(entityName, new Long[] {billId});
		if(botpMap != null && botpMap.size() > 0) {
			for(Map.Entry<String, HashSet<Long>> entry : botpMap.entrySet()) {
				String billName = entry.getKey();
				String key = entry.getKey();
				HashSet<Long> targetBillIds = entry.getValue();
				// Downstream receipt-transfer and transaction-handling bills never block here.
				if ("ifm_rectransbill".equals(billName) || "ifm_transhandlebill".equals(billName)) {
					continue;
				}
				if(checkForYkx(filterMap,key,targetBillIds)) {
					continue;
				}
				// The extra filters in filterMap are not applied to this query.
				String existBillsMsg = findExistBillsMsg(key, targetBillIds, null);
				msg.append(existBillsMsg);
			}
		} 
		if(msg.length() > 0) {
			msg.insert(0, bizResource.getExistTargetBillError());
		}
		return msg.toString();
	}

	/**
	 * 预提利息生成的摊销单与利息单特殊处理检查
	 *
	 * @param filterMap
	 * @param entityName
	 * @param targetBillIds
	 * @return
	 */
	private static boolean checkForYkx(Map<String, QFilter> filterMap, String entityName, HashSet<Long> targetBillIds) {
		//是预提模块调用此方法
		if(filterMap != null && filterMap.containsKey("ykx")){
			// 只有是利息单时才需要特殊处理
			if(!CfmEntityEnum.isInterestBill(entityName)){
				// Under the "ykx" marker, only interest-bill targets get special treatment; other
				// entities are checked normally.
				return false;
			}
			//查询摊销单生成的pushType为预提利息的利息单并排除掉，其余的利息单一律校验。
			QFilter qFilter = new QFilter("id", "in", targetBillIds);
			// Finds the targets whose category is PREPAYINT and removes them from the caller's own
			// set. Example: ids {1,2,3} with 2 pre-paid leaves {1,3}, returns false, and the
			// caller reports bills 1 and 3.
			qFilter.and(new QFilter("instbillctg", "=",InterestbillctgEnum.PREPAYINT.getValue()));
			DynamicObjectCollection interestBills = QueryServiceHelper.query(entityName, "id", qFilter.toArray());
			if (EmptyUtil.isNoEmpty(interestBills)) {
				for (DynamicObject interestBill : interestBills) {
					targetBillIds.remove(interestBill.getLong("id"));
				}
			}
			// When every target was a pre-paid interest bill, the set is empty and the caller
			// skips the entity.
			return targetBillIds.isEmpty();
		}
		// Without the "ykx" key nothing is exempted; the QFilter stored under that key is never
		// read here.
		return false;
	}

	/**
	 * 结息单带过来的结算中心的资金单据，那么允许反审核结息单后删除
	 *
	 * @param key
	 * @param entityName
	 * @param billId
	 * @return
	 */
	private static boolean checkForSettle(String key, String entityName, Long billId) {
		// Exempts only these five settlement or journal entities. Each call queries the source
		// bill once, so a map with several such entities queries it several times.
		List<String> checkBills = Arrays.asList("cas_recbill","cas_paybill","ifm_transhandlebill",
				"ifm_rectransbill","cas_bankjournal");
		if(!checkBills.contains(key)){
			return false;
		}
		DynamicObject bill = QueryServiceHelper.queryOne(entityName, "creditortype", new QFilter[] {
				new QFilter("id","=",billId)});
		// A source bill whose creditor type is settlecenter lets these downstream bills remain.
		if( null != bill && StringUtils.equals(bill.getString("creditortype"), "settlecenter")){
			return true;
		}
		return false;
	}

	/**
	 * 是否外部单位交易
	 * @param data
	 * @return
	 */
	public static boolean isOutGroup(DynamicObject data) {
		// Defaults to outside the group. INVEST bills read the debtor type, and any other bill
		// reads the creditor type. Example: a non-INVEST bill with a settlement-centre creditor
		// gives false, while an INVEST bill with a settlement-centre debtor stays true.
		boolean isOutGroup = true;
		if(DataSourceEnum.INVEST.getValue().equals(data.getString("datasource"))) {
			String debtorType = data.getString("debtortype");
			if(CreditorTypeEnum.INNERUNIT.getValue().equals(debtorType)) {
				isOutGroup = false;
			} 
		} else {
			String creditorType = data.getString("creditortype");
			if(CreditorTypeEnum.INNERUNIT.getValue().equals(creditorType)) {
				isOutGroup = false;
			} else if(CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
				isOutGroup = false;
			}
		}
		return isOutGroup;
	}

	/**
	 * 获取分录上的单据id列表
	 * @param colls
	 * @param field
	 * @return
	 */
	public static Set<Long> getEntryBillIds(DynamicObjectCollection colls, String field) {
		// Empty input returns a new empty set rather than null.
		Set<Long> billIds = new HashSet<>();
		if (EmptyUtil.isEmpty(colls) || EmptyUtil.isEmpty(field)) {
			return billIds;
		}
		//分录字段对应的对象不为空的id记下来
		billIds = colls.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject(field)))
				.map(o -> o.getDynamicObject(field).getLong("id")).collect(Collectors.toSet());;
		return billIds;
	}

	/**
	 * 获取单据币种的金额精度
	 * @param currency 币种
	 * @return 金额精度
	 */
	public static int getCurrencyPresion(DynamicObject currency) {
		// A missing currency defaults to 2 decimal places.
		return EmptyUtil.isNoEmpty(currency) ? currency.getInt("amtprecision") : 2;
	}

}

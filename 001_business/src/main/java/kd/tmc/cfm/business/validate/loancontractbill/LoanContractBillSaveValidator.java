/*
 * Checks loan contract bills before saving, and adds an error message to a bill for each rule it
 * breaks rather than stopping at the first one. For each bill, the batch validate method runs four
 * stages in order: the amount ceiling, basic field rules, floating-rate settings and, when a
 * financing product is set, the product and credit-limit rules. Each stage reads the bill's
 * DynamicObject on its own and reports through addErrorMessage, so an early return inside one
 * stage never skips the later stages. The string from getOpVatidateName switches the submit-only
 * checks on or off.
 */
package kd.tmc.cfm.business.validate.loancontractbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.AmountProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.model.CreditLimitF7ResBean;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.resource.TmcBizResource;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanContractBillSaveValidator extends AbstractTmcBizOppValidator {

	//校验所需字段
	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("loantype");
		selector.add("lendernature");
		selector.add("debtor");
		selector.add("debtortype");
		selector.add("textdebtor");
		selector.add("interesttype");
		selector.add("interestrate");
		selector.add("isclientloan");
		selector.add("clientorg");
		selector.add("repaymentway");
		selector.add("stageplan");
		selector.add("bizdate");
		selector.add("startdate");
		selector.add("enddate");
		selector.add("islimitclause");
		selector.add("limitclauseexplain");
		selector.add("rateadjuststyle");
		selector.add("ratesign");
		selector.add("ratefloatpoint");
		selector.add("rateadjuststyle");
		selector.add("rateadjustdate");
		selector.add("rateadjustcycle");
		selector.add("rateadjustcycletype");
		selector.add("datasource");
		selector.add("loantype");
		selector.add("loaneracctbank");
		selector.add("accountbank");
		selector.add("productfactory");
		selector.add("iscallint");
		selector.add("referencerate");
		selector.add("settleintmode");
		selector.add("workcalendar");

		selector.add("creditlimit");
		selector.add("creditorg");
		selector.add("creditor");
		selector.add("textcreditor");
		selector.add("debtortype");
		selector.add("debtor");
		selector.add("textdebtor");

		//银团合同
		selector.add("banksyndicate_entry");
		//供应链合同
		selector.add("supplychainfin_entry");
		//贸融合同
		selector.add("tradefin_entry");
		//贸融分录
		selector.add("e_tf_relatebillno");
		//供应链分录
		selector.add("e_sc_coreenterprise");
		selector.add("e_bankrole");
		selector.add("e_bank");
		selector.add("e_shareamount");
		selector.add("basis");
		selector.add("term");
		selector.add("finproduct");

		return selector;
	}

	/**
	 * 逐个单据执行校验
	 * @param extendedDataEntities
	 * @throws KDBizException
	 */
	public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
		// Runs over the inherited dataEntities collection, and each bill goes through all four
		// stages in order, so one bill can collect messages from several stages.
		for (ExtendedDataEntity dataEntity : dataEntities) {
			// 检查是否超过最大值
			checkAmountMaxValue(dataEntity);
			// 基础校验
			validate(dataEntity);
			// 浮动利率校验
			validateFloatRate(dataEntity);
			// 融资模型业务校验
			validateWithProductFactory(dataEntity);
		}
	}

	/**
	 * 校验操作-保存
	 */
	protected String getOpVatidateName(){
		return "save";
	}

	/**
	 * Basic rules covering creditor type against loan type, the creditor org for the invest
	 * source, contract amount, date order and whether the loan application already has a contract.
	 * The resource object chosen by datasource supplies the wording of the date messages.
	 */
	protected void validate(ExtendedDataEntity dataEntity) {
		DynamicObject contractBill = dataEntity.getDataEntity();
		String dataSource = contractBill.getString("datasource");
		AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);

		//校验债权人类型：普通贷款和银团贷款-不能为内部单位、客商或其他；委托贷款和企业往来-不能为银行、非银行金融机构或结算中心
		String loanType = contractBill.getString("loantype");
		String creditorType = contractBill.getString("creditortype");
		// Ordinary and syndicated loans reject inner-unit, customer and other creditors, while
		// entrusted loans and inter-company lending reject bank, non-bank financial and
		// settlement-centre creditors. Other loan types are not checked here.
		if(LoanTypeEnum.BANKLOAN.getValue().equals(loanType) || LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)){
			if(CreditorTypeEnum.INNERUNIT.getValue().equals(creditorType) || CreditorTypeEnum.CUSTOM.getValue().equals(creditorType) || CreditorTypeEnum.OTHER.getValue().equals(creditorType))  {
				addErrorMessage(dataEntity, ResManager.loadKDString("借款类型为普通贷款或银团贷款，债权人类型不能为内部单位、客商或其他。", "LoanContractBillSaveValidator_25", "tmc-cfm-business", new Object[0]));
			}
		}else if(LoanTypeEnum.ENTRUSTLOAN.getValue().equals(loanType) || LoanTypeEnum.LINKLEND.getValue().equals(loanType)){
			if(CreditorTypeEnum.BANK.getValue().equals(creditorType) || CreditorTypeEnum.FINORG.getValue().equals(creditorType)
					|| CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
				addErrorMessage(dataEntity, ResManager.loadKDString("借款类型为委托贷款或企业往来，债权人类型不能为银行、非银行金融机构或结算中心。", "LoanContractBillSaveValidator_26", "tmc-cfm-business", new Object[0]));
			}
		}

		//校验投资公司不能为空
		if(DataSourceEnum.INVEST.getValue().equals(dataSource) && EmptyUtil.isEmpty(contractBill.getDynamicObject("creditorg"))){
			addErrorMessage(dataEntity, ResManager.loadKDString("贷款合同对应的债权人必填。", "LoanContractBillSaveValidator_27", "tmc-cfm-business", new Object[0]));
		}

		//校验债权人类型：结算中心
		if(CreditorTypeEnum.SETTLECENTER.getValue().equals(contractBill.getString("creditortype")) && contractBill.getDataEntityType().getName().equals("cfm_loancontractbill")){
			addErrorMessage(dataEntity, ResManager.loadKDString("不能直接创建债权人类型为结算中心的合同。", "LoanContractBillSaveValidator_23", "tmc-cfm-business", new Object[0]));
			return;
		}



		Date signDate = contractBill.getDate("bizdate");

		// 合同金额不能小于零
		BigDecimal contractAmt = contractBill.getBigDecimal("amount");
		// A null amount passes; only a value below zero is reported.
		if (contractAmt != null && contractAmt.compareTo(BigDecimal.ZERO) < 0)
			addErrorMessage(dataEntity, ResManager.loadKDString("合同金额不能小于0。", "LoanContractBillSaveValidator_02", "tmc-cfm-business", new Object[0]));

		Date startDate = contractBill.getDate("startdate");
		Date endDate = contractBill.getDate("enddate");
		// 所有操作都检查结束日期必须比起息日期大一天
		if (startDate != null && endDate != null) {
			// A message is added unless getDiffDays returns at least 2; for example, a result of 1
			// gives diffDays 0, which fails the "< 1" test.
			int diffDays = DateUtils.getDiffDays(startDate, endDate) - 1;
			if (diffDays < 1)
				addErrorMessage(dataEntity, bizResource.getCbEnddateMin());
		}

		if ("submit".equals(getOpVatidateName())) {
			if (startDate != null && signDate != null) {
				// In submit mode this fails when getDiffDays(signDate, startDate) returns 0 or
				// less, since subtracting 1 then gives a negative number.
				int diffDays = DateUtils.getDiffDays(signDate, startDate) - 1;
				if (diffDays < 0)
					addErrorMessage(dataEntity, bizResource.getCbSigndateMin());
			}
		}

		DynamicObject orgDy = contractBill.getDynamicObject("org");
		// Parameter cfm010 is read only for a cfm data source with an org set; in every other case
		// it stays false, so the uniqueness check always applies.
		boolean isAllowManyPush = false;
		if (DataSourceEnum.isCfm(dataSource) && EmptyUtil.isNoEmpty(orgDy)) {
			isAllowManyPush = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.CFM.getId(), orgDy.getLong("id"), "cfm010");
		}
		// 单据申请单唯一
		if (!isAllowManyPush && checkLoanApplyHasContract(contractBill)) {
			addErrorMessage(dataEntity, ResManager.loadKDString("申请单已存在下游合同。", "LoanContractBillSaveValidator_04", "tmc-cfm-business", new Object[0]));
		}
	}

	/**
	 * Checks the floating-rate settings, and only when interesttype is FLOAT. The end date is
	 * truncated to the day so that an adjustment date on the end day itself does not count as
	 * after it.
	 */
	protected void validateFloatRate(ExtendedDataEntity dataEntity) {
		DynamicObject contractBill = dataEntity.getDataEntity();
		AbstractBizResource bizResource = new BizResourceFactory().getBizResource(contractBill.getString("datasource"));
		Date endDate = contractBill.getDate("enddate");
		endDate = endDate == null ? null : DateUtils.truncateDate(endDate);
		if (InterestTypeEnum.FLOAT.getValue().equals(contractBill.getString("interesttype"))) {
			BigDecimal rateFloatPoint = contractBill.getBigDecimal("ratefloatpoint");
			if ("submit".equals(getOpVatidateName())) {
				if (EmptyUtil.isEmpty(contractBill.getDynamicObject("referencerate")))
					addErrorMessage(dataEntity, bizResource.getReferenceRateNotNull());
				if (EmptyUtil.isEmpty(contractBill.getString("rateadjuststyle")))
					addErrorMessage(dataEntity, bizResource.getRateAdjustStyleNotNull());
			}
			if (EmptyUtil.isNoEmpty(rateFloatPoint) && rateFloatPoint.compareTo(BigDecimal.ZERO) < 0)
				addErrorMessage(dataEntity, bizResource.getRatefloatPointCanNotLessThanZero());
			// The adjustment-date and cycle rules apply only to the CYCLE adjustment style.
			if (RateAdjustStyleEnum.CYCLE.getValue().equals(contractBill.getString("rateadjuststyle"))) {
				Date rateAdjustDate = contractBill.getDate("rateadjustdate");
				if (EmptyUtil.isNoEmpty(rateAdjustDate) && endDate != null) {
					rateAdjustDate = DateUtils.truncateDate(rateAdjustDate);
					if (rateAdjustDate.after(endDate))
						addErrorMessage(dataEntity, bizResource.getRateadjustDateRange());
				}
				BigDecimal rateAdjustCycle = contractBill.getBigDecimal("rateadjustcycle");
				if ("submit".equals(getOpVatidateName())
						&& EmptyUtil.isEmpty(contractBill.getString("rateadjustcycletype"))) {
					addErrorMessage(dataEntity, bizResource.getRateAdjustCycleTypeNotNull());
				}
				// An empty or zero cycle is reported only in submit mode, so a save accepts it. In
				// the else branch the cycle is non-zero, so only negative values such as -3 give a
				// message.
				if (EmptyUtil.isEmpty(rateAdjustCycle) || rateAdjustCycle.compareTo(BigDecimal.ZERO) == 0) {
					if ("submit".equals(getOpVatidateName())) {
						addErrorMessage(dataEntity, bizResource.getRateAdjustCycleNotNull());
					}
				} else {
					if (rateAdjustCycle.compareTo(BigDecimal.ZERO) <= 0) {
						addErrorMessage(dataEntity, bizResource.getRateAdjustCycleCanNotLessThanZero());
					}
				}
			}
		}
	}

	/**
	 * 校验-单据申请单唯一
	 */
	private boolean checkLoanApplyHasContract(DynamicObject contractBill) {
		// 非转单数据，可新增
		DynamicObject applyDO = contractBill.getDynamicObject("loanapply");
		if (applyDO == null) {
			return false;
		}

		// 合同主键信息
		Object contractPK = contractBill.getPkValue();
		Object applyPK = applyDO.getPkValue();

		// 构造查询条件
		QFilter qFilter = new QFilter("loanapply", "=", applyPK);
		// Leaving out the bill's own id keeps a re-save of an existing contract from matching
		// itself; a new bill with no primary key skips this filter.
		if (contractPK != null) {
			qFilter.and(new QFilter("id", "!=", contractPK));
		}
		// 判断是否存在
		return TmcDataServiceHelper.exists("cfm_loancontractbill", qFilter.toArray());
	}

	/**
	 * Financing-product rules, run in order: first the interest basis, then the credit-limit
	 * occupation.
	 */
	private void validateWithProductFactory(ExtendedDataEntity dataEntity) {
		DynamicObject contractBill = dataEntity.getDataEntity();
		// 融资产品
		DynamicObject pfDO = contractBill.getDynamicObject("productfactory");
		// 融资产品为空不需做融资产品校验
		if (EmptyUtil.isEmpty(pfDO)) {
			return;
		}
		// 基础校验
		validatePFBasis(dataEntity, contractBill);

		// 授信额度校验
		checkCreditlimitByProduct(dataEntity);
	}

	private void validatePFBasis(ExtendedDataEntity dataEntity, DynamicObject contractBill) {
		// 融资产品
		DynamicObject pfDO = contractBill.getDynamicObject("productfactory");
		// 合同计息基准
		String contractBasis = contractBill.getString("basis");
		// 产品融资如果不收息，无需校验合同里计息基准
		if (!pfDO.getBoolean("iscallint")) {
			return;
		}
		// 产品融资如果收息，校验合同里的计息基准不能为空
		if (EmptyUtil.isEmpty(contractBasis) && "submit".equals(getOpVatidateName())) {
			addErrorMessage(dataEntity, ResManager.loadKDString("计息基准不能为空。", "LoanContractBillSaveValidator_19", "tmc-cfm-business", new Object[0])); // 计息基准不能为空
		}
	}

	/**
	 * 检查金额字段最大值
	 */
	private void checkAmountMaxValue(ExtendedDataEntity data) {
		DynamicObject bill = data.getDataEntity();
		for (IDataEntityProperty prop : bill.getDataEntityType().getProperties()) {
			if (prop instanceof AmountProp) {
				if (bill.getBigDecimal(prop.getName()).compareTo(Constants.MAX_AMOUNT) > 0) {
					addErrorMessage(data, new TmcBizResource().checkAmountMaxValue(prop.getDisplayName().getLocaleValue()));
				}
			}
		}
	}

	/**
	 * 校验产品工厂。
	 * 
	 * @param data
	 */
	private void checkCreditlimitByProduct(ExtendedDataEntity data) {
		DynamicObject contractBill = data.getDataEntity();
		DynamicObject proDuctory = contractBill.getDynamicObject("productfactory");
		DynamicObject creditLimit = contractBill.getDynamicObject("creditlimit");
		// When reached from validateWithProductFactory the product is already non-empty, so this
		// branch does not fire on that path.
		if (EmptyUtil.isEmpty(proDuctory) && EmptyUtil.isNoEmpty(creditLimit)) {
			addErrorMessage(data, ResManager.loadKDString("融资模型为空，不支持关联授信。", "LoanContractBillSaveValidator_28", "tmc-cfm-business", new Object[0]));
			return;
		}
		boolean isLoanComit = proDuctory.getBoolean("isloancommit");
		// The product's isloancommit flag must be true for a contract to link a credit limit.
		if (!isLoanComit && EmptyUtil.isNoEmpty(creditLimit)) {
			addErrorMessage(data, ResManager.loadKDString("融资模型中的【合同占用授信】为否，不支持关联授信。", "LoanContractBillSaveValidator_29", "tmc-cfm-business", new Object[0]));
			return;
		}
		String creditorType = contractBill.getString("creditortype");
		// Settlement-centre contracts skip every remaining credit-limit rule.
		if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
			return;
		}
		if (EmptyUtil.isNoEmpty(creditLimit)) {
			boolean isInvest = "cim_invest_contract".equals(contractBill.getDynamicObjectType().getName());
			if(isInvest){
				// For invest contracts the debtor type takes the creditor type's place in the
				// customer/other test that follows.
				creditorType = contractBill.getString("debtortype");
			}
			if (CreditorTypeEnum.CUSTOM.getValue().equals(creditorType) || CreditorTypeEnum.OTHER.getValue().equals(creditorType)) {
				addErrorMessage(data, ResManager.loadKDString("债权人类型为客商或其他，不支持关联授信。", "LoanContractBillSaveValidator_34", "tmc-cfm-business", new Object[0]));
				return;
			}
			DynamicObject finProduct = contractBill.getDynamicObject("finproduct");
			DynamicObject creditUseBill = CreditLimitServiceHelper.getCreditUseBill(contractBill.getLong("id"),
					contractBill.getDataEntityType().getName());
			// The amount rules run only when CreditLimitServiceHelper finds no credit-use bill for
			// this contract's id and entity type; once such a bill exists, saving again skips
			// them.
			if (EmptyUtil.isEmpty(creditUseBill)) {
				CreditLimitUseBean bean = new CreditLimitUseBean();
				bean.setPkId(contractBill.getLong("id"));
				DynamicObject credittype = finProduct != null ? finProduct.getDynamicObject("credittype") : null;
				DynamicObject org = contractBill.getDynamicObject("org");
				String billStatus = creditLimit.getString("status");
				// Only an audited credit limit that is not closed can be used.
				if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
					addErrorMessage(data, ResManager.loadKDString("授信额度单非已审核状态。", "LoanContractBillSaveValidator_31", "tmc-cfm-business", new Object[0]));
					return;
				}
				boolean isClose = creditLimit.getBoolean("isclose");
				if (isClose) {
					addErrorMessage(data, ResManager.loadKDString("授信额度单已关闭。", "LoanContractBillSaveValidator_32", "tmc-cfm-business", new Object[0]));
					return;
				}
				// 债权人和授信机构对应的银行一致
				DynamicObject creditOrg = contractBill.getDynamicObject("creditorg");
				long creditorId = contractBill.getLong("creditor");
				// For invest contracts with a creditor org, that org's id replaces the creditor id
				// when looking up the bank category.
				if (isInvest && EmptyUtil.isNoEmpty(creditOrg)) {
					creditorId = creditOrg.getLong("id");
				}
				Object useBankCateId = CreditLimitHelper.getBankCateIdByFinOrgId(creditorId);
				Object creditLimitBankCateId = CreditLimitHelper.getBankCateIdByFinOrgId((Long) creditLimit.getDynamicObject("bank").getPkValue());
				// The creditor and the credit limit's bank must map to the same bank category.
				if (!useBankCateId.equals(creditLimitBankCateId)) {
					addErrorMessage(data, ResManager.loadKDString("债权人和授信机构对应的银行类别不匹配。", "LoanContractBillSaveValidator_33", "tmc-cfm-business", new Object[0]));
					return;
				}
				// A finance product without a credit type sends 0. For invest contracts the debtor
				// is used as the org. The bean's own pk id is reused as the source bill id, and
				// the full ratio Constants.ONE_HUNDRED is passed.
				bean.setCreditTypeId(credittype != null ? credittype.getLong("id") : 0);
				bean.setOrgId(isInvest ? contractBill.getLong("debtor") : org.getLong("id"));
				bean.setCurrencyId(contractBill.getDynamicObject("currency").getLong("id"));
				bean.setCreditLimitId(creditLimit.getLong("id"));
				bean.setBizAmt(contractBill.getBigDecimal("amount"));
				bean.setSourceBillId(bean.getPkId());
				bean.setSourceType(contractBill.getDataEntityType().getName());
				bean.setCreditRatio(Constants.ONE_HUNDRED);
				CreditLimitF7ResBean result = CreditLimitServiceHelper.validataCreditLimitAmt(bean);
				// When the check fails, the service's own message is added as it stands.
				if (!result.getSuccess()) {
					addErrorMessage(data, result.getMsg());
				}
			}
		}
	}

}

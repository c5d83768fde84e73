/*
 * Validates loan applications for the select-scheme operation and records each failed rule as an
 * error message on the bill instead of throwing. For each bill, validate first checks that a named
 * creditor exists and that the expected start date comes before the end date. For bills that need
 * no scheme selection, it then runs checkCreditType and checkCreditLimitAmt. For submitted bills
 * that need a scheme, it also requires at least one selected scheme entry. getSelector lists the
 * fields that these checks read from the bill.
 */
package kd.tmc.cfm.business.validate.apply;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.cfm.common.helper.LoanApplyHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.CreditLimitF7ResBean;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Descripation 贷款申请选择方案操作校验器
 */
public class LoanApplySelectSchemeValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Starts from the base selector and adds the header and entry fields read below, so they
        // are loaded onto each data entity that validate receives.
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        selector.add("isneedscheme");
        selector.add("entrys");
        selector.add("e_isselect");
        selector.add("creditlimit");
        selector.add("creditortype");
        selector.add("textcreditor");
        selector.add("creditor");
        selector.add("loantype");
        selector.add("finproduct");
        selector.add("company");
        selector.add("startdate");
        selector.add("enddate");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // Each bill is checked on its own, and errors only accumulate through addErrorMessage, so
        // one bill can collect several messages and no check stops the loop.
        for (ExtendedDataEntity data : dataEntity) {

            DynamicObject loanApply = data.getDataEntity();
            //校验非空、数据真实性(即是否能真实存在)
            String creditType = loanApply.getString("creditortype");
            String creditName = loanApply.getString("textcreditor");
            // The lookup runs only when the creditor type is not OTHER and both the type and the
            // name are filled. The form id comes from the creditor type and the record is matched
            // by exact name, so any difference in the typed name gives the missing-creditor error.
            if (!CreditorTypeEnum.OTHER.getValue().equals(creditType) && !EmptyUtil.isAnyoneEmpty(creditType,creditName)){
                DynamicObject creditor = TmcDataServiceHelper.loadSingleFromCache(CreditorTypeEnum.getFormIdByValue(creditType), "id,name",
                        new QFilter[]{new QFilter("name", "=", creditName)});
                if (EmptyUtil.isEmpty(creditor)) {
                    this.addErrorMessage(data, ResManager.loadKDString("债权人'%s'数据不存在。", "LoanApplySelectSchemeValidator_1", "tmc-cfm-business", creditName));
                }
            }
            // 预计开始日期要小于预计结束日期
            Date startDate = loanApply.getDate("startdate");
            Date endDate = loanApply.getDate("enddate");
            // Equal dates fail here because compareTo returns 0, so the start must be strictly
            // earlier; when either date is missing the check is skipped.
            if (!EmptyUtil.isAnyoneEmpty(startDate,endDate) && startDate.compareTo(endDate) >= 0) {
                this.addErrorMessage(data, ResManager.loadKDString("预计开始日必须小于预计结束日期。", "LoanApplySelectSchemeValidator_2", "tmc-cfm-business", new Object[0]));
            }
            
            //不需要选择方案单据，需要单独检查债权人类型及授信额度
            boolean isNeedScheme = loanApply.getBoolean("isneedscheme");
            // Bills that need a scheme skip these two checks.
            if(!isNeedScheme) {
                this.checkCreditType(data);
                this.checkCreditLimitAmt(data);
            }
            
            String billStatus = loanApply.getString("billstatus");
            if (StringUtils.equals(billStatus, BillStatusEnum.SUBMIT.getValue())) {//提交状态时 才需要判断方案选择
                
                DynamicObjectCollection entrys = loanApply.getDynamicObjectCollection("entrys");
                // Counts the entries whose e_isselect is true; three entries with none ticked
                // gives 0, which raises the error below only when a scheme is needed.
                long selectSchemeCount = entrys.stream().filter(v -> v.getBoolean("e_isselect")).count();
                if (isNeedScheme && selectSchemeCount == 0) {
                    this.addErrorMessage(data, ResManager.loadKDString("请选择方案。", "LoanApplySelectSchemeValidator_0", "tmc-cfm-business"));
                }
            }
        }
    }

    /**
     * 融资业务分类与债权人的关系
     * @param data
     */
    private void checkCreditType(ExtendedDataEntity data) {

        DynamicObject applyBill = data.getDataEntity();
        String creditType = applyBill.getString("creditortype");
        String loanType = applyBill.getString("loantype");

        // Only the first branch whose loan type matches runs, and loan types outside these groups
        // pass unchecked. A bank loan with an empty creditor type fails, because no enum value
        // equals null. Entrusted loans and linked lending accept inner unit, customer or OTHER
        // creditors.
        if (LoanTypeEnum.BANKLOAN.getValue().equals(loanType) && !CreditorTypeEnum.BANK.getValue().equals(creditType)
                && !CreditorTypeEnum.FINORG.getValue().equals(creditType)&& !CreditorTypeEnum.SETTLECENTER.getValue().equals(creditType)) {
            this.addErrorMessage(data, ResManager.loadKDString("融资业务分类为普通贷款，债权人类型只能为银行、非银行金融机构或结算中心。",
                    "LoanApplySelectSchemeValidator_9", "tmc-cfm-business", new Object[0]));
        } else if (LoanTypeEnum.BANKSLOAN.getValue().equals(loanType) && !CreditorTypeEnum.BANK.getValue().equals(creditType)) {
            this.addErrorMessage(data, ResManager.loadKDString("融资业务分类为银团贷款，债权人类型只能为银行。", "LoanApplySelectSchemeValidator_10",
                    "tmc-cfm-business", new Object[0]));
        } else if ((LoanTypeEnum.ENTRUSTLOAN.getValue().equals(loanType) || LoanTypeEnum.LINKLEND.getValue().equals(loanType))
                && (!CreditorTypeEnum.INNERUNIT.getValue().equals(creditType) && !CreditorTypeEnum.CUSTOM.getValue().equals(creditType))
                        && !CreditorTypeEnum.OTHER.getValue().equals(creditType)) {
            this.addErrorMessage(data, ResManager.loadKDString("融资业务分类为委托贷款或企业往来，债权人类型只能为内部单位、客商或其他。",
                    "LoanApplySelectSchemeValidator_11", "tmc-cfm-business", new Object[0]));
        }
    }

    /**
     * Checks the credit limit picked on a bill that needs no scheme; each failure adds one message
     * and returns, so at most one of these messages is added per bill.
     */
    private void checkCreditLimitAmt(ExtendedDataEntity data) {

        DynamicObject applyBill = data.getDataEntity();
        DynamicObject creditLimit = applyBill.getDynamicObject("creditlimit");
        String creditorType = applyBill.getString("creditortype");

        // With no credit limit chosen there is nothing to check.
        if (EmptyUtil.isNoEmpty(creditLimit)) {
            // 债权人类型为"其他"时不支持预占授信
            if (CreditorTypeEnum.OTHER.getValue().equals(creditorType)) {
                this.addErrorMessage(data, ResManager.loadKDString("债权人类型其他，不支持预占授信。", "LoanApplySelectSchemeValidator_4", "tmc-cfm-business", new Object[0]));
                return;
            }
            // 不需要选择方案的单据，且使用了授信单，需要校验是否授信成功
            DynamicObject creditUseBill = CreditLimitServiceHelper.getCreditUseBill(applyBill.getLong("id"), applyBill.getDataEntityType().getName());

            if (EmptyUtil.isEmpty(creditUseBill)) {
                CreditLimitUseBean bean = new CreditLimitUseBean();
                bean.setPkId(applyBill.getLong("id"));
                DynamicObject product = applyBill.getDynamicObject("finproduct");
                // A missing financing product leaves credittype null, which later becomes credit
                // type id 0 in the bean.
                DynamicObject credittype = product != null ? product.getDynamicObject("credittype") : null;
                DynamicObject org = applyBill.getDynamicObject("company");
                String billStatus = creditLimit.getString("status");
                // The credit limit bill must be audited and not closed before its amount is
                // checked.
                if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
                    this.addErrorMessage(data, ResManager.loadKDString("授信额度单非已审核状态。", "LoanApplySelectSchemeValidator_6", "tmc-cfm-business", new Object[0]));
                    return;
                }
                boolean isClose = creditLimit.getBoolean("isclose");
                if (isClose) {
                    this.addErrorMessage(data, ResManager.loadKDString("授信额度单已关闭。", "LoanApplySelectSchemeValidator_7", "tmc-cfm-business", new Object[0]));
                    return;
                }

                // 校验债权人银行类别是否与授信额度单银行类别一致
                Object useBankCateId = CreditLimitHelper.getBankCateIdByFinOrgId(LoanApplyHelper.getCreditorId(applyBill));
                Object creditLimitBankCateId = CreditLimitHelper.getBankCateIdByFinOrgId((Long) creditLimit.getDynamicObject("bank").getPkValue());
                if (!useBankCateId.equals(creditLimitBankCateId)) {
                    this.addErrorMessage(data, ResManager.loadKDString("债权人和授信机构对应的银行类别不匹配。","LoanApplySelectSchemeValidator_8", "tmc-cfm-business", new Object[0]));
                    return;
                }

                // 校验授信额度是否充足
                bean.setCreditTypeId(credittype != null ? credittype.getLong("id") : 0L);
                bean.setOrgId(org.getLong("id"));
                bean.setCurrencyId(applyBill.getDynamicObject("currency").getLong("id"));
                bean.setCreditLimitId(creditLimit.getLong("id"));
                bean.setBizAmt(applyBill.getBigDecimal("amount"));
                bean.setSourceBillId(bean.getPkId());
                bean.setSourceType(applyBill.getDataEntityType().getName());
                bean.setCreditRatio(Constants.ONE_HUNDRED);
                CreditLimitF7ResBean result = CreditLimitServiceHelper.validataCreditLimitAmt(bean);

                // The service's own message is passed through unchanged when the amount check
                // fails.
                if (!result.getSuccess()) {
                    this.addErrorMessage(data, result.getMsg());
                }
            }
        }
    }
}

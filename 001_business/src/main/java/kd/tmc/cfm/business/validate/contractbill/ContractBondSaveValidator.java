/*
 * Validates bond contracts on save. Each entity goes through two passes: first every amount
 * property is capped at Constants.MAX_AMOUNT, then the per-bill checks on dates, term, issue
 * amount and underwriter entries run. Perpetual bonds, as judged by LoanBillHelper from the
 * financial product, skip the date gap, term and end date checks. A saved-status
 * cfm_loancontract_bo bill skips only the date gap check. Each failed rule adds its own error, so
 * one bill can collect several.
 */
package kd.tmc.cfm.business.validate.contractbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.AmountProp;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.resource.TmcBizResource;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 债券合同保存校验服务
 *
 */
public class ContractBondSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Loads the fields the save checks need, including finproduct for the perpetual test,
        // term, the start and end dates, and billstatus.
        List<String> selector = super.getSelector();
        selector.add("lendernature");
        selector.add("creditorg");
        selector.add("textcreditor");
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
        selector.add("interesttype");
        selector.add("ratetype");
        selector.add("ratedeadline");
        selector.add("ratesign");
        selector.add("ratefloatpoint");
        selector.add("rateadjuststyle");
        selector.add("rateadjustdate");
        selector.add("rateadjustcycle");
        selector.add("textdebtor");

        selector.add("datasource");
        selector.add("loantype");
        selector.add("loaneracctbank");
        selector.add("accountbank");
        selector.add("productfactory");
        selector.add("iscallint");
        // 银行银团
        selector.add("banksyndicate_entry");
        // 供应链金融赊销详情
        selector.add("supplychainfin_entry");
        // 贸易金融融资详情
        selector.add("tradefin_entry");
        selector.add("e_tf_relatebillno");
        selector.add("e_sc_coreenterprise");
        selector.add("e_bankrole");
        selector.add("e_bank");
        selector.add("e_shareamount");
        // 证券产品
        selector.add("finproduct");
        // 期限
        selector.add("term");
        selector.add("billstatus");
        return selector;
    }

    /**
     * Tells the base validator that these checks belong to the save operation.
     */
    protected String getOpVatidateName() {
        return "save";
    }

    /**
     * Each entity gets the amount cap check before the business rules, so both sets of errors are
     * reported together.
     */
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 校验金额最大值
            checkAmountMaxValue(dataEntity);
            validate(dataEntity);
        }
    }

    private void validate(ExtendedDataEntity dataEntity) {
        DynamicObject contractBill = dataEntity.getDataEntity();
        // The resource picked by datasource supplies the end-date message, so the text matches the
        // contract's business type.
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(contractBill.getString("datasource"));
        // 永续债不校验起止日期间隔、期限和结束日期
        DynamicObject finProduct = contractBill.getDynamicObject("finproduct");
        // Perpetual bonds have no fixed term, so the whole block below is skipped for them.
        boolean isPerpetual = LoanBillHelper.isLoanBillBondAndPerpetual(finProduct);
        Date startDate = contractBill.getDate("startdate");
        Date endDate = contractBill.getDate("enddate");
        if (!isPerpetual) {
            // The gap is checked only when both dates are set; a missing end date is reported
            // separately below.
            if (startDate != null && endDate != null && !ContractBondSaveValidator.this.isContractBondSaveOp(contractBill)) {
                int diffDays = DateUtils.getDiffDays(startDate, endDate);
                // A gap of one day or less fails, so getDiffDays must report at least two days
                // between start and end.
                if (diffDays <= 1) {
                    addErrorMessage(dataEntity, bizResource.getCbEnddateMin());
                }
            }
            // Term and end date are required only for non-perpetual bonds.
            String term = contractBill.getString("term");
            if (EmptyUtil.isEmpty(term)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("期限不能为空。", "ContractBondSaveValidator_08", "tmc-cfm-business"));
            }
            if (EmptyUtil.isEmpty(endDate)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("结束日期不能为空。", "ContractBondSaveValidator_09", "tmc-cfm-business"));
            }
        }

        BigDecimal contractAmt = contractBill.getBigDecimal("amount");
        // An issue amount of zero is allowed, and a null amount skips this check.
        if (contractAmt != null && contractAmt.compareTo(BigDecimal.ZERO) < 0) {
            addErrorMessage(dataEntity, ResManager.loadKDString("发行总额不能小于0。", "ContractBondSaveValidator_01", "tmc-cfm-business"));
        }
        // 承销商校验
        validateUnderwriter(dataEntity, contractBill);
    }

    /**
     * 是否为暂存状态的债券合同，此时不校验起止日期间隔
     */
    private boolean isContractBondSaveOp(DynamicObject contractBill) {
        // True only when billstatus is the save status and the entity type is cfm_loancontract_bo.
        // Other bond types, and bills in later statuses, still get the date gap check.
        return BillStatusEnum.isSave(contractBill.getString("billstatus"))
                && StringUtils.equals("cfm_loancontract_bo", contractBill.getDataEntityType().getName());
    }

    private void validateUnderwriter(ExtendedDataEntity dataEntity, DynamicObject contractBill) {
        DynamicObjectCollection underwriterEntrys = contractBill.getDynamicObjectCollection("underwriter_entry");
        // With no underwriter rows, none of the underwriter rules apply.
        if (underwriterEntrys.size() > 0) {
            // Counts rows flagged as bookrunner: zero or one is allowed, and two or more are
            // rejected.
            long isbookrunnerCount = underwriterEntrys.stream().filter(v -> v.getBoolean("e_isbookrunner")).count();
            if (isbookrunnerCount > 1){
                addErrorMessage(dataEntity, ResManager.loadKDString("簿记管理人只能有一个。", "ContractBondSaveValidator_02", "tmc-cfm-business"));
            }
            BigDecimal contractAmount = contractBill.getBigDecimal("amount");
            BigDecimal uwAmtSum = BigDecimal.ZERO;
            BigDecimal uwRatioSum = BigDecimal.ZERO;
            // Each row is checked on its own and also added to running sums of amount and ratio. A
            // blank underwriter or a negative value therefore reports an error once per offending
            // row.
            for (DynamicObject underwriterEntry : underwriterEntrys) {
                DynamicObject underwriter = underwriterEntry.getDynamicObject("e_underwriter");
                if (EmptyUtil.isEmpty(underwriter)){
                    addErrorMessage(dataEntity, ResManager.loadKDString("承销商不能为空。", "ContractBondSaveValidator_03", "tmc-cfm-business"));
                }
                BigDecimal uwRatio = underwriterEntry.getBigDecimal("e_underwriteratio");
                BigDecimal uwAmount = underwriterEntry.getBigDecimal("e_underwriteamount");
                if (BigDecimal.ZERO.compareTo(uwAmount) > 0){
                    addErrorMessage(dataEntity, ResManager.loadKDString("承销金额不能小于0。", "ContractBondSaveValidator_04", "tmc-cfm-business"));
                }
                if (BigDecimal.ZERO.compareTo(uwRatio) > 0){
                    addErrorMessage(dataEntity, ResManager.loadKDString("承销比例不能小于0。", "ContractBondSaveValidator_05", "tmc-cfm-business"));
                }
                uwAmtSum = uwAmtSum.add(uwAmount);
                uwRatioSum = uwRatioSum.add(uwRatio);
            }
            // Ratios are summed on a hundred scale: rows of 60 and 50 total 110 and are rejected,
            // while 60 and 40 pass.
            if (Constants.ONE_HUNDRED.compareTo(uwRatioSum) < 0) {
                addErrorMessage(dataEntity, ResManager.loadKDString("承销总比例不能大于100%。", "ContractBondSaveValidator_06", "tmc-cfm-business"));
            }
            // The summed underwriting amounts may equal the contract amount but not exceed it.
            // With a contract of 1000, rows of 600 and 500 total 1100 and fail.
            if (contractAmount.compareTo(uwAmtSum) < 0){
                addErrorMessage(dataEntity, ResManager.loadKDString("承销总金额不能大于合同金额。", "ContractBondSaveValidator_07", "tmc-cfm-business"));
            }
        }
    }

    /**
     * 校验金额最大值
     * @param data 校验数据
     */
    private void checkAmountMaxValue(ExtendedDataEntity data) {
        DynamicObject bill = data.getDataEntity();
        // Walks every property of the bill's type, so any field declared as an amount is capped,
        // not only those named in the selector.
        for (IDataEntityProperty prop : bill.getDataEntityType().getProperties()) {
            if (prop instanceof AmountProp) {
                // An amount equal to MAX_AMOUNT passes, and the message uses the property's
                // localized display name.
                if (bill.getBigDecimal(prop.getName()).compareTo(Constants.MAX_AMOUNT) > 0) {
                    addErrorMessage(data, new TmcBizResource().checkAmountMaxValue(prop.getDisplayName().getLocaleValue()));
                }
            }
        }
    }

}

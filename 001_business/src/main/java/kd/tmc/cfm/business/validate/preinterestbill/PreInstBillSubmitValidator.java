/*
 * Validates pre-accrued interest bills on submit. It reuses the save validator's negative-amount
 * check but overrides validate without calling the parent's version. The whole batch is skipped
 * when the operation carries a red write-off marker. Otherwise each bill is checked for a filled
 * actual amount and for another bill in the batch with the same loan. It then runs the shared
 * interest check over the period up to the business date. The last check limits how far the actual
 * amount may differ from the estimated amount when the fund organization turns that limit on.
 */
package kd.tmc.cfm.business.validate.preinterestbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.helper.CfmSysParamHelper;
import kd.tmc.cfm.common.helper.InterestValidateHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 借款合同预提利息记录单提交校验器
 */
public class PreInstBillSubmitValidator extends PreInstBillSaveValidator {

    @Override
    public List<String> getSelector() {
        // Adds the estimated and actual amounts and the creditor organization to the save
        // validator's selector, since the deviation check reads them.
        List<String> sic = super.getSelector();
        sic.add("loanbillno");
        sic.add("prestartdate");
        sic.add("prestenddate");
        sic.add("billstatus");
        sic.add("sourcebillid");
        sic.add("id");
        sic.add("bizdate");
        sic.add("org");
        sic.add("creditorg");
        sic.add("predictpreinstamt");
        sic.add("actpreinstamt");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        Map<String, String> opMap = this.getOption().getVariables();
        // When the redwriteoffop variable is present, no bill in the batch is checked.
        if (opMap.containsKey("redwriteoffop")) {
            return;
        }
        // A missing appid becomes an empty string, so the CIM comparison below simply fails.
        String currBillAppId = Optional.ofNullable(opMap.get("appid")).orElse("");
        // valiRepeatSubmit groups the batch by loan bill id. A bill whose source loan appears as a
        // key is reported as a repeated submit.
        Map<Long, List<ExtendedDataEntity>> repeatLoanMap = InterestValidateHelper.valiRepeatSubmit(dataEntities);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject preInterestEntity = dataEntity.getDataEntity();
            AbstractBizResource cfmBizResource = new BizResourceFactory().getBizResource(preInterestEntity.getString("datasource"));
            Date startinstdate = preInterestEntity.getDate("prestartdate");
            // Here the period ends at the business date, not at prestenddate as in the save
            // validator.
            Date endinstdate = preInterestEntity.getDate("bizdate");
            BigDecimal actualInstAmt = preInterestEntity.getBigDecimal("actpreinstamt");
            // An empty actual amount adds an error, but the remaining checks still run for this
            // bill.
            if (EmptyUtil.isEmpty(actualInstAmt)) {
                this.addErrorMessage(dataEntity, cfmBizResource.getPbActpreinstamtMustmorezore());
            }
            long loanBillId = preInterestEntity.getLong("sourcebillid");
            if (repeatLoanMap.containsKey(loanBillId)) {
                this.addErrorMessage(dataEntity, cfmBizResource.getPbRepeatloanbillSumbit());
            }
            this.validateActPreInstAmt(dataEntity);

            String loanBillno = preInterestEntity.getString("loanbillno");
            long preintpk = preInterestEntity.getLong("id");
            boolean autoRedWriteOff = LoanBillHelper.isNeedAutoRedWriteOff(preInterestEntity);

            // For the CIM app or the ifm_depositpreint entity, the flag comes from the CIM
            // parameter autoredwriteoff of the bill's organization. Only the exact text "true"
            // turns it on.
            if (TmcAppEnum.CIM.getValue().equals(currBillAppId) || "ifm_depositpreint".equals(preInterestEntity.getDynamicObjectType().getName())) {
                String param = TmcParameterHelper.getAppStringParameter(TmcAppEnum.CIM.getId(), preInterestEntity.getLong("org_id"), "autoredwriteoff");
                autoRedWriteOff = EmptyUtil.isNoEmpty(param) && StringUtils.equals(param,"true");
            }
            java.util.List<Pair<String, String>> result = InterestValidateHelper.preIntValidate(startinstdate, endinstdate, loanBillId, autoRedWriteOff, preintpk, loanBillno, cfmBizResource);
            for (Pair<String, String> p : result) {
                this.addMessage(dataEntity,  p.getRight(), "error".equals(p.getLeft()) ? ErrorLevel.Error : ErrorLevel.Warning);
            }

            // 投资类单据取债权组织，其余取本组织
            DynamicObject fundOrg = preInterestEntity.getDynamicObject("org");
            if (DataSourceEnum.isInvest(preInterestEntity.getString("datasource"))) {
                fundOrg = preInterestEntity.getDynamicObject("creditorg");
            }

            if (!EmptyUtil.isEmpty(fundOrg)) {
                long orgId = fundOrg.getLong("id");
                // The deviation limit applies only when the organization's cfm007 parameter is
                // true; cfm008 holds the allowed amount.
                boolean isPayIntControl = CfmSysParamHelper.getAppBoolParameter(orgId, "cfm007");
                if (isPayIntControl) {
                    BigDecimal controlAmt = CfmSysParamHelper.getAppBigDecimalParameter(orgId, "cfm008");
                    BigDecimal predictInstAmt = preInterestEntity.getBigDecimal("predictpreinstamt");
                    BigDecimal convertIntAmt = preInterestEntity.getBigDecimal("actpreinstamt");
                    // The absolute difference is rounded half-up to two places before comparing.
                    // For example, actual 100.005 and estimated 100 give 0.005, which rounds to
                    // 0.01 and fails against an allowed amount of 0.00.
                    BigDecimal abs = convertIntAmt.subtract(predictInstAmt).abs().setScale(2, RoundingMode.HALF_UP);
                    // A difference equal to the allowed amount passes; only a larger one is
                    // rejected.
                    if (abs.compareTo(controlAmt) > 0) {

                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("实际预提利息与测算预提利息之差绝对值%1$s不能大于参数设置的允许偏差金额%2$s，请修改实际预提利息。", "PreInstBillSubmitValidator_1", "tmc-cfm-business", new Object[0]), abs, controlAmt));
                        continue;
                    }
                }
            }
        }

    }

}

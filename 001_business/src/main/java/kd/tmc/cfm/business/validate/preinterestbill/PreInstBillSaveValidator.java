/*
 * Validates pre-accrued interest bills on save. For each bill it checks that the start date is
 * before the end date and that the actual amount is not negative. It also checks that a
 * settlement-center bill is not being raised from this module when the organization forbids that.
 * Finally it passes the period, the loan and the auto red write-off flag to
 * InterestValidateHelper.preIntValidate. That call returns pairs whose left value chooses error or
 * warning and whose right value is the message. The submit validator subclass reuses
 * validateActPreInstAmt.
 */
package kd.tmc.cfm.business.validate.preinterestbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.helper.CfmSysParamHelper;
import kd.tmc.cfm.common.helper.InterestValidateHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class PreInstBillSaveValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Adds every field read here and in the two helper methods, including sourcebillid and
        // loanbillno, which the shared interest check needs.
        List<String> sic = super.getSelector();
        sic.add("prestartdate");
        sic.add("prestenddate");
        sic.add("billstatus");
        sic.add("actpreinstamt");
        sic.add("expiredate");
        sic.add("afterexpiredate");
        sic.add("creditortype");
        sic.add("datasource");
        sic.add("org");
        sic.add("sourcebillid");
        sic.add("loanbillno");
        sic.add("id");
        sic.add("bizdate");
        sic.add("operatetype");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject preInterestEntity = dataEntity.getDataEntity();
            // The bill's data source selects the resource object, so message texts can differ
            // between data sources.
            AbstractBizResource cfmBizResource = (new BizResourceFactory()).getBizResource(preInterestEntity.getString("datasource"));
            Date prestartdate = preInterestEntity.getDate("prestartdate");
            Date prestenddate = preInterestEntity.getDate("prestenddate");
            // Equal dates fail as well as reversed ones. If either date is empty, this check is
            // skipped.
            if (EmptyUtil.isNoEmpty(prestartdate) && EmptyUtil.isNoEmpty(prestenddate) && prestartdate.compareTo(prestenddate) >= 0) {
                this.addErrorMessage(dataEntity, cfmBizResource.getPbSaveEndmoreStartValidator());
            }
            this.validateActPreInstAmt(dataEntity);
            this.validatePreIntSource(dataEntity);
            long loanBillId = preInterestEntity.getLong("sourcebillid");
            long preintpk = preInterestEntity.getLong("id");
            String loanBillno = preInterestEntity.getString("loanbillno");
            boolean autoRedWriteOff = LoanBillHelper.isNeedAutoRedWriteOff(preInterestEntity);
            // Uses the bill's own start and end dates. The flag from LoanBillHelper tells the
            // helper whether auto red write-off applies to this bill.
            java.util.List<Pair<String, String>> result = InterestValidateHelper.preIntValidate(prestartdate, prestenddate, loanBillId, autoRedWriteOff, preintpk, loanBillno, cfmBizResource);
            for (Pair<String, String> p : result) {
                // A left value of exactly "error" makes an error; any other value becomes a
                // warning that does not block the save.
                this.addMessage(dataEntity,  p.getRight(), "error".equals(p.getLeft()) ? ErrorLevel.Error : ErrorLevel.Warning);
            }
        }

    }

    /**
     * Protected so the submit validator can call it. Reverse-interest bills may carry negative
     * amounts, while all other types must be zero or more. A null amount passes.
     */
    protected void validateActPreInstAmt(ExtendedDataEntity dataEntity) {
        DynamicObject preInstData = dataEntity.getDataEntity();
        String operateType = preInstData.getString("operatetype");
        BigDecimal actPreInstAmt = preInstData.getBigDecimal("actpreinstamt");
        if (!StringUtils.equals(PreIntOperateTypeEnum.REVERSEINT.getValue(), operateType) && null != actPreInstAmt && actPreInstAmt.compareTo(BigDecimal.ZERO) < 0) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("实际预提金额应大于等于0。", "PreInstBillSaveValidator_1", "", new Object[0]));
        }

    }

    /**
     * Applies only when the creditor type is settlement center and the data source is CFM. A bill
     * with no organization is skipped. If the organization's cfm003 parameter is true, the bill
     * must be raised from the settlement center instead.
     */
    private void validatePreIntSource(ExtendedDataEntity dataEntity) {
        DynamicObject preInterest = dataEntity.getDataEntity();
        String creditorType = preInterest.getString("creditortype");
        String dataSource = preInterest.getString("datasource");
        if (StringUtils.equals(CreditorTypeEnum.SETTLECENTER.getValue(), creditorType) && StringUtils.equals(DataSourceEnum.CFM.getValue(), dataSource)) {
            DynamicObject org = preInterest.getDynamicObject("org");
            if (EmptyUtil.isEmpty(org)) {
                return;
            }

            if (CfmSysParamHelper.getAppBoolParameter(org.getLong("id"), "cfm003")) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请由结算中心发起预提。", "PreInstBillSaveValidator_0", "tmc-cfm-business", new Object[0]));
                return;
            }
        }
    }
}

/*
 * Validates interest bills on submit in three stages per bill. Bills in saved status get the
 * helper's save and submit checks, plus an error when their source loan appears in the batch-wide
 * repeat map. Every bill, whatever its status, is then checked against other interest bills of the
 * same loan that are still in progress. Finally, when the organization's cfm007 parameter is on,
 * the gap between the paid and the estimated interest must not exceed cfm008.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.helper.CfmSysParamHelper;
import kd.tmc.cfm.common.helper.InterestValidateHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 付息单提交校验器
 */
public class InterestBillSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loanbillno");//借款合同号
        sic.add("billstatus");//单据状态
        sic.add("sourcebillid");//源头单据id
        sic.add("loandate");//放款日期
        sic.add("bizdate");//付息日期
        sic.add("startinstdate");//本次计息起始日
        sic.add("endinstdate");//本次计息结束日
        sic.add("actualinstamt");//付息金额
        sic.add("instbankacct");//付息银行账号
        sic.add("datasource");//数据来源
        sic.add("loaneracctbank");//开户银行
        sic.add("isoverseaentfill");//海外主体填报
        sic.add("org");//资金组织
        sic.add("creditorg");//投资主体
        sic.add("predictinstamt");//测算利息
        sic.add("convertintamt");//实际利息
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // 针对同一貸款单
        Map<Long, List<ExtendedDataEntity>> repeatLoanMap = InterestValidateHelper.valiRepeatSubmit(dataEntities);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject interestEntity = dataEntity.getDataEntity();
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(interestEntity.getString("datasource"));
            String billstatus = interestEntity.getString("billstatus");
            Long loanBillId = interestEntity.getLong("sourcebillid");
            if (BillStatusEnum.SAVE.getValue().equals(billstatus)) {

                Date startinstdate = interestEntity.getDate("startinstdate");
                List<Pair<String, String>> saveResults = InterestValidateHelper.validateOnSave(interestEntity);
                // A bill whose source loan id is a key of the map gets the repeat-submit error,
                // and its other checks still run.
                if (repeatLoanMap.containsKey(loanBillId)) {
                    addErrorMessage(dataEntity, bizResource.getPbRepeatloanbillSumbit());
                }

                // 提交时校验
                Date payIntDate = interestEntity.getDate("bizdate");
                // This overload also receives the payment date and a true flag, unlike the shorter
                // call used by the save validator.
                List<Pair<String, String>> submitResult = InterestValidateHelper.validateOnSubmit(startinstdate, loanBillId, bizResource,true,payIntDate);

                for (Pair<String, String> p : saveResults) {
                    addMessage(dataEntity, p.getRight(), "error".equals(p.getLeft()) ? ErrorLevel.Error : ErrorLevel.Warning);
                }

                for (Pair<String, String> p : submitResult) {
                    addMessage(dataEntity, p.getRight(), "error".equals(p.getLeft()) ? ErrorLevel.Error : ErrorLevel.Warning);
                }

            }
            // 同一利息处理单据提交校验
            QFilter ingFilter = new QFilter("sourcebillid", "=", loanBillId).and("id", "!=", interestEntity.getPkValue());
            // The filters in the array are combined with AND. Another bill of the same source loan
            // counts when it is not audited, or when it is audited but still waiting for
            // confirmation or registering.
            QFilter statusFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue()).or(
                    "confirmstatus", "in", Arrays.asList(ConfirmStatusEnum.WAITCONFIRM.getValue(), ConfirmStatusEnum.REGISTRYING.getValue()));
            DynamicObjectCollection submitInterestBills = QueryServiceHelper.query("cfm_interestbill", "billno", new QFilter[]{ingFilter, statusFilter});
            // Any match adds one error that lists all matching bill numbers, joined by commas with
            // no spaces.
            if (submitInterestBills.size() >= 1) {
                List<String> batchBillnos = submitInterestBills.stream().map(o -> o.getString("billno")).collect(Collectors.toList());
                addErrorMessage(dataEntity, String.format(bizResource.getIbSubmitOnlyoneValidator(), String.join(",", batchBillnos)));
            }

            //校验实际支付利息和测算利息的偏差金额，参数cfm007勾选时才会校验，允许偏差金额取参数cfm008。
            DynamicObject org = interestEntity.getDynamicObject("org");

            // For invest data sources the parameters are read from the credit organization instead
            // of the fund organization. With no organization, the deviation check is skipped for
            // this bill.
            if (DataSourceEnum.isInvest(interestEntity.getString("datasource")))
                org = interestEntity.getDynamicObject("creditorg");

            if (EmptyUtil.isEmpty(org))
                continue;
            long orgId = org.getLong("id");
            boolean isPayIntControl = CfmSysParamHelper.getAppBoolParameter(orgId, "cfm007");

            // When the parameter is off, this bill's checks end here.
            if (!isPayIntControl)
                continue;
            BigDecimal controlAmt = CfmSysParamHelper.getAppBigDecimalParameter(orgId, "cfm008");
            BigDecimal predictInstAmt = interestEntity.getBigDecimal("predictinstamt");
            BigDecimal convertIntAmt = interestEntity.getBigDecimal("convertintamt");
            // The gap is rounded to 2 places half-up before the comparison. An actual 1000.126
            // against an estimate of 1000 gives 0.13, which fails with a cfm008 of 0.10 but passes
            // with 0.13, since only a strictly greater gap fails.
            BigDecimal abs = convertIntAmt.subtract(predictInstAmt).abs().setScale(2, RoundingMode.HALF_UP);
            if (abs.compareTo(controlAmt) > 0) {
                String dataSource = interestEntity.getString("datasource");
                // The first placeholder gets a field label chosen by the data source, followed by
                // the rounded gap and the allowed amount.
                addErrorMessage(dataEntity,
                        String.format(ResManager.loadKDString("%1$s与测算利息金额之差绝对值%2$s不能大于参数设置的允许偏差金额%3$s，请修改付息金额。",
                                        "InterestBillSubmitValidator_1", "tmc-cfm-business",
                                        new Object[0]), InterestValidateHelper.getFieldName(dataSource), abs,
                                controlAmt));
                // Validation continues with the next bill in the batch.
                continue;
            }
        }
    }

}

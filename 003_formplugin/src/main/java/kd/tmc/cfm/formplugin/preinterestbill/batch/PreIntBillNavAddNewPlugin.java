/*
 * Configures the batch "add new" navigation form for interest accrual. It reports accrual mode to
 * the base plugin, gives each loan's accrual start date, and supplies the user tip texts. It also
 * narrows the loan query in three steps: date eligibility, then the settlement-center parameter
 * exclusion, then removal of loan ids passed in by the caller. When the form's custom parameters
 * contain "fromLoanBill", afterCreateNewData prefills the loan field and caches the loan ids.
 * afterBindData then hides the selection fields and locks the loan field.
 */
package kd.tmc.cfm.formplugin.preinterestbill.batch;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BatchIntViewInfoEnum;
import kd.tmc.cfm.common.helper.CfmSysParamHelper;
import kd.tmc.cfm.formplugin.interestbill.batch.AbstractNavAddNewPlugin;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class PreIntBillNavAddNewPlugin extends AbstractNavAddNewPlugin {
    @Override
    public boolean isPreInt() {
        return true;
    }

    @Override
    public Date getStartDate(DynamicObject loanBill) {
        // Accrual resumes after the last accrued date, reached through DateUtils.getNextDay with
        // an offset of 1. A loan never accrued falls back to its interest start date.
        Date preBeginDate = loanBill.getDate("endpreinstdate");
        if (EmptyUtil.isNoEmpty(preBeginDate)) {
            preBeginDate = DateUtils.getNextDay(preBeginDate, 1);
        } else {
            preBeginDate = loanBill.getDate("startintdate");
        }
        return preBeginDate;
    }

    @Override
    public String getNonIntDataTip() {
        return ResManager.loadKDString("没有可预提的数据。", "PreIntBillNavAddNewPlugin_0", "tmc-cfm-formplugin");
    }

    @Override
    public String getExistOnWayDataTip(String loanNum, String batchNums) {
        return ResManager.loadKDString("%1$s存在正在处理的批量预提单%2$s，请先完成后再操作。", "PreIntBillNavAddNewPlugin_1", "tmc-cfm-formplugin", loanNum, batchNums);
    }

    @Override
    public String getEndIntDateTip() {
        // Accrual mode supplies no end-date tip, so this returns null.
        return null;
    }

    @Override
    public void addExclusiveFilter(QFilter qfiter) {
        Date endintdate = (Date) getModel().getValue("endintdate");
        // Keeps loans that still have days left to accrue up to endintdate. Accrued loans qualify
        // only if their last accrued date is before endintdate. Loans never accrued
        // qualify if interest started on or before endintdate.
        qfiter.and(QFilter.isNotNull("endpreinstdate").and(new QFilter("endpreinstdate", "<", endintdate))
                .or(QFilter.isNull("endpreinstdate").and(new QFilter("startintdate", "<=", endintdate))));
        // This step loads loan bills using the filter built so far. Running it after the date
        // conditions means it only examines loans already eligible by date.
        addPreIntParamFilter(qfiter);
        // The caller may pass "loanIds" in the custom parameters. Those loans are left out only
        // when the value is non-empty.
        Object loanIds = getView().getFormShowParameter().getCustomParams().get("loanIds");
        if (EmptyUtil.isNoEmpty(loanIds)) {
            qfiter.and("id", "not in", loanIds);
        }
    }

    /**
     * 结算中心借款预提时，排除组织参数cfm003开启的结算中心债权借款单。
     *
     * @param qfilter 需过滤的条件
     */
    private void addPreIntParamFilter(QFilter qfilter) {
        BatchIntViewInfoEnum batchIntViewInfo = getBatchIntViewInfo();
        String loanType = batchIntViewInfo.getLoanType();
        String operateType = batchIntViewInfo.getOperateType();
        boolean settlecenterLoan = (boolean) getModel().getValue("settlecenterloan");
        // The exclusion applies only when the settlement-center loan box is checked and the batch
        // view is the loan type with the "preint" operation.
        if (settlecenterLoan && StringUtils.equals("loan", loanType) && StringUtils.equals("preint", operateType)) {
            // The query already restricts creditortype to the settlement-center value. The stream
            // re-checks it, then keeps loans whose organization has cfm003 turned on.
            DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill", "org,creditortype", new QFilter[]{qfilter, new QFilter("creditortype", "=", CreditorTypeEnum.SETTLECENTER.getValue())});
            Set<Object> loanBillIds = Arrays.stream(loanBills)
                    .filter(v -> StringUtils.equals(CreditorTypeEnum.SETTLECENTER.getValue(), v.getString("creditortype")))
                    .filter(this::isPreIntBySettlecenter)
                    .map(DataEntityBase::getPkValue)
                    .collect(Collectors.toSet());
            // A "not in" condition is added only when at least one loan matched, so an empty set
            // leaves the filter unchanged.
            if (EmptyUtil.isNoEmpty(loanBillIds)) {
                qfilter.and(new QFilter("id", "not in", loanBillIds));
            }
        }

    }

    /**
     * Reads the boolean app parameter cfm003 for the loan's organization id. The loaded bill must
     * carry its org for this lookup.
     */
    private boolean isPreIntBySettlecenter(DynamicObject loanBill) {
        DynamicObject org = loanBill.getDynamicObject("org");
        return CfmSysParamHelper.getAppBoolParameter(org.getLong("id"), "cfm003");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        intLoanBillFormPreInt(e);
    }

    /**
     * Opening from a loan bill means the loans are fixed by the caller. The company, settlement
     * center, currency and contract fields are hidden, and the loan field is disabled.
     */
    private void intLoanBillFormPreInt(EventObject e) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        if (customParams.containsKey("fromLoanBill")) {
            getView().setVisible(false, new String[]{"company"});
            getView().setVisible(false, new String[]{"settlecenter"});
            getView().setVisible(false, new String[]{"settlecenterloan"});
            getView().setVisible(false, new String[]{"currency"});
            getView().setVisible(false, new String[]{"contractbill"});
            getView().setVisible(false, new String[]{"contractnum"});
            getView().setEnable(Boolean.valueOf(false), new String[]{"loanbill"});
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        if (customParams.containsKey("fromLoanBill")) {
            // The loan numbers are shown in the loanbill field. The ids are stored as a JSON
            // string under the page-cache key "loanbill".
            getModel().setValue("loanbill", customParams.get("loanBillNos"));
            getPageCache().put("loanbill", SerializationUtils.toJsonString(customParams.get("loanBillIds")));
        }
    }
}

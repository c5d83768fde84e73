/*
 * Turns each draw application into a settlement basis (cfm_loanbill). The application's contract
 * is reloaded and pushed to a new loan bill, which is filled from the application's planned date
 * and amounts. The bill then gets guarantee-use records derived from the contract's and is saved
 * through LoanBillOpHelper with the byDrawApply flag. The application is saved as in handling
 * before the loan bill save. On failure, handlerException removes the loan bills linked to the
 * batch's applications.
 */
package kd.tmc.cfm.business.opservice.drawapply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillOpHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 提款申请单下推结算依据
 *
 */
public class DrawApplyBillPush2LoanBillService extends AbstractTmcBizOppService {
    private static Log logger = LogFactory.getLog(DrawApplyBillPush2LoanBillService.class);
    /**
     * Columns read from gm_guaranteeuse records; the dotted entries pull fields of the referenced
     * guarantee contract, and the array is joined with commas into one select string.
     */
    private final String[] GUARANTEE_USE_PROPS = {
            "gcomment", "gcontract", "gamount", "gcontract.amount", "gcontract.currency",
            "gcontract.guaranteevarieties", "gratio", "gexchrate", "gsrcbillid", "gsrcbilltype",
            "gdebtbalance", "gsrcbillbizamount"
    };

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loancontractbill");
        sic.add("notdrawamount");
        sic.add("predrawdate");
        sic.add("predrawamount");
        sic.add("currency");
        sic.add("description");
        sic.add("businessstatus");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject drawApplyBill : dataEntities) {
            doPush2LoanBill(drawApplyBill);
        }
    }

    /**
     * Fills the first pushed bill from the application and links it back through drawapplybill,
     * the field handlerException filters on when it deletes loan bills after a failure.
     */
    private void doPush2LoanBill(DynamicObject drawApplyBill){
        drawApplyBill.set("businessstatus", ApplyBusinessStatusEnum.HANDING.getValue());
        Date preDrawDate = drawApplyBill.getDate("predrawdate");
        BigDecimal preDrawAmount = drawApplyBill.getBigDecimal("predrawamount");
        BigDecimal notDrawAmount = drawApplyBill.getBigDecimal("notdrawamount");
        DynamicObject contractBill = drawApplyBill.getDynamicObject("loancontractbill");
        // Reloads the contract by id as cfm_loancontractbill and keeps that loaded object, whose
        // id is later used to find the contract's guarantee uses.
        contractBill = TmcDataServiceHelper.loadSingle(contractBill.getLong("id"), "cfm_loancontractbill");
        DynamicObject[] loanBills = TmcBotpHelper.push(contractBill, "cfm_loanbill");
        // Only the first pushed bill is filled in and linked, although the whole array is saved
        // later.
        DynamicObject loanBill = loanBills[0];
        loanBill.set("drawapplybill", drawApplyBill);
        loanBill.set("bizdate",preDrawDate);
        loanBill.set("drawamount", preDrawAmount);
        loanBill.set("convertdrawamt", preDrawAmount);
        // The converted draw amount equals the draw amount and the rate is fixed at 1, e.g. a
        // planned draw of 1,000,000 gives convertdrawamt 1,000,000.
        loanBill.set("convertrate", BigDecimal.ONE);
        loanBill.set("notdrawamount", notDrawAmount);
        loanBill.set("rateadjustdate", preDrawDate);

        // Persists the in-handling status of the application before the guarantee uses and the
        // loan bill are written.
        TmcDataServiceHelper.save(new DynamicObject[]{drawApplyBill});
        // 按合同的担保占用生成结算依据的担保占用
        dealApplyGmSubEntry(contractBill.getLong("id"), loanBill);

        OperateOption option = OperateOption.create();
        option.setVariableValue("byDrawApply", "true");
        try {
            // Any failure in the loan bill save is logged and rethrown as a business exception
            // with the original message in its text.
            LoanBillOpHelper.save(loanBills,option);
        } catch (Exception e) {
            logger.error(e);
            throw new KDBizException(ResManager.loadKDString("该提款单下推失败:%s",
                    "DrawApplyBillPush2LoanBillService_1", "tmc-cfm-business", e.getMessage()));
        }
    }

    /**
     * 根据合同的担保占用记录生成结算依据的担保占用
     *
     */
    private void dealApplyGmSubEntry(Long contractId, DynamicObject loanBill) {
        // Finds the guarantee uses recorded against the contract, ordered by id; when none are
        // found, no guarantee use is created for the loan bill.
        DynamicObjectCollection guaranteeUseBills = QueryServiceHelper.query(
                "gm_guaranteeuse",
                String.join(",", GUARANTEE_USE_PROPS),
                new QFilter[]{new QFilter("gsrcbillid", "=", contractId)}, "id");
        if (EmptyUtil.isEmpty(guaranteeUseBills)) {
            return;
        }
        Map<Long, BigDecimal> bankSynBizAmountMap = GuaranteeUseHelper.getBankSynBizAmountMap("cfm_loanbill", loanBill);
        BigDecimal bizAmount = loanBill.getBigDecimal("drawamount");
        List<GuaranteeUseBean> gUseList = new ArrayList<>(guaranteeUseBills.size());
        for (DynamicObject guaranteeUseBill : guaranteeUseBills) {
            GuaranteeUseBean gUse = new GuaranteeUseBean();

            gUse.setSrcBillType(loanBill.getDataEntityType().getName());
            gUse.setSrcBillId(loanBill.getLong("id"));
            gUse.setSrcBillNo(loanBill.getString("billno"));

            Long gcContractId = guaranteeUseBill.getLong("gcontract");
            // Records without a guarantee contract are skipped, so the saved list can be shorter
            // than the query result.
            if (EmptyUtil.isEmpty(gcContractId)) {
                continue;
            }
            gUse.setgContractId(gcContractId);
            // The business amount comes from bankSynBizAmountMap when it holds a non-empty value
            // for this guarantee contract, and otherwise falls back to the loan bill's draw
            // amount.
            gUse.setBizAmount(!EmptyUtil.isEmpty(bankSynBizAmountMap) && !EmptyUtil.isEmpty(bankSynBizAmountMap.get(gcContractId))
                    ? bankSynBizAmountMap.get(gcContractId) : bizAmount);
            gUse.setComment(guaranteeUseBill.getString("gcomment"));

            // The guaranteed amount is the business amount times the ratio as a percentage:
            // 800,000 with gratio 25 gives 800,000 × 25 / 100 = 200,000. Dividing by one hundred
            // always terminates, so the unscaled divide does not hit a repeating quotient.
            gUse.setgAmount(gUse.getBizAmount().multiply(guaranteeUseBill
                    .getBigDecimal("gratio")).divide(Constants.ONE_HUNDRED));
            gUse.setgRatio(guaranteeUseBill.getBigDecimal("gratio"));
            gUse.setExchrate(guaranteeUseBill.getBigDecimal("gexchrate"));

            String dataSource = loanBill.getString("datasource");
            String creditorType = loanBill.getString("creditortype");
            String mainOrgField = CfmBillCommonHelper.getFundOrgFieldName(
                    dataSource, true, creditorType);
            // The debtor org field name depends on the loan bill's datasource and creditortype.
            // When that field or the currency is empty, the ids fall back to 0 and the org name to
            // an empty string.
            gUse.setDebtOrgId(Optional.ofNullable(loanBill.getDynamicObject(mainOrgField)).map(r -> r.getLong("id")).orElseGet(() -> 0L));
            gUse.setDebtOrgText(Optional.ofNullable(loanBill.getDynamicObject(mainOrgField)).map(r -> r.getString("name")).orElseGet(() -> ""));
            gUse.setDebtCurrencyId(Optional.ofNullable(loanBill.getDynamicObject("currency")).map(r -> r.getLong("id")).orElseGet(() -> 0L));
            gUse.setCparty(loanBill.getString("textcreditor"));
            gUse.setDebtStartDate(loanBill.getDate("bizdate"));
            gUse.setDebtEndDate(loanBill.getDate("expiredate"));
            gUseList.add(gUse);
        }

        // Saves only when at least one record had a guarantee contract.
        if (EmptyUtil.isNoEmpty(gUseList)) {
            GuaranteeUseHelper.saveGuaranteeUse(gUseList);
        }

    }

    @Override
    public void handlerException(DynamicObject[] dataEntities) throws KDException {
        super.handlerException(dataEntities);
        // 删除该提款申请下推生成的结算依据
        Object[] applyids = Arrays.stream(dataEntities).map(o -> o.getLong("id")).toArray();
        DeleteServiceHelper.delete("cfm_loanbill", new QFilter[]{
                new QFilter("drawapplybill", "in", applyids)
        });
    }
}

/*
 * Reverses a loan contract's audit, or sends it back, and puts it back to the registered state.
 * For each contract, process clears the confirmation data, undoes its credit-limit use, resets the
 * settle-center status and then rebuilds the guarantee-use rows of a contract linked to a synced
 * credit limit. The rows are rebuilt from that credit limit's own guarantee-use records. Their
 * amounts are split from the contract amount, and the contract's guarantee use is saved again.
 * After all contracts are handled, afterProcess sets the confirm status of the related loan
 * applications to false.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanContractBillUnAuditService extends AbstractTmcBizOppService {

    /**
     * Columns read from gm_guaranteeuse in resetSyncDrawContractGuaUse; gcontract comes back as an
     * id, which addGuaranteeUseObject reads with getLong.
     */
    private final String[] GUARANTEE_USE_PROPS = new String[]{"gcomment","gcontract","gamount","gcontract.amount","gcontract.currency","gratio","gexchrate"};

    @Override
    public List<String> getSelector() {
        // Every field that process and resetSyncDrawContractGuaUse read must be listed here to be
        // loaded, including synccreditlimit, issyncdraw, syncdrawamount and the entry_gcontract
        // sub-fields that get rebuilt.
        List<String> sic = super.getSelector();
        sic.add("loantype");
        sic.add("confirmstatus");
        sic.add("contractstatus");
        sic.add("confirmer");
        sic.add("confirmtime");
        sic.add("datasource");
        sic.add("lendernature");
        sic.add("org");
        sic.add("creditorg");
        sic.add("sourcebillid");
        sic.add("lenderapplyno");
        sic.add("textdebtor");
        sic.add("datasource");
        sic.add("textdebtor");
        sic.add("textcreditor");
        sic.add("productfactory");
        sic.add("creditlimit");
        sic.add("loanapply");
        sic.add("creditortype");
        sic.add("settlestatus");
        sic.add("e_creditlimit");
        sic.add("debtortype");
        sic.add("startdate");
        sic.add("bizdate");
        sic.add("billno");
        sic.add("synccreditlimit");
        sic.add("amount");
        sic.add("enddate");
        sic.add("currency");
        sic.add("issyncdraw");
        sic.add("syncdrawamount");
        sic.add("entry_gcontract");
        sic.add("entry_gcontract.gcontract");
        sic.add("entry_gcontract.gamount");
        sic.add("entry_gcontract.gratio");
        sic.add("entry_gcontract.gcontractamount");
        sic.add("entry_gcontract.gcontractcurrency");
        sic.add("entry_gcontract.gexchrate");
        sic.add("entry_gcontract.gcomment");
        sic.add("entry_gcontract.gsrcbillid");
        sic.add("entry_gcontract.gsrcbilltype");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject contractDO : dataEntities) {
            // An empty "back" operation variable means a plain unaudit; any value in it means the
            // bill is being sent back, which clears the confirmation data differently.
            if (EmptyUtil.isEmpty(getOperationVariable().get("back"))) {  //反审核
                BusinessHelper.clearConfirmInfoForUnAudit(contractDO);
            } else {  //打回
                BusinessHelper.clearConfirmInfoForBack(contractDO);
            }
            //合同状态重置-登记
            contractDO.set("contractstatus", LoanContractStatusEnum.REGISTER.getValue());
            // fl_leasecontractbill_init合同初始化单据不释放授信
            DynamicObject bizBill = contractDO;
            // Credit is released only for contracts that may use a credit limit, and never for
            // fl_leasecontractbill_init bills.
            if (CfmContractBillHelper.mayUseCreditLimit(contractDO) && !"fl_leasecontractbill_init".equals(bizBill.getDynamicObjectType().getName())) {
                // 拼接实体全部字段名
                String fields = contractDO.getDataEntityType().getProperties().parallelStream()
                        .map(o -> o.getName()).collect(Collectors.joining(","));
                // 打回时按对应实体重新加载单据
                if (!EmptyUtil.isEmpty(getOperationVariable().get("back"))) {
                // When sending back, the same primary key is reloaded from the paired entity: a
                // cfm_loancontractbill loads cim_invest_contract, and any other entity loads
                // cfm_loancontractbill. The fields list joined above is used for that load.
                String entityName = "cfm_loancontractbill".equals(bizBill.getDataEntityType().getName()) ? "cim_invest_contract" : "cfm_loancontractbill";
                    bizBill = TmcDataServiceHelper.loadSingle(bizBill.getPkValue(), entityName, fields);
                }
                // Runs on the reloaded bill when sending back, and on the contract itself
                // otherwise.
                CreditLimitHelper.creditBizUnSubmit(bizBill);
            }

            String creditorType = contractDO.getString("creditortype");
            // Only contracts whose creditor is a settle center have their settle status reset to
            // new.
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                contractDO.set("settlestatus", SettleCenterStatusEnum.ADDNEW.getValue());
            }

            // 同步提款合同单据的反审核
            resetSyncDrawContractGuaUse(contractDO);

        }
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);

        // Runs once for the whole batch after every contract has gone through process.
        CfmContractBillHelper.setLoanApplyBillConfirmStatus(dataEntities, false);
    }

    /**
     * 通过授信取数的提款合同反审核时，按授信的担保占用明细重建合同的担保占用并保存
     */
    private void resetSyncDrawContractGuaUse(DynamicObject loanContract){
        DynamicObject loanContractCreditLimit = loanContract.getDynamicObject("synccreditlimit");
        // Contracts without a synced credit limit keep their guarantee rows untouched.
        if (EmptyUtil.isEmpty(loanContractCreditLimit)) return;

        Long loanCreditLimitId = loanContractCreditLimit.getLong("id");
        // This credit-use record supplies the creditratio used to scale each guarantee ratio
        // below.
        DynamicObject creditUseBill = CreditLimitServiceHelper.getCreditUseBill(loanContract.getLong("id"), loanContract.getDataEntityType().getName());

        // 查询授信额度的担保占用明细
        DynamicObjectCollection creditLimitGcBills = QueryServiceHelper.query("gm_guaranteeuse", String.join(",", GUARANTEE_USE_PROPS), new QFilter("gsrcbillid", "=", loanCreditLimitId).toArray());

        // If the credit limit has no guarantee-use records, the contract's entry_gcontract is
        // neither cleared nor saved.
        if (EmptyUtil.isNoEmpty(creditLimitGcBills)) {
            QFilter idFilter = new QFilter("gsrcbillid", "=", loanContract.getPkValue());
            QueryServiceHelper.query("gm_guaranteeuse", String.join(",", GUARANTEE_USE_PROPS), new QFilter[]{idFilter}, "id");

            // 用于计算最后一个明细金额直接取其余金额的标志
            BigDecimal ratioTotal = BigDecimal.ZERO;
            // The sum of the ratios decides whether the last row can take the remainder; it must
            // equal ONE_HUNDRED exactly.
            for (DynamicObject creditLimitGcBill : creditLimitGcBills) {
                ratioTotal = ratioTotal.add(creditLimitGcBill.getBigDecimal("gratio") );
            }

            // For a synced draw the split is based on syncdrawamount, otherwise on the contract
            // amount.
            BigDecimal bizAmt = loanContract.getBoolean("issyncdraw") ? loanContract.getBigDecimal("syncdrawamount") : loanContract.getBigDecimal("amount");
            DynamicObject currency = loanContract.getDynamicObject("currency");
            BigDecimal gAmountTotal = BigDecimal.ZERO;
            DynamicObjectCollection guaUseCollection = loanContract.getDynamicObjectCollection("entry_gcontract");
            // Old rows are dropped, so the rows built below fully replace the contract's guarantee
            // use.
            guaUseCollection.clear();

            for (int i = 0; i < creditLimitGcBills.size(); i++) {
                DynamicObject gcCreditBill = creditLimitGcBills.get(i);
                // Zero-ratio records produce no row. If the last record has a zero ratio, no row
                // takes the remainder.
                if (BigDecimal.ZERO.compareTo(gcCreditBill.getBigDecimal("gratio")) != 0) {
                    // 授信比例、备注直接取授信反占用的比例和备注
                    BigDecimal gRatio = gcCreditBill.getBigDecimal("gratio");
                    BigDecimal gAmount;
                    // Example: with bizAmt 100, ratios 33.33, 33.33 and 33.34, a creditratio of
                    // 100 and a precision of 2, the first two rows get 33.33 each. The last row
                    // gets 100 − 66.66 = 33.34, so the rows sum exactly to bizAmt despite
                    // rounding.
                    if (i == creditLimitGcBills.size() - 1 && Constants.ONE_HUNDRED.compareTo(ratioTotal) == 0) {
                        // 最后一条用减法取余算金额
                        gAmount = bizAmt.subtract(gAmountTotal);
                    }else {
                        // 根据授信反占用比例和额度占用比例相乘，得出最终比例，比例计算公式为：最终比例 = 授信反占用比例 * 额度占用比例 / 100
                        gRatio = gRatio.multiply(creditUseBill.getBigDecimal("creditratio")).divide(Constants.ONE_HUNDRED);
                        // 计算表体原币金额 = 申请金额 * 表体比例 / 100
                        gAmount = bizAmt.multiply(gRatio).divide(Constants.ONE_HUNDRED, currency.getInt("amtprecision"), RoundingMode.HALF_UP);
                        // Only rows that are computed proportionally add to this total, which the
                        // final remainder row subtracts.
                        gAmountTotal = gAmountTotal.add(gAmount);
                    }
                    // New rows are appended to entry_gcontract; existing rows were cleared
                    // above.
                    DynamicObject guaUseObject = guaUseCollection.addNew();
                    addGuaranteeUseObject(gcCreditBill, guaUseObject, loanContract, gAmount, gRatio);
                }
            }
            // Saves the rebuilt rows as guarantee use under the contract's own entity name.
            GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[]{loanContract}, new String[]{loanContract.getDataEntityType().getName()});
        }
    }

    /**
     * 根据授信的担保占用明细填充合同的担保占用分录行
     */
    private static void addGuaranteeUseObject(DynamicObject guaranteeUseBill, DynamicObject guaUseDynamicObject, DynamicObject loanContract, BigDecimal gAmount, BigDecimal gRatio) {
        DynamicObject currency = loanContract.getDynamicObject("currency");
        // The guarantee contract is looked up by the id held in the source record's gcontract
        // column.
        DynamicObject guaRaContract = TmcDataServiceHelper.loadSingleFromCache("gm_guaranteecontract_f7", new QFilter[]{new QFilter("id","=",guaranteeUseBill.getLong("gcontract"))});
        guaUseDynamicObject.set("gcontract", guaRaContract);
        guaUseDynamicObject.set("gamount", gAmount);
        guaUseDynamicObject.set("gratio", gRatio);
        guaUseDynamicObject.set("gcontractamount", guaranteeUseBill.getBigDecimal("gcontract.amount"));
        // The currency is taken from the loan contract, not from the guarantee contract.
        guaUseDynamicObject.set("gcontractcurrency", currency);
        guaUseDynamicObject.set("gexchrate", guaranteeUseBill.getBigDecimal("gexchrate"));
        guaUseDynamicObject.set("gcomment", guaranteeUseBill.getString("gcomment"));
        // Source id and type point at the loan contract itself, which ties the new guarantee-use
        // rows to this contract rather than to the credit limit.
        guaUseDynamicObject.set("gsrcbillid", loanContract.getLong("id"));
        guaUseDynamicObject.set("gsrcbilltype", loanContract.getDataEntityType().getName());
    }

}

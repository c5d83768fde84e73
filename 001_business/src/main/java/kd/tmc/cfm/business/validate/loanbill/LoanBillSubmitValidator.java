/*
 * Extends the save validator with submit-time checks. All parent checks run first, then each bill
 * linked to a contract is checked. A closed contract is rejected outright. Otherwise the required
 * bank account fields depend on data source and loan type, credit-limit and rate-adjustment rules
 * apply except for the bond entity type, and syndicated loans have their bank shares checked. When
 * several bills are submitted together, amountValidator deducts each draft bill's draw from its
 * contract's remaining amount in ascending bill id order.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 提款单提交服务 校验器
 */
public class LoanBillSubmitValidator extends LoanBillSaveValidator {

    /**
     * Uses the parent's field list unchanged.
     */
    @Override
    public List<String> getSelector() {
        return super.getSelector();
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        // Parent errors and the errors added below accumulate on the same entities.
        super.validate(dataEntitys);

        BizResourceFactory factory = new BizResourceFactory();
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject loanBillDO = dataEntity.getDataEntity();
            String loantype = loanBillDO.getString("loantype");
            AbstractBizResource bizResource = factory.getBizResource(loanBillDO.getString("datasource"));
            String dataSource = loanBillDO.getString("datasource");

            DynamicObject contractF7 = loanBillDO.getDynamicObject("loancontractbill");
            // Bills without a contract get none of the per-bill submit checks; amountValidator
            // skips them too.
            if (EmptyUtil.isEmpty(contractF7)) {
                continue;
            }

            // A closed contract yields only this message; the account, credit and share checks in
            // the else branch are skipped.
            if (LoanContractStatusEnum.CLOSED.getValue().equals(contractF7.getString("contractstatus"))) {
                this.addErrorMessage(dataEntity, bizResource.getLoanStatusNotClose());
            } else {
                // INVEST-sourced bills need loantype and loaneracctbank. Other sources need
                // accountbank, with the message chosen in order: bond loan type first, then IFM
                // source, then the generic text.
                if (DataSourceEnum.INVEST.getValue().equals(dataSource)) {
                    if (loanBillDO.getString("loantype").isEmpty()) {
                        this.addErrorMessage(dataEntity, bizResource.getLoantypeNotNull());
                    }
                    DynamicObject loanerAcctBank = loanBillDO.getDynamicObject("loaneracctbank");
                    if (EmptyUtil.isEmpty(loanerAcctBank)) {
                        this.addErrorMessage(dataEntity, bizResource.getLoanerAcctBankNotNull());
                    }
                } else {
                    DynamicObject accountBank = loanBillDO.getDynamicObject("accountbank");
                    if (EmptyUtil.isEmpty(accountBank)) {
                        if ("bond".equals(loantype)) {
                            this.addErrorMessage(dataEntity, bizResource.getBondAcctBankNotNull());
                        } else if (DataSourceEnum.IFM.getValue().equals(dataSource)) {
                            this.addErrorMessage(dataEntity, bizResource.getLoanAcctBankNotNull());
                        } else {
                            this.addErrorMessage(dataEntity, bizResource.getAcctBankNotNull());
                        }
                    }
                }
                // Bills of entity type cfm_loanbill_bond skip the credit-limit and rate-adjustment
                // checks.
                if (!dataEntity.getDataEntity().getDataEntityType().getName().equals("cfm_loanbill_bond")) {
                    LoanSubmitValidator(dataEntity, loanBillDO);
                }
                validatorBankCateEntry(dataEntity);

            }

        }
        // The cumulative per-contract amount check runs only for batches of two or more bills.
        if(dataEntitys.length > 1){
            amountValidator(dataEntitys);
        }
    }

    /**
     * Applies only to bills whose loantype equals the SL value. It checks that bank shares add up
     * to the draw amount and that each share fits both its contract amount and the bank's undrawn
     * amount.
     */
    private void validatorBankCateEntry(ExtendedDataEntity dataEntity) {
        DynamicObject data = dataEntity.getDataEntity();
        if(!BizTypeEnum.SL.getValue().equals(data.getString("loantype"))){
            return;
        }
        BigDecimal drawAmount = data.getBigDecimal("drawamount");
        DynamicObjectCollection bankCateEntrys = data.getDynamicObjectCollection("banksyndicate_entry");
        // Rows whose share amount EmptyUtil deems empty are left out of the total.
        BigDecimal totalAmount = bankCateEntrys.stream()
                    .filter(o-> EmptyUtil.isNoEmpty(o.getBigDecimal("e_shareamount")))
                    .map(o-> o.getBigDecimal("e_shareamount"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        DynamicObject currency = data.getDynamicObject("currency");
        // Precision 2 is used when the bill has no currency.
        int amtPrecision = currency != null ? currency.getInt("amtprecision") : 2;

        // Example: a draw of 1000 with shares of 600 and 300 gives 900, which does not equal 1000,
        // so an error is added.
        if(drawAmount.compareTo(totalAmount) != 0){
            String defaultStr = ResManager.loadKDString("提款金额", "LoanBillSubmitValidator_0", "tmc-cfm-business");
            // The label comes from the drawamount property's localized display name, falling back
            // to the loaded default text.
            LocaleString drawAmountLoacl = data.getDataEntityType().getProperties().get("drawamount").getDisplayName();
            addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanBillSubmitValidator_1.loadKDString(drawAmountLoacl != null ? drawAmountLoacl.getLocaleValue() : defaultStr));

        }

        // Maps bank id to that bank's undrawn amount, looked up by the bill's sourcebillid.
        Map<Long, BigDecimal> slBankNotdrawamountMap = LoanBillHelper.getSlBankNotdrawamount(data.getLong("sourcebillid"), 0L);
        for (int i = 0; i < bankCateEntrys.size(); i++) {
            DynamicObject bankCateEntry = bankCateEntrys.get(i);
            BigDecimal shareAmount = bankCateEntry.getBigDecimal("e_shareamount");
            BigDecimal conAmount = bankCateEntry.getBigDecimal("e_contractamount");
           // Row numbers in the message are 1-based.
           if(shareAmount != null && conAmount.compareTo(shareAmount) < 0){
               addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanBillSubmitValidator_2.loadKDString(i+1));
           }
           DynamicObject bank = bankCateEntry.getDynamicObject("e_bank");
           if(bank != null){
               // A bank missing from the map counts as having 0 undrawn, so any positive share for
               // it fails.
               BigDecimal bankNotDrawAmount = slBankNotdrawamountMap.getOrDefault(bank.getLong("id"), BigDecimal.ZERO);
               if(shareAmount != null && shareAmount.compareTo(bankNotDrawAmount) > 0){
                   addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanBillSubmitValidator_3.loadKDString(i+1, bankNotDrawAmount.setScale(amtPrecision)));
               }
           }
        }
    }

    private void LoanSubmitValidator(ExtendedDataEntity dataEntity, DynamicObject loanBillDO) {

        DynamicObject productFactory = loanBillDO.getDynamicObject("productfactory");
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBillDO.getString("datasource"));

        // 提交时，债权人为金融机构的，合同需关联授信额度
        DynamicObject contractbill = loanBillDO.getDynamicObject("loancontractbill");
        // The credit-limit rule applies when no product factory is chosen, or when the chosen one
        // has iscreditlimit set.
        boolean isCreditLimit = EmptyUtil.isEmpty(productFactory) || productFactory.getBoolean("iscreditlimit");//若所选产品要素为空，则继续走信用借款校验，若不为空时，若勾选走信用借款校验
        // An error is added only if, in addition, the contract has no credit limit and the
        // creditor type is bd_finorginfo.
        if (isCreditLimit && EmptyUtil.isEmpty(contractbill.getDynamicObject("creditlimit")) && "bd_finorginfo".equals(loanBillDO.getString("creditortype"))) {
            this.addErrorMessage(dataEntity, bizResource.getLbSubmitCreditLimitNotNull());
        }

        // 提交时校验，合同在提款单创建后是否存在已审核的利率调整单
        Date createLoandate = loanBillDO.getDate("createtime");
        // Matches audited rate adjustment bills on the same contract whose audit date is later
        // than this bill's creation time.
        QFilter adjustFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and(new QFilter("loancontractbill", "=", contractbill.getPkValue()))
                .and(new QFilter("auditdate", ">", createLoandate));
        DynamicObjectCollection rateAdjustBills = QueryServiceHelper.query("cfm_rateadjustbill", "id,loancontractbill", new QFilter[]{adjustFilter});
        // Only existence matters: a single matching adjustment bill blocks the submit.
        if (EmptyUtil.isNoEmpty(rateAdjustBills)) {
            this.addErrorMessage(dataEntity, bizResource.getLbSubmitHaveRateAdjustBill());
        }
    }


    private void amountValidator(ExtendedDataEntity[] dataEntitys) {

        // 同批提交的提款单按合同累计校验可提款金额
        // 获取合同ID
        List<Long> contractBillIds = new ArrayList<>(16);
        // TreeMap orders bills by id, and that order decides which bills fail once a contract's
        // remaining amount runs out.
        Map<Long, DynamicObject> loanTreeMap = new TreeMap<>();
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject loanBillDO = dataEntity.getDataEntity();
            // Bills without a linked contract are skipped here, as in the loop above.
            DynamicObject contractF7 = loanBillDO.getDynamicObject("loancontractbill");
            if (EmptyUtil.isEmpty(contractF7)) {
                continue;
            }
            // A contract id may be added more than once; the later "in" filters are unaffected.
            contractBillIds.add(contractF7.getLong("id"));
            loanTreeMap.put(loanBillDO.getLong("id"), loanBillDO);
        }

        // 获取合同下非暂存状态提款单的已提款金额
        Map<Long, BigDecimal> sumDrawAmountMap = getSumDrawAmountMap(contractBillIds);


        // <合同ID, 合同金额 - 总提款金额（循环贷款加上已还金额）>
        Map<Long, BigDecimal> notDrawAmountMap = getNotDrawAmountMap(contractBillIds, sumDrawAmountMap);

        // 按提款单ID顺序逐笔扣减可提款金额
        List<Long> errList = new ArrayList<>(16);
        // Only bills in SAVE status are deducted. Example: remaining 1000, bill 5 draws 600 and
        // bill 7 draws 500; after bill 5 the balance is 400, after bill 7 it is -100, so bill 7
        // fails.
        loanTreeMap.forEach((id, loanBill) -> {
            if (BillStatusEnum.SAVE.getValue().equals(loanBill.get("billstatus"))) {
                // convertdrawamt is used here, matching the field summed in getSumDrawAmountMap.
                BigDecimal drawAmount = loanBill.getBigDecimal("convertdrawamt");
                DynamicObject contractBill = loanBill.getDynamicObject("loancontractbill");
                Long contractId = contractBill.getLong("id");
                BigDecimal notDrawAmount = notDrawAmountMap.get(contractId);

                // 判断可提款金额是否充足
                BigDecimal nowAmount = notDrawAmount.subtract(drawAmount);
                if (nowAmount.compareTo(BigDecimal.ZERO) < 0) {
                    errList.add(loanBill.getLong("id"));
                }

                // The balance is stored even when negative, so every later draft bill on the same
                // contract also fails.
                notDrawAmountMap.put(contractId, nowAmount);
            }
        });

        // 添加错误信息
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject loanBillDO = dataEntity.getDataEntity();
            // Errors are attached afterwards because the loop above only tracks bill ids.
            if (errList.contains(loanBillDO.getLong("id"))){
                AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBillDO.getString("datasource"));
                this.addErrorMessage(dataEntity, bizResource.getLbDrawamountChecksum());
            }
        }

    }

    /**
     * Totals convertdrawamt of all non-draft bills per contract by grouping a DataSet on
     * loancontractbill.
     */
    private Map<Long, BigDecimal> getSumDrawAmountMap(List<Long> contractBillIds) {
        // 提款单的状态必须大于草稿
        QFilter filter = new QFilter("billstatus", "!=", BillStatusEnum.SAVE.getValue());
        filter.and(new QFilter("loancontractbill", "in", contractBillIds));
        String selectFields = "id, loancontractbill, drawamount, convertdrawamt";
        DataSet dataSet = QueryServiceHelper.queryDataSet("loanbill", "cfm_loanbill",
                selectFields, filter.toArray(), null);
        dataSet = dataSet.groupBy(new String[] {"loancontractbill"}).sum("convertdrawamt").finish();
        Map<Long, BigDecimal> sumDrawAmountMap = new HashMap<>(16); // <ID, 总提款金额>
        dataSet.copy().forEach(
                o -> sumDrawAmountMap.put(o.getLong("loancontractbill"), o.getBigDecimal("convertdrawamt"))
        );
        return sumDrawAmountMap;
    }

    /**
     * Remaining amount is the contract amount minus the drawn total, with the repaid amount added
     * back for cycle loans. Example: amount 1000, drawn 800, repaid 300 gives 500 for a cycle loan
     * and 200 otherwise.
     */
    private Map<Long, BigDecimal> getNotDrawAmountMap(List<Long> contractBillIds, Map<Long, BigDecimal> sumDrawAmountMap) {
        QFilter contractFilter = new QFilter("id", "in", contractBillIds);
        DynamicObjectCollection contractBills = QueryServiceHelper.query(
                "cfm_loancontractbill",
                "id, billno, amount, repayamount, iscycleloan",
                new QFilter[]{contractFilter}
        );

        Map<Long, BigDecimal> notDrawAmountMap = new HashMap<>(16);
        for (DynamicObject contract : contractBills) {
            Long id = contract.getLong("id");
            BigDecimal amount = contract.getBigDecimal("amount"); // 额度
            // Contracts without any counted bill use a drawn total of 0.
            BigDecimal drawAmount = sumDrawAmountMap.get(id) == null ? BigDecimal.ZERO : sumDrawAmountMap.get(id); // 全部提款单已使用的额度
            BigDecimal notDrawAmount = amount.subtract(drawAmount);
            if (contract.getBoolean("iscycleloan")){
                BigDecimal repayAmount = contract.getBigDecimal("repayamount"); // 已还金额
                notDrawAmount = notDrawAmount.add(repayAmount);
            }
            notDrawAmountMap.put(id, notDrawAmount);
        }
        return notDrawAmountMap;
    }

}

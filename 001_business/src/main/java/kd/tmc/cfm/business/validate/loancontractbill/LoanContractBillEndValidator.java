/*
 * Checks whether a loan contract may be ended normally, adding one error message per problem
 * rather than throwing. A contract continues only if its status is executing or registered and
 * CfmContractBillHelper lets its data source operate on the resolved form id. It then loads the
 * contract's extension and loan bills by sourcebillid and collects the loan bill ids. Those ids
 * are used to find repayment, interest, batch interest and batch accrual bills still pending. Each
 * offending bill adds its own message naming its billno, so one contract can collect many errors.
 */
package kd.tmc.cfm.business.validate.loancontractbill;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.BillTypeEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 *
 * Description: 合同正常终止校验器
 */
public class LoanContractBillEndValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("billno");
        selector.add("contractstatus");
        selector.add("datasource");
        selector.add("ishandend");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject contractBill = dataEntity.getDataEntity();
            String cDataSource = contractBill.getString("datasource");
            BizResourceFactory factory = new BizResourceFactory();
            // The contract's own data source picks the resource for contract-level messages; the
            // later loops build a resource from each found bill's datasource, so each message
            // follows the source of the bill it names.
            AbstractBizResource cBizResource = factory.getBizResource(cDataSource);
            String contractStatus = contractBill.getString("contractstatus");
            List<String> contractStatusList = Arrays.asList(LoanContractStatusEnum.EXECUTING.getValue(), LoanContractStatusEnum.REGISTERED.getValue());
            // Any status outside the two listed values adds one error and skips every other check
            // for this contract.
            if (!contractStatusList.contains(contractStatus)) {
                this.addErrorMessage(dataEntity, String.format(cBizResource.checkContractBillsConfirmStatus(), contractBill.getString("billno")));
            } else {
                String contractBillFormId = getOption().getVariables().get("CONTRACTBILL_FORMID");
                if (EmptyUtil.isEmpty(contractBillFormId)) {
                    contractBillFormId = contractBill.getDataEntityType().getName();
                }
                if (!CfmContractBillHelper.isCanOpContract(cDataSource, contractBillFormId)) {
                    this.addErrorMessage(dataEntity, String.format(cBizResource.checkContractBillsOpSite(), DataSourceEnum.getName(cDataSource)));
                } else {
                    // Extension bills and loan bills both point to the contract through
                    // sourcebillid, so this one filter serves both queries.
                    QFilter idQFilter = new QFilter("sourcebillid", "=", contractBill.getPkValue());
                    // 校验展期
                    DynamicObjectCollection allextBills = QueryServiceHelper.query("cfm_contractextendbill",
                            "id,datasource,billno,confirmstatus,billstatus", new QFilter[]{idQFilter});
                    for(DynamicObject allextBill : allextBills){
                        AbstractBizResource bizResource = factory.getBizResource(allextBill.getString("datasource"));
                        // Extension bills are fetched without a status filter and judged here: a
                        // bill fails unless billstatus is the audited value and confirmstatus is
                        // the confirmed value, so either condition alone rejects it.
                        if (!BillStatusEnum.AUDIT.getValue().equals(allextBill.getString("billstatus")) || !allextBill.getString("confirmstatus").equals(ConfirmStatusEnum.YETCONFIRM.getValue())) {
                            this.addErrorMessage(dataEntity, String.format(bizResource.checkExtBillsConfirmStatus(),allextBill.getString("billno")));
                        }
                    }
                    // 校验放款单
                    DynamicObjectCollection allLoanBills = QueryServiceHelper.query("cfm_loanbill", "id,datasource,billno,confirmstatus,billstatus", new QFilter[]{idQFilter});
                    Set<Long> loanIds = new HashSet<Long>(allLoanBills.size()); // 后续校验需要使用
                    for(DynamicObject loanBill : allLoanBills){
                        // Every loan bill id is collected whether or not that bill passes, because
                        // the repayment, interest and batch queries below look up dependent bills
                        // by these ids.
                        loanIds.add(loanBill.getLong("id"));
                        AbstractBizResource bizResource = factory.getBizResource(loanBill.getString("datasource"));
                        if (!BillStatusEnum.AUDIT.getValue().equals(loanBill.getString("billstatus")) || !loanBill.getString("confirmstatus").equals(ConfirmStatusEnum.YETCONFIRM.getValue())) {
                            this.addErrorMessage(dataEntity, String.format(bizResource.checkLoanBillsConfirmStatus(),loanBill.getString("billno")));
                        }
                    }
                    // 校验还款单
                    QFilter repayQFilter = new QFilter("loans.e_loanbill", "in", loanIds)
                            .and(new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue())
                                    .or(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())));
                    // The or-group is built first and then and-ed with the loan-id test, so the
                    // query returns only repayment bills on these loans that are unconfirmed or
                    // unaudited, and each returned row is reported without further tests.
                    DynamicObjectCollection repayBills = QueryServiceHelper.query("cfm_repaymentbill",
                            "id,datasource,billno,confirmstatus,billstatus", new QFilter[]{repayQFilter});
                    for(DynamicObject repayBill : repayBills){
                        AbstractBizResource bizResource = factory.getBizResource(repayBill.getString("datasource"));
                        this.addErrorMessage(dataEntity, String.format(bizResource.checkRepayBillsConfirmStatus(),repayBill.getString("billno")));
                    }
                    // 校验结息单
                    QFilter instQFilter = new QFilter("sourcebillid", "in", loanIds)
                            .and(new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue())
                                    .or(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())));
                    // Interest bills link to loan bills through sourcebillid and use the same
                    // unconfirmed-or-unaudited grouping as the repayment filter, so each row here
                    // is also a failure.
                    DynamicObjectCollection instBills = QueryServiceHelper.query("cfm_interestbill",
                            "id,datasource,billno,confirmstatus,billstatus", new QFilter[]{instQFilter});
                    for(DynamicObject instBill : instBills){
                        AbstractBizResource bizResource = factory.getBizResource(instBill.getString("datasource"));
                        this.addErrorMessage(dataEntity, String.format(bizResource.checkInstBillsConfirmStatus(),instBill.getString("billno")));
                    }
                    // 校验批量结息
                    QFilter batchInstQFilter = new QFilter("entry.loanbillid", "in", loanIds)
                            .and(new QFilter("biztype", "=", BillTypeEnum.LOAN.getValue()))
                            .and(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue()));
                    // Batch bills are matched on entry.loanbillid and on biztype (LOAN here,
                    // PREINT in the next query), and only billstatus is tested, so confirmstatus
                    // is neither selected nor checked.
                    DynamicObjectCollection batchInstBills = QueryServiceHelper.query("cfm_intbill_batch_loan",
                            "id,billno,billstatus", new QFilter[]{batchInstQFilter});
                    for(DynamicObject batchInstBill : batchInstBills){
                        AbstractBizResource bizResource = factory.getBizResource("");
                        this.addErrorMessage(dataEntity, String.format(bizResource.checkBatchInstBillsConfirmStatus(), batchInstBill.getString("billno")));
                    }
                    // 校验批量预提
                    QFilter batchPreInstQFilter = new QFilter("entry.loanbillid", "in", loanIds)
                            .and(new QFilter("biztype", "=", BillTypeEnum.PREINT.getValue()))
                            .and(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue()));
                    DynamicObjectCollection batchPreInstBills = QueryServiceHelper.query("cfm_intbill_batch_pre",
                            "id,billno,billstatus", new QFilter[]{batchPreInstQFilter});
                    // As with batch interest, any batch accrual bill returned is unaudited and
                    // adds its own error naming its billno.
                    for(DynamicObject batchPreInstBill : batchPreInstBills){
                        AbstractBizResource bizResource = factory.getBizResource("");
                        this.addErrorMessage(dataEntity, String.format(bizResource.checkBatchPreInstBillsConfirmStatus(),batchPreInstBill.getString("billno")));
                    }
                }
            }
        }
    }

}

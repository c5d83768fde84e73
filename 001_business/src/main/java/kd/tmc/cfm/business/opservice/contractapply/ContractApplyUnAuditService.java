/*
 * Undoes an audited contract application on its linked contract, or marks applications as
 * returned. When the "back" operation variable is set, only status fields change. Otherwise, each
 * application's entity name picks the contract type. The contract's header fields, guarantee rows,
 * project rows and, for leases, rent-plan rows are restored from a change-history record. The
 * contract is set to updating, its loan bills get the history's guarantee rows, and attachments
 * are removed. After the loop, guarantee use is saved and confirmed, contracts are saved, and
 * guarantee use on the contracts' repayment bills is returned.
 */
package kd.tmc.cfm.business.opservice.contractapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBizStatusEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.ContractStatusEnum;
import kd.tmc.cfm.common.helper.ContractApplyHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcAttachmentHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @描述 : 合同申请单撤销服务，包括撤销和退回
 */
public class ContractApplyUnAuditService extends AbstractTmcBizOppService {
    /**
     * Fields loaded for each application; entry_rentplan is listed because lease contracts have
     * their rent-plan rows rewritten during unaudit.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = new ArrayList<>(4);
        selector.add("loancontractbill");
        selector.add("bizstatus");
        selector.add("confirmstatus");
        selector.add("creditortype");
        selector.add("entry_rentplan");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Any non-empty "back" variable selects the return path; an absent or empty value means a
        // normal unaudit.
        if (!EmptyUtil.isEmpty(getOperationVariable().get("back"))) {
            // 执行退回处理
            backProcess(dataEntities);
        } else {
            // 执行撤销处理
            unAuditProcess(dataEntities);
        }
    }

    /**
     * 撤销处理
     * @param dataEntities 当前操作的单据
     */
    private void unAuditProcess(DynamicObject[] dataEntities) {
        List<DynamicObject> loanContractBillList = new ArrayList<>(8);
        List<DynamicObject> loanBillList = new ArrayList<>(8);
        for (DynamicObject applyBill : dataEntities) {
            String creditorType = applyBill.getString("creditortype");
            // Only inner-unit creditor applications are put back to registering confirm status;
            // other applications keep their confirm status.
            if (CreditorTypeEnum.INNERUNIT.getValue().equals(creditorType)) {
                applyBill.set("confirmstatus", ConfirmStatusEnum.REGISTRYING.getValue());
            }
            // 获取关联的借款合同单
            DynamicObject loanContractF7 = applyBill.getDynamicObject("loancontractbill");
            String entityName = applyBill.getDynamicObjectType().getName();
            String contractName;
            // Application entity maps to contract entity: fl_contract_apply to
            // fl_leasecontractbill, cim_contract_apply to cim_invest_contract, and any other name,
            // such as cfm_contract_apply, to cfm_loancontractbill.
            switch (entityName) {
                case "fl_contract_apply":
                    contractName = "fl_leasecontractbill";
                    break;
                case "cim_contract_apply":
                    contractName = "cim_invest_contract";
                    break;
                default:
                    contractName = "cfm_loancontractbill";
                    break;
            }
            // 获取借款合同的变更历史记录
            DynamicObject historyBill = BillChangeHistoryHelper.genDelChangeHistory(loanContractF7.getLong("id"), contractName);
            // 查询借款合同单
            DynamicObject loanContractBill = ContractApplyHelper.queryLoanContractBill(contractName, loanContractF7.getPkValue());
            // 借款合同单设置为待更新状态
            loanContractBill.set("contractstatus", ContractStatusEnum.UPDATING.getValue());
            // 历史记录赋值到借款合同
            copyValue(historyBill, loanContractBill);
            // 申请单业务状态改为申请中
            applyBill.set("bizstatus", ApplyBizStatusEnum.APPLYING.getValue());
            // Contracts are collected and saved only after the loop, together with their guarantee
            // use.
            loanContractBillList.add(loanContractBill);

            // 查询原借款合同关联的借款单
            String loanBillName = entityName.equals("fl_contract_apply") ? "fl_receiptbill" : "cfm_loanbill";
            DynamicObject[] loanBills = ContractApplyHelper.queryLoanBills(loanBillName, loanContractF7.getPkValue());
            // 借款单的保证合同分录变更成历史记录中的情况
            for (DynamicObject loanBill : loanBills) {
                // Each loan bill receives the history's guarantee rows, so its guarantee entries
                // match the contract being restored.
                ContractApplyHelper.copyGuaranteeEntry(historyBill.getDynamicObjectCollection("entry_gcontract"), loanBill);
                loanBillList.add(loanBill);
            }

            // 删除关联附件
            deleteRelateAttachment(entityName, applyBill, contractName, loanContractBill);
        }
        // 更新担保占用，并回写借款合同单
        DynamicObject[] loanContractBills = loanContractBillList.toArray(new DynamicObject[loanContractBillList.size()]);
        // Guarantee use is saved for the restored contracts before the contracts themselves are
        // saved.
        GuaranteeUseHelper.saveGuaranteeUse(loanContractBills, new String[]{});
        SaveServiceHelper.save(loanContractBills);
        // 更新借款单的担保占用
        GuaranteeUseHelper.saveGuaranteeUse(loanBillList.toArray(new DynamicObject[0]), new String[]{});
        // Only loan bills whose billstatus is submit or audit have their guarantee use confirmed;
        // bills in any other status are left out of the list.
        List<Long> idList = loanBillList.stream()
                .filter(o -> BillStatusEnum.SUBMIT.getValue().equals(o.getString("billstatus"))
                        || BillStatusEnum.AUDIT.getValue().equals(o.getString("billstatus")))
                .map(o -> o.getLong("id"))
                .collect(Collectors.toList());
        GuaranteeUseHelper.confirmGuaranteeUse(idList);
        // 处理借款合同对应的还款单的担保占用
        String payBillName = dataEntities[0].getDynamicObjectType().getName().equals("fl_contract_apply")
                ? "fl_rentpaybill" : "cfm_repaymentbill";
        // Repayment bills are looked up by the ids of every contract processed in this batch.
        DynamicObject[] repaymentBills = ContractApplyHelper.queryRepaymentBills(payBillName,
                loanContractBillList.stream().map(o -> o.getLong("id")).collect(Collectors.toList()));
        // Guarantee use is returned only when at least one repayment bill was found.
        if (EmptyUtil.isNoEmpty(repaymentBills)) {
            RepaymentbillHelper.returnGuaranteeUse(repaymentBills);
        }
    }

    /**
     * 退回处理
     *
     * @param dynamicObjects 当前操作的单据
     */
    private void backProcess(DynamicObject[] dynamicObjects) {
        // Returning changes only the two status fields; contracts, loan bills and attachments are
        // left as they are.
        for (DynamicObject dataEntity : dynamicObjects) {
            dataEntity.set("confirmstatus", ConfirmStatusEnum.YETRETURN.getValue());
            dataEntity.set("bizstatus", ApplyBizStatusEnum.RETURNED.getValue());
        }
    }

    /**
     * 将变更记录中的信息拷贝到借款合同
     * @param historyBill 变更记录
     * @param loanContractBill 借款合同
     */
    private void copyValue(DynamicObject historyBill, DynamicObject loanContractBill) {
        // 头信息赋值
        for (String prop : ContractApplyHelper.MODIFIABLE_HEAD_PROPS) {
            // Only the header fields listed in MODIFIABLE_HEAD_PROPS are restored; other header
            // fields keep their current contract values.
            loanContractBill.set(prop, historyBill.get(prop));
        }
        // 先清空担保分录，再赋值
        loanContractBill.getDynamicObjectCollection("entry_gcontract").clear();
        // Each history row is copied field by field into a new contract row, so the seven
        // guarantee fields are the only ones carried over.
        for (DynamicObject sourceRow : historyBill.getDynamicObjectCollection("entry_gcontract")) {
            DynamicObject targetRow = loanContractBill.getDynamicObjectCollection("entry_gcontract").addNew();
            targetRow.set("gcontract", sourceRow.get("gcontract"));
            targetRow.set("gratio", sourceRow.get("gratio"));
            targetRow.set("gamount", sourceRow.get("gamount"));
            targetRow.set("gcontractamount", sourceRow.get("gcontractamount"));
            targetRow.set("gcontractcurrency", sourceRow.get("gcontractcurrency"));
            targetRow.set("gexchrate", sourceRow.get("gexchrate"));
            targetRow.set("gcomment", sourceRow.get("gcomment"));
        }
        // 先清空项目信息，再赋值
        loanContractBill.getDynamicObjectCollection("project_entry").clear();
        // Project rows are rebuilt the same way, carrying only the project and its description.
        for (DynamicObject sourceRow : historyBill.getDynamicObjectCollection("project_entry")) {
            DynamicObject targetRow = loanContractBill.getDynamicObjectCollection("project_entry").addNew();
            targetRow.set("e_project", sourceRow.get("e_project"));
            targetRow.set("e_projdescription", sourceRow.get("e_projdescription"));
        }
        // 融资租赁合同还需处理特有字段
        String entityName = loanContractBill.getDynamicObjectType().getName();
        // Only lease contracts also get term, end date, leasehold, interest-rate and rent-plan
        // data restored from the history.
        if ("fl_leasecontractbill".equals(entityName)) {
            List<String> headProps = Arrays.asList("term", "enddate");
            for (String prop : headProps) {
                loanContractBill.set(prop, historyBill.get(prop));
            }
            List<String> leaseHoldInfo = Arrays.asList("leaseholdtype", "leaseholdtypeid", "leasehold",
                    "leaseholdid", "assetcount", "unit", "repurchaseamt", "repurchase", "address");
            for (String prop : leaseHoldInfo) {
                loanContractBill.set(prop, historyBill.get(prop));
            }
            List<String> callIntInfo = Arrays.asList("startinterestrate", "interestrate",
                    "referencerate", "ratesign", "ratefloatpoint");
            for (String prop : callIntInfo) {
                loanContractBill.set(prop, historyBill.get(prop));
            }
            // 清空租金分录再赋值
            loanContractBill.getDynamicObjectCollection("entry_rentplan").clear();
            for (DynamicObject sourceRow : historyBill.getDynamicObjectCollection("entry_rentplan")) {
                DynamicObject targetRow = loanContractBill.getDynamicObjectCollection("entry_rentplan").addNew();
                targetRow.set("paydate", sourceRow.get("paydate"));
                targetRow.set("startrevdate", sourceRow.get("startrevdate"));
                targetRow.set("endrevdate", sourceRow.get("endrevdate"));
                targetRow.set("rentamt", sourceRow.get("rentamt"));
                targetRow.set("principal", sourceRow.get("principal"));
                targetRow.set("intamt", sourceRow.get("intamt"));
                targetRow.set("taxrate", sourceRow.get("taxrate"));
                targetRow.set("taxamt", sourceRow.get("taxamt"));
                targetRow.set("excludetaxamt", sourceRow.get("excludetaxamt"));
                targetRow.set("residueamt", sourceRow.get("residueamt"));
                targetRow.set("payacct", sourceRow.get("payacct"));
                targetRow.set("executestatus", sourceRow.get("executestatus"));
                targetRow.set("notes", sourceRow.get("notes"));
            }
        }
    }

    /**
     * 删除申请单关联的附件
     * @param entityName 申请单名称
     * @param applyBill 申请单
     * @param contractName 借款合同名称
     * @param loanContractBill 借款合同
     */
    private void deleteRelateAttachment(String entityName, DynamicObject applyBill, String contractName, DynamicObject loanContractBill) {

        // The application's attachments are always removed from the mapped contract type.
        // Inner-unit investment and loan applications are also cleared against the counterpart
        // type with the same contract key. For example, an inner-unit cim_contract_apply deletes
        // against cim_invest_contract, then against cfm_loancontractbill.
        TmcAttachmentHelper.deleteAttachment(entityName, applyBill.getPkValue(), contractName, loanContractBill.getPkValue());
        if ("cim_contract_apply".equals(entityName) && CreditorTypeEnum.isInnerUnit(applyBill.getString("creditortype"))){
            TmcAttachmentHelper.deleteAttachment(entityName, applyBill.getPkValue(), "cfm_loancontractbill", loanContractBill.getPkValue());
        }else if ("cfm_contract_apply".equals(entityName) && CreditorTypeEnum.isInnerUnit(applyBill.getString("creditortype"))) {
            TmcAttachmentHelper.deleteAttachment(entityName, applyBill.getPkValue(), "cim_invest_contract", loanContractBill.getPkValue());
        }
    }
}

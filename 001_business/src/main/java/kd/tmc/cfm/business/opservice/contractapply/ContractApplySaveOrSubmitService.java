/*
 * On save or submit of contract apply bills, the referenced loan contract is set to updating and
 * the apply bill to applying. The apply bill's stored row is queried, and if it references a
 * different loan contract, that earlier contract is set back to executing. All loan contracts
 * touched in the batch are written in a single update at the end.
 */
package kd.tmc.cfm.business.opservice.contractapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBizStatusEnum;
import kd.tmc.cfm.common.enums.ContractStatusEnum;
import kd.tmc.cfm.common.helper.ContractApplyHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * @Description 合同申请：暂存和提交时的情况
 *      关联的贷款合同置为修改中，合同申请单置为申请中；若更换了关联的贷款合同，原贷款合同恢复为执行
*/
public class ContractApplySaveOrSubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = new ArrayList<>(8);
        selector.add("bizstatus");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<DynamicObject> loanContractBillList = new ArrayList<>(8);
        for (DynamicObject applyBill : dataEntities) {
            DynamicObject loanContractF7 = applyBill.getDynamicObject("loancontractbill");
            DynamicObject loanContractBill = ContractApplyHelper.queryLoanContractBill(loanContractF7.getPkValue(), "contractstatus");
            loanContractBill.set("contractstatus", ContractStatusEnum.UPDATING.getValue());
            applyBill.set("bizstatus", ApplyBizStatusEnum.APPLYING.getValue());
            loanContractBillList.add(loanContractBill);
            //若修改了合同申请单关联的贷款合同，则原来的贷款合同改为执行状态
            DynamicObject originalBill = QueryServiceHelper.queryOne(applyBill.getDynamicObjectType().getName(), "loancontractbill",
                    new QFilter[]{new QFilter("id", "=", applyBill.getPkValue())});
            // A null result means no stored row exists yet, so there is nothing to restore. For
            // example, if the stored reference is contract 100 and the bill now points to 200,
            // contract 200 becomes updating and contract 100 becomes executing.
            if(null != originalBill && loanContractBill.getLong("id") != originalBill.getLong("loancontractbill")) {
                DynamicObject originalLoanContractBill = ContractApplyHelper.queryLoanContractBill(originalBill.getLong("loancontractbill"), "contractstatus");
                originalLoanContractBill.set("contractstatus", ContractStatusEnum.EXECUTING.getValue());
                loanContractBillList.add(originalLoanContractBill);
            }
        }
        // The list can hold two contracts per apply bill, the new one and the one it replaced, and
        // all of them are saved here together.
        SaveServiceHelper.update(loanContractBillList.toArray(new DynamicObject[loanContractBillList.size()]));
    }


}

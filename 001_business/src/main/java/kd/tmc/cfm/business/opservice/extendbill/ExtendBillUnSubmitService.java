/*
 * Withdraws the submission of extension bills. For each bill it loads the source loan contract
 * and, if one is found, resets its extension status to the saved state and saves it. For
 * bond-sourced data, when the operation succeeded, it then picks a success message. The choice
 * depends on the repayment way and instalment-plan flag of the draw bill on the first loan entry
 * of the first bill.
 */
package kd.tmc.cfm.business.opservice.extendbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ContractExtendStatusEnum;
import kd.tmc.cfm.common.resource.CfmBondResource;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 展期单撤销提交
 */
public class ExtendBillUnSubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("sourcebillid");
        sic.add("productfactory");
        sic.add("renewalexpiredate");
        sic.add("enddate");
        sic.add("prevrenewalexpiredate");
        sic.add("startdate");
        sic.add("loantype");
        sic.add("datasource");
        sic.add("loanbilllist");
        sic.add("drawbillid");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        String dataSource = "";
        for(DynamicObject extendBill : dataEntities) {
            // dataSource is overwritten on each pass, so after the loop it holds the last bill's
            // value, and that value alone decides the bond check below.
            dataSource = extendBill.getString("datasource");
            DynamicObject contractBill = TmcDataServiceHelper.loadSingle(extendBill.get("sourcebillid"),"cfm_loancontractbill");
            // Bills whose source contract cannot be loaded are skipped without error.
            if(EmptyUtil.isNoEmpty(contractBill)){
                //修改展期状态
                contractBill.set("extendstatus", ContractExtendStatusEnum.SAVE.getValue());
                //保存合同展期状态
                BusinessDataServiceHelper.save(contractBill.getDataEntityType(),new DynamicObject[]{contractBill});
            }
        }
        if (getOperationResult().isSuccess() && BizTypeEnum.isBond(dataSource)) {
            // Only the first bill and its first loan entry are consulted, even when several bills
            // are processed.
            DynamicObjectCollection loanBillList = dataEntities[0].getDynamicObjectCollection("loanbilllist");
            if (EmptyUtil.isNoEmpty(loanBillList) && loanBillList.size() > 0) {
                Object drawbillid = loanBillList.get(0).get("drawbillid");
                DynamicObject loanBill = TmcDataServiceHelper.loadSingle(drawbillid, CfmEntityEnum.LOANBILL.getValue(), "repaymentway,handinstplan");
                String repaymentWay = loanBill.getString("repaymentway");
                // Only the two listed repayment ways with handinstplan set select the first
                // message; any other combination falls through to the second one.
                if ((RepaymentWayEnum.bqhblsbq.getValue().equals(repaymentWay) || RepaymentWayEnum.bqhbdqhx.getValue().equals(repaymentWay)) && loanBill.getBoolean("handinstplan")) {
                    getOperationResult().setMessage(CfmBondResource.getEbBqUnAuditSuccess());
                    return;
                }
                getOperationResult().setMessage(CfmBondResource.getEbDqUnAuditSuccess());
            }
        }
    }
}

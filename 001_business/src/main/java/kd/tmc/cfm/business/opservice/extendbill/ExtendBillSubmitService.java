/*
 * Submits extension bills: each bill's return reason is cleared, and its source loan contract's
 * extendstatus moves to SUBMIT. If the operation result is still successful, the first draw entry
 * of the first bill decides the success message, through that loan bill's repayment way and hand
 * instalment plan flag. For repayment ways bqhblsbq and bqhbdqhx, only bond bills with
 * handinstplan get a message, the bond audit one. For any other repayment way, the data source's
 * submit-success message is used. afterProcess then handles attachments.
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
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmAttachmentHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.common.resource.CfmBondResource;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 展期单提交操作服务类
 */
public class ExtendBillSubmitService extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        // The selector adds the party, date, loan type and draw entry fields that submission and
        // the message choice read.
        List<String> sic = super.getSelector();
        sic.add("sourcebillid");
        sic.add("datasource");
        sic.add("org");
        sic.add("creditorg");
        sic.add("registorg");
        sic.add("textdebtor");
        sic.add("textcreditor");
        sic.add("returnreason");
        sic.add("productfactory");
        sic.add("renewalexpiredate");
        sic.add("enddate");
        sic.add("prevrenewalexpiredate");
        sic.add("startdate");
        sic.add("creditortype");
        sic.add("creditor");
        sic.add("debtor");
        sic.add("debtortype");
        sic.add("lendernature");
        sic.add("loantype");
        sic.add("loanbilllist");
        sic.add("drawbillid");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        // After the loop this holds the datasource of the last bill in the batch, and the message
        // resource below is chosen from it.
        String dataSource = "";
        // Save-field values are set for the whole batch before any per-bill work.
        CfmBillCommonHelper.setNeedSaveFieldValue(dataEntities);
        for (DynamicObject extendBill : dataEntities) {
            dataSource = extendBill.getString("datasource");
            //清除退回原因
            BusinessHelper.clearReturnreason(extendBill);
            // The full source contract is loaded, and it is saved through its own entity type once
            // its status is changed; if no contract is found, the bill is left as is.
            DynamicObject contractBill = TmcDataServiceHelper.loadSingle(extendBill.get("sourcebillid"), "cfm_loancontractbill");
            if (EmptyUtil.isNoEmpty(contractBill)) {
                contractBill.set("extendstatus", ContractExtendStatusEnum.SUBMIT.getValue());
                BusinessDataServiceHelper.save(contractBill.getDataEntityType(), new DynamicObject[]{contractBill});
            }
        }
        // The message step runs only when nothing earlier has marked the operation result as
        // failed.
        if (getOperationResult().isSuccess()) {
            // Only the first bill's first draw entry is examined, however many bills or entries
            // the batch holds.
            DynamicObjectCollection loanBillList = dataEntities[0].getDynamicObjectCollection("loanbilllist");
            if (EmptyUtil.isNoEmpty(loanBillList) && loanBillList.size() > 0) {
                Object drawbillid = loanBillList.get(0).get("drawbillid");
                //放款单
                DynamicObject loanBill = TmcDataServiceHelper.loadSingle(drawbillid, CfmEntityEnum.LOANBILL.getValue(), "repaymentway,handinstplan");
                String repaymentWay = loanBill.getString("repaymentway");
                // For either of these two repayment ways the method returns here, so the generic
                // submit message is never set for them.
                if (RepaymentWayEnum.bqhblsbq.getValue().equals(repaymentWay) || RepaymentWayEnum.bqhbdqhx.getValue().equals(repaymentWay)) {
                    if (BizTypeEnum.isBond(dataSource)) {
                        if (loanBill.getBoolean("handinstplan")) {
                            getOperationResult().setMessage(CfmBondResource.getEbAuditSuccess());
                        }
                    }
                    return;
                }
                // Every other repayment way gets the submit-success text from the resource chosen
                // by dataSource.
                AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
                getOperationResult().setMessage(bizResource.getEbSubmitSuccess());
            }
        }
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        // Attachments are handled after the parent's afterProcess, for the whole batch in one
        // call.
        CfmAttachmentHelper.dealAttachment(dataEntities);
    }
}

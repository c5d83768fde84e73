/*
 * Cancels confirmation of loan bills: each bill's draw type goes back to drawing, its confirmation
 * data is cleared and its draw application returns to handling, then the whole batch is saved at
 * once. Before commit, each bill's source contract and that contract's draw plan are written back
 * from the reverted bill.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 贷款单据取消确认
 */
public class LoanBillUnConfirmService  extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("sourcebillid");
        selector.add("drawtype");
        selector.add("creditlimit");
        selector.add("confirmstatus");
        selector.add("confirmer");
        selector.add("confirmtime");

        selector.add("contractbillno");
        selector.add("ratedeadline");
        selector.add("ratesign");
        selector.add("ratefloatpoint");
        selector.add("rateadjuststyle");
        selector.add("rateadjustdate");
        selector.add("rateadjustcycle");
        selector.add("renewalinterestrate");
        selector.add("amount");
        selector.add("drawamount");
        selector.add("interesttype");
        selector.add("referencerate");
        selector.add("clientorg");
        selector.add("repaymentway");
        selector.add("stageplan");
        selector.add("ratetype");
        selector.add("renewalinteresttype");
        selector.add("expiredate");
        selector.add("bizdate");
        selector.add("datasource");
        selector.add("loantype");
        selector.add("loaneracctbank");
        selector.add("accountbank");
        selector.add("productfactory");
        selector.add("ratehistory_entry");
        selector.add("creditortype");
        selector.add("isinit");
        selector.add("loancontractbill");
        selector.add("drawapplybill");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject dataEntity : dataEntities) {
            // Bills change only in memory inside this loop; nothing is persisted until the save
            // after it.
            dataEntity.set("drawtype", DrawTypeEnum.DRAWING.getValue());
            BusinessHelper.clearConfirmInfo(dataEntity);
            CfmBillCommonHelper.updateApplyBizStatus(dataEntity, "drawapplybill",
                    "cfm_draw_apply", ApplyBusinessStatusEnum.HANDING.getValue());
        }

        // One save call persists every bill of the batch after all of them have been reverted.
        SaveServiceHelper.save(dataEntities);
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        super.beforeCommit(dataEntities);
        for (DynamicObject dataEntity : dataEntities) {
            // Unlike the unaudit service, the contract id is read from sourcebillid rather than
            // loancontractbill; the contract write-back runs before the draw plan write-back.
            Long sourcebillid = dataEntity.getLong("sourcebillid");
            LoanWriteBackHelper.writeBackContract(sourcebillid);
            LoanWriteBackHelper.writerContractDrawPlan(sourcebillid,dataEntity);
        }
    }
}

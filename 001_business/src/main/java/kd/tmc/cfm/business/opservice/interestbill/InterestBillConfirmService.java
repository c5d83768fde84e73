/*
 * Confirms interest bills. process runs InterestServiceHelper.confirmProcess on each bill, sets
 * its settle status to ACCEPT and then saves the whole array in one call. beforeCommit writes the
 * interest back to each bill's source loan bill and writes off the financing account using the
 * settleinfo operation variable, and afterProcess handles attachments. Unlike the audit service,
 * every bill is confirmed, with no creditor or auto-confirm check.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.CfmAttachmentHelper;
import kd.tmc.cfm.common.helper.InterestServiceHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * @Description: 借款利息利息计息单确认业务服务
 */
public class InterestBillConfirmService extends AbstractTmcBizOppService {
    private static Log logger = LogFactory.getLog(InterestBillConfirmService.class);

    @Override
    public List<String> getSelector() {
        List<String> ias = super.getSelector();
        ias.addAll(InterestServiceHelper.getAuditSelector());
        ias.add("settlestatus");
        ias.add("creditortype");
        ias.add("instbillctg");
        ias.add("sourcebillid");
        ias.add("datasource");
        ias.add("creditortype");
        ias.add("creditorg");
        ias.add("org");
        ias.add("loanbillno");
        ias.add("calcoverint");
        ias.add("convertintamt");
        return ias;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject interestEntity : dataEntities) {
            logger.info("interestEntity 确认:" + interestEntity.getString("billno"));
            InterestServiceHelper.confirmProcess(interestEntity);
            interestEntity.set("settlestatus", SettleCenterStatusEnum.ACCEPT.getValue());
        }
        // The explicit save stores the confirmation and settle-status changes made in the loop
        // before beforeCommit does its write-backs.
        SaveServiceHelper.save(dataEntities);
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject interestEntity : dataEntities) {
            // 放款单反写
            LoanWriteBackHelper.writeBack(Long.valueOf(interestEntity.getLong("sourcebillid")), LoanWBTypeEnum.INTEREST);
            // Read inside the loop, but the same value for every bill.
            String settleInfoStr = getOperationVariable().get("settleinfo");
            LoanBillHelper.autoWriteOff(interestEntity, settleInfoStr);
        }
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        // The parent's afterProcess runs before the attachments are handled.
        super.afterProcess(dataEntities);
        // 处理关联附件
        CfmAttachmentHelper.dealAttachment(dataEntities);
    }
}

/*
 * Confirms extension bills. process fills each bill's confirmation info, marks its linked
 * extension application handed and applies the extension, then saves the whole batch at once.
 * beforeCommit writes back to the draw bill of every entry flagged for renewal, and afterProcess
 * handles attachments after the parent's own step. The framework calls these three methods, so
 * write-back works on bills that process has already changed and saved.
 */
package kd.tmc.cfm.business.opservice.extendbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmAttachmentHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.ExtendHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 续贷确认
 */
public class ExtendBillConfirmService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("sourcebillid");
        sic.add("loanbilllist");
        sic.add("renewalinteresttype");
        sic.add("ratetype");
        sic.add("ratedeadline");
        sic.add("ratesign");
        sic.add("ratefloatpoint");
        sic.add("rateadjuststyle");
        sic.add("exrateadjustdate");
        sic.add("renewalinterestrate");
        sic.add("rateadjustcycle");

        // drawbillid and isrenewal are the entry fields that beforeCommit reads to choose and
        // address the write-backs.
        sic.add("loanbilllist.drawbillid");
        sic.add("loanbilllist.lrenewalexpiredate");
        sic.add("loanbilllist.isrenewal");

        sic.add("confirmstatus");
        sic.add("confirmer");
        sic.add("confirmtime");
        sic.add("productfactory");
        sic.add("renewalexpiredate");
        sic.add("enddate");
        sic.add("prevrenewalexpiredate");
        sic.add("startdate");
        sic.add("lendernature");
        sic.add("loantype");
        sic.add("creditortype");
        sic.add("extendapplyf7");
        sic.add("creditortype");
        sic.add("debtortype");
        sic.add("debtor");
        sic.add("textdebtor");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject extendBill : dataEntities) {
            //填充确认相关字段
            BusinessHelper.fillConfirmInfo(extendBill);
            // 修改申请单业务状态
            CfmBillCommonHelper.updateApplyBizStatus(extendBill, "extendapplyf7", "cfm_extendapplybill", ApplyBusinessStatusEnum.HANDED.getValue());
            // doExtend runs after the confirmation fields and application status are set on the
            // same bill, so it sees the bill in its confirmed state.
            ExtendHelper.doExtend(extendBill);
        }
        // The batch is saved once after the loop, so the changes each bill received from doExtend
        // are persisted together.
        SaveServiceHelper.save(dataEntities);
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject extendBill : dataEntities) {
            DynamicObjectCollection entrys = extendBill.getDynamicObjectCollection("loanbilllist");
            // A bill with no draw entries has nothing to write back and is skipped.
            if (EmptyUtil.isEmpty(entrys)) {
                continue;
            }
            for (DynamicObject entry : entrys) {
                // Only entries flagged isrenewal write back with the EXTEND type, one call per
                // entry: a bill with three entries, two of them flagged, causes two write-backs.
                if (entry.getBoolean("isrenewal")) {
                    LoanWriteBackHelper.writeBack(entry.getLong("drawbillid"), LoanWBTypeEnum.EXTEND);
                }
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

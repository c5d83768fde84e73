/*
 * Cancels the confirmation of extension bills. process clears confirmation data, undoes the
 * extension, returns the linked extension application to the handling status, then saves the
 * bills. beforeCommit writes the extension back to the draw bill of every renewed entry. Unlike
 * the unaudit service, neither step checks whether the borrower is inside or outside the group or
 * who the creditor is.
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
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.ExtendHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 展期单取消确认
 */
public class ExtendBillUnConfirmService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // drawbillid and isrenewal on loanbilllist must stay selected for the write-back in
        // beforeCommit to find its draw bills.
        List<String> sic = super.getSelector();
        sic.add("sourcebillid");
        sic.add("loanbilllist");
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
        sic.add("extendapplyf7");
        sic.add("creditortype");
        sic.add("debtortype");
        sic.add("debtor");
        sic.add("textdebtor");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject extendBill : dataEntities) {
            //清空确认信息
            BusinessHelper.clearConfirmInfo(extendBill);
            // 展期-解展期 逻辑
            ExtendHelper.undoExtend(extendBill);
            //修改申请单逻辑状态为处理中
            CfmBillCommonHelper.updateApplyBizStatus(extendBill,"extendapplyf7","cfm_extendapplybill",ApplyBusinessStatusEnum.HANDING.getValue());
        }
        // One save after the loop persists the cleared confirmation data and any field changes the
        // helpers made on these bills.
        SaveServiceHelper.save(dataEntities);
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject extendBill : dataEntities) {
            //展期回写提款单
            DynamicObjectCollection entrys = extendBill.getDynamicObjectCollection("loanbilllist");
            if(!EmptyUtil.isEmpty(entrys)) {
                for(DynamicObject entry : entrys) {
                    // Entries not flagged isrenewal are skipped; each flagged one triggers an
                    // EXTEND write-back keyed by its draw bill id.
                    if(entry.getBoolean("isrenewal")){
                        LoanWriteBackHelper.writeBack(entry.getLong("drawbillid"), LoanWBTypeEnum.EXTEND);
                    }
                }
            }
        }
    }
}

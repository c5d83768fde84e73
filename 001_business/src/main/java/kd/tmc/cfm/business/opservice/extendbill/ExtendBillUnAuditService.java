/*
 * Reverses the audit of extension bills. process returns each linked extension application to the
 * handling status and clears confirmation data. It also undoes the extension for outside-group
 * loans not lent by the settlement center, and resets settlement-center status. beforeCommit then
 * writes the extension back to the draw bills of renewed entries. getSelector lists the fields
 * both steps read, so a field used in either method but missing there is not loaded.
 */
package kd.tmc.cfm.business.opservice.extendbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.ExtendHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 展期单反审核
 */
public class ExtendBillUnAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Entry fields drawbillid and isrenewal feed the write-back in beforeCommit; creditortype,
        // settlestatus and bitbackinfo are read or set in process.
        List<String> sic = super.getSelector();
        sic.add("sourcebillid");
        sic.add("loanbilllist");
        sic.add("loanbilllist.drawbillid");
        sic.add("loanbilllist.lrenewalexpiredate");
        sic.add("loanbilllist.isrenewal");
        sic.add("confirmstatus");
        sic.add("lendernature");
        sic.add("confirmer");
        sic.add("confirmtime");
        sic.add("productfactory");
        sic.add("renewalexpiredate");
        sic.add("enddate");
        sic.add("prevrenewalexpiredate");
        sic.add("startdate");
        sic.add("loantype");
        sic.add("creditortype");
        sic.add("debtortype");
        sic.add("settlestatus");
        sic.add("bitbackinfo");
        sic.add("extendapplyf7");
        sic.add("creditortype");
        sic.add("debtortype");
        sic.add("debtor");
        sic.add("textdebtor");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject extendBill : dataEntities) {
            // 修改申请单逻辑状态为处理中
            CfmBillCommonHelper.updateApplyBizStatus(extendBill,"extendapplyf7","cfm_extendapplybill",ApplyBusinessStatusEnum.HANDING.getValue());
            // An absent or empty "back" variable means a plain unaudit; any non-empty value means
            // the bill is being returned, which clears the return-confirmation fields instead.
            if (EmptyUtil.isEmpty(this.getOperationVariable().get("back"))) {
                //清空确认信息
                BusinessHelper.clearConfirmInfoForUnAudit(extendBill);
            } else {
                //清空退回确认信息
                BusinessHelper.clearConfirmInfoForBack(extendBill);
            }
            String creditorType = extendBill.getString("creditortype");
            // Settlement-center lending is excluded here even when it is outside the group, so its
            // extension is not undone by this service.
            if(BusinessHelper.isOutGroup(extendBill) && !CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                //处理解展
                ExtendHelper.undoExtend(extendBill);
            }
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                String entityName = extendBill.getDataEntityType().getName();
                // Contract extension bills lose their settlement status and return info entirely,
                // while other extension bills go back to the new-entry settlement status.
                if("cfm_contractextendbill".equals(entityName)){
                    extendBill.set("settlestatus","");
                    extendBill.set("bitbackinfo",null);
                }else {
                    extendBill.set("settlestatus", SettleCenterStatusEnum.ADDNEW.getValue());
                }
            }
        }
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        // Write-back runs only for outside-group bills and only for entries flagged isrenewal,
        // each call passing the draw bill id with the EXTEND write-back type.
        for(DynamicObject extendBill : dataEntities) {
            //集团外回写
            if(BusinessHelper.isOutGroup(extendBill)){
                //展期回写提款单
                DynamicObjectCollection entrys = extendBill.getDynamicObjectCollection("loanbilllist");
                if(!EmptyUtil.isEmpty(entrys)) {
                    for(DynamicObject entry : entrys) {
                        if(entry.getBoolean("isrenewal")){
                            LoanWriteBackHelper.writeBack(entry.getLong("drawbillid"), LoanWBTypeEnum.EXTEND);
                        }
                    }
                }
            }
        }
    }
}

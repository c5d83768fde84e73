/*
 * Runs when an extension bill is audited: the selector lists the header and draw-entry fields the
 * operation needs, and process then handles each bill on its own. Every bill is first reset to
 * waiting for confirmation, and the next step depends on the creditor type. For a creditor that is
 * not the settlement center, a bill that qualifies for auto-confirmation has its linked extension
 * application marked handed and then runs the businessconfirm operation on itself. For a
 * settlement-center creditor, only the settlement status is set.
 */
package kd.tmc.cfm.business.opservice.extendbill;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/**
 * 展期单审核操作服务类
 */
public class ExtendBillAuditService extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        // The parent's field list is extended with the renewal rate settings, confirmation and
        // party fields, and the source contract and application references read here and by the
        // nested confirm operation.
        List<String> sic = super.getSelector();
        sic.add("sourcebillid");
        sic.add("loanbilllist");
        //续贷信息
        sic.add("renewalinteresttype");
        sic.add("ratetype");
        sic.add("ratedeadline");
        sic.add("ratesign");
        sic.add("ratefloatpoint");
        sic.add("rateadjuststyle");
        sic.add("renewalinterestrate");
        sic.add("rateadjustcycle");
        //确认人 时间
        sic.add("confirmstatus");
        sic.add("lendernature");
        sic.add("datasource");
        sic.add("creditorg");
        sic.add("org");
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
        sic.add("debtor");
        sic.add("textdebtor");
        sic.add("loancontractbill");
        sic.add("settlestatus");//结算中心状态
        // 展期申请单
        sic.add("extendapplyf7");
        //分录字段
        sic.add("loanbilllist.drawbillid");
        sic.add("loanbilllist.lrenewalexpiredate");
        sic.add("loanbilllist.isrenewal");
        sic.add("loanbilllist.loanrate");
        sic.add("loanbilllist.lreferencerate");
        sic.add("loanbilllist.lratesign");
        sic.add("loanbilllist.lratefloatpoint");
        sic.add("loanbilllist.exrateadjustdate");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject extendBill : dataEntities) {
            // Confirmation is set to waiting for every audited bill; only the auto-confirm path
            // below can move it on in the same audit.
            extendBill.set("confirmstatus", ConfirmStatusEnum.WAITCONFIRM.getValue());
            //债权人为结算中心时更新结算状态，否则按需自动确认
            String creditorType = extendBill.getString("creditortype");
            // The constant is compared against creditorType, so a null creditortype does not throw
            // and takes the non-settlement-center path.
            if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                boolean isAutoConfirm = BusinessHelper.isAutoConfirm(extendBill);
                if (isAutoConfirm) {
                    // 修改申请单业务状态
                    CfmBillCommonHelper.updateApplyBizStatus(extendBill, "extendapplyf7", "cfm_extendapplybill", ApplyBusinessStatusEnum.HANDED.getValue());

                    // The option sets ishasright to "true" and is passed to businessconfirm, which
                    // runs on this one bill under its own entity name, so any extension bill
                    // entity routed here confirms as itself.
                    OperateOption create = OperateOption.create();
                    create.setVariableValue("ishasright", "true");
                    //执行同意操作
                    TmcOperateServiceHelper.execOperate("businessconfirm", extendBill.getDataEntityType().getName(),
                            new DynamicObject[]{extendBill}, create);
                }
            } else {
                String entityName = extendBill.getDataEntityType().getName();
                // Contract extension bills (cfm_contractextendbill) get the SUBMIT settlement
                // status; every other entity name gets ACCEPT.
                if ("cfm_contractextendbill".equals(entityName)) {
                    extendBill.set("settlestatus", SettleCenterStatusEnum.SUBMIT.getValue());
                } else {
                    extendBill.set("settlestatus", SettleCenterStatusEnum.ACCEPT.getValue());
                }
            }
        }
    }
}

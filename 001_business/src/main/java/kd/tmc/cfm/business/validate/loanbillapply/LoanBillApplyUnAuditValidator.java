/*
 * Decides whether a loan-bill change application may be un-audited, adding error messages to each
 * entity rather than throwing. For each entity, validate first runs the downstream-sync check for
 * settlement-centre creditors. It then looks for another in-progress change application on the
 * same loan bill. If one exists, that error is recorded and the remaining checks are skipped.
 * Otherwise the application must be the most recently modified one for its loan bill number, and
 * checkAfterChgBill uses its modifytime as the change point to look for seven kinds of later
 * business bills.
 */
package kd.tmc.cfm.business.validate.loanbillapply;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.helper.LoanBillApplyHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillDAOHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: 变更申请单反审核校验器
 */
public class LoanBillApplyUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector(){
        // Extends the base selector so the loaded entities carry these fields: loanbill supplies
        // the id for the queries, modifytime is the change point, and creditortype selects the
        // sync check.
        List<String> selector = super.getSelector();
        selector.add("loanbillno");
        selector.add("loanbill");
        selector.add("bizstatus");
        selector.add("modifytime");
        selector.add("creditortype");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for(ExtendedDataEntity dataEntity : dataEntitys){
            DynamicObject applyBill = dataEntity.getDataEntity();
            String loanBillNo = applyBill.getString("loanbillno");
            DynamicObject loanBill = applyBill.getDynamicObject("loanbill");
            // The loan bill id keys the on-way and after-change queries, while loanBillNo keys the
            // latest-application query and fills every message.
            Long loanBillId = loanBill.getLong("id");
            // 校验是否同步下游单据，仅结算中心的单据进行校验
            checkTargetBills(dataEntity, applyBill);
            // 校验单据是否被后续在途的变更单禁用
            DynamicObject onWayApply = LoanBillApplyHelper.queryOnWayApplyById(loanBillId,applyBill.getLong("id"));
            // The helper also receives the current application's id, so a hit is a different
            // application on the same loan bill; such a hit skips the else branch and ends
            // checking for this entity.
            if(EmptyUtil.isNoEmpty(onWayApply)){
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanBillApplyUnAuditValidator_2.loadKDString(loanBillNo));
            }else{
                // 校验单据是否为最近一次
                DynamicObjectCollection applyBills = QueryServiceHelper.query("cfm_apply_loanbill", "id", new QFilter[]{new QFilter("loanbillno", "=", loanBillNo)}, "modifytime desc",1);
                // The query sorts applications with this loanbillno by modifytime descending and
                // keeps one row, so only the newest passes; e.g. with A modified before B,
                // un-auditing A adds an error while B passes.
                if(!applyBill.get("id").equals(applyBills.get(0).get("id"))){
                    addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanBillApplyUnAuditValidator_1.loadKDString(loanBillNo));
                }
                // 校验变更时间点后是否存在后续业务单据
                checkAfterChgBill(dataEntity, applyBill, loanBillId, loanBillNo);
            }
        }
    }

    /**
     * Only applications whose creditortype equals the settlement-centre value are checked;
     * BusinessHelper.checkTargetBills gets the entity type name and the application id, and any
     * non-blank message it returns becomes the error text unchanged.
     */
    private void checkTargetBills(ExtendedDataEntity dataEntity, DynamicObject applyBill) {
        String creditorType = applyBill.getString("creditortype");
        if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)){
            String checkTargetBillsMsg = BusinessHelper.checkTargetBills(applyBill.getDataEntityType().getName(), applyBill.getLong("id"), null);
            if (StringUtils.isNotBlank(checkTargetBillsMsg)){
                addErrorMessage(dataEntity, checkTargetBillsMsg);
            }
        }
    }

    private void checkAfterChgBill(ExtendedDataEntity dataEntity, DynamicObject applyBill, Long loanBillId, String loanBillNo){
        Date modifyTime = applyBill.getDate("modifytime");
        // 校验还款
        DynamicObject repaymentBill = RepaymentBillDAOHelper.getAfterChgRepaymentBill(loanBillId, modifyTime);
        if(EmptyUtil.isNoEmpty(repaymentBill)){
            addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanBillApplyUnAuditValidator_3.loadKDString(loanBillNo, repaymentBill.getString("billno")));
        }
        // 校验批量结息
        DynamicObject afterChgPayIntBatch = LoanBillApplyHelper.queryAfterChgPayIntBatch(loanBillId, modifyTime);
        if(EmptyUtil.isNoEmpty(afterChgPayIntBatch)){
            addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanBillApplyUnAuditValidator_4.loadKDString(loanBillNo, afterChgPayIntBatch.getString("billno")));
        }
        // 校验按单结息
        DynamicObject afterChgPayInt = LoanBillApplyHelper.queryAfterChgPayInt(loanBillId, modifyTime);
        if(EmptyUtil.isNoEmpty(afterChgPayInt)){
            addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanBillApplyUnAuditValidator_5.loadKDString(loanBillNo, afterChgPayInt.getString("billno")));
        }
        // 校验批量预提
        DynamicObject afterChgPreIntBatch = LoanBillApplyHelper.queryAfterChgPreIntBatch(loanBillId, modifyTime);
        if(EmptyUtil.isNoEmpty(afterChgPreIntBatch)){
            addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanBillApplyUnAuditValidator_6.loadKDString(loanBillNo, afterChgPreIntBatch.getString("billno")));
        }
        // 校验按单预提
        DynamicObject afterChgPreInt = LoanBillApplyHelper.queryAfterChgPreInt(loanBillId, modifyTime);
        if(EmptyUtil.isNoEmpty(afterChgPreInt)){
            addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanBillApplyUnAuditValidator_7.loadKDString(loanBillNo, afterChgPreInt.getString("billno")));
        }

        // 校验展期
        DynamicObject afterChgExtend = LoanBillApplyHelper.queryAfterChgExtend(loanBillId, modifyTime);
        if(EmptyUtil.isNoEmpty(afterChgExtend)){
            addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanBillApplyUnAuditValidator_8.loadKDString(loanBillNo, afterChgExtend.getString("billno")));
        }
        // 校验本金调整
        DynamicObject afterChgAdjust = LoanBillApplyHelper.queryAfterChgAdjust(loanBillId, modifyTime);
        if(EmptyUtil.isNoEmpty(afterChgAdjust)){
            addErrorMessage(dataEntity, CfmBusinessResourceEnum.LoanBillApplyUnAuditValidator_9.loadKDString(loanBillNo, afterChgAdjust.getString("billno")));
        }
    }
}

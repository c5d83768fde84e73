/*
 * Checks pre-interest bills sent for un-audit and adds an error message to each bill that breaks a
 * rule, so the operation is blocked for that bill. Only bills whose billstatus equals the audit
 * value are checked. getSelector loads the fields that validate and isAutoConfirm read. A
 * reverse-interest bill, or one with correction bills, gets a single message and no further
 * checks. Otherwise the charge-interest, last-bill and confirm-status checks each run and may each
 * add their own message to the same bill; isAutoConfirm decides whether the confirm-status rule
 * applies.
 */
package kd.tmc.cfm.business.validate.preinterestbill;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.AutoConfirmParamEnum;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmSysParamHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 反审核校验规则
 */
public class PreInstBillUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds the fields read in validate and isAutoConfirm to the parent's selector list so they
        // are present on each data entity.
        List<String> sic = super.getSelector();
        sic.add("id");
        sic.add("loanbillno");
        sic.add("billstatus");
        sic.add("prestenddate");
        sic.add("chargeinstid");
        sic.add("operatetype");
        sic.add("datasource");
        sic.add("confirmstatus");

        // These four feed isAutoConfirm, where the org field to read is chosen from the data
        // source and the creditor type.
        sic.add("org");
        sic.add("creditorg");
        sic.add("loantype");
        sic.add("creditortype");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        // Built once for the whole batch; it supplies the texts for the charge-interest and
        // last-bill errors.
        AbstractBizResource cfmBizResource = new BizResourceFactory().getBizResource("");

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject preInstEntity = dataEntity.getDataEntity();
            String billstatus = preInstEntity.getString("billstatus");
            // Bills in any other status get no message from this validator.
            if (BillStatusEnum.AUDIT.getValue().equals(billstatus)) {

                // Reverse-interest bills can never be un-audited; continue skips the remaining
                // checks, so such a bill gets exactly this one message.
                if (PreIntOperateTypeEnum.REVERSEINT.getValue().equals(preInstEntity.getString("operatetype"))) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("冲销预提利息不允许反审核。", "PreInstBillUnAuditValidator_0", "tmc-cfm-business", new Object[0]));
                    continue;
                } else {
                    // A bill that has correction bills (supplementary or reversal pre-interest)
                    // found by its primary key is also stopped here with one message.
                    if (LoanBillHelper.existCorrectBill(preInstEntity.getPkValue())) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("存在补提预提利息或冲销预提利息，不允许反审核。", "PreInstBillUnAuditValidator_2", "tmc-cfm-business", new Object[0]));
                        continue;
                    }
                }

                // Any non-zero chargeinstid adds an error, but there is no continue, so the checks
                // below still run and may add more messages for the same bill.
                Long chargeInstId = preInstEntity.getLong("chargeinstid");
                if (chargeInstId.intValue() != 0) {
                    addErrorMessage(dataEntity, cfmBizResource.getPbUnauditCheck());
                }

                // Deposit pre-interest entities skip the last-bill rule.
                if (!BatchIntBillHelper.isDepostPreInt(preInstEntity.getDataEntityType().getName())) {
                    /**
                     * 存在预提单的情况，只能反审核最后一条预提单
                     */
                    String loanbillno = preInstEntity.getString("loanbillno");
                    // Collects the not-written-off PREINT bills of the same loan bill number,
                    // newest prestartdate first and then newest createtime. Example: bills A and B
                    // both still open, B with the later start; un-auditing A fails because B sorts
                    // first, while un-auditing B passes. The query always reads
                    // cfm_preinterestbill, whatever the entity of the bill being checked.
                    QFilter loanbillnoFilter = new QFilter("loanbillno", "=", loanbillno);
                    loanbillnoFilter.and(new QFilter("writeoffstatus", "=", WriteOffStatusEnum.NO_WRITEOFF.getValue()));
                    loanbillnoFilter.and(new QFilter("operatetype", "=", PreIntOperateTypeEnum.PREINT.getValue()));
                    DynamicObjectCollection preInterestBills = QueryServiceHelper
                            .query("cfm_preinterestbill", "id", new QFilter[] { loanbillnoFilter }, ("prestartdate  desc, createtime desc"));
                    // An empty result means there is nothing later, so the bill passes.
                    if (EmptyUtil.isNoEmpty(preInterestBills)
                            && !preInterestBills.get(0).get("id").equals(preInstEntity.getPkValue())) {
                        addErrorMessage(dataEntity, cfmBizResource.getPbUnauditChecklast());
                    }
                }

                // The confirm status is checked only when the bill is not auto-confirmed; it must
                // be returned or waiting for confirmation.
                if (!isAutoConfirm(preInstEntity)) {
                    if (!ConfirmStatusEnum.YETRETURN.getValue().equals(preInstEntity.getString("confirmstatus"))
                            && !ConfirmStatusEnum.WAITCONFIRM.getValue().equals(preInstEntity.getString("confirmstatus"))) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("确认状态为待确认或已退回才允许反审核。", "PreInstBillUnAuditValidator_01", "tmc-cfm-business", new Object[0]));
                    }
                }

            }
        }
    }

    /**
     * Returns true, meaning the confirm-status rule is skipped, when the loan type is neither
     * entrust nor linklend, or when the fund org field chosen by getFundOrgFieldName is empty.
     * Otherwise it reads the org's combo parameter (cfm001 for the INVEST data source, cim001 for
     * any other) and returns true only for the cfm or cim pre-interest entity when that set holds
     * the PREINTEREST value.
     */
    private boolean isAutoConfirm(DynamicObject preInterestBill) {
        // 委托贷款、内部贷款才会存在参数配置自动确认的情况。
        if (!LoanTypeEnum.isEntrustLoan(preInterestBill.getString("loantype")) && !LoanTypeEnum.isLinklend(preInterestBill.getString("loantype"))) {
            return true;
        }
        String dataSource = preInterestBill.getString("datasource");
        String creditorType = preInterestBill.getString("creditortype");
        String orgFieldName = CfmBillCommonHelper.getFundOrgFieldName(dataSource, false, creditorType);
        String entityName = preInterestBill.getDataEntityType().getName();
        DynamicObject org = preInterestBill.getDynamicObject(orgFieldName);
        if (EmptyUtil.isEmpty(org)) {
            return true;
        }
        // Gets the parameter values for the org id; they are looked up by value below.
        Set<String> autoOps = new HashSet<String>(5);
        if (DataSourceEnum.INVEST.getValue().equals(dataSource)) {
            autoOps.addAll(CfmSysParamHelper.getParameterComboxs(org.getLong("id"), "cfm001"));
        } else {
            autoOps.addAll(CfmSysParamHelper.getParameterComboxs(org.getLong("id"), "cim001"));
        }
        // Both entity names test the same PREINTEREST value; any other entity name falls through
        // to false.
        if (CfmEntityEnum.PREINTERESTBILL.getValue().equals(entityName) && autoOps.contains(AutoConfirmParamEnum.PREINTEREST.getValue())
                || CfmEntityEnum.CIM_PREINTERESTBILL.getValue().equals(entityName) && autoOps.contains(AutoConfirmParamEnum.PREINTEREST.getValue())) {
            return true;
        }
        return false;
    }
}

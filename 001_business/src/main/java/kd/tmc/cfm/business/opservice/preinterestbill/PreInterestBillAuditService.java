/*
 * Sets the confirmation fields of fund interest accrual bills during audit, and starts
 * LoanBillHelper.autoRedWriteOffOneSelf for bills that end up confirmed. process branches on loan
 * type. Entrust and linked-lend loans are confirmed only when isAutoConfirm finds the accrual
 * auto-confirm option in the organisation's parameters. Bank loans, the isBanksLoan type and bonds
 * are confirmed without that check. Bills of any other loan type are left unchanged. The fields
 * are set on the in-memory entities, and this service does not save them itself.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.AutoConfirmParamEnum;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmSysParamHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 自动确认，自动对红
 */
public class PreInterestBillAuditService extends AbstractTmcBizOppService {

    /**
     * 获取扩展操作所需要的字段列表
     *
     * @return
     */
    @Override
    public List<String> getSelector() {
        // Adds the fields this audit reads or writes: loantype, datasource, creditortype, the
        // organisation fields and the three confirmation fields among them.
        List<String> selector = super.getSelector();
        selector.add("datasource");
        selector.add("org");
        selector.add("creditorg");
        selector.add("creator");
        selector.add("calcoverint");
        selector.add("confirmstatus");
        selector.add("confirmer");
        selector.add("confirmtime");
        selector.add("loantype");
        selector.add("loanbillno");
        selector.add("batchnoid");
        selector.add("creditortype");
        selector.add("datasource");
        selector.add("bizdate");
        selector.add("operatetype");
        return selector;
    }

    /**
     * 资金预提利息单审核事件，会触发自动对红冲
     *
     * @param dataEntities
     * @throws KDException
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        Map<String, String> operationVariable = getOperationVariable();
        OperateOption option = OperateOption.create();
        // 赋值参数
        operationVariable.forEach((key, value) -> option.setVariableValue(key, value));
        for (DynamicObject preInterestBill : dataEntities) {
            if (LoanTypeEnum.isEntrustLoan(preInterestBill.getString("loantype"))
                    || LoanTypeEnum.isLinklend(preInterestBill.getString("loantype"))) {
                //委托贷款
                if (isAutoConfirm(preInterestBill)) {
                    // The bill is stamped with the current user and time as confirmer, and the red
                    // write-off is started only after it is marked confirmed.
                    preInterestBill.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());
                    preInterestBill.set("confirmer", RequestContext.get().getCurrUserId());
                    preInterestBill.set("confirmtime", DateUtils.getCurrentTime());
                    //自动红冲
                    LoanBillHelper.autoRedWriteOffOneSelf(preInterestBill);
                } else {
                    // Without the auto-confirm option the bill waits for manual confirmation, and
                    // no red write-off is started.
                    preInterestBill.set("confirmstatus", ConfirmStatusEnum.WAITCONFIRM.getValue());
                }
            } else if (LoanTypeEnum.isBankLoan(preInterestBill.getString("loantype"))
                    || LoanTypeEnum.isBanksLoan(preInterestBill.getString("loantype"))
                    || LoanTypeEnum.isBond(preInterestBill.getString("loantype"))) {
                //银行借款无需确认
                preInterestBill.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());
                preInterestBill.set("confirmer", RequestContext.get().getCurrUserId());
                preInterestBill.set("confirmtime", DateUtils.getCurrentTime());
                //自动红冲
                LoanBillHelper.autoRedWriteOffOneSelf(preInterestBill);
            }
        }
    }

    /**
     * Decides whether an entrust or linked-lend accrual is confirmed automatically. The
     * organisation is read from the field that CfmBillCommonHelper.getFundOrgFieldName picks for
     * the bill's data source and creditor type.
     */
    private boolean isAutoConfirm(DynamicObject preInterestBill) {
        String dataSource = preInterestBill.getString("datasource");
        String creditorType = preInterestBill.getString("creditortype");
        String orgFieldName = CfmBillCommonHelper.getFundOrgFieldName(dataSource, false, creditorType);
        String entityName = preInterestBill.getDataEntityType().getName();
        DynamicObject org = preInterestBill.getDynamicObject(orgFieldName);
        // With no organisation there are no parameters to check, so the bill is treated as
        // auto-confirmed whatever its entity type.
        if (EmptyUtil.isEmpty(org)) {
            return true;
        }
        Set<String> autoOps = new HashSet<>(5);
        // Invest-sourced bills read the "cfm001" combo parameter and all other sources read
        // "cim001"; the values go into a set for the membership test below.
        if (DataSourceEnum.INVEST.getValue().equals(dataSource)) {
            autoOps.addAll(CfmSysParamHelper.getParameterComboxs(org.getLong("id"), "cfm001"));
        } else {
            autoOps.addAll(CfmSysParamHelper.getParameterComboxs(org.getLong("id"), "cim001"));
        }
        // Both conditions must hold: the entity is one of the two accrual bill entities, and the
        // parameter values include the PREINTEREST option. Example: a CIM_PREINTERESTBILL whose
        // organisation lacks PREINTEREST returns false, so process sets WAITCONFIRM.
        return (CfmEntityEnum.PREINTERESTBILL.getValue().equals(entityName)
                || CfmEntityEnum.CIM_PREINTERESTBILL.getValue().equals(entityName))
                && autoOps.contains(AutoConfirmParamEnum.PREINTEREST.getValue());
    }

}

/*
 * Checks financing scheme entities before save and adds an error message per entity for each
 * broken rule, without stopping at the first one. Each entity goes through these checks: start
 * date after end date, an empty cost entry, and the linked loan application. The application is
 * checked first for presence, then for needing a scheme. Only if both pass does the code check the
 * application's audit status, compare the organisations and check the creditor. getSelector names
 * every field that validate reads, so those fields are loaded onto the entities it receives.
 */
package kd.tmc.cfm.business.validate.scheme;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;

/**
 * @description：融资方案保存校验
 * @Program:kd.tmc.cfm.business.validate.scheme.FinancingSchemeSaveValitator
 */
public class FinancingSchemeSaveValitator extends AbstractTmcBizOppValidator {
    
    /**
     * Extends the parent's field list with the scheme fields read in validate; a field used there
     * but not listed here may not be loaded on the entity.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entry");
        selector.add("loanapply");
        selector.add("org");
        selector.add("creditortype");
        selector.add("creditordatatype");
        selector.add("creditor");
        selector.add("startdate");
        selector.add("enddate");
        return selector;
    }

    /**
     * 1.单据编号不为空
     * 2.关联融资申请的单据编号需要显现方案
     * 3.单据状态小于已审批，已审批时，不能再次关联
     * 4.借款主体要等于关联的融资申请的资金组织
     */
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        DynamicObject scheme;
        for (ExtendedDataEntity data : dataEntity) {
            scheme = data.getDataEntity();
            Date startDate = scheme.getDate("startdate");
            Date endDate = scheme.getDate("enddate");
            // Dates are compared only when both are set, and only a strictly later start fails: a
            // start and end on the same day pass, since compareTo returns 0.
            if (startDate != null && endDate != null && startDate.compareTo(endDate) > 0) {
                addErrorMessage(data, CfmBusinessResourceEnum.FinancingSchemeSaveValitator_7.loadKDString());
            }
            DynamicObjectCollection entry = scheme.getDynamicObjectCollection("entry");
            if (CollectionUtils.isEmpty(entry)) {
                addErrorMessage(data, ResManager.loadKDString("请录入融资成本。", "FinancingSchemeSaveValitator_6", "tmc-cfm-business"));
            }

            // A missing application skips every later check for this entity. An application that
            // does not need a scheme skips the status, organisation and creditor checks.
            DynamicObject loanApply = scheme.getDynamicObject("loanapply");
            if (null == loanApply) {
                addErrorMessage(data, ResManager.loadKDString("融资申请.单据编号不能为空。", "FinancingSchemeSaveValitator_1",
                    "tmc-cfm-business"));
            } else {
                boolean isNeedScheme = loanApply.getBoolean("isneedscheme");
                if (!isNeedScheme) {
                    addErrorMessage(data,
                        ResManager.loadKDString("融资申请.单据编号的不需要出具方案。", "FinancingSchemeSaveValitator_2", "tmc-cfm-business"));
                } else {
                    String billstatus = loanApply.getString("status");
                    if (StringUtils.equals(billstatus, BillStatusEnum.AUDIT.getValue())) {
                        addErrorMessage(data, ResManager.loadKDString("融资申请.单据编号的状态为已审批，不允许再关联融资方案。",
                            "FinancingSchemeSaveValitator_3", "tmc-cfm-business"));
                    }

                    DynamicObject org = scheme.getDynamicObject("org");
                    DynamicObject loanCompany = loanApply.getDynamicObject("org");
                    // When the scheme has no organisation, the application's organisation is used
                    // in its place, so the creditor check below still has an organisation to
                    // compare against.
                    if (null != org) {
                        if (!org.getPkValue().equals(loanCompany.getPkValue())) {
                            addErrorMessage(data, ResManager.loadKDString("借款组织不等于融资申请的资金组织。",
                                "FinancingSchemeSaveValitator_4", "tmc-cfm-business"));
                        }
                    } else {
                        org = loanCompany;
                    }

                    String creditorType = scheme.getString("creditortype");
                    // The creditor check applies only to the inner-unit creditor type. A creditor
                    // id equal to the primary key of the borrowing organisation is rejected.
                    if (StringUtils.equals(creditorType, CreditorTypeEnum.INNERUNIT.getValue())) {
                        Long creditor = scheme.getLong("creditor");
                        if (null != creditor && creditor.equals(org.getPkValue())) {
                            addErrorMessage(data, ResManager.loadKDString("借款组织等于债权人，业务不合理。",
                                "FinancingSchemeSaveValitator_5", "tmc-cfm-business"));
                        }
                    }
                }

            }
        }
    }
}

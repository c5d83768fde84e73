/*
 * Works out which concrete bill form ids a view is dealing with, and builds query filters from
 * them. getFormIdByShowParameter is the base of this. A list view reports its bill form id and any
 * other view its own form id, and the loan-plan, interest and list-filter methods branch on that
 * result. getBizTypes splits the biztype custom parameter, which only the interest-plan mapping
 * consults. setAccountF7Evt is separate and limits an account lookup to the enabled account book
 * table of the selected accounting org.
 */
package kd.tmc.cfm.formplugin.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description: 单据通用工具
 */
public class CommonBillFormHelper {

    /**
     * 根据formId或者billFormId 作为实际单据的standardFormId
     */
    public static String getFormIdByShowParameter(IFormView view) {
        String billFormId = view.getFormShowParameter().getFormId();
        if (view.getFormShowParameter() instanceof ListShowParameter) {
            billFormId = ((ListShowParameter) view.getFormShowParameter()).getBillFormId();
        }
        return billFormId;
    }

    public static List<String> getBizTypes(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        // Without a biztype custom parameter the result is an empty list, so contains checks made
        // by callers fail and they fall back to their defaults.
        List<String> bizTypes = new ArrayList<>(10);
        if (parameter.getCustomParams().containsKey("biztype")) {
            String bizType = (String) parameter.getCustomParam("biztype");
            // No trimming is done: "entrust,ec" gives ["entrust","ec"], but "entrust, ec" gives "
            // ec" as the second entry. Arrays.asList returns a fixed-size list, so callers cannot
            // add to it.
            bizTypes = Arrays.asList(bizType.split(","));
        }
        return bizTypes;
    }

    public static void setAccountF7Evt(BeforeF7SelectEvent evt, IDataModel model, IFormView view) {
        // For the six investment and ifm loan, repayment and interest forms the main org is held
        // in creditorg, and for all others in org. The check uses the view's own form id, not the
        // bill form id.
        String mainOrgProp = "org";
        List<String> entityList = Arrays.asList(new String[]{"cim_invest_loanbill", "ifm_loanbill",
                "cim_invest_repaybill", "ifm_repaymentbill", "cim_invest_interestbill", "ifm_interestbill"});
        if (entityList.contains(view.getFormShowParameter().getFormId())) {
            mainOrgProp = "creditorg";
        }

        DynamicObject org = (DynamicObject) model.getValue(mainOrgProp);
        // With no org selected, the lookup is left without extra filters.
        if (EmptyUtil.isEmpty(org)) {
            return;
        }
        long orgId = org.getLong("id");
        // Filters are added only when the org passes the function check for "10"; otherwise the
        // lookup opens unchanged.
        boolean isAccountOrg = OrgUnitServiceHelper.checkOrgFunction(orgId, "10");
        if (isAccountOrg) {
            QFilter orgFilter = new QFilter("org", "=", orgId);
            QFilter acctTypeFilter = new QFilter("bookstype.accounttype", "=", "1");
            QFilter enableFilter = new QFilter("enable", "=", BaseEnableEnum.ENABLE.getValue());
            DynamicObject acctBook = TmcDataServiceHelper.loadSingleFromCache("gl_accountbook", "accounttable",
                    new QFilter[]{orgFilter, acctTypeFilter, enableFilter});
            // If there is no enabled book of account type "1", or that book has no accounttable,
            // the lookup is left unfiltered.
            if (EmptyUtil.isEmpty(acctBook) ||
                    EmptyUtil.isEmpty(acctBook.getDynamicObject("accounttable"))) {
                return;
            }
            // The cast requires the lookup to open as a list. The filters are appended to its
            // existing filter list, so they combine with any filters already there.
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            List<QFilter> qFilters = formShowParameter.getListFilterParameter().getQFilters();
            qFilters.add(orgFilter);
            qFilters.add(new QFilter("accounttable", "=", acctBook.getDynamicObject("accounttable").getPkValue()));
        }

    }

    public static String getLoanFormIdByInstPlan(IFormView view) {

        // The biz types matter only in the cfm_loanbill_intplan branch. There, "ec" or "entrust"
        // gives cfm_loanbill_e_l, and their absence gives cfm_loanbill_b_l. Any form id not listed
        // gives cfm_loanbill.
        List<String> bizTypes = getBizTypes(view);
        String formId = CommonBillFormHelper.getFormIdByShowParameter(view);
        if ("cim_invest_loanb_intplan".equals(formId)) {
            return "cim_invest_loanbill";
        } else if ("cfm_loanbill_bond_intplan".equals(formId)) {
            return "cfm_loanbill_bond";
        } else if ("ifm_loanbill_intplan".equals(formId)) {
            return "ifm_loanbill";
        } else if ("cfm_loanbill_intplan".equals(formId)) {
            if (bizTypes.contains("entrust") || bizTypes.contains("ec")) {
                return "cfm_loanbill_e_l";
            } else {
                return "cfm_loanbill_b_l";
            }
        }
        return "cfm_loanbill";
    }

    /**
     * 根据当前单据获取对应还款单的formId
     */
    public static String getRepaymentFormId(IFormView view, Long repayId) {
        // Only the invest interest bill maps directly. Every other form id goes through the
        // loantype of the repayment bill loaded by repayId, and if no bill is found the generic
        // repayment bill form id is kept.
        String formId = CommonBillFormHelper.getFormIdByShowParameter(view);
        if (CfmEntityEnum.INVEST_INTERESTBILL.getValue().equals(formId)) {
            formId = CfmEntityEnum.INVEST_REPAYBILL.getValue();
        } else {
            formId = CfmEntityEnum.REPAYMENTBILL.getValue();
            DynamicObject repayMentBill = TmcDataServiceHelper.loadSingle(repayId, "cfm_repaymentbill",
                    "id,loantype");
            if (repayMentBill != null) {
                // Entrust or ec maps to the EL form and bond to the BOND form; any other loantype,
                // including an empty one, maps to BL.
                if (BizTypeEnum.ENTRUST.getValue().equals(repayMentBill.getString("loantype")) ||
                        BizTypeEnum.EC.getValue().equals(repayMentBill.getString("loantype"))) {
                    formId = CfmEntityEnum.REPAYMENTBILL_EL.getValue();

                } else if (BizTypeEnum.BOND.getValue().equals(repayMentBill.getString("loantype"))) {
                    formId = CfmEntityEnum.REPAYMENTBILL_BOND.getValue();

                } else {
                    formId = CfmEntityEnum.REPAYMENTBILL_BL.getValue();
                }
            }

        }
        return formId;
    }

    /**
     * 根据当前还款单获取对应利息单的formId
     */
    public static String getInterestFormId(IFormView view) {
        String formId = CommonBillFormHelper.getFormIdByShowParameter(view);
        // Any form id not listed here, including ones unrelated to repayment, falls through to
        // cfm_interestbill_b.
        if ("cim_invest_repaybill".equals(formId)) {
            formId = "cim_invest_interestbill";
        } else if ("cfm_repaymentbill_bond".equals(formId)) {
            formId = "cfm_interestbill_bond";
        } else if ("ifm_repaymentbill".equals(formId)) {
            formId = "ifm_interestbill";
        } else if ("cfm_repaymentbill_e_l".equals(formId)) {
            formId = "cfm_interestbill_e";
        } else {
            formId = "cfm_interestbill_b";
        }
        return formId;
    }

    public static QFilter getBillListFilter(IFormView view) {
        String billFormId = getFormIdByShowParameter(view);
        QFilter filter = null;
        // An empty form id leaves the filter null, and callers receive that null.
        if (!EmptyUtil.isEmpty(billFormId)) {
            // Matching uses contains rather than equals, so any form id holding "cim_invest", other
            // than the init bill, takes this branch.
            if (billFormId.contains("cim_invest") && !"cim_invest_initbill".equals(billFormId)) {
                // The and/or calls are applied one after another to the same filter object, and
                // their return values are not used. The conditions are confirmed status, a
                // positive creditorg, and a creditor type of inner unit or settlement center. The
                // invest data source is added as an alternative, followed by the exclusion of
                // settlement-center creditors. How these group is decided by QFilter's and/or.
                filter = new QFilter("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
                filter.and(new QFilter("creditorg", ">", 0L)).and(new QFilter("creditortype", "in",
                        Arrays.asList(new String[]{CreditorTypeEnum.INNERUNIT.getValue(),
                                CreditorTypeEnum.SETTLECENTER.getValue()})));
                filter.or(new QFilter("datasource", "=", DataSourceEnum.INVEST.getValue()));
                filter.and(new QFilter("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue()));
            } else if ("cim_invest_initbill".equals(billFormId)) {
                // The investment init bill has no confirm status check: it needs only a debtor set
                // and a debtor type of customer or other.
                filter = new QFilter("debtor", ">", 0L).and(new QFilter("debtortype", "in",
                        Arrays.asList(new String[]{CreditorTypeEnum.CUSTOM.getValue(),
                                CreditorTypeEnum.OTHER.getValue()})));
            } else {
                // All remaining forms filter on confirmed bills with a positive org and an
                // inner-unit debtor, with a non-invest data source added through or.
                filter = new QFilter("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
                filter.and(new QFilter("org", ">", 0L))
                        .and(new QFilter("debtortype", "=", CreditorTypeEnum.INNERUNIT.getValue()));
                filter.or(new QFilter("datasource", "!=", DataSourceEnum.INVEST.getValue()));
            }
        }
        return filter;
    }
}

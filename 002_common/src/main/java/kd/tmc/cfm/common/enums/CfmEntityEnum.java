/*
 * Lists the entity ids of the financing, investment, internal-finance, lease, payment and
 * scheduling bills, with each constant holding one id string. It offers two lookups keyed by that
 * string: getName turns an id into a localized display label, and isInterestBill tells whether an
 * id is one of the four interest-settlement bills. Both lookups compare against ids spelled
 * exactly as listed, so any other spelling counts as unknown.
 */
package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 存贷款单据
 */
public enum CfmEntityEnum {
    LOAN_APPLY("cfm_loan_apply"),  //融资借款申请
    /**
     * No getName case handles this id, so getName returns an empty label for it.
     */
    FL_FINANCELEASE_APPLY("fl_financelease_apply"), //融资租赁申请单

    CONTRACTBILL("cfm_loancontractbill"),   //借款合同
    BOND_CONTRACTBILL("cfm_loancontract_bo"),   //贷款/债券发行计划
    IFM_LOANCONTRACTBILL("ifm_loancontractbill"),   //贷款合同处理
    INVEST_CONTRACT("cim_invest_contract"), //企业贷款合同
    FL_LEASECONTRACTBILL("fl_leasecontractbill"),//融资租赁合同

    EXTENDBILL("cfm_contractextendbill"), //借款合同展期
    INVEST_EXTENDBILL("cim_invest_extendbill"), //贷款合同展期
    CFM_CONTRACTEXTEND_BO("cfm_contractextend_bo"), //贷款/债券发行计划展期
    IFM_CONTRACTEXTENDBILL("ifm_contractextendbill"), //贷款展期

    LOANBILL("cfm_loanbill"),   //提款处理
    LOANBILL_BOND("cfm_loanbill_bond"),   //债券发行
    INVEST_LOANBILL("cim_invest_loanbill"), //放款处理
    IFM_LOANBILL("ifm_loanbill"),   //贷款放款处理
    FL_RECEIPTBILL("fl_receiptbill"),//售后租回回款单

    INTERESTBILL("cfm_interestbill"), //付息处理
    INVEST_INTERESTBILL("cim_invest_interestbill"), //收息记账处理
    IFM_INTERESTBILL("ifm_interestbill"), //贷款利息结息记账处理
    CFM_INTERESTBILL_BOND("cfm_interestbill_bond"), //债券付息记账处理

    PREINTERESTBILL("cfm_preinterestbill"), //利息预提单
    /**
     * getName has no case for cim_preinterestbill, so this constant's label comes back empty.
     */
    CIM_PREINTERESTBILL("cim_preinterestbill"), //利息预提单
    INVEST_PREINTSTBILL("cim_invest_preintstbill"), //收息预提单


    REPAYMENTBILL("cfm_repaymentbill"), //还款处理
    INVEST_REPAYBILL("cim_invest_repaybill"), //本金收回单
    IFM_REPAYMENTBILL("ifm_repaymentbill"), //贷款收回处理
    CFM_REPAYMENTBILL_BOND("cfm_repaymentbill_bond"), //债券还款处理
    /**
     * Neither this e_l id nor the b_l id below has a getName case, so both give an empty label.
     */
    REPAYMENTBILL_EL("cfm_repaymentbill_e_l"),
    /**
     * Carries the same id as CFM_REPAYMENTBILL_BOND, so a check made through either constant
     * matches the same form.
     */
    REPAYMENTBILL_BOND("cfm_repaymentbill_bond"),
    REPAYMENTBILL_BL("cfm_repaymentbill_b_l"),
    FL_RENTPAYBILL("fl_rentpaybill"),//租金支付

    CFM_REPAYAPPLYBILL("cfm_repayapplybill"), // 借款还款申请
    CFM_EXTENDAPPLYBILL("cfm_extendapplybill"), // 借款展期申请
    CFM_RATEADJUSTBILL("cfm_rateadjustbill"),   //借款利率调整
    CFM_RATEADJUSTBILL_BOND("cfm_rateadjustbill_bond"), //债券发行利率调整
    IFM_RATEADJUSTBILL("ifm_rateadjustbill"),   //贷款内部利率调整

    CAS_PAYBILL("cas_paybill"), // 付款
    CAS_RECBILL("cas_recbill"), // 收款

    PSD_SCHEDULEBILL("psd_schedulebill"), // 付款排程

    BIZDEAL("ifm_bizdealbill"); // 贷款业务受理

    /**
     * The entity id string, set once by the constructor and returned unchanged by getValue.
     */
    private String value;

    CfmEntityEnum(String value) {
        this.value = value;
    }

    /**
     * isInterestBill compares these ids with the given entity name through equals, so case and
     * spelling must match exactly.
     */
    public String getValue() {
        return value;
    }

    /**
     * Maps an entity id to its display label with a string switch. Each case loads the label
     * through ResManager under a key from CfmEntityEnum_0 to CfmEntityEnum_34 in the
     * tmc-cfm-common group, with the Chinese text beside it. A null id throws
     * NullPointerException, because switching on a null String does so. Any id without a case,
     * such as fl_financelease_apply, cim_preinterestbill or the e_l and b_l repayment ids, returns
     * an empty string.
     */
    public static String getName(String value) {
        switch (value) {
            case "cfm_loancontractbill":
                return ResManager.loadKDString("借款合同", "CfmEntityEnum_0", "tmc-cfm-common");
            case "cfm_contractextendbill":
                return ResManager.loadKDString("借款合同展期", "CfmEntityEnum_1", "tmc-cfm-common");
            case "cfm_loanbill":
                return ResManager.loadKDString("提款处理", "CfmEntityEnum_2", "tmc-cfm-common");
            case "cfm_interestbill":
                return ResManager.loadKDString("付息记账处理", "CfmEntityEnum_3", "tmc-cfm-common");
            case "cfm_preinterestbill":
                return ResManager.loadKDString("利息预提单", "CfmEntityEnum_4", "tmc-cfm-common");
            case "cfm_repaymentbill":
                return ResManager.loadKDString("还款处理", "CfmEntityEnum_5", "tmc-cfm-common");
            case "cfm_loan_apply":
                return ResManager.loadKDString("融资借款申请", "CfmEntityEnum_6", "tmc-cfm-common");
            case "cim_invest_contract":
                return ResManager.loadKDString("企业贷款合同", "CfmEntityEnum_7", "tmc-cfm-common");
            case "cim_invest_extendbill":
                return ResManager.loadKDString("贷款合同展期", "CfmEntityEnum_8", "tmc-cfm-common");
            case "cim_invest_loanbill":
                return ResManager.loadKDString("放款处理", "CfmEntityEnum_9", "tmc-cfm-common");
            case "cim_invest_interestbill":
                return ResManager.loadKDString("收息记账处理", "CfmEntityEnum_10", "tmc-cfm-common");
            case "cim_invest_preintstbill":
                return ResManager.loadKDString("收息预提", "CfmEntityEnum_11", "tmc-cfm-common");
            case "cim_invest_repaybill":
                return ResManager.loadKDString("本金收回", "CfmEntityEnum_12", "tmc-cfm-common");
            case "cas_paybill":
                return ResManager.loadKDString("付款处理", "CfmEntityEnum_13", "tmc-cfm-common");
            case "cas_recbill":
                return ResManager.loadKDString("收款处理", "CfmEntityEnum_14", "tmc-cfm-common");
            case "cfm_loanbill_bond":
                return ResManager.loadKDString("债券发行", "CfmEntityEnum_15", "tmc-cfm-common");
            case "psd_schedulebill":
                return ResManager.loadKDString("付款排程", "CfmEntityEnum_16","tmc-cfm-common");
            case "ifm_bizdealbill":
                return ResManager.loadKDString("贷款业务受理", "CfmEntityEnum_17", "tmc-cfm-common");
            case "cfm_loancontract_bo":
                return ResManager.loadKDString("债券发行计划", "CfmEntityEnum_18", "tmc-cfm-common");
            case "ifm_loancontractbill":
                return ResManager.loadKDString("贷款合同处理", "CfmEntityEnum_19", "tmc-cfm-common");
            case "ifm_loanbill":
                return ResManager.loadKDString("贷款放款处理", "CfmEntityEnum_20", "tmc-cfm-common");
            case "cfm_contractextend_bo":
                return ResManager.loadKDString("债券发行计划展期", "CfmEntityEnum_21", "tmc-cfm-common");
            case "ifm_contractextendbill":
                return ResManager.loadKDString("贷款合同展期", "CfmEntityEnum_22", "tmc-cfm-common");
            case "ifm_interestbill":
                return ResManager.loadKDString("贷款利息结息记账处理", "CfmEntityEnum_23", "tmc-cfm-common");
            case "cfm_interestbill_bond":
                return ResManager.loadKDString("债券付息记账处理", "CfmEntityEnum_24", "tmc-cfm-common");
            case "ifm_repaymentbill":
                return ResManager.loadKDString("贷款收回处理", "CfmEntityEnum_25", "tmc-cfm-common");
            case "cfm_repaymentbill_bond":
                return ResManager.loadKDString("债券还款处理", "CfmEntityEnum_26","tmc-cfm-common");
            case "cfm_repayapplybill":
                return ResManager.loadKDString("借款还款申请", "CfmEntityEnum_27","tmc-cfm-common");
            case "cfm_rateadjustbill":
                return ResManager.loadKDString("借款利率调整", "CfmEntityEnum_28","tmc-cfm-common");
            case "cfm_rateadjustbill_bond":
                return ResManager.loadKDString("债券发行利率调整", "CfmEntityEnum_29","tmc-cfm-common");
            case "ifm_rateadjustbill":
                return ResManager.loadKDString("内部贷款利率调整", "CfmEntityEnum_30","tmc-cfm-common");
            case "cfm_extendapplybill":
                return ResManager.loadKDString("借款展期申请", "CfmEntityEnum_31","tmc-cfm-common");
            case "fl_leasecontractbill":
                return ResManager.loadKDString("融资租赁合同", "CfmEntityEnum_32","tmc-cfm-common");
            case "fl_receiptbill":
                return ResManager.loadKDString("售后租回回款", "CfmEntityEnum_33","tmc-cfm-common");
            case "fl_rentpaybill":
                return ResManager.loadKDString("租金支付", "CfmEntityEnum_34","tmc-cfm-common");
            // Unknown ids give an empty string, never null.
            default:
                return "";
        }
    }

    /**
     * 判断是否利息处理单据(含收息)
     */
    public static boolean isInterestBill(String entityName) {
        // Calls equals on each constant's id, so a null entityName yields false instead of
        // throwing. Only the four interest-settlement ids match: cim_invest_interestbill gives
        // true, while accrual ids such as cfm_preinterestbill or cim_invest_preintstbill give
        // false.
        return INTERESTBILL.getValue().equals(entityName)
                || IFM_INTERESTBILL.getValue().equals(entityName)
                || INVEST_INTERESTBILL.getValue().equals(entityName)
                || CFM_INTERESTBILL_BOND.getValue().equals(entityName);
    }
}

package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 利率调整批量生成页面: for each rate adjustment bill form, its entity, the contract list it is
 * made from and the data source of its bills.
 */
public enum BatchRateAdjustViewInfoEnum {
    // 银行借款利率调整
    LOAN("cfm_rateadjustbill", "cfm_rateadjustbill", "cfm_loancontract_bl_l", "cfm"),
    // 企业借款利率调整
    ENTRUST("cfm_rateadjustbill_e_l", "cfm_rateadjustbill_e_l", "cfm_loancontract_ic_l", "cfm"),
    // 投资利率调整
    INVEST("cim_rateadjustbill", "cim_rateadjustbill", "cim_invest_contract", "invest"),
    // 内部利率调整
    IFM("ifm_rateadjustbill", "ifm_rateadjustbill", "ifm_loancontractbill", "ifm"),
    // 债券利率调整
    BOND("cfm_rateadjustbill_bond", "cfm_rateadjustbill_bond", "cfm_loancontract_bo", "bond");

    /**
     * Form and entity ids are equal for every constant. Keep both in line when adding one, since
     * callers may ask for either.
     */
    private final String parentFormId;
    private final String parentEntityId;
    private final String contractFormId;
    /**
     * LOAN and ENTRUST both give "cfm", so the data source alone does not tell them apart.
     */
    private final String dataSource;

    BatchRateAdjustViewInfoEnum(String parentFormId, String parentEntityId, String contractFormId, String dataSource) {
        this.parentFormId = parentFormId;
        this.parentEntityId = parentEntityId;
        this.contractFormId = contractFormId;
        this.dataSource = dataSource;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public String getParentEntityId() {
        return parentEntityId;
    }

    public String getContractFormId() {
        return contractFormId;
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * The constant of a rate adjustment bill form, or null when the form is none of them.
     */
    public static BatchRateAdjustViewInfoEnum getInfoEnumByFormId(String formId) {
        // Scans in declaration order and the first match wins, so form ids must stay unique. No
        // constant has a null form id, so a null formId gives null.
        for (BatchRateAdjustViewInfoEnum info : values()) {
            if (StringUtils.equals(info.parentFormId, formId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The constant of a contract list form, or null when the form is none of them.
     */
    public static BatchRateAdjustViewInfoEnum getInfoEnumByContractFormId(String contractFormId) {
        // Unknown contract forms give null here, unlike lookups that fall back to a default
        // constant.
        for (BatchRateAdjustViewInfoEnum info : values()) {
            if (StringUtils.equals(info.contractFormId, contractFormId)) {
                return info;
            }
        }
        return null;
    }
}

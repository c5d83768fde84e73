/*
 * Maps a confirmation business type (contract, loan, repay, interest, extend, contractchange or
 * preinterest), a data source and a layout flag to the form id to open. Most business types have a
 * cfm entry and an other entry, each in a layout and a non-layout variant; contractchange has only
 * other entries. getEntityFormId scans the entries in declaration order and returns the first one
 * that matches.
 */
package kd.tmc.cfm.common.enums;

public enum ConfirmLayoutEntityEnum {

    /**
     * Within each business type the cfm entries come before the other entries. getEntityFormId
     * depends on this order, because other entries match any data source and would otherwise
     * shadow the cfm ones.
     */
    CIM_INVEST_CONTRAC_LAYOUT("contract","cfm",true, "cim_invest_contrac_layout"),
    CIM_INVEST_CONTRACT("contract","cfm",false, "cim_invest_contract"),
    CFM_LOANCONTRACTBI_LAYOUT("contract","other",true, "cfm_loancontractbi_layout"),
    CFM_LOANCONTRACTBILL("contract","other",false, "cfm_loancontractbill"),
    CIM_INVEST_LOANBIL_LAYOUT("loan", "cfm",true, "cim_invest_loanbil_layout"),
    CIM_INVEST_LOANBILL("loan", "cfm",false, "cim_invest_loanbill"),
    CFM_LOANBILL_LAYOUT("loan", "other",true, "cfm_loanbill_layout"),
    CFM_LOANBILL("loan", "other",false, "cfm_loanbill"),
    CIM_INVEST_REPAYBI_LAYOUT("repay", "cfm",true, "cim_invest_repaybi_layout"),
    CIM_INVEST_REPAYBILL("repay", "cfm",false,"cim_invest_repaybill"),
    CFM_REPAYMENTBILL_LAYOUT("repay", "other",true,"cfm_repaymentbill_layout"),
    CFM_REPAYMENTBILL("repay", "other",false, "cfm_repaymentbill"),
    CIM_INVEST_INTERES_LAYOUT("interest","cfm",true,"cim_invest_interes_layout"),
    CIM_INVEST_INTERESTBILL("interest","cfm",false,"cim_invest_interestbill"),
    CFM_INTERESTBILL_LAYOUT("interest","other",true,"cfm_interestbill_layout"),
    CFM_INTERESTBILL("interest","other",false,"cfm_interestbill"),
    CIM_INVEST_EXTENDB_LAYOUT("extend", "cfm", true, "cim_invest_extendb_layout"),
    CIM_INVEST_EXTENDBILL("extend", "cfm", false, "cim_invest_extendbill"),
    CFM_CONTRACTEXTEND_LAYOUT("extend", "other",true, "cfm_contractextend_layout"),
    CFM_CONTRACTEXTENDBILL("extend", "other",false, "cfm_contractextendbill"),
    /**
     * Only other entries exist for contractchange, so a cfm caller also receives these form ids.
     */
    CFM_CONTRACT_APPLY_LAYOUT("contractchange", "other", true, "cfm_contract_apply_layout"),
    CFM_CONTRACT_APPLY("contractchange", "other", false, "cfm_contract_apply"),
    CFM_PREINTERESTBIL_LAYOUT("preinterest", "cfm", true, "cfm_preinterestbil_layout"),
    CIM_PREINTERESTBILL("preinterest", "cfm", false, "cim_preinterestbill"),
    CFM_PREINTERESTBILL_E_LAY("preinterest", "other", true, "cfm_preinterestbill_e_lay"),
    CFM_PREINTERESTBILL("preinterest", "other", false, "cfm_preinterestbill");



    private String businessType;
    private String dataSource;
    /**
     * True for entries that name a layout form and false for the plain bill form; the lookup must
     * match it exactly.
     */
    private boolean isLayout;
    private  String formId;

    public String getFormId() {
        return formId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getDataSource() {
        return dataSource;
    }

    public boolean getIsLayout() {
        return isLayout;
    }

    ConfirmLayoutEntityEnum(String businessType, String dataSource, boolean isLayout, String formId) {
        this.businessType = businessType;
        this.dataSource = dataSource;
        this.isLayout = isLayout;
        this.formId = formId;
    }

    /**
     * An entry matches when its business type and layout flag equal the arguments, and either its
     * data source equals the argument or it is not cfm. Example: for contract, ifm, true, the scan
     * skips cim_invest_contrac_layout because its source is cfm and differs, skips
     * cim_invest_contract because of its flag, and returns cfm_loancontractbi_layout. A null
     * businessType never matches, since equals runs on the entry's value.
     */
    public static String getEntityFormId(String businessType, String dataSource, boolean isLayout) {
        for(ConfirmLayoutEntityEnum nameEnum : ConfirmLayoutEntityEnum.values()){
            if(nameEnum.getBusinessType().equals(businessType) && (nameEnum.getDataSource().equals(dataSource) || !nameEnum.getDataSource().equals("cfm"))
                    && nameEnum.getIsLayout() == isLayout)
                return nameEnum.getFormId();
        }
        // Reached only when no entry matches, such as for an unknown or null business type.
        return null;
    }
}

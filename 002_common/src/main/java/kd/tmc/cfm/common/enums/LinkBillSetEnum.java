/*
 * Tables which linked entities belong to each source entity and the field that joins them. One
 * source can appear in several rows, so getLinkEntity collects every match while getLinkField
 * picks the field for one source and link pair. Both scan all constants in declaration order with
 * exact string matches.
 */
package kd.tmc.cfm.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum LinkBillSetEnum {

    CONTRACTBILL("cfm_loancontractbill", "cfm_rateadjustbill", "loancontractbill"),
    BOND_CONTRACTBILL("cfm_loancontract_bo", "cfm_rateadjustbill_bond", "loancontractbill"),
    IFM_LOANCONTRACTBILL("ifm_loancontractbill", "ifm_rateadjustbill", "loancontractbill"),
    INVEST_CONTRACT("cim_invest_contract", "cim_rateadjustbill", "loancontractbill"),
    EXTENDBILL("cfm_contractextendbill", "cfm_extendapplybill", "extendapplyf7"),
    INVEST_EXTENDBILL("cim_invest_extendbill", "cfm_extendapplybill", "extendapplyf7"),
    CFM_CONTRACTEXTEND_BO("cfm_contractextend_bo", "cfm_extendapplybill", "extendapplyf7"),
    IFM_CONTRACTEXTENDBILL("ifm_contractextendbill", "cfm_extendapplybill", "extendapplyf7"),
    REPAYMENTBILL("cfm_repaymentbill", "cfm_repayapplybill", "repayapplyf7"),
    INVEST_REPAYBILL("cim_invest_repaybill", "cfm_repayapplybill", "repayapplyf7"),
    IFM_REPAYMENTBILL("ifm_repaymentbill", "cfm_repayapplybill", "repayapplyf7"),
    CFM_DRAW_APPLY("cfm_loancontractbill", "cfm_draw_apply", "loancontractbill"),
    CIM_DRAW_APPLY("cim_invest_contract", "cfm_draw_apply", "loancontractbill"),
    IFM_DRAW_APPLY("ifm_loancontractbill", "cfm_draw_apply", "loancontractbill");

    /**
     * Source entity key; repeated across rows, e.g. cfm_loancontractbill appears twice.
     */
    private String srcEntity;

    private String linkEntity;

    /**
     * Field name joining source to linked entity; the same names recur across many rows.
     */
    private String linkField;

    LinkBillSetEnum(String srcEntity, String linkEntity, String linkField) {
        this.srcEntity = srcEntity;
        this.linkEntity = linkEntity;
        this.linkField = linkField;
    }

    public String getSrcEntity() {
        return srcEntity;
    }

    public String getLinkField() {
        return linkField;
    }

    /**
     * Returns a new list in declaration order, e.g. cfm_loancontractbill gives cfm_rateadjustbill
     * then cfm_draw_apply; an unknown or null source gives an empty list, never null.
     */
    public static List<String> getLinkEntity(String srcEntity) {
        List<String> result = new ArrayList<>();
        for (LinkBillSetEnum value : LinkBillSetEnum.values()) {
            if (value.srcEntity.equals(srcEntity)) {
                result.add(value.linkEntity);
            }
        }
        return result;
    }

    /**
     * Each source and link pair occurs once, so the first match is the only one; no match,
     * including null input, yields an empty string. Example: cim_invest_repaybill with
     * cfm_repayapplybill gives repayapplyf7.
     */
    public static String getLinkField(String srcEntity, String linkEntity) {
        for (LinkBillSetEnum value : LinkBillSetEnum.values()) {
            if (value.srcEntity.equals(srcEntity) && value.linkEntity.equals(linkEntity)) {
                return value.linkField;
            }
        }
        return "";
    }
}

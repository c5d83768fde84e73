/* Stand-in for the treasury base library's product (trade) types: the trade-type id and the bill entity of each. */
package kd.tmc.fbp.common.enums;

public enum ProductTypeEnum {
    LOANCONTRACT_BL_L("101", "cfm_loancontract_bl_l"),
    LOANCONTRACT_BO("102", "cfm_loancontract_bo"),
    LOANBILL_B_L("201", "cfm_loanbill_b_l"),
    LOANBILL_E_L("202", "cfm_loanbill_e_l"),
    LOANBILL_BOND("203", "cfm_loanbill_bond");

    private final String id;
    private final String entity;

    ProductTypeEnum(String id, String entity) {
        this.id = id;
        this.entity = entity;
    }

    public String getId() {
        return id;
    }

    public String getEntity() {
        return entity;
    }
}

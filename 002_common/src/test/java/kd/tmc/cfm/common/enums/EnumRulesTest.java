/*
 * Checks the static enum helpers against fixed values. Settlement schemes must list months exactly
 * when they are fixed cycles. Business types must group with their partners. Form ids and entities
 * must map to the expected batch views and link fields.
 */
package kd.tmc.cfm.common.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The value rules of the common enums: what the bills store and what filters compare. */
public class EnumRulesTest {

    /** Fixed settlement cycles list their months; "to" cycles, end-of-term and custom list none. */
    @Test
    public void settlementCyclesAndTheirMonths() {
        for (InschemeEnum scheme : InschemeEnum.values()) {
            assertEquals(InschemeEnum.isCycle(scheme.getValue()), InschemeEnum.getMonths(scheme) != null, scheme.name());
            assertFalse(InschemeEnum.isCycle(scheme.getValue()) && InschemeEnum.isToCycle(scheme.getValue()), scheme.name());
        }
        // Months come back as comma-joined month numbers; for example, the quarterly scheme gives
        // 3,6,9,12.
        assertEquals("3,6,9,12", InschemeEnum.getMonths(InschemeEnum.QUARTER));
        assertEquals("6,12", InschemeEnum.getMonths(InschemeEnum.HALFYEAR));
    }

    @Test
    public void businessTypesHandledTogether() {
        // "sl" yields the group with loan first; a type with no group, such as "other", yields an
        // empty list rather than null.
        assertEquals(List.of("loan", "sl"), BizTypeEnum.getSameTypeComb("sl"));
        assertEquals(List.of("entrust", "ec"), BizTypeEnum.getSameTypeComb("entrust"));
        assertEquals(List.of("bond"), BizTypeEnum.getSameTypeComb("bond"));
        assertTrue(BizTypeEnum.getSameTypeComb("other").isEmpty());
    }

    @Test
    public void batchViewsAndLinkedBillsByEntity() {
        assertEquals(BatchIntViewInfoEnum.BONDINT, BatchIntViewInfoEnum.getInfoEnumByFormId("cfm_intbill_batch_bond"));
        assertEquals(BatchIntViewInfoEnum.LOANPREINT, BatchIntViewInfoEnum.getInfoEnumByFormId("cfm_intbill_batch_pre"));
        // An unknown form id falls back to LOANINT, whereas the rate adjust lookups return null
        // for unknown ids.
        assertEquals(BatchIntViewInfoEnum.LOANINT, BatchIntViewInfoEnum.getInfoEnumByFormId("unknown"));
        assertTrue(LinkBillSetEnum.getLinkEntity("cfm_loancontractbill").contains("cfm_rateadjustbill"));
        assertEquals("loancontractbill", LinkBillSetEnum.getLinkField("cfm_loancontractbill", "cfm_rateadjustbill"));
        // An entity that is not linked must not give the contract's link field.
        assertNotEquals("loancontractbill", LinkBillSetEnum.getLinkField("cfm_loancontractbill", "none"));
    }
}

package kd.tmc.cfm.common.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The value/name rules of the common enums: what the bills store, what filters compare and what the screens show. */
public class EnumRulesTest {

    /** Combo enums: each stored value is its own, and getName(value) gives that constant's own label. */
    @Test
    public void everyStoredValueHasItsOwnName() throws Exception {
        List<Class<?>> combos = List.of(AdjustDirectEnum.class, AdjustEleEnum.class, BizStatusEnum.class,
                ContractExtendStatusEnum.class, DrawWayEnum.class, InitStatusEnum.class,
                LastPreIntDateEnum.class, LenderNatureEnum.class, PreintTypeEnum.class, RecordStatusEnum.class,
                RelationTypeEnum.class, RepayDateRangesEnum.class, RepaySelectWayEnum.class, SettleCenterStatusEnum.class,
                SettleTypeEnum.class, ApplyBusinessStatusEnum.class, ConfirmStatusEnum.class, DrawTypeEnum.class,
                RateAdjustStyleEnum.class, RateAdjustCycleTypeEnum.class, RateSignEnum.class, InschemeEnum.class,
                DataSourceEnum.class, WriteOffStatusEnum.class);
        for (Class<?> type : combos) {
            Method value = type.getMethod("getValue");
            Method name = type.getMethod("getName", String.class);
            Set<Object> values = new HashSet<>();
            Set<Object> names = new HashSet<>();
            for (Object constant : type.getEnumConstants()) {
                Object v = value.invoke(constant);
                Object n = name.invoke(null, v);
                assertTrue(values.add(v), type.getSimpleName() + " repeats value " + v);
                assertTrue(n != null && !"".equals(n) && names.add(n), type.getSimpleName() + "." + constant + " has no own name");
            }
            Object unknown = name.invoke(null, "no-such-value");
            assertTrue(unknown == null || "".equals(unknown), type.getSimpleName() + " names an unknown value");
        }
    }

    /** The contract statuses the scheduled tasks filter on are the codes stored by the contract (A..D). */
    @Test
    public void loanContractStatusesAreTheStoredContractCodes() {
        assertEquals(List.of("A", "B", "C", "D"),
                Arrays.stream(LoanContractStatusEnum.values()).map(LoanContractStatusEnum::getValue).collect(Collectors.toList()));
        assertEquals(ContractStatusEnum.DONE.getName(), LoanContractStatusEnum.CLOSED.getName());
    }

    @Test
    public void statusChecksAreNullSafeAndExact() {
        assertTrue(DrawTypeEnum.isCloseout("closeout"));
        assertFalse(DrawTypeEnum.isCloseout(null));
        assertFalse(DrawTypeEnum.isAllpayment("closeout"));
        assertTrue(ConfirmStatusEnum.isYetconfirm("yetconfirm"));
        assertFalse(ConfirmStatusEnum.isYetconfirm("waitconfirm"));
        assertTrue(RateAdjustStyleEnum.isNoadjust("noadjust"));
        assertTrue(WriteOffStatusEnum.isCompleteWriteOff("writeoff"));
        assertTrue(WriteOffStatusEnum.isCompleteWriteOff("red_writeoff"));
        assertFalse(WriteOffStatusEnum.isCompleteWriteOff("part_writeoff"));
        assertNull(DrawTypeEnum.getByValue(null));
    }

    /** Fixed settlement cycles list their months; "to" cycles, end-of-term and custom list none. */
    @Test
    public void settlementCyclesAndTheirMonths() {
        for (InschemeEnum scheme : InschemeEnum.values()) {
            assertEquals(InschemeEnum.isCycle(scheme.getValue()), InschemeEnum.getMonths(scheme) != null, scheme.name());
            assertFalse(InschemeEnum.isCycle(scheme.getValue()) && InschemeEnum.isToCycle(scheme.getValue()), scheme.name());
        }
        assertEquals("3,6,9,12", InschemeEnum.getMonths(InschemeEnum.QUARTER));
        assertEquals("6,12", InschemeEnum.getMonths(InschemeEnum.HALFYEAR));
    }

    @Test
    public void businessTypesHandledTogether() {
        assertEquals(List.of("loan", "sl"), BizTypeEnum.getSameTypeComb("sl"));
        assertEquals(List.of("entrust", "ec"), BizTypeEnum.getSameTypeComb("entrust"));
        assertEquals(List.of("bond"), BizTypeEnum.getSameTypeComb("bond"));
        assertTrue(BizTypeEnum.getSameTypeComb("other").isEmpty());
    }

    @Test
    public void batchViewsAndLinkedBillsByEntity() {
        assertEquals(BatchIntViewInfoEnum.BONDINT, BatchIntViewInfoEnum.getInfoEnumByFormId("cfm_intbill_batch_bond"));
        assertEquals(BatchIntViewInfoEnum.LOANPREINT, BatchIntViewInfoEnum.getInfoEnumByFormId("cfm_intbill_batch_pre"));
        assertEquals(BatchIntViewInfoEnum.LOANINT, BatchIntViewInfoEnum.getInfoEnumByFormId("unknown"));
        assertTrue(LinkBillSetEnum.getLinkEntity("cfm_loancontractbill").contains("cfm_rateadjustbill"));
        assertEquals("loancontractbill", LinkBillSetEnum.getLinkField("cfm_loancontractbill", "cfm_rateadjustbill"));
        assertNotEquals("loancontractbill", LinkBillSetEnum.getLinkField("cfm_loancontractbill", "none"));
    }
}

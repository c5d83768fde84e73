package kd.bos.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

class OperationRunnerTest {

    static final String E = "h5test_bill";

    /** An op plugin as the project writes them: a validator (amount > 0) and a service (marks the bill, may throw). */
    public static class TestOp extends TmcOperationServicePlugIn {
        @Override
        public ITmcBizOppService getBizOppService() {
            return new AbstractTmcBizOppService() {
                @Override
                public void process(DynamicObject[] bills) {
                    for (DynamicObject b : bills) {
                        b.set("note", "processed");
                    }
                    if (getOperationVariable().containsKey("fail")) {
                        throw new KDBizException("failed in process");
                    }
                }
            };
        }

        @Override
        public AbstractTmcBizOppValidator getBizOppValidator() {
            return new AbstractTmcBizOppValidator() {
                @Override
                public void validate(ExtendedDataEntity[] rows) {
                    for (ExtendedDataEntity r : rows) {
                        if (r.getDataEntity().getBigDecimal("amount").signum() <= 0) {
                            addErrorMessage(r, "amount must be positive");
                        }
                    }
                }
            };
        }
    }

    @BeforeEach
    void data() {
        Store.clear();
        Store.save(bill(1L, "10"), bill(2L, "0"));
    }

    private static DynamicObject bill(long id, String amount) {
        DynamicObject b = new DynamicObject(new DynamicObjectType(E));
        b.set("id", id);
        b.set("amount", new BigDecimal(amount));
        b.set("billstatus", "A");
        return b;
    }

    @Test
    void validatorStopsOnlyTheRefusedBill() {
        OperationResult r = OperationRunner.run("submit", E, new Object[] {1L, 2L}, null);
        assertFalse(r.isSuccess());
        assertEquals(1, r.getSuccessPkIds().size());
        assertEquals("amount must be positive", r.getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals("B", Store.loadSingle(E, 1L).getString("billstatus"));
        assertEquals("processed", Store.loadSingle(E, 1L).getString("note"));
        assertEquals("A", Store.loadSingle(E, 2L).getString("billstatus"));
        assertNull(Store.loadSingle(E, 2L).getString("note"));
    }

    @Test
    void statusFlowAndDelete() {
        assertFalse(OperationRunner.run("audit", E, new Object[] {1L}, null).isSuccess());
        assertTrue(OperationRunner.run("submit", E, new Object[] {1L}, null).isSuccess());
        assertTrue(OperationRunner.run("audit", E, new Object[] {1L}, null).isSuccess());
        assertEquals("C", Store.loadSingle(E, 1L).getString("billstatus"));
        assertTrue(OperationRunner.run("unaudit", E, new Object[] {1L}, null).isSuccess());
        assertTrue(OperationRunner.run("delete", E, new Object[] {1L}, null).isSuccess());
        assertNull(Store.loadSingle(E, 1L));
    }

    @Test
    void exceptionRollsBackAndHelperThrows() {
        OperateOption option = OperateOption.create();
        option.setVariableValue("fail", "true");
        OperationResult r = TmcOperateServiceHelper.execOperateWithoutThrow("save", E, new Object[] {1L}, option);
        assertFalse(r.isSuccess());
        assertNull(Store.loadSingle(E, 1L).getString("note"));
        try {
            TmcOperateServiceHelper.execOperate("save", E, new Object[] {1L}, option);
            throw new AssertionError("no exception");
        } catch (KDBizException e) {
            assertEquals("failed in process", e.getMessage());
        }
    }

    @Test
    void scriptVerbPrintsMessagesAndState() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Launcher l = new Launcher(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        l.runLine("op h5test_bill submit 1 2", "test");
        String out = bytes.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("submit h5test_bill: FAILED, done for [1]"), out);
        assertTrue(out.contains("Error [2]: amount must be positive"), out);
        assertTrue(out.contains("billstatus: B"), out);
    }
}

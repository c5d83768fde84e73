/*
 * Stand-in for the treasury base library's batch-bill link service: before commit (the bills are
 * saved by then) each entry row of a batch bill is linked to its upstream bill (row field
 * getUppBillField) and its downstream bill (row field getDownBillField), with the entity pairs that
 * getBotpPair gives for the relation types "upper" and "lower".
 */
package kd.tmc.fbp.business.opservice.common;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcBotpHelper;

public abstract class AbstractBatchBillBotpCreateService extends AbstractTmcBizOppService {

    private static final String UPPER = "upper";
    private static final String LOWER = "lower";

    public abstract String getEntryName();

    public abstract String getUppBillField();

    public abstract String getDownBillField();

    public abstract Pair<String, String> getBotpPair(DynamicObject data, String relateType);

    public boolean isUpper(String relateType) {
        return UPPER.equals(relateType);
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            Pair<String, String> upper = getBotpPair(data, UPPER);
            Pair<String, String> lower = getBotpPair(data, LOWER);
            long billId = data.getLong("id");
            for (DynamicObject row : data.getDynamicObjectCollection(getEntryName())) {
                long upId = idOf(row.get(getUppBillField()));
                long downId = idOf(row.get(getDownBillField()));
                if (upper != null && upId != 0L) {
                    TmcBotpHelper.saveRelation(upper.getLeft(), upId, upper.getRight(), billId);
                }
                if (lower != null && downId != 0L) {
                    TmcBotpHelper.saveRelation(lower.getLeft(), billId, lower.getRight(), downId);
                }
            }
        }
    }

    private static long idOf(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}

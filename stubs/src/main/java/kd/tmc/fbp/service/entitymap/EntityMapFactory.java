/*
 * Stand-in for the treasury base library's entity maps: field mappings between bills that are not
 * linked by a conversion rule. A map is a stored "fbp_entitymap" object (srcentity, tgtentity,
 * bizrange, linkfield: the target entry field holding the source bill id, default "loanbillid")
 * with rows "entrys" (srcfield, tgtfield).
 */
package kd.tmc.fbp.service.entitymap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class EntityMapFactory {

    public static DealService getDealService(String bizRange) {
        return new DealService();
    }

    public static class DealService {

        private DynamicObject map(String srcEntity, String tgtEntity, String bizRange) {
            DynamicObject[] maps = BusinessDataServiceHelper.load("fbp_entitymap", null, new QFilter[]{
                    new QFilter("srcentity", "=", srcEntity), new QFilter("tgtentity", "=", tgtEntity),
                    new QFilter("bizrange", "=", bizRange)}, "id", 1);
            return maps.length == 0 ? null : maps[0];
        }

        /** The source fields the map reads (with "id" when withId); empty when no map is set up. */
        public List<String> getExtSelectorProp(String srcEntity, String tgtEntity, String bizRange, boolean withId) {
            DynamicObject map = map(srcEntity, tgtEntity, bizRange);
            Set<String> fields = new LinkedHashSet<>();
            if (map != null) {
                if (withId) {
                    fields.add("id");
                }
                map.getDynamicObjectCollection("entrys").forEach(r -> fields.add(r.getString("srcfield")));
            }
            return new ArrayList<>(fields);
        }

        /** Writes the mapped source values into the target: head fields from the first bill, entry fields row by row. */
        public void execute(DynamicObject[] srcBills, IDataModel tgtModel, String bizRange) {
            if (srcBills.length == 0) {
                return;
            }
            DynamicObject map = map(srcBills[0].getDataEntityType().getName(), tgtModel.getDataEntityType().getName(), bizRange);
            if (map == null) {
                return;
            }
            String linkField = map.getString("linkfield") == null || map.getString("linkfield").isEmpty() ? "loanbillid" : map.getString("linkfield");
            for (DynamicObject row : map.getDynamicObjectCollection("entrys")) {
                String src = row.getString("srcfield");
                String tgt = row.getString("tgtfield");
                String entry = tgtModel instanceof AbstractFormDataModel ? ((AbstractFormDataModel) tgtModel).entryOf(tgt) : null;
                if (entry == null) {
                    tgtModel.setValue(tgt, srcBills[0].get(src));
                    continue;
                }
                DynamicObjectCollection rows = tgtModel.getEntryEntity(entry);
                for (int i = 0; i < rows.size(); i++) {
                    long srcId = rows.get(i).getLong(linkField);
                    for (DynamicObject bill : srcBills) {
                        if (bill.getLong("id") == srcId) {
                            tgtModel.setValue(tgt, bill.get(src), i);
                        }
                    }
                }
            }
        }
    }
}

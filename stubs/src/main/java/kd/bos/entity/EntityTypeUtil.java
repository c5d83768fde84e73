/* Stand-in for the host platform's entity type helper: the filterable fields of an entity. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.filter.FilterField;

public class EntityTypeUtil {

    /** Every field of the entity and its entries; full names of entry fields are "entry.field". */
    public List<FilterField> getFilterFields(MainEntityType type) {
        List<FilterField> fields = new ArrayList<>();
        collect(type, "", fields);
        return fields;
    }

    private static void collect(DynamicObjectType type, String prefix, List<FilterField> fields) {
        for (IDataEntityProperty p : new ArrayList<>(type.getProperties())) {
            if (p instanceof DynamicCollectionProperty) {
                collect(((DynamicCollectionProperty) p).getItemType(), prefix + p.getName() + ".", fields);
            } else {
                fields.add(new FilterField(p.getName(), prefix + p.getName()));
            }
        }
    }
}

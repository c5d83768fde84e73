/* Stand-in for the host platform's list data provider: one page of list rows of the list's entity under its filters;
   a reference column (head field or "entry.field") holds the referenced object, as the platform's list rows give it. */
package kd.bos.mvc.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListDataProvider {

    private String entityId;
    private String selectFields;
    private List<QFilter> filters;
    private String orderBy;

    /** Set by the list before it asks for data. */
    public void setQuery(String entityId, String selectFields, List<QFilter> filters, String orderBy) {
        this.entityId = entityId;
        this.selectFields = selectFields;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection all = QueryServiceHelper.query(entityId, selectFields, filters.toArray(new QFilter[0]),
                orderBy == null ? "id" : orderBy);
        DynamicObjectCollection page = new DynamicObjectCollection(all.getDynamicObjectType(), null);
        for (int i = start; i < all.size() && (limit < 0 || i < start + limit); i++) {
            page.add(all.get(i));
        }
        referencesAsObjects(page);
        return page;
    }

    /** Puts the referenced object (one per entity and id on the page) in place of each reference column's id. */
    private void referencesAsObjects(DynamicObjectCollection page) {
        DynamicObjectType type = getEntityType();
        Map<String, DynamicObject> loaded = new HashMap<>();
        for (DynamicObject row : page) {
            for (Map.Entry<String, Object> e : row.rawValues().entrySet()) {
                String entity = referencedEntity(type, e.getKey());
                if (entity == null || e.getValue() == null || e.getValue() instanceof DynamicObject) {
                    continue;
                }
                Object id = Store.key(e.getValue());
                DynamicObject target = loaded.computeIfAbsent(entity + "#" + id, k -> Store.loadSingle(entity, id));
                if (target != null) {
                    e.setValue(target);
                }
            }
        }
    }

    /** The entity a column ("field" or "entry.field") refers to, or null when it is no reference. */
    private static String referencedEntity(DynamicObjectType type, String column) {
        String[] path = column.split("\\.");
        for (int i = 0; type != null && i < path.length; i++) {
            DynamicProperty p = type.getProperty(path[i]);
            if (i == path.length - 1) {
                return p instanceof BasedataProp ? ((BasedataProp) p).getBaseEntityId() : null;
            }
            type = p instanceof DynamicCollectionProperty ? ((DynamicCollectionProperty) p).getItemType() : null;
        }
        return null;
    }

    public kd.bos.entity.MainEntityType getEntityType() {
        return kd.bos.entity.EntityMetadataCache.getDataEntityType(entityId);
    }
}

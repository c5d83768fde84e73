/* Stand-in for the host platform's list data provider: one page of list rows of the list's entity under its filters. */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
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
        return page;
    }

    public kd.bos.entity.MainEntityType getEntityType() {
        return kd.bos.entity.EntityMetadataCache.getDataEntityType(entityId);
    }
}

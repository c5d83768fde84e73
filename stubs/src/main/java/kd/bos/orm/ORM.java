/* Stand-in for the host platform's object access: whole objects from the store. */
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DynamicObjectCollection query(String entityName, QFilter[] filters) {
        return new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityName), null,
                Store.load(entityName, filters, null, -1));
    }
}

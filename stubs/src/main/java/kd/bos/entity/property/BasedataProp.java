/* Stand-in for the host platform's reference (base data) field: holds the referenced object. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends DynamicProperty {

    private static final long serialVersionUID = 1L;

    private String baseEntityId;
    /** A reference of a chosen entity: the field of the same object whose value names the referenced entity. */
    private String typePropName;

    public BasedataProp() {
    }

    public BasedataProp(String name, String baseEntityId) {
        super(name, DynamicObject.class);
        this.baseEntityId = baseEntityId;
    }

    public BasedataProp(String name, String baseEntityId, String typePropName) {
        this(name, baseEntityId);
        this.typePropName = typePropName;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    /** The entity OWNER's value refers to: for a reference of a chosen entity, the one its type field names. */
    public String getBaseEntityId(DynamicObject owner) {
        return typePropName == null || owner == null ? baseEntityId : owner.getString(typePropName);
    }

    public DynamicObjectType getComplexType() {
        return EntityMetadataCache.getDataEntityType(baseEntityId);
    }
}

/* Stand-in for the host platform's main entity type (a bill or base data). */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;

public class MainEntityType extends EntityType {

    private static final long serialVersionUID = 1L;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** The main organisation field: the first reference to an organisation, else "org". */
    public String getMainOrg() {
        // one that kd-entities.txt names ("ENTITY mainorg FIELD") comes first
        if (EntityMetadataCache.mainOrgOf(getName()) != null) {
            return EntityMetadataCache.mainOrgOf(getName());
        }
        for (IDataEntityProperty p : new ArrayList<>(getProperties())) {
            if (p instanceof BasedataProp && "bos_org".equals(((BasedataProp) p).getBaseEntityId())) {
                return p.getName();
            }
        }
        return "org";
    }

    /** This entity and its entries (deeper ones too), by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> map = new LinkedHashMap<>();
        map.put(getName(), this);
        entries(this, map);
        return map;
    }

    private static void entries(DynamicObjectType type, Map<String, EntityType> map) {
        for (IDataEntityProperty p : new ArrayList<>(type.getProperties())) {
            if (p instanceof DynamicCollectionProperty && ((DynamicCollectionProperty) p).getItemType() instanceof EntityType
                    && ((DynamicCollectionProperty) p).getItemType().getProperty("fbasedataid") == null) {
                EntityType item = (EntityType) ((DynamicCollectionProperty) p).getItemType();
                map.put(item.getName(), item);
                entries(item, map);
            }
        }
    }

    /** Every field of the entity and its entries, by name. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> map = new LinkedHashMap<>();
        for (EntityType t : getAllEntities().values()) {
            for (IDataEntityProperty p : new ArrayList<>(t.getProperties())) {
                if (!(p instanceof DynamicCollectionProperty) || p instanceof DynamicCollectionProperty
                        && ((DynamicCollectionProperty) p).getItemType().getProperty("fbasedataid") != null) {
                    map.put(p.getName(), p);
                }
            }
        }
        return map;
    }
}

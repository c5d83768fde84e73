/* Stand-in for the host platform's dynamic entity type: a name and its fields. Fields not declared
   are added the first time an object of the type is given a value for them (schema-less). */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private DynamicObjectType parent;
    private String extendName;

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The entity this one extends (its own name unless set). */
    public String getExtendName() {
        return extendName != null ? extendName : name;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    /** The table name. */
    public String getAlias() {
        // Here the table name is always "t_" followed by the type name, while on the platform it
        // is the table set in the entity's metadata.
        return "t_" + name;
    }

    public LocaleString getDisplayName() {
        return new LocaleString(name);
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public synchronized DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public synchronized void addProperty(DynamicProperty property) {
        IDataEntityProperty old = properties.get(property.getName());
        if (old != null) {
            properties.set(old.getOrdinal(), property);
            property.ordinal = old.getOrdinal();
        } else {
            property.ordinal = properties.size();
            properties.add(property);
        }
        property.setParent(this);
        if (property instanceof DynamicCollectionProperty) {
            DynamicObjectType item = ((DynamicCollectionProperty) property).getItemType();
            if (item != null && item.parent == null) {
                item.parent = this;
            }
        }
    }

    /** Declares a field for a value given to an object of this type, unless it is declared. */
    public synchronized IDataEntityProperty ensureProperty(String name, Object value) {
        IDataEntityProperty p = properties.get(name);
        if (p == null) {
            DynamicProperty np;
            if (value instanceof DynamicObjectCollection) {
                np = new DynamicCollectionProperty(name, ((DynamicObjectCollection) value).getDynamicObjectType());
            } else if (value instanceof DynamicObject) {
                np = new DynamicProperty(name, DynamicObject.class);
            } else {
                np = new DynamicSimpleProperty(name, Object.class);
            }
            np.ordinal = properties.size();
            np.setParent(this);
            properties.add(np);
            p = np;
        }
        return p;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return name;
    }
}

/* Stand-in for the host platform's simple (scalar) field of a dynamic entity type. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

public class DynamicSimpleProperty extends DynamicProperty {

    private static final long serialVersionUID = 1L;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name, Class<?> propertyType) {
        super(name, propertyType);
    }

    @Override
    public Object getDefaultValue() {
        Class<?> t = getPropertyType();
        if (t == BigDecimal.class) {
            return BigDecimal.ZERO;
        } else if (t == Boolean.class) {
            return Boolean.FALSE;
        } else if (t == Long.class) {
            return 0L;
        } else if (t == Integer.class) {
            return 0;
        } else if (t == String.class) {
            return "";
        }
        return null;
    }
}

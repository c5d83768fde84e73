/* Stand-in for the host platform's decimal number field. */
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DecimalProp extends DynamicSimpleProperty {

    private static final long serialVersionUID = 1L;

    /** The scale a decimal or amount column keeps (decimal(23,10)). */
    public static final int SCALE = 10;

    public DecimalProp() {
        super(null, BigDecimal.class);
    }

    public DecimalProp(String name) {
        super(name, BigDecimal.class);
    }

    protected DecimalProp(String name, Class<?> type) {
        super(name, type);
    }
}

/* Stand-in for the host platform's amount field. */
package kd.bos.entity.property;

import java.math.BigDecimal;

public class AmountProp extends DecimalProp {

    private static final long serialVersionUID = 1L;

    public AmountProp() {
    }

    public AmountProp(String name) {
        super(name, BigDecimal.class);
    }
}

/* Stand-in for the treasury base library's common numeric constants. */
package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

public class Constants {
    public static final BigDecimal ZERO = BigDecimal.ZERO;
    public static final BigDecimal _ONE = BigDecimal.ONE.negate();
    public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);
    public static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);
    public static final BigDecimal MAX_AMOUNT = new BigDecimal("9999999999999.99");
}

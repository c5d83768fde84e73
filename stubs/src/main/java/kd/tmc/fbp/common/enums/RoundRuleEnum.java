/* Stand-in for the treasury base library's rounding rules of interest and plan amounts. */
package kd.tmc.fbp.common.enums;

import java.math.RoundingMode;

public enum RoundRuleEnum {
    round(RoundingMode.HALF_UP), up(RoundingMode.UP), down(RoundingMode.DOWN);

    private final RoundingMode mode;

    RoundRuleEnum(RoundingMode mode) {
        this.mode = mode;
    }

    /** The rounding mode as its int constant (RoundingMode.valueOf(int) turns it back). */
    public int getRound() {
        return mode.ordinal();
    }

    public RoundingMode getMode() {
        return mode;
    }
}

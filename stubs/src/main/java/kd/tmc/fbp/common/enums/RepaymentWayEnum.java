/* Stand-in for the treasury base library's repayment ways of a loan (stored value = constant name). */
package kd.tmc.fbp.common.enums;

public enum RepaymentWayEnum {
    bqhblsbq("不定期还本，利随本清"), dqhblsbq("定期还本，利随本清"), bqhbdqhx("不定期还本，定期还息"),
    dqhbdqhx("定期还本，定期还息"), zdyhk("自定义还款"), debx("等额本息"), debj("等额本金"), dbdx("等本等息");

    private final String name;

    RepaymentWayEnum(String name) {
        this.name = name;
    }

    public String getValue() {
        return name();
    }

    public String getName() {
        return name;
    }

    public static RepaymentWayEnum getByValue(String value) {
        for (RepaymentWayEnum e : values()) {
            if (e.name().equals(value)) {
                return e;
            }
        }
        return null;
    }

    /** The equal-instalment ways: principal and interest are paid together on every plan date. */
    public static boolean isHbfx(String value) {
        return isDebx(value) || debj.name().equals(value) || dbdx.name().equals(value);
    }

    public static boolean isDebx(String value) {
        return debx.name().equals(value);
    }

    public static boolean isZdyhk(String value) {
        return zdyhk.name().equals(value);
    }

    public static boolean isBqhbdqhx(String value) {
        return bqhbdqhx.name().equals(value);
    }

    public static boolean isBqhblsbq(String value) {
        return bqhblsbq.name().equals(value);
    }

    public static boolean isDqhbdqhx(String value) {
        return dqhbdqhx.name().equals(value);
    }

    public static boolean isDqhblsbq(String value) {
        return dqhblsbq.name().equals(value);
    }
}

/* Stand-in for the host platform's data-set field types. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public final class DataType {

    public static final DataType StringType = new DataType("String");
    public static final DataType LongType = new DataType("Long");
    public static final DataType IntegerType = new DataType("Integer");
    public static final DataType BigDecimalType = new DataType("BigDecimal");
    public static final DataType DateType = new DataType("Date");
    public static final DataType BooleanType = new DataType("Boolean");
    public static final DataType DoubleType = new DataType("Double");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    static DataType of(Object v) {
        if (v instanceof String) {
            return StringType;
        }
        if (v instanceof Long) {
            return LongType;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return IntegerType;
        }
        if (v instanceof Double || v instanceof Float) {
            return DoubleType;
        }
        if (v instanceof Boolean) {
            return BooleanType;
        }
        if (v instanceof Date) {
            return DateType;
        }
        return v instanceof BigDecimal || v instanceof Number ? BigDecimalType : null;
    }

    @Override
    public String toString() {
        return name;
    }
}

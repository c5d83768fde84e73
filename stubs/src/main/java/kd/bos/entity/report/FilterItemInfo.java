/* Stand-in for the host platform's report filter item: a filter field key and its value. */
package kd.bos.entity.report;

import java.io.Serializable;

public class FilterItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String propName;
    private Object value;
    private String compareType = "=";

    public FilterItemInfo(String propName, Object value) {
        this.propName = propName;
        this.value = value;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getCompareType() {
        return compareType;
    }


    @Override
    public String toString() {
        return propName + "=" + value;
    }
}

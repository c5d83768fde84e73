/* Stand-in for the host platform's filterable field of an entity: its name and full (entry-qualified) name. */
package kd.bos.entity.filter;

public class FilterField {

    private final String fieldName;
    private final String fullFieldName;

    public FilterField(String fieldName, String fullFieldName) {
        this.fieldName = fieldName;
        this.fullFieldName = fullFieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFullFieldName() {
        return fullFieldName;
    }
}

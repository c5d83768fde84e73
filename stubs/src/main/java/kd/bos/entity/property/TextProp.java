/* Stand-in for the host platform's text field (with its maximum length, 0 for none). */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class TextProp extends DynamicSimpleProperty {

    private static final long serialVersionUID = 1L;

    private int maxLenth;

    public TextProp() {
    }

    public TextProp(String name) {
        super(name, String.class);
    }

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }
}

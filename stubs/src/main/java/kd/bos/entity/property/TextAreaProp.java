/* Stand-in for the host platform's multi-line text field. */
package kd.bos.entity.property;

public class TextAreaProp extends TextProp {

    private static final long serialVersionUID = 1L;

    public TextAreaProp() {
    }

    public TextAreaProp(String name) {
        super(name);
    }
}

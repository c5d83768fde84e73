/* Stand-in for the host platform's tab page control. */
package kd.bos.form.container;

public class TabPage extends Container {

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

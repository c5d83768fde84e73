/* Stand-in for the host platform's container control (panel of controls). */
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {

    private boolean collapse;

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

}

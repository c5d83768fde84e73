/* Stand-in for the treasury base library's base of treasury base-data forms: typed values checked before they reach the model. */
package kd.tmc.fbp.formplugin.bd;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.form.events.BeforeFieldPostBackEvent;

public abstract class TmcBaseDataEdit extends AbstractBasePlugIn {

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        verifyInput(e.getKey(), e.getValue(), e);
    }

    protected void verifyInput(String key, Object value, BeforeFieldPostBackEvent e) {
    }
}

/* Stand-in for the host platform's bill form view. */
package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {

    public BillView(BillShowParameter parameter, FormView parent) {
        super(parameter, parent);
    }

    /** A bill form's main toolbar (tbmain) tells every plugin of its item clicks without the plugin asking for them. */
    @Override
    public void newRequest() {
        super.newRequest();
        Control tbmain = getControl("tbmain");
        each(tbmain::addItemClickListener);
    }
}

/* Stand-in for the host platform's helper that builds the parameters of a list (F7 selection) to show. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        return createShowListForm(formId, isMultiSelect, 0);
    }

    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int showApproved) {
        return createShowListForm(formId, isMultiSelect, showApproved, false);
    }

    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int showApproved, boolean showUsed) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(formId);
        p.setFormId("bos_listf7");
        p.setLookUp(true);
        p.setMultiSelect(isMultiSelect);
        p.getOpenStyle().setShowType(ShowType.Modal);
        return p;
    }
}

/* Stand-in for the treasury base library's builder of list pickers for bank accounts. */
package kd.tmc.fbp.common.helper;

import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class ListConstructorHelper {

    private static ListShowParameter picker(String billFormId, QFilter filter) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(billFormId);
        parameter.setLookUp(true);
        parameter.setMultiSelect(false);
        parameter.getListFilterParameter().getQFilters().add(filter);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }

    /** Bank accounts ("bd_accountbanks") of an organisation. */
    public static ListShowParameter getAccountbanksInfoShowParameter(Object orgId) {
        return picker("bd_accountbanks", TmcAccountHelper.getAccountBankFilterByOrg(Long.valueOf(orgId.toString())));
    }

    /** The bank rows ("entry_bank") of a supplier. */
    public static ListShowParameter getSupplierBankInfoShowParameter(Object supplierId) {
        ListShowParameter parameter = picker("bd_supplier", new QFilter("id", "=", supplierId));
        parameter.setSelectedEntity("entry_bank");
        return parameter;
    }

    /** The bank rows ("entry_bank") of a customer. */
    public static ListShowParameter getCustomerBankInfoShowParameter(Object customerId) {
        ListShowParameter parameter = picker("bd_customer", new QFilter("id", "=", customerId));
        parameter.setSelectedEntity("entry_bank");
        return parameter;
    }
}

/* Stand-in for the host platform's bill data model. */
package kd.bos.mvc.bill;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IBillModel;

public class BillModel extends AbstractFormDataModel implements IBillModel {

    public BillModel(String entityId) {
        super(entityId);
    }

    /** A new bill starts with the bill template's default status: "A" (saved, not submitted); its other default values
        (registry lines "default ENTITY FIELD=VALUE ...") come with the new object (BusinessDataServiceHelper.newDynamicObject). */
    @Override
    public void createNewData() {
        super.createNewData();
        if (dataEntity.get("billstatus") == null) {
            dataEntity.set("billstatus", "A");
        }
        // entries marked to start with one empty row: registry lines "newrow ENTITY ENTRY ..."
        beginInit();
        for (String entry : kd.bos.host.PluginRegistry.classes("newrow", entityId)) {
            if (getEntryRowCount(entry) == 0) {
                createNewEntryRow(entry);
            }
        }
        endInit();
    }

    @Override
    public Object getPKValue() {
        return dataEntity == null ? null : dataEntity.getPkValue();
    }

    @Override
    public void load(Object pk) {
        kd.bos.dataentity.entity.DynamicObject bill = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(pk, entityId);
        if (bill != null) {
            beginInit();
            createNewData(bill);
            endInit();
        }
    }
}

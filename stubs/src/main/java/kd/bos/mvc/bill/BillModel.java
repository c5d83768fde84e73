/* Stand-in for the host platform's bill data model. */
package kd.bos.mvc.bill;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IBillModel;

public class BillModel extends AbstractFormDataModel implements IBillModel {

    public BillModel(String entityId) {
        super(entityId);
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

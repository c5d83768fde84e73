/* Stand-in for the credit limit system's picker (the list of credit limits opened with a "KEY_F7PARAM" use request):
   the picked limit is checked for the request's amount and handed back as the JSON of a CreditLimitF7ResBean. */
package kd.tmc.fbp.formplugin.list;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.model.CreditLimitF7ResBean;
import kd.tmc.fbp.common.model.CreditLimitUseBean;

public class CreditLimitF7ListPlugin extends AbstractListPlugin {

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        Object param = getView().getFormShowParameter().getCustomParam("KEY_F7PARAM");
        ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
        if (!(param instanceof CreditLimitUseBean) || rows.isEmpty()) {
            return;
        }
        CreditLimitUseBean bean = (CreditLimitUseBean) param;
        bean.setCreditLimitId((Long) rows.get(0).getPrimaryKeyValue());
        CreditLimitF7ResBean res = CreditLimitServiceHelper.validataCreditLimitAmt(bean);
        if (!Boolean.TRUE.equals(res.getSuccess())) {
            getView().showErrorNotification(res.getMsg());
            e.setCancel(true);
            return;
        }
        getView().returnDataToParent(SerializationUtils.toJsonString(res));
    }
}

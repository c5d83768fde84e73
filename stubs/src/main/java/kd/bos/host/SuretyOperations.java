/*
 * Stand-in for the surety (deposit) module's two operations that a repayment runs. "suretyrepay" on fbd_suretybill:
 * for each surety bill named in the option's returnDataMap (valueMap: surety bill id -> repaydate, repayamount) one
 * release, fbd_suretyreleasebill (repaybillid = debitId, repaybilltype = debitType, suretybill, amount, repaydate),
 * and the surety bill's surplusamount lowered by the amount. "cancelsuretyrepay" on fbd_suretyreleasebill: each
 * release deleted and its amount given back to its surety bill's surplusamount.
 */
package kd.bos.host;

import java.math.BigDecimal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SuretyOperations extends AbstractOperationServicePlugIn {

    private static final String RELEASE = "fbd_suretyreleasebill";

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        if ("suretyrepay".equals(operateMeta.get("key"))) {
            repay(e.getDataEntities());
        } else if ("cancelsuretyrepay".equals(operateMeta.get("key"))) {
            cancel(e.getDataEntities());
        }
    }

    private void repay(DynamicObject[] sureties) {
        JSONObject values = JSON.parseObject(getOption().getVariableValue("returnDataMap")).getJSONObject("valueMap");
        for (DynamicObject surety : sureties) {
            JSONObject value = values == null ? null : values.getJSONObject(String.valueOf(surety.getPkValue()));
            if (value == null) {
                continue;
            }
            BigDecimal amount = Values.toBigDecimal(value.get("repayamount"));
            DynamicObject release = BusinessDataServiceHelper.newDynamicObject(RELEASE);
            release.set("repaybillid", Values.toLong(getOption().getVariableValue("debitId")));
            release.set("repaybilltype", getOption().getVariableValue("debitType"));
            release.set("suretybill", surety.getPkValue());
            release.set("amount", amount);
            release.set("repaydate", Values.toDate(value.get("repaydate")));
            surety.set("surplusamount", surety.getBigDecimal("surplusamount").subtract(amount));
            SaveServiceHelper.save(new DynamicObject[]{release, surety});
        }
    }

    private void cancel(DynamicObject[] releases) {
        for (DynamicObject release : releases) {
            DynamicObject surety = BusinessDataServiceHelper.loadSingle(Values.plain(release.get("suretybill")), "fbd_suretybill");
            if (surety != null) {
                surety.set("surplusamount", surety.getBigDecimal("surplusamount").add(release.getBigDecimal("amount")));
                SaveServiceHelper.save(new DynamicObject[]{surety});
            }
            DeleteServiceHelper.delete(RELEASE, new QFilter[]{new QFilter("id", "=", release.getPkValue())});
        }
    }
}

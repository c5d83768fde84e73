/*
 * Starts a surety-bill repayment operation for each surety entry of repayment bills that are
 * flagged for surety repayment. process sorts the bills by business date, earliest first, and
 * hands each one to dealSuretyRepay, which returns at once when issuretyrepay is false. For each
 * entry it builds a JSON payload keyed by the surety bill id. The payload carries the entry's
 * fields plus the repay date and amount, and goes to a "suretyrepay" operation on fbd_suretybill
 * together with the repayment bill's id and entity name. Each entry gets its own operation call.
 */
package kd.tmc.cfm.business.opservice.repaymentbill;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.DynamicObjectCompareHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

public class RepaymentBillSuretyRepayService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Adds the fields that dealSuretyRepay reads; the dotted names load the surety entry's
        // sub-fields.
        List<String> selector = super.getSelector();
        selector.add("bizdate");
        selector.add("entry_surety");
        selector.add("billno");
        selector.add("issuretyrepay");
        selector.add(String.join(".","entry_surety","suretyrepayamt"));
        selector.add(String.join(".","entry_surety","suretybill"));
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Ascending bizdate order means earlier repayments reach their surety bills before later
        // ones.
        List<DynamicObject> repayBills = Arrays.stream(dataEntities)
                .sorted(Comparator.comparing(d -> d.getDate("bizdate")))
                .collect(Collectors.toList());
        for (DynamicObject repay : repayBills) {
            dealSuretyRepay(repay);
        }
    }

    private void dealSuretyRepay(DynamicObject repay) {
        if(!repay.getBoolean("issuretyrepay")){
            return;
        }
    	DynamicObjectCollection suretyEntries = repay.getDynamicObjectCollection("entry_surety");
        for (DynamicObject suretyEntry : suretyEntries) {
            OperateOption option = OperateOption.create();
            Map<String, Object> returnDataMap = new HashMap<>(16);
            returnDataMap.put("srcEntity", repay.getDataEntityType().getName());
            returnDataMap.put("bizno", repay.get("billno"));
            Map<String, Object> repayEntry = DynamicObjectCompareHelper.dynamicObj2Map(suretyEntry);
            Map<String, Map<String, Object>> repayMap = new HashMap<>(2);
            // Every entry must reference a surety bill, otherwise this call fails on the missing
            // reference.
            long suretyId = suretyEntry.getDynamicObject("suretybill").getLong("id");
            // The id is stored as a string key, so the receiving operation finds this entry's data
            // under "valueMap" by that key.
            repayMap.put(String.valueOf(suretyId),  repayEntry);
            // Repay date and amount are added to the map after conversion, so they travel next to
            // the converted entry fields; the map is already in repayMap, so the additions appear
            // there too.
            repayEntry.put("repaydate", repay.getDate("bizdate"));
            repayEntry.put("repayamount", suretyEntry.getBigDecimal("suretyrepayamt"));
            returnDataMap.put("valueMap", repayMap);
            String returnData = SerializationUtils.toJsonString(returnDataMap);
            suretyEntry.getDynamicObject("suretybill").getLong("id");
            option.setVariableValue("returnDataMap", returnData);
            option.setVariableValue("debitId", String.valueOf(repay.getPkValue()));
            option.setVariableValue("debitType", repay.getDataEntityType().getName());
            // A single-element id array, so the operation runs once per surety entry.
            TmcOperateServiceHelper.execOperate("suretyrepay", "fbd_suretybill",
                    new Object[]{suretyId}, option);
        }

    }

}

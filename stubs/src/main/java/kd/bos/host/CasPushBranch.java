/*
 * Stand-in for the cash application's push service, run as a distributed-transaction branch (see
 * kd.bos.kdtx.sdk.session.DTX): for each business (source bill) id of the push it stores one
 * transaction bill (default ifm_transhandlebill, or the "transBillEntity" of the push's map
 * parameter) with sourcebillid, and one ifm_transdetail with sourcebillid = that transaction bill.
 * It answers with businessType, traceId, businessIdStr (JSON array of the ids) and transBillEntity.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.CommonDtxResponse;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CasPushBranch implements DtxBranchService {

    @Override
    public DtxResponse execute(CommonParam param) {
        JSONObject info = (JSONObject) JSON.toJSON(param.get("asyncPushInfo"));
        Object pushParam = info.get("param");
        String transEntity = pushParam instanceof JSONObject && ((JSONObject) pushParam).containsKey("transBillEntity")
                ? ((JSONObject) pushParam).getString("transBillEntity") : "ifm_transhandlebill";
        List<Object> ids = new ArrayList<>(info.getJSONArray("businessIds"));
        for (Object id : ids) {
            DynamicObject trans = BusinessDataServiceHelper.newDynamicObject(transEntity);
            trans.set("sourcebillid", Long.valueOf(id.toString()));
            trans.set("billno", "JY-" + id);
            SaveServiceHelper.save(new DynamicObject[] {trans});
            DynamicObject detail = BusinessDataServiceHelper.newDynamicObject("ifm_transdetail");
            detail.set("sourcebillid", trans.getPkValue());
            SaveServiceHelper.save(new DynamicObject[] {detail});
        }
        CommonDtxResponse response = new CommonDtxResponse();
        response.put("businessType", param.get("businessType"));
        response.put("traceId", param.get("traceId"));
        response.put("businessIdStr", JSON.toJSONString(ids));
        response.put("transBillEntity", transEntity);
        return response;
    }
}

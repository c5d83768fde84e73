/*
 * Called by the distributed-transaction manager when a push transaction ends. It reads the
 * response of the first branch and, if that response names source bill ids and a transaction bill
 * entity, finds the transaction bills created from those ids, then the ifm_transdetail records
 * created from those bills, and runs the matchbill operation on them. Every stage that finds
 * nothing logs a message and returns, so matching happens only when all lookups succeed.
 */
package kd.tmc.cfm.mservice.consistency.callback;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.kdtx.common.invoke.CommonDtxResponse;
import kd.bos.kdtx.common.invoke.DtxBranch;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.common.invoke.DtxResult;
import kd.bos.kdtx.sdk.api.DTXCallback;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description: 推送资金交易单的分布式事务回调处理
 */
public class PushCasBillDtxCallback implements DTXCallback, Serializable {
    private static final Log logger = LogFactory.getLog(PushCasBillDtxCallback.class);

    /**
     * 判断是否触发自动匹配
     * 事务执行完后，事务管理器会回调本方法
     *
     * @param dtxResult 事务结果
     */
    @Override
    public void callback(DtxResult dtxResult) {
        logger.info("PushCasBillDtxCallback callback start");
        // No branches means the transaction produced nothing to match.
        List<DtxBranch> branchList = dtxResult.getBranchList();
        if (EmptyUtil.isEmpty(branchList)) {
            logger.info("分支事务执行结果为空");
            return;
        }

        // Only the first branch's response is read; other branches are ignored.
        DtxResponse dtxResponse = branchList.get(0).getDtxResponse();
        if (dtxResponse == null) {
            logger.info("分支事务执行后返回的结果为空");
            return;
        }
        // The cast through Object requires the response to be a CommonDtxResponse; any other type
        // throws ClassCastException.
        doAutoMatch((CommonDtxResponse) (Object) dtxResponse);
    }

    private void doAutoMatch(CommonDtxResponse response) {
        logger.info("分布式事务场景：{},traceId:{}开始执行回调，事务返回结果：{}", response.getString("businessType"),
                response.getString("traceId"), SerializationUtils.toJsonString(response));
        // Both values come from the branch response: a JSON list of source ids and the entity name
        // of the transaction bills.
        String businessIdStr = response.getString("businessIdStr");
        String transBillEntity = response.getString("transBillEntity");
        if (EmptyUtil.isEmpty(businessIdStr) || EmptyUtil.isEmpty(transBillEntity)) {
            logger.info("参数businessIdStr或参数transBillEntity为空，回调执行中止");
            return;
        }

        // The ids are parsed from the JSON text into a list for the IN filter.
        List<Object> businessIds = SerializationUtils.fromJsonString(businessIdStr, List.class);

        // 查询收付款交易处理单（交易单）
        List<Object> transBillList = QueryServiceHelper.queryPrimaryKeys(transBillEntity,
                new QFilter[]{new QFilter("sourcebillid", "in", businessIds)}, null, -1);
        if (EmptyUtil.isEmpty(transBillList)) {
            logger.info("未找到收付款交易处理，回调执行中止");
            return;
        }

        // 查询交易明细
        List<Object> transDetails = QueryServiceHelper.queryPrimaryKeys("ifm_transdetail",
                new QFilter[]{new QFilter("sourcebillid", "in", transBillList)}, null, -1);
        if (EmptyUtil.isEmpty(transDetails)) {
            logger.info("未找到交易明细，回调执行中止");
            return;
        }

        // 自动匹配
        String entityName = transBillEntity.equals("ifm_transhandlebill") ?
                "bei_intelpay" : "bei_intelrec";
        // The match entity is bei_intelpay for ifm_transhandlebill and bei_intelrec for any other
        // transaction entity.
        logger.info("matchbill:{}, billids:{}", entityName, transDetails.stream()
                .map(String::valueOf)
                .collect(Collectors.joining("、")));
        // matchbill runs on the detail primary keys with default operate options.
        TmcOperateServiceHelper.execOperateWithoutThrow("matchbill", entityName,
                transDetails.toArray(), OperateOption.create());
        logger.info("回调执行完毕");
    }
}

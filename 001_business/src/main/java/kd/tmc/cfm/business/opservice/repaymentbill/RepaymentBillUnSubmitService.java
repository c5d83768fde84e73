/*
 * Handles unsubmit of repayment bills by deleting the interest bills linked to them. process goes
 * from the latest business date to the earliest. For each bill it queries every cfm_interestbill
 * whose repaymentid is the bill's id and deletes them all in one deleteinit call. On success the
 * bill returns to saved. On failure it stays submitted, and an error with the bill number and
 * failure message is added to the operation result instead of being thrown. Bills without interest
 * bills are not changed here.
 */
package kd.tmc.cfm.business.opservice.repaymentbill;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RepaymentBillUnSubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("loans");
        selector.add("e_ispayinst");
        selector.add("e_loanbill");
        selector.add("e_repayamount");
        selector.add("billno");
        selector.add("bizdate");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        //付款日期倒排序
        List<DynamicObject> repayBills = Arrays.stream(dataEntities)
                .sorted((d1, d2) -> (d2.getDate("bizdate").compareTo(d1.getDate("bizdate"))))
                .collect(Collectors.toList());
        for (DynamicObject repay : repayBills) {
            deleleInterest(repay);
        }
    }

    /**
     * 删除还款单关联的付息单，删除失败时保留提交状态并记录错误信息
     */
    private void deleleInterest(DynamicObject repay) {
        //付息单：单个还款单反关联多个付息单
        DynamicObjectCollection interestBills = QueryServiceHelper.query("cfm_interestbill", "id", new QFilter[]{new QFilter("repaymentid", QCP.equals, repay.getPkValue())});
        // When no interest bill is linked, billstatus is left as it is.
        if (EmptyUtil.isNoEmpty(interestBills)) {
            OperateOption create = OperateOption.create();
            create.setVariableValue("repaymentFlag", "true");
            // All ids go in one call, so a single failed delete keeps the whole bill submitted.
            Object[] interestIds = interestBills.stream().map(d -> d.get("id")).toArray();
            OperationResult deleteResult = TmcOperateServiceHelper.execOperate("deleteinit", "cfm_interestbill", interestIds, create);
            if (deleteResult.isSuccess()) {
                repay.set("billstatus", BillStatusEnum.SAVE.getValue());
            } else {
                // Setting the status explicitly keeps the bill submitted even if other steps had
                // changed it.
                repay.set("billstatus", BillStatusEnum.SUBMIT.getValue());
                OperateErrorInfo error = new OperateErrorInfo();
                error.setMessage(
                        String.format(ResManager.loadKDString("单据编号:%1$s, 撤销失败,删除付息单失败,失败信息: %2$s。", "RepaymentBillUnSubmitService_0", "tmc-cfm-business", new Object[0]),
                                repay.getString("billno"), deleteResult.getMessage()));
                error.setLevel(ErrorLevel.Error);
                // Recording the error rather than throwing lets the remaining bills in the batch
                // still be processed.
                getOperationResult().addErrorInfo(error);
            }
        }
    }

}

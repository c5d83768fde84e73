/*
 * Confirms pre-interest bills. Each one is stamped as confirmed by the current user at the current
 * time, then passed to the automatic red-offset helper, and the whole batch is saved once at the
 * end. fillConfirmInfo is public and static, so the stamping can be used without this service.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 预提计息单确认操作
 */
public class PreInstConfirmService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("confirmstatus");  //确认信息
        selector.add("confirmer");
        selector.add("confirmtime");
        selector.add("loanbillno");     //自动红冲校验条件
        selector.add("batchnoid");
        selector.add("creditortype");
        selector.add("org");
        selector.add("creditorg");
        selector.add("datasource");
        selector.add("bizdate");
        selector.add("operatetype");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject preInstBill : dataEntities) {
            //填充确认信息
            fillConfirmInfo(preInstBill);
            //自动红冲自己
            LoanBillHelper.autoRedWriteOffOneSelf(preInstBill);
        }

        // A single save after the loop writes both the stamp and whatever the helper changed.
        SaveServiceHelper.save(dataEntities);
    }

    /**
     * 填充确认信息
     *
     * @param data 单据
     */
    public static void fillConfirmInfo(DynamicObject data) {
        data.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());
        data.set("confirmer", RequestContext.get().getCurrUserId());
        data.set("confirmtime", DateUtils.getCurrentTime());
    }
}

/*
 * Checks repayment bills before a payment bill is generated from them. Each bill is passed to
 * PushPayBillVerifyHelper.verifyRepaymentBill, and any non-empty result is added as an error on
 * that bill. getSelector loads the status, cash-flow, source, number and amount fields for that
 * check.
 */
package kd.tmc.cfm.business.validate.repaymentbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.helper.PushPayBillVerifyHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RepaymentBillPush2PayValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("isrelcash");//是否产生真实现金流
        selector.add("isinit");//期初单
        selector.add("billstatus");//单据状态
        selector.add("confirmstatus");//确认状态

        //生单标识判断
        selector.add("eassrcid");//来源单据标识
        selector.add("issuretyrepay");//是否担保代偿生成
        selector.add("billno");
        selector.add("needpayamt");//本期需要支付总额
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Read once for the whole batch. The second argument is true unless this variable equals
        // "true".
        String settleAutoPush = this.getOption().getVariables().get("settleautopush");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dataEntityDataEntity = dataEntity.getDataEntity();
            String error = PushPayBillVerifyHelper.verifyRepaymentBill(dataEntityDataEntity,  !StringUtils.equals( settleAutoPush, "true"), Boolean.TRUE);
            if (EmptyUtil.isNoEmpty(error)) {
                addErrorMessage(dataEntity, error);
            }
        }
    }


}

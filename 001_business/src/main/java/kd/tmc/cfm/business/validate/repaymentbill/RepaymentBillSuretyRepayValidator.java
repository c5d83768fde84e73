/*
 * Checks the deposit deduction on repayment bills that have it enabled, one bill at a time with no
 * shared state. Only the first surety entry is examined. Its deduction amount must not exceed the
 * surety bill's remaining amount or the bill's payment amount, and must not be empty. Bills with
 * the flag off or with no surety entries pass without messages.
 */
package kd.tmc.cfm.business.validate.repaymentbill;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RepaymentBillSuretyRepayValidator extends AbstractTmcBizOppValidator {

    /**
     * Adds the surety entry, surety bill and amount fields so checkSuretyRepay can read them.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("entry_surety");
        sic.add("issuretyrepay");
        sic.add("datasource");
        sic.add("suretyrepayamt");
        sic.add("suretybill");
        sic.add("totalamt");
        sic.add("amount");
        sic.add("loans");
        sic.add(String.join(".", "loans","e_ispayinst"));
        sic.add(String.join(".", "loans","e_combineinst"));
        sic.add(String.join(".", "loans","e_actintamt"));
        sic.add(String.join(".","suretybill","surplusamount"));
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] repayBills) throws KDBizException {
        for (ExtendedDataEntity dataEntity : repayBills) {
            DynamicObject repayBill = dataEntity.getDataEntity();
            checkSuretyRepay(dataEntity,repayBill);
        }
    }

    /**
     * 保证金抵扣校验：抵扣金额不能大于保证金剩余金额和还款金额，且不能为0。
     * @param dataEntity
     * @param repayBill
     */
    private void checkSuretyRepay(ExtendedDataEntity dataEntity, DynamicObject repayBill) {
        if (!repayBill.getBoolean("issuretyrepay")) {
            return;
        }
        DynamicObjectCollection sureties = repayBill.getDynamicObjectCollection("entry_surety");
        if (EmptyUtil.isNoEmpty(sureties)) {
            // Only the first surety entry is checked; any further entries are ignored.
            DynamicObject surety = sureties.get(0);
            BigDecimal suretyRepayAmt = surety.getBigDecimal("suretyrepayamt");
            // The remaining amount of the referenced surety bill is the upper bound for the
            // deduction.
            BigDecimal surplusAmount = surety.getDynamicObject("suretybill").getBigDecimal("surplusamount");
            BigDecimal payAmt;
            // 租金支付单取总金额，其余取还款金额
            if (repayBill.getDataEntityType().getName().equals("fl_rentpaybill")) {
                payAmt=repayBill.getBigDecimal("totalamt");
            } else {
                payAmt=repayBill.getBigDecimal("amount");
            }
            // Each check adds its own message without returning, so one bill can collect all
            // three.
            if (suretyRepayAmt.compareTo(surplusAmount) > 0) {
                this.addMessage(dataEntity,
                        ResManager.loadKDString("保证金抵扣金额必须小于等于保证金剩余金额。","RepaymentBillSuretyRepayValidator_0", "tmc-cfm-business",
                                new Object[0]));
            }
            // 校验抵扣金额<=还款金额
            BizResourceFactory factory = new BizResourceFactory();
            AbstractBizResource dataSourceResource = factory.getBizResource(repayBill.getString("datasource"));
            if (suretyRepayAmt.compareTo(payAmt) > 0) {
                this.addMessage(dataEntity, dataSourceResource.getSuretyRepayAmtLessAndEqualsRepayAmt());
            }
            // 勾选保证金抵扣，则抵扣金额不能为0
            if (repayBill.getBoolean("issuretyrepay") && EmptyUtil.isEmpty(suretyRepayAmt)) {
                this.addMessage(dataEntity,
                        ResManager.loadKDString("抵扣金额不能为0。","RepaymentBillSuretyRepayValidator_2", "tmc-cfm-business",
                        new Object[0]));
            }
        }
    }
}

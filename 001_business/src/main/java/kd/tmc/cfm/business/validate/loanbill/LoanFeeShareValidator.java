/*
 * Checks loan bills before fee amortization. For each bill it fetches the amortization total from
 * CostShareServiceHelper by bill id, org id, currency id and the "cfm" system tag, and reports an
 * error when that total is empty. It also reports an error when a cfm_loanfeeshare record already
 * has this bill's primary key as sourcebillid. Both checks run for every bill, so one bill can get
 * both messages.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.math.BigDecimal;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.CostShareServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>贷款-费用分摊校验器</p>
 *
 */
public class LoanFeeShareValidator extends AbstractTmcBizOppValidator {

    @Override
    public Set<String> preparePropertys() {
        // Adds org and currency to the parent's property set because validate reads their ids.
        Set<String> sel = super.preparePropertys();
        sel.add("org");
        sel.add("currency");
        return sel;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {

        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject bill = dataEntity.getDataEntity();

            // 获取提款单 费用摊销总额
            BigDecimal feeTotalAmt = CostShareServiceHelper.getFeeAmount(
                    bill.getLong("id"), // 单据ID
                    bill.getDynamicObject("org").getLong("id"), // 组织ID
                    bill.getDynamicObject("currency").getLong("id"), // 币种ID
                    "cfm" // 系统标识
            );
            // 费用摊销总额为空或0时提示
            if (EmptyUtil.isEmpty(feeTotalAmt)) {
                // EmptyUtil decides what counts as an empty total; the message treats it as a
                // total of 0.
                this.addErrorMessage(dataEntity, ResManager.loadKDString("该银行提款处理摊销总额为0，请重新选择数据。", "LoanBondCostShareValidator_2", "tmc-cfm-business"));
            }

            // 判断是否存在费用摊销单
            boolean isHasCost = TmcDataServiceHelper.exists("cfm_loanfeeshare", new QFilter[]{
                    new QFilter("sourcebillid", "=", bill.getPkValue())
            });
            // Any one existing share record for the bill is enough to block it.
            if (isHasCost) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("该银行提款处理已存在银行提款费用摊销单，请重新选择数据。", "LoanBondCostShareValidator_1", "tmc-cfm-business"));
            }
        }
    }
}

/*
 * Plugs loan-bill balances into the shared balance-update flow: balances go to cfm_loanbillbal,
 * and every bill starts from an initial balance of zero.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;

import kd.tmc.fbp.common.bean.BalanceUpdateInfo;
import kd.tmc.fbp.formplugin.common.balance.AbstractBalanceUpdatePlugin;

/**
 * 贷款余额处理
 */
public class LoanBillBalanceUpdatePlugin extends AbstractBalanceUpdatePlugin {

    @Override
    protected BigDecimal getBillInitBalance(BalanceUpdateInfo balanceInfo) {
        return BigDecimal.ZERO;
    }

    @Override
    protected String getEntityName() {
        return "cfm_loanbillbal";
    }
}

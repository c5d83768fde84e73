/*
 * Stand-in for the bank interface service: the current bank balance of an account is its latest
 * stored "bei_bankbalance" row (fields accountbank, currency, bizdate, amount); null when none.
 */
package kd.tmc.service.servicehlper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BankServiceHelper {

    public static BigDecimal getCurBalance(Long accountId, Long currencyId) {
        DynamicObjectCollection rows = QueryServiceHelper.query("bei_bankbalance", "amount",
                new QFilter[]{new QFilter("accountbank", "=", accountId).and("currency", "=", currencyId)}, "bizdate desc", 1);
        return rows.isEmpty() ? null : rows.get(0).getBigDecimal("amount");
    }
}

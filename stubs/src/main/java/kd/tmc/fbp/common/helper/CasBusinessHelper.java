/*
 * Stand-in for the cash system's balance service: the book balance of an account is the sum of its
 * stored "cas_bankjournal" rows (fields company, accountbank, currency, debitamount, creditamount).
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CasBusinessHelper {

    public static BigDecimal getBalance(Long companyId, Long accountId, Long currencyId) {
        QFilter filter = new QFilter("accountbank", "=", accountId).and("currency", "=", currencyId);
        if (companyId != null && companyId != 0L) {
            filter.and("company", "=", companyId);
        }
        BigDecimal balance = BigDecimal.ZERO;
        for (DynamicObject row : QueryServiceHelper.query("cas_bankjournal", "debitamount,creditamount", new QFilter[]{filter})) {
            balance = balance.add(row.getBigDecimal("debitamount")).subtract(row.getBigDecimal("creditamount"));
        }
        return balance;
    }
}

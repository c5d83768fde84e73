/* Stand-in for the host platform's base data service. Exchange rates come from the stored "bd_exrate"
   objects (fields exratetable, orgcur (source currency), cur (target currency): ids; excval: rate;
   effectdate: date); base data is usable by an organisation when its "useorg" is unset or that org. */
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return QFilter.isNull("useorg").or("useorg", "=", orgId);
    }

    /** The rate from one currency to another on the date (today when null), null when none is known. */
    public static BigDecimal getExchangeRate(Long exRateTableId, Long sourceCurrencyId, Long targetCurrencyId, Date date) {
        if (sourceCurrencyId != null && sourceCurrencyId.equals(targetCurrencyId)) {
            return BigDecimal.ONE;
        }
        BigDecimal rate = rate(exRateTableId, sourceCurrencyId, targetCurrencyId, date);
        if (rate != null) {
            return rate;
        }
        BigDecimal inverse = rate(exRateTableId, targetCurrencyId, sourceCurrencyId, date);
        return inverse == null || inverse.signum() == 0 ? null : BigDecimal.ONE.divide(inverse, 10, RoundingMode.HALF_UP);
    }

    private static BigDecimal rate(Long table, Long from, Long to, Date date) {
        QFilter f = new QFilter("orgcur", "=", from).and("cur", "=", to)
                .and("effectdate", "<=", date == null ? new Date() : date);
        if (table != null && table != 0L) {
            f.and("exratetable", "=", table);
        }
        DynamicObjectCollection rows = Store.query("bd_exrate", "excval", new QFilter[] {f}, "effectdate desc", 1);
        return rows.isEmpty() ? null : rows.get(0).getBigDecimal("excval");
    }
}

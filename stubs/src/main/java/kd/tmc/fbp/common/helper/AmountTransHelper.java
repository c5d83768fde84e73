/* Stand-in for the treasury base library's conversion of a data set's amounts into a base currency. */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class AmountTransHelper {

    /**
     * The data set with each amount field multiplied by the exchange rate (the organisation's table, on the date) from
     * the row's currency to the base currency. The currencies to convert are those of currencyDs (column "currency").
     * The rate used is added as a column "rate" (callers such as the average-rate report read it).
     */
    public static DataSet tranDataSetRate(DataSet ds, DataSet currencyDs, Long orgId, Long baseCurrency,
                                          String currencyField, Set<String> amountFields, Date date) {
        Map<Long, BigDecimal> rates = new HashMap<>();
        for (Row row : currencyDs.copy()) {
            Long currency = row.getLong("currency");
            rates.put(currency, TmcBusinessBaseHelper.getExchangeRateNew(currency, baseCurrency, orgId, date));
        }
        RowMeta meta = ds.getRowMeta();
        int currencyIndex = meta.getFieldIndex(currencyField);
        String[] names = java.util.Arrays.copyOf(meta.getFieldNames(), meta.getFieldCount() + 1);
        DataType[] types = java.util.Arrays.copyOf(meta.getDataTypes(), meta.getFieldCount() + 1);
        names[names.length - 1] = "rate";
        types[types.length - 1] = DataType.BigDecimalType;
        RowMeta result = new RowMeta(names, types);
        return ds.map(new MapFunction() {
            @Override
            public Object[] map(Row row) {
                Object[] values = new Object[meta.getFieldCount() + 1];
                for (int i = 0; i < meta.getFieldCount(); i++) {
                    values[i] = row.get(i);
                }
                Object currency = values[currencyIndex];
                BigDecimal rate = currency == null ? null : rates.get(Long.valueOf(currency.toString()));
                for (String field : amountFields) {
                    int i = meta.getFieldIndex(field);
                    if (rate != null && values[i] != null) {
                        values[i] = new BigDecimal(values[i].toString()).multiply(rate);
                    }
                }
                values[meta.getFieldCount()] = rate;
                return values;
            }

            @Override
            public RowMeta getResultRowMeta() {
                return result;
            }
        });
    }
}

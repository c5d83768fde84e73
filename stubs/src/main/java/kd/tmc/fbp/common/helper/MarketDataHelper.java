/* Stand-in for the treasury base library's batch look-up of reference rates (see MarketDataServiceHelper). */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MarketDataHelper {

    /** For each number that has a rate in the range, the rate in force on each day from begin to end. */
    public static Map<String, Map<Date, BigDecimal>> batchReferRate(Collection<String> numbers, Date begin, Date end) {
        Map<String, Map<Date, BigDecimal>> result = new HashMap<>();
        for (String number : numbers) {
            Map<Date, BigDecimal> rates = MarketDataServiceHelper.referRate(number, begin, end);
            if (!rates.isEmpty()) {
                result.put(number, rates);
            }
        }
        return result;
    }
}

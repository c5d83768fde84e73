/*
 * Stand-in for the treasury base library's market data. Reference rates are kept on the reference rate itself
 * (tbd_referrate, by number) in its entry "rates" (ratedate, rate in %); a rate holds from its date until the next one.
 * Exchange quotes are rows of md_forexquote (quotesource, fxquote "USD/CNY", issuetime, middleprice).
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.model.ForexQuoteInfo;
import kd.tmc.fbp.common.util.DateUtils;

public class MarketDataServiceHelper {

    /** The published rates of a reference rate by date; empty when the number is unknown. */
    static TreeMap<Date, BigDecimal> publishedRates(String number) {
        TreeMap<Date, BigDecimal> rates = new TreeMap<>();
        DynamicObject refer = number == null ? null
                : BusinessDataServiceHelper.loadSingle("tbd_referrate", "id,number,rates.ratedate,rates.rate",
                new QFilter[]{new QFilter("number", "=", number)});
        if (refer != null) {
            for (DynamicObject row : refer.getDynamicObjectCollection("rates")) {
                if (row.getDate("ratedate") != null) {
                    rates.put(DateUtils.truncateDate(row.getDate("ratedate")), row.getBigDecimal("rate"));
                }
            }
        }
        return rates;
    }

    /** The rate in force on the date (published that day, or, unless exact, the latest before); null if none. */
    public static BigDecimal referRate(String number, Date date, boolean exact) {
        TreeMap<Date, BigDecimal> rates = publishedRates(number);
        Date day = DateUtils.truncateDate(date);
        Map.Entry<Date, BigDecimal> e = exact ? null : rates.floorEntry(day);
        return exact ? rates.get(day) : e == null ? null : e.getValue();
    }

    /** The rate in force on each day from begin to end (both included); days before the first publication are left out. */
    public static Map<Date, BigDecimal> referRate(String number, Date begin, Date end) {
        return daily(publishedRates(number), begin, end);
    }

    static Map<Date, BigDecimal> daily(TreeMap<Date, BigDecimal> rates, Date begin, Date end) {
        Map<Date, BigDecimal> result = new TreeMap<>();
        for (Date d = DateUtils.truncateDate(begin); d != null && !d.after(end); d = DateUtils.getNextDay(d, 1)) {
            Map.Entry<Date, BigDecimal> e = rates.floorEntry(d);
            if (e != null) {
                result.put(d, e.getValue());
            }
        }
        return result;
    }

    /** The latest quote of the pair (or of its reverse pair) issued by the source up to the asked time; null if none. */
    public static ForexQuoteInfo queryForexQuote(IFormView view, Long quoteSourceId, ForexQuoteInfo ask) {
        String pair = ask.getFxquote();
        String[] parts = pair == null ? new String[0] : pair.split("/");
        String reverse = parts.length == 2 ? parts[1] + "/" + parts[0] : pair;
        QFilter filter = new QFilter("quotesource", "=", quoteSourceId)
                .and(new QFilter("fxquote", "in", new Object[]{pair, reverse}));
        if (ask.getIssuetime() != null) {
            filter = filter.and(new QFilter("issuetime", "<=", DateUtils.getDataFormat(ask.getIssuetime(), false)));
        }
        DynamicObject[] quotes = BusinessDataServiceHelper.load("md_forexquote", "fxquote,issuetime,middleprice",
                new QFilter[]{filter}, "issuetime desc", 1);
        if (quotes.length == 0) {
            return null;
        }
        ForexQuoteInfo info = new ForexQuoteInfo();
        info.setFxquote(quotes[0].getString("fxquote"));
        info.setIssuetime(quotes[0].getDate("issuetime"));
        info.setMiddleprice(quotes[0].getBigDecimal("middleprice"));
        return info;
    }
}

/*
 * Works out currency conversion rates and prepares the reference-rate lookup list. When the two
 * currencies match, the rate is 1. Otherwise the rate comes from the exchange table of the given
 * organization. The deprecated market-data path asks a forex quote source first and falls back to
 * that table. The F7 handler stops the lookup until a currency is chosen, limits the list to that
 * currency, and can pass the business date to the list as a custom parameter.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.ForexQuoteInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 汇率工具类
 */
public class RateHelper {

    /**
     * 获取汇率表获取汇率
     *
     * @param sourceCurrencyId 转换源币别id
     * @param targetCurrencyId 转换目标币别id
     * @param orgId            组织id
     * @param rateDate         汇率日期
     * @return 汇率
     */
    public static BigDecimal getExchangeRate(Long sourceCurrencyId, Long targetCurrencyId, Long orgId, Date rateDate) {
        // Matching ids return 1 with no lookup. A null source id is not short-circuited and goes
        // straight to the exchange table with the organization's table id.
        if (sourceCurrencyId != null && sourceCurrencyId.equals(targetCurrencyId)) {
            return BigDecimal.ONE;
        }
        // 汇率取自组织对应的汇率表
        return BaseDataServiceHelper.getExchangeRate(TmcBusinessBaseHelper.getExchageTableId(orgId), sourceCurrencyId,
                targetCurrencyId, rateDate);
    }

    /**
     * 获取市场数据汇率。无市场数据，则获取汇率表汇率
     *
     * @param view               当前页面视图
     * @param forexQuote         报价来源
     * @param sourceCurrency     转换源币别
     * @param targetCurrency     转换目标币别
     * @param orgId              组织id
     * @param rateDate           汇率日期
     * @return 汇率
     */
    @Deprecated
    public static BigDecimal getMdTate(IFormView view, DynamicObject forexQuote, DynamicObject sourceCurrency,
                                       DynamicObject targetCurrency, Long orgId, Date rateDate) {
        // Both currency objects must be non-null because their primary keys are read at once;
        // matching keys return 1.
        if (Objects.equals(sourceCurrency.getPkValue(), targetCurrency.getPkValue())) {
            return BigDecimal.ONE;
        }
        BigDecimal rate = BigDecimal.ZERO;
        if (forexQuote == null) {
            rate = RateHelper.getExchangeRate(sourceCurrency.getLong("id"), targetCurrency.getLong("id"), orgId, rateDate);
        } else {
            ForexQuoteInfo info = new ForexQuoteInfo();
            // The quote pair is built as "source number/target number", and it is compared again
            // below to tell a direct quote from a reverse one.
            String number = sourceCurrency.getString("number") + "/" + targetCurrency.getString("number");
            info.setFxquote(number);
            info.setIssuetime(rateDate);
            ForexQuoteInfo forexQuoteInfo = MarketDataServiceHelper.queryForexQuote(view,forexQuote.getLong("id"), info);
            // Only a positive middle price is used; a missing quote, a null price, or a zero or
            // negative price falls back to the organization's exchange table.
            if (forexQuoteInfo != null && forexQuoteInfo.getMiddleprice() != null && forexQuoteInfo.getMiddleprice().compareTo(BigDecimal.ZERO) > 0) {
                String fxquote = forexQuoteInfo.getFxquote();
                if(number.equals(fxquote)){
                    rate = forexQuoteInfo.getMiddleprice();
                } else {
                    // A returned pair that differs from the requested one is treated as the
                    // reverse quote and inverted at 10 decimals rounding up. A middle price of 8
                    // gives 0.125, and 3 gives 0.3333333334.
                    rate = BigDecimal.ONE.divide(forexQuoteInfo.getMiddleprice(),10, RoundingMode.CEILING);
                }
            } else {
                rate = RateHelper.getExchangeRate(sourceCurrency.getLong("id"), targetCurrency.getLong("id"), orgId, rateDate);
             }
          }
        return rate;
    }

    @Deprecated
    public static DynamicObject getCurrency(Long bizCurrency) {
        return TmcDataServiceHelper.loadSingleFromCache(bizCurrency,"bd_currency");
    }

    /**
     * Passes a null date field, so the reference-rate list gets no business-date parameter.
     */
    public static void referenceRateF7Evt(BeforeF7SelectEvent evt, IDataModel model, IFormView view) {
        referenceRateF7Evt(evt, model, view, null);
    }

    /**
     * 参考利率 F7 事件
     *
     * @param evt         F7 事件
     * @param model       动态表单模型
     * @param view        当前页面视图
     * @param bizDateProp 业务日期字段标识
     */
    public static void referenceRateF7Evt(BeforeF7SelectEvent evt, IDataModel model, IFormView view, String bizDateProp) {
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        if (EmptyUtil.isEmpty(currency)) {
            // Cancelling the event keeps the lookup list closed until a currency is chosen; the
            // tip tells the user why.
            evt.setCancel(true);
            view.showTipNotification(ResManager.loadKDString("请先选择币种。", "RateHelper_0", "tmc-cfm-common", new Object[0]));
            return;
        }
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        QFilter currQFilter = new QFilter("currency", "=", currency.getPkValue());
        // 将业务日期作为自定义参数传给参考利率列表
        if (EmptyUtil.isNoEmpty(bizDateProp)) {
            Date bizDate = (Date) model.getValue(bizDateProp);
            if (EmptyUtil.isNoEmpty(bizDate)) {
                // The date goes to the list as a yyyy-MM-dd string under PARAM_BIZDATEVAL; an
                // unset date field adds no parameter.
                sp.setCustomParam("PARAM_BIZDATEVAL", DateUtils.formatString(bizDate, "yyyy-MM-dd"));
            }
        }
        // The list shows only reference rates whose currency equals the form's chosen currency.
        sp.getListFilterParameter().setFilter(currQFilter);
    }
}

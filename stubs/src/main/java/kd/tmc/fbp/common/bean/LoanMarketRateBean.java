/* Stand-in for the treasury base library's lending market rate change (received as JSON). */
package kd.tmc.fbp.common.bean;

public class LoanMarketRateBean {
    private Long id;
    private Long currencyId;
    private Long lendingMarketId;
    private Long tremCodeId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Long getLendingMarketId() {
        return lendingMarketId;
    }

    public void setLendingMarketId(Long lendingMarketId) {
        this.lendingMarketId = lendingMarketId;
    }

    public Long getTremCodeId() {
        return tremCodeId;
    }

    public void setTremCodeId(Long tremCodeId) {
        this.tremCodeId = tremCodeId;
    }
}

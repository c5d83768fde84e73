/* Stand-in for the treasury base library's batch request of running balances. */
package kd.tmc.fbp.common.bean;

import java.util.List;

public class ModelRequestBean {
    private List<BizBalanceModelBean> bizBeans;

    public List<BizBalanceModelBean> getBizBeans() {
        return bizBeans;
    }

    public void setBizBeans(List<BizBalanceModelBean> bizBeans) {
        this.bizBeans = bizBeans;
    }
}

/* Stand-in for the treasury base library's balance model: running balances taken from the cash book. */
package kd.tmc.fbp.common.helper;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.bean.ModelRequestBean;

public class BizBalanceModelHelper {

    public static BizBalanceModelBean getRunningBalance(String balanceType, Long accountId, Long currencyId) {
        BizBalanceModelBean bean = new BizBalanceModelBean();
        bean.setBalanceType(balanceType);
        bean.setAccountId(accountId);
        bean.setCurrencyId(currencyId);
        fill(bean);
        return bean;
    }

    /** Answers every request of the batch in place. */
    public static ModelRequestBean getRunningBalanceBatch(ModelRequestBean request) {
        request.getBizBeans().forEach(BizBalanceModelHelper::fill);
        return request;
    }

    private static void fill(BizBalanceModelBean bean) {
        DynamicObject account = BusinessDataServiceHelper.loadSingleFromCache(bean.getAccountId(), "bd_accountbanks");
        Long companyId = account == null ? null : account.getLong("company_id");
        bean.setAmount(CasBusinessHelper.getBalance(companyId, bean.getAccountId(), bean.getCurrencyId()));
    }
}

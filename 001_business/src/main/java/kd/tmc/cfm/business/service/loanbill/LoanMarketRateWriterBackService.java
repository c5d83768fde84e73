/*
 * Takes a JSON list of changed market rates and gathers the currencies, lending markets and term
 * categories they refer to. It then finds draw bills that use a float rate and match those values,
 * and triggers a repayment-plan write-back for each bill in turn. Any exception stops the loop, is
 * logged, and is reported through the serialized RpcResult.
 */
package kd.tmc.cfm.business.service.loanbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.common.bean.LoanMarketRateBean;
import kd.tmc.fbp.common.constant.RpcResult;
import kd.tmc.fbp.common.constant.RpcResultStatusCode;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 融资市场利率变更后，对相关的浮动利率提款单触发还款计划回写
 */
public class LoanMarketRateWriterBackService {

    private static final Log logger = LogFactory.getLog(LoanMarketRateWriterBackService.class);
    private static final String LOAN_MARKET_PROP = "currency,lendingmarket,termcategory";

    /**
     * Only the first list element is read, and it must be a JSON array of rate beans.
     */
    public String loanMarketRateWriterBack(List<String> params) {
        RpcResult recResult = new RpcResult();
        try {
            String loanMarketRateStr = params.get(0);
            List<LoanMarketRateBean> loanMarketRateBeans = JSON.parseObject(loanMarketRateStr,
                    new TypeReference<List<LoanMarketRateBean>>() {
                    });
            Set<Object> currencySet = loanMarketRateBeans.stream().map(LoanMarketRateBean::getCurrencyId).collect(Collectors.toSet());
            Set<Object> lendMarketSet = loanMarketRateBeans.stream().map(LoanMarketRateBean::getLendingMarketId).collect(Collectors.toSet());
            Set<Object> termCategorySet = loanMarketRateBeans.stream().map(LoanMarketRateBean::getTremCodeId).collect(Collectors.toSet());
            List<Object> loanMarketRateIds = loanMarketRateBeans.stream().map(LoanMarketRateBean::getId).collect(Collectors.toList());
            // The stored rate records with the incoming ids are queried, so the values saved for
            // those rates are matched as well as the values sent in the beans.
            DynamicObjectCollection dbLoanMarketRateDos = QueryServiceHelper.query(MetadataServiceHelper.getDataEntityType("fbd_loanmarketrate").getName(), LOAN_MARKET_PROP,
                    new QFilter[]{new QFilter("id", "in", loanMarketRateIds)});

            if (EmptyUtil.isNoEmpty(dbLoanMarketRateDos)) {
                Set<Object> currencyDBSet = dbLoanMarketRateDos.stream().map(o -> o.get("currency")).collect(Collectors.toSet());
                currencySet.addAll(currencyDBSet);
                Set<Object> lendMarketDBSet = dbLoanMarketRateDos.stream().map(o -> o.get("lendingmarket")).collect(Collectors.toSet());
                lendMarketSet.addAll(lendMarketDBSet);
                Set<Object> termCategoryDBSet = dbLoanMarketRateDos.stream().map(o -> o.get("termcategory")).collect(Collectors.toSet());
                termCategorySet.addAll(termCategoryDBSet);
            }

            // Selects bills whose interest type or renewal interest type is float, and excludes
            // the closeout draw type.
            QFilter filter = new QFilter("interesttype", "=", InterestTypeEnum.FLOAT.getValue())
                    .or(new QFilter("renewalinteresttype", "=", InterestTypeEnum.FLOAT.getValue()))
                    .and(new QFilter("drawtype", "!=", DrawTypeEnum.CLOSEOUT.getValue()));
            QFilter currenyFilter = new QFilter("currency", "in", currencySet);
            // Market and term are each matched against either the ex-prefixed field or the plain
            // field. All four filters passed in the array must match for a bill to be selected.
            QFilter ratetypeFilter = new QFilter("exratetype", "in", lendMarketSet)
                    .or(new QFilter("ratetype", "in", lendMarketSet));
            QFilter rateDeadlineFilter = new QFilter("exratedeadline", "in", termCategorySet)
                    .or(new QFilter("ratedeadline", "in", termCategorySet));
            DynamicObjectCollection dataEntities = QueryServiceHelper.query("cfm_loanbill", "id",
                    new QFilter[]{filter, currenyFilter, ratetypeFilter, rateDeadlineFilter});

            //逐笔触发提款单的还款计划回写
            for (DynamicObject dataEntity : dataEntities) {
                // A failure on one bill jumps to the catch block, so the bills after it are not
                // processed.
                Long loanBillId = dataEntity.getLong("id");
                LoanWriteBackHelper.writeBack(loanBillId, LoanWBTypeEnum.REPAYPLAN);
            }
        } catch (Exception e) {
            // Only the failure path sets a status code and message; on success the result keeps
            // the defaults RpcResult was built with.
            recResult.setStatusCode(RpcResultStatusCode.ERROR);
            recResult.setMessage(e.getMessage());
            logger.error(e);
        }
        return JSON.toJSONString(recResult);
    }
}

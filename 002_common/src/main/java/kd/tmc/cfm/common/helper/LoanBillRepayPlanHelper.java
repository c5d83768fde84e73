/*
 * Builds and refreshes the repayment plan entries of loan bills. The autoGenRepayPlan overloads
 * clear and regenerate the entries, either always or when a plan-driving field differs from the
 * saved bill. updateLoanBillRepayPlan keeps paid entries and regenerates the rest from the last
 * repayment date and the unpaid amount. Generation turns the bill's dates, repayment way, balance,
 * staging scheme, rounding rule and currency precision into a request, lets the plan strategy
 * produce periods, shifts their dates by the work calendar rule, and writes one entry per period.
 * The write-back methods instead hand existing entries and the bill's repayment bills to a shared
 * UpdateRepayPlanService.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.RepayStateEnum;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillDAOHelper;
import kd.tmc.cfm.common.service.UpdateRepayPlanService;
import kd.tmc.fbp.common.enums.RepaySchemeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RepayPlanCallRequest;
import kd.tmc.fbp.common.model.interest.RepaySchemeInfo;
import kd.tmc.fbp.common.model.interest.WorkCalendarAdjustParam;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.common.util.ListUtils;
import kd.tmc.fbp.service.factory.PlanCallStragetyFactory;

public class LoanBillRepayPlanHelper {
    /**
     * A single instance is used by every write-back call in this class.
     */
    private static final UpdateRepayPlanService updateRepayPlanService = new UpdateRepayPlanService();

    public static void updateLoanBillRepayPlanList(DynamicObject loanBill) {
        DynamicObjectCollection repayPlanColls = loanBill.getDynamicObjectCollection("repayplan_entry");
        // A bill with no plan entries has nothing to reconcile, so its repayment bills are not
        // queried.
        if(repayPlanColls.isEmpty()){
            return;
        }

        DynamicObjectCollection repaymentBills = RepaymentBillDAOHelper.getRepaymentBillByLoanBillId(loanBill.getLong("id"));
        updateRepayPlanService.updateLoanBillRepayPlanList(loanBill, repaymentBills);
    }

    /**
     * Write-back after repayment runs the same reconciliation as updateLoanBillRepayPlanList.
     */
    public static void repaymentScWriteBack(DynamicObject loanBill) {
        updateLoanBillRepayPlanList(loanBill);
    }

    public static void updateLoanBillRepayPlanByPayment(DynamicObject loanBill, LoanWriteParam param){
        //回写还款计划最新数据
        updateLoanBillRepayPlanList(loanBill);
    }


    /**
     * 自动生成还款计划,比较原信息与新信息的变动,参数是贷款单据中的相关信息,重要！！！！！
     * @param loanBills 贷款单据
     */
    public static void autoGenRepayPlan(DynamicObject[] loanBills){
        // The saved copies of all bills are loaded in one query, so each bill can be compared with
        // its persisted state.
        Object[] ids = Arrays.stream(loanBills).map(o -> o.getLong("id")).toArray();
        DynamicObjectCollection loanInfos = QueryServiceHelper.query("cfm_loanbill",
            "id,drawamount,bizdate,startintdate,expiredate,repaymentway,stageplan,accountbank,currency,productfactory,fixedrepayamount",
            new QFilter[]{new QFilter("id", "in", ids)});
        // The map is keyed by id and holds only bills already saved, so a new bill gets null
        // below.
        Map<Long,DynamicObject> idLoanMap = (Map) loanInfos.stream().collect(Collectors.toMap(o -> o.getLong("id"), o->o));

        for(DynamicObject loanBill : loanBills){
            DynamicObject loanInfoFromDB = idLoanMap.get(loanBill.getLong("id"));
            //变动比较初始为假
            boolean isReCalPlan = false;
            //DB中没有信息，第一次就一定要生成还款计划
            if(EmptyUtil.isNoEmpty(loanInfoFromDB)){
                BigDecimal drawAmountDB = loanInfoFromDB.getBigDecimal("drawamount");
                BigDecimal drawAmountNow = loanBill.getBigDecimal("drawamount");
                //固定还款金额
                BigDecimal fixedRepayAmountDB = loanInfoFromDB.getBigDecimal("fixedRepayAmount");
                BigDecimal fixedRepayAmountNow = loanBill.getBigDecimal("fixedRepayAmount");
                //记账日期
                Date bizDateDB =  loanInfoFromDB.getDate("bizdate");
                Date bizDateNow = loanBill.getDate("bizdate");
                //起息日期
                Date startIntDateDB = loanInfoFromDB.getDate("startintdate");
                Date startIntDateNow = loanBill.getDate("startintdate");
                //到期日期
                Date expireDateDB = loanInfoFromDB.getDate("expiredate");
                Date expireDateNow = loanBill.getDate("expiredate");
                //还款方式
                String repaymentWayDB = loanInfoFromDB.getString("repaymentway");
                String repaymentWayNow = loanBill.getString("repaymentway");
                //产品要素
                Long productFactoryIdDB = loanInfoFromDB.getLong("productfactory");
                // The bill in memory holds base-data references, so their ids are read through
                // ".id", while the query returns the raw id columns.
                long productFactoryIdNow = loanBill.getLong("productfactory.id");
                //分期还款方案
                Long stagePlanDb = loanInfoFromDB.getLong("stageplan");
                long stagePlanNow = loanBill.getLong("stageplan.id");
                //币种
                Long currencyDB = loanInfoFromDB.getLong("currency");
                long currencyNow = loanBill.getLong("currency.id");
                // Any difference in amount, fixed repayment amount, any of the three dates
                // (compared by calendar day), repayment way, product, staging scheme or currency
                // forces a full regeneration. For example, a drawamount that goes from 1000.00 to
                // 1000.0 is not a change, because compareTo ignores scale.
                if(drawAmountDB.compareTo(drawAmountNow)!=0
                    ||fixedRepayAmountDB.compareTo(fixedRepayAmountNow)!=0
                    ||!DateUtils.isSameDay(bizDateDB,bizDateNow)
                    ||!DateUtils.isSameDay(startIntDateDB,startIntDateNow)
                    ||!DateUtils.isSameDay(expireDateDB,expireDateNow)
                    ||!repaymentWayDB.equals(repaymentWayNow)
                    ||!productFactoryIdDB.equals(productFactoryIdNow)
                    ||!stagePlanDb.equals(stagePlanNow)
                    ||!currencyDB.equals(currencyNow)){
                    isReCalPlan = true;
                }
            }else {
                isReCalPlan = true;
            }
            if(isReCalPlan){
                //清空分录之后重新计算
                DynamicObjectCollection planEntrys = loanBill.getDynamicObjectCollection("repayplan_entry");
                // Regeneration here discards all entries, paid ones included, unlike
                // updateLoanBillRepayPlan.
                planEntrys.clear();
                createRepayPlan(loanBill, loanBill.getDate("bizdate"), loanBill.getBigDecimal("drawamount"));
            }
        }
    }
    /**
     * 根据贷款单据信息生成还款计划
     */
    public static void autoGenRepayPlan(DynamicObject loanBill){
        // This variant regenerates unconditionally, with no comparison against the saved bill.
        DynamicObjectCollection planEntrys = loanBill.getDynamicObjectCollection("repayplan_entry");
        planEntrys.clear();
        //创建还款计划
        createRepayPlan(loanBill, loanBill.getDate("bizdate"), loanBill.getBigDecimal("drawamount"));
    }

    /**
     * 贷款单生成还款计划
     */
    public static void autoGenRepayPlan(List<ExtendedDataEntity> dataEntities) {

        // Unwraps the entities and reuses the change-detecting array overload.
        DynamicObject[] loanBills = dataEntities.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);

        autoGenRepayPlan(loanBills);
    }

    /**
     * 创建还款计划
     *
     * @param loanBill  贷款单据
     * @param beginDate 开始时间
     * @param balance   借款本金
     */
    private static void createRepayPlan(DynamicObject loanBill, Date beginDate, BigDecimal balance) {
        DynamicObject accountBank = loanBill.getDynamicObject("accountbank");
        DynamicObjectCollection planEntrys = loanBill.getDynamicObjectCollection("repayplan_entry");
        RepayPlanCallRequest request = genRepayPlanRequest(loanBill, beginDate, balance);
        // The strategy returns one result per repayment period. An empty result adds nothing, so
        // after a clear the bill ends with no plan entries.
        List<PlanCallResult> repayPlanList = PlanCallStragetyFactory.createRepayPlanCallStragety().createPlan(request);
        if (EmptyUtil.isNoEmpty(repayPlanList)) {
            //根据到期调整规则顺延还款日期
            updateRepayPlanByAdjustRule(loanBill, repayPlanList);
            int seq = 1;
            for (PlanCallResult repayPlan : repayPlanList) {
                // Each period becomes an entry with its principal as both the planned and the
                // unpaid amount, zero repaid, the bill's repayment account, the current user and
                // time as modifier, and repay state "0".
                DynamicObject planEntry = planEntrys.addNew();
                planEntry.set("seq", seq++);
                planEntry.set("exrepaymentdate", repayPlan.getBizDate());
                planEntry.set("exdrawamount", repayPlan.getPrinciple());
                planEntry.set("erepayamount", BigDecimal.ZERO);
                planEntry.set("enotrepayamount", repayPlan.getPrinciple());
                planEntry.set("repayaccount", accountBank);
                planEntry.set("repaymentmodifier", RequestContext.get().getCurrUserId());
                planEntry.set("repaymentmodifytime", DateUtils.getCurrentTime());
                planEntry.set("repaystate", "0");
            }
        }
    }

    private static void updateRepayPlanByAdjustRule(DynamicObject loanBill, List<PlanCallResult> repayPlanList) {
        // With no product factory the rule stays null and is passed to the adjust parameters as
        // null.
        String adjustRule = null;
        DynamicObject productFactory = loanBill.getDynamicObject("productfactory");
        if (productFactory != null) {
            adjustRule = productFactory.getString("loanexpireadjustrule");
        }
        DynamicObjectCollection workCalendars = loanBill.getDynamicObjectCollection("workcalendar");
        // The caller writes out this same list afterwards, so the adjusted dates are the ones that
        // get stored.
        InterestCalcHelper.updatePlanListByAdjustRule(repayPlanList, WorkCalendarAdjustParam.build(workCalendars, adjustRule));
    }

    /**
     * 生成还款计划请求bean
     */
    private static RepayPlanCallRequest genRepayPlanRequest(DynamicObject loanBill, Date beginDate, BigDecimal balance) {
        //创建还款计划请求bean
        RepayPlanCallRequest request = new RepayPlanCallRequest();
        // A null beginDate or balance falls back to the bill's bizdate and drawamount. For
        // example, when updateLoanBillRepayPlan passes a null lastrepaydate, the plan starts again
        // from bizdate.
        request.setBeginDate(beginDate != null ? beginDate : loanBill.getDate("bizdate"))
        .setEndDate(loanBill.getDate("expiredate"))
        .setRepayWay(RepaymentWayEnum.getByValue(loanBill.getString("repaymentway")))
        .setBalance(balance != null ? balance : loanBill.getBigDecimal("drawamount"))
        .setFixedRepayAmount(loanBill.getBigDecimal("fixedRepayAmount"));

        //分期还款方案
        RepaySchemeInfo schemeInfo = trans2RepaySchemeInfo(loanBill.getDynamicObject("stageplan"));
        // With no staging plan the scheme info is null and is set as null.
        request.setSchemeInfo(schemeInfo);

        DynamicObject productFactory = loanBill.getDynamicObject("productfactory");
        // Without a product factory no rounding is set. RoundRuleEnum.valueOf requires
        // introundrule to match a constant name exactly.
        if (EmptyUtil.isNoEmpty(productFactory)) {
            //利息取整规则
            request.setAmountRound(RoundRuleEnum.valueOf(productFactory.getString("introundrule")).getRound());
        }

        DynamicObject currency = loanBill.getDynamicObject("currency");
        if (currency != null) {
            //设置小数位数
            request.setAmountScale(currency.getInt("amtprecision"));
        }
        return request;
    }

    private static RepaySchemeInfo trans2RepaySchemeInfo(DynamicObject schemeObj) {
        if(schemeObj==null){
            return null;
        }
        
        // The scheme fields below are read from the cfm_repayagingcheme record loaded by id, not
        // from the reference held on the bill.
        schemeObj = TmcDataServiceHelper.loadSingleFromCache(schemeObj.get("id"),"cfm_repayagingcheme");

        String period = schemeObj.getString("period");//重复期
        RepaySchemeEnum repaySchemeEnum = RepaySchemeEnum.trans2RepaySchemeEnum(period);

        RepaySchemeInfo schemeInfo = new RepaySchemeInfo();
        schemeInfo.setRepayScheme(repaySchemeEnum);
        // The month string is turned into a list of integers by ListUtils.
        schemeInfo.setRepayMonths(ListUtils.strToIntList(schemeObj.getString("month")));
        String day = schemeObj.getString("day");
        // A blank day or offset day leaves that scheme value unset. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if(EmptyUtil.isNotBlank(day)){
            schemeInfo.setRepayDay(Integer.parseInt(day));
        }
        String offetDay = schemeObj.getString("offetday");
        if(EmptyUtil.isNotBlank(offetDay)){
            schemeInfo.setOffetDay(Integer.parseInt(offetDay));
        }
        schemeInfo.setRepayMonthSettle(schemeObj.getBoolean("drawmonthsettle"));
        return schemeInfo;
    }

    /**
     * 贷款信息修改后更新还款计划
     */
    public static void updateLoanBillRepayPlan(DynamicObject loanBill, boolean isChangeApply){
        String repayment = loanBill.getString("repaymentway");
        // Principal-and-interest loans keep their existing plan unless this is a change
        // application.
        if(RepaymentWayEnum.isHbfx(repayment)&&!isChangeApply){
            //如果是还本付息的贷款单，直接返回
            return;
        }
        //如果是到期还本，且方案为空，也返回
        boolean isDqhb = RepaymentWayEnum.isDqhblsbq(repayment) || RepaymentWayEnum.isDqhbdqhx(repayment);
        // Maturity-principal repayment ways without a staging scheme also keep their plan.
        if(isDqhb && EmptyUtil.isEmpty(loanBill.getDynamicObject("stageplan"))){
            return;
        }
        //删除未还款的还款计划分录，重新生成
        DynamicObjectCollection planEntrys = loanBill.getDynamicObjectCollection("repayplan_entry");
        // Iterating backwards means a removal never shifts an index still to be visited. Only
        // entries whose state counts as paid survive.
        for(int i = planEntrys.size() -1; i>=0; i--){
            if(!RepayStateEnum.isPayed(planEntrys.get(i).getString("repaystate"))){
                planEntrys.remove(i);
            }
        }

        //创建还款计划
        createRepayPlan(loanBill, loanBill.getDate("lastrepaydate"), loanBill.getBigDecimal("notrepayamount"));
    }
}

/*
 * Replaces the list's data provider so that each page of contract rows gets derived columns filled
 * in after the standard query and before display. These columns are a latest interest rate, a
 * composite cost rate, and a cleared term and end date for no-fixed-term or perpetual contracts.
 * For each page, the provider first batches its lookups: extension and rate-adjustment rates keyed
 * by contract id, and reference-rate values keyed by reference-rate number. It then walks the rows
 * once and applies the per-row setters. The composite cost column is added to the row type at run
 * time, before any row is written. The elapsed time for each page is logged.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.AdjustEleEnum;
import kd.tmc.cfm.common.enums.ContractStatusEnum;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.cfm.mservice.api.CompCostService;
import kd.tmc.cfm.mservice.compcost.CompCostServiceImpl;
import kd.tmc.fbp.common.bean.CompCostBean;
import kd.tmc.fbp.common.bean.CompCostRateBean;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.MarketDataHelper;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 合同表单增加最新利率字段
 */
public class ContractRateList extends AbstractListPlugin {
    /**
     * Shared by the outer plugin and the anonymous provider; used for the per-page timing line and
     * for rate lookup errors.
     */
    private static final Log logger = LogFactory.getLog(ContractRateList.class);

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new ListDataProvider() {

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                long t1 = System.currentTimeMillis();
                DynamicObjectCollection collection = super.getData(start, limit);
                //获取展期和利率调整的最新利率值
                Map<Long, BigDecimal> idRateMap = getRateByExtendAndAdjust(collection);

                if(EmptyUtil.isEmpty(collection)){
                    return collection;
                }
                // Property presence is read from the first row's type and then checked for every
                // row, so all rows of the page are taken to share one type.
                DynamicObject dynamicObject = collection.get(0);
                DataEntityPropertyCollection properties =  dynamicObject.getDynamicObjectType().getProperties();
                // Filled by getLatestReferRateNum as a side output: reference-rate number, then
                // close-off date, then rate, for terminated floating-rate contracts.
                Map<String, Map<java.util.Date, BigDecimal>> doneReferRateMap = new HashMap<>();
                // The returned map holds today's rate per reference-rate number, for floating-rate
                // contracts that are not terminated.
                Map<String, Map<java.util.Date, BigDecimal>> referRateMapTmp = getLatestReferRateNum(collection, properties, doneReferRateMap);

                String entityName = this.getEntityType().getName();
                List<Object> ids = collection.stream().map(v -> v.get("id")).collect(Collectors.toList());
                CompCostService compCostService = new CompCostServiceImpl();
                List<CompCostBean> costBeans = compCostService.calcCompCostForContract(ids);
                List<CompCostRateBean> rateBeans = compCostService.calCompCostRateForContract(costBeans);
                // Collectors.toMap throws if two beans share a bill id or if a rate amount is
                // null, so the cost service must return at most one non-null rate per contract.
                Map<Long, BigDecimal> rateMap = rateBeans.stream().collect(Collectors.toMap(r -> r.getBillId(), r -> r.getRateAmt()));
                // Must run before the row loop, because calcCompCostRate writes compcostrate only
                // when the row type already has that property.
                addDynamicProp(collection);

                collection.forEach(v -> {
                    // The bond contract entity skips the latest-rate and no-fixed-term handling
                    // and gets the perpetual-bond clearing instead; every entity gets the
                    // composite cost rate.
                    if(!StringUtils.equals("cfm_loancontract_bo", entityName)){
                        if(properties.containsKey("latestrate") && properties.containsKey("interesttype")){
                            setLatestRate(v, properties, idRateMap, referRateMapTmp, doneReferRateMap);
                        }
                        setNoFixedTerm(v, properties);
                    }
                    if(StringUtils.equals("cfm_loancontract_bo", entityName)){
                        perpetualBond(v, properties);
                    }
                    calcCompCostRate(v,rateMap);
                });

                long t2 = System.currentTimeMillis();
                logger.info("最新利率查询用时： {} ms", (t2 - t1));
                return collection;
            }

            // A contract with no matching rate bean gets null, which leaves the column blank.
            private void calcCompCostRate(DynamicObject bill, Map<Long, BigDecimal> rateMap){
                DataEntityPropertyCollection properties = bill.getDynamicObjectType().getProperties();
                if(!properties.containsKey("compcostrate")) {
                    return;
                }
                bill.set("compcostrate", rateMap.get(bill.getLong("id")));
            }
            // Adds an unbound decimal property to the page's row type, so the composite cost rate
            // can be stored on rows that were not queried with it.
            private void addDynamicProp(DynamicObjectCollection rows){
                DataEntityPropertyCollection properties = rows.getDynamicObjectType().getProperties();
                DecimalProp addProp = new DecimalProp();
                addProp.setName("compcostrate");
                addProp.setDisplayName(new LocaleString("compcostrate"));
                properties.add(addProp);
            }
            // On forms other than lease contracts and bond contracts, a contract flagged as having
            // no fixed term shows no end date and a blank term; term is set to a single space
            // rather than null.
            private void setNoFixedTerm(DynamicObject v, DataEntityPropertyCollection properties){
                if (!(ContractRateList.this.getBillFormId().equals("fl_leasecontractbill")
                        || ContractRateList.this.getBillFormId().equals("cfm_loancontract_bo"))
                        && properties.containsKey("isnofixedterm") && v.getBoolean("isnofixedterm")) {
                    if (properties.containsKey("enddate")) {
                        v.set("enddate", null);
                    }
                    if(properties.containsKey("term")){
                        v.set("term", " ");
                    }
                }
            }
            // The date defaults to today; for a terminated contract it becomes the close-off date,
            // which is the key used to look up that contract's historical reference rate.
            private void setLatestRate(DynamicObject v, DataEntityPropertyCollection properties,  Map<Long, BigDecimal> idRateMap,Map<String, Map<Date, BigDecimal>> referRateMapTmp, Map<String, Map<Date, BigDecimal>> doneReferRateMap){
                java.util.Date date = DateUtils.getCurrentDate();
                if (properties.containsKey("contractstatus") && ContractStatusEnum.DONE.getValue().equals(v.get("contractstatus"))) {
                    date = v.getDate("closeoffdate");
                }
                // For non-floating rows, an extended contract (renewal expiry date set) that has
                // an entry in idRateMap shows that rate; every other non-floating row shows its
                // own interest rate.
                if(!InterestTypeEnum.FLOAT.getValue().equals(v.get("interesttype"))) {
                    if(v.containsProperty("renewalexpiredate") && EmptyUtil.isNoEmpty(v.getDate("renewalexpiredate")) && EmptyUtil.isNoEmpty(idRateMap.get(v.getLong("id")))){
                        v.set("latestrate", idRateMap.get(v.getLong("id")));
                    }else {
                        v.set("latestrate", v.get("interestrate"));
                    }
                    return;
                }
                if(!properties.containsKey("referencerate")){
                    return;
                }
                DynamicObject referenceRate =  v.getDynamicObject("referencerate");
                // A floating-rate contract without a reference rate shows no latest rate.
                if(EmptyUtil.isEmpty(referenceRate)){
                    v.set("latestrate", null);
                    return;
                }

                BigDecimal rate;
                try {
                    // Terminated contracts read the rate stored for their close-off date; the
                    // others take the single entry of today's batch result. A missing map or an
                    // empty result throws here and is handled by the catch below.
                    if (ContractStatusEnum.DONE.getValue().equals(v.get("contractstatus")) ) {
                        Map<Date, BigDecimal> dateBigDecimalMap =  doneReferRateMap.get(referenceRate.getString("number"));
                        BigDecimal number = dateBigDecimalMap.get(date);
                        rate =  number;
                    }else {
                        Map<Date, BigDecimal> refermap =  referRateMapTmp.get(referenceRate.getString("number"));
                        BigDecimal number = refermap.entrySet().stream().findFirst().get().getValue();
                        rate = number;
                    }
                    logger.info("获取的浮动利率：{}",rate);
                }catch (Exception e){
                    // Any lookup failure falls back to the contract's starting interest rate
                    // instead of failing the whole page.
                    logger.error(e);
                    v.set("latestrate", v.get("startinterestrate"));
                    return;
                }
                // An empty fetched rate leaves the column blank rather than showing only the
                // spread.
                if(EmptyUtil.isEmpty(rate)){
                    v.set("latestrate", null);
                    return;
                }

                // A missing float-point property means no spread, and a missing sign property
                // defaults to adding the spread.
                BigDecimal rateFloatPoint = properties.containsKey("ratefloatpoint")?v.getBigDecimal("ratefloatpoint"):BigDecimal.ZERO;
                String rateSign = properties.containsKey("ratesign")?v.getString("ratesign"):RateSignEnum.ADD.getValue();
                BigDecimal rateFloat = BigDecimal.ZERO;
                if (EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
                    // The float point is divided by 100 at scale 20: a reference rate of 3.45 with
                    // a float point of 50 gives 3.45 + 0.50 = 3.95, or 2.95 when the sign is
                    // subtract.
                    rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 20, RoundingMode.HALF_UP);
                    if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
                        rateFloat = rateFloat.negate();
                    }
                }
                v.set("latestrate", rate.add(rateFloat));
            }
            // When the row's financial product is marked perpetual, term and end date are blanked;
            // a row with no product is treated as not perpetual.
            private void perpetualBond(DynamicObject v, DataEntityPropertyCollection properties){
                if(!properties.containsKey("finproduct")) {
                    return;
                }
                Boolean isPerpetual = Optional.ofNullable(v.getDynamicObject("finproduct"))
                        .map(r -> r.getBoolean("perpetualbond"))
                        .orElse(false);
                if(!isPerpetual) {
                    return;
                }
                if(properties.containsKey("term")){
                    v.set("term", null);
                }
                if(properties.containsKey("enddate")){
                    v.set("enddate", null);
                }
            }
            // Builds a map from contract id to latest rate using two sources that are effective by
            // today: renewal rates on extension bills, and post-adjustment rates on contract-level
            // rate adjustment bills.
            private Map<Long, BigDecimal> getRateByExtendAndAdjust(DynamicObjectCollection collection){
                Map<Long, BigDecimal> idRateMap = new HashMap<>();
                Object[] contractIds = collection.stream().map(o -> o.getLong("id")).toArray();
                // Only extensions whose prevrenewalexpiredate is on or before today are counted.
                QFilter extentBillFilter = new QFilter("sourcebillid", "in", contractIds).and(new QFilter("prevrenewalexpiredate", "<=", DateUtils.getCurrentDate()));
                // For each contract, the extension with the latest prevrenewalexpiredate is kept;
                // when dates are equal, the first one returned wins.
                DynamicObjectCollection extendBillDatas = QueryServiceHelper.query("cfm_contractextendbill",
                        "id,sourcebillid,prevrenewalexpiredate,renewalinterestrate", extentBillFilter.toArray());
                //获取展期单最新利率值,同一合同取展期发起日期最晚的一条
                Map<Long, DynamicObject> extendBillMap = extendBillDatas.stream().collect(Collectors.toMap(o -> o.getLong("sourcebillid"), Function.identity(),
                        (a, b) -> a.getDate("prevrenewalexpiredate").compareTo(b.getDate("prevrenewalexpiredate")) >= 0 ? a : b));

                //获取利率调整获取最新
                QFilter rateAdjustFilter = new QFilter("loancontractbill", "in", contractIds).and("adjusteffectdate", "<=", DateUtils.getCurrentDate())
                        .and(new QFilter("adjustele", "=", AdjustEleEnum.ADJUSTCONTRACT.getValue()));
                // Only adjustments of the contract element are counted; for each contract, the one
                // with the latest effective date is kept, and ties keep the first one returned.
                DynamicObjectCollection rateAdjustDatas = QueryServiceHelper.query("cfm_rateadjustbill", "id,loancontractbill,adjusteffectdate,afterinterestrate", rateAdjustFilter.toArray());
                Map<Long, DynamicObject> rateAdjustMap = rateAdjustDatas.stream().collect(Collectors.toMap(o -> o.getLong("loancontractbill"), Function.identity(),
                        (a, b) -> a.getDate("adjusteffectdate").compareTo(b.getDate("adjusteffectdate")) >= 0 ? a : b));

                //展期发起日期早于利率调整生效日期时取调整后利率，否则取展期利率
                extendBillMap.forEach((k, v) -> {
                    // Worked case: an extension dated day 10 at 4.0 and an adjustment effective
                    // day 20 at 3.8 give 3.8, while an adjustment effective day 5 gives 4.0. If
                    // either rate is empty, the extension's renewal rate is stored as is, even
                    // when it is empty.
                    boolean hasRenewalinterestrate = EmptyUtil.isNoEmpty(v) && EmptyUtil.isNoEmpty(v.getBigDecimal("renewalinterestrate"));
                    boolean hasAfterinterestrate   = EmptyUtil.isNoEmpty(rateAdjustMap.get(k)) && EmptyUtil.isNoEmpty(rateAdjustMap.get(k).getBigDecimal("afterinterestrate"));
                    idRateMap.put(k, hasRenewalinterestrate && hasAfterinterestrate && v.getDate("prevrenewalexpiredate").before(rateAdjustMap.get(k).getDate("adjusteffectdate"))  ? rateAdjustMap.get(k).getBigDecimal("afterinterestrate")
                                                                                   : v.getBigDecimal("renewalinterestrate"));
                    // Removing the contract here means the second pass only adds contracts that
                    // have an adjustment but no extension.
                    rateAdjustMap.remove(k);
                });
                rateAdjustMap.forEach((k, v) -> {
                    // An adjustment without an after-adjustment rate adds nothing, so such a
                    // contract falls back to its own interest rate in setLatestRate.
                    if (EmptyUtil.isNoEmpty(v.getBigDecimal("afterinterestrate"))) {
                        idRateMap.put(k, v.getBigDecimal("afterinterestrate"));
                    }
                });
                return idRateMap;
            }

        });
    }

    /**
     * Pre-fetches reference rates for the page's floating-rate rows. It skips the rows
     * setLatestRate would not look up: rows missing the latestrate, interesttype, contractstatus
     * or referencerate property, non-floating rows, and rows with no reference rate.
     */
    private Map<String, Map<java.util.Date, BigDecimal>> getLatestReferRateNum(DynamicObjectCollection collection,
                                                                              DataEntityPropertyCollection properties,
                                                                              Map<String, Map<Date, BigDecimal>> doneReferRateMap) {
        //情况一：合同状态为终止，利率类型为浮动时，获取基准利率历史中的合同账单关账日期的基准利率代码的计算利率
        //情况二：合同状态非终止，利率类型为浮动时，获取基准利率历史中当前日期的基准利率代码的计算利率
        Set<String> referNumSet = new HashSet<>();
        Map<String,List<Date>> doneContractMap = new HashMap<>();
        collection.forEach(v -> {
            if(!(properties.containsKey("latestrate") && properties.containsKey("interesttype"))){
                return;
            }
            if(!properties.containsKey("contractstatus")){
                return;
            }
            if(!InterestTypeEnum.FLOAT.getValue().equals(v.get("interesttype"))) {
                return;
            }
            if(!properties.containsKey("referencerate")){
                return;
            }
            DynamicObject referenceRate =  v.getDynamicObject("referencerate");
            if(EmptyUtil.isEmpty(referenceRate)){
                return;
            }
            // Terminated contracts are grouped by reference-rate number with every close-off date;
            // duplicate dates stay in the list and are fetched again.
            if (ContractStatusEnum.DONE.getValue().equals(v.get("contractstatus"))) {
                List<Date> dateList = doneContractMap.getOrDefault(referenceRate.getString("number"), new ArrayList<>());
                dateList.add(v.getDate("closeoffdate"));
                doneContractMap.put(referenceRate.getString("number"), dateList);
            } else {
                referNumSet.add(referenceRate.getString("number"));
            }
        });
        Date now = DateUtils.getCurrentDate();
        Map<String, Map<Date, BigDecimal>> referRateMap = new HashMap<>();
        if(EmptyUtil.isNoEmpty(referNumSet)){
            // One batch call covers all open contracts, with today as both the start and the end
            // of the range; when there are no such contracts, the map stays empty.
            referRateMap = MarketDataHelper.batchReferRate(referNumSet, now, now);
        }
        if(!doneContractMap.isEmpty()){
            for(Map.Entry doneContract : doneContractMap.entrySet()){
                String referNum = (String)doneContract.getKey();
                List<Date> dateList = (List<Date>) doneContract.getValue();
                for(Date date : dateList){
                    // Historical rates are fetched with one call per close-off date, and each
                    // result, null included, is stored under its number and date for
                    // setLatestRate.
                    BigDecimal rate =  MarketDataServiceHelper.referRate(referNum,date,false);
                    Map<Date, BigDecimal> dateBigDecimalMap = doneReferRateMap.getOrDefault(referNum, new HashMap<>());
                    dateBigDecimalMap.put(date,rate);
                    doneReferRateMap.put(referNum,dateBigDecimalMap);
                }
            }
        }
        return referRateMap;
    }

    /**
     * Form id of the list's bill type, read from the billlistap control; used to exclude lease and
     * bond contracts from the no-fixed-term handling.
     */
    private String getBillFormId(){
      BillList billList = this.getControl("billlistap");
       return  billList.getBillFormId();
    };
}

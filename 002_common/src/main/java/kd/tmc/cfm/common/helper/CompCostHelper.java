/*
 * Computes a comprehensive funding cost per loan contract and turns it into a yearly percentage
 * rate. calcCompCost adds each contract's fees, including fees raised on drawdown bills sourced
 * from that contract, to its paid plus accrued-unpaid interest, and returns CompCostBean items.
 * calcCompCostRate takes those beans, loads each contract's dates, basis, amount, calendar and
 * currency, and derives the rate. getContractFeeAmt needs addFeeBilIdQfilter to run before the fee
 * query, because that helper both widens the fee filter and supplies the drawdown-to-contract id
 * mapping.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.bean.CompCostBean;
import kd.tmc.fbp.common.bean.CompCostRateBean;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FeeSourceEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 综合资金成本计算帮助类
 */
public class CompCostHelper {

    /**
     * 传入放款单id 或 提款单id, 查找到对应的费用 以及 利息，计算费用+利息集合
     *
     * @param contractIds
     * @return 费用 + 利息
     */
    public static List<CompCostBean> calcCompCost(List<Object> contractIds) {
        // A null or empty id list returns an empty list without running any query.
        if(EmptyUtil.isEmpty(contractIds)){
            return new ArrayList<>(8);
        }

        //获取合同费用
        Map<Long, BigDecimal> feeAmtMap = CompCostHelper.getContractFeeAmt(contractIds);

        // Ids with no matching contract simply produce no interest row. On a duplicate id the
        // merge function keeps the first value.
        DynamicObjectCollection contractBills = QueryServiceHelper.query("cfm_loancontractbill",
                "id,payinterestamount,notpayinterestamount",
                new QFilter[]{new QFilter("id", "in", contractIds)}, "");

        //获取已支付利息+已计提未支付利息
        Map<Long, BigDecimal> intMap = contractBills.stream()
                .collect(Collectors.toMap(r -> r.getLong("id"),
                        r -> r.getBigDecimal("payinterestamount").add(r.getBigDecimal("notpayinterestamount")), (r1, r2) -> r1));

        //判空
        if (EmptyUtil.isEmpty(intMap) || intMap.size() == 0) {
            // With no interest rows the result is fees only, keyed by whatever contracts had fees.
            return buildCompCostBeansFromMap(feeAmtMap);
        }

        //资金成本计算
        Map<Long, BigDecimal> resultMap = new HashMap<>(feeAmtMap);
        //合并
        intMap.forEach((k, v) -> resultMap.merge(k, v, BigDecimal::add));
        // resultMap copies the fees so feeAmtMap is left unchanged, and merge adds interest per
        // contract. For example, fee 100 plus interest 50 gives 150, while a contract with
        // interest 30 and no fees gives 30.
        return buildCompCostBeansFromMap(resultMap);

    }

    /**
     * One bean is built per map entry, in HashMap iteration order, so the output order is not
     * defined.
     */
    private static List<CompCostBean> buildCompCostBeansFromMap(Map<Long, BigDecimal> map) {
        if (EmptyUtil.isEmpty(map) || map.size() == 0) {
            return new ArrayList<>(8);
        }
        List<CompCostBean> resList = new ArrayList<>(map.size());
        for (Map.Entry<Long, BigDecimal> entry : map.entrySet()) {
            CompCostBean bean = new CompCostBean();
            bean.setBillId(entry.getKey());
            bean.setCostAmt(entry.getValue());
            resList.add(bean);
        }
        return resList;
    }

    /**
     * 根据提款或放款综合资金成本(金额),计算综合资金成本率
     *
     * @param list
     * @return
     */
    public static List<CompCostRateBean> calcCompCostRate(List<CompCostBean> list) {
        // Null or empty input returns an empty list and skips the load.
        if (EmptyUtil.isEmpty(list)) {
            return new ArrayList<>(8);
        }

        List<CompCostRateBean> resList = new ArrayList<>(list.size());
        //构造成本对象map
        Map<Long, BigDecimal> costMap = list.stream().collect(Collectors.toMap(r -> r.getBillId(), r -> r.getCostAmt(), (r1, r2) -> r1));

        //根据id查询资金账单
        DynamicObject[] contractBills = BusinessDataServiceHelper.load("cfm_loancontractbill", "id,basis,renewalexpiredate,enddate,startdate,amount,workcalendar,currency",
                new QFilter[]{new QFilter("id", "in", costMap.keySet())}, "");

        // If none of the cost ids match a contract, the result is empty.
        if (EmptyUtil.isEmpty(contractBills)) {
            return resList;
        }

        //遍历资金账单，计算综合资金成本率
        for (DynamicObject contractBill : contractBills) {
            // The renewal expiry date takes precedence over the contractual end date, so a renewed
            // contract is measured to its renewed maturity.
            Date endDate = Optional.ofNullable(contractBill.getDate("renewalexpiredate")).orElseGet(() -> contractBill.getDate("enddate"));
            Date startDate = contractBill.getDate("startdate");
            String basis = contractBill.getString("basis");
            BigDecimal debtAmt = contractBill.getBigDecimal("amount");

            //判空
            if (EmptyUtil.isAnyoneEmpty(endDate, startDate, basis, debtAmt)) {
                // A contract missing its end date, start date, basis or amount is skipped and gets
                // no bean in the result.
                continue;
            }

            //取得基准
            int yearDay = TermHelper.getBasis_YearDay(startDate, endDate, BasisEnum.getEnum(basis));
            //取得基准对应的计息天数
            DynamicObjectCollection workcalendar = contractBill.getDynamicObjectCollection("workcalendar");
            //日历对象
            DynamicObject[] workCalArr = new DynamicObject[0];
            //如果存在工作日历，则转换成array
            if (EmptyUtil.isNoEmpty(workcalendar)) {
                // Without a work calendar the array stays empty for the day count below.
                workCalArr = workcalendar.toArray(new DynamicObject[0]);
            }
            //计息天数
            int diffDays = TermHelper.getBasis_BetweenDay(startDate, endDate, BasisEnum.getEnum(basis), workCalArr);

            //判0
            if (diffDays < 1) {
                // A zero or negative day count is skipped, which also keeps the divisor below from
                // being zero.
                continue;
            }

            //币种,获取币种精度
            Integer scale = Optional.ofNullable(contractBill.getDynamicObject("currency")).map(r -> r.getInt("amtprecision")).orElse(2);

            //单据id
            long contractId = contractBill.getLong("id");

            //成本金额
            BigDecimal compCost = costMap.get(contractId);

            //判空
            if (EmptyUtil.isEmpty(compCost)) {
                // A contract with no cost amount is skipped. The scale above falls back to 2 when
                // the contract has no currency.
                continue;
            }

            //计算
            BigDecimal costRate = compCost.multiply(new BigDecimal(yearDay))
                    .multiply(Constants.ONE_HUNDRED)
                    .divide(debtAmt.multiply(new BigDecimal(diffDays)), scale, RoundingMode.HALF_UP);

            //构造返回对象
            CompCostRateBean rateBean = new CompCostRateBean();
            // The rate is cost × yearDay × ONE_HUNDRED ÷ (amount × diffDays), rounded half-up to
            // the currency's amount precision. For example, cost 5,000 on amount 1,000,000 with a
            // 360-day basis and 90 days gives 180,000,000 ÷ 90,000,000 = 2.00.
            rateBean.setBillId(contractId);
            rateBean.setRateAmt(costRate);

            resList.add(rateBean);

        }
        // The list holds at most one bean per loaded contract, in load order.
        return resList;
    }


    /**
     * 获取费用单上的费用金额 （含贷款）
     *
     * @param idList
     * @return
     */
    public static Map<Long, BigDecimal> getContractFeeAmt(List<Object> idList) {
        Map<Long, BigDecimal> feeMap = new HashMap<>(idList.size());

        // This filter starts with the given contract ids. addFeeBilIdQfilter later ORs drawdown
        // bill ids into it.
        QFilter feeIdFilter = new QFilter("entry.srcbillid", "in", idList);
        // A fee bill qualifies if it was generated by linkage, whatever its status. Otherwise it
        // must be audited and come from hand entry, business patch or batch input.
        QFilter dataIsoRateFilter = new QFilter("feesource", "=", FeeSourceEnum.LINKGEN.getValue())
                .or(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                        .and(new QFilter("feesource", "in", Arrays.asList(FeeSourceEnum.HAND.getValue(),
                                FeeSourceEnum.BIZPATCH.getValue(), FeeSourceEnum.BATCHINPUT.getValue()))));

        // 对于提款费用，获取对应的放款单id,并构建id映射
        DataSet idMapDs = CompCostHelper.addFeeBilIdQfilter(idList, feeIdFilter);

        //根据费用id 获取费用单下的id、费用金额、费用币种汇率
        DataSet feeDs = QueryServiceHelper.queryDataSet("",
                "cfm_feebill",
                "entry.srcbillid as srcbillid,entry.feedetailamt as feedetailamt,entry.excrate as excrate",
                new QFilter[]{feeIdFilter, dataIsoRateFilter}, "");

        // Emptiness is checked on a copy, leaving feeDs itself for the join. No qualifying fees
        // returns an empty map.
        if (feeDs.copy().isEmpty()) {
            return feeMap;
        }

        // The left join attaches contractid to fee rows whose source is a drawdown bill. Rows
        // raised directly on a contract keep a null contractid, which drives the split into
        // contract fees and loan fees below.
        DataSet joinedDs = feeDs.leftJoin(idMapDs).on("srcbillid", "loanid")
                .select(new String[]{"srcbillid", "feedetailamt", "excrate", "contractid"}).finish();

        // 1、 合同费用
        DataSet contractFeeDs = joinedDs.copy().filter("contractid is null")
                .select("srcbillid,feedetailamt*excrate as feeamt");

        // 2、 放款费用
        DataSet loanFeeDs = joinedDs.copy().filter("contractid is not null")
                .select("contractid as srcbillid, feedetailamt*excrate as feeamt");

        // 3、 最终费用
        DataSet dealedDs = contractFeeDs.union(loanFeeDs);
        // After the union every row is keyed by contract id, and feeamt is the detail amount times
        // the exchange rate. For example, contract A with its own fee 200 at rate 1 plus a
        // drawdown fee 100 at rate 1.5 sums to 350.
        DataSet groupedDs = dealedDs.groupBy(new String[]{"srcbillid"}).sum("feeamt").finish();

        //构造feeMap
        Iterator<Row> iterator = groupedDs.iterator();
        while (iterator.hasNext()) {
            Row row = iterator.next();
            // Each contract with at least one qualifying fee gets exactly one entry. Contracts
            // without fees are absent, not zero.
            feeMap.put(row.getLong("srcbillid"), row.getBigDecimal("feeamt"));
        }

        return feeMap;
    }

    /**
     * Returns a dataset of drawdown id to contract id. As a side effect it ORs the drawdown ids
     * into feeIdFilter, so the fee query must be built afterwards.
     */
    private static DataSet addFeeBilIdQfilter(List<Object> idList, QFilter feeIdFilter) {
        //构建 数据集
        RowMeta rowMeta = new RowMeta(new String[]{"loanid", "contractid"},
                new DataType[]{DataType.LongType, DataType.LongType});
        //空DS
        DataSet dataSet = Algo.create("EmptyDataSet").createDataSetBuilder(rowMeta).build();

        //提款单
        DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill", "id,sourcebillid", new QFilter[]{
                new QFilter("sourcebillid", "in", idList)});

        // With no drawdowns, the empty dataset built above keeps the same columns, so the later
        // left join still works and yields null contractid.
        if (EmptyUtil.isNoEmpty(loanBills)) {
            //提款单id
            List<Long> loanBillIds = Arrays.stream(loanBills).map(o -> o.getLong("id")).collect(Collectors.toList());
            // This mutates the caller's filter, so fees raised on drawdown bills are picked up as
            // well.
            feeIdFilter.or("entry.srcbillid", "in", loanBillIds);

            //构建DS
            DataSetBuilder builder = Algo.create("Loanid->Contractid").createDataSetBuilder(rowMeta);
            for (DynamicObject loanBill : loanBills) {
                // Each row maps a drawdown bill id to its source contract id.
                Object[] row = new Object[]{loanBill.getLong("id"), loanBill.getLong("sourcebillid")};
                builder.append(row);
            }
            dataSet = builder.build();

        }

        return dataSet;
    }
}

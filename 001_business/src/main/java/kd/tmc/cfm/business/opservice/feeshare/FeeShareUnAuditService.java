/*
 * Reverses the audit of fee-share bills: for each selected bill whose source has no
 * voucher-generated fee share, it gathers every fee-share bill with the same source, ordered by
 * period start, copies each into an entry row of the selected bill and deletes the others. process
 * drives the loop and calls setEntryToBill once per source; billIdMaps and loanIds, filled in that
 * loop, then feed a write-back of interest-type bills' loanirr into the irr of the loan bill whose
 * id equals the source id.
 */
package kd.tmc.cfm.business.opservice.feeshare;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.ShareTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description : 中间费用分摊单反审核
 */
public class FeeShareUnAuditService extends AbstractTmcBizOppService {

    /**
     * Adds the header and entry fields that setEntryToBill clears and refills, plus sourcebillid,
     * loanirr and freesharetype read by process, so they are loaded on the bills passed in.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("sourcebillid");
        selector.add("entryentity");
        selector.add("periodstartdate");
        selector.add("periodenddate");
        selector.add("accrualinterest");
        selector.add("payinterest");
        selector.add("shareamount");
        selector.add("adjustmentamount");
        selector.add("actualamount");
        selector.add("day");
        selector.add("e_period");
        selector.add("e_startdate");
        selector.add("e_enddate");
        selector.add("e_accrualinterest");
        selector.add("e_payinterest");
        selector.add("e_shareamount");
        selector.add("e_adjustmentamount");
        selector.add("e_actualamount");
        selector.add("e_day");
        selector.add("loanirr");
        selector.add("freesharetype");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        Map<Long, BigDecimal> billIdMaps = new HashMap<>(dataEntities.length);
        Set<Long> loanIds = new HashSet<>();
        Set<Long> sourceBillIds = Arrays.stream(dataEntities).map(item -> item.getLong("sourcebillid")).collect(Collectors.toSet());
        DynamicObjectCollection bills = QueryServiceHelper.query("cfm_loanfeeshare", "sourcebillid", new QFilter[]{
                new QFilter("sourcebillid", "in", sourceBillIds).and("isvoucher", "=", "1")
        });
        // Narrows the set to sources that have at least one fee-share bill with isvoucher = 1;
        // such sources are skipped below, so their bills keep their entries and no sibling bills
        // are deleted.
        sourceBillIds = bills.stream().map(item -> item.getLong("sourcebillid")).collect(Collectors.toSet());

        for (DynamicObject bill : dataEntities) {
            // 是否有生成凭证的费用分摊，有不能反审核
            long sourceBillId = bill.getLong("sourcebillid");
            // The billIdMaps check lets only the first bill per source through: with bills A and B
            // on source 10 and C on source 20, where source 20 has a vouchered share, A is
            // rebuilt, B is skipped as a repeat and C is skipped for the voucher.
            if(sourceBillIds.contains(sourceBillId) || billIdMaps.containsKey(sourceBillId)){
                continue;
            }

            // 反审核计提利息分摊单，要更新对应借款单的实际融资年利率
            if(ShareTypeEnum.isInterest(bill.getString("freesharetype"))){
                loanIds.add(sourceBillId);
            }
            // Every processed source is recorded here, interest type or not; loanIds decides
            // which loans the write-back below updates.
            billIdMaps.put(sourceBillId, bill.getBigDecimal("loanirr"));

            // 按期间分摊情况重新汇总到原费用分摊单分录中
            DynamicObject[] costBills = TmcDataServiceHelper.load("cfm_loanfeeshare",
                    "id,periodstartdate,periodenddate,accrualinterest,payinterest,shareamount,adjustmentamount,actualamount,day",
                    new QFilter[]{new QFilter("sourcebillid", "=", sourceBillId)});

            // Sorting by periodstartdate puts the entry rows in period order; the load also
            // returns the current bill when it carries this source id.
            List<DynamicObject> costList = Arrays.stream(costBills).sorted(Comparator.comparing(item->item.getDate("periodstartdate")))
                    .collect(Collectors.toList());

            setEntryToBill(costList, bill);
        }

        // When at least one bill is interest type, the query uses only the interest-type sources
        // in loanIds, so loans of other share types keep their irr.
        if(loanIds.size() > 0){
            // 将费用分摊单上的融资年利率回写到借款单
            DynamicObject[] bonds = TmcDataServiceHelper.load("cfm_loanbill", "id,irr", new QFilter[]{
                    new QFilter("id", "in", loanIds)
            });
            // Each loan gets the loanirr of the first bill in the batch whose source id equals the
            // loan's id.
            for (DynamicObject bond : bonds) {
                bond.set("irr", billIdMaps.get(bond.getLong("id")));
            }
            SaveServiceHelper.save(bonds);
        }
    }

    /**
     * Header dates are cleared to null, amounts to zero and days to 0, then one entry row is added
     * per bill in costList, in list order.
     */
    private void setEntryToBill(List<DynamicObject> costList, DynamicObject bill){
        DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entryentity");
        bill.set("periodstartdate", null);
        bill.set("periodenddate", null);
        bill.set("accrualinterest", BigDecimal.ZERO);
        bill.set("payinterest", BigDecimal.ZERO);
        bill.set("shareamount", BigDecimal.ZERO);
        bill.set("adjustmentamount", BigDecimal.ZERO);
        bill.set("actualamount", BigDecimal.ZERO);
        bill.set("day", 0);
        entrys.clear();

        for (DynamicObject cost : costList) {
            DynamicObject entry = entrys.addNew();
            Date startDate = cost.getDate("periodstartdate");
            Date endDate = cost.getDate("periodenddate");
            // The period label is the start and end dates, each formatted as yyyy-MM-dd, joined by
            // a hyphen.
            entry.set("e_period", DateUtils.formatString(startDate, "yyyy-MM-dd") + "-" + DateUtils.formatString(endDate, "yyyy-MM-dd"));
            entry.set("e_startdate", startDate);
            entry.set("e_enddate", endDate);
            entry.set("e_accrualinterest", cost.getBigDecimal("accrualinterest"));
            entry.set("e_payinterest", cost.getBigDecimal("payinterest"));
            entry.set("e_shareamount", cost.getBigDecimal("shareamount"));
            entry.set("e_adjustmentamount", cost.getBigDecimal("adjustmentamount"));
            entry.set("e_actualamount", cost.getBigDecimal("actualamount"));
            entry.set("e_day", cost.getInt("day"));
        }
        // 删除历史已经生成的费用分摊单据
        Object[] costIdArr = costList.stream().filter(item->item.getLong("id") != bill.getLong("id")).map(DataEntityBase::getPkValue).toArray();
        // Every loaded bill except the current one is removed through the deletedetail operation;
        // for shares with ids 1, 2 and 3 where the current bill is 2, rows come from all three and
        // bills 1 and 3 are deleted. When costList holds only the current bill, no operation runs.
        if(EmptyUtil.isNoEmpty(costIdArr)) {
            TmcOperateServiceHelper.execOperate("deletedetail", "cfm_loanfeeshare", costIdArr, OperateOption.create());
        }
    }
}

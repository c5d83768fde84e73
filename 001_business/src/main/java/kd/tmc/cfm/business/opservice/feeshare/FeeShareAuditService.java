/*
 * Audits fee-share bills by splitting each bill's schedule into one bill per period. process keeps
 * only bills whose day is zero and copies the irr of interest-type shares onto their source loan
 * bills. It then calls setEntryToBill and saves the loan bills. setEntryToBill turns the first
 * entry into the original bill, clones the bill for each remaining entry, links each clone to the
 * source loan bill and saves them all. createBillFromEntry copies one period's dates and amounts
 * onto a bill.
 */
package kd.tmc.cfm.business.opservice.feeshare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.ShareTypeEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 费用分摊审核
 */
public class FeeShareAuditService extends AbstractTmcBizOppService {


    public void process(DynamicObject[] dataEntities) throws KDException {

        // Bills with a non-zero day are dropped here and are neither split nor used to update loan
        // bills; if none remain, nothing is done.
        dataEntities = Arrays.stream(dataEntities).filter(o -> o.getInt("day") == 0).toArray(DynamicObject[]::new);
        if(EmptyUtil.isEmpty(dataEntities)){
            return;
        }
        Set<Object> sbillID = Arrays.stream(dataEntities).map(o -> o.getLong("sourcebillid")).collect(Collectors.toSet());
        DynamicObject[] loands = TmcDataServiceHelper.load("cfm_loanbill", "id,irr", new QFilter[]{new QFilter("id", "in", sbillID)});
        // Loan bills are keyed by primary key so each fee-share bill can find its source through
        // sourcebillid.
        Map<Object, DynamicObject> bondMap = Arrays.stream(loands).collect(Collectors.toMap(DataEntityBase::getPkValue, DynamicObject -> DynamicObject));
        for (DynamicObject bill : dataEntities) {
            Object sourceBillId = bill.get("sourcebillid");
            DynamicObject loand = bondMap.get(sourceBillId);
            if(ShareTypeEnum.isInterest(bill.getString("freesharetype"))){
                loand.set("irr",bill.get("irr"));
            }
        }
        this.setEntryToBill(dataEntities);
        SaveServiceHelper.save(loands);
    }

    private void setEntryToBill(DynamicObject[] datas) {
        List<DynamicObject> dataList = new ArrayList<>();
        List<Pair<Long, Long>> srcTarIds = new ArrayList<>(datas.length);
        for (DynamicObject data : datas) {
            DynamicObjectCollection entrys = data.getDynamicObjectCollection("entryentity");
            if (EmptyUtil.isNoEmpty(entrys)) {
                //第一条数据不用新增,直接complete
                DynamicObject entry = entrys.get(0);
                dataList.add(this.createBillFromEntry(entry, data));
                entrys.remove(entry);
            }
            //后面的数据需要批量生成
            long[] idsArr = DB.genLongIds(data.getDynamicObjectType().getAlias(), entrys.size());
            for (int i = 0; i < entrys.size(); i++) {
                DynamicObject entry = entrys.get(i);
                // Each clone copies the bill, already filled with the first period's values that
                // createBillFromEntry then overwrites, and gets a fresh id and an emptied entry
                // list.
                DynamicObject newBill = TmcDataServiceHelper.clone(data);
                newBill.set("id", idsArr[i]);
                newBill.getDynamicObjectCollection("entryentity").clear();
                dataList.add(this.createBillFromEntry(entry, newBill));
                // Only clones get a relation pair; the original bill is not added to srcTarIds.
                srcTarIds.add(Pair.of(data.getLong("sourcebillid"), newBill.getLong("id")));
            }
            // Clearing the entries means the original bill is saved without its schedule.
            entrys.clear();
        }
        if (srcTarIds.size() > 0) {
            TmcBotpHelper.batchSaveRelation("cfm_loanbill", "cfm_loanfeeshare", srcTarIds);
        }
        SaveServiceHelper.save(dataList.toArray(new DynamicObject[0]));
    }

    private DynamicObject createBillFromEntry(DynamicObject entry, DynamicObject data) {
        data.set("periodstartdate", entry.getDate("e_startdate"));
        data.set("periodenddate", entry.getDate("e_enddate"));
        data.set("accrualinterest", entry.getBigDecimal("e_accrualinterest"));
        data.set("payinterest", entry.getBigDecimal("e_payinterest"));
        data.set("shareamount", entry.getBigDecimal("e_shareamount"));
        data.set("adjustmentamount", entry.getBigDecimal("e_adjustmentamount"));
        data.set("actualamount", entry.getBigDecimal("e_actualamount"));
        data.set("day", entry.getInt("e_day"));
        return data;
    }
}

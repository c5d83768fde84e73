/*
 * Undoes a batch interest accrual bill during its unaudit operation, but only when the batch's
 * interest type is "preint". In that case the accrual bills referenced by its entry rows are
 * found, moved back from audited or submitted status and then deleted. The entry rows then lose
 * their links to them. process loops over the batches and calls doLoanPreInt before clearing the
 * rows, so the bill ids are still readable when the query runs. The delete call carries an "appid"
 * variable, which PreInterestBillDeleteService reads.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 只有预提时才能反审核，并删除预提利息单
 */
public class PreIntBillBathUnAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("interesttype");
        selector.add("entry");
        selector.add("intbillid");
        selector.add("intdetailnum");
        selector.add("inneracct");
        selector.add("operateType");
        selector.add("loannum");
        selector.add("sourceentryid");
        selector.add("startdate");
        selector.add("enddate");
        selector.add("status");
        selector.add("loantype");
        selector.add("datasource");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject batchPreIntBill : dataEntities) {
            DynamicObjectCollection entry = batchPreIntBill.getDynamicObjectCollection("entry");
            String interestType = batchPreIntBill.getString("interesttype");
            // 只有预提时才能反审核，并删除预提利息单
            if (StringUtils.equals(interestType, "preint")) {
                // Must run before the rows are cleared below, because it collects the bill ids
                // from each row's intbillid.
                doLoanPreInt(batchPreIntBill);
                // Every entry row is unlinked, including rows whose bill id was empty or whose
                // bill the query did not find.
                entry.forEach(row -> {
                    row.set("intbillid", null);
                    row.set("intdetailnum", null);
                    row.set("status", "");
                });
            }
        }
    }

    /**
     * 批量预提借款利息单反审核后，需要删除预提借款利息单
     *
     * @param batchPreIntBill
     */
    private void doLoanPreInt(DynamicObject batchPreIntBill) {
        DynamicObjectCollection entrys = batchPreIntBill.getDynamicObjectCollection("entry");
        // Rows with an empty intbillid are dropped; if none remain, nothing is queried or deleted,
        // and process still clears the rows.
        List<Long> preInstIds = entrys.stream().map(v -> v.getLong("intbillid")).filter(EmptyUtil::isNoEmpty).collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(preInstIds)) {
            String loanType = batchPreIntBill.getString("loantype");
            String datasource = batchPreIntBill.getString("datasource");
            // The right side of the pair, chosen by loan type and data source, names the accrual
            // bill entity used for the query and for every operation below.
            Pair<String, String> botpPairObj = BatchIntBillHelper.getPreIntBotpPair(loanType, datasource);
            String entityName = botpPairObj.getRight();
            DynamicObjectCollection preInterestBills = QueryServiceHelper.query(EntityMetadataCache.getDataEntityType(entityName).getName(),
                    "id,billstatus",
                    new QFilter[]{new QFilter("id", "in", preInstIds)});
            // Ids that match no stored bill are ignored; if none match, nothing is unaudited,
            // unsubmitted or deleted.
            if (EmptyUtil.isEmpty(preInterestBills)) {
                return;
            }
            // 已审核并可删除的借款利息单(借款利息单不同状态下进行反审核和删除操作)
            Object[] auditBillIds = preInterestBills.stream().filter(
                    v -> StringUtils.equals(v.getString("billstatus"), BillStatusEnum.AUDIT.getValue()))
                    .map(d -> d.get("id")).toArray();
            Object[] submitBillIds = preInterestBills.stream().filter(
                    v -> StringUtils.equals(v.getString("billstatus"), BillStatusEnum.SUBMIT.getValue()))
                    .map(d -> d.get("id")).toArray();
            // Example: if the query returns A audited, B submitted and C saved, A is unaudited and
            // B is unsubmitted, and then all three are passed to the delete below.
            if (EmptyUtil.isNoEmpty(auditBillIds)) {
                TmcOperateServiceHelper.execOperate("unaudit", entityName, auditBillIds, OperateOption.create());
            }
            if (EmptyUtil.isNoEmpty(submitBillIds)) {
                TmcOperateServiceHelper.execOperate("unsubmit", entityName, submitBillIds, OperateOption.create());
            }
            // 删除预提借款利息单
            Object[] preIntBillIds = preInterestBills.stream().map(d -> d.get("id")).toArray();
            // 加上appid 反审核会追溯先删除回单
            Map<String, String> opMap = getOperationVariable();
            // Uses the "appnumber" variable when present, otherwise "currbizappid"; the value goes
            // to the delete as "appid", which PreInterestBillDeleteService passes to
            // LoanBillHelper.autoUnRedWriteOff.
            String appId = Optional.ofNullable(opMap.get("appnumber")).orElseGet(() -> opMap.get("currbizappid"));
            OperateOption option = OperateOption.create();
            option.setVariableValue("appid", appId);
            TmcOperateServiceHelper.execOperate("delete", entityName, preIntBillIds, option);
        }

    }

}

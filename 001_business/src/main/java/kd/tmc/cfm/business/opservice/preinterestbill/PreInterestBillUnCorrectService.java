/*
 * Reverses a correction on accrued-interest bills: for each bill being un-corrected, it
 * recalculates the un-written-off amount and write-off status of the bill it corrected, saves
 * those bills, and then deletes the correcting bills. The update runs before the delete so the
 * correcting bills' amounts can still be read. Supplementary-interest bills in the current batch
 * are collected during the update and left out when the remaining supplementary interest is
 * totalled.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 计提利息单--反更正
 **/

public class PreInterestBillUnCorrectService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // The extra fields are added to the parent's selection so the update and delete steps can
        // read the link to the corrected bill, the operation type and both correction amounts.
        List<String> selector = super.getSelector();
        selector.add("writeoffpreintbillid");
        selector.add("operatetype");
        selector.add("supintamt");
        selector.add("writeoffamt");
        selector.add("contractbillno");
        selector.add("sourcebillid");
        selector.add("billstatus");
        selector.add("prestenddate");
        selector.add("prestartdate");
        selector.add("loanbillno");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        this.updateCorrectedPreInstBills(dataEntities);
        this.deleteCorrectPreInstBills(dataEntities);
    }

    // 更正的计提利息单，反写原计提记录
    private void updateCorrectedPreInstBills(DynamicObject[] dataEntities) {

        // Each entity carries the id of the bill it corrected; an empty batch yields no ids and
        // the method returns without loading anything.
        Object[] ids = Arrays.stream(dataEntities).map(v -> v.get("writeoffpreintbillid")).toArray();
        if (EmptyUtil.isEmpty(ids)) {
            return;
        }

        // The entity type is taken from the first entity, so every entity in the batch must share
        // one bill type, and the corrected bills are loaded from that same type.
        String entityName = dataEntities[0].getDynamicObjectType().getName();
        DynamicObject[] correctPreInstBills = TmcDataServiceHelper.load(entityName, "id,actpreinstamt,writeoffamt,writeoffstatus,nowriteoffamt", new QFilter[]{new QFilter("id", "in", ids)});
        // key=计提单ID，value计提单
        Map<Object, DynamicObject> dataMap = Arrays.stream(correctPreInstBills).collect(Collectors.toMap(DataEntityBase::getPkValue, Function.identity()));

        List<Object> supIntIds = new ArrayList<>();
        for (DynamicObject preIntBill : dataEntities) {
            // Entities whose corrected bill was not loaded are skipped. Two entities pointing at
            // the same bill update the same map instance, so their changes accumulate.
            DynamicObject correctPreInstBill = dataMap.get(preIntBill.get("writeoffpreintbillid"));
            if (EmptyUtil.isEmpty(correctPreInstBill)) {
                continue;
            }

            String operateType = preIntBill.getString("operatetype");
            BigDecimal oldNoWriteOffAmt = correctPreInstBill.getBigDecimal("nowriteoffamt");
            BigDecimal noWriteOffAmt;
            // Supplementary interest had raised the original's balance, so undoing it subtracts
            // supintamt; other correction types had written an amount off, so undoing adds
            // writeoffamt back. With nowriteoffamt 100, a supintamt of 20 gives 80 and a
            // writeoffamt of 30 gives 130.
            if (PreIntOperateTypeEnum.isSupInt(operateType)) {
                noWriteOffAmt = oldNoWriteOffAmt.subtract(preIntBill.getBigDecimal("supintamt"));
                // The id is added before setWriteOffStatus runs, so this bill is already excluded
                // from the supplementary total used for its own status.
                supIntIds.add(preIntBill.getPkValue());
            } else {
                noWriteOffAmt = oldNoWriteOffAmt.add(preIntBill.getBigDecimal("writeoffamt"));
            }
            correctPreInstBill.set("nowriteoffamt", noWriteOffAmt);
            this.setWriteOffStatus(correctPreInstBill, supIntIds);
        }

        // Every loaded bill is saved, including one whose amounts were not changed.
        if (EmptyUtil.isNoEmpty(correctPreInstBills)) {
            SaveServiceHelper.update(correctPreInstBills);
        }
    }

    // 删除更正计提利息单
    private void deleteCorrectPreInstBills(DynamicObject[] dataEntities) {
        // The status is set on the in-memory entities that are then passed to the platform delete
        // operation, so that operation sees them as saved.
        Arrays.stream(dataEntities).forEach(v -> v.set("billstatus", BillStatusEnum.SAVE.getValue()));
        String entityName = dataEntities[0].getDynamicObjectType().getName();
        TmcOperateServiceHelper.execOperate("delete", entityName, dataEntities, OperateOption.create());
    }

    // 设置计提利息单的核销状态
    private void setWriteOffStatus(DynamicObject correctPreInstBill, List<Object> supIntIds) {
        String writeOffStatus;
        BigDecimal noWriteOffAmt = correctPreInstBill.getBigDecimal("nowriteoffamt");
        BigDecimal actPreInstAmt = correctPreInstBill.getBigDecimal("actpreinstamt");
        // A balance of zero or less counts as fully written off. A balance below the accrued
        // amount counts as partly written off. Otherwise the balance is compared with the accrued
        // amount plus the remaining supplementary interest. Example: actpreinstamt 100,
        // nowriteoffamt 110, remaining supplementary 20 gives a total of 120; 110 is below 120, so
        // the bill is partly written off, while 120 or more gives not written off.
        if (noWriteOffAmt.compareTo(BigDecimal.ZERO) <= 0) {
            writeOffStatus = WriteOffStatusEnum.WRITEOFF.getValue();
        } else if (noWriteOffAmt.compareTo(actPreInstAmt) < 0) {
            writeOffStatus = WriteOffStatusEnum.PART_WRITEOFF.getValue();
        } else {
            actPreInstAmt = getActPreInstAmt(correctPreInstBill, supIntIds);
            writeOffStatus = noWriteOffAmt.compareTo(actPreInstAmt) < 0 ? WriteOffStatusEnum.PART_WRITEOFF.getValue() : WriteOffStatusEnum.NO_WRITEOFF.getValue();
        }
        correctPreInstBill.set("writeoffstatus", writeOffStatus);
    }

    /**
     * Adds to actpreinstamt the supintamt of every supplementary-interest correction bill of this
     * bill, except those in supIntIds, which are about to be deleted.
     */
    private BigDecimal getActPreInstAmt(DynamicObject correctPreInstBill, List<Object> supIntIds) {
        BigDecimal actPreInstAmt = correctPreInstBill.getBigDecimal("actpreinstamt");
        DynamicObject[] supIntBills = LoanBillHelper.getCorrectBills(correctPreInstBill.getPkValue(), PreIntOperateTypeEnum.SUPINT.getValue());
        if (EmptyUtil.isNoEmpty(supIntBills)) {
            BigDecimal totalSupInt = Arrays.stream(supIntBills)
                    .filter(v -> !supIntIds.contains(v.getPkValue()))
                    .map(v -> v.getBigDecimal("supintamt"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            actPreInstAmt = actPreInstAmt.add(totalSupInt);
        }
        return actPreInstAmt;
    }
}

/*
 * Reverses the write-off of interest accrual bills one batch at a time. process collects the
 * distinct batch ids of the selected bills, and unWriteOff handles each batch once. For a batch,
 * it reloads every cfm_interestbill row with that batch id and resets its charge amounts and
 * status. It then reads the cfm_instwriteoff_relation rows to learn which pre-interest bills and
 * amounts to reverse, and updates those bills through IntBillWriteOffHelper. Both sets of bills
 * are saved, and the batch's relation rows are deleted last.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.cfm.common.helper.IntBillWriteOffHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 利息计提单反核销
 */
public class InterestBillUnWriteOffService extends AbstractTmcBizOppService {
    private static Log logger = LogFactory.getLog(InterestBillUnWriteOffService.class);
    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        selectors.add("sourcebillid");
        selectors.add("billno");
        selectors.add("billstatus");
        selectors.add("repaymentid");
        selectors.add("actualinstamt");
        selectors.add("startinstdate");
        selectors.add("bechargeinstamt");
        selectors.add("afterchargeinstamt");
        selectors.add("endinstdate");
        selectors.add("org");
        selectors.add("settlestatus");
        selectors.add("writeoffdate");
        selectors.add("batchnoid");
        selectors.add("thischargeinstamt");
        selectors.add("writeoffstatus");
        return selectors;
    }

    /**
     *
     * @param interestBills
     * @throws KDException
     * 1、冲抵前、本次、冲抵后金额清零
     * 2、通过中间表关联回写预提利息单，考虑部分核销情况
     * 3、核销状态=未核销
     * 4、计提核销日期=空
     * 5、删除该批次号的中间表数据
     */
    @Override
    public void process(final DynamicObject[] interestBills) throws KDException {
        // Collected into a set, so a batch shared by several selected bills is reversed only once.
        Set<Long> batchNos = Arrays.stream(interestBills).map(o -> o.getLong("batchnoid")).collect(Collectors.toSet());
        logger.info("batchNos:" + batchNos);
        for (Long batchNo : batchNos) {
            unWriteOff(batchNo);
        }
    }

    /**
     * 反核销
     * @param batchNo 批次号
     */
    private void unWriteOff(Long batchNo) {
        // The same batch filter selects both the interest bills and the relation rows of this
        // batch.
        QFilter filter = new QFilter("batchnoid", "=", batchNo);
        // Reloads by batch id instead of using the selected objects, so every bill of the batch is
        // reset, including bills outside the selection.
        DynamicObject[] interestBills = TmcDataServiceHelper
                .load("cfm_interestbill", String.join(",", getSelector()), filter.toArray());

        // 回写计息单
        for (DynamicObject interestBill : interestBills) {
            // The before, this and after charge amounts all go to zero, and the write-off date is
            // cleared, which returns the bill to NO_WRITEOFF.
            interestBill.set("bechargeinstamt", BigDecimal.ZERO);
            interestBill.set("thischargeinstamt", BigDecimal.ZERO);
            interestBill.set("afterchargeinstamt", BigDecimal.ZERO);
            interestBill.set("writeoffstatus", WriteOffStatusEnum.NO_WRITEOFF.getValue());
            interestBill.set("writeoffdate", null);
        }

        DynamicObject[] relations = TmcDataServiceHelper
                .load("cfm_instwriteoff_relation", "preinstbillid,amount", new QFilter[]{filter});
        // The id list may hold the same pre-interest bill several times; the "in" filter still
        // loads each bill once.
        List ids = Arrays.stream(relations).map(v -> v.getLong("preinstbillid")).collect(Collectors.toList());
        filter = new QFilter("id", "in", ids);
        DynamicObject[] preInstBills = TmcDataServiceHelper.load("cfm_preinterestbill",
                "id,writeoffamt,actpreinstamt,writeoffamt,nowriteoffamt,writeoffstatus,batchnoid", new QFilter[]{filter});

        // Grouped by pre-interest bill, so a bill written off in several parts is reversed once
        // per relation row; for example, rows of 30 and 20 for one bill lead to two helper calls
        // with 30 and 20.
        Map<Long, List<DynamicObject>> relationsGroup =
                Arrays.stream(relations).collect(Collectors.groupingBy(v -> v.getLong("preinstbillid")));

        // 回写预提利息单
        for (DynamicObject preInstBill : preInstBills) {
            List<DynamicObject> relationList = relationsGroup.get(preInstBill.getLong("id"));
            for (DynamicObject relation : relationList) {
                // Each relation amount goes to the helper separately, with false as the third
                // argument, so partial write-offs recorded as separate rows are each handed back.
                IntBillWriteOffHelper.updatePreIntBill(preInstBill, relation.getBigDecimal("amount"), false);
            }
        }
        // Both saves are called before the relation rows are deleted, so the rows that linked this
        // batch are removed only after the reversed amounts have been written.
        SaveServiceHelper.save(preInstBills);
        SaveServiceHelper.save(interestBills);

        // 删除中间表数据
        logger.info("delete cfm_instwriteoff_relation");
        // The filter variable holds the id filter at this point, so it is rebuilt on the batch id
        // before the relation rows are deleted.
        filter = new QFilter("batchnoid", "=", batchNo);
        DeleteServiceHelper.delete("cfm_instwriteoff_relation", filter.toArray());
    }
}

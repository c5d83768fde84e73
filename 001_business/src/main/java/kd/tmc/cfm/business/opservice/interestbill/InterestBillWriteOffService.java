/*
 * Writes off interest accrual bills against audited pre-interest bills. process groups the
 * selected bills by loan bill number. For each group, autoWriteOffForWard first tops up earlier
 * written-off bills of that loan whose converted interest still exceeds what they were charged.
 * writeOff then offsets the selected bills in startinstdate order. Both paths use pre-interest
 * bills in prestartdate order through IntBillWriteOffHelper.writeOff with a batch id. Fully
 * written-off bills are dropped after each step, and the loop stops when none remain. Each
 * selected bill gets a new global batch id, which InterestBillUnWriteOffService later uses to
 * reverse it.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.constant.CfmBizConstant;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.cfm.common.helper.IntBillWriteOffHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 利息计提单核销状态为核销
 */
public class InterestBillWriteOffService extends AbstractTmcBizOppService {

    private static Log logger = LogFactory.getLog(InterestBillWriteOffService.class);

    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        selectors.add("sourcebillid");
        selectors.add("billno");
        selectors.add("billstatus");
        selectors.add("repaymentid");
        selectors.add("actualinstamt");
        selectors.add("startinstdate");
        selectors.add("bizdate");
        selectors.add("bechargeinstamt");
        selectors.add("afterchargeinstamt");
        selectors.add("endinstdate");
        selectors.add("confirmstatus");
        selectors.add("org");
        selectors.add("datasource");
        selectors.add("writeoffdate");
        selectors.add("loanbillno");
        selectors.add("batchnoid");
        selectors.add("thischargeinstamt");
        selectors.add("nowriteoffamt");
        selectors.add("convertintamt");
        return selectors;
    }

    /**
     * 按借款编号分组，先自动核销已核销但未冲抵完的利息计提单，
     * 再按计息起始日期从小到大依次用预提利息单的未核销金额冲抵本次冲抵金额。
     * @param interestBills
     * @throws KDException
     */
    @Override
    public void process(final DynamicObject[] interestBills) throws KDException {
        // 按借款编号分组
        Map<String, List<DynamicObject>> groupByLoanNo = Arrays.stream(interestBills).collect(Collectors.groupingBy(v -> v.getString("loanbillno")));
        // The top-up of earlier bills runs before the group's own write-off, so the open amounts
        // of already written-off bills take pre-interest amounts first.
        for (Map.Entry<String, List<DynamicObject>> entry : groupByLoanNo.entrySet()) {
            List<DynamicObject> g = entry.getValue();
            autoWriteOffForWard(entry.getKey());
            writeOff(g.toArray(new DynamicObject[g.size()]));
        }
    }

    /**
     *  按借款编号自动核销：
     *  按计息起始日期排序取出已核销但已转利息大于本次冲抵的利息计提单，
     *  依次用未核销或部分核销的预提利息单冲抵
     * @param loanBillNo
     */
    private void autoWriteOffForWard(String loanBillNo) {
        // Finds bills of this loan that are already written off but still have an open amount,
        // because convertintamt exceeds thischargeinstamt; they are loaded oldest startinstdate
        // first.
        QFilter filter = new QFilter("loanbillno", "=", loanBillNo);
        filter.and("writeoffstatus", "=", WriteOffStatusEnum.WRITEOFF.getValue());
        filter.and(QFilter.of("convertintamt > thischargeinstamt"));
        DynamicObject[] instBills = TmcDataServiceHelper.load("cfm_interestbill",
                "writeoffdate,convertintamt,loanbillno,actualinstamt," +
                        "writeoffstatus,writeoffdate," +
                        "batchnoid," +
                        "bechargeinstamt,thischargeinstamt,afterchargeinstamt", filter.toArray(), "startinstdate asc");
        // With no open written-off bills there is nothing to top up, and nothing is loaded or
        // saved.
        if (EmptyUtil.isEmpty(instBills)) {
            return;
        }

        // 按预提日期升序
        filter = new QFilter("loanbillno", "=", loanBillNo);
        // Only audited pre-interest bills of the accrual operation type with no or partial
        // write-off can still give an amount.
        filter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        filter.and("operatetype", "=", PreIntOperateTypeEnum.PREINT.getValue());
        filter.and("writeoffstatus", "in", new String[]{
                WriteOffStatusEnum.NO_WRITEOFF.getValue(), WriteOffStatusEnum.PART_WRITEOFF.getValue()});
        DynamicObject[] preInstBills = TmcDataServiceHelper.load("cfm_preinterestbill",
                "billno,currency,operatetype," +
                        "prestartdate,nowriteoffamt,writeoffstatus,writeoffamt,actpreinstamt", filter.toArray(), "prestartdate asc");
        if (EmptyUtil.isEmpty(preInstBills)) {
            return;
        }

        // Copied into a list so fully written-off bills can be dropped after each interest bill,
        // while the array preInstBills keeps every loaded bill for the final update.
        List<DynamicObject> preIntBills = Arrays.stream(preInstBills)
                .sorted(Comparator.comparing(o -> o.getDate("prestartdate")))
                .collect(Collectors.toList());
        for (final DynamicObject instBill : instBills) {

            BigDecimal thisChargeInstAmt = instBill.getBigDecimal("thischargeinstamt");
            BigDecimal convertIntAmt = instBill.getBigDecimal("convertintamt");
            // Open amount of this bill; for example, convertintamt 100 with thischargeinstamt 60
            // leaves 40.
            BigDecimal noWriteOffAmt = convertIntAmt.subtract(thisChargeInstAmt);
            BigDecimal totalPreIntBillAmt = IntBillWriteOffHelper.getTotalPreIntBillAmt(preInstBills);
            // Capped by what the pre-interest bills can still give; with an open 40 but only 25
            // available, 25 is written off and thischargeinstamt becomes 60 + 25 = 85.
            BigDecimal writeOffAmt = noWriteOffAmt.min(totalPreIntBillAmt);

            // bechargeinstamt is the sum of actpreinstamt over the pre-interest bills still in the
            // list; afterchargeinstamt is that sum less the new charge, floored at zero, so 120
            // against 85 gives 35.
            BigDecimal actPreInstAmt = preIntBills.stream().map(v -> v.getBigDecimal("actpreinstamt"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            instBill.set("bechargeinstamt", actPreInstAmt);
            instBill.set("thischargeinstamt", thisChargeInstAmt.add(writeOffAmt));
            instBill.set("writeoffdate", DateUtils.getCurrentDate());
            BigDecimal afterChargeInstAmt = actPreInstAmt.subtract(thisChargeInstAmt.add(writeOffAmt));
            instBill.set("afterchargeinstamt", afterChargeInstAmt.compareTo(BigDecimal.ZERO) > 0 ? afterChargeInstAmt : BigDecimal.ZERO);

            // 回写预提利息单
            long batchNoId = instBill.getLong("batchnoid");
            // Reuses the bill's existing batch id, so these extra amounts are reversed together
            // with its original write-off.
            IntBillWriteOffHelper.writeOff(preIntBills.toArray(new DynamicObject[0]), writeOffAmt, batchNoId);
            // Pre-interest bills whose status counts as complete write-off are dropped; when none
            // are left, the remaining interest bills stay untouched.
            preIntBills = preIntBills.stream().filter(v -> !WriteOffStatusEnum.isCompleteWriteOff(v.getString("writeoffstatus")))
                    .collect(Collectors.toList());
            if (EmptyUtil.isEmpty(preIntBills)) {
                break;
            }
        }
        // Both full arrays are updated, including any interest bills the loop never reached.
        SaveServiceHelper.update(instBills);
        SaveServiceHelper.update(preInstBills);
    }

    /**
     * 核销
     *
     * @param interestBills
     */
    private void writeOff(DynamicObject[] interestBills) {
        BigDecimal writeOffAmt;
        // When PREINTBILLIDS is present, the amount comes from the "writeoffamt" variable, which
        // must then be set and numeric; otherwise it is the sum of convertintamt over the group.
        if (getOperationVariable().containsKey(CfmBizConstant.PREINTBILLIDS)) {
            writeOffAmt = new BigDecimal(getOperationVariable().get("writeoffamt").toString());
        } else {
            writeOffAmt = Arrays.stream(interestBills).map(v -> v.getBigDecimal("convertintamt"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }

        List preIntBillIds = null;
        if (getOperationVariable().containsKey(CfmBizConstant.PREINTBILLIDS)) {
            // The pre-interest bill ids arrive as a JSON list string; without the variable, null
            // is passed to getPreIntBills.
            preIntBillIds = JSON.parseObject(getOperationVariable().get(CfmBizConstant.PREINTBILLIDS).toString(), List.class);
        }

        DynamicObject[] preInstBills = IntBillWriteOffHelper.getPreIntBills(interestBills, preIntBillIds);
        // Total amount the found pre-interest bills can still give, which the loop reduces bill by
        // bill.
        BigDecimal noWriteOffAmt = IntBillWriteOffHelper.getTotalPreIntBillAmt(preInstBills);

        List<DynamicObject> preIntBills = Arrays.stream(preInstBills)
                .sorted(Comparator.comparing(o -> o.getDate("prestartdate")))
                .collect(Collectors.toList());

        // Interest bills are charged oldest startinstdate first, so earlier periods use the
        // pre-interest amount first.
        List<DynamicObject> interestBillList = Arrays.stream(interestBills)
                .sorted(Comparator.comparing(o -> o.getDate("startinstdate"))).collect(Collectors.toList());
        for (DynamicObject interestBill : interestBillList) {

            // 生成批次号
            long batchNoId = DBServiceHelper.genGlobalLongId();

            // 更新核销状态、核销日期，回写核销批次号
            interestBill.set("writeoffstatus", WriteOffStatusEnum.WRITEOFF.getValue());
            interestBill.set("writeoffdate", DateUtils.getCurrentDate());
            interestBill.set("batchnoid", batchNoId);

            // bechargeinstamt records the available amount before this bill takes its share.
            interestBill.set("bechargeinstamt", noWriteOffAmt);
            BigDecimal intamt = interestBill.getBigDecimal("convertintamt");
            // convertintamt is used when EmptyUtil treats it as non-empty; otherwise actualinstamt
            // is used.
            intamt = EmptyUtil.isNoEmpty(intamt) ? intamt : interestBill.getBigDecimal("actualinstamt");
            // The smallest of the requested amount, the available amount and the bill's interest.
            // For example, with 150 requested, 120 available and interest of 80, the first bill
            // gets 80 and leaves 40. A next bill with interest of 50 then gets min(70, 40, 50) =
            // 40, and the loop stops.
            BigDecimal thisChargeInstAmt = writeOffAmt.min(noWriteOffAmt).min(intamt);

            interestBill.set("thischargeinstamt", thisChargeInstAmt);
            BigDecimal afterChargeInstAmt = noWriteOffAmt.subtract(thisChargeInstAmt);
            interestBill.set("afterchargeinstamt", afterChargeInstAmt.compareTo(BigDecimal.ZERO) > 0 ? afterChargeInstAmt : BigDecimal.ZERO);

            // 回写预提利息单
            IntBillWriteOffHelper.writeOff(preIntBills.toArray(new DynamicObject[0]), thisChargeInstAmt, batchNoId);

            writeOffAmt = writeOffAmt.subtract(thisChargeInstAmt);
            noWriteOffAmt = noWriteOffAmt.subtract(thisChargeInstAmt);
            preIntBills = preIntBills.stream().filter(v -> !WriteOffStatusEnum.isCompleteWriteOff(v.getString("writeoffstatus")))
                    .collect(Collectors.toList());
            // The loop stops once the request or the available amount reaches zero, or no
            // pre-interest bill is left; later bills in the list keep their previous status.
            if (writeOffAmt.compareTo(BigDecimal.ZERO) <= 0 || noWriteOffAmt.compareTo(BigDecimal.ZERO) <= 0 ||
                    EmptyUtil.isEmpty(preIntBills)) {
                break;
            }
        }
        // Nothing is saved when no pre-interest bills were found, so status changes made in the
        // loop are then not persisted.
        if (EmptyUtil.isNoEmpty(interestBills) && EmptyUtil.isNoEmpty(preInstBills)) {
            SaveServiceHelper.save(interestBills);
            SaveServiceHelper.save(preInstBills);

        }
    }
}

/*
 * Stand-in for the treasury base library's pay-bill write-back service. The pay bill's operations
 * (save, submit, pay, charge-back, delete, renote) hand their write-back parameters to writeBack:
 * beforePayBillWriteBack checks the batch, then for each parameter the source bill is loaded and
 * checked (save, submit, pay), then the operation's write-back runs. The pay bills of a source bill
 * are the cas_paybill whose entry.e_sourcebillid is the source bill, not in status G/F.
 */
package kd.tmc.fbp.service.paywriteback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public abstract class AbstractPayBillWriteBackService {

    /** Pay bills already handled in this batch by a reverse operation, per source bill. */
    private final Map<Long, Set<Long>> handled = new HashMap<>();

    protected abstract DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo);

    protected abstract Long getSourceBillCurrencyId(DynamicObject sourceBill);

    protected abstract BigDecimal getSourceBillPayAmount(DynamicObject sourceBill);

    public void writeBack(List<PayBillWriteBackParam> params) {
        handled.clear();
        if (!beforePayBillWriteBack(params)) {
            return;
        }
        List<DynamicObject> bills = new ArrayList<>(params.size());
        for (PayBillWriteBackParam param : params) {
            DynamicObject bill = getSourceBill(param.getPayBill());
            if (bill == null) {
                throw new KDBizException("付款单的源单" + param.getPayBill().getSourceBillId() + "不存在。");
            }
            bills.add(bill);
            switch (PayBillWriteBackOperateEnum.getByValue(param.getOperate())) {
                case SAVE: doSaveValidateExecute(param, bill); break;
                case SUBMIT: doSubmitValidateExecute(param, bill); break;
                case PAY: doPayValidateExecute(param, bill); break;
                default: break;
            }
        }
        for (int i = 0; i < params.size(); i++) {
            PayBillWriteBackParam param = params.get(i);
            DynamicObject bill = bills.get(i);
            switch (PayBillWriteBackOperateEnum.getByValue(param.getOperate())) {
                case SAVE: doSaveExecute(param, bill); break;
                case SUBMIT: doSubmitExecute(param, bill); break;
                case PAY: doPayExecute(param, bill); break;
                case CHARGEBACK: doChargebackExecute(param, bill); break;
                case DELETE: doDeleteExecute(param, bill); break;
                default: doRenoteExecute(param, bill); break;
            }
            if (!PayBillWriteBackOperateEnum.isValidate(param.getOperate())) {
                handled.computeIfAbsent(param.getPayBill().getSourceBillId(), k -> new HashSet<>())
                        .add(param.getPayBill().getPayBillId());
            }
        }
    }

    /** Every parameter must name a known operation, a pay bill and its source bill. */
    protected boolean beforePayBillWriteBack(List<PayBillWriteBackParam> writeBackParams) {
        if (writeBackParams == null || writeBackParams.isEmpty()) {
            throw new KDBizException("没有需要回写的付款单。");
        }
        for (PayBillWriteBackParam p : writeBackParams) {
            if (PayBillWriteBackOperateEnum.getByValue(p.getOperate()) == null) {
                throw new KDBizException("未知的付款单操作：" + p.getOperate());
            }
            if (p.getPayBill() == null || p.getPayBill().getSourceBillId() == null) {
                throw new KDBizException("付款单没有源单。");
            }
        }
        return true;
    }

    /** Currency must match the source bill's; the pay amount plus what other pay bills lock must not exceed what the source bill needs paid. */
    protected void doSaveValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        PayBillWriteBackParam.PayBillInfo payBill = param.getPayBill();
        Long currencyId = getSourceBillCurrencyId(sourceBill);
        if (payBill.getCurrencyId() != null && !payBill.getCurrencyId().equals(currencyId)) {
            throw new KDBizException(String.format("付款单%s的币种与源单%s的币种不一致。",
                    payBill.getPayBillNo(), sourceBill.getString("billno")));
        }
        if (payBill.getPayAmount() != null) {
            BigDecimal locked = getSourceBillLockPayAmount(sourceBill, payBill.getPayBillId());
            BigDecimal payable = getSourceBillPayAmount(sourceBill);
            if (locked.add(payBill.getPayAmount()).compareTo(payable) > 0) {
                throw new KDBizException(String.format("付款单%s的付款金额%s超过源单%s的剩余可付金额%s。",
                        payBill.getPayBillNo(), payBill.getPayAmount().toPlainString(), sourceBill.getString("billno"),
                        payable.subtract(locked).stripTrailingZeros().toPlainString()));
            }
        }
    }

    protected void doSubmitValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        doSaveValidateExecute(param, sourceBill);
    }

    protected void doPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        doSaveValidateExecute(param, sourceBill);
    }

    // The write-back steps: the base library has nothing of its own to write; the source bill's service does.
    protected void doSaveExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doSubmitExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doPayExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doChargebackExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doDeleteExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    protected void doRenoteExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
    }

    /** Pay bills of this batch already handled by a reverse operation for the same source bill (a new set). */
    protected Set<Long> getCachePayBillIds(PayBillWriteBackParam param) {
        return new HashSet<>(handled.getOrDefault(param.getPayBill().getSourceBillId(), new HashSet<>()));
    }

    /** The newest live pay bill of the source bill (id, billno), leaving out excludeIds; null when none. */
    protected DynamicObject getLatestPayBill(DynamicObject sourceBill, Set<Long> excludeIds) {
        return payBills(sourceBill, excludeIds, "id,billno").stream()
                .max(Comparator.comparingLong(p -> p.getLong("id"))).orElse(null);
    }

    /** Amount locked by the live pay bills of the source bill, leaving out excludePayBillId. */
    protected BigDecimal getSourceBillLockPayAmount(DynamicObject sourceBill, Long excludePayBillId) {
        Set<Long> exclude = new HashSet<>();
        if (excludePayBillId != null) {
            exclude.add(excludePayBillId);
        }
        return batchGetSourceBillLockPayAmount(sourceBill, exclude);
    }

    protected BigDecimal batchGetSourceBillLockPayAmount(DynamicObject sourceBill, Set<Long> excludeIds) {
        return payBills(sourceBill, excludeIds, "id,entry.e_sourcebillid,entry.e_actamt").stream()
                .filter(p -> sourceBill.getPkValue().toString().equals(p.getString("entry.e_sourcebillid")))
                .map(p -> p.getBigDecimal("entry.e_actamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private List<DynamicObject> payBills(DynamicObject sourceBill, Set<Long> excludeIds, String fields) {
        QFilter filter = new QFilter("entry.e_sourcebillid", "=", sourceBill.getPkValue())
                .and("billstatus", "not in", java.util.Arrays.asList("G", "F"));
        if (excludeIds != null && !excludeIds.isEmpty()) {
            filter = filter.and("id", "not in", excludeIds);
        }
        return new ArrayList<>(QueryServiceHelper.query("cas_paybill", fields, filter.toArray()));
    }

    /** Saves the written-back source bill in its own transaction. */
    protected void DBTxBizUpdate(DynamicObject sourceBill) {
        try (TXHandle tx = TX.requiresNew()) {
            SaveServiceHelper.update(new DynamicObject[]{sourceBill});
        }
    }
}

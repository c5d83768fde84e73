/*
 * Splits a syndicated loan's drawdown amount across the participating banks in banksyndicate_entry
 * and checks manual edits of each bank's share. A change to drawamount spreads it over the rows in
 * proportion to each row's undrawn amount. The rounding remainder goes to the MB role row, or else
 * is spread over the other rows in order. Guarantee rows tied to credit are then removed when the
 * referenced contract is not committed. Editing e_shareamount rejects values above the row's
 * undrawn amount or above the draw amount; an accepted value clears the row's credit and lets the
 * last row absorb the difference. The page-cache key e_shareamount marks a rollback in progress,
 * so restoring the old value is not checked again.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.SlBankRoleEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description: 银行借款提款单编辑，银团提款份额处理
 */
public class BankLoanBillEdit extends AbstractBillPlugIn {

    /**
     * 值改变
     *
     * @param e 打包事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        switch (propName) {
            case "drawamount":
                // 根据银团贷款参与行的未提款金额比例, 设置提款份额金额
                setShareAmount();
                break;
            case "e_shareamount":
                // 校验提款份额金额应小于等于未提款金额
                checkShareAmount(e);
                break;
        }
    }

    /**
     * 校验提款份额金额应小于等于未提款金额
     * @param e
     */
    private void checkShareAmount(PropertyChangedArgs e) {
        // 回退旧值时不再重复校验
        if (getPageCache().getAll().containsKey("e_shareamount")) {
            return;
        }

        int currIdx = getModel().getEntryCurrentRowIndex("banksyndicate_entry");
        DynamicObject rowEntity = getModel().getEntryRowEntity("banksyndicate_entry", currIdx);

        ChangeData[] changeSet = e.getChangeSet();
        BigDecimal oldValue = (BigDecimal) changeSet[0].getOldValue();
        BigDecimal newValue = (BigDecimal) changeSet[0].getNewValue();
        BigDecimal notDrawAmount = rowEntity.getBigDecimal("e_notdrawamount");
        BigDecimal drawAmount = (BigDecimal) getModel().getValue("drawamount");

        // A null new value skips the check. Example: row undrawn 500 and draw 300; a new value of
        // 400 exceeds the draw amount and is rejected.
        if (newValue != null && (newValue.compareTo(notDrawAmount) > 0 || newValue.compareTo(drawAmount) > 0)) {
            // The flag is set before the old value is restored and removed afterwards, so an
            // e_shareamount change handled during the rollback returns at the guard above.
            getPageCache().put("e_shareamount", "e_shareamount");
            rowEntity.set("e_shareamount", oldValue);
            getView().updateView("e_shareamount", currIdx);
            getView().showTipNotification(ResManager.loadKDString("提款份额金额不能大于银团可提款份额金额和提款金额。", "BankLoanBillEdit_0", "tmc-cfm-formplugin", new Object[0]));
            getPageCache().remove("e_shareamount");
            return;
        }
        // An accepted share changes the row's credit need, so its credit limit, currency and
        // amount are cleared.
        getModel().setValue("e_bankcreditlimit", null, currIdx);
        TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), getModel(), currIdx,"e_bankcreditcurrency", "e_bankcreditamt");
        int entryRowCount = getModel().getEntryRowCount("banksyndicate_entry");
        // 最后一行不处理; 单行不用处理; 不是最后一行
        if (currIdx != entryRowCount - 1 && entryRowCount >= 2) {
            DynamicObjectCollection entryEntitys = getModel().getEntryEntity("banksyndicate_entry");
            BigDecimal totalShareAmount = entryEntitys.stream().map(o -> o.getBigDecimal("e_shareamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
            // totalShareAmount的值可能比drawamount大
            if (drawAmount != null && drawAmount.compareTo(totalShareAmount) != 0) {
                BigDecimal subAmount = drawAmount.subtract(totalShareAmount);
                rowEntity = getModel().getEntryRowEntity("banksyndicate_entry", entryRowCount - 1);
                BigDecimal notDrawAmt = rowEntity.getBigDecimal("e_notdrawamount");
                BigDecimal shareAmount = rowEntity.getBigDecimal("e_shareamount").add(subAmount);

                if (shareAmount.compareTo(notDrawAmt) > 0) {
                    shareAmount = notDrawAmt;
                }
                if (shareAmount.compareTo(BigDecimal.ZERO) < 0) {
                    shareAmount = BigDecimal.ZERO;
                }
                rowEntity.set("e_shareamount", shareAmount);
                getView().updateView("e_shareamount", (entryRowCount - 1));
            }
        }
    }

    /**
     * 根据银团贷款参与行的未提款金额比例, 设置提款份额金额
     */
    private void setShareAmount() {

        // 只有银团贷款才处理
        if (!BizTypeEnum.SL.getValue().equals(getModel().getValue("loantype"))) {
            // Only the SL loan type is split.
            return;
        }

        // 银团参与行分录
        DynamicObjectCollection loanBillEntrys = getModel().getEntryEntity("banksyndicate_entry");

        BigDecimal notDrawAmount = (BigDecimal) getModel().getValue("notdrawamount");
        // An empty header undrawn amount stops here, before it would be used as a divisor. The
        // ratio below is drawamount divided by it at 18 decimals, where mode 4 is half-up; for
        // example, 300 of 1000 gives 0.3.
        if (EmptyUtil.isEmpty(notDrawAmount)) {
            return;
        }

        // 提款金额
        BigDecimal drawAmount = (BigDecimal) getModel().getValue("drawamount");

        // 提款金额占总的比例
        BigDecimal ratio = drawAmount.divide(notDrawAmount, 18, 4);

        // 精度
        DynamicObject currency = (DynamicObject) getModel().getValue("currency");
        // Shares are rounded to the currency's amtprecision, or to 2 decimals when no currency is
        // set.
        int amtPrecision = currency != null ? currency.getInt("amtprecision") : 2;

        BigDecimal totalAmount = BigDecimal.ZERO;
        for (DynamicObject loanBillEntryRow : loanBillEntrys) {
            // Every row's credit data is reset because each row's share is about to change.
            loanBillEntryRow.set("e_bankcreditlimit", null);
            loanBillEntryRow.set("e_bankcreditcurrency", null);
            loanBillEntryRow.set("e_bankcreditamt", BigDecimal.ZERO);
            // 统筹行的情况, 等于提款金额
            if (notDrawAmount.compareTo(loanBillEntryRow.getBigDecimal("e_notdrawamount")) == 0) {
                loanBillEntryRow.set("e_shareamount", drawAmount);
                totalAmount = totalAmount.add(drawAmount);
            } else {
                // 未提款金额 * 提款比例; 小数精度是币别的精度
                BigDecimal shareAmount = ratio.multiply(loanBillEntryRow.getBigDecimal("e_notdrawamount")).setScale(amtPrecision, RoundingMode.HALF_UP);
                // Example: a ratio of 0.3 and a row undrawn amount of 333.33 give 99.999, which
                // rounds half-up to 100.00.
                loanBillEntryRow.set("e_shareamount", shareAmount);
                totalAmount = totalAmount.add(shareAmount);
            }

        }

        // 补差, 确保提款金额和提款份额金额之和相等
        BigDecimal subAmount = drawAmount.subtract(totalAmount);
        // Only the first row with role MB takes the remainder. With no MB row, nothing is adjusted
        // and the shares may not sum to drawamount.
        DynamicObject mbEntry = loanBillEntrys.stream().filter(o -> "MB".equals(o.getString("e_bankrole"))).findFirst().orElse(null);
        if (mbEntry != null) {

            // 本行可提款余额
            BigDecimal mbAmount = mbEntry.getBigDecimal("e_notdrawamount");
            // The remainder is added to the MB share only when the MB undrawn amount is positive
            // and strictly greater than the adjusted share; otherwise setScaleAmount spreads it.
            BigDecimal shareAmt = mbEntry.getBigDecimal("e_shareamount").add(subAmount);

            // 本行可提款余额大于0且大于本行提款份额
            if (mbAmount.compareTo(BigDecimal.ZERO) > 0 && mbAmount.compareTo(shareAmt) > 0) {
                mbEntry.set("e_shareamount", shareAmt);
            } else {
                // 需要按顺序减
                setScaleAmount(loanBillEntrys, subAmount);
            }
        }

        // 更新提款份额数据
        getView().updateView("banksyndicate_entry");

        // 判断贷款合同是否占用
        DynamicObject loanContractBill = TmcDataServiceHelper.loadSingle("cfm_loancontractbill", new QFilter[]{new QFilter("billno", "=", this.getModel().getValue("contractbillno"))});
        // The contract is looked up by contractbillno. When its product factory is missing or
        // lacks isloancommit, every entry_gcontract row with gcreditguarantee set is deleted.
        if (EmptyUtil.isNoEmpty(loanContractBill)) {
            DynamicObject productFactory = loanContractBill.getDynamicObject("productfactory");
            boolean isContractOccupy = EmptyUtil.isNoEmpty(productFactory) && productFactory.getBoolean("isloancommit");
            if (!isContractOccupy) {
                // 删除授信抵质押的行
                List<Integer> removeIndexes = new ArrayList<>();
                for (int rowIdx = 0; rowIdx < getModel().getEntryRowCount("entry_gcontract"); rowIdx++) {
                    if ((Boolean) getModel().getValue("gcreditguarantee", rowIdx)) {
                        removeIndexes.add(rowIdx);
                    }
                }
                getView().getPageCache().put("isDeleteGuaranteeEntry", "yes");
                getModel().deleteEntryRows("entry_gcontract", removeIndexes.stream().mapToInt(i -> i).toArray());
            }

        }

    }

    /**
     * 需要按顺序减
     * @param loanBillEntrys 借款单信息
     * @param subAmount 剩余未分摊的份额
     */
    private void setScaleAmount(DynamicObjectCollection loanBillEntrys, BigDecimal subAmount) {

        // Walks the rows in order and skips MB. A zero or negative remainder is added in full to
        // the first row reached. A positive remainder fills each row up to its undrawn amount and
        // carries the rest on. Example: remainder 0.05, with headroom of 0.02 on row A and 0.10 on
        // row B; A gets +0.02 and B gets +0.03.
        for (DynamicObject loanBillEntry : loanBillEntrys) {
            if (EmptyUtil.isEmpty(subAmount)) {
                break;
            }
            // 过滤MB
            if (SlBankRoleEnum.isMb(loanBillEntry.getString("e_bankrole"))) {
                continue;
            }
            BigDecimal notAmount = loanBillEntry.getBigDecimal("e_notdrawamount");
            BigDecimal shareAmount = loanBillEntry.getBigDecimal("e_shareamount");
            BigDecimal eAmount = notAmount.subtract(shareAmount);
            if (subAmount.compareTo(BigDecimal.ZERO) <= 0 || eAmount.compareTo(subAmount) >= 0) {
                loanBillEntry.set("e_shareamount", shareAmount.add(subAmount));
                break;
            }

            // 可分摊
            subAmount = subAmount.subtract(eAmount);
            loanBillEntry.set("e_shareamount", shareAmount.add(eAmount));
        }

    }

}

/*
 * Keeps a bond contract's underwriter rows consistent with the issue amount in drawamount. New
 * rows default to a lead underwriter with book runner on the first row and joint underwriters
 * after it. Adding a row is refused while the issue amount is empty. Each row's ratio and amount
 * are kept in step: a change in one recomputes the other, and a new issue amount recomputes every
 * row's amount from its ratio. At most one row keeps the book runner flag when a user sets it.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 债券合同：承销商
 *
 */
public class LoanUnderwriterEdit extends AbstractBasePlugIn {


    @Override
    public void afterBindData(EventObject e) {
        // Marks the four underwriter entry fields as required input on the view.
        TmcViewInputHelper.registerMustInput(this.getView(), new String[]{"e_underwritertype", "e_underwriter", "e_underwriteratio", "e_underwriteamount"});
    }


    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        EntryProp entryProp = e.getEntryProp();
        if ("underwriter_entry".equals(entryProp.getName())) {
            // Only the first added row is read, so a multi-row add sets defaults for that row
            // alone.
            int rowIndex = e.getRowDataEntities()[0].getRowIndex();
            if (rowIndex == 0) {
                this.getModel().setValue("e_underwritertype", "lead", rowIndex);
                this.getModel().setValue("e_isbookrunner", true, rowIndex);
            } else {
                this.getModel().setValue("e_underwritertype", "joint", rowIndex);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // Without an issue amount no share can be derived, so adding an underwriter row is
            // cancelled with a tip.
            case "newentryw":
                BigDecimal publishAmt = (BigDecimal) this.getModel().getValue("drawamount");
                if (EmptyUtil.isEmpty(publishAmt)) {
                    this.getView().showTipNotification(ResManager.loadKDString("发行金额不能为空。", "BondLoanBillEdit_1", "tmc-cfm-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "e_underwriteratio":
            case "e_underwriteamount":
            case "e_isbookrunner":
                this.underwriteChgEvt(e);
                break;
            case "drawamount":
                this.amountChgEvt(e);
                break;
        }
    }

    /**
     * 描述: 发行金额改变事件，更新每个承销商对应的金额
     * @param: [e]
     * @return: void
     */
    private void amountChgEvt(PropertyChangedArgs e) {
        int row = this.getModel().getEntryRowCount("underwriter_entry");
        // beginInit suppresses change events while amounts are written in bulk, so
        // underwriteChgEvt does not fire per row; updateView then repaints the entry.
        this.getModel().beginInit();
        BigDecimal totalAmt = (BigDecimal) this.getModel().getValue("drawamount");
        if (totalAmt == null) {
            totalAmt = BigDecimal.ZERO;
        }
        for (int rowIndex = 0; rowIndex < row; rowIndex++) {
            BigDecimal ratio = (BigDecimal) this.getModel().getValue("e_underwriteratio", rowIndex);
            // The amount is ratio × issue amount ÷ 100 at 4 decimals, e.g. ratio 25 with 1000
            // issued gives 250.0000. A missing issue amount counts as zero.
            this.getModel().setValue("e_underwriteamount", ratio.multiply(totalAmt).divide(Constants.ONE_HUNDRED, 4, RoundingMode.HALF_UP), rowIndex);
        }
        this.getModel().endInit();
        this.getView().updateView("underwriter_entry");
    }

    /**
     * 描述: 承销比例和金额变化事件
     * @param: [e]
     * @return: void
     */
    private void underwriteChgEvt(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        int rowIndex = changeData[0].getRowIndex();
        BigDecimal totalAmt = (BigDecimal) this.getModel().getValue("drawamount");
        switch (key) {
            case "e_underwriteratio":
                // A zero or missing issue amount, or a cleared value, gives a zero counterpart
                // instead of dividing.
                if (totalAmt == null || newValue == null || totalAmt.compareTo(BigDecimal.ZERO) == 0) {
                    // Writing without a change event stops the ratio and amount handlers from
                    // triggering each other in a loop.
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "e_underwriteamount", BigDecimal.ZERO, rowIndex);
                } else {
                    BigDecimal underwriteAmt = totalAmt.multiply((BigDecimal) newValue).divide(Constants.ONE_HUNDRED, 4, RoundingMode.HALF_UP);
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "e_underwriteamount", underwriteAmt, rowIndex);
                }
                break;
            case "e_underwriteamount":
                if (totalAmt == null || newValue == null || totalAmt.compareTo(BigDecimal.ZERO) == 0) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "e_underwriteratio", BigDecimal.ZERO, rowIndex);
                } else {
                    // The quotient is rounded to 4 decimals before ×100, so the ratio keeps two
                    // decimal places, e.g. 100 of 300 gives 0.3333 → 33.3300.
                    BigDecimal underwriteRatio = ((BigDecimal) newValue).divide(totalAmt, 4, RoundingMode.HALF_UP).multiply(Constants.ONE_HUNDRED);
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "e_underwriteratio", underwriteRatio, rowIndex);
                }
                break;
            case "e_isbookrunner":
                boolean isBookrunner = (boolean) newValue;
                // Turning the flag on clears it on the first other row that has it and stops, so
                // one book runner remains if there was at most one before. Turning it off changes
                // nothing else.
                if (isBookrunner) {
                    int rc = this.getModel().getEntryRowCount("underwriter_entry");
                    for (int i = 0; i < rc; i++) {
                        boolean _isbookrunner = (boolean) this.getModel().getValue("e_isbookrunner", i);
                        if (_isbookrunner && i != rowIndex) {
                            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "e_isbookrunner", false, i);
                            break;
                        }
                    }
                }
                break;
        }
    }
}

/*
 * Keeps the underwriter rows of a contract in step with the header amount. The first added row
 * defaults to the lead bookrunner, and later rows default to joint. Editing a row's ratio
 * recomputes its amount, editing its amount recomputes its ratio, and changing the header amount
 * recomputes every row's amount from its ratio. Setting one row as bookrunner clears the flag on
 * another flagged row. These writes use setValWithoutPropChgEvt, so a computed value does not
 * re-enter propertyChanged and loop.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;

public class ContractUnderwriterEdit extends AbstractBasePlugIn {

    @Override
    public void afterBindData(EventObject e) {
        // Marks the four underwriter fields as mandatory on the view each time data is bound.
        TmcViewInputHelper.registerMustInput(this.getView(),
            "e_underwritertype", "e_underwriter",
            "e_underwriteratio", "e_underwriteamount");

    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        EntryProp entryProp = e.getEntryProp();
        if ("underwriter_entry".equals(entryProp.getName())) {
            // Only the first of the added rows is read. Row index 0 becomes the lead underwriter
            // and is flagged as bookrunner, and any later index becomes joint.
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
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "e_underwriteratio":
            case "e_underwriteamount":
            case "e_isbookrunner":
                underwriteChgEvt(e);
                break;
            case "amount":
                amountChgEvt();
                break;
            case "guarantee":
                guaranteePropChange(e);
                break;
            default:
                break;
        }

    }

    private void guaranteePropChange(PropertyChangedArgs e) {
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();

        // When the enum helper reports, from the new and old values, that the "all" choice was
        // selected, the guarantee field is rewritten to the full list of guarantee ways. This
        // write does not re-fire this handler.
        if (GuaranteeWayEnum.isAllNumValueSelect((String) newValue, (String)oldValue)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),
                    "guarantee", GuaranteeWayEnum.genAllGuaranteeWayNumValues());
        }
    }

    /**
     * 当额度发生变化时,更新承销明细-承销额度信息.
     */
    private void amountChgEvt() {
        int row = this.getModel().getEntryRowCount("underwriter_entry");
        // Row amounts are written between beginInit and endInit in init mode, and the grid is then
        // refreshed once with updateView. A missing header amount counts as zero, which makes
        // every row amount zero.
        this.getModel().beginInit();
        BigDecimal totalAmt = (BigDecimal) this.getModel().getValue("amount");
        if (totalAmt == null) {
            totalAmt = BigDecimal.ZERO;
        }
        for (int rowIndex = 0; rowIndex < row; rowIndex++) {
            BigDecimal ratio = (BigDecimal) this.getModel().getValue("e_underwriteratio",
                rowIndex);
            // The amount is ratio × total / 100. For example, a ratio of 30 on a total of
            // 1,000,000 gives 300,000.
            this.getModel().setValue("e_underwriteamount",
                ratio.multiply(totalAmt).divide(Constants.ONE_HUNDRED), rowIndex);
        }
        this.getModel().endInit();
        this.getView().updateView("underwriter_entry");
    }

    /**
     * 承销比例、承销额度、主承销商变动事件
     * @param e 主事件参数
     */
    private void underwriteChgEvt(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        int rowIndex = changeData[0].getRowIndex();
        // All three cases use the first change only. A null or zero header amount makes the
        // counterpart field zero instead of dividing by zero.
        BigDecimal totalAmt = (BigDecimal) this.getModel().getValue("amount");
        switch (key) {
            case "e_underwriteratio": {
                if (totalAmt == null || newValue == null || totalAmt.compareTo(BigDecimal.ZERO) == 0) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),
                        this.getModel(), "e_underwriteamount", BigDecimal.ZERO, rowIndex);
                 } else {
                    // The ratio is a percentage. For example, a total of 2,000,000 with a ratio of
                    // 15 gives an amount of 300,000.
                    BigDecimal underwriteAmt = totalAmt.multiply((BigDecimal) newValue).divide(Constants.ONE_HUNDRED);
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),
                        this.getModel(), "e_underwriteamount", underwriteAmt, rowIndex);
                }
                break;
            }
            case "e_underwriteamount":{
                if (totalAmt == null || newValue == null || totalAmt.compareTo(BigDecimal.ZERO) == 0) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),
                        this.getModel(), "e_underwriteratio", BigDecimal.ZERO, rowIndex);
                } else {
                    // The division is rounded HALF_UP to 4 decimals before scaling by 100. For
                    // example, 250,000 of 1,000,000 gives 0.2500 and then 25.0000, so the ratio
                    // keeps two decimals of percent.
                    BigDecimal underwriteRatio = ((BigDecimal) newValue)
                        .divide(totalAmt, 4, RoundingMode.HALF_UP).multiply(Constants.ONE_HUNDRED);
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),
                        this.getModel(), "e_underwriteratio", underwriteRatio, rowIndex);
                }
                break;
            }
            case "e_isbookrunner": {
                // Only setting the flag on is handled, and clearing it leaves the other rows as
                // they are. The loop stops after clearing the first other flagged row, which keeps
                // a single bookrunner as long as at most one row was flagged before.
                boolean isBookrunner = (boolean) newValue;
                if (isBookrunner) {
                    int rc = this.getModel().getEntryRowCount("underwriter_entry");
                    for (int i = 0; i < rc; i++) {
                        boolean otherIsBookrunner = (boolean)this.getModel().getValue("e_isbookrunner", i);
                        if (otherIsBookrunner) {
                            if (i != rowIndex) {
                                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),
                                    this.getModel(), "e_isbookrunner", Boolean.FALSE, i);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}

/*
 * Keeps each loan row's underwriter sub-entry in step with that row's issue amount. New
 * underwriter rows get a default type, and the first row is also marked bookrunner.
 * propertyChanged sends ratio, amount and bookrunner edits to underwriteChgEvt and drawamount
 * edits to amountChgEvt. A ratio edit recomputes that row's amount from the parent loan row's
 * drawamount, and an amount edit recomputes the ratio; both write the paired field through
 * TmcViewInputHelper.setValWithoutPropChgEvt. A drawamount change recomputes every underwriter
 * amount from its stored ratio.
 */
package kd.tmc.cfm.formplugin.initbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description: （融资主体）承销商信息
 */
public class InitBillLoanUnderwriterEdit extends AbstractBasePlugIn {

    @Override
    public void afterBindData(EventObject e) {
        // Flags type, underwriter, ratio and amount as must-input each time data is bound to the
        // view.
        TmcViewInputHelper.registerMustInput(this.getView(),
                new String[]{"e_underwritertype", "e_underwriter", "e_underwriteratio", "e_underwriteamount"});
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        EntryProp entryProp = e.getEntryProp();
        if("underwriter_entry".equals(entryProp.getName())) {
            // Only the first added row is read. Its parent index locates the loan row that owns
            // this sub-entry, and every write into the sub-entry needs both indexes.
            int rowIndex = e.getRowDataEntities()[0].getRowIndex();
            int parentRowIndex = e.getRowDataEntities()[0].getParentRowIndex();
            // Row 0 of a loan row's underwriter list defaults to lead underwriter and bookrunner.
            // Every later row defaults to joint and keeps its bookrunner flag as it is.
            if(rowIndex == 0) { // 如果是第一条数据
                this.getModel().setValue("e_underwritertype","lead",rowIndex, parentRowIndex);
                this.getModel().setValue("e_isbookrunner",true,rowIndex, parentRowIndex);
            } else {
                this.getModel().setValue("e_underwritertype","joint",rowIndex, parentRowIndex);
            }
        }
        
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Ratio, amount and bookrunner edits come from one underwriter row, while drawamount comes
        // from a loan row and affects all of its underwriters.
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
    
    // 发行总额变化，更新承销商金额
    private void amountChgEvt(PropertyChangedArgs e){
        // The count and the reads and writes below pass no parent row index, so they all address
        // the same underwriter_entry rows as the model currently sees them.
        int row = this.getModel().getEntryRowCount("underwriter_entry");
        // The writes are made between beginInit and endInit, and updateView afterwards refreshes
        // the underwriter grid with the new amounts.
        this.getModel().beginInit();
        // A cleared total counts as zero.
        BigDecimal totalAmt =(BigDecimal) e.getChangeSet()[0].getNewValue();
        if (totalAmt == null) {
            totalAmt = BigDecimal.ZERO;
        }
        for (int rowIndex = 0; rowIndex < row; rowIndex++) {
            //第row 个承销商的金额行
            BigDecimal ratio = (BigDecimal) this.getModel().getValue("e_underwriteratio", rowIndex);
            // The amount is ratio × total ÷ Constants.ONE_HUNDRED, kept at 4 decimals with
            // HALF_UP. For example, a raw result of 12.34565 is stored as 12.3457.
            this.getModel().setValue("e_underwriteamount",ratio.multiply(totalAmt).divide(Constants.ONE_HUNDRED, 4, RoundingMode.HALF_UP), rowIndex);
        }
        this.getModel().endInit();
        this.getView().updateView("underwriter_entry");
    }
    
    private void underwriteChgEvt(PropertyChangedArgs e){
        String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        int rowIndex = changeData[0].getRowIndex();
        // The changed row's entity type shows whether the edit came from the underwriter
        // sub-entry. Only then is the parent loan row looked up.
        String entityName = changeData[0].getDataEntity().getDynamicObjectType().getName();
        int parentRowIndex = changeData[0].getParentRowIndex();

        // 从分录的上下文中获取到提款分录的行索引值。影响承销比例或金额增加行索引
        BigDecimal totalAmt = BigDecimal.ZERO;
        if ("underwriter_entry".equals(entityName)) {
            // 提款分录。获取当前承销行所在提款行的发行总额
            DynamicObject currLoanEntry = this.getModel().getEntryRowEntity("loanentry", parentRowIndex);
            if(EmptyUtil.isNoEmpty(currLoanEntry)) {
                // Whatever drawamount holds is used as is; the branches below test totalAmt for
                // null as well as zero before using it.
                totalAmt = currLoanEntry.getBigDecimal("drawamount");
            }
        }
        
        switch (key) {
            case "e_underwriteratio":
                // 承销比例变化，金额随之变化
                if(totalAmt != null && newValue != null && totalAmt.compareTo(BigDecimal.ZERO) != 0) {
                    BigDecimal underwriteAmt = totalAmt.multiply((BigDecimal) newValue).divide(
                            Constants.ONE_HUNDRED, 4, RoundingMode.HALF_UP);
                    // Written through setValWithoutPropChgEvt, which its name says sets the value
                    // without a property-change event, so the derived amount is not fed back into
                    // the ratio case.
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),
                            "e_underwriteamount", underwriteAmt, rowIndex, parentRowIndex);
                } else{
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),
                            "e_underwriteamount", BigDecimal.ZERO, rowIndex, parentRowIndex);
                }
                break;
            case "e_underwriteamount":
                // 承销金额变化，比例随之变化
                if(totalAmt != null && newValue != null && totalAmt.compareTo(BigDecimal.ZERO) != 0){
                    // The code divides first at 4 decimals and then scales, so the ratio keeps
                    // only the precision left after that rounding. For example, an amount of 1
                    // against a total of 3 gives 0.3333 before the multiply.
                    BigDecimal underwriteRatio = ((BigDecimal) newValue)
                            .divide(totalAmt, 4, RoundingMode.HALF_UP)
                            .multiply(Constants.ONE_HUNDRED);
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),
                            "e_underwriteratio", underwriteRatio, rowIndex, parentRowIndex);
                } else{
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),
                            "e_underwriteratio", BigDecimal.ZERO, rowIndex, parentRowIndex);
                }
                
                break;
            case "e_isbookrunner":
                // 如果设置为主承销商，需要把其他的置为 false。因为一个提款行只能有一个主承销商
                boolean isBookrunner = (Boolean) newValue;
                if (isBookrunner) {
                    int rowCount = this.getModel().getEntryRowCount("underwriter_entry");
                    for (int i = 0; i < rowCount; i++) {
                        boolean rowIsBookrunner = (Boolean) this.getModel().getValue("e_isbookrunner", i, parentRowIndex);
                        if(rowIsBookrunner && i != rowIndex){ // 不是当前行，但是主承销商为true
                            // 把该行的主承销商置为 false
                            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),
                                    "e_isbookrunner", false, i, parentRowIndex);
                            break;
                        }
                    }
                }
                break;
        }

    }
}

/*
 * Keeps the fee detail rows ("loan_feedetail") of each loan or issuance row in step with their
 * inputs. Fee fields carry an "l" prefix, and each change is sent to a handler, most of which are
 * inherited. A change to a loan row's drawamount recomputes the fee amount or fee rate of every
 * fee row under it.
 */
package kd.tmc.cfm.formplugin.initbill;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 贷款/发行的费用信息
 */
public class InitBillLoanFeeInfoEdit extends AbsInitBillFeeInfoEdit{

    /**
     * Prefixed onto base fee property names, so "feeamt" becomes "lfeeamt".
     */
    private final static String PREFIX_L = "l";

    /** 最大值9999999999999.999999（13位整数，6位小数）*/
    private final static BigDecimal MAX_FEE = new BigDecimal("9999999999999.999999");

    /** 最小值0*/
    private final static BigDecimal MIN_FEE = BigDecimal.ZERO;

    @Override
    String getFeeProp(String srcFeeProp) {
        return PREFIX_L + srcFeeProp;
    }

    @Override
    String getFeeEntryProp() {
        return "loan_feedetail";
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // For fee fields this is the fee row; for drawamount it is the loan row index.
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        int parentRowIndex = e.getChangeSet()[0].getParentRowIndex();
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (propertyName) {
            case "lfeescheme":// 费用类型变更事件
                feeSchemeChgEvt(parentRowIndex, rowIndex, (DynamicObject) newValue);
                break;
            case "lfeeoppunit":// 费用发生企业变更事件
                oppUnitChgEvt(rowIndex, (DynamicObject) newValue);
                break;
            case "lfeeoppunittype":// 费用发生企业类型变更事件
                //清空实体
                getModel().setValue("lfeeoppunittext", null, rowIndex);
                //清空金融账户和金融机构
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "lfeeoppacctbank", null, rowIndex);
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "lfeeoppbebank", null, rowIndex);
                break;
            case "lfeerate":// 费用费率变更事件
            case "lfeeamt":// 费用金额变更事件
            case "lexcrate":// 汇率变更事件
                amtCalChgEvt(parentRowIndex, rowIndex, propertyName);
                break;
            case "drawamount":// 本次发行/放款金额
                drawAmtCalChgEvt(rowIndex, (BigDecimal) newValue);
                break;
            case "lfeecurrency":// 费用币种变更事件
                currencyChgEvt(parentRowIndex, rowIndex);
                break;
        }
    }

    /**
     * The rate takes precedence over the amount, and rows with neither are skipped. Values are
     * written without property-change events, so the lfeerate and lfeeamt handlers don't run
     * again.
     */
    private void drawAmtCalChgEvt(int rowIndex, BigDecimal bizAmt) {
        DynamicObject loanInfo = getModel().getEntryRowEntity("loanentry", rowIndex);
        DynamicObjectCollection entrys = loanInfo.getDynamicObjectCollection("loan_feedetail");
        for (int i = 0; i < entrys.size(); i++) {
            DynamicObject entry = entrys.get(i);
            BigDecimal lFeeRate = entry.getBigDecimal("lfeerate");
            BigDecimal lFeeAmt = entry.getBigDecimal("lfeeamt");
            if (EmptyUtil.isEmpty(lFeeRate) && EmptyUtil.isEmpty(lFeeAmt)) {
                continue;
            }
            if (EmptyUtil.isNoEmpty(lFeeRate)) {
                //如果有费率，则根据业务金额和费率计算费用金额
                BigDecimal feeAmt = bizAmt.multiply(lFeeRate.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP));
                // Both bounds are inclusive. A result outside them shows a tip and leaves the old
                // fee amount unchanged.
                if (MIN_FEE.compareTo(feeAmt) <= 0 && MAX_FEE.compareTo(feeAmt) >= 0) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "lfeeamt", feeAmt, i);
                } else {
                    getView().showTipNotification(ResManager.loadResFormat("费用金额超出范围。", "AbsInitBillFeeInfoEdit_4", "tmc-cfm-formplugin"));
                }
            } else if (bizAmt.compareTo(BigDecimal.ZERO) != 0) {
                //如果没有费率，但是有费用金额，那么就要根据费用金额和业务金额重新计算费率（业务金额为0时无法计算）
                BigDecimal rateAmt = lFeeAmt.multiply(Constants.ONE_HUNDRED).divide(bizAmt, 6, RoundingMode.HALF_UP);
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "lfeerate", rateAmt, i);
            }
        }
    }

}

/*
 * For loan bills that pass isFreeRate, this service delegates the rate adjustment list rewrite to
 * RateAdjustHelper; the filter ignores param, so it runs on every write-back type and on re-saves
 * alike.
 */
package kd.tmc.cfm.common.service.writeback;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.helper.RateAdjustHelper;

/**
 * 协议利率支持0的提款单，反写利率调整列表
 */
public class LoanBillRateAdjustFreeRateWriteService extends AbstractLoanBillWriteService {

    @Override
    public void doWrite(DynamicObject loanBill, LoanWriteParam param) {
        logger.info("协议利率支持0利率调整, param: {}", param);
        // 反写协议利率支持0的利率调整列表
        RateAdjustHelper.updateRateAdjustList(loanBill);
    }

    @Override
    public boolean doFiter(DynamicObject loanBill, LoanWriteParam param) {
        return isFreeRate(loanBill);
    }

}

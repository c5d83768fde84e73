/*
 * When a pre-interest bill is saved or deleted, or the loan bill is re-saved, this service
 * recomputes the loan bill's last accrued interest end date. If the main org takes part in red
 * write-off, it reads the latest instenddate from the most recently audited, confirmed
 * pay-interest bill. Unless the org also auto red writes off, it fetches the pre-interest end date
 * from the base class. Both dates go to setEndPreInstDate, which is not shown here, and that call
 * decides the final field value.
 */
package kd.tmc.cfm.common.service.writeback;

import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.IntBillWriteOffHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 利息预提单保存和删除时，反写提款单的上一预提结息日
 */
public class LoanBillPreIntBillWriteService extends AbstractLoanBillWriteService {

    /**
     * These are the fields loaded for each interest bill; only the entries' instenddate is read
     * below.
     */
    private static final String INST_BILL_SELECT_PROPS = "afterchargeinstamt,bizdate,endinstdate,instenddate";

    @Override
    public void doWrite(DynamicObject loanBill, LoanWriteParam param) {
        logger.info("利息预提单保存和删除反写提款单上一预提结息日, param:{}", param);
        Date instEndDate = null;
        Long orgId = getLoanMainOrgId(loanBill);
        boolean isRedWriteOffParam = false;
        boolean isAutoRedWriteOffParam = false;
        // With no main org both flags stay false, so no interest bill is read and the pre-interest
        // date is always fetched.
        if (EmptyUtil.isNoEmpty(orgId)) {
            // 是否参与红冲
            isRedWriteOffParam = IntBillWriteOffHelper.isRedWriteOffParam(orgId);
            // 是否自动红冲
            isAutoRedWriteOffParam = IntBillWriteOffHelper.isAutoRedWriteOffParam(orgId);
        }
        if (isRedWriteOffParam) {
            QFilter interestStatusFilter = new QFilter("billstatus"
                    , "=", BillStatusEnum.AUDIT.getValue())
                    .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
            QFilter instbillctgFilter = new QFilter("instbillctg", "=", InterestbillctgEnum.PAYINTERST.getValue());
            QFilter sourceBillIdFilter = new QFilter("sourcebillid", "=", loanBill.getPkValue());
            DynamicObject[] interestBills = TmcDataServiceHelper.load("cfm_interestbill"
                    , INST_BILL_SELECT_PROPS, new QFilter[]{sourceBillIdFilter, instbillctgFilter, interestStatusFilter}, "auditdate  desc");
            if (EmptyUtil.isNoEmpty(interestBills)) {
                // This takes the latest non-empty instenddate across that bill's entries. It stays
                // null when the bill has no entries or none has a date.
                instEndDate = interestBills[0].getDynamicObjectCollection("entrys").stream()
                        .map(v -> v.getDate("instenddate"))
                        .filter(v -> EmptyUtil.isNoEmpty(v))
                        .max(Comparator.naturalOrder()).orElse(null);
            }
        }
        // Under auto red write-off the pre-interest date is passed as null, so only the interest
        // bill's date, if any, is left.
        Date preInstEndDate = isAutoRedWriteOffParam ? null : getPreInstEndDate(loanBill);
        logger.info("提款单{}对应的自动红冲参数为{}", loanBill.getPkValue(), isAutoRedWriteOffParam);
        // 设置截止时间
        setEndPreInstDate(loanBill, preInstEndDate, instEndDate);
    }

    @Override
    public boolean doFiter(DynamicObject loanBill, LoanWriteParam param) {
        return param.isReSaveLoan()
                || LoanWBTypeEnum.PREINTEREST == param.getLoanWBType();
    }
}

/*
 * Reverses the effects of fund interest accrual bills as they are deleted, skipping each bill for
 * which LoanBillHelper.isCorrectPreIntBill returns true. In process, the remaining bills go
 * through LoanBillHelper.autoUnRedWriteOff with the caller's "appid" variable. In beforeCommit,
 * their source bill's accrual state is written back through LoanWriteBackHelper.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 *  删除的是正常预提利息单时 更新回单预提状态
 */
public class PreInterestBillDeleteService extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        List<String> ias = super.getSelector();
        ias.add("sourcebillid");
        ias.add("billstatus");
        ias.add("prestenddate");
        ias.add("prestartdate");
        ias.add("operatetype");
        return ias;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // 删除单据时。自动反红冲删除回单
        String currBillAppId = Optional.ofNullable(getOperationVariable().get("appid")).orElse("");
        for (DynamicObject preInstBill : dataEntities) {
            if (LoanBillHelper.isCorrectPreIntBill(preInstBill)) {
                continue;
            }
            LoanBillHelper.autoUnRedWriteOff(preInstBill,currBillAppId);
        }
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        // 更新回单预提状态
        for (DynamicObject preInterestEntity : dataEntities) {
            if (LoanBillHelper.isCorrectPreIntBill(preInterestEntity)) {
                continue;
            }
            // The source bill is found through sourcebillid, which getSelector adds to the loaded
            // fields.
            LoanWriteBackHelper.writeBack(preInterestEntity.getLong("sourcebillid"), LoanWBTypeEnum.PREINTEREST);
        }

    }


}

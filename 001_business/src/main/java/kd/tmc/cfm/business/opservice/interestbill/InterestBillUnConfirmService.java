/*
 * Reverses the confirmation of interest accrual bills. process clears the confirmation info on
 * every selected bill and saves all of them in one call. beforeCommit then writes interest back to
 * each bill's source loan bill. Unlike the unaudit service, it does this for every bill, whatever
 * its lender or interest category.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 利息计提单反确认服务
 */
public class InterestBillUnConfirmService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        selectors.add("sourcebillid");
        selectors.add("billno");
        selectors.add("billstatus");
        selectors.add("repaymentid");
        selectors.add("actualinstamt");
        selectors.add("endinstdate");
        selectors.add("instbillctg");
        selectors.add("confirmstatus");
        selectors.add("confirmer");
        selectors.add("confirmtime");
        selectors.add("datasource");
        selectors.add("settlestatus");
        selectors.add("calcoverint");
        return selectors;
    }

    /**
     * 更新单据的确认状态，确认人，确认时间；清除关联字段
     *
     * @param dataEntities
     * @throws KDException
     */
    @Override
    public void process(final DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject interestEntity : dataEntities) {
            BusinessHelper.clearConfirmInfo(interestEntity);
        }
        // Saved as one batch after the loop, so every cleared bill is persisted before
        // beforeCommit runs the write-back.
        SaveServiceHelper.save(dataEntities);
    }

    @Override
    public void beforeCommit(final DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject interestEntity : dataEntities) {
            // Each bill triggers its own write-back, so two bills with the same source loan bill
            // write back to it twice.
            Long sourcebillid = interestEntity.getLong("sourcebillid");
            LoanWriteBackHelper.writeBack(sourcebillid, LoanWBTypeEnum.INTEREST);
        }
    }

}

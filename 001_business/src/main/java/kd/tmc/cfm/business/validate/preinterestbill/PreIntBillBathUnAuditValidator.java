/*
 * Rejects unaudit of pre-interest bills with an entry row that a pending reversal bill points at,
 * or that is already flagged as interest-settled or reversed. The entry ids of all selected bills
 * are gathered into one list, so that a single load finds reversal-type ifm_intbill_batch_pre
 * bills whose rows reference them. The same list is then refilled with the source entry ids those
 * reversal bills hold, and each bill's rows are checked against it. The loop breaks at the first
 * offending row, so each bill gets at most one message. The whole check is skipped when the
 * operation option carries operatebycurrent.
 */
package kd.tmc.cfm.business.validate.preinterestbill;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * @description 预提计提利息-反审核服务端校验器
 */
public class PreIntBillBathUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entry");
        selector.add("isinterest");
        selector.add("isreverse");
        selector.add("intdetailnum");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

        // When the operation option has an operatebycurrent variable, validate returns at once and
        // no bill gets an error.
        if (this.getOption().containsVariable("operatebycurrent")) {
            return;
        }

        List<Object> entryIdList = new ArrayList<>(16);
        for (ExtendedDataEntity entity : dataEntity) {
            DynamicObjectCollection entrys = entity.getDataEntity().getDynamicObjectCollection("entry");
            entryIdList.addAll(entrys.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        // Only entry and entry.sourceentryid are loaded, because only the source entry ids are
        // read from the reversal bills.
        DynamicObject[] reverseBills = TmcDataServiceHelper.load("ifm_intbill_batch_pre", "entry,entry.sourceentryid", new QFilter[]{
                new QFilter("entry.sourceentryid", "in", entryIdList),
                new QFilter("operatetype", "=", PreIntOperateTypeEnum.REVERSEINT.getValue())
        });
        // The list is cleared and reused. From here on it holds the source entry ids that the
        // reversal bills point at, not the selected bills' own entry ids.
        entryIdList.clear();
        for (DynamicObject reverseBill : reverseBills) {
            DynamicObjectCollection entrys = reverseBill.getDynamicObjectCollection("entry");
            entryIdList.addAll(entrys.stream().map(row -> row.get("sourceentryid")).collect(Collectors.toList()));
        }
        for (ExtendedDataEntity entity : dataEntity) {
            DynamicObject preIntBill = entity.getDataEntity();
            for (DynamicObject entry : preIntBill.getDynamicObjectCollection("entry")) {
                // The reversal check comes before the flag check on each row, and the first
                // offending row decides the message. Example: with rows r1 (isinterest true) and
                // r2 (referenced by a reversal), r1 stops the loop with the status message and r2
                // is never reached.
                if (entryIdList.contains(entry.getPkValue())) {
                    this.addErrorMessage(entity, String.format(ResManager.loadKDString("预提利息单%s存在在途的冲销预提单据，请先处理后再操作。", "PreIntBillBathUnAuditValidator_1", "tmc-cfm-business"), entry.getString("intdetailnum")));
                    break;
                }
                // A row flagged as interest-settled or reversed means the bill's details have
                // moved on, so unaudit is refused.
                if (entry.getBoolean("isinterest") || entry.getBoolean("isreverse")) {
                    this.addErrorMessage(entity, ResManager.loadKDString("单据内明细记录状态已经发生变化，不能反审核。", "PreIntBillBathUnAuditValidator_0", "tmc-cfm-business"));
                    break;
                }
            }
        }
    }
}

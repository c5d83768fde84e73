/*
 * Blocks the operation on a bill while any cas_recbill pushed down from it has a billstatus other
 * than G. For each bill, TmcBotpHelper supplies the ids of the linked cas_recbill targets, and one
 * query returns the bill numbers of those not at G. Those numbers are joined into a single
 * message. Bills with no such targets are skipped.
 */
package kd.tmc.cfm.business.validate.bill;

import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class Push2RecBillValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(final ExtendedDataEntity[] dataEntitys) throws KDBizException {
        //校验下推的收款单中是否存在单据状态不为G的单据
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject bill = dataEntity.getDataEntity();
            String entityName = bill.getDataEntityType().getName();//单据entity
            // The bill's own entity name and id serve as the source side of the push relation.
            Long[] targetBillIds = TmcBotpHelper.getTargetBillIds(entityName, bill.getLong("id"), "cas_recbill");

            // 若没下推收款单，跳过
            if (EmptyUtil.isEmpty(targetBillIds)) {
                continue;
            }

            // For example, two targets where only one is not at G give a message naming just that
            // bill number.
            QFilter filter = new QFilter("id", "in", targetBillIds).and("billstatus", "!=", "G");
            DynamicObjectCollection paybills =
                QueryServiceHelper.query("cas_recbill", "billno", filter.toArray());
            if (!paybills.isEmpty()) {
                String billnos =
                    paybills.stream().map(p -> p.getString("billno")).collect(Collectors.joining(","));
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2RecValidator_0.loadKDString(billnos));
            }
        }
    }
}

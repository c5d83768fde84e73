/*
 * Blocks the operation on a bill while any ifm_bizdealbill pushed down from it has a
 * businessstatus other than D. For each bill, TmcBotpHelper supplies the ids of the linked
 * ifm_bizdealbill targets, and one query returns the bill numbers of those not at D. Those numbers
 * are joined into a single message. Bills with no such targets are skipped.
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

public class Push2BizDealValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(final ExtendedDataEntity[] dataEntitys) throws KDBizException {
        //校验下推的融资业务处理单中是否存在业务状态不为D的单据
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject bill = dataEntity.getDataEntity();
            String entityName = bill.getDataEntityType().getName();//单据entity
            // The bill's own entity name and id serve as the source side of the push relation.
            Long[] targetBillIds = TmcBotpHelper.getTargetBillIds(entityName, bill.getLong("id"), "ifm_bizdealbill");

            // 若没下推融资业务处理单，跳过
            if (EmptyUtil.isEmpty(targetBillIds)) {
                continue;
            }

            // For example, three targets where two are not at D give one message naming those two,
            // joined with commas.
            QFilter filter = new QFilter("id", "in", targetBillIds).and("businessstatus", "!=", "D");
            DynamicObjectCollection paybills =
                QueryServiceHelper.query("ifm_bizdealbill", "billno", filter.toArray());
            if (!paybills.isEmpty()) {
                String billnos =
                    paybills.stream().map(p -> p.getString("billno")).collect(Collectors.joining(","));
                addErrorMessage(dataEntity, CfmBusinessResourceEnum.Push2BizDealValidator_1.loadKDString(billnos));
            }
        }

    }
}

/*
 * Decides whether each loan bill may take a scheduled interest-rate reset. The bill's datasource
 * picks a resource object from BizResourceFactory, and that object supplies the text of every
 * failure message, so the same checks report wording that fits where the bill came from. A bill
 * must be audited, must not have a closed-out draw type and must use floating interest; each
 * failed condition adds its own message.
 */
package kd.tmc.cfm.business.validate.loanbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;

/**
 * @Description:定时利率重置校验器
 */
public class ScheduleRateResetValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Appends to the parent's list, so the base fields stay selected along with these.
        List<String> selector = super.getSelector();
        // 审核态
        selector.add("billstatus");
        // 来源单据类型
        selector.add("datasource");
        // 单据ID
        selector.add("id");
        // 来源单据ID
        selector.add("sourcebillid");
        // 本次提款类型
        selector.add("drawtype");
        // 计息方式
        selector.add("interesttype");
        return selector;
    }
    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity entity : dataEntity) {
            DynamicObject data = entity.getDataEntity();
            // 单据来源
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(data.getString("datasource"));
            // 非审核状态
            if (!BillStatusEnum.AUDIT.getValue().equals(data.getString("billstatus"))) {
                // Calls equals on the AUDIT constant's value, so a null status fails the check
                // instead of throwing.
                this.addErrorMessage(entity, bizResource.getUnRateAdjustByStatusOp());
            }

            // 本次提款类型为结平
            if (DrawTypeEnum.isCloseout(data.getString("drawtype"))) {
                // Closed-out draws are rejected even when the bill is audited and floating.
                this.addErrorMessage(entity, bizResource.getUnRateAdjustByDrawTypeOp());
            }

            // 计息方式非浮动利率
            if (!InterestTypeEnum.isFloat(data.getString("interesttype"))) {
                // Any interest type that isFloat does not accept fails the bill here.
                this.addErrorMessage(entity, bizResource.getUnRateAdjustByInterestTypeOp());
            }
        }
    }
}

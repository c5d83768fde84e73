/*
 * Reverses the audit of interest bills. process clears each bill's confirmation data, choosing the
 * "back" variant when the operation variable "back" is set. When the creditor type is the
 * settlement center, it also resets the settlement-center fields. For bills whose write-off status
 * is WRITEOFF, it then starts a separate "unwriteoff" operation. beforeCommit afterwards writes
 * interest back to the source loan bill, but only for out-of-group lenders or pre-paid interest
 * categories.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 利息单反审核 server
 */
public class InterestBillUnAuditService extends AbstractTmcBizOppService {
    private static Log logger = LogFactory.getLog(InterestBillUnAuditService.class);

    @Override
    public List<String> getSelector() {
        // Extends the base selector list with every field that process, beforeCommit and
        // autoUnWriteOff read or set, so the operation loads them.
        List<String> selectors = super.getSelector();
        selectors.add("sourcebillid");
        selectors.add("billno");
        selectors.add("billstatus");
        selectors.add("repaymentid");
        selectors.add("actualinstamt");
        selectors.add("endinstdate");
        selectors.add("instbillctg");
        selectors.add("confirmstatus");
        selectors.add("lendernature");
        selectors.add("confirmer");
        selectors.add("confirmtime");
        selectors.add("creditortype");
        selectors.add("datasource");
        selectors.add("settlestatus");
        selectors.add("datasource");
        selectors.add("creditortype");
        selectors.add("debtortype");
        selectors.add("creditorg");
        selectors.add("org");
        selectors.add("writeoffstatus");
        selectors.add("bankcheckflag");
        selectors.add("bitbackinfo");
        selectors.add("calcoverint");
        selectors.add("isrelcash");
        selectors.add("eassrcid");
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
            // An absent or empty "back" variable means a plain unaudit; any non-empty value
            // switches to the back variant of clearing confirmation data.
            if (EmptyUtil.isEmpty(this.getOperationVariable().get("back"))) {
                BusinessHelper.clearConfirmInfoForUnAudit(interestEntity);
            } else {
                BusinessHelper.clearConfirmInfoForBack(interestEntity);
            }
            /**
             * 结算中心：利息计提单清空“结算中心处理状态”和“回传信息”；
             * 其他单据“结算中心处理状态”修改为新建，清空银行对账标识。
             */
            String creditorType = interestEntity.getString("creditortype");
            // Bills whose creditor type is not the settlement center keep their settlement status,
            // bank check flag and returned information untouched.
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                String entityName = interestEntity.getDataEntityType().getName();
                // Only entities named cfm_interestbill get an empty settlestatus and a null
                // bitbackinfo; any other entity type using this service is set to ADDNEW and loses
                // its bank check flag instead.
                if ("cfm_interestbill".equals(entityName)) {
                    interestEntity.set("settlestatus", "");
                    interestEntity.set("bitbackinfo", null);
                } else {
                    interestEntity.set("settlestatus", SettleCenterStatusEnum.ADDNEW.getValue());
                    interestEntity.set("bankcheckflag", null);
                }
            }

            // 自动反核销
            autoUnWriteOff(interestEntity);
        }
    }

    @Override
    public void beforeCommit(final DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject interestEntity : dataEntities) {
            // 集团外单位借款 || 预提利息
            if (BusinessHelper.isOutGroup(interestEntity)
                    || LoanBillHelper.isPrePayint(interestEntity.getString("instbillctg"))) {
                // sourcebillid identifies the loan bill whose interest figures are written back;
                // other bills skip the write-back entirely.
                Long sourcebillid = interestEntity.getLong("sourcebillid");
                LoanWriteBackHelper.writeBack(sourcebillid, LoanWBTypeEnum.INTEREST);
            }
        }
    }

    /**
     * Starts a separate "unwriteoff" operation on the same entity type for this one bill, and only
     * when its status equals WRITEOFF; bills in any other write-off status are left as they are.
     */
    private void autoUnWriteOff(DynamicObject intBill) {
        String writeOffStatus = intBill.getString("writeoffstatus");
        if (StringUtils.equals(WriteOffStatusEnum.WRITEOFF.getValue(), writeOffStatus)) {
            String entityName = intBill.getDynamicObjectType().getName();
            OperateOption option = OperateOption.create();
            // The "back" variable is passed to the nested unwriteoff operation so that operation
            // can tell it was started from here.
            option.setVariableValue("back", "back");
            TmcOperateServiceHelper.execOperate("unwriteoff", entityName, new Object[]{intBill.getPkValue()}, option);
        }
    }
}

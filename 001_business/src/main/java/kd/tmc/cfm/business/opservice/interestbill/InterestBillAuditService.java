/*
 * Audits interest bills. process puts each bill in the waiting-for-confirmation state. When the
 * creditor is a settlement center it only sets settlestatus, SUBMIT for cfm_interestbill and
 * ACCEPT for other entities; otherwise it runs InterestServiceHelper.confirmProcess if
 * isAutoConfirm holds. beforeCommit applies the same creditor and isAutoConfirm tests to write
 * back the source loan bill and write off the financing account, so both phases depend on the
 * operation variables repayAutoConfirm and settleinfo.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.InterestServiceHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description :利息计息单审核业务服务
 */
public class InterestBillAuditService extends AbstractTmcBizOppService {

    private static Log logger = LogFactory.getLog(InterestBillAuditService.class);

    @Override
    public List<String> getSelector() {
        List<String> ias = super.getSelector();
        // The shared audit selector is merged with the fields that this class and the helpers it
        // calls read.
        ias.addAll(InterestServiceHelper.getAuditSelector());
        ias.add("creditortype");
        ias.add("settlestatus");
        ias.add("instbillctg");
        ias.add("sourcebillid");
        ias.add("datasource");
        ias.add("creditortype");
        ias.add("creditorg");
        ias.add("org");
        ias.add("loanbillno");
        ias.add("combineinst");
        ias.add("repaymentid");
        ias.add("isrelcash");
        ias.add("eassrcid");
        ias.add("bankcheckflag");
        ias.add("convertintamt");
        return ias;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        // 更新确认状态
        for (DynamicObject intBill : dataEntities) {
            // The waiting status is set before any auto-confirmation, so only bills that pass
            // isAutoConfirm go on to confirmProcess and the rest stay waiting.
            intBill.set("confirmstatus", ConfirmStatusEnum.WAITCONFIRM.getValue());
            String creditorType = intBill.getString("creditortype");
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                //如果是结算中心，则需要将结算中心处理状态修改为发送
                String entityName = intBill.getDataEntityType().getName();
                // Settlement-center bills are never auto-confirmed here; their settle status
                // depends only on the entity name.
                if ("cfm_interestbill".equals(entityName)) {
                    intBill.set("settlestatus", SettleCenterStatusEnum.SUBMIT.getValue());
                } else {
                    intBill.set("settlestatus", SettleCenterStatusEnum.ACCEPT.getValue());
                }
            } else {
                if (isAutoConfirm(intBill)){
                    InterestServiceHelper.confirmProcess(intBill);
                }
            }

        }

    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject intBill : dataEntities) {
            String creditorType = intBill.getString("creditortype");
            // Settlement-center bills skip write-back and write-off, matching process, which did
            // not confirm them.
            if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                if (isAutoConfirm(intBill)){
                    // 放款单反写
                    LoanWriteBackHelper.writeBack(Long.valueOf(intBill.getLong("sourcebillid")), LoanWBTypeEnum.INTEREST);

                    //自动冲销融资账户
                    String settleInfoStr = getOperationVariable().get("settleinfo");
                    // settleinfo is passed on exactly as read from the operation variables.
                    LoanBillHelper.autoWriteOff(intBill, settleInfoStr);
                }
            }
        }
    }

    /**
     * 获取repayAutoConfirm标记执行确认，或直接执行业务中的确认部分
     * @param intBill
     * @return
     */
    private boolean isAutoConfirm(DynamicObject intBill) {
        // Logged on every call, and a bill that reaches beforeCommit is tested twice: once in
        // process and once in beforeCommit.
        String repayAutoConfirm = getOperationVariable().get("repayAutoConfirm");
        logger.info("repayAutoConfirm:" + repayAutoConfirm);
        //还息单、共享放款自动
        String instBillCtg = intBill.getString("instbillctg");
        // Because && binds tighter than ||, each line adds one alternative. Interest-payment bills
        // follow BusinessHelper.isAutoConfirm. Principal-and-interest bills auto-confirm when
        // repayAutoConfirm is "true", or when it is empty and that same check holds. Prepayment
        // categories always do. For example, a principal-and-interest bill with repayAutoConfirm
        // "false" is not auto-confirmed unless isPrePayint accepts its category.
        boolean autoConfirm = InterestbillctgEnum.PAYINTERST.getValue().equals(instBillCtg) && BusinessHelper.isAutoConfirm(intBill);
        //还本付息，直接调用
        autoConfirm = autoConfirm || InterestbillctgEnum.PAYPRINANDINTE.getValue().equals(instBillCtg) && "true".equals(repayAutoConfirm);
        //还本付息，按组织配置
        autoConfirm = autoConfirm || InterestbillctgEnum.PAYPRINANDINTE.getValue().equals(instBillCtg) && EmptyUtil.isEmpty(repayAutoConfirm) && BusinessHelper.isAutoConfirm(intBill);
        //提前还款
        autoConfirm = autoConfirm || LoanBillHelper.isPrePayint(instBillCtg);
        return autoConfirm;
    }

}

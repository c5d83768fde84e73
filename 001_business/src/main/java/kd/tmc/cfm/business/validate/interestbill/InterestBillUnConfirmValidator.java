/*
 * Validates cancelling the confirmation of interest bills. Unless the operation came from a
 * repayment, each bill first gets the pay/receive-party check. It then gets one of three outcomes:
 * an error for an initialized bill, an error when its contract was ended by hand and is closed, or
 * the helper's unconfirm checks, whose pairs become errors or warnings.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.InterestValidateHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 付息单取消确认校验器
 */
public class InterestBillUnConfirmValidator  extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("instbillctg");//付息类型
        sic.add("loanbillno");//借款合同号
        sic.add("sourcebillid");//源头单据id
        sic.add("repaymentid");//还款单id
        sic.add("id");//单据id
        sic.add("billstatus");//单据状态
        sic.add("isinit");//是否初始化
        sic.add("lendernature");//放款单据性质
        sic.add("datasource");//数据来源
        sic.add("confirmstatus");//确认状态
        sic.add("datasource");
        sic.add("creditortype");//收息方类型
        sic.add("debtortype");//付息方类型
        sic.add("contractbillno");//合同单号
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Only the exact string "true" skips all checks. A missing variable defaults to "false".
        String repaymentFlag = getOption().getVariableValue("repaymentFlag","false");
        if("true".equals(repaymentFlag)){
            //还款单过来的，不校验
            return;
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 付息方和收息方有银企联还款单时，不允许反确认付息单
            validatePayCorAndInt(dataEntity);

            DynamicObject interestBill = dataEntity.getDataEntity();
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(interestBill.getString("datasource"));
            if (interestBill.getBoolean("isinit")) {
                addErrorMessage(dataEntity, bizResource.getUnConfirmInitData());
            } else {
                String contractBillNo = interestBill.getString("contractbillno");
                // Loads the contract whose billno equals the bill's contractbillno, reading only
                // the fields the condition below needs.
                DynamicObject contractBill = TmcDataServiceHelper.loadSingle("cfm_loancontractbill", "id,billno,ishandend,contractstatus", new QFilter("billno","=",contractBillNo).toArray());
                // All three conditions must hold: the contract exists, it was ended by hand, and
                // it has closed status. A contract ended by hand but not closed, or no contract at
                // all, falls through to the helper checks.
                if (EmptyUtil.isNoEmpty(contractBill) && contractBill.getBoolean("ishandend") && LoanContractStatusEnum.CLOSED.getValue().equals(contractBill.getString("contractstatus"))) {
                    // 手工结束的合同不让再操作
                    String contractNum = contractBill.getString("billno");
                    addErrorMessage(dataEntity,String.format(bizResource.getIbUnOpContractByHandEnd(),contractNum));
                }else {
                    // The false flag is passed to the helper as is. Its pairs become errors when
                    // the left side is "error" and warnings otherwise.
                    List<Pair<String,String>> results = InterestValidateHelper.validateOnUnConfirm(dataEntity.getDataEntity(),false);
                    for (Pair<String, String> p : results) {
                        addMessage(dataEntity,p.getRight(),"error".equals(p.getLeft()) ? ErrorLevel.Error : ErrorLevel.Warning);
                    }
                }
            }
        }
    }

    /**
     * @Description 付息方和收息方有银企联还款单时，不允许反确认付息单
      */
    private void validatePayCorAndInt(ExtendedDataEntity dataEntity) {
        String dataSource = dataEntity.getDataEntity().getString("datasource");
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
        // The message resource is chosen by data source, and the error is added only when the
        // helper returns false.
        if (!InterestValidateHelper.checkPayCorAndInt(dataEntity))
            addErrorMessage(dataEntity,bizResource.getIbUnConfirmPayIntBill());
    }
}

/*
 * Saves repayment bills by preparing common field values and then running a chain of batch
 * handlers that the constructor builds from an initial-data handler, an ISC-sourced handler and an
 * auto handler. The chain's shared parameter wraps the operation variables and operation result.
 * setHandleParam creates it once, and both process and beforeCommit call setHandleParam, so
 * whichever step runs first supplies it. process passes the prepared bills to the chain, and
 * beforeCommit runs the chain's pre-commit step on the same bills.
 */
package kd.tmc.cfm.business.opservice.repaymentbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.business.opservice.repaymentbill.save.RepaymentBillSaveAutoHandler;
import kd.tmc.cfm.business.opservice.repaymentbill.save.RepaymentBillSaveByInitHandler;
import kd.tmc.cfm.business.opservice.repaymentbill.save.RepaymentBillSaveFromIscHandler;
import kd.tmc.cfm.business.opservice.repaymentbill.save.RepaymentBillSaveParam;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmSecondFieldDevHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.opservice.common.chain.BusinessBatchHandler;
import kd.tmc.fbp.business.opservice.common.chain.BusinessBatchHandlerChain;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;

/**
 * 还款保存服务
 *
 */
public class RepaymentBillSaveService extends AbstractTmcBizOppService {

    /**
     * One chain per service instance; its handlers and handle parameter are reused for every call
     * on that instance.
     */
    private BusinessBatchHandlerChain handlerChain = null;

    public RepaymentBillSaveService() {
        handlerChain = new BusinessBatchHandlerChain();
        handlerChain.addHandler(new BusinessBatchHandler[]{new RepaymentBillSaveByInitHandler()})
                .addHandler(new BusinessBatchHandler[]{new RepaymentBillSaveFromIscHandler()})
                .addHandler(new BusinessBatchHandler[]{new RepaymentBillSaveAutoHandler()});
    }

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("amount");
        sic.add("org");
        sic.add("creditorg");
        sic.add("textdebtor");
        sic.add("textcreditor");
        sic.add("returnreason");
        sic.add("debtortype");
        sic.add("debtor");
        sic.add("creditor");
        sic.add("creditortype");
        sic.add("lendernature");
        sic.add("loantype");
        sic.add("loaneracctbank");
        sic.add("accountbank");
        sic.add("loans");
        sic.add("e_repayamount");
        sic.add("e_ispayinst");
        sic.add("registorg");
        sic.add("bizdate");
        sic.add("datasource");
        sic.add("productfactory");
        sic.add("e_loanbill");
        sic.add("e_notrepayamount");
        sic.add("e_actintamt");
        sic.add("e_calintamt");
        sic.add("auto");
        sic.add("isrelcash");
        sic.add("needpayamt");
        sic.add("lockpayamt");
        sic.add("issuretyrepay");
        sic.add(String.join(".", "entry_surety", "suretyrepayamt"));
        return sic;
    }

    private void setHandleParam() {
        // The null check builds the parameter only on first use; later calls keep it, together
        // with the operation variables and result it captured then.
        if (handlerChain.getHandleParam() == null) {
            handlerChain.setHandleParam(new BusinessHandleParam(new RepaymentBillSaveParam(this.getOperationVariable(), this.getOperationResult()),null));
        }
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        setHandleParam();
        // 处理一下统一标准的参数
        CfmBillCommonHelper.setNeedSaveFieldValue(dataEntities);
        for(DynamicObject dataEntity : dataEntities)
        {
            //处理二开字段 方便后面业务处理
            CfmSecondFieldDevHelper.dealTarBillSecondDev(dataEntity, operationVariable);
            // Called for each bill after its second-development fields have been applied.
            CfmBillCommonHelper.setNeedPayAmt(dataEntity);
        }
        // The chain is given the whole batch at once, not one bill at a time.
        handlerChain.doProcess(dataEntities);

    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        setHandleParam();
        // Ensures the parameter exists even if beforeCommit is the first step to run on this
        // instance.
        handlerChain.doBeforeCommit(dataEntities);
    }
}

/*
 * Saves interest bills through a chain of batch handlers. process marks the fields to save, runs
 * the chain's process step on all bills, then writes back to the repayment records; beforeCommit
 * runs the chain's before-commit step. The chain is built once per service instance in the
 * constructor from InterestBillSaveInitHandler, InterestBillSaveFromIscHandler and
 * InterestBillSaveByHbfxHandler, added in that order. All handlers share one parameter object that
 * holds the operation variables and result.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.business.opservice.interestbill.save.InterestBillSaveByHbfxHandler;
import kd.tmc.cfm.business.opservice.interestbill.save.InterestBillSaveFromIscHandler;
import kd.tmc.cfm.business.opservice.interestbill.save.InterestBillSaveInitHandler;
import kd.tmc.cfm.business.opservice.interestbill.save.InterestBillSaveParam;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.InterestServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.opservice.common.chain.BusinessBatchHandler;
import kd.tmc.fbp.business.opservice.common.chain.BusinessBatchHandlerChain;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;

/**
 * @Description: 借款利息计息单保存业务服务
 */
public class InterestBillSaveService extends AbstractTmcBizOppService {

    /**
     * Holds the handlers for the life of this service object, together with the parameter that
     * setHandleParam stores in it.
     */
    private BusinessBatchHandlerChain handlerChain = null;

    public InterestBillSaveService() {
        this.handlerChain = new BusinessBatchHandlerChain();
        this.handlerChain.addHandler(
                        new BusinessBatchHandler[]{new InterestBillSaveInitHandler()})
                .addHandler(new BusinessBatchHandler[]{new InterestBillSaveFromIscHandler()})
                .addHandler(new BusinessBatchHandler[]{new InterestBillSaveByHbfxHandler()});
    }

    @Override
    public List<String> getSelector() {
        // Lists both header fields and entry fields so that the handlers and writeBackRePayment
        // can read them on the loaded bills.
        List<String> ias = super.getSelector();
        ias.add("repaymentid");
        ias.add("predictinstamt");
        ias.add("actualinstamt");
        ias.add("bizdate");
        ias.add("instbillctg");
        ias.add("billstatus");
        ias.add("endinstdate");
        ias.add("sourcebillid");
        ias.add("entrys");
        ias.add("inststartdate");
        ias.add("instenddate");
        ias.add("instdays");
        ias.add("instprincipalamt");
        ias.add("rate");
        ias.add("ratetrandays");
        ias.add("instamt");
        ias.add("instctg");
        ias.add("startinstdate");
        ias.add("datasource");
        ias.add("org");
        ias.add("settlestatus");
        ias.add("creditorg");
        ias.add("registorg");
        ias.add("textcreditor");
        ias.add("textdebtor");
        ias.add("textdebtor");
        ias.add("creditor");
        ias.add("creditortype");
        ias.add("debtortype");
        ias.add("loantype");
        ias.add("debtor");
        ias.add("productfactory");
        ias.add("loaneracctbank");
        ias.add("lendernature");
        ias.add("slentryentity");
        ias.add("s_bank");
        ias.add("s_loanbillno");
        ias.add("s_repayinst");
        ias.add("s_convertintamt");
        ias.add("currency");
        return ias;
    }

    private void setHandleParam() {
        // The parameter is created only once: later calls keep the first one, so the operation
        // variables and result captured then are what every handler sees in both phases.
        if (this.handlerChain.getHandleParam() == null) {
            this.handlerChain.setHandleParam(new BusinessHandleParam(new InterestBillSaveParam(this.getOperationVariable(), this.getOperationResult()), null));
        }
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        // 设置处理参数
        this.setHandleParam();
        // 设置需要保存的字段
        CfmBillCommonHelper.setNeedSaveFieldValue(dataEntities);
        // 执行责任链
        this.handlerChain.doProcess(dataEntities);
        // Runs after the whole chain, so the repayment write-back sees the values the handlers
        // set.
        InterestServiceHelper.writeBackRePayment(dataEntities);
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        super.beforeCommit(dataEntities);
        // Creates the parameter only if process has not already done so; otherwise nothing
        // changes.
        this.setHandleParam();
        this.handlerChain.doBeforeCommit(dataEntities);
    }

}

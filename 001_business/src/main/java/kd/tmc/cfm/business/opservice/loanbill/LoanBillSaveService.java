/*
 * Saves loan bills through a chain of five batch handlers built in the constructor. The chain is
 * called in beforeProcess, process and beforeCommit. Each of those phases first makes sure the
 * chain holds a LoanBillSaveParam that wraps this operation's variables and result. Before the
 * chain runs, beforeProcess handles no-term info on the extended entities. Before the chain runs,
 * process fills the field values that need saving and clears rate fields that do not apply to the
 * bill's interest type.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDException;
import kd.tmc.cfm.business.opservice.loanbill.save.LoanBillSaveByBondHandler;
import kd.tmc.cfm.business.opservice.loanbill.save.LoanBillSaveByFlHandler;
import kd.tmc.cfm.business.opservice.loanbill.save.LoanBillSaveByInitHandler;
import kd.tmc.cfm.business.opservice.loanbill.save.LoanBillSaveFromIscHandler;
import kd.tmc.cfm.business.opservice.loanbill.save.LoanBillSaveHandler;
import kd.tmc.cfm.business.opservice.loanbill.save.LoanBillSaveParam;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.opservice.common.chain.BusinessBatchHandler;
import kd.tmc.fbp.business.opservice.common.chain.BusinessBatchHandlerChain;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;
import kd.tmc.fbp.common.enums.InterestTypeEnum;

/**
 * @description 贷款单保存服务类
 */
public class LoanBillSaveService extends AbstractTmcBizOppService {

    /**
     * Built once for each service instance; the handle parameter is attached later by
     * setHandleParam.
     */
    private BusinessBatchHandlerChain handlerChain = null;

    public LoanBillSaveService() {

        handlerChain = new BusinessBatchHandlerChain();
        // Handlers are registered in this order: LoanBillSaveHandler, LoanBillSaveByBondHandler,
        // LoanBillSaveByInitHandler, LoanBillSaveFromIscHandler, LoanBillSaveByFlHandler.
        handlerChain
          .addHandler(new BusinessBatchHandler[]{new LoanBillSaveHandler()})
          .addHandler(new BusinessBatchHandler[]{new LoanBillSaveByBondHandler()})
          .addHandler(new BusinessBatchHandler[]{new LoanBillSaveByInitHandler()})
          .addHandler(new BusinessBatchHandler[]{new LoanBillSaveFromIscHandler()})
          .addHandler(new BusinessBatchHandler[]{new LoanBillSaveByFlHandler()});
    }

    @Override
    public List<String> getSelector() {
        // A new list without the base selector; this service loads only the header,
        // underwriter_entry and repayplan_entry fields listed here.
        List<String> sic = new ArrayList<>(20);
        sic.add("notrepayamount");
        sic.add("amount");
        sic.add("billstatus");
        sic.add("drawamount");
        sic.add("bizdate");
        sic.add("startintdate");
        sic.add("receivedate");
        sic.add("expiredate");
        sic.add("loanrate");
        sic.add("accountbank");
        sic.add("repayamount");
        sic.add("payinterestamount");
        sic.add("endpreinstdate");
        sic.add("initendpreinstdate");
        sic.add("renewalexpiredate");
        sic.add("overduedate");
        sic.add("interesttype");
        sic.add("ratetype");
        sic.add("ratedeadline");
        sic.add("ratesign");
        sic.add("ratefloatpoint");
        sic.add("rateadjuststyle");
        sic.add("rateadjustdate");
        sic.add("rateadjustcycle");
        sic.add("creditlimit");
        sic.add("confirmstatus");
        sic.add("confirmer");
        sic.add("confirmtime");
        sic.add("datasource");
        sic.add("sourcebillid");
        sic.add("org");
        sic.add("creditorg");
        sic.add("registorg");
        sic.add("textdebtor");
        sic.add("productfactory");
        sic.add("isinit");
        sic.add("lendernature");
        sic.add("creditor");
        sic.add("creditortype");
        sic.add("textcreditor");
        sic.add("debtortype");
        sic.add("debtor");
        sic.add("loancontractbill");
        sic.add("settlestatus");
        sic.add("drawway");
        sic.add("loantype");
        sic.add("underwriter_entry");
        sic.add("underwriter_entry.e_underwritertype");
        sic.add("underwriter_entry.e_isbookrunner");
        sic.add("underwriter_entry.e_underwriteratio");
        sic.add("underwriter_entry.e_underwriteamount");
        sic.add("underwriter_entry.e_underwriter");
        sic.add("issetpluspoint");
        sic.add("condition_entry_er");
        sic.add("isnofixedterm");
        sic.add("issofrrate");
        sic.add("iscallcompint");
        sic.add("intcalmethod");
        sic.add("workcalendar");
        sic.add("rateresetadjustrule");
        sic.add("stageplan");
        sic.add("repaymentway");
        sic.add("workcalendar");
        sic.add("currency");
        sic.add("fixedRepayAmount");
        sic.add("startintdate");
        sic.add("term");
        sic.add("repayplan_entry");
        sic.add("repayplan_entry.exrepaymentdate");
        sic.add("repayplan_entry.exrepaymentdate");
        sic.add("repayplan_entry.exdrawamount");
        sic.add("repayplan_entry.erepayamount");
        sic.add("repayplan_entry.enotrepayamount");
        sic.add("repayplan_entry.repayaccount");
        sic.add("repayplan_entry.repaymentmodifier");
        sic.add("repayplan_entry.repaymentmodifytime");
        sic.add("repayplan_entry.repaystate");
        sic.add("repayplan_entry.seq");
        return sic;
    }

    /**
     * The parameter is set only once. Whichever phase runs first creates it from the current
     * operation variables and result, and later phases keep that same instance.
     */
    private void setHandleParam() {
        if (handlerChain.getHandleParam() == null) {
            handlerChain.setHandleParam(new BusinessHandleParam(new LoanBillSaveParam(this.getOperationVariable(), this.getOperationResult()), null));
        }
    }

    @Override
    public void beforeProcess(List<ExtendedDataEntity> dataEntities) throws KDException {
        super.beforeProcess(dataEntities);

        // Each phase calls this, so the chain has its parameter no matter which phase the
        // framework calls first.
        setHandleParam();

        // No-term info is handled on the extended entities before the plain bills are taken out
        // for the chain.
        CfmBillCommonHelper.dealNoTermInfo(dataEntities);
        
        // Unwraps each ExtendedDataEntity into the DynamicObject array the chain works on.
        DynamicObject[] loanBills = dataEntities.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        handlerChain.doBeforeProcess(loanBills);
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Field values are filled and stale rate fields cleared before the handlers run, so the
        // handlers work on the cleaned bills.
        CfmBillCommonHelper.setNeedSaveFieldValue(dataEntities);
        clearFieldValueOnSave(dataEntities);

        setHandleParam();
        handlerChain.doProcess(dataEntities);

    }


    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        // The base beforeCommit runs first, then the chain's beforeCommit for the same bills.
        super.beforeCommit(dataEntities);

        setHandleParam();
        handlerChain.doBeforeCommit(dataEntities);

    }

    /**
     * 保存时清空冗余字段的值
     *
     * @param dataEntities
     */
    private static void clearFieldValueOnSave(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {

            String intType = dataEntity.getString("interesttype");
            // For a floating interest type, the adjust cycle, cycle type and adjust date are kept
            // only when the adjust style is CYCLE. A floating bill with any other style gets cycle
            // 0 and a null cycle type and date.
            if(InterestTypeEnum.FLOAT.getValue().equals(intType)) {
                String adjuststyle = dataEntity.getString("rateadjuststyle");
                if(!RateAdjustStyleEnum.CYCLE.getValue().equals(adjuststyle)) {
                    dataEntity.set("rateadjustcycle", 0);
                    dataEntity.set("rateadjustcycletype", null);
                    dataEntity.set("rateadjustdate", null);
                }
            } else {
                // For any non-floating interest type, every floating-rate field is cleared: style,
                // reference rate, cycle, cycle type, adjust date, rate sign and float point. In
                // both branches the cycle is reset to 0 rather than null.
                dataEntity.set("rateadjuststyle", null);
                dataEntity.set("referencerate", null);
                dataEntity.set("rateadjustcycle", 0);
                dataEntity.set("rateadjustcycletype", null);
                dataEntity.set("rateadjustdate", null);
                dataEntity.set("ratesign", null);
                dataEntity.set("ratefloatpoint", null);
            }
        }
    }

}

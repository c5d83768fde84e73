/*
 * On unsubmit, each loan contract that may use a credit limit is passed to
 * CreditLimitHelper.creditBizUnSubmit, the same call the unaudit service uses to release credit.
 * Unlike that service, it changes no fields on the contract, reloads nothing and makes no
 * exception for lease-init bills.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class LoanContractBillUnsubmitService  extends AbstractTmcBizOppService {


    @Override
    public List<String> getSelector() {
        // The fields listed here are loaded so that mayUseCreditLimit and creditBizUnSubmit can
        // read them from the contract.
        List<String> sic = super.getSelector();
        sic.add("loantype");
        sic.add("confirmstatus");
        sic.add("contractstatus");
        sic.add("confirmer");
        sic.add("confirmtime");
        sic.add("datasource");
        sic.add("lendernature");
        sic.add("org");
        sic.add("creditorg");
        sic.add("sourcebillid");
        sic.add("lenderapplyno");
        sic.add("textdebtor");
        sic.add("datasource");
        sic.add("textdebtor");
        sic.add("textcreditor");
        sic.add("productfactory");
        sic.add("creditlimit");
        sic.add("loanapply");
        sic.add("creditor");
        sic.add("currency");
        sic.add("finproduct");
        sic.add("loanapply");
        sic.add("amount");
        sic.add("e_creditlimit");
        sic.add("creditortype");
        sic.add("debtortype");
        sic.add("bizdate");
        sic.add("startdate");
        sic.add("billno");
        sic.add("issyncdraw");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject contractDO : dataEntities){
            // Contracts that cannot use a credit limit are skipped, so they have no credit use to
            // undo.
            if (CfmContractBillHelper.mayUseCreditLimit(contractDO)) {
                CreditLimitHelper.creditBizUnSubmit(contractDO);
            }
        }

    }
}

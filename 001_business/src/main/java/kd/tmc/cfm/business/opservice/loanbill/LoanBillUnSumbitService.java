/*
 * Releases the credit limit occupied by loan bills whose submission is withdrawn: syndicated loans
 * always release, other loans only when a header credit limit is set.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanBillUnSumbitService  extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Builds its own field list instead of extending the base selector.
        List<String> logfield = new ArrayList<>(10);
        logfield.add("creditlimit");
        logfield.add("loancontractbill");
        logfield.add("productfactory");
        logfield.add("lendernature");
        logfield.add("creditorg");
        logfield.add("creditor");
        logfield.add("creditortype");
        logfield.add("textcreditor");
        logfield.add("debtortype");
        logfield.add("debtor");
        logfield.add("textdebtor");
        logfield.add("loancontractbill");
        logfield.add("bizdate");
        logfield.add("billno");
        logfield.add("loantype");
        logfield.add("creditortype");

        logfield.add("banksyndicate_entry");
        logfield.add("banksyndicate_entry.e_bankcreditlimit");

        return logfield;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        for(DynamicObject data : dataEntities){

            String longType = data.getString("loantype");
            // Both branches call the same release; a non-syndicated bill without creditlimit is
            // left untouched.
            if(!LoanTypeEnum.isBanksLoan(longType) && EmptyUtil.isNoEmpty(data.getDynamicObject("creditlimit"))) {
                CreditLimitHelper.creditBizUnSubmit(data);
            }else if(LoanTypeEnum.isBanksLoan(longType)){
                CreditLimitHelper.creditBizUnSubmit(data);
            }
        }
    }
}

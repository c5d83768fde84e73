/*
 * When initialization bills are deleted, removes the credit-use records still in saved status that
 * were created for the loan bills listed in their loanentry rows, considering only bank-loan and
 * bond bills.
 */
package kd.tmc.cfm.business.opservice.initbill;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 初始化业务数据删除
 **/
public class InitBillDeleteService extends AbstractTmcBizOppService {

    /**
     * loanentry.loanbillid must be selected so process can read the loan bill id from each entry
     * row.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("loantype");
        selector.add("loanentry");
        selector.add("loanentry.loanbillid");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        Set<Long> entryIds = new HashSet<>(dataEntities.length);
        for (DynamicObject initBill : dataEntities) {
            DynamicObjectCollection loanEntrys = initBill.getDynamicObjectCollection("loanentry");
            // Bills with no entry rows, or whose loantype is neither bank loan nor bond, add
            // nothing.
            if(EmptyUtil.isEmpty(loanEntrys) || (!LoanTypeEnum.isBankLoan(initBill.getString("loantype")) && !LoanTypeEnum.isBond(initBill.getString("loantype")))){
                continue;
            }
            // Collecting into a set merges loan bill ids repeated across rows or bills.
            entryIds.addAll(loanEntrys.parallelStream().map(loanEntry->loanEntry.getLong("loanbillid")).collect(Collectors.toSet()));
        }
        if(entryIds.size() > 0){
            // The billstatus filter leaves credit-use records in any other status in place;
            // nothing is deleted when no ids were found.
            DeleteServiceHelper.delete("cfm_credituse", new QFilter[]{
                    new QFilter("sourcebillid", "in", entryIds)
                    ,new QFilter("billstatus", "=",BillStatusEnum.SAVE.getValue())
            });
        }
    }
}

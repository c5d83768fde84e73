/*
 * This chain holds loan bill write-back handlers in the order they were added and, for one loan
 * bill, runs doWrite on each handler whose doFiter accepts the bill and the write parameters. The
 * handlers share the same loanBill object, so later handlers see fields that earlier ones changed.
 */
package kd.tmc.cfm.common.service.writeback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.cfm.common.bean.LoanWriteParam;

public class LoanBillWriteServiceChain {

    /**
     * 责任链
     */
    private final List<ILoanBillWriteService> handlers = new ArrayList<>(8);


    /**
     * Handlers run in call order; adding the same handler twice makes it run twice. The method
     * returns this so calls can be chained.
     */
    public LoanBillWriteServiceChain addHandler(ILoanBillWriteService... handlerList) {
        handlers.addAll(Arrays.asList(handlerList));
        return this;
    }

    /**
     * 按责任链依次执行满足条件的提款单反写
     *
     * @param loanBill 提款单
     * @param param   反写约束参数
     */
    public void doWrite(DynamicObject loanBill, LoanWriteParam param) {
        // The stream handles one handler at a time, so each doFiter is evaluated after the earlier
        // handlers' doWrite and sees their changes to loanBill.
        handlers.stream().filter(h -> h.doFiter(loanBill, param))
                .forEach(h -> h.doWrite(loanBill, param));
    }
}

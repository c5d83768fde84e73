/*
 * Parameters for writing a loan bill's changes onward: the loan bill id, the write type and flags
 * that mark where the call was triggered from, plus an opType branch marker. It is Serializable
 * and prints itself as JSON, so it can be passed between services and logged in one readable form.
 * Setters return this for chaining.
 */
package kd.tmc.cfm.common.bean;

import java.io.Serializable;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;

public class LoanWriteParam implements Serializable {
    /**
     * A fixed serialVersionUID means serialized instances stay readable by this class as long as
     * its field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 计算参数 - 银行贷款单ID
     */
    private long loanBillId;
    /**
     * 计算参数 - 写入类型为分期放款 或 逐笔放款
     */
    private LoanWBTypeEnum loanWBType;

    /**
     * 计算参数 - 业务是否涉及已走完审批流的贷款单重新保存（即业务是否涉及校验已走完审批流的贷款单与已执行的单据如何进行同步）。默认不涉及 false
     */
    private boolean isReSaveLoan = false;

    /**
     * 计算参数 - 是否浮动利率变更触发
     */
    private boolean isFromIsc = false;

    /**
     * 计算参数 - 是否农历等需自动变更利率的触发
     */
    private boolean isFromSch = false;

    /**
     * 重要校验参数 - 重要分支标识（即 不同的opType的数据，在校验同步时会进行不同的处理逻辑。可同一个opType中流转校验分支前中后多个接口调用，需保证传入的opType一致；否则需自行根据业务分析与评估）
     */
    private Integer opType = 0;

    /**
     * Sets only the id and write type. All three flags stay false and opType stays 0, which
     * selects the default branch described above.
     */
    public static LoanWriteParam build(long loanBillId, LoanWBTypeEnum loanWBType) {
        return new LoanWriteParam()
                .setLoanBillId(loanBillId)
                .setLoanWBType(loanWBType);
    }

    public long getLoanBillId() {
        return loanBillId;
    }

    public LoanWriteParam setLoanBillId(long loanBillId) {
        this.loanBillId = loanBillId;
        return this;
    }

    public LoanWBTypeEnum getLoanWBType() {
        return loanWBType;
    }

    public LoanWriteParam setLoanWBType(LoanWBTypeEnum loanWBType) {
        this.loanWBType = loanWBType;
        return this;
    }

    public boolean isReSaveLoan() {
        return isReSaveLoan;
    }

    public LoanWriteParam setReSaveLoan(boolean reSaveLoan) {
        isReSaveLoan = reSaveLoan;
        return this;
    }

    public boolean isFromIsc() {
        return isFromIsc;
    }

    public LoanWriteParam setFromIsc(boolean fromIsc) {
        isFromIsc = fromIsc;
        return this;
    }

    public boolean isFromSch() {
        return isFromSch;
    }

    public LoanWriteParam setFromSch(boolean fromSch) {
        isFromSch = fromSch;
        return this;
    }

    public Integer getOpType() {
        return opType;
    }

    /**
     * Boxed, so null can be stored here even though the field starts at 0; callers comparing
     * opType must allow for that.
     */
    public LoanWriteParam setOpType(Integer opType) {
        this.opType = opType;
        return this;
    }

    /**
     * Serializes this object to a JSON string, so log output lists the fields the serializer
     * writes rather than the default class@hash text.
     */
    @Override
    public String toString() {
        return SerializationUtils.toJsonString(this);
    }
}

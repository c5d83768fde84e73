package kd.tmc.cfm.common.enums;

/**
 * 贷款合同状态: the loan contract's view of the contractstatus field, whose stored values are
 * those of ContractStatusEnum.
 */
public enum LoanContractStatusEnum {
    // 登记中
    REGISTER(ContractStatusEnum.REGISTRATION),
    // 已登记
    REGISTERED(ContractStatusEnum.REGISTERED),
    // 执行中
    EXECUTING(ContractStatusEnum.EXECUTING),
    // 已结清
    CLOSED(ContractStatusEnum.DONE);

    private final ContractStatusEnum status;

    LoanContractStatusEnum(ContractStatusEnum status) {
        this.status = status;
    }

    /**
     * Values delegate to ContractStatusEnum, so a change there changes what each of these
     * constants matches.
     */
    public String getValue() {
        return status.getValue();
    }
}

/* Stand-in for the host platform's operation validator: checks the bills of an operation and records messages per bill. */
package kd.bos.entity.validate;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {

    private String operateKey;
    private String operationName;
    private OperateOption option;
    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private ValidateResult validateResult = new ValidateResult();
    private Set<ExtendedDataEntity> errorEntities = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Called by the host before validate(): the operation and the bills to check. */
    public void initialize(String operateKey, String operationName, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.operationName = operationName;
        this.option = option;
        this.dataEntities = dataEntities;
        this.validateResult = new ValidateResult();
        this.errorEntities = Collections.newSetFromMap(new IdentityHashMap<>());
    }

    public abstract void validate();

    /** Fields the validator reads; the host loads whole bills, so this only documents the need. */
    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public OperateOption getOption() {
        return option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    /** True when this validator gave the bill a message of level Error. */
    public boolean hasError(ExtendedDataEntity dataEntity) {
        return errorEntities.contains(dataEntity);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Warning);
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        validateResult.getAllErrorInfo().add(new OperateErrorInfo(dataEntity.getDataEntity().getPkValue(), message, level));
        if (level == ErrorLevel.Error) {
            errorEntities.add(dataEntity);
        }
    }
}

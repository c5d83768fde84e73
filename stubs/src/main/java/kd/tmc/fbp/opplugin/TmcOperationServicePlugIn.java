/*
 * Stand-in for the treasury base library's op plugin base. It adds the validators of
 * getBizOppValidator()/getBizOppValidators() and hands each operation phase to the one service of
 * getBizOppService(), which sees the operation variables and result: beforeProcess before the
 * transaction, process at its start, beforeCommit at its end, afterProcess after commit,
 * handlerException when one of these throws, afterProcessRollback when the transaction rolled back.
 */
package kd.tmc.fbp.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class TmcOperationServicePlugIn extends AbstractOperationServicePlugIn {

    private ITmcBizOppService service;
    private boolean serviceMade;

    public ITmcBizOppService getBizOppService() {
        return null;
    }

    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }

    public AbstractTmcBizOppValidator[] getBizOppValidators() {
        AbstractTmcBizOppValidator one = getBizOppValidator();
        return one == null ? new AbstractTmcBizOppValidator[0] : new AbstractTmcBizOppValidator[] {one};
    }

    /** The one service of this operation run, made on first use and given the variables and result. */
    private ITmcBizOppService service() {
        if (!serviceMade) {
            serviceMade = true;
            service = getBizOppService();
            if (service != null) {
                service.setOperationVariable(getOption().getVariables());
                service.setOperationResult(getOperationResult());
            }
        }
        return service;
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        if (service() != null) {
            e.getFieldKeys().addAll(service().getSelector());
        }
        for (AbstractTmcBizOppValidator v : getBizOppValidators()) {
            e.getFieldKeys().addAll(v.preparePropertys());
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        for (AbstractTmcBizOppValidator v : getBizOppValidators()) {
            e.addValidator(v);
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        if (service() != null) {
            guard(() -> service().beforeProcess(e.getValidExtDataEntities()), e.getDataEntities());
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        if (service() != null) {
            guard(() -> service().process(e.getDataEntities()), e.getDataEntities());
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        if (service() != null) {
            guard(() -> service().beforeCommit(e.getDataEntities()), e.getDataEntities());
        }
    }

    @Override
    public void rollbackOperation(RollbackOperationArgs e) {
        if (service() != null) {
            service().afterProcessRollback(e.getDataEntities());
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        if (service() != null) {
            guard(() -> service().afterProcess(e.getDataEntities()), e.getDataEntities());
        }
    }

    private void guard(Runnable phase, DynamicObject[] bills) {
        try {
            phase.run();
        } catch (RuntimeException ex) {
            service().handlerException(bills);
            throw ex;
        }
    }
}

/* Stand-in for the host platform's event "the operation's transaction was rolled back". */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class RollbackOperationArgs extends OperationArgs {

    public RollbackOperationArgs(DynamicObject[] dataEntities) {
        super(dataEntities);
    }
}

/* Stand-in for the host platform's form operation (the source of before/afterDoOperation events). */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;

public abstract class AbstractOperate {

    protected final IFormView view;
    protected final String operateKey;
    protected final OperateOption option;
    private final java.util.Map<String, Object> parameter = new java.util.HashMap<>();

    protected AbstractOperate(IFormView view, String operateKey, OperateOption option) {
        this.view = view;
        this.operateKey = operateKey;
        this.option = option == null ? OperateOption.create() : option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getEntityId() {
        return view instanceof kd.bos.mvc.form.FormView ? ((kd.bos.mvc.form.FormView) view).billEntityId() : view.getEntityId();
    }

    public IFormView getView() {
        return view;
    }

    /**
     * Returns the key as type, unlike the platform, where the type comes from metadata and may
     * differ from the key.
     */
    public String getType() {
        return operateKey;
    }

    /** The operation's parameters (e.g. "entryId" of an entry operation). */
    public java.util.Map<String, Object> getParameter() {
        return parameter;
    }
}

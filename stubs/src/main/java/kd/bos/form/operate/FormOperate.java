/* Stand-in for the host platform's form operation: beforeDoOperation on the form's plugins, the
   operation through the one operation path (OperationServiceHelper), then afterDoOperation.
   "refresh", "close" and "copy" (the bill becomes a new copy of itself, see FormView.copyBill) are the form's own, as are the entry grid's "newentry", "insertentry" and "deleteentry"
   (on the entry named by option "entry", else by an "entryop FORM/OPKEY ENTRY [TYPE]" line, else the form's only entry; an operation
   of another key is one of them when such a line names it as its TYPE; the line's ENTRY is the operation's parameter "entryId"); a draw operation ("draw FORM/OPKEY SOURCE" in kd-plugins.txt)
   shows the source bills to pick, which are then converted into the open bill; a push operation ("push ENTITY/OPKEY TARGET")
   pushes the bills into the target kind and opens the new bill (after the operation's own op plugins, when it has any, pass); a save or submit stores the files
   waiting on the form's attachment panels with the bill. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormOperate extends AbstractOperate {

    public FormOperate(FormView view, String operateKey, OperateOption option) {
        super(view, operateKey, option);
        // a push operation ("push ENTITY/OPKEY TARGET") is of type push, its parameter "targetbill" the target bill kind
        kd.bos.host.PluginRegistry.classes("push", view.billEntityId() + "/" + operateKey).stream().findFirst()
                .ifPresent(target -> getParameter().put("targetbill", target));
    }

    @Override
    public String getType() {
        return getParameter().containsKey("targetbill") ? "push" : super.getType();
    }

    public OperationResult invoke() {
        FormView form = (FormView) view;
        java.util.List<String> entryOp = kd.bos.host.PluginRegistry.classes("entryop", form.getFormId() + "/" + operateKey);
        // an entry operation's parameter "entryId" names its entry, as the form's metadata gives it
        entryOp.stream().findFirst().ifPresent(entry -> getParameter().put("entryId", entry));
        ListSelectedRowCollection selected = form.selectedRowsForOperation();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(this, selected);
        form.each(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result;
        java.util.List<String> draw = kd.bos.host.PluginRegistry.classes("draw", form.getFormId() + "/" + operateKey);
        Object push = getParameter().get("targetbill"); // set from the operation's "push" line
        String type = entryOp.size() > 1 ? entryOp.get(1) : operateKey;
        if ("refresh".equals(operateKey) || "close".equals(operateKey)) {
            result = new OperationResult();
        } else if ("copy".equals(operateKey)) {
            result = new OperationResult();
            form.copyBill();
        } else if ("newentry".equals(type) || "insertentry".equals(type) || "deleteentry".equals(type)) {
            result = new OperationResult();
            entryRow((AbstractFormDataModel) form.getModel(), type, entryOp);
        } else if (!draw.isEmpty()) {
            result = new OperationResult();
            form.showDraw(draw.get(0), option);
        } else if (push != null) {
            // a push operation with op plugins of its own (validators) runs them first; it pushes only when they pass
            result = kd.bos.host.PluginRegistry.classes("op", form.billEntityId() + "/" + operateKey).isEmpty() ? new OperationResult()
                    : OperationServiceHelper.executeOperate(operateKey, form.billEntityId(), form.operationTargets(), option);
            if (result.isSuccess()) {
                form.showPushed((String) push);
            } else {
                form.showOperationResult(result);
            }
        } else {
            boolean files = panelFiles(form);
            result = OperationServiceHelper.executeOperate(operateKey, form.billEntityId(), form.operationTargets(), option);
            if (files && result.isSuccess()) {
                form.getPageCache().remove("TampAttCache" + form.getPageId());
            }
            if (!result.isSuccess() || !result.getAllErrorOrValidateInfo().isEmpty()) {
                form.showOperationResult(result);
            }
        }
        form.afterOperation(operateKey, result);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(this, operateKey, result, selected);
        form.each(p -> p.afterDoOperation(after));
        if ("close".equals(operateKey)) {
            form.close();
        }
        return result;
    }

    /** As the platform's bill form does on a save or submit: the files waiting on its attachment panels go to the operation
        (variable "AttachmentPanel", as a plugin hands them to another operation), which stores them with the bill. */
    private boolean panelFiles(FormView form) {
        String files = form.getPageCache().get("TampAttCache" + form.getPageId());
        if (files == null || option.containsVariable("AttachmentPanel")
                || !(operateKey.endsWith("save") && !operateKey.contains("push") || "submit".equals(operateKey))) {
            return false;
        }
        java.util.Map<String, Object> panel = new java.util.LinkedHashMap<>();
        panel.put("FormId", form.billEntityId());
        panel.put("AttachmentInfo", com.alibaba.fastjson.JSON.parseObject(files));
        option.setVariableValue("AttachmentPanel", com.alibaba.fastjson.JSON.toJSONString(panel));
        return true;
    }

    /** Adds a row, inserts one before the current row, or deletes the current row of the entry. */
    private void entryRow(AbstractFormDataModel model, String type, java.util.List<String> named) {
        java.util.List<String> entries = model.entryNames();
        // the form's metadata names the entry of its entry operation (NAMED): registry line "entryop FORM/OPKEY ENTRY"
        String entry = option.containsVariable("entry") ? option.getVariableValue("entry") : !named.isEmpty() ? named.get(0)
                : entries.size() == 1 ? entries.get(0) : null;
        if (entry == null) {
            throw new IllegalStateException("name the entry of " + operateKey + ": option entry=ENTRY");
        }
        int row = model.getEntryCurrentRowIndex(entry);
        if ("newentry".equals(type)) {
            model.createNewEntryRow(entry);
        } else if ("insertentry".equals(type)) {
            model.insertEntryRow(entry, Math.max(row, 0));
        } else if (row >= 0) {
            model.deleteEntryRow(entry, row);
        }
    }
}

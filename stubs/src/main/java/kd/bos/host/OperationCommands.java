/*
 * Stand-in for the host platform's operation screens. Script verbs:
 *   op ENTITY OPKEY ID [ID...] [{variables}]   runs the operation on the stored bills (kd.bos.host.OperationRunner)
 *                       with the variables as its option; prints the result, every message, and each
 *                       bill as stored afterwards.
 *   import ENTITY FILE.json                    imports rows ({"ENTITY": [ {...}, ... ]}, the "load" format):
 *                       the import plugins registered as "op ENTITY/import" prepare them, then the bills
 *                       are saved through the operation "save".
 *                       Before, each row becomes a new bill (status A, the template's defaults), the bill's form (if its
 *                       entity has one) takes it and its plugins get afterImportData; a row they cancel is refused.
 */
package kd.bos.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.opplugin.sysimport.AbstractTmcBatchImportPlugin;

public final class OperationCommands {

    private OperationCommands() {
    }

    public static void register(Launcher l) {
        l.register("op", "op ENTITY OPKEY ID [ID...] [{variables}]   run an operation on stored bills; print its messages and the bills after",
                OperationCommands::op);
        l.register("import", "import ENTITY FILE.json   import rows through the import plugins, then save them",
                OperationCommands::importRows);
    }

    private static void op(Launcher l, List<String> args) {
        if (args.size() < 3) {
            throw new IllegalArgumentException("usage: op ENTITY OPKEY ID [ID...] [{variables}]");
        }
        String entity = args.get(0);
        OperateOption option = OperateOption.create();
        List<Object> ids = new ArrayList<>();
        for (String a : args.subList(2, args.size())) {
            if (a.startsWith("{")) {
                JSON.parseObject(a).forEach((k, v) -> option.setVariableValue(k, v == null ? null : String.valueOf(v)));
            } else {
                for (String id : a.split(",")) {
                    ids.add(Store.key(id.trim()));
                }
            }
        }
        printResult(l, args.get(1), entity, OperationRunner.run(args.get(1), entity, ids.toArray(), option));
        for (Object id : ids) {
            DynamicObject bill = Store.loadSingle(entity, id);
            if (bill == null) {
                l.out().println("  " + entity + " #" + id + ": not stored");
            } else {
                DataCommands.print(l.out(), bill, "  ");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void importRows(Launcher l, List<String> args) throws Exception {
        String entity = args.get(0);
        String text = new String(Files.readAllBytes(l.resolve(args.get(1))), StandardCharsets.UTF_8);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object row : JSON.parseObject(text, Feature.OrderedField).getJSONArray(entity)) {
            rows.add((Map<String, Object>) row);
        }
        for (Object plugin : PluginRegistry.instances("op", entity + "/import")) {
            for (String error : ((AbstractTmcBatchImportPlugin) plugin).importRows(entity, rows)) {
                l.out().println("  row refused: " + error);
            }
        }
        List<DynamicObject> bills = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity); // a new bill: its defaults
            bill.set("billstatus", "A");
            DataCommands.fill(bill, new JSONObject(row));
            bill = afterImportData(l, entity, bill);
            if (bill != null) {
                bills.add(bill);
            }
        }
        OperationResult result = OperationRunner.run("save", entity, bills.toArray(), OperateOption.create());
        printResult(l, "save", entity, result);
        for (Object id : result.getSuccessPkIds()) {
            DataCommands.print(l.out(), Store.loadSingle(entity, id), "  ");
        }
    }

    /** As the platform's import does, the bill's form (of its entity's key) takes the row: its plugins get afterImportData over
        the bill's data, which they may complete (a term from the dates ...) or cancel (null); a bill of no form is taken as it is. */
    private static DynamicObject afterImportData(Launcher l, String entity, DynamicObject bill) {
        if (PluginRegistry.instances("form", entity).isEmpty()) {
            return bill;
        }
        kd.bos.bill.BillShowParameter p = new kd.bos.bill.BillShowParameter();
        p.setFormId(entity);
        p.setStatus(kd.bos.bill.OperationStatus.ADDNEW);
        kd.bos.mvc.bill.BillView view = new kd.bos.mvc.bill.BillView(p, null);
        view.setPresetData(bill);
        if (!view.open()) {
            return bill;
        }
        kd.bos.entity.datamodel.events.ImportDataEventArgs args = new kd.bos.entity.datamodel.events.ImportDataEventArgs(view.getModel());
        view.each(plugin -> plugin.afterImportData(args));
        DynamicObject data = view.getModel().getDataEntity();
        view.close();
        if (args.isCancel()) {
            args.getCancelMessages().values().forEach(ms -> ms.forEach(m -> l.out().println("  row refused: " + m)));
            return null;
        }
        return data;
    }

    private static void printResult(Launcher l, String opKey, String entity, OperationResult result) {
        l.out().println("  " + opKey + " " + entity + ": " + (result.isSuccess() ? "success" : "FAILED")
                + ", done for " + result.getSuccessPkIds());
        if (result.getMessage() != null) {
            l.out().println("  message: " + result.getMessage());
        }
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            l.out().println("  " + info.getLevel() + (info.getPkValue() == null ? "" : " [" + info.getPkValue() + "]")
                    + ": " + info.getMessage());
        }
    }
}

/*
 * Stand-in for the host platform's screens: script verbs that work forms, lists, F7 selections and
 * conversions the way a user does, printing what the screen shows (messages, confirm boxes and shown
 * forms are printed as they happen, by FormView.screen). The open forms form a stack: "show" opens a
 * form shown by the current one as its child, "close" returns to the parent.
 */
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public final class FormCommands {

    /** The open forms, the current one last. */
    private final List<FormView> stack = new ArrayList<>();

    /** The verbs of the running launcher. */
    private static FormCommands active;

    private FormCommands() {
    }

    public static void register(Launcher l) {
        FormCommands c = new FormCommands();
        active = c;
        l.register("open", "open FORM [ID] [k=v...]   open a bill form: new, or stored bill ID (k=v: appid, status, custom params)",
                (x, a) -> c.open(x, a));
        l.register("list", "list FORM [k=v...]        open the list of bill FORM and print its rows", (x, a) -> c.list(x, a));
        c.reg(l, "set", "set FIELD[ROW] VALUE      set a head field (or entry field of row ROW, which becomes the current row; FIELD[ROW,PARENTROW] in a sub-entry)",
                (x, a) -> c.set(a));
        c.reg(l, "addrow", "addrow ENTRY [N]          add N (1) rows to an entry", (x, a) -> {
            int[] rows = c.model().batchCreateNewEntryRow(a.get(0), a.size() > 1 ? Integer.parseInt(a.get(1)) : 1);
            x.out().println("  rows " + Arrays.toString(rows));
        });
        c.reg(l, "delrow", "delrow ENTRY ROW...       delete entry rows", (x, a) -> c.model()
                .deleteEntryRows(a.get(0), a.subList(1, a.size()).stream().mapToInt(Integer::parseInt).toArray()));
        c.reg(l, "click", "click KEY                 click a button or control", (x, a) -> c.control(a.get(0)).click());
        c.reg(l, "item", "item ITEM [TOOLBAR]       click a toolbar item (toolbar tbmain by default)",
                (x, a) -> c.control(a.size() > 1 ? a.get(1) : "tbmain").itemClick(a.get(0), a.get(0)));
        c.reg(l, "do", "do OPKEY [k=v...]         run a form (or list) operation on the open form, print its result",
                (x, a) -> c.operate(x, a));
        c.reg(l, "answer", "answer yes|no|ok|cancel   answer the open confirm box",
                (x, a) -> c.current().answerConfirm(answer(a.get(0))));
        c.reg(l, "f7", "f7 FIELD[ROW]             open the F7 selection of a reference field", (x, a) -> {
            int[] rows = rows(a.get(0));
            focus(c.model(), field(a.get(0)), rows);
            ((BasedataEdit) c.control(field(a.get(0)))).f7(rows[0]);
        });
        c.reg(l, "link", "link FIELD[ROW] | link FIELD ID|#ROW | link LIST FIELD ID   click a hyperlink: entry cell, column of list row ID or position (of a list control)",
                (x, a) -> c.link(a));
        c.reg(l, "rowclick", "rowclick ENTRY ROW | rowclick ID | rowclick LIST ID   click an entry row, a list row (of a list control)",
                (x, a) -> c.rowClick(a));
        c.reg(l, "tab", "tab TAB PAGE              select tab page PAGE of tab control TAB",
                (x, a) -> ((Tab) c.control(a.get(0))).select(a.get(1)));
        c.reg(l, "upload", "upload KEY FILE...        upload files (paths from the script's folder) to an upload control",
                (x, a) -> ((Image) c.control(a.get(0))).upload(a.subList(1, a.size()).stream()
                        .map(f -> x.resolve(f).toAbsolutePath().toString()).toArray()));
        c.reg(l, "select", "select ID|#ROW...         select list rows by bill id (or position, from 0)", (x, a) -> {
            if (a.stream().allMatch(t -> t.startsWith("#"))) { // by position: also one of a bill's entry rows
                c.listView().billList().selectRows(a.stream().mapToInt(t -> Integer.parseInt(t.substring(1))).toArray());
                x.out().println("  selected " + c.listView().getSelectedRows());
                return;
            }
            c.listView().select(a.stream().map(t -> t.startsWith("#") ? c.listView().rows()
                    .get(Integer.parseInt(t.substring(1))).get("id") : Values.toLong(t)).toArray());
            x.out().println("  selected " + c.listView().getSelectedRows());
        });
        c.reg(l, "openbill", "openbill [ID]             open a bill from the list (new without ID)",
                (x, a) -> c.listView().showBill(a.isEmpty() ? null : Values.toLong(a.get(0))));
        c.reg(l, "show", "show [N]                  open form N (default: the last) shown by the open form, as its child",
                (x, a) -> c.show(x, a));
        c.reg(l, "close", "close [JSON]              return data to the parent (JSON) and close the open form", (x, a) -> c.close(x, a));
        c.reg(l, "form", "form [ENTRY|LIST]         print the open form's data (or list rows, of a list control), hidden/disabled controls, fore-colours (fc)",
                (x, a) -> c.print(x, a));
        l.register("messages", "messages                  print every message of the open form", (x, a) ->
                c.current().messages().forEach(m -> x.out().println("  " + m)));
        l.register("forms", "forms                     print the forms the open form showed", (x, a) -> {
            List<FormShowParameter> shown = c.current().shownForms();
            for (int i = 0; i < shown.size(); i++) {
                x.out().println("  " + i + ": " + shown.get(i));
            }
        });
        l.register("push", "push SOURCE TARGET ID...  push stored bills into new target bills; opens the (first) target bill",
                (x, a) -> c.push(x, a));
        c.reg(l, "search", "search FIELD=V[,V...]...  search with the form's filter panel (FIELD.id: reference ids)", (x, a) -> {
            List<kd.bos.orm.query.QFilter> filters = new ArrayList<>();
            for (String kv : a) {
                String field = kv.substring(0, kv.indexOf('='));
                List<Object> values = new ArrayList<>();
                for (String v : kv.substring(kv.indexOf('=') + 1).split(",")) {
                    values.add(field.endsWith(".id") ? Values.toLong(v) : v);
                }
                filters.add(new kd.bos.orm.query.QFilter(field, values.size() == 1 ? "=" : "in", values.size() == 1 ? values.get(0) : values));
            }
            ((kd.bos.form.control.FilterContainer) c.control("filtercontainerap")).search(filters);
            if (c.current() instanceof ListView) {
                printRows(x, (ListView) c.current());
            }
        });
    }

    // ---- the stack of open forms ----

    /** Registers a verb that works on the open form: each is a new request of the client (FormView.newRequest). */
    private void reg(Launcher l, String verb, String usage, Launcher.Command command) {
        l.register(verb, usage, (x, a) -> {
            FormView view = !stack.isEmpty() && !stack.get(stack.size() - 1).isClosed() ? current() : null;
            if (view != null) {
                view.newRequest();
            }
            try {
                command.run(x, a);
            } catch (kd.bos.exception.KDBizException e) {
                if (view == null) {
                    throw e;
                }
                view.bizError(e);
            }
        });
    }

    private FormView current() {
        while (!stack.isEmpty() && stack.get(stack.size() - 1).isClosed()) {
            stack.remove(stack.size() - 1);
        }
        if (stack.isEmpty()) {
            throw new IllegalStateException("no form is open");
        }
        return stack.get(stack.size() - 1);
    }

    /** A form opened by another verb (a report) becomes the open form: "show", "select" and "close" work from it. */
    public static void opened(FormView view) {
        active.stack.add(view);
    }

    private AbstractFormDataModel model() {
        return (AbstractFormDataModel) current().getModel();
    }

    private ListView listView() {
        if (!(current() instanceof ListView)) {
            throw new IllegalStateException("the open form is not a list");
        }
        return (ListView) current();
    }

    private Control control(String key) {
        return current().getControl(key);
    }

    private void push(Launcher x, FormView view) {
        FormView.screen = x.out();
        if (view.open()) {
            stack.add(view);
            x.out().println("  opened " + describe(view));
            if (view instanceof ListView) {
                printRows(x, (ListView) view);
            }
        }
    }

    private static String describe(FormView v) {
        Object pk = v instanceof ListView ? null : v.getModel().getDataEntity().getPkValue();
        return (v instanceof ListView ? "list " : "form ") + v.getFormId()
                + (v instanceof ListView ? " of " + v.billEntityId() : "") + " (" + v.getPageId() + ")"
                + (pk == null || Values.same(pk, 0L) ? "" : " id=" + pk);
    }

    // ---- verbs ----

    private void open(Launcher x, List<String> a) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(a.get(0));
        int from = 1;
        if (a.size() > 1 && !a.get(1).contains("=")) {
            p.setPkId(Values.toLong(a.get(1)));
            p.setStatus(OperationStatus.EDIT);
            from = 2;
        }
        params(p, a.subList(from, a.size()));
        push(x, new BillView(p, null));
    }

    private void list(Launcher x, List<String> a) {
        ListShowParameter p = (ListShowParameter) ListView.listParameter(a.get(0));
        params(p, a.subList(1, a.size()));
        push(x, new ListView(p, null));
    }

    private static void params(FormShowParameter p, List<String> kvs) {
        for (String kv : kvs) {
            String k = kv.substring(0, kv.indexOf('='));
            String v = kv.substring(kv.indexOf('=') + 1);
            if ("appid".equals(k)) {
                p.setAppId(v);
            } else if ("status".equals(k)) {
                p.setStatus(OperationStatus.valueOf(v.toUpperCase()));
            } else if ("lookup".equals(k) && p instanceof ListShowParameter) {
                ((ListShowParameter) p).setLookUp(Boolean.parseBoolean(v));
            } else {
                p.setCustomParam(k, v);
            }
        }
    }

    /** FIELD[ROW] or FIELD[ROW,PARENTROW]: the field. */
    private static String field(String ref) {
        int b = ref.indexOf('[');
        return b < 0 ? ref : ref.substring(0, b);
    }

    /** FIELD[ROW] or FIELD[ROW,PARENTROW]: {row, parentRow}, -1 when not given. */
    private static int[] rows(String ref) {
        int b = ref.indexOf('[');
        if (b < 0) {
            return new int[] {-1, -1};
        }
        String[] t = ref.substring(b + 1, ref.length() - 1).split(",");
        return new int[] {Integer.parseInt(t[0].trim()), t.length > 1 ? Integer.parseInt(t[1].trim()) : -1};
    }

    private void set(List<String> a) {
        String field = field(a.get(0));
        int[] r = rows(a.get(0));
        AbstractFormDataModel model = model();
        String text = a.size() > 1 ? String.join(" ", a.subList(1, a.size())) : null;
        Object value = value(model, field, text);
        focus(model, field, r);
        // A checkbox posts its Boolean; other fields post the text as typed.
        BeforeFieldPostBackEvent post = new BeforeFieldPostBackEvent(current().getControl(field), field,
                value instanceof Boolean ? value : text, r[0], r[1]);
        current().each(p -> p.beforeFieldPostBack(post));
        if (post.isCancel()) {
            return;
        }
        if (r[0] < 0) {
            model.setValue(field, value);
        } else {
            model.setValue(field, value, r[0], r[1]);
        }
    }

    /** A cell the user edits or opens a picker on is in the entry row the user is on: that row becomes current
        (a sub-entry cell's parent row too, whose sub-entry rows the user sees). */
    private static void focus(AbstractFormDataModel model, String field, int[] r) {
        String entry = r[0] >= 0 ? model.entryOf(field) : null;
        String parent = entry != null && r[1] >= 0 ? model.parentEntryOf(entry) : null;
        if (parent != null) {
            model.setEntryCurrentRowIndex(parent, r[1]);
        }
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, r[0]);
        }
    }

    /** A typed value: a reference takes the id, a declared text or drop-down the text; otherwise by its look:
        true/false, a number (BigDecimal), a date, else text (the data object converts to a declared type). */
    private static Object value(AbstractFormDataModel model, String field, String text) {
        if (text == null || "null".equals(text)) {
            return null;
        }
        IDataEntityProperty p = model.getProperty(field);
        if (p instanceof kd.bos.entity.property.BasedataProp) {
            return Values.toLong(text);
        } else if (p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty
                && ((kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty) p).getItemType().getProperty("fbasedataid") != null) {
            return Arrays.stream(text.split(",")).map(Values::toLong).toArray();
        } else if (p != null && p.getPropertyType() == String.class) {
            return text;
        } else if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        } else if (text.matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(text);
        } else if (Values.looksLikeDate(text)) {
            return Values.toDate(text);
        }
        return text;
    }

    private static MessageBoxResult answer(String text) {
        for (MessageBoxResult r : MessageBoxResult.values()) {
            if (r.name().equalsIgnoreCase(text)) {
                return r;
            }
        }
        throw new IllegalArgumentException("answer one of yes, no, ok, cancel");
    }

    private void operate(Launcher x, List<String> a) {
        OperateOption option = OperateOption.create();
        for (String kv : a.subList(1, a.size())) {
            option.setVariableValue(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        FormView view = current();
        OperationResult r = view.invokeOperation(a.get(0), option);
        if (r == null) {
            x.out().println("  " + a.get(0) + ": cancelled");
        } else {
            x.out().println("  " + a.get(0) + ": " + (r.isSuccess() && r.getAllErrorOrValidateInfo().isEmpty() ? "ok" : "failed")
                    + (r.getSuccessPkIds().isEmpty() ? "" : " " + r.getSuccessPkIds()));
        }
        if (view instanceof ListView && !view.isClosed()) {
            printRows(x, (ListView) view);
        }
    }

    private void link(List<String> a) {
        if (current() instanceof ListView) {
            if (a.get(1).startsWith("#")) { // by position: also one of a bill's entry rows
                listView().billList().selectRows(Integer.parseInt(a.get(1).substring(1)));
            }
            listView().hyperLinkClick(a.get(0), a.get(1).startsWith("#") ? listView().getSelectedRows().get(0).getPrimaryKeyValue()
                    : Values.toLong(a.get(1)));
            return;
        }
        if (a.size() > 2 && control(a.get(0)) instanceof BillList) {
            ((BillList) control(a.get(0))).hyperLinkClick(a.get(1), Values.toLong(a.get(2)));
            return;
        }
        String field = field(a.get(0));
        String entry = model().entryOf(field);
        ((EntryGrid) control(entry == null ? field : entry)).hyperLinkClick(field, Math.max(0, rows(a.get(0))[0]));
    }

    private void rowClick(List<String> a) {
        if (current() instanceof ListView) {
            listView().rowClick(Values.toLong(a.get(0)));
        } else if (control(a.get(0)) instanceof BillList) {
            ((BillList) control(a.get(0))).rowClick(Values.toLong(a.get(1)));
        } else {
            ((EntryGrid) control(a.get(0))).rowClick(Integer.parseInt(a.get(1)));
        }
    }

    private void show(Launcher x, List<String> a) {
        FormView parent = current();
        List<FormShowParameter> shown = parent.shownForms();
        if (shown.isEmpty()) {
            throw new IllegalStateException("the open form showed no form");
        }
        FormShowParameter p = shown.get(a.isEmpty() ? shown.size() - 1 : Integer.parseInt(a.get(0)));
        FormView child = p instanceof ListShowParameter ? new ListView((ListShowParameter) p, parent)
                : p instanceof BillShowParameter ? new BillView((BillShowParameter) p, parent) : new FormView(p, parent);
        push(x, child);
    }

    private void close(Launcher x, List<String> a) {
        FormView view = current();
        if (!a.isEmpty()) {
            String json = String.join(" ", a);
            view.returnDataToParent(json.startsWith("{") || json.startsWith("[") ? JSON.parse(json) : json);
        }
        view.close();
        x.out().println(view.isClosed() ? "  closed " + describe(view) : "  not closed");
    }

    private void print(Launcher x, List<String> a) {
        FormView view = current();
        if (view instanceof ListView) {
            printRows(x, (ListView) view);
            return;
        }
        DynamicObject data = view.getModel().getDataEntity();
        if (a.isEmpty()) {
            x.out().println("  " + describe(view) + (view.getTitle() == null ? "" : " \"" + view.getTitle() + "\""));
            x.out().println("  " + head(data));
            for (String entry : model().entryNames()) {
                printEntry(x, entry);
            }
            if (!view.visibles().isEmpty() || !view.enables().isEmpty()) {
                x.out().println("  visible " + view.visibles() + " enabled " + view.enables());
            }
            if (!view.foreColors().isEmpty()) {
                x.out().println("  fc " + view.foreColors());
            }
            for (kd.bos.filter.FilterColumn c : view.filterPanel()) {
                if (c.getCaption() == null && !(c instanceof kd.bos.filter.CommonFilterColumn
                        && !((kd.bos.filter.CommonFilterColumn) c).getComboItems().isEmpty())) {
                    continue;
                }
                x.out().println("  filter " + c.getFieldName() + (c.getCaption() == null ? "" : " \"" + c.getCaption() + "\"")
                        + (c instanceof kd.bos.filter.CommonFilterColumn ? " " + ((kd.bos.filter.CommonFilterColumn) c).getComboItems() : ""));
            }
        } else if (!model().entryNames().contains(a.get(0)) && control(a.get(0)) instanceof BillList) {
            DynamicObjectCollection rows = ((BillList) control(a.get(0))).rows();
            x.out().println("  " + a.get(0) + ": " + rows.size() + " rows");
            rows.forEach(r -> x.out().println("    " + head(r)));
        } else {
            printEntry(x, a.get(0));
        }
    }

    private void printEntry(Launcher x, String entry) {
        DynamicObjectCollection rows = model().getEntryEntity(entry);
        x.out().println("  " + entry + ": " + rows.size() + " rows");
        for (int i = 0; i < rows.size(); i++) {
            x.out().println("    [" + i + "] " + head(rows.get(i)));
        }
    }

    private static String head(DynamicObject o) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : o.rawValues().entrySet()) {
            Object v = o.get(e.getKey());
            if (v instanceof DynamicObjectCollection || v == null) {
                continue;
            }
            sb.append(sb.length() == 0 ? "" : ", ").append(e.getKey()).append('=').append(Values.format(v));
            if (v instanceof DynamicObject && ((DynamicObject) v).containsProperty("number")) {
                sb.append('(').append(((DynamicObject) v).getString("number")).append(')');
            }
        }
        return sb.toString();
    }

    private static void printRows(Launcher x, ListView view) {
        DynamicObjectCollection rows = view.rows();
        x.out().println("  " + rows.size() + " rows");
        for (DynamicObject r : rows) {
            boolean selected = false;
            for (ListSelectedRow s : view.getSelectedRows()) {
                selected |= Values.same(s.getPrimaryKeyValue(), r.get("id"))
                        && (s.getEntryPrimaryKeyValue() == null || s.getRowKey() == rows.indexOf(r));
            }
            x.out().println("  " + (selected ? "* " : "  ") + head(r));
        }
    }

    private void push(Launcher x, List<String> a) {
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber(a.get(0));
        args.setTargetEntityNumber(a.get(1));
        List<ListSelectedRow> rows = new ArrayList<>();
        for (String id : a.subList(2, a.size())) {
            rows.add(new ListSelectedRow(Values.toLong(id)));
        }
        args.setSelectedRows(rows);
        ConvertOperationResult r = ConvertServiceHelper.push(args);
        if (!r.isSuccess()) {
            r.getMessages().forEach(m -> x.out().println("  [error] " + m));
            return;
        }
        for (String page : r.getCachePageIds()) {
            x.out().println("  " + a.get(1) + ": " + head(r.getTarget(page)));
        }
        BillShowParameter p = new BillShowParameter();
        p.setFormId(a.get(1));
        p.setStatus(OperationStatus.ADDNEW);
        BillView view = new BillView(p, null);
        view.setPresetData(r.getTarget(r.getCachePageIds().get(0)));
        push(x, view);
    }
}

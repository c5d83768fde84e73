/* Stand-in for the host platform's report screens, as script verbs:
 *   report FORMKEY [field=value ...] [show=f1,f2,...]
 *       opens report FORMKEY (form plugins "form FORMKEY", data plugin "report FORMKEY"), sets the
 *       filter fields (a multi-select reference takes ids "1,2"), clicks Search and prints the rows
 *       (all fields, or those named by show=) or the message of the plugin that refused the query.
 *   report-link FIELD ROW    clicks the hyperlink FIELD in row ROW (0-based) of the last report
 *   report-click KEY [ITEM]  clicks control KEY (or item ITEM of toolbar KEY) of the last report
 *   report-open [show=...]   opens the report the last one showed (a drill-down) and prints its rows
 *   report-qing FORMKEY      opens the analysis form FORMKEY over the last report and prints its rows
 *   report-search [show=...] clicks Search on the last report (its filter as the plugins left it) and prints its rows
 * An opened report is the open form of the form verbs: "show" opens a form its plugins showed as its child,
 * and closing that child calls the report's plugins back. */
package kd.bos.host;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.qing.IQingDataProvider;
import kd.bos.entity.qing.QingData;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;

public final class ReportCommands {

    private static ReportView last;

    private ReportCommands() {
    }

    public static void register(Launcher l) {
        l.register("report", "report FORMKEY [field=value ...] [show=f1,f2]  run a report and print its rows", ReportCommands::report);
        l.register("report-link", "report-link FIELD ROW      click a hyperlink of the last report's rows", (launcher, args) -> {
            ((ReportList) last.getControl(ReportView.LIST)).hyperLinkClick(args.get(0), Integer.parseInt(args.get(1)));
        });
        l.register("report-click", "report-click KEY [ITEM]    click a control or toolbar item of the last report", (launcher, args) -> {
            kd.bos.form.control.Control c = last.getControl(args.get(0));
            if (args.size() > 1) {
                c.itemClick(args.get(1), args.get(1));
            } else {
                c.click();
            }
        });
        l.register("report-open", "report-open [show=f1,f2]   open the report the last report showed and print its rows", (launcher, args) -> {
            List<FormShowParameter> shown = last.shownForms();
            if (shown.isEmpty() || !(shown.get(shown.size() - 1) instanceof ReportShowParameter)) {
                throw new IllegalStateException("the last report showed no report");
            }
            ReportView view = new ReportView(shown.get(shown.size() - 1), last);
            if (view.open()) {
                last = view;
                FormCommands.opened(view);
                if (view.search()) {
                    print(launcher, view.getResult(), args.isEmpty() ? null : Arrays.asList(args.get(0).substring(5).split(",")));
                }
            }
        });
        l.register("report-qing", "report-qing FORMKEY        open the analysis form over the last report", ReportCommands::qing);
        l.register("report-search", "report-search [show=f1,f2] search the last report again and print its rows", (launcher, args) -> {
            if (last.search()) {
                print(launcher, last.getResult(), args.isEmpty() ? null : Arrays.asList(args.get(0).substring(5).split(",")));
            }
        });
    }

    private static void report(Launcher launcher, List<String> args) {
        FormView.screen = launcher.out();
        ReportShowParameter p = new ReportShowParameter();
        p.setFormId(args.get(0));
        ReportView view = new ReportView(p, null);
        if (!view.open()) {
            return;
        }
        last = view;
        FormCommands.opened(view);
        List<String> show = null;
        ReportFilter filter = view.getControl(ReportView.FILTER);
        filter.setSearcher(null);
        for (String a : args.subList(1, args.size())) {
            int eq = a.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("expected field=value: " + a);
            }
            String key = a.substring(0, eq);
            String value = a.substring(eq + 1);
            if (key.equals("show")) {
                show = Arrays.asList(value.split(","));
            } else {
                setValue(view, key, value);
            }
        }
        filter.setSearcher(view::search);
        if (view.search()) {
            print(launcher, view.getResult(), show);
        }
    }

    private static void setValue(ReportView view, String key, String value) {
        IDataEntityProperty prop = view.getModel().getDataEntity().getDataEntityType().getProperty(key);
        if (prop instanceof DynamicCollectionProperty) {
            // picked in the filter panel as a user picks: the form plugins see the change
            view.getModel().setValue(key, Arrays.stream(value.isEmpty() ? new String[0] : value.split(","))
                    .map(id -> Long.valueOf(id.trim())).toArray());
            return;
        }
        Object v = value;
        boolean untyped = prop == null || prop.getPropertyType() == Object.class;
        if (untyped && (value.equals("true") || value.equals("false"))) {
            v = Boolean.valueOf(value);
        } else if (untyped && Values.looksLikeDate(value)) {
            v = Values.toDate(value);
        }
        view.getModel().setValue(key, value.isEmpty() && !untyped ? null : v);
    }

    private static void qing(Launcher launcher, List<String> args) {
        FormView.screen = launcher.out();
        FormShowParameter p = new FormShowParameter();
        p.setFormId(args.get(0));
        p.setCustomParam("queryparam", kd.bos.dataentity.serialization.SerializationUtils.serializeToBase64(
                last.plugins().stream().filter(x -> x instanceof kd.bos.report.plugin.AbstractReportFormPlugin)
                        .map(x -> ((kd.bos.report.plugin.AbstractReportFormPlugin) x).getQueryParam()).filter(java.util.Objects::nonNull)
                        .findFirst().orElseThrow(() -> new IllegalStateException("the last report has not run"))));
        FormView view = new FormView(p, last);
        if (!view.open()) {
            return;
        }
        for (Object plugin : view.plugins()) {
            if (plugin instanceof IQingDataProvider) {
                QingData data = ((IQingDataProvider) plugin).getData(view.getPageId(), 1, 10000);
                List<String> head = new ArrayList<>(data.getDataindex().keySet());
                List<List<String>> rows = new ArrayList<>();
                for (Object[] r : data.getRows()) {
                    List<String> cells = new ArrayList<>();
                    for (Object o : r) {
                        cells.add(text(o));
                    }
                    rows.add(cells);
                }
                table(launcher, head, rows);
            }
        }
    }

    private static void print(Launcher launcher, DataSet ds, List<String> show) {
        if (ds == null) {
            launcher.out().println("  (no data set)");
            return;
        }
        List<String> head = show != null ? show : Arrays.asList(ds.getRowMeta().getFieldNames());
        List<List<String>> rows = new ArrayList<>();
        for (Row r : ds.copy()) {
            List<String> cells = new ArrayList<>();
            for (String f : head) {
                cells.add(r.getRowMeta().getFieldIndex(f, false) < 0 ? "?" : text(r.get(f)));
            }
            rows.add(cells);
        }
        table(launcher, head, rows);
    }

    private static void table(Launcher launcher, List<String> head, List<List<String>> rows) {
        int[] w = new int[head.size()];
        for (int i = 0; i < w.length; i++) {
            w[i] = head.get(i).length();
            for (List<String> r : rows) {
                w[i] = Math.max(w[i], r.get(i).length());
            }
        }
        launcher.out().println("  " + line(head, w));
        for (List<String> r : rows) {
            launcher.out().println("  " + line(r, w));
        }
        launcher.out().println("  (" + rows.size() + " row(s))");
    }

    private static String line(List<String> cells, int[] w) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < w.length; i++) {
            sb.append(i == 0 ? "" : " | ").append(String.format("%-" + w[i] + "s", cells.get(i)));
        }
        return sb.toString().trim();
    }

    private static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof BigDecimal) {
            BigDecimal d = ((BigDecimal) v).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros();
            return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        }
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            return o.containsProperty("name") && o.get("name") != null ? String.valueOf(o.get("name")) : String.valueOf(o.getPkValue());
        }
        return String.valueOf(v);
    }
}

/*
 * Stand-in for the host platform's background side, as launcher verbs: scheduled tasks, queue
 * messages, public service calls, upgrade services, raw SQL on the embedded database, pay-bill
 * write-back and the in-process distributed transaction's log.
 */
package kd.bos.host;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.kdtx.sdk.api.DTXCallback;
import kd.bos.kdtx.sdk.session.DTX;
import kd.bos.mq.MQFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.tmc.fbp.service.paywriteback.AbstractPayBillWriteBackService;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;

public final class ServiceCommands {

    private ServiceCommands() {
    }

    public static void register(Launcher l) {
        l.register("task", "task CLASS [{params}]      run a scheduled task: execute(RequestContext.get(), params)",
                (launcher, a) -> {
                    AbstractTask task = (AbstractTask) PluginRegistry.newInstance(a.get(0));
                    Map<String, Object> params = a.size() > 1 ? JSON.parseObject(a.get(1)) : new JSONObject();
                    task.execute(RequestContext.get(), params);
                    launcher.out().println("  task " + simple(a.get(0)) + " done");
                    logs(launcher);
                });
        l.register("mq", "mq QUEUE CLASS [FIELD=CLASS ...] {json}   publish a message of CLASS (Object fields typed as given) to QUEUE",
                (launcher, a) -> {
                    Object message = typed(a.get(1), JSON.parseObject(a.get(a.size() - 1)), a.subList(2, a.size() - 1));
                    MQFactory.get().createSimplePublisher("launcher", a.get(0)).publish(message);
                    logs(launcher);
                });
        l.register("call", "call SERVICE METHOD [FIELD=CLASS ...] [[json args]]   call a public service method (interface via 'service' registrations; a map argument's Object values typed as given) and print the result",
                (launcher, a) -> {
                    Object service = service(a.get(0));
                    boolean json = a.size() > 2 && a.get(a.size() - 1).startsWith("[");
                    JSONArray args = json ? JSON.parseArray(a.get(a.size() - 1)) : new JSONArray();
                    List<String> fieldTypes = a.subList(2, json ? a.size() - 1 : a.size());
                    Method method = null;
                    for (Method m : service.getClass().getMethods()) {
                        if (m.getName().equals(a.get(1)) && m.getParameterCount() == args.size() && !m.isBridge()) {
                            method = m;
                        }
                    }
                    if (method == null) {
                        throw new IllegalArgumentException("no method " + a.get(1) + " with " + args.size() + " arguments");
                    }
                    Type[] types = method.getGenericParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        Object arg = args.get(i);
                        values[i] = arg == null ? null : JSON.parseObject(JSON.toJSONString(arg), types[i]);
                        if (values[i] instanceof Map) {
                            typeValues((Map<String, Object>) values[i], fieldTypes);
                        }
                    }
                    print(launcher, method.invoke(service, values));
                    logs(launcher);
                });
        l.register("upgrade", "upgrade CLASS [VERSION]    run an upgrade service as the host does and print its results",
                (launcher, a) -> {
                    IUpgradeService service = (IUpgradeService) PluginRegistry.newInstance(a.get(0));
                    String ver = a.size() > 1 ? a.get(1) : "1.0";
                    printUpgrade(launcher, service, "before", service.beforeExecuteSqlWithResult(ver, "", "tmc", null));
                    printUpgrade(launcher, service, "after", service.afterExecuteSqlWithResult(ver, "", "tmc", null));
                });
        l.register("sql", "sql \"STATEMENT\"            run SQL on the embedded database; a query prints its rows",
                (launcher, a) -> {
                    String sql = String.join(" ", a);
                    if (sql.trim().toLowerCase().startsWith("select")) {
                        List<String> names = new ArrayList<>();
                        List<Object[]> rows = DB.query(sql, null, names);
                        launcher.out().println("  " + String.join(" | ", names));
                        for (Object[] row : rows) {
                            List<String> cells = new ArrayList<>();
                            for (Object v : row) {
                                cells.add(v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).toPlainString() : String.valueOf(v));
                            }
                            launcher.out().println("  " + String.join(" | ", cells));
                        }
                        launcher.out().println("  (" + rows.size() + " rows)");
                    } else {
                        launcher.out().println("  " + DB.execute(null, sql, null) + " rows changed");
                    }
                });
        l.register("sqlfile", "sqlfile FILE.sql           run the statements of a file on the embedded database",
                (launcher, a) -> {
                    DB.executeScript(new String(Files.readAllBytes(launcher.resolve(a.get(0))), StandardCharsets.UTF_8));
                    launcher.out().println("  ran " + a.get(0));
                });
        l.register("writeback", "writeback CLASS [{param}, ...]   hand pay-bill write-back parameters to a write-back service",
                (launcher, a) -> {
                    AbstractPayBillWriteBackService service = (AbstractPayBillWriteBackService) PluginRegistry.newInstance(a.get(0));
                    List<PayBillWriteBackParam> params = JSON.parseArray(a.get(1), PayBillWriteBackParam.class);
                    service.writeBack(params);
                    launcher.out().println("  write-back done: " + params.size() + " parameter(s)");
                });
        l.register("consistency", "consistency BUSINESSTYPE SERVICE ID[,ID...] [{param}]   consistent push of bills (CfmConsistencyServiceHelper.asyncPush, callback PushCasBillDtxCallback)",
                (launcher, a) -> {
                    String pkg = "kd.tmc.cfm.mservice.consistency.";
                    List<Object> ids = new ArrayList<>();
                    for (String id : a.get(2).split(",")) {
                        ids.add(Long.valueOf(id.trim()));
                    }
                    Class<?> infoClass = Class.forName(pkg + "bean.CfmConsistencyInfo");
                    Object info = infoClass.getMethod("build", String.class, String.class, List.class).invoke(null, a.get(0), a.get(1), ids);
                    if (a.size() > 3) {
                        infoClass.getMethod("setParam", Object.class).invoke(info, JSON.parseObject(a.get(3)));
                    }
                    infoClass.getMethod("setCallback", DTXCallback.class)
                            .invoke(info, PluginRegistry.newInstance(pkg + "callback.PushCasBillDtxCallback"));
                    Class.forName(pkg + "helper.CfmConsistencyServiceHelper").getMethod("asyncPush", infoClass).invoke(null, info);
                    logs(launcher);
                });
    }

    /** A registered service implementation (key: simple or full interface name), or a class by name. */
    static Object service(String name) {
        List<String> classes = PluginRegistry.classes("service", name);
        if (classes.isEmpty()) {
            classes = PluginRegistry.classes("service", simple(name));
        }
        return PluginRegistry.newInstance(classes.isEmpty() ? name : classes.get(0));
    }

    /** Builds CLASS from JSON; FIELD=CLASS pairs type the fields that are declared as Object. */
    static Object typed(String className, JSONObject json, List<String> fieldTypes) throws ClassNotFoundException {
        typeValues(json, fieldTypes);
        return json.toJavaObject(Class.forName(className));
    }

    /** FIELD=CLASS pairs type the values of a map (a message's fields, a map argument: declared as Object) as its callers give them. */
    private static void typeValues(Map<String, Object> map, List<String> fieldTypes) throws ClassNotFoundException {
        for (String pair : fieldTypes) {
            String[] kv = pair.split("=", 2);
            Object value = map.get(kv[0]);
            if (value != null) {
                map.put(kv[0], JSON.parseObject(JSON.toJSONString(value), Class.forName(kv[1])));
            }
        }
    }

    private static void print(Launcher launcher, Object result) {
        String text;
        try {
            text = JSON.toJSONStringWithDateFormat(result, "yyyy-MM-dd", SerializerFeature.PrettyFormat,
                    SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.MapSortField);
        } catch (RuntimeException e) {
            text = String.valueOf(result);
        }
        for (String line : text.split("\n")) {
            launcher.out().println("  " + line.replace("\t", "  "));
        }
    }

    /** Prints a step's result unless the service left that step to the interface's default. */
    private static void printUpgrade(Launcher launcher, IUpgradeService service, String step, UpgradeResult r)
            throws NoSuchMethodException {
        Class<?> declaring = service.getClass().getMethod(step + "ExecuteSqlWithResult",
                String.class, String.class, String.class, String.class).getDeclaringClass();
        if (r == null || declaring == IUpgradeService.class) {
            return;
        }
        launcher.out().println("  " + step + ": success=" + r.isSuccess() + " el=" + r.getEl()
                + (r.getErrorInfo() == null ? "" : " error=" + r.getErrorInfo()));
        for (String line : r.getLog().split("\n")) {
            if (!line.isEmpty()) {
                launcher.out().println("    log: " + line);
            }
        }
    }

    /** Prints and clears what the in-process queue and distributed transactions recorded. */
    static void logs(Launcher launcher) {
        for (String line : MQFactory.LOG) {
            launcher.out().println("  mq: " + line);
        }
        MQFactory.LOG.clear();
        for (String line : DTX.LOG) {
            launcher.out().println("  dtx: " + line);
        }
        DTX.LOG.clear();
    }

    private static String simple(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }
}

/* Stand-in for the host platform's push (conversion): each selected source bill becomes a new target bill with the
   source's same-named head fields and entries; the convert plugins registered as "convert SOURCE>TARGET"
   get afterBuildDrawFilter (also the filter of the bills a draw lists), afterGetSourceData and afterConvert; the target's sourcebillid/sourcebilltype and its
   reference fields to the source entity name its source, fields of other names follow the "convertmap" lines,
   fields a rule does not carry ("convertnot SOURCE>TARGET FIELD...") keep the target's default,
   source bills of one value of the rule's "convertgroup SOURCE>TARGET FIELD..." fields go into one target,
   and the links are kept for BFTrackerServiceHelper. A sister source entity (kd-entities.txt "X table Y") with no
   registration of its own to the target converts by those of the entity whose table it shares (Y>TARGET). */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.host.PluginRegistry;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ConvertServiceHelper {

    private static final List<String> NOT_COPIED = List.of("id", "billno", "billstatus", "seq");
    private static int pageSeq;

    public static ConvertOperationResult push(PushArgs args) {
        return push(args, OperateOption.create());
    }

    public static ConvertOperationResult push(PushArgs args, OperateOption option) {
        List<Object> ids = new ArrayList<>();
        for (ListSelectedRow r : args.getSelectedRows()) {
            if (!ids.contains(r.getPrimaryKeyValue())) {
                ids.add(r.getPrimaryKeyValue());
            }
        }
        return convert(args.getSourceEntityNumber(), args.getTargetEntityNumber(), ids, option, null);
    }

    /** Draw: source bills IDS are converted into the open bill TARGET (its id and number stay), with the draw operation's option. */
    public static ConvertOperationResult draw(String src, String tgt, List<Object> ids, DynamicObject target, OperateOption option) {
        return convert(src, tgt, ids, option, target);
    }

    /** The filter of the bills a draw offers: the rule's convert plugins' afterBuildDrawFilter, with the draw operation's option. */
    public static QFilter drawFilter(String src, String tgt, OperateOption option) {
        return plugFilter(plugins(src, tgt, option));
    }

    /** The rule's convert plugins, initialized with the operation's option. */
    private static List<AbstractConvertPlugIn> plugins(String src, String tgt, OperateOption option) {
        List<AbstractConvertPlugIn> plugins = PluginRegistry.instances("convert", rule(src, tgt));
        plugins.forEach(p -> p.initialize(src, tgt, option));
        return plugins;
    }

    /** The filter the plugins' afterBuildDrawFilter set (null when none did). */
    private static QFilter plugFilter(List<AbstractConvertPlugIn> plugins) {
        AfterBuildDrawFilterEventArgs draw = new AfterBuildDrawFilterEventArgs();
        plugins.forEach(p -> p.afterBuildDrawFilter(draw));
        return draw.getPlugFilter();
    }

    private static ConvertOperationResult convert(String src, String tgt, List<Object> ids, OperateOption option,
            DynamicObject into) {
        ConvertOperationResult result = new ConvertOperationResult();
        String rule = rule(src, tgt);
        List<AbstractConvertPlugIn> plugins = plugins(src, tgt, option);
        try {
            QFilter plugFilter = plugFilter(plugins);
            List<QFilter> filters = new ArrayList<>();
            filters.add(new QFilter("id", "in", ids));
            if (plugFilter != null) {
                filters.add(plugFilter);
            }
            List<DynamicObject> sources = new ArrayList<>(List.of(
                    BusinessDataServiceHelper.load(src, "*", filters.toArray(new QFilter[0]))));
            if (sources.isEmpty()) {
                result.setSuccess(false);
                result.getMessages().add("no " + src + " bill to push");
                return result;
            }
            AfterGetSourceDataEventArgs got = new AfterGetSourceDataEventArgs(sources);
            plugins.forEach(p -> p.afterGetSourceData(got));
            List<ExtendedDataEntity> targets = new ArrayList<>();
            Map<List<Object>, DynamicObject> groups = new java.util.HashMap<>();
            for (DynamicObject source : into == null ? sources : sources.subList(0, 1)) {
                List<Object> key = groupKey(rule, source);
                if (groups.containsKey(key)) {
                    map(rule, source, groups.get(key));
                    BFTrackerServiceHelper.addLink(src, source.getPkValue(), tgt, groups.get(key).getPkValue());
                    continue;
                }
                DynamicObject target = into == null ? BusinessDataServiceHelper.newDynamicObject(tgt) : into;
                Object keepId = target.getPkValue();
                Object keepNo = target.get("billno");
                copy(source, target);
                for (String field : PluginRegistry.classes("convertnot", rule)) {
                    target.set(field, BusinessDataServiceHelper.newDynamicObject(tgt).get(field));
                }
                target.set("id", into == null || keepId == null || Values.same(keepId, 0L) ? Store.newId() : keepId);
                target.set("billno", into == null ? null : keepNo);
                target.set("billstatus", "A");
                target.set("sourcebillid", source.getPkValue());
                link(target, src, source);
                target.set("sourcebilltype", src);
                refSource(source, target);
                map(rule, source, target);
                targets.add(new ExtendedDataEntity(target));
                groups.put(key, target);
                BFTrackerServiceHelper.addLink(src, source.getPkValue(), tgt, target.getPkValue());
            }
            ExtendedDataEntitySet set = new ExtendedDataEntitySet();
            set.AddExtendedDataEntities(tgt, targets);
            AfterConvertEventArgs converted = new AfterConvertEventArgs(set);
            plugins.forEach(p -> p.afterConvert(converted));
            for (ExtendedDataEntity t : targets) {
                result.addTarget("push" + (++pageSeq), t.getDataEntity());
            }
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.getMessages().add(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return result;
    }

    /** The registrations of the pair SOURCE>TARGET, or (none there) of the entity whose table a sister source shares. */
    private static String rule(String src, String tgt) {
        String own = src + ">" + tgt;
        for (String kind : List.of("convert", "convertmap", "convertnot")) {
            if (!PluginRegistry.classes(kind, own).isEmpty()) {
                return own;
            }
        }
        return kd.bos.entity.EntityMetadataCache.tableOf(src) + ">" + tgt;
    }

    /** The values of the rule's "convertgroup" fields of a source bill (its own id when the rule groups none): sources
        of one key go into one target, the first making it, each later one adding its rows of the field map. */
    private static List<Object> groupKey(String rule, DynamicObject source) {
        List<Object> key = new ArrayList<>();
        for (String field : PluginRegistry.classes("convertgroup", rule)) {
            Object v = source.get(field);
            key.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
        }
        if (key.isEmpty()) {
            key.add(source.getPkValue());
        }
        return key;
    }

    /** A head reference of the target to the source's entity (e.g. a loan bill's contract) gets the source bill. */
    private static void refSource(DynamicObject source, DynamicObject target) {
        for (Object p : target.getDataEntityType().getProperties()) {
            if (p instanceof BasedataProp && source.getDataEntityType().getName().equals(((BasedataProp) p).getBaseEntityId())) {
                target.set(((BasedataProp) p).getName(), source);
            }
        }
    }

    /** The conversion rule's field map ("convertmap SOURCE>TARGET TARGETFIELD=SOURCEFIELD ..."): fields of other names;
        a target field ENTRY.FIELD goes into one entry row made from the source head (the row made for the first such field),
        or, where a field of that entry comes from a source entry (ENTRY.FIELD=SOURCEENTRY.FIELD), into one row per source
        entry row, each head value going into every such row; ENTRY.SUBENTRY.FIELD=SOURCEENTRY.FIELD makes a row of the sub-entry
        per source entry row in that head-made row. */
    private static void map(String rule, DynamicObject source, DynamicObject target) {
        DynamicObject row = null;
        Map<String, List<DynamicObject>> rowsOf = new java.util.HashMap<>();
        Map<String, List<DynamicObject>> subRowsOf = new java.util.HashMap<>();
        for (String pair : PluginRegistry.classes("convertmap", rule)) {
            String[] fromEntry = pair.split("[=.]");
            if (fromEntry.length == 4) {
                fillRows(rowsOf.computeIfAbsent(fromEntry[0], k -> new ArrayList<>()), target.getDynamicObjectCollection(fromEntry[0]),
                        source.getDynamicObjectCollection(fromEntry[2]), fromEntry[1], fromEntry[3]);
            }
        }
        for (String pair : PluginRegistry.classes("convertmap", rule)) {
            String field = pair.substring(0, pair.indexOf('='));
            if (pair.split("[=.]").length == 4) {
                continue;
            }
            String[] toSub = pair.split("[=.]");
            if (toSub.length == 5) {
                if (row == null) {
                    row = target.getDynamicObjectCollection(toSub[0]).addNew();
                    row.set("id", Store.newId());
                }
                fillRows(subRowsOf.computeIfAbsent(toSub[1], k -> new ArrayList<>()), row.getDynamicObjectCollection(toSub[1]),
                        source.getDynamicObjectCollection(toSub[3]), toSub[2], toSub[4]);
                continue;
            }
            Object value = source.get(pair.substring(pair.indexOf('=') + 1));
            int dot = field.indexOf('.');
            if (dot < 0) {
                target.set(field, value);
                continue;
            }
            if (rowsOf.containsKey(field.substring(0, dot))) {
                rowsOf.get(field.substring(0, dot)).forEach(r -> r.set(field.substring(dot + 1), value));
                continue;
            }
            if (row == null) {
                row = target.getDynamicObjectCollection(field.substring(0, dot)).addNew();
                row.set("id", Store.newId());
            }
            row.set(field.substring(dot + 1), value);
        }
    }

    /** FIELD of the i-th of ROWS takes SOURCEFIELD of the i-th row of FROM; a row ROWS lacks is added to INTO. */
    private static void fillRows(List<DynamicObject> rows, DynamicObjectCollection into, DynamicObjectCollection from,
            String field, String sourceField) {
        int i = 0;
        for (DynamicObject f : from) {
            if (rows.size() == i) {
                rows.add(into.addNew());
                rows.get(i).set("id", Store.newId());
            }
            rows.get(i++).set(field, f.get(sourceField));
        }
    }

    /** The target's reference fields to the source entity point at the source bill. */
    private static void link(DynamicObject target, String src, DynamicObject source) {
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : target.getDataEntityType().getProperties()) {
            if (p instanceof kd.bos.entity.property.BasedataProp && src.equals(((kd.bos.entity.property.BasedataProp) p).getBaseEntityId())) {
                target.set(p.getName(), source.getPkValue());
            }
        }
    }

    /** Same-named head fields, and entries row by row with their same-named fields. */
    private static void copy(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> e : source.rawValues().entrySet()) {
            String field = e.getKey();
            if (NOT_COPIED.contains(field)) {
                continue;
            }
            Object v = source.get(field);
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(field);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    DynamicObject copy = rows.addNew();
                    copy(row, copy);
                    copy.set("id", Store.newId());
                }
            } else {
                target.set(field, v);
            }
        }
    }
}

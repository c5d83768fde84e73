/*
 * Stand-in for the treasury base library's bill conversion helper. A link from a source bill to a
 * target bill is kept twice: by the host's conversion links (BFTrackerServiceHelper, which pushes
 * fill) and as a row of the target's "billhead_lk" entry (billhead_lk_stableid: table id of the
 * source entity, billhead_lk_sbillid / billhead_lk_sid: source bill id), as the project writes it.
 * Lookups read both. Pushes go through the host's conversion (ConvertServiceHelper).
 */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcBotpHelper {
    private static final String LK = "billhead_lk";

    public static Long getTableIdByEntityKey(String entityName) {
        return EntityMetadataCache.loadMainTableDefine(entityName).getTableId();
    }

    public static void saveRelation(String srcEntity, Long srcId, String tgtEntity, Long tgtId) {
        saveRelation(srcEntity, Arrays.asList(srcId), tgtEntity, tgtId);
    }

    public static void saveRelation(String srcEntity, List<Long> srcIds, String tgtEntity, Long tgtId) {
        List<Pair<Long, Long>> pairs = new ArrayList<>();
        srcIds.forEach(srcId -> pairs.add(Pair.of(srcId, tgtId)));
        batchSaveRelation(srcEntity, tgtEntity, pairs);
    }

    /** Links each (source id, target id) pair; a link already there is kept once. */
    public static void batchSaveRelation(String srcEntity, String tgtEntity, List<Pair<Long, Long>> idPairs) {
        Long tableId = getTableIdByEntityKey(srcEntity);
        List<DynamicObject> changed = new ArrayList<>();
        for (Pair<Long, Long> pair : idPairs) {
            DynamicObject target = BusinessDataServiceHelper.loadSingle(pair.getRight(), tgtEntity);
            if (target == null) {
                continue;
            }
            DynamicObjectCollection links = target.getDynamicObjectCollection(LK);
            boolean present = links.stream().anyMatch(l -> l.getLong("billhead_lk_stableid") == tableId
                    && l.getLong("billhead_lk_sbillid") == pair.getLeft());
            BFTrackerServiceHelper.removeLink(srcEntity, pair.getLeft(), tgtEntity, pair.getRight());
            BFTrackerServiceHelper.addLink(srcEntity, pair.getLeft(), tgtEntity, pair.getRight());
            if (!present) {
                DynamicObject link = links.addNew();
                link.set("seq", links.size());
                link.set("billhead_lk_stableid", tableId);
                link.set("billhead_lk_sbillid", pair.getLeft());
                link.set("billhead_lk_sid", pair.getLeft());
                changed.add(target);
            }
        }
        if (!changed.isEmpty()) {
            SaveServiceHelper.update(changed.toArray(new DynamicObject[0]));
        }
    }

    /** Removes the links of the target bill to the given source bill. */
    public static void deleteRation(String tgtEntity, Long srcId, Long tgtId) {
        BFTrackerServiceHelper.findSourceBills(tgtEntity, new Long[]{tgtId}).forEach((entity, ids) -> {
            if (ids.contains(srcId)) {
                BFTrackerServiceHelper.removeLink(entity, srcId, tgtEntity, tgtId);
            }
        });
        DynamicObject target = BusinessDataServiceHelper.loadSingle(tgtId, tgtEntity);
        if (target != null && target.getDynamicObjectCollection(LK).removeIf(l -> l.getLong("billhead_lk_sbillid") == srcId)) {
            SaveServiceHelper.update(target);
        }
    }

    /** Ids of the bills of tgtEntity made from the source bill, oldest first. */
    public static Long[] getTargetBillIds(String srcEntity, Object srcId, String tgtEntity) {
        Long id = Long.valueOf(String.valueOf(srcId));
        Set<Long> ids = new TreeSet<>();
        for (List<BFRow> rows : BFTrackerServiceHelper.findDirtTargetBills(srcEntity, new Long[]{id}).values()) {
            for (BFRow row : rows) {
                if (tgtEntity.equals(EntityMetadataCache.loadTableDefine(row.getId().getMainTableId()).getEntityNumber())) {
                    ids.add(row.getId().getBillId());
                }
            }
        }
        QFilter filter = new QFilter(LK + ".billhead_lk_stableid", "=", getTableIdByEntityKey(srcEntity))
                .and(LK + ".billhead_lk_sbillid", "=", id);
        QueryServiceHelper.queryPrimaryKeys(tgtEntity, new QFilter[]{filter}, "id", -1).forEach(k -> ids.add(Long.valueOf(k.toString())));
        ids.removeIf(k -> !QueryServiceHelper.exists(tgtEntity, k));
        return ids.toArray(new Long[0]);
    }

    /** The first (oldest) target bill of the entity linked to the source bill, or null. */
    public static DynamicObject getTargetBill(String srcEntity, Object srcId, String tgtEntity) {
        Long[] ids = getTargetBillIds(srcEntity, srcId, tgtEntity);
        return ids.length == 0 ? null : BusinessDataServiceHelper.loadSingle(ids[0], tgtEntity);
    }

    /** The first source bill of the entity the target bill is linked to, or null. */
    public static DynamicObject getSourceBill(String tgtEntity, Object tgtId, String srcEntity) {
        DynamicObject target = BusinessDataServiceHelper.loadSingle(tgtId, tgtEntity);
        if (target == null) {
            return null;
        }
        Set<Long> linked = BFTrackerServiceHelper.findSourceBills(tgtEntity, new Long[]{target.getLong("id")}).get(srcEntity);
        if (linked != null && !linked.isEmpty()) {
            return BusinessDataServiceHelper.loadSingle(linked.iterator().next(), srcEntity);
        }
        Long tableId = getTableIdByEntityKey(srcEntity);
        for (DynamicObject link : target.getDynamicObjectCollection(LK)) {
            if (link.getLong("billhead_lk_stableid") == tableId) {
                return BusinessDataServiceHelper.loadSingle(link.getLong("billhead_lk_sbillid"), srcEntity);
            }
        }
        return null;
    }

    /** Opens the bill of tgtEntity made from the source bill, or says there is none. */
    public static void showBillParamter(String srcEntity, Long srcId, IFormView view, String tgtEntity) {
        Long[] ids = getTargetBillIds(srcEntity, srcId, tgtEntity);
        if (ids.length == 0) {
            view.showTipNotification("没有找到关联的下游单据。");
            return;
        }
        showBill(view, tgtEntity, ids[0]);
    }

    private static void showBill(IFormView view, String formId, Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    public static void doBeforeDraw(IFormView view, String srcEntity, String tgtEntity, Boolean multiSelect, QFilter filter,
            CloseCallBack callBack) {
        doBeforeDraw(view, srcEntity, srcEntity, tgtEntity, multiSelect, filter, callBack, true);
    }

    /** Opens the list of source bills to draw from; the picked rows come back to the callback. */
    public static void doBeforeDraw(IFormView view, String srcEntity, String srcListFormId, String tgtEntity, Boolean multiSelect,
            QFilter filter, CloseCallBack callBack, boolean mainOrgPerm) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(srcListFormId);
        parameter.setLookUp(true);
        parameter.setMultiSelect(Boolean.TRUE.equals(multiSelect));
        parameter.setCustomParam("drawTarget", tgtEntity);
        if (filter != null) {
            parameter.getListFilterParameter().getQFilters().add(filter);
        }
        parameter.setCloseCallBack(callBack);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }

    private static PushArgs pushArgs(Object[] ids, String srcEntity, String tgtEntity) {
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber(srcEntity);
        args.setTargetEntityNumber(tgtEntity);
        List<ListSelectedRow> rows = new ArrayList<>();
        for (Object id : ids) {
            rows.add(new ListSelectedRow(id));
        }
        args.setSelectedRows(rows);
        return args;
    }

    /** The new (unsaved) target bills made from the source bills by the conversion; a failed conversion throws. */
    public static DynamicObject[] batchPush(Object[] ids, String srcEntity, String tgtEntity) {
        ConvertOperationResult result = ConvertServiceHelper.push(pushArgs(ids, srcEntity, tgtEntity));
        if (!result.isSuccess()) {
            throw new KDBizException(String.join("\n", result.getMessages()));
        }
        return result.getCachePageIds().stream().map(result::getTarget).toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] push(DynamicObject bill, String tgtEntity) {
        return batchPush(new Object[]{bill.getPkValue()}, bill.getDataEntityType().getName(), tgtEntity);
    }

    public static void doPush(IFormView view, Long id, String srcEntity, String tgtEntity, String srcLayoutFormId, String tgtLayoutFormId) {
        doPush(view, Arrays.asList(id), srcEntity, tgtEntity, srcLayoutFormId, tgtLayoutFormId);
    }

    /** Pushes and opens the new target bill (one source), or shows the conversion report. */
    public static void doPush(IFormView view, List<Long> ids, String srcEntity, String tgtEntity, String srcLayoutFormId,
            String tgtLayoutFormId) {
        PushArgs args = pushArgs(ids.toArray(), srcEntity, tgtEntity);
        ConvertOperationResult result = ConvertServiceHelper.push(args);
        if (result.isSuccess() && result.getCachePageIds().size() == 1) {
            result.setTargetBillFormId(tgtLayoutFormId);
            showTargetBill(view, args, result, false);
        } else {
            showReport(view, args, result);
        }
    }

    /**
     * Opens the pushed target bill as a new bill (its data travels as custom parameter "botp_target"), in the
     * target layout form set on the result, or the target entity's own form when none (null or empty) is set.
     */
    public static void showTargetBill(IFormView view, PushArgs args, ConvertOperationResult result, boolean modal) {
        String pageId = result.getCachePageIds().get(0);
        BillShowParameter parameter = new BillShowParameter();
        String layout = result.getTargetBillFormId();
        parameter.setFormId(layout == null || layout.isEmpty() ? args.getTargetEntityNumber() : layout);
        parameter.setPageId(pageId);
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.setCustomParam("botp_target", result.getTarget(pageId));
        parameter.getOpenStyle().setShowType(modal ? ShowType.Modal : ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /** Tells the outcome of a conversion. */
    public static void showReport(IFormView view, PushArgs args, ConvertOperationResult result) {
        if (result.isSuccess()) {
            view.showSuccessNotification(String.format("下推成功，生成%d张单据。", result.getCachePageIds().size()));
        } else {
            view.showErrorNotification(String.join("\n", result.getMessages()));
        }
    }

    /** Draws the picked source bills into the open bill: the conversion's values go into the model, with the links. */
    public static void doDraw(IFormView view, String srcEntity, String tgtEntity, ListSelectedRowCollection rows) {
        Object[] ids = rows.stream().map(ListSelectedRow::getPrimaryKeyValue).distinct().toArray();
        DynamicObject[] drawn = batchPush(ids, srcEntity, tgtEntity);
        IDataModel model = view.getModel();
        for (DynamicObject target : drawn) {
            for (Map.Entry<String, Object> e : target.rawValues().entrySet()) {
                Object value = target.get(e.getKey());
                if ("id".equals(e.getKey()) || "billno".equals(e.getKey()) || "billstatus".equals(e.getKey())) {
                    continue;
                }
                if (value instanceof DynamicObjectCollection) {
                    DynamicObjectCollection into = model.getDataEntity(true).getDynamicObjectCollection(e.getKey());
                    into.clear();
                    for (DynamicObject row : (DynamicObjectCollection) value) {
                        DynamicObject copy = into.addNew();
                        row.rawValues().forEach((k, v) -> copy.set(k, row.get(k)));
                    }
                } else {
                    model.setValue(e.getKey(), value);
                }
            }
        }
        Long tableId = getTableIdByEntityKey(srcEntity);
        DynamicObjectCollection links = model.getDataEntity(true).getDynamicObjectCollection(LK);
        for (Object id : ids) {
            DynamicObject link = links.addNew();
            link.set("seq", links.size());
            link.set("billhead_lk_stableid", tableId);
            link.set("billhead_lk_sbillid", id);
            link.set("billhead_lk_sid", id);
        }
        view.updateView();
    }
}

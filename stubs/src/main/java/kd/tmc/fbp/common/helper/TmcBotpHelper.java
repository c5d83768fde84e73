/*
 * Stand-in for the treasury base library's bill conversion helper. A link from a source bill to a
 * target bill is a row of the target's "billhead_lk" entry (billhead_lk_stableid: table id of the
 * source entity, billhead_lk_sbillid / billhead_lk_sid: source bill id), as the project writes it.
 */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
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
        DynamicObject target = BusinessDataServiceHelper.loadSingle(tgtId, tgtEntity);
        if (target != null && target.getDynamicObjectCollection(LK).removeIf(l -> l.getLong("billhead_lk_sbillid") == srcId)) {
            SaveServiceHelper.update(target);
        }
    }

    public static Long[] getTargetBillIds(String srcEntity, Object srcId, String tgtEntity) {
        QFilter filter = new QFilter(LK + ".billhead_lk_stableid", "=", getTableIdByEntityKey(srcEntity))
                .and(LK + ".billhead_lk_sbillid", "=", srcId);
        return QueryServiceHelper.queryPrimaryKeys(tgtEntity, new QFilter[]{filter}, "id", -1).stream()
                .map(id -> Long.valueOf(id.toString())).toArray(Long[]::new);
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
}

/*
 * Fills the history-version tab of a loan-bill change or extension application through the hooks
 * an abstract bill-version base class calls: apply entity, entry and tab maps, visible columns,
 * hidden buttons and the title. Each history row is built in dealVsEntryInfo, and every column
 * comes from one of three places: the history record itself, a live query of the application bill,
 * or the bill snapshot deserialized from the history. After binding, the history tab is hidden
 * when it holds no rows.
 */
package kd.tmc.cfm.formplugin.loanbillapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.billversion.AbstractBillVersionTabEdit;

/**
 * @Description： 借款合同变更/展期申请单-历史版本信息表单插件.
 */
public class LoanBillApplyHistoryPlugin extends AbstractBillVersionTabEdit {

    /* 这两个字段要从申请单实体上取， 其他信息从反序列化单据取*/
    protected final List<String> applyFields = Arrays.asList("h_applydate", "h_loanbillno");

    @Override
    protected String getApplyBillEntity() {
        // Both loan-bill list forms map to cfm_apply_loanbill; any other form id, null included,
        // falls through to cim_apply_loanbill.
        String formId = getView().getFormShowParameter().getFormId();
        if ("cfm_loanbill_b_l".equals(formId)) {
            return "cfm_apply_loanbill";
        } else if ("cfm_loanbill_e_l".equals(formId)) {
            return "cfm_apply_loanbill";
        }
        return "cim_apply_loanbill";
    }

    @Override
    protected Map<String, String> getEntryNameAndEntryKey() {
        Map<String, String> entryMap = new HashMap<>();
        entryMap.put("repayplan_entry", "exrepaymentdate");
        entryMap.put("interest_entry", "interesdate");
        return entryMap;
    }

    @Override
    protected Map<String, String> getEntryPropAndTabPage() {
        // Uses the same two entry keys as getEntryNameAndEntryKey, each tied to the tab page that
        // shows it, so the keys must stay aligned between the two maps.
        Map<String, String> entryMap = new HashMap<>(16);
        entryMap.put("repayplan_entry", "tabrepaymentplan");
        entryMap.put("interest_entry", "tabintplan");
        return entryMap;
    }

    @Override
    protected String getModifyTabName() {
        return "tabpage_history";
    }

    @Override
    protected String getModifyEntryName() {
        return "history_entry";
    }

    /**
     * 需要展示的字段，具体到页面字段标识.
     */
    @Override
    protected List<String> getShowFieldProp() {
        // Column keys are the entity field with an h_ prefix, plus .id for base-data fields, so
        // org becomes h_org.id.
        String prefix = "h_", suffix = ".id";
        List<String> show = new ArrayList<>(30);
        // 版本列
        show.add("h_version");
        // 历史版本id列
        show.add("h_id");
        // 申请单ID
        show.add("h_applyid");
        // 公共字段
        show.add(prefix + "org" + suffix);
        show.add(prefix + "textcreditor");
        show.add(prefix + "contractname");
        show.add(prefix + "currency" + suffix);
        show.add(prefix + "startintdate");
        show.add(prefix + "expiredate");
        show.add(prefix + "term");
        show.add(prefix + "loanbillno");
        show.add(prefix + "applydate");
        // 为展期单号等变更字段
        show.add(getClickApplyNo());
        // The apply-bill number column comes from getClickApplyNo, so the column key and the click
        // key cannot drift apart.
        return show;
    }

    @Override
    protected String getClickVersion() {
        return "h_version";
    }

    @Override
    protected String getClickApplyNo() {
        return "h_applybillno";
    }

    @Override
    protected List<String> getHiddenButton() {
        return Arrays.asList(
                "bar_save", "bar_submit", "bar_submitandnew", "bar_del", "bar_audit", "bar_print",
                "bar_modify", "bar_adjustinterest", "bar_refresh", "bar_check", "bar_updateinstplan",
                "bar_repaymentsc", "bar_cancelconfirm"
        );
    }

    @Override
    protected LocaleString getFormTitle() {
        return new LocaleString(
                ResManager.loadKDString("历史版本明细", "LoanBillApplyHighLight_0", "tmc-cfm-formplugin", new Object[0])
        );
    }

    @Override
    protected String getBizBillInfo() {
        // The current loan bill is reloaded by this form's id and returned as a Base64 string; the
        // cast requires id to hold a Long.
        Long loanBillId = (Long) getModel().getValue("id");
        return SerializationUtils.serializeToBase64(LoanBillDAOHelper.loadSingle(loanBillId));
    }

    @Override
    protected void dealVsEntryInfo(DynamicObject[] historys, TableValueSetter vs, LinkedHashMap<String, String> maps) {
        // maps runs from entity property to page field, and its insertion order sets the order of
        // cells in each row, so each value lands under its column.
        for (DynamicObject history : historys) {
            // History records without applyentity are skipped before deserializing, so they add no
            // row.
            if (EmptyUtil.isEmpty(history.get("applyentity"))) {
                continue;
            }
            List<Object> addRow = new ArrayList<>(16);
            DynamicObject applyBill = BillChangeHistoryHelper.deserializeBillInfo(history);
            for (Map.Entry<String, String> map : maps.entrySet()) {
                String key = map.getKey();
                String value = map.getValue();
                // Fields in hisHeadFields, from the base class, are read off the history record;
                // h_applydate and h_loanbillno are read from the application bill as it is now;
                // every other column comes from the snapshot.
                if (hisHeadFields.contains(value)) {
                    addRow.add(history.get(key));
                } else if (applyFields.contains(value)) {
                    // getRowVal runs one query per cell, so each kept history adds two queries for
                    // these two columns.
                    addRow.add(getRowVal(history, key));
                } else {
                    addRow.add(applyBill.get(key));
                }
            }
            vs.addRow(addRow.toArray());
        }
    }

    private Object getRowVal(DynamicObject history, String key) {
        // Only the requested property is selected, and a missing application bill yields null
        // rather than failing the row.
        DynamicObject applyBill = QueryServiceHelper.queryOne("cfm_apply_loanbill", key, new QFilter[]{
                new QFilter("id", "=", history.get("applyid"))
        });
        if (EmptyUtil.isEmpty(applyBill)) {
            return null;
        }
        return applyBill.get(key);
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 校验有无数据，无则隐藏
        DynamicObjectCollection history_entry = getModel().getEntryEntity("history_entry");
        // An empty history_entry after the parent's binding hides the whole history tab.
        if (history_entry.size() == 0) {
            getView().setVisible(false, getModifyTabName());
        }
    }

}

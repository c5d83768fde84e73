/*
 * Sets up the filter of the financing-side business confirm list. The constructor fills an
 * insertion-ordered map from business type codes to localized labels. filterContainerInit turns
 * that map into the combo items of the "businesstype" common filter and re-captions columns whose
 * field name starts with "company". busTypeMap is protected, so a subclass can change the offered
 * types before the filter is built.
 */
package kd.tmc.cfm.formplugin.confirm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;

/**
 * 信贷台账相关单据流水确认单(融资)查询插件
 */
public class BusinessConfirmInitFilterPlugin extends AbstractFormPlugin {

    /** Business type code -> label, in the order the filter offers them. */
    protected LinkedHashMap<String, String> busTypeMap = new LinkedHashMap<>(8);

    /**
     * Each label is loaded through ResManager by its resource key in the tmc-cfm-formplugin
     * project, with the Chinese text as the fallback; insertion order is the order shown in the
     * filter.
     */
    public BusinessConfirmInitFilterPlugin() {
        busTypeMap.put("contract", ResManager.loadKDString("合同", "BusinessConfirmInitFilterPlugin_1", "tmc-cfm-formplugin", new Object[0]));
        busTypeMap.put("loan", ResManager.loadKDString("提款", "BusinessConfirmInitFilterPlugin_2", "tmc-cfm-formplugin", new Object[0]));
        busTypeMap.put("repay", ResManager.loadKDString("还款", "BusinessConfirmInitFilterPlugin_3", "tmc-cfm-formplugin", new Object[0]));
        busTypeMap.put("interest", ResManager.loadKDString("付息", "BusinessConfirmInitFilterPlugin_4", "tmc-cfm-formplugin", new Object[0]));
        busTypeMap.put("extend", ResManager.loadKDString("展期", "BusinessConfirmInitFilterPlugin_5", "tmc-cfm-formplugin", new Object[0]));
        busTypeMap.put("contractchange", ResManager.loadKDString("合同变更", "BusinessConfirmInitFilterPlugin_6", "tmc-cfm-formplugin", new Object[0]));
        busTypeMap.put("preinterest", ResManager.loadKDString("预提利息", "BusinessConfirmInitFilterPlugin_7", "tmc-cfm-formplugin", new Object[0]));
        busTypeMap.put("payprinandinte", ResManager.loadKDString("还本付息", "BusinessConfirmInitFilterPlugin_8", "tmc-cfm-formplugin", new Object[0]));
    }

    /**
     * The business type filter offers the entries of busTypeMap as its combo items, and the org
     * filter ("company") is captioned as the loan organisation.
     */
    public void filterContainerInit(FilterContainerInitEvent event) {
        // Only the common filter columns of the event are visited.
        for (FilterColumn column : event.getCommonFilterColumns()) {
            String fieldName = column.getFieldName();
            // The instanceof check guards the cast below, since only CommonFilterColumn accepts
            // combo items. Each item gets the code as its value and the label as its caption,
            // keeping the map order.
            if ("businesstype".equals(fieldName) && column instanceof CommonFilterColumn) {
                List<ComboItem> items = new ArrayList<>(busTypeMap.size());
                busTypeMap.forEach((value, caption) -> items.add(new ComboItem(new LocaleString(caption), value)));
                ((CommonFilterColumn) column).setComboItems(items);
            } else if (fieldName.startsWith("company")) {
                column.setCaption(new LocaleString(CfmFormResourceEnum.BusinessConfirmInitFilterPlugin_0.loadKDString()));
            }
        }
    }
}

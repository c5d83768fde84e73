/*
 * Serves as the confirm dialog for writing off or adding interest to pre-interest bills. When new
 * data is created, it loads the bills whose ids arrive in the custom parameter param_preintbillids
 * into the entrys entry. It then shows either the supintamt or the writeoffamt column, depending
 * on confirmtype, and does so again each time confirmtype changes. Pressing btnok validates every
 * row. When all rows pass, it returns confirmtype and a map from each preintid to the chosen
 * amount to the parent view, then closes.
 */
package kd.tmc.cfm.formplugin.preinterestbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
* 预提单冲销/补提确认 表单插件
*
*/
public class PreIntCorrectConfirmEdit extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        loadPreIntBill();
        initShowView();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        if (StringUtils.equals(key, "btnok")) {
            if (validate()) {
            	// The map is built only after validate() has passed. The parent therefore receives
            	// only amounts that are filled in and within their limits.
            	getView().returnDataToParent(getOperateInfo());
                getView().close();
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        if (StringUtils.equals(propName, "confirmtype")) {
            initShowView();
        }
    }

    private void initShowView() {
        String confirmType = (String) this.getModel().getValue("confirmtype");
        // A supplement type shows only supintamt. Any other type shows only writeoffamt, so
        // exactly one amount column is editable at a time.
        boolean isSupInt = PreIntOperateTypeEnum.isSupInt(confirmType);
        TmcViewInputHelper.registerVisibleStatus(getView(), new String[]{"supintamt"}, isSupInt);
        TmcViewInputHelper.registerVisibleStatus(getView(), new String[]{"writeoffamt"}, !isSupInt);
    }

    private Map<String, Object> getOperateInfo() {
        Map<String, Object> dataMap = new HashMap<>(4);
        String confirmType = (String) getModel().getValue("confirmtype");
        dataMap.put("confirmtype", confirmType);
        DynamicObjectCollection entry = getModel().getEntryEntity("entrys");
        // Only the column matching the confirm type is sent, so a value typed earlier into the
        // hidden column is ignored.
        String amtField = PreIntOperateTypeEnum.isSupInt(confirmType) ? "supintamt" : "writeoffamt";
        // Collectors.toMap throws if two rows share a preintid or if an amount is null. Each bill
        // must therefore appear once and carry a value.
        Map<Object, BigDecimal> confirmInfoMap = entry.stream()
                .collect(Collectors.toMap(v -> v.get("preintid"), p -> p.getBigDecimal(amtField)));
        dataMap.put("confirminfo", confirmInfoMap);
        return dataMap;
    }

    private void loadPreIntBill() {
        // When the parameter is absent or empty, no rows are loaded. validate() then rejects the
        // empty entry with its "fill in entry" message.
        List<Long> ids = (List<Long>) this.getView().getFormShowParameter().getCustomParams().get("param_preintbillids");
        if (EmptyUtil.isEmpty(ids)) {
            return;
        }
        QFilter filter = new QFilter("id", QCP.in, ids);
        DynamicObjectCollection preIntBills = QueryServiceHelper.query("cfm_preinterestbill", "id,billno,currency,nowriteoffamt", filter.toArray());
        List<Map<String, Object>> billList = new ArrayList<>(preIntBills.size());
        for (DynamicObject preIntBill : preIntBills) {
            Map<String, Object> dataMap = new HashMap<>(16);
            dataMap.put("preintid", preIntBill.getLong("id"));
            dataMap.put("billno", preIntBill.getString("billno"));
            dataMap.put("currency", preIntBill.getLong("currency"));
            // writeoffamt defaults to the full remaining amount, so accepting the default writes
            // the whole bill off. nowriteoffamt keeps the same figure as the cap that validate()
            // checks.
            dataMap.put("writeoffamt", preIntBill.getBigDecimal("nowriteoffamt"));
            dataMap.put("nowriteoffamt", preIntBill.getBigDecimal("nowriteoffamt"));
            billList.add(dataMap);
        }
        TmcViewInputHelper.batchFillEntity("entrys", (AbstractFormDataModel) this.getModel(), billList);
    }

    private boolean validate() {
        IFormView view = this.getView();
        DynamicObjectCollection entry = getModel().getEntryEntity("entrys");
        if (EmptyUtil.isEmpty(entry)) {
            view.showErrorNotification(ResManager.loadKDString("请填写分录信息。", "PreIntCorrectConfirmEdit_0", "tmc-cfm-formplugin"));
            return false;
        }

        String confirmType = (String) getModel().getValue("confirmtype");
        boolean isSupInt = PreIntOperateTypeEnum.isSupInt(confirmType);
        String amtField = isSupInt ? "supintamt" : "writeoffamt";
        // The display name is looked up from the control, so error messages use the localized
        // caption of whichever column is active.
        LocaleString amtFieldName = ((AmountEdit) getControl(amtField)).getProperty().getDisplayName();
        // The current remaining amounts are queried from the database here. They are used for the
        // supplement upper-bound check.
        Map<Object, BigDecimal> dataMap = LoadNoWriteOffAmtMap(entry);
        int rowIndex = 0;
        boolean result = true;
        // The loop does not stop at the first bad row. Each failing row raises its own
        // notification and forces the result to false. rowIndex is 1-based for the messages.
        for (DynamicObject row : entry) {
            rowIndex++;
            BigDecimal amount = row.getBigDecimal(amtField);
            // A row with no amount skips every further check for that row.
            if (EmptyUtil.isEmpty(amount)) {
                view.showTipNotification(String.format(ResManager.loadKDString("请填写分录第%1s行%2s。",
                        "PreIntCorrectConfirmEdit_1", "tmc-cfm-formplugin"), rowIndex, amtFieldName));
                result = false;
                continue;
            }
            // 补提后预提单未冲销金额不能超出金额最大值
            if (isSupInt) {
                BigDecimal noWriteOffAmt = dataMap.get(row.get("preintid"));
                // For example, a remaining 9,999,999,999,000 plus a supplement of 1,000 gives
                // 10,000,000,000,000, which exceeds the maximum and is rejected. If the bill was
                // not found in the query, the check is skipped.
                if (null != noWriteOffAmt && noWriteOffAmt.add(amount).compareTo(Constants.MAX_AMOUNT) > 0) {
                    view.showTipNotification(String.format(ResManager.loadKDString("分录第%1s行补提后预提单剩余未冲销金额超出金额最大值范围 9,999,999,999,999.9999，请重新填写。",
                            "PreIntCorrectConfirmEdit_2", "tmc-cfm-formplugin"), rowIndex));
                    result = false;
                }
                // Supplement rows never reach the write-off cap below, because adding interest
                // raises the remaining amount rather than consuming it.
                continue;
            }
            // Write-off rows are capped by the nowriteoffamt snapshot taken when the dialog
            // opened. For example, writing off 600 against 500 remaining is rejected.
            if (amount.compareTo(row.getBigDecimal("nowriteoffamt")) > 0) {
                view.showTipNotification(String.format(ResManager.loadKDString("分录第%1s行%2s不能大于未冲销预提金额。",
                        "PreIntCorrectConfirmEdit_3", "tmc-cfm-formplugin"), rowIndex, amtFieldName));
                result = false;
            }
        }
        return result;
    }

    private Map<Object, BigDecimal> LoadNoWriteOffAmtMap(DynamicObjectCollection entry) {
        // Every row's preintid goes into the IN filter; repeated ids simply match the same bill.
        Object[] ids = entry.stream().map(v -> v.get("preintid")).toArray();
        DynamicObjectCollection preIntBills = QueryServiceHelper.query("cfm_preinterestbill", "id,nowriteoffamt",
                new QFilter("id", QCP.in, ids).toArray());
        // The map is keyed by the raw queried id. A lookup with a row's preintid hits only when
        // both are equal objects of the same type.
        return preIntBills.stream().collect(Collectors.toMap(v -> v.get("id"), p -> p.getBigDecimal("nowriteoffamt")));
    }

}

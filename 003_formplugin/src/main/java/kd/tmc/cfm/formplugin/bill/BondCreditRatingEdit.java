/*
 * Manages bond credit rating fields and the bond-term layout on loan forms. The rating-agency and
 * underwriter pickers are restricted by org type. The two rating-scale text fields open a
 * tbd_ratingscale list filtered by the chosen agency, and the close callback writes the chosen
 * entry's grade into the field named by the action id. Changing the agency clears both scales.
 * After binding data, and on each finproduct change, term and end-date fields are made required or
 * visible by whether the product is perpetual; on cfm_loancontract_bo this also locks or unlocks
 * issyncdraw.
 */
package kd.tmc.cfm.formplugin.bill;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BondCreditRatingEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the button listeners on the scale fields, so button clicks reach beforeClick
        // and click.
        this.initRatingScale();
        BasedataEdit control = this.getControl("ratingagency");
        // Controls are null-checked because a form using this plugin may not contain them.
        if (control != null) {
            control.addBeforeF7SelectListener(this);
        }
        BasedataEdit eUnderWriter = this.getControl("e_underwriter");
        if (eUnderWriter != null) {
            eUnderWriter.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Adds an orgtype filter to the picker's existing list filters; other F7 fields open
        // unchanged.
        String key = ((Control) beforeF7SelectEvent.getSource()).getKey();
        switch (key) {
            case "ratingagency":
                QFilter qFilter = new QFilter("orgtype", "=", "ratingagency");
                ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                showParameter.getListFilterParameter().getQFilters().add(qFilter);
                break;
            case "e_underwriter":
                QFilter orgTypeFilter = new QFilter("orgtype", "=", "underwriter");
                ListShowParameter parameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                parameter.getListFilterParameter().getQFilters().add(orgTypeFilter);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Applies the perpetual-bond layout to the loaded product, so a reopened bill shows the
        // right fields.
        boolean isNotPerpetual = this.setMustInputByPerpetualbond();
        enableSyncDraw(isNotPerpetual);
    }

    /**
     * 为评级范围增加F7
     */
    private void initRatingScale() {
        TextEdit ratingText = this.getControl("ratingscale");
        if (ratingText != null) {
            ratingText.addButtonClickListener(this);
        }
        TextEdit debtRatingText = this.getControl("debtratingscale");
        if (debtRatingText != null) {
            debtRatingText.addButtonClickListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control src = (Control) evt.getSource();
        String key = src.getKey();
        switch (key) {
            case "ratingscale":
                // The field key doubles as the action id, which closedCallBack uses to pick the
                // field to fill.
                this.showRatingSelectForm("ratingscale");
                break;
            case "debtratingscale":
                this.showRatingSelectForm("debtratingscale");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent e) {
        super.click(e);
        Control src = (Control) e.getSource();
        String key = src.getKey();
        // Both scale buttons are stopped with a tip when no agency is chosen; setCancel prevents
        // the click from going on to open the picker.
        switch (key) {
            case "ratingscale":
            case "debtratingscale":
                DynamicObject ratingAgency = (DynamicObject) this.getModel().getValue("ratingagency");
                if (EmptyUtil.isEmpty(ratingAgency)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择评级机构。", "BondCreditRatingEdit_0", "tmc-cfm-formplugin", new Object[0]));
                    e.setCancel(true);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 生成、展现F7界面
     *
     * @param actionId
     */
    private void showRatingSelectForm(String actionId) {
        DynamicObject ratingAgency = (DynamicObject) this.getModel().getValue("ratingagency");
        // click can reach this method, so the agency check is repeated here before its primary key
        // is read.
        if (EmptyUtil.isEmpty(ratingAgency)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择评级机构。", "BondCreditRatingEdit_0", "tmc-cfm-formplugin", new Object[0]));
            return;
        }
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("tbd_ratingscale", Boolean.FALSE);
        // 列表不合并行
        showParameter.setCustomParam("ismergerows", Boolean.FALSE);
        showParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        // The list shows only enabled scales of the chosen agency; setFilter sets the list filter
        // rather than adding to its QFilters.
        QFilter qFilter = new QFilter("ratingagency.id", "=", ratingAgency.getPkValue());
        QFilter qFilter_enable = new QFilter("enable", "=", "1");
        showParameter.getListFilterParameter().setFilter(qFilter.and(qFilter_enable));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String action = event.getActionId();
        switch (action) {
            case "ratingscale":
            case "debtratingscale":
                this.setRatingScale(event, action);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "ratingagency":
                // Scales belong to an agency, so grades picked under the previous agency are
                // cleared.
                this.getModel().setValue("ratingscale", null);
                this.getModel().setValue("debtratingscale", null);
                break;
            case "finproduct":
                boolean isNotPerpetual = this.setMustInputByPerpetualbond();
                enableSyncDraw(isNotPerpetual);
                break;
            default:
                break;
        }
    }

    /**
     * 设置评级范围
     *
     * @param event
     * @param field
     */
    private void setRatingScale(ClosedCallBackEvent event, String field) {
        ListSelectedRowCollection selectedRowCol = (ListSelectedRowCollection) event.getReturnData();
        // An empty return leaves the field untouched; otherwise the entry key of the first row is
        // used, since the list rows are scale entries.
        if (EmptyUtil.isNoEmpty(selectedRowCol)) {
            ListSelectedRow selectedRow = selectedRowCol.get(0);
            Object entryId = selectedRow.getEntryPrimaryKeyValue();
            this.setRatingScaleByEntryId(entryId, field);
        }
    }

    /**
     * 设置评级范围
     */
    protected void setRatingScaleByEntryId(Object entryId, String field) {
        if (EmptyUtil.isEmpty(entryId)) {
            return;
        }
        // Loads the scale that contains this entry and then finds the entry by comparing keys as
        // strings, so key objects of different numeric types still match. Only the grade is
        // written into the target field.
        QFilter qFilter = new QFilter("entrys.id", "=", entryId);
        DynamicObject data = TmcDataServiceHelper.loadSingleFromCache("tbd_ratingscale", "entrys.grade,entrys.desc", qFilter.toArray());
        DynamicObjectCollection entrys = data.getDynamicObjectCollection("entrys");
        for (int i = 0; i < entrys.size(); i++) {
            DynamicObject entry = entrys.get(i);
            if (entry.getPkValue().toString().equals(entryId.toString())) {
                this.getModel().setValue(field, entry.get("grade"));
                break;
            }
        }
    }

    /**
     * 选取永续债时，期限、到期日为非必填并隐藏，显示首次赎回期和首次赎回日；返回是否非永续债
     */
    private boolean setMustInputByPerpetualbond() {
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        // With no product the bill is treated as non-perpetual, so term stays required and
        // visible.
        if (EmptyUtil.isEmpty(finProduct)) {
            setMustInputByPerpetualbondDtl(true);
            return true;
        }
        boolean isNotPerpetual = !finProduct.getBoolean("perpetualbond");
        setMustInputByPerpetualbondDtl(isNotPerpetual);
        return isNotPerpetual;
    }

    private void setMustInputByPerpetualbondDtl(boolean flag) {
        // A true flag means a non-perpetual bond: term is required and shown. On
        // cfm_loancontract_bo the same applies to enddate. On cfm_loanbill_bond it applies to
        // expiredate, while the first-redeem term and date are shown only for a perpetual bond.
        // Other forms toggle term only.
        TmcViewInputHelper.registerMustInput(this.getView(), flag, "term");
        TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[]{"term"}, flag);
        String formId = getView().getFormShowParameter().getFormId();
        if (StringUtils.equals("cfm_loancontract_bo", formId)) {
            TmcViewInputHelper.registerMustInput(this.getView(), flag, "enddate");
            TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[]{"enddate"}, flag);
        } else if (StringUtils.equals("cfm_loanbill_bond", formId)) {
            TmcViewInputHelper.registerMustInput(this.getView(), flag, "expiredate");
            TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[]{"expiredate"}, flag);
            TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[]{"firstredeemterm"}, !flag);
            TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[]{"firstredeemdate"}, !flag);
        }
    }

    private void enableSyncDraw(boolean isNotPerpetual) {
        // Only cfm_loancontract_bo has this behavior; it is checked by entity id here, while the
        // layout method checks the form id.
        if (!"cfm_loancontract_bo".equals(getView().getEntityId())) {
            return;
        }
        // A perpetual product locks issyncdraw and forces it to false; a non-perpetual one
        // re-enables it but keeps its current value.
        if (!isNotPerpetual) {
            getView().setEnable(false, "issyncdraw");
            getModel().setValue("issyncdraw", false);
        } else {
            getView().setEnable(true, "issyncdraw");
        }
    }

}

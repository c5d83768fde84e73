/*
 * Drives the financing variety edit form. It hooks the parent picker, and before binding it sets
 * field visibility and the title from the app id. After binding it locks credit type for varieties
 * already in use, copies credit type from the parent on new records, and defaults the finance
 * source and type. Changing the parent re-runs the credit type default, and changing the name runs
 * a duplicate check. Opening the parent picker narrows its list to the record's type and, for
 * "bdim" (also used when no app id is given), to its finance source. Closing always checks for
 * unsaved changes.
 */
package kd.tmc.cfm.formplugin.financingvarieties;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.FinSourceEnum;
import kd.tmc.cfm.common.enums.TypeEnum;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FinancingVarietiesEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

	@Override
	public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"save"});
        BasedataEdit parentControl = (BasedataEdit)this.getControl("parent");
        // The plugin itself receives the picker event in beforeF7Select.
        parentControl.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after binding so each step reads the values already loaded into the model.
        this.refreshCreditTypeStatus();
        this.setCreditTypeDefVal();
        this.setFinSourceByAppId();
        this.setTypeByAppId();
    }
    
    @Override
    public void beforeBindData(EventObject e) {
    	super.beforeBindData(e);
    	String appId = this.getView().getFormShowParameter().getAppId();
    	// Visibility and title depend only on the app id, so they are set before data binding.
    	this.setIswtdkByAppId(appId);
    	if("gm".equals(appId)) {
    		this.getView().setFormTitle(new LocaleString(TypeEnum.GUAVARIETY.getName().getDescription()));
    	}
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        switch (propName) {
            case "parent":
                // Only fills credit type on a new record whose credit type is still empty, so an
                // existing value survives a parent change.
                this.setCreditTypeDefVal();
                break;
            case "name":
                String newName = java.util.Objects.toString(this.getModel().getValue("name"), null);
                // checkName has already cleared the name when it returns true, so the message
                // follows an emptied field.
                boolean  boo  =checkName(newName);
                if(boo) {
                	this.getView().showMessage(ResManager.loadKDString("该名称已存在，请重新输入。", "FinancingVarietiesEdit_0", "tmc-cfm-formplugin", new Object[0]));
                }
                break;
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "parent":
                setFinSourceTypeByAppId(e);
                break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Makes closing the form check for unsaved changes.
        e.setCheckDataChange(true);
    }

    /**
     * Returns true and clears the name when another variety already uses it; the record being
     * edited is not counted.
     */
    private boolean checkName(String newName) {
    	boolean boo  =false;
    	ORM orm = ORM.create();
    	if(EmptyUtil.isNotEmpty(newName)) {
			QFilter  FnewName=new 	QFilter("name","=",newName);
			Object pkValue = this.getModel().getDataEntity().getPkValue();
			// Excluding the record's own id lets a saved variety keep its name. Example: editing
			// id 10 named "A" and retyping "A" finds no other row and returns false. With a null
			// key every row with that name counts.
			if (pkValue != null) {
				FnewName = FnewName.and(new QFilter("id", "!=", pkValue));
			}
			QFilter[] filters = {FnewName};
    		List<DynamicObject> list=orm.query("cfm_financingvarieties",filters);
    		// Any matching row makes the name a duplicate; a null or empty result means the name
    		// is unused.
    		if(list!=null&&list.size()>0) {
    			 this.getModel().setValue("name", null);
    			 boo=true;
    		}
    	}
    	return boo;
    }
    private void refreshCreditTypeStatus() {
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        // A null or zero key skips the check, so credit type stays editable on records that have
        // no saved id.
        if (pkValue != null && Long.parseLong(pkValue.toString()) != 0L) {
            boolean isUsed = CfmFinVarietyHelper.isFinVarietyUsed((Long)pkValue);
            // Credit type is disabled once the helper reports that the variety is in use.
            this.getView().setEnable(!isUsed, new String[]{"credittype"});
        }

    }

    private void setCreditTypeDefVal() {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        DynamicObject parent = (DynamicObject)this.getModel().getValue("parent");
        // All three conditions must hold. Example: opening an existing record that has a parent
        // and an empty credit type copies nothing, because the status is not ADDNEW.
        if (OperationStatus.ADDNEW.equals(status) && parent != null && this.getModel().getValue("credittype") == null) {
            DynamicObject parentCreditType = parent.getDynamicObject("credittype");
            if (parentCreditType != null) {
                this.getModel().setValue("credittype", parentCreditType.getPkValue());
            }
        }

    }

    /**
     * 应用为空或为bdim时，融资来源默认并限定为债券
     */
    @SuppressWarnings("incomplete-switch")
    private void setFinSourceByAppId() {
        String appId = this.getView().getFormShowParameter().getAppId();
        // An empty app id is treated as "bdim" here and in setFinSourceTypeByAppId.
        if (EmptyUtil.isEmpty(appId)) {
        	appId = "bdim";
        }

        switch (appId) {
            case "bdim":
            	String finSource = (String)this.getModel().getValue("finsource");
            	// A finance source already set to a non-bond value is left alone with its full
            	// option list. Otherwise the value is forced to bond and the combo is reduced to
            	// the bond item only.
            	if(EmptyUtil.isNoEmpty(finSource) && !FinSourceEnum.BOND.getValue().equals(finSource)) {
            		break;
            	}else {
            		TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "finsource", FinSourceEnum.BOND.getValue());
                    ComboEdit finSourceCombo = (ComboEdit)this.getControl("finsource");
                    List<ComboItem> list = new ArrayList<>(1);
                    list.add(new ComboItem(new LocaleString(FinSourceEnum.BOND.getName()
                            .getDescription()), FinSourceEnum.BOND.getValue()));
                    finSourceCombo.setComboItems(list);
            	}	
            	break;
        }
    }

    private void setTypeByAppId() {
        String appId = this.getView().getFormShowParameter().getAppId();
        String typeValue = (String)this.getModel().getValue("type");
        if (EmptyUtil.isEmpty(typeValue)) {
        	String mapVal = TypeEnum.getValue(appId);
            // The default applies only when type is empty. It falls back to FINVARIETY when
            // TypeEnum maps nothing for the app id.
            typeValue = EmptyUtil.isEmpty(mapVal) ? TypeEnum.FINVARIETY.getValue() : mapVal;
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "type", typeValue);
        }

    }
    
    /**
     * 是否委托贷款字段显隐控制，gm应用下隐藏
     */
    private void setIswtdkByAppId(String appId) {
        this.getView().setVisible(!"gm".equals(appId),new String[]{"iswtdk"});
    }

    private void setFinSourceTypeByAppId(BeforeF7SelectEvent e) {
        String appId = this.getView().getFormShowParameter().getAppId();
        if (EmptyUtil.isEmpty(appId)) {
        	appId = "bdim";
        }

        ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
        // Conditions added to this list are the ones the picker's list receives.
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
        // Example: "gm" filters by type and retitles the picker, "cfm" and "fl" filter by type
        // only, and any other non-empty app id adds nothing.
        switch (appId) {
            case "bdim":
                setTypeByAppId(qFilters);
                this.setFinSourceByAppId(qFilters, e);
                break;
            case "cfm":
            case "fl":
            	setTypeByAppId(qFilters);
            	break;
            case "gm":
            	setTypeByAppId(qFilters);
            	showParameter.setCaption(TypeEnum.GUAVARIETY.getName().getDescription());
        }

    }

    private void setFinSourceByAppId(List<QFilter> qFilters, BeforeF7SelectEvent evt) {
        // If the form has a finsource field that is still empty, the picker is cancelled with a
        // tip; otherwise parents are limited to the same finance source.
        if (this.getModel().getProperty("finsource") != null && EmptyUtil.isEmpty(this.getModel().getValue("finsource"))) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择“融资来源”。", "FinancingVarietiesEdit_1", "tmc-cfm-formplugin", new Object[0]));
            evt.setCancel(true);
        } else {
            qFilters.add(new QFilter("finsource", "=", this.getModel().getValue("finsource")));
        }
    }
    
    private void setTypeByAppId(List<QFilter> qFilters) {
        // Parents must share the record's current type value.
        qFilters.add(new QFilter("type", "=", this.getModel().getValue("type")));
    }

}

/*
 * Drives a text field whose value is picked from one of several base-data lists, where a companion
 * type combo chooses the list and an id field holds the picked record's key. Clicking the text
 * field opens a list picker for the current type, with filters and parameters chosen by that type,
 * and the close callback writes the chosen key and name back. When the type equals the "other"
 * value the user types the text freely and clicking opens nothing. Changing the type clears the id
 * and text. Subclasses supply the three property names and may place them in an entry or
 * sub-entry. setLenderNature derives the in-group or out-group lender nature from the type, the
 * loan type and the chosen creditor.
 */
package kd.tmc.cfm.formplugin.bill;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LenderNatureEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public abstract class AbstractMultCateTextF7Plugin extends AbstractBasePlugIn {

    /**
     * Tags the picker's close callback so that closedCallBack reacts only to the picker opened by
     * showF7.
     */
    private static final String CLOSECALLBACK_ACTION_ID = "_BD_F7ACTIONID";

    /**
     * 注册事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The click listener on the text field is what makes click() fire and open the picker.
        addClickListeners(new String[]{getTextPropName()});
    }

    /**
     * Typed input into the text field is kept only when the type is "other". Otherwise the
     * postback is cancelled, a tip is shown, and the control is refreshed from the model so the
     * typed text disappears.
     */
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        if (key.equals(getTextPropName())) {
            String typePropDisplayName = getTypeDisplayName();
            String type = getTypePropValue();
            if (getTypeOtherValue().equals(type)) {
                return;
            } else {
                e.setCancel(true);
                this.getView().showTipNotification(String.format(ResManager.loadKDString("%s非其他类型，不能直接输入，请通过点击选择。", "AbstractMultCateTextF7Plugin_01", "tmc-cfm-formplugin", new Object[0]), typePropDisplayName));
                if (getEntryProp() != null) {
                    int entryIdx = this.getModel().getEntryCurrentRowIndex(getEntryProp());
                    if (isSubEntryProp()) {
                        // Uses the same (0, current row) addressing as getTypePropValue, so the
                        // refreshed cell is the one whose type was checked.
                        this.getView().updateView(key, 0, entryIdx);
                    } else {
                        this.getView().updateView(key, entryIdx);
                    }
                } else {
                    this.getView().updateView(key);
                }
            }
        }

    }

    private String getTypeDisplayName() {
        // The cast assumes the type property is shown as a ComboEdit; its display name is used
        // only in tip messages.
        ComboEdit control = (ComboEdit) this.getControl(getTypePropName());
        LocaleString typeDisplayName = control.getProperty().getDisplayName();
        return typeDisplayName.toString();
    }

    private String getTypePropValue() {
        // Stays null when the model holds no value, which click() reports as "choose a type
        // first".
        String type = null;
        if (getEntryProp() != null) {
            int entryIdx = this.getModel().getEntryCurrentRowIndex(getEntryProp());
            if (isSubEntryProp()) {
                type = (String) getModel().getValue(getTypePropName(), 0, entryIdx);
            } else {
                type = (String) getModel().getValue(getTypePropName(), entryIdx);
            }
        } else {
            type = (String) getModel().getValue(getTypePropName());
        }
        return type;
    }

    /**
     * 控件点击事件
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        Control srcControl = (Control) evt.getSource();
        String key = srcControl.getKey();
        if (key.equals(getTextPropName())) {
            String type = getTypePropValue();
            // An empty type cannot map to a picker form, so the user is asked to pick the type
            // first.
            if (EmptyUtil.isEmpty(type)) {
                this.getView().showTipNotification(
                        String.format(ResManager.loadKDString("请先选择%s。", "AbstractMultCateTextF7Plugin_02", "tmc-cfm-formplugin", new Object[0]), getTypeDisplayName()));
                return;
            }
            if (getTypeOtherValue().equals(type)) {
                return;
            }
            this.showF7(type);
        }
    }

    /**
     * 其他类型值
     *
     * @return
     */
    protected String getTypeOtherValue() {
        return CreditorTypeEnum.OTHER.getValue();
    }

    /**
     * 获取单据类型对应F7动态标识
     *
     * @param type
     * @return
     */
    protected String getF7FormId(String type) {
        // The type is lower-cased before the lookup; click only calls this with a non-empty type.
        return CreditorTypeEnum.getFormIdByValue(type.toLowerCase());
    }

    /**
     * 生成、展现F7界面
     *
     * @param type
     */
    private void showF7(String type) {
        String f7FormId = getF7FormId(type);
        ListShowParameter lsp = ShowFormHelper.createShowListForm(f7FormId, false, 3, true);
        // Filters and parameters are added before showForm so that the picker opens already
        // restricted.
        this.addCustomFilter(type, lsp);
        this.addCustomParam(type, lsp);
        CloseCallBack closeCallBack = new CloseCallBack(this, CLOSECALLBACK_ACTION_ID);
        lsp.setCloseCallBack(closeCallBack);
        this.getView().showForm(lsp);
    }

    /**
     * 得到 CustomParam, 参数PK抽象类实现
     *
     * @param type 当前选中类型
     * @param lsp  当前F7界面
     */
    protected void addCustomParam(String type, ListShowParameter lsp) {
        if (CreditorTypeEnum.INNERUNIT.getValue().equals(type)) {
            // Only the inner-unit picker gets this orgFuncId parameter; other types add nothing.
            lsp.setCustomParam("orgFuncId", "08");
        }
    }

    /**
     * 追加 CustomFilter, 参数PK抽象类实现
     *
     * @param type
     * @param lsp
     */
    protected void addCustomFilter(String type, ListShowParameter lsp) {
        // Adds to the picker's own filter list in place. Bank maps to finorgtype.type 0, settle
        // center to 1 and fin org to anything else; the enable filter is added for every type,
        // including those without a type filter.
        List<QFilter> lspQFilter = lsp.getListFilterParameter().getQFilters();
        if (CreditorTypeEnum.BANK.getValue().equals(type)) {
            lspQFilter.add(new QFilter("finorgtype.type", "=", "0"));
        } else if (CreditorTypeEnum.SETTLECENTER.getValue().equals(type)) {
            lspQFilter.add(new QFilter("finorgtype.type", "=", "1"));
        } else if (CreditorTypeEnum.FINORG.getValue().equals(type)) {
            lspQFilter.add(new QFilter("finorgtype.type", "not in", Arrays.asList("0", "1")));
        }
        lspQFilter.add(new QFilter("enable", "=", "1"));
    }

    /**
     * 类型变更时清空对应的ID和文本
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // A type change clears the id to 0 and the text to null, so a creditor picked under the
        // previous type is not kept.
        if (key.equals(getTypePropName())) {
            if (getEntryProp() != null) {
                int entryRowIndex = this.getModel().getEntryCurrentRowIndex(getEntryProp());
                if (isSubEntryProp()) {
                    // The dirty flag is captured before the id is cleared and reset only if the
                    // form was clean, so clearing alone does not mark the bill changed, but an
                    // earlier real edit stays recorded.
                    boolean isChanged = getModel().getDataChanged();
                    this.getModel().setValue(getIdPropName(), 0L, 0, entryRowIndex);
                    if (!isChanged) {
                        this.getModel().setDataChanged(false);
                    }
                    this.getModel().setValue(getTextPropName(), null, 0, entryRowIndex);
                } else {
                    TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), getIdPropName(), 0L, entryRowIndex);
                    this.getModel().setValue(getTextPropName(), null, entryRowIndex);
                }
            } else {
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), getIdPropName(), 0L);
                this.getModel().setValue(getTextPropName(), null);
            }
        }
    }

    /**
     * 关闭F7回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if (CLOSECALLBACK_ACTION_ID.equals(e.getActionId())) {
            ListSelectedRowCollection selectedRowCol = (ListSelectedRowCollection) e.getReturnData();
            // A null return means the picker closed without a choice, and the fields are left as
            // they were.
            if (selectedRowCol == null) {
                return;
            }
            // Only the first selected row is used, and its primary key is cast to Long.
            Long selectPk = (Long) selectedRowCol.get(0).getPrimaryKeyValue();
            String name = selectedRowCol.get(0).getName();
            this.getModel().setValue(getIdPropName(), selectPk);
            this.getModel().setValue(getTextPropName(), name);
        }

    }

    /**
     * 设置放款方/借款方属性
     */
    public void setLenderNature() {
        String type = (String) this.getModel().getValue(getTypePropName());
        // An empty type is treated as "bank".
        if (EmptyUtil.isEmpty(type)) {
            // 根据缺省机构判断放贷行内外
            type = "bank";
        }
        String loanType = (String) this.getModel().getValue("loantype");
        Long creditorId = (Long) this.getModel().getValue(getIdPropName());
        // Starts as out-group; unknown types fall to default and keep it. Example: type innerunit
        // gives in-group; type bank with a loan type that is neither a bank loan nor a syndicated
        // loan stays out-group.
        String lenderNature = LenderNatureEnum.OUTGROUP.getValue();
        switch (type) {
            case "innerunit":
            case "settlecenter":
                lenderNature = LenderNatureEnum.INGROUP.getValue();
                break;
            case "bank":
                if (LoanTypeEnum.isBankLoan(loanType)) {
                    lenderNature = LenderNatureEnum.OUTGROUP.getValue();
                } else if (LoanTypeEnum.isBanksLoan(loanType)) {
                    lenderNature = getLenderNatureByBanksLoan();
                }
                break;
            case "finorg":
                lenderNature = getLenderNature(creditorId, "bd_finorginfo", "org");
                // For a fin org on a syndicated loan, the syndicate result replaces the
                // single-creditor lookup.
                if (LoanTypeEnum.isBanksLoan(loanType)) {
                    lenderNature = getLenderNatureByBanksLoan();
                }
                break;
            case "custom":
                // For a business partner, a non-empty internal_company makes it in-group.
                lenderNature = getLenderNature(creditorId, "bd_bizpartner", "internal_company");
                break;
            case "other":
                // 其他类型按外部借款
                lenderNature = LenderNatureEnum.OUTGROUP.getValue();
                break;
            default:
                break;
        }
        this.getModel().setValue("lendernature", lenderNature);
    }

    /**
     * 银团，根据分录中银行是否集团内判断，有一个是外部借款，那么整个就是外部借款
     *
     * @return
     */
    private String getLenderNatureByBanksLoan() {
        // Scans the syndicate entries and skips rows with no bank. It returns out-group at the
        // first bank whose org is empty. Example: banks A (in-group) then B (out-group) returns
        // out-group at B. If every bank is in-group the result is in-group; with no rows or no
        // banks it is out-group.
        String lenderNature;
        lenderNature = LenderNatureEnum.OUTGROUP.getValue();
        DynamicObjectCollection bankCateEntrys = this.getModel().getEntryEntity("banksyndicate_entry");
        for (DynamicObject bankCateEntry : bankCateEntrys) {
            DynamicObject bank = bankCateEntry.getDynamicObject("e_bank");
            if (EmptyUtil.isNoEmpty(bank)) {
                lenderNature = getLenderNature(bank.getLong("id"), "bd_finorginfo", "org");
                if (LenderNatureEnum.OUTGROUP.getValue().equals(lenderNature)) {
                    return lenderNature;
                }
            }
        }
        return lenderNature;
    }

    /**
     * 查询不到数据或对应属性为空时按外部借款
     *
     * @param creditorId
     * @param entity
     * @param proName
     * @return
     */
    private String getLenderNature(Long creditorId, String entity, String proName) {
        // Reads the single property by id. A missing record or an empty property yields out-group;
        // any value yields in-group.
        DynamicObject finorg = QueryServiceHelper.queryOne(entity, proName, new QFilter[]{new QFilter("id", "=", creditorId)});
        if (EmptyUtil.isEmpty(finorg)) {
            return LenderNatureEnum.OUTGROUP.getValue();
        }
        return EmptyUtil.isEmpty(finorg.get(proName)) ? LenderNatureEnum.OUTGROUP.getValue() : LenderNatureEnum.INGROUP.getValue();
    }

    /**
     * 子类去实现之前定义的属性标识
     *
     * @return
     */
    protected abstract String getTypePropName();

    /**
     * Key of the text field that shows the creditor name and receives clicks.
     */
    protected abstract String getTextPropName();

    /**
     * Key of the field that stores the picked record's primary key.
     */
    protected abstract String getIdPropName();

    /**
     * 不是必填属性，可能在F7嵌套在分录中的情况
     *
     * @return
     */
    protected String getEntryProp() {
        // Null means all three fields are on the bill header. A subclass returns an entry key to
        // address that entry's current row.
        return null;
    }

    /**
     * True addresses the fields as (0, current row of getEntryProp); it only matters when
     * getEntryProp is not null.
     */
    protected boolean isSubEntryProp() {
        return false;
    }
}

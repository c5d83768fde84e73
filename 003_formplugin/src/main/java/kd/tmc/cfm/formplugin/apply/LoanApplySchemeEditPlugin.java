package kd.tmc.cfm.formplugin.apply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tmc.cfm.common.enums.GuaranteeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.cfm.common.resource.CfmCommonResourceEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.CodeRuleHelper;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 提款申请方案页面插件
 */
public class LoanApplySchemeEditPlugin extends AbstractBillPlugIn implements HyperLinkClickListener, BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Hyperlink clicks on the scheme list are handled in hyperLinkClick, which opens the
        // linked scheme.
        EntryGrid entrysGrid = this.getControl("entrys");
        entrysGrid.addHyperClickListener(this);

        // 添加F7过滤事件
        BasedataEdit referRateF7 = this.getControl("s_referrate");
        // The refer rate, credit limit and financing product pickers all route through
        // beforeF7Select, which dispatches on the property name to a filter builder.
        referRateF7.addBeforeF7SelectListener(this);
        BasedataEdit creditLimitF7 = this.getControl("e_creditlimit");
        creditLimitF7.addBeforeF7SelectListener(this);
        BasedataEdit finProductF7 = this.getControl("s_finproduct");
        finProductF7.addBeforeF7SelectListener(this);

        // The cost text is a TextEdit rather than a picker, so its clicks are caught in click and
        // forwarded to the samplecost picker.
        this.addClickListeners("e_textcost");
        EntryGrid entryGrid = this.getControl("entry");
        // Switching cards changes which s_entry row the helpers read. The enablement and the
        // creditor type options are set on controls shared by all cards, so they are applied again
        // for the clicked card.
        entryGrid.addRowClickListener(new RowClickEventListener() {
            @Override
            public void entryRowClick(final RowClickEvent evt) {
                setEntryFeildEnable();
                initCreditorTypeComb();
            }
        });
    }

    /**
     * 点击成本项文本时弹出样本成本选择
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only the cost text field reacts. Clicking the samplecost picker opens it in code; the
        // pick returns through propertyChanged("samplecost"), and sampleCostChgEvt writes it into
        // the current cost row.
        if (evt.getSource() instanceof TextEdit && StringUtils.equals("e_textcost", ((TextEdit) evt.getSource()).getFieldKey())) {
            BasedataEdit sampleCostEdit = this.getControl("samplecost");
            sampleCostEdit.click();
        }
    }

    /**
     * 实现超链接
     *
     * @param evt the hyperClickEvent object for the hyper click
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Only the scheme column is handled. The row's scheme base data supplies the primary key,
        // and the cfm_financingscheme bill opens in edit status in a new main tab.
        if (StringUtils.equals("e_scheme", evt.getFieldName())) {
            BillShowParameter parameter = new BillShowParameter();
            DynamicObject entryRow = this.getModel().getEntryRowEntity("entrys", evt.getRowIndex());

            parameter.setStatus(OperationStatus.EDIT);
            parameter.setFormId("cfm_financingscheme");
            parameter.setPkId(entryRow.getDynamicObject("e_scheme").getPkValue());
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(parameter);
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        // Runs before the posted value reaches the model, so verifyInput can reject it by
        // cancelling the event.
        verifyInput(source.getKey(), e.getValue(), e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // Only the first entry of the change set is read, so each branch acts on a single changed
        // value.
        ChangeData[] changeData = e.getChangeSet();
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        IDataModel model = this.getModel();
        switch (propertyName) {
            case "s_name":
            case "s_number":
            case "s_currency":
                // Name, number and currency are kept both in the scheme sub-entry and as c_
                // columns on the card row; syncCardInfo copies the new value across.
                this.syncCardInfo(propertyName);
                break;
            case "s_interestrate":
                // The rate is mirrored into row 0 of the current card's cost sub-entry, the
                // interest row, which beforeDeleteRow protects from deletion. The interest cost is
                // then recomputed.
                setSchemeEntryValue("e_interestrate", newValue);
                calcInterestCostAmt();
                break;
            case "s_compcostrate":
                // Copies the new composite cost rate to the card row's c_compcostrate column.
                // calcCompcostRate writes s_compcostrate with model.setValue, so this branch runs
                // after every recalculation.
                model.setValue("c_compcostrate", newValue, model.getEntryCurrentRowIndex("entry"), 0);
                break;
            case "isneedscheme":
                isNeedSchemeChgEvt();
                break;
            case "e_costamt":
                // Fires for any cost row, including row 0 when calcInterestCostAmt writes it with
                // model.setValue, so the composite cost always re-sums after an interest cost
                // change.
                calcCompCost();
                break;
            case "s_startdate":
            case "s_enddate":
                // The old date is passed so that termDateChgEvt can restore it when the new date
                // breaks start-before-end.
                termDateChgEvt(propertyName, (Date) oldValue);
                break;
            case "s_term":
                // calcEndDate writes s_enddate without a change event, so termDateChgEvt does not
                // run here. The missing break lets the flow reach the rate and cost steps below.
                calcEndDate();
                //结束日期变化后，综合成本率和利息成本也需要重新计算
            case "s_compcost":
            case "s_amount":
                calcCompcostRate();
                calcInterestCostAmt();
                break;
            case "s_interesttype":
                // The interest cost is computed from the rate already stored;
                // calcEntryInterestrate then returns at once for a fixed type and otherwise
                // derives a new rate.
                calcInterestCostAmt();
                calcEntryInterestrate();
                break;
            case "s_referrate":
            case "s_ratesign"://参考利率、浮动方向、浮动点数变化时，重新计算执行利率
            case "s_ratefloatpoint":
                // The edited field is refreshed on the current card first. The rate is derived
                // before the interest cost so the cost uses the new rate. Because the rate was
                // written without events, the last step mirrors it into the interest cost row by
                // hand.
                getView().updateView(propertyName, 0, getModel().getEntryCurrentRowIndex("entry"));
                calcEntryInterestrate();
                calcInterestCostAmt();
                setSchemeEntryValue("e_interestrate", getCardEntryValue("s_interestrate"));
                break;
            case "s_fintype":
                int parentRowIndex = getModel().getEntryCurrentRowIndex("entry");
                String creditorType = (String) getModel().getValue("s_creditortype", 0, parentRowIndex);
                // The allowed creditor types depend on the financing type, so a type that no
                // longer fits is cleared without an event, and the combo options are rebuilt for
                // the new financing type.
                if (!isRightCreditorType(creditorType)) {
                    //切换融资类型后债权人类型不再匹配，清空债权人类型字段
                    setSchemeEntryValue("s_creditortype", null);
                }
                initCreditorTypeComb();
                break;
            case "samplecost":
                // Applies only in scheme mode and only for a non-null pick. sampleCostChgEvt
                // resets samplecost to null without an event, so the same item can be picked again
                // for another row.
                boolean isNeedScheme = (Boolean) this.getModel().getValue("isneedscheme");
                if (isNeedScheme && null != newValue){
                    sampleCostChgEvt();
                }
                break;
            //同步授信额度到方案分录
            case "creditlimit":
                // The header credit limit is copied to the current "entrys" row only when the list
                // has rows and a limit was picked; clearing the header leaves the row as it is.
                if (model.getEntryRowCount("entrys") > 0 && !EmptyUtil.isEmpty(newValue)) {
                    model.setValue("e_creditlimit", newValue, model.getEntryCurrentRowIndex("entrys"));
                }
                break;
            case "e_isselect":
                boolean isSelect = (boolean) newValue;
                // The header credit limit is cleared without an event before the rows are
                // re-evaluated. Ticking passes the current row to registerCreditEnable so that it
                // alone keeps its selection; unticking passes null, so the first selected row, if
                // any, stays enabled.
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), model, "creditlimit", null);
                Integer currIndex = isSelect ? model.getEntryCurrentRowIndex("entrys") : null;
                registerCreditEnable(currIndex);
                break;
            case "ratesign":
            case "ratefloatpoint":
                // Header sign and float point changes recompute the card rate, which
                // calcEntryInterestrate reads from the current card's scheme sub-entry.
                calcEntryInterestrate();
                break;
            case "s_ratecyclesign"://方案基础信息 -定价周期，为空时默认为M
                if (EmptyUtil.isEmpty(newValue)) {
                    setSchemeEntryValue("s_ratecyclesign", "M");
                }
                break;
            case "s_finproduct":
                autoWriteRateInfo();
                break;
            case "s_creditortype":
                // The product list filter differs only between the settlement-center type and all
                // others (see initFinproductFilter). The product is therefore cleared, without an
                // event, only when the change goes into or out of that type.
                if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(newValue) && !CreditorTypeEnum.SETTLECENTER.getValue().equals(oldValue)) {
                    break;
                }
                setCardEntryValue("s_finproduct", null);
                break;
            case "s_guaranteeway":
                // 担保方式勾选 无担保 后，清除除无担保之外的选项，只能选择无担保
                dealNoGuaranteeOnNumber(newValue, oldValue, propertyName);
                break;
            default:
                break;
        }
    }

    /**
     * 担保方式勾选 无担保 后，清除除无担保之外的选项，只能选择无担保
     */
    private void dealNoGuaranteeOnNumber(Object newValue, Object oldValue, String propertyName) {
        // The guarantee way field is a multi-select combo stored as one string. Its value is
        // rewritten on the current card without events so that this handler does not run again.
        Integer parentRowIndex = getModel().getEntryCurrentRowIndex("entry");
        final ComboEdit guarantee = this.getControl(propertyName);
        List<ComboItem> data = new ArrayList<>(8);

        // When the old value was not a selection that excludes the no-guarantee option and the new
        // value counts as select-all by GuaranteeEnum, the field is overwritten with the fixed
        // value list below.
        if (!GuaranteeEnum.isSelectWithoutNone((String) oldValue) && GuaranteeEnum.isSelectAll((String) newValue)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), propertyName, ",2,4,5,6,", 0,parentRowIndex);
        } else if (newValue != null && ((String) newValue).contains(GuaranteeEnum.NONE.getValue())) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), propertyName, "7", 0,parentRowIndex);
        } else {
            // In any other case the combo is reset to the five GuaranteeEnum options, labelled by
            // GuaranteeEnum.getName.
            data.add(new ComboItem(new LocaleString(GuaranteeEnum.getName(GuaranteeEnum.ENSURE.getValue())), GuaranteeEnum.ENSURE.getValue()));
            data.add(new ComboItem(new LocaleString(GuaranteeEnum.getName(GuaranteeEnum.MORTGAGE.getValue())), GuaranteeEnum.MORTGAGE.getValue()));
            data.add(new ComboItem(new LocaleString(GuaranteeEnum.getName(GuaranteeEnum.PLEDGE.getValue())), GuaranteeEnum.PLEDGE.getValue()));
            data.add(new ComboItem(new LocaleString(GuaranteeEnum.getName(GuaranteeEnum.OTHER.getValue())), GuaranteeEnum.OTHER.getValue()));
            data.add(new ComboItem(new LocaleString(GuaranteeEnum.getName(GuaranteeEnum.NONE.getValue())), GuaranteeEnum.NONE.getValue()));
            guarantee.setComboItems(data);
        }

    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        // Only new cards are set up here: number, visible cost panel, interest row label, currency
        // and amount. Rows added to other entries are ignored.
        if ("entry".equals(entryName)) {
            genAndSetSchemeNumber(e);
            TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[]{"costinfo"}, true);
            // The new card is taken to be the last one, so its index is row count minus one. Its
            // interest cost row 0 gets the localized label, and its currency and amount start from
            // the header.
            int parentRowIndex = this.getModel().getEntryRowCount("entry") - 1;
            this.getModel().setValue("e_textcost",
                ResManager.loadKDString("\u5229\u606f", "LoanApplySchemeEditPlugin_2",
                    "tmc-cfm-formplugin", new Object[0]), 0, parentRowIndex);
            this.getModel().setValue("s_currency", this.getModel().getValue("currency"), 0, parentRowIndex);
            this.getModel().setValue("s_amount", this.getModel().getValue("amount"), 0, parentRowIndex);
            setEntryFeildEnable();
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        if ("entry".equals(entryName)) {
            // Removing the last card leads setCardEntryShowView to hide the cost panel.
            setCardEntryShowView();
        }
        if ("c_entry".equals(entryName)) {
            // A deleted cost row no longer counts toward the composite cost, so the sum and rate
            // are recomputed.
            calcCompCost();
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        //暂存状态显示卡片样式，否则显示列表样式
        String viewType = StringUtils.equals((String) model.getValue("billstatus"), BillStatusEnum.SAVE.getValue()) ? "cardview"
            : "listview";
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "viewtype", viewType);
        //切换样式
        switchView();

        // With null, the row enabled for credit input is the first one already selected.
        registerCreditEnable(null);
        setCardEntryShowView();
        initSchemeSelect();
        // The load steps above write values to the model, so the dirty flag is reset to keep a
        // freshly opened bill unmodified.
        model.setDataChanged(false);
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        EntryProp entryProp = e.getEntryProp();
        if ("c_entry".equals(entryProp.getName()) || "costentry".equals(entryProp.getName())) {
            int[] rowIndexArr = e.getRowIndexs();
            // Only the first index of the selection is checked; if it is 0 (the interest row), the
            // whole deletion is cancelled, including any other selected rows.
            if (rowIndexArr[0] == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("\u5229\u606f\u884c\u4e0d\u5141\u8bb8\u5220\u9664\u3002", "LoanApplySchemeEditPlugin_3",
                    "tmc-cfm-formplugin", new Object[0]));
                e.setCancel(true);
            }
        }
    }

    /**
     * 校验方案编码必填
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        Boolean isNeedScheme = (Boolean) this.getModel().getValue("isneedscheme");
        if (isNeedScheme && ("submit".equals(operateKey) || "save".equals(operateKey))) {
            // In scheme mode, save and submit carry the submit_by_card option for the server-side
            // operation, and they are cancelled when the card scheme numbers fail validation.
            operate.getOption().setVariableValue("submit_by_card", "true");
            if (!validateSchemeNumber()) {
                args.setCancel(true);
            }
        }
    }

    /**
     * 操作成功后刷新表体内容
     *
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        IDataModel model = getModel();
        switch (operateKey) {
            case "switchview":
                switchView();
                break;
            case "submit":
                if (args.getOperationResult().isSuccess()) {
                    // A successful submit switches to the list. initSchemeSelect then applies list
                    // enablement, which takes effect only in SUBMIT status, and the dirty flag is
                    // reset.
                    model.setValue("viewtype", "listview");
                    switchView();
                    initSchemeSelect();
                    model.setDataChanged(false);
                }
                break;
            case "unaudit":
            case "unsubmit":
                if (args.getOperationResult().isSuccess()) {
                    // Withdrawing or unauditing brings the editable cards back.
                    model.setValue("viewtype", "cardview");
                    switchView();
                }
                break;
            case "save":
                // A successful save outside scheme mode switches the view type to cards and
                // removes all card rows, so no card data stays on a bill that does not need a
                // scheme.
                if (args.getOperationResult().isSuccess() && !(Boolean) model.getValue("isneedscheme")) {
                    model.setValue("viewtype", "cardview");
                    boolean isNeedScheme = (Boolean)this.getModel().getValue("isneedscheme");
                    if(!isNeedScheme){
                        getModel().deleteEntryData("entry");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propName = evt.getProperty().getName();
        // Unknown properties fall through with no filter.
        if ("e_creditlimit".equals(propName)) {
            initCreditLimitFilter(evt);
        } else if ("s_referrate".equals(propName)) {
            initReferRateFilter(evt);
        } else if ("s_finproduct".equals(propName)) {
            initFinproductFilter(evt);
        }
    }

    private void initFinproductFilter(BeforeF7SelectEvent evt) {
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> qFilters = new ArrayList<>(8);
        // Both the creditor type and the currency are read from the current card. The picker is
        // cancelled with a message until a creditor type has been chosen.
        int parentRowIndex = getModel().getEntryCurrentRowIndex("entry");
        String creditorType = (String) getModel().getValue("s_creditortype", 0, parentRowIndex);
        if (EmptyUtil.isEmpty(creditorType)) {
            this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u5148\u9009\u62e9\u503a\u6743\u4eba\u7c7b\u578b\u3002", "LoanApplySchemeEditPlugin_6",
                "tmc-cfm-formplugin", new Object[0]));
            evt.setCancel(true);
            return;
        }
        // A settlement-center creditor also needs a currency. Its product list is limited to
        // ifm_ldproduct ids of that currency, narrowed to the card's creditor center when one is
        // set.
        if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
            // 债权人类型=结算中心，显示融资企业财资中心下面资金归集下贷款产品+融资企业财资中心为空的默认数据
            DynamicObject currency = (DynamicObject) getModel().getValue("s_currency", 0, parentRowIndex);
            if (EmptyUtil.isEmpty(currency)) {
                this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u5148\u9009\u62e9\u5e01\u79cd\u3002", "FinancingSchemeEdit_3", "tmc-cfm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            Long creditor = (Long) getModel().getValue("s_creditor", 0, parentRowIndex);
            QFilter qFilter = new QFilter("currency", "=", currency.getPkValue());
            if (EmptyUtil.isNoEmpty(creditor)) {
                qFilter.and(new QFilter("center.id", "=", creditor));
            }

            List<Object> ids = Arrays.stream(TmcDataServiceHelper.load("ifm_ldproduct",
                "id", new QFilter[]{qFilter}))
                .map(DataEntityBase::getPkValue)
                .collect(Collectors.toList());

            qFilters.add(new QFilter("id", "in", ids));
            qFilters.add(new QFilter("biztype", "=", "ifm"));
            // containDefault is passed as a custom parameter to the product list along with the
            // ifm filters.
            showParameter.getCustomParams().put("containDefault", "true");
        } else {
            // Any other creditor type lists only products whose biztype is cfm.
            qFilters.add(new QFilter("biztype", "=", "cfm"));
        }
        // These filters are added to the list's existing ones; initReferRateFilter instead
        // replaces the list.
        showParameter.getListFilterParameter().getQFilters().addAll(qFilters);
    }

    /**
     * Term strings are checked by TermHelper for the card field (s_term) and the header field
     * (term). On failure the post is cancelled and the field is refreshed so the displayed value
     * returns to the model value.
     */
    protected void verifyInput(String key, Object value, BeforeFieldPostBackEvent e) {
        if (StringUtils.equals(key, "s_term")) {
            if (!TermHelper.isRightFormat(getModel(), getView(), value.toString())) {
                e.setCancel(true);
                getView().updateView(key, 0, getModel().getEntryCurrentRowIndex("entry"));
            }
        }
        if (StringUtils.equals(key, "term")) {
            if (!TermHelper.isRightFormat(getModel(), getView(), value.toString())) {
                e.setCancel(true);
                getView().updateView(key);
            }
        }
        // A creditor type that does not fit the card's financing type is refused with a message
        // before it reaches the model.
        if (StringUtils.equals(key, "s_creditortype") && !isRightCreditorType((String) value)) {
            this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u4e0e\u878d\u8d44\u4e1a\u52a1\u5206\u7c7b\u5bf9\u5e94\u7684\u503a\u6743\u4eba\u7c7b\u578b\u3002", "LoanApplySchemeEditPlugin_4",
                "tmc-cfm-formplugin", new Object[0]));
            e.setCancel(true);
            getView().updateView(key, 0, getModel().getEntryCurrentRowIndex("entry"));
        }
    }

    /**
     * Writes one field of the current card, at row 0 of the sub-entry under that card, without
     * firing propertyChanged. The calculators use it so that they do not call each other again.
     */
    private void setSchemeEntryValue(String propName, Object value) {
        IDataModel model = this.getModel();
        int currentRowIndex = model.getEntryCurrentRowIndex("entry");
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), propName, value, 0, currentRowIndex);
    }

    private void isNeedSchemeChgEvt() {
        // Scheme mode shows the scheme panel and hides the plain application panel, and the
        // reverse when scheme mode is off.
        boolean isNeedScheme = (Boolean) this.getModel().getValue("isneedscheme");
        TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[]{"scheinfo"}, isNeedScheme);
        TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[]{"fs_applyinfo"}, !isNeedScheme);
        this.setCardEntryShowView();
        // Turning scheme mode on with no cards runs the newentry operation, which adds a card;
        // afterAddRow then numbers and sets it up.
        if (isNeedScheme && this.getModel().getEntryRowCount("entry") == 0) {
            this.getView().invokeOperation("newentry");
        }
    }

    private void sampleCostChgEvt() {
        IDataModel model = this.getModel();
        // The picked sample cost is written to the current cost row of the current card, and its
        // name replaces the row's cost text.
        DynamicObject sampleCost = (DynamicObject) model.getValue("samplecost");
        int parentRowIndex = model.getEntryCurrentRowIndex("entry");
        int entryCurrentRowIndex = model.getEntryCurrentRowIndex("c_entry");
        model.setValue("e_cost", sampleCost, entryCurrentRowIndex, parentRowIndex);
        model.setValue("e_textcost", sampleCost.getString("name"), entryCurrentRowIndex, parentRowIndex);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "samplecost", null);
    }

    /**
     * 根据融资方案设置方案分录利率
     * 固定利率取方案利率，否则取无成本项的利息行执行利率
     */
    private void setEntryRate() {
        IDataModel model = this.getModel();
        // For each list row, the rate shown comes from the stored scheme. A fixed-type scheme uses
        // its interest rate; any other type uses the rate of the first cost row without a cost
        // item, which is the interest row, or zero when none is found.
        DynamicObjectCollection entrys = model.getEntryEntity("entrys");
        if (CollectionUtils.isEmpty(entrys)) {
            return;
        }
        int len = entrys.size();
        for (int i = 0; i < len; i++) {
            DynamicObject scheme = entrys.get(i).getDynamicObject("e_scheme");
            if (null == scheme) {
                continue;
            }
            String interestType = scheme.getString("interesttype");
            if (InterestTypeEnum.FIXED.getValue().equals(interestType)) {
                model.setValue("e_rate", scheme.getBigDecimal("interestrate"), i);
            } else {
                DynamicObjectCollection costEntrys = scheme.getDynamicObjectCollection("entry");
                BigDecimal cost = costEntrys.stream()
                    .filter(v -> null == v.getDynamicObject("e_cost"))
                    .map(v -> v.getBigDecimal("e_interestrate"))
                    .findFirst().orElse(BigDecimal.ZERO);
                model.setValue("e_rate", cost, i);
            }
        }
    }

    /**
     * 根据参考利率、上浮点数计算该融资方案收益率
     * 利率 = 参考利率 +- 上浮/下浮（融资方案页）
     */
    private void calcEntryInterestrate() {
        // Works on the current card only and does nothing when no card is selected.
        int currentRowIndex = getModel().getEntryCurrentRowIndex("entry");
        DynamicObject cardEntry = getModel().getEntryRowEntity("entry", currentRowIndex);
        if (null == cardEntry) {
            return;
        }
        // Scheme fields are read from row 0 of the card's scheme sub-entry, which holds the card's
        // single scheme record.
        DynamicObject schemeInfo = cardEntry.getDynamicObjectCollection("s_entry").get(0);
        IDataModel model = getModel();

        String interestType = schemeInfo.getString("s_interesttype");
        if (StringUtils.equals(interestType, InterestTypeEnum.FIXED.getValue())) {
            return;
        }
        String rateSign = schemeInfo.getString("s_ratesign");
        // A missing sign defaults to ADD and is stored on the card.
        if (EmptyUtil.isEmpty(rateSign)) {
            rateSign = RateSignEnum.ADD.getValue();
            setSchemeEntryValue("s_ratesign", rateSign);
        }
        DynamicObject referRate = schemeInfo.getDynamicObject("s_referrate");
        Date startDate = schemeInfo.getDate("s_startdate");
        // Without a refer rate or start date the market rate cannot be looked up, so the executed
        // rate is set to 0 between beginInit and endInit.
        if (null == referRate || null == startDate) {
            model.beginInit();
            setSchemeEntryValue("s_interestrate", 0);
            model.endInit();
            return;
        }
        // 获取参考利率值
        BigDecimal rate = MarketDataServiceHelper.referRate(referRate.getString("number"), startDate, false);
        // A market rate that is missing or zero on the start date clears the executed rate.
        if (null == rate || BigDecimal.ZERO.compareTo(rate) == 0) {
            setSchemeEntryValue("s_interestrate", null);
            return;
        }
        BigDecimal rateFloatPoint = schemeInfo.getBigDecimal("s_ratefloatpoint");
        // The float points are divided by 100 (6 decimals, half-up) and negated for SUBTRACT.
        // Example: refer rate 3.45, 50 points, SUBTRACT gives 3.45 - 0.50 = 2.95.
        BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
        if (StringUtils.equals(RateSignEnum.SUBTRACT.getValue(), rateSign)) {
            rateFloat = rateFloat.negate();
        }
        setSchemeEntryValue("s_interestrate", rate.add(rateFloat));
    }

    /**
     * 计算利息成本金额
     * 利息成本 = 执行利率 * 方案金额 * 计息天数 / 360
     */
    private void calcInterestCostAmt() {
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entry");
        DynamicObject cardEntry = this.getModel().getEntryRowEntity("entry", entryCurrentRowIndex);
        // Needs both dates and an amount on the current card; otherwise the interest cost keeps
        // its previous value.
        DynamicObject schemeInfo = cardEntry.getDynamicObjectCollection("s_entry").get(0);
        Date startDate = schemeInfo.getDate("s_startdate");
        Date endDate = schemeInfo.getDate("s_enddate");
        if (EmptyUtil.isEmpty(startDate) || EmptyUtil.isEmpty(endDate)) {
            return;
        }
        BigDecimal amount = schemeInfo.getBigDecimal("s_amount");
        if (EmptyUtil.isEmpty(amount)) {
            return;
        }
        // Days are getDiffDays(start, end) minus one; for instance a result of 91 gives 90 days.
        int termDays = DateUtils.getDiffDays(startDate, endDate) - 1;
        BigDecimal rate = schemeInfo.getBigDecimal("s_interestrate");
        // The divisor 36000 combines the percent rate (100) with the 360-day year. Rounding mode 4
        // is half-up at the amount's scale. Example: 3.6 × 90 × 1,000,000.00 / 36000 = 9000.00,
        // written to cost row 0.
        BigDecimal interestCostAmt = rate.multiply(new BigDecimal(termDays)).multiply(amount).divide(new BigDecimal(36000), amount.scale(), 4);
        // model.setValue fires the e_costamt handler, so the composite cost and its rate follow
        // this write.
        this.getModel().setValue("e_costamt", interestCostAmt, 0, entryCurrentRowIndex);
    }

    /**
     * 控制方案分录授信额度、理由字段的可编辑性，并将选中方案的信息同步到表头
     */
    private void registerCreditEnable(Integer rowIndex) {
        IDataModel model = this.getModel();
        DynamicObjectCollection entrys = model.getEntryEntity("entrys");
        if (CollectionUtils.isEmpty(entrys)) {
            return;
        }
        // When no row is given, the first selected row's scheme id is kept instead, and rowIndex
        // becomes -1 so only the id comparison can match.
        Object schemeId = null;
        if (null == rowIndex) {
            schemeId = entrys.stream()
                .filter(v -> v.getBoolean("e_isselect"))
                .map(v -> v.getDynamicObject("e_scheme").getPkValue())
                .findFirst().orElse(null);
            rowIndex = -1;
        }
        // The selectscheme custom parameter from the form's show parameters decides below whether
        // unselected rows may be edited.
        String selectscheme = (String) this.getView().getFormShowParameter().getCustomParams().get("selectscheme");
        int len = entrys.size();
        for (int i = 0; i < len; i++) {
            DynamicObject scheme = entrys.get(i).getDynamicObject("e_scheme");
            // Every row that is neither the given row nor the selected scheme is locked, and its
            // credit limit, reason and selection are cleared without events. Only one row can stay
            // selected this way.
            if (i != rowIndex && !Objects.equals(schemeId, scheme.getPkValue())) {
                this.getView().setEnable(false, i, "e_creditlimit", "e_reson");
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "e_creditlimit", null, i);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "e_reson", null, i);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "e_isselect", "0", i);
                continue;
            }
            // 债权人类型为其他时授信额度不可编辑
            String creditorType = scheme.getString("creditortype");
            boolean isSelect = entrys.get(i).getBoolean("e_isselect");
            // The credit limit is editable unless the scheme's creditor type is OTHER; the reason
            // is editable whenever the row is enabled.
            boolean isEnable = !CreditorTypeEnum.OTHER.getValue().equals(creditorType);
            // 未传入选择方案参数且该行未选中时不可编辑
            if (!EmptyUtil.isNoEmpty(selectscheme) && !isSelect) {
                this.getView().setEnable(false, i, "e_creditlimit");
                this.getView().setEnable(false, i, "e_reson");
            } else {
                this.getView().setEnable(isEnable, i, "e_creditlimit");
                this.getView().setEnable(true, i, "e_reson");
            }

            // 同步授信额度到方案分录
            DynamicObject creditLimit = (DynamicObject) model.getValue("creditlimit");
            if (!EmptyUtil.isEmpty(creditLimit)) {
                model.setValue("e_creditlimit", creditLimit.getPkValue(), i);
            }

            // 将融资方案的数据写入表头
            Map<String, Object> valueMap = new HashMap<>(8);
            valueMap.put("finproduct", scheme.get("finproduct"));
            valueMap.put("creditortype", scheme.get("creditortype"));
            valueMap.put("creditor", scheme.get("creditor"));
            valueMap.put("textcreditor", scheme.get("textcreditor"));

            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, valueMap);
            model.setDataChanged(false);
        }
    }

    /**
     * 计算预计结束日期 - 融资期限
     * 预计结束日期 = 预计开始日期 + 融资期限
     */
    private void calcEndDate() {
        int currRowIndex = getModel().getEntryCurrentRowIndex("entry");
        DynamicObject entry = getModel().getEntryRowEntity("s_entry", 0, currRowIndex);
        Date startDate = entry.getDate("s_startdate");
        String termStr = entry.getString("s_term");
        if (null == startDate || EmptyUtil.isEmpty(termStr)) {
            return;
        }
        // TermHelper turns the term string and start date into the end date, which is written
        // without an event so termDateChgEvt does not run.
        Date endDate = TermHelper.getDateByTerm(termStr, startDate);
        setSchemeEntryValue("s_enddate", endDate);
    }

    /**
     * 融资期限 = 预计结束日期 - 预计开始日期；
     */
    private void calcTerm() {
        int currRowIndex = getModel().getEntryCurrentRowIndex("entry");
        DynamicObject entry = getModel().getEntryRowEntity("s_entry", 0, currRowIndex);
        Date startDate = entry.getDate("s_startdate");
        Date endDate = entry.getDate("s_enddate");
        if (null == startDate || null == endDate) {
            return;
        }
        // The term string is rebuilt from the two dates with DateUtils.getDiff_ymd and written
        // without an event, so calcEndDate does not run again.
        String cardTerm = DateUtils.getDiff_ymd(startDate, endDate);
        setSchemeEntryValue("s_term", cardTerm);
    }

    /**
     * 综合成本
     * 综合成本 = Σ 成本金额
     */
    private void calcCompCost() {
        EntryGrid entryGrid = this.getControl("c_entry");
        // The composite cost is the grid sum of e_costamt over the current card's cost rows,
        // interest row included.
        setSchemeEntryValue("s_compcost", entryGrid.getSum("e_costamt"));
        calcCompcostRate();
    }

    private void termDateChgEvt(String propName, Date oldValue) {
        // An invalid date shows the message for the field that was edited and restores the old
        // value without an event, so nothing else is recomputed.
        if (!checkDate()) {
            if (StringUtils.equals("s_startdate", propName)) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("\u9884\u8ba1\u5f00\u59cb\u65e5\u5fc5\u987b\u5c0f\u4e8e\u9884\u8ba1\u7ed3\u675f\u65e5\u671f\u3002", "LoanApplySchemeEditPlugin_8",
                        "tmc-cfm-formplugin", new Object[0]));
            } else {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("\u9884\u8ba1\u7ed3\u675f\u65e5\u671f\u5fc5\u987b\u5927\u4e8e\u9884\u8ba1\u5f00\u59cb\u65e5\u3002", "LoanApplySchemeEditPlugin_9",
                        "tmc-cfm-formplugin", new Object[0]));
            }
            setCardEntryValue(propName, oldValue);
            return;
        }
        // With valid dates the term is rebuilt first, then the cost rate, interest cost and
        // executed rate, all reading the new dates.
        calcTerm();
        calcCompcostRate();
        calcInterestCostAmt();
        calcEntryInterestrate();
    }

    private boolean checkDate() {
        Date startDate = (Date) getCardEntryValue("s_startdate");
        Date endDate = (Date) getCardEntryValue("s_enddate");
        // Valid when either date is empty or the start is strictly before the end; equal dates
        // fail.
        if (EmptyUtil.isAnyoneEmpty(new Object[]{startDate, endDate}) || startDate.compareTo(endDate) < 0) {
            return true;
        }
        return false;
    }

    /**
     * 切换融资方案卡片/列表样式
     */
    private void switchView() {
        // List rates are refreshed from the stored schemes before either layout is built.
        this.setEntryRate();
        String viewType = (String) this.getModel().getValue("viewtype");

        if (StringUtils.equals(viewType, "cardview")) {
            refreshCardEntry();
        }else{
            // The list columns are refilled from the schemes for any status other than draft.
            if (!StringUtils.equals((String) this.getModel().getValue("billstatus"), BillStatusEnum.SAVE.getValue())) {
                refreshSchemeEntrys();
            }
        }
    }

    private void refreshCardEntry() {
        DynamicObject loanApplyBill = this.getModel().getDataEntity();
        DynamicObjectCollection schemeEntrys = loanApplyBill.getDynamicObjectCollection("entrys");
        if (CollectionUtils.isEmpty(schemeEntrys)) {
            return;
        }

        // Cards are rebuilt from the list rows, one per row. Each row's scheme is first reloaded
        // by id so the cards show stored values rather than the copy held on the row.
        List<DynamicObject> schemes = schemeEntrys.stream().map(v -> v.getDynamicObject("e_scheme"))
            .collect(Collectors.toList());

        if (!CollectionUtils.isEmpty(schemes)) {
            // 最新的融资方案
            Object[] schemesIds = schemes.stream().filter(EmptyUtil::isNoEmpty)
                .map(DataEntityBase::getPkValue)
                .toArray();
            DynamicObject[] schemesFromDB =
                TmcDataServiceHelper.load(
                    schemesIds,
                    TmcDataServiceHelper.newDynamicObject("cfm_financingscheme").getDynamicObjectType());
            // The loaded records replace the row copies, so the cards follow the loaded array,
            // which holds only rows that have a scheme.
            schemes.clear();
            schemes.addAll(Arrays.asList(schemesFromDB));
        }

        DynamicObjectCollection entrys = loanApplyBill.getDynamicObjectCollection("entry");
        // Existing cards are discarded; every card is regenerated below.
        entrys.clear();


        // The selected scheme number sets each card's selecttag, and the matching card updates the
        // selectcard label text.
        String selectScheme = getSelectScheme(loanApplyBill);
        for (DynamicObject scheme : schemes) {
            DynamicObject bodyInfo = entrys.addNew();
            bodyInfo.set("c_number", scheme.getString("number"));
            bodyInfo.set("c_name", scheme.getString("name"));
            bodyInfo.set("c_currency", scheme.get("currency"));
            bodyInfo.set("c_compcostrate", scheme.getBigDecimal("compcostrate"));
            boolean isSelect = Objects.equals(selectScheme, scheme.getString("number"));
            bodyInfo.set("selecttag", isSelect);
            if (isSelect) {
                Label selectCard = this.getControl("selectcard");
                selectCard.setText(CfmCommonResourceEnum.LoanApplyCardEdit_0.loadKDString(new Object[]{selectScheme}));
            }
            // add scheme data
            DynamicObjectCollection sEntrys = bodyInfo.getDynamicObjectCollection("s_entry");
            DynamicObject newEntry = sEntrys.addNew();
            // Every scheme sub-entry property named with s_ takes the scheme field whose name is
            // the same with s_ removed, e.g. s_amount reads amount.
            DataEntityPropertyCollection props = newEntry.getDataEntityType().getProperties();
            for (IDataEntityProperty prop : props) {
                String propName = prop.getName();
                if (propName.startsWith("s_")) {
                    String realPropName = propName.replace("s_", "");
                    newEntry.set(propName, scheme.get(realPropName));
                }
            }
            this.getView().updateView("s_currency", 0, 0);

            // add cost entry
            DynamicObjectCollection cEntry = bodyInfo.getDynamicObjectCollection("c_entry");
            DynamicObjectCollection costEntrys = scheme.getDynamicObjectCollection("entry");
            // Cost rows are copied one for one from the scheme's own entry, keeping their order,
            // so row 0 stays the interest row.
            for (DynamicObject schemeEntry : costEntrys) {
                DynamicObject newSchemeEntry = cEntry.addNew();
                newSchemeEntry.set("e_interestrate", schemeEntry.get("e_interestrate"));
                newSchemeEntry.set("e_cost", schemeEntry.get("e_cost"));
                newSchemeEntry.set("e_costamt", schemeEntry.get("e_costamt"));
                newSchemeEntry.set("e_textcost", schemeEntry.get("e_textcost"));
            }
        }
        // The card entry is redrawn and the first card is selected; the card helpers read this
        // current index.
        this.getView().updateView("entry");
        CardEntry control = this.getControl("entry");
        control.selectCard(0);
    }

    /**
     * 根据融资方案刷新方案列表分录
     */
    private void refreshSchemeEntrys() {
        IDataModel model = getModel();
        DynamicObjectCollection entrys = model.getEntryEntity("entrys");
        int len = entrys.size();
        for (int i = 0; i < len; i++) {
            // Rows without a scheme are skipped. Each other row gets the scheme's name, product,
            // creditor text, dates, rates, costs, guarantee, amount, repayment way, currency and
            // cycle flag.
            DynamicObject scheme = entrys.get(i).getDynamicObject("e_scheme");
            if (EmptyUtil.isEmpty(scheme)) {
                continue;
            }
            model.setValue("e_schemename", scheme.getString("name"), i);
            // The scheme's finproduct and currency are read with getPkValue and no null check, so
            // each saved scheme is expected to carry both.
            model.setValue("e_finproduct", scheme.getDynamicObject("finproduct").getPkValue(), i);
            model.setValue("e_textcreditor", scheme.getString("textcreditor"), i);
            model.setValue("e_term", scheme.getString("term"), i);
            model.setValue("e_startdate", scheme.getDate("startdate"), i);
            model.setValue("e_enddate", scheme.getDate("enddate"), i);
            model.setValue("e_interesttype", scheme.getString("interesttype"), i);
            model.setValue("e_compcost", scheme.getBigDecimal("compcost"), i);
            model.setValue("e_compcostrate", scheme.getBigDecimal("compcostrate"), i);
            model.setValue("e_guaranteeway", scheme.getString("guaranteeway"), i);
            model.setValue("e_amount", scheme.getBigDecimal("amount"), i);
            DynamicObject settleScheme = scheme.getDynamicObject("settlescheme");
            if (null != settleScheme) {
                model.setValue("e_settlescheme", settleScheme.getPkValue(), i);
            }
            model.setValue("e_repaymentway", scheme.getString("repaymentway"), i);
            model.setValue("e_loancurrency", scheme.getDynamicObject("currency").getPkValue(), i);
            model.setValue("e_iscycleloan", (Boolean) scheme.getBoolean("iscycleloan"), i);
        }
    }

    /**
     * 生成方案单据编码
     *
     * @param e afterAddRowEventArgs event
     */
    private void genAndSetSchemeNumber(AfterAddRowEventArgs e) {
        // Without a code rule for cfm_financingscheme in the company, the number is left for the
        // user to type; setEntryFeildEnable makes s_number editable in that case.
        if (!isExistSchemeCodeRule()) {
            return;
        }
        // The number is generated by the code rule for cfm_financingscheme in the bill's company,
        // using a blank scheme object.
        IDataModel model = this.getModel();

        // gen scheme number
        String schemeNumber = CodeRuleHelper.generateNumber(
            "cfm_financingscheme",
            TmcDataServiceHelper.newDynamicObject("cfm_financingscheme"),
            model.getDataEntity().getDynamicObject("company").getString("id"),
            "");

        // set to model scheme number and card entry number
        int currRowIndex = e.getRowDataEntities()[0].getRowIndex();
        CardEntry cardEntry = this.getControl("entry");
        cardEntry.selectCard(currRowIndex);
        model.setValue("s_number", schemeNumber, 0, currRowIndex);
        model.setValue("c_number", schemeNumber, currRowIndex);
    }



    private void setCardEntryShowView() {
        IDataModel model = this.getModel();
        // Only acts in scheme mode.
        boolean isNeedScheme = (Boolean)model.getValue("isneedscheme");
        if(!isNeedScheme){
            return;
        }
        DynamicObjectCollection entrys = model.getEntryEntity("entry");
        // With no cards the card entry data is emptied and the cost panel is hidden.
        if (CollectionUtils.isEmpty(entrys)) {
            model.deleteEntryData("entry");
            TmcViewInputHelper.registerVisibleStatus(this.getView(), new String[]{"costinfo"}, false);
            return;
        }
    }

    /**
     * 初始化融资方案列表样式
     */
    private void initSchemeSelect() {
        IDataModel model = this.getModel();
        String billStatus = (String) model.getValue("billstatus");
        // List enablement applies only to submitted bills in scheme mode.
        if (!StringUtils.equals(billStatus, BillStatusEnum.SUBMIT.getValue())) {
            return;
        }
        boolean isNeedScheme = (boolean) model.getValue("isneedscheme");
        if (!isNeedScheme) {
            return;
        }

        String selectScheme = (String) this.getView().getFormShowParameter().getCustomParams().getOrDefault("selectscheme", "");
        String scene = (String)this.getView().getFormShowParameter().getCustomParams().get("SCENE");
        // The selection tick can be edited only when selectscheme is "true" or the scene is
        // AUDITFLOW; otherwise it is locked on every row.
        boolean isLock = StringUtils.equals(selectScheme, "true") || StringUtils.equals(scene, "AUDITFLOW");
        DynamicObjectCollection entrys = model.getEntryEntity("entrys");

        int len = entrys.size();
        for (int i = 0; i < len; i++) {
            this.getView().setEnable(isLock, i, "e_isselect");
            // Credit limit and reason can be edited only on rows already ticked.
            this.getView().setEnable(entrys.get(i).getBoolean("e_isselect"), i, "e_creditlimit", "e_reson");
        }
    }

    private void calcCompcostRate() {
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entry");
        DynamicObject cardEntry = this.getModel().getEntryRowEntity("entry", currentRowIndex);
        DynamicObject schemeInfo = cardEntry.getDynamicObjectCollection("s_entry").get(0);
        IDataModel model = this.getModel();
        BigDecimal compCost = schemeInfo.getBigDecimal("s_compcost");
        BigDecimal amount = schemeInfo.getBigDecimal("s_amount");
        Date startDate = schemeInfo.getDate("s_startdate");
        Date endDate = schemeInfo.getDate("s_enddate");

        // A zero composite cost sets the rate to zero; other values fall through to the formula.
        if (BigDecimal.ZERO.compareTo(compCost) == 0) {
            model.setValue("s_compcostrate", BigDecimal.ZERO, 0, currentRowIndex);
            return;
        }
        // A zero product of cost and amount, or a missing date, leaves the rate unchanged.
        if (BigDecimal.ZERO.compareTo(compCost.multiply(amount)) == 0 || EmptyUtil.isEmpty(startDate) || EmptyUtil.isEmpty(endDate)) {
            return;
        }
        int termDays = DateUtils.getDiffDays(startDate, endDate) - 1;
        // Rate = cost × 36000 / (amount × days), half-up at the amount's scale. Example: 9000 ×
        // 36000 / (1,000,000 × 90) = 3.60.
        BigDecimal compCostRate = compCost.multiply(new BigDecimal(36000)).divide(amount.multiply(new BigDecimal(termDays)), amount.scale(), 4);
        // model.setValue fires the s_compcostrate handler, which copies the rate to the card row.
        model.setValue("s_compcostrate", compCostRate, 0, currentRowIndex);
    }

    private boolean isExistSchemeCodeRule() {
        // The result is cached in the page cache as "true" or "false", so the code rule service is
        // asked once per page and the answer is reused afterwards.
        String isExistSchemeCodeRule = this.getPageCache().get("isExistSchemeCodeRule");
        if (EmptyUtil.isEmpty(isExistSchemeCodeRule) || isExistSchemeCodeRule.trim().equals("")) {
            String orgID = this.getModel().getDataEntity().getDynamicObject("company").getString("id");
            boolean isExist = CodeRuleServiceHelper.isExist("cfm_financingscheme",
                TmcDataServiceHelper.newDynamicObject("cfm_financingscheme"), orgID);
            this.getPageCache().put("isExistSchemeCodeRule", String.valueOf(isExist));
            return isExist;
        }
        return Boolean.parseBoolean(isExistSchemeCodeRule);
    }

    /**
     * 设置融资方案编码字段是否可编辑，款项字段编辑性控制
     */
    private void setEntryFeildEnable() {
        // The scheme number can be typed only when no code rule exists. The interest row's text,
        // rate and cost are locked because they are derived.
        this.getView().setEnable(!isExistSchemeCodeRule(), 0, "s_number");
        this.getView().setEnable(false, 0, "e_textcost", "e_interestrate", "e_costamt");
    }

    private boolean isRightCreditorType(String creditorType) {
        int currRowIndex = getModel().getEntryCurrentRowIndex("entry");
        DynamicObject entry = getModel().getEntryRowEntity("s_entry", 0, currRowIndex);
        // An empty creditor type always passes, so clearing the field is allowed.
        if (EmptyUtil.isEmpty(creditorType)) {
            return true;
        }
        String finType = entry.getString("s_fintype");
        List<String> rightCreditorType;
        // BANKLOAN and BANKSLOAN accept bank, non-bank financial institution and settlement
        // center; every other financing type accepts inner unit, custom and other.
        if (StringUtils.equals(LoanTypeEnum.BANKLOAN.getValue(), finType)
            || StringUtils.equals(LoanTypeEnum.BANKSLOAN.getValue(), finType)) {
            // 融资类型为BANKLOAN或BANKSLOAN时 只能选择 银行、非银金融机构、结算中心
            rightCreditorType = Arrays.asList(CreditorTypeEnum.BANK.getValue(), CreditorTypeEnum.FINORG.getValue(),
                CreditorTypeEnum.SETTLECENTER.getValue());
        } else {
            // 其他融资类型 只能选择 内部单位、自定义、其他
            rightCreditorType = Arrays.asList(CreditorTypeEnum.INNERUNIT.getValue(), CreditorTypeEnum.CUSTOM.getValue()
                , CreditorTypeEnum.OTHER.getValue());
        }
        return rightCreditorType.contains(creditorType);
    }

    private boolean validateSchemeNumber() {
        // Only meaningful in scheme mode; outside it the result is false.
        if (!(Boolean) this.getModel().getValue("isneedscheme")) {
            return false;
        }
        DynamicObjectCollection entrys = getModel().getEntryEntity("entry");
        // No cards means nothing to check, so validation passes.
        if (CollectionUtils.isEmpty(entrys)) {
            return true;
        }
        Set<String> numbers = new HashSet<>(entrys.size());
        for (DynamicObject entry : entrys) {
            // Each card's number is read from row 0 of its scheme sub-entry; the first blank
            // number stops the check.
            String number = entry.getDynamicObjectCollection("s_entry").get(0).getString("s_number");
            if (EmptyUtil.isEmpty(number)) {
                this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u6309\u8981\u6c42\u586b\u5199\u201c\u65b9\u6848\u7f16\u7801\u201d\u3002", "LoanApplySchemeEditPlugin_1",
                    "tmc-cfm-formplugin", new Object[0]));
                return false;
            }
            numbers.add(number);
        }

        // The set drops duplicates, so a size smaller than the card count means at least two cards
        // share a number.
        if (numbers.size() != entrys.size()) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("\u65b9\u6848\u7f16\u7801\u91cd\u590d\uff0c\u8bf7\u5148\u4fee\u6539\u3002", "LoanApplySchemeEditPlugin_10",
                    "tmc-cfm-formplugin", new Object[0]));
            return false;
        }
        QFilter filter = new QFilter("number", "in", numbers);
        // Numbers are also checked against stored schemes that belong to other loan applications;
        // this bill's own schemes are excluded by its primary key.
        filter.and(new QFilter("loanapply", "!=", getModel().getDataEntity().getPkValue()));

        DynamicObject[] loanSchemes = TmcDataServiceHelper.load("cfm_financingscheme", "number", filter.toArray());
        if (EmptyUtil.isNoEmpty(loanSchemes)) {
            List<String> schemeNumbers = Arrays.stream(loanSchemes).map(v -> v.getString("number")).collect(Collectors.toList());
            // All clashing numbers are joined into one message.
            String schemeNumberStr = String.join("\uff0c", schemeNumbers);
            this.getView().showErrorNotification(
                String.format(
                    ResManager.loadKDString("\u65b9\u6848\u7f16\u7801%s\u5df2\u5b58\u5728\uff0c\u8bf7\u5148\u4fee\u6539\u3002", "LoanApplySchemeEditPlugin_11",
                        "tmc-cfm-formplugin", new Object[0]), schemeNumberStr
                ));
            return false;
        }
        return true;
    }

    /**
     * 自动写入利率信息
     * 若债权类型选“结算中心”，且主动选择融资产品下拉框之后，会带出融资产品中维护的相关信息，在此处自动写入
     * 若未选择融资产品，则清空利率相关字段
     */
    private void autoWriteRateInfo() {
        int currRowIndex = getModel().getEntryCurrentRowIndex("entry");
        DynamicObject schemeEntry = getModel().getEntryRowEntity("s_entry", 0, currRowIndex);
        String creditorType = schemeEntry.getString("s_creditortype");
        // Only settlement-center creditors take rate data from the product.
        if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
            return;
        }

        DynamicObject finProduct = schemeEntry.getDynamicObject("s_finproduct");
        // With no product, the rate type, sign, float points, refer rate and executed rate are all
        // cleared.
        if (finProduct == null) {
            this.setSchemeEntryValue("s_interesttype", null);
            this.setSchemeEntryValue("s_ratesign", null);
            this.setSchemeEntryValue("s_ratefloatpoint", null);
            this.setSchemeEntryValue("s_referrate", null);
            this.setSchemeEntryValue("s_interestrate", null);
            return;
        }

        // Product rate fields are read from ifm_ldproduct by the product id; a product that is not
        // found leaves the card unchanged.
        DynamicObject ldProduct = QueryServiceHelper.queryOne("ifm_ldproduct",
            "id,ratetype,basis,floatrate,productprice,referrate,ratesignbp,ratefloatpoints",
            new QFilter[]{new QFilter("id", "=", finProduct.getLong("id"))});

        if (ldProduct == null) {
            return;
        }

        String rateType = ldProduct.getString("ratetype");
        boolean isFloatRate = InterestTypeEnum.FLOAT.getValue().equals(rateType);

        // The product's rate type becomes the card's interest type. Values are written without
        // events, so the propertyChanged rate branches do not run and the float case calls
        // calcEntryInterestrate itself. A fixed product copies productprice as the executed rate.
        this.setSchemeEntryValue("s_interesttype", rateType);
        BigDecimal productRate = ldProduct.getBigDecimal("productprice");
        if (isFloatRate) {
            this.setSchemeEntryValue("s_ratesign", ldProduct.getString("ratesignbp"));
            this.setSchemeEntryValue("s_ratefloatpoint", ldProduct.get("ratefloatpoints"));
            this.setSchemeEntryValue("s_referrate", ldProduct.getLong("referrate"));
            calcEntryInterestrate();
        } else {
            this.setSchemeEntryValue("s_interestrate", productRate);
        }
    }

    /**
     * 设置参考利率 显示币种相同的参考利率
     *
     * @param evt beforeF7Select Event
     */
    private void initReferRateFilter(BeforeF7SelectEvent evt) {
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        int parentRowIndex = getModel().getEntryCurrentRowIndex("entry");
        DynamicObject currency = (DynamicObject) getModel().getValue("s_currency", 0, parentRowIndex);
        List<QFilter> qFilters = new ArrayList<>(4);
        // The refer rate list is limited to the current card's currency; with no currency, a
        // filter of currency = 0 is used instead.
        if (null != currency) {
            qFilters.add(new QFilter("currency", "in", currency.getPkValue()));
        } else {
            qFilters.add(new QFilter("currency", "=", 0));
        }
        // These filters replace the list's existing filters rather than adding to them.
        showParameter.getListFilterParameter().setQFilters(qFilters);
    }

    /**
     * 设置授信额度
     *
     * @param evt beforeF7Select Event
     */
    private void initCreditLimitFilter(BeforeF7SelectEvent evt) {
        // The row picker is always cancelled; selection goes through the header creditlimit picker
        // instead, and calls from setItemByNumber stop here.
        evt.setCancel(true);
        if (StringUtils.equals("setItemByNumber", evt.getSourceMethod())) {
            return;
        }

        IDataModel model = getModel();
        DynamicObject entry = model.getEntryRowEntity("entrys", model.getEntryCurrentRowIndex("entrys"));
        DynamicObject scheme = entry.getDynamicObject("e_scheme");
        if (scheme == null) {
            return;
        }
        // Between beginInit and endInit the header gets the row scheme's product, creditor, dates
        // and financing type without change events, so the header picker can use them.
        model.beginInit();
        model.setValue("finproduct", scheme.get("finproduct"));
        model.setValue("creditortype", scheme.get("creditortype"));
        model.setValue("creditor", scheme.get("creditor"));
        model.setValue("textcreditor", scheme.get("textcreditor"));
        model.setValue("startdate", scheme.get("startdate"));
        model.setValue("enddate", scheme.get("enddate"));
        model.setValue("loantype", scheme.get("fintype"));

        model.endInit();

        // The header credit limit picker opens; its pick reaches propertyChanged("creditlimit"),
        // which copies it to the current list row.
        BasedataEdit creditLimitEdit = this.getControl("creditlimit");
        creditLimitEdit.click();
    }


    /**
     * Reads a scheme field at row 0 under the current card.
     */
    private Object getCardEntryValue(String propName) {
        Integer parentRowIndex = getModel().getEntryCurrentRowIndex("entry");
        return getModel().getValue(propName, 0, parentRowIndex);

    }

    /**
     * Writes a scheme field at row 0 under the current card without firing propertyChanged.
     */
    private void setCardEntryValue(String propName, Object value) {
        Integer parentRowIndex = getModel().getEntryCurrentRowIndex("entry");
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), propName, value, 0, parentRowIndex);
    }

    /**
     * 卡片信息需要同步更新至融资方案表头
     *
     * @param propName 属性名
     */
    public void syncCardInfo(String propName) {
        int rowIndex = getModel().getEntryCurrentRowIndex("entry");
        DynamicObject cardEntry = getModel().getEntryRowEntity("entry", rowIndex);
        Object value = cardEntry.getDynamicObjectCollection("s_entry").get(0).get(propName);
        // The s_ prefix becomes c_ on the card row, e.g. s_number is copied to c_number.
        getModel().setValue(propName.replace("s_", "c_"), value, rowIndex);
    }

    /**
     * 债权人类型下拉控制
     * 融资类型为BANKLOAN 可选银行、非银金融机构、结算中心
     * 融资类型为BANKSLOAN 只能选择银行
     * 其他融资类型 只能选择 内部单位、自定义、其他
     */
    private void initCreditorTypeComb() {
        // Outside scheme mode the options are left unchanged.
        boolean isNeedScheme = (boolean) this.getModel().getValue("isneedscheme");
        if (!isNeedScheme) {
            return;
        }
        // BANKSLOAN is offered only bank here, while isRightCreditorType also accepts two more
        // types for it.
        String loanType = (String) getCardEntryValue("s_fintype");
        List<String> comboItemValues;
        if (StringUtils.equals(LoanTypeEnum.BANKLOAN.getValue(), loanType)) {
            comboItemValues = Arrays.asList(CreditorTypeEnum.BANK.getValue(), CreditorTypeEnum.FINORG.getValue()
                , CreditorTypeEnum.SETTLECENTER.getValue());
        } else if (StringUtils.equals(LoanTypeEnum.BANKSLOAN.getValue(), loanType)) {
            comboItemValues = Collections.singletonList(CreditorTypeEnum.BANK.getValue());
        } else {
            comboItemValues = Arrays.asList(CreditorTypeEnum.INNERUNIT.getValue(),
                CreditorTypeEnum.CUSTOM.getValue(), CreditorTypeEnum.OTHER.getValue());
        }
        List<ComboItem> comboItems = getEntryComboItems(comboItemValues);
        // Options are replaced only when a list is returned; a null result keeps the current
        // options.
        if (EmptyUtil.isNoEmpty(comboItems)) {
            ((ComboEdit) this.getView().getControl("s_creditortype")).setComboItems(comboItems);
        }
    }

    /**
     * 从单据的债权人类型下拉属性获取ComboItem
     *
     * @param comboItemValues 下拉项值
     * @return 翻译的下拉项
     */
    private List<ComboItem> getEntryComboItems(List<String> comboItemValues) {
        // Option names come from the header creditortype combo property, so the card combo shows
        // the same labels. Null is returned when the header has no such property.
        DataEntityPropertyCollection properties = getModel().getDataEntity().getDynamicObjectType().getProperties();
        Optional<IDataEntityProperty> optional = properties.stream().filter(v -> v.getName().equals("creditortype"))
            .findFirst();
        if (!optional.isPresent()) {
            return null;
        }

        ComboProp comboProp = (ComboProp) optional.get();
        List<ValueMapItem> valueMapItems = comboProp.getComboItems();
        List<ComboItem> comboItems = new ArrayList<>(8);
        // Items are kept in the property's own order, and only those whose value appears in the
        // allowed list are included.
        for (ValueMapItem valueMapItem : valueMapItems) {
            String value = valueMapItem.getValue();
            if (comboItemValues.contains(value)) {
                comboItems.add(new ComboItem(valueMapItem.getName(), value));
            }
        }

        return comboItems;
    }

    /**
     * 获取进入页面时已选中的融资方案
     *
     * @param loanBill 页面数据包
     * @return 已选中的融资方案编码
     */
    private String getSelectScheme(DynamicObject loanBill) {
        DynamicObjectCollection entry = loanBill.getDynamicObjectCollection("entrys");
        if (EmptyUtil.isEmpty(entry)) {
            return null;
        }
        // The number of the scheme on the first ticked list row that has a scheme is returned, or
        // null when no row is ticked.
        return entry.stream()
            .filter(v -> v.getBoolean("e_isselect"))
            .map(r -> r.getDynamicObject("e_scheme"))
            .filter(EmptyUtil::isNoEmpty)
            .map(v -> v.getString("number"))
            .findFirst().orElse(null);
    }
}

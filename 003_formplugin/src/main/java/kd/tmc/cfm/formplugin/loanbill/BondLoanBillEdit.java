/*
 * Backs the edit form of a bond issue record: it reacts to field changes, row additions and
 * deletions, operations and pop-up callbacks, and keeps the form's entry grids consistent with the
 * header fields. Picking a registered issue limit runs in three steps: a filter is added before
 * the limit list opens, and the chosen row is then checked against its available amount when the
 * list closes. Three condition entries (s, b, t) hold dated rows whose dates must strictly
 * increase; the t entry chains each row's starting rate from the row above. The plus-point entry
 * (condition_entry_er) is rebuilt from helper-built date ranges whenever the dates or the
 * plus-point flag change. Destructive bulk operations first ask for confirmation, and the real
 * work happens in confirmCallBack.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.AdjustDirectEnum;
import kd.tmc.cfm.common.enums.RateAdjustCycleTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.BondLimitHelper;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.helper.IntcalMethodChgHelper;

/**
 * <p>发行记录编辑页插件</p>
 */
public class BondLoanBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    /**
     * Used only by calAndSetAfterAdjustRate to log the pre-adjustment rate.
     */
    private static Log logger = LogFactory.getLog(BondLoanBillEdit.class);

    /**
     * Maps each condition entry key to the keys of its add-row and delete-row operations;
     * delEntryDataAndSetEnableByCond reads it to enable or disable those two buttons together.
     */
    private final static Map<String, List<String>> entryOpPropMap = new HashMap<>(16);

    /**
     * Key of the issue-limit F7 field; the same string serves as the F7 listener target, the
     * close-callback action id and the target of the value written back in closedCallBack.
     */
    public String getOccupybondlimitCtrlName() {
        return "occupybondlimit";
    }

    /**
     * Key of the issue-amount field; the limit filter, the closed-callback check, row validation
     * and the remaining-amount maths read it through this getter.
     */
    public String getDrawAmountCtrlName() {
        return "drawamount";
    }

    // 占用发行限额提示信息
    public String showDrawAmountEmptyTip() {
        // Tip shown when the F7 filter finds the issue amount empty; validLastRowMustInput shows
        // the same resource key but loads it directly.
        return ResManager.loadKDString("发行金额不能为空。", "BondLoanBillEdit_1", "tmc-cfm-formplugin", new Object[0]);
    }

    /**
     * Key of the header field that calSelfSubscribeAmount writes its total into.
     */
    public String getSelfSubscribeAmtCtrlName() {
        return "selfsubscribeamt";
    }

    /**
     * Key of the header rate that afterAddRow copies into the first t-entry row as its
     * pre-adjustment rate.
     */
    public String getLoanRateCtrlName() {
        return "loanrate";
    }

    static {
        // Each list holds the add operation first and the delete operation second;
        // delEntryDataAndSetEnableByCond applies the same setting to both, so the order does not
        // matter.
        entryOpPropMap.put("condition_entry_s", Arrays.asList("newentrys", "deleteentrys"));
        entryOpPropMap.put("condition_entry_b", Arrays.asList("newentryb", "deleteentryb"));
        entryOpPropMap.put("condition_entry_t", Arrays.asList("newentryt", "deleteentryt"));
    }

    /**
     * Maps each "set condition" flag field to the entry it controls.
     */
    private static final Map<String, String> isSetCondEntryMap;
    /**
     * Maps each second flag field to the same three entries; unlike the first map, its flag value
     * decides whether the add and delete buttons are enabled.
     */
    private static final Map<String, String> isSparkEntryMap;

    static {
        // Both maps cover the same three entries, so any flag key that reaches
        // delEntryDataAndSetEnableByCond through propertyChanged resolves to an entry present in
        // entryOpPropMap.
        isSetCondEntryMap = new HashMap<>(16);
        isSetCondEntryMap.put("issetcond_s", "condition_entry_s");
        isSetCondEntryMap.put("issetcond_b", "condition_entry_b");
        isSetCondEntryMap.put("issetcond_t", "condition_entry_t");
        isSparkEntryMap = new HashMap<>(16);
        isSparkEntryMap.put("isspark_s", "condition_entry_s");
        isSparkEntryMap.put("isspark_b", "condition_entry_b");
        isSparkEntryMap.put("isspark_t", "condition_entry_t");
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the issue-limit field gets this listener, so beforeF7Select is reached only for
        // that field; the name check there guards against further registrations.
        BasedataEdit occupyBondLimit = getControl(getOccupybondlimitCtrlName());
        occupyBondLimit.addBeforeF7SelectListener(this);
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        if(getOccupybondlimitCtrlName().equals(name)){
            filterOccupyBondLimit(event);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String operateKey = evt.getOperateKey();
        // Two of the handled operations only ask for confirmation here; the matching
        // ConfirmCallBackListener ids must equal the case labels in confirmCallBack, or a Yes
        // answer does nothing.
        switch (operateKey) {
            case "deletealler":
                getView().showConfirm(String.format(
                        ResManager.loadKDString("浮动利率下将清空加点数列，其它情况下将清空分录所有数据。", "BondLoanBillEdit_16",
                                "tmc-cfm-formplugin", new Object[0])),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener("CONFIRM_CALLBACK_DELETEALLER", this));
                break;
            case "quickbuilder":
                getView().showConfirm(String.format(
                        ResManager.loadKDString("将清空现有的全部利率加点数信息，再重新生成。", "BondLoanBillEdit_17",
                                "tmc-cfm-formplugin", new Object[0])),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener("CONFIRM_CALLBACK_QUICKBUILDER", this));
                break;
            case "deleteentryer":
                // Once rows are deleted, row 0's effective date is locked again, because the first
                // plus-point row keeps a date that users may not edit.
                getView().setEnable(Boolean.FALSE, 0, "effectdate_er");
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        // A No answer or a closed box leaves the entry untouched.
        if (evt.getResult() == MessageBoxResult.Yes) {
            switch (callBackId) {
                case "CONFIRM_CALLBACK_DELETEALLER":
                    String interestType = (String) getModel().getValue("interesttype");
                    // For a floating rate only the plus-point column is blanked and the rows and
                    // their dates stay; for any other type every row is removed.
                    if (StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), interestType)) {
                        getModel().getEntryEntity("condition_entry_er")
                                .forEach(r -> r.set("pluspoint_er", null));
                    } else {
                        getModel().deleteEntryData("condition_entry_er");
                        // 生成第一分录行
                        CfmRateAdjustHelper.buildOneRow(getModel().getDataEntity(true),
                                getModel().getEntryEntity("condition_entry_er"));
                        getView().setEnable(Boolean.FALSE, 0, "effectdate_er");
                    }
                    // The entry data was changed directly, so the grid is refreshed to show it.
                    getView().updateView("condition_entry_er");
                    break;
                case "CONFIRM_CALLBACK_QUICKBUILDER":
                    quickFillResetConditionEntry();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks run in a fixed order (issuer, bond type, currency, issue date, amount); the first
     * empty one shows its tip and cancels, so the list never opens with a partial filter.
     */
    private void filterOccupyBondLimit(BeforeF7SelectEvent event) {
        DynamicObject org = (DynamicObject)getModel().getValue("org");
        DynamicObject finProduct = (DynamicObject)getModel().getValue("finproduct");
        DynamicObject currency = (DynamicObject)getModel().getValue("currency");
        // The issue-date key comes from getBizDatePropName, which a subclass may override.
        Date bizDate = (Date)getModel().getValue(getBizDatePropName());
        BigDecimal drawAmount = (BigDecimal)getModel().getValue(getDrawAmountCtrlName());
        if(EmptyUtil.isEmpty(org)){
            getView().showTipNotification(ResManager.loadKDString("发行人不能为空。",
                    "BondLoanBillEdit_11", "tmc-cfm-formplugin", new Object[0]));
            event.setCancel(true);
            return;
        }
        if(EmptyUtil.isEmpty(finProduct)){
            getView().showTipNotification(ResManager.loadKDString("债券品种不能为空。",
                    "BondLoanBillEdit_13", "tmc-cfm-formplugin", new Object[0]));
            event.setCancel(true);
            return;
        }
        if(EmptyUtil.isEmpty(currency)){
            getView().showTipNotification(ResManager.loadKDString("发行币种不能为空。",
                    "BondLoanBillEdit_14", "tmc-cfm-formplugin", new Object[0]));
            event.setCancel(true);
            return;
        }
        if(EmptyUtil.isEmpty(bizDate)){
            getView().showTipNotification(ResManager.loadKDString("发行日期不能为空。",
                    "BondLoanBillEdit_15", "tmc-cfm-formplugin", new Object[0]));
            event.setCancel(true);
            return;
        }
        if(EmptyUtil.isEmpty(drawAmount)){
            getView().showTipNotification(showDrawAmountEmptyTip());
            event.setCancel(true);
            return;
        }
        // The F7 parameter is cast to a list parameter, and the limit filter is appended to the
        // filters it already holds, not put in their place.
        ListFilterParameter listFilterParameter = ((ListShowParameter)event.getFormShowParameter()).getListFilterParameter();
        List<QFilter> qFilters = listFilterParameter.getQFilters();
        // Limits are filtered by the ids of issuer, currency and bond type and by the issue date;
        // all four were checked non-empty above.
        qFilters.add(BondLimitHelper.getBondlimitFilter(org.getLong("id"),
                currency.getLong("id"),finProduct.getLong("id"),bizDate));
        // The close callback's action id is the field key, which closedCallBack compares against
        // to tell this pop-up apart from others.
        event.getFormShowParameter().setCloseCallBack(new CloseCallBack(this,getOccupybondlimitCtrlName()));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String key = event.getActionId();
        // Only the issue-limit pop-up is handled; any other callback id falls through with no
        // effect.
        if(getOccupybondlimitCtrlName().equals(key)){
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection)event.getReturnData();
            // Only the first selected row is used, even if the list returns several.
            if(EmptyUtil.isNoEmpty(selectedRows) && selectedRows.size()>0){
                ListSelectedRow listSelectedRow = selectedRows.get(0);
                Object primaryKeyValue = listSelectedRow.getPrimaryKeyValue();
                // Just the available amount is loaded from the limit record, since it is the only
                // value compared.
                DynamicObject limit = TmcDataServiceHelper.loadSingle(primaryKeyValue, "bdim_bond_limit", "availamt");
                BigDecimal drawAmount = (BigDecimal)getModel().getValue(getDrawAmountCtrlName());
                // An amount equal to the available amount is accepted; for example, amount 500
                // with availamt 500 gives compareTo 0, so the limit is set, while 501 shows the
                // tip and leaves the field as it was.
                if(drawAmount.compareTo(limit.getBigDecimal("availamt")) > 0){
                    getView().showTipNotification(ResManager.loadKDString("可用额度不足，请选择其它注册额度。",
                            "BondLoanBillEdit_30", "tmc-cfm-formplugin", new Object[0]));
                }else{
                    getModel().setValue(getOccupybondlimitCtrlName(),primaryKeyValue);
                }
            }
        }
    }

    /**
     * 初始化部分单据隐藏字段
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 仅保留最后一条分录利率、调整方向、调整点数、调整后票面利率可填
        setNoLastRowAmtFiledEnable();
        // The effective-date bounds depend on expiry, interest start and issue dates, so they are
        // set again each time data is bound.
        setEffectDateMaxLimit();
        setEffectDateMinLimit();
        // When the plus-point flag is on, the first plus-point row's effective date is locked.
        if ((Boolean) getModel().getValue("issetpluspoint")) {
            getView().setEnable(Boolean.FALSE, 0, "effectdate_er");
        }
        // Only for a newly created form, the guarantee method is copied from the linked loan
        // contract if one is chosen.
        if (OperationStatus.ADDNEW.getValue() == getView().getFormShowParameter().getStatus().getValue()) {
            DynamicObject loanContractBillF7 = (DynamicObject) getModel().getValue("loancontractbill");
            if (loanContractBillF7 != null) {
                getModel().setValue("guaranteeway", loanContractBillF7.get("guarantee"));
            }
        }
        Long pkValue = (Long) getModel().getDataEntity().getPkValue();
        // A saved-status bill whose primary key is 0 has not been stored yet, so the basis list is
        // filled only for such new bills; stored bills keep their saved basis.
        if (BillStatusEnum.SAVE.getValue().equals(getModel().getValue("billstatus")) && pkValue==0) { //新增状态
            intcalMethodChgEvt();
        }
        // Runs on every bind, so the interest-type options always follow the current bond type and
        // bill status.
        setInterestType();
    }

    /**
     * 字段值变化联动处理
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change in the set is read; the row index is used by the entry-row
        // handlers and ignored for header fields.
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        Object newVal = e.getChangeSet()[0].getNewValue();
        String propName = e.getProperty().getName();
        switch (propName) {
            case "issetcond_s":
            case "issetcond_b":
            case "issetcond_t":
                // The third argument picks which flag map is used and how the buttons are toggled;
                // see delEntryDataAndSetEnableByCond.
                delEntryDataAndSetEnableByCond((Boolean) newVal, propName, true);
                break;
            case "isspark_s":
            case "isspark_b":
            case "isspark_t":
                delEntryDataAndSetEnableByCond((Boolean) newVal, propName, false);
                break;
            case "recamt_es":
                // A receipt amount change re-derives the remaining amount for every row of that
                // entry, not just the edited row, since each row's remainder depends on all rows
                // above it.
                calAndSetRemaitAmt("condition_entry_s", propName, "remaitamt_es");
                break;
            case "recamt_eb":
                calAndSetRemaitAmt("condition_entry_b", propName, "remaitamt_eb");
                break;
            case "drawamount": // 发行金额
                // The s and b entries hold amounts worked out from the issue amount, so changing
                // the amount discards them.
                clearEntryData("condition_entry_s", "condition_entry_b");
                break;
            case "loanrate":
                // The t entry's first pre-adjustment rate is copied from the header rate and each
                // later row chains from the row above, so a new rate discards the whole chain.
                clearEntryData("condition_entry_t");
                break;
            case "afteradjustinterdate_et": //调整后起息日
                validDeaLAdjustInterDate((Date) newVal, rowIndex);
                break;
            case "exercisedate_es":
            case "exercisedate_eb":
                String entryName = e.getChangeSet()[0].getDataEntity().getDynamicObjectType().getName();
                // The entry key is taken from the changed row's own type, so one validator serves
                // both the s and b entries.
                validAndDealExerciseDate((Date) newVal, rowIndex, entryName, propName);
                break;
            case "exercisedate_et":
                validAndDealExerciseDateET((Date) newVal, rowIndex);
                break;
            case "adjustdir_et":
            case "adjustpoint_et":
            case "afteradjustrate_et":
                // Direction, points and post-adjustment rate are kept consistent in both
                // directions by calAndSetAfterAdjustRate.
                calAndSetAfterAdjustRate(rowIndex, propName);
                break;
            case "org":
            case "currency":
            case "finproduct":
                // The limit list is filtered by issuer, currency and bond type, so changing any of
                // them clears a limit chosen under the old values.
                getModel().setValue(getOccupybondlimitCtrlName(),null);
                break;
            case "issetpluspoint": // 设置利率加点数
                setResetConditionFlex();
                break;
            case "startintdate": // 起息日
                setEffectDateMinLimit();
                // A new interest start date moves the earliest allowed effective date and
                // regenerates the plus-point rows.
                reBuildPlusEntry();
                break;
            case "bizdate":
                reBuildPlusEntry();
                break;
            case "expiredate": // 到期日
            case "term":
                // Expiry date and term both lead to the latest allowed effective date, which reads
                // expiredate.
                setEffectDateMaxLimit();
                break;
            case "rateadjustcycletype":
                // The reset-cycle fields are copied into the jump-cycle fields only for a
                // perpetual bond type with plus points switched on.
                if (isSetValueWhenChanged()) {
                    getModel().setValue("ratejumpcyclekey", getModel().getValue("rateadjustcycletype"));
                }
                break;
            case "rateadjustcycle":
                if (isSetValueWhenChanged()) {
                    getModel().setValue("ratejumpcycleval", getModel().getValue("rateadjustcycle"));
                }
                break;
            case "e_investamount":
            case "e_isselfsubscribe":
                // The self-subscribed total is recomputed whenever an investor amount or its
                // self-subscribe flag changes; row deletion is handled in afterDeleteRow.
                calSelfSubscribeAmount();
                break;
            case "intcalmethod": // 付息方式
                intcalMethodChgEvt();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String fieldName = source.getKey();
        // Duplicate-date checking applies only when plus points are on and the rate is fixed or
        // agreed, where the dates are generated and must stay distinct.
        if (StringUtils.equals("effectdate_er", fieldName) && isPepertualAndAgree()) {
            DynamicObjectCollection rows = getModel().getEntryEntity("condition_entry_er");
            Set<Date> effectDateSet = rows.stream().map(r -> r.getDate("effectdate_er")).collect(Collectors.toSet());
            Object value = e.getValue();
            // The posted value arrives as a yyyy-MM-dd string and is parsed before comparison; the
            // set also holds the edited row's current date, so re-posting a row's own date is
            // rejected as well.
            if (EmptyUtil.isNoEmpty(value) && effectDateSet.contains(DateUtils.stringToDate((String) value, "yyyy-MM-dd"))) {
                e.setCancel(true);
                getView().showTipNotification(ResManager.loadKDString("该生效日期已存在，请检查。",
                        "BondLoanBillEdit_31", "tmc-cfm-formplugin", new Object[0]));
                // The row's cell is redrawn so the rejected input is replaced by the stored value.
                getView().updateView("effectdate_er", e.getRowIndex());
            }
        }
    }

    /**
     * Deletes every row of each named entry in the order given; with no names passed it does
     * nothing.
     */
    protected void clearEntryData(String ...entryProps){
        for(String entryProp:entryProps){
            getModel().deleteEntryData(entryProp);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The entry key comes from the operation's "entryId" parameter, so the add and delete
        // checks work on whichever entry the button belongs to.
        String entryName = (String) formOperate.getParameter().get("entryId");
        switch (operateKey) {
            case "newentrys":
            case "newentryb":
            case "newentryt":
                validLastRowMustInput(entryName, args);
                break;
            case "deleteentrys":
            case "deleteentryb":
            case "deleteentryt":
                validOnlyDelLastRow(entryName, args);
                break;
            case "quickbuilder":
                validateForQuickBuild(args);
                break;
            case "deleteentryer":
                validatePlusEntryFirstRow(args);
                break;
            case "save":
                // Save is never cancelled here; it may only set a flag on the operation option.
                setVariForSaveOp(formOperate);
                break;
            default:
                break;
        }
    }

    /**
     * 添加行后为日期字段设置默认值
     *
     * @param e
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        EntryProp entryProp = e.getEntryProp();
        String entryName = entryProp.getName();
        if ("condition_entry_s".equals(entryName) || "condition_entry_b".equals(entryName)) { //兑付日期
            for (RowDataEntity row : e.getRowDataEntities()) {
                int rowIndex = row.getRowIndex();
                // A new row after the first one starts with an empty payment date, so the user
                // must enter a date that the strict-order check in validAndDealExerciseDate then
                // verifies.
                if (rowIndex > 0) {
                    if ("condition_entry_s".equals(entryName)) {
                        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "exercisedate_es", null, rowIndex);
                    } else {
                        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "exercisedate_eb", null, rowIndex);
                    }
                }
            }
        } else if ("condition_entry_t".equals(entryName)) {
            // The previous last row is locked before rates are filled, so only the new last row's
            // adjustment fields stay editable.
            setNoLastRowAmtFiledEnable();
            BigDecimal loanRate = (BigDecimal) getModel().getValue(getLoanRateCtrlName());
            for (RowDataEntity row : e.getRowDataEntities()) {
                int rowIndex = row.getRowIndex();
                if (rowIndex == 0) {
                    // The first row starts from the header rate; for example, loanrate 3.5 gives
                    // beforeadjustrate_et 3.5 in row 0.
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "beforeadjustrate_et", loanRate, rowIndex);
                } else if (rowIndex > 0) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "exercisedate_et", null, rowIndex);
                    DynamicObject rowInfo = getModel().getEntryRowEntity(
                            "condition_entry_t", rowIndex - 1);
                    // Each later row starts from the row above's post-adjustment rate, so a chain
                    // 3.5 to 3.75 gives the new row a starting rate of 3.75; validLastRowMustInput
                    // refuses to add a row while that value is empty.
                    BigDecimal afterAdjustRate = rowInfo.getBigDecimal("afteradjustrate_et");
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "beforeadjustrate_et", afterAdjustRate, rowIndex);
                }
            }
        }
    }

    /**
     * 删除行后计算
     *
     * @param e
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        EntryProp entryProp = e.getEntryProp();
        String entryName = entryProp.getName();
        if ("condition_entry_t".equals(entryName)) {
            // After a t row is removed, editability moves to the row that is now last.
            setNoLastRowAmtFiledEnable();
        } else if ("investor_entry".equals(entryName)) {
            // Removing an investor row can drop a self-subscribed amount, so the total is
            // recomputed.
            calSelfSubscribeAmount();
        }
    }

    /**
     * 根据控制两个字段来处理分录数据和是否可填
     */
    protected void delEntryDataAndSetEnableByCond(boolean newVal, String propName, boolean isSetCond) {
        Map<String, String> map;
        // For a "set condition" flag the add and delete buttons are always disabled, whatever its
        // value; for the other flag the buttons follow the new value.
        if (isSetCond) {
            map = isSetCondEntryMap;
        } else {
            map = isSparkEntryMap;
        }
        // For example, issetcond_b maps to condition_entry_b, whose operations are newentryb and
        // deleteentryb.
        String entryProp = map.get(propName);
        List<String> opEntryFlags = entryOpPropMap.get(entryProp);
        for (String opEntryFlag : opEntryFlags) {
            if (isSetCond) {
                getView().setEnable(Boolean.FALSE, opEntryFlag);
            } else {
                getView().setEnable(Boolean.valueOf(newVal), opEntryFlag);
            }
        }
        // Turning either flag off clears the entry's rows; turning it on keeps existing rows.
        if (!newVal) {
            getModel().deleteEntryData(entryProp);
        }
    }

    /**
     * 计算剩余债券本金值
     */
    protected void calAndSetRemaitAmt(String entryName, String propName, String tagPropName) {
        DynamicObjectCollection entrys = getModel().getEntryEntity(entryName);
        if (EmptyUtil.isNoEmpty(entrys)) {
            // Row i's remainder is the issue amount minus the receipt amounts of rows 0 through i;
            // with an amount of 100 and receipts 30, 50, 40 this gives 70, 20 and -20.
            for (int i = 0; i < entrys.size(); i++) {
                BigDecimal currRowRemaitAmt = getCurrRowRemaitAmt(entrys, propName, i + 1);
                // A negative remainder shows a tip and writes zero to both the receipt and the
                // remainder of that row; in the example above the third row becomes 0 and 0.
                if (BigDecimal.ZERO.compareTo(currRowRemaitAmt) > 0) {
                    getView().showTipNotification(ResManager.loadKDString(
                            "剩余债券本金值必须大于等于0。", "BondLoanBillEdit_12", "tmc-cfm-formplugin", new Object[0]));
                    // Values are written through TmcViewInputHelper.setValWithoutPropChgEvt, not
                    // getModel().setValue as used elsewhere.
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), propName, BigDecimal.ZERO, i);
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), tagPropName, BigDecimal.ZERO, i);
                } else {
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), tagPropName, currRowRemaitAmt, i);
                }
            }
        }
    }


    /**
     * 当修改调整方向，调整点数时，联动票面利率
     *
     * @param rowIndex
     * @param propName
     */
    protected void calAndSetAfterAdjustRate(int rowIndex, String propName) {
        DynamicObject rowInfo = getModel().getEntryRowEntity("condition_entry_t", rowIndex);
        BigDecimal beforeAdjRate = rowInfo.getBigDecimal("beforeadjustrate_et");
        logger.info("调整前利率为:" + beforeAdjRate);
        if ("adjustpoint_et".equals(propName) || "adjustdir_et".equals(propName)) {
            BigDecimal adjPoint = rowInfo.getBigDecimal("adjustpoint_et");
            // A direction change before any points are entered does nothing, since there is
            // nothing yet to apply.
            if ("adjustdir_et".equals(propName) && EmptyUtil.isEmpty(adjPoint)) {
                return;
            }
            String adjDir = rowInfo.getString("adjustdir_et");
            BigDecimal amtFlag = BigDecimal.ONE;
            // Any direction other than DOWN counts as upward; DOWN flips the sign so the points
            // are subtracted.
            if (AdjustDirectEnum.DOWN.getValue().equals(adjDir)) {
                amtFlag = amtFlag.negate();
            }
            // The post-adjustment rate is the starting rate plus the signed points divided by
            // Constants.ONE_HUNDRED; for example, 3.5 DOWN 25 gives 3.5 - 25/ONE_HUNDRED.
            BigDecimal calAfterAdjRate = beforeAdjRate
                    .add(amtFlag.multiply(adjPoint)
                            .divide(Constants.ONE_HUNDRED.setScale(6, RoundingMode.HALF_UP)));
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "afteradjustrate_et", calAfterAdjRate, rowIndex);
        } else if ("afteradjustrate_et".equals(propName)) {
            BigDecimal aftAdjRate = rowInfo.getBigDecimal("afteradjustrate_et");
            // A post-adjustment rate equal to the starting rate would mean zero points, so it is
            // refused and the field is reset to zero through setValue.
            if (beforeAdjRate.compareTo(aftAdjRate) == 0) {
                getView().showTipNotification(ResManager.loadKDString("调整后票面利率(%)不能和调整前利率(%)相等,请重新输入。", "BondLoanBillEdit_7", "tmc-cfm-formplugin", new Object[0]));
                getModel().setValue(propName, BigDecimal.ZERO, rowIndex);
                return;
            }
            // Points are the rate difference times Constants.ONE_HUNDRED, stored as an absolute
            // value with the sign carried by direction: a negative difference gives DOWN, and zero
            // or positive gives UP.
            BigDecimal calAdjustPoint = aftAdjRate.subtract(beforeAdjRate).multiply(Constants.ONE_HUNDRED);
            String calAdjustDir = AdjustDirectEnum.UP.getValue();
            if (BigDecimal.ZERO.compareTo(calAdjustPoint) > 0) {
                calAdjustDir = AdjustDirectEnum.DOWN.getValue();
            }
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "adjustpoint_et", calAdjustPoint.abs(), rowIndex);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "adjustdir_et", calAdjustDir, rowIndex);
        }
    }


    /**
     * rowIndex here is a count, not a zero-based position: limit(rowIndex) sums the first rowIndex
     * rows, so the caller passes i + 1 to include row i.
     */
    private BigDecimal getCurrRowRemaitAmt(DynamicObjectCollection entrys, String recAmtFiled, int rowIndex) {
        BigDecimal publishAmt = (BigDecimal) getModel().getValue(getDrawAmountCtrlName());
        BigDecimal recAmt = entrys.stream().limit(rowIndex).map(o -> o.getBigDecimal(recAmtFiled))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        return publishAmt.subtract(recAmt);
    }

    /**
     * 校验是否删除非最后一行数据
     */
    protected void validOnlyDelLastRow(String entryName, BeforeDoOperationEventArgs args) {
        // Deleting is allowed only one row at a time and only from the end, which keeps the
        // remaining rows' dates and rate chain unbroken.
        int entryRowCount = getModel().getEntryRowCount(entryName);
        EntryGrid entryGrid = getControl(entryName);
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length > 1) {
            getView().showTipNotification(ResManager.loadKDString("不能选择多行删除。", "BondLoanBillEdit_25", "tmc-cfm-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // With no row selected, the last-row check is skipped.
        if (entryRowCount > 0 && selectRows.length > 0 && selectRows[0] != (entryRowCount - 1)) {
            getView().showTipNotification(ResManager.loadKDString("只能删除最后一行分录。",
                    "BondLoanBillEdit_0", "tmc-cfm-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * 校验最后一行必录值是否存在
     */
    protected void validLastRowMustInput(String entryName, BeforeDoOperationEventArgs args) {
        int entryRowCount = getModel().getEntryRowCount(entryName);
        // Both checks run even after the first has cancelled, so two tips can appear in one
        // attempt.
        BigDecimal publishAmt = (BigDecimal) getModel().getValue(getDrawAmountCtrlName());
        if (EmptyUtil.isEmpty(publishAmt)) {
            getView().showTipNotification(ResManager.loadKDString("发行金额不能为空。", "BondLoanBillEdit_1", "tmc-cfm-formplugin", new Object[0]));
            args.setCancel(true);
        }
        // Only the t entry needs the last row's post-adjustment rate filled, because afterAddRow
        // copies it into the new row as its starting rate.
        if (entryRowCount >= 1 && "condition_entry_t".equals(entryName)) { //校验调整后票面利率
            DynamicObject lastRowInfo = getModel().getEntryRowEntity(entryName, entryRowCount - 1);
            if (EmptyUtil.isEmpty(lastRowInfo.get("afteradjustrate_et"))) {
                getView().showTipNotification(ResManager.loadKDString("上一行的调整后票面利率(%)值不能为空。", "BondLoanBillEdit_2", "tmc-cfm-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * 校验调整后起息日字段赋值合理性
     *
     * @param newVal
     * @param rowIndex
     */
    protected void validDeaLAdjustInterDate(Date newVal, int rowIndex) {
        // An adjusted value-start date must be on or after its own row's exercise date and
        // strictly before the next row's exercise date; any violation clears the field.
        int entryRowCount = getModel().getEntryRowCount("condition_entry_t");
        //校验当前行利率重置日
        DynamicObject thisRowInfo = getModel().getEntryRowEntity("condition_entry_t", rowIndex);
        Date exerciseDate = thisRowInfo.getDate("exercisedate_et");
        // Without an exercise date in the row there is nothing to compare against, so the entered
        // date is cleared at once.
        if (EmptyUtil.isEmpty(exerciseDate)) {
            getView().showTipNotification(ResManager.loadKDString("该行的行权日期不能为空。", "BondLoanBillEdit_3", "tmc-cfm-formplugin", new Object[0]));
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "afteradjustinterdate_et", null, rowIndex);
            return;
        }

        if (EmptyUtil.isNoEmpty(newVal) && newVal.compareTo(exerciseDate) < 0) {
            getView().showTipNotification(ResManager.loadKDString("该行的调整后起息日必须大于等于行权日期。", "BondLoanBillEdit_4", "tmc-cfm-formplugin", new Object[0]));
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "afteradjustinterdate_et", null, rowIndex);
        }
        // The last row has no next row, so only the lower bound applies to it.
        if (EmptyUtil.isNoEmpty(newVal) && rowIndex != entryRowCount - 1) {
            //校验下一行
            DynamicObject nextRowInfo = getModel().getEntryRowEntity("condition_entry_t", rowIndex + 1);
            Date nextExcDate = nextRowInfo.getDate("exercisedate_et");
            if (EmptyUtil.isNoEmpty(nextExcDate) && newVal.compareTo(nextExcDate) >= 0) {
                getView().showTipNotification(ResManager.loadKDString("该行的调整后起息日必须小于下一行的行权日期。", "BondLoanBillEdit_9", "tmc-cfm-formplugin", new Object[0]));
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "afteradjustinterdate_et", null, rowIndex);
            }
        }
    }


    /**
     * 校验行权日期字段赋值合理性
     *
     * @param currRowexcDate
     * @param rowIndex
     */
    protected void validAndDealExerciseDateET(Date currRowexcDate, int rowIndex) {
        int entryRowCount = getModel().getEntryRowCount("condition_entry_t");
        // The first row has no row above, so only the next-row check applies to it.
        if (EmptyUtil.isNoEmpty(currRowexcDate) && entryRowCount > 1 && rowIndex > 0) {
            //校验当前行利率重置日必须大于上一行调整后起息日
            DynamicObject lastRowInfo = getModel().getEntryRowEntity("condition_entry_t", rowIndex - 1);
            Date lastExcDate = lastRowInfo.getDate("afteradjustinterdate_et");
            // The row above's adjusted value-start date is the lower bound, and equal dates are
            // rejected.
            if (EmptyUtil.isNoEmpty(lastExcDate) && currRowexcDate.compareTo(lastExcDate) <= 0) {
                getView().showTipNotification(ResManager.loadKDString("该行的行权日期必须大于上一行的调整后起息日。", "BondLoanBillEdit_5", "tmc-cfm-formplugin", new Object[0]));
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "exercisedate_et", null, rowIndex);
            }
        }
        if (EmptyUtil.isNoEmpty(currRowexcDate) && rowIndex != entryRowCount - 1) {
            //校验下一行利率重置日
            DynamicObject nextRowInfo = getModel().getEntryRowEntity("condition_entry_t", rowIndex + 1);
            Date nextExcDate = nextRowInfo.getDate("exercisedate_et");
            if (EmptyUtil.isNoEmpty(nextExcDate) && currRowexcDate.compareTo(nextExcDate) >= 0) {
                getView().showTipNotification(ResManager.loadKDString("该行的行权日期必须小于下一行的行权日期。", "BondLoanBillEdit_8", "tmc-cfm-formplugin", new Object[0]));
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "exercisedate_et", null, rowIndex);
            }
        }
        //当调整行权日期时，初始化给调整后起息日赋值
        DynamicObject rowInfo = getModel().getEntryRowEntity("condition_entry_t", rowIndex);
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "afteradjustinterdate_et", rowInfo.getDate("exercisedate_et"), rowIndex);
    }


    /**
     * 校验兑付日期字段赋值合理性
     *
     * @param currRowexcDate
     * @param rowIndex
     */
    protected void validAndDealExerciseDate(Date currRowexcDate, int rowIndex, String entryName, String exerciseDateField) {
        int entryRowCount = getModel().getEntryRowCount(entryName);
        // Payment dates in the s and b entries must rise strictly from row to row; an entry that
        // breaks the order in either direction is cleared.
        if (EmptyUtil.isNoEmpty(currRowexcDate) && entryRowCount > 1 && rowIndex > 0) {
            //校验当前行兑付日期必须大于上一行兑付日期
            DynamicObject lastRowInfo = getModel().getEntryRowEntity(entryName, rowIndex - 1);
            Date lastExcDate = lastRowInfo.getDate(exerciseDateField);
            if (EmptyUtil.isNoEmpty(lastExcDate) && currRowexcDate.compareTo(lastExcDate) <= 0) {
                getView().showTipNotification(ResManager.loadKDString("该行的行权日期必须大于上一行的行权日期。", "BondLoanBillEdit_6", "tmc-cfm-formplugin", new Object[0]));
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), exerciseDateField, null, rowIndex);
            }
        }
        if (EmptyUtil.isNoEmpty(currRowexcDate) && rowIndex != entryRowCount - 1) {
            //校验下一行兑付日期
            DynamicObject nextRowInfo = getModel().getEntryRowEntity(entryName, rowIndex + 1);
            Date nextExcdate = nextRowInfo.getDate(exerciseDateField);
            // Equal dates count as out of order, both against the row above and against the row
            // below.
            if (EmptyUtil.isNoEmpty(nextExcdate) && currRowexcDate.compareTo(nextExcdate) >= 0) {
                getView().showTipNotification(ResManager.loadKDString("该行的行权日期必须小于下一行的行权日期。", "BondLoanBillEdit_8", "tmc-cfm-formplugin", new Object[0]));
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), exerciseDateField, null, rowIndex);
            }
        }
    }

    /**
     * 设置当前分录最后一行调整票面利率，方向和点数字段可填，其它行的字段不可填
     */
    protected void setNoLastRowAmtFiledEnable() {
        // Works on the t entry only; for example, with 3 rows row 2 is enabled and rows 1 and 0
        // are disabled, and an empty entry is left alone.
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("condition_entry_t");
        if (EmptyUtil.isNoEmpty(entryEntity)) {
            int rowNum = entryEntity.size();
            getView().setEnable(Boolean.valueOf(true), rowNum - 1, new String[]{"adjustdir_et", "adjustpoint_et", "afteradjustrate_et"});
            if (rowNum > 1) {
                for (int i = entryEntity.size() - 2; i >= 0; i--) {
                    getView().setEnable(Boolean.valueOf(false), i, new String[]{"adjustdir_et", "adjustpoint_et", "afteradjustrate_et"});
                }
            }
        }
    }

    protected void setResetConditionFlex() {
        // 设置利率加点数
        boolean isSetPlusPoint = (Boolean) getModel().getValue("issetpluspoint");
        // Switching plus points off clears the jump-cycle key, value and per-jump points and
        // deletes every plus-point row.
        if (!isSetPlusPoint) {
            getModel().setValue("ratejumpcyclekey", null);
            getModel().setValue("ratejumpcycleval", null);
            getModel().setValue("ratejumpperpoint", null);
            getModel().deleteEntryData("condition_entry_er");
        } else {
            String interestType = (String) getModel().getValue("interesttype");
            if (StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), interestType)) { // 浮动利率
                String rateAdjustType = (String) getModel().getValue("rateadjuststyle");
                // For a floating rate the jump cycle copies the reset cycle only when the reset
                // style is cyclic; otherwise the jump fields are left as they are.
                if (StringUtils.equals(RateAdjustStyleEnum.CYCLE.getValue(), rateAdjustType)) {
                    getModel().setValue("ratejumpcyclekey", getModel().getValue("rateadjustcycletype"));
                    getModel().setValue("ratejumpcycleval", getModel().getValue("rateadjustcycle"));
                }
            } else {
                // For any non-floating interest type the jump cycle unit defaults to
                // RateAdjustCycleTypeEnum.M and the cycle value is left as it is.
                getModel().setValue("ratejumpcyclekey", RateAdjustCycleTypeEnum.M.getValue());
            }
            Date bizDate = (Date) getModel().getValue("bizdate");
            Date startIntDate = (Date) getModel().getValue("startintdate");
            // Row generation needs both the issue date and the interest start date; if either is
            // missing the jump fields stay set but no rows are built.
            if (EmptyUtil.isAnyoneEmpty(bizDate, startIntDate)) {
                getView().showTipNotification(ResManager.loadKDString("请先录入发行日期和起息日期。",
                        "BondLoanBillEdit_26", "tmc-cfm-formplugin", new Object[0]));
                return;
            }
            // 生成重置分录
            CfmRateAdjustHelper.autoFillResetConditionEntry(getModel().getDataEntity(true));
            getView().setEnable(Boolean.FALSE, 0, "effectdate_er");
            getView().updateView("condition_entry_er");
        }
    }

    /**
     * Called only after the user confirms the quick build: the floating case reuses the effective
     * dates already in the entry, and other types get a fresh date range from CfmRateAdjustHelper.
     */
    private void quickFillResetConditionEntry() {
        // 获取当前所有重置分录的有效日期
        String interestType = (String) getModel().getValue("interesttype");
        List<Date> dateRange;
        if (StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), interestType)) {
            DynamicObjectCollection entry = getModel().getEntryEntity("condition_entry_er");
            dateRange = entry.stream().map(r -> r.getDate("effectdate_er")).collect(Collectors.toList());
        } else {
            dateRange = CfmRateAdjustHelper.getDateRange(getModel());
        }
        // Rows are rebuilt from the date list and batch-filled into the entry, and then the first
        // row's effective date is locked.
        List<Map<String, Object>> entryList = CfmRateAdjustHelper.buildEntryFields(getModel(), dateRange);
        // 批量填充表格数据
        TmcViewInputHelper.batchFillEntity("condition_entry_er", (BillModel) getModel(), entryList);
        getView().setEnable(Boolean.FALSE, 0, "effectdate_er");
        getView().updateView("condition_entry_er");
    }


    /**
     * 利率重置条款快捷构造校验
     *
     * @param evt
     */
    protected void validateForQuickBuild(BeforeDoOperationEventArgs evt) {
        DynamicObjectCollection rateAdjustEntry = getModel().getEntryEntity("rateadjust_entry");
        // A floating-rate bill without rate reset rows cannot be quick-built; the check does not
        // return, so later checks can add their own tips.
        if (EmptyUtil.isEmpty(rateAdjustEntry) && InterestTypeEnum.FLOAT.getValue().equals(getModel().getValue("interesttype"))) {
            getView().showTipNotification(ResManager.loadKDString("请先保存后再设置重置条款。",
                    "BondLoanBillEdit_21", "tmc-cfm-formplugin", new Object[0]));
            evt.setCancel(true);
        }
        String rateJumpKey = (String) getModel().getValue("ratejumpcyclekey");
        Integer rateJumpVal = (Integer) getModel().getValue("ratejumpcycleval");
        BigDecimal rateJumpPoint = (BigDecimal) getModel().getValue("ratejumpperpoint");
        // The jump-cycle unit, cycle value and per-jump points must all be filled before rows can
        // be generated.
        if (EmptyUtil.isAnyoneEmpty(rateJumpKey, rateJumpVal, rateJumpPoint)) {
            getView().showTipNotification(ResManager.loadKDString("跳升周期与每次跳升点数不能为空。",
                    "BondLoanBillEdit_22", "tmc-cfm-formplugin", new Object[0]));
            evt.setCancel(true);
        }
        // The final range-limit check is left to LoanBillFormHelper, which gets the same event and
        // can cancel it too.
        LoanBillFormHelper.validateRateRangeLimit(evt, getView(), getModel());
    }

    /**
     * 设置生效日期的最大值
     */
    protected void setEffectDateMaxLimit() {
        Date expireDate = (Date) getModel().getValue("expiredate");
        if (EmptyUtil.isNoEmpty(expireDate)) {
            // The control may be missing from the form, so Optional skips it; without an expiry
            // date a common upper bound from DateUtils is used instead.
            Optional.ofNullable(getControl("effectdate_er")).ifPresent(r -> ((DateEdit) r).setMaxDate(expireDate));
        } else {
            Optional.ofNullable(getControl("effectdate_er")).ifPresent(r -> ((DateEdit) r).setMaxDate(DateUtils.getCommonMaxDate()));
        }
    }

    /**
     * 设置生效日期的最小值
     */
    protected void setEffectDateMinLimit() {
        Date intStartDate = (Date) getModel().getValue("startintdate");
        if (EmptyUtil.isNoEmpty(intStartDate)) {
            String interestType = (String) getModel().getValue("interesttype");
            // For a floating rate the earliest effective date is the interest start date itself;
            // for other types it is one day after the earlier of issue date and interest start
            // date.
            if (EmptyUtil.isNoEmpty(interestType) && StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), interestType)) {
                Optional.ofNullable(getControl("effectdate_er")).ifPresent(r -> ((DateEdit) r).setMinDate(intStartDate));
            } else {
                Date bizDate = (Date) getModel().getValue("bizdate");
                // For example, an issue date one day before the interest start date gives a
                // minimum of the day after the issue date, that is, the interest start date.
                if (EmptyUtil.isNoEmpty(bizDate) && bizDate.before(intStartDate)) {
                    Optional.ofNullable(getControl("effectdate_er")).ifPresent(r -> ((DateEdit) r).setMinDate(DateUtils.getNextDay(bizDate, 1)));
                } else {
                    Optional.ofNullable(getControl("effectdate_er")).ifPresent(r -> ((DateEdit) r).setMinDate(DateUtils.getNextDay(intStartDate, 1)));
                }
            }
        }
    }

    /**
     * True only when plus points are on and the interest type is fixed or agreed; floating rates
     * fall outside this rule.
     */
    protected boolean isPepertualAndAgree() {
        String intestType = (String) getModel().getValue("interesttype");
        boolean isPerpetual = (Boolean) getModel().getValue("issetpluspoint");
        return isPerpetual && (InterestTypeEnum.isFixed(intestType) || InterestTypeEnum.isAgree(intestType));
    }

    /**
     * 设置利率加点数且为固定或约定利率时，重新生成利率加点数分录
     */
    protected void reBuildPlusEntry() {
        // Regeneration happens only in the fixed or agreed plus-point case and only when both
        // dates are filled; otherwise the current rows stay.
        if (isPepertualAndAgree()) {
            Date bizDate = (Date) getModel().getValue("bizdate");
            Date startIntDate = (Date) getModel().getValue("startintdate");
            if (EmptyUtil.isAnyoneEmpty(bizDate, startIntDate)) {
                return;
            }
            // 构造重置条款的生效日期
            List<Date> dateRange = CfmRateAdjustHelper.getDateRange(getModel());
            List<Map<String, Object>> entryList = CfmRateAdjustHelper.buildEntryFields(getModel(), dateRange);
            // 批量填充表格数据
            TmcViewInputHelper.batchFillEntity("condition_entry_er", (BillModel) getModel(), entryList);
            getView().setEnable(Boolean.FALSE, 0, "effectdate_er");
            getView().updateView("condition_entry_er");
        }
    }

    /**
     * 设置利率加点数且利率重置分录已变更时，提示并标记保存操作需清空加点数
     */
    protected void setVariForSaveOp(FormOperate formOperate) {
        // Some forms using this plug-in may not have the plus-point field, so the check ends early
        // instead of reading a missing value.
        if (getModel().getProperty("issetpluspoint") == null) {
            return;
        }
        boolean isPerpetual = (Boolean) getModel().getValue("issetpluspoint");
        if (isPerpetual && LoanBillFormHelper.judgeDataIsChanged(getModel())) {
            getView().showTipNotification(ResManager.loadKDString("利率重置分录已变更，利率加点数分录的加点数将清空，请重新填写。",
                    "BondLoanBillEdit_23", "tmc-cfm-formplugin", new Object[0]));
            // The flag is set on the save operation's options so the operation can see that the
            // reset entry changed; the save itself goes ahead.
            formOperate.getOption().setVariableValue("IS_UPDATE_OPERATE", "Y");
        }
    }

    /**
     * 校验利率加点数分录第一行不允许删除
     */
    protected void validatePlusEntryFirstRow(BeforeDoOperationEventArgs args) {
        EntryGrid entryGrid = getControl("condition_entry_er");
        int[] selectRows = entryGrid.getSelectRows();
        // The delete is refused if row 0 is anywhere in a multi-row selection, not just when it is
        // the only row selected.
        long count = Arrays.stream(selectRows).filter(r -> r == 0).count();
        if (count >= 1) {
            getView().showTipNotification(ResManager.loadKDString("利率加点数分录第一行不允许删除。",
                    "BondLoanBillEdit_28", "tmc-cfm-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    protected boolean isSetValueWhenChanged() {
        // An empty bond type counts as not perpetual, so the cycle copy in propertyChanged is
        // skipped.
        Boolean isPerpetual = Optional.ofNullable((DynamicObject) getModel().getValue("finproduct"))
                .map(r -> r.getBoolean("perpetualbond")).orElse(Boolean.FALSE);
        boolean isSetPoint = (Boolean) getModel().getValue("issetpluspoint");
        return isPerpetual && isSetPoint;
    }

    protected void calSelfSubscribeAmount() {
        // 汇总自销投资者的投资金额
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("investor_entry");
        BigDecimal selfSubscribeAmt = BigDecimal.ZERO;
        // Only rows flagged self-subscribed add to the total; for example, rows (yes, 100), (no,
        // 50), (yes, 30) give 130, and no rows give zero.
        for (DynamicObject rowInfo : entryEntity) {
            boolean isSelfSubscribe = rowInfo.getBoolean("e_isselfsubscribe");
            BigDecimal investAmount = rowInfo.getBigDecimal("e_investamount");
            selfSubscribeAmt = isSelfSubscribe ? selfSubscribeAmt.add(investAmount) : selfSubscribeAmt;
        }
        getModel().setValue(getSelfSubscribeAmtCtrlName(), selfSubscribeAmt);
    }

    /**
     * 付息方式变化事件
     */
    private void intcalMethodChgEvt() {
        String intcalMethod = (String) getModel().getValue("intcalmethod");
        String billStatus = (String) getModel().getValue("billstatus");
        ComboEdit basis = getControl("basis");
        // Does nothing when the form has no basis control or no payment method is chosen.
        if (basis == null || EmptyUtil.isEmpty(intcalMethod)) {
            return;
        }
        // The basis options depend on both the payment method and the bill status, and the current
        // basis is replaced by the first option offered.
        List<ComboItem> comboItems = IntcalMethodChgHelper.getBasisComboItem(intcalMethod, billStatus);
        basis.setComboItems(comboItems);
        //默认第一个枚举值
        if (EmptyUtil.isNoEmpty(comboItems)) {
            this.getModel().setValue("basis", comboItems.get(0).getValue());
        }
    }

    /**
     * 设置付息类型列表
     */
    private void setInterestType() {
        String bondType = (String) getModel().getValue("bondtype");
        ComboEdit intType = getControl("interesttype");
        List<ComboItem> comboItems = new ArrayList<>();
        // A floating-rate bond offers only the floating type, which is also set and locked; other
        // bond types offer fixed, plus agreed once the bill is audited.
        if (StringUtils.equals("floatratebond", bondType)) {//浮动利率债券只允许浮动利率
            ComboItem comboItem0 = new ComboItem();
            comboItem0.setCaption(new LocaleString(InterestTypeEnum.getName(InterestTypeEnum.FLOAT.getValue())));
            comboItem0.setValue(InterestTypeEnum.FLOAT.getValue());
            comboItems.add(comboItem0);
        } else {
            ComboItem comboItem0 = new ComboItem();
            comboItem0.setCaption(new LocaleString(InterestTypeEnum.getName(InterestTypeEnum.FIXED.getValue())));
            comboItem0.setValue(InterestTypeEnum.FIXED.getValue());
            comboItems.add(comboItem0);
            if (BillStatusEnum.AUDIT.getValue().equals(getModel().getValue("billstatus"))) {
                ComboItem comboItem1 = new ComboItem();
                comboItem1.setCaption(new LocaleString(InterestTypeEnum.getName(InterestTypeEnum.AGREE.getValue())));
                comboItem1.setValue(InterestTypeEnum.AGREE.getValue());
                comboItems.add(comboItem1);
            }
        }
        intType.setComboItems(comboItems);
        if (StringUtils.equals("floatratebond", bondType)) {
            getModel().setValue("interesttype", InterestTypeEnum.FLOAT.getValue());
        }
        // The field stays editable for every bond type except floating-rate bonds.
        getView().setEnable(!StringUtils.equals("floatratebond", bondType), "interesttype");
    }
    /**
     * Key of the issue-date field read by the limit filter; propertyChanged, setResetConditionFlex
     * and reBuildPlusEntry use the literal "bizdate" instead.
     */
    protected String getBizDatePropName() {
        return "bizdate";
    }

}

/*
 * Edits the repayment plan entries ("repayplan_entry") of a loan bill. The user picks the bill
 * from a filtered list popup, the chosen bill is loaded into the model, and rows can then be
 * added, edited or deleted, each under checks. Checks on posted amounts keep the planned amounts
 * from exceeding "drawamount", and calLastRowAmtVal keeps the last row holding the remainder. Rows
 * with repaystate 1 are locked, cannot be deleted, and their latest date sets the lower bound for
 * new dates. A change of repayment way or stage plan resets the settle-interest mode and rebuilds
 * the plan through LoanBillRepayPlanHelper.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.LoanBillRepayPlanHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.common.LoanBillApplyFormHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 还本计划管理-还本计划 表单插件
 */
public class RepaymentPlanModifyPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

    /**
     * Used only to log the list filter built in openLoanBill.
     */
    private static final Log logger = LogFactory.getLog(RepaymentPlanModifyPlugin.class);

    /**
     * Wires the "loanbill" text field's click to click(), which opens the bill picker, and the
     * "repayaccount" F7 to beforeF7Select. Each listener is added only when that control exists on
     * the current form.
     */
    @Override
    public void registerListener(EventObject e) {
        TextEdit loanBillNumber = this.getControl("loanbill");
        if (EmptyUtil.isNoEmpty(loanBillNumber)) {
            loanBillNumber.addClickListener(this);
        }
        BasedataEdit rePayAccount = this.getControl("repayaccount");
        if (EmptyUtil.isNoEmpty(rePayAccount)) {
            rePayAccount.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first entry of the change set is read, so a batch change is handled as a change
        // to that one row.
        ChangeData changeData = e.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        Object newVal = changeData.getNewValue();
        Object oldVal = changeData.getOldValue();
        String propName = e.getProperty().getName();
        IDataModel model = this.getModel();
        switch (propName) {
            case "exdrawamount": {
                //当前行不是最后一行，计算和其他行的总和
                int rowCount = model.getEntryRowCount("repayplan_entry");
                // An edited last row keeps the value typed in. Any other row makes the last row
                // absorb the remainder. Example: drawamount 1000 and rows 300, 200, 500; editing
                // row 0 to 400 sets the last row to 1000-400-200=400.
                if (rowIndex != rowCount - 1) {
                    //计算最后一行的金额值
                    calLastRowAmtVal();
                }
                break;
            }
            case "exrepaymentdate":
            case "repaymentdesc":
                //预计还款日期和摘要变化记录变更
                if (EmptyUtil.isNoEmpty(newVal) && !newVal.equals(oldVal)) {
                    // 还本操作人、还本操作日期
                    setUpdateRowInfo(rowIndex);
                }
                break;
            case "stageplan":
            case "repaymentway":{
                // 还款方式或分段计划改变时，按还款方式重设结息方式：本期还本到期还息、到期还本到期还息为固定批量计息，其余为利随本清
                if (newVal == null) {
                    // Returns rather than breaks, so clearing the field leaves the settle mode and
                    // the entries as they are.
                    return;
                }
                DynamicObject loanBill = model.getDataEntity( true);
                // A bill without a primary key has not been loaded from the picker, so no plan is
                // rebuilt.
                if (EmptyUtil.isEmpty(loanBill.getPkValue())) {
                    return;
                }
                // The settle mode is reset first and the plan is rebuilt next. The locks on paid
                // rows are then applied to the rebuilt rows, and the grid is refreshed so the new
                // entries are shown.
                updateSettleIntMode(model, loanBill);
                //更新单据的还款计划
                LoanBillRepayPlanHelper.updateLoanBillRepayPlan(loanBill,false);
                setCanEditByRepayState();
                this.getView().updateView("repayplan_entry");
                break;
            }
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        String propName = args.getProperty().getName();
        if (StringUtils.equals(propName,"repayaccount")) {
            String creditorType = (String) this.getModel().getValue("creditortype");
            // A settlement-center creditor limits the account list to classify "I". Any other
            // creditor type, including an empty one, limits it to "B".
            String acctClassify = StringUtils.equals(creditorType,CreditorTypeEnum.SETTLECENTER.getValue())?"I":"B";
            ListShowParameter showParameter = (ListShowParameter)args.getFormShowParameter();
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("acctclassify", "=", acctClassify ));
        }
    }

    private void updateSettleIntMode(IDataModel model, DynamicObject loanBill) {
        String repayment = loanBill.getString("repaymentway");
        // The two ways tested here get gdpljx. Every other way gets lsbq.
        if (RepaymentWayEnum.isBqhbdqhx(repayment) || RepaymentWayEnum.isDqhbdqhx(repayment)) {
            model.setValue("settleintmode", SettleIntModeEnum.gdpljx.getValue());
        } else {
            model.setValue("settleintmode", SettleIntModeEnum.lsbq.getValue());
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        int rowIndex = e.getRowIndex();
        Object value = e.getValue();
        // Empty values skip both checks, so clearing an amount or a date always posts.
        if(EmptyUtil.isEmpty(value)){
            return;
        }
        switch (key) {
            case "exdrawamount":
                exdrawAmountBeforePost(e, key, rowIndex, value);
                break;
            case "exrepaymentdate":
                expaymentDateBeforePost(e, key, rowIndex, value);
                break;
        }
    }

    /**
     * Rejects a planned date on or before the latest date of any paid row. If the latest paid row
     * falls due on day D, then D or any earlier day is cancelled. If no row is paid, no date is
     * rejected.
     */
    private void expaymentDateBeforePost(BeforeFieldPostBackEvent e, String key, int rowIndex, Object value) {
        String fmtStr = ((DateEdit) this.getControl("exrepaymentdate")).getFormatString();
        // The posted value arrives as text, so it is parsed with the control's own format string.
        Date repaymentDate = DateUtils.stringToDate(value.toString(), fmtStr);
        Date maxYetDoRepayDate = getMaxYetDoRepayDate();
        if (EmptyUtil.isNoEmpty(maxYetDoRepayDate) && repaymentDate.compareTo(maxYetDoRepayDate) <= 0) {
            e.setCancel(true);
            String repayDatePropName = CfmBillCommonHelper.getPropLocalDisplayName(this.getView(),"exrepaymentdate");
            this.getView().showTipNotification(CfmFormResourceEnum.RepaymentPlanModifyPlugin_7.loadKDString(repayDatePropName,repayDatePropName,DateUtils.formatString(maxYetDoRepayDate, "yyyy-MM-dd")));
            // After the cancel, the cell is refreshed so it shows the stored value again, not the
            // rejected input.
            this.getView().updateView(key,rowIndex);
        }
    }

    /**
     * Works out what the non-last rows would total after the edit. The last row is left out
     * because calLastRowAmtVal recomputes it as the remainder. Example: drawamount 1000 and rows
     * 300, 200, 500; editing row 0 to 900 gives 1000-300-500+900=1100, which is cancelled. Editing
     * it to 700 gives 900, which passes, and the last row becomes 300.
     */
    private void exdrawAmountBeforePost(BeforeFieldPostBackEvent e, String key, int rowIndex, Object value) {
        BigDecimal drawAmt = (BigDecimal) this.getModel().getValue("drawamount");
        BigDecimal allEntryRowsAmt = getAllEntryRowsAmt("exdrawamount");
        DynamicObject rowInfo = getModel().getEntryRowEntity("repayplan_entry", rowIndex);
        BigDecimal beforeRowAmt = rowInfo.getBigDecimal("exdrawamount");

        DynamicObjectCollection entrys = getModel().getEntryEntity("repayplan_entry");
        BigDecimal lastRowAmt = BigDecimal.ZERO;
        // When the last row itself is edited, lastRowAmt stays zero, so the check covers the whole
        // plan. Example: a last row of 500 changed to 600 gives 1000-500+600=1100, which is
        // cancelled.
        if(entrys.size() - 1 != rowIndex){
            lastRowAmt = entrys.get(entrys.size() - 1).getBigDecimal("exdrawamount");
        }
        BigDecimal newRowtotalAmts = allEntryRowsAmt.subtract(beforeRowAmt).subtract(lastRowAmt).add(new BigDecimal(value + ""));

        // The message depends on the entity: an entity name with the "ifm" prefix, then a bond
        // data source, then the general text.
        if (newRowtotalAmts.compareTo(drawAmt) > 0) {
            e.setCancel(true);
            String msg;
            String entityName = this.getModel().getDataEntityType().getName();
            if(EmptyUtil.isNoEmpty(entityName) && entityName.startsWith("ifm")){
                msg = CfmFormResourceEnum.RepaymentPlanModifyPlugin_8.loadKDString();
            }else if(DataSourceEnum.isBond((String) this.getModel().getValue("datasource"))){
                msg = CfmFormResourceEnum.RepaymentPlanModifyPlugin_10.loadKDString();
            }else{
                msg = CfmFormResourceEnum.RepaymentPlanModifyPlugin_5.loadKDString();
            }
            this.getView().showTipNotification(msg);
            this.getView().updateView(key,rowIndex);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        //还款计划按钮可见优化接口
        CfmBillCommonHelper.setRepayIntPlanBotnVisable(view);
        String formId = view.getFormShowParameter().getFormId();
        if ("ifm_loanbill_repayplan_l".equals(formId)) {
            // On this form id, the loan bill field is marked as required.
            CfmBillCommonHelper.setSignMustInput(view,Boolean.TRUE,new String[]{"loanbill"});
        }
        if (OperationStatus.EDIT == this.getView().getFormShowParameter().getStatus()) {
            // In edit status, a different loan bill cannot be picked.
            view.setEnable(Boolean.FALSE,new String[]{"loanbill"});
        }
        IDataModel model = this.getModel();
        // Puts the bill number into the picker text field without a data-changed event, so binding
        // does not mark the form as modified.
        TmcViewInputHelper.setValWithoutDataChanged(model,"loanbill", model.getValue("billno"));

        // Locks paid rows on every bind, because loading a different bill replaces the rows.
        setCanEditByRepayState();
        //分段计划控制保存按钮
        if(LoanBillApplyFormHelper.validateCfmPlanParam(this.getModel().getDataEntity())){
            view.setEnable(Boolean.FALSE,new String[]{"bar_scsave"});
        }
    }

    /**
     * Disables the date, amount, account and remark cells of each row with repaystate 1. It only
     * ever disables cells and never enables any again.
     */
    private void setCanEditByRepayState() {
        //已还款不允许修改
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("repayplan_entry");
        int size = entrys.size();
        for (int i = 0; i < size; i++) {
            DynamicObject repayPlan = entrys.get(i);
            if(repayPlan.getInt("repaystate") == 1){
                this.getView().setEnable(Boolean.FALSE,i,new String[]{"exrepaymentdate","exdrawamount","erepayamount","enotrepayamount","repayaccount","repaymentdesc"});
            }
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        initRepaymentWayItems();
    }

    /**
     * Replaces the combo's items with these five ways, in this order. The three ways that
     * openLoanBill filters out are not offered.
     */
    private void initRepaymentWayItems() {
        List<ComboItem> comboItems = new ArrayList<>(8);
        comboItems.add(createComboItem(RepaymentWayEnum.bqhblsbq));
        comboItems.add(createComboItem(RepaymentWayEnum.dqhblsbq));
        comboItems.add(createComboItem(RepaymentWayEnum.bqhbdqhx));
        comboItems.add(createComboItem(RepaymentWayEnum.dqhbdqhx));
        comboItems.add(createComboItem(RepaymentWayEnum.zdyhk));
        ComboEdit repayWayCombo = (ComboEdit) this.getControl("repaymentway");
        repayWayCombo.setComboItems(comboItems);
    }

    /**
     * The enum's value becomes the stored value and its name becomes the caption, wrapped as a
     * LocaleString.
     */
    private ComboItem createComboItem(RepaymentWayEnum repaymentWay) {
        ComboItem comboItem = new ComboItem();
        comboItem.setValue(repaymentWay.getValue());
        comboItem.setCaption(new LocaleString(repaymentWay.getName()));
        return comboItem;
    }


    @Override
    public void click(EventObject evt) {
        // Only the "loanbill" control opens the picker. Other clicks are ignored.
        if (evt.getSource() instanceof Control) {
            String key = ((Control) evt.getSource()).getKey();
            switch (key) {
                case "loanbill":
                    openLoanBill();
                    break;
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // Adding or importing rows needs a loaded bill. validEntryRowOp cancels the operation
            // otherwise.
            case "newentryplan":
            case "entryimport":
                validEntryRowOp(args);
                break;
            case "schedulesave":
                // Saving without a chosen loan bill is cancelled. The data source is first set
                // from the entity name only so that BizResourceFactory can pick the matching "must
                // choose a loan" message.
                if(EmptyUtil.isEmpty(this.getModel().getValue("loanbill"))){
                    if(StringUtils.equals("cfm_loanbill_bond",this.getModel().getDataEntityType().getName())){
                        this.getModel().setValue("datasource",DataSourceEnum.BOND.getValue());
                    }else if(StringUtils.equals("cim_invest_loanbill",this.getModel().getDataEntityType().getName())){
                        this.getModel().setValue("datasource",DataSourceEnum.INVEST.getValue());
                    }else{
                        this.getModel().setValue("datasource",DataSourceEnum.CFM.getValue());
                    }
                    AbstractBizResource bizResource =  new BizResourceFactory().getBizResource((String) this.getModel().getValue("datasource"));
                    this.getView().showErrorNotification(bizResource.getIbMustChooseloanno());
                    args.setCancel(true);
                }
                break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "schedulesave":
                // A successful schedule save triggers a refresh, so the view reloads the saved
                // data.
                if(args.getOperationResult() != null && args.getOperationResult().isSuccess()){
                   this.getView().invokeOperation("refresh");
                }
                break;
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        EntryProp entryProp = e.getEntryProp();
        String entryName = entryProp.getName();
        if("repayplan_entry".equals(entryName)) {
            // Each added row is filled in turn. Rows reported with a negative index are skipped.
            for (RowDataEntity row : e.getRowDataEntities()) {
                int index = row.getRowIndex();
                if ( index >= 0) {
                    newScheduleEntry(index);
                }
            }
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // If any selected row is paid, the whole delete is cancelled. The loop does not stop at
        // the first paid row, so a tip is shown once for each paid row found.
        int[] indexs = e.getRowIndexs();
        EntryProp entryProp = e.getEntryProp();
        if ("repayplan_entry".equals(entryProp.getName()) && indexs.length > 0) {
            for(int row : indexs){
                if("1".equals(this.getModel().getValue("repaystate",row))){
                    String repayStatePropName = CfmBillCommonHelper.getPropLocalDisplayName(this.getView(),"repaystate");
                    this.getView().showTipNotification(CfmFormResourceEnum.RepaymentPlanModifyPlugin_9.loadKDString(repayStatePropName));
                    e.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        EntryProp entryProp = e.getEntryProp();
        String entryName = entryProp.getName();
        if("repayplan_entry".equals(entryName)) {
            // After a delete, the new last row absorbs the remainder. Example: drawamount 1000 and
            // rows 300, 200, 500; deleting row 1 leaves 300 and 500, and the last row becomes 700.
            calLastRowAmtVal();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        // The action id matches the CloseCallBack set in openLoanBill. An empty return, as when
        // the picker is closed without a choice, changes nothing.
        if ("loanbill".equals(e.getActionId()) && EmptyUtil.isNoEmpty(returnData)) {
            Object id = ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue();
            ((IBillModel) this.getModel()).load(id);
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(),"loanbill", ((ListSelectedRowCollection) returnData).get(0).getBillNo());
            this.getView().updateView();
        }
    }

    /**
     * 编制校验
     */
    private void validEntryRowOp(BeforeDoOperationEventArgs args) {
        // An empty billno means no loan bill has been loaded yet. The tip wording then depends on
        // the form id.
        if (EmptyUtil.isEmpty(this.getModel().getValue("billno"))) {
            String formId = this.getView().getFormShowParameter().getFormId();
            String tipWord = CfmFormResourceEnum.RepaymentPlanModifyPlugin_1.loadKDString();
            if ("cfm_loanbill_bond_p".equals(formId)) {
                tipWord = CfmFormResourceEnum.RepaymentPlanModifyPlugin_2.loadKDString();
            } else if ("cim_invest_loanbil_plan".equals(formId) ||
                    "ifm_loanbill_repayplan_l".equals(formId)) {
                tipWord = CfmFormResourceEnum.RepaymentPlanModifyPlugin_3.loadKDString();
            }
            this.getView().showTipNotification(tipWord);
            args.setCancel(true);
        }
    }

    /**
     * Fills a new plan row. For the two "bq" ways tested below, the first row (index 0) takes the
     * expiry date and the full draw amount as both planned amount and not-repaid amount. In every
     * other case, the last row is recomputed as the remainder. Each new row then gets the modifier
     * stamp, the default remark and the bill's bank account, all written without change events.
     */
    private void newScheduleEntry(int index) {
        BigDecimal drawAmt = (BigDecimal) this.getModel().getValue("drawamount");
        String repaymentway = (String) this.getModel().getValue("repaymentway");
        DynamicObject accountBank = (DynamicObject) this.getModel().getValue("accountbank");
        if ((repaymentway.equals(RepaymentWayEnum.bqhblsbq.getValue()) || repaymentway.equals(RepaymentWayEnum.bqhbdqhx.getValue())) && 0 == index) {
            this.getModel().setValue("exrepaymentdate", this.getModel().getValue("expiredate"));
            this.getModel().setValue("exdrawamount", drawAmt);
            this.getModel().setValue("enotrepayamount", this.getModel().getValue("drawamount"));
        } else {
            //计算最后一行的金额值
            calLastRowAmtVal();
        }
        // 还本操作人、还本操作日期
        setUpdateRowInfo(index);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),this.getModel(),"repaymentdesc",getDefaultRemark(),index);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),this.getModel(),"repayaccount", accountBank,index);
    }

    /**
     * Sets the last row's planned amount to drawamount minus the sum of all earlier rows. Example:
     * drawamount 1000 and earlier rows 300 and 200 give 500. An empty entry list is left as it is.
     * The value is written without a change event, so propertyChanged is not re-entered.
     */
    private void calLastRowAmtVal() {
        DynamicObjectCollection lastRowInfos = this.getModel().getEntryEntity("repayplan_entry");
        if(lastRowInfos.size() > 0) {
            int lastRow = lastRowInfos.getRowCount() - 1;
            BigDecimal allEntryRowsAmt = BigDecimal.ZERO;
            for (int i = 0; i < lastRowInfos.size() - 1; i++) {
                allEntryRowsAmt = allEntryRowsAmt.add(lastRowInfos.get(i).getBigDecimal("exdrawamount"));
            }
            BigDecimal drawAmt = (BigDecimal) this.getModel().getValue("drawamount");
            BigDecimal remainAmt = drawAmt.subtract(allEntryRowsAmt);
            // 最后一行已还款时，不需要更新预计还款金额
            if (EmptyUtil.isNoEmpty(remainAmt) && !"1".equals(this.getModel().getValue("repaystate", lastRow))) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "exdrawamount", remainAmt, lastRow);
            }
        }
    }

    private Date getMaxYetDoRepayDate() {
        DynamicObjectCollection rowInfos = this.getModel().getEntryEntity("repayplan_entry");
        // Returns the latest non-empty planned date among rows whose repaystate is "1", or null
        // when there is none. A null result means expaymentDateBeforePost sets no lower bound.
        return rowInfos.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDate("exrepaymentdate"))).filter(o -> "1".equals(o.getString("repaystate"))).map(o -> o.getDate("exrepaymentdate")).max(Comparator.comparing(o -> o)).orElse(null);
    }

    private BigDecimal getAllEntryRowsAmt(String entryField) {
        EntryGrid entryGrid = (EntryGrid) this.getControl("repayplan_entry");
        // The sum is taken from the grid control, so it covers the rows the grid holds when the
        // value is posted.
        return entryGrid.getSum(entryField);
    }

    private void setUpdateRowInfo( int rowIndex) {
        // Stamps the current user and time on the row without change events, so the stamp does not
        // loop back into propertyChanged.
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),this.getModel(),"repaymentmodifier", RequestContext.get().getCurrUserId(), rowIndex);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),this.getModel(),"repaymentmodifytime", DateUtils.getCurrentTime(), rowIndex);
    }

    private void openLoanBill() {
        Long userPK = RequestContext.get().getCurrUserId();
        // Bills with the CLOSEOUT draw type are never offered.
        QFilter qFilter = new QFilter("drawtype","!=",DrawTypeEnum.CLOSEOUT.getValue());
        String loanType = (String)this.getModel().getValue("loantype");
        // A "biztype" custom parameter, split on commas, takes precedence. Only without it does
        // the model's loantype widen to its same-type group from BizTypeEnum.
        if(this.getView().getFormShowParameter().getCustomParams().containsKey("biztype")){
            String bizType = (String)this.getView().getFormShowParameter().getCustomParam("biztype");
            String[] bizTypes = bizType.split(",");
            if(EmptyUtil.isNoEmpty(bizTypes)){
                qFilter.and(new QFilter("loantype","in",bizTypes));
            }
        }else if(EmptyUtil.isNoEmpty(loanType)){
           qFilter.and(new QFilter("loantype","in", BizTypeEnum.getSameTypeComb(loanType)));
        }
        String appId = this.getView().getFormShowParameter().getAppId();
        // Returns the bank org ids the user is authorized for in this app and entity. They limit
        // the list below.
        List<Long> orgIdSet = TmcOrgDataHelper.getAuthorizedBankOrgId(userPK,appId,this.getModel().getDataEntityType().getName(),"47150e89000000ac");

        String billFormId = this.getView().getFormShowParameter().getFormId();
        // Each known form id restricts the data source and the org field. The invest form checks
        // creditorg, the others check org. Any other form id gets neither restriction.
        if("cim_invest_loanbil_plan".equals(billFormId)){
            qFilter.and("datasource","=",DataSourceEnum.INVEST.getValue());
            qFilter.and(new QFilter("creditorg.id","in",orgIdSet));
        }else if("cfm_loanbill_bond_p".equals(billFormId)){
            qFilter.and("datasource","=",DataSourceEnum.BOND.getValue());
            qFilter.and(new QFilter("org.id","in",orgIdSet));
        }else if("ifm_loanbill_repayplan_l".equals(billFormId)){
            qFilter.and("datasource","=",DataSourceEnum.IFM.getValue());
            qFilter.and(new QFilter("org.id","in",orgIdSet));
        }else if("cfm_loadbill_view".equals(billFormId)){
            qFilter.and("datasource","=",DataSourceEnum.CFM.getValue());
            qFilter.and(new QFilter("org.id","in", orgIdSet));
        }
        // Bills using these three repayment ways are excluded. None of them is among the ways this
        // form offers.
        List<String> noOpPlanWays = Arrays.asList(RepaymentWayEnum.debx.getValue(), RepaymentWayEnum.debj.getValue(),RepaymentWayEnum.dbdx.getValue());
        qFilter.and(new QFilter("repaymentway", "not in", noOpPlanWays));
        // The picker lists the same form id as this view, so the picked bill fits load() in
        // closedCallBack.
        ListShowParameter paramter = ShowFormHelper.createShowListForm(billFormId,false,0,true);
        logger.info("RepaymentPlanModifyPlugin filter:" + qFilter);
        paramter.getListFilterParameter().setFilter(qFilter);
        // The "loanbill" action id routes the selection back to closedCallBack.
        CloseCallBack closeCallBack = new CloseCallBack(this, "loanbill");
        paramter.setCloseCallBack(closeCallBack);
        this.getView().showForm(paramter);
    }

    private String getDefaultRemark() {
        // The default remark text comes from the resource enum and is set on each new row.
        return CfmFormResourceEnum.RepaymentPlanModifyPlugin_6.loadKDString();
    }
}

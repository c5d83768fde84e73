/*
 * Drives a form where the user picks a loan contract and maintains its drawdown plan entry rows.
 * Clicking the contract field opens a filtered contract list, and the chosen contract is loaded
 * into the model by primary key. Before a date or amount is posted, it is checked against the
 * contract's dates and amount. The last row's amount is kept equal to the contract amount minus
 * the earlier rows, and is recalculated when amounts change or rows are added or deleted. After a
 * successful "updatedrawplan", undrawn rows are kept, rows built from the contract's loan bills
 * are appended as drawn, and drawn rows (state "1") are locked.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawWayEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 关联合同生成放款计划
 *
 */
public class ContractDrawPlanPlugin extends AbstractBasePlugIn {

    /**
     * Used only to log the contract list filter built in openContractBill.
     */
    private static final Log logger = LogFactory.getLog(ContractDrawPlanPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        // The contract text field works as a button: registering this plugin as its click listener
        // routes clicks to click(), which opens the contract list; the empty check skips forms
        // that lack the control.
        TextEdit contractBillNo = this.getControl("contractbill");
        if (EmptyUtil.isNoEmpty(contractBillNo)) {
            contractBillNo.addClickListener(this);
        }
    }
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        // For an existing bill the model already holds the contract, so the contract field shows
        // its bill number; it is set without a data-changed mark so the form does not look
        // modified.
        if (OperationStatus.ADDNEW != this.getView().getFormShowParameter().getStatus()) {
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "contractbill", this.getModel().getValue("billno"));
        }
        // In edit status the contract cannot be re-picked, so the field is both disabled and
        // hidden.
        if (OperationStatus.EDIT == this.getView().getFormShowParameter().getStatus()) {
            view.setEnable(Boolean.FALSE, "contractbill");
            view.setVisible(Boolean.FALSE, "contractbill");
        }
        IDataModel model = this.getModel();
        String loanType = (String)model.getValue("loantype");
        if (!BizTypeEnum.isBond(loanType) && !BizTypeEnum.isFinLease(loanType)) {
        	// 债券发行、融资租赁不按放款状态设置行字段可编辑性
        	setCanEditByDrawState();
        }
    }
    
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Object value = e.getValue();
        // Empty values are posted unchecked, so clearing a date or amount skips both validations
        // below.
        if (EmptyUtil.isEmpty(value)) {
            return;
        }
        Control source = (Control)e.getSource();
        String key = source.getKey();
        int rowIndex = e.getRowIndex();
        switch (key) {
            case "e_plandrawdate":
                planDrawDateBeforePost(e, key, rowIndex, value);
                break;
            case "e_plandrawamt":
                // The value is turned into text and parsed, so it must be numeric text or the
                // BigDecimal constructor throws.
                planDrawAmtbeforepost(e, key, rowIndex, new BigDecimal(value + ""));
                break;
        }

    }

    @Override
    @SuppressWarnings("incomplete-switch")
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change in the set is read, so rowIndex is the row of that change.
        ChangeData changeData = e.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        Object newVal = changeData.getNewValue(), oldVal = changeData.getOldValue();
        String propName = e.getProperty().getName();
        IDataModel model = this.getModel();
        switch (propName) {
            case "e_plandrawamt":
                int rowCount = model.getEntryRowCount("drawdownplan_entry");
                // Editing any row but the last recalculates the last row as the remainder; for
                // example, with amount 1000 and rows 300, 200, x, x becomes 500. An edit to the
                // last row itself is left alone, since planDrawAmtbeforepost has already capped
                // it.
                if (rowIndex != rowCount - 1) {
                    calLastRowAmtVal();
                }
                break;
            // 放款日期、说明、账户变化时记录修改人和修改时间
            case "e_plandrawdate":
            case "e_drawdescription":
            case "e_drawacctbank":
                // Modifier and time are stamped only for a non-empty value that differs from the
                // old one, so clearing a field leaves them unchanged.
                if ((EmptyUtil.isNoEmpty(newVal) && !newVal.equals(oldVal))) {
                    setUpdateRowInfo(rowIndex);
                }
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        if (evt.getSource() instanceof Control) {
            String key = ((Control)evt.getSource()).getKey();
            if ("contractbill".equals(key)) {
                openContractBill();
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        // Only the first selected row is used; load replaces the model's data with that contract,
        // so the contract number is written after the load.
        if ("contractbill".equals(e.getActionId()) && EmptyUtil.isNoEmpty(returnData)) {
            Object id = ((ListSelectedRowCollection)returnData).get(0).getPrimaryKeyValue();
            ((IBillModel)this.getModel()).load(id);
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "contractbill", ((ListSelectedRowCollection)returnData).get(0).getBillNo());
            getView().updateView();
        }
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "drawplannewentry":
            case "drawplanentryimport":
                //新增或引入分录前校验
                beforeNewEntryRowOp(args);
                break;
            case "updatedrawplan":
            case "drawplansave":
                // Saving or updating needs a chosen contract; cancelling stops the operation
                // before it runs.
                if (EmptyUtil.isEmpty(getModel().getValue("contractbill"))) {
                    getView().showErrorNotification(CfmFormResourceEnum.DrawPlanModifyPlugin_4.loadKDString());
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
        	// 修改放款计划后保存
            case "drawplansave":
                // The refresh reloads the bill, and the contract field is then filled again from
                // billno without a data-changed mark.
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    this.getView().invokeOperation("refresh");
                    TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "contractbill", getModel().getValue("billno"));
                }
                break;
            case "updatedrawplan":
                // The entries are rebuilt in the model first, only the entry grid is redrawn, and
                // the lock is applied last because it reads row indexes from the rebuilt, resorted
                // collection.
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    updateDrawPlan();
                    this.getView().updateView("drawdownplan_entry");
                    setCanEditByDrawState();
                }
                break;

        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        if ("drawdownplan_entry".equals(entryName)) {
            // Each added row gets its defaults, including the remainder amount and the "0" state.
            for (RowDataEntity row : e.getRowDataEntities()) {
                newDrawPlanEntry(row.getRowIndex());
            }
        }
    }

    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        int[] indexs = e.getRowIndexs();
        EntryProp entryProp = e.getEntryProp();
        if ("drawdownplan_entry".equals(entryProp.getName())) {
            // Every selected row is checked: any drawn row ("1") cancels the whole delete, with
            // one tip for each drawn row.
            if (indexs.length > 0) {
                String drawStatePropName = CfmBillCommonHelper.getPropLocalDisplayName(getView(), "e_drawstate");
                for (int row : indexs) {
                    //已执行的放款计划不允许删除
                    if ("1".equals(getModel().getValue("e_drawstate", row))) {
                        this.getView().showTipNotification(CfmFormResourceEnum.DrawPlanModifyPlugin_7.loadKDString(drawStatePropName));
                        e.setCancel(true);
                    }
                }
            }
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        EntryProp entryProp = e.getEntryProp();
        String entryName = entryProp.getName();
        if ("drawdownplan_entry".equals(entryName)) {
            // After a delete the last row takes up the remainder again, so the plan still sums to
            // the contract amount.
            calLastRowAmtVal();
        }
    }

    /**
     * 放款计划放款日期业务逻辑检验
     *
     */
    private void planDrawDateBeforePost(BeforeFieldPostBackEvent e, String key, int rowIndex, Object value) {
        // The typed text is parsed with the control's own format string so it matches what the
        // date field displays.
        String fmtStr = ((DateEdit)getControl("e_plandrawdate")).getFormatString();
        Date planDrawDate = DateUtils.stringToDate(value.toString(), fmtStr);
        Date contractStartDate = (Date)getModel().getValue("startdate");
        Date contractEndDate = (Date)getModel().getValue("enddate");
        // A renewal expiry date, when present, replaces the contract end date as the upper bound,
        // so renewed contracts allow later draws.
        Date renewalExpiredate = (Date)getModel().getValue("renewalexpiredate");
        if (EmptyUtil.isNoEmpty(renewalExpiredate)) {
            contractEndDate = renewalExpiredate;
        }
        String drawDatePropName = CfmBillCommonHelper.getPropLocalDisplayName(getView(), "e_plandrawdate");
        // On failure the post is cancelled and the cell is redrawn from the model, putting back
        // the previous value.
        if (EmptyUtil.isNoEmpty(planDrawDate) && planDrawDate.before(contractStartDate)) {
            e.setCancel(true);
            getView().showTipNotification(
                CfmFormResourceEnum.DrawPlanModifyPlugin_1.loadKDString(drawDatePropName, DateUtils.formatString(contractStartDate, "yyyy-MM-dd")));
            getView().updateView(key, rowIndex);
        }
        // The upper-bound check runs even after the lower bound failed, so each violation shows
        // its own tip.
        if (EmptyUtil.isNoEmpty(contractEndDate) && planDrawDate.after(contractEndDate)) {
            e.setCancel(true);
            getView()
                .showTipNotification(CfmFormResourceEnum.DrawPlanModifyPlugin_2.loadKDString(drawDatePropName, DateUtils.formatString(contractEndDate, "yyyy-MM-dd")));
            getView().updateView(key, rowIndex);
        }
    }

    /**
     * 计划放款金额须大于0；非循环额度时，放款总额不能超过合同金额
     *
     */
    private void planDrawAmtbeforepost(BeforeFieldPostBackEvent e, String key, int rowIndex, BigDecimal planDrawAmt) {
        String planDrawAmtName = CfmBillCommonHelper.getPropLocalDisplayName(getView(), "e_plandrawamt");
        // A zero or negative amount cancels the post, but the method goes on to the total check.
        if (planDrawAmt.compareTo(BigDecimal.ZERO) <= 0) {
            e.setCancel(true);
            getView().showTipNotification(CfmFormResourceEnum.DrawPlanModifyPlugin_9.loadKDString(planDrawAmtName));
            getView().updateView(key, rowIndex);
        }
        // Revolving loans have no cap on the total planned amount.
        if ((boolean)getModel().getValue("iscycleloan")) {
            return;
        }
        BigDecimal amount = (BigDecimal)getModel().getValue("amount");
        BigDecimal allEntryRowsAmt = getAllEntryRowsAmt("e_plandrawamt");
        DynamicObject rowInfo = getModel().getEntryRowEntity("drawdownplan_entry", rowIndex);
        BigDecimal beforeRowAmt = rowInfo.getBigDecimal("e_plandrawamt");
        // New total = grid sum minus this row's stored amount plus the typed amount; for example,
        // with amount 1000, rows 300, 200, 500 and 600 typed in the last row, the total is 1100,
        // which is over 1000, so the post is cancelled. Only the last row is capped, because edits
        // elsewhere recalculate it.
        BigDecimal newRowtotalAmts = allEntryRowsAmt.subtract(beforeRowAmt).add(planDrawAmt);
        DynamicObjectCollection drawPlanEntry = getModel().getEntryEntity("drawdownplan_entry");
        if (newRowtotalAmts.compareTo(amount) > 0 && rowIndex == drawPlanEntry.size() - 1) {
            e.setCancel(true);
            //按币别金额精度显示金额
            DynamicObject currency = (DynamicObject)getModel().getValue("currency");
            // Without a currency, both amounts in the tip are rounded to 2 decimals.
            int scale = currency != null ? currency.getInt("amtprecision") : 2;
            getView().showTipNotification(CfmFormResourceEnum.DrawPlanModifyPlugin_3.loadKDString(planDrawAmtName,
                newRowtotalAmts.setScale(scale, RoundingMode.HALF_UP), amount.setScale(scale, RoundingMode.HALF_UP)));
            getView().updateView(key, rowIndex);
        }
    }

    /**
     * 新增放款计划行前校验：须已选合同，一次放款时只允许一行
     */
    private void beforeNewEntryRowOp(BeforeDoOperationEventArgs args) {
        String billFormId = this.getView().getFormShowParameter().getFormId();
        List<String> billFormIds = Arrays.asList("cfm_draw_plan", "cim_invest_draw_plan", "ifm_draw_plan");
        // A contract is required only on these three forms; any other form id skips this check.
        if (billFormIds.contains(billFormId) && EmptyUtil.isEmpty(getModel().getValue("contractbill"))) {
            getView().showErrorNotification(CfmFormResourceEnum.DrawPlanModifyPlugin_4.loadKDString());
            args.setCancel(true);
        }

        String drawWay = (String)getModel().getValue("drawway");
        int rowCount = getModel().getEntryRowCount("drawdownplan_entry");
        // A one-time draw way allows a single row, so adding or importing is blocked once any row
        // exists.
        if (DrawWayEnum.ONCE.getValue().equals(drawWay) && rowCount > 0) {
            String drawWayPropName = CfmBillCommonHelper.getPropLocalDisplayName(getView(), "drawway");
            getView().showTipNotification(CfmFormResourceEnum.DrawPlanModifyPlugin_5.loadKDString(drawWayPropName));
            args.setCancel(true);
        }

    }

    /**
     * 更新放款计划
     */
    @SuppressWarnings("unchecked")
    private void updateDrawPlan() {
        // The form model is the contract itself, so its primary key is used to look up the loan
        // bills.
        Long contractId = (Long)this.getModel().getDataEntity().getPkValue();
        DynamicObject[] loanBills = LoanBillDAOHelper.getLoanBillByContractId(contractId);
        String dataSource = (String)getModel().getValue("datasource");
        // The tip does not stop the method, so the undrawn rows are still filtered and resorted.
        if (EmptyUtil.isEmpty(loanBills)) {
            this.getView().showTipNotification(CfmFormResourceEnum.ContractDrawPlanPlugin_1.loadKDString(CfmBillCommonHelper.getLoanNameByDataSource(dataSource)));
        }
        DynamicObjectCollection drawPlanEntry = getModel().getEntryEntity("drawdownplan_entry");
        int seq = 1;
        getUnExecutedPlanEntry(drawPlanEntry, seq);
        // Appended rows are numbered after the kept rows: with 2 kept rows, the first loan bill
        // row gets seq 3.
        seq = drawPlanEntry.size() + 1;
        for (DynamicObject loanBill : loanBills) {
            createDrawPlanEntry(drawPlanEntry.addNew(), loanBill, seq++);
        }
        // 重新排序。 按放款计划日期从小到大排序
        Collections.sort(drawPlanEntry, Comparator.comparing(o -> o.getDate("e_plandrawdate")));
        for (int i = 0; i <= drawPlanEntry.size() - 1; i++) {
            drawPlanEntry.get(i).set("seq", i + 1);
        }
    }
    
    /**
     * 只保留放款计划中状态未放款、且日期与金额都不为空的记录
     */
    public static DynamicObjectCollection getUnExecutedPlanEntry(DynamicObjectCollection drawPlanEntry, int seq) {
        // A new contract object only supplies an empty collection of the same entry type, used to
        // hold the kept rows.
        DynamicObjectCollection newDrawPlanEntry = TmcDataServiceHelper.newDynamicObject("cfm_loancontractbill").getDynamicObjectCollection("drawdownplan_entry");
        for (DynamicObject drawPlan : drawPlanEntry) {
            // Kept only when the state is "0" and both date and amount are present; drawn rows are
            // dropped here because loan bills recreate them.
            if ("0".equals(drawPlan.getString("e_drawstate")) && !EmptyUtil.isEmpty(drawPlan.get("e_plandrawdate")) && !EmptyUtil.isEmpty(drawPlan.get("e_plandrawamt"))) {
                newDrawPlanEntry.add(drawPlan);
                seq++;
            }
        }
        // The original collection is emptied and refilled in place, so callers holding it see the
        // filtered rows.
        drawPlanEntry.clear();
        for (DynamicObject drawPlan : newDrawPlanEntry) {
            drawPlanEntry.add(drawPlan);
        }
        return drawPlanEntry;
    }

    /**
     * 根据放款单生成放款计划行实体内容
     */
    private void createDrawPlanEntry(DynamicObject planEntry, DynamicObject loanBill, int seq) {
        // Each loan bill becomes a drawn row ("1") with the bill's business date and draw amount.
        planEntry.set("seq", seq);
        planEntry.set("e_plandrawdate", loanBill.getDate("bizdate"));
        planEntry.set("e_plandrawamt", loanBill.getBigDecimal("drawamount"));
        planEntry.set("e_drawstate", "1"); 
        // 投资来源取贷款人账户，否则取放款单账户
        planEntry.set("e_drawacctbank", DataSourceEnum.isInvest(loanBill.getString("datasource")) ? loanBill.get("loaneracctbank") : loanBill.get("accountbank"));
        // 手工修改人修改时间
        planEntry.set("e_drawmodifier", RequestContext.get().getCurrUserId()); 
        planEntry.set("e_drawmodifytime", DateUtils.getCurrentTime());
    }

    /**
     * 新增放款计划时，根据条件设置计划值
     */
    private void newDrawPlanEntry(int index) {
        // The new row's amounts and account are computed from the contract's header fields.
        BigDecimal amount = (BigDecimal)getModel().getValue("amount");
        DynamicObject accountBank = (DynamicObject)getModel().getValue("accountbank");
        DynamicObject loanerAcctBank = (DynamicObject)this.getModel().getValue("loaneracctbank");
        // 投资来源取贷款人账户，否则取合同账户
        String dataSource = (String)this.getModel().getValue("datasource");
        // For invest sources the lender's account is used; otherwise the contract's own account is
        // used.
        DynamicObject drawAcctBank = DataSourceEnum.isInvest(dataSource) ? loanerAcctBank : accountBank;
        String drawway = (String)getModel().getValue("drawway");
        // 金额设置
        calLastRowAmtVal();
        // 放款方式为一次时，计划金额取合同金额
        if (DrawWayEnum.ONCE.getValue().equals(drawway)) {
            // One-time draws overwrite the remainder with the full contract amount.
            getModel().setValue("e_plandrawamt", amount, index);
        }
        // 状态为未放款
        getModel().setValue("e_drawstate", "0", index);
        // Written without property-change events, so propertyChanged does not fire for them;
        // setUpdateRowInfo below stamps modifier and time directly.
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_drawdescription", null, index);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_drawacctbank", drawAcctBank, index);
        setUpdateRowInfo(index);
    }

    /**
     * 计算分录最后一行金额
     */
    @SuppressWarnings("unchecked")
    private void calLastRowAmtVal() {
        // Sums every row but the last and writes amount minus that sum into the last row; a drawn
        // last row is never overwritten.
        DynamicObjectCollection lastRowInfos = getModel().getEntryEntity("drawdownplan_entry");
        if (lastRowInfos.size() > 0) {
            int lastRow = lastRowInfos.getRowCount() - 1;
            BigDecimal allEntryRowsAmt = BigDecimal.ZERO;
            for (int i = 0; i < lastRowInfos.size() - 1; i++) {
                allEntryRowsAmt = allEntryRowsAmt.add(lastRowInfos.get(i).getBigDecimal("e_plandrawamt"));
            }
            BigDecimal amount = (BigDecimal)this.getModel().getValue("amount");
            BigDecimal remainAmt = amount.subtract(allEntryRowsAmt);
            if (EmptyUtil.isNoEmpty(remainAmt) && !"1".equals(this.getModel().getValue("e_drawstate", lastRow))) {
                // Written without a property-change event, so propertyChanged does not run this
                // method again.
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "e_plandrawamt", remainAmt, lastRow);
            }
        }
    }

    /**
     * 获取所有分录指定字段值的总和
     *
     */
    private BigDecimal getAllEntryRowsAmt(String entryField) {
        EntryGrid entryGrid = getControl("drawdownplan_entry");
        // The sum comes from the grid control over the named field, covering all rows, including
        // the one being edited with its stored value.
        return entryGrid.getSum(entryField);
    }

    /**
     * 设置放款计划分录行修改人和修改时间等信息
     */
    private void setUpdateRowInfo(int rowIndex) {
        // Stamps the current user and current time on the row without firing property-change
        // events.
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_drawmodifier", RequestContext.get().getCurrUserId(), rowIndex);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_drawmodifytime", DateUtils.getCurrentTime(), rowIndex);
    }

    /**
    *
    * 根据单据标识和自定义参数过滤并打开合同列表
    *
    */
    private void openContractBill() {
        // Closed contracts are always excluded from the list.
        QFilter qFilter = new QFilter("contractstatus", "!=", LoanContractStatusEnum.CLOSED.getValue());
        //业务类型
        String loanType = (String)getModel().getValue("loantype");
        // A "biztype" custom parameter, given as a comma-separated list, takes precedence;
        // otherwise loan types of the same group as the current loan type are used.
        if (getView().getFormShowParameter().getCustomParams().containsKey("biztype")) {
            String bizType = (String)getView().getFormShowParameter().getCustomParam("biztype");
            String[] bizTypes = bizType.split(",");
            if (EmptyUtil.isNoEmpty(bizTypes)) {
                qFilter.and(new QFilter("loantype", "in", bizTypes));
            }
        } else if (EmptyUtil.isNoEmpty(loanType)) {
            qFilter.and(new QFilter("loantype", "in", BizTypeEnum.getSameTypeComb(loanType)));
        }
        String appId = getView().getFormShowParameter().getAppId();
        // Organization ids the current user is authorized for in this app and entity, for the
        // given permission item.
        List<Long> orgIdSet = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId,
                getModel().getDataEntityType().getName(), "47150e89000000ac");
        
        String billFormId =  this.getView().getFormShowParameter().getFormId();
        String formId = "cfm_loancontractbill";
        // The form id chooses the data source, the organization field to filter on and the list
        // form; any other form id keeps the loan contract list with no data-source or organization
        // filter.
        if ("cfm_draw_plan".equals(billFormId)) {
            qFilter.and("datasource", "=", DataSourceEnum.CFM.getValue());
            qFilter.and(new QFilter("org.id", "in", orgIdSet));
        } else if ("cim_invest_draw_plan".equals(billFormId)) {
            qFilter.and("datasource", "=", DataSourceEnum.INVEST.getValue());
            qFilter.and(new QFilter("creditorg.id", "in", orgIdSet));
            formId = "cim_invest_contract";
        } else if ("ifm_draw_plan".equals(billFormId)) {
            qFilter.and("datasource", "=", DataSourceEnum.IFM.getValue());
            qFilter.and(new QFilter("org.id", "in", orgIdSet));
            formId = "ifm_loancontractbill";
        }
        ListShowParameter paramter = ShowFormHelper.createShowListForm(formId, false, 0);
        logger.info("ContractDrawPlanPlugin filter:" + qFilter);
        paramter.getListFilterParameter().setFilter(qFilter);
        // The "contractbill" action id lets closedCallBack recognise the list's return.
        CloseCallBack closeCallBack = new CloseCallBack(this, "contractbill");
        paramter.setCloseCallBack(closeCallBack);
        this.getView().showForm(paramter);
    }
    
    /**
     * 根据放款计划的放款状态设置是否可编辑该行
     */
    private void setCanEditByDrawState() {
        DynamicObjectCollection entrys = getModel().getEntryEntity("drawdownplan_entry");
        int size = entrys.size();
        for (int i = 0; i < size; i++) {
            DynamicObject drawPlan = entrys.get(i);
            // Only drawn rows are locked, on their date, amount, description and account fields;
            // rows are never re-enabled here.
            if (drawPlan.getInt("e_drawstate") == 1) {
                this.getView().setEnable(Boolean.FALSE, i, new String[] {"e_plandrawdate", "e_plandrawamt", "e_drawdescription", "e_drawacctbank"});
            }
        }
    }

}

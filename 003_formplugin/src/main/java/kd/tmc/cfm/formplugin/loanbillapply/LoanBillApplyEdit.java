/*
 * Fills a loan draw application form from a chosen loan bill and keeps its repayment plan and
 * interest plan grids consistent with its dates and amounts. A loan bill comes either from the
 * "loanbill" custom parameter when the form is created or from a list dialog opened by clicking
 * loanbillno. initByLoanBill then copies the header fields named in propList and rebuilds both
 * grids. Edits to the start interest date, term or expiry date recompute the paired field, then
 * regenerate both plans on a freshly loaded loan bill that carries the form's dates (getLoanBill).
 * Post-back handlers reject bad dates and amounts before they reach the model, and rows whose
 * state is 1 are locked against edit and delete. calinstplan asks for confirmation unless manual
 * interest entry is on, and submit re-sorts and renumbers both grids.
 */
package kd.tmc.cfm.formplugin.loanbillapply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.LoanBillRepayPlanHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.loanbill.LoanBillFormHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 放款申请单，前两个组件的信息都是关联自贷款单的
 */
public class LoanBillApplyEdit extends AbstractFormPlugin implements BeforeF7SelectListener {
    /**
     * 日志
     */
    private static final Log logger = LogFactory.getLog(LoanBillApplyEdit.class);
    // 提款申请单加载字段集合
    private static final Set<String> propList = new HashSet<>(32);
    /**
     * Comma-joined select list built in the static block: every propList field plus billstatus,
     * id, billno and repaymentway. initByLoanBill uses it together with the plan lists below. It
     * reads id and billno to fill loanbill and loanbillno, while only names in propList are copied
     * as form fields.
     */
    private static final String props;
    // 还款计划单加载字段集合
    private static final String repayPlanProps;
    // 付息计划单加载字段集合
    private static final String interestEntryProps;
    // 子表加载字段集合
    private static final String interestSubEntryProps;
    /**
     * Action id given to the loan bill list dialog's close callback in openLoanBill.
     * closedCallBack compares against it before reading the returned rows as a selected loan bill.
     */
    public static final String SELECT_LOAN_BILL_CALLBACK = "selectLoanBillCallBack";

    static {
        //贷款合同单
        propList.add("contractname");
        //组织
        propList.add("org");
        //借款方类型
        propList.add("debtortype");
        //借款方
        propList.add("debtor");
        //借款方（文本）
        propList.add("textdebtor");
        //金融产品
        propList.add("finproduct");
        //放款方类型
        propList.add("creditortype");
        //放款方
        propList.add("creditor");
        //放款方（信息）
        propList.add("textcreditor");
        //借款客户
        propList.add("clientorg");
        //开户银行
        propList.add("accountbank");
        //产品工厂
        propList.add("productfactory");
        //确认描述
        propList.add("confirmdescription");
        //起息日期
        propList.add("startintdate");
        //期限
        propList.add("term");
        //到期日期
        propList.add("expiredate");
        //提款方式
        propList.add("drawway");
        //币种
        propList.add("currency");
        //合同金额
        propList.add("amount");
        //合同本位币金额
        propList.add("contractcny");
        //汇率
        propList.add("convertrate");
        //未提款金额
        propList.add("notdrawamount");
        //已提款金额
        propList.add("lockpayamt");
        //本次提款金额
        propList.add("drawamount");
        //本币金额
        propList.add("convertdrawamt");
        //放款日期
        propList.add("bizdate");
        //确认状态
        propList.add("confirmstatus");
        //组织（授信方）
        propList.add("creditorg");
        //工作日历
        propList.add("workcalendar");
        //贷款合同单
        propList.add("loancontractbill");
        //贷款类型
        propList.add("loantype");
        //数据来源
        propList.add("datasource");
        //结息模式
        propList.add("settleintmode");
        //手工录入利息计划
        propList.add("handinstplan");

        // The select list is a superset of propList, so fields that are needed only for linking or
        // reading are loaded without being copied onto the form by the property loop in
        // initByLoanBill.
        List<String> selProp = new ArrayList<>();
        selProp.addAll(propList);
        selProp.add("billstatus");
        selProp.add("id");
        selProp.add("billno");
        selProp.add("repaymentway");
        props = StringUtils.join(selProp.toArray(new String[]{}), ",");

        // Columns of the repayment plan entry to load; they are the same nine fields that
        // loadRepayPlan copies into the form grid.
        repayPlanProps = String.join(",", "repayplan_entry",
                "repayplan_entry.exrepaymentdate", "repayplan_entry.exdrawamount",
                "repayplan_entry.erepayamount", "repayplan_entry.enotrepayamount",
                "repayplan_entry.repaystate","repayplan_entry.repaymentdesc",
                "repayplan_entry.repayaccount","repayplan_entry.repaymentmodifier",
                "repayplan_entry.repaymentmodifytime");
        // Columns of the interest plan entry to load; loadInterestPlan copies all of them into the
        // form grid except seq.
        interestEntryProps = String.join(",", "interest_entry", "interest_entry.seq",
                "interest_entry.intway", "interest_entry.interestseq",
                "interest_entry.intstartdate", "interest_entry.intenddate",
                "interest_entry.interesdate", "interest_entry.interestcalamount",
                "interest_entry.intstate", "interest_entry.instdescription",
                "interest_entry.intaccount");
        interestSubEntryProps = String.join(",", "interest_subentry", "interest_subentry.seq",
                "interest_subentry.intereststartdate", "interest_subentry.interestenddate",
                "interest_subentry.interestdate", "interest_subentry.interestbalance",
                "interest_subentry.interestrate", "interest_subentry.interestdays",
                "interest_subentry.interestamount", "interest_subentry.interestway",
                "interest_subentry.floatrate", "interest_subentry.benchmarkrate",
                "interest_subentry.floatint", "interest_subentry.benchmarkint",
                "interest_subentry.lasttotalint", "interest_subentry.curtotalint",
                "interest_subentry.confirmratedate", "interest_subentry.lookdays");
    }

    /**
     * loanbillno is a text field, so this click listener is what makes click() open the loan bill
     * list. The two account pickers in the plan grids are null-checked, so a listener is added
     * only when the control exists; when present, beforeF7Select narrows their lists.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        TextEdit loanBillTextF7 = (TextEdit) this.getControl("loanbillno");
        loanBillTextF7.addClickListener(this);

        BasedataEdit rePayAccount = (BasedataEdit) this.getControl("repayaccount");
        if(EmptyUtil.isNoEmpty(rePayAccount)) {
            rePayAccount.addBeforeF7SelectListener(this);
        }

        BasedataEdit intAccount = (BasedataEdit) this.getControl("intaccount");
        if(EmptyUtil.isNoEmpty(intAccount)) {
            intAccount.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Only a new form opened with a "loanbill" custom parameter is filled at once. Without it the
     * fields stay empty until the user picks a loan bill via loanbillno, and beforeDoOperation
     * blocks every operation until then.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 若传入了贷款单，则根据贷款单初始化
        Object loanBillId = this.getView().getFormShowParameter().getCustomParam("loanbill");
        if (EmptyUtil.isNoEmpty(loanBillId)) {
            initByLoanBill(loanBillId);
        }
    }

    /**
     * 绑定数据后，设置计划行及日期字段的可编辑状态
     */
    @Override
    public void afterBindData(EventObject e) {
        // Row locks are applied first from the bound grid data. initDateEnable and
        // setLockByRepayWay then return early when no loan bill is linked, so an unlinked form
        // keeps its default enable states.
        super.afterBindData(e);
        //设置不可修改的值
        setCanEditByIntState();
        setCanEditByRepayState();
        initDateEnable();
        setLockByRepayWay();
    }

    /**
     * Only the loanbillno text field acts on clicks; any other control key falls to the default
     * branch and is ignored.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Control) {
            String key = ((Control) evt.getSource()).getKey();
            switch (key) {
                case "loanbillno":
                    // 打开贷款单列表
                    this.openLoanBill();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Narrows both account pickers to accounts that are not closed. When creditortype is
     * SETTLECENTER, the account class must be "I", the bank must be the creditor when one is set,
     * and the currency must match the form's currency when one is set. For any other creditor type
     * the class must be "B". The filter is appended to the filters the list parameter already
     * carries.
     */
    public void beforeF7Select(BeforeF7SelectEvent args) {
        String propName = args.getProperty().getName();
        if (StringUtils.equals(propName, "repayaccount") || StringUtils.equals(propName, "intaccount")) {
            // 剔除已销户的账户
            QFilter qFilter = new QFilter("acctstatus", QCP.not_equals, BankAcctStatusEnum.CLOSED.getValue());
            String creditorType = (String) this.getModel().getValue("creditortype");
            String acctClassify = StringUtils.equals(creditorType, CreditorTypeEnum.SETTLECENTER.getValue())?"I":"B";
            qFilter.and(new QFilter("acctclassify", QCP.equals, acctClassify));
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                Long creditorId = this.getModel().getDataEntity().getLong("creditor");
                if (EmptyUtil.isNoEmpty(creditorId)) {
                    qFilter.and(new QFilter("bank.id", QCP.equals, creditorId));
                }
                DynamicObject currency = (DynamicObject)getModel().getValue("currency");
                if(EmptyUtil.isNoEmpty(currency)) {
                    qFilter.and("currency.fbasedataid", QCP.equals, currency.getPkValue());
                }
            } else {
                qFilter.and(new QFilter("acctclassify", QCP.not_equals, "I"));
            }
            ListShowParameter showParameter = (ListShowParameter) args.getFormShowParameter();
            showParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }

    /**
     * The loan bill check runs for every operation key before the switch, so no operation proceeds
     * on a form without loanbillno; the tip shown is the message built by checkLoanBillNotEmpty.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 校验贷款单不为空
        String error = checkLoanBillNotEmpty();
        if (EmptyUtil.isNoEmpty(error)) {
            args.setCancel(true);
            this.getView().showTipNotification(error);
            return;
        }
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // calinstplan is cancelled when any repayment row lacks an expected date. Otherwise, a
            // first run with handinstplan off and without the ispassVoid option is cancelled and
            // replaced by a yes/no prompt. confirmCallBack then re-invokes it with ispassVoid
            // "true", which passes this check. With handinstplan on, it runs at once.
            case "calinstplan":
                // 计算利息计划前，校验预计还款日期，非手工录入时先确认
                if(isExRepaymentDateNull()){
                    args.setCancel(true);
                    return;
                }
                Boolean isHandinstPlan = (Boolean) this.getModel().getValue("handinstplan");
                if (!"true".equals(formOperate.getOption().getVariableValue("ispassVoid",""))
                        && !isHandinstPlan) {
                    this.showConfirmTip(operateKey);
                    args.setCancel(true);
                }
                break;
            // Sorting and renumbering happen before the submit proceeds, so the submitted rows
            // carry sequence numbers that follow date order.
            case "submit":
                //提交时排序
                updatePlanEntry();
                break;
            default:
                break;
        }
    }

    /**
     * Both branches act only on a successful result; a failed or missing result leaves the form as
     * it is.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        switch (operateKey) {
            case "save":
                if (operationResult != null && operationResult.isSuccess()) {
                    this.getView().invokeOperation("refresh");
                }
                break;
            case "calinstplan":
                // After a successful calinstplan, the interest plan is recomputed on the form side
                // from the current grids, in manual or automatic mode depending on handinstplan.
                // Rows with intstate 1 are then locked again, because the reload recreates every
                // interest row.
                if (operationResult != null && operationResult.isSuccess()) {
                    //自动获取手动录入利息的标志位
                    this.reCalInstPlanAndSetVal((Boolean) this.getModel().getValue("handinstplan"));
                    //计算完利息之后，控制付息计划不可编辑的内容
                    this.setCanEditByIntState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the first returned row's primary key is used. An empty return, as when the dialog
     * closes without a choice, leaves the form unchanged. Choosing again reloads all linked fields
     * and replaces both plan grids.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if (event.getActionId().equals(SELECT_LOAN_BILL_CALLBACK)) {
            ListSelectedRowCollection data = (ListSelectedRowCollection)event.getReturnData();
            if (EmptyUtil.isNoEmpty(data)) {
                Object loanBillId = data.get(0).getPrimaryKeyValue();
                this.initByLoanBill(loanBillId);
            }
        }
    }

    /**
     * 确认框回调，确认后重新执行计算利息计划
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // showConfirmTip builds the callback id as "handInstPlan_callBackId_" plus the operate
        // key, so only the calinstplan prompt is handled here. Yes re-invokes calinstplan with
        // ispassVoid set, so beforeDoOperation skips the prompt; any other answer leaves the first
        // attempt cancelled.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        //【手工录入利息计划】确认回调事件
        switch (callBackId) {
            case "handInstPlan_callBackId_calinstplan":
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    OperateOption option = OperateOption.create();
                    option.setVariableValue("ispassVoid", "true");
                    this.getView().invokeOperation("calinstplan", option);
                }
                break;
            default:
                break;
        }
    }

    // 字段值回传前校验
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        // Runs before a posted value is written to the model, so each handler rejects a value by
        // cancelling the event and calling updateView to show the model value again. An empty
        // posted value skips every check, so clearing any of these fields is always accepted here.
        Control source = (Control) e.getSource();
        String key = source.getKey(); // 属性名
        int rowIndex = e.getRowIndex(); // 行index
        Object value = e.getValue(); // 回填属性的值
        // 字段验证
        if (EmptyUtil.isEmpty(value)) {
            return;
        }
        // key is the control key, which matches both the header date field and the grid column
        // names; rowIndex matters only for the grid columns.
        switch (key) {
            case "startintdate":
                // 字段修改后回传事件时，不可设置程序修改字段的值，不能执行setValue等，否则阻断字段值的修改
                this.startIntDateBeforePost(e, key, value);
                break;
            case "exrepaymentdate":
                this.expaymentDateBeforePost(e, key, rowIndex, value);
                break;
            case "exdrawamount":
                this.exdrawAmountBeforePost(e, key, rowIndex, value);
                break;
            case "interesdate":
                // 预估日期 格式验证与合法性验证
                this.interestBeforePost(e, rowIndex, value);
                break;
            default:
                break;
        }
    }

    /**
     * 有些值变化时，要别的计划同步修改。这里为表单数据模型中字段值变化事件
     * 期限 到期日期 影响 还款计划 与 付息计划 的预计日期
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change in the change set is read. Writes made from here go through
        // setValWithoutPropChgEvt, so recomputing term or expiry does not call this handler again.
        String propName = e.getProperty().getName();
        ChangeData changeData = e.getChangeSet()[0];
        switch (propName) {
            case "term":
                String error = checkLoanBillNotEmpty();
                if (EmptyUtil.isNoEmpty(error)) {
                    this.getView().showTipNotification(error);
                    return;
                }
                // Only a term edit derives the expiry date. callTerm then recomputes the term from
                // the two dates, so the stored term follows the expiry even after the work
                // calendar rule has shifted it.
                this.callExprieDate(); //改期限，才自动算到期日期的
                this.callTerm();
                this.updatePlanByDate();
                break;
            // A date edit derives the term from the two dates and rebuilds both plans; here the
            // loan bill check is left to updatePlanByDate.
            case "expiredate":
            case "startintdate":
                this.callTerm();
                this.updatePlanByDate();
                break;
            case "handinstplan":
                ChangeData[] changeSet = e.getChangeSet();
                this.isHandinstPlanChgEvt((Boolean) changeSet[0].getNewValue());
                break;
            // Editing any row except the last rebalances the last row so the grid total equals
            // drawamount. Editing the last row itself keeps the user's value, which
            // exdrawAmountBeforePost has already bounded.
            case "exdrawamount":
                // 本次提款金额变化，重新计算尾差
                int rowCount = this.getModel().getEntryRowCount("repayplan_entry");
                if (changeData.getRowIndex() != rowCount - 1){
                    this.calLastRowAmtVal();
                }
                break;
            // The modifier and modify time are stamped only when the new value is non-empty and
            // differs from the old one, so clearing a field or re-entering the same value leaves
            // the previous stamp.
            case "exrepaymentdate":
            case "repaymentdesc":
                if (EmptyUtil.isNoEmpty(changeData.getNewValue()) && !changeData.getNewValue().equals(changeData.getOldValue())) {
                    this.setUpdateRowInfo(changeData.getRowIndex());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 新增行后续操作
     * @param e 事件
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Defaults apply only to the two plan grids; rows reported with a negative index are
        // skipped.
        super.afterAddRow(e);

        // 新增行默认信息
        EntryProp entryProp = e.getEntryProp();
        String entryName = entryProp.getName();
        if("repayplan_entry".equals(entryName) || "interest_entry".equals(entryName)) {
            for (RowDataEntity row : e.getRowDataEntities()) {
                int index = row.getRowIndex();
                if (index >= 0) {
                    this.newScheduleEntry(index, entryName);
                }
            }
        }
    }

    /**
     * 删除行前，判断已回写的情况不能删除
     * @param e 事件
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // Checks every selected row and cancels the whole deletion if any of them is protected, so
        // a multi-row delete removes either all the chosen rows or none.
        String entryName = e.getEntryProp().getName();
        int[] rowIndexs = e.getRowIndexs();
        switch (entryName) {
            // A row with intstate "1" cancels the delete and stops the loop at once. Row 0 cannot
            // be deleted when LoanBillHelper.isYkx holds for the form entity and its intway
            // satisfies isPrePayint. That check does not return, so later rows are still examined.
            case "interest_entry":
                for (int index : rowIndexs) {
                    String payIntState = (String)this.getModel().getValue("intstate", index);
                    if ("1".equals(payIntState)) {
                        String ispayIntStatePropName = CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "intstate");
                        this.getView().showTipNotification(CfmFormResourceEnum.LoanInstPlanModifyPlugin_05.loadKDString(ispayIntStatePropName));
                        e.setCancel(true);
                        return;
                    }
                    //查询贷款单是否是一开行，是不能删除 预收息日的
                    DynamicObject loanBill = this.getModel().getDataEntity(false);
                    String intWay = (String)this.getModel().getValue("intway", index);
                    if (LoanBillHelper.isYkx(loanBill) && index == 0 && LoanBillHelper.isPrePayint(intWay)) {
                        this.getView().showTipNotification(CfmFormResourceEnum.LoanInstPlanModifyPlugin_07.loadKDString());
                        e.setCancel(true);
                    }
                }
                break;
            // Each repayment row with repaystate "1" cancels the delete; the loop does not stop,
            // so one tip is shown for each such row.
            case "repayplan_entry":
                for (int row : rowIndexs) {
                    if ("1".equals(this.getModel().getValue("repaystate", row))) {
                        String repayStatePropName = CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "repaystate");
                        this.getView().showTipNotification(CfmFormResourceEnum.RepaymentPlanModifyPlugin_9.loadKDString(repayStatePropName));
                        e.setCancel(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除行后续操作
     * @param e 事件
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // Deleting a repayment row can leave a different row last, so the remainder is recomputed
        // onto whichever row is last now; interest rows need no rebalance.
        super.afterDeleteRow(e);
        EntryProp entryProp = e.getEntryProp();
        String entryName = entryProp.getName();
        if("repayplan_entry".equals(entryName) ) {
            this.calLastRowAmtVal();
        }
    }

    //region 私有方法
    /**
     * 新增计划行携带的默认值
     * @param index 要从中新增行的索引
     * @param entryName 单据体实体标识
     */
    private void newScheduleEntry(int index, String entryName) {
        // Defaults come from a loan bill loaded fresh by getLoanBill, so a form without a linked
        // loan bill gives new rows no defaults. A repayment row gets a rebalance of the last row,
        // a modifier stamp, the loan bill's accountbank as account and the default remark. An
        // interest row gets the same account, intstate "0" and the remark. The writes bypass
        // change events, so propertyChanged does not stamp the row again.
        DynamicObject loanBill = this.getLoanBill();
        if (EmptyUtil.isEmpty(loanBill) || loanBill == null) return;
        DynamicObject accountBank = loanBill.getDynamicObject("accountbank");
        if ("repayplan_entry".equals(entryName)) {
            //计算尾差行的还款金额
            this.calLastRowAmtVal();
            // 设置修改人与修改时间
            this.setUpdateRowInfo(index);
            // 默认还款账号
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "repayaccount", accountBank, index);
            // 默认还款备注
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "repaymentdesc", this.getDefaultRemark(), index);
        }else if ("interest_entry".equals(entryName)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "intaccount", accountBank, index);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "intstate", "0", index);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "instdescription", this.getDefaultRemark(), index);
        }
    }

    /**
     * 重新计算尾差
     * 除最后一行外的本次提款金额之和与首页本次提款金额进行对比
     */
    private void calLastRowAmtVal(){
        // The last row takes drawamount minus the sum of all earlier rows. Example: drawamount
        // 1000 with rows 300 and 200 before it gives the last row 500. With a single row the sum
        // is zero, so that row gets all 1000. A last row with repaystate "1" is left as it is.
        DynamicObjectCollection repayEntry = this.getModel().getEntryEntity("repayplan_entry");
        if (repayEntry.size() > 0) {
            int lastRow = repayEntry.getRowCount() - 1;
            BigDecimal allEntryRowsAmt = BigDecimal.ZERO;
            for (int i = 0; i < repayEntry.size() - 1; i++) {
                allEntryRowsAmt = allEntryRowsAmt.add(repayEntry.get(i).getBigDecimal("exdrawamount"));
            }
            BigDecimal drawAmt = (BigDecimal) this.getModel().getValue("drawamount");
            BigDecimal remainAmt = drawAmt.subtract(allEntryRowsAmt);
            if (EmptyUtil.isNoEmpty(remainAmt) && !"1".equals(this.getModel().getValue("repaystate", lastRow))) {
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "exdrawamount", remainAmt, lastRow);
            }
        }
    }

    /**
     * 设置行的修改人与修改时间
     * 当前用户为修改人，当前时间为修改时间
     * @param rowIndex 修改行
     */
    private void setUpdateRowInfo(int rowIndex) {
        // The modifier is the current request user's id and the time comes from
        // DateUtils.getCurrentTime; both are written without change events.
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "repaymentmodifier", RequestContext.get().getCurrUserId(),rowIndex);
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), this.getModel(), "repaymentmodifytime", DateUtils.getCurrentTime(), rowIndex);
    }

    /**
     * 人工录入默认备注信息
     * @return 备注信息
     */
    private String getDefaultRemark(){
        // The same resource text serves as the default remark for new repayment rows and new
        // interest rows.
        return CfmFormResourceEnum.RepaymentPlanModifyPlugin_6.loadKDString();
    }

    /**
     * 打开贷款单列表进行选择
     */
    private void openLoanBill() {
        // 当前用户ID
        Long userPK = RequestContext.get().getCurrUserId();
        // Only loan bills whose drawtype is DRAWED or PARTPAYMENT are listed, further limited to
        // organizations the user may query. The form id decides the rest. cim_apply_loanbill lists
        // the INVEST data source filtered by creditorg, and cfm_apply_loanbill lists CFM or IFM
        // filtered by org. Any other form id gets only the drawtype filter. The filter is logged
        // before the dialog opens.
        List<String> drawTypes = Arrays.asList(DrawTypeEnum.DRAWED.getValue(), DrawTypeEnum.PARTPAYMENT.getValue());
        QFilter qFilter = new QFilter("drawtype", QCP.in, drawTypes);

        String appId = this.getView().getFormShowParameter().getAppId();
        // 授权组织范围-查询权限
        List<Long> orgIdSet = TmcOrgDataHelper.getAuthorizedBankOrgId(userPK, appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac"); //我的权限

        String billFormId = this.getView().getFormShowParameter().getFormId();
        // 投资申请共用同一个界面，以数据源区分是投资还是贷款申请
        if ("cim_apply_loanbill".equals(billFormId)) {
            // 数据来源
            qFilter.and("datasource", QCP.equals, DataSourceEnum.INVEST.getValue());
            qFilter.and(new QFilter("creditorg.id", QCP.in, orgIdSet));
        } else if ("cfm_apply_loanbill".equals(billFormId)) {
            qFilter.and("datasource", QCP.in, Arrays.asList(DataSourceEnum.CFM.getValue(), DataSourceEnum.IFM.getValue()));
            qFilter.and(new QFilter("org.id", QCP.in, orgIdSet));
        }
        ListShowParameter paramter = ShowFormHelper.createShowListForm(getOpenFormId(billFormId), false, 0, true);
        logger.info("LoanBillApplyEdit openLoanBill filter: " + qFilter);
        paramter.getListFilterParameter().getQFilters().add(qFilter);
        paramter.setCloseCallBack(new CloseCallBack(this, SELECT_LOAN_BILL_CALLBACK));
        this.getView().showForm(paramter);
    }

    /**
     * Maps the form id to the list entity to show: only cim_apply_loanbill uses
     * cim_invest_loanbill, and every other form id uses cfm_loanbill.
     */
    private String getOpenFormId(String billFormId) {
        String entity = "cfm_loanbill";
        if ("cim_apply_loanbill".equals(billFormId)) {
            entity = "cim_invest_loanbill";
        }
        return entity;
    }

    /***
     * 根据贷款单装载字段、还款计划与付息计划
     */
    private void initByLoanBill(Object loanBillId) {
        // The loan bill is loaded from cfm_loanbill, whichever form this is, with the header
        // fields and all plan lists in one query. Header fields in propList are copied without
        // change events, so the term and date handlers do not rebuild plans partway through the
        // copy. The plans are taken straight from the loaded bill afterwards.
        DynamicObject loanBill = TmcDataServiceHelper.loadSingle("cfm_loanbill", props + "," + repayPlanProps + "," + interestEntryProps + "," + interestSubEntryProps, new QFilter[]{new QFilter("id", QCP.equals, loanBillId)});
        DataEntityPropertyCollection loanContractProperties = loanBill.getDataEntityType().getProperties();
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        for (IDataEntityProperty property : loanContractProperties) {
            String prop = property.getName();
            // 1、自动填充，界面显示字段
            if(propList.contains(prop)){
                if ("workcalendar".equals(prop)) {
                    // workcalendar is a collection-valued field; the loaded collection is set
                    // through setValue rather than the event-free helper.
                    this.getModel().setValue(prop, loanBill.getDynamicObjectCollection(prop));
                } else if ("datasource".equals(prop)) {
                    // datasource is not copied from the loan bill. It is set from this form's
                    // entity name: CFM for cfm_apply_loanbill and INVEST for cim_apply_loanbill.
                    // Any other entity leaves it unchanged.
                    if ("cfm_apply_loanbill".equals(this.getModel().getDataEntityType().getName())) {
                        this.getModel().setValue(prop, DataSourceEnum.CFM.getValue());
                    } else if ("cim_apply_loanbill".equals(this.getModel().getDataEntityType().getName())) {
                        this.getModel().setValue(prop, DataSourceEnum.INVEST.getValue());
                    }
                } else {
                    TmcViewInputHelper.setValWithoutPropChgEvt(view, model, prop, loanBill.get(prop));
                }
            }
            // 2、自动填充，放款申请单与贷款单关联字段
            if (prop.equals("id")) {
                // getLoanBill, initDateEnable and setLockByRepayWay read the loanbill reference,
                // while checkLoanBillNotEmpty reads loanbillno, so both must be filled for the
                // form to act as linked.
                model.setValue("loanbill", loanBill.get("id"));
            }
        }
        model.setValue("loanbillno", loanBill.get("billno"));
        // 3、根据贷款单信息，装载还款计划,付息计划
        this.loadRepayPlan(loanBill);
        this.loadInterestPlan(loanBill);

        // These lock steps read the loanbill reference, so they must run after it is set;
        // updateView then refreshes the whole form once.
        this.initDateEnable();
        this.setLockByRepayWay();
        this.getView().updateView();
    }

    /**
     * The expiry date is the start interest date advanced by the term, then adjusted against
     * workcalendar with the product factory's loanexpireadjustrule, or with no_adjust when no
     * product factory is set. Nothing happens unless both the start date and the term are filled;
     * the result is written without change events.
     */
    protected void callExprieDate() {
        DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
        Date bizDate = (Date) this.getModel().getValue("startintdate");
        String term = (String)this.getModel().getValue("term");
        // 期限、起息日都不为空时，才根据期限计算到期日
        if (EmptyUtil.isNoEmpty(bizDate) && EmptyUtil.isNoEmpty(term)) {
            Date expireDate = TermHelper.getDateByBaseDate4ymd(term, bizDate);
            String loanExpireRule = AdjustMethodEnum.no_adjust.getValue();
            if (EmptyUtil.isNoEmpty(productFactory)) {
                loanExpireRule = productFactory.getString("loanexpireadjustrule");
            }
            expireDate = TermHelper.callAdjustSettleDate((DynamicObjectCollection) this.getModel().getValue("workcalendar"), expireDate, AdjustMethodEnum.valueOf(loanExpireRule));
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "expiredate", expireDate);
        }
    }

    /**
     * 根据到期日期+起息日计算期限
     */
    private void callTerm() {
        // The term is DateUtils.getDiff_ymd between the start interest date and the expiry date.
        // It is written without change events and overwrites any typed term once both dates are
        // set.
        Date expireDate = (Date) this.getModel().getValue("expiredate");
        Date bizDate = (Date) this.getModel().getValue("startintdate");
        // 起息日、到期日都不为空时，才根据日期计算期限
        if (EmptyUtil.isNoEmpty(bizDate) && EmptyUtil.isNoEmpty(expireDate)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", DateUtils.getDiff_ymd(bizDate, expireDate));
        }
    }

    /**
     * 根据起息日期、到期日期，联动修改还款计划，付息计划
     */
    private void updatePlanByDate() {
        // Regeneration works on a loan bill loaded fresh by getLoanBill with the form's dates
        // applied. The repayment plan is recomputed on it and loaded into the grid. The interest
        // plan is then computed from it and written back onto it before the interest grid is
        // reloaded. Without a loan bill number, only a tip is shown.
        String error = checkLoanBillNotEmpty();
        if (EmptyUtil.isNoEmpty(error)) {
            this.getView().showTipNotification(error);
            return;
        }

        // 1、取到界面的贷款单
        DynamicObject loanBill = this.getLoanBill();
        if (EmptyUtil.isEmpty(loanBill) || loanBill == null) return;
        // 2、计算还款计划与付息计划
        LoanBillRepayPlanHelper.updateLoanBillRepayPlan(loanBill, true);
        this.loadRepayPlan(loanBill);
        Pair<BigDecimal, List<IntBillExtInfo>> intBills = InterestCalcHelper.callIntPlan(loanBill);
        LoanWriteBackHelper.loanBillWriteBack(intBills, loanBill, false);
        this.loadInterestPlan(loanBill);
        // 3、已付息的行不可编辑,只针对于利息计划
        this.setCanEditByIntState();
        // 4、已还款的行不可编辑，只针对于还款计划
        this.setCanEditByRepayState();
        // The tip names both plans with wording chosen by form entity through getRepayMsg and
        // getIntMsg.
        this.getView().showTipNotification(ResManager.loadKDString("起息日期或到期日期或期限变更，系统会自动更新%1$s计划和%2$s计划。", "LoanBillApplyEdit_01", "tmc-cfm-formplugin", new Object[] {this.getRepayMsg(), this.getIntMsg()}));
    }

    /**
     * cfm_apply_loanbill gets the repayment wording; every other entity gets the
     * principal-recovery wording.
     */
    private String getRepayMsg() {
        if ("cfm_apply_loanbill".equals(this.getModel().getDataEntityType().getName())) {
            return ResManager.loadKDString("还款", "LoanBillApplyEdit_02", "tmc-cfm-formplugin", new Object[0]);
        }
        return ResManager.loadKDString("本金收回", "LoanBillApplyEdit_03", "tmc-cfm-formplugin", new Object[0]);
    }

    /**
     * Same rule for the interest wording: payment wording for cfm_apply_loanbill, receipt wording
     * for any other entity.
     */
    private String getIntMsg() {
        if ("cfm_apply_loanbill".equals(this.getModel().getDataEntityType().getName())) {
            return ResManager.loadKDString("付息", "LoanBillApplyEdit_04", "tmc-cfm-formplugin", new Object[0]);
        }
        return ResManager.loadKDString("收息", "LoanBillApplyEdit_05", "tmc-cfm-formplugin", new Object[0]);
    }

    /**
     * 1.根据预计还款日期排序
     * 2.本次应还）-（登记本次已还）=（未还）
     * 3.根据前两步结果修改还款计划的序号
     */
    private void updatePlanEntry() {
        // Rows are sorted in place on the model's entry collection, ascending by exrepaymentdate
        // with empty dates last. updateEntryCache and updateView then push the new order to the
        // model cache and the grid.
        DynamicObjectCollection repayplanEntryDC = this.getModel().getEntryEntity("repayplan_entry");
        // 1.根据预计还款日期排序
        Collections.sort(repayplanEntryDC, Comparator.comparing(o -> o.getDate("exrepaymentdate"), Comparator.nullsLast(Comparator.naturalOrder())));

        // 2.本次应还）-（登记本次已还）=（未还）
        for (int i = 0; i <= repayplanEntryDC.size() - 1; i++) {
            // Each row's unpaid amount is exdrawamount minus erepayamount; for example, 500 due
            // with 200 repaid gives 300. seq becomes the row's 1-based position after sorting.
            DynamicObject repayplanEntry = repayplanEntryDC.get(i);
            BigDecimal exdrawAmount = repayplanEntry.getBigDecimal("exdrawamount");
            BigDecimal erepayAmount = repayplanEntry.getBigDecimal("erepayamount");
            repayplanEntry.set("enotrepayamount", exdrawAmount.subtract(erepayAmount));
            // 3.根据前两步结果修改还款计划的序号
            repayplanEntry.set("seq", i + 1);
        }
        this.getModel().updateEntryCache(repayplanEntryDC);
        this.getView().updateView("repayplan_entry");

        /* -----------------------------------------付息计划----------------------------------*/
        DynamicObjectCollection instplanEntryDC = this.getModel().getEntryEntity("interest_entry");
        // 1.根据付息日期排序
        Collections.sort(instplanEntryDC, Comparator.comparing(o -> o.getDate("interesdate"), Comparator.nullsLast(Comparator.naturalOrder())));

        // 2.根据排序结果修改序号
        for (int i = 0; i <= instplanEntryDC.size() - 1; i++) {
            // Interest rows are sorted by interesdate with empty dates last. Both seq and
            // interestseq are set to the 1-based sorted position, so any interestseq loaded from
            // the loan bill is replaced.
            instplanEntryDC.get(i).set("seq", i + 1);
            instplanEntryDC.get(i).set("interestseq", i + 1);
        }
        this.getModel().updateEntryCache(instplanEntryDC);
        this.getView().updateView("interest_entry");
    }

    /**
     * 装载还款计划
     *
     * @param loanBill 贷款单
     */
    private void loadRepayPlan(DynamicObject loanBill) {
        //先删除，再装载
        this.getModel().deleteEntryData("repayplan_entry");
        // The grid is always cleared first, so a loan bill without repayment rows leaves the grid
        // empty. Rows are added in one batch, with repayaccount passed as its primary key and the
        // modifier resolved through getModifier.
        DynamicObjectCollection repayPlans = loanBill.getDynamicObjectCollection("repayplan_entry");
        if (EmptyUtil.isNoEmpty(repayPlans)) {
            // 批量加载分录
            TableValueSetter vs = new TableValueSetter();
            vs.addField("exrepaymentdate");
            vs.addField("exdrawamount");
            vs.addField("erepayamount");
            vs.addField("enotrepayamount");
            vs.addField("repaystate");
            vs.addField("repaymentdesc");
            vs.addField("repayaccount");
            vs.addField("repaymentmodifier");
            vs.addField("repaymentmodifytime");
            for (DynamicObject repayPlan : repayPlans) {
                // Values in each row follow the exact order of the addField calls above, so the
                // two lists have to change together.
                vs.addRow(new Object[]{
                        repayPlan.get("exrepaymentdate"),
                        repayPlan.get("exdrawamount"),
                        repayPlan.get("erepayamount"),
                        repayPlan.get("enotrepayamount"),
                        repayPlan.getString("repaystate"),
                        repayPlan.get("repaymentdesc"),
                        EmptyUtil.isEmpty(repayPlan.get("repayaccount")) ? null : repayPlan.getDynamicObject("repayaccount").getPkValue(),
                        this.getModifier(repayPlan),
                        repayPlan.get("repaymentmodifytime")});
            }
            // The batch insert runs between beginInit and endInit, the model's initialization
            // mode, and the grid is redrawn afterwards.
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            model.beginInit();
            model.batchCreateNewEntryRow("repayplan_entry", vs);
            model.endInit();
            this.getView().updateView("repayplan_entry");
        }
    }

    // 获取类型基础资料的真正pk id
    private Long getModifier(DynamicObject repayPlan) {
        // The modifier may arrive as a record, whose id is returned, or already as a Long id; an
        // empty value or any other type yields null.
        Object modifier = repayPlan.get("repaymentmodifier");
        if (EmptyUtil.isEmpty(modifier)) return null;
        if (modifier instanceof DynamicObject) {
            return ((DynamicObject) modifier).getLong("id");
        } else if (modifier instanceof Long) {
            return (Long) modifier;
        }
        return null;
    }

    /**
     * 装载付息计划
     * @param loanBill 贷款单
     */
    private void loadInterestPlan(DynamicObject loanBill) {
        // 先删除，再装载
        this.getModel().deleteEntryData("interest_entry");
        // Same clear-then-batch-load as loadRepayPlan. A loan bill without interest rows leaves
        // the grid empty, and intaccount is passed as its primary key.
        DynamicObjectCollection intPlans = loanBill.getDynamicObjectCollection("interest_entry");
        if (EmptyUtil.isNoEmpty(intPlans)) {
            // 批量加载分录
            TableValueSetter vs = new TableValueSetter();
            vs.addField("intway");
            vs.addField("interestseq");
            vs.addField("intstartdate");
            vs.addField("intenddate");
            vs.addField("interesdate");
            vs.addField("interestcalamount");
            vs.addField("intstate");
            vs.addField("instdescription");
            vs.addField("intaccount");
            for (DynamicObject intPlan : intPlans) {
                vs.addRow(new Object[]{
                        intPlan.get("intway"),
                        intPlan.get("interestseq"),
                        intPlan.get("intstartdate"),
                        intPlan.get("intenddate"),
                        intPlan.get("interesdate"),
                        intPlan.get("interestcalamount"),
                        intPlan.get("intstate"),
                        intPlan.get("instdescription"),
                        EmptyUtil.isEmpty(intPlan.get("intaccount")) ? null : intPlan.getDynamicObject("intaccount").getPkValue()});
            }
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            model.beginInit();
            model.batchCreateNewEntryRow("interest_entry", vs);
            model.endInit();
            this.getView().updateView("interest_entry");
        }
    }

    /**
     * Without a loan bill number there is no contract to compare against, so the edit is refused
     * before the date is parsed.
     */
    private void startIntDateBeforePost(BeforeFieldPostBackEvent e, String key, Object value) {
        String error = checkLoanBillNotEmpty();
        if (EmptyUtil.isNoEmpty(error)) {
            e.setCancel(true);
            this.getView().showTipNotification(error);
            this.getView().updateView(key);
            return;
        }
        // The posted text is parsed with the control's own format. The date must lie in the
        // half-open range from the contract startdate up to but excluding its enddate. A date
        // equal to the contract start is accepted; one equal to the contract end is rejected.
        String fmtStr = ((DateEdit)this.getControl("startintdate")).getFormatString();
        Date startIntDate = DateUtils.stringToDate(value.toString(), fmtStr);
        // 起息日期须大于等于合同开始日期，小于合同结束日期
        DynamicObject contractBill = (DynamicObject)this.getModel().getValue("loancontractbill");
        Date startDate = contractBill.getDate("startdate");
        Date endDate = contractBill.getDate("enddate");
        if (startIntDate.compareTo(startDate) < 0 || startIntDate.compareTo(endDate) >= 0) {
            e.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("起息日期必须大于等于合同开始日期，小于合同结束日期。", "LoanBillApplyEdit_06", "tmc-cfm-formplugin", new Object[0]));
            this.getView().updateView(key);
        }
    }

    /**
     * The expected repayment date must be strictly later than the latest date among rows already
     * marked repaystate "1"; with none marked, any date passes. Example: if the latest repaid row
     * is on day D, posting D is rejected and D plus one day is accepted.
     */
    private void expaymentDateBeforePost(BeforeFieldPostBackEvent e, String key, int rowIndex, Object value) {
        String fmtStr = ((DateEdit)this.getControl("exrepaymentdate")).getFormatString();
        Date repaymentDate = DateUtils.stringToDate(value.toString(), fmtStr);
        //预计日期不能早于或等于已还日期
        Date maxYetDoRepayDate = this.getMaxYetDoRepayDate();
        if (EmptyUtil.isNoEmpty(maxYetDoRepayDate) && repaymentDate.compareTo(maxYetDoRepayDate) <= 0) {
            e.setCancel(true);
            String repayDatePropName = CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), "exrepaymentdate");
            this.getView().showTipNotification(CfmFormResourceEnum.RepaymentPlanModifyPlugin_7.loadKDString(
                    repayDatePropName, repayDatePropName, DateUtils.formatString(maxYetDoRepayDate, "yyyy-MM-dd")));
            this.getView().updateView(key, rowIndex);
        }
    }

    /**
     * Takes the greatest non-empty exrepaymentdate among rows with repaystate "1", or null when
     * there is no such row.
     */
    private Date getMaxYetDoRepayDate(){
        DynamicObjectCollection repayEntry = this.getModel().getEntryEntity("repayplan_entry");
        return repayEntry.stream().filter((o) -> (EmptyUtil.isNoEmpty(o.getDate("exrepaymentdate"))))
                .filter((o) -> ("1".equals(o.getString("repaystate"))))
                .map((o) -> o.getDate("exrepaymentdate"))
                .max(Comparator.comparing((o) -> o)).orElse(null);
    }

    /**
     * 根据还款方式控制还款计划、付息计划及相关按钮是否可编辑
     */
    private void setLockByRepayWay(){
        // Reads repaymentway from the linked loanbill reference. When RepaymentWayEnum.isHbfx
        // holds, both plan grids and their buttons are disabled. The manual interest buttons are
        // enabled only when the plans are not locked and handinstplan is on.
        DynamicObject loanBill = (DynamicObject)this.getModel().getValue("loanbill");
        if (EmptyUtil.isEmpty(loanBill)) {
            return;
        }
        // 按还款方式判断是否锁定计划
        boolean isNeedLock = RepaymentWayEnum.isHbfx(loanBill.getString("repaymentway"));
        this.getView().setEnable(!isNeedLock, new String[]{"repayplan_entry", "interest_entry", "newentryplan", "deleteentryplan", "entryimport", "handinstplan", "calinstplan"});
        boolean isHandInstPlan = (Boolean)this.getModel().getValue("handinstplan");
        this.getView().setEnable(!isNeedLock && isHandInstPlan, new String[]{"instplannewentry", "instplandeleteentry", "intplanentryimport"});
    }

    /**
     * The new row total is the grid sum, minus the edited row's old value, minus the last row's
     * value, plus the posted value; it must not exceed drawamount. Example: with drawamount 1000
     * and rows 300, 200, 500, setting the first row to 600 gives 1000−300−500+600 = 800 and is
     * accepted; propertyChanged then rebalances the last row to 200. Setting it to 900 gives 1100
     * and is rejected. When the last row is edited, the last-row term stays zero.
     */
    private void exdrawAmountBeforePost(BeforeFieldPostBackEvent e, String key, int rowIndex, Object value) {

        // 1.单据提款金额（新取）
        BigDecimal drawAmt = (BigDecimal)this.getModel().getValue("drawamount");
        // 2.还款计划本次应还（计算-新）
        BigDecimal allEntryRowsAmt = this.getAllEntryRowsAmt("exdrawamount");
        // 3.修改行原本次应还（取-旧）
        DynamicObject rowInfo = this.getModel().getEntryRowEntity("repayplan_entry", rowIndex);
        BigDecimal beforeRowAmt = rowInfo.getBigDecimal("exdrawamount");
        // 4.尾差
        DynamicObjectCollection repayEntry = this.getModel().getEntryEntity("repayplan_entry");
        BigDecimal lastRowAmt = BigDecimal.ZERO;
        if (repayEntry.size() - 1 != rowIndex){
            lastRowAmt = repayEntry.get(repayEntry.size() - 1).getBigDecimal("exdrawamount");
        }

        // （还款计划本次应还（计算-新）-修改行原本次应还（取-旧）- 尾差 +修改行变更后本次应还）> 单据提款金额 不可编辑
        BigDecimal newRowtotalAmts = (allEntryRowsAmt.subtract(beforeRowAmt).subtract(lastRowAmt)).add(new BigDecimal(value + ""));
        if (newRowtotalAmts.compareTo(drawAmt) > 0) {
            e.setCancel(true);
            String msg;
            String entityName = this.getModel().getDataEntityType().getName();
            // Message wording depends on the source: entity names starting with ifm or cim get one
            // text, a bond data source gets another, and everything else gets the default.
            if (EmptyUtil.isNoEmpty(entityName) && (entityName.startsWith("ifm") || entityName.startsWith("cim"))) {
                msg = CfmFormResourceEnum.RepaymentPlanModifyPlugin_8.loadKDString();
            } else if (DataSourceEnum.isBond((String) getModel().getValue("datasource"))) {
                msg = CfmFormResourceEnum.RepaymentPlanModifyPlugin_10.loadKDString();
            } else {
                msg = CfmFormResourceEnum.RepaymentPlanModifyPlugin_5.loadKDString();
            }
            this.getView().showTipNotification(msg);
            this.getView().updateView(key, rowIndex);
        }
    }

    // 汇总还款计划所有行的某一个字段值
    private BigDecimal getAllEntryRowsAmt(String entryField) {
        // The sum comes from the grid control, not from the model rows; exdrawAmountBeforePost
        // treats it as still holding the edited row's old value.
        EntryGrid entryGrid = (EntryGrid)this.getControl("repayplan_entry");
        return entryGrid.getSum(entryField);
    }

    /**
     * Three checks run in order, and the first failure cancels the edit. First comes the shared
     * date rule in LoanBillFormHelper. Next, the date must be strictly after the latest
     * interesdate among rows with intstate 1. Last comes checkForYkx.
     */
    private void interestBeforePost(BeforeFieldPostBackEvent e, int rowIndex, Object value) {
        String dateFormat = ((DateEdit)this.getControl("interesdate")).getFormatString();
        Date repaymentDate = DateUtils.stringToDate(value.toString(), dateFormat);

        String volidRepayDateResult = LoanBillFormHelper.getVolidRepayDateResult(this.getModel(), repaymentDate);
        if (EmptyUtil.isNoEmpty(volidRepayDateResult)) {
            showInterestDateNotification(e, rowIndex, volidRepayDateResult);
            return;
        }

        // 付息计划：计息日期不能早于或等于已付日期
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("interest_entry");
        Date maxInterestDate = entrys.stream().filter(b -> b.getInt("intstate") == 1)
            .map(b -> b.getDate("interesdate")).max(Date::compareTo).orElse(null);
        if (maxInterestDate != null && repaymentDate.compareTo(maxInterestDate) <= 0) {
            showInterestDateNotification(e, rowIndex, CfmFormResourceEnum.LoanInstPlanModifyPlugin_06.loadKDString(DateUtils.formatString(maxInterestDate, dateFormat)));
            return;
        }
        String error = checkForYkx(this.getModel(), repaymentDate);
        if (EmptyUtil.isNoEmpty(error)) {
            showInterestDateNotification(e, rowIndex, error);
        }
    }

    /**
     * Returns an empty string when the date is acceptable and a message otherwise; it applies only
     * when LoanBillHelper.isYkx holds for the form entity. The date must not be before the linked
     * loan bill's endinstdate and must be strictly after the form's expiredate. Example: with
     * expiredate E, posting E fails and E plus one day passes, provided it is not before
     * endinstdate.
     */
    public static String checkForYkx(IDataModel model, Date repaymentDate) {
        DynamicObject loanBillApply = model.getDataEntity();
        if (!LoanBillHelper.isYkx(loanBillApply)) {
            return "";
        }
        DynamicObject loanBill = loanBillApply.getDynamicObject("loanbill");
        Date endIntDate = loanBill.getDate("endinstdate");
        if (endIntDate != null && endIntDate.after(repaymentDate)) {
            return CfmFormResourceEnum.LoanInstPlanModifyPlugin_09.loadKDString(DateUtils.formatString(endIntDate, "yyyy-MM-dd"));
        }
        Date expireDate = loanBillApply.getDate("expiredate");
        if (expireDate != null && expireDate.compareTo(repaymentDate) >= 0) {
            LocaleString expireDateProp = CfmBillCommonHelper.getDisPlayPropName(model, "expiredate");
            return CfmFormResourceEnum.LoanInstPlanModifyPlugin_08.loadKDString(expireDateProp, DateUtils.formatString(expireDate, "yyyy-MM-dd"));
        }
        return "";
    }

    // 通知
    private void showInterestDateNotification(BeforeFieldPostBackEvent e, int rowIndex, String error) {
        // Shared rejection for interest date edits: cancel the post-back, show the message and
        // redraw that row's interesdate cell.
        e.setCancel(true);
        this.getView().showTipNotification(error);
        this.getView().updateView("interesdate", rowIndex);
    }

    /**
     * 手动修改利息计划触发的事件
     * @param isHand 是否手工调整利息计划
     */
    private void isHandinstPlanChgEvt(boolean isHand){
        // Only switching the flag on has an effect here. Without a loan bill number, the flag is
        // set back to false without events, and the manual interest buttons and calinstplan are
        // disabled; with one, all of them are enabled. Switching the flag off leaves the buttons
        // as they are until setLockByRepayWay runs again.
        if (isHand) {
            //校验是否已选择贷款单
            String error = checkLoanBillNotEmpty();
            if (EmptyUtil.isNoEmpty(error)) {
                this.getView().showTipNotification(error);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "handinstplan", false);
                this.getView().setEnable(false, new String[]{"instplannewentry", "instplandeleteentry", "intplanentryimport", "calinstplan"});
            }else{
                this.getView().setEnable(true, new String[]{"instplannewentry", "instplandeleteentry", "intplanentryimport", "calinstplan"});
            }
        }
    }

    /**
     * Returns null when loanbillno has a value, and otherwise a message naming that field; callers
     * treat any non-empty result as blocking. It checks loanbillno, not the loanbill reference.
     */
    private String checkLoanBillNotEmpty() {
        if (EmptyUtil.isEmpty(this.getModel().getValue("loanbillno"))) {
            LocaleString loanBillno = CfmBillCommonHelper.getDisPlayPropName(this.getModel(), "loanbillno");
            return CfmFormResourceEnum.LoanInstPlanModifyPlugin_03.loadKDString(loanBillno);
        }
        return null;
    }

    /**
     * 判断还款计划中是否存在预计还款日期为空的数据
     * @return 预计还款日期为空 true
     */
    private boolean isExRepaymentDateNull() {
        // Stops at the first repayment row without exrepaymentdate and shows an error built from
        // the data source's resource set, filled with that row's 1-based number (3 for the third
        // row).
        DynamicObjectCollection repayEntry = this.getModel().getEntryEntity("repayplan_entry");
        int size = repayEntry.size();
        for (int i = 0; i < size; i++) {
            DynamicObject repayPlan = repayEntry.get(i);
            if (EmptyUtil.isEmpty(repayPlan.getDate("exrepaymentdate"))) {
                String dataSource = (String) this.getModel().getValue("datasource");
                AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
                this.getView().showErrorNotification(String.format(bizResource.getExRepaymentDateNull(), i + 1));
                return true;
            }
        }
        return false;
    }

    /**
     * The callback id ends with the operate key passed in, giving
     * "handInstPlan_callBackId_calinstplan" for the only caller, which confirmCallBack matches.
     */
    private void showConfirmTip(String flag) {
        this.getView().showConfirm(CfmFormResourceEnum.LoanInstPlanModifyPlugin_01.loadKDString(),
                MessageBoxOptions.YesNo, new ConfirmCallBackListener(String.format("handInstPlan_callBackId_%s", flag), this));
    }

//region 手工录入利息计划单
    /**
     * 根据利息计划单录入的信息，重新计算利息
     */
    private void reCalInstPlanAndSetVal(boolean isHand) {
        // Works on a fresh loan bill from getLoanBill whose repayment and interest lists are
        // emptied and refilled with the form's current grid rows, so the calculation sees the
        // user's edits. In manual mode each interest row supplies one calculation date; otherwise
        // the standard plan calculation runs. The result is written back onto the loan bill
        // object, and only the interest grid is reloaded.
        DynamicObject loanBill = this.getLoanBill();
        if (EmptyUtil.isEmpty(loanBill) || loanBill == null) return;
        //删除原有的还款计划
        DynamicObjectCollection repayEntry = loanBill.getDynamicObjectCollection("repayplan_entry");
        repayEntry.clear();
        //重新装载录入的还款计划
        DynamicObjectCollection newRepay = this.getModel().getEntryEntity("repayplan_entry");
        repayEntry.addAll(newRepay);

        //删除原有的利息计划
        DynamicObjectCollection interestEntry = loanBill.getDynamicObjectCollection("interest_entry");
        interestEntry.clear();
        //重新装载录入的利息计划
        DynamicObjectCollection newInterest = this.getModel().getEntryEntity("interest_entry");
        interestEntry.addAll(newInterest);
        Pair<BigDecimal, List<IntBillExtInfo>> intBills = null;
        // 1. 更新利息计划
        if (isHand) {
            DynamicObjectCollection entrys = (DynamicObjectCollection)this.getModel().getValue("interest_entry");
            // A manual row without interesdate aborts the recalculation before anything is
            // computed, so the interest grid keeps its current rows.
            if (!this.checkEntrys(loanBill, entrys)) {
                return;
            }
            List<PlanCallResult> intPlanList = new ArrayList<>(entrys.size());
            for (DynamicObject entry : entrys) {
                PlanCallResult callResult = new PlanCallResult();
                // 对于预收息日，页面的计息日期是虚的，还是选到期日期去计算利息
                if (LoanBillHelper.isPrePayint(entry.getString("intway"))) {
                    callResult.setBizDate(loanBill.getDate("expiredate"));
                } else {
                    callResult.setBizDate(entry.getDate("interesdate"));
                }
                intPlanList.add(callResult);
            }
            intBills = InterestCalcHelper.callIntPlanByHand(loanBill, intPlanList);
        } else {
            // 放款申请单 走贷款单流程，调贷款的方法
            intBills = InterestCalcHelper.callIntPlan(loanBill);
        }
        LoanWriteBackHelper.loanBillWriteBack(intBills, loanBill, false);
        this.loadInterestPlan(loanBill);
    }

    /**
     * 校验收息日期(注意：已收息的收息日期，在控件中禁用了，所以如果此时收息日期为空，只会是因为新增没有填写)
     */
    private boolean checkEntrys(DynamicObject loanBill, DynamicObjectCollection instPlans) {
        // Reports the first interest row without interesdate, numbered from 1, using the message
        // set for the loan bill's data source, and returns false; it returns true when every row
        // has a date.
        int size = instPlans.size();
        for (int i = 0; i < size; i++) {
            DynamicObject rowLoanBill = instPlans.get(i);
            Date interesDate = rowLoanBill.getDate("interesdate");
            // 收息日期为空
            if (EmptyUtil.isEmpty(interesDate)) {
                AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBill.getString("datasource"));
                this.getView().showErrorNotification(String.format(bizResource.getLbPreInstDateIsNotnull(), i + 1));
                return false;
            }
        }
        return true;
    }

    /**
     * （1）起息日期、期限、到期日期设置维护条件
     */
    private void initDateEnable() {
        // The linked bill is read again by id through LoanBillDAOHelper. Start date, term and
        // expiry are locked when isvoucher is true or when any of lastrepaydate, endinstdate,
        // endpreinstdate and renewalexpiredate is set; otherwise they are enabled.
        DynamicObject loanBill = (DynamicObject)this.getModel().getValue("loanbill");
        if (EmptyUtil.isEmpty(loanBill)) {
            return;
        }
        loanBill = LoanBillDAOHelper.getLoanBillById(loanBill.getLong("id"));
        boolean isLock = loanBill.getBoolean("isvoucher")
            || EmptyUtil.isNoEmpty(loanBill.getDate("lastrepaydate"))
            || EmptyUtil.isNoEmpty(loanBill.getDate("endinstdate"))
            || EmptyUtil.isNoEmpty(loanBill.getDate("endpreinstdate"))
            || EmptyUtil.isNoEmpty(loanBill.getDate("renewalexpiredate"));
        // 锁定起息日期、期限、到期日
        this.getView().setEnable(!isLock, new String[] {"startintdate", "term", "expiredate"});
    }

    /**
     * 【已收息】不可编辑
     */
    private void setCanEditByIntState() {
        // Rows with intstate 1 get eight fields disabled. Separately, when isYkx holds for the
        // form entity and the first row's intway satisfies isPrePayint, only that row's
        // interesdate is disabled, matching the delete rule in beforeDeleteRow. This method only
        // disables fields and never re-enables a row.
        DynamicObject loanBill = this.getModel().getDataEntity(true);
        DynamicObjectCollection entrys = loanBill.getDynamicObjectCollection("interest_entry");
        int size = entrys.size();
        for (int i = 0; i < size; i++) {
            DynamicObject repayPlan = entrys.get(i);
            if (repayPlan.getInt("intstate") == 1) {
                this.getView().setEnable(Boolean.FALSE, i, new String[] {"interesdate", "interestcalamount", "instdescription", "intaccount", "intstartdate", "intenddate", "intstate", "intway"});
            }
            // 查询贷款单是否是一开行，起息日期下面的 是不能编辑 预收息日的
            if (LoanBillHelper.isYkx(loanBill) && i == 0 && LoanBillHelper.isPrePayint(repayPlan.getString("intway"))) {
                this.getView().setEnable(Boolean.FALSE, i, new String[] {"interesdate"});
            }
        }
    }

    /**
     * 【已偿还】不可编辑
     */
    private void setCanEditByRepayState() {
        // Rows with repaystate 1 get six plan fields disabled; other rows keep whatever enable
        // state they already had.
        DynamicObjectCollection repayEntry = this.getModel().getEntryEntity("repayplan_entry");
        int size = repayEntry.size();
        for (int i = 0; i < size; i++) {
            DynamicObject repayPlan = repayEntry.get(i);
            if (repayPlan.getInt("repaystate") == 1) {
                this.getView().setEnable(Boolean.FALSE, i, new String[] {"exrepaymentdate", "exdrawamount", "erepayamount", "enotrepayamount", "repayaccount", "repaymentdesc"});
            }
        }
    }

    //endregion
    /**
     * 获取贷款单的动态对象，并将界面的起息日与到期日写入贷款单的动态对象中
     * @return cfm_loanbill
     */
    private DynamicObject getLoanBill() {
        // 关联的贷款单
        DynamicObject loanBill = (DynamicObject)this.getModel().getValue("loanbill");
        // Returns null when no loan bill is linked. Otherwise the whole cfm_loanbill is loaded
        // fresh on every call, with no field list. The form's start interest and expiry dates are
        // written onto it only when both are set, so a half-filled pair leaves the loaded dates in
        // place.
        if (EmptyUtil.isEmpty(loanBill) || loanBill == null) {
            return null;
        }

        loanBill = TmcDataServiceHelper.loadSingle("cfm_loanbill", new QFilter[]{new QFilter("id", QCP.equals, loanBill.getPkValue())});
        Date startIntDate = (Date) this.getModel().getValue("startintdate");
        Date expireDate = (Date) this.getModel().getValue("expiredate");
        if (EmptyUtil.isNoEmpty(startIntDate) && EmptyUtil.isNoEmpty(expireDate)) {
            loanBill.set("startintdate", startIntDate);
            loanBill.set("expiredate", expireDate);
        }
        return loanBill;
    }
//endregion
}

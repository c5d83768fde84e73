/*
 * Fills a loan-drawing application form from a chosen loan contract and keeps its lookups and
 * repayment settings consistent. The form can be hosted under several form ids (cfm, cim, ifm and
 * fl contract apply). Clicking the contract number opens a contract list filtered by hosting form
 * id, audit status, executing contract status and the user's permitted orgs. Its close callback
 * clears earlier copied values and calls initByLoanContract, which copies the header fields named
 * in propList plus the bank syndicate, project and guarantee entries. Repayment way changes adjust
 * must-input fields and the interest settle mode, and bank account lookups are blocked until a
 * contract is chosen, then filtered by company, account status and creditor type.
 */
package kd.tmc.cfm.formplugin.contractapply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.ContractStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 贷款申请单-表单插件
 */
public class ContractApplyEdit extends AbstractBasePlugIn implements BeforeF7SelectListener {

    /**
     * Columns read from gm_guaranteeuse by queryContractBillEditableRatio: the guarantee contract,
     * its ratio and the source bill id that both the grouping and the per-bill filter key on.
     */
    private static final String[] GCProps = {"gcontract", "gratio", "gsrcbillid"};

    /**
     * Names of header fields that initByLoanContract copies from the contract and clear resets to
     * null. A contract property is copied only if its name is listed here, so a field shared with
     * the contract needs an entry here to be filled or cleared.
     */
    private static final List<String> propList = new ArrayList<>(44);

    /**
     * Action id that ties the contract list opened in click to the matching branch in
     * closedCallBack.
     */
    public static final String SELECT_CONTRACT_BILL_CALLBACK = "selectContractBillCallBack";
    /**
     * Bill status field name used as the base condition of the contract list filter.
     */
    public static final String STATUS = "status";
    /**
     * List form ids opened by getF7TypeFilter, one for each hosting form id it recognises.
     */
    public static final String CFM_LOANCONTRACTBILL_F7 = "cfm_loancontractbill_f7";
    public static final String CIM_LOANCONTRACTBILL_F7 = "cim_loancontractbill_f7";
    public static final String IFM_LOANCONTRACTBILL_F7 = "ifm_loancontractbill_f7";
    public static final String FL_LEASECONTRACTBILL_F7 = "fl_leasecontractbill_f7";

    static {
        // Runs once at class load. The list is static and shared by every form instance, and the
        // shown code only reads it after this block.
        propList.add("registorg");
        propList.add("org");
        propList.add("lenderapplyno");
        propList.add("loantype");
        propList.add("finproduct");
        propList.add("productfactory");
        propList.add("textcreditor");
        propList.add("contractno");
        propList.add("contractname");
        propList.add("bizdate");
        propList.add("startdate");
        propList.add("term");
        propList.add("enddate");
        propList.add("creditortype");
        propList.add("currency");
        propList.add("amount");
        propList.add("drawway");
        propList.add("loanuse");
        propList.add("accountbank");
        propList.add("loaneracctbank");
        propList.add("guarantee");
        propList.add("region");
        propList.add("confirmdescription");
        propList.add("description");
        propList.add("creditor");
        propList.add("creditorg");
        propList.add("debtor");
        propList.add("settlecenter");
        propList.add("iscallint");
        propList.add("interesttype");
        propList.add("referencerate");
        propList.add("ratesign");//基准利率符号
        propList.add("ratefloatpoint");//浮动点数
        propList.add("rateadjuststyle");//利率调整方式
        propList.add("rateadjustcycle");//利率调整周期
        propList.add("rateadjustcycletype");//周期单位
        propList.add("rateadjustdate");//利率调整日
        propList.add("interestrate");
        propList.add("floatingratio");
        propList.add("repaymentway");
        propList.add("settleintmode");
        propList.add("basis");//天数基准
        propList.add("stageplan");
        propList.add("interestsettledplan");
        propList.add("islimitclause");
        propList.add("limitclauseexplain");
        propList.add("otherexplain");
        propList.add("drawamount");
        propList.add("notrepayamount");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The contract number is a text field, so a click on it, not an F7 event, opens the
        // contract list through click(). Both bank account fields send their lookups to
        // beforeF7Select.
        TextEdit loanContractTextF7 = this.getControl("contractbillno");
        BasedataEdit accountBankControl = this.getControl("accountbank");
        BasedataEdit loanerAcctBank = this.getControl("loaneracctbank");
        loanContractTextF7.addClickListener(this);
        accountBankControl.addBeforeF7SelectListener(this);
        // Under ifm_contract_apply the loaner account field gets no listener, so its lookup there
        // skips accountBankF7Evt entirely.
        if (!"ifm_contract_apply".equals(getView().getFormShowParameter().getFormId()))
            loanerAcctBank.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // When the form is opened with a loancontractbill custom parameter, the new bill is
        // prefilled the same way as a pick from the list. clear is not called first because the
        // data is new.
        Object loanContractBillId = getView().getFormShowParameter().getCustomParam("loancontractbill");
        if (EmptyUtil.isNoEmpty(loanContractBillId))
            initByLoanContract(loanContractBillId);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after every bind, so the repayment way options are set up for both new and loaded
        // bills.
        initRepaymentWay();
    }

    /**
     * If the current value passes RepaymentWayEnum.isHbfx, the field is locked so that value
     * stays. Otherwise the combo options are replaced by exactly the five listed ways, each
     * captioned with its enum name, and a stored value outside those five is no longer offered.
     */
    private void initRepaymentWay() {
        String repayment = (String) this.getModel().getValue("repaymentway");
        if (RepaymentWayEnum.isHbfx(repayment)) {
            this.getView().setEnable(false, "repaymentway");
        } else {
            // 限定可选的还款方式
            ComboEdit repaymentWay = this.getControl("repaymentway");
            List<RepaymentWayEnum> wayEnums = Arrays.asList(RepaymentWayEnum.bqhblsbq, RepaymentWayEnum.dqhblsbq, RepaymentWayEnum.bqhbdqhx, RepaymentWayEnum.dqhbdqhx, RepaymentWayEnum.zdyhk);
            List<ComboItem> comboItems = new ArrayList<>(wayEnums.size());
            for (RepaymentWayEnum wayEnum : wayEnums) {
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(wayEnum.getName()));
                item.setValue(wayEnum.getValue());
                comboItems.add(item);
            }
            repaymentWay.setComboItems(comboItems);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // On submit, the view's form id and the entity name are passed as operation option
        // variables named formId and op_from_edit_form. Every other operation passes through
        // unchanged.
        FormOperate op = (FormOperate) args.getSource();
        String opKey = op.getOperateKey();
        switch (opKey) {
            case "submit":
                op.getOption().setVariableValue("formId", ((FormView) getView()).getFormId());
                op.getOption().setVariableValue("op_from_edit_form", getView().getModel().getDataEntityType().getName());
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // Only the first entry of the change set is read.
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (propertyName) {
            case "contractbillno":
                // Emptying the contract number wipes every copied header field and entry, and
                // resets org to the current org, as if no contract had been chosen.
                if (EmptyUtil.isEmpty(newValue)) {
                    clear();
                }
                break;
            case "repaymentway":
                repaymentWayOnChanged((String) newValue);
                break;
            default:
                break;
        }
    }

    /**
     * Traced by value: isDqhbdqhx makes both stageplan and interestsettledplan required and sets
     * gdpljx. isHbfx and isDqhblsbq make only stageplan required and set lsbq. isBqhbdqhx makes
     * only interestsettledplan required and sets gdpljx. Any other value sets lsbq. This method
     * only registers fields as required and never unregisters them, so a requirement added by an
     * earlier choice stays after switching.
     */
    private void repaymentWayOnChanged(String repaymentWay) {
        // 按还款方式设置必录字段和利息结算方式
        if (RepaymentWayEnum.isHbfx(repaymentWay) || RepaymentWayEnum.isDqhbdqhx(repaymentWay) || RepaymentWayEnum.isDqhblsbq(repaymentWay))
            TmcViewInputHelper.registerMustInput(this.getView(), new String[]{"stageplan"});
        if (RepaymentWayEnum.isBqhbdqhx(repaymentWay) || RepaymentWayEnum.isDqhbdqhx(repaymentWay)) {
            TmcViewInputHelper.registerMustInput(this.getView(), new String[]{"interestsettledplan"});
            this.getModel().setValue("settleintmode", SettleIntModeEnum.gdpljx.getValue());
        } else {
            this.getModel().setValue("settleintmode", SettleIntModeEnum.lsbq.getValue());
        }
    }

    /**
     * Chooses the list form and a fixed filter for the hosting form id. Any other form id returns
     * null, and click then opens nothing.
     */
    protected ListShowParameter getF7TypeFilter() {
        String formId = this.getView().getFormShowParameter().getFormId();
        ListShowParameter showParameter;
        if ("cfm_contract_apply".equals(formId)) {
            showParameter = ShowFormHelper.createShowListForm(CFM_LOANCONTRACTBILL_F7, false);
            // cfm form: filters on org or a non-invest data source, and excludes bond loan type
            // and the FL data source.
            QFilter filter = new QFilter("org", ">", 0L)
                    .or(new QFilter("datasource", "!=", DataSourceEnum.INVEST.getValue()))
                    .and(new QFilter("loantype", "!=", BizTypeEnum.BOND.getValue()))
                    .and(new QFilter("datasource", "!=", DataSourceEnum.FL.getValue()));
            showParameter.getListFilterParameter().getQFilters().add(filter);
        } else if ("cim_contract_apply".equals(formId)) {
            showParameter = ShowFormHelper.createShowListForm(CIM_LOANCONTRACTBILL_F7, false);
            // cim form: filters on creditor org or the invest data source, excludes
            // settlement-center creditors, and keeps only entrust and EC loan types.
            QFilter filter = new QFilter("creditorg", ">", 0L)
                    .or(new QFilter("datasource", "=", DataSourceEnum.INVEST.getValue()))
                    .and(new QFilter("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue()))
                    .and(new QFilter("loantype", "in", new String[]{BizTypeEnum.ENTRUST.getValue(), BizTypeEnum.EC.getValue()}));
            showParameter.getListFilterParameter().getQFilters().add(filter);
        } else if ("ifm_contract_apply".equals(formId)) {
            showParameter = ShowFormHelper.createShowListForm(IFM_LOANCONTRACTBILL_F7, false);
            // ifm form: filters on org or a non-invest data source, and keeps only
            // settlement-center creditors.
            QFilter filter = new QFilter("org", ">", 0L)
                    .or(new QFilter("datasource", "!=", DataSourceEnum.INVEST.getValue()))
                    .and(new QFilter("creditortype", "=", CreditorTypeEnum.SETTLECENTER.getValue()));
            showParameter.getListFilterParameter().getQFilters().add(filter);
        } else if ("fl_contract_apply".equals(formId)) {
            showParameter = ShowFormHelper.createShowListForm(FL_LEASECONTRACTBILL_F7, false);
            // fl form: requires an executing contract status and the FL data source.
            QFilter filter = new QFilter("org", ">", 0L)
                    .and("contractstatus", "=", ContractStatusEnum.EXECUTING.getValue())
                    .and(new QFilter("datasource", "=", DataSourceEnum.FL.getValue()));
            showParameter.getListFilterParameter().getQFilters().add(filter);
        } else {
            return null;
        }
        return showParameter;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Control) {
            String key = ((Control) evt.getSource()).getKey();
            switch (key) {
                case "contractbillno":
                    ListShowParameter showParameter = getF7TypeFilter();
                    if (null == showParameter)
                        return;
                    // 放款申请只能引用审核状态且合同状态为执行中的合同
                    QFilter qFilter = new QFilter(STATUS, "=", BillStatusEnum.AUDIT.getValue());
                    showParameter.setCloseCallBack(new CloseCallBack(this, SELECT_CONTRACT_BILL_CALLBACK));
                    //使用权限
                    HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "08", this.getView().getFormShowParameter().getAppId(), this.getModel().getDataEntityType().getName(), "47156aff000000ac");
                    if (result != null && !result.hasAllOrgPerm()) {
                        qFilter.and("org", "in", result.getHasPermOrgs());
                    }
                    qFilter.and("contractstatus", "=", ContractStatusEnum.EXECUTING.getValue());
                    // For a bill that is already saved, the contract stored on it is OR-ed back
                    // in, so it can still be listed after leaving executing status. The lookup
                    // always reads cfm_contract_apply, whatever the hosting form id.
                    if (EmptyUtil.isNoEmpty(this.getModel().getValue("id"))) {
                        DynamicObject originalObj = QueryServiceHelper.queryOne("cfm_contract_apply", "loancontractbill", new QFilter[]{new QFilter("id", "=", this.getModel().getValue("id"))});
                        qFilter.or("id", "=", originalObj.get("loancontractbill"));

                    }
                    // Added to the list's filters next to the form-specific filter from
                    // getF7TypeFilter. The need_status_filter custom parameter is also passed to
                    // the list form as 1.
                    showParameter.getListFilterParameter().getQFilters().add(qFilter);
                    showParameter.setCustomParam("need_status_filter", 1);
                    this.getView().showForm(showParameter);
                    break;
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        if (event.getActionId().equals(SELECT_CONTRACT_BILL_CALLBACK)) {
            // clear runs before the returned rows are checked, so a close that returns no
            // selection still empties the values copied earlier.
            clear();//清除动态属性字段值
            ListSelectedRowCollection data = (ListSelectedRowCollection) event.getReturnData();
            if (EmptyUtil.isNoEmpty(data)) {
                // Only the first selected row is used, even if several are returned.
                Object loanContractBillId = data.get(0).getPrimaryKeyValue();
                initByLoanContract(loanContractBillId);
            }
        }
    }

    //贷款合同带入属性值和分录
    private void initByLoanContract(Object loanContractBillId) {

        // 加载贷款合同数据
        DynamicObject loanContractBill;
        // The ifm form loads from ifm_loancontractbill. Every other hosting form, including cim
        // and fl, loads from cfm_loancontractbill.
        if ("ifm_contract_apply".equals(getView().getFormShowParameter().getFormId())) {
            loanContractBill = BusinessDataServiceHelper.loadSingle(loanContractBillId, "ifm_loancontractbill");
        } else {
            loanContractBill = BusinessDataServiceHelper.loadSingle(loanContractBillId, "cfm_loancontractbill");
        }
        // Walks the contract's own properties and copies only those named in propList. A listed
        // name that the contract entity lacks is simply skipped.
        DataEntityPropertyCollection loanContractProperties = loanContractBill.getDataEntityType().getProperties();
        for (IDataEntityProperty property : loanContractProperties) {
            //属性过滤
            String prop = property.getName();
            if (!propList.contains(prop)) continue;
            this.getModel().setValue(prop, loanContractBill.get(prop));
        }
        // Entries are copied after the header fields because copyGuaranteeEntry reads amount,
        // currency and org from the model, and those come from the header copy.
        this.copyBankSyndicateEntry(loanContractBill);
        this.copyProjectEntry(loanContractBill);
        this.copyGuaranteeEntry(loanContractBill);
        // Stores the contract's bill number for display and the whole contract object in the
        // reference field that clear later nulls.
        this.getModel().setValue("contractbillno", loanContractBill.get("billno"));
        this.getModel().setValue("loancontractbill", loanContractBill);

    }

    //清除贷款合同带入的属性
    private void clear() {
        // org is in propList, so it is nulled here and then restored to the request's current org
        // id near the end.
        for (String prop : propList) {
            this.getModel().setValue(prop, null);
        }
        // Removes every row of the three entries the copy methods append to. Without this, a
        // second pick would add duplicate rows.
        this.getModel().deleteEntryData("project_entry");
        this.getModel().deleteEntryData("entry_gcontract");
        this.getModel().deleteEntryData("banksyndicate_entry");
        this.getModel().setValue("org", RequestContext.get().getOrgId());
        this.getModel().setValue("loancontractbill", null);

    }

    /**
     * 复制担保合同
     *
     * @param loanContractBill
     */
    private void copyGuaranteeEntry(DynamicObject loanContractBill) {
        // Reads the guarantee-use rows whose source bill is this contract, in id order. The
        // guarantee contract's amount, currency and credit-guarantee flag are fetched through
        // references in the same query.
        DynamicObjectCollection guaranteeUseBills = QueryServiceHelper.query("gm_guaranteeuse", String.join(",", new String[]{"gcomment", "gcontract", "gamount", "gcontract.amount", "gcontract.currency", "gratio", "gexchrate", "gcontract.guaranteevarieties.creditguarantee as creditguarantee"}), new QFilter("gsrcbillid", "=", loanContractBill.getPkValue()).toArray(), "id");
        for (DynamicObject guaranteeEntryRow : guaranteeUseBills) {
            int index = this.getModel().createNewEntryRow("entry_gcontract");
            this.getModel().setValue("gcontract", guaranteeEntryRow.get("gcontract"), index);
            this.getModel().setValue("gcreditguarantee", guaranteeEntryRow.get("creditguarantee"), index);
            // The application amount is read from the header each time, so it must already hold
            // the copied contract amount.
            BigDecimal amount = (BigDecimal) this.getModel().getValue("amount");
            this.getModel().setValue("gratio", guaranteeEntryRow.get("gratio"), index);
            // gamount is the amount times gratio divided by 100. For example, an amount of 500000
            // with gratio 40 gives 200000.
            this.getModel().setValue("gamount", amount.multiply(guaranteeEntryRow.getBigDecimal("gratio")).divide(Constants.ONE_HUNDRED), index);
            this.getModel().setValue("gcontractamount", guaranteeEntryRow.get("gcontract.amount"), index);
            this.getModel().setValue("gcontractcurrency", guaranteeEntryRow.get("gcontract.currency"), index);
            //担保合同币别与申请单币别不一致时取当日汇率
            BigDecimal rate;
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            // When the application currency is set and differs from the guarantee contract
            // currency, the rate comes from TmcBusinessBaseHelper for the org's id on today's
            // date. In every other case, including no currency set, the rate is 1.
            if (currency != null && guaranteeEntryRow.getLong("gcontract.currency") != currency.getLong("id")) {
                DynamicObject company = (DynamicObject) this.getModel().getValue("org");
                rate = TmcBusinessBaseHelper.getExchangeRate(currency.getLong("id"), guaranteeEntryRow.getLong("gcontract.currency"), company.getLong("id"), DateUtils.getCurrentDate());
            } else {
                rate = BigDecimal.ONE;
            }
            this.getModel().setValue("gexchrate", rate, index);
            this.getModel().setValue("gcomment", guaranteeEntryRow.get("gcomment"), index);
            // compareTo is used rather than equals, so a ratio of 0 or 0.00 both give C, and any
            // other ratio gives A.
            this.getModel().setValue("gstatus", guaranteeEntryRow.getBigDecimal("gratio").compareTo(BigDecimal.ZERO) == 0 ? "C" : "A", index);
        }
    }

    /**
     * Appends one project row per contract row, copying the project and its description. Existing
     * rows are kept, which is why clear runs first.
     */
    private void copyProjectEntry(DynamicObject loanContractBill) {
        for (DynamicObject projectEntryRow : loanContractBill.getDynamicObjectCollection("project_entry")) {
            int index = this.getModel().createNewEntryRow("project_entry");
            this.getModel().setValue("e_project", projectEntryRow.get("e_project"), index);
            this.getModel().setValue("e_projdescription", projectEntryRow.get("e_projdescription"), index);
        }
    }

    /**
     * Appends one row per syndicate member with its role, bank, share amount and description, in
     * the contract's row order.
     */
    private void copyBankSyndicateEntry(DynamicObject loanContractBill) {
        for (DynamicObject bankSyndicateEntryRow : loanContractBill.getDynamicObjectCollection("banksyndicate_entry")) {
            int index = this.getModel().createNewEntryRow("banksyndicate_entry");
            this.getModel().setValue("e_bankrole", bankSyndicateEntryRow.get("e_bankrole"), index);
            this.getModel().setValue("e_bank", bankSyndicateEntryRow.get("e_bank"), index);
            this.getModel().setValue("e_shareamount", bankSyndicateEntryRow.get("e_shareamount"), index);
            this.getModel().setValue("e_bankdescription", bankSyndicateEntryRow.get("e_bankdescription"), index);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Only the two bank account fields are handled; every other lookup passes through
        // untouched.
        String key = e.getProperty().getName();
        switch (key) {
            case "accountbank":
            case "loaneracctbank":
                accountBankF7Evt(e);
                break;
            default:
                break;
        }
    }

    /**
     * 账户过滤
     */
    private void accountBankF7Evt(BeforeF7SelectEvent evt) {
        // Cancels the lookup with a tip while no contract is chosen, because the filter below
        // depends on creditortype, currency and org, which come from the contract.
        if (EmptyUtil.isEmpty(getModel().getValue("contractbillno"))) {
            evt.setCancel(true);
            this.getView().showTipNotification(String.format(ResManager.loadKDString("请先选择合同。", "ContractApplyEdit_3", "tmc-cfm-formplugin", new Object[0])));
            return;
        }
        String entityType = this.getModel().getDataEntityType().getName();
        //部分表单的账户字段不过滤
        if (!isFilter(entityType, evt))
            return;
        // The company whose accounts are listed comes from getCompany and depends on the hosting
        // entity.
        QFilter accQF = getBankAcctFilter(getCompany(entityType));
        String creditorType = (String) this.getModel().getValue("creditortype");
        //债权人为结算中心时按账户分类I和币别过滤
        if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
            accQF.and(new QFilter("acctclassify", "=", "I"));
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            accQF.and(new QFilter("currency.fbasedataid", "=", currency.getPkValue()));
        } else {
            accQF.and(new QFilter("acctclassify", "!=", "I"));
        }
        // The lookup's show parameter is cast to a list parameter so the filter can be appended to
        // the list's filters.
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        sp.getListFilterParameter().getQFilters().add(accQF);
    }

    private DynamicObject getCompany(String entityType) {
        // The cim form takes accounts from the creditor org field. Every other entity uses its
        // declared main org field.
        String mainOrg;
        if ("cim_contract_apply".equals(entityType)) {
            mainOrg = "creditorg";
        } else {
            mainOrg = this.getModel().getDataEntityType().getMainOrg();
        }
        return (DynamicObject) this.getModel().getValue(mainOrg);
    }

    /**
     * 判断账户字段是否需要过滤。
     *
     * @param entityType 表单类型
     * @param evt        事件
     */
    private boolean isFilter(String entityType, BeforeF7SelectEvent evt) {
        // Three pairs skip filtering: cim with accountbank, cfm with loaneracctbank, and ifm with
        // accountbank. Because ifm never registers a listener on loaneracctbank, neither account
        // field is filtered on the ifm form.
        String key = evt.getProperty().getName();
        if ("cim_contract_apply".equals(entityType) && key.equals("accountbank")) {
            return false;
        }
        if ("cfm_contract_apply".equals(entityType) && key.equals("loaneracctbank")) {
            return false;
        }
        if ("ifm_contract_apply".equals(entityType) && key.equals("accountbank")) {
            return false;
        }
        return true;
    }

    private String getPropLocalDisplayName(String propName) {
        // Delegates to CfmBillCommonHelper to get the field's display name in the current view.
        return CfmBillCommonHelper.getPropLocalDisplayName(this.getView(), propName);
    }

    /**
     * 账户过滤
     *
     * @param fundOrg 出款公司
     * @return 过滤条件
     */
    private QFilter getBankAcctFilter(DynamicObject fundOrg) {
        // 组织主键类型可能不一致，统一转换为long
        long orgId = fundOrg == null ? 0L : Long.parseLong(fundOrg.getPkValue().toString());
        // A missing org gives id 0. Otherwise the primary key is parsed from its string form, so
        // it works whatever numeric type the key has. The helper's org-based filter is narrowed to
        // accounts in normal status.
        return TmcAccountHelper.getAccountBankFilterByOrg(orgId)
                .and("acctstatus", "=", BankAcctStatusEnum.NORMAL.getValue());
    }

    //查询贷款合同可编辑占比
    private BigDecimal queryContractBillEditableRatio(Object loanContractBillId) {
        // Starts at 100 and subtracts guarantee ratios already used by submitted or audited
        // drawing bills that reference a credit limit. It stays 100 when there are no such bills
        // or no guarantee rows for their credit limits.
        BigDecimal ratio = Constants.ONE_HUNDRED;
        // 查询贷款合同下的提款单
        DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "id,creditlimit",
                new QFilter("loancontractbill", "=", loanContractBillId)
                        .and("billstatus", "in", new String[]{BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.AUDIT.getValue()})
                        .and("creditlimit", "is not null", null).toArray());
        if (EmptyUtil.isNoEmpty(loanBills)) {
            // Distinct credit-limit ids of those drawing bills, used to find the guarantee rows
            // attached to each limit.
            Set<Object> creditLimitIds = loanBills.stream().map(o -> o.get("creditlimit")).collect(Collectors.toSet());
            // 提款单引单的额度或担保合同列表
            DynamicObjectCollection creditLimitGcBills = QueryServiceHelper.query("gm_guaranteeuse", String.join(",", GCProps),
                    new QFilter("gsrcbillid", "in", creditLimitIds).toArray());
            if (EmptyUtil.isNoEmpty(creditLimitGcBills)) {
                // Guarantee rows grouped by the credit limit they belong to, so each drawing bill
                // can look up its limit's guarantee contracts.
                Map<Object, List<DynamicObject>> creditLimitGcBillMap = creditLimitGcBills.stream().collect(Collectors.groupingBy(o -> o.get("gsrcbillid")));
                QFilter filter = null;
                // 遍历贷款合同下的提款单
                for (DynamicObject loanBill : loanBills) {
                    Object loanBillId = loanBill.get("id");
                    Object creditLimitId = loanBill.get("creditlimit");
                    // Drawing bills whose credit limit has no guarantee rows add nothing to the
                    // filter.
                    List<DynamicObject> GcBills = creditLimitGcBillMap.get(creditLimitId);
                    if (EmptyUtil.isEmpty(GcBills)) continue;
                    // 提款单引单时，额度或被担保合同列表对应的法律文档，占比已经保存，查询此处的占比，做累加
                    QFilter appendFilter = new QFilter("gsrcbillid", "=", loanBillId).and("gcontract", "in", GcBills.stream().map(o -> o.get("gcontract")).collect(Collectors.toSet()));
                    if (filter == null) filter = appendFilter;
                    else filter.or(appendFilter);
                }
                // Rows are read oldest first, and each guarantee contract is counted only once,
                // using its earliest row. For example, rows G1 30, G1 30 and G2 20 give 100 - 30 -
                // 20 = 50.
                DynamicObjectCollection loanBillGcBills = QueryServiceHelper.query("gm_guaranteeuse", String.join(",", GCProps), new QFilter[]{filter}, "createtime asc");
                Set<Object> guaranteeContractIds = new HashSet<Object>();
                for (DynamicObject loanBillGcBill : loanBillGcBills) {
                    Object gContractId = loanBillGcBill.get("gcontract");
                    if (guaranteeContractIds.contains(gContractId))
                        continue;
                    guaranteeContractIds.add(gContractId);
                    ratio = ratio.subtract(loanBillGcBill.getBigDecimal("gratio"));
                }
            }
        }
        return ratio;
    }
}

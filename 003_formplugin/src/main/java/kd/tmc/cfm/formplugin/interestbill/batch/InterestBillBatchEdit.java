/*
 * Form plugin for a batch interest bill page, where each row of the "entry" grid carries the
 * interest calculated for one loan bill. Rows are built by fillIntDetail from a map of loan id to
 * IntBillExtInfo. That map arrives as JSON, either in the "navparam" custom parameter when the
 * page loads or from the add-loans dialog through closedCallBack. Each row keeps its calculation
 * as JSON in "intdetail_tag", and the property-change handlers reread it to keep the actual
 * amount, converted amount, exchange rate, comment and year rate consistent. Deleting rows first
 * removes their generated interest bills. Clicking a row pushes that row's interest detail into
 * the header area.
 */
package kd.tmc.cfm.formplugin.interestbill.batch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.formplugin.common.BatchEntryAddNewHelper;
import kd.tmc.cfm.formplugin.helper.CfmFormHelper;
import kd.tmc.cfm.formplugin.loanbill.LoanBillFormHelper;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.enums.BalanceTypeEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.BizBalanceModelHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 批量利息单编辑界面
 */
public class InterestBillBatchEdit extends AbstractIntBillBatchEdit implements BeforeF7SelectListener, RowClickEventListener {

    /**
     * Wires F7 filtering for the row currency and account fields and row clicks on the "entry"
     * grid; controls absent from the layout are skipped by addBeforeF7Select.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit currency = this.getControl("currency");
        addBeforeF7Select(currency);
        BasedataEdit accountBank = this.getControl("accountbank");
        addBeforeF7Select(accountBank);
        EntryGrid entryGrid = this.getControl("entry");
        entryGrid.addRowClickListener(this);
    }

    /**
     * Reacts only to the "entry" grid; a negative row index (no row hit) is ignored, otherwise the
     * clicked row's detail is shown.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        EntryGrid entryGrid = (EntryGrid) evt.getSource();
        if (StringUtils.equals("entry", entryGrid.getKey())) {
            int index = evt.getRow();
            if (index < 0) {
                return;
            }
            loanIntEntry(index);
        }
    }

    /**
     * Copies the row's interest detail number and loan bill number into the header fields without
     * firing change events, so propertyChanged is not re-entered. It then lets BatchIntBillHelper
     * load the detail, using the SOFR variant when getIntDetailFormId picks the SOFR detail form.
     * An empty row (no entry at that index) does nothing.
     */
    private void loanIntEntry(int index) {
        DynamicObject entry = getModel().getEntryRowEntity("entry", index);
        if (EmptyUtil.isEmpty(entry)) {
            return;
        }
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "intnum", entry.getString("intdetailnum"));
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "loannum", entry.getString("loanbillno"));
        if (getIntDetailFormId(entry).equals("ifm_intbillsofr_detail")) {
            BatchIntBillHelper.loanSofrIntDetailInfo(entry, this, this.getModel());
        } else {
            BatchIntBillHelper.loanIntDetailInfo(entry, this, this.getModel());
        }
    }

    private void addBeforeF7Select(BasedataEdit basedataEdit) {
        if (EmptyUtil.isNoEmpty(basedataEdit)) {
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * "deleteentryloans" is cancelled with a tip when every row is selected. Otherwise the
     * selected rows' interest bills are withdrawn and deleted here, before the default row
     * deletion runs. "addentryloans" always cancels the default operation and opens the add-loans
     * dialog instead; its result comes back through closedCallBack.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("deleteentryloans".equals(operateKey)) {
            String errMsg = checkLoansEntry();
            if (EmptyUtil.isNoEmpty(errMsg)) {
                args.setCancel(true);
                this.getView().showTipNotification(errMsg);
                return;
            }
            dealInterest();
        } else if ("addentryloans".equals(operateKey)) {
            args.setCancel(true);
            // 打开批量分录的新分录的页面
            BatchEntryAddNewHelper.openAddNewNavigateForm(this, initParams());
        }
    }

    /**
     * Builds the dialog's show parameter: the loan ids already in the grid (so the dialog can tell
     * them apart), the settlement center, and an "initParams" map holding orgs, currencies,
     * contract ids, the end interest date (header bizdate) and flags taken from the first row.
     * Because it reads entrys.get(0), the grid must hold at least one row.
     */
    private FormShowParameter initParams() {
        Map initParams = new HashMap();
        FormShowParameter showParameter = new FormShowParameter();
        DynamicObjectCollection entrys = this.getModel().
                getEntryEntity("entry");
        List loanIds = (List) entrys.stream().map(dny -> dny.getLong("loanbillid"))
                .collect(Collectors.toList());
        //结算中心
        DynamicObject settleCenter = (DynamicObject) this.getModel().getValue("settlecenter");
        if (EmptyUtil.isNoEmpty(settleCenter)) {
            showParameter.getCustomParams().put("settlecenter", settleCenter.getPkValue());
            initParams.put("settlecenter", settleCenter.getPkValue());
        }
        showParameter.getCustomParams().put("loanIds", loanIds);
        // settlecenterloan is true only when the first row's loan bill has the settlement-center
        // creditor type; if that bill cannot be loaded the key is left out.
        DynamicObject loan = BusinessDataServiceHelper.loadSingle(entrys.get(0).getLong("loanbillid"), "cfm_loanbill", "creditortype");
        if (EmptyUtil.isNoEmpty(loan)) {
            initParams.put("settlecenterloan", CreditorTypeEnum.SETTLECENTER.getValue().equals(loan.getString("creditortype")));
        }
        initParams.put("calcOverInt", entrys.get(0).getBoolean("calcoverint"));
        initParams.put("endintdate", this.getModel().getValue("bizdate"));
        Set<String> orgIds = new HashSet<>(entrys.size());
        Set<String> currenyIds = new HashSet<>(entrys.size());
        Set<String> contractNums = new HashSet<>(entrys.size());
        Set<String> contractIds = new HashSet<>(entrys.size());
        String loanType = (String) this.getModel().getValue("loantype");
        // For each row, the org comes from addOrgIds according to the header loan type, the
        // currency from the loan currency, and the contract number from the row; sets drop
        // duplicates across rows.
        for (DynamicObject dyn : entrys) {
            addOrgIds(loanType, dyn, orgIds);
            currenyIds.add(dyn.getDynamicObject("loancurrency").getPkValue().toString());
            contractNums.add(dyn.getString("loancontractbillno"));
        }
        // Contract numbers are turned into contract ids by loading contract bills whose billno is
        // in the collected set; numbers with no matching bill add no id.
        DynamicObject[] contractObject = BusinessDataServiceHelper.load("cfm_loancontractbill",
                "id", new QFilter[]{new QFilter("billno", "in", contractNums)});
        contractIds = Arrays.stream(contractObject).map(dyn ->
                dyn.getPkValue().toString()).collect(Collectors.toSet());
        initParams.put("orgs", orgIds);
        initParams.put("currencys", currenyIds);
        initParams.put("contracts", contractIds);
        showParameter.getCustomParams().put("initParams", initParams);
        return showParameter;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Handles the add-loans dialog result; any other action id or a null result does nothing.
        Map<?, ?> navParam = (Map<?, ?>) evt.getReturnData();
        if (StringUtils.equals("CLOSE_BAKE_KEY_FILTER", evt.getActionId()) && null != evt.getReturnData()) {
            navParam = (Map<?, ?>) evt.getReturnData();
            // 获取计息参数: 是否计算逾期利息
            boolean calcOverInt = true;
            if (navParam.containsKey("calcOverInt")) {
                calcOverInt = Boolean.parseBoolean((String) navParam.get("calcOverInt"));
            }
            // The result maps each loan bill id to its calculated interest. Every key must match a
            // loaded loan bill, because billMap.get feeds straight into loanBill.getString.
            Map<Object, IntBillExtInfo> calcIntResult = JSON.parseObject((String) navParam.get("calcIntResult"),
                    new TypeReference<Map<Object, IntBillExtInfo>>() {
                    });
            String queryFields = "creditorg,org,textdebtor,currency,loaneracctbank,repayacctbank,accountbank,interest_entry,"
                    + "intstate,intaccount,loancontractbill,billno,id,isrelcash,notrepayamount,textcreditor,loantype,"
                    + "banksyndicate_entry.e_bankrole,banksyndicate_entry.e_bank,banksyndicate_entry.e_shareamount";
            DynamicObject[] loanBills = TmcDataServiceHelper.load("ifm_loanbill", queryFields,
                    new QFilter[]{new QFilter("id", "in", calcIntResult.keySet())});
            Map<Object, DynamicObject> billMap = Arrays.stream(loanBills).collect(
                    Collectors.toMap(DataEntityBase::getPkValue, Function.identity()));
            boolean isBankSloan = false;
            // New rows are appended after the existing ones, unlike loadIntDetail, which clears
            // the grid first.
            for (Map.Entry<Object, IntBillExtInfo> entry : calcIntResult.entrySet()) {
                DynamicObject loanBill = billMap.get(entry.getKey());
                if (LoanTypeEnum.isBanksLoan(loanBill.getString("loantype"))) {
                    isBankSloan = true;
                }
                fillIntDetail(loanBill, entry.getValue(), calcOverInt);
            }

            // The syndicate entry is shown when any loan in this result is a bank syndicate loan,
            // and the exchange rate column is locked for the whole grid.
            this.getView().setVisible(isBankSloan, new String[]{"sl_entry"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"convertrate"});
        }
    }

    /**
     * After submit the view is refreshed. After row deletion the bill is saved so the reduced rows
     * persist. The first row's detail is then reloaded, which expects at least one row to remain.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ("submit".equals(operateKey)) {
            this.getView().updateView();
        } else if ("deleteentryloans".equals(operateKey)) {
            this.getView().invokeOperation("save");
        }
        loanIntEntry(0);
        // These operations either persist the data or were just saved, so the dirty flag is
        // cleared to avoid an unsaved-changes prompt.
        if (Arrays.asList("save", "submit", "unsubmit", "audit", "unaudit", "deleteentryloans").
                contains(args.getOperateKey())) {
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * Interest bills generated from the selected rows are found in "ifm_interestbill" when the
     * data source is Ifm, otherwise in the target of the source's BOTP pair.
     */
    private void dealInterest() {
        String datasource = (String) getModel().getValue("datasource");
        String targetEntity = DataSourceEnum.isIfm(datasource) ? "ifm_interestbill" : BatchIntBillHelper.getBatchIntBotpPair(datasource).getRight();
        DynamicObjectCollection cl = getModel().getEntryEntity("entry");
        int[] indexs = ((EntryGrid) this.getControl("entry")).getSelectRows();
        OperateOption operateOption = OperateOption.create();
        // Passes the "WF"="TRUE" variable to both operations through one shared OperateOption.
        operateOption.setVariableValue("WF", "TRUE");
        for (int i = 0; i < indexs.length; i++) {
            // Rows with no intbillid, or whose id no longer exists in the target entity, are
            // skipped. Existing bills are unsubmitted and then deleted, so a submitted bill is
            // withdrawn before deletion is attempted.
            Long id = cl.get(indexs[i]).getLong("intbillid");
            if (EmptyUtil.isNoEmpty(id) && TmcDataServiceHelper.exists(id, targetEntity)) {
                TmcOperateServiceHelper.execOperate("unsubmit", targetEntity, new Object[]{id}, operateOption, true);
                TmcOperateServiceHelper.execOperate("delete", targetEntity, new Object[]{id}, operateOption, true);
            }
        }
    }

    /**
     * Returns a message when the selection covers every row, since a batch bill must keep at least
     * one entry; otherwise returns "" so the caller proceeds. Example: 3 rows with 3 selected
     * gives the message, while 3 rows with 2 selected gives "".
     */
    private String checkLoansEntry() {
        DynamicObjectCollection cl = getModel().getEntryEntity("entry");
        int[] indexs = ((EntryGrid) this.getControl("entry")).getSelectRows();
        if (cl.size() == indexs.length) {
            return ResManager.loadKDString("至少有一条分录。",
                    "InterestBillBatchEdit_0", "tmc-cfm-formplugin");
        }
        return "";
    }

    /**
     * The F7 filters work on the grid's current row, not on a row taken from the event.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = ((Control) evt.getSource()).getKey();
        int entryRowCount = getModel().getEntryCurrentRowIndex("entry");
        DynamicObject entry = getModel().getEntryRowEntity("entry", entryRowCount);
        switch (key) {
            // The currency list is restricted by the loan bill's product factory via
            // LoanBillFormHelper; if the row's loan bill cannot be loaded, the default list is
            // shown.
            case "currency":
                DynamicObject loanBill = TmcDataServiceHelper.loadSingle("cfm_loanbill", "id, productfactory",
                        new QFilter[]{new QFilter("id", "=", entry.get("loanbillid"))});
                if (EmptyUtil.isEmpty(loanBill)) {
                    return;
                }
                LoanBillFormHelper.currencyF7Evt(evt, getModel(), getView(), loanBill.getDynamicObject("productfactory"));
                break;
            // The account list is limited to accounts whose multi-currency entry contains the
            // row's pay currency; with no currency set, no filter is added.
            case "accountbank":
                DynamicObject currency = entry.getDynamicObject("currency");
                if (EmptyUtil.isNoEmpty(currency)) {
                    QFilter qFilter = new QFilter("currency.fbasedataid", "=", currency.getPkValue());
                    ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                    showParameter.getListFilterParameter().getQFilters().add(qFilter);
                }
                break;
        }
    }

    /**
     * Rebuilds the grid from the "navparam" JSON passed when the page opens. It clears existing
     * rows first, then creates one row per calculated loan the same way closedCallBack does.
     */
    @Override
    protected void loadIntDetail() {
        getModel().deleteEntryData("entry");
        Map<String, Object> param = getView().getFormShowParameter().getCustomParams();
        Map<?, ?> navParam = SerializationUtils.fromJsonString(param.get("navparam").toString(), Map.class);
        // 获取计息参数: 是否计算逾期利息
        boolean calcOverInt = true;
        if (navParam.containsKey("calcOverInt")) {
            calcOverInt = Boolean.parseBoolean((String) navParam.get("calcOverInt"));
        }

        Map<Object, IntBillExtInfo> calcIntResult = JSON.parseObject((String) navParam.get("calcIntResult"),
                new TypeReference<Map<Object, IntBillExtInfo>>() {
                });
        String queryFields = "creditorg,org,textdebtor,currency,loaneracctbank,repayacctbank,accountbank,interest_entry,intstate,"
                + "intaccount,loantype,loancontractbill,billno,id,isrelcash,notrepayamount,textcreditor,"
                + "banksyndicate_entry.e_bankrole,banksyndicate_entry.e_bank,banksyndicate_entry.e_shareamount";
        Set<Object> loanIds = calcIntResult.keySet();

        DynamicObject[] loanBills = TmcDataServiceHelper.load("ifm_loanbill", queryFields,
                new QFilter[]{new QFilter("id", "in", loanIds)});
        Map<Object, DynamicObject> billMap = Arrays.stream(loanBills).collect(
                Collectors.toMap(DataEntityBase::getPkValue, Function.identity()));
        boolean isBankSloan = false;
        for (Map.Entry<Object, IntBillExtInfo> entry : calcIntResult.entrySet()) {
            DynamicObject loanBill = billMap.get(entry.getKey());
            if (LoanTypeEnum.isBanksLoan(loanBill.getString("loantype"))) {
                isBankSloan = true;
            }
            fillIntDetail(loanBill, entry.getValue(), calcOverInt);
        }

        this.getView().setVisible(isBankSloan, new String[]{"sl_entry"});
        this.getView().setEnable(Boolean.FALSE, new String[]{"convertrate"});
        // After the rows exist, loan bills not pushed through BOTP are handled by
        // CfmFormHelper.dealNoneBotpPush using the same loan id set.
        CfmFormHelper.dealNoneBotpPush(loanIds, "cfm_loanbill", this.getModel());
    }

    /**
     * Appends one grid row for a loan bill and returns its index. Header-level data (company,
     * currencies, contract, account, comment) is filled here, and the amount, date and rate fields
     * are filled by the private overload. The full calculation is stored as JSON in
     * "intdetail_tag", which convertRateChgEvt and actalAmtChgEvt read back later.
     */
    protected int fillIntDetail(DynamicObject loanBill, IntBillExtInfo intDetail, boolean isCalcOverInt) {
        IDataModel model = this.getModel();
        int index = model.createNewEntryRow("entry");
        Date bizdate = (Date) this.getModel().getValue("bizdate");
        // The account depends on which batch page hosts this plugin; see getPayIntAccount.
        DynamicObject accountbank = getPayIntAccount(loanBill, bizdate);
        DynamicObject currency = loanBill.getDynamicObject("currency");
        model.setValue("creditorg", loanBill.getDynamicObject("creditorg"), index);
        model.setValue("company", loanBill.getDynamicObject("org"), index);
        model.setValue("textdebtor", loanBill.getString("textdebtor"), index);
        // Pay currency starts equal to the loan currency, so the exchange rate stays at 1 and its
        // cell is disabled until the currency is changed.
        model.setValue("currency", currency, index);
        model.setValue("loancurrency", currency, index);
        model.setValue("loancontractbillno", loanBill.getDynamicObject("loancontractbill").getString("number"), index);
        model.setValue("contractnum", loanBill.getDynamicObject("loancontractbill").getString("contractno"), index);
        model.setValue("loanbillno", loanBill.getString("billno"), index);
        model.setValue("loanbillid", loanBill.getLong("id"), index);
        model.setValue("e_isrelcash", loanBill.getBoolean("isrelcash"), index);
        // The interest comment is generated from the loan bill, the batch view info, the header
        // business date and the calculated amount in the loan currency.
        String intComment = BatchIntBillHelper.genIntComment(loanBill, this.getBatchIntViewInfo(), bizdate, intDetail.getAmount(), loanBill.getDynamicObject("currency"));
        model.setValue("intcomment", intComment, index);
        model.setValue("accountbank", accountbank, index);
        model.setValue("intdetail_tag", SerializationUtils.toJsonString(intDetail), index);
        this.fillIntDetail(loanBill, intDetail, isCalcOverInt, index);
        getView().setEnable(Boolean.FALSE, index, new String[]{"convertrate"});
        fillSlBankEntrys(loanBill, intDetail.getAmount());
        //账户余额展示
        if (EmptyUtil.isNoEmpty(accountbank) && EmptyUtil.isNoEmpty(currency) && this.getView().getControl("curbalance") != null) {
            BizBalanceModelBean balance = BizBalanceModelHelper.getRunningBalance(BalanceTypeEnum.BALANCE.getValue(), accountbank.getLong("id"), currency.getLong("id"));
            if (balance != null && balance.getAmount() != null) {
                this.getModel().setValue("curbalance", balance.getAmount(), index);
            }
        }
        return index;
    }

    /**
     * 填充银团列表
     */
    private void fillSlBankEntrys(DynamicObject loanBill, BigDecimal intAmount) {
        // Only bank syndicate loans that have syndicate rows add rows to "slentryentity"; every
        // other loan returns here without change.
        if (!LoanTypeEnum.isBanksLoan(loanBill.getString("loantype")))
            return;
        DynamicObjectCollection slBankEntrys = loanBill.getDynamicObjectCollection("banksyndicate_entry");
        if (EmptyUtil.isEmpty(slBankEntrys))
            return;
        IDataModel model = this.getModel();
        AbstractFormDataModel dataModel = (AbstractFormDataModel) model;
        // One table row is built per syndicate bank. Each row stores the loan bill id as
        // s_loanbillno, the bank role, bank id and share amount, and the loan currency id for both
        // the loan and interest currency.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("s_loanbillno", new Object[0]);
        vs.addField("s_bankrole", new Object[0]);
        vs.addField("s_bank", new Object[0]);
        vs.addField("s_loancurrency", new Object[0]);
        vs.addField("s_loanamount", new Object[0]);
        vs.addField("s_instcurrency", new Object[0]);
        for (DynamicObject slBankEntry : slBankEntrys) {
            long currencyId = loanBill.getDynamicObject("currency").getLong("id");
            vs.addRow(new Object[]{
                    loanBill.getLong("id"),
                    slBankEntry.getString("e_bankrole"),
                    slBankEntry.getDynamicObject("e_bank").getLong("id"),
                    currencyId,//默认等于放款币种
                    slBankEntry.getBigDecimal("e_shareamount"),
                    currencyId//默认等于放款币种
            });
        }
        // Rows are created in bulk between beginInit and endInit, and repayment interest is spread
        // over them inside the same bracket.
        dataModel.beginInit();
        dataModel.batchCreateNewEntryRow("slentryentity", vs);
        // "slentryentity" also holds rows of loans filled earlier, so only rows whose s_loanbillno
        // points to this loan receive this loan's interest amount.
        slBankEntrys = this.getModel().getEntryEntity("slentryentity");
        List<DynamicObject> slBankEntryList = slBankEntrys.stream()
                .filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno")) &&
                        loanBill.getLong("id") == o.getDynamicObject("s_loanbillno").getLong("id"))
                .collect(Collectors.toList());
        DynamicObject currency = loanBill.getDynamicObject("currency");
        // BatchIntBillHelper splits intAmount over this loan's syndicate rows into s_repayinst,
        // using the loan currency.
        BatchIntBillHelper.setSlBankEntryAmount(slBankEntryList, intAmount, "s_repayinst", currency, true);
        dataModel.endInit();
        this.getView().updateView("slentryentity");

    }

    /**
     * The parent page decides the account. On the invest batch page it is the lender account, on
     * "ifm_intbill_batch_loan" it is the repayment account. Elsewhere it is the loan's account,
     * replaced by the interest account of the first interest plan row whose intstate is 0 when
     * such a row exists.
     */
    private DynamicObject getPayIntAccount(DynamicObject loanBill, Date bizdate) {
        DynamicObject accountbank;
        switch (getParentFormId()) {
            case "cfm_intbill_batch_invest":
                accountbank = loanBill.getDynamicObject("loaneracctbank");
                break;
            case "ifm_intbill_batch_loan":
                accountbank = loanBill.getDynamicObject("repayacctbank");
                break;
            default:
                accountbank = loanBill.getDynamicObject("accountbank");
                DynamicObjectCollection intPlanEntrys = loanBill.getDynamicObjectCollection("interest_entry");
                DynamicObject intPlan = intPlanEntrys.stream().filter(r -> r.getInt("intstate") == 0)
                        .findFirst().orElse(null);
                if (intPlan != null) {
                    accountbank = intPlan.getDynamicObject("intaccount");
                }
                break;
        }
        return accountbank;
    }

    /**
     * Fills the date, day, rate and amount fields of one row from the calculation. The details
     * list must be non-empty because the rate is read from its first element after sorting.
     */
    private void fillIntDetail(DynamicObject loanBill, IntBillExtInfo intBill, boolean isCalcOverInt, int index) {
        IDataModel model = this.getModel();
        model.setValue("startdate", intBill.getBeginDate(), index);
        model.setValue("enddate", intBill.getEndDate(), index);
        List<IntBillDetailInfo> details = intBill.getDetails();
        // Interest days are the sum of the detail periods. Example: periods of 10 and 20 days give
        // intdays 30.
        int days = 0;
        for (IntBillDetailInfo detail : details) {
            days += detail.getDays();
        }
        model.setValue("intdays", days, index);
        // Sorting by end date descending puts the latest period first, so "rate" shows the rate in
        // force at the end of the interest period. The sort reorders the list held by intBill.
        details.sort((o1, o2) -> o2.getEndDate().compareTo(o1.getEndDate()));
        model.setValue("rate", details.get(0).getRate(), index);
        // Actual and converted amounts start equal to the calculated amount at rate 1, matching
        // the pay currency that fillIntDetail sets to the loan currency. Both year-rate fields
        // start from the same calculated amount; only intyearrate is recalculated later when the
        // actual amount changes.
        BigDecimal intBillAmount = intBill.getAmount();
        model.setValue("interestamt", intBillAmount, index);
        model.setValue("actualinstamt", intBillAmount, index);
        model.setValue("convertrate", BigDecimal.ONE, index);
        model.setValue("convertintamt", intBill.getAmount(), index);
        model.setValue("principle", loanBill.getBigDecimal("notrepayamount"), index);
        model.setValue("textcreditor", loanBill.getString("textcreditor"), index);
        model.setValue("calcoverint", isCalcOverInt, index);
        model.setValue("intyearrate", intBill.calcIntYearRate(intBillAmount), index);
        model.setValue("preintyearrate", intBill.calcIntYearRate(intBillAmount), index);
    }

    @Override
    protected String getEntityName() {
        return "ifm_intbill_batch_loan";
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (StringUtils.equals(e.getProperty().getName(), "actualinstamt")) {
            actalAmtChgEvt(e);
        }
        String propName = e.getProperty().getName();
        switch (propName) {
            case "currency":
                currencyChgEvt(e);
                break;
            case "convertrate":
                convertRateChgEvt(e);
                break;
            case "actualinstamt":
                actalAmtChgEvt(e);
                break;
            case "accountbank":
                setAccountBalance(e);
                break;
        }
    }

    /**
     * The SOFR detail form is chosen only when the row belongs to "cfm_intbill_batch_loan" and its
     * loan bill has issofrrate set. All other rows use the standard detail form.
     */
    @Override
    protected String getIntDetailFormId(DynamicObject entry) {
        String parentEntityName = entry.getDataEntityType().getParent().getName();
        if ("cfm_intbill_batch_loan".equals(parentEntityName)) {
            long loanBillid = entry.getLong("loanbillid");
            DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loanBillid, "cfm_loanbill",
                    "issofrrate");
            if (loanBill.getBoolean("issofrrate")) {
                return "ifm_intbillsofr_detail";
            }
        }
        return "ifm_intbill_detail";
    }

    /**
     * After binding, the rate cells and balances are set up and the first row's detail is shown.
     * The dirty flag is then cleared, since these writes are not user edits.
     */
    @Override
    public void afterBindData(EventObject e) {
        initRateEnable();
        loanIntEntry(0);
        this.getModel().setDataChanged(false);
    }

    /**
     * For each row, the exchange rate cell is editable only when both currencies are set and the
     * pay currency differs from the loan currency. The balance is recomputed from scratch: it is
     * cleared first, then set only if the account, currency and a running balance all exist.
     */
    private void initRateEnable() {
        DynamicObjectCollection entrys = this.getModel()
                .getEntryEntity("entry");
        for (int rowIndex = 0; rowIndex < entrys.size(); rowIndex++) {
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency", rowIndex);
            DynamicObject loanCurrency = (DynamicObject) this.getModel()
                    .getValue("loancurrency", rowIndex);
            boolean isDiffCurrency = currency != null && loanCurrency != null &&
                    !currency.getPkValue().equals(loanCurrency.getPkValue());
            if (isDiffCurrency) {
                getView().setEnable(Boolean.TRUE, rowIndex, new String[]{"convertrate"});
            } else {
                getView().setEnable(Boolean.FALSE, rowIndex, new String[]{"convertrate"});
            }
            DynamicObject accountbank = (DynamicObject) getModel().getValue("accountbank", rowIndex);
            if (getView().getControl("curbalance") != null) {
                getModel().setValue("curbalance", null, rowIndex);
                if (accountbank != null && currency != null) {
                    BizBalanceModelBean balance = BizBalanceModelHelper.getRunningBalance(BalanceTypeEnum.BALANCE.getValue(), accountbank.getLong("id"), currency.getLong("id"));
                    if (balance != null && balance.getAmount() != null) {
                        getModel().setValue("curbalance", balance.getAmount(), rowIndex);
                    }
                }
            }
        }
    }

    /**
     * Handles a change of the row's pay currency, using the first change-set entry as the changed
     * row.
     */
    private void currencyChgEvt(PropertyChangedArgs e) {
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        DynamicObject currency = (DynamicObject) e.getChangeSet()[0].getNewValue();
        DynamicObject oldCurrency = (DynamicObject) e.getChangeSet()[0].getOldValue();
        DynamicObject loanCurrency = (DynamicObject) this.getModel()
                .getValue("loancurrency", rowIndex);
        // Work is done only when both the new currency and the loan currency are set and the
        // currency really changed; a null old value counts as changed. Otherwise the rate falls
        // back to 1 and is locked.
        boolean isDiffCurrency = currency != null && loanCurrency != null &&
                (oldCurrency == null || !currency.getPkValue().equals(oldCurrency.getPkValue()));
        BigDecimal rate;
        if (isDiffCurrency) {
            // The rate is looked up for the row's company; for the INVEST data source the creditor
            // org is used instead when present.
            DynamicObject company = (DynamicObject) this.getModel().getValue("company", rowIndex);
            String datasource = (String) getModel().getValue("datasource");
            if (DataSourceEnum.INVEST.getValue().equals(datasource)) {
                DynamicObject creditOrg = (DynamicObject) this.getModel().getValue("creditorg", rowIndex);
                if (EmptyUtil.isNoEmpty(creditOrg)) {
                    company = creditOrg;
                }
            }
            // Switching back to the loan currency sets rate 1 and locks it. Any other currency
            // fetches today's rate from pay currency to loan currency and unlocks the cell so it
            // can be adjusted.
            if (currency.getPkValue().equals(loanCurrency.getPkValue())) {
                rate = BigDecimal.ONE;
                getView().setEnable(Boolean.FALSE, rowIndex, new String[]{"convertrate"});
            } else {
                rate = TmcBusinessBaseHelper.getExchangeRateNew(currency.getLong("id"), loanCurrency.getLong("id"), company.getLong("id"), DateUtils.getCurrentDate());
                // With no maintained rate, the error names company, loan currency and pay
                // currency, the cell is opened for manual entry, and the method returns. The rate
                // and the account are then left unchanged.
                if (rate == null) {
                    this.getView().showErrorNotification(
                            String.format(ResManager.loadKDString("请先维护%1$s%2$s兑%3$s汇率。",
                                    "LoanBillEdit_15", "tmc-cfm-formplugin"),
                                    company.getString("name"),
                                    loanCurrency.getString("name"),
                                    currency.getString("name")));
                    getView().setEnable(Boolean.TRUE, rowIndex, new String[]{"convertrate"});
                    return;
                }
                getView().setEnable(Boolean.TRUE, rowIndex, new String[]{"convertrate"});
            }
        } else {
            rate = BigDecimal.ONE;
            getView().setEnable(Boolean.FALSE, rowIndex, new String[]{"convertrate"});
        }

        // The account is cleared because the account F7 is filtered by the row currency, so the
        // old account may not hold the new currency.
        getModel().setValue("convertrate", rate, rowIndex);
        getModel().setValue("accountbank", null, rowIndex);
    }

    /**
     * Handles a change of the row's exchange rate. A zero or negative rate only shows a tip and
     * changes no other field.
     */
    private void convertRateChgEvt(PropertyChangedArgs e) {
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        BigDecimal newRate = (BigDecimal) e.getChangeSet()[0].getNewValue();
        if (newRate.compareTo(BigDecimal.ZERO) <= 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("汇率必须大于0。", "LoanBillEdit_14", "tmc-cfm-formplugin"));
            return;
        }
        // Rows without a stored calculation cannot be recomputed and are left as they are.
        String callIntStr = (String) this.getModel().getValue("intdetail_tag", rowIndex);
        if (EmptyUtil.isEmpty(callIntStr)) {
            return;
        }
        // The stored amount is the calculated interest in the loan currency. Dividing by the rate
        // gives the actual amount in the pay currency, rounded HALF_UP to the pay currency's
        // amtprecision. Example: 1000 at rate 7.1 with precision 2 gives 140.85.
        IntBillExtInfo intBillInfo = SerializationUtils.fromJsonString(callIntStr, IntBillExtInfo.class);
        BigDecimal amount = intBillInfo.getAmount();
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency", rowIndex);
        this.getModel().setValue("actualinstamt",
                amount.divide(newRate, currency.getInt("amtprecision"), RoundingMode.HALF_UP), rowIndex);
        // Written after actualinstamt so convertintamt ends as the original calculated amount
        // (1000 in the example), not the product of the rounded amount and the rate.
        this.getModel().setValue("convertintamt", amount, rowIndex);
    }

    /**
     * Recomputes dependent fields after the actual amount changes. The comment and year rate use
     * the grid's current row, not the row in the change set.
     */
    private void actalAmtChgEvt(PropertyChangedArgs e) {
        updateConvertIntAmt(e);
        IDataModel model = this.getModel();
        int rowIndex = model.getEntryCurrentRowIndex("entry");
        DynamicObject entry = model.getEntryRowEntity("entry", rowIndex);
        BigDecimal actualInstAmt = entry.getBigDecimal("actualinstamt");
        DynamicObject payCurrency = entry.getDynamicObject("currency");
        String selects = "id,loancontractbill,billno,currency";
        DynamicObject loanBill = TmcDataServiceHelper.loadSingle("cfm_loanbill", selects,
                new QFilter[]{new QFilter("id", "=", entry.get("loanbillid"))});
        // The comment is regenerated from a freshly loaded loan bill with the new actual amount
        // and the row's pay currency.
        String intComment = BatchIntBillHelper.genIntComment(loanBill, this.getBatchIntViewInfo(),
                (Date) model.getValue("bizdate"), actualInstAmt, payCurrency);
        model.setValue("intcomment", intComment, rowIndex);
        String intDetailTag = entry.getString("intdetail_tag");
        // Only intyearrate follows the actual amount; preintyearrate keeps the value from the
        // original calculation.
        if (EmptyUtil.isNoEmpty(intDetailTag)) {
            IntBillExtInfo intBillInfo = SerializationUtils.fromJsonString(intDetailTag, IntBillExtInfo.class);
            model.setValue("intyearrate", intBillInfo.calcIntYearRate(actualInstAmt), rowIndex);
        }

    }

    /**
     * The converted amount is the actual amount times the row rate when the rate is positive,
     * otherwise the actual amount itself. Example: 140.85 at rate 7.1 gives 1000.035.
     */
    private void updateConvertIntAmt(PropertyChangedArgs e) {
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        BigDecimal newActalAmt = (BigDecimal) e.getChangeSet()[0].getNewValue();
        BigDecimal convertRate = (BigDecimal) this.getModel().getValue("convertrate", rowIndex);
        BigDecimal convertIntAmt = newActalAmt;
        if (convertRate.compareTo(BigDecimal.ZERO) > 0) {
            convertIntAmt = newActalAmt.multiply(convertRate);
        }
        this.getModel().setValue("convertintamt", convertIntAmt, rowIndex);
    }

    /**
     * Refreshes the balance only when the layout has "curbalance". A cleared account empties it,
     * and a new account shows the running balance for the row currency when one is found.
     */
    private void setAccountBalance(PropertyChangedArgs e) {
        DynamicObject accountbank = (DynamicObject) e.getChangeSet()[0].getNewValue();
        if (this.getView().getControl("curbalance") != null) {
            int rowIndex = e.getChangeSet()[0].getRowIndex();
            if (EmptyUtil.isNoEmpty(accountbank)) {
                DynamicObject currency = (DynamicObject) getModel().getValue("currency", rowIndex);
                if (currency != null) {
                    BizBalanceModelBean balance = BizBalanceModelHelper.getRunningBalance(BalanceTypeEnum.BALANCE.getValue(), accountbank.getLong("id"), currency.getLong("id"));
                    if (balance != null && balance.getAmount() != null) {
                        this.getModel().setValue("curbalance", balance.getAmount(), rowIndex);
                    }
                }
            } else {
                this.getModel().setValue("curbalance", null, rowIndex);
            }
        }
    }

    /**
     * 将属性的值添加到orgIds中
     * 根据loan的类型（loan，entrust，ec）来取相应的属性
     *
     * @param loanType 贷款类型 loan/entrust/ec
     * @param dyn      动态属性集合
     * @param orgIds   orgIds
     */
    private void addOrgIds(String loanType, DynamicObject dyn, Set<String> orgIds) {
        if (StringUtils.equals("ec", loanType) && dyn.containsProperty("creditorg")
                && EmptyUtil.isNoEmpty(dyn.getDynamicObject("creditorg"))) {
            orgIds.add(dyn.getDynamicObject("creditorg").getPkValue().toString());
        } else if ((StringUtils.equals("loan", loanType) || StringUtils.equals("entrust", loanType))
                && dyn.containsProperty("company")
                && EmptyUtil.isNoEmpty(dyn.getDynamicObject("company"))) {
            orgIds.add(dyn.getDynamicObject("company").getPkValue().toString());
        }
    }
}

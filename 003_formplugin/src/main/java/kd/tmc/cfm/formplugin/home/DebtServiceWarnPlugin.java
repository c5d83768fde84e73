/*
 * Builds the debt-service warning grid on a home page: for the chosen companies, business types
 * and date range, it sums the unpaid principal and interest due on drawn loan bills per company,
 * account, currency and business type, then compares each sum with the account's running balance.
 * Field changes and the refresh button all feed into loanData, which reads the filters from the
 * model, queries and groups the bills, and rebuilds the entry grid. transDate turns the selected
 * range option into a start and end date, which both loanData and the drill-down filter use. The
 * view-loan-bill operation opens the matching bill list for the current grid row, using the same
 * date and type rules.
 */
package kd.tmc.cfm.formplugin.home;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.RepayDateRangesEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.bean.ModelRequestBean;
import kd.tmc.fbp.common.enums.AcctClassifyEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.BizBalanceModelHelper;
import kd.tmc.fbp.common.helper.CasBusinessHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.service.servicehlper.BankServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 偿债资金预警插件（首页）
 **/
public class DebtServiceWarnPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(DebtServiceWarnPlugin.class);

    /**
     * Projection applied after the repayment and interest rows are unioned; the CASE falls back to
     * the bill's accountbank when the entry account is null or 0, so rows with no entry account
     * still group under the bill's own bank account.
     */
    private final static String SELECT_FIELD = "org,currency,loantype,amount,case when account is null or account=0 then accountbank else account end account";
    /**
     * Repayment-plan rows, aliased to date, amount and account so they line up column for column
     * with the interest query in the union.
     */
    private final static String SELECT_REPAY_FIELD = "org,accountbank,lastrepaydate,currency,loantype,repayplan_entry.exrepaymentdate date,repayplan_entry.enotrepayamount amount,repayplan_entry.repayaccount account";
    /**
     * Interest rows with the same aliases as the repayment projection; the union in getGroupBillDs
     * relies on both field lists having matching order and names.
     */
    private final static String SELECT_INTERES_FIELD = "org,accountbank,lastrepaydate,currency,loantype,interest_entry.interesdate date,interest_entry.interestcalamount amount,interest_entry.intaccount account";

    /**
     * Listens for clicks on the refresh button and registers this plugin as the F7 listener of the
     * company field, so the company picker is filtered by beforeF7Select.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"refresh_btn"});
        BasedataEdit companyF7 = (BasedataEdit) this.getControl("company");
        companyF7.addBeforeF7SelectListener(this);
    }

    /**
     * On a new page, presets the company to the login org and loads data at once, but only when
     * the user holds the given permission on the loan-bill entity for that org and the org passes
     * the function check; otherwise the grid stays empty until a company is chosen.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String appId = this.getView().getFormShowParameter().getAppId();

        long orgId = RequestContext.get().getOrgId();
        // Bond-app pages check permission against the bond loan bill instead of the general one;
        // beforeF7Select applies the same switch.
        String entityName = "cfm_loanbill";
        if ("bdim".equals(appId)) {
            entityName = "cfm_loanbill_bond";
        }
        boolean hasPermision = TmcOrgDataHelper.hasPermission(appId, RequestContext.get().getCurrUserId(), orgId, entityName, "47150e89000000ac");
        if (hasPermision && OrgUnitServiceHelper.checkOrgFunction(orgId, "08")) {
            this.getModel().setValue("company", new Object[]{orgId});
            this.loanData();
        }
    }

    /**
     * Limits the company picker to the bank orgs the current user is authorized for on the app's
     * loan-bill entity, by adding an id-in filter to the list shown.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String propName = event.getProperty().getName();
        switch (propName) {
            case "company":
                ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
                Long userPK = RequestContext.get().getCurrUserId();
                String appId = this.getView().getFormShowParameter().getAppId();
                String entityName = "cfm_loanbill";
                if ("bdim".equals(appId)) {
                    entityName = "cfm_loanbill_bond";
                }
                List<Long> orgIdSet = TmcOrgDataHelper.getAuthorizedBankOrgId(userPK, appId, entityName, "47150e89000000ac");
                showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", orgIdSet));
                break;
            default:
                break;
        }
    }

    /**
     * Each filter field decides whether a change reloads the grid at once or waits for more input.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "company":
                Object company = this.getModel().getValue("company");
                if (company != null) {
                    loanData();
                }
                break;
            case "repaydateranges":
                String repaydateranges = (String) this.getModel().getValue("repaydateranges");
                // Preset ranges such as this week or next month need no extra input, so the day
                // field stops being mandatory and the grid reloads right away.
                if (!"customrange".equals(repaydateranges) && !"customday".equals(repaydateranges)) {
                    TmcViewInputHelper.registerMustInput(this.getView(), false, new String[]{"day"});
                    this.loanData();
                } else if ("customrange".equals(repaydateranges)) {
                    this.getModel().deleteEntryData("entryentity");
                    TmcViewInputHelper.registerMustInput(this.getView(), false, new String[]{"day"});
                } else if ("customday".equals(repaydateranges)) {
                    this.getModel().deleteEntryData("entryentity");
                    TmcViewInputHelper.registerMustInput(this.getView(), true, new String[]{"day"});
                }
                break;
            case "custrepaydate_enddate":
                // Clearing the end date returns without reloading, leaving the current rows in
                // place.
                Date custrepaydate = (java.util.Date) this.getModel().getValue("custrepaydate_enddate");
                if (custrepaydate == null) {
                    return;
                }
                this.loanData();
                break;
            case "loantype":
                String bizType = (String) this.getModel().getValue("loantype");
                // An empty business-type selection clears the grid instead of calling loanData,
                // which would otherwise show the choose-type tip.
                if (EmptyUtil.isEmpty(bizType)) {
                    this.getModel().deleteEntryData("entryentity");
                } else {
                    this.loanData();
                }
                break;
        }
    }

    /**
     * Refresh checks the inputs that the selected range option needs before reloading, and reports
     * success only when loanData returns true.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("refresh_btn".equals(key)) {
            java.util.Date endDate;
            java.util.Date startDate;
            Integer day;
            if ("customrange".equals(this.getModel().getValue("repaydateranges"))) {
                endDate = (java.util.Date) this.getModel().getValue("custrepaydate_enddate");
                // A custom range needs an end date; the start date is optional, and when it is
                // missing getDateFilter applies no lower bound.
                if (endDate == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("截止日期必填。", "DebtServiceWarnPlugin_3", "tmc-cfm-formplugin", new Object[0]));
                    return;
                }
                startDate = (java.util.Date) this.getModel().getValue("custrepaydate_startdate");
                if (startDate != null && startDate.after(endDate)) {
                    this.getView().showTipNotification(ResManager.loadKDString("起始日期不能大于截止日期。", "DebtServiceWarnPlugin_6", "tmc-cim-formplugin", new Object[0]));
                    return;
                }
            }
            if ("customday".equals(this.getModel().getValue("repaydateranges"))) {
                day = (Integer) this.getModel().getValue("day");
                // The warning day count must be 1 to 365 inclusive; for example 0 or 366 is
                // rejected with a tip and nothing is reloaded.
                if (day == null || day.intValue() <= 0 || day.intValue() > 365) {
                    this.getView().showTipNotification(ResManager.loadKDString("请填写提前预警天数，范围为1~365天", "DebtServiceWarnPlugin_4", "tmc-cfm-formplugin", new Object[0]));
                    return;
                }
            }
            if (this.loanData()) {
                this.getView().showSuccessNotification(ResManager.loadKDString("刷新成功。", "DebtServiceWarnPlugin_5", "tmc-cfm-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Opens the loan bills behind the selected grid row in a new main tab; isquerydefault set to
     * no is passed as a custom parameter to the opened list.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "opviewloanbill":
                IDataModel model = this.getModel();
                DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
                // An empty grid has no current row to read, so the operation just returns.
                if (entryEntity.size() == 0) {
                    return;
                }
                DynamicObject entry = entryEntity.get(model.getEntryCurrentRowIndex("entryentity"));
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setCustomParam("isquerydefault", "no");
                String bizType = entry.getString("biztype");
                // Finance-lease amounts are matched through receipt bills, so the receipt bills
                // matching the row are queried first and the list then shows the lease contracts
                // they point to, filtered by id.
                if (BizTypeEnum.FINLEASE.getValue().equals(bizType)) {
                    DynamicObjectCollection loanBills = QueryServiceHelper.query("fl_receiptbill", "loancontractbill", new QFilter[]{this.getQFilter(entry)});
                    Set<Long> contractIds = (Set) loanBills.stream().map((dyn) -> {
                        return dyn.getLong("loancontractbill");
                    }).collect(Collectors.toSet());
                    QFilter idFilter = new QFilter("id", "in", contractIds);
                    showParameter.setBillFormId("fl_leasecontractbill");
                    showParameter.getListFilterParameter().setFilter(idFilter);
                } else {
                    showParameter.setBillFormId(this.getEntryName(bizType));
                    showParameter.getListFilterParameter().getQFilters().add(this.getQFilter(entry));
                }
                this.getView().showForm(showParameter);
        }
    }

    /**
     * Rebuilds the filter for one grid row: same business type, org and currency, drawn or partly
     * repaid, with the row's bank account as the bill bank, a repayment account or an interest
     * account, and a repayment or interest date inside the current range with a positive amount.
     */
    private QFilter getQFilter(DynamicObject entry) {
        String bizType = entry.getString("biztype");
        Long orgId = entry.getDynamicObject("org").getLong("id");
        Long accountBankId = entry.getDynamicObject("accountbank").getLong("id");
        Long currencyId = entry.getDynamicObject("currency").getLong("id");
        // Dates are recomputed from the current range fields, so changing the range without
        // reloading makes the drill-down use the new range.
        Pair<java.util.Date, java.util.Date> queryDates = this.transDate();
        QFilter filter = (new QFilter("loantype", "=", bizType)).and((new QFilter("org", "=", orgId))).and(new QFilter("currency", "=", currencyId)).and(new QFilter("drawtype", "in", new String[]{DrawTypeEnum.DRAWED.getValue(), DrawTypeEnum.PARTPAYMENT.getValue()})).and((new QFilter("accountbank", "=", accountBankId)).or("repayplan_entry.repayaccount", "=", accountBankId).or("interest_entry.intaccount", "=", accountBankId));
        filter.and(this.getDateFilter(queryDates.getLeft(), queryDates.getRight(), true).or(this.getDateFilter(queryDates.getLeft(), queryDates.getRight(), false)));
        QFilter baseFilter = this.getBaseFilter();
        if (EmptyUtil.isNoEmpty(baseFilter)) {
            filter.and(baseFilter);
        }

        return filter;
    }

    /**
     * Maps a business type to the list form to open: bond to the bond bill, EC or entrust to
     * cfm_loanbill_e_l, finance lease to the lease contract, and any other type to
     * cfm_loanbill_b_l.
     */
    private String getEntryName(String bizType) {
        if (BizTypeEnum.BOND.getValue().equals(bizType)) {
            return "cfm_loanbill_bond";
        } else if (!BizTypeEnum.EC.getValue().equals(bizType) && !BizTypeEnum.ENTRUST.getValue().equals(bizType)) {
            return BizTypeEnum.FINLEASE.getValue().equals(bizType) ? "fl_leasecontractbill" : "cfm_loanbill_b_l";
        } else {
            return "cfm_loanbill_e_l";
        }
    }

    /**
     * Returns null when no business type is selected, which loanData treats as the
     * missing-selection case.
     */
    private QFilter getBaseFilter() {
        String bizTypes = (String) this.getModel().getValue("loantype");
        if (EmptyUtil.isEmpty(bizTypes)) {
            return null;
        } else {
            // The multi-select value is a comma-separated string with empty pieces dropped; for
            // example ",X,Y," yields the set {X, Y}.
            Set<String> bizType = (Set) Arrays.stream(bizTypes.split(",")).filter((o) -> {
                return EmptyUtil.isNoEmpty(o);
            }).collect(Collectors.toSet());
            QFilter baseFilter = (new QFilter("drawtype", "in", new String[]{DrawTypeEnum.DRAWED.getValue(), DrawTypeEnum.PARTPAYMENT.getValue()})).and("loantype", "in", bizType);
            return baseFilter;
        }
    }

    /**
     * Builds the due-date window on either the repayment plan (isRepay true) or the interest
     * entries (false), keeping only entries with an amount above zero.
     */
    private QFilter getDateFilter(java.util.Date startDate, java.util.Date endDate, boolean isRepay) {
        String dateField = "repayplan_entry.exrepaymentdate";
        String amountField = "repayplan_entry.enotrepayamount";
        if (!isRepay) {
            dateField = "interest_entry.interesdate";
            amountField = "interest_entry.interestcalamount";
        }

        // The end date is always applied as an upper bound; transDate supplies a value for every
        // range option, and only the custom range can leave it null.
        QFilter dateFilter = new QFilter(dateField, "<=", endDate);
        dateFilter.and(amountField, ">", BigDecimal.ZERO);
        if (startDate != null) {
            dateFilter.and(dateField, ">=", startDate);
        }

        return dateFilter;
    }

    /**
     * Rebuilds the warning grid from the current filters and returns false when a filter is
     * missing or the balance query fails; an empty result still returns true, so refresh reports
     * success with an empty grid.
     */
    private boolean loanData() {
        IDataModel model = this.getModel();

        // Views whose entity id starts with fl read their tip texts from the lease data source,
        // and all others from the loan data source.
        String dataSource = this.getView().getEntityId().startsWith("fl") ? DataSourceEnum.FL.getValue() : DataSourceEnum.CFM.getValue();
        AbstractBizResource bizResource = (new BizResourceFactory()).getBizResource(dataSource);

        QFilter baseFilter = this.getBaseFilter();
        if (baseFilter == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择业务分类。", "DebtServiceWarnPlugin_1", "tmc-cfm-formplugin", new Object[0]));
            model.deleteEntryData("entryentity");
            return false;
        }
        QFilter companyFilter = this.getOrgFilter();
        if (companyFilter == null) {
            this.getView().showTipNotification(bizResource.getOrg());
            model.deleteEntryData("entryentity");
            return false;
        } else {
            // The grouped data set is read several times, so each pass below iterates over a copy.
            DataSet groupBillDs = this.getGroupBillDs(baseFilter, companyFilter);
            if (groupBillDs.isEmpty()) {
                model.deleteEntryData("entryentity");
                return true;
            } else {
                // Looks up the current balance of each distinct account and currency pair; the map
                // it returns is not read here.
                this.getBankCurrencyAmt(groupBillDs.copy());
                model.deleteEntryData("entryentity");
                AbstractFormDataModel dataModel = (AbstractFormDataModel) model;
                TableValueSetter vs = this.getTableValueSetter();

                String balanceSufficient = "2";
                String balanceDeficient = "1";
                List<BizBalanceModelBean> bizBalanceModelBeanList = new ArrayList<>();
                // Caches each org's balance-type parameter so that the parameter is read once per
                // org, not once per grouped row.
                Map<Long, String> balanceTypeMap = new HashMap<>(10);
                for (Row row : groupBillDs.copy()) {
                    Long accountId = row.getLong("account");
                    Long currencyId = row.getLong("currency");
                    Long orgId = row.getLong("org");
                    // Only the first row of each org reads the parameter; every later row of that
                    // org reuses the cached value.
                    if (!balanceTypeMap.containsKey(orgId)) {
                        String balanceType = TmcParameterHelper.getAppStringParameter(TmcAppEnum.FCS.getId(), orgId, "balancevalue");
                        balanceTypeMap.put(orgId, balanceType);
                    }
                    String balanceType = balanceTypeMap.get(orgId);
                    BizBalanceModelBean currBalance = new BizBalanceModelBean();
                    currBalance.setBalanceType(balanceType);
                    currBalance.setAccountId(accountId);
                    currBalance.setCurrencyId(currencyId);
                    bizBalanceModelBeanList.add(currBalance);
                }
                ModelRequestBean modelRequestBean = new ModelRequestBean();
                modelRequestBean.setBizBeans(bizBalanceModelBeanList);

                ModelRequestBean runningBalanceBatch;
                try {
                    // One batch call returns the running balances for every account, currency and
                    // balance-type triple; any failure is logged, shown as an error tip, and
                    // leaves the grid cleared by the earlier deleteEntryData.
                    runningBalanceBatch = BizBalanceModelHelper.getRunningBalanceBatch(modelRequestBean);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    this.getView().showErrorNotification(e.getMessage());
                    return false;
                }

                List<BizBalanceModelBean> bizBeans = runningBalanceBatch.getBizBeans();
                // Keys are built as account-currency-balanceType so the second pass can find each
                // row's balance with the same org-based balance type.
                Map<String, BizBalanceModelBean> bizBeanMap = new HashMap<>(bizBeans.size());
                for (BizBalanceModelBean bizBean : bizBeans) {
                    bizBeanMap.put(bizBean.getAccountId() + "-" + bizBean.getCurrencyId() + "-" + bizBean.getBalanceType(), bizBean);
                }

                for (Row row : groupBillDs.copy()) {
                    Long accountId = row.getLong("account");
                    Long currencyId = row.getLong("currency");
                    Long orgId = row.getLong("org");
                    String balanceType = balanceTypeMap.get(orgId);
                    BizBalanceModelBean currBalance = bizBeanMap.get(accountId + "-" + currencyId + "-" + balanceType);
                    BigDecimal amount = row.getBigDecimal("amount");
                    // Rows without a returned balance amount are left out of the grid entirely
                    // instead of being shown with zero.
                    if (currBalance != null && currBalance.getAmount() != null) {
                        // The warning status is sufficient only when the balance is strictly
                        // greater than the amount due; for example a balance of 105 against 105
                        // due compares as 0 and is marked deficient.
                        vs.addRow(new Object[]{row.get("org"), row.get("loantype"), accountId, currencyId, amount, currBalance.getAmount(), currBalance.getAmount().compareTo(amount) > 0 ? balanceSufficient : balanceDeficient});
                    }
                }

                // The rows are created in one batch between beginInit and endInit, and updateView
                // then pushes the rebuilt grid to the view.
                dataModel.beginInit();
                dataModel.batchCreateNewEntryRow("entryentity", vs);
                dataModel.endInit();
                this.getView().updateView("entryentity");
                return true;
            }
        }
    }

    /**
     * Column order here must match the value order in the addRow call in loanData: org, business
     * type, account, currency, amount due, balance, warning status.
     */
    private TableValueSetter getTableValueSetter() {
        TableValueSetter vs = new TableValueSetter(new String[0]);
        vs.addField("org", new Object[0]);
        vs.addField("biztype", new Object[0]);
        vs.addField("accountbank", new Object[0]);
        vs.addField("currency", new Object[0]);
        vs.addField("repayamt", new Object[0]);
        vs.addField("actbalance", new Object[0]);
        vs.addField("warnstatus", new Object[0]);
        return vs;
    }

    /**
     * Queries repayment and interest entries from cfm_loanbill under the same type, org and date
     * filters, then unions, projects, groups and sums them.
     */
    private DataSet getGroupBillDs(QFilter baseFilter, QFilter companyFilter) {
        Pair<java.util.Date, java.util.Date> queryDates = this.transDate();
        java.util.Date startDate = queryDates.getLeft();
        java.util.Date endDate = queryDates.getRight();

        DataSet repayDataBills = QueryServiceHelper.queryDataSet("repayloanData", "cfm_loanbill", SELECT_REPAY_FIELD, new QFilter[]{baseFilter, this.getDateFilter(startDate, endDate, true), companyFilter}, (String) null);
        DataSet interestDataBills = QueryServiceHelper.queryDataSet("interestloanData", "cfm_loanbill", SELECT_INTERES_FIELD, new QFilter[]{baseFilter, this.getDateFilter(startDate, endDate, false), companyFilter}, (String) null);

        // Rows whose resolved account is still null are dropped before grouping; for example a
        // principal entry of 100 on account A and an interest entry of 5 with no entry account on
        // a bill whose bank is A group into one row of 105.
        DataSet groupBillDs = repayDataBills.union(interestDataBills).select(SELECT_FIELD).filter("account is not null").groupBy(new String[]{"org", "account", "currency", "loantype"}).sum("amount").finish();
        return groupBillDs;
    }

    /**
     * Gathers each distinct account and currency pair once, loads those accounts from cache in one
     * query, and fetches a balance for each pair; accounts not found in the cache get no entry in
     * the result.
     */
    private Map<String, BigDecimal> getBankCurrencyAmt(DataSet billDs) {
        Map<String, Pair<Long, Long>> bankCurrMap = new HashMap<>();
        for (Row row : billDs) {
            Long accountbankId = row.getLong("account");
            Long currencyId = row.getLong("currency");
            String keyStr = this.getKey(accountbankId, currencyId);
            if (!bankCurrMap.containsKey(keyStr)) {
                bankCurrMap.put(keyStr, Pair.of(accountbankId, currencyId));
            }
        }

        Map<String, BigDecimal> bankAmtMap = new HashMap<>();
        Set<Long> accountBankIds = bankCurrMap.values().stream().map((o) -> {
            return o.getLeft();
        }).collect(Collectors.toSet());
        Map<Object, DynamicObject> accountBankMap = TmcDataServiceHelper.loadFromCache("bd_accountbanks", "id,company,issetbankinterface,acctclassify", new QFilter[]{new QFilter("id", "in", accountBankIds)});

        for (Map.Entry<String, Pair<Long, Long>> bank : bankCurrMap.entrySet()) {
            Long bankId = (Long) ((Pair) bank.getValue()).getLeft();
            Long currencyId = (Long) ((Pair) bank.getValue()).getRight();
            String keyStr = this.getKey(bankId, currencyId);
            if (!bankAmtMap.containsKey(keyStr)) {
                DynamicObject accountBank = accountBankMap.get(bankId);
                if (accountBank == null) {
                    continue;
                }

                BigDecimal currBalance = this.getBankCurrBalance(accountBank, currencyId);
                bankAmtMap.put(keyStr, currBalance);
            }
        }

        return bankAmtMap;
    }

    /**
     * Builds the map key by joining the account id and currency id text with no separator.
     */
    private String getKey(Long acountBankId, Long currencyId) {
        return String.valueOf(acountBankId) + currencyId;
    }

    /**
     * Turns the range option into a start and end date; both default to today, so an unrecognized
     * option yields a one-day window.
     */
    private Pair<java.util.Date, java.util.Date> transDate() {
        java.util.Date startDate = DateUtils.getCurrentDate();
        java.util.Date endDate = DateUtils.getCurrentDate();
        String repaydateranges = (String) this.getModel().getValue("repaydateranges");
        if (RepayDateRangesEnum.THISWEEK.getValue().equals(repaydateranges)) {
            startDate = DateUtils.getFirstDayOfWeek(startDate);
            endDate = DateUtils.getMaxWeekDate(endDate);
        } else if (RepayDateRangesEnum.THISMONTH.getValue().equals(repaydateranges)) {
            startDate = DateUtils.getFirstDayOfMonth(startDate);
            endDate = DateUtils.getMaxMonthDate(endDate);
        } else if (RepayDateRangesEnum.NEXTWEEK.getValue().equals(repaydateranges)) {
            // For next week the end date comes from the computed Monday, not from today, so the
            // window covers the whole next week.
            startDate = DateUtils.getNextWeekMonday(startDate);
            endDate = DateUtils.getMaxWeekDate(startDate);
        } else if (RepayDateRangesEnum.NEXTMONTH.getValue().equals(repaydateranges)) {
            // Next month works the same way: the end is the last date of the month that starts at
            // the computed first date.
            startDate = DateUtils.getFirstDateOfNextMonth(startDate);
            endDate = DateUtils.getMaxMonthDate(startDate);
        } else if ("customrange".equals(repaydateranges)) {
            // A custom range may have a null start, which getDateFilter treats as no lower bound;
            // the end date is passed through DateUtils.getDataFormat with false.
            startDate = (java.util.Date) this.getModel().getValue("custrepaydate_startdate");
            endDate = (java.util.Date) this.getModel().getValue("custrepaydate_enddate");
            if (endDate != null) {
                endDate = DateUtils.getDataFormat(endDate, false);
            }
        } else if ("customday".equals(repaydateranges)) {
            // Custom days keep today as the start and move the end forward by the day count; for
            // example a count of 7 ends seven days after today, and a null count leaves the window
            // at today only.
            Integer day = (Integer) this.getModel().getValue("day");
            if (day != null) {
                endDate = DateUtils.getNextDay(endDate, day);
                endDate = DateUtils.getDataFormat(endDate, false);
            }
        }

        return Pair.of(startDate, endDate);
    }

    /**
     * Inner accounts take the amount of the ifm_accountbalance record with the latest bizdate, or
     * zero when none exists; all other accounts go to getBankBalance.
     */
    private BigDecimal getBankCurrBalance(DynamicObject bankAcct, Object currencyId) {
        BigDecimal balance = null;
        if (AcctClassifyEnum.INNER_ACCOUNT.getValue().equals(bankAcct.getString("acctclassify"))) {
            DynamicObjectCollection balanceArr = QueryServiceHelper.query("ifm_accountbalance", "amount", (new QFilter("accountbank", "=", bankAcct.getPkValue())).toArray(), "bizdate desc", 1);
            return EmptyUtil.isNoEmpty(balanceArr) ? balanceArr.get(0).getBigDecimal("amount") : BigDecimal.ZERO;
        } else {
            return this.getBankBalance(bankAcct, currencyId);
        }
    }

    /**
     * Accounts with the bank interface enabled read their balance from the bank service; others
     * read it through CasBusinessHelper, where a KDBizException counts as a zero balance.
     */
    private BigDecimal getBankBalance(DynamicObject bankAcct, Object currencyId) {
        BigDecimal balance = null;
        boolean isOpenBei = bankAcct.getBoolean("issetbankinterface");
        if (isOpenBei) {
            balance = this.getBeiCurrBalance(bankAcct, currencyId);
        } else {
            try {
                balance = this.getAcctCurrBalance(bankAcct, currencyId);
            } catch (KDBizException e) {
                return BigDecimal.ZERO;
            }
        }

        return balance;
    }

    /**
     * A null balance from the bank service is returned as zero.
     */
    private BigDecimal getBeiCurrBalance(DynamicObject bankAcct, Object currencyId) {
        BigDecimal balance = BankServiceHelper.getCurBalance((Long) bankAcct.getPkValue(), (Long) currencyId);
        balance = balance == null ? BigDecimal.ZERO : balance;
        return balance;
    }

    /**
     * Passes the account's company id, account id and currency id, and turns a null result into
     * zero.
     */
    private BigDecimal getAcctCurrBalance(DynamicObject bankAcct, Object currencyId) {
        BigDecimal balance = CasBusinessHelper.getBalance((Long) bankAcct.get("company_id"), (Long) bankAcct.getPkValue(), (Long) currencyId);
        balance = balance == null ? BigDecimal.ZERO : balance;
        return balance;
    }

    /**
     * Collects the ids of the selected companies from the multi-select basedata rows; with none
     * selected it returns null, which loanData reports with the org tip.
     */
    private QFilter getOrgFilter() {
        List<Object> comIist = new ArrayList<>();
        DynamicObjectCollection companys = (DynamicObjectCollection) this.getModel().getValue("company");
        for (DynamicObject company : companys) {
            comIist.add(((DynamicObject) company.get("fbasedataid")).getLong("id"));
        }

        QFilter ofilter = null;
        if (comIist.size() > 0) {
            ofilter = new QFilter("org", "in", comIist);
        }

        return ofilter;
    }
}

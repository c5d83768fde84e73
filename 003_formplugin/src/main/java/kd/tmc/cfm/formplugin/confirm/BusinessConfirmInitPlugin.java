/*
 * Loads the bills that wait for business confirmation into the entryentity grid and lets the user
 * confirm them, return them or open them. fillPageData turns the filter values in the page cache
 * into query filters and calls setQueryData once for each business type the user picked.
 * setQueryData links each bill to its loan contract to fill the contract columns; the rows are
 * then sorted by creation time and written to the grid. The toolbar runs the confirm or return
 * operation on the selected rows, grouped by type, and the return dialog and opened bills report
 * back through closedCallBack, which reloads the grid. getOrgInfo and getDataSource feed every
 * query, and IConfirmListInterface extension plugins may add columns and rewrite rows.
 */
package kd.tmc.cfm.formplugin.confirm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.tmc.cfm.extpoint.confirm.IConfirmListInterface;
import kd.tmc.cfm.common.enums.ConfirmLayoutEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.dync.AbstractTmcDyncListPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts both as the list plugin of the page and as the hyperlink listener of the entryentity grid.
 * The public getOrgInfo and getDataSource methods change the field and data source that every
 * query uses.
 */
public class BusinessConfirmInitPlugin extends AbstractTmcDyncListPlugin implements HyperLinkClickListener {
    private static Log logger = LogFactory.getLog(BusinessConfirmInitPlugin.class);
    protected FilterContainerInitArgs initArgs;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Toolbar clicks are routed to itemClick.
        this.addItemClickListeners("toolbarap");
        EntryGrid entryentity= (EntryGrid)getView().getControl("entryentity");
        // Hyperlink clicks in grid cells reach hyperLinkClick below.
        entryentity.addHyperClickListener(this);
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Each button key maps to one action. Keys not listed here do nothing beyond the base
        // class handling.
        switch (itemKey) {
            // The string passed to toolbarOp is also the operation key run on each bill entity.
            // "back" takes the single-bill return dialog path instead.
            case "bar_confirm":
                //确认
                toolbarOp("businessconfirm");
                break;
            case "bar_back":
                //退回
                toolbarOp("back");
                break;
            // Re-runs the whole query with the current cached filters, so the grid is rebuilt from
            // scratch.
            case "bar_refresh":
                fillPageData();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The grid is not bound from the model's own data; it is filled by a query after every
        // bind.
        fillPageData();
    }


    /**
     * Rebuilds the grid from scratch. It turns the cached filter values into QFilters, adds the
     * fixed status, data source and creditor filters, queries each chosen business type through
     * setQueryData, sorts all rows by creation time (newest first) and batch-creates them as entry
     * rows. The order of the per-type blocks matters, because some blocks add filters to the
     * shared list that later blocks then inherit.
     */
    protected void fillPageData() {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Clearing first makes a reload replace the old rows instead of appending to them.
        model.deleteEntryData("entryentity");
        String org = getOrgInfo();
        List<QFilter> qFilters = new ArrayList<>();
        // The cache may hold no filters. Then only the fixed filters added below apply.
        List<QFilter> cacheFilters = getQFilterFromPagCache();
        Set<String> businesstypeSet = new HashSet<>();//控制查询哪些类型的业务确认单，如都不选，则都查询
        if (cacheFilters != null) {
            for (QFilter qFilter : cacheFilters) {
                String property = qFilter.getProperty();
                // Business type values are not passed on as filters. They only select which
                // per-type queries run, and a set that stays empty means every type is queried.
                if ("businesstype".equals(property)) {
                    businesstypeSet.add(qFilter.getValue().toString());
                } else if ("createtime".equals(property)) {
                    // A createtime value is either two yyyy-MM-dd dates joined by "#", giving a
                    // lower and an upper bound, or a preset key that getQfilter resolves.
                    String value = qFilter.getValue().toString();
                    if (value.contains("#")) {
                        String[] values = value.split("#");
                        // The true flag is used for the lower bound and false for the upper bound,
                        // so both days of the range take part.
                        qFilters.add(new QFilter("createtime", ">=", DateUtils.getDataFormat(DateUtils.stringToDate(values[0], "yyyy-MM-dd"), true))
                                .and(new QFilter("createtime", "<=", DateUtils.getDataFormat(DateUtils.stringToDate(values[1], "yyyy-MM-dd"), false))));
                    } else {
                        // Preset keys the switch in getQfilter does not know add no time filter at
                        // all.
                        getQfilter(value, qFilters);
                    }
                } else if ("company.id".equals(property)) {
                    // The filter is renamed to the field that getOrgInfo names, so it matches the
                    // same field that setQueryData selects as the company column.
                    qFilter.__setProperty(org + ".id");
                    qFilters.add(qFilter);
                } else {
                    qFilters.add(qFilter);
                }
            }
        }
        //确认状态为待确认
        qFilters.add(new QFilter("confirmstatus", "=", "waitconfirm"));
        // Limits rows to the data source that getDataSource reports, so subclasses with different
        // sources see different bills.
        qFilters.add(new QFilter("datasource", "=", this.getDataSource()));
        //过滤掉结算中心的数据
        qFilters.add(new QFilter("creditortype", "!=", "settlecenter"));

        // The order of the addField calls fixes each column's index in the row arrays built by
        // setQueryData: id 0, company 1, businesstype 2, billno 3, lender 4, contractno 5, bizdate
        // 6, currency 7, amount 8, interestamount 9, clientorg 10, startdate 11, enddate 12,
        // registorg 13, creator 14, createtime 15.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("id");
        vs.addField("company");
        vs.addField("businesstype");
        vs.addField("billno");
        vs.addField("lender");
        vs.addField("contractno");
        vs.addField("bizdate");
        vs.addField("currency");
        vs.addField("amount");
        vs.addField("interestamount");
        vs.addField("clientorg");
        vs.addField("startdate");
        vs.addField("enddate");

        vs.addField("registorg");
        vs.addField("creator");
        vs.addField("createtime");

        // Extension columns come after index 15, so rows must grow to match. dealResultObject lets
        // the same extension supply those values.
        String[] columnsName = addShowField();
        for (String column : columnsName) {
            vs.addField(column);
        }

        List<Object[]> allRow = new ArrayList<>();
        logger.info("customlog: businesstypeSet: {},qFilters: {}",businesstypeSet,qFilters);
        // The per-type blocks all share qFilters. Contract through contractchange run before any
        // of the billstatus or instbillctg filters are added.
        if (businesstypeSet.isEmpty() || businesstypeSet.contains("contract")) {//合同
            allRow.addAll(setQueryData("contract", qFilters, org));
        }
        if (businesstypeSet.isEmpty() || businesstypeSet.contains("loan")) {//提款
            allRow.addAll(setQueryData("loan", qFilters, org));
        }
        if (businesstypeSet.isEmpty() || businesstypeSet.contains("repay")) {//还款
            allRow.addAll(setQueryData("repay", qFilters, org));
        }
        if (businesstypeSet.isEmpty() || businesstypeSet.contains("extend")) {//展期
            allRow.addAll(setQueryData("extend", qFilters, org));
        }
        if (businesstypeSet.isEmpty() || businesstypeSet.contains("contractchange")) {//合同变更
            allRow.addAll(setQueryData("contractchange", qFilters, org));
        }
        if (businesstypeSet.isEmpty() || businesstypeSet.contains("preinterest")) {//预提利息
            // This billstatus filter stays in the shared list, so the interest and payprinandinte
            // queries below also carry it, and may carry it more than once.
            qFilters.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
            allRow.addAll(setQueryData("preinterest", qFilters, org));
        }
        if (businesstypeSet.isEmpty() || businesstypeSet.contains("interest")) {//付息(非等本等息)
            // Interest bills that belong to the equal principal and interest category are left out
            // here; the payprinandinte block picks them up.
            qFilters.add(new QFilter("instbillctg","!=",InterestbillctgEnum.PAYPRINANDINTE.getValue()));
            qFilters.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
            allRow.addAll(setQueryData("interest", qFilters, org));
        }
        if (businesstypeSet.isEmpty() || businesstypeSet.contains("payprinandinte")) {//付息(等本等息)
            // Removes the "!=" category filter that the interest block may have left in the list.
            // Without this, payprinandinte would ask for both "=" and "!=" on instbillctg and
            // match nothing.
            qFilters.removeIf(v->v.getProperty().equals("instbillctg"));
            qFilters.add(new QFilter("instbillctg","=",InterestbillctgEnum.PAYPRINANDINTE.getValue()));
            qFilters.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
            allRow.addAll(setQueryData("payprinandinte", qFilters, org));
        }
        // Sorts by createtime at index 15, newest first, with rows that have no time placed last.
        // For example, times t1 < t2 and one null come out as t2, t1, null.
        allRow.sort((d1,d2)->{
            if(d1[15]==null){
                return 1;
            }
            if(d2[15]==null){
                return -1;
            }
            Date date1 = (java.util.Date)d1[15];
            Date date2 = (java.util.Date)d2[15];
            return date2.compareTo(date1);
        });
        for (Object[] objects:allRow){
            vs.addRow(objects);
        }
        // Rows are created in one batch; updateView then pushes them to the client grid.
        model.batchCreateNewEntryRow("entryentity", vs);
        this.getView().updateView("entryentity");
    }

    /**
     * Adds a createtime range for a preset period key. The current day, week and month come from
     * DateUtils helpers, and each bound uses the start or end flag as in the explicit range case.
     */
    private void getQfilter(String key, List<QFilter> qFilters) {
        switch (key) {
            case "13"://当前日
                // Both bounds come from the current date, so the range spans the whole of today.
                qFilters.add(new QFilter("createtime", ">=", DateUtils.getDataFormat(new Date(), true))
                        .and(new QFilter("createtime", "<=", DateUtils.getDataFormat(new Date(), false))));
                break;
            case "10"://当前周
                qFilters.add(new QFilter("createtime", ">=", DateUtils.getDataFormat((Date) DateUtils.getWeekDate().get("beginDate"), true))
                        .and(new QFilter("createtime", "<=", DateUtils.getDataFormat((Date) DateUtils.getWeekDate().get("endDate"), false))));
                break;
            case "63"://当前月
                qFilters.add(new QFilter("createtime", ">=", DateUtils.getDataFormat(DateUtils.getFirstDayOfCurMonth(), true))
                        .and(new QFilter("createtime", "<=", DateUtils.getDataFormat(DateUtils.getLastDayOfCurMonth(), false))));
                break;
            case "24"://最近3个月
                // The lower bound is three months before now and the upper bound is the end of
                // today.
                qFilters.add(new QFilter("createtime", ">=", DateUtils.getDataFormat(DateUtils.getLastMonth(new Date(), 3), true))
                        .and(new QFilter("createtime", "<=", DateUtils.getDataFormat(new Date(), false))));
                break;
            default:
                break;
        }

    }

    /**
     * Entity name reported to the base list plugin.
     */
    protected String getEntityName() {
        return "cfm_business_confirm";
    }

    /**
     * Names the org field of the bill entities. It is used as "<org>.id" in the company filter and
     * in the authorized-org filter, and it is selected as the company column. The field name that
     * results depends on what this returns.
     */
    public String getOrgInfo() {
        return "";
    }

    /**
     * The data source is used in the datasource filter, to resolve entity and form ids, as the
     * argument to extension plugins, and to choose between the debtor and creditor text for the
     * lender column.
     */
    public String getDataSource() {
        return "";
    }

    public void filterContainerInit(FilterContainerInitEvent event) {
        // Keeps the arguments of the latest init event in the initArgs field.
        FilterContainerInitArgs args = new FilterContainerInitArgs(event);
        this.initArgs = args;
        // The page cache flag makes the grid load only on the first init. Later loads come from
        // searches, refreshes, binds and callbacks.
        if (getPageCache().get("isFirstInit") == null) {
            getPageCache().put("isFirstInit", "true");
            //首次加载
            fillPageData();
        }
    }

    public void filterSearchClickEvent(SearchClickEvent event) {
        // After a filter search the cache holds the new values, so a full reload applies them.
        fillPageData();
    }

    /**
     * Runs the confirm or return action on the selected grid rows. A return works on one row only,
     * through the cfm_confirm_back dialog. A confirm groups the rows by business type and runs the
     * operation once per group on the loaded bills. It then shows a total/success/failure summary
     * with each failure message, and reloads the grid.
     */
    private void toolbarOp(String opType) {
        List<DynamicObject> selectedData = getSelectedData();
        // Null comes back when the list reports no selection list; nothing happens then.
        if (selectedData == null) {
            return;
        }

        if (opType.equals("back")) {
            // More than one row gives a tip, and an empty selection does nothing.
            if (selectedData.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("退回仅支持对单张单据处理，请修改选择范围。",
                        "BusinessConfirmInitPlugin_0", "tmc-cfm-formplugin"));
            } else if (selectedData.size() == 1) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("cfm_confirm_back");
                // The row id and its type go to the dialog. They come back in the dialog's return
                // data, which closedCallBack reads under the same action id.
                showParameter.setCustomParam("billid", selectedData.get(0).getLong("id"));
                showParameter.setCustomParam("businesstype", selectedData.get(0).getString("businesstype"));
                showParameter.getOpenStyle().setShowType(ShowType.NonModal);
                showParameter.setCloseCallBack(new CloseCallBack(this, "cfm_confirm_back"));
                this.getView().showForm(showParameter);

            }
        } else {
            // Only the bill numbers of contracts are kept, because contracts are never run in
            // batch; they only feed the failure messages.
            List<String> contractList = selectedData.stream().filter(dy -> "contract".equals(dy.getString("businesstype")))
                    .map(dy -> dy.getString("billno")).collect(Collectors.toList());
            List<DynamicObject> loanList = selectedData.stream().filter(dy -> "loan".equals(dy.getString("businesstype")))
                    .collect(Collectors.toList());
            List<DynamicObject> repayList = selectedData.stream().filter(dy -> "repay".equals(dy.getString("businesstype")))
                    .collect(Collectors.toList());
            // interest and payprinandinte rows share one group because both are stored in the
            // interest entity (see closedCallBack and hyperLinkClick).
            List<DynamicObject> interestList = selectedData.stream().filter(dy -> StringUtils.equalsAny(dy.getString("businesstype"), "interest", "payprinandinte"))
                    .collect(Collectors.toList());
            List<DynamicObject> extendList = selectedData.stream().filter(dy -> "extend".equals(dy.getString("businesstype")))
                    .collect(Collectors.toList());
            List<DynamicObject> contractChangeList = selectedData.stream().filter(dy -> "contractchange".equals(dy.getString("businesstype")))
                    .collect(Collectors.toList());
            List<DynamicObject> preinterestList = selectedData.stream().filter(dy -> "preinterest".equals(dy.getString("businesstype")))
                    .collect(Collectors.toList());

            List<String> failsBills = new ArrayList<>();
            int failsCount = 0;
            if (!contractList.isEmpty()) {
                // A single selected contract is opened in its form for confirmation instead of
                // running an operation. The early return skips the summary and the reload; closing
                // the tab triggers the gotoConfirm reload.
                if (selectedData.size() == 1) {
                    String formId = getQueryEntityName("contract", true);
                    showBill(formId, selectedData.get(0).getLong("id"));
                    return;
                }
                // When several rows are selected, each contract counts as a failure with its own
                // message. The other groups are still processed.
                contractList.forEach(contract->
                        failsBills.add(String.format(ResManager.loadKDString("%s:业务确认类型为合同，不支持批量确认，请重新选择数据。",
                                "BusinessConfirmInitPlugin_1", "tmc-cfm-formplugin"),contract)));
                failsCount = contractList.size();
            }
            if (!loanList.isEmpty()) {
                // Full bills are loaded by id from the entity resolved without layout, since the
                // operation needs complete data objects and not the grid rows.
                DynamicObject[] load = BusinessDataServiceHelper.load(loanList.stream().map(dy -> dy.getLong("id")).toArray(),
                        MetadataServiceHelper.getDataEntityType(getQueryEntityName("loan", false)));
                OperationResult result = OperationServiceHelper.executeOperate(opType, getQueryEntityName("loan", false), load, OperateOption.create());
                List<IOperateInfo> errorInfos = result.getAllErrorOrValidateInfo();
                // The detailed error and validation messages are used when there are any;
                // otherwise the overall result message is used.
                if (!result.isSuccess()) {
                    if (errorInfos.size() == 0) {
                        failsBills.add(result.getMessage());
                    }
                    for (IOperateInfo iOperateInfo : errorInfos) {
                        failsBills.add(iOperateInfo.getMessage());
                    }
                }
                // Failures are the group size minus the ids that succeeded. For example, 4 loans
                // with 3 successes add 1 to failsCount.
                failsCount = failsCount + loanList.size() - result.getSuccessPkIds().size();
            }
            if (!repayList.isEmpty()) {
                DynamicObject[] load = BusinessDataServiceHelper.load(repayList.stream().map(dy -> dy.getLong("id")).toArray(),
                        MetadataServiceHelper.getDataEntityType(getQueryEntityName("repay", false)));
                OperationResult result = OperationServiceHelper.executeOperate(opType, getQueryEntityName("repay", false), load, OperateOption.create());
                List<IOperateInfo> errorInfos = result.getAllErrorOrValidateInfo();
                if (!result.isSuccess()) {
                    if (errorInfos.size() == 0) {
                        failsBills.add(result.getMessage());
                    }
                    for (IOperateInfo iOperateInfo : errorInfos) {
                        failsBills.add(iOperateInfo.getMessage());
                    }
                }
                failsCount = failsCount + repayList.size() - result.getSuccessPkIds().size();
            }
            if (!interestList.isEmpty()) {
                DynamicObject[] load = BusinessDataServiceHelper.load(interestList.stream().map(dy -> dy.getLong("id")).toArray(),
                        MetadataServiceHelper.getDataEntityType(getQueryEntityName("interest", false)));
                // The interest entity runs the operation for both interest and payprinandinte
                // rows.
                OperationResult result = OperationServiceHelper.executeOperate(opType, getQueryEntityName("interest", false), load, OperateOption.create());
                List<IOperateInfo> errorInfos = result.getAllErrorOrValidateInfo();
                if (!result.isSuccess()) {
                    if (errorInfos.size() == 0) {
                        failsBills.add(result.getMessage());
                    }
                    for (IOperateInfo iOperateInfo : errorInfos) {
                        failsBills.add(iOperateInfo.getMessage());
                    }
                }
                failsCount = failsCount + interestList.size() - result.getSuccessPkIds().size();
            }
            if (!extendList.isEmpty()) {
                DynamicObject[] load = BusinessDataServiceHelper.load(extendList.stream().map(dy -> dy.getLong("id")).toArray(),
                        MetadataServiceHelper.getDataEntityType(getQueryEntityName("extend", false)));
                OperationResult result = OperationServiceHelper.executeOperate(opType, getQueryEntityName("extend", false), load, OperateOption.create());
                List<IOperateInfo> errorInfos = result.getAllErrorOrValidateInfo();
                if (!result.isSuccess()) {
                    if (errorInfos.size() == 0) {
                        failsBills.add(result.getMessage());
                    }
                    for (IOperateInfo iOperateInfo : errorInfos) {
                        failsBills.add(iOperateInfo.getMessage());
                    }
                }
                failsCount = failsCount + extendList.size() - result.getSuccessPkIds().size();
            }
            if (!contractChangeList.isEmpty()) {
                DynamicObject[] load = BusinessDataServiceHelper.load(contractChangeList.stream().map(dy -> dy.getLong("id")).toArray(),
                        MetadataServiceHelper.getDataEntityType(getQueryEntityName("contractchange", false)));
                OperationResult result = OperationServiceHelper.executeOperate(opType, getQueryEntityName("contractchange", false), load, OperateOption.create());
                List<IOperateInfo> errorInfos = result.getAllErrorOrValidateInfo();
                if (!result.isSuccess()) {
                    if (errorInfos.size() == 0) {
                        failsBills.add(result.getMessage());
                    }
                    for (IOperateInfo iOperateInfo : errorInfos) {
                        failsBills.add(iOperateInfo.getMessage());
                    }
                }
                failsCount = failsCount + contractChangeList.size() - result.getSuccessPkIds().size();
            }
            if (!preinterestList.isEmpty()) {
                DynamicObject[] load = BusinessDataServiceHelper.load(preinterestList.stream().map(dy -> dy.getLong("id")).toArray(),
                        MetadataServiceHelper.getDataEntityType(getQueryEntityName("preinterest", false)));
                OperationResult result = OperationServiceHelper.executeOperate(opType, getQueryEntityName("preinterest", false), load, OperateOption.create());
                List<IOperateInfo> errorInfos = result.getAllErrorOrValidateInfo();
                if (!result.isSuccess()) {
                    if (errorInfos.size() == 0) {
                        failsBills.add(result.getMessage());
                    }
                    for (IOperateInfo iOperateInfo : errorInfos) {
                        failsBills.add(iOperateInfo.getMessage());
                    }
                }
                failsCount = failsCount + preinterestList.size() - result.getSuccessPkIds().size();
            }
            // Counts come from failsCount. For example, 5 rows with 1 contract and 4 loans, of
            // which 3 succeed, give failsCount 1 + 1 = 2, so the message reads 5 total, 3
            // confirmed, 2 failed, and the details are joined by newlines.
            if (!failsBills.isEmpty()) {
                this.getView().showMessage(String.format(ResManager.loadKDString("共%1$s条记录，确认成功%2$s条，确认失败%3$s条。",
                        "BusinessConfirmInitPlugin_2", "tmc-cfm-formplugin"),
                        selectedData.size(), selectedData.size() - failsCount, failsCount), String.join("\n", failsBills), MessageTypes.Default);
            } else {
                this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。",
                        "BusinessConfirmInitPlugin_5", "tmc-cfm-formplugin"));
            }
            // Reloads after every batch, successful or not, so the grid shows the bills' state
            // after the operations.
            fillPageData();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        if (StringUtils.equals(actionId, "cfm_confirm_back")) {
            // The map holds billid, businesstype and reason from the dialog. A null map (dialog
            // closed without data) does nothing.
            Map<String, Object> data = (Map<String, Object>) e.getReturnData();
            if (null != data) {
                String backType = String.valueOf(data.get("businesstype"));
                // payprinandinte bills live in the interest entity, so their type is mapped before
                // resolving the entity name.
                String entityName = getQueryEntityName(StringUtils.equals(backType, "payprinandinte") ? "interest" : backType, false);
                DynamicObject[] load = BusinessDataServiceHelper.load(new Object[]{data.get("billid")},
                        MetadataServiceHelper.getDataEntityType(entityName));
                // No bill loaded means the id no longer exists; the grid is reloaded so the stale
                // row goes away.
                if (EmptyUtil.isEmpty(load)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("操作的数据已被删除，请检查。","BusinessConfirmInitPlugin_3", "tmc-cfm-formplugin"));
                    fillPageData();
                } else {
                    for (DynamicObject dynamicObject : load) {
                        // The reason is set on the loaded bill before the back operation runs, so
                        // the operation sees it on the data it saves.
                        dynamicObject.set("returnreason", String.valueOf(data.get("reason")));
                    }
                    OperationResult result = OperationServiceHelper.executeOperate("back", entityName, load, OperateOption.create());
                    List<IOperateInfo> errorInfos = result.getAllErrorOrValidateInfo();
                    if (!result.isSuccess()) {
                        // On failure the detailed messages are preferred, with the overall message
                        // as a fallback. The grid is not reloaded, so the row stays visible.
                        List<String> errorMessages = new ArrayList<>(errorInfos.size());
                        for (IOperateInfo iOperateInfo : errorInfos) {
                            errorMessages.add(iOperateInfo.getMessage());
                        }
                        if (!errorMessages.isEmpty()) {
                            this.getView().showErrorNotification(String.join("\n", errorMessages));
                        } else {
                            this.getView().showErrorNotification(result.getMessage());
                        }
                    } else {
                        this.getView().showSuccessNotification(ResManager.loadKDString("退回成功。",
                                "BusinessConfirmInitPlugin_4", "tmc-cfm-formplugin"));
                        fillPageData();
                    }
                }
            }
        } else if (StringUtils.equals(actionId, "gotoConfirm")) {
            // A bill tab opened by showBill was closed; the reload picks up any confirmation done
            // there.
            this.fillPageData();
        }
    }


    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();

    }

    /**
     * Returns the grid rows, in grid order, whose id is in the list's selected id list. Ids that
     * match no row are ignored.
     */
    private List<DynamicObject> getSelectedData() {
        List<Long> selectedIdList = this.getSelectedIdList();
        IDataModel model = this.getModel();
        DynamicObject dynFormObj = model.getDataEntity(true);
        DynamicObjectCollection dataList = dynFormObj.getDynamicObjectCollection("entryentity");
        // A null id list gives null, which toolbarOp treats as "do nothing".
        if (selectedIdList == null) {
            return null;
        }
        List<DynamicObject> selectedList = dataList.stream().filter(i -> selectedIdList.contains(i.getLong("id"))).collect(
                Collectors.toList());
        return selectedList;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        // A negative index (no row) is ignored.
        if (rowIndex > -1) {
            IDataModel model = this.getModel();
            DynamicObject entryRowEntity = model.getEntryRowEntity("entryentity", rowIndex);
            String businesstype = entryRowEntity.getString("businesstype");
            // payprinandinte rows open the interest form, since they are stored there.
            businesstype = (StringUtils.equals(businesstype,"payprinandinte")) ?"interest" : businesstype;
            String formId = getQueryEntityName(businesstype, true);
            showBill(formId, entryRowEntity.getLong("id"));
        }

    }


    /**
     * Opens the bill in a new main tab with the custom parameter confirm set to "confirm". Closing
     * it fires closedCallBack with action id gotoConfirm.
     */
    private void showBill(String formId, Object pkId) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.setPkId(pkId);
        showParameter.setCustomParam("confirm", "confirm");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        CloseCallBack closeCallBack = new CloseCallBack(this, "gotoConfirm");
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * The form id depends on the type, the data source and the flag. Callers pass true to open a
     * form for display and false to load, query or operate on bills.
     */
    private String getQueryEntityName(String businesstype, boolean isLayOut) {
        return ConfirmLayoutEntityEnum.getEntityFormId(businesstype, getDataSource(), isLayOut);
    }


    /**
     * Queries the bills of one business type and returns one row array per bill in the column
     * order set up in fillPageData. The contract columns are filled by following the bill's link
     * to its loan contract. Rows are built only when at least one such link exists; otherwise the
     * type contributes an empty list even if bills were found.
     */
    private  List<Object[]> setQueryData(String businesstype, List<QFilter> qFilters, String orgField) {
        String formId = getQueryEntityName(businesstype, false);
        // payprinandinte bills are queried from the interest entity; the category filter from
        // fillPageData separates them from plain interest bills.
        if(StringUtils.equals(businesstype,"payprinandinte")){
            formId = getQueryEntityName("interest",false);
        }
        // The extra select field that links a bill toward its contract: sourcebillid by default,
        // none for contracts themselves, loancontractbill for repay and contractchange.
        String sourcePro = ",sourcebillid";
        if (StringUtils.equals("contract", businesstype)) {
            sourcePro = "";
        } else if (StringUtils.equals("repay", businesstype) || StringUtils.equals("contractchange", businesstype)) {
            sourcePro = ",loancontractbill";
        }
        // A copy, so the authorized-org filter below does not leak into the shared list used for
        // the other types.
        List<QFilter> queryFilter = new ArrayList<>(10);
        queryFilter.addAll(qFilters);
        // Limits rows to orgs the current user is authorized for, for this form in the cfm app.
        queryFilter.add(new QFilter(orgField + ".id", "in", TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(),
                "cfm", formId, "47150e89000000ac")));
        logger.info("customlog: businesstype: {},queryFilter: {}",businesstype,queryFilter);
        String selects = "id," + orgField + ",billno,description" + sourcePro + ",registorg,creator,createtime,currency";
        // Only bills from the two interest entities get actualinstamt and repaymentid;
        // payprinandinte needs repaymentid below.
        boolean isInterest = ("cim_invest_interestbill".equals(formId) || "cfm_interestbill".equals(formId)) ? true : false;
        if (isInterest) {
            selects += ",actualinstamt,repaymentid";
        }
        if ("preinterest".equals(businesstype)) {
            // preinterest replaces the whole select string, dropping registorg and the interest
            // fields. This is why the row builder checks containsProperty for registorg.
            selects = "id," + orgField + ",billno,description" + sourcePro + ",textcreditor,creator,createtime,currency";
        }

        if (StringUtils.equals("repay", businesstype)) {
            selects += ",e_actintamt";
        }

        // The amount and interest field names are appended when non-empty. For example, repay adds
        // e_convertrepayamt and e_convertactintamt, while interest adds actualinstamt again and no
        // amount field.
        selects = EmptyUtil.isEmpty(getAmountFieldName(businesstype)) ? selects : selects + "," + getAmountFieldName(businesstype);
        selects = EmptyUtil.isEmpty(getInterestAmountFieldName(businesstype)) ? selects : selects + "," + getInterestAmountFieldName(businesstype);
        DynamicObject[] dataList = TmcDataServiceHelper.load(formId, selects, queryFilter.toArray(new QFilter[0]));
        // loanMap maps each bill's key field (named by sourcePro from here on) to a loan contract
        // id; sourceMap later maps that id to the contract row.
        Map<Long, Long> loanMap = null;
        sourcePro = "sourcebillid";
        if (StringUtils.equals("contract", businesstype)) {
            // A contract is its own contract, so each id maps to itself and the key field is id.
            loanMap = Arrays.stream(dataList).map(dy -> dy.getLong("id"))
                    .collect(Collectors.toMap(m1 -> m1, m2 -> m2));
            sourcePro = "id";
        } else if (StringUtils.equals("loan", businesstype) || StringUtils.equals("extend", businesstype)) {
            // For loan and extend, sourcebillid already holds the contract id, so it maps to
            // itself. Duplicates keep the first entry, and empty links are skipped.
            loanMap = Arrays.stream(dataList).filter(dy -> EmptyUtil.isNoEmpty(dy.getLong("sourcebillid")))
                    .map(dy -> dy.getLong("sourcebillid"))
                    .collect(Collectors.toMap(m1 -> m1, m2 -> m2, (d1, d2) -> d1));
        } else if (StringUtils.equalsAny(businesstype, "interest", "payprinandinte")) {
            if(StringUtils.equals(businesstype,"payprinandinte")){
                // Keeps only payprinandinte bills whose repayment bill has already been confirmed.
                // If none qualify, the type yields no rows at all.
                Object[] repaymentIds = Arrays.stream(dataList).map(v -> v.get("repaymentid")).toArray();
                DynamicObjectCollection repayments = QueryServiceHelper.query("cfm_repaymentbill", "id",
                        new QFilter[]{new QFilter("id", "in", repaymentIds),
                                new QFilter("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue())});
                if(null == repayments || repayments.size()==0){
                    return new ArrayList<>();
                }
                List<Object> repaymentIdList = repayments.stream().map(v -> v.get("id")).collect(Collectors.toList());
                dataList = Arrays.stream(dataList).filter(v->repaymentIdList.contains(v.get("repaymentid"))).toArray(DynamicObject[]::new);
            }
            Set<Long> sourcebillids = Arrays.stream(dataList).filter(dy -> EmptyUtil.isNoEmpty(dy.getLong("sourcebillid")))
                    .map(dy -> dy.getLong("sourcebillid")).collect(Collectors.toSet());
            // For interest types, sourcebillid points to a loan bill, so a second query reads that
            // loan bill's own sourcebillid. Example: interest sourcebillid L1, loan bill L1 has
            // sourcebillid C1, so loanMap holds {L1: C1} and the row later finds contract C1.
            loanMap = QueryServiceHelper.query("cfm_loanbill", "id,sourcebillid", new QFilter[]{new QFilter("id", "in", sourcebillids)})
                    .stream().filter(dy -> EmptyUtil.isNoEmpty(dy.getLong("sourcebillid")))
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("sourcebillid")));
        } else if (StringUtils.equals("repay", businesstype)) {
            // Repay bills link to the contract directly through loancontractbill, keyed by the
            // repay bill's own id.
            loanMap = Arrays.stream(dataList).filter(o -> EmptyUtil.isNoEmpty(o.getLong("id")) && EmptyUtil.isNoEmpty(o.getDynamicObject("loancontractbill")))
                    .collect(Collectors.toMap(m1 -> m1.getLong("id"), dy -> dy.getDynamicObject("loancontractbill").getLong("id"), (d1, d2) -> d1));
            sourcePro = "id";
        } else if (StringUtils.equals("contractchange", businesstype)) {
            // contractchange uses the same direct link as repay, also keyed by id.
            loanMap = Arrays.stream(dataList).filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("loancontractbill")))
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getDynamicObject("loancontractbill").getLong("id")));
            sourcePro = "id";
        } else if (StringUtils.equals("preinterest", businesstype)) {
            Set<Long> sourcebillids = Arrays.stream(dataList).filter(dy -> EmptyUtil.isNoEmpty(dy.getLong("sourcebillid")))
                    .map(dy -> dy.getLong("sourcebillid")).collect(Collectors.toSet());
            // preinterest takes the same two-step path as interest: from the preinterest bill to
            // its loan bill, then to that loan bill's source contract.
            loanMap = QueryServiceHelper.query("cfm_loanbill", "id,sourcebillid", new QFilter[]{new QFilter("id", "in", sourcebillids)})
                    .stream().filter(dy -> EmptyUtil.isNoEmpty(dy.getLong("sourcebillid")))
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("sourcebillid")));
        }

        String dataSource = this.getDataSource();
        // The lender column shows the contract's debtor text when the data source is "cfm" and the
        // creditor text otherwise.
        String person = "textcreditor";
        if (StringUtils.equals("cfm", dataSource)) {
            person = "textdebtor";
        }
        List<Object[]> rows = new ArrayList<>(dataList.length);
        // Rows are built only when at least one link was found.
        if (loanMap != null && loanMap.size() > 0) {
            QFilter contractFilter = new QFilter("id", "in", loanMap.values());
            logger.info("customlog: businesstype: {},contractFilter: {}",businesstype,contractFilter);
            // Contracts are fetched in one query and indexed by id, so each bill's lookup is a map
            // access.
            Map<Long, DynamicObject> sourceMap = QueryServiceHelper.query("cfm_loancontractbill",
                    "id,textcreditor,textdebtor,contractno,bizdate,currency,amount,clientorg,startdate,enddate", contractFilter.toArray())
                    .stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
            DynamicObject sourcebillid = null;
            for (DynamicObject row : dataList) {
                // Follows key field, then contract id, then contract row. A miss at either step
                // leaves sourcebillid null, and the contract-based row is used instead.
                sourcebillid = sourceMap.get(loanMap.get(row.getLong(sourcePro)));
                Object[] objects = null;
                if (EmptyUtil.isEmpty(sourcebillid)) {
                    // With no contract, lender, contractno, bizdate, clientorg, startdate and
                    // enddate stay null, but the bill's own columns and amounts are still filled.
                    objects = new Object[]{row.get("id"), (row.getDynamicObject(orgField) == null) ? null : row.getDynamicObject(orgField).getPkValue(),
                            businesstype, row.get("billno"), null, null, null,
                            ((DynamicObject) row.get("currency")).get("id"), getAmount(row, businesstype, "amount"), getAmount(row, businesstype, "interest"),
                            null, null, null,
                            (row.containsProperty("registorg") && row.getDynamicObject("registorg") != null) ? row.getDynamicObject("registorg").getPkValue() : null,
                            (row.getDynamicObject("creator") == null) ? null : row.getDynamicObject("creator").getPkValue(), row.get("createtime")};
                } else {
                    // With a contract, columns 4–6 and 10–12 come from the contract; the others
                    // come from the bill.
                    objects = new Object[]{row.get("id"), (row.getDynamicObject(orgField) == null) ? null : row.getDynamicObject(orgField).getPkValue(),
                            businesstype, row.get("billno"), sourcebillid.get(person), sourcebillid.get("contractno"),
                            sourcebillid.get("bizdate"), ((DynamicObject) row.get("currency")).get("id"), getAmount(row, businesstype, "amount"),
                            getAmount(row, businesstype, "interest"),
                            sourcebillid.get("clientorg"), sourcebillid.get("startdate"), sourcebillid.get("enddate"),
                            (row.containsProperty("registorg") && row.getDynamicObject("registorg") != null) ? row.getDynamicObject("registorg").getPkValue() : null,
                            (row.getDynamicObject("creator") == null) ? null : row.getDynamicObject("creator").getPkValue(), row.get("createtime")};
                }
                // Extension plugins may swap the whole row, for example to add values for the
                // columns from addShowField.
                objects = dealResultObject(row, objects);
                rows.add(objects);

            }
        }
        logger.info("customlog: rows.size: {}",rows.size());
        return rows;

    }

    private static BigDecimal getActIntAmt(boolean isInterest, DynamicObject row) {
        if (isInterest) {
            return row.getBigDecimal("actualinstamt");
        } else {
            if (row.containsProperty("loans") && EmptyUtil.isNoEmpty(row.getDynamicObjectCollection("loans"))) {
                return row.getDynamicObjectCollection("loans").stream().map(d -> d.getBigDecimal("e_actintamt"))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
            } else {
                return BigDecimal.ZERO;
            }
        }
    }


    /**
     * Returns the amount (amountType "amount") or the interest amount (any other value) for a row,
     * or null when the type has no field for it.
     */
    private BigDecimal getAmount(DynamicObject row, String businessType, String amountType) {
        BigDecimal amount = null;
        String amountFieldName = amountType.equals("amount") ? getAmountFieldName(businessType) : getInterestAmountFieldName(businessType);
        if (EmptyUtil.isEmpty(amountFieldName)) {
            return null;
        }
        switch (businessType) {
            case "repay":
                // A repay bill keeps its amounts in the loans entry, so the field is summed there
                // with null or empty values counted as zero. For example, entries 100, null and 50
                // give 150.
                DynamicObjectCollection loans = row.getDynamicObjectCollection("loans");
                amount = BigDecimal.ZERO;
                for (DynamicObject loan : loans) {
                    amount = amount.add(EmptyUtil.isEmpty(loan.getBigDecimal(amountFieldName)) ? BigDecimal.ZERO : loan.getBigDecimal(amountFieldName));
                }
                break;
            default:
                // All other types read the field directly from the bill.
                amount = row.getBigDecimal(amountFieldName);
        }
        return amount;
    }


    /**
     * Field holding a bill's principal-style amount, by type. Unknown types fall back to "amount".
     * Both interest types return an empty name, so their amount column stays null.
     */
    private String getAmountFieldName(String businessType) {
        String fieldName = "amount";
        switch (businessType) {
            case "loan":
                fieldName = "drawamount";
                break;
            case "contract":
            case "contractchange":
            case "extend":
                fieldName = "amount";
                break;
            case "repay":
                fieldName = "e_convertrepayamt";
                break;
            case "preinterest":
                fieldName = "actpreinstamt";
                break;
            case "payprinandinte":
                fieldName = "";
                break;
            case "interest":
                fieldName = "";
                break;
            default:
                break;
        }
        return fieldName;

    }

    /**
     * Field holding a bill's interest amount, by type. Unknown types fall back to "amount".
     * Contract, loan, preinterest, extend and contractchange return an empty name, so their
     * interest column stays null.
     */
    private String getInterestAmountFieldName(String businessType) {
        String fieldName = "amount";
        switch (businessType) {
            case "contract":
            case "loan":
            case "preinterest":
            case "extend":
            case "contractchange":
                fieldName = "";
                break;
            case "repay":
                fieldName = "e_convertactintamt";
                break;
            case "interest":
                fieldName = "actualinstamt";
                break;
            case "payprinandinte":
                fieldName = "actualinstamt";
                break;
            default:
                break;
        }
        return fieldName;

    }

    /**
     * The first non-null row from an extension plugin replaces the built row. This lets extensions
     * fill the extra columns from addShowField. If every plugin returns null, the built row is kept.
     */
    private Object[] dealResultObject(DynamicObject row, Object[] result) {
        PluginProxy<IConfirmListInterface> pluginProxy =
                PluginProxy.create(IConfirmListInterface.class, "kd.sdk.tmc.cfm.extpoint.confirm.IConfirmListInterface");
        if (pluginProxy.getPlugins().isEmpty()) {
            return result;
        }
        List<Object[]> list = (List) pluginProxy.callReplace((proxy) -> {
            return proxy.resultObject(this.getDataSource(), row, result);
        }).stream().filter(Objects::nonNull).collect(Collectors.toList());
        return list.isEmpty() ? result : list.get(0);
    }

    /**
     * Returns the extra column names from the first extension plugin that gives a non-null array,
     * or an empty array when no plugin is registered.
     */
    private String[] addShowField() {
        PluginProxy<IConfirmListInterface> pluginProxy =
                PluginProxy.create(IConfirmListInterface.class, "kd.sdk.tmc.cfm.extpoint.confirm.IConfirmListInterface");
        if (pluginProxy.getPlugins().isEmpty()) {
            return new String[0];
        }
        List<String[]> list = (List) pluginProxy.callReplace((proxy) -> {
            return proxy.columnsName(this.getDataSource());
        }).stream().filter(Objects::nonNull).collect(Collectors.toList());
        return list.get(0);
    }
}

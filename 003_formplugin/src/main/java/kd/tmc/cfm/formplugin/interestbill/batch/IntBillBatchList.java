/*
 * Drives a list of batch interest bills: it narrows which rows are shown, chooses which bill form
 * opens, and intercepts some list operations. setFilter picks an inner-finance filter or a general
 * filter from the data source that BatchIntBillHelper derives from the view info.
 * getBatchIntViewInfo looks that view info up by the form id that getFormId normalizes. Creating a
 * bill takes two steps: beforeDoOperation cancels "new" and opens a modal navigation form, then
 * closedCallBack opens the real bill with the returned data and refreshes the list once that bill
 * closes. Track-up and track-down load the selected bills and open the linked source bills or
 * interest bills by id.
 */
package kd.tmc.cfm.formplugin.interestbill.batch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BatchIntViewInfoEnum;
import kd.tmc.cfm.common.enums.BillTypeEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.SettleCenterHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 计息单 列表插件
 *
 */
public class IntBillBatchList extends AbstractTmcListPlugin {

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        ListView source = (ListView) e.getSource();
        BillShowParameter billShowParameter = e.getParameter();


        // The shared pre-interest list keeps the form id already on the parameter in edit or view
        // mode; every other list forces the bill form of the list view, so rows open in the form
        // the list is bound to.
        String billFormId = source.getBillFormId();
        if (StringUtils.equals(billFormId, "ifm_intbill_batch_pre")) {
            if (OperationStatus.EDIT == e.getParameter().getStatus() || OperationStatus.VIEW == e.getParameter().getStatus()) {
                e.getParameter().setFormId(billShowParameter.getFormId());
            }
        } else {
            billShowParameter.setFormId(billFormId);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // When the list is opened as a conversion trace (source type botp_track), no filter is
        // added here and the rows keep only the caller's filtering.
        String trackTag = (String)customParams.get("bos_call_source_type");
        if(EmptyUtil.isNoEmpty(trackTag) && StringUtils.equals(trackTag, "botp_track")) {
            return;
        }

        // Data source "ifm" uses the inner-finance filter; any other value, including null, goes
        // to addCfmListFilter.
        String datasource = BatchIntBillHelper.getDatasource(getBatchIntViewInfo());
        if(StringUtils.equals(datasource, "ifm")) {
            addIfmListFilter(e);
        } else {
            addCfmListFilter(e);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Submit, unsubmit, audit and unaudit work on one bill at a time. Selected primary keys go
        // into a set, so several selected rows that share one key count once.
        List<String> singleOps = Arrays.asList("submit", "unsubmit", "audit", "unaudit");
        Set<Object> selectEdPks = args.getListSelectedData().stream().map(v -> v.getPrimaryKeyValue()).collect(Collectors.toSet());
        if (singleOps.contains(operateKey) && selectEdPks.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("不支持批量操作。", "IntBillBatchList_0", "tmc-cfm-formplugin", new Object[0]));
            args.setCancel(true);
        } else if (StringUtils.equals(operateKey, "new")) {
            // The standard add-new is cancelled and replaced by the navigation form, whose result
            // comes back through closedCallBack under CLOSE_BAKE_KEY_FILTER.
            args.setCancel(true);
            openAddNewNavigateForm();
        } else if (StringUtils.equals("trackup", operateKey) || StringUtils.equals("trackdown", operateKey)) {
            // Tracing is cancelled as a platform operation and handled entirely by track.
            args.setCancel(true);
            track(args.getListSelectedData(), operateKey);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        Map<?, ?> navParam = (Map)evt.getReturnData();
        // A new bill opens only when the navigation form returns data; closing it without data
        // does nothing.
        if (StringUtils.equals("CLOSE_BAKE_KEY_FILTER", evt.getActionId()) && null != evt.getReturnData()) {
            BillShowParameter parameter = new BillShowParameter();
            parameter.setStatus(OperationStatus.ADDNEW);
            // initShowParameter picks the target bill form, and the whole returned map is also
            // passed on as the custom param navparam.
            this.initShowParameter(parameter, navParam);
            parameter.setCustomParam("navparam", evt.getReturnData());
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // Closing the new bill fires CLOSE_BAKE_KEY_EXIST, which refreshes the list so the new
            // bill can appear.
            parameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_BAKE_KEY_EXIST"));
            this.getView().showForm(parameter);
        } else if (StringUtils.equals("CLOSE_BAKE_KEY_EXIST", evt.getActionId())) {
            BillList billList = (BillList) getControl("billlistap");
            billList.refresh();
        }
    }

    private void initShowParameter(BillShowParameter parameter, Map<?,?> navParam) {
        String formid = this.getFormId();
        // On the shared pre-interest list, the view parameter ifm#loanpreint selects the loan
        // pre-interest form and any other value selects the other one. All other lists open the
        // bill form returned by getFormId.
        if("ifm_intbill_batch_pre".equals(formid)) {
            String viewparam = (String)this.getView().getFormShowParameter().getCustomParams().get("viewparam");
            if(StringUtils.equals("ifm#loanpreint", viewparam)) {
                parameter.setFormId("ifm_preintbill_batch_l");
            }else {
                parameter.setFormId("ifm_preintbill_batch_c");
            }
        } else {
            parameter.setFormId(this.getFormId());
        }
    }

    /**
     * 打开新增时的查询框
     */
    private void openAddNewNavigateForm() {
        FormShowParameter showParameter = new FormShowParameter();
        // Only the first cached value of the settlement-center page filter column is passed as a
        // default; an empty cache passes nothing.
        List<Object> settleCenters = getPageFilterColumnCache("settlecenter.name");
        if (EmptyUtil.isNoEmpty(settleCenters)) {
            showParameter.getCustomParams().put("settlecenter", settleCenters.get(0));
        }
        this.configShowParameter(showParameter);
        showParameter.getCustomParams().put("entity", this.getEntityId());
        showParameter.getCustomParams().put("formid", this.getFormId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_BAKE_KEY_FILTER"));

        String dataSource = BatchIntBillHelper.getDatasource(this.getBatchIntViewInfo());
        // Data sources other than ifm and cim, including null, give the modal a fixed height of
        // 540px.
        if (!StringUtils.equals(dataSource, "ifm") && !StringUtils.equals(dataSource, "cim")) {
            StyleCss sc = new StyleCss();
            sc.setHeight("540px");
            showParameter.getOpenStyle().setInlineStyleCss(sc);
        }
        this.getView().showForm(showParameter);
    }

    private void configShowParameter(FormShowParameter showParameter) {
        String formId = this.getFormId();
        // The navigation form follows the same split as initShowParameter: a viewparam choice on
        // the shared pre-interest list, a fixed form for the bank accrual list, and the helper's
        // mapping for every other list.
        if (StringUtils.equals("ifm_intbill_batch_pre", formId)) {
            String viewparam = (String)this.getView().getFormShowParameter().getCustomParams().get("viewparam");
            if (StringUtils.equals("ifm#loanpreint", viewparam)) {
                showParameter.setFormId("cfm_navigate_pre_addnew");
            } else {
                showParameter.setFormId("ifm_navigate_pre_addnew");
            }
        } else if (StringUtils.equals("ifm_accrual_batch_bank", formId)) {
            showParameter.setFormId("ifm_navigate_bank_addnew");
        } else {
            showParameter.setFormId(BatchIntBillHelper.getAddNewNavFormId(this.getBatchIntViewInfo()));
        }
    }

    /**
     * 处理追溯
     */
    private void track(ListSelectedRowCollection selectedData, String trackType) {
        Object[] batchBillIds = selectedData.getPrimaryKeyValues();
        String entityId = this.getEntityId();
        // Bills are loaded in full by the list's entity, so their entry rows are available to the
        // pair builders.
        DynamicObject[] batchBills = TmcDataServiceHelper.load(batchBillIds, EntityMetadataCache.getDataEntityType(entityId));
        Pair<String, List<Long>> trackPair = null;
        // Each selected bill is handled on its own. Selecting three bills can therefore open three
        // tabs or show the tip three times.
        for (DynamicObject batchBill : batchBills) {
            if (StringUtils.equals(trackType, "trackup")) {
                trackPair = genTrackUpPair(batchBill);
            } else {
                trackPair = genTrackDownPair(batchBill);
            }

            // A null pair means the builder found no linked ids.
            if (null != trackPair) {
                removeUnExistData(trackPair);
                showTrackView(trackPair);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("没有关联数据。", "IntBillBatchList_1", "tmc-cfm-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 展示追溯单据
     */
    private void showTrackView(Pair<String, List<Long>> trackPair) {
        IFormView view = getView();
        // A pair that is missing, has an empty form id or has an empty id list only shows the
        // no-data tip.
        if (null == trackPair || EmptyUtil.isEmpty(trackPair.getLeft()) || EmptyUtil.isEmpty(trackPair.getRight())) {
            view.showTipNotification(ResManager.loadKDString("没有关联数据。", "IntBillBatchList_1", "tmc-cfm-formplugin", new Object[0]));
            return;
        }
        List<Long> pkIds = trackPair.getRight();
        String formId = trackPair.getLeft();
        // One id opens that bill directly in a new tab with isshowtoolbarap "no". Several ids open
        // the form's list, limited by an id-in filter, with filter panels hidden and org isolation
        // turned off.
        if (pkIds.size() == 1) {
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setPkId(pkIds.get(0));
            showParameter.setFormId(formId);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParam("isshowtoolbarap", "no");
            view.showForm(showParameter);
        } else {
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setIsolationOrg(false);
            showParameter.setBillFormId(formId);
            List<QFilter> qFilters = new ArrayList<>(16);
            qFilters.add(new QFilter("id", "in", pkIds));
            showParameter.getListFilterParameter().setQFilters(qFilters);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParam("isshowtoolbarap", "yes");
            showParameter.setShowFilter(false);
            showParameter.setShowQuickFilter(false);
            view.showForm(showParameter);
        }
    }

    /**
     * 计息单->计息对象(贷款、现金管理)
     *
     * @param batchBill 计息单
     * @return Pair<FormId, List < Id>>
     */
    private Pair<String, List<Long>> genTrackUpPair(DynamicObject batchBill) {
        DynamicObjectCollection entrys = batchBill.getDynamicObjectCollection("entry");
        String trackObjName = "";
        List<Long> trackObjIds = new ArrayList<>();
        String entityName = this.getFormId();
        // On the current-interest list, each entry's intobject id is used. The target is the
        // external interest object when the bill's intsource is accountview, and the internal one
        // otherwise.
        if (StringUtils.equals("ifm_intbill_batch_current", entityName)) {
            trackObjIds = entrys.stream().map(v -> v.getDynamicObject("intobject").getLong("id")).collect(Collectors.toList());
            trackObjName = StringUtils.equals(batchBill.getString("intsource"), "accountview") ? "ifm_extintobject" : "ifm_intobject";
        } else if (StringUtils.equals("ifm_intbill_batch_pre", entityName) && StringUtils.equals((String)this.getView().getFormShowParameter().getCustomParams().get("viewparam"), "ifm#currpreint")) {
            trackObjIds = entrys.stream().map(v -> v.getDynamicObject("inneracct").getLong("id")).collect(Collectors.toList());
            trackObjName = "am_accountbank";
        } else {
            // Every other list reads loanbillid from each entry and opens the loan bill form given
            // by the view info.
            trackObjIds = entrys.stream().map(v -> v.getLong("loanbillid")).collect(Collectors.toList());
            BatchIntViewInfoEnum batchIntViewInfo = this.getBatchIntViewInfo();
            trackObjName = batchIntViewInfo.getLoanBillFormId();
        }

        // Ids are not deduplicated. Two entries of one loan give a list of size two, so
        // showTrackView opens a list instead of a single bill. An empty entry collection returns
        // null.
        if (EmptyUtil.isNoEmpty(trackObjIds)) {
            return Pair.of(trackObjName, trackObjIds);
        }
        return null;
    }

    /**
     * 计息对象(贷款、现金管理)->计息单
     *
     * @param batchBill 计息单
     * @return Pair<FormId, List < Id>>
     */
    private Pair<String, List<Long>> genTrackDownPair(DynamicObject batchBill) {
        DynamicObjectCollection entrys = batchBill.getDynamicObjectCollection("entry");
        // Ids that EmptyUtil reports as empty are dropped; if none remain, null is returned and
        // track shows the no-data tip.
        List<Long> trackObjIds = entrys.stream().map(v -> v.getLong("intbillid")).filter(EmptyUtil::isNoEmpty).collect(Collectors.toList());
        if (EmptyUtil.isEmpty(trackObjIds)) {
            return null;
        }
        String trackObjName;
        // The target interest bill form follows the list: for the shared pre-interest list it
        // depends on viewparam, and for every other list it comes from the view info.
        if (StringUtils.equals("ifm_intbill_batch_pre", this.getFormId())) {
            if (StringUtils.equals((String)this.getView().getFormShowParameter().getCustomParams().get("viewparam"), "ifm#loanpreint")) {
                trackObjName =  "ifm_preinterestbill";
            } else {
                trackObjName = "ifm_currentintbill_p";
            }
        } else {
            trackObjName =  getBatchIntViewInfo().getIntBillFormId();
        }
        return Pair.of(trackObjName, trackObjIds);
    }

    private void removeUnExistData(Pair<String, List<Long>> trackPair) {
        if (null == trackPair || EmptyUtil.isEmpty(trackPair.getLeft()) || EmptyUtil.isEmpty(trackPair.getRight())) {
            return;
        }
        // The operate type picks the entity: "preint" reads pre-interest bills, and any other type
        // reads interest bills.
        String intBillFormId = StringUtils.equals(getBatchIntViewInfo().getOperateType(), "preint") ?
                "cfm_preinterestbill" : "cfm_interestbill";
        // Only the id field is loaded, filtered by the pair's ids, so this yields the ids of the
        // bills that still exist.
        DynamicObject[] trackBills = TmcDataServiceHelper.load(intBillFormId, "id", new QFilter("id", "in", trackPair.getRight()).toArray());
        List<Long> trackBillIds = Arrays.stream(trackBills).map(v -> v.getLong("id")).collect(Collectors.toList());
        trackPair = Pair.of(trackPair.getLeft(), trackBillIds);
    }

    /**
     * 根据应用id，获取具有当前应用权限的结算中心id
     */
    private Set<Long> getAuthorizedBankCenterIds() {
        // Without an app id an empty set is returned, and addIfmListFilter then adds no
        // settlement-center condition.
        String appId = getView().getFormShowParameter().getAppId();
        if (EmptyUtil.isNoEmpty(appId)) {
            return SettleCenterHelper.hasPermissionSettleCenter(appId, getDataEntityName(), getPermissionItem());
        }
        return Collections.emptySet();
    }

    protected BatchIntViewInfoEnum getBatchIntViewInfo() {
        // The lookup uses the normalized id from getFormId, so the cfm loan and cfm pre-interest
        // lists resolve through their _b forms.
        return BatchIntViewInfoEnum.getInfoEnumByFormId(this.getFormId());
    }

    private void addIfmListFilter(SetFilterEvent e) {
        String formId = this.getFormId();
        List<QFilter> qFilters = e.getQFilters();
        // Inner-finance lists show bills from both the ifm and hand data sources.
        qFilters.add(new QFilter("datasource", "in", new String[]{"ifm", "hand"}));
        String bizType = "";
        // A form id matching none of the cases leaves bizType at its initial value, and the
        // biztype condition below is still added.
        switch(formId) {
            case "ifm_intbill_batch_loan":
                bizType = BillTypeEnum.LOAN.getValue();
                break;
            case "ifm_intbill_batch_current":
                bizType = BillTypeEnum.CURRENTINT.getValue();
                // The current-interest list leaves out bills whose interest source is bankjournal
                // or bei.
                qFilters.add(new QFilter("intsource", "not in", Arrays.asList(new String[]{"bankjournal", "bei"})));
                break;
            case "ifm_intbill_batch_pre":
                bizType = BillTypeEnum.PREINT.getValue();
                // The shared pre-interest list and the deposit pre-interest list both use the
                // PREINT business type and are told apart only by loan type, deposit or not
                // deposit.
                qFilters.add(new QFilter("loantype", "!=", LoanTypeEnum.DEPOSIT.getValue()));
                break;
            case "ifm_depositprebatch":
                bizType = BillTypeEnum.PREINT.getValue();
                qFilters.add(new QFilter("loantype", "=", LoanTypeEnum.DEPOSIT.getValue()));
        }

        qFilters.add(new QFilter("biztype", "=", bizType));
        // Authorized centers are fetched before the check below, so the lookup runs even when that
        // check returns early.
        Set<Long> bankIds = getAuthorizedBankCenterIds();
        // 已有结算中心过滤条件时不再追加
        for (QFilter fi : qFilters) {
            if ("settlecenter.id".equals(fi.getProperty())) {
                return;
            }
        }

        if (EmptyUtil.isNoEmpty(bankIds)) {
            // Bills with settlement center id 0 stay visible next to the authorized centers. An
            // empty set adds no condition, so bills are not limited by settlement center.
            QFilter filter = (new QFilter("settlecenter.id", "in", bankIds)).or("settlecenter.id", "=", 0);
            e.getQFilters().add(filter);
        }
    }

    private void addCfmListFilter(SetFilterEvent e) {
        BatchIntViewInfoEnum batchIntViewInfo = getBatchIntViewInfo();
        QFilter qFilter = getLoanTypeFilter(batchIntViewInfo);
        // Each later condition is chained onto the loan-type filter, so all of them are ANDed into
        // one QFilter.
        qFilter.and("biztype", "=", batchIntViewInfo.getOperateType());
        List<Long> authOrgIds = getAuthOrgIds();
        // With no authorized orgs the condition org.id = 0 is used. This hides bills that have a
        // real org instead of dropping the org restriction.
        if (EmptyUtil.isEmpty(authOrgIds)) {
            qFilter.and("org.id", "=", 0);
        } else {
            qFilter.and("org.id", "in", authOrgIds);
        }

        qFilter.and("datasource", "=", BatchIntBillHelper.getDatasource(batchIntViewInfo));
        // Lists whose form id starts with "cfm" show only bills with no settlement center, or with
        // center id 0, when CfmBillCommonHelper.isRelateAppSet returns false for the CFM app.
        if (this.getFormId().startsWith("cfm") && !CfmBillCommonHelper.isRelateAppSet(TmcAppEnum.CFM.getValue())) {
            QFilter settleCenterFilter = QFilter.isNull("settlecenter").or("settlecenter.id", "=", 0);
            e.getQFilters().add(settleCenterFilter);
        }

        e.getQFilters().add(qFilter);
    }

    private QFilter getLoanTypeFilter(BatchIntViewInfoEnum batchIntViewInfo) {
        List<String> loanTypes = new ArrayList<>();
        String dataSource = BatchIntBillHelper.getDatasource(batchIntViewInfo);
        String loanType = batchIntViewInfo.getLoanType();
        // For example, a cfm source with a bank or banks loan type gives loantype in (BANKLOAN,
        // BANKSLOAN), and a bond source gives BOND alone.
        if (DataSourceEnum.isCfm(dataSource) && (LoanTypeEnum.isBankLoan(loanType) || LoanTypeEnum.isBanksLoan(loanType))) {
            loanTypes.addAll(Arrays.asList(LoanTypeEnum.BANKLOAN.getValue(), LoanTypeEnum.BANKSLOAN.getValue()));
        } else if (DataSourceEnum.isBond(dataSource)) {
            loanTypes.add(LoanTypeEnum.BOND.getValue());
        } else if (DataSourceEnum.isCim(dataSource) || DataSourceEnum.isIfm(dataSource) && LoanTypeEnum.isDeposit(loanType)) {
            loanTypes.add(LoanTypeEnum.DEPOSIT.getValue());
        } else if ((DataSourceEnum.isCfm(dataSource) || DataSourceEnum.isInvest(dataSource)) && (LoanTypeEnum.isLinklend(loanType) || LoanTypeEnum.isEntrustLoan(loanType))) {
            loanTypes.addAll(Arrays.asList(LoanTypeEnum.LINKLEND.getValue(), LoanTypeEnum.ENTRUSTLOAN.getValue()));
        } else {
            loanTypes.addAll(Arrays.asList(LoanTypeEnum.BANKLOAN.getValue(), LoanTypeEnum.BANKSLOAN.getValue()));
        }

        return new QFilter("loantype", "in", loanTypes);
    }

    private String getFormId() {
        // Two cfm list forms map to their _b counterparts, and every other bill form id is
        // returned unchanged. The view info lookup and most form-id checks in this class rely on
        // this mapping.
        BillList billList = (BillList) getControl("billlistap");
        String billFormId = billList.getBillFormId();
        if (StringUtils.equals(billFormId, "cfm_intbill_batch_loan")) {
            billFormId = "cfm_intbill_batch_b";
        } else if (StringUtils.equals(billFormId, "cfm_intbill_batch_pre")) {
            billFormId = "cfm_intbill_batch_pre_b";
        }
        return billFormId;
    }

    private String getEntityId() {
        BillList billList = (BillList) getControl("billlistap");
        return billList.getEntityId();
    }

    private List<Long> getAuthOrgIds() {
        String appid = this.getView().getFormShowParameter().getAppId();
        // Authorization combines the current user, the view's app id, and the entity and
        // permission item from the view info rather than from the list control.
        long currUserId = RequestContext.get().getCurrUserId();
        BatchIntViewInfoEnum batchIntViewInfo = this.getBatchIntViewInfo();
        String entityId = batchIntViewInfo.getEntityId();
        String permissionId = batchIntViewInfo.getPermissionId();
        List<Long> authorizedBankOrgId = TmcOrgDataHelper.getAuthorizedBankOrgId(currUserId, appid, entityId, permissionId);
        return authorizedBankOrgId;
    }

}

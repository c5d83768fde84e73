/*
 * Runs a batch-interest entry dialog. The user narrows loan bills by settlement center, company,
 * currency, contract or bill number. On the next operation the plugin computes interest for the
 * matching loan bills, validates them, hands the filter values and the serialized results to the
 * parent form, and closes. The parent form id from the custom params selects a
 * BatchIntViewInfoEnum, which decides the data source, loan type, form ids, captions and
 * permission ids used throughout. Picked contract and loan bill ids live in the page cache as JSON
 * lists under "contractbill" and "loanbill", and filter changes clear them; subclasses supply the
 * pre-accrual flag, start date, messages and an extra loan-bill filter.
 */
package kd.tmc.cfm.formplugin.interestbill.batch;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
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
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.tmc.cfm.common.bean.InterestCalcRequest;
import kd.tmc.cfm.common.enums.BatchIntViewInfoEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.SettleCenterHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 批量入口框插件
 */
public abstract class AbstractNavAddNewPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private final static Log logger = LogFactory.getLog(AbstractNavAddNewPlugin.class);

    /**
     * Adds this plugin as the F7 listener of the settlement center and company pickers, so
     * beforeF7Select can narrow their lists. Also registers clicks on the contract, contract
     * number and loan bill text fields and on the next control.
     */
    @Override
    public void registerListener(EventObject e) {
        BasedataEdit settleCenter = this.getControl("settlecenter");
        settleCenter.addBeforeF7SelectListener(this);

        BasedataEdit company = this.getControl("company");
        company.addBeforeF7SelectListener(this);

        this.addClickListeners("contractbill", "contractnum", "loanbill", "next");
    }

    @Override
    public void afterBindData(EventObject e) {
        // Filter view setup runs before loan bill initialisation. Currency and company values
        // derived from a passed-in loanbill param are therefore written after, and replace, any
        // values taken from initParams.
        super.afterBindData(e);
        // 初始化界面
        this.initFilterView();
        // 初始化单据
        this.initLoanBillInfo();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String propName = e.getProperty().getName();
        // Changing an upper filter (settlement center, settlement-center loan flag, company,
        // currency) makes contract and loan bill selections made under the old filter stale, so
        // they are cleared. Contract field changes only reset the loan bill selection.
        switch (propName) {
            case "settlecenter":
            case "settlecenterloan":
            case "company":
            case "currency":
                // 清空后面的筛选条件
                this.clearFilterValue();
                break;
            case "contractbill":
            case "contractnum":
                // 处理合同单变更事件
                this.contractChgEvt(propName);
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only text-field clicks open pickers. verifyInput runs first so that, for ifm parent
        // forms, a settlement center exists before any list filter is built from it.
        if (evt.getSource() instanceof TextEdit) {
            if (!this.verifyInput()) {
                return;
            }
            TextEdit text = (TextEdit) evt.getSource();
            if (Arrays.asList("contractbill", "contractnum").contains(text.getKey())) {
                this.showContractBillF7(text.getKey());
            } else if ("loanbill".equals(text.getKey())) {
                this.showLoanBillF7();
            }
        }
    }

    /**
     * Handles the return of the contract and loan bill pickers; the action id is the field key
     * that was passed to CloseCallBack. Returning with no selection leaves fields and cache
     * unchanged.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        ListSelectedRowCollection selectedRow = (ListSelectedRowCollection) evt.getReturnData();
        if (EmptyUtil.isEmpty(selectedRow)) {
            return;
        }
        String actionId = evt.getActionId();
        List<Object> billIds = selectedRow.stream().map(row -> row.getPrimaryKeyValue()).collect(Collectors.toList());
        // For contractbill and loanbill, the field shows the selected bill numbers joined with ';'
        // and the ids are cached under the same key. For contractnum, the ids are cached as
        // contractbill so that later loan bill filtering uses them.
        if (Arrays.asList("contractbill", "loanbill").contains(actionId)) {
            // 合同、借款单编号
            List<String> billnos = selectedRow.stream().map(row -> row.getBillNo()).collect(Collectors.toList());
            this.getModel().setValue(actionId, String.join(";", billnos));
            this.getPageCache().put(actionId, SerializationUtils.toJsonString(billIds));
        } else if (StringUtils.equals("contractnum", actionId)) {
            // 合同单
            this.getPageCache().put("contractbill", SerializationUtils.toJsonString(billIds));
            // 合同单编号
            DynamicObject[] loancontractbills = TmcDataServiceHelper.load(billIds.toArray(),
                    EntityMetadataCache.getDataEntityType("ifm_loancontractbill"));
            // Contract numbers are read from the contracts loaded by id just above. Empty numbers
            // are dropped, so the field can list fewer numbers than there are cached ids.
            List<String> contractnos = Arrays.stream(loancontractbills).map(v -> v.getString("contractno"))
                    .filter(EmptyUtil::isNoEmpty).collect(Collectors.toList());
            this.getModel().setValue(actionId, String.join(",", contractnos));
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property  = evt.getProperty().getName();
        switch (property) {
            case "settlecenter":
                this.initSettleCenterFilter(evt);
                break;
            case "company":
                this.initCompanyFilter(evt);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // For next, interest is computed for every eligible loan bill before the operation
        // proceeds, and validation may cancel it. Only an uncancelled run stores the results as
        // JSON under calcIntResult, where getNavFilterMap reads them for the parent.
        if (operateKey.equals("next")) {
            Map<Object, IntBillExtInfo> calcInterests = this.calcInterest();
            this.validateIntInfo(args, calcInterests);
            // 试算
            if (!args.isCancel()) {
                this.getPageCache().put("calcIntResult", JSON.toJSONString(calcInterests));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evtArgs) {
        // The filter map goes back to the parent, and the dialog closes, only after a successful
        // next; a cancelled or failed next keeps the dialog open with its inputs.
        if (StringUtils.equals("next", evtArgs.getOperateKey()) && evtArgs.getOperationResult().isSuccess()) {
            this.getView().returnDataToParent(this.getNavFilterMap());
            this.getView().close();
        }
    }

    /**
     * Reads the formid custom param and returns an empty string when it is absent. This id drives
     * getBatchIntViewInfo and so every form-dependent choice in the plugin.
     */
    protected String getParentFormId() {
        Map<String, Object> param = this.getView().getFormShowParameter().getCustomParams();
        return EmptyUtil.isNoEmpty(param.get("formid")) ? param.get("formid").toString() : "";
    }

    /**
     * Used by calcInterest when no loan bill was picked by hand. Loads every loan bill matching
     * getLoanBillFilter, with the cached contract ids (if any) applied as a condition.
     */
    private DynamicObject[] getIntCallLoans() {
        QFilter filter = this.getLoanBillFilter();
        if (this.getPageCache().getAll().containsKey("contractbill")) {
            String idJson = this.getPageCache().get("contractbill");
            filter.and(new QFilter("loancontractbill.id", QCP.in, SerializationUtils.fromJsonString(idJson, List.class)));
        }
        return TmcDataServiceHelper.load("ifm_loanbill",
                "id,org,billno,currency,endinstdate,endpreinstdate,startintdate,lastrepaydate,repaymentway,loancontractbill",
                filter.toArray());
    }

    /**
     * 校验必录项
     */
    private boolean verifyInput() {
        // The settlement center is required only when the parent form id starts with ifm. For any
        // other or missing parent id the check passes at once.
        String parentFormId = this.getParentFormId();
        if (EmptyUtil.isEmpty(parentFormId) || !parentFormId.startsWith("ifm")) {
            return true;
        }

        DynamicObject settleCenter = (DynamicObject) this.getModel().getValue("settlecenter");
        if (EmptyUtil.isEmpty(settleCenter)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先录入结算中心。", "AbstractNavAddNewPlugin_0", "tmc-cfm-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 合同单F7
     */
    private void showContractBillF7(String fieldName) {
        // Opens a multi-select list of loan contracts using the contract form id and biztype from
        // the view info enum. The field name becomes the callback action id, so closedCallBack
        // knows which field started the pick.
        ListShowParameter parameter = ShowFormHelper.createShowListForm("ifm_loancontractbill", true, 0, true);
        BatchIntViewInfoEnum batchIntViewInfo = this.getBatchIntViewInfo();
        parameter.setBillFormId(batchIntViewInfo.getContractFormId());
        parameter.setCustomParam("biztype", BatchIntBillHelper.getContractViewInfo(batchIntViewInfo).getLeft());
        parameter.getListFilterParameter().getQFilters().add(this.getContractBillFilter());
        parameter.setCloseCallBack(new CloseCallBack(this, fieldName));
        this.getView().showForm(parameter);
    }

    /**
     * 过滤合同条件
     */
    private QFilter getContractBillFilter() {
        // Starts from executing contracts only, then adds conditions from the loan type,
        // settlement center, currency and company on the form, then the authorised-org
        // restriction. Example: loan type loan with settlecenterloan ticked adds creditortype =
        // settlecenter; unticked, it adds creditortype != settlecenter. Every type except bond
        // also requires interestrate > 0.
        QFilter filter = new QFilter("contractstatus", QCP.equals, LoanContractStatusEnum.EXECUTING.getValue());
        String loanType = this.getBatchIntViewInfo().getLoanType();
        // 直贷时需区分结算中心直贷及非结算中心直贷
        if (StringUtils.equals(loanType, "loan")) {
            boolean settlecenterLoan = (Boolean) this.getModel().getValue("settlecenterloan");
            filter.and(new QFilter("creditortype", settlecenterLoan ? QCP.equals : QCP.not_equals, "settlecenter"));
        }
        if (!StringUtils.equals(loanType, "bond")) {
            filter.and(new QFilter("interestrate", QCP.large_than, 0));
        }

        DynamicObject settleCenter = (DynamicObject) this.getModel().getValue("settlecenter");
        if (EmptyUtil.isNoEmpty(settleCenter)) {
            filter.and(new QFilter("settlecenter.id", QCP.equals, settleCenter.getLong("id")));
        }
        DynamicObjectCollection currency = (DynamicObjectCollection) this.getModel().getValue("currency");
        if (EmptyUtil.isNoEmpty(currency)) {
            // A multi-select basedata value is a collection of rows whose fbasedataid holds the
            // chosen record, so ids are read from there. A Set drops duplicate picks.
            Set<Long> ids = currency.stream().map(c -> c.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
            filter.and(new QFilter("currency.id", QCP.in, ids));
        }
        DynamicObjectCollection companys = (DynamicObjectCollection) this.getModel().getValue("company");
        if (EmptyUtil.isNoEmpty(companys)) {
            Set<Long> ids = companys.stream().map(c -> c.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
            // The org field depends on the loan type: creditorg for ec, org otherwise.
            filter.and(new QFilter(this.getMainOrgFeild(), QCP.in, ids));
        }
        this.addAuthorizedOrgQfiler(filter);
        logger.info("getContractBillFilter():{}",filter.toString());
        return filter;
    }

    /**
     * 借据F7
     */
    private void showLoanBillF7() {
        // Opens the loan bill list for the form id from the view info enum, filtered by
        // getLoanBillFilter. The selection comes back to closedCallBack under action id loanbill.
        BatchIntViewInfoEnum batchIntViewInfo = this.getBatchIntViewInfo();
        String loanBillFormId = batchIntViewInfo.getLoanBillFormId();
        ListShowParameter parameter = ShowFormHelper.createShowListForm(loanBillFormId, true, 0, true);
        parameter.getListFilterParameter().getQFilters().add(this.getLoanBillFilter());
        parameter.setCloseCallBack(new CloseCallBack(this, "loanbill"));
        parameter.setCustomParam("biztype", BatchIntBillHelper.getLoanBillViewInfo(batchIntViewInfo).getLeft());
        this.getView().showForm(parameter);
    }

    /**
     * 过滤借据条件
     */
    public QFilter getLoanBillFilter() {
        // 借据状态为已审核且已确认
        QFilter filter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        // 浮动利率，或非浮动利率且利率大于0
        filter.and(new QFilter("interesttype", QCP.equals, "float")
                .or(new QFilter("interesttype", QCP.not_equals, "float").and(new QFilter("loanrate", QCP.large_than, 0))));
        // A loan bill qualifies when it has no product factory (id 0) or when its product factory
        // has iscallint set.
        filter.and(new QFilter("productfactory", QCP.equals, 0).or(
                new QFilter("productfactory", QCP.large_than, 0).and(new QFilter("productfactory.iscallint", QCP.equals, true))
        ));
        // Bills with repayment way debj, debx or dbdx are kept out of this batch interest
        // selection.
        filter.and(new QFilter("repaymentway", "not in", Arrays.asList("debj", "debx", "dbdx")));

        // The creditor type rule applies only to non-ifm data sources. For loan type loan it
        // follows the settlecenterloan checkbox; for any other loan type, settlement center
        // creditors are excluded.
        BatchIntViewInfoEnum batchIntViewInfo = this.getBatchIntViewInfo();

        // 直贷时需区分结算中心直贷及非结算中心直贷
        if (!StringUtils.equals(BatchIntBillHelper.getDatasource(batchIntViewInfo), "ifm")) {
            if (StringUtils.equals(batchIntViewInfo.getLoanType(), "loan")) {
                boolean settlecenterLoan = (Boolean) this.getModel().getValue("settlecenterloan");
                filter.and(new QFilter("creditortype", settlecenterLoan ? QCP.equals : QCP.not_equals, "settlecenter"));
            } else {
                filter.and(new QFilter("creditortype", QCP.not_equals, CreditorTypeEnum.SETTLECENTER.getValue()));
            }
        }
        // 合同单上带出的借据
        if (this.getPageCache().getAll().containsKey("contractbill")) {
            // When contracts were picked, loan bills are limited to those contracts. The
            // settlement center, company and currency fields are not applied again here, since
            // they already narrowed the contract picker.
            String contractBillCache = this.getPageCache().get("contractbill");
            List<?> contractBillIds = SerializationUtils.fromJsonString(contractBillCache, List.class);
            filter = filter.and(new QFilter("loancontractbill.id", QCP.in, contractBillIds));
        }
        // 直接从导航直贷筛选
        else {
            DynamicObject settleCenter = (DynamicObject) this.getModel().getValue("settlecenter");
            if (EmptyUtil.isNoEmpty(settleCenter)) {
                filter = filter.and("settlecenter.id", QCP.equals, settleCenter.getLong("id"));
            }
            DynamicObjectCollection company = (DynamicObjectCollection) this.getModel().getValue("company");
            // Company ids are the primary keys of each fbasedataid row. An empty list adds no
            // company condition.
            List<Object> companyIds = company.stream().map(v -> v.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
            if (EmptyUtil.isNoEmpty(companyIds)) {
                filter.and(new QFilter(this.getMainOrgFeild(), QCP.in, companyIds));
            }
            DynamicObjectCollection currency = (DynamicObjectCollection) this.getModel().getValue("currency");
            if (EmptyUtil.isNoEmpty(currency)) {
                Set<Long> ids = currency.stream().map(c -> c.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
                filter.and(new QFilter("currency.id", QCP.in, ids));
            }
        }
        // Subclass conditions are added before the authorised-org restriction. Both calls change
        // this same filter instance in place.
        this.addExclusiveFilter(filter);

        this.addAuthorizedOrgQfiler(filter);
        logger.info("getLoanBillFilter():{}",filter.toString());
        return filter;
    }

    /**
     * 查询参数传递到计息单据头
     */
    private Map<String, Object> getNavFilterMap() {
        // Collects what the parent form needs: the settlement center serialized as bd_finorginfo,
        // and the company and currency collections as they are. It also adds the end date as a
        // yyyy-MM-dd string, the cached calcIntResult JSON, the operate type, the parent form id
        // and calcOverInt as a string. An empty settlement center, company or currency is left out
        // of the map rather than stored as null.
        Map<String, Object> valMap = new HashMap<>(16);
        DynamicObject settlecenter = (DynamicObject) this.getModel().getValue("settlecenter");
        if (EmptyUtil.isNoEmpty(settlecenter)) {
            valMap.put("settlecenter", DynamicObjectSerializeUtil.serialize(new DynamicObject[]{
                    settlecenter}, EntityMetadataCache.getDataEntityType("bd_finorginfo")));
        }
        DynamicObjectCollection company = (DynamicObjectCollection) this.getModel().getValue("company");
        if (EmptyUtil.isNoEmpty(company)) {
            valMap.put("company", company);
        }
        DynamicObjectCollection currency = (DynamicObjectCollection) this.getModel().getValue("currency");
        if (EmptyUtil.isNoEmpty(currency)) {
            valMap.put("currency", currency);
        }
        Date endDate = (Date) this.getModel().getValue("endintdate");
        valMap.put("endintdate", DateUtils.formatString(endDate, "yyyy-MM-dd"));
        valMap.put("calcIntResult", this.getPageCache().get("calcIntResult"));
        valMap.put("operatetype", this.getBatchIntViewInfo().getOperateType());
        valMap.put("formid", this.getParentFormId());
        valMap.put("calcOverInt", String.valueOf(this.getModel().getValue("calcOverInt")));
        return valMap;
    }

    /**
     * 初始结算中心过滤条件
     */
    private void initSettleCenterFilter(BeforeF7SelectEvent evt) {
        // Limits settlement center choices to the ids that SettleCenterHelper returns for the app
        // id, the entity custom param and the fixed key given as the third argument.
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        String appid = this.getView().getFormShowParameter().getAppId();
        String entity = this.getView().getFormShowParameter().getCustomParams().get("entity").toString();
        Set<Long> bankIds = SettleCenterHelper.hasPermissionSettleCenter(appid, entity, "47156aff000000ac");
        showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", QCP.in, bankIds));
    }

    /**
     * 初始公司过滤条件
     */
    private void initCompanyFilter(BeforeF7SelectEvent evt) {
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        // An empty authorised list becomes an id = 0 condition instead of an empty in-list. The
        // picker therefore stays restricted rather than becoming unfiltered.
        List<Long> authOrgIds = this.getAuthOrgIds();
        if (EmptyUtil.isEmpty(authOrgIds)) {
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", QCP.equals, 0));
        } else {
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", QCP.in, authOrgIds));
        }
    }

    /**
     * Computes interest per loan bill and returns it keyed by loan bill primary key. Ids come from
     * the loanbill cache when bills were picked, otherwise from every bill matching the navigation
     * filter. No ids gives an empty map, which validateIntInfo rejects.
     */
    private Map<Object, IntBillExtInfo> calcInterest() {
        Map<Object, IntBillExtInfo> loanInt = new HashMap<>(16);
        List<Object> loanBillIds;
        if (this.getPageCache().getAll().containsKey("loanbill")) {
            loanBillIds = SerializationUtils.fromJsonString(this.getPageCache().get("loanbill"), List.class);
        } else {
            DynamicObject[] intCallLoans = this.getIntCallLoans();
            loanBillIds = Arrays.stream(intCallLoans).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        }

        if (CollectionUtils.isEmpty(loanBillIds)) {
            return loanInt;
        }
        Date endIntDate = (Date) this.getModel().getValue("endintdate");
        boolean isPreInt = this.isPreInt();
        boolean isCalcOverInt = (boolean) this.getModel().getValue("calcOverInt");
        DynamicObject[] loanBills;
        // Bills load from ifm_loanbill when the parent is ifm_intbill_batch_loan, and from
        // cfm_loanbill for every other parent.
        if ("ifm_intbill_batch_loan".equals(this.getParentFormId())) {
            loanBills = TmcDataServiceHelper.load(loanBillIds.toArray(), EntityMetadataCache.getDataEntityType("ifm_loanbill"));
        } else {
            loanBills = TmcDataServiceHelper.load(loanBillIds.toArray(), EntityMetadataCache.getDataEntityType("cfm_loanbill"));
        }
        for (DynamicObject loanBill : loanBills) {
            // 计算利息，组装参数
            Date beginDate = this.getStartDate(loanBill);
            // The end date for each bill comes from InterestCalcHelper, using the bill and the
            // date entered on the form.
            Date newEndIntDate = InterestCalcHelper.getEndIntDate(loanBill, endIntDate);
            // A bill is skipped when it has a start date that is not before its end date. Example:
            // start and end on the same day give compareTo 0, so the bill is skipped; an end one
            // day later gives 1, and the bill is calculated.
            if (!(EmptyUtil.isEmpty(beginDate) || newEndIntDate.compareTo(beginDate) > 0)) {
                continue;
            } 
            InterestCalcRequest request = InterestCalcRequest.build(loanBill, beginDate, newEndIntDate, isPreInt)
                .setCalcOverInt(isCalcOverInt);
            // 调用利息计算
            IntBillExtInfo callInt = InterestCalcHelper.callInt(request);
            // Only results with an amount are kept. A bill whose calculation returns nothing, or
            // no amount, is missing from the map and so is neither validated nor returned.
            if (EmptyUtil.isNoEmpty(callInt) && EmptyUtil.isNoEmpty(callInt.getAmount())) {
                loanInt.put(loanBill.getPkValue(), callInt);
            }
        }
        return loanInt;
    }

    /**
     * 初始借据数据
     */
    private void initLoanBillInfo() {
        // When the caller passes loan bills as the serialized loanbill param, their ids are cached
        // as if picked, and the form fields are filled from the matching cfm_loanbill rows. The
        // fromLoanBill param then locks every filter field.
        Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();
        if (customParam.containsKey("loanbill")) {
            String json = (String) customParam.get("loanbill");
            Object[] loanBills = DynamicObjectSerializeUtil.deserialize(json,
                    EntityMetadataCache.getDataEntityType("ifm_loanbill"));
            List<Object> billIds = Arrays.stream(loanBills)
                    .map(v -> (DynamicObject) v)
                    .map(DataEntityBase::getPkValue)
                    .collect(Collectors.toList());

            DynamicObject[] loanBillArr = TmcDataServiceHelper.load("cfm_loanbill",
                    "contractno,org,creditorg,billno,currency,loancontractbill", new QFilter("id", "in", billIds).toArray());
            List<DynamicObject> loanBillList = Arrays.asList(loanBillArr);
            this.getPageCache().put("loanbill", SerializationUtils.toJsonString(billIds));
            // 记录编号
            List<String> billnos = Arrays.stream(loanBills).map(v -> ((DynamicObject) v).getString("billno")).collect(Collectors.toList());
            String billno = org.apache.commons.lang3.StringUtils.join(billnos, ";");
            this.getModel().setValue("loanbill", billno);
            this.getView().updateView("loanbill");
            // 记录币种
            List<DynamicObject> currencys = loanBillList.stream().map(row -> row.getDynamicObject("currency")).collect(Collectors.toList());
            DynamicObjectCollection currencyColls = TmcDataServiceHelper.generateMultiPropValue(this.getModel().getDataEntity(), "currency", currencys.toArray(new DynamicObject[0]));
            this.getModel().setValue("currency", currencyColls);
            this.getView().updateView("currency");
            // 机构
            List<DynamicObject> orgs = loanBillList.stream().map(row -> row.getDynamicObject(this.getMainOrgFeild())).filter(EmptyUtil::isNoEmpty).collect(Collectors.toList());
            if(!CollectionUtils.isEmpty(orgs)){
                DynamicObjectCollection companyColls = TmcDataServiceHelper.generateMultiPropValue(this.getModel().getDataEntity(), "company", orgs.toArray(new DynamicObject[0]));
                this.getModel().setValue("company", companyColls);
                this.getView().updateView("company");
            }
            // 合同编号
            List<String> contractnos = loanBillList.stream().map(v -> v.getString("contractno")).collect(Collectors.toList());
            this.getModel().setValue("contractnum", String.join(",", contractnos));
            this.getView().updateView("contractnum");
             // 合同单
            List<String> loancontractbills = loanBillList.stream().map(row -> row.getDynamicObject("loancontractbill"))
                    .filter(EmptyUtil::isNoEmpty).map(v -> v.getString("number")).collect(Collectors.toList());
            // Contract bill numbers come from each bill's linked contract, skipping bills without
            // one. Contract numbers and contract bill numbers are both joined with ','.
            this.getModel().setValue("contractbill", String.join(",", loancontractbills));
            this.getView().updateView("contractbill");
        }
        if (customParam.containsKey("fromLoanBill")) {
            this.getView().setEnable(false, "payplan", "settlecenter", "company", "currency", "contractbill", "contractnum", "loanbill", "settlecenterloan");
        }
    }

    /**
     * Sets up the form from the custom params and the view info enum. The settlement center param
     * fills its field, the data source decides which fields show and which are required, and
     * BatchIntBillHelper supplies the loan bill and contract captions. Each initParams value
     * present is written, then locked against editing.
     */
    public void initFilterView() {
        // 初始化结算中心
        Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();
        Object settleCenter = customParam.get("settlecenter");
        if (EmptyUtil.isNoEmpty(settleCenter)) {
            this.getModel().setValue("settlecenter", settleCenter);
            this.getView().updateView("settlecenter");
        }
        BatchIntViewInfoEnum batchIntViewInfo = this.getBatchIntViewInfo();
        String dataSource = BatchIntBillHelper.getDatasource(batchIntViewInfo);
        // ifm requires a settlement center and leaves loan bill optional; cim only makes loan bill
        // optional. Any other source requires loan bill, hides contract number and settlement
        // center, and shows the settlement-center-loan checkbox only for loan type loan.
        if (StringUtils.equals(dataSource, "ifm")) {
            // ifm数据源：显示合同及结算中心，隐藏结算中心直贷字段
            this.getView().setVisible(Boolean.TRUE, "contractbill", "contractnum", "settlecenter");
            this.getView().setVisible(Boolean.FALSE, "settlecenterloan");
            TmcViewInputHelper.registerMustInput(this.getView(), true, "settlecenter");
            TmcViewInputHelper.registerMustInput(this.getView(), false, "loanbill");
        } else if (StringUtils.equals(dataSource, "cim")) {
            TmcViewInputHelper.registerMustInput(this.getView(), false, "loanbill");
        } else {
            this.getView().setVisible(StringUtils.equals(batchIntViewInfo.getLoanType(), "loan"), "settlecenterloan");
            this.getView().setVisible(Boolean.FALSE, "contractnum", "settlecenter");
            TmcViewInputHelper.registerMustInput(this.getView(), true, "loanbill");
        }
        TextEdit loanBillEdit = this.getControl("loanbill");
        loanBillEdit.setCaption(new LocaleString(BatchIntBillHelper.getLoanBillViewInfo(batchIntViewInfo).getRight()));

        TextEdit contractEdit = this.getControl("contractbill");
        contractEdit.setCaption(new LocaleString(BatchIntBillHelper.getContractViewInfo(batchIntViewInfo).getRight()));

        Object initParams = customParam.get("initParams");
        if (EmptyUtil.isNoEmpty(initParams)) {
            Map params = (Map) initParams;
            if (params.containsKey("settlecenterloan")) {
                this.getModel().setValue("settlecenterloan", params.get("settlecenterloan"));
                this.getView().setEnable(false, "settlecenterloan");
                this.getView().updateView("settlecenterloan");
            }
            if (params.containsKey("settlecenter")) {
                this.getModel().setValue("settlecenter", params.get("settlecenter"));
                this.getView().setEnable(false, "settlecenter");
                this.getView().updateView("settlecenter");
            }
            if (params.containsKey("calcOverInt")) {
                this.getModel().setValue("calcOverInt", params.get("calcOverInt"));
                this.getView().setEnable(false, "calcOverInt");
                this.getView().updateView("calcOverInt");
            }
            if (params.containsKey("endintdate")) {
                // endintdate is expected here as a yyyy-MM-dd string, matching the format
                // getNavFilterMap writes.
                this.getModel().setValue("endintdate", DateUtils.stringToDate((String) params.get("endintdate"), "yyyy-MM-dd"));
                this.getView().setEnable(false, "endintdate");
                this.getView().updateView("endintdate");
            }
            // orgs and currencys arrive as JSON sets. Each element is parsed to a long id, and the
            // id array is set directly on the multi-select field.
            if (params.containsKey("orgs")) {
                Set orgs = SerializationUtils.fromJsonString(params.get("orgs").toString(), Set.class);
                this.getModel().setValue("company", orgs.stream().map(s -> Long.parseLong(s.toString())).toArray());
                this.getView().updateView("company");
            }
            if (params.containsKey("currencys")) {
                Set currencys = SerializationUtils.fromJsonString(params.get("currencys").toString(), Set.class);
                this.getModel().setValue("currency", currencys.stream().map(s -> Long.parseLong(s.toString())).toArray());
                this.getView().updateView("currency");
            }
        }
    }

    /**
     * 获取有权组织
     */
    private List<Long> getAuthOrgIds() {
        // Asks TmcOrgDataHelper for the orgs the current user is authorised for, using the app id
        // plus the entity and permission ids of the current view info enum.
        String appid = this.getView().getFormShowParameter().getAppId();
        BatchIntViewInfoEnum batchIntViewInfo = this.getBatchIntViewInfo();
        String entityId = batchIntViewInfo.getEntityId();
        String permissionId = batchIntViewInfo.getPermissionId();
        long currUserId = RequestContext.get().getCurrUserId();
        List<Long> authorizedBankOrgId = TmcOrgDataHelper.getAuthorizedBankOrgId(currUserId, appid, entityId, permissionId);
        return authorizedBankOrgId;
    }

    /**
     * Clears intobject, the contract and contract number text, and the picked loan bills in both
     * the field and the cache. The contractbill cache key is not removed directly here.
     */
    private void clearFilterValue() {
        this.getModel().setValue("intobject", null);
        this.getModel().setValue("contractbill", null);
        // 借据编号 && 合同编号
        this.getModel().setValue("loanbill", null);
        this.getPageCache().remove("loanbill");
        this.getModel().setValue("contractnum", null);
    }

    private void contractChgEvt(String propName) {
        // Any contract edit makes the picked loan bills stale. Cached contract ids are dropped
        // only when the field was emptied; a new picker selection rewrites that cache in
        // closedCallBack anyway.
        Object newValue = this.getModel().getValue(propName);
        if (EmptyUtil.isEmpty(newValue)) {
            this.getPageCache().remove("contractbill");
        }
        this.getModel().setValue("loanbill", null);
        this.getPageCache().remove("loanbill");
    }

    /**
     * 增加有权组织过滤条件
     */
    private void addAuthorizedOrgQfiler(QFilter qfilter) {
        // ifm data sources get no org restriction here. Others are limited to the user's
        // authorised orgs on the main org field, or to org id 0 when there are none.
        if (StringUtils.equals(BatchIntBillHelper.getDatasource(this.getBatchIntViewInfo()), "ifm")) {
            return;
        }
        List<Long> authOrgIds = this.getAuthOrgIds();
        if (EmptyUtil.isEmpty(authOrgIds)) {
            qfilter.and(new QFilter(getMainOrgFeild(), QCP.equals, 0));
        } else {
            qfilter.and(new QFilter(getMainOrgFeild(), QCP.in, authOrgIds));
        }
    }

    private void validateIntInfo(BeforeDoOperationEventArgs args, Map<Object, IntBillExtInfo> calcInterests) {
        // An empty result cancels next and shows the subclass's no-interest tip. Otherwise the
        // on-way and date checks run.
        if (null == calcInterests || 0 == calcInterests.size()) {
            this.getView().showErrorNotification(this.getNonIntDataTip());
            args.setCancel(true);
            return;
        }

        this.validateOnWayBill(args, calcInterests);
    }

    /**
     * Cancels next in two cases. First, when a calculated loan bill already sits on an unaudited
     * batch bill of the same biz type. Second, for non-pre-accrual runs, when the entered end date
     * is before a bill's last repay date and the bill's draw type is not full payment. Subclasses
     * may override this check.
     */
    protected void validateOnWayBill(BeforeDoOperationEventArgs args, Map<Object, IntBillExtInfo> calcInterests) {
        // 进行中借款计息单的借据不能再次计息
        Set<Object> loanBillIds = calcInterests.keySet();
        // In-progress bills are unaudited cfm_intbill_batch_pre bills whose biztype matches this
        // run: preint when pre-accruing, loan otherwise. Entry fields are queried so each row
        // carries an entry's loan bill id.
        QFilter qfilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
        qfilter.and(new QFilter("entry.loanbillid", "in", loanBillIds));
        String bizType = this.isPreInt() ? "preint":"loan";
        qfilter.and(new QFilter("biztype", "=", bizType));
        DynamicObjectCollection batchBills = QueryServiceHelper.query("cfm_intbill_batch_pre",
                "billno,entry,entry.loanbillid", qfilter.toArray());
        List<Long> illegalBillIds = new ArrayList<>(10);
        List<String> illbatchNo = new ArrayList<>(10);
        for (DynamicObject batchBill : batchBills) {
            // Rows are checked against the calculated ids before being collected. A batch bill
            // number is added once for each matching row, so it can repeat in the message.
            if (loanBillIds.contains(batchBill.get("entry.loanbillid"))) {
                illegalBillIds.add(batchBill.getLong("entry.loanbillid"));
                illbatchNo.add(batchBill.getString("billno"));
            }
        }
        if (EmptyUtil.isNoEmpty(illegalBillIds)) {
            // Loan bill numbers for the message are read from cfm_loanbill and joined with a
            // full-width comma, while batch bill numbers are joined with ','.
            DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "billno", new QFilter("id", "in", illegalBillIds).toArray());
            StringJoiner sj = new StringJoiner("，");
            loanBills.forEach(v -> sj.add(v.getString("billno")));
            String illbatchNos = String.join(",", illbatchNo);
            args.setCancel(true);
            this.getView().showErrorNotification(this.getExistOnWayDataTip(sj.toString(),illbatchNos));
        }

        // 非预提时，除全额放款外，借据到期日需小于等于结息日期才能进行结息
        DynamicObjectCollection details = QueryServiceHelper.query("cfm_loanbill", "id, lastrepaydate,drawtype", new QFilter("id", "in", loanBillIds).toArray());
        // Pre-accrual runs skip this date check, as does a run where no calculated bill is found
        // in cfm_loanbill.
        if (!this.isPreInt() && EmptyUtil.isNoEmpty(details)) {
            Date endIntDate = (Date) this.getModel().getValue("endintdate");
            for (DynamicObject detail : details) {
                Date lastRepayDate = detail.getDate("lastrepaydate");
                String drawType = detail.getString("drawtype");
                // A bill fails when the end date, after DateUtils.getDataFormat, sorts before its
                // last repay date; a missing date on either side passes. Example: end date one day
                // before the last repay date gives compareTo < 0, so the run is cancelled unless
                // the draw type is full payment.
                if (EmptyUtil.isNoEmpty(endIntDate) && EmptyUtil.isNoEmpty(lastRepayDate)
                        && DateUtils.getDataFormat(endIntDate, true).compareTo(DateUtils.getDataFormat(lastRepayDate, true)) < 0) {
                    if(DrawTypeEnum.isAllpayment(drawType)){
                        continue;
                    }
                    args.setCancel(true);
                    this.getView().showErrorNotification(this.getEndIntDateTip());
                }
            }
        }
    }

    /**
     * Maps the parent form id to its view info enum. It is looked up on each call, so it always
     * follows the current formid param.
     */
    protected BatchIntViewInfoEnum getBatchIntViewInfo() {
        return BatchIntViewInfoEnum.getInfoEnumByFormId(this.getParentFormId());
    }

    private String getMainOrgFeild() {
        // ec loan type filters by creditorg, every other type by org. This same field name is used
        // in the company conditions of both pickers, in the authorised-org filter and for the org
        // read in initLoanBillInfo.
        String loanType = this.getBatchIntViewInfo().getLoanType();
        String orgFilterField;
        if (StringUtils.equals(loanType, "ec")) {
            orgFilterField = "creditorg";
        } else {
            orgFilterField = "org";
        }
        return orgFilterField;
    }
    
    /**
     * 是否是预提利息
     */
    public abstract boolean isPreInt();
    
    /**
     * 计算起始日
     */
    public abstract Date getStartDate(DynamicObject loanBill);
    
    /**
     * 无利息金额提示语
     */
    public abstract String getNonIntDataTip();
    
    /**
     * 在途计息单据已存在该笔借据信息
     */
    public abstract String getExistOnWayDataTip(String billNos, String batchBillNos);
    
    /**
     * 日期结息提示语
     */
    public abstract String getEndIntDateTip();

    /**
     * 单据F7增加过滤条件
     */
    public abstract void addExclusiveFilter(QFilter filter);
}

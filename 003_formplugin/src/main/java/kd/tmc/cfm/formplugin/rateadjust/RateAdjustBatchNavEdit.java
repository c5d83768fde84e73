/*
 * Runs a wizard page that gathers rate-adjustment criteria (company, interest type, currency,
 * contracts, effective date, rates, settlement plan) and hands them back to the page that opened
 * it. When a contractId custom parameter is passed, afterCreateNewData prefills the fields from
 * that loan contract or bond, and afterBindData then sets which fields are required, visible and
 * locked. propertyChanged reapplies these rules and highlights each edited field. Contracts picked
 * from the list popup are written to the contractbill field as numbers and to the page cache as
 * ids, and getNavFilterMap later reads that cache. On confirm, beforeDoOperation validates input,
 * and afterDoOperation checks for pending bills, may ask about a zero rate, then returns the map
 * and closes the page.
 */
package kd.tmc.cfm.formplugin.rateadjust;

import com.alibaba.fastjson.JSONArray;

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

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.BatchRateAdjustViewInfoEnum;
import kd.tmc.cfm.common.enums.BondTypeEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 利率调整单创建向导引导页 Plugin
 */
public class RateAdjustBatchNavEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * getCompany compares the dataSource parameter with this value; when they are equal, the
     * company is taken from the contract's creditorg instead of its org.
     */
    private static final String INVEST = "invest";

    /**
     * Registers this plugin as the F7 listener on company and referencerate so beforeF7Select can
     * add list filters. It also registers a click listener on the contractbill text field, so a
     * click opens the contract list popup instead of relying on typed input.
     */
    @Override
    public void registerListener(EventObject e) {
        BasedataEdit company = this.getControl("company");
        company.addBeforeF7SelectListener(this);
        BasedataEdit referenceRate = this.getControl("referencerate");
        referenceRate.addBeforeF7SelectListener(this);

        addClickListeners("contractbill");
    }

    /**
     * 公司只能选择授权组织，参考利率按所选币种过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Dispatches on the property name; fields other than these two open their F7 list with no
        // extra filter.
        String fieldName = evt.getProperty().getName();
        switch (fieldName) {
            case "company":
                setOrgFilter(evt);
                break;
            case "referencerate":
                setReferenceRateFilter(evt);
                break;
            default:
                break;
        }
    }

    /**
     * 新建取从合同页面携带过来的利率调整信息 -- 利率调整是按合同来的，所选合同就是流水来源合同
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // contractId and dataSource come from the caller's custom parameters. Without a contractId
        // nothing is prefilled, and the user picks contracts through the contractbill click popup.
        Long contractId = (Long) this.getView().getFormShowParameter().getCustomParam("contractId");
        String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");
        // Holds only the preloaded contract id. It is cached as a JSON list, the same shape
        // closedCallBack writes, so getNavFilterMap passes the parent one format either way.
        List<Object> billIds = new ArrayList<>(1);
        if (EmptyUtil.isNoEmpty(contractId)) {
            billIds.add(contractId);

            // Sources other than bond load the loan contract F7 entity, which carries interesttype
            // and repayment fields. Bonds load a different entity that has bondtype instead.
            if (!"bond".equals(dataSource)) {
                DynamicObject contractBill = getContractBill(contractId);
                // company is a multi-valued basedata field, so getCompany wraps the single org in
                // a collection.
                getModel().setValue("company", this.getCompany(contractBill,dataSource));
                getModel().setValue("currency", contractBill.getDynamicObject("currency"));
                getModel().setValue("interesttype", contractBill.getString("interesttype"));
                // The contract number goes into the text field; existsRateAdjust later splits this
                // text on ";" and matches each part against billno.
                getModel().setValue("contractbill", contractBill.getString("number"));
                getModel().setValue("settleintmode", contractBill.getString("settleintmode"));
                getModel().setValue("referencerate",contractBill.getDynamicObject("referencerate"));
                //合同计息规则为固定或议定时，重建计息规则下拉项
                rebuildComboItem(contractBill);

            }else {
                DynamicObject contractBill = TmcDataServiceHelper.loadSingle(contractId,"cfm_loancontract_bo_f7","id,number,org,bondtype,currency,settleintmode,referencerate");
                // The bond's interest rule comes from bondtype: "floatratebond" maps to FLOAT, and
                // any other value, including null, maps to FIXED.
                String bondType = contractBill.getString("bondtype");
                getModel().setValue("currency", contractBill.getDynamicObject("currency"));
                getModel().setValue("company", this.getCompany(contractBill,dataSource));
                //债券按债券类型确定计息规则
                getModel().setValue("interesttype", "floatratebond".equals(bondType)? InterestTypeEnum.FLOAT.getValue() : InterestTypeEnum.FIXED.getValue());
                getModel().setValue("contractbill", contractBill.getString("number"));
                getModel().setValue("settleintmode", contractBill.getString("settleintmode"));
                getModel().setValue("referencerate",contractBill.getDynamicObject("referencerate"));
                this.getPageCache().put("contractbill",SerializationUtils.toJsonString(contractBill.getLong("id") + ";"));
            }
            // Caches the id list as JSON under contractbill; getNavFilterMap forwards this cached
            // string to the parent.
            this.getPageCache().put("contractbill",SerializationUtils.toJsonString(billIds));
        }
    }

    /**
     * Acts only when dataSrc is "contractBill". For a fixed or agreed contract it narrows the
     * interesttype dropdown to the contract's own type plus FLOAT, so the user can keep the rule
     * or switch to floating. For other contract types the dropdown is left as defined.
     */
    private void rebuildComboItem(DynamicObject contractBill) {
        if ("contractBill".equals(this.getView().getFormShowParameter().getCustomParam("dataSrc"))) {
            if (InterestTypeEnum.isFixed(contractBill.getString("interesttype"))) {
                setComboItem(InterestTypeEnum.FIXED);
            } else if (InterestTypeEnum.isAgree(contractBill.getString("interesttype"))) {
                setComboItem(InterestTypeEnum.AGREE);
            }
        }
    }

    /**
     * Loads a fixed field list of the loan contract by id. setVisible, settleintModeVisible,
     * setRateAdjustDateVisible, validateDate and getNavFilterMap each call it again whenever they
     * need contract fields, rather than keeping the result in a field.
     */
    private DynamicObject getContractBill(Long contractId) {
        return TmcDataServiceHelper.loadSingle(contractId,"cfm_loancontractbill_f7",
                "id,number,org,creditorg,interesttype,currency,repaymentway,startinterestrate,settleintmode,referencerate,rateadjuststyle");
    }

    /**
     * 根据dataSource取对应公司字段公司值
     * @return 授信公司组织回显
     */
    private Object getCompany(DynamicObject contractBill, String dataSource) {
        //投资
      if (INVEST.equals(dataSource)){
          // Investment sources show the creditor org as the company; every other source shows the
          // contract's org.
          return getDynamicObjectCollection(contractBill.getDynamicObject("creditorg"));
      }
      return getDynamicObjectCollection(contractBill.getDynamicObject("org"));
    }

    /**
     * Replaces the dropdown with exactly two items, in this order: the given type, then FLOAT.
     */
    private void setComboItem(InterestTypeEnum type) {
        List<ComboItem> comboItems = new ArrayList<>(16);
        comboItems.add(createComboItem(type));
        comboItems.add(createComboItem(InterestTypeEnum.FLOAT));
        ComboEdit interestTypeCom = this.getControl("interesttype");
        interestTypeCom.setComboItems(comboItems);
    }

    /**
     * 创建付息类型
     * @param interestType:计息规则参数
     */
    public static ComboItem createComboItem(InterestTypeEnum interestType) {
        // The item's value is the enum value, and its caption is the name InterestTypeEnum returns
        // for that value.
        ComboItem comboItem = new ComboItem();
        comboItem.setValue(interestType.getValue());
        comboItem.setCaption(new LocaleString(InterestTypeEnum.getName(interestType.getValue())));
        return comboItem;
    }

    /**
     * Required flags are set first from the current interest type, then lock and visibility by
     * dataSrc. The last step always hides the adjustment style and cycle fields on bind;
     * setVisible can show them again once the interest type changes.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        setInterestTypeMustInput();
        initEnableAndVisible();
        this.getView().setVisible(false, "rateadjuststyle", "rateadjustcycletype", "rateadjustcycle");
    }

    /**
     * The contractBill source derives locks and visibility from the preloaded contract. Any other
     * source simply hides settlement mode, the settlement plan and the adjustment date.
     */
    private void initEnableAndVisible() {
        String dataSrc = (String) this.getView().getFormShowParameter().getCustomParam("dataSrc");
        if ("contractBill".equals(dataSrc)) {
            // 根据利率调整单的计息规则控制结息计划字段的显隐。以及控制控制公司、计息规则、币种字段状态，
            String interestType = (String) this.getModel().getValue("interesttype");
            setLockProp(interestType);
            settleintModeVisible(interestType);
            setRateAdjustDateVisible(interestType);
        } else {
            settleintModeVisible();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only the contractbill text field opens the contract list; clicks on other controls fall
        // through to the base handling.
        if (evt.getSource() instanceof TextEdit) {
            TextEdit text = (TextEdit) evt.getSource();
            if ("contractbill".equals(text.getKey())) {
                showContractBillF7(text.getKey());
            }
        }
    }

    /**
     * Return data from the contract list is a row collection. An empty or cancelled selection
     * returns early, so the previous field text and cache stay as they were.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        ListSelectedRowCollection selectedRow = (ListSelectedRowCollection) evt.getReturnData();
        if (EmptyUtil.isEmpty(selectedRow)) {
            return;
        }
        String actionId = evt.getActionId();
        // The action id set in showContractBillF7 ties the result to the contractbill field. For
        // example, picking contracts numbered A and B sets the field to "A;B" and caches the JSON
        // list of their two primary keys.
        List<Object> billIds = selectedRow.stream().map(row -> row.getPrimaryKeyValue()).collect(Collectors.toList());
        if ("contractbill".equals(actionId)) {
            List<String> billnos = selectedRow.stream().map(row -> row.getBillNo()).collect(Collectors.toList());
            this.getModel().setValue(actionId, String.join(";", billnos));
            this.getPageCache().put(actionId, SerializationUtils.toJsonString(billIds));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // For confirm, the operation is cancelled when a required field is missing or when
        // validateDate finds a conflict. The two checks have opposite senses: checkMustInput
        // returns true when input is complete, and validateDate returns true when there is an
        // error.
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (StringUtils.equals("confirm", operateKey)) {
            Date adjustEffectDate = (Date) this.getModel().getValue("intdate");
            if (!checkMustInput() || validateDate(adjustEffectDate)) {
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evtArgs) {
        // Runs only after a successful confirm. existsRateAdjust shows its own tip and stops the
        // flow. A zero rate under a fixed or agreed rule is routed through a Yes/No dialog.
        // Otherwise the criteria map goes to the parent and the wizard closes.
        if (StringUtils.equals("confirm", evtArgs.getOperateKey()) && evtArgs.getOperationResult().isSuccess()) {
            if (existsRateAdjust()) {
                return;
            }
            String interestType = (String) getModel().getValue("interesttype");
            BigDecimal interestRate = (BigDecimal) getModel().getValue("interestrate");
            // 调整方式为固定利率时，调整后的利率是否为0
            if ((InterestTypeEnum.isFixed(interestType) || InterestTypeEnum.isAgree(interestType)) && BigDecimal.ZERO.compareTo(interestRate) == 0 ) {
                showConfirmTip();
                return;
            }

            Map<String, Object> valMap = this.getNavFilterMap();
            this.getView().returnDataToParent(valMap);
            this.getView().close();
        }

    }
    /**
     * 若所选合同已存在未审核的利率调整单 或是有未审核的起息单，则不能跳转到利率调整单填写界面
     */
    private boolean existsRateAdjust() {
        // The contractbill text is split on ";" into bill numbers, and only audited contracts with
        // those numbers are matched. If none match, nothing blocks the flow and false is returned.
        String contractBill = (String) this.getModel().getValue("contractbill");
        QFilter contractFilter = new QFilter("billstatus","=",BillStatusEnum.AUDIT.getValue());
        contractFilter.and(new QFilter("billno","in", contractBill.split(";")));
        DynamicObjectCollection contractBills = QueryServiceHelper.query("cfm_loancontractbill", "id, billno", new QFilter[]{contractFilter});
        if (contractBills.size() == 0) {
            return false;
        }
        List<Long> ids = contractBills.stream().map(r -> r.getLong("id")).collect(Collectors.toList());

        // The same contract and status filters are applied to two entities in order. A non-audited
        // rate adjustment bill on any of the contracts blocks first; otherwise a non-audited loan
        // bill blocks with a message specific to the source.
        QFilter baseFilter = new QFilter("loancontractbill", "in", ids);
        QFilter statusFilter = new QFilter("billstatus", "!=",BillStatusEnum.AUDIT.getValue());
        if (QueryServiceHelper.exists("cfm_rateadjustbill", new QFilter[]{baseFilter, statusFilter})) {
            this.getView().showTipNotification(ResManager.loadKDString("所选合同有未审核的利率调整单，请处理。",
                    "RateAdjustBatchNavEdit_6", "tmc-cfm-formplugin", new Object[0]));
            return true;
        }

        boolean existsOnWayBill = QueryServiceHelper.exists("cfm_loanbill", new QFilter[]{baseFilter, statusFilter});
        if (existsOnWayBill) {
            String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");
            // The tip text comes from the business resource that the factory selects by the
            // dataSource parameter.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
            this.getView().showTipNotification(bizResource.getCbInterestUnAdjustOp());
            return true;
        }
        return false;
    }

    private void showConfirmTip() {
        // The callback id passed here is the one confirmCallBack matches, so the answer reaches
        // the finishing branch.
        this.getView().showConfirm(ResManager.loadKDString("调整后利率（%）为0，确定继续操作吗？",
                "RateAdjustBatchNavEdit_3", "tmc-cfm-formplugin", new Object[0]), MessageBoxOptions.YesNo,
                new ConfirmCallBackListener("CONFIRM_RATEADJUST_CALLBACK", this));
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes on this callback id returns the data and closes. Any other answer leaves the
        // wizard open with its values unchanged.
        String id = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult res = messageBoxClosedEvent.getResult();
        if (StringUtils.equals(id, "CONFIRM_RATEADJUST_CALLBACK") && MessageBoxResult.Yes.equals(res)) {
            Map<String, Object> valMap = this.getNavFilterMap();
            this.getView().returnDataToParent(valMap);
            this.getView().close();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // Each listed field first runs its own rule update, then foreColor highlights it. Fields
        // not listed change without highlighting.
        String fieldName = args.getProperty().getName();
        switch (fieldName) {
            case "interesttype":
                interestTypeChgEvt();
                foreColor(fieldName);
                break;
            case "rateadjuststyle":
                setMustInput();
                foreColor(fieldName);
                break;
            case "intdate":
                // The change set's first entry carries the new date. validateDate may show a tip
                // right away, and confirm runs the same check again before it proceeds.
                validateDate((Date) args.getChangeSet()[0].getNewValue());
                foreColor(fieldName);
                //验证调整生效日期
                break;
            case "settleintmode": // 结息原则
                // The new settlement mode drives the visibility and required state of the
                // settlement plan.
                setIntPlanVisible((String) args.getChangeSet()[0].getNewValue());
                foreColor(fieldName);
                break;
            case "referencerate"://参考利率
            case "rateadjustcycletype": // 调整周期类型
            case "rateadjustcycle": // 周期
            case "ratesign": // 利率浮动基点符号
            case "ratefloatpoint": // 浮动基点
            case "rateadjustdate"://调整日
            case "interestrate":
                foreColor(fieldName);
                break;
            default:break;
        }
    }

    /**
     * Pushes control metadata "fc" with a fixed colour value, so each field the user has edited
     * shows in that colour.
     */
    private void foreColor(String key) {
        HashMap<String, Object> fieldMap = new HashMap<>(2);
        fieldMap.put("fc","#ED9121");
        this.getView().updateControlMetadata(key, fieldMap);
    }

    /**
     * 当调整方式为固定或议定利率、结息原则是固定计息结息时，付息计划可见且必录
     * @param settleIntMode 结息原则
     */
    private void setIntPlanVisible(String settleIntMode) {
        // The plan is visible and required only when the current rule is fixed or agreed and the
        // settlement mode is Gdpljx. The plan is cleared only when the mode is not Gdpljx, so a
        // floating rule with mode Gdpljx hides the plan but keeps its value.
        String interestType = (String) this.getModel().getValue("interesttype");
        boolean isVisible = (InterestTypeEnum.isFixed(interestType) ||
                InterestTypeEnum.isAgree(interestType)) && SettleIntModeEnum.isGdpljx(settleIntMode);
        this.getView().setVisible(isVisible,  "interestsettledplan");
        TmcViewInputHelper.registerMustInput(this.getView(), isVisible, "interestsettledplan");
        if (!SettleIntModeEnum.isGdpljx(settleIntMode)) {
            this.getModel().setValue("interestsettledplan", null);
        }
    }

    /**
     * 浮动利率时，选择重复调整时，调整日为必录
     */
    private void setMustInput() {
        // The adjustment date is registered as required only for a floating rule with a cycle
        // adjustment style; in every other case the flag passed is false.
        String rateAdjustStyle = (String) this.getModel().getValue("rateadjuststyle");
        TmcViewInputHelper.registerMustInput(this.getView(), isFloat() && RateAdjustStyleEnum.isCycle(rateAdjustStyle), "rateadjustdate");

    }

    /**
     * 当计息规则更改时，需要清空：贷款调整利率，联动必录字段：参考利率、利率浮动基点、调整方式等字段
     */
    private void interestTypeChgEvt() {
        // Manually chosen contracts are cleared because the contract list filters by interest
        // type; a contract preloaded from the contractBill source is kept. The rate fields are
        // cleared because they belong to the previous rule.
        if (!"contractBill".equals(this.getView().getFormShowParameter().getCustomParam("dataSrc"))) {
            this.getModel().setValue("contractbill", null);
        }
        this.getModel().setValue("interestrate", null);
        this.getModel().setValue("referencerate", null);
        this.getModel().setValue("ratefloatpoint", null);
        this.getModel().setValue("ratesign", null);

        // Order matters here: setVisible assigns default sign and float point after the clearing
        // above, so those defaults survive.
        setInterestTypeMustInput();
        setVisible();
        // Settlement visibility is refreshed only when a contractId exists, because
        // settleintModeVisible loads that contract.
        Long contractId = (Long) this.getView().getFormShowParameter().getCustomParam("contractId");
        if(EmptyUtil.isNoEmpty(contractId)){
            String interestType = (String) this.getModel().getValue("interesttype");
            settleintModeVisible(interestType);
        }
    }

    /**
     * 合同计息规则为固定或议定时，按本次计息规则切换调整日、调整方式及币种、合同字段的显隐
     */
    private void setVisible() {
        // Works from the contract's own interest type, not the form's, and applies only to fixed
        // or agreed contracts opened from the contractBill source. Switching to floating shows the
        // adjustment date, style and cycle fields and hides currency and contract; switching back
        // reverses this.
        Long contractId = (Long) this.getView().getFormShowParameter().getCustomParam("contractId");
        if (EmptyUtil.isEmpty(contractId)) {
            return;
        }
        DynamicObject contractBill = getContractBill(contractId);
        String interestType = contractBill.getString("interesttype");

        if ((InterestTypeEnum.isFixed(interestType) || InterestTypeEnum.isAgree(interestType))&&
                "contractBill".equals(this.getView().getFormShowParameter().getCustomParam("dataSrc"))) {
                this.getView().setVisible(isFloat(), "rateadjustdate", "rateadjuststyle", "rateadjustcycletype", "rateadjustcycle");
            this.getView().setVisible(!isFloat(), "currency", "contractbill");
            // 修改参考利率、利率浮动基点标签文本
            FieldEdit referenceRate = (FieldEdit) this.getView().getControl("referencerate");
            FieldEdit ratesign = (FieldEdit) this.getView().getControl("ratesign");
            referenceRate.setCaption(new LocaleString(ResManager.loadKDString("参考利率",
                    "RateAdjustBatchNavEdit_4", "tmc-cfm-formplugin", new Object[0])));
            ratesign.setCaption(new LocaleString(ResManager.loadKDString("利率浮动基点",
                    "RateAdjustBatchNavEdit_5", "tmc-cfm-formplugin", new Object[0])));
            //添加默认值
            this.getModel().setValue("ratesign", RateSignEnum.ADD.getValue());
            // Defaults are an additive sign and a zero float point, after which the adjustment
            // date requirement is applied again for the new rule.
            this.getModel().setValue("ratefloatpoint", BigDecimal.ZERO);
            setMustInput();
        }
    }

    /**
     * 浮动利率时，币种为浮动利率必录字段
     */
    private void showContractBillF7(String fieldName) {
        // Under a floating rule, currency must be chosen first, because the list filter matches
        // contract currency. A non-floating rule may open the list with no currency, and
        // getContractFilter then skips the currency condition.
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        if (this.isFloat() && EmptyUtil.isEmpty(currency)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择币种。",
                    "RateAdjustBatchNavEdit_1", "tmc-cfm-formplugin", new Object[0]));
            return;
        }
        ListShowParameter parameter = ShowFormHelper.createShowListForm("ifm_loancontractbill", Boolean.TRUE,
                0, true);
        // The list's bill form is taken from the view-info enum entry matched by the parent
        // formid.
        BatchRateAdjustViewInfoEnum batchIntViewInfo = getBatchIntViewInfo();
        parameter.setBillFormId(batchIntViewInfo.getContractFormId());
        parameter.getListFilterParameter().getQFilters().add(getContractFilter());
        // The field key becomes the callback action id, which closedCallBack checks against
        // "contractbill".
        parameter.setCloseCallBack(new CloseCallBack(this, fieldName));
        this.getView().showForm(parameter);
    }

    /**
     * 计息规则为浮动利率时，参考利率、币种为必录项；否则调整利率为必录项
     */
    private void setInterestTypeMustInput() {
        // A floating rule requires the reference rate and currency but not the rate; any other
        // rule requires the rate and releases the other two.
        TmcViewInputHelper.registerMustInput(this.getView(), !isFloat(), "interestrate");
        TmcViewInputHelper.registerMustInput(this.getView(), isFloat(), "referencerate","currency");
    }

    /**
     * 加锁
     * lockProp 公司、计息规则、币种、合同 字段状态锁定
     * @param interestType 计息规则
     */
    private void setLockProp(String interestType) {
        //公司、计息规则、币种、合同字段只读
        this.getView().setEnable(false, "company","interesttype","currency","contractbill");
        // All four fields are locked first. Interest type is reopened only for a fixed or agreed
        // contract outside the bond source, so that rule can be switched to floating.
        String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");
        if ((InterestTypeEnum.isFixed(interestType) ||
                InterestTypeEnum.isAgree(interestType)) && !DataSourceEnum.isBond(dataSource)) {
            this.getView().setEnable(true,"interesttype");
        }
    }

    /**
     * 结息计划
     * @param interestType 计息规则 - 固定/非固定
     */
    private void settleintModeVisible(String interestType) {
        // Outside the bond source, the settlement fields are visible only for a fixed or agreed
        // rule on a contract whose start interest rate is zero. For example, a fixed contract with
        // start rate 0, repayment way Zdyhk and mode Gdpljx shows and enables settleintmode and
        // shows the plan as required, while the cycle group stays hidden.
        String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");
        Long contractId = (Long) this.getView().getFormShowParameter().getCustomParam("contractId");
        if (!DataSourceEnum.isBond(dataSource)) {
            DynamicObject contractBill = getContractBill(contractId);
            BigDecimal startInterestRate = contractBill.getBigDecimal("startinterestrate");
            String repaymentWay = contractBill.getString("repaymentway");
            boolean isVisible = (InterestTypeEnum.isFixed(interestType) || InterestTypeEnum.isAgree(interestType)) &&
                    BigDecimal.ZERO.compareTo(startInterestRate) == 0;
            this.getView().setVisible(isVisible && RepaymentWayEnum.isZdyhk(repaymentWay), "settleintmode");
            String settleIntMode = (String) this.getModel().getValue("settleintmode");
            this.getView().setVisible(isVisible && SettleIntModeEnum.isGdpljx(settleIntMode), "interestsettledplan");
            TmcViewInputHelper.registerMustInput(this.getView(), isVisible && SettleIntModeEnum.isGdpljx(settleIntMode),
                    "interestsettledplan");
            // The cycle groups are shown only when the rule is neither fixed nor agreed.
            this.getView().setVisible(!InterestTypeEnum.isFixed(interestType) && !InterestTypeEnum.isAgree(interestType), "fg_rateadjustcycle", "fieldsetpanelap");
            // Settlement mode can be edited only when the contract's repayment way is Zdyhk.
            this.getView().setEnable(RepaymentWayEnum.isZdyhk(repaymentWay), "settleintmode");

        } else {
            // For bonds, settleintmode is always hidden. The plan is shown and required only if an
            // audited, non-floating bond loan bill with a zero start rate exists for this
            // contract.
            this.getView().setVisible(Boolean.FALSE, "settleintmode");
            QFilter qFilter = new QFilter("loancontractbill", "=", contractId)
                    .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                    .and("interesttype", "!=", InterestTypeEnum.FLOAT.getValue())
                    .and(new QFilter("startloanrate", "=", 0));
            boolean exists = TmcDataServiceHelper.exists("cfm_loanbill_bond",qFilter.toArray());
            this.getView().setVisible(exists, "interestsettledplan");
            TmcViewInputHelper.registerMustInput(this.getView(), exists,"interestsettledplan");
        }
    }

    /**
     * The bond source always hides the adjustment date. Otherwise it is shown in two cases: the
     * contract is fixed or agreed, the form now selects floating, and the form's style is cycle;
     * or the contract itself is floating with its own style set to cycle, whatever the form's
     * style.
     */
    private void setRateAdjustDateVisible(String interestType) {
        String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");
        if(DataSourceEnum.isBond(dataSource)){
            this.getView().setVisible(Boolean.FALSE, "rateadjustdate");
            return;
        }
        // 计息方式为固定或议定 且 调整方式为固定利率调浮动利率且调整方式为定期重复调整时, 需要录入调整日
        String rateAdjustStyle = (String) this.getModel().getValue("rateadjuststyle");
        Long contractId = (Long) this.getView().getFormShowParameter().getCustomParam("contractId");
        DynamicObject contractBill = getContractBill(contractId);
        String intType = contractBill.getString("interesttype");
        boolean isAdjustToFloat = (InterestTypeEnum.isFixed(intType) || InterestTypeEnum.isAgree(intType))
                && InterestTypeEnum.isFloat(interestType) && RateAdjustStyleEnum.isCycle(rateAdjustStyle);
        // 计息方式为非固定 且 合同调整方式为定期重复调整时, 需要录入调整日
        boolean isFloatCycle =InterestTypeEnum.isFloat(intType)
                && RateAdjustStyleEnum.isCycle(contractBill.getString("rateadjuststyle"));

        this.getView().setVisible(isAdjustToFloat || isFloatCycle, "rateadjustdate");
    }

    /**
     * Used when dataSrc is not contractBill: the settlement mode, plan and adjustment date fields
     * are all hidden.
     */
    private void settleintModeVisible() {
        this.getView().setVisible(Boolean.FALSE, "settleintmode", "interestsettledplan", "rateadjustdate");
    }

    /**
     * intdate, interesttype and contractbill are always required; a floating rule also requires
     * currency and referencerate. Returns true when all required values are present.
     */
    private boolean checkMustInput() {
        if (this.isFloat()) {
            return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), true,
                    "intdate", "interesttype", "currency","contractbill","referencerate");
        }
        return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), true,
                "intdate", "interesttype", "contractbill");
    }

    /**
     * 判断计息规则是否为浮动利率
     */
    private boolean isFloat() {
        // Reads the model each time, so every caller follows the latest interest type selection.
        String interestType = (String) this.getModel().getValue("interesttype");
        return InterestTypeEnum.isFloat(interestType);
    }

    /**
     * 合同F7 — 授信公司、调整利率计息规则、币种
     */
    private QFilter getContractFilter() {
        // The contract list filter is built from ANDed conditions: organisation, optional business
        // types, audited status, optional currency, allowed data sources, creditor type, interest
        // or bond type, executing status, and the loan bill date condition.
        String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
       // 授信公司条件
        QFilter qFilter = getOrgFilter();
        // 按业务类型过滤
        JSONArray bizType = (JSONArray) this.getView().getFormShowParameter().getCustomParam("biztype");
        if (EmptyUtil.isNoEmpty(bizType)) {
            qFilter.and(new QFilter("loantype", "in", bizType));
        }
        // 合同单已审核
        qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        // 合同单币别与所选币别一致
        if (EmptyUtil.isNoEmpty(currency)) {
            qFilter.and("currency.id", "=", currency.getPkValue());
        }
        qFilter.and(new QFilter("datasource", "in", getDataSource()));
        // When dataSource equals the IFM enum value, only settlement-center creditors are listed;
        // for any other value, including null, they are excluded.
        if (!DataSourceEnum.IFM.getValue().equals(dataSource)) {
            qFilter.and("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue());
        }else {
            qFilter.and("creditortype", "=", CreditorTypeEnum.SETTLECENTER.getValue());
        }
        String interesttype = (String) this.getModel().getValue("interesttype");
        // Bond contracts are matched by bond type: a floating form rule maps to floating-rate
        // bonds, and anything else maps to fixed-rate bonds.
        if ("bond".equals(dataSource)) {
           //债券合同取债券业务的计息规则字段
            qFilter.and("bondtype", "=",InterestTypeEnum.FLOAT.getValue().equals(interesttype) ?
                    BondTypeEnum.FLOATRATEBOND.getValue():BondTypeEnum.FIXEDRATEBOND.getValue());
        }else {
            // 计息规则必须与本次选择的计息规则一致
            qFilter.and("interesttype", "=", interesttype);
        }
        // 合同状态不为执行中不显示
        qFilter.and("contractstatus", "=", LoanContractStatusEnum.EXECUTING.getValue());
        // Adds the contract-id condition taken from loan bills, so only contracts with a
        // qualifying loan bill remain in the list.
        qFilter.and(getLoanBillQFilter());
        return qFilter;
    }

    /**
     * Returns an empty list when the parent formid has no view-info entry. Otherwise it returns
     * the orgs the current user is authorised for in this app and the parent entity. An empty list
     * makes the "in" filters match nothing.
     */
    private List<Long> getAuthOrgIds() {
        String appId = this.getView().getFormShowParameter().getAppId();
        String parentFormId = this.getParentFormId();
        BatchRateAdjustViewInfoEnum infoEnumByFormId = BatchRateAdjustViewInfoEnum.getInfoEnumByFormId(parentFormId);
        List authOrgIds = new ArrayList(10);
        if (EmptyUtil.isNoEmpty(infoEnumByFormId)) {
            // 获取授权组织过滤条件
            authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, infoEnumByFormId.getParentEntityId(), "47150e89000000ac");
        }
        return authOrgIds;
    }

    /**
     * Uses "creditorg" when the view info's data source is the INVEST value, and "org" otherwise.
     * Both the contract list filter and the org filter use this field.
     */
    private String getMainOrgFeild() {
        String mainOrgField = "org";
        String datasource = this.getBatchIntViewInfo().getDataSource();
        if (DataSourceEnum.INVEST.getValue().equals(datasource)) {
            mainOrgField = "creditorg";
        }
        return mainOrgField;
    }

    /**
     * 参考利率过滤条件 -- 与所选币种一致
     */
    private void setReferenceRateFilter(BeforeF7SelectEvent e) {
        // The reference rate list needs a currency. Without one, the F7 is cancelled with a tip;
        // with one, it is limited to rates in that currency.
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        if (EmptyUtil.isEmpty(currency)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择币种。",
                    "RateAdjustBatchNavEdit_1", "tmc-cfm-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        }
        QFilter qFilter = new QFilter("currency.id", "=", currency.getPkValue());
        ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
    }

    /**
     * Loads loan bills whose end interest date is on or before the effective date, or is empty,
     * and turns their source bill ids into a contract id filter. A contract appears in the list
     * only if at least one of its loan bills qualifies.
     */
    private QFilter getLoanBillQFilter() {
        Date intDate = (Date) this.getModel().getValue("intdate");
        QFilter loanFilter = new QFilter("endinstdate", "<=", intDate);
        loanFilter.or(new QFilter("endinstdate", "is null", null));
        DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill", "sourcebillid", new QFilter[]{loanFilter});
        List<Long> sourceBillIds = Arrays.stream(loanBills).map(o -> o.getLong("sourcebillid")).collect(Collectors.toList());
        return new QFilter("id", "in", sourceBillIds);
    }

    /**
     * Selected companies take priority. Their ids come from each multi-basedata row's fbasedataid.
     * Only when no company is chosen does the filter fall back to the user's authorised orgs.
     */
    private QFilter getOrgFilter(){//如果公司选了 就根据公司来过滤单据，否则 根据权限过滤组织
        DynamicObjectCollection companys = (DynamicObjectCollection) this.getModel().getValue("company");
        if (EmptyUtil.isNoEmpty(companys)) {
            Set<Long> ids = companys.stream().map(c -> c.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
            return new QFilter(getMainOrgFeild(), "in", ids);
        }
        List<Long> authOrgIds = getAuthOrgIds();
        return new QFilter(getMainOrgFeild(), "in", authOrgIds.toArray());
    }

    /**
     * 授信公司过滤条件 -- 有权限的组织
     */
    private void setOrgFilter(BeforeF7SelectEvent e) {
        // The company F7 is limited by primary key to the authorised org ids.
        List<Long> authOrgIds = getAuthOrgIds();
        QFilter qFilter = new QFilter("id", "in", authOrgIds.toArray());
        ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getQFilters().add(qFilter);
    }

    /**
     * 封装导航到异动表提单的过滤关系所用
     */
    protected Map<String, Object> getNavFilterMap() {
        // company is added only when non-empty, and the other keys are always added, even with
        // null values. intdate is sent as a "yyyy-MM-dd" string. contractbill carries the cached
        // JSON id list, not the field text.
        Map<String, Object> valMap = new HashMap<>(16);
        DynamicObjectCollection company = (DynamicObjectCollection) this.getModel().getValue("company");
        if (EmptyUtil.isNoEmpty(company)) {
            valMap.put("company", company);
        }
        String interestType = (String) this.getModel().getValue("interesttype");
        valMap.put("interesttype", interestType);
        Date intDate = (Date) this.getModel().getValue("intdate");
        valMap.put("intdate", DateUtils.formatString(intDate, "yyyy-MM-dd"));
        valMap.put("contractbill", this.getPageCache().get("contractbill"));
        BigDecimal interestRate = (BigDecimal) this.getModel().getValue("interestrate");
        valMap.put("interestrate", interestRate);
        DynamicObject referenceRate = (DynamicObject)this.getModel().getValue("referencerate");
        valMap.put("referencerate", referenceRate);
        BigDecimal rateFloatPoint = (BigDecimal) this.getModel().getValue("ratefloatpoint");
        valMap.put("ratefloatpoint", rateFloatPoint);
        String rateSign = (String) this.getModel().getValue("ratesign");
        valMap.put("ratesign", rateSign);
        String rateAdjustStyle = (String) this.getModel().getValue("rateadjuststyle");
        valMap.put("rateadjuststyle", rateAdjustStyle);
        String rateAdjustCycleType = (String) this.getModel().getValue("rateadjustcycletype");
        valMap.put("rateadjustcycletype", rateAdjustCycleType);
        Integer rateAdjustCycle = (Integer) this.getModel().getValue("rateadjustcycle");
        valMap.put("rateadjustcycle", rateAdjustCycle);
        Date rateAdjustDate = (Date) this.getModel().getValue("rateadjustdate");
        valMap.put("rateadjustdate", rateAdjustDate);
        String settleIntMode = (String) this.getModel().getValue("settleintmode");
        valMap.put("settleintmode", settleIntMode);
        DynamicObject interestSettledPlan = (DynamicObject) this.getModel().getValue("interestsettledplan");
        valMap.put("interestsettledplan", interestSettledPlan);

        // isAdjustToFloat is false with no contractId. For the bond source with a contractId, the
        // key is left out. Otherwise it is true only for a fixed or agreed contract with a
        // floating form rule; for example, an agreed contract switched to floating gives true.
        Long contractId = (Long) this.getView().getFormShowParameter().getCustomParam("contractId");
        if (EmptyUtil.isEmpty(contractId)) {
            valMap.put("isAdjustToFloat", false);
        }else {
            String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");
            if (!DataSourceEnum.isBond(dataSource)) {
                DynamicObject contractBill = getContractBill(contractId);
                String intType = contractBill.getString("interesttype");
                valMap.put("isAdjustToFloat", (InterestTypeEnum.isFixed(intType) || InterestTypeEnum.isAgree(intType)) && InterestTypeEnum.isFloat(interestType));
            }
        }
        return valMap;
    }

    /**
     * Maps the parent formid to the contract data sources the list accepts. The investment form
     * accepts invest and cfm; an empty or unknown formid accepts cfm only.
     */
    private List<String> getDataSource() {
        List<String> dataSources = new ArrayList<>();
        String formId = getParentFormId();
        if (StringUtils.equals("cim_rateadjustbill", formId)) {
            // cim_rateadjustbill 取 invest 与 cfm 来源的合同
            dataSources.add(("invest"));
            dataSources.add(("cfm"));
        } else if (StringUtils.equals("ifm_rateadjustbill", formId)) {
            dataSources.add(("ifm"));
        } else if (StringUtils.equals("cfm_rateadjustbill_bond", formId)) {
            dataSources.add(("bond"));
        } else{
            // 借款利率调整-向导界面
            dataSources.add(("cfm"));
        }
        return dataSources;
    }

    /**获取信息枚举类字段
     */
    protected BatchRateAdjustViewInfoEnum getBatchIntViewInfo() {
        // The lookup key is the parent formid from getParentFormId.
        return BatchRateAdjustViewInfoEnum.getInfoEnumByFormId(getParentFormId());
    }

    /** 获取向导页参数
     */
    protected String getParentFormId() {
        // Returns the "formid" custom parameter as a string, or an empty string when it is absent
        // or empty.
        Map<String, Object> param = this.getView().getFormShowParameter().getCustomParams();
        return EmptyUtil.isNoEmpty(param.get("formid")) ? param.get("formid").toString() : "";
    }

    /**
     * 构造动态集合对象
     * @param obj 对象
     */
    private DynamicObjectCollection getDynamicObjectCollection(DynamicObject obj) {
        // Wraps the single org in a new collection so it fits the multi-valued company field.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.add(obj);
        return collection;
    }

    /**
     * Returns true only on an error. That needs a non-bond source, a preloaded contract that is
     * fixed or agreed, and a floating form rule. In that case, an audited loan bill of the
     * contract whose start interest date is later than the effective date triggers the tip, and
     * confirm is cancelled.
     */
    private boolean validateDate(Date adjustEffectDate) {
        String dataSource = (String) this.getView().getFormShowParameter().getCustomParam("dataSource");
        if(DataSourceEnum.isBond(dataSource)){
            return false;
        }
        Long contractId = (Long) this.getView().getFormShowParameter().getCustomParam("contractId");
        if (EmptyUtil.isEmpty(contractId)) {
            return false;
        }
        DynamicObject contractBill = getContractBill(contractId);
        // 合同计息规则为固定或者议价
        String intType = contractBill.getString("interesttype");
        // 调整方式为浮动利率
        String interestType = (String) this.getModel().getValue("interesttype");
        if (!(InterestTypeEnum.isFixed(intType) || InterestTypeEnum.isAgree(intType) ) || !InterestTypeEnum.isFloat(interestType)) {
            return false;
        }
        // 合同存在已审核且起息日晚于调整生效日的放款单
        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        qFilter.and(new QFilter("loancontractbill", "=", contractId));
        qFilter.and(new QFilter("startintdate", ">", adjustEffectDate));
        boolean exists = QueryServiceHelper.exists("cfm_loanbill", new QFilter[]{qFilter});
        if (exists) {
            String msg = ResManager.loadKDString("调整生效日不能小于起息日。",
                    "RateAdjustBillEdit_2", "tmc-cfm-formplugin", new Object[0]);
            this.getView().showTipNotification(msg);
            return true;
        }
        return false;
    }

}

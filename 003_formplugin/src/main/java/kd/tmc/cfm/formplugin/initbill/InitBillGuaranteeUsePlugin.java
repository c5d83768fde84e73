/*
 * Drives the guarantee sub-entry gmsubentry under each loanentry row of an initial bill. It
 * narrows the guarantee contract picker to audited contracts that match the debtor, the chosen
 * guarantee ways and the credit-guarantee flag. When a contract is picked it fills in the contract
 * amount, currency, rate, amount and ratio, and it keeps gamount and gratio linked to the parent
 * row's drawamount. For credit-guarantee rows on cfm_initbill and cfm_initbill_bond, amounts are
 * recomputed across the guarantee-use bills of every credit limit on the form, and each result is
 * then written back to its sub-row. Save runs in two passes: the first pass cancels and asks for
 * confirmation when an amount exceeds a contract's available duty amount, and the callback
 * reinvokes save with the afterConfirm variable so the check is skipped.
 */
package kd.tmc.cfm.formplugin.initbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.GuaUseStatusEnum;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * The plugin registers itself as the before-F7 listener, so beforeF7Select below receives picker
 * events for gcontract.
 */
public class InitBillGuaranteeUsePlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

    /**
     * Callback id that ties the over-amount confirmation box to the handling in confirmCallBack.
     */
    public static final String CONFIRM_GUARANTEE_AMOUNT = "confirm_guarantee_amount";
    /**
     * Option variable set on the reinvoked save; verifyGuaranteeContractAmt skips its check when
     * the variable is present.
     */
    public static final String AFTER_CONFIRM = "afterConfirm";

    // 适配早期不规范数据
    private static Map<String,String> guaranteeWayMap = new HashMap<>(8);
    static {
        // Maps the legacy codes to the guarantee-way values that contracts are filtered by;
        // convertGuaranteeWay passes any unmapped value through unchanged.
        guaranteeWayMap.put("2","ensure");
        guaranteeWayMap.put("3","ensuamt");
        guaranteeWayMap.put("4","mortgage");
        guaranteeWayMap.put("5","pledge");
    }

    /**
     * 注册F7监听事件
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The control may be missing on some forms, so the listener is attached only when it
        // exists.
        BasedataEdit gContract = this.getView().getControl("gcontract");
        if (gContract != null) {
            gContract.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        // Other F7 fields that reach this listener are left to the platform's default lookup.
        if(!key.equals("gcontract")) return;

        // The base filter allows only audited contracts. The two helpers add to it and return
        // false after cancelling the event when required header data is missing, so the picker
        // never opens without those conditions.
        QFilter gQF = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
        if(!addQFilter_debtor(evt, gQF)) return ;
        if(!addQFilter_guaranteeWay(evt, gQF)) return ;
        // 原担保合同不可重复选择
        int parentIndex = this.getModel().getEntryCurrentRowIndex("loanentry");
        DynamicObject parentRow = this.getModel().getEntryRowEntity("loanentry", parentIndex);
        DynamicObjectCollection subEntry = parentRow.getDynamicObjectCollection("gmsubentry");
        if(EmptyUtil.isNoEmpty(subEntry)){
            // Sub-rows without a contract are dropped first, so the id list holds only real
            // primary keys.
            List<Object> gcIds = subEntry.stream().filter(r->EmptyUtil.isNoEmpty(r.getDynamicObject("gcontract")))
                    .map(r->r.getDynamicObject("gcontract")).map(r->r.getPkValue()).collect(Collectors.toList());
            gQF.and(new QFilter("id", QCP.not_in, gcIds));
        }
        // 授信额度单据只能选授信类担保合同
        gQF.and(new QFilter("guaranteevarieties.creditguarantee", QCP.equals, "cfm_creditlimit".equals(this.getModel().getDataEntity().getDataEntityType().getName())));

        // 设值查询条件
        ListShowParameter showParam = (ListShowParameter) evt.getFormShowParameter();
        // The filter is appended to the list filters, so it narrows any filters the picker already
        // has.
        showParam.getListFilterParameter().getQFilters().add(gQF);
    }

    /**
     * 重写propertyChanged
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e){
        String propertyName = e.getProperty().getName();
        // Only the first entry of the change set is read; the row index is the sub-row index for
        // entry fields.
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        switch (propertyName){
            case "gcontract":
                // If the replaced contract is one of the source bill's original guarantee
                // contracts, the old value is put back and the change is refused; the break skips
                // the refill, but bizPropChanged below still runs.
                if(EmptyUtil.isNoEmpty(oldValue)) {
                    String gContractBillNo = filterOriginalGContract(Collections.singletonList(((DynamicObject) oldValue).getLong("id")));
                    if (EmptyUtil.isNoEmpty(gContractBillNo)) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("原担保合同【%s】不能修改", "GuaranteeUseBizEntryPlugin_15", "tmc-fbp-formplugin",
                                        gContractBillNo));
                        this.getModel().setValue("gcontract", oldValue, rowIndex);
                        break;
                    }
                }
                // Also reached when the contract is cleared; gContractChgEvt_init does nothing for
                // an empty value.
                gContractChgEvt_init(rowIndex, newValue);
                break;
            case "gamount":
                // An amount change drives the ratio: gRatioChgEvt_init derives gratio from the new
                // gamount.
                gRatioChgEvt_init(rowIndex, newValue, oldValue); // 担保金额改变时联动计算担保比例
                break;
            case "gratio":
                // A ratio change drives the amount: gAmountChgEvt_init derives gamount from the
                // new gratio.
                gAmountChgEvt_init(rowIndex, newValue, oldValue); // 担保比例改变时联动计算担保金额
                break;
            case "gstatus":
                //如果是解保，担保比例置0。
                if ( GuaUseStatusEnum.RELIEVED.getValue().equals(newValue)){
                    // This goes through the model, so the gratio case above runs again for the
                    // same row and recomputes its amount.
                    this.getModel().setValue("gratio", BigDecimal.ZERO, rowIndex);
                }
                break;
            default:
                break;
        }
        // Runs after every case, so header-level reactions happen even when the contract change
        // was refused.
        bizPropChanged(e);
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e){
        // When a loanentry row is added, the guarantee sub-rows of the row above are copied into
        // it.
        EntryProp entryProp = e.getEntryProp();
        String entryName = entryProp.getName();
        switch (entryName){
            case "loanentry":
                RowDataEntity[] dataEntities = e.getRowDataEntities();
                if(EmptyUtil.isEmpty(dataEntities)) {
                    return;
                }
                int rowIndex = dataEntities[0].getRowIndex();
                // The first row has no predecessor to copy from.
                if(rowIndex == 0){
                    return;
                }
                DynamicObject preRow = this.getModel().getEntryRowEntity("loanentry", rowIndex-1);
                DynamicObjectCollection preRowSubEntry = preRow.getDynamicObjectCollection("gmsubentry");
                if(EmptyUtil.isEmpty(preRowSubEntry)) {
                    return;
                }
                DynamicObject curRow = this.getModel().getEntryRowEntity("loanentry", rowIndex);
                DynamicObjectCollection curRowSubEntry = curRow.getDynamicObjectCollection("gmsubentry");
                // Cleared first so that a whole-row copy, which can carry sub-rows in without this
                // event, does not leave duplicates.
                curRowSubEntry.clear(); //有可能使用整行复制功能导致越过添加事件，将上一行的复制进来
                for (DynamicObject preSub : preRowSubEntry) {
                    // Credit-guarantee sub-rows are not carried over; only non-credit rows are
                    // copied.
                    if(preSub.getBoolean("gcreditguarantee")){
                        continue;
                    }
                    // Only the listed fields are copied; gamount is not, so a copied row keeps the
                    // ratio but starts without an amount.
                    DynamicObject curSub = curRowSubEntry.addNew();
                    curSub.set("gcontract", preSub.get("gcontract"));
                    curSub.set("gcreditguarantee",preSub.get("gcreditguarantee"));
                    curSub.set("gratio", preSub.get("gratio"));
                    curSub.set("gcontractamount", preSub.get("gcontractamount"));
                    curSub.set("gcontractcurrency", preSub.get("gcontractcurrency"));
                    curSub.set("gexchrate", preSub.get("gexchrate"));
                    curSub.set("gcomment", preSub.get("gcomment"));
                }
                break;
            default:break;
        }
    }

    /**
     * 在更改担保比例时，检验担保比例必须大于0
     * @param e
     */
    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        // The posted value arrives as a string; null or any zero value such as "0.00" (compareTo
        // ignores scale) cancels the post.
        if("gratio".equals(source.getKey()) && (e.getValue() == null || BigDecimal.ZERO.compareTo(new BigDecimal((String) e.getValue())) == 0)) {
            e.setCancel(true);
            this.getView().showTipNotification(
                    ResManager.loadKDString("“担保比例(%)”必须大于0。", "GuaranteeUseBizEntryPlugin_8", "tmc-fbp-formplugin"));
            // Refreshes the cell so it shows the model value again after the cancelled input.
            this.getView().updateView("gratio", e.getRowIndex());
        }
    }

    /**
     * 在保存时，进行校验
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate op = (FormOperate)args.getSource();
        String opKey = op.getOperateKey();
        switch (opKey){
            // 校验担保金额是否超出担保合同可用金额
            case "save":
                // Only save triggers the available-amount check; every other operation passes
                // unchanged.
                verifyGuaranteeContractAmt(args,op);
                break;
            default: break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // On Yes, save is invoked again with AFTER_CONFIRM set; on No nothing happens and the
        // first save stays cancelled.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (CONFIRM_GUARANTEE_AMOUNT.equals(callBackId)) {
            if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
                OperateOption option = OperateOption.create();
                option.setVariableValue(AFTER_CONFIRM, "true");
                this.getView().invokeOperation("save",option );
            }
        }
    }

    /**
     * 增加担保方式过滤条件
     * @return
     */
    private boolean addQFilter_guaranteeWay(BeforeF7SelectEvent evt, QFilter gQF) {
        // 业务担保方式字段保存多选项值，筛选担保合同时取所有担保方式与或条件
        String gWayPropName = getGuaranteeWayProp();
        // The property name may be dotted as parent.field; a dot at index 0 is treated as a plain
        // name.
        String gWays = null;
        if(gWayPropName.indexOf('.') > 0){
            String[] gwayProps = gWayPropName.split("\\.");
            String gwayParent = gwayProps[0];
            String gwayProp = gwayProps[1];
            DynamicObject gwayPDO = (DynamicObject)this.getModel().getValue(gwayParent);
            if(gwayPDO != null){
                gWays = gwayPDO.getString(gwayProp);
            }
        }
        else{
            gWays = (String)this.getModel().getValue(gWayPropName);
        }
        // 未选择担保方式不可进行担保信息录入
        if(gWays == null || EmptyUtil.isEmpty(gWays.replaceAll(",", ""))){
            this.getView().showTipNotification(ResManager.loadKDString("请先选择担保方式", "GuaranteeUseBizEntryPlugin_1", "tmc-fbp-formplugin"));
            evt.setCancel(true);
            return false;
        }
        // Example: ",ensure,pledge," splits into "", "ensure" and "pledge"; blank tokens are
        // skipped in the loop below.
        String[] gWaysArr = gWays.split(",");
        gWaysArr = convertGuaranteeWay(gWaysArr); //兼容适配处理
        // A 1 = 2 condition never matches, so it only seeds the OR chain and each like clause
        // alone decides the match; the empty check above leaves at least one non-blank token.
        QFilter gwayQF = new QFilter("1", QCP.equals, 2);
        for (String qw : gWaysArr) {
            if (EmptyUtil.isNoEmpty(qw)) {
                // A like match on a contract's guarantee-way string accepts contracts whose ways
                // contain this value anywhere.
                gwayQF.or(new QFilter("guaranteeway", QCP.like, "%" + qw + "%"));
            }
        }
        // The OR group is ANDed onto the main filter, so a contract must match at least one
        // selected way.
        gQF.and(gwayQF);
        return true;
    }

    /**
     * 增加债权人条件
     * @return
     */
    private boolean addQFilter_creditor(BeforeF7SelectEvent evt, QFilter gQF) {
        // 债券单据无债权人字段
        String formId = this.getView().getFormShowParameter().getFormId();
        // The bond form has no creditor field, so no creditor condition is added there.
        if("cfm_initbill_bond".equals(formId)){
            return true;
        }
        // 未录基本信息
        String textCreditor = (String)this.getModel().getValue("textcreditor");
        // Without a creditor the picker is cancelled and the user is asked to fill the field
        // first.
        if(EmptyUtil.isEmpty(textCreditor)){
            this.getView().showTipNotification(String.format(ResManager.loadKDString("请先选择“%s”", "GuaranteeUseBizEntryPlugin_13", "tmc-fbp-formplugin"),
                    this.getModel().getProperty("textcreditor").getDisplayName().getLocaleValue()));
            evt.setCancel(true);
            return false;
        }
        // 债权人类型为其他时取文本字段,否则取主表字段
        if(CreditorTypeEnum.OTHER.getValue().equals(this.getModel().getValue("creditortype"))){
            gQF.and("creditortext" , QCP.equals, textCreditor);
        } else {
            gQF.and("creditor", QCP.equals, this.getModel().getValue("creditor"));
        }
        return true;
    }

    /**
     * 增加担保义务人条件
     * @return
     */
    private boolean addQFilter_debtor(BeforeF7SelectEvent evt, QFilter gQF) {
        // 本方金融机构
        boolean isInvestInit = "cim_invest_initbill".equals(this.getView().getFormShowParameter().getFormId());
        if(isInvestInit){
            // A debtor type of OTHER is matched against the guaranteed-org text column of the
            // contract entry; otherwise the debtor id is matched against the guaranteed-org
            // reference.
            if(CreditorTypeEnum.OTHER.getValue().equals(this.getModel().getValue("debtortype"))){
                String textDebtor = (String)this.getModel().getValue("textdebtor");
                if(EmptyUtil.isEmpty(textDebtor)){
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("请先选择“%s”", "GuaranteeUseBizEntryPlugin_13", "tmc-fbp-formplugin"),
                            this.getModel().getProperty("org").getDisplayName().getLocaleValue()));
                    evt.setCancel(true);
                    return false;
                }
                gQF.and("entry_guaranteedorg.b_guaranteedorgtext" , QCP.equals, textDebtor);
            }
            else{
                Long debtorId = (Long)this.getModel().getValue("debtor");
                if(EmptyUtil.isEmpty(debtorId)){
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("请先选择“%s”", "GuaranteeUseBizEntryPlugin_13", "tmc-fbp-formplugin"),
                            this.getModel().getProperty("org").getDisplayName().getLocaleValue()));
                    evt.setCancel(true);
                    return false;
                }
                gQF.and("entry_guaranteedorg.b_guaranteedorg", QCP.in, debtorId);
            }
        }
        // 本方组织
        else{
            // 未录基本信息
            DynamicObject org = (DynamicObject)this.getModel().getValue("org");
            // Without an org the picker is cancelled with a prompt to fill it in first.
            if(EmptyUtil.isEmpty(org)){
                this.getView().showTipNotification(String.format(ResManager.loadKDString("请先选择“%s”", "GuaranteeUseBizEntryPlugin_13", "tmc-fbp-formplugin"),
                        this.getModel().getProperty("org").getDisplayName().getLocaleValue()));
                evt.setCancel(true);
                return false;
            }
            // Matches contracts whose guaranteed-org entry contains the org's primary key.
            gQF.and("entry_guaranteedorg.b_guaranteedorg", QCP.in, org.getPkValue());
        }
        return true;
    }

    /**
     * 担保方式转换，适配早期不规范数据
     * @param gWaysArr
     * @return
     */
    protected String[] convertGuaranteeWay(String[] gWaysArr) {

        // The output keeps the input order and length; each value is either its mapped replacement
        // or itself.
        List<String> gWays = new ArrayList<>(gWaysArr.length);
        for (String w : gWaysArr) {
            String gw = guaranteeWayMap.get(w);
            if (gw != null) {
                gWays.add(gw);
            } else {
                gWays.add(w);
            }
        }
        return gWays.toArray(new String[0]);
    }

    /**
     * 获得业务单据对应字段名
     * @return
     */
    protected String getBizPropName(String prop){
        // For bizamount two ifm forms use their own field names; every other property, and
        // bizamount on other forms, is resolved by GuaranteeUseHelper from the entity name.
        if ("bizamount".equals(prop)) {
            if("ifm_bizdealbill_fin".equals(((FormView) this.getView()).getFormId())){
                return "amount";
            } else if ("ifm_bizdealbill_loan".equals(((FormView) this.getView()).getFormId())) {
                return "drawamount";
            }
        }

        // The resolved name may be dotted, which addQFilter_guaranteeWay handles.
        String entityName = this.getModel().getDataEntityType().getName();
        return GuaranteeUseHelper.getBizPropName(entityName, prop);
    }

    /**
     * 获得业务单据担保义务人字段名
     * @return
     */
    protected String getGuaranteeOrgProp(){
        return getBizPropName("debtor");
    }

    /**
     * 获得业务单据担保方式字段名
     * @return
     */
    protected String getGuaranteeWayProp(){
        return getBizPropName("bizguaranteeway");
    }

    /**
     * 获得业务单据业务金额字段名
     * @return
     */
    protected String getBizAmountProp(){
        return getBizPropName("bizamount");
    }

    /**
     * 获得业务单据业务币种字段名
     * @return
     */
    protected String getBizCurrencyProp(){
        return getBizPropName("bizcurrency");
    }

    /**
     *  一份贷款申请业务中，一个原担保合同只能被选中一次
     * @param guaranteeContractIds
     */
    private String filterOriginalGContract(List<Long> guaranteeContractIds) {
        // The source bill is read from a field chosen by entity type; for any other entity type it
        // stays null and no contract is treated as an original one.
        DynamicObject sourceBill = null;
        if ("gm_letterofguaapply".equals(this.getModel().getDataEntity().getDynamicObjectType().getName())) {
            sourceBill = (DynamicObject) this.getModel().getValue("letterofguarantee");
        } else if ("cfm_contract_apply".equals(this.getModel().getDataEntity().getDynamicObjectType().getName())
                || "ifm_contract_apply".equals(this.getModel().getDataEntity().getDynamicObjectType().getName())
                || "cim_contract_apply".equals(this.getModel().getDataEntity().getDynamicObjectType().getName())) {
            sourceBill = (DynamicObject) this.getModel().getValue("loancontractbill");
        } else if ("lc_bizapply".equals(this.getModel().getDataEntity().getDynamicObjectType().getName())) {
            sourceBill = (DynamicObject) this.getModel().getValue("lettercredit");
        }
        if (sourceBill == null) {
            return null;
        }
        // Loads the guarantee-use records whose gsrcbillid is the source bill, reading only their
        // gcontract.
        QFilter idFilter = new QFilter("gsrcbillid", QCP.equals, sourceBill.getPkValue());
        DynamicObject[] gcBills = BusinessDataServiceHelper.load("gm_guaranteeuse", "gcontract", new QFilter[]{idFilter});
        if (EmptyUtil.isEmpty(gcBills)) {
            return null;
        }
        // Keeps the records whose contract id is in the given list; for example ids [7] against
        // records for contracts 7 and 9 keeps only the record for 7.
        List<DynamicObject> selectedOldGContracts = Arrays.stream(gcBills).filter(o -> guaranteeContractIds.contains(o.getDynamicObject("gcontract").getLong("id")))
                .collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(selectedOldGContracts)) {
            // 不能重复使用原担保合同【XXXXX】
            StringBuilder gContractBillNos = new StringBuilder();
            for (int i = 0; i < selectedOldGContracts.size(); i++) {
                DynamicObject selectedOldGContract = selectedOldGContracts.get(i);
                gContractBillNos.append(selectedOldGContract.getDynamicObject("gcontract").getString("billno"));
                // Joins the bill numbers with commas and no trailing comma; the result is null
                // when nothing matched.
                if (i != selectedOldGContracts.size() - 1) {
                    gContractBillNos.append(",");
                }
            }
            return gContractBillNos.toString();
        }
        return null;
    }

    /**
     * 业务主要信息录入后，触发影响业务分配信息更新
     * @param e
     */
    protected void bizPropChanged(PropertyChangedArgs e){
        String propertyName = e.getProperty().getName();
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (propertyName){
            case "currency":
            // Changing any of these header fields deletes all loanentry rows with their guarantee
            // sub-rows; an already empty entry is left alone.
            case "org":       // 本方企业

            case "creditor":
            case "textcreditor":
            case "debtor":

            {
                DynamicObjectCollection parentEntry = this.getModel().getEntryEntity("loanentry");
                if(EmptyUtil.isEmpty(parentEntry)){
                   return;
                }
                this.getModel().deleteEntryData("loanentry");
                break;
            }
            case "drawamount":
            {
                // The change-set row index is the loanentry row whose drawamount changed; each of
                // its sub-rows gets an amount derived from its ratio.
                BigDecimal newBizAmount = (BigDecimal)newValue;
                int rowIndex = e.getChangeSet()[0].getRowIndex();
                DynamicObject parentRow = this.getModel().getEntryRowEntity("loanentry", rowIndex);
                DynamicObjectCollection subEntry = parentRow.getDynamicObjectCollection("gmsubentry");
                if(EmptyUtil.isEmpty(subEntry)){
                    return;
                }
                BigDecimal sumAmount = BigDecimal.ZERO;
                BigDecimal ratioTotal = BigDecimal.ZERO;
                // The ratio total counts every sub-row, including credit-guarantee rows.
                for(DynamicObject entry : subEntry){
                    ratioTotal = ratioTotal.add(entry.getBigDecimal("gratio"));
                }
                for(int rowidx = 0; rowidx < subEntry.size(); rowidx ++){
                    BigDecimal ratio = (BigDecimal)this.getModel().getValue("gratio", rowidx, rowIndex);
                    // 总金额比例满100%且为最后一行,采用减法保证金额一致
                    if(Constants.ONE_HUNDRED.compareTo(ratioTotal) == 0 && rowidx == subEntry.size() - 1){
                        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount", newBizAmount.subtract(sumAmount), rowidx, rowIndex);
                    } else {
                        // Rounded half-up to six decimals; the amount is written without a change
                        // event, so the ratio handler is not triggered.
                        BigDecimal gAmount = newBizAmount.multiply(ratio).divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
                        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "gamount", gAmount, rowidx, rowIndex);
                        sumAmount = sumAmount.add((BigDecimal)this.getModel().getValue("gamount", rowidx, rowIndex));
                    }
                }
                break;
            }
            default:break;
        }
    }

    /**
     * 保存时进行合同金额校验
     * @param args
     * @param op
     */
    private void verifyGuaranteeContractAmt(BeforeDoOperationEventArgs args, FormOperate op){
        // The second pass from confirmCallBack carries AFTER_CONFIRM and skips the check entirely.
        if (!op.getOption().getVariables().containsKey(AFTER_CONFIRM)) {
            DynamicObjectCollection parentEntry = this.getModel().getEntryEntity("loanentry");
            if(EmptyUtil.isEmpty(parentEntry)){
                return;
            }
            List<String> seq = new ArrayList<>(parentEntry.size());
            for(DynamicObject parentRow : parentEntry){
                DynamicObjectCollection subEntry = parentRow.getDynamicObjectCollection("gmsubentry");
                DynamicObject parentCreditLimit =  parentRow.getDynamicObject("creditlimit");
                // Parent rows without sub-rows or without a credit limit are not checked.
                if(EmptyUtil.isEmpty(subEntry) || EmptyUtil.isEmpty(parentCreditLimit)){
                    continue;
                }
                for(int i = 0; i < subEntry.size(); i ++){
                    DynamicObject subRow = subEntry.get(i);
                    DynamicObject gc = subRow.getDynamicObject("gcontract");
                    if(EmptyUtil.isEmpty(gc)){
                        continue;
                    }
                    BigDecimal gAmount = subRow.getBigDecimal("gamount");
                    BigDecimal exRate = subRow.getBigDecimal("gexchrate");
                    if(EmptyUtil.isEmpty(gAmount)){
                        continue;
                    }
                    // The contract's available duty amount for the credit limit's org is compared
                    // with gamount times gexchrate; for example 100 at rate 7 is 700, which is
                    // flagged against an available 500. A null available amount is not flagged.
                    BigDecimal availAmt = GuaranteeUseHelper.getGContractAvailableDutyAmt(gc.getLong("id"), parentCreditLimit.getDynamicObject("org").getLong("id"));
                    if(availAmt != null && availAmt.compareTo(gAmount.multiply(exRate)) < 0){
                        // Sub-row numbers are stored 1-based, and numbers from different parent
                        // rows go into the same list.
                        seq.add((i + 1)+"");
                    }
                }
            }
            if(!seq.isEmpty()) {
                this.getView().showConfirm(String.format(ResManager.loadResFormat("担保信息第%s行分录中的担保金额已经超出被担保金额，是否继续提交？ ",
                        "GuaranteeUseBizEntryPlugin_6", "tmc-fbp-formplugin"), String.join(",", seq)),
                        MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(CONFIRM_GUARANTEE_AMOUNT, this));
                // Cancels this save; it resumes only through the confirmation callback.
                args.setCancel(true);
            }
        }
    }

    /**
     * 担保合同值改变处理
     * @param rowIndex
     * @param newValue
     */
    private void gContractChgEvt_init(int rowIndex, Object newValue) {
        if(EmptyUtil.isNoEmpty(newValue)){
            DynamicObject gContractF7 = (DynamicObject)newValue;
            //带出合同币种和合同金额
            int parentIndex = this.getModel().getEntryCurrentRowIndex("loanentry");
            this.getModel().setValue("gcontractamount",gContractF7.getBigDecimal("amount"), rowIndex, parentIndex);
            this.getModel().setValue("gcontractcurrency",gContractF7.getDynamicObject("currency"), rowIndex,parentIndex);

            // 取出担保合同的是否授信，写入担保分录
            setCreditGuarantee(gContractF7,rowIndex);
            //带出汇率
            DynamicObject gCcy = gContractF7.getDynamicObject("currency");
            String bizCcyPropName = getBizCurrencyProp();
            DynamicObject bizCCy = (DynamicObject) this.getModel().getValue(bizCcyPropName);
            // Currencies differ only when a business currency is set and its key differs from the
            // contract's; the rate runs from the business currency to the contract currency at
            // today's date for the guarantee-org company, and is 1 otherwise.
            boolean diffCurrency = bizCCy != null && !gCcy.getPkValue().equals(bizCCy.getPkValue());
            BigDecimal rate;
            if (diffCurrency) {
                String gOrgPropName = getGuaranteeOrgProp();
                DynamicObject company = (DynamicObject) this.getModel().getValue(gOrgPropName);
                rate = TmcBusinessBaseHelper.getExchangeRate(bizCCy.getLong("id"), gCcy.getLong("id"), company.getLong("id"), DateUtils.getCurrentDate());
            } else {
                rate = BigDecimal.ONE;
            }
            // The rate cell is editable only when a conversion applies.
            this.getView().setEnable(diffCurrency, parentIndex, "gexchrate");
            this.getModel().setValue("gexchrate",rate, rowIndex,parentIndex);
            //默认担保金额和业务金额一致，担保比例 100%；若为最后一行，则按前面各行剩余的金额和比例补足
            DynamicObject parentRow = this.getModel().getEntryRowEntity("loanentry", parentIndex);
            BigDecimal bizAmt = parentRow.getBigDecimal("drawamount");
            DynamicObjectCollection gcs = parentRow.getDynamicObjectCollection("gmsubentry");
            // Defaults to the full drawamount and 100 percent, written without change events so
            // the linked handlers do not recompute.
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount", bizAmt,rowIndex, parentIndex);
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gratio", Constants.ONE_HUNDRED, rowIndex, parentIndex);
                // 最后一行担保金额比例不够用，进行推算补足，不进行金额校验
                if (rowIndex > 0 && rowIndex == gcs.size() - 1) {
                    BigDecimal sumAmount = BigDecimal.ZERO;
                    BigDecimal sumRatio = BigDecimal.ZERO;
                    for (int i = 0; i < rowIndex; i++) {
                        if (!gcs.get(i).getBoolean("gcreditguarantee")) {
                            sumAmount = sumAmount.add(gcs.get(i).getBigDecimal("gamount"));
                            sumRatio = sumRatio.add(gcs.get(i).getBigDecimal("gratio"));
                        }
                    }
                    if (bizAmt.compareTo(sumAmount) > 0) {
                        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount",
                                bizAmt.subtract(sumAmount), rowIndex, parentIndex);
                    }
                    if (Constants.ONE_HUNDRED.compareTo(sumRatio) > 0) {
                        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gratio",
                                Constants.ONE_HUNDRED.subtract(sumRatio), rowIndex, parentIndex);
                    }
                }
        }
    }

    /**
     * 取出担保合同对应的是否授信的值，写入担保分录
     * @param gContract
     * @param rowIdx 当前操作的行数
     */
    private void setCreditGuarantee(DynamicObject gContract, int rowIdx) {
        // Looks up the creditguarantee flag of the contract's guarantee variety from the cache and
        // writes it to the sub-row; a contract without a variety leaves the flag unchanged.
        if (gContract != null) {
            DynamicObject guarantee = gContract.getDynamicObject("guaranteevarieties");
            if (guarantee != null) {
                DynamicObject guaranteeVar = TmcDataServiceHelper.loadSingleFromCache(guarantee.getPkValue(), "gm_guaranteevarieties", "id,creditguarantee");
                this.getModel().setValue("gcreditguarantee", guaranteeVar.getBoolean("creditguarantee"), rowIdx);
            }
        }
    }

    /**
     * 担保金额改变，实时计算担保比例
     * @param rowIndex
     * @param newValue
     */
    private void gRatioChgEvt_init(int rowIndex, Object newValue, Object oldValue) {
        int parentIndex = this.getModel().getEntryCurrentRowIndex("loanentry");
        // A cleared amount sets the ratio to 0 and stops.
        if(EmptyUtil.isEmpty(newValue)){
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gratio", 0, rowIndex, parentIndex);
            return;
        } else {
            DynamicObject parentRow = this.getModel().getEntryRowEntity("loanentry", parentIndex);
            BigDecimal bizAmt = parentRow.getBigDecimal("drawamount");
            BigDecimal gAmt = (BigDecimal) newValue;
            DynamicObjectCollection gcs = parentRow.getDynamicObjectCollection("gmsubentry");
            // Non-null only for a credit-guarantee row on cfm_initbill or cfm_initbill_bond; the
            // map holds per-contract totals across all credit limits on the form.
            Map<Long,DynamicObject> gcEntryMap = getInitBillUseEntry(rowIndex,gAmt,null,gcs);

            if (gcEntryMap != null && !gcEntryMap.isEmpty()) {
                for(int i = 0; i < gcs.size(); i ++){
                    // Each sub-row's contract is looked up in the map; rows whose contract is
                    // absent keep their values.
                    DynamicObject gContractDo = (DynamicObject)this.getModel().getValue("gcontract",i);
                    if(EmptyUtil.isEmpty(gContractDo))continue;
                    DynamicObject gcUseDo = gcEntryMap.get(gContractDo.getLong("id"));
                    if(!EmptyUtil.isEmpty(gcUseDo) && !EmptyUtil.isEmpty(gcUseDo.getBigDecimal("gsrcbillbizamount"))) {
                        // On the edited row, a total amount above the total business amount
                        // restores the old amount and skips the ratio update for that row.
                        if(rowIndex == i && gcUseDo.getBigDecimal("gamount").compareTo(gcUseDo.getBigDecimal("gsrcbillbizamount")) > 0){
                            this.getView().showTipNotification(
                                    ResManager.loadKDString("担保金额之和大于业务金额", "GuaranteeUseBizEntryPlugin_14", "tmc-fbp-formplugin"));
                            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "gamount", oldValue, rowIndex);
                            continue;
                        }
                        // Ratio is total amount over total business amount as a percent, for
                        // example 600 of 1000 giving 60.000000.
                        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "gratio",
                                Constants.ONE_HUNDRED.multiply(gcUseDo.getBigDecimal("gamount")).divide(gcUseDo.getBigDecimal("gsrcbillbizamount"),6, RoundingMode.HALF_UP),i);
                    }
                }
                return;
            }

            // 业务金额为0时只设比例0
            if(bizAmt.compareTo(BigDecimal.ZERO) == 0){
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gratio", 0, rowIndex, parentIndex);
                return;
            }
            // Example: 250 of a 1000 drawamount gives 25.000000.
            BigDecimal ration = Constants.ONE_HUNDRED.multiply(gAmt).divide(bizAmt,6, RoundingMode.HALF_UP);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gratio", ration, rowIndex, parentIndex);
            // 仅一行担保信息时不进行后续担保信息相加是否大于业务信息的校验
            if(gcs.stream().filter(e-> !e.getBoolean("gcreditguarantee")).count() <= 1){
                return;
            }
            BigDecimal sumAmount = BigDecimal.ZERO;
            BigDecimal sumRatio = BigDecimal.ZERO;
            // Credit-guarantee rows are left out; the amount sum covers every non-credit row and
            // the ratio sum skips the last index.
            for(int i = 0; i < gcs.size(); i ++){
                DynamicObject gc = gcs.get(i);
                    // 若是授信合同不计入金额比例校验。
                    if(!gc.getBoolean("gcreditguarantee")) {
                        sumAmount = sumAmount.add(gc.getBigDecimal("gamount"));
                        if (i != gcs.size() - 1) sumRatio = sumRatio.add(gc.getBigDecimal("gratio"));
                    }

            }
            // An amount total above the business amount only warns and keeps the values; an exact
            // match sets the last row's ratio to 100 minus the others, so rows at 400/40 plus a
            // last row of 600 get 60.
            if (sumAmount.compareTo(bizAmt) > 0){
                this.getView().showTipNotification(
                        ResManager.loadKDString("担保金额之和大于业务金额", "GuaranteeUseBizEntryPlugin_14", "tmc-fbp-formplugin"));
            } else if (sumAmount.compareTo(bizAmt) == 0) {
                // 最后一行担保比例不足补齐
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gratio",
                        Constants.ONE_HUNDRED.subtract(sumRatio), gcs.size() - 1, parentIndex);
            }
        }
    }

    /**
     * 根据担保分录计算授信额度信息
     * @param rowIndex 当前操作的行号
     * @param gAmount 当前操作行对应的担保金额，改比例的时候传null
     * @param ration 当前操作行对应的按金额的担保比例，改金额的时候传null
     * @param gcs 授信分录集合
     */
    private Map<Long,DynamicObject> getInitBillUseEntry(int rowIndex, BigDecimal gAmount, BigDecimal ration, DynamicObjectCollection gcs) {
        String entityName = this.getModel().getDataEntityType().getName();
        // Returns null, which sends callers to the plain per-row calculation, unless the edited
        // sub-row is a credit guarantee on one of the two initial-bill entities.
        if (!(Boolean) this.getModel().getValue("gcreditguarantee", rowIndex)
                || (!"cfm_initbill_bond".equals(entityName) && !"cfm_initbill".equals(entityName))) {
            return null;
        }

        // 授信合同ID
        DynamicObject curContractDo = gcs.get(rowIndex).getDynamicObject("gcontract");
        if(EmptyUtil.isEmpty(curContractDo))return null;
        Long curContractId = curContractDo.getLong("id");
        // 是否要改比例
        boolean changeRatio = ration != null;
        // Business amount per credit limit id, summed from the form's credit-limit rows.
        Map<Long,BigDecimal> bizAmtMap = getBizAmtMap(entityName);
        // All guarantee-use bills of those credit limits; with none there is nothing to share out.
        DynamicObjectCollection gcUseBills = GuaranteeUseHelper.getGuaranteeUseBills(bizAmtMap.keySet());
        if(EmptyUtil.isEmpty(gcUseBills))return null;
        // 业务单重复的授信合同ID
        Long repeatContractId = getRepeatContractId(gcUseBills);
        // 业务主界面币别精度
        int scale = getBaseCurrencyScale();
        // 重复授信合同集合
        List<DynamicObject> gRatioUseBills = gcUseBills.stream().filter(g-> repeatContractId != null && repeatContractId.equals(g.getLong("gcontract"))).collect(Collectors.toList());
        // 若当前操作行为有比例合同的处理
        BigDecimal newRation = curContractId.equals(repeatContractId) ? ration
                : gcs.stream().filter(g-> repeatContractId != null && EmptyUtil.isNoEmpty(g.getDynamicObject("gcontract")) && repeatContractId.equals(g.getDynamicObject("gcontract").getLong("id"))).map(e->e.getBigDecimal("gratio")).findFirst().orElse(null);
        if(newRation != null){
            // With a known ratio the shared amount becomes the sum over its bills of business
            // amount times ratio / 100, rounded down. Example: limits of 1000 and 500 at ratio 20
            // with scale 2 give 200.00 + 100.00 = 300.00.
            gAmount = gRatioUseBills.stream().filter(o -> EmptyUtil.isNoEmpty(bizAmtMap.get(o.getLong("gsrcbillid")))).map(e->bizAmtMap.get(e.getLong("gsrcbillid")).multiply(newRation).divide(Constants.ONE_HUNDRED, scale, RoundingMode.DOWN)).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        }
        // 当前业务单重复的授信合同金额
        Map<Long,BigDecimal> repeatSplitAmtMap = getRepeatSplitAmtMap(gRatioUseBills, gAmount, scale);
        Map<Long,DynamicObjectCollection> gcUseBillMap = getSlGcUseBillMap(gcUseBills);

        // 取其他非重复授信合同集合用于推算占比
        Map<Long,BigDecimal> extendRatioAmtMap = gcs.stream().filter(g -> EmptyUtil.isNoEmpty(g.getDynamicObject("gcontract")) && (repeatContractId == null || !repeatContractId.equals(g.getDynamicObject("gcontract").getLong("id")))).collect(Collectors.toMap(k -> k.getDynamicObject("gcontract").getLong("id"),
                v -> v.getBigDecimal(changeRatio?"gratio":"gamount")));

        // The map returned holds the recomputed bills, one per contract, with totals across credit
        // limits.
        return getGcEntryMap(gcUseBillMap, bizAmtMap, repeatSplitAmtMap, repeatContractId, curContractId, extendRatioAmtMap, changeRatio, scale);
    }

    /**
     * 获取各分录占比
     * @param gRatioUseBills
     * @param gAmount
     * @param scale
     * @return
     */
    private Map<Long,BigDecimal> getRepeatSplitAmtMap(List<DynamicObject> gRatioUseBills, BigDecimal gAmount, int scale) {
        // Each bill's share is gAmount times its gratio over the ratio total, rounded half-up.
        // Example: 300 split over ratios 20 and 40 at scale 2 gives 100.00 and 200.00.
        Map<Long,BigDecimal> gAmtMap = new HashMap<>(gRatioUseBills.size());
        if(EmptyUtil.isEmpty(gRatioUseBills))return gAmtMap;
        BigDecimal totalRatio = gRatioUseBills.stream().map(e -> e.getBigDecimal("gratio")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        BigDecimal sumAmount = BigDecimal.ZERO;
        for(int i = 0;i < gRatioUseBills.size();i++){
            DynamicObject gRatioUse = gRatioUseBills.get(i);
            Long creditLimitId = gRatioUse.getLong("gsrcbillid");
            // The last bill is first given the remainder after earlier shares; when its gratio is
            // not empty, the proportional share replaces it.
            if(i == gRatioUseBills.size()-1){
                gAmtMap.put(creditLimitId,gAmount.subtract(sumAmount));
            }
            if(!EmptyUtil.isEmpty(gRatioUse.getBigDecimal("gratio"))){
                gAmtMap.put(creditLimitId,gAmount.multiply(gRatioUse.getBigDecimal("gratio")).divide(totalRatio, scale, RoundingMode.HALF_UP));
                sumAmount = sumAmount.add(gAmtMap.get(creditLimitId));
            }
        }
        return gAmtMap;
    }

    /**
     * 根据来源单据标识将担保使用数据进行归组
     * @param gcUseBills 担保使用单据数组
     * @return key-来源单据标识值；val-担保使用数据
     */
    private Map<Long,DynamicObjectCollection> getSlGcUseBillMap(DynamicObjectCollection gcUseBills) {
        // Groups bills by their source credit limit so each limit's business amount is shared out
        // separately.
        Map<Long,DynamicObjectCollection> gcUseBillMap = new HashMap<>(16);
        for(DynamicObject gcUseBill : gcUseBills){
            DynamicObjectCollection gcsTemp = gcUseBillMap.get(gcUseBill.getLong("gsrcbillid"));
            gcsTemp = gcsTemp == null ? new DynamicObjectCollection() : gcsTemp;
            gcsTemp.add(gcUseBill);
            gcUseBillMap.put(gcUseBill.getLong("gsrcbillid"),gcsTemp);
        }
        return gcUseBillMap;
    }

    /**
     * 根据业务单数据集合计算合同对应业务下的总比例以及总金额
     * @param gcUseBillMap
     * @param bizAmtMap
     * @param repeatSplitAmtMap
     * @param repeatContractId
     * @param curContractId
     * @param extendRatioAmtMap
     * @param changeRatio
     * @return
     */
    private Map<Long,DynamicObject> getGcEntryMap(Map<Long,DynamicObjectCollection> gcUseBillMap, Map<Long,BigDecimal> bizAmtMap, Map<Long, BigDecimal> repeatSplitAmtMap, Long repeatContractId, Long curContractId, Map<Long,BigDecimal> extendRatioAmtMap, boolean changeRatio, int scale) {
        // For each credit limit every bill's gamount is reset and rebuilt, then amounts for the
        // same contract are added together across limits.
        Map<Long,DynamicObject> gcEntryMap = new HashMap<>(gcUseBillMap.size());

        for(Map.Entry<Long,DynamicObjectCollection> entry : gcUseBillMap.entrySet()){
            BigDecimal bizAmt = bizAmtMap.get(entry.getKey());
            DynamicObjectCollection gcUseList = entry.getValue();
            BigDecimal tempSumRatio = getTempSumRatio(gcUseList, entry.getKey(), bizAmt, repeatSplitAmtMap, extendRatioAmtMap, changeRatio);
            BigDecimal sumAmount = BigDecimal.ZERO;
            for(int i = 0; i < gcUseList.size(); i ++){
                DynamicObject gc = gcUseList.get(i);
                Long gContractId = gc.getLong("gcontract");
                // 担保金额先清零再重新计算
                gc.set("gamount",Constants.ZERO);
                // The shared contract takes its split share for this credit limit.
                if(repeatContractId != null && repeatContractId.equals(gContractId) && EmptyUtil.isNoEmpty(repeatSplitAmtMap.get(entry.getKey()))){
                    gc.set("gamount",repeatSplitAmtMap.get(entry.getKey()));
                }
                else{
                    // The edited contract takes business amount times the entered ratio / 100 on a
                    // ratio change, or the entered amount on an amount change.
                    if(curContractId.equals(gContractId) && EmptyUtil.isNoEmpty(extendRatioAmtMap.get(gContractId))){
                        gc.set("gamount",changeRatio ? bizAmt.multiply(extendRatioAmtMap.get(gContractId)).divide(Constants.ONE_HUNDRED,scale, RoundingMode.HALF_UP) : extendRatioAmtMap.get(gContractId));
                    }
                }
                // 最后一个操作合同补齐比例(重复授信合同除外)
                if(EmptyUtil.isNoEmpty(sumAmount) && repeatContractId != null && !repeatContractId.equals(gContractId) && Constants.ONE_HUNDRED.compareTo(tempSumRatio) == 0 && i == entry.getValue().size()-1){
                    gc.set("gamount",bizAmt.subtract(sumAmount));
                }
                else{
                    sumAmount = sumAmount.add(gc.getBigDecimal("gamount"));
                }
                // The business amount is stored on the bill so callers can compare against it or
                // divide by it.
                gc.set("gsrcbillbizamount", bizAmt);

                DynamicObject gcUseTemp = gcEntryMap.get(gContractId);
                if(gcUseTemp != null){
                    // Folds in the entry from earlier credit limits. Example: contract 5 with 300
                    // under a 1000 limit and 100 under a 500 limit ends at 400 against 1500.
                    gc.set("gamount",gc.getBigDecimal("gamount").add(gcUseTemp.getBigDecimal("gamount")));
                    gc.set("gsrcbillbizamount", gc.getBigDecimal("gsrcbillbizamount").add(gcUseTemp.getBigDecimal("gsrcbillbizamount")));
                }
                // Bills with an empty amount are left out of the map unless this credit limit has
                // no business amount.
                if(EmptyUtil.isNoEmpty(gc.get("gamount")) || EmptyUtil.isEmpty(bizAmt)){
                    gcEntryMap.put(gc.getLong("gcontract"),gc);
                }
            }
        }
        return gcEntryMap;
    }

    /**
     * 获取重复的授信合同id
     * @param gcUseBills
     * @return
     */
    private Long getRepeatContractId(DynamicObjectCollection gcUseBills) {
        // Returns the contract id on the first bill whose contract was already seen, in bill
        // order, or null when all differ.
        Set<Long> repeatContractId = new HashSet<>(gcUseBills.size());
        for(DynamicObject gcUseBill : gcUseBills){
            if(repeatContractId.contains(gcUseBill.getLong("gcontract"))){
                return gcUseBill.getLong("gcontract");
            }
            repeatContractId.add(gcUseBill.getLong("gcontract"));
        }
        return null;
    }

    /**
     * 获取已录入担保合同比例
     * @param gcUseList
     * @param creditId
     * @param bizAmt
     * @param repeatSplitAmtMap
     * @param extendRatioAmtMap
     * @param changeRatio
     * @return
     */
    private BigDecimal getTempSumRatio(DynamicObjectCollection gcUseList, Long creditId, BigDecimal bizAmt, Map<Long, BigDecimal> repeatSplitAmtMap, Map<Long, BigDecimal> extendRatioAmtMap, boolean changeRatio) {
        BigDecimal tempSumRatio = BigDecimal.ZERO;
        // With no business amount the ratio sum is zero, which blocks the top-up in getGcEntryMap.
        if(EmptyUtil.isEmpty(bizAmt))return tempSumRatio;
        for(DynamicObject gc : gcUseList){
            BigDecimal ratioAmtBdTemp = extendRatioAmtMap.get(gc.getLong("gcontract"));
            // 获取非重复授信合同担保比例，重复授信合同采用占比计算
            if(EmptyUtil.isEmpty(ratioAmtBdTemp)){
                tempSumRatio = tempSumRatio.add(Constants.ONE_HUNDRED.multiply(EmptyUtil.isEmpty(repeatSplitAmtMap.get(creditId)) ? Constants.ZERO : repeatSplitAmtMap.get(creditId)).divide(bizAmt, 0, RoundingMode.HALF_UP));
                continue;
            }
            // Example: business amount 1000, split share 300 gives 30, and another contract
            // entered as 700 gives 70, summing to 100; on a ratio change the entered ratio is
            // added as is.
            tempSumRatio = tempSumRatio.add(changeRatio ? ratioAmtBdTemp : Constants.ONE_HUNDRED.multiply(ratioAmtBdTemp).divide(bizAmt, 0, RoundingMode.HALF_UP));
        }
        return tempSumRatio;
    }

    private int getBaseCurrencyScale() {
        //业务金额主币种及金额精度
        DynamicObject baseCurrencyDo = (DynamicObject)this.getModel().getValue("currency");
        // Uses the currency's amount precision, falling back to 6 decimals when no currency is
        // set.
        return EmptyUtil.isNoEmpty(baseCurrencyDo) ? baseCurrencyDo.getInt("amtprecision"): 6;
    }

    private Map<Long,BigDecimal> getBizAmtMap(String entityName) {
        // Bond bills sum e_investamount per e_vrcreditlimit; cfm_initbill sums e_shareamount per
        // e_creditlimit; any other entity gives an empty map. Two rows of 600 and 400 on one limit
        // give 1000.
        Map<Long,BigDecimal> bizAmtMap = new HashMap<>(16);
        BigDecimal tempVal;
        if("cfm_initbill_bond".equals(entityName)) {
            for(DynamicObject investorDo : this.getModel().getEntryEntity("investor_entry")){
                DynamicObject creditLimitDo = investorDo.getDynamicObject("e_vrcreditlimit");
                if(EmptyUtil.isEmpty(creditLimitDo)) continue;
                tempVal = bizAmtMap.get(creditLimitDo.getLong("id"));
                tempVal = EmptyUtil.isEmpty(tempVal) ? Constants.ZERO : tempVal;
                bizAmtMap.put(creditLimitDo.getLong("id"),tempVal.add(investorDo.getBigDecimal("e_investamount")));
            }
        }
        else if("cfm_initbill".equals(entityName)){
            for(DynamicObject bankSyncDo : this.getModel().getEntryEntity("banksyndicate_entry")){
                DynamicObject creditLimitDo = bankSyncDo.getDynamicObject("e_creditlimit");
                if(EmptyUtil.isEmpty(creditLimitDo)) continue;
                tempVal = bizAmtMap.get(creditLimitDo.getLong("id"));
                tempVal = EmptyUtil.isEmpty(tempVal) ? Constants.ZERO : tempVal;
                bizAmtMap.put(creditLimitDo.getLong("id"),tempVal.add(bankSyncDo.getBigDecimal("e_shareamount")));
            }
        }
        return bizAmtMap;
    }

    /**
     * 担保比例改变，实时计算担保金额
     * @param rowIndex
     * @param newValue
     * @param oldValue
     */
    private void gAmountChgEvt_init(int rowIndex, Object newValue, Object oldValue) {
        int parentIndex = this.getModel().getEntryCurrentRowIndex("loanentry");
        // A cleared ratio sets the amount to 0 and stops.
        if(EmptyUtil.isEmpty(newValue)){
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount", 0, rowIndex, parentIndex);
            return;
        } else {
            DynamicObject parentRow = this.getModel().getEntryRowEntity("loanentry", parentIndex);
            BigDecimal bizAmt = parentRow.getBigDecimal("drawamount");
            BigDecimal ration = (BigDecimal) newValue;
            DynamicObjectCollection gcs = parentRow.getDynamicObjectCollection("gmsubentry");
            // Same credit-guarantee path as for amounts, with the ratio passed and the amount
            // null.
            Map<Long,DynamicObject> gcEntryMap = getInitBillUseEntry(rowIndex,null,ration,gcs);

            if (gcEntryMap != null && !gcEntryMap.isEmpty()) {
                for(int i = 0; i < gcs.size(); i ++){
                    DynamicObject gContractDo = (DynamicObject)this.getModel().getValue("gcontract",i);
                    if(EmptyUtil.isEmpty(gContractDo))continue;
                    DynamicObject gcUseDo = gcEntryMap.get(gContractDo.getLong("id"));
                    if(!EmptyUtil.isEmpty(gcUseDo)) {
                        // On the edited row, a total amount above the total business amount
                        // restores the old ratio and skips that row's amount update.
                        if(i == rowIndex && gcUseDo.getBigDecimal("gamount").compareTo(gcUseDo.getBigDecimal("gsrcbillbizamount")) > 0) {
                            this.getView().showTipNotification(
                                    ResManager.loadKDString("担保比例之和超过100%。", "GuaranteeUseBizEntryPlugin_12", "tmc-fbp-formplugin"));
                            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "gratio", oldValue, rowIndex);
                            continue;
                        }
                        // Other rows, and the edited row when within bounds, take the recomputed
                        // total amount for their contract.
                        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), getModel(), "gamount",
                                gcUseDo.getBigDecimal("gamount"), i);
                    }
                }
                return;
            }
            // A zero business amount gives a zero guarantee amount.
            if(bizAmt.compareTo(BigDecimal.ZERO) == 0){
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount", 0, rowIndex, parentIndex);
                return;
            }
            // Example: drawamount 1000 at ratio 25 gives 250.000000.
            BigDecimal gAmt = bizAmt.multiply(ration).divide(Constants.ONE_HUNDRED,6, RoundingMode.HALF_UP);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount", gAmt, rowIndex, parentIndex);
            // 仅一行担保信息时不进行后续担保信息相加是否大于业务信息的校验
            if(gcs.stream().filter(e-> !e.getBoolean("gcreditguarantee")).count() <= 1){
                return;
            }
            BigDecimal sumAmount = BigDecimal.ZERO;
            BigDecimal sumRatio = BigDecimal.ZERO;
            // Credit-guarantee rows are left out; the ratio sum covers every non-credit row and
            // the amount sum skips the last index.
            for(int i = 0; i < gcs.size(); i ++){
                DynamicObject gc = gcs.get(i);
                // 若是授信合同不计入金额比例校验。
                if(!gc.getBoolean("gcreditguarantee")) {
                    sumRatio = sumRatio.add(gc.getBigDecimal("gratio"));
                    if (i != gcs.size() - 1) sumAmount = sumAmount.add(gc.getBigDecimal("gamount"));
                }
            }
            // A ratio total above 100 only warns; exactly 100 sets the last row's amount to
            // drawamount minus the others, so 1000 with a first row of 400 at 40 leaves 600.
            if (sumRatio.compareTo(Constants.ONE_HUNDRED) > 0){
                this.getView().showTipNotification(
                        ResManager.loadKDString("担保比例之和超过100%", "GuaranteeUseBizEntryPlugin_12", "tmc-fbp-formplugin"));
            } else if (sumRatio.compareTo(Constants.ONE_HUNDRED) == 0) {
                // 最后一行担保金额补齐
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount",
                        bizAmt.subtract(sumAmount), gcs.size() - 1, parentIndex);
            }
        }
    }
}

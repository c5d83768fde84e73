/*
 * Drives the edit page of an extension bill linked to a loan contract through sourcebillid. Before
 * binding, a saved bill not filled from extendapplyf7 has loanbilllist rebuilt from the contract's
 * audited DRAWED or PARTPAYMENT loan bills, keeping values already entered on rows with the same
 * drawbillid. Posted renewalexpiredate and bizdate values are checked against
 * prevrenewalexpiredate and startdate and rejected with a tip. After binding, and when isrenewal
 * or isadjustinterestrate changes, queries decide whether the header rate-adjust flag and each
 * non-bond row's exrateadjustdate can be edited. The repaymentsc operation opens the selected loan
 * bill in a new tab.
 */
package kd.tmc.cfm.formplugin.extendbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.RateHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class ExtendBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener{
    /**
     * Fields loaded for each loan bill by getLoanBills, joined with commas into one select list.
     * Every loan-bill property read while rebuilding loanbilllist must appear here, including
     * loantype for the bond test.
     */
    private static String[] LOANBILL_PROPS = {"billno", "currency.id","drawamount","amount","bizdate","loanrate","expiredate",
        "repayamount", "renewalexpiredate", "notrepayamount", "interesttype", "referencerate", "ratesign", "ratefloatpoint",
        "loantype", "rateadjuststyle"};

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Passes false here, while the list plugin passes true to the same helper.
        CfmBillCommonHelper.PreOpenPageDeal(e, false);
    }
    
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ((Toolbar) this.getControl("drawentry_toolbar")).addItemClickListener(this);

        // Either reference-rate control may be missing from the current layout, so each gets the
        // F7 listener only when it exists. Both then route to beforeF7Select.
        BasedataEdit control = (BasedataEdit)this.getControl("referencerate");
        BasedataEdit entry_lreferencerate = (BasedataEdit)this.getControl("lreferencerate");
        if(control != null){
            control.addBeforeF7SelectListener(this);
        }
        if(entry_lreferencerate != null){
            entry_lreferencerate.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Leaves org empty on every new bill, whatever the model filled in by default.
        this.getModel().setValue("org", null);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before binding so the rebuilt loan bill rows are already in the model when the page
        // is first drawn.
        loadLoanBillOnSaveStatus();
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control)e.getSource();
        String key = source.getKey();
        Object value = e.getValue();
        // hasSourceBillId runs for every non-null postback of any field, not only the two dates.
        // With no contract set, each such edit is cancelled with a tip. Null values skip both the
        // check and the date rules.
        if (value != null && hasSourceBillId(e, key)){
            switch (key){
                case "renewalexpiredate":
                    renewalExpireDateChg(e, key, value);
                    break;
                case "bizdate":
                    bizDateChg(e, key, value);
                    break;
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey){
            case "repaymentsc":
                IDataModel model = getModel();
                // This uses the currently selected row of loanbilllist. If no row is selected, the
                // operation is cancelled with a tip.
                int currentRowIndex = model.getEntryCurrentRowIndex("loanbilllist");
                if (currentRowIndex < 0) {
                    getView().showTipNotification(ResManager.loadKDString("请选择一行数据。", "ExtendBillEdit_0", "tmc-cfm-formplugin"));
                    args.setCancel(true);
                    return;
                }
                DynamicObject loanbill_entry = model.getEntryEntity("loanbilllist").get(currentRowIndex);
                BillShowParameter repaymentscParam = new BillShowParameter();
                // The selected row's drawbillid is the loan bill's primary key, so the opened form
                // shows that loan bill.
                repaymentscParam.setPkId(loanbill_entry.getLong("drawbillid"));

                String billFormId = getView().getFormShowParameter().getFormId();
                // Investment extension bills open the investment plan form. Every other form id
                // opens the loan bill view.
                if("cim_invest_extendbill".equals(billFormId)) {
                    repaymentscParam.setFormId("cim_invest_loanbil_plan");
                } else {
                    repaymentscParam.setFormId("cfm_loadbill_view");
                }

                repaymentscParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                repaymentscParam.setBillStatus(BillOperationStatus.EDIT);
                getView().showForm(repaymentscParam);
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        // 撤销提交操作成功后，执行刷新事件
        if (StringUtils.equals("unsubmit", opKey) && afterDoOperationEventArgs.getOperationResult().getValidateResult().isSuccess()) {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 校验续借到期日，修改不能小于之前的续期到期日
     *
     * @param e
     */
    private void renewalExpireDateChg(BeforeFieldPostBackEvent e, String key, Object value){

        // Parses the posted text with the control's own display format. If it does not parse to a
        // date, the method returns and the postback goes through unchecked.
        String dfmtStr = ((DateEdit)this.getControl("renewalexpiredate")).getFormatString();
        Date renewalExpireDate = DateUtils.stringToDate(value.toString(), dfmtStr);
        if(renewalExpireDate == null){
            return;
        }
        Date endDate= (Date)this.getModel().getValue("prevrenewalexpiredate");
        // Subtracting 1 means the new date passes only when getDiffDays returns at least 1. A
        // result of 0 gives -1 and cancels, while a result of 1 gives 0 and is accepted.
        int diffDays = DateUtils.getDiffDays(endDate, renewalExpireDate) - 1;
        if(diffDays < 0) {
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource("");
            String format = String.format(bizResource.getEbExpiredateMin(),
                DateUtils.formatString(endDate, "yyyy-MM-dd"));
            // The contract extension bo entity swaps in its own message template, filled with the
            // same formatted date.
            if("cfm_contractextend_bo".equals(this.getView().getEntityId())){
                format = String.format(bizResource.getEbBoExpiredateMin(),
                    DateUtils.formatString(endDate, "yyyy-MM-dd"));
            }
            this.getView().showTipNotification(format);
            // Cancelling drops the posted value, and updateView refreshes the field so the client
            // shows the model value again instead of the rejected entry.
            e.setCancel(true);
            this.getView().updateView(key);
        }
    }

    /**
     * 提取日如果不在正确范围之内，提示可以输入的范围
     */
    private void bizDateChg(BeforeFieldPostBackEvent e, String key, Object value) {
        String fmtStr = ((DateEdit)this.getControl("bizdate")).getFormatString();
        Date bizDate = DateUtils.stringToDate(value.toString(), fmtStr);
        Date startdate = (Date) this.getModel().getValue("startdate");
        Date endDate = (Date) this.getModel().getValue("prevrenewalexpiredate");
        // Both differences are offset by 1, as in renewalExpireDateChg. The date is out of range
        // when getDiffDays from startdate is below 1 or getDiffDays from prevrenewalexpiredate is
        // above 1. For example, a result of 2 against the end date gives 1 and is cancelled.
        int sdiffDays = DateUtils.getDiffDays(startdate, bizDate) - 1;
        int ediffDays = DateUtils.getDiffDays(endDate, bizDate) - 1;
        if (sdiffDays < 0 || ediffDays > 0) {
            // The tip names both bounds so the user sees the allowed range.
            this.getView().showTipNotification(String.format(new BizResourceFactory().getBizResource("").getEbBizDateOut(),
                DateUtils.formatString(startdate, "yyyy-MM-dd"), DateUtils.formatString(endDate, "yyyy-MM-dd")));
            e.setCancel(true);
            this.getView().updateView(key);
        }
    }

    private boolean hasSourceBillId (BeforeFieldPostBackEvent e, String key){
        Long sourcebillid = (Long) this.getModel().getValue("sourcebillid");
        // Reports, cancels and refreshes the field itself, so the caller only needs the returned
        // flag to skip its own checks.
        if(EmptyUtil.isEmpty(sourcebillid)){
            this.getView().showTipNotification(new BizResourceFactory().getBizResource("").getEbContractbillNotNull());
            e.setCancel(true);
            this.getView().updateView(key);
            return false;
        }
        return true;
    }

    /**
     * 保存状态的展期单，合同展期申请单查询对应的借款单号
     */
    @SuppressWarnings("unchecked")
    private void loadLoanBillOnSaveStatus(){
        Long pkId = (Long)this.getModel().getValue("id");
        // A bill without an id is new, so the base info panel stays expanded; saved bills open
        // with it collapsed.
        if(EmptyUtil.isEmpty(pkId)){
            ((Container)this.getControl("fs_baseinfo")).setCollapse(false);
        } else{
            ((Container)this.getControl("fs_baseinfo")).setCollapse(true);
        }

        Long contractId = (Long)this.getModel().getValue("sourcebillid");
        if(EmptyUtil.isEmpty(contractId))
            return;

        //来源申请单，已有带入的借款单列表
        if(EmptyUtil.isNoEmpty(this.getModel().getValue("extendapplyf7")))
            return;

        // Only bills still in SAVE status are refreshed. Submitted or audited bills keep the rows
        // they were saved with.
        String billStatus = (String)this.getModel().getValue("billstatus");
        if(!StringUtils.equals(BillStatusEnum.SAVE.getValue(),billStatus))
            return;

        if(this.getControl("loanbilllist") != null){

            //原借款单明细
            DynamicObjectCollection entrys = this.getModel().getEntryEntity("loanbilllist");
            // Keys the current rows by drawbillid so user-entered values survive the rebuild. If
            // two rows share an id, the later one wins.
            Map<Long, DynamicObject> entryMap = new HashMap<>(16);
            for(DynamicObject entry : entrys){
                entryMap.put(entry.getLong("drawbillid"), entry);
            }

            //清空原借款单列表
            boolean isChanged = this.getModel().getDataChanged();
            this.getModel().deleteEntryData("loanbilllist");
            this.getModel().setDataChanged(isChanged);

            //最新借款单
            DynamicObject[] loanBills = getLoanBills(contractId);

            // When the contract has no matching loan bills, the list is left empty after the
            // clear.
            if(EmptyUtil.isNoEmpty(loanBills)){
                TableValueSetter vs = new TableValueSetter();
                vs.addField("drawbillid").addField("drawbillno").addField("drawcurrency").addField("ldrawamount").addField("loandate")
                        .addField("loanrate").addField("expiredate").addField("repayamount")
                        .addField("lnotrepayamount").addField("extendamount").addField("lrenewalexpiredate")
                        .addField("isrenewal").addField("e_prevrenewalexpiredate").addField("exrateadjustdate");
                // One bond bill anywhere in the result adds the six rate columns to every row. A
                // mixed list therefore uses the 20-value layout for its non-bond rows too.
                boolean hasBond = false;
                for(DynamicObject bill : loanBills){
                    if("bond".equals(bill.getString("loantype"))) {
                        hasBond = true;
                    }
                }
                // 有债券借款
                if(hasBond) {
                    vs.addField("interesttype").addField("lisadjustinterestrate").addField("lreferencerate")
                            .addField("lratesign").addField("lratefloatpoint").addField("lrateadjuststyle");
                }

                // Each row's values must follow the addField order exactly. That is 20 values when
                // any bill is a bond bill and 14 otherwise.
                for(DynamicObject loanBill : loanBills){
                    boolean isBond = "bond".equals(loanBill.getString("loantype"));
                    DynamicObject entry = entryMap.get(loanBill.getPkValue());
                    // Defaults for a loan bill not yet in the list: marked for renewal, the header
                    // renewalexpiredate, the full not-repaid amount as extension amount, no rate
                    // adjustment and no first adjust date.
                    Boolean isRenewal = Boolean.TRUE;
                    Date renewalExpireDate = (Date)this.getModel().getValue("renewalexpiredate");
                    BigDecimal extendamount = (BigDecimal)loanBill.get("notrepayamount");
                    BigDecimal loanRate = loanBill.getBigDecimal("loanrate");
                    Boolean isAdjustInterestRate = Boolean.FALSE;
                    DynamicObject referenceRate = loanBill.getDynamicObject("referencerate");
                    String rateSign = loanBill.getString("ratesign");
                    BigDecimal rateFloatPoint = loanBill.getBigDecimal("ratefloatpoint");
                    String rateAdjustStyle = loanBill.getString("rateadjuststyle");
                    Date firstAdjustDate = null;
                    // A row that was already present keeps its renewal flag, dates and extension
                    // amount. Its rate fields are reused only for bond bills, and rateadjuststyle
                    // always comes from the loan bill.
                    if(!EmptyUtil.isEmpty(entry)){
                        isRenewal = entry.getBoolean("isrenewal");
                        renewalExpireDate = (Date)entry.get("lrenewalexpiredate");
                        extendamount = entry.getBigDecimal("extendamount");
                        firstAdjustDate = entry.getDate("exrateadjustdate");
                        if (isBond) {
                            loanRate = entry.getBigDecimal("loanrate");
                            isAdjustInterestRate = entry.getBoolean("lisadjustinterestrate");
                            referenceRate = entry.getDynamicObject("lreferencerate");
                            rateSign = entry.getString("lratesign");
                            rateFloatPoint = entry.getBigDecimal("lratefloatpoint");
                        }
                    }

                    // Stores the reference rate as its id, or 0 when neither the loan bill nor the
                    // kept row has one.
                    long referenceRateId = 0;
                    if (EmptyUtil.isNoEmpty(referenceRate)) {
                        referenceRateId = referenceRate.getLong("id");
                    }

                    // The date the extension starts from: the loan bill's earlier renewal expiry
                    // if it has one, else its original expiry. It fills e_prevrenewalexpiredate,
                    // which setRateAdjustDate later copies into exrateadjustdate.
                    Object expiredateBeforeRenewal = loanBill.get("renewalexpiredate") == null ? loanBill.get("expiredate") : loanBill.get("renewalexpiredate");

                    if (hasBond) {
                        vs.addRow(new Object[]{loanBill.getPkValue(), loanBill.get("billno"),loanBill.get("currency.id"),
                                loanBill.get("drawamount"), loanBill.get("bizdate"), loanRate, loanBill.get("expiredate"),
                                loanBill.get("repayamount"), loanBill.get("notrepayamount"), extendamount, renewalExpireDate,
                                isRenewal, expiredateBeforeRenewal, firstAdjustDate, loanBill.get("interesttype"),
                                isAdjustInterestRate, referenceRateId, rateSign, rateFloatPoint, rateAdjustStyle});
                    } else {
                        // This layout reads loanrate straight from the loan bill, since a row's
                        // rate is reused from the kept entry only for bond bills.
                        vs.addRow(new Object[]{loanBill.getPkValue(), loanBill.get("billno"),loanBill.get("currency.id"),
                                loanBill.get("drawamount"), loanBill.get("bizdate"),loanBill.get("loanrate"),
                                loanBill.get("expiredate"), loanBill.get("repayamount"),loanBill.get("notrepayamount"),
                                extendamount, renewalExpireDate, isRenewal, expiredateBeforeRenewal, firstAdjustDate});
                    }
                }
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                // Creates all rows in one batch between beginInit and endInit, then refreshes the
                // entry grid so the client shows them.
                model.beginInit();
                model.batchCreateNewEntryRow("loanbilllist", vs);
                model.endInit();
                this.getView().updateView("loanbilllist");
            }

        }
    }

    /**
     * 选择利率类型
     * @param e
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e){
        String key = e.getProperty().getName();
        // The header and row reference-rate pickers share the same filtering helper.
        if("referencerate".equals(key)||"lreferencerate".equals(key)) {
            RateHelper.referenceRateF7Evt(e, this.getModel(), this.getView());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // On the contract extension bo entity opened without a biztype parameter, the contract
        // number cannot be changed. The list plugin passes biztype through when it has one.
        if ("cfm_contractextend_bo".equals(this.getView().getEntityId()) && this.getView().getFormShowParameter().getCustomParam("biztype") == null) {
            getView().setEnable(Boolean.FALSE, new String[]{"contractbillno"});
        }
        setRateAdjustDateLock();
        setRateAdjustLock();
    }

    private void setRateAdjustDateLock () {
        boolean isAdjustRate = (Boolean) getModel().getValue("isadjustinterestrate");
        // Each non-bond row gets exrateadjustdate enabled only when the header flag, the row's
        // isrenewal and a cyclic rateadjuststyle are all true. Bond rows are skipped and keep
        // their current state. getLoanBill runs one query per row.
        int entryRowCount = getModel().getEntryRowCount("loanbilllist");
        for (int i = 0; i < entryRowCount; i++) {

            DynamicObject loanBill = getLoanBill(i);
            if (LoanTypeEnum.isBond(loanBill.getString("loantype"))) {
                continue;
            }

            boolean isRenewal = (Boolean) getModel().getValue("isrenewal", i);
            boolean isCycle = RateAdjustStyleEnum.isCycle(loanBill.getString("rateadjuststyle"));
            getView().setEnable(isAdjustRate && isRenewal && isCycle, i, new String[]{"exrateadjustdate"});
        }
    }

    private void setRateAdjustLock() {
        Long contractId = (Long) getModel().getValue("sourcebillid");

        // sofr利率借款
        QFilter qFilter = new QFilter("sourcebillid", "=", contractId)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue()).and("issofrrate", "=", true)
                .and("iscallcompint", "=", true).and(new QFilter("drawtype", "in", new String[]{DrawTypeEnum.DRAWED.getValue(), DrawTypeEnum.PARTPAYMENT.getValue()}));
        // Looks for an audited, drawn or part-repaid loan bill under the contract that has both
        // issofrrate and iscallcompint set.
        boolean isSofrLoan = QueryServiceHelper.exists("cfm_loanbill", qFilter.toArray());

        // sofr利率合同
        qFilter = new QFilter("id", "=", contractId).and("issofrrate", "=", true)
                .and("iscallcompint", "=", true);
        // The same two flags are checked on the contract itself.
        boolean isSofrContract = QueryServiceHelper.exists("cfm_loancontractbill", qFilter.toArray());

        // 合同下是否有与申请单币别不同的已审核借款单，包括该展期单关联的借款单
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        DynamicObject contractBill = (DynamicObject) this.getModel().getValue("loancontractbill");
        // Without a contract bill the method returns before setEnable, so the flag keeps its
        // current enable state. The two queries above still run.
        if (EmptyUtil.isEmpty(contractBill)) {
            return;
        }
        qFilter = new QFilter("loancontractbill", "=", contractBill.getPkValue());
        qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        qFilter.and(new QFilter("currency", "!=", currency.getPkValue()));
        // Finds audited loan bills under the contract whose currency differs from this bill's
        // currency.
        boolean isDiffCurrency = TmcDataServiceHelper.exists("cfm_loanbill", qFilter.toArray());

        // Rate adjustment stays editable only when all three checks are false. For example, a
        // single audited loan bill in another currency locks it.
        getView().setEnable(!isSofrLoan && !isSofrContract && !isDiffCurrency, "isadjustinterestrate");

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first entry of the change set is read, so a batch change uses just its first
        // row.
        Object newVal = e.getChangeSet()[0].getNewValue();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        String propName = e.getProperty().getName();
        // A row's renewal flag updates that row alone, while the header rate flag re-evaluates
        // every row.
        if ("isrenewal".equals(propName)) {
            setRateAdjustDate((Boolean) newVal, rowIndex);
        } else if ("isadjustinterestrate".equals(propName)) {
            setRateAdjustDateLock();
        }
    }

    private void setRateAdjustDate(boolean isRenewal, int index) {
        DynamicObject loanBill = getLoanBill(index);
        if (LoanTypeEnum.isBond(loanBill.getString("loantype"))) {
            return;
        }

        // Applies the same three-way condition as setRateAdjustDateLock, to one row.
        boolean isAdjustRate = (Boolean) getModel().getValue("isadjustinterestrate");
        boolean isCycle = RateAdjustStyleEnum.isCycle(loanBill.getString("rateadjuststyle"));
        if (isAdjustRate && isRenewal && isCycle) {
            // When the condition holds, the adjust date defaults to the row's pre-extension
            // expiry. When it fails, the date is left as it was and only locked.
            Date preRenewalExpireDate = (Date) getModel().getValue("e_prevrenewalexpiredate", index);
            getModel().setValue("exrateadjustdate", preRenewalExpireDate, index);
        }

        getView().setEnable(isAdjustRate && isRenewal && isCycle, index, new String[]{"exrateadjustdate"});
    }

    private DynamicObject getLoanBill(int index) {
        // Loads only the fields the lock rules need, looked up by the row's drawbillid.
        Long loanBillId = (Long)getModel().getValue("drawbillid", index);
        return QueryServiceHelper.queryOne("cfm_loanbill", "id, rateadjuststyle, loantype",
                new QFilter[]{new QFilter("id", "=", loanBillId)});
    }

    private DynamicObject[] getLoanBills(Long contractId){
        QFilter contractFilter = new QFilter("sourcebillid", "=", contractId);
        QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        QFilter drawStatusFilter = new QFilter("drawtype", "in",
                new String[]{DrawTypeEnum.DRAWED.getValue(), DrawTypeEnum.PARTPAYMENT.getValue()});
        // The three filters are combined, giving the audited loan bills of the contract whose
        // drawtype is DRAWED or PARTPAYMENT.
        DynamicObject[] loadBills = TmcDataServiceHelper.load("cfm_loanbill", String.join(",", LOANBILL_PROPS),
                new QFilter[]{contractFilter, statusFilter, drawStatusFilter});
        return loadBills;
    }
}

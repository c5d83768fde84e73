/*
 * Drives the edit form of a loan extension apply bill. When the user picks a loan contract, the F7
 * list is first narrowed to contracts that can be extended and that have no pending bill. The pick
 * then copies the contract's header values and fills the "loans" grid with drawdowns that still
 * owe money. Date inputs are checked before post-back against the contract's start date and the
 * model field "prevrenewalexpiredate", which fillContractInfo sets, so those checks need a
 * contract chosen first. Clearing the contract resets the header and deletes the grid rows. Grid
 * hyperlinks open the linked loan bill.
 */
package kd.tmc.cfm.formplugin.extendapply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class ExtendApplyBillEdit extends AbstractBillPlugIn implements HyperLinkClickListener, BeforeF7SelectListener {
    /**
     * Used only in contractF7Evt, to log the contract filter it builds.
     */
    private static Log logger = LogFactory.getLog(ExtendApplyBillEdit.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Grid超链事件
        EntryGrid loans = this.getControl("loans");
        // The grid is null-checked, but the contract F7 control below is cast and used without a
        // check, so the form must contain "loancontractbill".
        if (loans != null) {
            loans.addHyperClickListener(this);
        }
        // 基础资料F7选择时事件
        BasedataEdit contractBillF7 = (BasedataEdit)this.getControl("loancontractbill");
        contractBillF7.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A new bill starts with no org; fillContractInfo takes the org from the chosen contract.
        getModel().setValue("org", null);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        String propName = args.getProperty().getName();
        // Only the contract field gets a custom filter; other F7 fields keep their default lists.
        switch (propName) {
            case "loancontractbill":
                contractF7Evt(args);
                break;
            default:
                break;
        }
    }

    /**
     * 贷款合同F7过滤
     * 过滤:
     *  1.状态为已登记、执行中 且非无固定期限的合同;
     *  2.排除已存在未审核续贷单的合同；
     */
    private void contractF7Evt(BeforeF7SelectEvent evt) {
        // 只有已登记、执行中的合同可以续展
        List<String> contractStatus = Arrays.asList(LoanContractStatusEnum.REGISTERED.getValue(),
                LoanContractStatusEnum.EXECUTING.getValue());

        // comFilter narrows the contract list, while extFilter selects unaudited bills whose
        // contracts must be hidden. The results of the later and() calls are not reassigned, so
        // the code relies on and() extending the same filter object.
        QFilter comFilter = new QFilter("contractstatus", "in", contractStatus)
                .and("isnofixedterm", "=", "0");
        // 取未审核的续贷单
        QFilter extFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
        // 获取当前操作的appid
        String appId = this.getView().getFormShowParameter().getAppId();
        // 当前用户有权限的资金组织
        List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(),
                appId, "cfm_loancontractbill", "47150e89000000ac");
        // The same org restriction goes into both filters, so only contracts and pending bills in
        // the user's authorized fund orgs are considered.
        QFilter permQfilter = new QFilter("org.id", "in", comIdList);
        extFilter.and(permQfilter);
        comFilter.and(permQfilter);
        // Excluding this bill's own id keeps a saved apply bill, when reopened, from hiding the
        // contract it already references.
        Object pkId = this.getModel().getValue("id");
        if (EmptyUtil.isNoEmpty(pkId)) {
            extFilter.and("id", "!=", pkId);
        }
        // The entity name decides the extra conditions: only for cfm_extendapplybill are loan
        // types limited to four values and the creditortype condition added; other entities using
        // this plugin skip both.
        String bizType = this.getModel().getDataEntityType().getName();
        if ("cfm_extendapplybill".equals(bizType)) {
            // 续贷-仅限指定的借款类型
            comFilter.and("loantype", "in", Arrays.asList(LoanTypeEnum.BANKLOAN.getValue(),
                            LoanTypeEnum.BANKSLOAN.getValue(),
                            LoanTypeEnum.LINKLEND.getValue(),
                            LoanTypeEnum.ENTRUSTLOAN.getValue()))
                    .and(new QFilter("creditortype", "!=", " ")
                            .or(new QFilter("creditortype", "!=", "")));
        }
        // 产品支持续贷
        QFilter productQfilter = new QFilter("productfactory", "<=", 0)
                .or(new QFilter("productfactory", ">", 0)
                        .and("productfactory.iscandefer", "=", true));
        // A contract passes if it has no product factory (id 0 or less), or if its product factory
        // has iscandefer set to true.
        comFilter.and(productQfilter);
        // 过滤已存在续贷单的参照
        //cfm_extendapplybill>>续贷申请单
        DynamicObject[] applyBills = TmcDataServiceHelper.load("cfm_extendapplybill",
                "id,loancontractbill", extFilter.toArray());
        // Each pending apply bill contributes its contract id. Unlike the extend-bill stream
        // below, this one does not skip empty references, so every loaded apply bill must carry a
        // contract.
        Long[] contractIds = Arrays.stream(applyBills).map(applyBill ->
                applyBill.getDynamicObject("loancontractbill").getLong("id"))
                .toArray(Long[]::new);
        // The "not in" clause is added only when ids were found, so an empty id list never reaches
        // the filter.
        if (EmptyUtil.isNoEmpty(contractIds)) {
            comFilter.and("id", "not in", contractIds);
        }
        //过滤已存在续贷单的参照:cfm_contractextendbill>>续贷单
        DynamicObject[] extConBills = TmcDataServiceHelper.load("cfm_contractextendbill",
                "id,loancontractbill,productfactory,renewalnum", extFilter.toArray());

        // Extend bills are loaded with the same extFilter (unaudited, authorized orgs, not this
        // id). Rows without a contract reference are dropped before their ids are read.
        Long[] contractExtIds = Arrays.stream(extConBills)
                .filter(extConBill -> EmptyUtil.isNoEmpty(extConBill.getDynamicObject("loancontractbill")))
                .map(extConBill ->
                        extConBill.getDynamicObject("loancontractbill").getLong("id"))
                .toArray(Long[]::new);

        if (EmptyUtil.isNoEmpty(contractExtIds)) {
            comFilter.and("id", "not in", contractExtIds);
        }
        // The F7 event carries a list show parameter, and adding comFilter to its QFilters limits
        // the rows the lookup shows.
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        logger.info("comFilter过滤条件为" + comFilter);

        sp.getListFilterParameter().getQFilters().add(comFilter);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DateEdit bizdate = this.getControl("applydate");
        // Caps the apply date at today, so a future apply date cannot be picked.
        bizdate.setMaxDate(DateUtils.getCurrentDate());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        // Only the first change-set entry is read; for the contract field its value is the
        // selected contract object, or null when cleared.
        Object newVal = e.getChangeSet()[0].getNewValue();
        switch (propName) {
            case "loancontractbill":
                loanContractBillchg((DynamicObject) newVal);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        // This runs before the typed value reaches the model. Cancelling keeps the old value, and
        // updateView redraws the field so the rejected text disappears.
        Control source = (Control) e.getSource();
        String key = source.getKey();
        Object value = e.getValue();
        switch (key) {
            case "renewalexpiredate":
                renewalExpireDateChg(e, key, value);
                break;
            case "bizdate":
                bizDateChg(e, key, value);
                break;
            default:
                break;
        }
    }

    /**
     * 续贷到期改变:
     * 1.到期日不能小于上次到期日
     */
    private void renewalExpireDateChg(BeforeFieldPostBackEvent e, String key, Object value) {
        DynamicObject contractBill = (DynamicObject) getModel().getValue("loancontractbill");
        Long contractId = contractBill == null ? null : contractBill.getLong("id");
        // No contract means no "prevrenewalexpiredate" to compare against, so the input is
        // rejected and the field is refreshed.
        if (EmptyUtil.isEmpty(contractId)) {
            this.getView().showTipNotification(new BizResourceFactory().getBizResource("").getEbContractbillNotNull());
            e.setCancel(true);
            this.getView().updateView(key);
            return;
        }
        // A cleared date is accepted without checks.
        if (value == null) {
            return;
        }
        // The text is parsed with the control's own format string; if parsing fails, the result is
        // null and the value is let through.
        String dfmtStr = ((DateEdit) getControl("renewalexpiredate")).getFormatString();
        Date renewalExpireDate = DateUtils.stringToDate(value.toString(), dfmtStr);
        if (renewalExpireDate == null) {
            return;
        }

        Date endDate = (Date) getModel().getValue("prevrenewalexpiredate");

        // With the minus one, the value is rejected whenever getDiffDays(endDate,
        // renewalExpireDate) returns less than 1. The tip shows endDate as yyyy-MM-dd.
        int diffDays = DateUtils.getDiffDays(endDate, renewalExpireDate) - 1;

        if (diffDays < 0) {
            this.getView().showTipNotification(String.format(new BizResourceFactory().getBizResource("")
                    .getEbExpiredateMin(), DateUtils.formatString(endDate,"yyyy-MM-dd")));
            e.setCancel(true);
            this.getView().updateView(key);
        }

    }

    /**
     * 业务日期改变:
     * 1.业务日期 ≥ 合同的起息日
     * 2.业务日期 ≤ 上次到期日
     */
    private void bizDateChg(BeforeFieldPostBackEvent e, String key, Object value) {
        // Unlike the renewal-date path, an empty business date returns before the contract is
        // checked.
        if (EmptyUtil.isEmpty(value)) {
            return;
        }
        DynamicObject contractBill = (DynamicObject) getModel().getValue("loancontractbill");
        Long contractId = contractBill == null ? null : contractBill.getLong("id");
        if (EmptyUtil.isEmpty(contractId)) {
            this.getView().showTipNotification(new BizResourceFactory().getBizResource("").getEbContractbillNotNull());
            e.setCancel(true);
            this.getView().updateView(key);
            return;
        }
        String fmtStr = ((DateEdit) getControl("bizdate")).getFormatString();
        Date bizDate = DateUtils.stringToDate(value.toString(), fmtStr);

        // This reads the same model value as contractBill above, so it is non-null here because
        // the id check has passed.
        DynamicObject contractF7 = (DynamicObject) getModel().getValue("loancontractbill");
        Date startdate = contractF7.getDate("startdate");
        Date endDate = (Date) getModel().getValue("prevrenewalexpiredate");

        int sdiffDays = DateUtils.getDiffDays(startdate, bizDate) - 1;
        int ediffDays = DateUtils.getDiffDays(endDate, bizDate) - 1;

        // Accepted only when getDiffDays(startdate, bizDate) is at least 1 and
        // getDiffDays(endDate, bizDate) is at most 1. Otherwise the tip shows both bounds and the
        // input is cancelled.
        if (sdiffDays < 0 || ediffDays > 0) {
            this.getView().showTipNotification(String.format(new BizResourceFactory().getBizResource("").getEbBizDateOut(),
                    DateUtils.formatString(startdate, "yyyy-MM-dd"),
                    DateUtils.formatString(endDate, "yyyy-MM-dd")));
            e.setCancel(true);
            this.getView().updateView(key);
        }
    }

    /**
     * 合同行为的改变:
     * 1.带入相关合同信息
     * 2.带出该合同下在贷款台账中未还金额大于0的数据，填入借款台账信息
     */
    private void loanContractBillchg(DynamicObject contractBillF7) {
        /**
         * 借款合同清空,将续贷表头，和表体台账清空
         */
        if (EmptyUtil.isNoEmpty(contractBillF7)) {
            //设置关联合同的表头值
            fillContractInfo(contractBillF7);
            // 获得该合同下已提款或部分还款的贷款台账
            DynamicObject[] loanBills = getLoanBills(contractBillF7);
            // If the contract has no drawn or partly repaid drawdowns, the header stays filled and
            // the grid is left as it is.
            if(EmptyUtil.isEmpty(loanBills)) {
                return;
            }
            // Only drawdowns whose unpaid amount is above zero are kept; zero-balance rows are
            // dropped.
            List<DynamicObject> loanBillLists = Arrays.stream(loanBills).filter(loan ->
                    loan.getBigDecimal("notrepayamount").compareTo(BigDecimal.ZERO) > 0)
                    .collect(Collectors.toList());

            if (EmptyUtil.isNoEmpty(loanBillLists)) {
                List<Map<String, Object>> billList = new ArrayList<>(loanBillLists.size());
                for (DynamicObject loanBill : loanBillLists) {
                    // Each map's keys are the "loans" grid field names, and each map becomes one
                    // grid row.
                    Map<String, Object> bill = new HashMap<>(loanBills.length);
                    // 获取原到期日,续贷到期日为空则取原到期日
                    Date beforExtLoanDate = loanBill.getDate("expiredate");
                    // 原续贷到期日
                    Date afterExtDate = loanBill.getDate("renewalexpiredate");
                    // If a drawdown has already been extended, its renewal expiry date replaces
                    // its original expiry date as the row's previous expiry.
                    if (EmptyUtil.isNoEmpty(afterExtDate)) {
                        beforExtLoanDate = afterExtDate;
                    }
                    bill.put("e_loanbill", loanBill.getLong("id"));
                    bill.put("e_drawamount", loanBill.get("drawamount"));
                    bill.put("e_repayamount", loanBill.get("repayamount"));
                    bill.put("e_notrepayamount", loanBill.get("notrepayamount"));
                    // The amount to extend defaults to the unpaid amount.
                    bill.put("e_extendamount", loanBill.get("notrepayamount"));
                    bill.put("e_prevrenewalexpiredate", beforExtLoanDate);
                    billList.add(bill);
                }
                // Writes one grid row per map in billList into the "loans" entry of the current
                // model.
                TmcViewInputHelper.batchFillEntity("loans", (AbstractFormDataModel) getModel(), billList);
            } else {
                // 给出提示：该合同下,所有的提款已经结清
                this.getView().showErrorNotification(ResManager.loadKDString("该合同下,所有的提款已经结清,请重新选择。", "RepayApplyBillEdit_5", "tmc-cfm-formplugin", new Object[0]));
            }
        } else {
            // A cleared contract undoes fillContractInfo and clears the dates and rate settings.
            // Amounts are set to zero rather than null, and all grid rows are removed.
            getModel().setValue("org", null);
            getModel().setValue("currency", null);
            getModel().setValue("amount", BigDecimal.ZERO);
            getModel().setValue("drawamount", BigDecimal.ZERO);
            getModel().setValue("notrepayamount", BigDecimal.ZERO);
            getModel().setValue("isadjustinterestrate", false);
            getModel().setValue("prevrenewalexpiredate", null);
            getModel().setValue("renewalexpiredate", null);
            getModel().setValue("bizdate", null);
            getModel().setValue("referencerate", null);
            getModel().setValue("ratesign", null);
            getModel().setValue("ratefloatpoint", BigDecimal.ZERO);
            getModel().setValue("rateadjuststyle", null);
            getModel().setValue("rateadjustcycletype", null);
            getModel().setValue("rateadjustcycle", null);
            getModel().setValue("productfactory", null);
            getModel().setValue("renewalinterestrate", BigDecimal.ZERO);
            getModel().deleteEntryData("loans");
        }
    }

    private void fillContractInfo(DynamicObject contractBillF7) {
        // org and currency are read without null checks, so the chosen contract must carry both.
        getModel().setValue("org", contractBillF7.getDynamicObject("org").getPkValue());
        getModel().setValue("currency", contractBillF7.getDynamicObject("currency").getPkValue());
        getModel().setValue("loantype", contractBillF7.getString("loantype"));
        DynamicObject productFactory = contractBillF7.getDynamicObject("productfactory");
        if (EmptyUtil.isNoEmpty(productFactory)) {
            getModel().setValue("productfactory", productFactory.getPkValue());
        }
        getModel().setValue("amount", contractBillF7.getBigDecimal("amount"));
        getModel().setValue("drawamount",contractBillF7.getBigDecimal("drawamount"));
        getModel().setValue("notrepayamount", contractBillF7.getBigDecimal("notrepayamount"));

        // The previous expiry is copied into both fields, so a fresh renewal date starts equal to
        // it until the user edits it.
        Date beforeExtDate = getBeforeExtDate(contractBillF7);
        // 上次到期日
        getModel().setValue("prevrenewalexpiredate", beforeExtDate);
        // 续贷到期日默认等于上次到期日
        getModel().setValue("renewalexpiredate", beforeExtDate);
        String interestType = contractBillF7.getString("interesttype");
        // Floating-rate contracts copy the reference rate and adjustment settings; any other
        // interest type copies the fixed rate into renewalinterestrate. The other branch's fields
        // are not cleared here.
        if (InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
            getModel().setValue("referencerate", contractBillF7.getDynamicObject("referencerate").getPkValue());
            getModel().setValue("ratesign", contractBillF7.get("ratesign"));
            getModel().setValue("ratefloatpoint", contractBillF7.get("ratefloatpoint"));
            getModel().setValue("rateadjuststyle", contractBillF7.get("rateadjuststyle"));
            getModel().setValue("rateadjustcycletype", contractBillF7.get("rateadjustcycletype"));
            getModel().setValue("rateadjustcycle", contractBillF7.get("rateadjustcycle"));
        }else {
            getModel().setValue("renewalinterestrate", contractBillF7.get("interestrate"));
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        // Only clicks on the e_loanbill column open a form.
        if ("e_loanbill".equals(fieldName)) {
            hyper2LoanBill(evt);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        OperationResult operationResult = args.getOperationResult();
        String opKey = op.getOperateKey();
        // The jump to the related extend bill happens only for trace2extbill and only if the
        // operation succeeded.
        if ("trace2extbill".equals(opKey) && operationResult.isSuccess()) {
            // 跳转续贷单
            CfmBillCommonHelper.trace2RepayExtendBill(getModel().getDataEntity(), this.getView(), "extend");
        }
    }

    private void hyper2LoanBill(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        // A negative row index means no row was hit, so nothing happens.
        if (rowIndex > -1) {
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("loans", rowIndex);
            DynamicObject loanBill = entryRowEntity.getDynamicObject("e_loanbill");
            if (EmptyUtil.isNoEmpty(loanBill)) {
                BillShowParameter parameter = new BillShowParameter();
                // The loan bill form id comes from a helper keyed on this view, and the bill opens
                // in a new main tab.
                parameter.setFormId(FormParameterHelper.getLoanBillFormByBizType(this.getView()));
                parameter.setPkId(loanBill.getLong("id"));
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(parameter);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作。", "RepayApplyBillEdit_2", "tmc-cfm-formplugin", new Object[0]));
            }
        }
    }

    private Date getBeforeExtDate(DynamicObject contractBillF7) {
        Date reNewalExpiredate = contractBillF7.getDate("renewalexpiredate");
        Date beforeExtDate = contractBillF7.getDate("enddate");
        // A contract's renewal expiry date, when present, takes precedence over its end date.
        if (EmptyUtil.isNoEmpty(reNewalExpiredate)) {
            beforeExtDate = reNewalExpiredate;
        }
        return beforeExtDate;
    }

    private DynamicObject[] getLoanBills(DynamicObject contractBillF7) {
        // Loads this contract's loan bills in drawn or partly repaid status. It selects only the
        // columns loanContractBillchg reads.
        QFilter filter = new QFilter("loancontractbill.id", "=", contractBillF7.getPkValue())
                .and(new QFilter("drawtype", "in", Arrays.asList(DrawTypeEnum.DRAWED.getValue(), DrawTypeEnum.PARTPAYMENT.getValue())));
        String selects = "id,drawamount,repayamount,notrepayamount,loantype,expiredate,renewalexpiredate";
        return TmcDataServiceHelper.load("cfm_loanbill", selects, filter.toArray());
    }
}

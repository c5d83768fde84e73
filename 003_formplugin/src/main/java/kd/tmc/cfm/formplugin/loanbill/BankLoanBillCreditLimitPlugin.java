/*
 * Lets each row of the banksyndicate_entry entry on a bank loan drawdown bill take its own credit
 * limit (e_bankcreditlimit), with the credit currency and amount filled or cleared beside it. The
 * overridden hooks feed the base credit-limit plugin: which button belongs to which entry, which
 * bill fields supply each credit parameter, how the amount is read from the focused row, and which
 * fields receive the used currency and amount. The three credit columns are shown or hidden before
 * binding and again after a successful audit. Changes to the loan type, the bank, the draw amount,
 * the product factory or lenderapplyno clear the row credit limits. That clearing is skipped for a
 * BANKSLOAN bill whose product factory has isloancommit set; such a bill reports the loan
 * contract's id as the credit-use source instead.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.AbstractCreditLimitEditPlugin;

/**
 * @description: 银行借款授信的处理
 */
public class BankLoanBillCreditLimitPlugin extends AbstractCreditLimitEditPlugin {

    /**
     * 绑定数据前控制银团分录授信字段的可见性
     * @param e 打包事件
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        controlSlCreditlimit();
    }

    private void controlSlCreditlimit() {
        // 根据是否可使用授信控制字段可见性
        boolean slLoanCreditlimit = isSlLoanCreditlimit();
        // The three columns are shown only when isSlLoanCreditlimit returns true and hidden in
        // every other case.
        getView().setVisible(slLoanCreditlimit, "e_bankcreditlimit", "e_bankcreditcurrency", "e_bankcreditamt");
    }

    /**
     * Returns true only when LoanTypeEnum.isBanksLoan accepts the loan type, a loan contract is
     * set, and CreditLimitHelper reports that the contract does not already use credit. A missing
     * contract gives false.
     */
    private boolean isSlLoanCreditlimit() {
        String loanType = (String) getModel().getValue("loantype");
        boolean isBanksLoan = LoanTypeEnum.isBanksLoan(loanType);
        if (!isBanksLoan) {
            return false;
        }

        DynamicObject loanConBill = (DynamicObject) getModel().getValue("loancontractbill");
        if (EmptyUtil.isNoEmpty(loanConBill)){
            boolean isConCreditUse = CreditLimitHelper.isCreditUse(loanConBill.getLong("id"), null);
            // 恢复可见
            return !isConCreditUse;
        }

        return false;
    }

    /**
     * 审核成功后刷新银团分录
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {

        String operateKey = args.getOperateKey();

        // A null or failed operation result returns here, so the audit branch below runs only
        // after success.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }

        switch (operateKey) {
            case "audit":
                // 审核
                afterAuditOperation(args);
                // Visibility is worked out again after the entry refresh because it depends on the
                // contract's credit use.
                controlSlCreditlimit();
                break;
            default:
                break;
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();

        // When the credit limit picker for e_bankcreditlimit closes, the syndicate entry is
        // redrawn so the row values it filled become visible.
        if ("e_bankcreditlimit".equals(actionId)) {
            getView().updateView("banksyndicate_entry");
        }
    }

    private void afterAuditOperation(AfterDoOperationEventArgs args) {
        // 只有操作成功才满足
        if (args.getOperationResult().isSuccess()) {
            getView().updateView("banksyndicate_entry");
        }
    }

    /**
     * 返回授信按钮字段和分录的映射关系
     * @return key是按钮的id; value是按钮所在分录标识
     */
    @Override
    protected Map<String, String> getCreditlimiFieldMap() {
        // Only one button is registered, and it maps the row-level credit field to the syndicate
        // entry.
        Map<String, String> fieldMap = new HashMap<>(8);

        fieldMap.put("e_bankcreditlimit", "banksyndicate_entry");
        return fieldMap;
    }

    /**
     * 返回要处理的业务字段映射关系
     * @return key是授信参数的字段; value是单据上的变量
     */
    @Override
    protected Map<String, String> getBizPropertys() {

        // Keys are credit parameter names and values are bill fields. finorg and amount point at
        // entry fields, so the bank and the amount come from a syndicate row while the other
        // parameters come from the header.
        Map<String, String> propertys = new HashMap<>();
        propertys.put("org", "org");
        propertys.put("finorg", "e_bank");
        propertys.put("amount", "e_shareamount");
        propertys.put("currency", "currency");
        propertys.put("startDate", "bizdate");
        propertys.put("endDate", "expiredate");

        return propertys;
    }

    @Override
    protected Set<String> getEntryFields() {

        Set<String> entryFields = new HashSet<>();
        entryFields.add("e_bank");
        entryFields.add("e_shareamount");
        entryFields.add("e_bankcreditlimit");

        return entryFields;
    }

    @Override
    protected BigDecimal getAmount() {

        // Reads e_shareamount of the focused syndicate row, so the credit amount always belongs to
        // the row the user is on.
        return (BigDecimal) getModel().getValue("e_shareamount", getModel().getEntryCurrentRowIndex("banksyndicate_entry"));
    }
    @Override
    public boolean checkCreditlimitParams() {

        // The required inputs are org, e_bank, currency and e_shareamount, looked up through
        // getBizPropertys, plus finproduct.
        return TmcViewInputHelper.checkMustInput(getView(), getModel(), false,
                this.getBizPropertys().get("org"),
                this.getBizPropertys().get("finorg"),
                this.getBizPropertys().get("currency"),
                this.getBizPropertys().get("amount"),
                "finproduct"
        );
    }

    @Override
    protected CreditLimitUseBean getCreditLimitUseInfo(String f7Key) {
        return super.getCreditLimitUseInfo(f7Key);
    }

    @Override
    protected Long getCreditTypeId() {

        DynamicObject finProduct = (DynamicObject) getModel().getValue("finproduct");
        // finproduct has to be set at this point; a null value fails on getPkValue.
        return CfmFinVarietyHelper.getCreditTypeByFinVarietyId((Long) finProduct.getPkValue());
    }

    @Override
    protected BigDecimal setCreditRatio() {

        // The ratio is a fixed Constants.ONE_HUNDRED and does not depend on any bill data.
        return Constants.ONE_HUNDRED;
    }

    @Override
    protected String getCreditVariety() {

        DynamicObject finProduct = (DynamicObject) getModel().getValue("finproduct");
        return finProduct.getString("name");
    }

    @Override
    public boolean isSubmitReCreate() {

        return Boolean.FALSE;
    }

    /**
     * 改变时,处理的默认值
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String key = e.getProperty().getName();
        switch (key) {
            case "lenderapplyno":
            case "loantype":

                // For each of these keys, removeCreditLimit(null) clears the credit limit on every
                // row.
                removeCreditLimit(null);
                break;
            case "e_bank":
            case "drawamount":
                removeCreditLimit(null);
                break;
            case "productfactory":
                removeCreditLimit(null);
                break;

            case "e_bankcreditlimit":
                // A new credit limit on a row clears that row's credit currency and amount without
                // firing further change events.
                int currIdx = getModel().getEntryCurrentRowIndex("banksyndicate_entry");
                TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), getModel(), currIdx,"e_bankcreditcurrency", "e_bankcreditamt");
                break;
            default:
                break;
        }
    }
    /**
     * A null index clears e_bankcreditlimit on all syndicate rows, and any other index clears only
     * that row. Nothing is cleared when isBanksLoanComit is true, so a contract-level credit use
     * stays in place.
     */
    private void removeCreditLimit(Integer i){
        if(isBanksLoanComit()){
            return;
        }
        if (i == null) {
            for (int index = 0; index <  getModel().getEntryRowCount("banksyndicate_entry"); index++) {
                // 授信额度
                getModel().setValue("e_bankcreditlimit", null, index);
            }
        }else {
            getModel().setValue("e_bankcreditlimit", null, i);
        }
    }

    @Override
    protected String getCreditUseAmtField() {
        // Only the BANKSLOAN loan type receives an amount field; every other type returns null.
        String loanType = (String) getModel().getValue("loantype");
        if(LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)){
            // 授信使用金额
            return "e_bankcreditamt";
        }
        return null;
    }

    @Override
    protected String getCreditUseCurrencyField() {
        String loanType = (String) getModel().getValue("loantype");
        if(LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)){
            // 授信使用币别
            return "e_bankcreditcurrency";
        }
        return null;
    }

    @Override
    public Long getCreditUseSrcBillId() {

        // For a committed bank loan, credit use is tied to the loan contract's id, which requires
        // loancontractbill to be set.
        if(isBanksLoanComit()){
            DynamicObject loancontractbill = (DynamicObject) getModel().getValue("loancontractbill");
            return loancontractbill.getLong("id");
        }
        return null;
    }
    /**
     * True only when the loan type equals BANKSLOAN and a product factory is set whose
     * isloancommit flag is true.
     */
    private boolean isBanksLoanComit(){

        DynamicObject productFactory = (DynamicObject) getModel().getValue("productfactory");
        String loanType = (String) getModel().getValue("loantype");
        if(LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)
                && EmptyUtil.isNoEmpty(productFactory)
                && productFactory.getBoolean("isloancommit")){
            return true;
        }

        return false;
    }

    @Override
    protected void setCreditUseFields() {
        String loanType = (String) getModel().getValue("loantype");
        // 银行借款要设置授信
        if (LoanTypeEnum.isBanksLoan(loanType)) {
            // After the base class fills the credit fields, any row left without a credit limit
            // has its currency and amount cleared.
            super.setCreditUseFields();

            // 未选授信的分录行清空授信币别和金额
            int entryRowCount = getModel().getEntryRowCount("banksyndicate_entry");
            for (int i = 0; i < entryRowCount; i++) {
                Object eLimit = getModel().getValue("e_bankcreditlimit",i);
                if (EmptyUtil.isEmpty(eLimit)) {
                    TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), getModel(), i,
                            "e_bankcreditcurrency", "e_bankcreditamt");
                }

            }
        }

    }

    @Override
    public boolean isPreOccupy() {
        // Pre-occupation applies only while billstatus equals the SAVE status value.
        Object status = getModel().getValue("billstatus");
        return BillStatusEnum.SAVE.getValue().equals(status);
    }
}

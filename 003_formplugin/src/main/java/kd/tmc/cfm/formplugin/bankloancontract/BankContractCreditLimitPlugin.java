/*
 * Links bank syndicate loan contracts to credit limit usage, one limit per banksyndicate_entry
 * row. It gives the base credit-limit plugin this form's field mapping, the row amount, the credit
 * type and variety taken from finproduct, a fixed 100 ratio, and credit-use amount and currency
 * fields that are set only for BANKSLOAN. Changing lenderapplyno, loantype or productfactory
 * clears every row's limit and deletes all syndicate rows. Changing a row's bank, share amount or
 * ra_loanbilllistap clears only that row's limit. Picking a limit clears the row's credit currency
 * and amount without raising further change events.
 */
package kd.tmc.cfm.formplugin.bankloancontract;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.AbstractCreditLimitEditPlugin;

/**
 * 银团合同-使用额度事件
 *
 */
public class BankContractCreditLimitPlugin extends AbstractCreditLimitEditPlugin {

    /**
     * Deleting a syndicate row first clears its credit limit. Every index in the deleted
     * set is cleared.
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        if ("banksyndicate_entry".equals(entryName)){
            for (int rowIndex : e.getRowIndexs()) {
                getModel().setValue("e_creditlimit", null ,rowIndex);
            }
        }
    }

    /**
     * Only the audit operation is handled here; every other key falls through to the default
     * branch.
     */
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        switch (operateKey){
            case "audit":
                this.afterAuditOperation(args);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setCreditUseFields() {
        // Nothing is done, visibility included, unless the loan type is a syndicate loan.
        String loanType = (String) getModel().getValue("loantype");
        //银团借款才处理使用授信字段
        if (LoanTypeEnum.isBanksLoan(loanType)) {
            boolean isSyncDraw = (Boolean) getModel().getValue("issyncdraw");
            DynamicObject productFact = (DynamicObject) getModel().getValue("productfactory");
            boolean isBanksLoanLimit = CreditLimitHelper.isBanksLoanLimit(productFact, (String) getModel().getValue("loantype"));
            boolean isSave = BillStatusEnum.isSave((String) getModel().getValue("billstatus"));
            // The base logic runs when draws are not synced, or the bill is still saved, or the
            // product factory is not a syndicate limit. For example, with sync draw on, an audited
            // bill and a syndicate limit, it is skipped and the credit fields are hidden.
            if (!isSyncDraw || isSave || !isBanksLoanLimit) {
                super.setCreditUseFields();
                //置空未选授信额度的银团行
                int entryRowCount = getModel().getEntryRowCount("banksyndicate_entry");
                // After the base logic, rows with no limit have their credit currency and amount
                // cleared silently, so no values are left without a limit.
                for (int i = 0; i < entryRowCount; i++) {
                    Object eLimit = getModel().getValue("e_creditlimit", i);
                    if (EmptyUtil.isEmpty(eLimit)) {
                        TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), i, new String[] {
                                "e_creditcurrency", "e_creditamt"});
                    }
                }
            }
            // Visibility follows the same condition as the block above, so the fields show exactly
            // when they are maintained.
            getView().setVisible(!isSyncDraw || isSave || !isBanksLoanLimit, new String[] {"e_creditcurrency", "e_creditamt"});
        }
    }


    private void afterAuditOperation(AfterDoOperationEventArgs args) {
        if(args.getOperationResult().isSuccess()){
            // The syndicate grid is refreshed only after a successful audit.
            this.getView().updateView("banksyndicate_entry");
        }
    }

    @Override
    protected Map<String, String> getCreditlimiFieldMap() {
        // Only one mapping exists: the e_creditlimit field belongs to the banksyndicate_entry
        // entry.
        Map<String,String> fieldMap = new HashMap<>(8);
        //贷款授信额度关联字段
        fieldMap.put("e_creditlimit","banksyndicate_entry");
        return fieldMap;
    }

    /**
     * @return 授信业务字段映射
     */
    protected Map<String, String> getBizPropertys() {
        // The keys are the base class's business names, mapped to this form's fields. The lender
        // is the per-row e_bank, and the amount field depends on getAmountField.
        Map<String, String> propertys = new HashMap<>();
        propertys.put("org", "org");
        propertys.put("finorg", "e_bank");
        propertys.put("amount", this.getAmountField());
        propertys.put("currency", "currency");
        propertys.put("startDate", "startdate");
        propertys.put("endDate", "enddate");
        return propertys;
    }

    protected Set<String> getEntryFields() {
        Set<String> entryFields = new HashSet<>();
        entryFields.add("e_bank");
        entryFields.add("e_shareamount");
        entryFields.add("e_creditlimit");
        return entryFields;
    }

    /**
     * @return 当前银团分录行的金额
     */
    protected BigDecimal getAmount() {
        // The amount is read from whichever syndicate row is current, so it follows row focus.
        return (BigDecimal) getModel().getValue(this.getAmountField(),getModel().getEntryCurrentRowIndex("banksyndicate_entry"));
    }

    public boolean checkCreditlimitParams() {
        // The mandatory check covers org, bank, currency, amount and finproduct before a limit is
        // used.
        return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false,
                new String[] {this.getBizPropertys().get("org"),
                        this.getBizPropertys().get("finorg"),
                        this.getBizPropertys().get("currency"),
                        this.getBizPropertys().get("amount"), "finproduct"});
    }

    /**
     * @return 融资品种对应的授信类型
     */
    protected Long getCreditTypeId() {
        // Assumes finproduct is filled, since its primary key is read directly.
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        return CfmFinVarietyHelper.getCreditTypeByFinVarietyId((Long) finProduct.getPkValue());
    }


    /**
     * @return 占比
     */
    protected BigDecimal setCreditRatio() {
        // A ratio of 100 means the whole row amount counts against the limit.
        return Constants.ONE_HUNDRED;
    }

    /**
     * @return 授信产品
     */
    protected String getCreditVariety() {
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        return finProduct.getString("name");
    }


    /**
     * @return 提交时不重算
     */
    public boolean isSubmitReCreate() {
        return Boolean.FALSE;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch (key) {
            case "lenderapplyno":
            case "loantype":
            case "productfactory":
                removeCreditLimit(null);
                break;
            case "e_bank":
            case "e_shareamount":
            case "ra_loanbilllistap":
                removeCreditLimit(getModel().getEntryCurrentRowIndex("banksyndicate_entry"));
                break;
            case "e_creditlimit":
                // 行数置空
                int currIdx = getModel().getEntryCurrentRowIndex("banksyndicate_entry");
                TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), this.getModel(), currIdx, new String[] {
                        "e_creditcurrency", "e_creditamt"});
                break;
            default:
                break;
        }
    }

    /**
     * A null index means all rows: each limit is cleared while the rows still exist, then the
     * whole entry is deleted. Otherwise only the given row's limit is cleared.
     */
    private void removeCreditLimit(Integer i) {
        if(i == null){
            //置空银团行数
            for (int index = 0; index < getModel().getEntryRowCount("banksyndicate_entry"); index++) {
                getModel().setValue("e_creditlimit",null,index);
            }
            getModel().deleteEntryData("banksyndicate_entry");
        }else{
            //置空银团行数
            getModel().setValue("e_creditlimit",null,i.intValue());
        }
    }

    /**
     * The credit-use amount and currency fields exist only for BANKSLOAN. Any other loan type
     * returns null.
     */
    protected String getCreditUseAmtField() {
        String loanType = (String) getModel().getValue("loantype");
        if (LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)) {
            return "e_creditamt";
        } else {
            return null;
        }
    }

    protected String getCreditUseCurrencyField() {
        String loanType = (String) getModel().getValue("loantype");
        if (LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)) {
            return "e_creditcurrency";
        } else {
            return null;
        }
    }

    /**
     * 获取分录金额字段
     * @return
     */
    private String getAmountField() {
        DynamicObject productFact = (DynamicObject) this.getModel().getValue("productfactory");
        String loanType = (String) getModel().getValue("loantype");
        boolean isBanksLoanLimit = CreditLimitHelper.isBanksLoanLimit(productFact,loanType);
        // A syndicate limit draws against the row's loan amount; otherwise the row's share amount
        // is used.
        if (isBanksLoanLimit) {
            return "e_loanamount";
        } else {
            return "e_shareamount";
        }
    }
}

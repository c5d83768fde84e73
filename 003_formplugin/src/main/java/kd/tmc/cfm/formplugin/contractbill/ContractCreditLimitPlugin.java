/*
 * Links loan and lease contract bills to credit-limit documents. It takes the main credit limit
 * and the sync-draw credit limit from the linked loan application, then locks, fills or clears
 * those fields as the user edits the bill. On save or submit it books a credit use for a sync-draw
 * limit when no main limit is set. Field edits go through propertyChanged to controlCreditLimit,
 * controlSyncDrawCreditLimit and the remove helpers, which share state through page-cache keys
 * such as "ratio", "creditlimit", "sourceType", "CREDITCHOOSE" and "e_shareamount". For bank
 * syndicated loans it also spreads the sync draw amount across the syndicate rows and rebuilds the
 * guarantee-contract entry from guarantee-use records.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditFinTypeEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.AbstractCreditLimitEditPlugin;

/**
 * Gives the base credit-limit plugin this bill's field names, credit type, ratio and source bill,
 * and adds handling for the sync-draw limit field on top.
 */
public class ContractCreditLimitPlugin extends AbstractCreditLimitEditPlugin {
    /**
     * Field key of the sync-draw credit limit. getCreditlimiFieldMap also registers it, so the
     * base class and beforeF7Select treat it as a credit-limit F7.
     */
    protected final static String SYNC_CREDITLIMIT = "synccreditlimit";
    /**
     * Columns read from gm_guaranteeuse in controlSyncDrawGuaranteeEntry. The dotted entries pull
     * the referenced guarantee contract's amount and currency, and createNewSlEntryRow reads
     * "gcontract.currency" back as a Long id.
     */
    private final String[] GUARANTEE_USE_PROPS = new String[]{
            "gcomment","gcontract","gamount","gcontract.amount",
            "gcontract.currency","gratio","gexchrate","gsrcbilltype","gsrcbillid"
    };

    /**
     * Maps the logical keys the base class asks for to this bill's field keys. The org and finorg
     * keys change with the form id (see getOrgField and getFinOrgField).
     */
    protected Map<String, String> getBizPropertys() {
        Map<String, String> propertys = new HashMap<>();
        propertys.put("org", this.getOrgField());
        propertys.put("finorg", this.getFinOrgField());
        propertys.put("amount", "amount");
        propertys.put("currency", "currency");
        propertys.put("startDate", "startdate");
        propertys.put("endDate", "enddate");
        return propertys;
    }

    /**
     * Returns 0L rather than null when no financing product is chosen, so callers always get a
     * numeric credit type id.
     */
    protected Long getCreditTypeId() {
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        if (null == finProduct) {
            return 0L;
        } else {
            return CfmFinVarietyHelper.getCreditTypeByFinVarietyId((Long) finProduct.getPkValue());
        }
    }

    /**
     * The ratio is resolved in this order. If neither limit field is set, use the product ratio
     * less the surety ratios. Otherwise use the cached "ratio" that controlCreditLimit or
     * controlSyncDrawCreditLimit copied from the application's credit use. Otherwise, for a bill
     * that already has an id, use the ratio on its existing credit use bill. Otherwise fall back
     * to the computed ratio. Example: product ratio 100 with sureties of 30 and 20 gives 50.
     */
    protected BigDecimal setCreditRatio() {
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        // A product without a creditratio property counts as 100 percent.
        BigDecimal creditRatio = finProduct != null && finProduct.containsProperty("creditratio") ? finProduct.getBigDecimal("creditratio") : Constants.ONE_HUNDRED;
        creditRatio = dealSuretyRatio(creditRatio);
        DynamicObject creditLimit = (DynamicObject) this.getModel().getValue("creditlimit");
        DynamicObject syncCreditLimit = (DynamicObject) this.getModel().getValue("synccreditlimit");
        if (creditLimit == null && syncCreditLimit == null) {
            return creditRatio;
        } else if (this.getPageCache().get("ratio") != null) {
            return new BigDecimal(this.getPageCache().get("ratio"));
        } else {
            if (EmptyUtil.isNoEmpty(this.getModel().getValue("id"))) {
                String entityName = this.getModel().getDataEntityType().getName();
                // Credit uses of the init lease bill are stored under the regular lease bill
                // entity, which matches the entity name getCreditLimitUseInfo sets for that bill.
                if ("fl_leasecontractbill_init".equals(entityName)) {
                    entityName = "fl_leasecontractbill";
                }

                DynamicObject creditUseBill = CreditLimitHelper.getCreditUseBill((Long) this.getModel().getValue("id"), entityName);
                return null == creditUseBill ? creditRatio : creditUseBill.getBigDecimal("creditratio");
            } else {
                return creditRatio;
            }
        }
    }

    /**
     * Adds up suretyrate over surety rows that reference a surety bill and subtracts the total
     * from the given ratio, never going below zero. Example: 80 minus (50 + 40) is -10, so 0 is
     * returned.
     */
    private BigDecimal dealSuretyRatio(BigDecimal creditRatio) {
        DynamicObjectCollection sureties = this.getModel().getEntryEntity("entry_surety");
        BigDecimal suretyRatio = sureties.stream()
                .filter(d -> EmptyUtil.isNoEmpty(d.getDynamicObject("suretybill")))
                .map(d -> d.getDynamicObject("suretybill").getBigDecimal("suretyrate"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal ratio = creditRatio.subtract(suretyRatio);
        return ratio.compareTo(BigDecimal.ZERO) > 0 ? ratio : BigDecimal.ZERO;
    }

    /**
     * Returns an empty string when no financing product is set.
     */
    protected String getCreditVariety() {
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        return null == finProduct ? "" : finProduct.getString("name");
    }

    protected BigDecimal getAmount() {
        return (BigDecimal) this.getModel().getValue("amount");
    }

    /**
     * True whenever the contract may use a credit limit. beforeDoOperation uses this to book a new
     * credit use even when one already exists for the sync limit.
     */
    public boolean isSubmitReCreate() {
        DynamicObject contractDO = this.getModel().getDataEntity();
        if (CfmContractBillHelper.mayUseCreditLimit(contractDO)) {
            return Boolean.valueOf(true);
        } else {
            return Boolean.valueOf(false);
        }
    }

    /**
     * Loan types that LoanTypeEnum.isBanksLoan accepts skip the base setup. Their limits sit per
     * row in banksyndicate_entry (e_creditlimit) and are handled in this plugin.
     */
    @Override
    protected void setCreditUseFields() {
        String loanType = (String) this.getModel().getValue("loantype");
        if (!LoanTypeEnum.isBanksLoan(loanType)) {
            super.setCreditUseFields();
        }

    }

    /**
     * As a side effect, records "sourceType" in the page cache, so getSourceType reflects
     * whichever application was present on the last call.
     */
    protected Long getSourceBillId() {
        DynamicObject apply = (DynamicObject) this.getModel().getValue("loanapply");
        if (apply == null) {
            this.getPageCache().remove("sourceType");
            return null;
        } else {
            this.getPageCache().put("sourceType", "cfm_loan_apply");
            return apply.getLong("id");
        }
    }

    /**
     * Returns null until getSourceBillId has run, or when no loan application is linked.
     */
    protected String getSourceType() {
        return this.getPageCache().get("sourceType");
    }

    /**
     * When the bill carries a lender application number, it compares the application's credit
     * limit with the contract's. If they match, the field is locked and the "creditlimit" page
     * marker is set, so removeCreditLimit keeps the value later. If they differ, both limits are
     * derived again. Finally it marks creditlimit as required where needed and sets the syndicate
     * caption.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String applyNo = (String)this.getModel().getValue("lenderapplyno");
        if (EmptyUtil.isNoEmpty(applyNo)) {
            DynamicObject applyF7DO = (DynamicObject)this.getModel().getValue("loanapply");
            // applyF7DO is dereferenced directly, so a non-empty application number is expected to
            // come with a linked loanapply.
            Object applyID = applyF7DO.getPkValue();
            DynamicObject applyDO = TmcDataServiceHelper.loadSingle(applyID, "cfm_loan_apply");
            DynamicObject applyCreditLimitF7DO = applyDO.getDynamicObject("creditlimit");
            boolean locked = false;
            if (applyCreditLimitF7DO != null) {
                DynamicObject contractCreditLimitF7DO = (DynamicObject)this.getModel().getValue("creditlimit");
                if (contractCreditLimitF7DO != null && applyCreditLimitF7DO.getPkValue().equals(contractCreditLimitF7DO.getPkValue())) {
                    this.getView().setEnable(Boolean.FALSE, new String[]{"creditlimit"});
                    this.getPageCache().put("creditlimit", "creditlimit");
                    locked = true;
                } else {
                    this.controlCreditLimit();
                    this.controlSyncDrawCreditLimit();
                }
            }

            // The field stays editable when the application has no limit or holds a different one.
            if (!locked) {
                this.getView().setEnable(Boolean.TRUE, new String[]{"creditlimit"});
            }
        }

        DynamicObject contractDO = this.getModel().getDataEntity();
        // Required input only applies when the helper says a credit limit is mandatory and the
        // loan is not a syndicated type. Syndicated loans carry limits per syndicate row instead.
        if (CfmContractBillHelper.mustUseCreditLimit(contractDO) && !LoanTypeEnum.isBanksLoan(contractDO.getString("loantype"))) {
            TmcViewInputHelper.registerMustInput(this.getView(), true, new String[]{"creditlimit"});
        }

        setEcreditLimitCapiton();
    }

    /**
     * Reacts to field edits by deriving the credit limits again, clearing the ones made stale, and
     * refreshing syndicate amounts and captions.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        switch(key) {
            case "lenderapplyno":
                String applyNo = (String)this.getModel().getValue("lenderapplyno");
                // Clearing the application number drops the cached ratio and marker, unlinks the
                // application, clears both limit fields and unlocks them.
                if (EmptyUtil.isEmpty(applyNo)) {
                    this.getPageCache().remove("ratio");
                    this.getPageCache().remove("creditlimit");
                    this.getModel().setValue("loanapply", 0L);
                    this.getModel().setValue("creditlimit", null);
                    this.getView().setEnable(Boolean.TRUE, new String[]{"creditlimit"});
                    this.getModel().setValue("synccreditlimit", null);
                    this.getView().setEnable(Boolean.TRUE, new String[]{"synccreditlimit"});
                } else {
                    this.controlCreditLimit();
                    this.controlSyncDrawCreditLimit();
                }

                // Runs in both branches. When controlCreditLimit or controlSyncDrawCreditLimit has
                // just set the "creditlimit" marker, the values they filled are kept; otherwise
                // they are cleared.
                this.removeCreditLimit();
                this.removeSyncCreditLimit();
                break;
            // These fields decide whether a credit limit is mandatory, so the requirement is
            // checked again before the limits are cleared.
            case "productfactory":
            case "creditortype":
            case "debtortype":
                DynamicObject contractDO = this.getModel().getDataEntity();
                this.controlCreditLimit();
                boolean isCredit = CfmContractBillHelper.mustUseCreditLimit(contractDO);
                boolean isBankSloan = LoanTypeEnum.isBanksLoan(contractDO.getString("loantype"));
                TmcViewInputHelper.registerMustInput(this.getView(), isCredit && !isBankSloan, new String[]{"creditlimit"});
                this.removeCreditLimit();
                removeSyncCreditLimit();
                setEcreditLimitCapiton();
                break;
            // Amount and creditor only affect the main limit; the sync limit is tied to the sync
            // draw amount and dates handled below.
            case "amount":
            case "creditor":
                this.removeCreditLimit();
                break;
            case "currency":
                this.removeCreditLimit();
                this.removeSyncCreditLimit();
                break;
            case "expiredate":
            case "syncdrawdate":
                this.removeSyncCreditLimit();
                break;
            case "syncdrawamount":
                this.removeSyncCreditLimit();
                setBankLoandAmount();
                break;
            // Emptying the sync limit drops the "CREDITCHOOSE" marker, so the checks in
            // beforeDoOperation and getCreditLimitUseInfo treat the next sync limit as not
            // user-chosen.
            case "synccreditlimit":
                Object creditLimit = this.getModel().getValue("synccreditlimit");
                if (creditLimit == null) {
                    this.getPageCache().remove("CREDITCHOOSE");
                }
                break;
            case "issyncdraw":
                // Toggling sync draw either derives the sync limit from the application or clears
                // it. The guarantee entry and the syndicate caption both depend on this flag, so
                // they are refreshed as well.
                Boolean isSyncDraw = (Boolean) getModel().getValue("issyncdraw");
                if (isSyncDraw) {
                    this.controlSyncDrawCreditLimit();
                } else {
                    this.clearSyncDrawCreditLimit();
                }
                controlSyncDrawGuaranteeEntry();
                setEcreditLimitCapiton();
                break;
            case "e_loanamount":
                setLoanAmount(e);
                break;
            // Falls through into default; a loan type change only refreshes the syndicate caption
            // here.
            case "loantype":
                setEcreditLimitCapiton();
            default:
                break;
        }

    }


    /**
     * Only for syndicated cfm_loancontractbill bills. It deletes every entry_gcontract row and
     * maps syndicate rows that hold a credit limit by that limit's id. It then loads guarantee
     * uses whose gsrcbillid is one of those ids, groups them by gsrcbillid, and rebuilds guarantee
     * rows for each syndicate row. Two syndicate rows with the same limit id make Collectors.toMap
     * throw IllegalStateException.
     */
    private void controlSyncDrawGuaranteeEntry() {
        if ("cfm_loancontractbill".equals(getModel().getDataEntityType().getName())
                && LoanTypeEnum.BANKSLOAN.getValue().equals(getModel().getValue("loantype"))) {
            getModel().deleteEntryData("entry_gcontract");
            DynamicObjectCollection bankSyndicateEntry = getModel().getEntryEntity("banksyndicate_entry");
            Map<Long, DynamicObject> bankSyndicateMaps = (Map) bankSyndicateEntry.stream().filter(e -> EmptyUtil.isNoEmpty(e.get("e_creditlimit"))).collect(Collectors.toMap(k -> k.getDynamicObject("e_creditlimit").getLong("id"), v -> v));
            // Ordered by id, so rows within one group keep a stable order and the remainder row in
            // createOrUpdateSlEntryRow is the one with the highest id.
            DynamicObjectCollection guaranteeUseBills = QueryServiceHelper.query("gm_guaranteeuse", String.join(",", GUARANTEE_USE_PROPS),
                    new QFilter[]{new QFilter("gsrcbillid","in",bankSyndicateMaps.keySet())},"id");
            Map<Long,List<DynamicObject>> guaranteeUseMaps=new HashMap<>(guaranteeUseBills.size());
            for(DynamicObject guaranteeUseBill:guaranteeUseBills){
                // Builds lists keyed by source bill id so each syndicate row later receives only
                // its own guarantee uses.
                List<DynamicObject> listTemp = guaranteeUseMaps.get(guaranteeUseBill.getLong("gsrcbillid"));
                if (listTemp == null) {
                    listTemp = new ArrayList<>(10);
                }
                listTemp.add(guaranteeUseBill);
                guaranteeUseMaps.put(guaranteeUseBill.getLong("gsrcbillid"),listTemp);
            }
            for(Map.Entry<Long, DynamicObject> bankSyndicateDo:bankSyndicateMaps.entrySet()){
                List<DynamicObject> gcUseList = guaranteeUseMaps.get(bankSyndicateDo.getKey());
                createOrUpdateSlEntryRow(gcUseList,bankSyndicateDo.getValue());
            }
        }
    }


    /**
     * Works in two passes. The first scales each guarantee ratio by the credit use ratio of the
     * syndicate row's limit and sums the results. The second turns ratios into amounts at the
     * business currency precision. When the ratios total exactly 100, the last row takes the
     * remainder so the amounts add up to the share. Example: amount 100.01 with ratios 50 and 50
     * gives 50.01 (50.005 rounded half-up) and then 100.01 - 50.01 = 50.00.
     */
    private void createOrUpdateSlEntryRow(List<DynamicObject> guaranteeUseBills, DynamicObject bankSyndicate) {
        if (EmptyUtil.isEmpty(guaranteeUseBills)) {return;}
        //货币精度
        DynamicObject bizCcy = (DynamicObject)getModel().getValue(GuaranteeUseHelper.getBizPropName(getModel().getDataEntityType().getName(), "bizcurrency"));
        BigDecimal sumRatio = BigDecimal.ZERO;
        for(DynamicObject guaranteeUseBill:guaranteeUseBills){
            //获取担保比例
            BigDecimal gRatio = guaranteeUseBill.getBigDecimal("gratio");
            //若带出了额度则查询额度占用单修改担保比例
            if (EmptyUtil.isNoEmpty(bankSyndicate.getDynamicObject("e_creditlimit"))) {
                // The credit use is looked up by the limit's id as sourcebillid with source type
                // cfm_creditlimit. Example: gratio 60 with creditratio 50 becomes 30.
                DynamicObject creditUseDo = QueryServiceHelper.queryOne("cfm_credituse", "creditratio", new QFilter[]{
                        new QFilter("sourcebillid", "=", bankSyndicate.getDynamicObject("e_creditlimit").getLong("id")),
                        new QFilter("sourcetype", "=", "cfm_creditlimit")});
                if (EmptyUtil.isNoEmpty(creditUseDo)) {
                    // The unscaled divide cannot throw here, because dividing by 100 always has a
                    // terminating decimal result.
                    gRatio = gRatio.multiply(creditUseDo.getBigDecimal("creditratio"))
                            .divide(Constants.ONE_HUNDRED);
                }
            }
            guaranteeUseBill.set("gratio",gRatio);
            sumRatio = sumRatio.add(gRatio);
        }
        //已按币别精度计算的担保金额合计
        BigDecimal sumAmount = BigDecimal.ZERO;
        for(int rowIdx = 0;rowIdx<guaranteeUseBills.size();rowIdx++){
            // Read inside the loop, but the product factory and sync flag do not change between
            // rows, so every row uses the same amount field.
            DynamicObject productFactory = (DynamicObject) getModel().getValue("productfactory");
            //判断是否为合同占用
            boolean isContractOccupy = EmptyUtil.isNoEmpty(productFactory) && productFactory.getBoolean("isloancommit");
            //判断是否同步提款生成贷款
            boolean isLoanAmount = (Boolean)getModel().getValue("issyncdraw")&&!isContractOccupy;
            //按提款份额或合同份额计算
            BigDecimal amount = bankSyndicate.getBigDecimal(isLoanAmount ? "e_loanamount":"e_shareamount");
            BigDecimal gRatio = guaranteeUseBills.get(rowIdx).getBigDecimal("gratio");
            BigDecimal gAmount;
            //合计比例为100时，最后一行取差额
            if (Constants.ONE_HUNDRED.compareTo(sumRatio)==0){
                if (rowIdx == guaranteeUseBills.size() - 1) {
                    gAmount = amount.subtract(sumAmount);
                }else {
                    gAmount = amount.multiply(gRatio).divide(Constants.ONE_HUNDRED, bizCcy.getInt("amtprecision"), RoundingMode.HALF_UP);
                    sumAmount = sumAmount.add(gAmount);
                }
            }else {
                    gAmount = amount.multiply(gRatio).divide(Constants.ONE_HUNDRED, bizCcy.getInt("amtprecision"), RoundingMode.HALF_UP);
            }
            // Because the entry was emptied at the start of the rebuild, a merge only happens when
            // two guarantee uses in this rebuild point to the same guarantee contract. The merge
            // adds the unrounded amount times ratio rather than gAmount.
            if (!updateHasSlEntryRow(guaranteeUseBills.get(rowIdx), gRatio, amount)){
                createNewSlEntryRow(guaranteeUseBills.get(rowIdx),bizCcy,gRatio,gAmount);
            }
        }
    }

    /**
     * Finds the first entry_gcontract row whose gcontract id equals the use's gcontract, adds
     * amount*gRatio/100 to its gamount and replaces its gratio with the weighted value at 6
     * decimals. Returns false when no row matches. Example: an existing row with gamount 100 and
     * gratio 50, plus amount 200 and gRatio 30, gives a current amount of 60, numerator 5000 +
     * 3000 = 8000, denominator 100 + 100 = 200, so the new ratio is 40.000000 and gamount is 160.
     */
    private boolean updateHasSlEntryRow(DynamicObject guaranteeUseBill, BigDecimal gRatio, BigDecimal amount) {
        DynamicObjectCollection gContractUseEntry = this.getModel().getEntryEntity("entry_gcontract");
        for(int index=0;index<gContractUseEntry.size();index++){
            DynamicObject gContractUse = gContractUseEntry.get(index);
            Long gContractId = gContractUse.getDynamicObject("gcontract").getLong("id");
            if(gContractId.equals(guaranteeUseBill.getLong("gcontract"))){
                //当前分录按比例分摊的金额
                BigDecimal curEntryAmount = amount.multiply(gRatio).divide(Constants.ONE_HUNDRED);
                //获取合同分录的担保金额与担保比例
                BigDecimal gEntryAmount= gContractUse.getBigDecimal("gamount");
                BigDecimal gEntryRatio = gContractUse.getBigDecimal("gratio");
                //加权比例的分子
                BigDecimal gElementAmt = gEntryAmount.multiply(gEntryRatio).add(curEntryAmount.multiply(gEntryRatio));
                //加权比例的分母
                BigDecimal gDenominatorAmt= gEntryAmount.add(amount.multiply(gEntryRatio).divide(Constants.ONE_HUNDRED));
                //设置合同分录金额与比例
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),
                        "gamount", gEntryAmount.add(curEntryAmount), index);
                // A zero denominator keeps the row's existing ratio instead of dividing by zero.
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(),
                        "gratio", gDenominatorAmt.signum() == 0 ? gEntryRatio : gElementAmt.divide(gDenominatorAmt, 6, RoundingMode.HALF_UP), index);
                return true;
                }
            }
        return false;
    }

    /**
     * Appends a guarantee row, copies the use's contract, source, ratio, amount and comment, and
     * stores the exchange rate from the business currency to the guarantee contract's currency.
     */
    private void createNewSlEntryRow(DynamicObject guaranteeUseBill, DynamicObject bizCcy, BigDecimal gRatio, BigDecimal gAmount) {
        //设置合同分录各个字段的值
        int index = this.getModel().createNewEntryRow("entry_gcontract");
        this.getModel().setValue("gcontract", guaranteeUseBill.get("gcontract"), index);
        this.getModel().setValue("gsrcbilltype", guaranteeUseBill.get("gsrcbilltype"), index);
        this.getModel().setValue("gsrcbillid", guaranteeUseBill.get("gsrcbillid"), index);
        this.getModel().setValue("gratio", gRatio, index);
        this.getModel().setValue("gamount", gAmount, index);
        this.getModel().setValue("gcomment", guaranteeUseBill.get("gcomment"), index);
        //判断业务币别与担保合同币别是否一致，否则取汇率
        Long gCcyId = guaranteeUseBill.getLong("gcontract.currency");
        // With no business currency, or the same currency on both sides, the rate is 1.
        boolean diffCurrency = bizCcy != null && !gCcyId.equals(bizCcy.getPkValue());
        BigDecimal rate;
        if (diffCurrency) {
            // The debtor field key depends on the entity. If it holds nothing, the plain "debtor"
            // value is read and cast to Long.
            String gOrgPropName = GuaranteeUseHelper.getBizPropName(getModel().getDataEntityType().getName(), "debtor");
            DynamicObject company = (DynamicObject) getModel().getValue(gOrgPropName);
            Long debtorId;
            if (EmptyUtil.isNoEmpty(company)) {
                debtorId = company.getLong("id");
            } else {
                debtorId = (Long)getModel().getValue("debtor");
            }

            // The rate is taken for the current date, not a bill date.
            rate = TmcBusinessBaseHelper.getExchangeRate(bizCcy.getLong("id"), gCcyId, debtorId, DateUtils.getCurrentDate());
        } else {
            rate = BigDecimal.ONE;
        }
        this.getModel().setValue("gexchrate", rate, index);
    }

    /**
     * Handles edits of a syndicate row's draw share. The "e_shareamount" page marker is set while
     * the old value is restored, so any change event raised by that restore returns at once here.
     */
    private void setLoanAmount(PropertyChangedArgs e) {
        if(getPageCache().getAll().containsKey("e_shareamount")){
            return;
        }
        ChangeData[] changeSet = e.getChangeSet();
        Object oldValue = changeSet[0].getOldValue();
        int bankCurrIndex = getModel().getEntryCurrentRowIndex("banksyndicate_entry");
        // The edited row's limit and its credit currency and amount are cleared, because any
        // occupancy was based on the previous draw share.
        getModel().setValue("e_creditlimit",null,bankCurrIndex);
        TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), getModel(), bankCurrIndex, "e_creditcurrency","e_creditamt");
        int entryRowCount = getModel().getEntryRowCount("banksyndicate_entry");
        DynamicObject rowEntity = this.getModel().getEntryRowEntity("banksyndicate_entry", bankCurrIndex);
        Boolean isSyncDraw = (Boolean)getModel().getValue("issyncdraw");
        BigDecimal syncAmount = (BigDecimal) getModel().getValue("syncdrawamount");
        BigDecimal currLoanAmount = rowEntity.getBigDecimal("e_loanamount");
        BigDecimal currShareAmount = rowEntity.getBigDecimal("e_shareamount");
        // An edit is rejected when the draw share exceeds the row's contract share, or, with sync
        // draw on, exceeds the sync draw amount.
        if(currLoanAmount!=null&&((isSyncDraw&&currLoanAmount.compareTo(syncAmount) > 0)
                ||currLoanAmount.compareTo(currShareAmount)>0)){
            getPageCache().put("e_shareamount","e_shareamount");
            rowEntity.set("e_loanamount",oldValue);
            getView().updateView("e_loanamount", bankCurrIndex);
            getView().showTipNotification(ResManager.loadKDString("提款份额不能超过提款金额和合同份额。",
                    "ContractCreditLimitPlugin_02", "tmc-cfm-formplugin", new Object[0]));
            getPageCache().remove("e_shareamount");
            return;
        }
        // Sums draw shares over all rows, counting empty values as zero.
        BigDecimal loanTotalAmt = BigDecimal.ZERO;
        for (int i = 0; i < entryRowCount; i++) {
            BigDecimal loanAmount = (BigDecimal) getModel().getValue("e_loanamount",i);
            loanTotalAmt =loanTotalAmt.add(EmptyUtil.isEmpty(loanAmount)?BigDecimal.ZERO:loanAmount);
        }
        // Any gap between the total and the sync draw amount goes to a single other row. That row
        // is row 0 when the edited row is last, otherwise the last row. Example with 3 rows:
        // editing row 2 adjusts row 0, and editing row 0 or 1 adjusts row 2.
        if (loanTotalAmt.compareTo(syncAmount) != 0) {
            BigDecimal subAmount = syncAmount.subtract(loanTotalAmt);
            int nextIdx = (bankCurrIndex + 1) == entryRowCount ? 0 : entryRowCount - 1;
            BigDecimal loAmt = (BigDecimal) getModel().getValue("e_loanamount", nextIdx);
            BigDecimal conAmt = (BigDecimal) getModel().getValue("e_shareamount", nextIdx);
            // A positive gap larger than the target row's headroom (contract share minus draw
            // share) is left unassigned. Example: gap 50 with headroom 30 changes nothing.
            if(subAmount.compareTo(BigDecimal.ZERO) > 0 && conAmt.subtract(loAmt).compareTo(subAmount)<0){
                return;
            }
            BigDecimal amt = loAmt.add(subAmount);
            // A negative gap can push the target below zero, so the value is floored at 0. The
            // target row's limit is then cleared as well.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "e_loanamount", amt.compareTo(BigDecimal.ZERO) > 0 ? amt : BigDecimal.ZERO, nextIdx);
            this.getModel().setValue("e_creditlimit",null,nextIdx);
            TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), getModel(), nextIdx, "e_creditcurrency","e_creditamt");
        }
    }

    /**
     * With no product, clears the limit. When the application carries a limit and the contract may
     * use one, it locks the field, caches the application credit use's ratio and the "creditlimit"
     * marker, and copies the limit id. In SAVE status with credit pre-use, it also copies the
     * credit use's realamt and currency. Otherwise it clears the limit, except on
     * fl_leasecontractbill.
     */
    private void controlCreditLimit() {
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        if (EmptyUtil.isEmpty(finProduct)) {
            this.getModel().setValue("creditlimit", null);
            return;
        }
        DynamicObject apply = (DynamicObject) this.getModel().getValue("loanapply");
        if (apply != null && apply.getDynamicObject("creditlimit") != null && CfmContractBillHelper.mayUseCreditLimit(this.getModel())) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"creditlimit"});
            DynamicObject creditUseBill = CreditLimitHelper.getCreditUseBill(apply.getLong("id"), this.getBillType());
            // getCreditUseBill's result is used without a null check, so an application with a
            // limit is expected to have a credit use bill of the getBillType entity.
            this.getPageCache().put("ratio", String.valueOf(creditUseBill.getBigDecimal("creditratio")));
            this.getPageCache().put("creditlimit", "creditlimit");
            Map<String, Object> valMap = new HashMap(4);
            valMap.put("creditlimit", apply.getDynamicObject("creditlimit").getPkValue());
            String creditorType = (String) this.getModel().getValue("creditortype");
            String loanType = (String)this.getModel().getValue("loantype");
            String billStatus = (String)getModel().getValue("billstatus");
            if(BillStatusEnum.SAVE.getValue().equals(billStatus) && CfmContractBillHelper.creditPreUse(loanType,creditorType)){
                valMap.put("creditamt",creditUseBill.getBigDecimal("realamt"));
                valMap.put("creditcurrency",creditUseBill.getDynamicObject("currency").getPkValue());
            }
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), valMap);
        } else if (!StringUtils.equals(this.getModel().getDataEntityType().getName(), "fl_leasecontractbill")) {
            this.getModel().setValue("creditlimit", null);
        }

    }

    /**
     * Only the exact fl_leasecontractbill entity maps to the lease application; every other
     * entity, including the init lease bill, maps to cfm_loan_apply.
     */
    private String getBillType() {
        return "fl_leasecontractbill".equals(this.getModel().getDataEntityType().getName()) ? "fl_financelease_apply" : "cfm_loan_apply";
    }

    /**
     * Same as controlCreditLimit but for the sync-draw limit. It returns without changes when sync
     * draw is off. The field is hidden for a lease bill without a product factory, or when the
     * product factory has isloancommit set.
     */
    protected void controlSyncDrawCreditLimit() {
        IDataModel model = this.getModel();
        DynamicObject finProduct = (DynamicObject) model.getValue("finproduct");
        if (EmptyUtil.isEmpty(finProduct)) {
            model.setValue(SYNC_CREDITLIMIT, null);
            return;
        }
        Boolean isSyncDraw = (Boolean)model.getValue("issyncdraw");
        if(!isSyncDraw){
            return;
        }
        DynamicObject apply = (DynamicObject) model.getValue("loanapply");
        boolean showSyncDrawCreditLimit = true;
        DynamicObject productFactory = (DynamicObject) model.getValue("productfactory");
        // Java binds && before ||, so the lease-bill test only pairs with the empty product
        // factory test.
        if (StringUtils.equals(this.getModel().getDataEntityType().getName(), "fl_leasecontractbill")
                && EmptyUtil.isEmpty(productFactory) || (!EmptyUtil.isEmpty(productFactory) && productFactory.getBoolean("isloancommit"))) {
            showSyncDrawCreditLimit = false;
        }
        this.getView().setVisible(showSyncDrawCreditLimit, new String[]{SYNC_CREDITLIMIT});
        // Re-enabled first so a lock from an earlier call does not persist when the application no
        // longer supplies a limit.
        this.getView().setEnable(Boolean.TRUE, new String[]{SYNC_CREDITLIMIT});
        if (apply != null && apply.getDynamicObject("creditlimit") != null && showSyncDrawCreditLimit) {
            this.getView().setEnable(Boolean.FALSE, new String[]{SYNC_CREDITLIMIT});
            DynamicObject creditUseBill = CreditLimitHelper.getCreditUseBill(apply.getLong("id"), this.getBillType());
            // Uses the same "ratio" and "creditlimit" cache keys as controlCreditLimit. A sync
            // limit taken from the application therefore also stops removeCreditLimit from
            // clearing the main field.
            this.getPageCache().put("ratio", String.valueOf(creditUseBill.getBigDecimal("creditratio")));
            this.getPageCache().put("creditlimit", "creditlimit");
            Map<String, Object> valMap = new HashMap(4);
            valMap.put(SYNC_CREDITLIMIT, apply.getDynamicObject("creditlimit").getPkValue());
            String creditorType = (String) this.getModel().getValue("creditortype");
            String loanType = (String)this.getModel().getValue("loantype");
            String billStatus = (String)getModel().getValue("billstatus");
            if(BillStatusEnum.SAVE.getValue().equals(billStatus) && CfmContractBillHelper.creditPreUse(loanType,creditorType)){
                valMap.put("creditamt",creditUseBill.getBigDecimal("realamt"));
                valMap.put("creditcurrency",creditUseBill.getDynamicObject("currency").getPkValue());
            }
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), valMap);
        } else{
            // When the field is hidden or the application has no limit, the sync limit is cleared.
            this.getModel().setValue(SYNC_CREDITLIMIT, null);
        }
    }

    /**
     * Runs when sync draw is switched off. It clears the sync limit plus creditamt and
     * creditcurrency only when the application carries a limit and the product factory is not
     * isloancommit; otherwise it leaves them unchanged.
     */
    private void clearSyncDrawCreditLimit() {
        IDataModel model = this.getModel();
        DynamicObject apply = (DynamicObject) model.getValue("loanapply");
        boolean showSyncDrawCreditLimit = true;
        DynamicObject productFactory = (DynamicObject) model.getValue("productfactory");
        if((!EmptyUtil.isEmpty(productFactory) && productFactory.getBoolean("isloancommit"))){
            showSyncDrawCreditLimit = false;
        }
        if (apply != null && apply.getDynamicObject("creditlimit") != null && showSyncDrawCreditLimit) {
            Map<String, Object> valMap = new HashMap(4);
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), SYNC_CREDITLIMIT, null);
            valMap.put("creditamt",null);
            valMap.put("creditcurrency",null);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), valMap);
        }
    }

    /**
     * The limit survives only while the "creditlimit" marker from the application path is present.
     */
    private void removeCreditLimit() {
        if (this.getPageCache().get("creditlimit") == null) {
            this.getModel().setValue("creditlimit", null);
        }

    }

    /**
     * The marker protects the sync limit only while sync draw is on; with sync draw off the sync
     * limit is always cleared.
     */
    private void removeSyncCreditLimit() {
        Boolean isSyncDraw = (Boolean)this.getModel().getValue("issyncdraw");
        if (this.getPageCache().get("creditlimit") == null || !isSyncDraw) {
            this.getModel().setValue(SYNC_CREDITLIMIT, null);
        }

    }

    /**
     * Entrusted loans and linked lending use the ORG credit type; all other loan types use FINORG.
     */
    protected String creditType() {
        String loanType = (String)this.getModel().getValue("loantype");
        return !LoanTypeEnum.ENTRUSTLOAN.getValue().equals(loanType) && !LoanTypeEnum.LINKLEND.getValue().equals(loanType) ? CreditFinTypeEnum.FINORG.getValue() : CreditFinTypeEnum.ORG.getValue();
    }

    /**
     * The investment contract form keeps its borrower in "debtor"; every other form uses "org".
     */
    protected String getOrgField() {
        String formId = this.getView().getFormShowParameter().getFormId();
        return "cim_invest_contract".equals(formId) ? "debtor" : "org";
    }

    protected String getFinOrgField() {
        String formId = this.getView().getFormShowParameter().getFormId();
        return "cim_invest_contract".equals(formId) ? "creditorg" : "creditor";
    }

    /**
     * Checks the text variants of the org fields (textdebtor or textcreditor on the investment
     * form) instead of the F7 keys that getOrgField and getFinOrgField return.
     */
    public boolean checkCreditlimitParams() {
        return TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, new String[]{this.getOrgText(), this.getFinOrgText(), this.getBizPropertys().get("currency"), this.getBizPropertys().get("amount")});
    }

    private String getOrgText() {
        String formId = this.getView().getFormShowParameter().getFormId();
        return "cim_invest_contract".equals(formId) ? "textdebtor" : "org";
    }

    private String getFinOrgText() {
        String formId = this.getView().getFormShowParameter().getFormId();
        return "cim_invest_contract".equals(formId) ? "creditorg" : "textcreditor";
    }

    /**
     * Returns null when no main limit is chosen, so the base class has no amount field to fill.
     */
    protected String getCreditUseAmtField() {
        Object creditLimit = this.getModel().getValue("creditlimit");
        return EmptyUtil.isEmpty(creditLimit) ? null : "creditamt";
    }

    protected String getCreditUseCurrencyField() {
        return "creditcurrency";
    }

    /**
     * A source bill id is returned only when both a main limit and a linked application exist; the
     * id is the application's id.
     */
    protected Long getCreditUseSrcBillId() {
        if (EmptyUtil.isNoEmpty(this.getModel().getValue("creditlimit"))) {
            DynamicObject loanApply = (DynamicObject)this.getModel().getValue("loanapply");
            return EmptyUtil.isNoEmpty(loanApply) ? loanApply.getLong("id") : null;
        } else {
            return null;
        }
    }

    /**
     * The empty mapping adds the sync key, so beforeF7Select's containsKey check passes for it.
     */
    @Override
    protected Map<String, String> getCreditlimiFieldMap() {
        Map<String, String> fieldMap = super.getCreditlimiFieldMap();
        fieldMap.put(SYNC_CREDITLIMIT, "");
        return fieldMap;
    }

    /**
     * On save or submit, when only the sync limit is set and the user did not pick it (no
     * "CREDITCHOOSE" marker), a credit use is booked automatically. A new bill first gets a
     * generated id so the exists check and the use can refer to it as sourcebillid.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        if ("submit".equals(op.getOperateKey()) || "save".equals(op.getOperateKey())) {
            DynamicObject creditLimit = (DynamicObject) this.getModel().getValue("creditlimit");
            DynamicObject syncCreditLimit = (DynamicObject) this.getModel().getValue(SYNC_CREDITLIMIT);
            if (EmptyUtil.isNoEmpty(syncCreditLimit) && EmptyUtil.isEmpty(creditLimit) && this.getPageCache().get("CREDITCHOOSE") == null) {
                if (EmptyUtil.isEmpty(this.getModel().getValue("id"))) {
                    this.getModel().setValue("id", DBServiceHelper.genGlobalLongId());
                }

                QFilter filter = new QFilter("creditlimit", "=", syncCreditLimit.getPkValue());
                filter.and(new QFilter("sourcebillid", "=", this.getModel().getValue("id")));
                boolean isExist = TmcDataServiceHelper.exists("cfm_credituse", filter.toArray());
                // Books a use when none exists for this limit and bill, or always when
                // isSubmitReCreate returns true.
                if (!isExist || this.isSubmitReCreate()) {
                    // Called with the "creditlimit" key, but getCreditLimitUseInfo still applies
                    // the sync draw amount and dates because its fromLoanApply test holds here.
                    // The limit number is taken from the sync limit.
                    CreditLimitUseBean useBean = this.getCreditLimitUseInfo("creditlimit");
                    useBean.setPreOccupy(false);
                    useBean.setCreditLimitNo(syncCreditLimit.getString("number"));
                    CreditLimitServiceHelper.autoUseCreditLimit(useBean);
                }
            }
        }

    }

    /**
     * For the sync field, or a sync limit not picked by the user, the sync draw amount becomes
     * both the maximum and the business amount. The dates switch to the sync draw date and expiry
     * date. The init lease bill is recorded under the regular lease bill entity.
     */
    @Override
    protected CreditLimitUseBean getCreditLimitUseInfo(String fieldF7) {
        CreditLimitUseBean useBean = super.getCreditLimitUseInfo(fieldF7);
        boolean fromLoanApply = this.getPageCache().get("CREDITCHOOSE") == null && this.getModel().getValue("synccreditlimit") != null;
        if (SYNC_CREDITLIMIT.equals(fieldF7) || fromLoanApply) {
            BigDecimal amount = (BigDecimal)this.getModel().getValue("syncdrawamount");
            useBean.setMaxAmt(amount);
            useBean.setBizAmt(amount);
            useBean.setStartDate((Date)this.getModel().getValue("syncdrawdate"));
            useBean.setEndDate((Date)this.getModel().getValue("expiredate"));
        }

        if ("fl_leasecontractbill_init".equals(this.getModel().getDataEntityType().getName())) {
            useBean.setEntityName("fl_leasecontractbill");
            useBean.setSourceType("fl_leasecontractbill");
        }

        return useBean;
    }

    /**
     * Only credit-limit F7 fields are checked. The sync field first needs its amount and dates
     * entered. Any limit pick is cancelled when the product ratio does not exceed the summed
     * surety ratios. Example: ratio 100 with sureties of 60 and 40 gives 100 <= 100, so the pick
     * is cancelled.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        super.beforeF7Select(evt);
        String key = ((Control)evt.getSource()).getKey();
        if (!this.getCreditlimiFieldMap().containsKey(key)) {
            return;
        }

        if (SYNC_CREDITLIMIT.equals(key)) {
            boolean isCheck = TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, new String[]{"syncdrawamount","syncdrawdate", "expiredate"});
            if (!isCheck) {
                evt.setCancel(true);
                return;
            }
        }
        DynamicObject finProduct = (DynamicObject) this.getModel().getValue("finproduct");
        BigDecimal creditRatio = finProduct != null && finProduct.containsProperty("creditratio") ? finProduct.getBigDecimal("creditratio") : Constants.ONE_HUNDRED;
        // Unlike setCreditRatio, an empty product ratio is treated as 100 here.
        if (EmptyUtil.isEmpty(creditRatio)) {
            creditRatio = Constants.ONE_HUNDRED;
        }
        DynamicObjectCollection sureties = this.getModel().getEntryEntity("entry_surety");
        BigDecimal suretyRatio = sureties.stream()
                .filter(d -> EmptyUtil.isNoEmpty(d.getDynamicObject("suretybill")))
                .map(d -> d.getDynamicObject("suretybill").getBigDecimal("suretyrate"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        if (creditRatio.compareTo(suretyRatio) <= 0) {
            this.getView().showTipNotification(ResManager.loadKDString("授信占比为0，无法选择授信额度单，请检查。","ContractCreditLimitPlugin_01",
                    "tmc-cfm-formplugin", new Object[0]));
            evt.setCancel(true);
            return;
        }

    }

    /**
     * For syndicated loans with sync draw, it splits the sync draw amount across rows in
     * proportion to their contract shares, rounded half-up to the currency precision. Example:
     * shares 300, 300 and 400 with a sync amount of 500 give 150, 150 and 200. Shares 1, 1 and 1
     * with 1.00 give 0.33 each, so 0.01 is left to place on the MB row.
     */
    private void setBankLoandAmount() {
        if((Boolean)getModel().getValue("issyncdraw")&& BizTypeEnum.SL.getValue().equals(getModel().getValue("loantype"))){
            DynamicObjectCollection bankCateEntrys = getModel().getEntryEntity("banksyndicate_entry");
            BigDecimal syncAmount = (BigDecimal)getModel().getValue("syncdrawamount");
            BigDecimal shareTotalAmt = bankCateEntrys.stream().map(o-> o.getBigDecimal("e_shareamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
            BigDecimal totalAmount = BigDecimal.ZERO;
            DynamicObject currency = (DynamicObject) getModel().getValue("currency");
            // Falls back to 2 decimals when no currency is set.
            int amtPrecision = EmptyUtil.isNoEmpty(currency) ? currency.getInt("amtprecision") : 2;
            for (int i=0;i<bankCateEntrys.size();i++){
                DynamicObject bankCateEntry = bankCateEntrys.get(i);
                BigDecimal shareAmount = bankCateEntry.getBigDecimal("e_shareamount");
                BigDecimal loanAmount = BigDecimal.ZERO;
                if (EmptyUtil.isNoEmpty(shareTotalAmt)) {
                    loanAmount = shareAmount.multiply(syncAmount).divide(shareTotalAmt, amtPrecision, RoundingMode.HALF_UP);
                }
                //校验自动生成提款份额可提款金额不能超过对应合同份额（防止精度误差,平均分配后的提款金额可能超过对应合同份额）
                if(shareAmount.compareTo(loanAmount)<0){
                    loanAmount = shareAmount;
                }
                totalAmount = totalAmount.add(loanAmount);
                BigDecimal loanAmt = bankCateEntry.getBigDecimal("e_loanamount");
                // Only rows whose draw share changes lose their credit limit and credit amount;
                // rows that already match keep them.
                if(loanAmount.compareTo(loanAmt)!=0){
                    bankCateEntry.set("e_loanamount",loanAmount);
                    getModel().setValue("e_creditlimit",null,i);
                    bankCateEntry.set("e_creditcurrency",null);
                    bankCateEntry.set("e_creditamt",BigDecimal.ZERO);
                }
            }
            BigDecimal subAmount = syncAmount.subtract(totalAmount);
            // The first row with bank role MB absorbs the rounding gap when its headroom is
            // strictly greater than the gap; otherwise the gap is spread by setScaleAmount.
            List<DynamicObject> entryList = bankCateEntrys.stream().filter(o -> "MB".equals(o.getString("e_bankrole"))).collect(Collectors.toList());
            //当份额自动计算后仍存在差额时，主承销份额增加差额，若主承销份额不足增加差额则由其他份额分摊
            if (BigDecimal.ZERO.compareTo(subAmount) != 0 && EmptyUtil.isNoEmpty(entryList) ) {
                DynamicObject mbEntry = entryList.get(0);
                BigDecimal shareAmount = mbEntry.getBigDecimal("e_shareamount");
                BigDecimal loanAmount = mbEntry.getBigDecimal("e_loanamount");
                if (shareAmount.subtract(loanAmount).compareTo(subAmount) > 0) {
                        mbEntry.set("e_loanamount", loanAmount.add(subAmount));
                } else {
                    setScaleAmount(bankCateEntrys, subAmount);
                }
            }
            // Values were set directly on the row entities, so the whole entry is refreshed once
            // at the end.
            getView().updateView("banksyndicate_entry");
        }
    }

    /**
     * Spreads a gap over non-MB rows in order. A gap that is zero or negative, or fits in a row's
     * headroom, goes entirely to that row. Otherwise the row is filled to its share and the rest
     * carries on. Example: gap 0.05 with headroom 0.02 on the first row and 0.10 on the second
     * gives +0.02 and then +0.03.
     */
    private void setScaleAmount(DynamicObjectCollection bankCateEntrys, BigDecimal subAmount) {
        for (DynamicObject bankCateEntry : bankCateEntrys) {
            if (EmptyUtil.isEmpty(subAmount)){ break;}
            if ("MB".equals(bankCateEntry.getString("e_bankrole"))) {continue;}
            BigDecimal shareAmount = bankCateEntry.getBigDecimal("e_shareamount");
            BigDecimal loanAmount = bankCateEntry.getBigDecimal("e_loanamount");
            //合同份额减去已提款额度
            BigDecimal eAmount = shareAmount.subtract(loanAmount);
            //若调整额小于等于零或剩余可提款额度足够，则将调整额加到该行提款额度；否则补满该行并继续分摊余下差额
            if (subAmount.compareTo(BigDecimal.ZERO) <= 0 || eAmount.compareTo(subAmount)>=0) {
                bankCateEntry.set("e_loanamount",loanAmount.add(subAmount));
                break;
            }
            subAmount = subAmount.subtract(eAmount);
            bankCateEntry.set("e_loanamount",loanAmount.add(eAmount));
        }
    }

    /**
     * Only for bank loan types. The row credit currency and amount columns are hidden only when
     * sync draw is on, the bill is past SAVE status, and the syndicate limit applies. The column
     * caption comes from the cfm_loancontractbill metadata, falling back to a resource string, and
     * switches to a second resource string when the limit applies with sync draw.
     */
    private void setEcreditLimitCapiton() {
        String loanType = (String)this.getModel().getValue("loantype");
        if(!LoanTypeEnum.isBanksLoan(loanType)){
            return;
        }
        DynamicObject productFact = (DynamicObject)this.getModel().getValue("productfactory");
        boolean isSyncDraw = (Boolean)getModel().getValue("issyncdraw");
        boolean isBanksLoanLimit = CreditLimitHelper.isBanksLoanLimit(productFact, (String)this.getModel().getValue("loantype"));
        boolean isSave = BillStatusEnum.isSave((String) getModel().getValue("billstatus"));
        getView().setVisible(!isSyncDraw||isSave||!isBanksLoanLimit,"e_creditcurrency","e_creditamt");
        // Metadata always comes from cfm_loancontractbill, whatever entity the current bill is.
        MainEntityType loanContract = EntityMetadataCache.getDataEntityType("cfm_loancontractbill");
        String propName = "banksyndicate_entry";
        EntryProp entryProperty = (EntryProp)loanContract.getProperties().get(propName);
        LocaleString caption = new LocaleString(CfmFormResourceEnum.BankContractCreditLimitPlugin_0.loadKDString());
        //优先取元数据中分录字段的标题
        caption = entryProperty != null ? entryProperty.getDynamicCollectionItemPropertyType().getProperties().get("e_creditlimit").getDisplayName() : caption;
        //仅银团贷款、并勾选了同步提款时，标签改为额度单
        if(CreditLimitHelper.isBanksLoanLimit(productFact, loanType)&&isSyncDraw){
            caption = new LocaleString(CfmFormResourceEnum.BankContractCreditLimitPlugin_1.loadKDString());
        }
        FieldEdit eCreditLimit = (FieldEdit)this.getView().getControl("e_creditlimit");
        // The form may not contain the syndicate limit control, in which case the caption is not
        // set.
        if(eCreditLimit!=null)
            eCreditLimit.setCaption(caption);
    }
}

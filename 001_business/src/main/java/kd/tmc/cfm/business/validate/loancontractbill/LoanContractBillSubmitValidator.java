/*
 * Runs the submit-time checks on a loan, investment or lease contract bill and records each
 * problem as an error or warning on the entity instead of throwing. validate first runs the
 * inherited save checks and the floating-rate check. It then checks required inputs that depend on
 * the product factory and repayment way, the limit-clause explanation, credit-limit occupation and
 * its match with guarantee-use records, and creditor or debtor names by entity type. Last come the
 * entrusted-loan client org, a guarantee tip when synchronous draw is off, and the
 * synchronous-draw figures. getSelector widens the parent's field list so the properties read here
 * are loaded.
 */
package kd.tmc.cfm.business.validate.loancontractbill;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.GuaranteeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.DefaultProductFactoryHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Extends the save validator, so a submit repeats every save-time check before adding the stricter
 * ones below.
 */
public class LoanContractBillSubmitValidator extends LoanContractBillSaveValidator{

    @Override
    public List<String> getSelector() {
        // Appends to the list the parent returns, changing it in place, so that list must be
        // modifiable.
        List<String> sic = super.getSelector();
        sic.add("loantype");
        sic.add("lendernature");
        sic.add("debtor");
        sic.add("debtortype");
        sic.add("textdebtor");
        sic.add("interesttype");
        sic.add("interestrate");
        sic.add("isclientloan");
        sic.add("clientorg");
        sic.add("repaymentway");
        sic.add("stageplan");
        sic.add("bizdate");
        sic.add("startdate");
        sic.add("enddate");
        sic.add("islimitclause");
        sic.add("limitclauseexplain");

        //浮动利率要素
        sic.add("rateadjuststyle");
        sic.add("ratesign");
        sic.add("ratefloatpoint");
        sic.add("rateadjuststyle");
        sic.add("rateadjustdate");
        sic.add("rateadjustcycle");
        sic.add("rateadjustcycletype");

        // Fields read by the required-input, creditor/debtor, credit-limit and guarantee checks
        // below.
        sic.add("datasource");
        sic.add("loantype");
        sic.add("loaneracctbank");
        sic.add("accountbank");
        sic.add("productfactory");
        sic.add("iscallint");
        sic.add("referencerate");
        sic.add("settleintmode");
        sic.add("workcalendar");
        sic.add("creditor");
        sic.add("creditortype");
        sic.add("creditorg");
        sic.add("textcreditor");
        sic.add("creditlimit");
        sic.add("repaymentway");
        sic.add("interestsettledplan");
        sic.add("basis");
        sic.add("interestsettledplan");
        sic.add("guarantee");
        sic.add("entry_gcontract");
        //同步提款相关
        sic.add("issyncdraw");
        sic.add("amount");
        sic.add("syncdrawamount");
        sic.add("expiredate");
        sic.add("syncdrawdate");
        sic.add("startintdate");
        sic.add("fixedrepayamount");
        // e_loanamount is read from each banksyndicate_entry row to total the syndicate draw
        // amounts.
        sic.add("e_loanamount");

        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Each entity is checked on its own; messages build up per entity and none stops the loop.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            validate(dataEntity);
        }
    }

    @Override
    protected void validate(ExtendedDataEntity dataEntity) {
        // The parent's save checks run first, so a submit reports save-time problems together with
        // the submit-only ones.
        super.validate(dataEntity);
        super.validateFloatRate(dataEntity);
        validateMustInput(dataEntity);

        DynamicObject contractBill = dataEntity.getDataEntity();

        // Messages come from the resource chosen by the bill's datasource, so wording follows the
        // application the bill belongs to.
        AbstractBizResource bizResource = new BizResourceFactory()
                .getBizResource(contractBill.getString("datasource"));


        Boolean isLimitClause = contractBill.getBoolean("islimitclause");
        String limitClauseExplain = contractBill.getString("limitclauseexplain");
        // A limit clause that is switched on needs a non-blank explanation.
        if(isLimitClause && StringUtils.isBlank(limitClauseExplain))
            addErrorMessage(dataEntity, bizResource.getCbIslimitCheck());

        //校验占用授信
        checkLimitValidate(dataEntity);

        //校验合同拼单使用的授信单据与占用授信一致
        checkLimitGuaranteeUseValidate(dataEntity);

        // Creditor or debtor checks depend on the entity type; see validateCreditorDebtor.
        validateCreditorDebtor(dataEntity,contractBill, bizResource);
        //委托借款
        if (BizTypeEnum.ENTRUST.getValue().equals(contractBill.getString("loantype"))
                && EmptyUtil.isEmpty(contractBill.getDynamicObject("clientorg"))) {
            addErrorMessage(dataEntity, bizResource.getCbClientorgNotNull());
        }

        // Bills whose type lacks issyncdraw still get the guarantee tip. With synchronous draw on,
        // the tip is skipped, and validateSyncDrawInfo checks guarantee entries against
        // synccreditlimit instead.
        DynamicObject loanContract = dataEntity.getDataEntity();
        if(!loanContract.containsProperty("issyncdraw") || !loanContract.getBoolean("issyncdraw")){
            //合同抵/质押、担保信息提示
            loanContractGuaranteeTip(dataEntity);
        }
        //同步提款信息校验
        validateSyncDrawInfo( dataEntity);
    }

    /**
     * 校验合同拼单使用的授信单据与占用授信最新使用的授信单据一致
     * @param dataEntity extendedDataEntity
     */
    private void checkLimitGuaranteeUseValidate(ExtendedDataEntity dataEntity) {
        DynamicObject contractBill = dataEntity.getDataEntity();
        String loanType = contractBill.getString("loantype");
        // Gathers the credit-limit ids the contract occupies: every non-empty e_creditlimit of a
        // syndicated loan, or else the single header creditlimit. The set drops duplicates when
        // several banks share one limit.
        Set<Long> creditLimitIdSet = new HashSet<>(10);
        //占用授信情况
        if (LoanTypeEnum.isBanksLoan(loanType)) {
            creditLimitIdSet.addAll(contractBill.getDynamicObjectCollection("banksyndicate_entry")
                    .stream().filter(f -> EmptyUtil.isNoEmpty(f.getDynamicObject("e_creditlimit")))
                    .map(o -> o.getDynamicObject("e_creditlimit").getLong("id")).collect(Collectors.toSet()));
        }else{
            if(EmptyUtil.isNoEmpty(contractBill.getDynamicObject("creditlimit"))){
                creditLimitIdSet.add(contractBill.getDynamicObject("creditlimit").getLong("id"));
            }
        }
        //最新占用授信单据数据
        DynamicObjectCollection guaranteeUseBills = GuaranteeUseHelper.getGuaranteeUseBills(creditLimitIdSet);

        // With no guarantee-use records for those limits there is nothing to match, so the check
        // passes.
        if(EmptyUtil.isEmpty(guaranteeUseBills)){
            return;
        }

        //合同拼单：1. 界面未保存的，使用界面数据，2.保存过的使用数据库数据
        DynamicObjectCollection gcUseEntry = contractBill.getDynamicObjectCollection("entry_gcontract");
        // Rows on the form take precedence. Only when the form's entry is empty are the saved
        // records for this bill's id used. Those are plain query rows, so gcontract is read as a
        // long rather than as an object.
        Set<Long>  contractIdSet = new HashSet<>(16);
        if(EmptyUtil.isNoEmpty(gcUseEntry)){
            contractIdSet.addAll(gcUseEntry.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("gcontract")))
                    .map(o-> o.getDynamicObject("gcontract").getLong("id")).collect(Collectors.toSet()));
        }else {
            //从数据库中获取
            gcUseEntry = getGuaranteeUseFromDb(contractBill.getLong("id"));
            contractIdSet.addAll(gcUseEntry.stream().map(o->o.getLong("gcontract")).collect(Collectors.toSet()));
        }

        // Records exist for the limit but the contract names no guarantee contract at all, so one
        // error is added and the loop is skipped.
        if(contractIdSet.isEmpty()){
            addErrorMessage(dataEntity, ResManager.loadKDString("授信单关联的额度担保信息已被清空，请重新选择授信单。", "LoanContractBillSubmitValidator_17", "tmc-cfm-business", new Object[0]));
            return;
        }

        // Every record's gcontract must appear among the contract's ids. The first miss adds one
        // error and returns, so the message is not repeated. Example: the limit records contracts
        // A and B and the bill holds only A, so B is missing and the check fails. Extra contracts
        // on the bill are accepted.
        for (DynamicObject guaranteeUseBill : guaranteeUseBills) {
            // 最新授信单关联的担保合同在合同拼单存在，则为通过
            if (!contractIdSet.contains(guaranteeUseBill.getLong("gcontract"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("授信单关联的额度担保信息已被清空，请重新选择授信单。", "LoanContractBillSubmitValidator_17", "tmc-cfm-business", new Object[0]));
                return;
            }
        }
    }

    /**
     * Two independent rules: credit must be occupied when the helper requires it, and must not be
     * occupied when the product factory does not commit loans.
     */
    private void checkLimitValidate(ExtendedDataEntity dataEntity) {
        DynamicObject contractBill = dataEntity.getDataEntity();
        String loanType = contractBill.getString("loantype");

        if (CfmContractBillHelper.mustUseCreditLimit(contractBill)) {
            if (LoanTypeEnum.isBanksLoan(loanType)) {
                DynamicObjectCollection entrys = contractBill.getDynamicObjectCollection("banksyndicate_entry");
                // Each syndicate row without a limit adds its own error, so three empty rows give
                // three identical messages.
                for (DynamicObject entry : entrys) {
                    DynamicObject creditlimit = entry.getDynamicObject("e_creditlimit");
                    if (EmptyUtil.isEmpty(creditlimit)) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("银团信息中的占用授信不能为空。", "LoanContractBillSubmitValidator_14", "tmc-cfm-business", new Object[0]));
                    }
                }
            } else {
                DynamicObject creditLimitDO = contractBill.getDynamicObject("creditlimit");
                if (EmptyUtil.isEmpty(creditLimitDO)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("授信合同不能为空。", "LoanContractBillSubmitValidator_02", "tmc-cfm-business", new Object[0]));
                }
            }
        }
        // The reverse rule applies outside financial leases when the product factory is absent or
        // its isloancommit is false. The header creditlimit must then be empty and, unless
        // synchronous draw is on, so must every syndicate row's e_creditlimit.
        DynamicObject productFactory = contractBill.getDynamicObject("productfactory");
        if (!LoanTypeEnum.isFinLease(loanType) && (EmptyUtil.isEmpty(productFactory) || !productFactory.getBoolean("isloancommit"))) {
            DynamicObject creditLimit = contractBill.getDynamicObject("creditlimit");
            if (EmptyUtil.isNoEmpty(creditLimit)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("融资模型为空或融资模型中的合同占用授信为否，合同授信字段不能有值。",
                        "LoanContractBillSubmitValidator_15", "tmc-cfm-business", new Object[0]));
            }

            boolean isSynDraw = contractBill.getBoolean("issyncdraw");
            if(!isSynDraw){
                DynamicObjectCollection bankCateEntrys = contractBill.getDynamicObjectCollection("banksyndicate_entry");
                // The set is built only to test whether any row carries a limit.
                Set<DynamicObject> entry = bankCateEntrys.stream().filter(o ->EmptyUtil.isNoEmpty(o.getDynamicObject("e_creditlimit"))).collect(Collectors.toSet());
                if (EmptyUtil.isNoEmpty(entry)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("融资模型为空或融资模型中的合同占用授信为否，银团信息中的占用授信字段不能有值。",
                           "LoanContractBillSubmitValidator_16", "tmc-cfm-business", new Object[0]));
                }
            }
        }
    }

    private void loanContractGuaranteeTip(ExtendedDataEntity dataEntity) {
        DynamicObject loanContract = dataEntity.getDataEntity();
        // The guarantee value is tested with contains, so it may hold several methods. Any of
        // ensure, mortgage or pledge triggers the check.
        String guarantee = loanContract.getString("guarantee");
        if (guarantee.contains(GuaranteeEnum.ENSURE.getValue()) || guarantee.contains(GuaranteeEnum.MORTGAGE.getValue())
                || guarantee.contains(GuaranteeEnum.PLEDGE.getValue())) {
            //合同关联的合同拼单中担保比例不为0的记录
            DynamicObjectCollection gcUseEntry = getGuaranteeUseFromDb(loanContract.getLong("id"));
            // Only saved rows with a non-zero gratio count. Example: two rows with ratio 0 leave
            // the list empty, as if no guarantee were recorded.
            List<DynamicObject> gcUseEntryList = gcUseEntry.stream().filter(o-> BigDecimal.ZERO.compareTo(o.getBigDecimal("gratio")) != 0).collect(Collectors.toList());
            String entityName = loanContract.getDynamicObjectType().getName();

            //未启用债务关联担保参数，或已有担保比例不为0的记录时，不需要校验
            if(!isRelateDebt(loanContract)) {
                return;
            }else {
                if(EmptyUtil.isNoEmpty(gcUseEntryList)){
                    return;
                }
            }
            // Lease contracts get a blocking error. The three listed entity types get only a
            // warning, and only when the form's entry_gcontract is empty. Other entity types get
            // nothing.
            if (StringUtils.equals(entityName, "fl_leasecontractbill") && EmptyUtil.isEmpty(gcUseEntryList)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("担保方式为保证、抵押、质押时，请先填写担保信息。", "LoanContractBillSubmitValidator_12", "tmc-cfm-business", new Object[0]));
            } else if(StringUtils.equals(entityName, "cfm_loancontractbill")
                    || StringUtils.equals(entityName,"cim_invest_contract")
                    || StringUtils.equals(entityName,"ifm_loancontractbill")){
                if(EmptyUtil.isEmpty(loanContract.getDynamicObjectCollection("entry_gcontract"))){
                    addWarningMessage(dataEntity, ResManager.loadKDString("参数债务必须关联担保为是，目前合同的担保信息为空，后续的提款环节需要选择带有担保合同的授信额度，请问是否继续？",
                            "LoanContractBillSubmitValidator_08", "tmc-cfm-business", new Object[0]));
                }
            }
        }
    }

    /**
     * Reads the guarantee-use rows whose gsrcbillid is this contract's id, returning only
     * gcontract, gsrcbillid and gratio.
     */
    private DynamicObjectCollection getGuaranteeUseFromDb(Long loanContractId){
        // An empty id, as on an unsaved bill, returns an empty collection without querying.
        if(EmptyUtil.isEmpty(loanContractId)){
            return new DynamicObjectCollection();
        }
        QFilter idFilter = new QFilter("gsrcbillid", "=", loanContractId);
        DynamicObjectCollection gcUseEntry = QueryServiceHelper.query("gm_guaranteeuse",
                String.join(",","gcontract","gsrcbillid","gratio"),
                new QFilter[]{idFilter});
        return gcUseEntry;
    }

    /**
     * Looks up the main-org property of the bill's entity type in metadata, then reads that org's
     * id to fetch the GM application's isrelatedebt boolean parameter for it.
     */
    private boolean isRelateDebt(DynamicObject bizBill) {
        return TmcParameterHelper.getAppBoolParameter(TmcAppEnum.GM.getId(),
                bizBill.getDynamicObject(EntityMetadataCache
                        .getDataEntityType(bizBill.getDataEntityType().getName()).getMainOrg()).getLong("id"), "isrelatedebt");
    }

    private void validateMustInput(ExtendedDataEntity dataEntity) {

        DynamicObject contractBill = dataEntity.getDataEntity();
        // Uses the bill's product factory or the helper's default. The same object is passed on to
        // validateByRepaymentWay.
        DynamicObject pfDO = DefaultProductFactoryHelper.getProductFactoryOrDefault(contractBill);

        // For a product that charges interest, both the settlement mode and the interest type are
        // required.
        if (pfDO.getBoolean("iscallint")) {
            if (EmptyUtil.isEmpty(contractBill.getString("settleintmode"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("结息方式不能为空。", "LoanContractBillSubmitValidator_05", "tmc-cfm-business", new Object[0]));
            }

            String interestType = contractBill.getString("interesttype");
            if (EmptyUtil.isEmpty(interestType)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("利率类型不能为空。", "LoanContractBillSubmitValidator_7", "tmc-cfm-business", new Object[0]));
            }
        }

        validateByRepaymentWay(dataEntity, pfDO);
    }

    private void validateByRepaymentWay(ExtendedDataEntity dataEntity, DynamicObject pfDO) {
        DynamicObject contractBill = dataEntity.getDataEntity();
        // Looks up the message resource again by datasource, as validate does.
        AbstractBizResource bizResource = new BizResourceFactory()
                .getBizResource(contractBill.getString("datasource"));

        String repaymentWay = contractBill.getString("repaymentway");
        // Runs when there is no product factory or it charges interest, so only a non-interest
        // product skips this check.
        if(EmptyUtil.isEmpty(pfDO) || pfDO.getBoolean("iscallint")){
            //不计息的，不需要校验
            //有利率且为指定的还款方式时，结息方式为 gdpljx 的，结息计划必填。
            BigDecimal interestRate = contractBill.getBigDecimal("interestrate");
            // The interest settlement plan is required only when all three hold: an interest rate
            // is present, isZdyhk accepts the repayment way, and the settlement mode is gdpljx.
            if(EmptyUtil.isNoEmpty(interestRate) && RepaymentWayEnum.isZdyhk(repaymentWay)){

                DynamicObject settleIntPlan = contractBill.getDynamicObject("interestsettledplan");
                String settleMode = contractBill.getString("settleintmode");
                if(SettleIntModeEnum.gdpljx.getValue().equals(settleMode) && EmptyUtil.isEmpty(settleIntPlan)){
                    addErrorMessage(dataEntity, bizResource.getInterestSettledPlanNotNull());
                }
            }
        }

        // The stage plan is required for the debx, debj and dbdx repayment ways, whether or not
        // interest is charged.
        List<String> repayWays = Lists.newArrayList(RepaymentWayEnum.debx.getValue(),
                RepaymentWayEnum.debj.getValue(),RepaymentWayEnum.dbdx.getValue());
        if (repayWays.contains(repaymentWay) && EmptyUtil.isEmpty(contractBill.getDynamicObject("stageplan"))) {
            addErrorMessage(dataEntity, bizResource.getStagePlanNotNull());
        }
    }

    private void validateCreditorDebtor(ExtendedDataEntity dataEntity, DynamicObject contractBill, AbstractBizResource bizResource) {
        // Investment contracts check the debtor side, loan contracts check the creditor side, and
        // other entity types are not checked here.
        String entityName = contractBill.getDynamicObjectType().getName();
        if ("cim_invest_contract".equals(entityName)) {
            String debtorName = contractBill.getString("textdebtor");
            if(EmptyUtil.isEmpty(contractBill.getString("textdebtor"))){
                addErrorMessage(dataEntity, bizResource.getLoanFundOrgNotNull());
            }else {
                // Unless the type is OTHER, the typed name must equal the name of the base-data
                // record that the debtor id points to. The record is loaded from the form the type
                // maps to. The type value, upper-cased, must name a CreditorTypeEnum constant, or
                // valueOf throws IllegalArgumentException.
                String creditorType = contractBill.getString("debtortype");
                if(!CreditorTypeEnum.OTHER.getValue().equals(creditorType)){
                    Long debtorId = contractBill.getLong("debtor");

                    String bdTypeEntity = CreditorTypeEnum.valueOf(creditorType.toUpperCase()).getFormId();
                    DynamicObject baseDO = TmcDataServiceHelper.loadSingle(debtorId, bdTypeEntity);
                    String bdName = baseDO.getString("name");
                    // equals is exact, so case and spacing count. Example: "ABC Bank " against
                    // "ABC Bank" fails.
                    if(!debtorName.equals(bdName)){
                        addErrorMessage(dataEntity,ResManager.loadKDString("借款人数据有误，请重新填写借款人。", "LoanContractBillSubmitValidator_04", "tmc-cfm-business", new Object[0]));
                    }
                }
            }

            // The loaner account bank is required for investment contracts whatever the debtor
            // result.
            DynamicObject loanerAcctBank = contractBill.getDynamicObject("loaneracctbank");
            if(EmptyUtil.isEmpty(loanerAcctBank)){
                addErrorMessage(dataEntity, bizResource.getContractLoanerAcctBankNotNull());
            }

        } else if ("cfm_loancontractbill".equals(entityName)) {

            // Syndicated loans skip this header creditor check.
            if(!LoanTypeEnum.isBanksLoan(contractBill.getString("loantype"))){
                String creditorName = contractBill.getString("textcreditor");
                if(EmptyUtil.isEmpty(contractBill.getString("textcreditor"))){
                    addErrorMessage(dataEntity, bizResource.getCreditorCanNotNull());
                }else {
                    String creditorType = contractBill.getString("creditortype");
                    if(!CreditorTypeEnum.OTHER.getValue().equals(creditorType)){
                        Long creditorId = contractBill.getLong("creditor");

                        String bdTypeEntity = CreditorTypeEnum.valueOf(creditorType.toUpperCase()).getFormId();
                        // Loads only the name field of the creditor record for the comparison.
                        DynamicObject baseDO = TmcDataServiceHelper.loadSingle(creditorId, bdTypeEntity, "name");
                        String bdName = baseDO.getString("name");
                        if(!creditorName.equals(bdName)){
                            addErrorMessage(dataEntity,ResManager.loadKDString("债权人数据有误，请重新填写债权人。", "LoanContractBillSubmitValidator_03", "tmc-cfm-business", new Object[0]));
                        }
                    }
                }
            }

            DynamicObject accountBank = contractBill.getDynamicObject("accountbank");
            String loantype = contractBill.getString("loantype");
            boolean isSyncDraw = contractBill.getBoolean("issyncdraw");
            // The account bank may be empty only for a bank loan without synchronous draw.
            // Example: a bank loan with sync off passes while empty; the same loan with sync on
            // fails; any other loan type always needs it.
            if(EmptyUtil.isEmpty(accountBank) && (!LoanTypeEnum.isBankLoan(loantype) || isSyncDraw)){
                addErrorMessage(dataEntity,bizResource.getContractAcctBankNotNull());
            }
        }
    }

    @Override
    protected String getOpVatidateName() {
        // Reports submit as this validator's operation name.
        return "submit";
    }

    /**
     * 校验同步提款的提款信息
     * @param dataEntity
     */
    private void validateSyncDrawInfo(ExtendedDataEntity dataEntity ) {
        DynamicObject loanContract = dataEntity.getDataEntity();

        AbstractBizResource bizResource = new BizResourceFactory()
                .getBizResource(loanContract.getString("datasource"));

        String entityName = loanContract.getDynamicObjectType().getName();
        // Applies only to the three listed entity types, and only when synchronous draw is on.
        if (!"cfm_loancontractbill".equals(entityName) && !"cim_invest_contract".equals(entityName) && !"fl_leasecontractbill".equals(entityName)){
            return;
        }
        boolean isSyncDraw = loanContract.getBoolean("issyncdraw");
        if(!isSyncDraw){
            return;
        }
        BigDecimal amount = loanContract.getBigDecimal("amount");
        BigDecimal syncDrawAmount = loanContract.getBigDecimal("syncdrawamount");
        // 提款金额必须大于0
        if(syncDrawAmount.compareTo(BigDecimal.ZERO) <= 0){
            addErrorMessage(dataEntity,  bizResource.getDrawAmtLessThanZero());
        }
        //提款金额不能超过合同金额
        if(syncDrawAmount.compareTo(amount) > 0){
            addErrorMessage(dataEntity,  bizResource.getDrawAmtLargeThanAmt());
        }
        String loanType = loanContract.getString("loantype");

        if(LoanTypeEnum.isBanksLoan(loanType)){
            DynamicObjectCollection bankCateEntrys = loanContract.getDynamicObjectCollection("banksyndicate_entry");
            //提款金额必须等于银团提款金额合计
            BigDecimal totalLoanAmount = bankCateEntrys.stream().map(o -> o.getBigDecimal("e_loanamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
            if(syncDrawAmount.compareTo(totalLoanAmount) != 0){
                addErrorMessage(dataEntity,  bizResource.getDrawAmtNotEqLoanAmt());
            }
            //银团各行的提款金额不能超过其份额金额
            for (int i = 0; i < bankCateEntrys.size(); i++) {
                DynamicObject bankCateEntry = bankCateEntrys.get(i);
                BigDecimal shareAmount = bankCateEntry.getBigDecimal("e_shareamount");
                BigDecimal loanAmount = bankCateEntry.getBigDecimal("e_loanamount");
                if(loanAmount.compareTo(shareAmount) > 0){
                    // The message takes the 1-based row number, so the first row, i = 0, is
                    // reported as 1.
                    addErrorMessage(dataEntity,String.format(bizResource.getDrawAmtNotlargeConamt(), i+1));
                }
            }
        }

        Date expireDate = loanContract.getDate("expiredate");
        // 提款日期
        Date syncDrawDate = loanContract.getDate("syncdrawdate");

        Date startDate = loanContract.getDate("startdate");
        Date startIntDate =  loanContract.getDate("startintdate");
        //到期日不能早于起息日
        if(EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isNoEmpty(startIntDate) && expireDate.before(startIntDate)){
            addErrorMessage(dataEntity,  bizResource.getStartInstDateLessThanEndDate());
        }
        //提款日期不能早于合同的起始日期
        if(EmptyUtil.isNoEmpty(syncDrawDate) && EmptyUtil.isNoEmpty(startDate) && syncDrawDate.before(startDate)){
            addErrorMessage(dataEntity,  bizResource.getDrawDateLessThanStartDate());
        }
        //偿还金额不能超过提款金额
        BigDecimal fixedRepayAmount = loanContract.getBigDecimal("fixedrepayamount");
        // A fixed repayment amount, when given, may not exceed the draw amount.
        if(EmptyUtil.isNoEmpty(fixedRepayAmount) && fixedRepayAmount.compareTo(syncDrawAmount) > 0){
            addErrorMessage(dataEntity,  bizResource.getPayAmtLargeThanDrawAmt());
        }

        DynamicObject creditLimit = loanContract.getDynamicObject("synccreditlimit");
        // Only checks that the contract's guarantee entry is not empty when the synchronous credit
        // limit has guarantee-use records. It does not match individual contracts the way
        // checkLimitGuaranteeUseValidate does.
        if(EmptyUtil.isNoEmpty(creditLimit)){
            //占用授信有担保使用记录且合同拼单页签为空时报错
            DynamicObjectCollection guaranteeUseBills = GuaranteeUseHelper.getGuaranteeUseBills(Long.valueOf(creditLimit.getLong("id")));
            if(EmptyUtil.isNoEmpty(guaranteeUseBills) && EmptyUtil.isEmpty(loanContract.getDynamicObjectCollection("entry_gcontract"))){
                addErrorMessage(dataEntity,  bizResource.checkGuaranteeEntry());
            }
        }

    }

}

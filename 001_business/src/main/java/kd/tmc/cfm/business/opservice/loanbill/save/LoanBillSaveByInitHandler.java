/*
 * Turns an opening-balance ("initial entry") loan record into a saved, already-audited loan bill,
 * filling it from string values carried in the save parameter's operation variable map. Before the
 * main save, it rebuilds the fee rows. During the save, it copies dates, amounts, rates, bond data
 * and repayment plans onto each bill, stamps the bill number onto the fee rows, and records
 * guarantee usage. Before commit, it pushes a repayment bill and an interest bill through platform
 * operations, then reloads each bill from the database to set its interest-end date. One operation
 * variable map is shared by every bill in the batch, so all bills receive the same values, and the
 * before-commit steps must run in the order shown.
 */
package kd.tmc.cfm.business.opservice.loanbill.save;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.tmc.cfm.common.bean.RepayPlanBean;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.enums.SlBankRoleEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.opservice.common.chain.AbstractBusinessBatchHandler;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.helper.CodeRuleHelper;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseBean;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 贷款单期初录入保存处理
 */
public class LoanBillSaveByInitHandler extends AbstractBusinessBatchHandler {
    /**
     * Runs before doProcess, so the fee rows are built while billno may still be empty; doProcess
     * fills that number in afterwards.
     */
    @Override
    public void doBeforeProcess(DynamicObject[] bizBills, BusinessHandleParam param) {
        dealInitLoanFeeEntry(bizBills, (LoanBillSaveParam) param.getInParam());
    }

    /**
     * doByInitOnProcess must run first because it assigns billno and the audit fields. Fee rows
     * and guarantee usage both read billno, so they have to follow it.
     */
    @Override
    public void doProcess(DynamicObject[] bizBills, BusinessHandleParam param) {
        doByInitOnProcess(bizBills,(LoanBillSaveParam) param.getInParam());
        // Fee rows were built before billno was set, so their loan bill number is filled in here.
        if (EmptyUtil.isNoEmpty(((LoanBillSaveParam) param.getInParam()).getOperationVariable().get("loanFeeEntrySeriStr"))) {
            for (DynamicObject loanBill : bizBills) {
                for (DynamicObject feeDetail : loanBill.getDynamicObjectCollection("feedetail")) {
                    feeDetail.set("loanbillno", loanBill.getString("billno"));
                }
            }
        }
        dealInitGmSubEntry(bizBills,(LoanBillSaveParam) param.getInParam());
    }

    /**
     * Creates the follow-up repayment and interest bills only at commit time, after the loan bill
     * fields set in doProcess are in place.
     */
    @Override
    public void doBeforeCommit(DynamicObject[] bizBills, BusinessHandleParam param) {
        doByInitOnBeforeCommit(bizBills, (LoanBillSaveParam) param.getInParam());
    }

    /**
     * Gates all three phases, so none of the other methods here run unless the save parameter
     * reports an initial-entry save.
     */
    @Override
    public boolean doFilter(DynamicObject[] bizBills,BusinessHandleParam param) {
        //只有走期初录入时，才需要处理
        return ((LoanBillSaveParam)param.getInParam()).isByInit();
    }

    /**
     * Replaces each bill's "feedetail" rows with rows decoded from the serialized initial-entry
     * fee rows, renaming every "lfee…" field to its "fee…" counterpart.
     */
    private void dealInitLoanFeeEntry(DynamicObject[] loanBills, LoanBillSaveParam saveParam) {
        Map<String, String> operationVariable = saveParam.getOperationVariable();

        // With no serialized fee data, the existing fee rows are left untouched rather than
        // cleared.
        String loanFeeEntrySeriStr = operationVariable.get("loanFeeEntrySeriStr");
        if(EmptyUtil.isEmpty(loanFeeEntrySeriStr)){
            return;
        }
        // The row type is read from the metadata path cfm_initbill > loanentry > loan_feedetail,
        // because the serialized string was produced from that entity's rows.
        DynamicObjectType feeEnrtyType = ((DynamicCollectionProperty) ((DynamicCollectionProperty)EntityMetadataCache.getDataEntityType("cfm_initbill")
                .getProperty("loanentry")).getDynamicCollectionItemPropertyType().getProperty("loan_feedetail")).getDynamicCollectionItemPropertyType();

        for (DynamicObject loanBill : loanBills){
            // The string is decoded again for every bill, so each bill gets its own row objects
            // instead of sharing one decoded array.
            Object[] loanFeeEntry = DynamicObjectSerializeUtil.deserialize(loanFeeEntrySeriStr, feeEnrtyType);
            DynamicObjectCollection feeDetails = loanBill.getDynamicObjectCollection("feedetail");
            // Existing rows are cleared first, so saving again rebuilds the list instead of
            // appending duplicates; seq restarts at 1 for each bill.
            feeDetails.clear();
            int seq = 1;
            for (Object initLBObj : loanFeeEntry) {
                DynamicObject feeDetail = feeDetails.addNew();
                feeDetail.set("seq", seq++);
                DynamicObject initLB = (DynamicObject) initLBObj;
                feeDetail.set("loanbillno", loanBill.getString("billno"));
                feeDetail.set("feescheme",initLB.get("lfeescheme"));
                feeDetail.set("feetype",initLB.get("lfeetype"));
                feeDetail.set("feepaydate",initLB.get("lfeepaydate"));
                feeDetail.set("feecurrency",initLB.get("lfeecurrency"));
                feeDetail.set("feeamt",initLB.get("lfeeamt"));
                feeDetail.set("feerate",initLB.get("lfeerate"));
                feeDetail.set("feesettletype",initLB.get("lfeesettletype"));
                feeDetail.set("feeacctbank",initLB.get("lfeeacctbank"));
                feeDetail.set("feeoppunittype",initLB.get("lfeeoppunittype"));
                feeDetail.set("feeoppunit",initLB.get("lfeeoppunit"));
                feeDetail.set("feeoppunittext",initLB.get("lfeeoppunittext"));
                feeDetail.set("feeoppacctbank",initLB.get("lfeeoppacctbank"));
                feeDetail.set("feeoppbebank",initLB.get("lfeeoppbebank"));
                // Every rebuilt fee row is marked settled with "1" whatever the source row held,
                // since opening-balance fees are already past.
                feeDetail.set("feeissettle","1");
                feeDetail.set("feesource",initLB.get("lfeesource"));
                feeDetail.set("feeremark",initLB.get("lfeeremark"));
                feeDetail.set("excrate",initLB.get("lexcrate"));
            }
        }
    }

    /**
     * 初始化录入通过时处理的特有数据
     * @param dataEntities
     * @param saveParam
     */
    private void doByInitOnProcess(DynamicObject[] dataEntities, LoanBillSaveParam saveParam) {
        // The same map feeds every bill in the array, so in a batch each bill receives identical
        // dates, amounts and references.
        Map<String, String> operationVariable = saveParam.getOperationVariable();
        for (DynamicObject loan : dataEntities) {
            //数据来源
            String dataSource = operationVariable.get("datasource");
            loan.set("datasource", dataSource);
            //结算中心状态
            if (DataSourceEnum.IFM.getValue().equals(dataSource)){
                // Only bills whose data source is IFM get a settlement-centre status, and that
                // status is always ACCEPT.
                loan.set("settlestatus", SettleCenterStatusEnum.ACCEPT.getValue());
            }
            // The resource object is used only to supply the error text when bill-number
            // generation fails further down.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
            //审核相关信息
            loan.set("billstatus", BillStatusEnum.AUDIT.getValue());
            // The bill is stamped as audited by the current user right at save time, so an
            // initial-entry bill skips the usual approval flow.
            loan.set("auditor", RequestContext.get().getUserId());
            loan.set("auditdate", DateUtils.getCurrentTime());
            String loanId = operationVariable.get("loanbillid");

            //识来源期初录入的表单ID
            if (!EmptyUtil.isEmpty(loanId) && !"0".equals(loanId)) {
                // A non-empty id other than "0" makes the saved bill reuse the id supplied by the
                // initial-entry form, so saving again targets the same record.
                loan.set("id", Long.valueOf(loanId));
            }
            //提款金额
            BigDecimal drawamount = getBigDecimalPro(operationVariable, "drawamount");
            // getBigDecimalPro builds the amount from the raw string, so "drawamount" must be
            // present and numeric, or the BigDecimal constructor throws.
            loan.set("drawamount", drawamount);

            //换算汇率
            loan.set("convertrate",BigDecimal.ONE);
            // The conversion rate is fixed at 1, so the converted amount equals the draw amount.
            // setEntryShareAmount, which follows, reads drawamount and therefore must stay after
            // this line.
            loan.set("convertdrawamt",drawamount);

            //银团份额按提款比例重新计算
            setEntryShareAmount(loan);

            //业务日期、开始计息日期（起息日）、收款日期
            loan.set("bizdate", getDatePro(operationVariable, "loaddate"));
            // Date keys are parsed as yyyyMMdd; an empty or missing key leaves the field null.
            loan.set("startintdate", getDatePro(operationVariable, "startinstdate"));
            loan.set("receivedate", getDatePro(operationVariable, "receivedate"));
            //到期日期
            loan.set("expiredate", getDatePro(operationVariable, "expiredate"));
            //贷款期限
            loan.set("term", operationVariable.get("loanterm"));
            //放款账户
            DynamicObject accountBankObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(operationVariable.get("loadacctbank")), "bd_accountbanks", "id");
            // The account bank is loaded by id with only its "id" field, so "loadacctbank" must
            // hold a numeric id string, or Long.valueOf throws.
            loan.set("accountbank", accountBankObj);
            //已还款金额
            BigDecimal repayAmount = getBigDecimalPro(operationVariable, "repayamount");
            // repayamount is set here before setCreditLimit runs, because that method decides
            // whether to confirm credit based on this field.
            loan.set("repayamount", repayAmount);
            //已付息金额
            loan.set("payinterestamount", getBigDecimalPro(operationVariable, "payinterestamount"));
            //截至上次计息日期
            loan.set("endpreinstdate", getDatePro(operationVariable, "endpreinstdate"));
            // The same parsed date is kept twice, so initendpreinstdate preserves the entered
            // value; saveLoanbill may later move both forward together.
            loan.set("initendpreinstdate", getDatePro(operationVariable, "endpreinstdate"));
            //到期日期(展期标志)
            loan.set("renewalexpiredate", getDatePro(operationVariable, "loanexpiredate"));
            //汇率调整日期
            loan.set("exrateadjustdate", getDatePro(operationVariable, "extrateajustdate"));
            //逾期标识
            loan.set("overduedate", 0);
            //期初录入标识
            loan.set("isinit", "1");
            //份额确认-状态:已确认
            loan.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());
            //提款类情形:已提款
            loan.set("drawtype", DrawTypeEnum.DRAWED.getValue());
            //共用额度
            boolean isUnify = Boolean.parseBoolean(operationVariable.get("isunifyloanreturn"));
            // One flag drives both the unified loan-return field and the unified-credit field, so
            // the two always match on an initial-entry bill.
            loan.set("isunifyloanreturn", isUnify);
            loan.set("isunifycredit", isUnify);
            //未还款金额
            loan.set("notrepayamount", drawamount.subtract(repayAmount));

            //单据编号
            String loanNo = operationVariable.get("loanbillno");
            // A bill number supplied by the form wins. Otherwise an existing billno is kept, and
            // only a blank one is generated from the coding rule.
            if (!EmptyUtil.isEmpty(loanNo)) {
                loan.set("billno", loanNo);
            } else {
                if (StringUtils.isEmpty(loan.getString("billno"))) {
                    // The number is generated against the entity picked by getLoanEntityName and
                    // the bill's org id, so "org" must already be set on the bill.
                    String codeNumber = CodeRuleHelper.generateNumber(getLoanEntityName(loan), loan, loan.getDynamicObject("org").getPkValue().toString(), "");
                    // An empty generated number stops the whole save with a business exception
                    // instead of saving a bill without a number.
                    if (StringUtils.isEmpty(codeNumber))
                        throw new KDBizException(bizResource.getInbEndinitNolbill());
                    loan.set("billno", codeNumber);
                }
            }

            //授信额度(占用完毕)
            setCreditLimit(loan, operationVariable);

            //利率类型
            if (InterestTypeEnum.FLOAT.getValue().equals(loan.getString("interesttype"))) {
                //浮动利率
                loan.set("rateadjuststyle", operationVariable.get("loanrateadjuststyle"));
                // The rate type tested here is the one already on the bill. For bond bills, the
                // bond block below may overwrite interesttype and apply the floating fields again.
                loan.set("ratesign", operationVariable.get("loanratesign"));
                //利率基点（利率浮点）
                loan.set("ratefloatpoint", getBigDecimalPro(operationVariable, "loanratefloatpoint"));
                // Cycle-specific fields (adjust date, cycle type, cycle) are set only when the
                // adjust style is CYCLE; other styles leave them as they were.
                if (RateAdjustStyleEnum.CYCLE.getValue().equals(loan.getString("rateadjuststyle"))) {
                    //周期调整参数
                    //利率调整日
                    loan.set("rateadjustdate", getDatePro(operationVariable, "loanrateadjustdate"));
                    //利率调整周期类型
                    loan.set("rateadjustcycletype", operationVariable.get("loanrateadjusttype"));
                    //利率调整周期
                    loan.set("rateadjustcycle", operationVariable.get("loanrateadjustcycle"));
                }
            } else {
                //固定利率
                loan.set("loanrate", getBigDecimalPro(operationVariable, "loanrate"));
                // A fixed-rate bill gets the same value as both its current rate and its starting
                // rate.
                loan.set("startloanrate", getBigDecimalPro(operationVariable, "loanrate"));
            }

            //债券信息特殊处理
            if ("true".equals(operationVariable.get("bondbyInit"))) {
                //主承销商分录
                dealInitUnderWriterEntryInfo(operationVariable,loan);
                //投资者明细分录
                dealInitInvestorEntryInfo(operationVariable,loan);
                //合同号
                loan.set("contractno", operationVariable.get("loan_contractno"));
                //合同名称
                loan.set("contractname", operationVariable.get("loan_contractname"));
                //债券简称
                loan.set("shortname", operationVariable.get("loan_shortname"));
                //发行价
                loan.set("publishprice", getBigDecimalPro(operationVariable, "publishprice"));
                //票面总金额
                loan.set("ticketamt", getBigDecimalPro(operationVariable, "ticketamt"));
                //利率类型
                loan.set("interesttype", operationVariable.get("loan_interesttype"));
                //还本方式
                loan.set("repaymentway", operationVariable.get("loan_repaymentway"));
                //付息方式
                loan.set("settleintmode", operationVariable.get("loan_settleintmode"));
                //日期计算基准
                loan.set("basis", operationVariable.get("loan_basis"));
                //分期还款方案
                Long stagePlanId = Long.valueOf(operationVariable.get("loan_stageplan"));
                // Each bond reference id is parsed with Long.valueOf, so its key must be present
                // and numeric. The reference is loaded (id only) only when EmptyUtil treats the id
                // as non-empty.
                if(EmptyUtil.isNoEmpty(stagePlanId)){
                    loan.set("stageplan", BusinessDataServiceHelper.loadSingle(stagePlanId, "cfm_repayagingcheme", "id"));
                }
                //结息方案
                Long interestPlanId = Long.valueOf(operationVariable.get("loan_interestsettledplan"));
                if(EmptyUtil.isNoEmpty(interestPlanId)){
                    loan.set("interestsettledplan", BusinessDataServiceHelper.loadSingle(interestPlanId, "cfm_inscheme", "id"));
                }
                //评级机构
                Long ratingAgencyId = Long.valueOf(operationVariable.get("loan_ratingagency"));
                if(EmptyUtil.isNoEmpty(ratingAgencyId)){
                    loan.set("ratingagency", BusinessDataServiceHelper.loadSingle(ratingAgencyId, "tbd_ratingagency", "id"));
                }
                //主体评级
                loan.set("ratingscale", operationVariable.get("loan_ratingscale"));
                //债项评级
                loan.set("debtratingscale", operationVariable.get("loan_debtratingscale"));
                //托管机构
                Long custodianFinorgId = Long.valueOf(operationVariable.get("loan_custodianfinorg"));
                if(EmptyUtil.isNoEmpty(custodianFinorgId)) {
                    loan.set("custodianfinorg", BusinessDataServiceHelper.loadSingle(custodianFinorgId, "bd_finorginfo", "id"));
                }
                //资金用途
                Long loanUseId = Long.valueOf(operationVariable.get("loan_use"));
                if(EmptyUtil.isNoEmpty(loanUseId)){
                    loan.set("loanuse", BusinessDataServiceHelper.loadSingle(loanUseId, "cas_fundflowitem", "id"));
                }
                //承销方式
                loan.set("underwritemethod", operationVariable.get("loan_underwritemethod"));
                //占用债券额度
                String bondLimit = operationVariable.get("occupybondlimit");
                // The emptiness test is made on the parsed Long, while the load itself is done
                // with the original string id.
                if (!EmptyUtil.isEmpty(Long.valueOf(bondLimit))) {
                    loan.set("occupybondlimit", BusinessDataServiceHelper.loadSingle(bondLimit, "bdim_bond_limit", "id"));
                }
                //浮动利率
                if (InterestTypeEnum.FLOAT.getValue().equals(loan.getString("interesttype"))) {
                    // This float check reads interesttype as just replaced from
                    // "loan_interesttype", so the bond's own rate type decides whether a reference
                    // rate and the float fields are set.
                    Long referenceRateId = Long.valueOf(operationVariable.get("loan_referencerate"));
                    if(EmptyUtil.isNoEmpty(referenceRateId)){
                        loan.set("referencerate", BusinessDataServiceHelper.loadSingle(referenceRateId, "tbd_referrate", "id"));
                    }
                    //利率调整方式
                    loan.set("rateadjuststyle", operationVariable.get("loanrateadjuststyle"));
                    //利率符号
                    loan.set("ratesign", operationVariable.get("loanratesign"));
                    //利率浮点
                    loan.set("ratefloatpoint", getBigDecimalPro(operationVariable, "loanratefloatpoint"));
                    if (RateAdjustStyleEnum.CYCLE.getValue().equals(loan.getString("rateadjuststyle"))) {
                        //周期调整参数
                        //利率调整日
                        loan.set("rateadjustdate", getDatePro(operationVariable, "loanrateadjustdate"));
                        //利率调整周期类型
                        loan.set("rateadjustcycletype", operationVariable.get("loanrateadjusttype"));
                        //利率调整周期
                        loan.set("rateadjustcycle", operationVariable.get("loanrateadjustcycle"));
                    }
                }
            }

            //还款计划
            String plansJson = operationVariable.get("repaysubentry");
            if (EmptyUtil.isNoEmpty(plansJson)){
                // The repayment plan JSON is decoded into RepayPlanBean objects, and each one
                // becomes a row appended to repayplan_entry; existing rows are not cleared.
                List<RepayPlanBean> planList = SerializationUtils.fromJsonStringToList(plansJson, RepayPlanBean.class);
                DynamicObjectCollection plans = loan.getDynamicObjectCollection("repayplan_entry");
                for (RepayPlanBean plan : planList){
                    DynamicObject p = plans.addNew();
                    p.set("exrepaymentdate", plan.getExrepaymentdate());
                    p.set("exdrawamount", plan.getExdrawamount());
                    // The unpaid amount of each plan row starts equal to its planned amount,
                    // because no repayment has yet been matched to that row.
                    p.set("enotrepayamount", plan.getExdrawamount());
                    p.set("repaymentdesc", plan.getRepaymentdesc());
                    p.set("repaymentmodifier", RequestContext.get().getUserId());
                    p.set("repaymentmodifytime", DateUtils.getCurrentTime());
                }
            }

        }
    }

    //初始化承销商分录 (强制赋值)
    private void dealInitUnderWriterEntryInfo(Map<String, String> operationVariable, DynamicObject loanBill) {
        // Bond bills only: the lead-underwriter rows are rebuilt from the serialized rows of
        // cfm_initbill_bond, and nothing changes when no serialized data is given.
        String loanUnderWriterEntrySeriStr = operationVariable.get("loanUnderWriterEntrySeriStr");
        if(EmptyUtil.isEmpty(loanUnderWriterEntrySeriStr)){
            return;
        }
        DynamicObjectType underWriterEnrtyType = ((DynamicCollectionProperty)((DynamicCollectionProperty)EntityMetadataCache.getDataEntityType("cfm_initbill_bond")
                .getProperty("loanentry")).getDynamicCollectionItemPropertyType().getProperty("underwriter_entry")).getDynamicCollectionItemPropertyType();
        Object[] underWriterInitEnrtys = DynamicObjectSerializeUtil.deserialize(loanUnderWriterEntrySeriStr, underWriterEnrtyType);
        DynamicObjectCollection underWriterEnrtys = loanBill.getDynamicObjectCollection("underwriter_entry");
        // Clearing before adding makes the rows a full replacement of what the form sent, with seq
        // numbered from 1.
        underWriterEnrtys.clear();
        int seq = 1;
        for (Object initUWEntryObj : underWriterInitEnrtys) {
            DynamicObject underWriterEnrty = underWriterEnrtys.addNew();
            underWriterEnrty.set("seq", seq++);
            DynamicObject initUWEntry = (DynamicObject) initUWEntryObj;
            underWriterEnrty.set("e_underwritertype", initUWEntry.get("e_underwritertype"));
            underWriterEnrty.set("e_isbookrunner", initUWEntry.get("e_isbookrunner"));
            underWriterEnrty.set("e_underwriter", initUWEntry.get("e_underwriter"));
            underWriterEnrty.set("e_underwriteratio", initUWEntry.get("e_underwriteratio"));
            underWriterEnrty.set("e_underwriteamount", initUWEntry.get("e_underwriteamount"));
        }
    }

    //初始化投资者明细分录 (强制赋值)
    private void dealInitInvestorEntryInfo(Map<String, String> operationVariable, DynamicObject loanBill) {
        // Rebuilds the investor detail rows from the serialized cfm_initbill_bond investor rows,
        // replacing any existing rows.
        String loaninvestorEntrySeriStr = operationVariable.get("loaninvestorEntrySeriStr");
        if(EmptyUtil.isEmpty(loaninvestorEntrySeriStr)){
            return;
        }
        DynamicObjectType investorEnrtyType = ((DynamicCollectionProperty)((DynamicCollectionProperty)EntityMetadataCache.getDataEntityType("cfm_initbill_bond")
                .getProperty("loanentry")).getDynamicCollectionItemPropertyType().getProperty("investor_entry")).getDynamicCollectionItemPropertyType();
        Object[] investorInitEnrtys = DynamicObjectSerializeUtil.deserialize(loaninvestorEntrySeriStr, investorEnrtyType);
        DynamicObjectCollection investorEnrtys = loanBill.getDynamicObjectCollection("investor_entry");
        investorEnrtys.clear();
        int seq = 1;
        for (Object investorInitEnrty : investorInitEnrtys) {
            DynamicObject investorEnrty = investorEnrtys.addNew();
            investorEnrty.set("seq", seq++);
            DynamicObject initinvestorEntry = (DynamicObject) investorInitEnrty;
            // When the source row carries an investor entry id, that id is given to the new row,
            // so the saved row keeps its earlier identity instead of getting a new one.
            Long investorEntryId = initinvestorEntry.getLong("e_investorentryid");
            if (EmptyUtil.isNoEmpty(investorEntryId)){
                investorEnrty.set("id", investorEntryId);
            }
            investorEnrty.set("e_investortype", initinvestorEntry.get("e_investortype"));
            investorEnrty.set("e_investorname", initinvestorEntry.get("e_investorname"));
            investorEnrty.set("e_investamount", initinvestorEntry.get("e_investamount"));
            investorEnrty.set("e_investorid", initinvestorEntry.get("e_investorid"));
            // The credit fields come from the source's "e_vr…" fields (limit, currency, amount)
            // and are stored under the loan bill's "e_credit…" names.
            investorEnrty.set("e_creditlimit", initinvestorEntry.get("e_vrcreditlimit"));
            investorEnrty.set("e_creditcurrency", initinvestorEntry.get("e_vrcreditcurrency"));
            investorEnrty.set("e_creditamt", initinvestorEntry.get("e_vrcreditamt"));
            investorEnrty.set("e_isselfsubscribe", initinvestorEntry.get("e_isselfsubscribe"));
            investorEnrty.set("e_buybackedamt", initinvestorEntry.get("e_buybackedamt"));
            investorEnrty.set("describe", initinvestorEntry.get("describe"));
            investorEnrty.set("e_avalinvestamt",initinvestorEntry.get("e_avalinvestamt"));
        }
    }

    //授信额度(占用完毕)
    private void setCreditLimit(DynamicObject loan, Map<String, String> operationVariable) {
        // Only a non-empty credit limit id other than "0" is linked. The limit is loaded fully,
        // because its currency is also copied onto the bill.
        String creditlimit = operationVariable.get("creditlimit");
        if (!EmptyUtil.isEmpty(creditlimit) && !"0".equals(creditlimit)) {
            DynamicObject creditlimitDy = TmcDataServiceHelper.loadSingle(Long.valueOf(creditlimit), "cfm_creditlimit");
            loan.set("creditlimit", creditlimitDy);
            loan.set("creditlimitcurrency", creditlimitDy.getDynamicObject("currency"));
            //已还款金额为空时，期初默认占用额度并确认
            if(EmptyUtil.isEmpty(loan.getBigDecimal("repayamount"))){
                CreditLimitServiceHelper.confirmCreditLimit(loan, null, false, loan.getDate("bizdate"));
            }
        }
    }

    //银团 份额分摊
    private void setEntryShareAmount(DynamicObject loan) {
        // For syndicated loans, rescales each bank's share on this bill to match the drawn amount,
        // then spreads the rounding difference over the banks. Other loan types are left
        // unchanged.
        DynamicObject srcBill = loan.getDynamicObject("loancontractbill");
        //银团
        if (BizTypeEnum.SL.getValue().equals(srcBill.get("loantype"))){
            // The contract is reloaded with its amount, currency and syndicate rows, because the
            // reference on the loan bill may not carry those fields.
            srcBill = BusinessDataServiceHelper.loadSingle(srcBill.getPkValue(), "cfm_loancontractbill", "amount,currency,banksyndicate_entry.e_bank,banksyndicate_entry.e_shareamount,banksyndicate_entry.e_bankrole,banksyndicate_entry.e_contractamount");
            BigDecimal amount = srcBill.getBigDecimal("amount");
            // ratio = drawamount / contract amount at 18 decimals. Example: drawing 500 against a
            // 1000 contract gives 0.5, and a bank share of 333.33 becomes 166.665, rounded to
            // 166.67 at 2-digit precision.
            BigDecimal drawAmount = loan.getBigDecimal("drawamount");
            //计算出比例
            BigDecimal ratio = drawAmount.divide(amount, 18, BigDecimal.ROUND_HALF_UP);
            DynamicObjectCollection loanBillEntrys = loan.getDynamicObjectCollection("banksyndicate_entry");
            Map<Long, DynamicObject> srcEntryMap = srcBill.getDynamicObjectCollection("banksyndicate_entry").stream()
                    .collect(Collectors.toMap(entry->entry.getDynamicObject("e_bank").getLong("id"), entry->entry));
            // The rounding scale comes from the contract currency's amount precision, so the
            // shares are rounded to amounts that currency can hold.
            int amtPrecision = srcBill.getDynamicObject("currency").getInt("amtprecision");

            for (DynamicObject loanBillEntryRow : loanBillEntrys) {
                DynamicObject contractEntryRow = srcEntryMap.get(loanBillEntryRow.getDynamicObject("e_bank").getLong("id"));
                BigDecimal shareAmount = contractEntryRow.getBigDecimal("e_shareamount");
                loanBillEntryRow.set("e_shareamount", ratio.multiply(shareAmount).setScale(amtPrecision, RoundingMode.HALF_UP));
            }

            // The new shares are summed to find how far rounding moved the total away from
            // drawamount.
            BigDecimal totalShareAmount = loanBillEntrys.stream().map(o->o.getBigDecimal("e_shareamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

            //尾差先分给牵头行，容纳不下再分给其他行
            BigDecimal subAmount = drawAmount.subtract(totalShareAmount);
            // Example: three shares of 166.67 sum to 500.01 against a draw of 500, leaving a
            // remainder of -0.01. The method returns early when EmptyUtil reports the remainder as
            // empty.
            if (EmptyUtil.isEmpty(subAmount)) return;
            // Only the first lead-bank row (per SlBankRoleEnum.isMb) is tried. It takes the whole
            // remainder only when its headroom, e_contractamount minus its new share, is strictly
            // greater than the remainder.
            List<DynamicObject> entryList = loanBillEntrys.stream().filter(o -> SlBankRoleEnum.isMb(o.getString("e_bankrole"))).collect(Collectors.toList());
            if (EmptyUtil.isNoEmpty(entryList)) {
                DynamicObject mbEntry = entryList.get(0);
                BigDecimal shareAmount = mbEntry.getBigDecimal("e_contractamount");
                BigDecimal loanAmount = mbEntry.getBigDecimal("e_shareamount");
                if (shareAmount.subtract(loanAmount).compareTo(subAmount) > 0) {
                    mbEntry.set("e_shareamount", loanAmount.add(subAmount));
                    subAmount = BigDecimal.ZERO;
                }
            }
            // Whatever the lead bank did not absorb, including the full amount when there is no
            // lead bank, is passed on to the other banks.
            setScaleAmount(loanBillEntrys, subAmount);
        }
    }

    /**
     * Spreads the remainder over the non-lead rows in order, filling each row's headroom
     * (e_contractamount minus e_shareamount) until the remainder is used up.
     */
    private void setScaleAmount(DynamicObjectCollection bankCateEntrys, BigDecimal subAmount) {
        if (EmptyUtil.isEmpty(subAmount)) {
            return;
        }
        for (DynamicObject bankCateEntry : bankCateEntrys) {
            if (SlBankRoleEnum.isMb(bankCateEntry.getString("e_bankrole"))) {
                continue;
            }
            BigDecimal shareAmount = bankCateEntry.getBigDecimal("e_shareamount");
            BigDecimal loanAmount = bankCateEntry.getBigDecimal("e_contractamount");
            // Example: with a remainder of 5, a row with headroom 3 gets +3 and the remainder
            // becomes 2; the next row, with headroom 10, gets +2 and the loop stops.
            BigDecimal eAmount = loanAmount.subtract(shareAmount);
            // A negative or zero remainder is given entirely to the first non-lead row, since
            // there is no headroom to check when reducing a share.
            if ((subAmount.compareTo(BigDecimal.ZERO) <= 0) || eAmount.compareTo(subAmount) >= 0) {
                bankCateEntry.set("e_shareamount", shareAmount.add(subAmount));
                break;
            }
            // The remainder is reduced before the row is topped up to its full contract amount, so
            // the next row receives only what is left.
            subAmount = subAmount.subtract(eAmount);
            bankCateEntry.set("e_shareamount", shareAmount.add(eAmount));
        }
    }

    /**
     * 期初录入 担保分录保存处理
     * @param dataEntities
     * @param saveParam
     */
    private void dealInitGmSubEntry(DynamicObject[] dataEntities, LoanBillSaveParam saveParam) {
        // Builds guarantee-usage records from the serialized guarantee rows and saves them once
        // for the whole batch after every bill has been read.
        Map<String, String> operationVariable = saveParam.getOperationVariable();
        String gmSubEntrySeriStr = operationVariable.get("gmSubEntrySeriStr");
        if(EmptyUtil.isEmpty(gmSubEntrySeriStr)){
            return;
        }
        // The list collects usages across all bills, so saving and confirming happen once for the
        // batch rather than once per bill.
        List<GuaranteeUseBean> gUseList = new ArrayList<>(8);

        for (DynamicObject loanBill: dataEntities){
            DynamicObjectType gumSubEntryType = ((DynamicCollectionProperty)((DynamicCollectionProperty) EntityMetadataCache.getDataEntityType("cfm_initbill")
                    .getProperty("loanentry")).getDynamicCollectionItemPropertyType().getProperty("gmsubentry")).getDynamicCollectionItemPropertyType();

            // The decoded array holds guarantee rows, not fee rows; it is decoded again for each
            // bill, so every bill gets its own row objects.
            Object[] loanFeeEntry = DynamicObjectSerializeUtil.deserialize(gmSubEntrySeriStr, gumSubEntryType);
            // The bill's id and billno are read here, so this must run after doByInitOnProcess has
            // set them.
            long initPkId = loanBill.getLong("id");
            // The source form id is taken from "gmSubEntryPageSaveOp" when present; otherwise the
            // bill's own entity name is used.
            String formId = Optional.ofNullable(operationVariable.get("gmSubEntryPageSaveOp"))
                                    .orElseGet( () -> loanBill.getDataEntityType().getName());
            String billNo = loanBill.getString("billno");
            String cParty = loanBill.getString("textcreditor");
            BigDecimal drawAmt = loanBill.getBigDecimal("drawamount");
            // The per-contract business amounts come from the bill's syndicate data, keyed by
            // guarantee contract id.
            Map<Long, BigDecimal> bizAmtMap = GuaranteeUseHelper.getBankSynBizAmountMap(loanBill.getDataEntityType().getName(),loanBill);

            // A missing org or currency becomes id 0 (and an empty org name) instead of failing.
            Long debtOrg = Optional.ofNullable(loanBill.getDynamicObject("org"))
                                   .map( r -> r.getLong("id"))
                                   .orElse(0L);
            String debtOrgText =  Optional.ofNullable(loanBill.getDynamicObject("org"))
                                         .map( r -> r.getString("name"))
                                         .orElse("");
            Long debtCurrency =  Optional.ofNullable(loanBill.getDynamicObject("currency"))
                                         .map( r -> r.getLong("id"))
                                         .orElse(0L);
            Date startDate = loanBill.getDate("bizdate");
            Date endDate = loanBill.getDate("expiredate");

            for (Object initLBObj : loanFeeEntry) {
                DynamicObject initLB = (DynamicObject) initLBObj;
                GuaranteeUseBean gUse = new GuaranteeUseBean();
                gUse.setSrcBillId(initPkId);
                gUse.setSrcBillType(formId);
                gUse.setSrcBillNo(billNo);
                // Guarantee rows with no guarantee contract are skipped and create no usage
                // record.
                if (!EmptyUtil.isEmpty(initLB.getDynamicObject("gcontract"))) {
                    gUse.setgContractId(initLB.getDynamicObject("gcontract").getLong("id"));
                    // The business amount is the syndicate-map amount for this guarantee contract
                    // when the map has one; otherwise it falls back to the bill's draw amount.
                    gUse.setBizAmount( (!EmptyUtil.isEmpty(bizAmtMap) && !EmptyUtil.isEmpty(bizAmtMap.get(gUse.getgContractId())))?bizAmtMap.get(gUse.getgContractId()):drawAmt );
                    gUse.setComment(initLB.getString("gcomment"));
                    // Guarantee amount = business amount × gratio / Constants.ONE_HUNDRED, so
                    // gratio acts as a percentage. Example: 1,000,000 at a gratio of 60 gives
                    // 600,000.
                    gUse.setgAmount(gUse.getBizAmount().multiply(initLB.getBigDecimal("gratio")).divide(Constants.ONE_HUNDRED));
                    gUse.setgRatio(initLB.getBigDecimal("gratio"));
                    gUse.setExchrate(initLB.getBigDecimal("gexchrate"));
                    gUse.setDebtOrgId(debtOrg);
                    gUse.setDebtOrgText(debtOrgText);
                    gUse.setDebtCurrencyId(debtCurrency);
                    gUse.setCparty(cParty);
                    gUse.setDebtStartDate(startDate);
                    gUse.setDebtEndDate(endDate);
                    gUseList.add(gUse);
                }
            }

        }
        if(EmptyUtil.isNoEmpty(gUseList)){
            GuaranteeUseHelper.saveGuaranteeUse(gUseList);
            // Confirmation runs on the whole bill array, and only after the usages have been
            // saved, so it can find the records it confirms.
            GuaranteeUseHelper.confirmGuaranteeUse(dataEntities);
        }

    }

    /**
     * 期初录入提交前处理：生成还款单、付息单，并更新贷款单的计息截止日期等信息
     * @param dataEntities
     * @param saveParam
     */
    private void doByInitOnBeforeCommit(DynamicObject[] dataEntities, LoanBillSaveParam saveParam) {
        // The order matters. createInterestBill may write "endinstdate" and "instbillctg" into the
        // shared map, and saveLoanbill reads "endinstdate" afterwards.
        Map<String, String> operationVariable = saveParam.getOperationVariable();
        createRepaymentBill(dataEntities, operationVariable);
        createInterestBill(dataEntities, operationVariable);
        saveLoanbill(dataEntities, operationVariable);
    }

    /**
     * Reloads each bill from the database and, only when an interest-end date is known, updates
     * its interest dates and floating-rate fields, then saves it through CfmBillCommonHelper.
     */
    private void saveLoanbill(DynamicObject[] dataEntities, Map<String, String> operationVariable) {
        for(DynamicObject loan : dataEntities){
            //计息截至日
            Date endInstdate = getDatePro(operationVariable, "endinstdate");
            // The bill is read again from storage rather than edited in memory, so the changes
            // made by the repayment and interest push operations are not overwritten.
            DynamicObject loanDb = BusinessDataServiceHelper.loadSingle(loan.getPkValue(), getLoanEntityName(loan));
            // With no "endinstdate", the reloaded bill is neither changed nor saved again.
            if (endInstdate != null) {
                //更新计息截止日期
                loanDb.set("endinstdate", endInstdate);
                //更新上次付息日期
                loanDb.set("lastpayinstdate", DateUtils.getNextDay(endInstdate, 1));

                //计息截止日晚于上次计提日期时，同步更新上次计提日期
                Date endPreInstDate = getDatePro(operationVariable, "endpreinstdate");
                // The accrual date moves forward only when it is missing or earlier than the
                // interest-end date, so an accrual date that is already later is kept.
                if(endPreInstDate == null || endInstdate.compareTo(endPreInstDate) > 0){
                    loanDb.set("endpreinstdate",endInstdate);
                    loanDb.set("initendpreinstdate",endInstdate);
                }

                //浮动利率信息重新赋值
                String interestType = operationVariable.get("interesttype");
                // This float check uses the map's "interesttype" key, not the bill's field, and it
                // overwrites the rate sign, float point and adjust style on the reloaded bill.
                if (InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
                    loanDb.set("interesttype", InterestTypeEnum.FLOAT.getValue());
                    loanDb.set("ratesign", operationVariable.get("loanratesign"));
                    loanDb.set("ratefloatpoint", getBigDecimalPro(operationVariable, "loanratefloatpoint"));
                    String loanrateadjuststyle = operationVariable.get("loanrateadjuststyle");
                    loanDb.set("rateadjuststyle", loanrateadjuststyle);
                    if(RateAdjustStyleEnum.CYCLE.getValue().equals(loanrateadjuststyle)){
                        loanDb.set("rateadjustdate", getDatePro(operationVariable, "loanrateadjustdate"));
                        // Unlike doByInitOnProcess, the adjust cycle here is parsed as a number,
                        // and no cycle type is set.
                        loanDb.set("rateadjustcycle", getBigDecimalPro(operationVariable, "loanrateadjustcycle"));
                    }
                }
                // Confirmation info is filled on the reloaded copy just before saving, because
                // that copy is the one that gets written.
                BusinessHelper.fillConfirmInfo(loanDb);
                CfmBillCommonHelper.constomSaveOp(loanDb);
            }
        }
    }

    /**
     * 生成付息单
     * @param dataEntities
     * @param operationVariable
     */
    private void createInterestBill(DynamicObject[] dataEntities, Map<String, String> operationVariable) {
        // Pushes an initial interest bill for each loan that has a non-zero paid interest amount
        // or for which LoanBillHelper.isYkx is true.
        for(DynamicObject loan : dataEntities){
            BigDecimal payinterestamount = getBigDecimalPro(operationVariable, "payinterestamount");
            boolean isYkx = LoanBillHelper.isYkx(loan);

            // A paid interest amount of zero still creates an interest bill when isYkx is true.
            if (BigDecimal.ZERO.compareTo(payinterestamount) != 0 || isYkx) {
                //取利息计划的截止计息日，按预付息类别生成付息单
                if (isYkx) {
                    String props = "interest_entry.intenddate,interest_entry.interestcalamount";
                    // Reads the bill's interest plan rows from storage. When there are none, this
                    // bill is skipped and gets no interest bill.
                    DynamicObjectCollection intPlans = QueryServiceHelper.query(loan.getDataEntityType().getName(), props, new QFilter("id", "=", loan.getPkValue()).toArray());
                    if (intPlans.isEmpty()) {
                        continue;
                    }
                    // Only the first returned plan row is used; its interest-end date becomes the
                    // cutoff.
                    DynamicObject intPlan = intPlans.get(0);
                    Date endIntDate = intPlan.getDate("interest_entry.intenddate");
                    // These puts go into the shared map, so in a batch every later bill, and
                    // saveLoanbill, see this bill's cutoff date and category.
                    operationVariable.put("endinstdate", DateUtils.formatString(endIntDate, "yyyyMMdd"));
                    operationVariable.put("instbillctg", InterestbillctgEnum.PREPAYINT.getValue());
                    // The paid interest amount is copied from its raw string, and the bill's
                    // endinstdate is set in memory before the push operation receives the bill.
                    loan.set("payedintamount", operationVariable.get("payinterestamount"));
                    loan.set("endinstdate", endIntDate);
                }
                // The push operation receives the initial-entry values only through these option
                // variables, which are copied as raw strings from the map.
                OperateOption create = OperateOption.create();
                //期初付息标识
                create.setVariableValue("byInit", "true");
                // 计息截止日
                create.setVariableValue("endinstdate", operationVariable.get("endinstdate"));
                // 已付息金额
                create.setVariableValue("payinterestamount", operationVariable.get("payinterestamount"));
                // 付息银行账户
                create.setVariableValue("loadacctbank", operationVariable.get("loadacctbank"));
                //续期利率
                create.setVariableValue("renewalinterestrate", operationVariable.get("renewalinterestrate"));
                //付息单类别
                create.setVariableValue("instbillctg", operationVariable.get("instbillctg"));
                // Runs the platform operation "intersetinitpushandsave" on the single bill, under
                // the entity name that matches its data source.
                TmcOperateServiceHelper.execOperate("intersetinitpushandsave", getLoanEntityName(loan), new DynamicObject[]{loan}, create);
            }
        }
    }

    /**
     * 生成还款单
     * @param dataEntities
     * @param operationVariable
     */
    private void createRepaymentBill(DynamicObject[] dataEntities, Map<String, String> operationVariable) {
        // For each bill, links or confirms it, writes back the repayment plan, and pushes a
        // repayment bill when the repaid amount is non-zero.
        for(DynamicObject loan : dataEntities){
            Long loanBillId = loan.getLong("id");
            String dataSource = loan.getString("datasource");
            // IFM bills record a conversion relation from their source contract bill to this loan
            // bill; bills from other sources get confirmation info instead.
            if(DataSourceEnum.IFM.getValue().equals(dataSource)){
                // The relation always names "cfm_loanbill" as the target, even though
                // getLoanEntityName gives IFM bills the entity "ifm_loanbill".
                TmcBotpHelper.saveRelation("cfm_loancontractbill", Long.valueOf(loan.getLong("sourcebillid")), "cfm_loanbill", loanBillId);
            } else {
                //设置确认信息
                BusinessHelper.fillConfirmInfo(loan);
            }

            // 更新回写分期还款的信息
            LoanWriteBackHelper.writeBack(loanBillId, LoanWBTypeEnum.REPAYPLAN);

            // "repayamount" must be a numeric string; a value of zero skips the repayment bill,
            // while the plan write-back above still runs.
            BigDecimal repayAmount = getBigDecimalPro(operationVariable, "repayamount");
            //给了还款金额，则生成一张还款单
            if (BigDecimal.ZERO.compareTo(repayAmount) != 0){
                // The repayment date, amount, paid interest and account are passed as raw strings,
                // marked with byInit so the operation knows this is initial-entry data.
                OperateOption create = OperateOption.create();
                //期初还款标识
                create.setVariableValue("byInit","true");
                //还款日期
                create.setVariableValue("repaydate", operationVariable.get("repaydate"));
                //还款金额
                create.setVariableValue("repayamount",operationVariable.get("repayamount"));
                //已付息金额
                create.setVariableValue("payinterestamount",operationVariable.get("payinterestamount"));
                //还款银行账户
                create.setVariableValue("loadacctbank",operationVariable.get("loadacctbank"));

                // Runs "repaymentinitpushandsave" on this single bill, under its data-source
                // entity name.
                TmcOperateServiceHelper.execOperate("repaymentinitpushandsave", getLoanEntityName(loan), new DynamicObject[]{loan}, create);
            }
        }

    }

    /**
     * Parses the value with new BigDecimal(String), so a missing key throws NullPointerException
     * and a blank or non-numeric value throws NumberFormatException.
     */
    private BigDecimal getBigDecimalPro(Map<String, String> operationVariable, String pro) {
        return new BigDecimal(operationVariable.get(pro));
    }

    /**
     * Treats an empty or missing value as no date and returns null; otherwise it parses the string
     * with the fixed pattern yyyyMMdd.
     */
    private Date getDatePro(Map<String, String> operationVariable, String pro){
        if(EmptyUtil.isEmpty(operationVariable.get(pro))){
            return null;
        }else {
            return DateUtils.stringToDate(operationVariable.get(pro), "yyyyMMdd");
        }
    }

    /**
     * Chooses the stored entity by data source: IFM gives "ifm_loanbill", BOND gives
     * "cfm_loanbill_bond", and any other value, including null, gives "cfm_loanbill".
     */
    private String getLoanEntityName(DynamicObject loanBill){
        String dataSource = loanBill.getString("datasource");
        if(DataSourceEnum.IFM.getValue().equals(dataSource)){
            return "ifm_loanbill";
        }else if(DataSourceEnum.BOND.getValue().equals(dataSource)){
            return "cfm_loanbill_bond";
        }
        return "cfm_loanbill";
    }
}

/*
 * Checks a loan bill before it is saved and attaches error messages to each bill that breaks a
 * rule, without throwing. validate skips the whole batch when the byInit option is "true".
 * Otherwise it loads each bill's source contract with its drawdown-plan entries and picks a
 * message resource by the bill's datasource. It then runs the amount, floating-rate, underwriter
 * (bond bills only), repayment-way, date and draw-plan checks on that bill. After the loop, one
 * batch-wide query step rejects a second single-draw bill against the same contract.
 */
package kd.tmc.cfm.business.validate.loanbill;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.DrawWayEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanBillSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Field list the platform loads on each bill before validate runs; dotted names such as
        // "interest_entry.seq" load fields of entry rows, so a rule reading a field not listed
        // here may see it unloaded.
        List<String> sic = new ArrayList<>(20);
        sic.add("contractbillno");
        sic.add("drawtype");
        sic.add("ratedeadline");
        sic.add("ratesign");
        sic.add("ratefloatpoint");
        sic.add("rateadjuststyle");
        sic.add("rateadjustdate");
        sic.add("rateadjustcycle");
        sic.add("rateadjustcycletype");
        sic.add("renewalinterestrate");
        sic.add("amount");
        sic.add("drawamount");
        sic.add("notdrawamount");
        sic.add("interesttype");
        sic.add("referencerate");
        sic.add("clientorg");
        sic.add("repaymentway");
        sic.add("stageplan");
        sic.add("ratetype");
        sic.add("renewalinteresttype");
        sic.add("renewalexpiredate");
        sic.add("expiredate");//贷款到期日
        sic.add("bizdate");//贷款日期
        sic.add("datasource");//数据来源
        sic.add("loantype");//融资类型
        sic.add("loaneracctbank");//放款账户开户行
        sic.add("accountbank");//收款账户开户行
        sic.add("productfactory");//金融工具
        sic.add("creditortype");//债权债务类型
        sic.add("ratehistory_entry");//利率变更历史
        sic.add("createtime");//创建时间
        sic.add("isinit");//初始化数据
        sic.add("loancontractbill");//授信合同
        sic.add("interestsettledplan");//结息计划
        sic.add("startintdate");//起算利息日期
        sic.add("loantype");//融资类型
        sic.add("startloanrate");//贷款利率起始值
        sic.add("loanrate");//贷款利率
        sic.add("exdrawamount");//待执行金额
        sic.add("sourcebillid");//源单Id
        sic.add("drawway");
        sic.add("settleintmode");
        sic.add("currency");//币种
        sic.add("iscycleloan");//是否循环放款
        sic.add("underwriter_entry");//承销商分录
        sic.add("interest_entry.seq");
        sic.add("interest_entry.interestseq");
        sic.add("interest_entry.interesdate");
        sic.add("underwriter_entry.e_underwritertype");
        sic.add("underwriter_entry.e_isbookrunner");
        sic.add("underwriter_entry.e_underwriteratio");
        sic.add("underwriter_entry.e_underwriteamount");
        sic.add("underwriter_entry.e_underwriter");
        sic.add("eassrcid");
        sic.add("banksyndicate_entry.e_shareamount");
        sic.add("issofrrate");
        sic.add("iscallcompint");
        sic.add("intcalmethod");
        sic.add("workcalendar");
        sic.add("rateresetadjustrule");
        sic.add("drawapplybill");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        // Any value other than the exact string "true" counts as false. When true, validate
        // returns before the loop, so none of the checks run, including the duplicate check at the
        // end.
        String byInit = "true".equals(this.getOption().getVariableValue("byInit", "false")) ? "true" : "false";
        if (byInit.equals("true")) return;
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject loanBill = dataEntity.getDataEntity();
            // sourcebillid holds the contract id; the contract is loaded with only its
            // drawdown-plan entries and their e_drawstate, which is all validateAmt and
            // validateIsDrawByPlan read from it.
            Long contractId = loanBill.getLong("sourcebillid");
            DynamicObject contractBill = TmcDataServiceHelper.loadSingle(contractId, "cfm_loancontractbill", "drawdownplan_entry, drawdownplan_entry.e_drawstate");
            // 资源文件
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(loanBill.getString("datasource"));
            this.validateAmt(dataEntity, loanBill, contractBill, bizResource);
            this.validateFloatRate(dataEntity, loanBill, bizResource);
            // 校验承销商金额和比例
            if (dataEntity.getDataEntity().getDataEntityType().getName().equals("cfm_loanbill_bond"))
                this.validateUnderwriter(dataEntity, loanBill);
            this.validateRepaymentWay(dataEntity, loanBill, bizResource);
            this.validateDate(dataEntity, loanBill, bizResource);
            this.validateIsDrawByPlan(dataEntity, loanBill, contractBill);
        }
        // Runs once for the whole batch after the per-bill loop because it needs a single query
        // covering every contract in the batch.
        this.validateDrawOnceDuplicate(dataEntitys);
    }

    private void validateDrawOnceDuplicate(ExtendedDataEntity[] dataEntitys) {
        // 获取单据全名
        String entityName = dataEntitys[0].getDataEntity().getDataEntityType().getName();
        Set<Long> onceDrawContrIds = new HashSet<>(10);
        // 校验：授信单次提款，只能创建一笔融资单
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject loanBill = dataEntity.getDataEntity();
            // Only bills whose drawway is the single-draw value contribute contract ids; if none
            // do, the method returns before querying.
            if(DrawWayEnum.ONCE.getValue().equals(loanBill.getString("drawway"))){
                Long contractId = loanBill.getLong("sourcebillid");
                onceDrawContrIds.add(contractId);
            }
        }
        if(EmptyUtil.isEmpty(onceDrawContrIds)) return;
        QFilter loanBillContractFilter = new QFilter("sourcebillid", "in", onceDrawContrIds);
        QFilter loanExistFilter = new QFilter("drawway", "=", DrawWayEnum.ONCE.getValue()).and(loanBillContractFilter);
        // Finds every stored single-draw bill on those contracts, which can include the bills
        // being saved now; those are skipped later by comparing ids.
        DynamicObjectCollection allExistLoans = QueryServiceHelper.query("ifm_loanbill", "id,sourcebillid,drawtype,settlestatus, datasource", new QFilter[]{loanExistFilter});
        // Groups the stored bills by contract id so each bill in the batch can look up its rivals
        // directly.
        Map<Long, Set<DynamicObject>> contractIdLoanMap = new HashMap<>(16);
        List<Long> loanBillContrIds = new ArrayList<>(10);
        for (DynamicObject loan : allExistLoans) {
            Long contractId = loan.getLong("sourcebillid");
            loanBillContrIds.add(contractId);
            Set<DynamicObject> loanSet = contractIdLoanMap.get(contractId);
            if (loanSet == null) {
                loanSet = new HashSet<>(5);
                contractIdLoanMap.put(contractId, loanSet);
            }
            loanSet.add(loan);
        }
        QFilter cycleLoanQF = new QFilter("iscycleloan", "=", true);
        cycleLoanQF.and("id","in",loanBillContrIds);
        // Of the contracts that already have single-draw bills, keeps only those flagged as cycle
        // loans; this decides whether closeout bills are ignored.
        DynamicObjectCollection cycleLoanContract = QueryServiceHelper.query("ifm_loancontractbill", "id", cycleLoanQF.toArray());
        Set<Long> cycleLoanContrIds = new HashSet<>(10);
        for (DynamicObject contrDO : cycleLoanContract) {
            cycleLoanContrIds.add(contrDO.getLong("id"));
        }
        // Loops over every bill in the batch, not only single-draw ones, so any bill whose
        // contract already has a stored single-draw bill is checked.
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject loanBill = dataEntity.getDataEntity();
            Long contractId = loanBill.getLong("sourcebillid");
            Long currentLoanId = loanBill.getLong("id");
            Set<DynamicObject> existLoans = contractIdLoanMap.get(contractId);
            if (!EmptyUtil.isEmpty(existLoans)) {
                for (DynamicObject existLoan : existLoans) {
                    // By Java precedence the && binds first: a stored bill is skipped when it is
                    // this same bill, or when it is a closeout draw on a cycle-loan contract. Each
                    // remaining stored bill adds one message, so two rivals give two messages.
                    if (Long.valueOf(existLoan.getLong("id")).equals(currentLoanId) || (DrawTypeEnum.CLOSEOUT.getValue().equals(existLoan.getString("drawtype"))) && cycleLoanContrIds.contains(contractId)) continue;
                    if("ifm_loanbill".equals(entityName)) {
                        // For ifm_loanbill, the message comes from the IFM resource when the rival
                        // bill was sourced from IFM or its settle status is ACCEPT; otherwise it
                        // comes from the CFM resource.
                        if (DataSourceEnum.IFM.getValue().equals(existLoan.getString("datasource"))|| SettleCenterStatusEnum.ACCEPT.getValue().equals(existLoan.getString("settlestatus"))) {
                            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(DataSourceEnum.IFM.getValue());
                            this.addErrorMessage(dataEntity, bizResource.getCbOnlyOnceLoan());
                        }else{
                            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(DataSourceEnum.CFM.getValue());
                            this.addErrorMessage(dataEntity, bizResource.getCbOnlyOnceLoan());
                        }
                    } else {
                        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(DataSourceEnum.CFM.getValue());
                        this.addErrorMessage(dataEntity, bizResource.getCbOnlyOnceLoan());
                    }
                }
            }
        }
    }

    /**
     * 贷款日期 后台必录项校验
     */
    private void validateDate(ExtendedDataEntity dataEntity, DynamicObject loanBill, AbstractBizResource bizResource) {
        // Runs only when both the linked contract and the loan date are present; otherwise no date
        // rule applies.
        DynamicObject contractBill = loanBill.getDynamicObject("loancontractbill");
        Date loanDate = loanBill.getDate("bizdate");
        if (EmptyUtil.isNoEmpty(contractBill) && EmptyUtil.isNoEmpty(loanDate)) {
            Date contractStartDate = contractBill.getDate("startdate");
            Date contractEndDate = contractBill.getDate("enddate");
            // The contract start date goes through DateUtils.getDataFormat before the comparison,
            // and bond bills are exempt from the start-date rule.
            Date transContractDate = DateUtils.getDataFormat(contractStartDate, true);
            if (loanDate.before(transContractDate) && !isLoanBond(loanBill))
                this.addErrorMessage(dataEntity, bizResource.getLoanDateBeforeStartDate());
            Date renewalExpiredate = contractBill.getDate("renewalexpiredate");
            // A renewal expiry date replaces the contract end date. For example, end June 30 with
            // renewal December 31 lets a loan dated September 1 pass.
            if (EmptyUtil.isNoEmpty(renewalExpiredate)) contractEndDate = renewalExpiredate;
            if (EmptyUtil.isNoEmpty(contractEndDate) && loanDate.after(contractEndDate))
                this.addErrorMessage(dataEntity, bizResource.getLoanDateAfterEndDate());
        }
    }

    /**
     * 结息计划校验
     */
    private void validateRepaymentWay(ExtendedDataEntity dataEntity, DynamicObject loanBill, AbstractBizResource bizResource) {
        DynamicObject productFactory = loanBill.getDynamicObject("productfactory");
        String repaymentWay = loanBill.getString("repaymentway");// 还款方式
        // Settle-plan rules apply only when there is no financial product or the product has
        // iscallint set; the stage-plan rule below applies in every case.
        if (EmptyUtil.isEmpty(productFactory) || productFactory.getBoolean("iscallint")) {
            List<String> intPlanWays = Lists.newArrayList(RepaymentWayEnum.bqhbdqhx.getValue(), RepaymentWayEnum.dqhbdqhx.getValue(), RepaymentWayEnum.zdyhk.getValue());
            // 这些还款方式下，非零利率时需录入结息计划
            if (intPlanWays.contains(repaymentWay)) {
                DynamicObject settleIntPlan = loanBill.getDynamicObject("interestsettledplan");
                String settleMode = loanBill.getString("settleintmode");
                String interestType = loanBill.getString("interesttype");
                // True if either the starting rate or the current rate is nonzero, e.g.
                // startloanrate 0 and loanrate 3.5 gives true. A null rate would fail in
                // compareTo.
                boolean isNot0Rate = BigDecimal.ZERO.compareTo(loanBill.getBigDecimal("startloanrate")) != 0 ||
                        BigDecimal.ZERO.compareTo(loanBill.getBigDecimal("loanrate")) != 0;
                // Equivalent to: the interest type is floating, or the rate is nonzero. A fixed
                // zero-rate loan needs no settle plan.
                if ((InterestTypeEnum.isFloat(interestType) || !InterestTypeEnum.isFloat(interestType) && isNot0Rate)) {
                    // Only the gdpljx settle mode requires the plan, and a bond bill being saved
                    // with the "save" operation is exempt.
                    if (SettleIntModeEnum.gdpljx.getValue().equals(settleMode) && EmptyUtil.isEmpty(settleIntPlan) && !isLoanBondSaveOp(loanBill))
                        this.addErrorMessage(dataEntity, bizResource.getInterestSettledPlanNotNull());
                }
            }
        }
        // dqhbdqhx appears in both lists, so a bill using it may need both an interest-settlement
        // plan and a stage plan.
        List<String> repayWays = Lists.newArrayList(RepaymentWayEnum.dqhblsbq.getValue(), RepaymentWayEnum.dqhbdqhx.getValue(), RepaymentWayEnum.debx.getValue());
        // 这些还款方式需要录入还款计划
        if (repayWays.contains(repaymentWay) && EmptyUtil.isEmpty(loanBill.getDynamicObject("stageplan")))
            this.addErrorMessage(dataEntity, bizResource.getStagePlanNotNull());
    }

    // 债券单据的保存操作
    private boolean isLoanBondSaveOp(DynamicObject loanBill) {
        // True only for the operation key "save" on a bond bill; other operations on bond bills
        // still run the full checks.
        return StringUtils.equals(getOperateKey(), "save") && isLoanBond(loanBill);
    }

    private static boolean isLoanBond(DynamicObject loanBill) {
        return StringUtils.equals("cfm_loanbill_bond", loanBill.getDataEntityType().getName());
    }

    /**
     * 校验累计提款额不能大于合同额
     */
    private void validateAmt(ExtendedDataEntity dataEntity, DynamicObject loanBill, DynamicObject contractBill, AbstractBizResource bizResource) {
        // A bond save always takes the accumulation branch. Other bills take it only when
        // drawamount is not empty by EmptyUtil; else they get a missing-amount message.
        if (isLoanBondSaveOp(loanBill) || EmptyUtil.isNoEmpty(loanBill.getBigDecimal("drawamount"))) {
            DynamicObject contractbill = loanBill.getDynamicObject("loancontractbill");
            // The contract amount is the ceiling for the total converted draw amount across the
            // contract's bills.
            BigDecimal loanAmt = contractbill.getBigDecimal("amount");

            List<String> billStatusList = new ArrayList<>();
            billStatusList.add(BillStatusEnum.SUBMIT.getValue());
            billStatusList.add(BillStatusEnum.AUDIT.getValue());

            // Counts only other bills on the same contract that are submitted or audited,
            // excluding this bill by primary key so an edit is not counted twice.
            QFilter qFilter = new QFilter("loancontractbill", "=", contractbill.getLong("id"));
            qFilter.and("billstatus", "in", billStatusList);
            qFilter.and("id", "!=", loanBill.getPkValue());
            //授信合同-提款占比校验
            DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "id,billno, amount, drawamount, convertdrawamt", new QFilter[]{qFilter});
            // Starts from this bill's convertdrawamt and adds each other bill's. For example, with
            // contract amount 1000, others at 400 and 300 and this bill at 400, the total is 1100,
            // which fails unless the bill is a cycle loan.
            BigDecimal drawamountsum = loanBill.getBigDecimal("convertdrawamt");

            for (DynamicObject DO : loanBills) {
                BigDecimal drawamount = DO.getBigDecimal("convertdrawamt");
                drawamountsum = drawamountsum.add(drawamount);
            }

            if (!loanBill.getBoolean("iscycleloan") && drawamountsum.compareTo(loanAmt) > 0) {
                this.addErrorMessage(dataEntity, bizResource.getLbDrawamountChecksum());
            }

            //  融资单的累计提款本金不能大于融资单待提款本金
            BigDecimal loanAmount = loanBill.getBigDecimal("drawamount");
            BigDecimal notDrawAmount = loanBill.getBigDecimal("notdrawamount");
            // drawamount must not exceed notdrawamount; equal values pass.
            if (loanAmount.compareTo(notDrawAmount) > 0) {
                this.addErrorMessage(dataEntity, bizResource.getLbLessThanNotDrawAmountCheck());
            }

        } else {
            String zeroAmtMsg = bizResource.getLbDrawamountZeroChecksum();
            // The contract's draw plans choose the message wording. If plans exist but none has
            // e_drawstate "0", the plan-specific message replaces the default zero-amount message.
            // One message is always added in this branch.
            DynamicObjectCollection drawPlans = contractBill.getDynamicObjectCollection("drawdownplan_entry");
            if (EmptyUtil.isNoEmpty(drawPlans)) {
                Optional<DynamicObject> firstPlan = drawPlans.stream()
                        .filter(v -> "0".equals(v.getString("e_drawstate"))).findFirst();
                zeroAmtMsg = !firstPlan.isPresent() ? bizResource.getNoDrawPlanAndAmountNull() : zeroAmtMsg;
            }
            this.addErrorMessage(dataEntity, zeroAmtMsg);
        }
    }

    /**
     * 校验浮动利率对应的参考利率与调整规则是否录入
     */
    private void validateFloatRate(ExtendedDataEntity dataEntity, DynamicObject loanBill, AbstractBizResource bizResource) {
        DynamicObject productFactory = loanBill.getDynamicObject("productfactory");
        // Applies only to floating-interest bills, with the same product gate as the settle-plan
        // rule: no product, or a product with iscallint.
        if ((EmptyUtil.isEmpty(productFactory) || productFactory.getBoolean("iscallint")) &&
                InterestTypeEnum.FLOAT.getValue().equals(loanBill.getString("interesttype"))) {
            if (EmptyUtil.isEmpty(loanBill.getDynamicObject("referencerate")))
                this.addErrorMessage(dataEntity, bizResource.getReferenceRateNotNull());
            if (EmptyUtil.isEmpty(loanBill.getString("rateadjuststyle")))
                this.addErrorMessage(dataEntity, bizResource.getRateAdjustStyleNotNull());
            // A float point without a sign is rejected; a sign without a float point is allowed.
            if (EmptyUtil.isNoEmpty(loanBill.getBigDecimal("ratefloatpoint")) && EmptyUtil.isEmpty(loanBill.getString("ratesign")))
                this.addErrorMessage(dataEntity, bizResource.getRatesignNotNull());
            // 周期调息
            if (RateAdjustStyleEnum.CYCLE.getValue().equals(loanBill.getString("rateadjuststyle"))) {
                // Under cycle adjustment the first adjust date is required, and when present it is
                // range-checked against the expiry and start-interest dates.
                Date rateAdjustDate = loanBill.getDate("rateadjustdate");
                if (EmptyUtil.isEmpty(rateAdjustDate))
                    this.addErrorMessage(dataEntity, bizResource.getRateadjustDateNotNull());
                else {
                    // 调整日应早于到期日
                    Date endDate = loanBill.getDate("expiredate");
                    // The adjust date must be strictly before the expiry date; an equal date
                    // fails. Without an expiry date there is nothing to compare.
                    if (endDate != null && rateAdjustDate.compareTo(endDate) >= 0)
                        this.addErrorMessage(dataEntity, bizResource.getLoanRateadjustDateRange());
                    // SOFR参考利率的调整日不能晚于起算利息日期
                    boolean isSofr = LoanBillHelper.isSofr(loanBill);
                    // For SOFR reference rates the adjust date may equal the start-interest date
                    // but not fall after it.
                    if(isSofr && (rateAdjustDate.compareTo(loanBill.getDate("startintdate")) > 0)) {
                        this.addErrorMessage(dataEntity, bizResource.getSofrLoanRateadjustDateRange());
                    }
                }
                String rateAdjustCycleType = loanBill.getString("rateadjustcycletype");
                BigDecimal rateAdjustCycle = loanBill.getBigDecimal("rateadjustcycle");
                // Both the cycle length and its unit are needed; missing either gives the same
                // single message.
                if (EmptyUtil.isEmpty(rateAdjustCycle) || EmptyUtil.isEmpty(rateAdjustCycleType)) {
                    this.addErrorMessage(dataEntity, bizResource.getRateAdjustCycleNotNull());
                }
            }
        }
    }

    /**
     * 校验承销商信息
     */
    private void validateUnderwriter(ExtendedDataEntity dataEntity, DynamicObject loanBill) {
        DynamicObjectCollection underwriterEntrys = loanBill.getDynamicObjectCollection("underwriter_entry");
        // An empty underwriter entry passes with no checks.
        if (underwriterEntrys.size() > 0) {
            // Counts rows flagged as bookrunner; more than one is rejected, while zero is allowed.
            long isbookrunnerCount = underwriterEntrys.stream().filter(v -> v.getBoolean("e_isbookrunner")).count();
            if (isbookrunnerCount > 1) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("簿记管理人只能有一个。", "LoanBillSaveValidator_0", "tmc-cfm-business", new Object[0]));
            }

            BigDecimal contractAmount = loanBill.getBigDecimal("amount");
            BigDecimal uwAmtSum = BigDecimal.ZERO;
            BigDecimal uwRatioSum = BigDecimal.ZERO;
            // Errors are added per row, so several blank or negative rows produce repeated
            // messages. Amounts and ratios still add into the totals even when a row has an error.
            for (DynamicObject underwriterEntry : underwriterEntrys) {
                DynamicObject underwriter = underwriterEntry.getDynamicObject("e_underwriter");
                if (EmptyUtil.isEmpty(underwriter)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("承销商不能为空。", "LoanBillSaveValidator_1", "tmc-cfm-business", new Object[0]));
                }
                BigDecimal uwRatio = underwriterEntry.getBigDecimal("e_underwriteratio");
                BigDecimal uwAmount = underwriterEntry.getBigDecimal("e_underwriteamount");
                if (BigDecimal.ZERO.compareTo(uwAmount) > 0) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("承销金额不能小于0。", "LoanBillSaveValidator_2", "tmc-cfm-business", new Object[0]));
                }

                if (BigDecimal.ZERO.compareTo(uwRatio) > 0) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("承销比例不能小于0。", "LoanBillSaveValidator_3", "tmc-cfm-business", new Object[0]));
                }
                uwAmtSum = uwAmtSum.add(uwAmount);
                uwRatioSum = uwRatioSum.add(uwRatio);
            }
            // Ratios are summed as percentages against Constants.ONE_HUNDRED. For example, rows of
            // 60 and 50 total 110 and fail, while exactly 100 passes.
            if (Constants.ONE_HUNDRED.compareTo(uwRatioSum) < 0) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("承销总比例不能大于100%。", "LoanBillSaveValidator_4", "tmc-cfm-business", new Object[0]));
            }
            // The total underwritten amount may equal the bill's amount but not exceed it.
            if (contractAmount.compareTo(uwAmtSum) < 0) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("承销总金额不能大于合同金额。", "LoanBillSaveValidator_5", "tmc-cfm-business", new Object[0]));
            }
        }
    }

    /**
     * 合同有提款计划时，校验是否存在未确认的融资单或在途的提款申请；由提款申请发起时不校验
     */
    private void validateIsDrawByPlan(ExtendedDataEntity dataEntity, DynamicObject loanBill, DynamicObject contractBill) {
        // A save started from a draw application sets byDrawApply to "true" and skips this check.
        // Contracts without drawdown-plan entries are skipped next.
        String byDrawApply = "true".equals(this.getOption().getVariableValue("byDrawApply", "false")) ? "true" : "false";
        if (byDrawApply.equals("true")) return;
        DynamicObjectCollection drawPlans = contractBill.getDynamicObjectCollection("drawdownplan_entry");
        if (EmptyUtil.isEmpty(drawPlans)) return;
        // Looks for any other bill on the same contract whose confirm status is not YETCONFIRM.
        // The first one found is named in the message, and the method returns without checking
        // draw applications.
        QFilter qFilter = new QFilter("sourcebillid", "=", contractBill.getPkValue()).and("id", "!=", loanBill.getPkValue());
        QFilter confirmFilter = new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue());
        DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "billno",
                new QFilter[]{qFilter, confirmFilter});
        if (EmptyUtil.isNoEmpty(loanBills)) {
            String loanName = CfmBillCommonHelper.getLoanNameByDataSource(loanBill.getString("datasource"));
            this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.ContractAutoDrawValidator_3.loadKDString(loanName, loanBills.get(0).getString("billno")));
            return;
        }
        // When the bill was raised from a draw application, that application is excluded so it
        // does not block its own bill.
        QFilter applyFilter = new QFilter("loancontractbill", "=", contractBill.getPkValue());
        if (EmptyUtil.isNoEmpty(loanBill.getDynamicObject("drawapplybill"))) {
            applyFilter.and("id", "!=", loanBill.getDynamicObject("drawapplybill").getLong("id"));
        }
        // Only applications in the APPLY, HANDING or NOTHAND business statuses block the save; the
        // first match's billno is reported.
        QFilter businessFilter = new QFilter("businessstatus", "in", Arrays.asList(ApplyBusinessStatusEnum.APPLY.getValue(), ApplyBusinessStatusEnum.HANDING.getValue(),
                ApplyBusinessStatusEnum.NOTHAND.getValue()));
        DynamicObjectCollection drawApplyBills = QueryServiceHelper.query("cfm_draw_apply", "billno",
                new QFilter[]{applyFilter, businessFilter});
        if (EmptyUtil.isNoEmpty(drawApplyBills)) {
            this.addErrorMessage(dataEntity, CfmBusinessResourceEnum.ContractAutoDrawValidator_4.loadKDString(drawApplyBills.get(0).getString("billno")));
        }
    }
}

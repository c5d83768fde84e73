/*
 * Turns a bond initialization bill into live bond records at period end. For each bill it marks
 * the bill as initialized and audited, then builds and saves a new bond contract
 * (cfm_loancontract_bo) from the bill header. It then pushes one loan bill per loan entry through
 * the contract's "loanbillinitpushandsave" operation, passing each entry's fields as string
 * variables on an OperateOption. Contract totals are summed from the loan entries before the
 * contract is saved, and underwriters from all entries are merged into the contract's underwriter
 * rows. After the loan bills exist, matching audited loan bills are written back as repayments,
 * and the init bills are saved in one batch at the end.
 */
package kd.tmc.cfm.business.opservice.initbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.tmc.cfm.common.bean.RepayPlanBean;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.InitStatusEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.OverRateTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CfmBillSDKHelper;
import kd.tmc.cfm.common.helper.EntityPropertyHelper;
import kd.tmc.cfm.common.helper.InitBillHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcAppCache;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 债券期末初始化
 */
public class InitBondBillendInitService extends AbstractTmcBizOppService {

    /**
     * Logs the numbered progress steps of process and its helpers, so a log trace shows how far a
     * bill got.
     */
    private static Log logger = LogFactory.getLog(InitBondBillendInitService.class);

    @Override
    public List<String> getSelector() {
        // Starts from the parent's selector list and appends every field that process and its
        // helpers read from the init bill: header, loan entries, nested repayment plans, fees,
        // project rows and underwriter rows.
        List<String> selectors = super.getSelector();
        // Takes all header properties of cfm_initbill_bond in one call; the explicit adds below
        // cover entry and sub-entry fields.
        selectors.addAll(EntityPropertyHelper.getPropertys("cfm_initbill_bond"));
        selectors.add("loanentry");
        // Adds every property of the loanentry entry, which genLoanBills reads field by field.
        selectors.addAll(EntityPropertyHelper.getEntryPropertys("cfm_initbill_bond", "loanentry"));
        selectors.add("repaysubentry");
        selectors.add("exrepaymentdate");
        selectors.add("exdrawamount");
        selectors.add("repaymentdesc");
        selectors.add("confirmstatus");
        selectors.add("confirmer");
        selectors.add("confirmtime");
        selectors.add("textdebtor");
        selectors.add("datasource");
        selectors.add("registorg");


        //初始化单 合同费用明细HEAD
        selectors.add("feedetail");
        selectors.add("feescheme");
        selectors.add("feetype");
        selectors.add("feecurrency");
        selectors.add("feeamt");
        selectors.add("feepaydate");
        selectors.add("feerate");
        selectors.add("feesettletype");
        selectors.add("feeacctbank");
        selectors.add("feeoppunittype");
        selectors.add("feeoppunit");
        selectors.add("feeoppunittext");
        selectors.add("feeoppacctbank");
        selectors.add("feeoppbebank");
        selectors.add("feesource");
        selectors.add("feeissettle");
        selectors.add("feeremark");
        selectors.add("excrate");

        //初始化费用明细
        selectors.add("loan_feedetail");
        selectors.add("lfeescheme");
        selectors.add("lfeetype");
        selectors.add("lfeecurrency");
        selectors.add("lfeeamt");
        selectors.add("lfeepaydate");
        selectors.add("lfeerate");
        selectors.add("lfeesettletype");
        selectors.add("lfeeacctbank");
        selectors.add("lfeeoppunittype");
        selectors.add("lfeeoppunit");
        selectors.add("lfeeoppunittext");
        selectors.add("lfeeoppacctbank");
        selectors.add("lfeeoppbebank");
        selectors.add("lfeesource");
        selectors.add("lfeeissettle");
        selectors.add("lfeeremark");
        selectors.add("lexcrate");

        //业务信息
        selectors.add("project_entry");
        selectors.add("e_project");
        selectors.add("e_projdescription");

        selectors.add("bondtype");
        selectors.add("shortname");
        selectors.add("issuancemethod");
        selectors.add("issuemarket");
        selectors.add("ratingagency");
        selectors.add("ratingscale");
        selectors.add("debtratingscale");
        selectors.add("custodianfinorg");
        selectors.add("underwritemethod");
        selectors.add("loan_interesttype");//利率类型
        selectors.add("loan_contractno");
        selectors.add("loan_contractname");
        selectors.add("loan_shortname");
        selectors.add("loan_referencerate");//参考利率
        selectors.add("publishprice");
        selectors.add("ticketamt");
        selectors.add("loan_repaymentway");//还款方式
        selectors.add("loan_settleintmode");//计息规则-结息方式
        selectors.add("loan_basis");//计息规则-利息计算依据
        selectors.add("loan_stageplan");//计息规则-阶段性计息
        selectors.add("loan_interestsettledplan");//计息规则-约定付息日
        selectors.add("loan_ratingagency");//债券评级机构
        selectors.add("loan_ratingscale");
        selectors.add("loan_debtratingscale");
        selectors.add("loan_custodianfinorg");
        selectors.add("loan_underwritemethod");

        selectors.add("loan_use");
        selectors.add("lfeeoppunittext");//费用对方单位

        //承销商相关信息
        selectors.add("e_underwritertype");
        selectors.add("e_isbookrunner");
        selectors.add("e_underwriter");
        selectors.add("e_underwriteratio");
        selectors.add("e_underwriteamount");


        // The parent's list is returned with the additions, so the caller receives one combined
        // field list.
        return selectors;

    }


    public void process(DynamicObject[] dataEntities) throws KDException {
        // Each bill is handled fully before the next: the contract is created and saved first
        // because its primary key is needed by genLoanBills, by the cache key and by writeBack.
        for (DynamicObject initBill : dataEntities) {
            //单据状态：已初始化 + 流程结束设置为已审核
            initBill.set("initstatus", InitStatusEnum.INITED.getValue());
            initBill.set("billstatus", BillStatusEnum.AUDIT.getValue());

            // Status values set just above stay in memory only until the batch save after the
            // loop.
            logger.info(" 1: 生成债券发行计划并且保存入库.");
            DynamicObject contractBondBill = genBondContractBill(initBill);
            logger.info(" 2: 生成债券发行.");
            DynamicObjectCollection loans = initBill.getDynamicObjectCollection("loanentry");
            // A bill with no loan entries still gets a contract, which dealContractSumAmt leaves
            // in REGISTERED status with no loan bills.
            if (!EmptyUtil.isEmpty(loans)) {
                genLoanBills(initBill, contractBondBill, loans);
            }
            if (!EmptyUtil.isEmpty(loans)) {
                // Runs only after genLoanBills, so the query in writeBack can find the loan bills
                // just generated for this contract.
                logger.info("4. 调用统一的writeBack方法.");
                writeBack(contractBondBill);
            }
        }
        // One save for all bills persists the initstatus and billstatus changes made in the loop.
        SaveServiceHelper.save(dataEntities);
    }

    private void writeBack(DynamicObject contractBondBill) {
        // Assumes the contract has already been saved and carries a Long primary key; that key is
        // the sourcebillid of the generated loan bills.
        Long contractId = (Long) contractBondBill.getPkValue();
        QFilter contractFilter = new QFilter("sourcebillid", "=", contractId);
        // Only audited loan bills are selected, and only those whose drawtype is DRAWED or
        // PARTPAYMENT, as the next filter adds.
        QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        QFilter drawStatusFilter = new QFilter("drawtype", "in",
            new String[]{DrawTypeEnum.DRAWED.getValue(), DrawTypeEnum.PARTPAYMENT.getValue()});
        // Only the id column is queried; each id is passed on to LoanWriteBackHelper.
        DynamicObjectCollection loadBills = QueryServiceHelper.query("cfm_loanbill", "id", new QFilter[]{contractFilter, statusFilter, drawStatusFilter});
        // With no matching loan bill there is nothing to write back, so the method returns
        // quietly.
        if (EmptyUtil.isEmpty(loadBills)) {
            return;
        }
        for (DynamicObject loanBill : loadBills) {
            // Every matching loan bill is written back with the REPAYMENT type, one call per bill.
            LoanWriteBackHelper.writeBack((Long) loanBill.getLong("id"), LoanWBTypeEnum.REPAYMENT);
        }
    }

    /**
     * Generates one loan bill per loan entry by executing an operation on the saved contract, with
     * the entry's data carried as string variables rather than as an object.
     */
    private void genLoanBills(final DynamicObject initBill, final DynamicObject contractBondBill, final DynamicObjectCollection loanBills) {
        for (DynamicObject loan : loanBills) {
            // A fresh option per entry keeps variables set for one entry from leaking into the
            // next, which matters for the conditional float-rate and extension variables set
            // below.
            OperateOption option = OperateOption.create();
            // Both flags travel with every entry so the operation can tell it is being run from
            // initialization.
            option.setVariableValue("byInit", "true");
            option.setVariableValue("bondbyInit", "true");
            option.setVariableValue("loan_contractno", loan.getString("loan_contractno"));
            option.setVariableValue("loan_contractname", loan.getString("loan_contractname"));
            option.setVariableValue("loan_shortname", loan.getString("loan_shortname"));

            // String.valueOf turns a BigDecimal into its plain text form; a null value becomes the
            // text "null".
            option.setVariableValue("publishprice", String.valueOf(loan.getBigDecimal("publishprice")));
            option.setVariableValue("ticketamt", String.valueOf(loan.getBigDecimal("ticketamt")));


            option.setVariableValue("loan_interesttype", loan.getString("loan_interesttype"));
            option.setVariableValue("loan_repaymentway", loan.getString("loan_repaymentway"));

            option.setVariableValue("loan_settleintmode", loan.getString("loan_settleintmode"));
            option.setVariableValue("loan_basis", loan.getString("loan_basis"));

            // Reference fields are passed as the text of their id, read through the ".id" path,
            // instead of as objects.
            option.setVariableValue("loan_stageplan", String.valueOf(loan.getLong("loan_stageplan.id")));
            option.setVariableValue("loan_interestsettledplan", String.valueOf(loan.getLong("loan_interestsettledplan.id")));

            option.setVariableValue("loan_ratingagency", String.valueOf(loan.getLong("loan_ratingagency.id")));
            option.setVariableValue("loan_ratingscale", loan.getString("loan_ratingscale"));
            option.setVariableValue("loan_debtratingscale", loan.getString("loan_debtratingscale"));
            option.setVariableValue("loan_custodianfinorg", String.valueOf(loan.getLong("loan_custodianfinorg.id")));
            option.setVariableValue("loan_underwritemethod", loan.getString("loan_underwritemethod"));
            option.setVariableValue("loan_use", String.valueOf(loan.getLong("loan_use.id")));
            option.setVariableValue("occupybondlimit", String.valueOf(loan.getLong("occupybondlimit.id")));

            option.setVariableValue("loanbillid", String.valueOf(loan.getLong("loanbillid")));
            option.setVariableValue("loanbillno", loan.getString("loanbillno"));
            option.setVariableValue("drawamount", String.valueOf(loan.getBigDecimal("drawamount")));
            // Dates go through getDatePro, so each is either yyyyMMdd text or an empty string when
            // the field is empty.
            option.setVariableValue("loaddate", getDatePro(loan, "loaddate"));
            option.setVariableValue("receivedate", getDatePro(loan, "receivedate"));
            option.setVariableValue("startinstdate", getDatePro(loan, "startinstdate"));
            option.setVariableValue("loanterm", loan.getString("loanterm"));
            option.setVariableValue("expiredate", getDatePro(loan, "expiredate"));
            option.setVariableValue("loanrate", String.valueOf(loan.getBigDecimal("loanrate")));
            // The bank account is dereferenced without a null check, so every loan entry needs
            // loadacctbank filled.
            option.setVariableValue("loadacctbank", loan.getDynamicObject("loadacctbank").getPkValue().toString());
            option.setVariableValue("repayamount", String.valueOf(loan.getBigDecimal("repayamount")));
            option.setVariableValue("repaydate", getDatePro(loan, "repaydate"));

            option.setVariableValue("payinterestamount", String.valueOf(loan.getBigDecimal("payinterestamount")));
            option.setVariableValue("endinstdate", getDatePro(loan, "endinstdate"));
            option.setVariableValue("endpreinstdate", getDatePro(loan, "endpreinstdate"));

            // Links the generated loan bill back to the init bill through the init bill's primary
            // key.
            option.setVariableValue("initid", String.valueOf(initBill.getPkValue()));
            // -- 初始化单浮动利率相关参数:
            if (InterestTypeEnum.FLOAT.getValue().equals(loan.getString("loan_interesttype"))) {
                option.setVariableValue("interesttype", InterestTypeEnum.FLOAT.getValue());
                option.setVariableValue("loan_referencerate", String.valueOf(loan.getLong("loan_referencerate.id")));
                option.setVariableValue("loanratesign", String.valueOf(loan.getString("loanratesign")));
                option.setVariableValue("loanratefloatpoint", String.valueOf(loan.get("loanratefloatpoint")));
                option.setVariableValue("loanrateadjuststyle", String.valueOf(loan.getString("loanrateadjuststyle")));
                if (RateAdjustStyleEnum.CYCLE.getValue().equals(loan.getString("loanrateadjuststyle"))) {
                    option.setVariableValue("loanrateadjustdate", getDatePro(loan, "loanrateadjustdate"));
                    option.setVariableValue("loanrateadjusttype", String.valueOf(loan.get("loanrateadjusttype")));
                    option.setVariableValue("loanrateadjustcycle", String.valueOf(loan.get("loanrateadjustcycle")));
                }
            }
            // Extension variables depend on the contract's isextend flag, copied from the init
            // bill in genBondContractBill. The renewal rate comes from the init bill header, not
            // from the entry.
            if (contractBondBill.getBoolean("isextend")) {
                option.setVariableValue("loanexpiredate", getDatePro(loan, "loanexpiredate"));
                option.setVariableValue("extrateajustdate", getDatePro(loan, "extrateajustdate"));
                option.setVariableValue("renewalinterestrate", String.valueOf(initBill.getBigDecimal("renewalinterestrate")));
            }
            //还款计划
            DynamicObjectCollection plans = loan.getDynamicObjectCollection("repaysubentry");
            // Each repayment plan row is reduced to date, amount and description and sent as one
            // JSON string; an entry without plan rows sends an empty list.
            List<RepayPlanBean> planList = new ArrayList<>();
            for (DynamicObject plan : plans) {
                RepayPlanBean rp = new RepayPlanBean();
                planList.add(rp);
                rp.setExrepaymentdate(plan.getDate("exrepaymentdate"));
                rp.setExdrawamount(plan.getBigDecimal("exdrawamount"));
                rp.setRepaymentdesc(plan.getString("repaymentdesc"));
            }
            option.setVariableValue("repaysubentry", SerializationUtils.toJsonString(planList));
            option.setVariableValue("datasource", initBill.getString("datasource"));
            //缓存放款单id和编号，有效期300秒
            IAppCache iAppCache = TmcAppCache.get("cfm", "initbill", "init");
            Map<String, String> loanBillInfo = new HashMap();
            loanBillInfo.put("loanBillId", String.valueOf(loan.getLong("loanbillid")));
            loanBillInfo.put("loanBillNo", loan.getString("loanbillno"));
            // The key uses only the contract's primary key, so each entry overwrites the value
            // left by the previous entry of the same contract.
            iAppCache.put("tmc_cfm_init_loanbill:" + String.valueOf(contractBondBill.getPkValue()), loanBillInfo, 300);
            //处理债券的费用信息
            String loanType = initBill.getString("loantype");
            //处理承销商信息
            dealLoanUnderWriter(loan, option);
            //处理投资人信息
            dealLoanInvestor(loan, option);
            //处理费用明细信息
            dealLoanFeeEntry(loan, loanType, option);
            //处理放款子分录信息
            InitBillHelper.dealGmSubEntry(loan, initBill, loanType, option);
            // 操作
            TmcOperateServiceHelper.execOperate("loanbillinitpushandsave", "cfm_loancontract_bo", new DynamicObject[]{contractBondBill}, option);
        }
    }

    private DynamicObject genBondContractBill(final DynamicObject initBill) {

        // Builds the contract in memory, copies header fields from the init bill, fills totals,
        // fees, project and underwriter rows, and then saves it. The returned object is what
        // genLoanBills and writeBack read the primary key from.
        DynamicObject contractBondBill = BusinessDataServiceHelper.newDynamicObject("cfm_loancontract_bo");
        // Initialized contracts are created already confirmed, with the current user and current
        // time as confirmer and confirm time.
        contractBondBill.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());
        contractBondBill.set("confirmer", RequestContext.get().getUserId());
        contractBondBill.set("confirmtime", DateUtils.getCurrentTime());

        contractBondBill.set("creator", RequestContext.get().getUserId());
        contractBondBill.set("createtime", DateUtils.getCurrentTime());
        contractBondBill.set("datasource", initBill.get("datasource"));
        //登记机构
        contractBondBill.set("registorg", initBill.get("registorg"));
        // The contract is audited and executing from the start. dealContractSumAmt may switch the
        // status to REGISTERED when there are no loan entries.
        contractBondBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
        contractBondBill.set("org", initBill.get("org"));
        contractBondBill.set("contractstatus", LoanContractStatusEnum.EXECUTING.getValue());
        contractBondBill.set("loantype", initBill.getString("loantype"));
        contractBondBill.set("region", initBill.get("region"));//业务地区
        //合同贷款主体等于初始单贷款主体
        contractBondBill.set("creditortype", initBill.get("creditortype"));
        contractBondBill.set("textcreditor", initBill.get("textcreditor"));
        contractBondBill.set("creditor", initBill.get("creditor"));
        contractBondBill.set("creditorg", initBill.get("creditorg"));
        contractBondBill.set("clientorg", initBill.get("clientorg"));

        contractBondBill.set("bondtype", initBill.get("bondtype"));//债券种类
        contractBondBill.set("finproduct", initBill.get("finproduct"));//金融产品
        //放款方性质
        contractBondBill.set("lendernature", initBill.get("lendernature"));
        //初始化单融资主体等于协议单债务人
        contractBondBill.set("textdebtor", initBill.get("textdebtor"));
        contractBondBill.set("contractno", initBill.get("contractno"));

        contractBondBill.set("shortname", initBill.get("shortname"));
        contractBondBill.set("contractname", initBill.get("contractname"));
        contractBondBill.set("bizdate", initBill.get("bizdate"));
        contractBondBill.set("startdate", initBill.get("startdate"));
        contractBondBill.set("currency", initBill.get("currency"));
        // Must be set before dealContractSumAmt runs, because that method reads the contract's
        // amount to compute notdrawamount.
        contractBondBill.set("amount", initBill.get("amount"));//发行总量调整为合同总金额
        contractBondBill.set("enddate", initBill.get("enddate"));
        contractBondBill.set("term", initBill.get("term"));
        contractBondBill.set("accountbank", initBill.get("accountbank"));
        contractBondBill.set("loaneracctbank", initBill.get("loaneracctbank"));
        contractBondBill.set("drawway", initBill.get("drawway"));
        contractBondBill.set("issuancemethod", initBill.get("issuancemethod"));//发行方式
        contractBondBill.set("loanuse", initBill.get("loanuse"));//借款用途
        contractBondBill.set("issuemarket", initBill.get("issuemarket"));
        contractBondBill.set("ratingagency", initBill.get("ratingagency"));
        contractBondBill.set("ratingscale", initBill.get("ratingscale"));
        contractBondBill.set("debtratingscale", initBill.get("debtratingscale"));
        contractBondBill.set("custodianfinorg", initBill.get("custodianfinorg"));
        contractBondBill.set("underwritemethod", initBill.get("underwritemethod"));//承销方式
        contractBondBill.set("guarantee", initBill.get("guarantee"));//担保方式
        contractBondBill.set("description", initBill.get("description"));
        // Interest method and overdue-rate floating type are fixed values here and are not taken
        // from the init bill.
        contractBondBill.set("intcalmethod", IntCalMethodEnum.onecallint.getValue());//单息种 计息方式
        contractBondBill.set("overratetype", OverRateTypeEnum.PERCENT.getValue());//逾期利率浮动方式

        //初始化
        contractBondBill.set("isinit", "1");
        // isinit and initid mark the contract as created from this init bill.
        contractBondBill.set("initid", initBill.getPkValue());

        //是否续借
        contractBondBill.set("isextend", initBill.get("isextend"));
        //合同状态，已放款金额，未放款金额，已还本金金额...
        dealContractSumAmt(initBill, contractBondBill);

        //费用
        OperateOption option = OperateOption.create();
        // This option is shared between dealContractFeeBill, which adds the fee form id, and the
        // save call below.
        option.setVariableValue("byInit", "true");
        dealContractFeeBill(initBill, contractBondBill, option);

        // 处理二开字段
        CfmBillSDKHelper.dealInitBillSecondDevFields(initBill, contractBondBill);

        //处理项目信息-除项目编号
        dealContractBizInfo(initBill, contractBondBill);

        //处理承销商
        dealContractUnderWriter(initBill, contractBondBill);

        //不管初始化是否审核，期初都自动审核
        TmcOperateServiceHelper.execOperate("save",
            "cfm_loancontract_bo",
            new DynamicObject[]{contractBondBill},
            option);
        // The contract is returned after the save call, so callers read its primary key from this
        // same object.
        return contractBondBill;
    }

    private void dealLoanUnderWriter(DynamicObject loanBill, OperateOption option) {
        //初始化单放款Entry
        logger.info("  2.1 债券发行的承销商.");
        // Serializes the entry's underwriter rows, using the row type of the first row, into one
        // string variable for the operation.
        DynamicObjectCollection underWriterEntrys = loanBill.getDynamicObjectCollection("underwriter_entry");
        // When the entry has no underwriter rows, the variable is not set at all.
        if (EmptyUtil.isNoEmpty(underWriterEntrys)) {
            String loanUnderWriterEntrySeriStr = DynamicObjectSerializeUtil.serialize(underWriterEntrys.toArray(), underWriterEntrys.get(0).getDynamicObjectType());
            option.setVariableValue("loanUnderWriterEntrySeriStr", loanUnderWriterEntrySeriStr);
        }
    }

    private void dealLoanInvestor(DynamicObject loanBill, OperateOption option) {
        //初始化单放款Entry
        logger.info("  2.2 债券发行的主要投资人.");
        // Works like dealLoanUnderWriter but for investor rows; an empty collection leaves
        // loaninvestorEntrySeriStr unset.
        DynamicObjectCollection investorEntrys = loanBill.getDynamicObjectCollection("investor_entry");
        if (EmptyUtil.isNoEmpty(investorEntrys)) {
            String loaninvestorEntrySeriStr = DynamicObjectSerializeUtil.serialize(investorEntrys.toArray(), investorEntrys.get(0).getDynamicObjectType());
            option.setVariableValue("loaninvestorEntrySeriStr", loaninvestorEntrySeriStr);
        }
    }

    private void dealLoanFeeEntry(DynamicObject loanBill, String loanType, OperateOption option) {

        logger.info("  2.2 债券发行的费用明细.");
        // Sends the entry's fee rows as one serialized string and names the loan bill form that
        // the fee save should use.
        DynamicObjectCollection loanLBs = loanBill.getDynamicObjectCollection("loan_feedetail");
        // Both variables are set only when the entry has fee rows.
        if (EmptyUtil.isNoEmpty(loanLBs)) {
            //放款费用
            String loanFeeEntrySeriStr = DynamicObjectSerializeUtil.serialize(loanLBs.toArray(), loanLBs.get(0).getDynamicObjectType());
            option.setVariableValue("loanFeeEntrySeriStr", loanFeeEntrySeriStr);
            String formId = "cfm_loanbill_e_l";
            // BANKLOAN or BANKSLOAN gives cfm_loanbill_b_l and BOND gives cfm_loanbill_bond; any
            // other type keeps cfm_loanbill_e_l. For example, loanType BOND passes the outer check
            // and matches the inner one.
            if (!LoanTypeEnum.BANKLOAN.getValue().equals(loanType) && !LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)) {
                if (LoanTypeEnum.BOND.getValue().equals(loanType)) {
                    formId = "cfm_loanbill_bond";
                }
            } else {
                formId = "cfm_loanbill_b_l";
            }
            option.setVariableValue("FeeDetailEditPageSaveOp", formId);
        }
    }

    private void dealContractBizInfo(final DynamicObject initBill, final DynamicObject contractBondBill) {
        //业务信息手工填写
        DynamicObjectCollection projectInfos = initBill.getDynamicObjectCollection("project_entry");
        // When the init bill has no project rows, the contract's rows are not cleared or touched.
        if (EmptyUtil.isNoEmpty(projectInfos)) {
            DynamicObjectCollection projectCs = contractBondBill.getDynamicObjectCollection("project_entry");
            projectCs.clear();
            int seq = 1;
            for (DynamicObject projectInfo : projectInfos) {
                DynamicObject projectC = projectCs.addNew();
                projectC.set("seq", seq++);
                projectC.set("e_project", projectInfo.get("e_project"));
                projectC.set("e_projdescription", projectInfo.get("e_projdescription"));
            }
        }
    }

    private void dealContractUnderWriter(final DynamicObject initBill, final DynamicObject contractBondBill) {
        //初始化单的承销商信息
        DynamicObjectCollection loanEntrys = initBill.getDynamicObjectCollection("loanentry");
        DynamicObjectCollection underWriterEntrys = contractBondBill.getDynamicObjectCollection("underwriter_entry");
        if (EmptyUtil.isNoEmpty(loanEntrys)) {
            //如果loan的数量为1，loan的承销商信息可直接加入合同的承销商第1行  否则，需要汇总所有loan的承销商信息，并传入合同
            underWriterEntrys.clear();
            // A single entry is copied row by row with its own ratios and book-runner flags.
            // Several entries are merged and their ratios recomputed, and then only one book
            // runner is kept.
            if (loanEntrys.size() == 1) {
                DynamicObjectCollection initUnderWriterEntrys = loanEntrys.get(0).getDynamicObjectCollection("underwriter_entry");
                setUnderWriterByOne(initUnderWriterEntrys, underWriterEntrys);
            } else {
                // The init bill's total amount is the denominator for every ratio; a zero amount
                // would make the BigDecimal division throw ArithmeticException.
                BigDecimal amount = initBill.getBigDecimal("amount");
                setUnderWriterByOther(loanEntrys, underWriterEntrys, amount);
                dealIsBookRunner(underWriterEntrys);
            }
        }
    }

    // 设置合同承销商信息
    private void setUnderWriterByOne(DynamicObjectCollection initUnderWriterEntrys, DynamicObjectCollection underWriterEntrys) {

        // An entry with no underwriter rows leaves the contract's underwriter rows empty after the
        // clear done by the caller.
        if (EmptyUtil.isEmpty(initUnderWriterEntrys)) {
            return;
        }

        int seq = 1;
        // Each row is copied as it is, including the ratio, so ratios are not recalculated in the
        // one-entry case.
        for (DynamicObject initUnderWriterEntry : initUnderWriterEntrys) {
            DynamicObject underWriterEntry = underWriterEntrys.addNew();
            underWriterEntry.set("seq", seq++);
            underWriterEntry.set("e_underwritertype", initUnderWriterEntry.get("e_underwritertype"));
            underWriterEntry.set("e_underwriter", initUnderWriterEntry.get("e_underwriter"));
            underWriterEntry.set("e_underwriteratio", initUnderWriterEntry.get("e_underwriteratio"));
            underWriterEntry.set("e_underwriteamount", initUnderWriterEntry.get("e_underwriteamount"));
            underWriterEntry.set("e_isbookrunner", initUnderWriterEntry.get("e_isbookrunner"));
        }

    }

    //汇总所有loan的承销商信息
    private void setUnderWriterByOther(DynamicObjectCollection loanEntrys, DynamicObjectCollection underWriterEntrys, BigDecimal totalMoney) {

        // Sums underwriting amounts across all entries per key of type, underwriter id and
        // book-runner flag. The same underwriter with a different type or flag stays a separate
        // row, and underwriterInfo keeps the underwriter object for each id.
        Map<String, BigDecimal> map = new HashMap<>(4);
        Map<Long, DynamicObject> underwriterInfo = new HashMap<>(4);

        // billRate is the contract's total ratio, computed as all underwriting amounts times 100
        // over totalMoney at 2 decimals, HALF_UP. totalRate collects the rounded ratios of every
        // row except the last.
        BigDecimal totalRate = BigDecimal.ZERO;
        //合同的承销金额
        BigDecimal totalUnderWriteAmount = loanEntrys.stream()
            .flatMap(row -> row.getDynamicObjectCollection("underwriter_entry").stream())
            .map(underWriter -> underWriter.getBigDecimal("e_underwriteamount"))
            .reduce(BigDecimal::add)
            .orElse(BigDecimal.ZERO);
        //合同总的承销比例
        BigDecimal billRate = totalUnderWriteAmount.multiply(Constants.ONE_HUNDRED).divide(totalMoney, 2, RoundingMode.HALF_UP);
        // Each underwriter row dereferences e_underwriter and adds its amount, so every row needs
        // an underwriter and an amount.
        for (DynamicObject loanEntry : loanEntrys) {

            DynamicObjectCollection initUnderWriterEntrys = loanEntry.getDynamicObjectCollection("underwriter_entry");
            for (DynamicObject initUnderWriterEntry : initUnderWriterEntrys) {
                String underWriterType = initUnderWriterEntry.getString("e_underwritertype");
                DynamicObject underWriter = initUnderWriterEntry.getDynamicObject("e_underwriter");
                Long underWriterId = underWriter.getLong("id");
                underwriterInfo.put(underWriterId, underWriter);
                String isBookrUnner = initUnderWriterEntry.getString("e_isbookrunner");
                BigDecimal underWriteAmount = initUnderWriterEntry.getBigDecimal("e_underwriteamount");
                // Composite text key split again on ";" below; the id is turned back into the
                // stored object through underwriterInfo.
                String key = underWriterType + ";" + String.valueOf(underWriterId) + ";" + isBookrUnner;
                if (map.containsKey(key)) {
                    BigDecimal beforeMoney = map.get(key);
                    BigDecimal nowMoney = beforeMoney.add(underWriteAmount);
                    map.put(key, nowMoney);
                } else {
                    map.put(key, underWriteAmount);
                }

            }
        }
        // Rows are numbered in HashMap iteration order, so that order also decides which row
        // receives the rounding remainder.
        int seq = 1;
        Iterator<Map.Entry<String, BigDecimal>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BigDecimal> entry = iterator.next();
            String key = entry.getKey();
            String[] infos = key.split(";");
            BigDecimal money = entry.getValue();
            DynamicObject underWriterEntry = underWriterEntrys.addNew();
            underWriterEntry.set("seq", seq++);
            underWriterEntry.set("e_underwritertype", infos[0]);
            underWriterEntry.set("e_underwriter", underwriterInfo.get(Long.parseLong(infos[1])));
            underWriterEntry.set("e_isbookrunner", infos[2]);
            underWriterEntry.set("e_underwriteamount", money);
            //计算承销比例
            //判断是否是最后一个承销商，最后一个承销商的比例=总承销比例-已累计承销比例
            if (seq - 1 == map.size()) {
                // The last row gets billRate minus the ratios already given, so the rows add up to
                // billRate exactly. Example: totalMoney 1000 and amounts 333.33, 333.33 and 333.34
                // give 33.33 and 33.33, then the last row gets 100.00 − 66.66 = 33.34. A negative
                // remainder is clamped to zero.
                BigDecimal rate = billRate.subtract(totalRate);
                underWriterEntry.set("e_underwriteratio", rate.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : rate);
            } else {
                //承销比例=（汇总承销商的承销金额*100）/合同总金额
                BigDecimal rate = money.multiply(Constants.ONE_HUNDRED).divide(totalMoney, 2, RoundingMode.HALF_UP);
                // Only rows that are not last feed totalRate, which the last row then subtracts
                // from billRate.
                totalRate = totalRate.add(rate);
                underWriterEntry.set("e_underwriteratio", rate);
            }
        }

    }

    //处理债券承销商分录的主承销商
    private void dealIsBookRunner(DynamicObjectCollection underWriterEntrys) {

        // After merging, keeps the book-runner flag on only one row: among the flagged rows, the
        // one with the highest ratio.
        if (EmptyUtil.isEmpty(underWriterEntrys)) {
            return;
        }
        List<DynamicObject> bookEntrys = underWriterEntrys.stream()
            .filter(row -> row.getBoolean("e_isbookrunner"))
            .collect(Collectors.toList());
        // Nothing changes when at most one row is flagged.
        if (EmptyUtil.isNoEmpty(bookEntrys) && bookEntrys.size() > 1) {
            //取最大的设为主承销商
            Collections.sort(bookEntrys, (left, right) -> right.getBigDecimal("e_underwriteratio").compareTo(left.getBigDecimal("e_underwriteratio")));
            for (int i = 1; i < bookEntrys.size(); i++) {
                bookEntrys.get(i).set("e_isbookrunner", false);
            }
        }

    }

    private void dealContractFeeBill(final DynamicObject initBill, final DynamicObject contractBondBill, OperateOption option) {
        logger.info(" 1.1 合同的费用明细.");
        // Copies the init bill's contract-fee rows into the contract and records in the shared
        // option which contract form the fee save should use.
        DynamicObjectCollection initCBs = initBill.getDynamicObjectCollection("feedetail");
        if (EmptyUtil.isNoEmpty(initCBs)) {
            //合同费用
            String loanType = initBill.getString("loantype");
            String formId = "cfm_loancontract_ic_l";
            // BANKLOAN or BANKSLOAN gives cfm_loancontract_bl_l and BOND gives
            // cfm_loancontract_bo; any other type keeps cfm_loancontract_ic_l.
            if (LoanTypeEnum.BANKLOAN.getValue().equals(loanType) || LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)) {
                formId = "cfm_loancontract_bl_l";
            } else if (LoanTypeEnum.BOND.getValue().equals(loanType)) {
                formId = "cfm_loancontract_bo";
            }
            // Set only when fee rows exist, so a contract without fees is saved without this
            // variable.
            option.setVariableValue("FeeDetailEditPageSaveOp", formId);
            DynamicObjectCollection feeDetails = contractBondBill.getDynamicObjectCollection("feedetail");
            feeDetails.clear();
            int seq = 1;
            for (DynamicObject initCB : initCBs) {
                DynamicObject feeDetail = feeDetails.addNew();
                feeDetail.set("seq", seq++);
                // Contract-level fees are not tied to any loan bill, so the loan bill number is
                // set to null.
                feeDetail.set("loanbillno", null);
                feeDetail.set("feescheme", initCB.get("feescheme"));
                feeDetail.set("feetype", initCB.get("feetype"));
                feeDetail.set("feepaydate", initCB.get("feepaydate"));
                feeDetail.set("feecurrency", initCB.get("feecurrency"));
                feeDetail.set("feeamt", initCB.get("feeamt"));
                feeDetail.set("feerate", initCB.get("feerate"));
                feeDetail.set("feesettletype", initCB.get("feesettletype"));
                feeDetail.set("feeacctbank", initCB.get("feeacctbank"));
                feeDetail.set("feeoppunittype", initCB.get("feeoppunittype"));
                feeDetail.set("feeoppunit", initCB.get("feeoppunit"));
                feeDetail.set("feeoppunittext", initCB.get("feeoppunittext"));
                feeDetail.set("feeoppacctbank", initCB.get("feeoppacctbank"));
                feeDetail.set("feeoppbebank", initCB.get("feeoppbebank"));
                // Every copied fee is marked as settled whatever its value on the init bill; the
                // other fields are copied unchanged.
                feeDetail.set("feeissettle", "1");
                feeDetail.set("feesource", initCB.get("feesource"));
                feeDetail.set("feeremark", initCB.get("feeremark"));
                feeDetail.set("excrate", initCB.get("excrate"));
            }
        }
    }

    private void dealContractSumAmt(final DynamicObject initBill, final DynamicObject contractBondBill) {
        // Derives the contract's drawn, repaid and interest figures by summing the loan entries.
        DynamicObjectCollection loanEntrys = initBill.getDynamicObjectCollection("loanentry");
        if (EmptyUtil.isEmpty(loanEntrys)) {
            // With no loan entries, the status becomes REGISTERED and none of the amount fields
            // are set.
            contractBondBill.set("contractstatus", LoanContractStatusEnum.REGISTERED.getValue());
            return;
        }

        BigDecimal drawTAmt = BigDecimal.ZERO;
        BigDecimal repayTAmt = BigDecimal.ZERO;
        BigDecimal payInterestTAmt = BigDecimal.ZERO;
        // Each entry's draw, repay and interest amounts are added; a null amount in any entry
        // would make add throw.
        for (DynamicObject loanEntry : loanEntrys) {
            BigDecimal drawAmt = loanEntry.getBigDecimal("drawamount");
            BigDecimal repayAmt = loanEntry.getBigDecimal("repayamount");
            BigDecimal payInterestAmt = loanEntry.getBigDecimal("payinterestamount");
            drawTAmt = drawTAmt.add(drawAmt);
            repayTAmt = repayTAmt.add(repayAmt);
            payInterestTAmt = payInterestTAmt.add(payInterestAmt);
        }
        contractBondBill.set("drawamount", drawTAmt);
        // Example: contract amount 1000 with entries drawing 600 and 300 and repaying 200 and 100
        // gives drawn 900, not drawn 100, repaid 300 and not repaid 600.
        contractBondBill.set("notdrawamount", (contractBondBill.getBigDecimal("amount")).subtract(drawTAmt));
        contractBondBill.set("repayamount", repayTAmt);
        contractBondBill.set("notrepayamount", (drawTAmt).subtract(repayTAmt));
        contractBondBill.set("payinterestamount", payInterestTAmt);
        // Unpaid interest is always set to zero, whatever the entries hold.
        contractBondBill.set("notpayinterestamount", BigDecimal.ZERO);
    }

    /**
     * yyyyMMdd 格式化
     */
    private String getDatePro(DynamicObject loan, String property) {
        // Returns an empty string for an empty date field, so the matching option variable is
        // always present even when its value is blank.
        Object date = loan.get(property);
        if (date == null) {
            return "";
        }
        // Reads the value again as a Date and formats it as yyyyMMdd text for the option
        // variables.
        return DateUtils.formatString(loan.getDate(property), "yyyyMMdd");
    }
}

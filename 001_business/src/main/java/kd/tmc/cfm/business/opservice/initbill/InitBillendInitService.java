/*
 * Turns each opening-balance bill into a saved contract and its follow-up records. process first
 * builds and saves a contract from the bill's header fields in genContractBill. It then pushes one
 * draw per loanentry row through "loanbillinitpushandsave", for bill types other than ifm_initbill
 * may push an extension through "extendinitpushandsave", and runs repayment write-back on the
 * contract's drawn loan bills. Values reach these operations as string variables on an
 * OperateOption marked byInit=true, and the contract's primary key from the save is needed by
 * every later step, so genContractBill must run first.
 */
package kd.tmc.cfm.business.opservice.initbill;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.operate.result.OperationResult;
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
import kd.tmc.cfm.common.enums.ContractExtendStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.GuaranteeEnum;
import kd.tmc.cfm.common.enums.InitStatusEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.OverRateTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.CfmBillSDKHelper;
import kd.tmc.cfm.common.helper.EntityPropertyHelper;
import kd.tmc.cfm.common.helper.InitBillHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcAppCache;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseBean;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @desc 期初生成对象：合同、提款、展期、担保信息
 **/
public class InitBillendInitService extends AbstractTmcBizOppService {
    /**
     * Receives the numbered progress messages that process and the fee helpers write for each
     * step.
     */
    private static Log logger = LogFactory.getLog(InitBillendInitService.class);

    @Override
    public List<String> getSelector() {
        // Extends the inherited selector with the properties this class reads from the
        // opening-balance bill. Header properties come from the ifm_initbill entity and draw-row
        // properties from the loanentry entry of cfm_initbill, whatever the actual bill type.
        List<String> sic = super.getSelector();
        // 公共字段
        sic.addAll(EntityPropertyHelper.getPropertys("ifm_initbill"));
        // 借款通知单
        sic.add("loanentry");
        // 借款通知单明细

        sic.addAll(EntityPropertyHelper.getEntryPropertys("cfm_initbill","loanentry"));
        // Repayment plan sub-entry and its three columns, read by genLoanBills to build the
        // serialized RepayPlanBean list.
        sic.add("repaysubentry");
        sic.add("exrepaymentdate");
        sic.add("exdrawamount");
        sic.add("repaymentdesc");
        // 合同推单
        sic.add("confirmstatus");
        // Columns copied from the opening-balance bill onto the contract by genContractBill.
        sic.add("confirmer");
        sic.add("confirmtime");
        sic.add("textdebtor");
        sic.add("datasource");
        sic.add("registorg");
        // Contract-level fee entry columns, copied row by row into the contract's feedetail by
        // dealContractFeeBill.
        sic.add("feedetail"); sic.add("feescheme");sic.add("feetype");
        sic.add("feecurrency");sic.add("feeamt");    sic.add("feepaydate");
        sic.add("feerate");  sic.add("feesettletype");sic.add("feeacctbank");
        sic.add("feeoppunittype");sic.add("feeoppunit");sic.add("feeoppunittext");
        sic.add("feeoppacctbank");  sic.add("feeoppbebank");
        sic.add("feesource");sic.add("feeissettle");sic.add("feeremark");
        // Draw-level fee columns (loan_feedetail and its l-prefixed fields), serialized whole by
        // dealLoanFeeEntry into the draw push option.
        sic.add("excrate");sic.add("loan_feedetail"); sic.add("lfeescheme");
        sic.add("lfeetype"); sic.add("lfeecurrency");sic.add("lfeeamt");
        sic.add("lfeepaydate");sic.add("lfeerate");sic.add("lfeesettletype");
        sic.add("lfeeacctbank"); sic.add("lfeeoppunittype");sic.add("lfeeoppunit");
        sic.add("lfeeoppunittext");sic.add("lfeeoppacctbank");sic.add("lfeeoppbebank");
        sic.add("lfeesource");sic.add("lfeeissettle");sic.add("lfeeremark");
        sic.add("lexcrate");
        // Syndicate rows feed both dealContractBizInfo, which copies them to the contract, and
        // setSlContractGmEntry, which sums e_shareamount per e_creditlimit; bankentryid supplies
        // the row id reused on the contract.
        sic.add("banksyndicate_entry");
        sic.add("e_bankrole"); sic.add("e_bank");
        sic.add("e_shareamount");sic.add("e_bankdescription");
        sic.add("e_creditlimit");sic.add("bankentryid");
        // Project rows copied onto the contract's project_entry by dealContractBizInfo.
        sic.add("project_entry"); sic.add("e_project");
        sic.add("e_projdescription");
        // Trade finance rows copied onto the contract's tradefin_entry, including the related bill
        // id.
        sic.add("tradefin_entry");
        sic.add("e_tf_relationtype");sic.add("e_tf_relatebillno");
        sic.add("e_tf_beneficiary");sic.add("e_tf_expiredate");
        sic.add("e_tf_description");sic.add("e_tf_unpaidamount");
        sic.add("e_tf_currency");sic.add("e_tf_letter"); sic.add("e_tf_relatebillid");
        // Supply chain finance rows copied onto the contract's supplychainfin_entry.
        sic.add("supplychainfin_entry");sic.add("e_sc_coreenterprise");
        sic.add("e_sc_relationtype");sic.add("e_sc_orderno"); sic.add("e_sc_executedate");
        sic.add("e_sc_description");
        return sic;
    }

    /**
     * Handles each bill in a fixed order: contract, then draws, then extension, then write-back.
     * Draws and extension both take the saved contract as their source document, and write-back
     * queries the loan bills those pushes created.
     */
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject initBill : dataEntities) {
            // The status changes stay in memory until the single save after the loop; the contract
            // and draw operations inside the loop save on their own, before the bills do.
            initBill.set("initstatus", InitStatusEnum.INITED.getValue());
            initBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
            // 生成合同
            logger.info(" 1: 生成合同并且保存入库.");
            // Returns the contract with its id replaced by the primary key from the save result;
            // the later steps depend on that id.
            DynamicObject contractBill = genContractBill(initBill);
            logger.info(" 2: 生成提款.");
            // 生成提款信息
            DynamicObjectCollection loans = initBill.getDynamicObjectCollection("loanentry");
            // With no loanentry rows no draw is pushed and write-back is skipped;
            // dealContractSumAmt has already marked such a contract REGISTERED instead of
            // EXECUTING.
            if (!EmptyUtil.isEmpty(loans)){
                genLoanBills(initBill,contractBill,loans);
            }
            // ifm_initbill bills never get an extension here; for the other types genExtendBill
            // still returns at once unless isextend is set.
            if (!"ifm_initbill".equals(initBill.getDataEntityType().getName())){
                logger.info("3: 生成展期.");
                // 如果有展期信息，就是展期
                genExtendBill(initBill,contractBill,loans);
            }
            // Runs after the draw and extension pushes so that the query in writeBack can find the
            // loan bills they created for this contract.
            if (!EmptyUtil.isEmpty(loans)){
                logger.info("4. 调用统一的writeBack方法.");
                writeBack(contractBill);
            }
        }
        // Persists all bills of the batch in one call, carrying the INITED and AUDIT statuses set
        // above.
        SaveServiceHelper.save(dataEntities);
    }

    /**
     * @desc 调用统一的writeBack方法
     **/
    private void writeBack(DynamicObject contractBill) {
        // Selects cfm_loanbill records whose sourcebillid is this contract, whose billstatus is
        // AUDIT and whose drawtype is DRAWED or PARTPAYMENT. The query always targets
        // cfm_loanbill, whatever the contract entity type.
        Long contractId = (Long) contractBill.getPkValue();
        QFilter contractFilter = new QFilter("sourcebillid", "=", contractId);
        QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        QFilter drawStatusFilter = new QFilter("drawtype", "in", new String[]{DrawTypeEnum.DRAWED.getValue(),DrawTypeEnum.PARTPAYMENT.getValue()});
        DynamicObjectCollection loadBills = QueryServiceHelper.query("cfm_loanbill", "id", new QFilter[]{contractFilter,statusFilter,drawStatusFilter});
        // No matching loan bill means nothing is written back.
        if (EmptyUtil.isEmpty(loadBills)){
            return;
        }
        // Each matching loan bill is written back separately with the REPAYMENT type, so the
        // number of helper calls equals the number of rows found.
        for (DynamicObject loanBill : loadBills) {
            LoanWriteBackHelper.writeBack((Long) loanBill.getLong("id"), LoanWBTypeEnum.REPAYMENT);
        }
    }

    /**
     * Collects the extension fields of the bill into an OperateOption and runs
     * "extendinitpushandsave" on the saved contract. Dates are passed through getDatePro as
     * eight-digit yyyyMMdd text or an empty string, and floating-rate fields are added only when
     * the extension interest type is FLOAT.
     */
    private void genExtendBill(DynamicObject initBill, DynamicObject contractBill, DynamicObjectCollection loans) {
        // getBoolean result is unboxed by the negation, so the flag decides alone whether an
        // extension is pushed.
        Boolean isExtend = initBill.getBoolean("isextend");
        if (!isExtend){
            return;
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue("byInit", "true");
        // 合同Id
        option.setVariableValue("contractId", contractBill.getPkValue().toString());
        option.setVariableValue("protocolno",initBill.getString("protocolno"));
        option.setVariableValue("renewaldate", getDatePro(initBill, "renewaldate"));
        option.setVariableValue("renewalexpiredate",getDatePro(initBill,"renewalexpiredate"));
        option.setVariableValue("renewalinteresttype",initBill.getString("renewalinteresttype"));
        // String.valueOf turns a null rate into the text "null", which the operation then receives
        // as is.
        option.setVariableValue("renewalinterestrate", String.valueOf(initBill.getBigDecimal("renewalinterestrate")));
        option.setVariableValue("initid", String.valueOf(initBill.getPkValue()));
        // In the FLOAT case exreferencerate must be filled, because its primary key is read
        // directly without a null check.
        if (InterestTypeEnum.FLOAT.getValue().equals(initBill.getString("renewalinteresttype"))) {
            option.setVariableValue("exreferencerate", String.valueOf(initBill.getDynamicObject("exreferencerate").getPkValue()));
            option.setVariableValue("exratesign", String.valueOf(initBill.getString("exratesign")));
            option.setVariableValue("exratefloatpoint",String.valueOf(initBill.get("exratefloatpoint")));
            // 利率调整方式
            option.setVariableValue("exrateadjuststyle",String.valueOf(initBill.getString("exrateadjuststyle")));
            // Cycle type and cycle length are passed only when the extension's adjust style is
            // CYCLE; other styles send neither variable.
            if (RateAdjustStyleEnum.CYCLE.getValue().equals(initBill.getString("exrateadjuststyle"))){
                // 利率调整周期
                option.setVariableValue("exrateadjustcycletype",String.valueOf(initBill.get("exrateadjustcycletype")));
                option.setVariableValue("exrateadjustcycle",String.valueOf(initBill.get("exrateadjustcycle")));
            }
        }
        // Runs against the contract entity chosen by getContractEntityName, which matches the
        // entity the contract was saved under.
        TmcOperateServiceHelper.execOperate("extendinitpushandsave", getContractEntityName(initBill),new DynamicObject[]{contractBill}, option);

    }

    /**
     * Pushes one draw per loanentry row by running "loanbillinitpushandsave" on the contract, each
     * with its own option. The option carries the row's amounts and dates, credit data for non-ifm
     * bills, floating-rate and extension fields when they apply, the serialized repayment plan,
     * fee and guarantee entries.
     */
    private void genLoanBills(DynamicObject initBill, DynamicObject contractBill, DynamicObjectCollection loanBills) {
        for (DynamicObject loan : loanBills) {
            // A new option per row keeps one row's variables, such as creditlimit or the
            // rate-adjust fields, from leaking into the next row's push.
            OperateOption option = OperateOption.create();
            option.setVariableValue("byInit", "true");
            // 原单ID
            option.setVariableValue("loanbillid",String.valueOf(loan.getLong("loanbillid")));
            // 原单编号
            option.setVariableValue("loanbillno",loan.getString("loanbillno"));
            // 数据来源
            option.setVariableValue("datasource", initBill.getString("datasource"));
            // 提款金额
            option.setVariableValue("drawamount", String.valueOf(loan.getBigDecimal("drawamount")));
            // 提款日期
            option.setVariableValue("loaddate",getDatePro(loan,"loaddate"));
            // 收款日期
            option.setVariableValue("receivedate",getDatePro(loan,"receivedate"));
            // 起息日期
            option.setVariableValue("startinstdate",getDatePro(loan,"startinstdate"));
            // 借款期限
            option.setVariableValue("loanterm",loan.getString("loanterm"));
            // 到期日期
            option.setVariableValue("expiredate",getDatePro(loan,"expiredate"));
            // 借款利率
            option.setVariableValue("loanrate", String.valueOf(loan.getBigDecimal("loanrate")));
            // 收款银行
            option.setVariableValue("loadacctbank",loan.getDynamicObject("loadacctbank").getPkValue().toString());
            // Credit amount and credit limit are sent only for bill types other than ifm_initbill;
            // creditlimit is left out entirely when the row has none.
            if (!"ifm_initbill".equals(initBill.getDataEntityType().getName())){
                // 授信金额
                option.setVariableValue("creditamount", String.valueOf(loan.getBigDecimal("creditamount")));
                // 授信额度
                DynamicObject creditLimit = loan.getDynamicObject("creditlimit");
                // Sends the credit limit's primary key as text; a missing limit leaves the
                // variable unset rather than empty.
                if (creditLimit!=null) option.setVariableValue("creditlimit",creditLimit.getPkValue().toString());
            }
            // 还款金额
            option.setVariableValue("repayamount", String.valueOf(loan.getBigDecimal("repayamount")));
            // 还款日期
            option.setVariableValue("repaydate",getDatePro(loan,"repaydate"));
            // 支付利息金额
            option.setVariableValue("payinterestamount", String.valueOf(loan.getBigDecimal("payinterestamount")));
            // 最后结息日
            option.setVariableValue("endinstdate",getDatePro(loan,"endinstdate"));
            // 上次付息日
            option.setVariableValue("endpreinstdate",getDatePro(loan,"endpreinstdate"));
            // 期初ID
            option.setVariableValue("initid", String.valueOf(initBill.getPkValue()));
            // 期初合并
            option.setVariableValue("isunifyloanreturn",String.valueOf(loan.getBoolean("isunifyloanreturn")));
            // Floating is decided from the contract's interesttype, which genContractBill copied
            // from the bill header. The reference rate comes from the header, while the spread
            // sign and float point come from this draw row.
            if (InterestTypeEnum.FLOAT.getValue().equals(contractBill.getString("interesttype"))) {
                option.setVariableValue("interesttype", InterestTypeEnum.FLOAT.getValue());
                // 基准利率
                option.setVariableValue("referencerate", initBill.getDynamicObject("referencerate").getPkValue().toString());
                // 利差符号
                option.setVariableValue("loanratesign",String.valueOf(loan.getString("loanratesign")));

                // 利差浮动点
                option.setVariableValue("loanratefloatpoint",String.valueOf(loan.get("loanratefloatpoint")));
                // 利率调整方式
                if ("ifm_initbill".equals(initBill.getDataEntityType().getName())){
                    // ifm_initbill takes the rate adjust style, adjust date and cycle from the
                    // bill header, so every draw of that contract gets the same values.
                    option.setVariableValue("loanrateadjuststyle",String.valueOf(initBill.getString("rateadjuststyle")));
                    if (RateAdjustStyleEnum.CYCLE.getValue().equals(initBill.getString("rateadjuststyle"))){
                        // 利率调整日期
                        option.setVariableValue("loanrateadjustdate",getDatePro(initBill,"rateadjustdate"));
                        // 利率调整周期
                        option.setVariableValue("loanrateadjusttype",String.valueOf(initBill.get("rateadjustcycletype")));
                        option.setVariableValue("loanrateadjustcycle",String.valueOf(initBill.get("rateadjustcycle")));
                    }
                }else {
                    // Other bill types read the adjust style and cycle from the draw row itself,
                    // so draws of one contract may differ.
                    option.setVariableValue("loanrateadjuststyle",String.valueOf(loan.getString("loanrateadjuststyle")));
                    if (RateAdjustStyleEnum.CYCLE.getValue().equals(loan.getString("loanrateadjuststyle"))){
                        // 利率调整日期
                        option.setVariableValue("loanrateadjustdate",getDatePro(loan,"loanrateadjustdate"));
                        // 利率调整周期
                        option.setVariableValue("loanrateadjusttype",String.valueOf(loan.get("loanrateadjusttype")));
                        option.setVariableValue("loanrateadjustcycle",String.valueOf(loan.get("loanrateadjustcycle")));
                    }
                }
            }
            // Extension fields are added only when the contract carries isextend, which
            // genContractBill copied from the bill; the extension rate is taken from the header
            // for every row.
            if (contractBill.getBoolean("isextend")){
                // 展期后到期日期
                option.setVariableValue("loanexpiredate",getDatePro(loan,"loanexpiredate"));
                // 利率调整日
                option.setVariableValue("extrateajustdate",getDatePro(loan,"extrateajustdate"));
                // 展期利率
                option.setVariableValue("renewalinterestrate", String.valueOf(initBill.getBigDecimal("renewalinterestrate")));
            }
            // Each repayment plan row becomes one RepayPlanBean with date, amount and description;
            // an empty sub-entry yields an empty JSON list.
            DynamicObjectCollection plans = loan.getDynamicObjectCollection("repaysubentry");
            //组装参数  还款安排
            List<RepayPlanBean> planList = new ArrayList<>();
            for (DynamicObject plan : plans) {
                RepayPlanBean rp = new RepayPlanBean();
                planList.add(rp);
                rp.setExrepaymentdate(plan.getDate("exrepaymentdate"));
                rp.setExdrawamount(plan.getBigDecimal("exdrawamount"));
                rp.setRepaymentdesc(plan.getString("repaymentdesc"));
            }
            // The plan list travels as a JSON string because option variables hold only text.
            option.setVariableValue("repaysubentry",SerializationUtils.toJsonString(planList));
            // Stores this row's source loan bill id and number in the app cache under a key built
            // from the contract's primary key, for 5 * 60 = 300 seconds. Each row's put replaces
            // the previous row's entry under the same key just before that row's push runs.
            IAppCache iAppCache = TmcAppCache.get("cfm", "initbill", "init");
            Map<String,String> loanBillInfo = new HashMap<>();
            loanBillInfo.put("loanBillId",String.valueOf(loan.getLong("loanbillid")));
            loanBillInfo.put("loanBillNo",loan.getString("loanbillno"));
            // The cache key holds only the contract id, so two rows of one contract share the key
            // and only the latest row's values remain after the loop.
            iAppCache.put("tmc_cfm_init_loanbill:"+String.valueOf(contractBill.getPkValue()), loanBillInfo,5 * 60);
            // 贷款类型
            String loanType = initBill.getString("loantype");
            // 提款费用明细
            if (!"ifm_initbill".equals(initBill.getDataEntityType().getName())){
                // Draw fee details are attached only for bill types other than ifm_initbill;
                // dealLoanFeeEntry also picks the fee page form id from the loan type.
                dealLoanFeeEntry(loan,loanType,option,initBill);
            }
            // 担保分录
            InitBillHelper.dealGmSubEntry(loan,initBill,loanType,option);
            // The push runs once per row, so a bill with three loanentry rows triggers three
            // separate draw operations on the same contract.
            TmcOperateServiceHelper.execOperate("loanbillinitpushandsave", getContractEntityName(initBill),new DynamicObject[]{contractBill}, option);
        }

    }


    /**
     * @desc 根据期初单上的信息生成合同
     **/
    private DynamicObject genContractBill(DynamicObject initBill) {
        // Builds a new contract of the entity picked by getContractEntityName, fills it from the
        // bill header, saves it through the "save" operation, and then creates the guarantee usage
        // records that need the saved id.
        DynamicObject contractBill = BusinessDataServiceHelper.newDynamicObject(getContractEntityName(initBill));
        // Starts the contract with the id held in loancontractid; the id returned by the save
        // replaces it afterwards.
        contractBill.set("id",initBill.get("loancontractid"));
        contractBill.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());
        // The current user is recorded as confirmer, creator and modifier, and the three
        // timestamps below take the current time.
        contractBill.set("confirmer", RequestContext.get().getCurrUserId());
        contractBill.set("creator", RequestContext.get().getCurrUserId());
        contractBill.set("modifier", RequestContext.get().getCurrUserId());
        contractBill.set("confirmtime", DateUtils.getCurrentTime());
        contractBill.set("createtime", DateUtils.getCurrentTime());
        contractBill.set("modifytime", DateUtils.getCurrentTime());
        contractBill.set("datasource", initBill.get("datasource"));
        contractBill.set("registorg", initBill.get("registorg"));
        contractBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
        contractBill.set("org", initBill.get("org"));
        // EXECUTING is the default; dealContractSumAmt overwrites it with REGISTERED when the bill
        // has no loanentry rows.
        contractBill.set("contractstatus", LoanContractStatusEnum.EXECUTING.getValue());
        contractBill.set("intcalmethod", IntCalMethodEnum.totalcallint.getValue());
        contractBill.set("payintadjustrule", AdjustMethodEnum.no_adjust.getValue());
        contractBill.set("rateresetadjustrule", AdjustMethodEnum.no_adjust.getValue());
        contractBill.set("loantype", initBill.getString("loantype"));
        contractBill.set("region", initBill.get("region"));
        // cim_invest_initbill contracts copy debtortype; every other type copies creditortype
        // instead.
        if("cim_invest_initbill".equals(initBill.getDataEntityType().getName())){
            contractBill.set("debtortype", initBill.get("debtortype"));
        }else{
            contractBill.set("creditortype", initBill.get("creditortype"));
        }
        contractBill.set("textcreditor", initBill.get("textcreditor"));
        contractBill.set("creditor", initBill.get("creditor"));
        contractBill.set("debtor", initBill.get("debtor"));
        // For ifm_initbill this creditorg is overwritten below by the org of the bill's settle
        // center.
        contractBill.set("creditorg", initBill.get("creditorg"));
        contractBill.set("clientorg", initBill.get("clientorg"));
        contractBill.set("finproduct", initBill.get("finproduct"));
        contractBill.set("lendernature", initBill.get("lendernature"));
        contractBill.set("textdebtor", initBill.get("textdebtor"));
        contractBill.set("contractno", initBill.get("contractno"));
        contractBill.set("contractname", initBill.get("contractname"));
        contractBill.set("bizdate", initBill.get("bizdate"));
        contractBill.set("startdate", initBill.get("startdate"));
        contractBill.set("currency", initBill.get("currency"));
        contractBill.set("amount", initBill.get("amount"));
        contractBill.set("enddate", initBill.get("enddate"));
        contractBill.set("term", initBill.get("term"));
        contractBill.set("accountbank", initBill.get("accountbank"));
        contractBill.set("loaneracctbank", initBill.get("loaneracctbank"));
        contractBill.set("drawway", initBill.get("drawway"));
        contractBill.set("loanuse", initBill.get("loanuse"));
        contractBill.set("guarantee", initBill.get("guarantee"));
        contractBill.set("description", initBill.get("description"));
        contractBill.set("otherexplain", initBill.get("otherexplain"));
        // 含有展期信息，展期到期日
        if (initBill.getBoolean("isextend")){
            // The extension expiry date is copied only when isextend is set; otherwise the
            // contract keeps no renewal expiry date.
            contractBill.set("renewalexpiredate",initBill.get("renewalexpiredate"));
        }
        // 内部贷款信息赋值
        if ("ifm_initbill".equals(initBill.getDataEntityType().getName())){
            // 债权方
            contractBill.set("creditorg", initBill.getDynamicObject("settlecenter").getDynamicObject("org"));
            // 结算中心
            contractBill.set("settlecenter", initBill.get("settlecenter"));
            // 结算中心状态 accept-已受理
            contractBill.set("settlestatus",SettleCenterStatusEnum.ACCEPT.getValue());
        }
        // 循环授信
        contractBill.set("iscycleloan",initBill.getBoolean("iscycleloan"));
        // 利率信息
        contractBill.set("interesttype", initBill.get("interesttype"));
        // interestrate is copied as entered, while startinterestrate below depends on whether the
        // rate floats.
        contractBill.set("interestrate", initBill.get("interestrate"));
        // A floating contract's starting rate is the quoted reference rate on the start date plus
        // the signed spread from getRate; a fixed contract reuses interestrate unchanged.
        if (InterestTypeEnum.isFloat(initBill.getString("interesttype"))) {
            contractBill.set("startinterestrate", getRate(initBill));
        }else {
            contractBill.set("startinterestrate", initBill.get("interestrate"));
        }
        // 计息结息信息
        contractBill.set("interestsettledplan", initBill.get("interestsettledplan"));
        contractBill.set("settleintmode", initBill.get("settleintmode"));
        contractBill.set("basis", initBill.get("basis"));
        // 利率浮动比
        contractBill.set("floatingratio", initBill.get("floatingratio"));
        // 还款方式
        contractBill.set("repaymentway", initBill.get("repaymentway"));
        contractBill.set("stageplan", initBill.get("stageplan"));

        //限制条款
        contractBill.set("islimitclause",initBill.get("islimitclause"));
        contractBill.set("limitclauseexplain",initBill.get("limitclauseexplain"));

        // 是否含有展期
        contractBill.set("isextend",initBill.get("isextend"));
        // 是否期初
        contractBill.set("isinit","1");
        // 期初ID
        contractBill.set("initid",initBill.getPkValue());

        // 基准利率
        if (InterestTypeEnum.FLOAT.getValue().equals(initBill.get("interesttype")) ) {
            // Reference rate, spread sign, float point and adjust style are copied only for FLOAT
            // contracts, and the adjust date and cycle only when the style is CYCLE.
            contractBill.set("referencerate", initBill.get("referencerate"));
            // 利差符号
            contractBill.set("ratesign", initBill.get("ratesign"));
            //利差浮动点
            contractBill.set("ratefloatpoint", initBill.get("ratefloatpoint"));
            // 利率调整方式
            contractBill.set("rateadjuststyle", initBill.get("rateadjuststyle"));
            if (RateAdjustStyleEnum.CYCLE.getValue().equals(initBill.get("rateadjuststyle"))){
                // 利率调整日
                contractBill.set("rateadjustdate",initBill.get("rateadjustdate"));
                contractBill.set("rateadjustcycletype",initBill.get("rateadjustcycletype"));
                contractBill.set("rateadjustcycle",initBill.get("rateadjustcycle"));
            }
        }
        // A contract built with extension data starts in the AUDIT extension status; all others
        // start in NOT.
        if (initBill.getBoolean("isextend")) {
            contractBill.set("extendstatus", ContractExtendStatusEnum.AUDIT.getValue());
        } else {
            contractBill.set("extendstatus", ContractExtendStatusEnum.NOT.getValue());
        }
        // 委托贷款
        if (EmptyUtil.isEmpty(initBill.get("clientorg"))) {
            // The client-loan flag follows clientorg: "0" when it is empty, "1" when it is filled.
            contractBill.set("isclientloan", "0");
        } else {
            contractBill.set("isclientloan", "1");
        }
        // 逾期罚息利率类型
        contractBill.set("overratetype", OverRateTypeEnum.PERCENT.getValue());

        // 赋值合计字段
        dealContractSumAmt(initBill,contractBill);

        // 插件自定义赋值的字段置入合同
        CfmBillSDKHelper.dealInitBillSecondDevFields(initBill, contractBill);

        // The save option is marked byInit=true; dealContractFeeBill may add the fee form id, and
        // srcEntityNumber carries the bill's entity name.
        OperateOption option = OperateOption.create();
        // 标记为期初生成的合同
        option.setVariableValue("byInit", "true");
        // 贷款与内部
        if (!"ifm_initbill".equals(initBill.getDataEntityType().getName())){
            // 合同费用
            dealContractFeeBill(initBill,contractBill,option);
            // 合同信息-银团信息，项目信息，贸易融资信息，供应链融资信息
            dealContractBizInfo(initBill,contractBill);
        }

        // Passes the bill's entity type name so the save operation can tell which opening-balance
        // form produced the contract.
        option.setVariableValue("srcEntityNumber", initBill.getDataEntityType().getName());
        // The contract is saved through the operation service, not written directly, so the
        // operation's own processing runs on it.
        OperationResult save = TmcOperateServiceHelper.execOperate("save", getContractEntityName(initBill),new DynamicObject[]{contractBill}, option);

        // Takes the first successful primary key; if the save reports none, get(0) throws and the
        // guarantee steps below never run.
        contractBill.set("id",save.getSuccessPkIds().get(0));
        // Both guarantee steps run after the id is set because every GuaranteeUseBean takes the
        // contract id as its source bill id.
        setContractGmEntry(contractBill, initBill);
        setSlContractGmEntry(contractBill, initBill);
        return contractBill;
    }

    
     /**
      * @desc 银团贷款：生成合同时生成担保信息
      **/
    private void setSlContractGmEntry(DynamicObject contractBill, DynamicObject initBill) {
        // Runs only for the "sl" loan type and only when the bill has syndicate rows.
        if(!"sl".equals(initBill.getString("loantype"))){
            return;
        }
        DynamicObjectCollection bankSynEntry = initBill.getDynamicObjectCollection("banksyndicate_entry");
        if(EmptyUtil.isEmpty(bankSynEntry)){
            return;
       }

        // 银团放款信息，key为我行总授信信息
        Map<Long,BigDecimal> creditLimitMap = new HashMap<>(bankSynEntry.size());
        // Sums e_shareamount per credit limit id; for example two rows on the same limit with
        // shares 300 and 200 give one map entry of 500. Rows without a credit limit are skipped.
        for(DynamicObject bankSycDo : bankSynEntry){
            DynamicObject creditLimitDo = bankSycDo.getDynamicObject("e_creditlimit");
            if(EmptyUtil.isEmpty(creditLimitDo)){
                continue;
            }
            BigDecimal tempVal = creditLimitMap.get(creditLimitDo.getLong("id"));
            // The first share seen for a limit is added to Constants.ZERO rather than to a missing
            // value.
            tempVal = EmptyUtil.isEmpty(tempVal) ? Constants.ZERO:tempVal;
            creditLimitMap.put(creditLimitDo.getLong("id"), tempVal.add(bankSycDo.getBigDecimal("e_shareamount")));
        }

        List<GuaranteeUseBean> gUseList = new ArrayList<>(16);
        String cParty = contractBill.getString("textcreditor");
        Date startDate = contractBill.getDate("bizdate");
        Date endDate = contractBill.getDate("enddate");
        // The debtor org is creditorg for cim_invest_initbill and org otherwise; a missing
        // reference falls back to id 0 and an empty name.
        Long orgId = 0L;
        String orgName = "";
        if ("cim_invest_initbill".equals(initBill.getDataEntityType().getName())) {
            orgId = Optional.ofNullable(contractBill.getDynamicObject("creditorg")).map(r -> r.getLong("id")).orElse(0L);
            orgName = Optional.ofNullable(contractBill.getDynamicObject("creditorg")).map(r -> r.getString("name")).orElse("");
        } else {
            orgId = Optional.ofNullable(contractBill.getDynamicObject("org")).map(r -> r.getLong("id")).orElse(0L);
            orgName = Optional.ofNullable(contractBill.getDynamicObject("org")).map(r -> r.getString("name")).orElse("");
        }

        Long currencyId = Optional.ofNullable(contractBill.getDynamicObject("currency")).map(r -> r.getLong("id")).orElse(0L);

        // Loads the guarantee usage records linked to the summed credit limit ids; their
        // gsrcbillid points back to a key of creditLimitMap.
        DynamicObjectCollection guaranteeUseBills = GuaranteeUseHelper.getGuaranteeUseBills(creditLimitMap.keySet());

        // Each record yields a guarantee amount of the limit's summed share times gratio divided
        // by Constants.ONE_HUNDRED, so a share of 500 with gratio 40 gives 200. Records without a
        // guarantee contract are skipped, and repeats of one guarantee contract are merged by
        // updateHasGm.
        for (DynamicObject guaranteeUseBill : guaranteeUseBills) {
            Long gcId = guaranteeUseBill.getLong("gcontract");//担保合同
            if(EmptyUtil.isEmpty(gcId)){
                continue;
            }

            // 借款合同金额(对应我行总授信)
            BigDecimal contractAmt = creditLimitMap.get(guaranteeUseBill.getLong("gsrcbillid"));
            //分摊金额 = 借款合同金额 * 担保合同分摊比例
            BigDecimal gAmount = contractAmt.multiply(guaranteeUseBill.getBigDecimal("gratio")).divide(Constants.ONE_HUNDRED);
            //  借款合同中相同的担保合同合并处理
            if (updateHasGm(gUseList,gcId,gAmount,contractAmt)) {continue;}

            // Only the first record for a guarantee contract creates a bean; later records for it
            // change this bean's amounts and ratio.
            GuaranteeUseBean gUse = new GuaranteeUseBean();
            gUse.setSrcBillId(contractBill.getLong("id"));
            // The source bill type comes from getContractEntityByInitBill, whose mapping differs
            // from getContractEntityName for some bill types.
            gUse.setSrcBillType(getContractEntityByInitBill(initBill));
            gUse.setSrcBillNo(contractBill.getString("billno"));
            gUse.setgContractId(gcId);
            gUse.setComment(guaranteeUseBill.getString("gcomment"));
            // 债务单位信息
            gUse.setDebtOrgId(orgId);
            gUse.setDebtOrgText(orgName);
            gUse.setDebtCurrencyId(currencyId);
            gUse.setCparty(cParty);
            gUse.setDebtStartDate(startDate);
            gUse.setDebtEndDate(endDate);
            //汇率
            gUse.setExchrate(guaranteeUseBill.getBigDecimal("gexchrate"));
            //本次使用合同金额
            gUse.setBizAmount(contractAmt);
            //本次使用担保金额
            gUse.setgAmount(gAmount);
            //分摊比例
            gUse.setgRatio(guaranteeUseBill.getBigDecimal("gratio"));
            // The bean carries the syndicate share as business amount, not the contract's total
            // amount.
            gUseList.add(gUse);
        }

        // Guarantee usage is saved only when at least one bean was built.
        if(EmptyUtil.isNoEmpty(gUseList)){
            GuaranteeUseHelper.saveGuaranteeUse(gUseList);
        }
    }


    /**
     * @Description 生成合同时，合并相同的担保合同信息
     *
     * gUse.getgContractId() 相同的担保合同
     * gUse.getBizAmount() 业务金额相加
     * gUse.getGAmount() 担保金额相加
     * gUse.getgRatio() (分子/分母) 分摊比例= 分子相加/分母相加  重新计算
     * 分子：（gUse.getgAmount()*gUse.getgRatio()）+（gAmount*gUse.getgRatio()）
     * 分母：gUse.getgAmount() + （contractAmt*gUse.getgRatio()） / 100
     * @Param [gUseList, gcId, gAmount, contractAmt]
     **/
    private boolean updateHasGm(List<GuaranteeUseBean> gUseList, Long gcId, BigDecimal gAmount, BigDecimal contractAmt) {

        // Looks for an existing bean with the same guarantee contract. On a match it adds the new
        // business and guarantee amounts and recomputes the ratio, always using the bean's
        // existing ratio. For example a bean of business 500, guarantee 200 and ratio 40, merged
        // with business 300 and guarantee 120, gives numerator 200*40 + 120*40 = 12800 and
        // denominator 200 + 300*40/100 = 320, so the ratio stays 40.000000.
        for (GuaranteeUseBean gUseBean : gUseList) {
            // Long.equals compares values, so two distinct Long objects with the same id still
            // match.
            if(gUseBean.getgContractId().equals(gcId)){
                BigDecimal gContractAmount = gUseBean.getBizAmount();
                BigDecimal gEntryAmount = gUseBean.getgAmount();
                BigDecimal gEntryRatio = gUseBean.getgRatio();
                BigDecimal gElementAmt = gEntryAmount.multiply(gEntryRatio).add(gAmount.multiply(gEntryRatio));
                BigDecimal gDenominatorAmt = gEntryAmount.add(contractAmt.multiply(gEntryRatio).divide(Constants.ONE_HUNDRED));
                gUseBean.setBizAmount(gContractAmount.add(contractAmt));
                gUseBean.setgAmount(gEntryAmount.add(gAmount));
                // Rounded to 6 decimals with HALF_UP, since the quotient may not terminate.
                gUseBean.setgRatio(gElementAmt.divide(gDenominatorAmt,6,RoundingMode.HALF_UP));
                return true;
            }
        }

        // No bean matched, so the caller adds a new bean for this guarantee contract.
        return false;
    }

    /**
     * Picks the contract entity to create and push against: ifm_loancontractbill,
     * cfm_loancontract_bo or cim_invest_contract for the three named bill types, and
     * cfm_loancontractbill for any other type.
     */
    private String getContractEntityName(DynamicObject initBill) {
        String entityName = initBill.getDataEntityType().getName();
        if("ifm_initbill".equals(entityName)){
            return "ifm_loancontractbill";
        }else if("cfm_initbill_bond".equals(entityName)){
            return "cfm_loancontract_bo";
        }else if("cim_invest_initbill".equals(entityName)){
            return "cim_invest_contract";
        }else{
            return "cfm_loancontractbill";
        }
    }

    /**
     * @desc 提款费用明细，按贷款类型确定费用页面：
     *  银行贷款/银团贷款 ： cfm_loanbill_b_l
     *  债券     ： cfm_loanbill_bond
     * @Param [loanBill, loanType, option, initBill]
     **/
    private void dealLoanFeeEntry(DynamicObject loanBill, String loanType, OperateOption option, DynamicObject initBill) {
        // Serializes every loan_feedetail row of the draw into loanFeeEntrySeriStr and names the
        // fee page form in FeeDetailEditPageSaveOp. An empty fee entry sets neither variable.
        logger.info("  2.1 提款的费用明细.");

        DynamicObjectCollection loanLBs = loanBill.getDynamicObjectCollection("loan_feedetail");
        if (EmptyUtil.isNoEmpty(loanLBs)){
            // Uses the first row's type for all rows, since every row of the entry shares one
            // entry type.
            String loanFeeEntrySeriStr= DynamicObjectSerializeUtil.serialize(loanLBs.toArray(), loanLBs.get(0).getDynamicObjectType());
            option.setVariableValue("loanFeeEntrySeriStr",loanFeeEntrySeriStr);
            boolean isInvestInit="cim_invest_initbill".equals(initBill.getDataEntityType().getName());
            // The default depends on the bill type; a bank, syndicated bank or bond loan type then
            // overrides it, even on cim_invest_initbill bills.
            String formId=isInvestInit?"cim_invest_loanbill":"cfm_loanbill_e_l";
            if (LoanTypeEnum.BANKLOAN.getValue().equals(loanType) || LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)){
                formId="cfm_loanbill_b_l";
            }else if (LoanTypeEnum.BOND.getValue().equals(loanType)){
                formId="cfm_loanbill_bond";
            }
            option.setVariableValue("FeeDetailEditPageSaveOp",formId);
        }
    }

    /**
     * @desc 贷款与内部合同对应分录
     * 银团信息
     * 项目信息
     * 贸易融资信息
     * 供应链融资信息
     * @Param [initBill, contractBill]
     **/
    private void dealContractBizInfo(DynamicObject initBill, DynamicObject contractBill) {
        // 银团信息
        DynamicObjectCollection bankInfos = initBill.getDynamicObjectCollection("banksyndicate_entry");
        // Each of the four sections is rebuilt on the contract only when the bill has rows for it:
        // the contract entry is cleared, then refilled with seq numbered from 1 in source order.
        if (EmptyUtil.isNoEmpty(bankInfos)){
            DynamicObjectCollection bankCs = contractBill.getDynamicObjectCollection("banksyndicate_entry");
            bankCs.clear();
            int seq = 1;
            for (DynamicObject bankInfo : bankInfos) {
                DynamicObject bankC = bankCs.addNew();
                bankC.set("seq",seq++);
                // 参与行角色
                bankC.set("e_bankrole",bankInfo.get("e_bankrole"));
                // 银行
                bankC.set("e_bank",bankInfo.get("e_bank"));
                // 份额
                bankC.set("e_shareamount",bankInfo.get("e_shareamount"));
                // 描述
                bankC.set("e_bankdescription",bankInfo.get("e_bankdescription"));
                // 我行总授信
                bankC.set("e_creditlimit",bankInfo.get("e_creditlimit"));
                // Syndicate rows reuse the row id kept in bankentryid; the other three sections
                // below keep no source row id.
                bankC.set("id",bankInfo.get("bankentryid"));
            }

        }

        // 项目信息
        DynamicObjectCollection projectInfos = initBill.getDynamicObjectCollection("project_entry");
        // Project rows follow the same clear-and-refill pattern, copying only the project and its
        // description.
        if (EmptyUtil.isNoEmpty(projectInfos)){
            DynamicObjectCollection projectCs = contractBill.getDynamicObjectCollection("project_entry");
            projectCs.clear();
            int seq = 1;
            for (DynamicObject projectInfo : projectInfos) {
                DynamicObject projectC = projectCs.addNew();
                projectC.set("seq",seq++);
                // 项目
                projectC.set("e_project",projectInfo.get("e_project"));
                // 项目描述
                projectC.set("e_projdescription",projectInfo.get("e_projdescription"));
            }

        }

        // 贸易融资信息
        DynamicObjectCollection tradefInfos = initBill.getDynamicObjectCollection("tradefin_entry");
        // Trade finance rows copy their relation fields, beneficiary, expiry, unpaid amount,
        // currency and the related bill id unchanged.
        if (EmptyUtil.isNoEmpty(tradefInfos)){
            DynamicObjectCollection tradefInfoCs = contractBill.getDynamicObjectCollection("tradefin_entry");
            tradefInfoCs.clear();
            int seq = 1;
            for (DynamicObject tradefInfo : tradefInfos) {
                DynamicObject tradefInfoC = tradefInfoCs.addNew();
                tradefInfoC.set("seq",seq++);

                tradefInfoC.set("e_tf_relationtype",tradefInfo.get("e_tf_relationtype"));
                tradefInfoC.set("e_tf_relatebillno",tradefInfo.get("e_tf_relatebillno"));
                tradefInfoC.set("e_tf_letter",tradefInfo.get("e_tf_letter"));

                tradefInfoC.set("e_tf_beneficiary",tradefInfo.get("e_tf_beneficiary"));
                tradefInfoC.set("e_tf_expiredate",tradefInfo.get("e_tf_expiredate"));
                tradefInfoC.set("e_tf_description",tradefInfo.get("e_tf_description"));

                tradefInfoC.set("e_tf_unpaidamount",tradefInfo.get("e_tf_unpaidamount"));
                tradefInfoC.set("e_tf_currency",tradefInfo.get("e_tf_currency"));
                tradefInfoC.set("e_tf_relatebillid",tradefInfo.get("e_tf_relatebillid"));
            }

        }

        // 供应链融资信息
        DynamicObjectCollection supplyChainfInfos = initBill.getDynamicObjectCollection("supplychainfin_entry");
        // Supply chain rows copy core enterprise, relation type, order number, execute date and
        // description.
        if (EmptyUtil.isNoEmpty(supplyChainfInfos)){
            DynamicObjectCollection supplyCs = contractBill.getDynamicObjectCollection("supplychainfin_entry");
            supplyCs.clear();
            int seq = 1;
            for (DynamicObject supplyChainfInfo : supplyChainfInfos) {
                DynamicObject supplyC = supplyCs.addNew();
                supplyC.set("seq",seq++);
                // 核心企业
                supplyC.set("e_sc_coreenterprise",supplyChainfInfo.get("e_sc_coreenterprise"));
                // 关联业务类型
                supplyC.set("e_sc_relationtype",supplyChainfInfo.get("e_sc_relationtype"));
                // 订单号
                supplyC.set("e_sc_orderno",supplyChainfInfo.get("e_sc_orderno"));
                supplyC.set("e_sc_executedate",supplyChainfInfo.get("e_sc_executedate"));
                // 描述
                supplyC.set("e_sc_description",supplyChainfInfo.get("e_sc_description"));
            }

        }
    }

    /**
     * @desc 贷款与内部合同费用
     * @Param [initBill, contractBill, option]
     **/
    private void dealContractFeeBill(DynamicObject initBill, DynamicObject contractBill, OperateOption option) {
        // Copies the bill's contract fee rows onto the contract and sets the fee page form id in
        // the save option; with no fee rows nothing is set.
        logger.info(" 1.1 合同的费用明细.");
        DynamicObjectCollection initCBs = initBill.getDynamicObjectCollection("feedetail");
        if (EmptyUtil.isNoEmpty(initCBs)){
            String loanType = initBill.getString("loantype");
            boolean isInvestInit="cim_invest_initbill".equals(initBill.getDataEntityType().getName());
            // The default form id depends on whether the bill is cim_invest_initbill; the
            // loan-type checks below override it for bank, syndicated bank and bond loans.
            String formId=isInvestInit?"cim_invest_contract":"cfm_loancontract_ic_l";
            if (LoanTypeEnum.BANKLOAN.getValue().equals(loanType) || LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)){
                formId="cfm_loancontract_bl_l";
            }else if (LoanTypeEnum.BOND.getValue().equals(loanType)){
                formId="cfm_loancontract_bo";
            }
            option.setVariableValue("FeeDetailEditPageSaveOp",formId);
            DynamicObjectCollection feeDetails = contractBill.getDynamicObjectCollection("feedetail");
            // Clears any fee rows already on the new contract so only the bill's rows remain,
            // numbered from 1.
            feeDetails.clear();
            int seq = 1;
            // Each copied row has an empty loanbillno and feeissettle forced to "1", whatever the
            // bill row holds; the other fee columns are copied as they are.
            for (DynamicObject initCB : initCBs) {
                DynamicObject feeDetail = feeDetails.addNew();
                feeDetail.set("seq",seq++);
                // 借款通知单号
                feeDetail.set("loanbillno",null);
                // 费用方案
                feeDetail.set("feescheme",initCB.get("feescheme"));
                // 费用类型
                feeDetail.set("feetype",initCB.get("feetype"));
                // 付款日期
                feeDetail.set("feepaydate",initCB.get("feepaydate"));
                // 费用币种
                feeDetail.set("feecurrency",initCB.get("feecurrency"));
                // 费用金额
                feeDetail.set("feeamt",initCB.get("feeamt"));
                // 费率
                feeDetail.set("feerate",initCB.get("feerate"));
                // 结算类型
                feeDetail.set("feesettletype", initCB.get("feesettletype"));
                // 结算银行
                feeDetail.set("feeacctbank",initCB.get("feeacctbank"));
                // 对方单位类型
                feeDetail.set("feeoppunittype",initCB.get("feeoppunittype"));
                // 对方单位
                feeDetail.set("feeoppunit",initCB.get("feeoppunit"));
                // 对方单位名称
                feeDetail.set("feeoppunittext",initCB.get("feeoppunittext"));
                // 对方账号
                feeDetail.set("feeoppacctbank",initCB.get("feeoppacctbank"));
                // 对方银行
                feeDetail.set("feeoppbebank",initCB.get("feeoppbebank"));
                // 是否结算完毕
                feeDetail.set("feeissettle","1");
                // 数据来源
                feeDetail.set("feesource",initCB.get("feesource"));
                // 备注
                feeDetail.set("feeremark",initCB.get("feeremark"));
                // 汇率
                feeDetail.set("excrate",initCB.get("excrate"));
            }

        }

    }

    /**
     * @desc 动态赋值合同的合计字段,主要用于给合同的合计字段赋初始值
     * @Param [initBill, contractBill]
     **/
    private void dealContractSumAmt(DynamicObject initBill,DynamicObject contractBill) {
        // 借款通知单
        DynamicObjectCollection loanEntrys = initBill.getDynamicObjectCollection("loanentry");
        // With no loanentry rows the contract becomes REGISTERED and all total fields keep their
        // defaults.
        if (EmptyUtil.isEmpty(loanEntrys)) {
            // 合同状态
            contractBill.set("contractstatus",LoanContractStatusEnum.REGISTERED.getValue());
            return;
        }
        // 提款金额————通知单的信息合计
        BigDecimal drawTAmt = BigDecimal.ZERO;
        // 还款金额
        BigDecimal repayTAmt = BigDecimal.ZERO;
        // 支付利息金额
        BigDecimal payInterestTAmt = BigDecimal.ZERO;
        // Adds up drawn, repaid and paid-interest amounts across all draw rows; the remaining
        // amounts below are derived from these sums.
        for (DynamicObject loanEntry : loanEntrys) {
            // 提款金额
            BigDecimal drawAmt = loanEntry.getBigDecimal("drawamount");
            // 还款金额
            BigDecimal repayAmt = loanEntry.getBigDecimal("repayamount");
            // 支付利息金额
            BigDecimal payInterestAmt = loanEntry.getBigDecimal("payinterestamount");
            // For example a contract amount of 1000 with draws of 600 and 300 and repayments of
            // 200 and 100 yields drawamount 900, notdrawamount 100, repayamount 300 and
            // notrepayamount 600.
            drawTAmt = drawTAmt.add(drawAmt);
            repayTAmt = repayTAmt.add(repayAmt);
            payInterestTAmt =payInterestTAmt.add(payInterestAmt);
        }
        // 提款金额
        contractBill.set("drawamount",drawTAmt);
        // 未提款金额=合同金额-提款金额
        contractBill.set("notdrawamount",contractBill.getBigDecimal("amount").subtract(drawTAmt));
        // 还款金额
        contractBill.set("repayamount",repayTAmt);
        // 未还款金额 = 已提款-已还款
        contractBill.set("notrepayamount",drawTAmt.subtract(repayTAmt));
        // 已支付利息
        contractBill.set("payinterestamount",payInterestTAmt);
        // 未支付利息
        contractBill.set("notpayinterestamount",BigDecimal.ZERO);

    }

    /**
     * Returns the property formatted as eight digits of year, month and day, or an empty string
     * when the value is null, so option variables are never null.
     */
    private String getDatePro(DynamicObject loan,String property) {
        Object date = loan.get(property);
        if (date == null){
            return "";
        }
        return DateUtils.formatString(loan.getDate(property),"yyyyMMdd");
    }

    /**
     * @desc 生成合同时，生成担保信息 --查询期初单据上是否有担保信息
     * @Param [contractBill, initBill]  [合同, 期初单]
     **/
    private void setContractGmEntry(DynamicObject contractBill, DynamicObject initBill) {
        // Records guarantee usage for the contract when the guarantee field contains any of the
        // ENSURE, MORTGAGE or PLEDGE values. Guarantee contracts are collected from the gmsubentry
        // rows of every loanentry row, each guarantee contract once, and all beans are saved
        // together.
        String guarantee = initBill.getString("guarantee");
        // contains is used because the guarantee field can hold several values in one string.
        if (!guarantee.contains(GuaranteeEnum.ENSURE.getValue())
            && !guarantee.contains(GuaranteeEnum.MORTGAGE.getValue())
            && !guarantee.contains(GuaranteeEnum.PLEDGE.getValue())){
            return;
        }
        DynamicObjectCollection parentEntry = initBill.getDynamicObjectCollection("loanentry");
        // Without loanentry rows there are no guarantee sub-rows to read, so no usage is recorded.
        if (EmptyUtil.isEmpty(parentEntry)){
            return;
        }
        Set<Long> gcSet = new HashSet<>();
        List<GuaranteeUseBean> gUseList = new ArrayList<>(8);
        BigDecimal contractAmt = contractBill.getBigDecimal("amount");
        String cParty = contractBill.getString("textcreditor");
        Date startDate = contractBill.getDate("bizdate");
        Date endDate = contractBill.getDate("enddate");
        Long orgId = 0L;
        String orgName = "";
        if ("cim_invest_initbill".equals(initBill.getDataEntityType().getName())) {
            orgId = Optional.ofNullable(contractBill.getDynamicObject("creditorg")).map(r -> r.getLong("id")).orElse(0L);
            orgName = Optional.ofNullable(contractBill.getDynamicObject("creditorg")).map(r -> r.getString("name")).orElse("");
        } else {
            orgId = Optional.ofNullable(contractBill.getDynamicObject("org")).map(r -> r.getLong("id")).orElse(0L);
            orgName = Optional.ofNullable(contractBill.getDynamicObject("org")).map(r -> r.getString("name")).orElse("");
        }
        Long currencyId = Optional.ofNullable(contractBill.getDynamicObject("currency")).map(r -> r.getLong("id")).orElse(0L);
        // Rows without a gmsubentry are skipped; the others are scanned in order, so the first row
        // naming a guarantee contract decides its ratio and comment.
        for (DynamicObject parentRow : parentEntry) {
            DynamicObjectCollection subEntry = parentRow.getDynamicObjectCollection("gmsubentry");
            if (EmptyUtil.isEmpty(subEntry)){
                continue;
            }
            for (DynamicObject subRow : subEntry) {
                // 是初始化时自动生成的行
                if (subRow.getBoolean("gautoshow")) {
                    continue;
                }
                Long gcId = Optional.ofNullable(subRow.getDynamicObject("gcontract")).map(r -> r.getLong("id")).orElse(0L);
                // An empty guarantee contract maps to 0 and is skipped; gcSet.add returns false
                // for a repeat, so each guarantee contract produces one bean.
                if (gcId == 0L || !gcSet.add(gcId)) {
                    continue;
                }
                GuaranteeUseBean gUse = new GuaranteeUseBean();
                gUse.setSrcBillId(contractBill.getLong("id"));
                gUse.setSrcBillType(getContractEntityByInitBill(initBill));
                gUse.setSrcBillNo(contractBill.getString("billno"));
                gUse.setgContractId(gcId);
                gUse.setBizAmount(contractAmt);
                gUse.setComment(subRow.getString("gcomment"));
                // The guarantee amount uses the full contract amount, not the draw's amount:
                // contract 1000 with gratio 50 gives 1000 * 50 / Constants.ONE_HUNDRED = 500.
                gUse.setgAmount(contractAmt.multiply(subRow.getBigDecimal("gratio")).divide(Constants.ONE_HUNDRED));
                gUse.setgRatio(subRow.getBigDecimal("gratio"));
                gUse.setExchrate(subRow.getBigDecimal("gexchrate"));
                // 债务单位信息
                gUse.setDebtOrgId(orgId);
                gUse.setDebtOrgText(orgName);
                gUse.setDebtCurrencyId(currencyId);
                gUse.setCparty(cParty);
                gUse.setDebtStartDate(startDate);
                gUse.setDebtEndDate(endDate);
                gUseList.add(gUse);
            }
        }
        // Saves only when at least one non-auto, non-empty guarantee row was found.
        if (EmptyUtil.isNoEmpty(gUseList)) {
            GuaranteeUseHelper.saveGuaranteeUse(gUseList);
        }
    }

    /**
     * Maps the bill type to the entity recorded as the guarantee usage source type. Any unlisted
     * type maps to cfm_loancontract_bl_l, and cfm_initbill_e maps to cfm_loancontract_ic_l, unlike
     * getContractEntityName.
     */
    private String getContractEntityByInitBill(DynamicObject initBill) {
        String entityName = initBill.getDataEntityType().getName();
        if("cfm_initbill_bond".equals(entityName)){
            return "cfm_loancontract_bo";
        }else if("cfm_initbill_e".equals(entityName)){
            return "cfm_loancontract_ic_l";
        }else if("ifm_initbill".equals(entityName)){
            return "ifm_loancontractbill";
        }else if("cim_invest_initbill".equals(entityName)){
            return "cim_invest_contract";
        }
        return "cfm_loancontract_bl_l";
    }


    /**
     * @Description 取合同上浮动利率一样的计算方法
     * @Param [initBill]
     **/
    private BigDecimal getRate(DynamicObject initBill) {
        // Gets the quoted rate for the reference rate's number on the bill's start date from
        // MarketDataServiceHelper.referRate. A missing reference rate, missing start date or
        // missing quote each give zero.
        DynamicObject referenceRate = initBill.getDynamicObject("referencerate");
        Date startDate = initBill.getDate("startdate");
        BigDecimal rateFloatPoint = initBill.getBigDecimal("ratefloatpoint");
        String rateSign = initBill.getString("ratesign");

        if (EmptyUtil.isNoEmpty(referenceRate) && EmptyUtil.isNoEmpty(startDate)) {
            BigDecimal rate = MarketDataServiceHelper.referRate(referenceRate.getString("number"), startDate, false);
            if (EmptyUtil.isEmpty(rate)) {
                // 行情中取不到报价时按0处理
                return BigDecimal.ZERO;
            }

            // The spread stays zero unless both the float point and the sign are filled.
            BigDecimal rateFloat = new BigDecimal(BigInteger.ZERO);
            if (EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
                // The float point is divided by Constants.ONE_HUNDRED at 6 decimals and negated
                // for SUBTRACT. For example a quote of 3.45 with float point 50 and an add sign
                // gives 3.45 + 0.500000 = 3.950000.
                rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
                if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
                    rateFloat = rateFloat.negate();
                }
            }
            return rate.add(rateFloat);
        }
        // Reached when the reference rate or start date is missing, so the starting rate defaults
        // to zero.
        return BigDecimal.ZERO;
    }
    
}

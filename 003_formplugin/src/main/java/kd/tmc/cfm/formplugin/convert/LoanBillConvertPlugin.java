/*
 * Fills in each loan bill produced by pushing down from a loan contract, after the conversion
 * engine has mapped the fields. For every converted bill, afterConvert runs a fixed sequence: it
 * sets the start interest date, the floating rate and bond defaults, checks the one-draw rule, and
 * copies the bank account, term, cached id and number, credit limit, guarantee, syndicate and
 * surety rows, and the reset date. It ends with the first pending draw plan row, which may
 * overwrite the amount, date and account set earlier. The order matters: the rate, term and
 * reset-date steps read the start interest date set first, and setShareAmount splits amounts over
 * syndicate rows added earlier by dealCreditLimitAndSL. A validation failure throws KDBizException
 * and stops the whole conversion.
 */
package kd.tmc.cfm.formplugin.convert;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.cache.IAppCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.DrawWayEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BillSourceEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.SuretyHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcAppCache;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description : 借款借据下推插件
 */
public class LoanBillConvertPlugin extends AbstractConvertPlugIn {
    private static final Log logger = LogFactory.getLog(LoanBillConvertPlugin.class);

    /**
     * Fields loaded from gm_guaranteeuse in creditLimitLinkGuarantee; createNewEntryRow reads
     * exactly these, including the two dotted paths into the guarantee contract.
     */
    private final String[] GUARANTEE_USE_PROPS = new String[]
            { "gcomment", "gcontract", "gcontract.amount", "gcontract.currency", "gratio"};

    /**
     * @description : 设置转换后借据的起息日、利率、账户、期限等信息
     */
    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        // 目标单据集合
        ExtendedDataEntitySet targetExtDataEntitySet = e.getTargetExtDataEntitySet();
        // Only entities of the target main type are processed, so each array element is one
        // converted loan bill, handled independently.
        ExtendedDataEntity[] extendedDataEntities = targetExtDataEntitySet.FindByEntityKey(this.getTgtMainType().getName());
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject convertLoanBillDO = extendedDataEntity.getDataEntity();
            // The target entity name later decides, in setAcctBank, which history bills and which
            // account field are used.
            String entityName = convertLoanBillDO.getDynamicObjectType().getName();
            // 原单合同
            DynamicObject srcBill = convertLoanBillDO.getDynamicObject("loancontractbill");
            /*
             * 设置起息日期：参考产品工厂【起息日期规则】字段设置起息日。
             * 发放合同生效日：取自原单发放合同的“合同起始日” 借据发放日：取自本单的“借款发放日”；
             * 其余：取自本单“起息日期”；
             */
            convertLoanBillDO.set("startintdate", getStartIntDate(convertLoanBillDO, srcBill));
            // 浮动利率且非债券时，校验并设置借款利率
            String loanType = convertLoanBillDO.getString("loantype");
            // The rate lookup depends on startintdate, so it must run after the start interest
            // date has been set just above; bonds skip it and take their defaults from
            // dealBondInfo instead.
            if (InterestTypeEnum.FLOAT.getValue().equals(convertLoanBillDO.get("interesttype")) && !LoanTypeEnum.BOND.getValue().equals(loanType)) {
                validAndSetLoanRate(convertLoanBillDO);
            }
            // 债券：计息基准、重定价周期默认取产品工厂的值
            if (LoanTypeEnum.isBond(loanType)) {
                dealBondInfo(convertLoanBillDO);
            }
            // 循环贷款校验
            QFilter contractFilter = new QFilter("loancontractbill", QCP.equals, srcBill.getLong("id"));
            validCycleLoan(convertLoanBillDO, srcBill, contractFilter);
            // 默认上一笔借据的银行账户
            setAcctBank(convertLoanBillDO, entityName, contractFilter);
            // 调用期限规则
            callTerm(convertLoanBillDO,srcBill);
            // The converted draw amount is captured here; for staged draws both values are cleared
            // right after, and pushFromDrawPlan may set them again from the plan.
            convertLoanBillDO.set("convertdrawamt", convertLoanBillDO.getBigDecimal("drawamount"));
            /*
             * 分段借款的合同，借款发放金额不带默认值，需要在建本单的时候自行编辑
             */
            String drawWay = convertLoanBillDO.getString("drawway");
            if (StringUtils.equals(drawWay,DrawWayEnum.STAGE.getValue())) {
                // A staged-draw bill leaves the amount blank so the user enters it; a pending plan
                // row found later can still fill it.
                convertLoanBillDO.set("drawamount", null);
                convertLoanBillDO.set("convertdrawamt", null);
            }
            // 处理缓存数据
            dealLoanCacheInfo(convertLoanBillDO);
            // 信用额度及银团信息
            dealCreditLimitAndSL(convertLoanBillDO,srcBill,loanType);
            // 处理担保物
            dealSurety(convertLoanBillDO,srcBill);
            // 重定价周期
            resetRateResetCycleDate(convertLoanBillDO,srcBill);
            // 放款计划初始化
            pushFromDrawPlan(convertLoanBillDO, srcBill);
            // The not-repaid amount starts out equal to the draw amount as the draw plan leaves it,
            // so it is null for staged draws without a pending plan row.
            convertLoanBillDO.set("notrepayamount", convertLoanBillDO.get("drawamount"));
        }
    }

    /**
     * 担保物担保。
     * @param convertLoanBill 转换后的借据
     * @param srcBill         合同/计划
     */
    private void dealSurety(DynamicObject convertLoanBill,DynamicObject srcBill){
        // At most one surety row is added, built from the surety bill linked to the contract id;
        // when none is found the entry stays untouched.
        DynamicObject suretyBill = SuretyHelper.loadSuretyBillByDebit(srcBill.getLong("id"));
        if(EmptyUtil.isNoEmpty(suretyBill)){
            DynamicObject row = convertLoanBill.getDynamicObjectCollection("entry_surety").addNew();
            row.set("suretybill",suretyBill);
            row.set("suretyfinorg",suretyBill.get("finorginfo"));
            row.set("suretyfinorgother",suretyBill.get("finorgother"));
            row.set("suretyinvestorgtype",suretyBill.get("investorgtype"));
            row.set("suretycurrency",suretyBill.get("currency"));
            row.set("suretyamount",suretyBill.getBigDecimal("amount"));
            row.set("suretyaccount",suretyBill.get("settleaccount"));
            row.set("suretyintdate",suretyBill.getDate("intdate"));
            row.set("suretyterm",suretyBill.getString("term"));
            row.set("suretyexpiredate",suretyBill.getDate("expiredate"));
            // Rows created here are marked with the HAND source value.
            row.set("suretysource", BillSourceEnum.HAND.getValue());
        }
    }

    /**
     * Maps an entity name to a more specific contract type. Only cfm_loancontractbill is refined,
     * by reading its loantype: bank loan or bank syndicated loan gives cfm_loancontract_bl_l, link
     * lend or entrusted loan gives cfm_loancontract_ic_l. Any other entity or loan type returns
     * the name unchanged.
     */
    private static String getSrcBillType(String entityName, Long bizId) {
        String srcBillType = entityName;
        if (StringUtils.equals("cfm_loancontractbill", entityName)) {
            DynamicObject contract = QueryServiceHelper.queryOne("cfm_loancontractbill", "loantype",
                    new QFilter[]{ new QFilter("id", QCP.equals, bizId)});
            String loanType = contract.getString("loantype");
            if (LoanTypeEnum.BANKLOAN.getValue().equals(loanType) || LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)) {
                srcBillType = "cfm_loancontract_bl_l";
            } else if (LoanTypeEnum.LINKLEND.getValue().equals(loanType) || LoanTypeEnum.ENTRUSTLOAN.getValue().equals(loanType)) {
                srcBillType = "cfm_loancontract_ic_l";
            }
        }
        return srcBillType;
    }

    /**
     * 债券：计息基准、重定价周期默认取产品工厂的值
     * @param loanBill 借款单
     */
    private void dealBondInfo(DynamicObject loanBill) {
        // Without a product factory the bond keeps whatever basis and reset days the conversion
        // mapped.
        DynamicObject factory = loanBill.getDynamicObject("productfactory");
        if (EmptyUtil.isNoEmpty(factory)) {
            String productBasis = factory.getString("basis");
            String initBasis = loanBill.getString("basis");
            // The factory basis always wins when it is set and differs from the bill's basis.
            if (EmptyUtil.isNoEmpty(productBasis) && !productBasis.equals(initBasis)) {
                loanBill.set("basis",productBasis);
            }
            int productResetDays = factory.getInt("rateresetdays");
            // Reset days, unlike basis, are only filled when the bill's own value counts as empty,
            // so a mapped value is kept.
            if (EmptyUtil.isEmpty(loanBill.getInt("rateresetdays")) && EmptyUtil.isNoEmpty(productResetDays)) {
                loanBill.set("rateresetdays",productResetDays);
            }
        }
    }

    /**
     * 处理重定价周期。
     * 合同参考利率为SOFR且维护了工作日历时，按工作日历计算重定价日期。
     * @param loanBillDO      借款单
     * @param contractBillF7  合同/计划。
     */
    private void resetRateResetCycleDate(DynamicObject loanBillDO, DynamicObject contractBillF7) {
        // The contract is reloaded to get its work calendar entries, which the F7 reference does
        // not carry.
        DynamicObject contractBill = TmcDataServiceHelper.loadSingle(contractBillF7.getPkValue(),"cfm_loancontractbill","workcalendar,productfactory");
        DynamicObjectCollection workCalendar = contractBill.getDynamicObjectCollection("workcalendar");
        Date startDate = loanBillDO.getDate("startintdate");
        // 合同参考利率为 SOFR
        boolean isSofr = LoanBillHelper.isSofr(loanBillDO);
        // Reset dates are computed by calendar only for SOFR bills that have both a work calendar
        // and a start interest date; otherwise rateadjustdate is left for pushFromDrawPlan to
        // default.
        if (isSofr && !EmptyUtil.isEmpty((workCalendar)) && !EmptyUtil.isEmpty(startDate)) {
            int resetDays = loanBillDO.getInt("rateresetdays");//重定价周期
            if (EmptyUtil.isNoEmpty(resetDays)) {
                // Counts resetDays on the contract's work calendar from the start interest date.
                // Because this runs before pushFromDrawPlan, which only fills an empty
                // rateadjustdate, this value takes precedence.
                Date rateResetCycleDate = CfmBillCommonHelper.getLastDayByWorkCalendar(workCalendar, resetDays, startDate, 1);
                logger.info("HEAD_RATEADJUSTDATE={}",rateResetCycleDate);
                loanBillDO.set("rateadjustdate",rateResetCycleDate);
            }
        }
    }


    /**
     * 信用额度及银团信息。
     * @param convertLoanBillDO 转换单
     * @param srcBill 借款合同
     * @param loanType 借款类型
     */
    private void dealCreditLimitAndSL(DynamicObject convertLoanBillDO,DynamicObject srcBill,String loanType){
        // The mapped credit limit is read and then cleared, so a limit carried over by the
        // conversion is not kept on the bill. Only when none was mapped, and the loan and creditor
        // types qualify, is the limit reloaded from the contract's loan application.
        DynamicObject creditLimit = convertLoanBillDO.getDynamicObject("creditlimit");
        convertLoanBillDO.set("creditlimit",null);//清空转单的信用额度
        String creditorType = convertLoanBillDO.getString("creditortype");
        if (creditLimit == null && CfmContractBillHelper.creditLoanType(loanType,creditorType)) {
            DynamicObject conBill = TmcDataServiceHelper.loadSingle("cfm_loancontractbill", "loanapply", new QFilter[]{new QFilter("id", QCP.equals, srcBill.getPkValue())});
            DynamicObject applyBill = conBill.getDynamicObject("loanapply");
            if (EmptyUtil.isNoEmpty(applyBill)) {
                applyBill = TmcDataServiceHelper.loadSingle(applyBill.getLong("id"), "cfm_loan_apply", "id,creditlimit");
                DynamicObject applyCreditLimit = applyBill.getDynamicObject("creditlimit");
                convertLoanBillDO.set("creditlimit", applyCreditLimit);
                // Guarantee rows tied to the application's credit limit are added to the bill
                // here, so they depend on the credit limit just set.
                creditLimitLinkGuarantee(convertLoanBillDO, srcBill, applyCreditLimit);
            }
        }
        // 银团贷款：从合同带出银行角色、银行、参团金额、银行说明
        if (BizTypeEnum.SL.getValue().equals(srcBill.get("loantype"))) {
            // A full reload is needed because the referenced contract does not carry the syndicate
            // entry rows.
            srcBill = BusinessDataServiceHelper.loadSingle(srcBill.getPkValue(), "cfm_loancontractbill");
            DynamicObjectCollection loanBillEntry = convertLoanBillDO.getDynamicObjectCollection("banksyndicate_entry");
            DynamicObjectCollection entrys = srcBill.getDynamicObjectCollection("banksyndicate_entry");
            // One id is pre-generated per contract row so every new bill row gets its own id in
            // step with index i. The contract's participation amount e_shareamount becomes the
            // bill's e_contractamount; setShareAmount later computes the bill's own e_shareamount.
            long[] ids = DB.genLongIds("", entrys.size());
            int i = 0;
            for (DynamicObject contractEntryRow : entrys) {
                DynamicObject loanBillEntryRow = loanBillEntry.addNew();
                loanBillEntryRow.set("e_bankrole", contractEntryRow.get("e_bankrole"));
                loanBillEntryRow.set("e_bank", contractEntryRow.get("e_bank"));
                loanBillEntryRow.set("e_contractamount", contractEntryRow.getBigDecimal("e_shareamount"));
                loanBillEntryRow.set("e_bankdescription", contractEntryRow.get("e_bankdescription"));
                loanBillEntryRow.set("id", ids[i]);
                i++;
            }
        }
    }

    /**
     * 处理初始化缓存中的借据id与编号
     * @param convertLoanBillDO 转换单
     */
    private void dealLoanCacheInfo(DynamicObject convertLoanBillDO) {
        // An initialisation step can leave a preset id and bill number in the app cache under a
        // key built from the source bill id; they are applied here.
        IAppCache iAppCache = TmcAppCache.get("cfm", "initbill", "init");
        Map<String, String> loanBillInfo =
                iAppCache.get(("tmc_cfm_init_loanbill" + ":" + convertLoanBillDO.getString("sourcebillid")), Map.class);
        if (loanBillInfo != null && loanBillInfo.size() > 0) {
            String loanId = loanBillInfo.get("loanBillId");
            // The string "0" is treated like an empty id, so the generated id stays.
            if (!EmptyUtil.isEmpty(loanId) && !"0".equals(loanId)) {
                convertLoanBillDO.set("id",Long.valueOf(loanId));
            }
            String loanNo = loanBillInfo.get("loanBillNo");
            if (!EmptyUtil.isEmpty(loanNo)) {
                convertLoanBillDO.set("billno",loanNo);
            }
            // The entry is removed after use, so the cached id and number are consumed by a single
            // conversion.
            iAppCache.remove("tmc_cfm_init_loanbill" + ":" + convertLoanBillDO.getString("sourcebillid"));
        }
    }

    /**
     * 循环贷款校验
     */
    private void validCycleLoan(DynamicObject convertLoanBillDO, DynamicObject srcBill, QFilter contractFilter) {
        // The cycle flag is read from ifm_loancontractbill with the same id as the source
        // contract; the error text comes from the resource for the bill's data source.
        DynamicObject ifmContract = QueryServiceHelper.queryOne("ifm_loancontractbill", "id, iscycleloan",
                new QFilter[]{ new QFilter("id", QCP.equals, srcBill.getLong("id"))});
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(convertLoanBillDO.getString("datasource"));
        if (!ifmContract.getBoolean("iscycleloan")) {
            // A non-cycle contract may hold no other one-time draw bill at all: any existing one,
            // in any status, rejects the conversion.
            QFilter loanExistFilter = new QFilter("drawway", QCP.equals, DrawWayEnum.ONCE.getValue()).and(contractFilter);

            DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "id,loancontractbill.id", new QFilter[]{ loanExistFilter});
            if (EmptyUtil.isNoEmpty(loanBills)) {
                throw new KDBizException(bizResource.getCbOnlyOnceLoan());
            }
        } else {
            QFilter loanExistFilter = new QFilter("drawway", QCP.equals, DrawWayEnum.ONCE.getValue()).and(contractFilter);
            // For a cycle loan, an existing one-time draw bill blocks the conversion only when its
            // draw type is not CLOSEOUT.
            QFilter notCloseOut = new QFilter("drawtype", QCP.not_equals, DrawTypeEnum.CLOSEOUT.getValue());
            loanExistFilter.and(notCloseOut);
            if (TmcDataServiceHelper.exists("cfm_loanbill", new QFilter[]{ loanExistFilter})) {
                throw new KDBizException(bizResource.getCbOnlyOnceLoan());
            }
        }
    }

    /**
     * 设置银行账户：从原合同的历史借据自动带入
     */
    private void setAcctBank(DynamicObject convertLoanBillDO, String entityName, QFilter contractFilter) {
        // Only history bills of the same contract that are past the SAVE status count, newest
        // first, so index 0 below is the most recently created match.
        QFilter loanFilter = new QFilter("billstatus", QCP.not_equals, BillStatusEnum.SAVE.getValue()).and(contractFilter);
        // 按创建时间倒序排列
        DynamicObject[] loanBillDO = TmcDataServiceHelper.load(this.getTgtMainType().getName(),
                String.join(",", "datasource","accountbank", "loaneracctbank"),
                new QFilter[]{ loanFilter}, "createtime desc");
        if (loanBillDO == null || loanBillDO.length <= 0) {
            return;
        }
        logger.info("history loanbill size={}", loanBillDO.length);
        // The target entity chooses both the data source filter and the field. Investment bills
        // copy the lender account from INVEST bills; cfm_loanbill copies accountbank from CFM
        // bills; any other target copies accountbank from BOND bills. pushFromDrawPlan may later
        // overwrite the account.
        if ("cim_invest_loanbill".equals(entityName)) {
            List<DynamicObject> investLoanBillDO = Arrays.stream(loanBillDO)
                    .filter(o -> DataSourceEnum.INVEST.getValue().equals(o.getString("datasource")))
                    .collect(Collectors.toList());
            if (!investLoanBillDO.isEmpty()) {
                DynamicObject loaneracctbank = investLoanBillDO.get(0).getDynamicObject("loaneracctbank");
                if (EmptyUtil.isNoEmpty(loaneracctbank)) {
                    convertLoanBillDO.set("loaneracctbank", loaneracctbank);
                }
            }
        } else if ("cfm_loanbill".equals(entityName)) {
            List<DynamicObject> cfmLoanBillDO = Arrays.stream(loanBillDO)
                    .filter(o -> DataSourceEnum.CFM.getValue().equals(o.getString("datasource")))
                    .collect(Collectors.toList());
            if (!cfmLoanBillDO.isEmpty()) {
                DynamicObject accountbank = cfmLoanBillDO.get(0).getDynamicObject("accountbank");
                if (EmptyUtil.isNoEmpty(accountbank)) {
                    convertLoanBillDO.set("accountbank", accountbank);
                }
            }
        } else {
            List<DynamicObject> bondLoanBillDO = Arrays.stream(loanBillDO)
                    .filter(o -> DataSourceEnum.BOND.getValue().equals(o.getString("datasource")))
                    .collect(Collectors.toList());
            if (!bondLoanBillDO.isEmpty()) {
                DynamicObject accountbank = bondLoanBillDO.get(0).getDynamicObject("accountbank");
                if (EmptyUtil.isNoEmpty(accountbank)) {
                    convertLoanBillDO.set("accountbank", accountbank);
                }
            }
        }
    }

    /**
     * 校验合同参考利率并设置本单利率
     */
    private void validAndSetLoanRate(DynamicObject convertLoanBillDO) {
        Date startIntDate = convertLoanBillDO.getDate("startintdate");
        // The year rate is looked up for the start interest date; no rate stops the conversion
        // with a message to maintain reference rates.
        BigDecimal loanDateYearRate = CfmRateAdjustHelper.getLoanDateYearRate(convertLoanBillDO, startIntDate);
        if (EmptyUtil.isEmpty(loanDateYearRate)) {
            // 请维护基础资料应用下的参考利率数据。
            throw new KDBizException(
                    ResManager.loadKDString("请维护基础资料应用下的参考利率数据。", "LoanBillConvertPlugin_0", "tmc-cfm-formplugin", new Object[]{}));
        }
        convertLoanBillDO.set("loanrate", loanDateYearRate);
    }

    /**
     * 调用期限规则--设置期限
     * @param loanBill 借款单
     * @param loanContractBill 合同单
     */
    private void callTerm(DynamicObject loanBill, DynamicObject loanContractBill) {
        Date expireDate = loanBill.getDate("expiredate");
        Date bizDate = loanBill.getDate("startintdate");
        // The term is only computed when both the start interest date and the expiry date are
        // present.
        if (EmptyUtil.isNoEmpty(bizDate) && EmptyUtil.isNoEmpty(expireDate)) {
            DynamicObjectCollection workCalendars = loanContractBill.getDynamicObjectCollection("workcalendar");
            DynamicObject productFactory = loanBill.getDynamicObject("productfactory");
            if (EmptyUtil.isNoEmpty(productFactory)) {
                // valueOf needs the factory's expiry adjust rule to equal a constant name exactly,
                // otherwise it throws IllegalArgumentException. Without a factory, no adjustment
                // is applied.
                expireDate = TermHelper.callAdjustSettleDate(workCalendars, expireDate, AdjustMethodEnum.valueOf(productFactory.getString("loanexpireadjustrule")));
            } else {
                expireDate = TermHelper.callAdjustSettleDate(workCalendars, expireDate, AdjustMethodEnum.no_adjust);
            }
            // The adjusted expiry date only feeds the term; the bill's expiredate field itself is
            // not changed.
            loanBill.set("term", DateUtils.getDiff_ymd(bizDate, expireDate));
        }
    }


    /**
     * 起息日期：参考起息日期规则
     * @param loanBill 借款单单据
     * @param loanContract 合同单
     */
    public static Date getStartIntDate(DynamicObject loanBill,DynamicObject loanContract) {
        // 产品工厂的“起息日期规则”：合同生效日取合同起始日，借据起息日/借款发放日取本单bizdate，其余保持本单起息日期
        DynamicObject factory = loanBill.getDynamicObject("productfactory");
        // The bill's own startintdate is the fallback when there is no factory or the rule matches
        // no case. A factory with a null rule would throw, since a switch on a null String raises
        // NullPointerException.
        Date effectDate = loanBill.getDate("startintdate");
        if (EmptyUtil.isNoEmpty(factory)) {
            String effectDateRule = factory.getString("intdateeffectrule");
            switch (effectDateRule) {
                case "contracteffectdate":
                    effectDate = loanContract.getDate("startdate");
                    break;
                case "iousintdate":
                case "loanissuedate":
                    // This uses the bizdate held at this point; pushFromDrawPlan later replaces
                    // bizdate but does not recompute the start interest date.
                    effectDate = loanBill.getDate("bizdate");
                    break;
            }
        }
        return effectDate;
    }

    /**
     * 信用借款与公司担保联动关系处理，查询本单与信用额度存在的担保合同关系，存在则过滤，不存在则新增
     * @param convertLoanBillDO 转换单
     * @param srcBill 借款合同
     * @param applyCreditLimit 信用额度
     */
    private void creditLimitLinkGuarantee(DynamicObject convertLoanBillDO, DynamicObject srcBill, DynamicObject applyCreditLimit) {
        // Only guarantee-use records of the credit limit that the contract is not already linked
        // to become rows. For example, if the limit links guarantee contracts G1 and G2 and the
        // contract links G2, only G1 is added; if the contract links none, both are.
        if (EmptyUtil.isNoEmpty(applyCreditLimit)) {
            // 查询与信用额度有关联关系的担保合同
            DynamicObject[] gcUseCreditLimitCol = BusinessDataServiceHelper.load("gm_guaranteeuse",
                    String.join(",", GUARANTEE_USE_PROPS),
                    new QFilter[]{new QFilter("gsrcbillid", QCP.equals, applyCreditLimit.getPkValue())}, "id");
            if (EmptyUtil.isNoEmpty(gcUseCreditLimitCol)) {
                // 查询与合同有关联关系的担保合同
                DynamicObjectCollection gcUseContractBillCol = QueryServiceHelper.query("gm_guaranteeuse",
                        "gcontract",
                        new QFilter[]{new QFilter("gsrcbillid", QCP.equals, srcBill.getPkValue())}, "id");
                if (EmptyUtil.isNoEmpty(gcUseContractBillCol)) {
                    Set<Object> ids = gcUseContractBillCol.stream().map(o -> o.get("gcontract")).collect(Collectors.toSet());
                    // 过滤已经存在的关联关系
                    List<DynamicObject> guaranteeUseBills = Arrays.stream(gcUseCreditLimitCol).filter(o -> !ids.contains(o.getDynamicObject("gcontract").getPkValue())).collect(Collectors.toList());
                    for (DynamicObject guaranteeUseBill : guaranteeUseBills) {
                        createNewEntryRow(convertLoanBillDO, guaranteeUseBill);
                    }
                } else {
                    for (DynamicObject guaranteeUseBill : gcUseCreditLimitCol) {
                        createNewEntryRow(convertLoanBillDO, guaranteeUseBill);
                    }
                }
            }
        }
    }

    /**
     * 创建新的数据行
     * @param convertLoanBill 转换单
     * @param guaranteeUseBill 信用额度的关联关系
     */
    private void createNewEntryRow(DynamicObject convertLoanBill,  DynamicObject guaranteeUseBill) {
        DynamicObject obj = convertLoanBill.getDynamicObjectCollection("entry_gcontract").addNew();
        obj.set("gcontract", guaranteeUseBill.get("gcontract"));
        // 关联金额
        BigDecimal amount = convertLoanBill.getBigDecimal("drawamount");
        obj.set("gratio", guaranteeUseBill.get("gratio"));
        obj.set("gcontractamount", guaranteeUseBill.get("gcontract.amount"));
        obj.set("gcontractcurrency", guaranteeUseBill.get("gcontract.currency"));
        // The guaranteed amount is the draw amount times the ratio as a percentage, e.g. 1,000,000
        // × 30 / 100 = 300,000.
        obj.set("gamount", amount.multiply(guaranteeUseBill.getBigDecimal("gratio")).divide(Constants.ONE_HUNDRED));
        obj.set("gcomment", guaranteeUseBill.get("gcomment"));
        DynamicObject bizCurrency = convertLoanBill.getDynamicObject("currency");
        DynamicObject guaranteeUseCurrency = guaranteeUseBill.getDynamicObject("gcontract.currency");
        // A bill without a currency is treated as the same currency, so the rate falls back to 1.
        boolean diffCurrency = bizCurrency != null && !guaranteeUseCurrency.getPkValue().equals(bizCurrency.getPkValue());
        // 币别不同时取汇率，否则汇率为1
        BigDecimal rate;
        if (diffCurrency) {
            DynamicObject company = convertLoanBill.getDynamicObject("org");
            // The exchange rate is from the bill currency to the guarantee contract currency, for
            // the bill's org, at the current date rather than a bill date.
            rate = TmcBusinessBaseHelper.getExchangeRate(bizCurrency.getLong("id"), guaranteeUseCurrency.getLong("id"), company.getLong("id"), DateUtils.getCurrentDate());
        } else {
            rate = BigDecimal.ONE;
        }
        obj.set("gexchrate", rate);
    }

    /**
     * 取第一笔未放款信息
     * @param loanBill 借款单
     * @param contractBill 借款合同/计划
     */
    private void pushFromDrawPlan(DynamicObject loanBill, DynamicObject contractBill) {
        // The contract is read through the cache; bills without draw plan rows keep all values set
        // so far.
        contractBill = TmcDataServiceHelper.loadSingleFromCache(contractBill.getPkValue(), "cfm_loancontractbill");
        DynamicObjectCollection drawPlans = contractBill.getDynamicObjectCollection("drawdownplan_entry");
        if (EmptyUtil.isEmpty(drawPlans)) {
            return;
        }
        // Picks the first plan row in entry order whose draw state is "0"; if none qualifies,
        // nothing below runs, including the syndicate share split.
        Optional<DynamicObject> firstPlan = drawPlans.stream().filter(v -> "0".equals(v.getString("e_drawstate"))).findFirst();
        if (firstPlan.isPresent()) {
            DynamicObject plan = firstPlan.get();
            loanBill.set("bizdate", plan.getDate("e_plandrawdate"));
            loanBill.set("drawamount", plan.getBigDecimal("e_plandrawamt"));
            loanBill.set("convertrate", BigDecimal.ONE);
            loanBill.set("convertdrawamt", plan.getBigDecimal("e_plandrawamt"));
            // Investment bills store the plan's account in the lender account field, and all
            // others in accountbank, replacing any account from setAcctBank.
            String proName = DataSourceEnum.isInvest(loanBill.getString("datasource")) ? "loaneracctbank" : "accountbank";
            loanBill.set(proName, plan.getDynamicObject("e_drawacctbank"));
            // notdrawamount comes from the contract header and is the base that setShareAmount
            // divides by.
            loanBill.set("notdrawamount",contractBill.getBigDecimal("notdrawamount"));
            if(EmptyUtil.isEmpty(loanBill.getDate("rateadjustdate")) && InterestTypeEnum.isFloat(loanBill.getString("interesttype")) && RateAdjustStyleEnum.isCycle(loanBill.getString("rateadjuststyle"))){
                loanBill.set("rateadjustdate",plan.getDate("e_plandrawdate"));//浮动利率且周期重定价时，重定价日期默认取计划提款日
            }
            setShareAmount(loanBill);
        }
    }

    /**
     * 设置银团各银行应占金额
     */
    private void setShareAmount(DynamicObject loanBill){
        // Only syndicated loans with a non-empty not-drawn amount are split; share amounts are
        // spread over the rows added by dealCreditLimitAndSL.
        if(!BizTypeEnum.isSL(loanBill.getString("loantype"))) return ;
        DynamicObjectCollection loanBillEntrys = loanBill.getDynamicObjectCollection("banksyndicate_entry");
        BigDecimal notDrawAmount = loanBill.getBigDecimal("notdrawamount");//可提款金额
        if(EmptyUtil.isEmpty(notDrawAmount)) return;
        // Per-bank not-drawn amounts for the source contract, keyed by bank id; banks missing from
        // the map count as zero.
        Map<Long, BigDecimal> slBankNotdrawamount = LoanBillHelper.getSlBankNotdrawamount(loanBill.getLong("sourcebillid"), 0L);
        BigDecimal drawAmount = loanBill.getBigDecimal("drawamount");//开户金额
        // The ratio keeps 18 decimals with rounding mode 4, which is BigDecimal's half-up mode. A
        // zero not-drawn amount would make this division throw.
        BigDecimal ratio = drawAmount.divide(notDrawAmount,18,4);//比例
        DynamicObject currecny = loanBill.getDynamicObject("currency");
        // The row amounts are rounded to the currency's amount precision, or 2 decimals when the
        // bill has no currency.
        int amtPrecision =  currecny != null ?  currecny.getInt("amtprecision") : 2;
        BigDecimal totalAmount = BigDecimal.ZERO;//已分配的应占金额合计
        for(DynamicObject loanBillEntryRow : loanBillEntrys){
            loanBillEntryRow.set("e_bankcreditlimit",null);//该行额度重置
            loanBillEntryRow.set("e_bankcreditcurrency",null);//额度币别重置
            loanBillEntryRow.set("e_bankcreditamt",BigDecimal.ZERO);//该行可用信用额度重置
            DynamicObject bank = loanBillEntryRow.getDynamicObject("e_bank");
            BigDecimal bankNotDrawamount = slBankNotdrawamount.getOrDefault(bank.getLong("id"), BigDecimal.ZERO);
            loanBillEntryRow.set("e_notdrawamount",bankNotDrawamount);
            // A bank whose not-drawn amount equals the whole contract's not-drawn amount takes the
            // full draw amount without rounding.
            if(notDrawAmount.compareTo(bankNotDrawamount)==0){
                loanBillEntryRow.set("e_shareamount",drawAmount);
                totalAmount = totalAmount.add(drawAmount);
                continue ;
            }
            // 按比例计算该行应占金额
            BigDecimal shareAmount = ratio.multiply(bankNotDrawamount).setScale(amtPrecision, RoundingMode.HALF_UP);
            loanBillEntryRow.set("e_shareamount",shareAmount);
            totalAmount = totalAmount.add(shareAmount);
        }
        // 分配尾差
        BigDecimal subAmount =drawAmount.subtract(totalAmount);
        DynamicObject mbEntry = loanBillEntrys.stream().filter(e->"MB".equals(e.getString("e_bankrole"))).findFirst().orElse(null);
        if(mbEntry != null){
            BigDecimal mbAmount = mbEntry.getBigDecimal("e_notdrawamount");
            BigDecimal shareAmt = mbEntry.getBigDecimal("e_shareamount").add(subAmount);
            // The gap is added to the "MB" row only when that row's not-drawn amount is positive
            // and still exceeds its share after adding the gap; otherwise it is spread over the
            // other rows instead.
            if(mbAmount.compareTo(BigDecimal.ZERO) > 0 && mbAmount.compareTo(shareAmt) > 0 ){
                mbEntry.set("e_shareamount",shareAmt);
            }else{
                setScaleAmount(loanBillEntrys,subAmount);
            }
        }
    }

    /**
     * 将尾差分配到非牵头行
     * @param loanBillEntrys 银行
     * @param subAmount 差额
     */
    private void setScaleAmount(DynamicObjectCollection loanBillEntrys,BigDecimal subAmount){
        for(DynamicObject loanBillEntry : loanBillEntrys){
            // The loop stops as soon as the remaining gap counts as empty; "MB" rows are skipped.
            if(EmptyUtil.isEmpty(subAmount))  break;
            if("MB".equals(loanBillEntry.getString("e_bankrole"))) continue ;
            BigDecimal notAmount = loanBillEntry.getBigDecimal("e_notdrawamount");
            BigDecimal shareAmount = loanBillEntry.getBigDecimal("e_shareamount");
            // eAmount is how much more this row can take before reaching its own not-drawn amount.
            BigDecimal eAmount = notAmount.subtract(shareAmount);
            // 差额非正或该行剩余可分配金额足够时，差额全部计入该行
            if(subAmount.compareTo(BigDecimal.ZERO) <= 0  || eAmount.compareTo(subAmount) >= 0){
                loanBillEntry.set("e_shareamount",shareAmount.add(subAmount));
                break;
            }
            // Whatever gap remains after the last row is left unassigned.
            subAmount = subAmount.subtract(eAmount);
            loanBillEntry.set("e_shareamount",shareAmount.add(eAmount));
        }
    }
}

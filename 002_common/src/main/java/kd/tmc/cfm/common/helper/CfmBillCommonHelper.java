/*
 * Static helpers shared by the loan, investment, repayment and interest bill forms and operations.
 * Amount helpers work out how much cash a repayment still needs from principal, combined interest
 * and any surety deposit. Work-calendar helpers count or step over working days. Save-time helpers
 * fill in the registering organization, counterparties and lender nature from the bill's own
 * fields. View helpers choose form ids, captions, button visibility and push checks when bills are
 * opened from a BOTP trace or a list. The two lookup maps are filled once in static initializers
 * and only read afterwards. PreOpenPageDeal depends on getEntityNameByFormId and
 * getFormIdBySrcLoanType mapping the same form-id pairs in opposite directions.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.IListView;
import kd.bos.list.LinkQueryPkId;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LenderNatureEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.common.resource.CfmCommonResourceEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.WorkCalendarHelper;
import kd.tmc.fbp.common.resource.TmcBizResource;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class CfmBillCommonHelper {

    /**
     * Only PreOpenPageDeal writes to this logger, when a traced bill cannot be found.
     */
    private static Log logger = LogFactory.getLog(CfmBillCommonHelper.class);

    /**
     * Keyed by source entity id and holding the display name of the push target.
     * checkLinkPush2TarBill reads it to build its message, so a source entity missing from the map
     * puts null into that message.
     */
    private static final Map<String, String> bizBillPushRelationMap = new HashMap<>(16);
    static {
        /**业务单据与其下推目标单据名称的对应关系，用于下推校验提示*/
        bizBillPushRelationMap.put(CfmEntityEnum.INVEST_LOANBILL.getValue(), CfmEntityEnum.getName(CfmEntityEnum.CAS_PAYBILL.getValue()));
        bizBillPushRelationMap.put(CfmEntityEnum.LOANBILL.getValue(), CfmEntityEnum.getName(CfmEntityEnum.CAS_RECBILL.getValue()));
        bizBillPushRelationMap.put(CfmEntityEnum.INVEST_REPAYBILL.getValue(), CfmEntityEnum.getName(CfmEntityEnum.REPAYMENTBILL.getValue()));
        bizBillPushRelationMap.put(CfmEntityEnum.REPAYMENTBILL.getValue(), CfmEntityEnum.getName(CfmEntityEnum.CAS_PAYBILL.getValue()));
        bizBillPushRelationMap.put(CfmEntityEnum.INVEST_INTERESTBILL.getValue(), CfmEntityEnum.getName(CfmEntityEnum.CAS_RECBILL.getValue()));
        bizBillPushRelationMap.put(CfmEntityEnum.INTERESTBILL.getValue(), CfmEntityEnum.getName(CfmEntityEnum.CAS_PAYBILL.getValue()));
    }

    public static void setNeedPayAmt(DynamicObject dataEntity) {
        // Convenience overload: the combined-interest flag defaults to false, so already-saved
        // bills are refreshed only while they are saved or submitted.
        setNeedPayAmt(dataEntity, false);
    }

    public static void setNeedPayAmt(DynamicObject dataEntity, boolean isPayInt) {

        // A bill not tied to a cash movement has nothing to pay, so the amount is forced to zero
        // and the other flags are ignored.
        if (!dataEntity.getBoolean("isrelcash")) {
            dataEntity.set("needpayamt", BigDecimal.ZERO);
        }

        else if (isPayInt
                || !dataEntity.getDataEntityState().getFromDatabase()
                || BillStatusEnum.isSave(dataEntity.getString("billstatus"))
                || BillStatusEnum.isSubmit(dataEntity.getString("billstatus"))) {

            // Recalculated only for interest payment, for new unsaved bills, or for bills still
            // saved or submitted. In any other status the stored value stays as it is.
            dataEntity.set("needpayamt", getNeedPayAmt(dataEntity));
        }
    }

    public static BigDecimal getNeedPayAmt(DynamicObject dataEntity) {
        /**
         * need payamt =if choose combine pay interest：principal + interest-surety amt
         * =else ：only principal amt - surety amt
         */
        BigDecimal repayAmt = dataEntity.getBigDecimal("amount");
        // Only loan rows marked both as paying interest and as combining interest add their actual
        // interest to the payable amount.
        final DynamicObjectCollection loans = dataEntity.getDynamicObjectCollection("loans");
        final BigDecimal intAmt = loans.stream().filter(o -> o.getBoolean("e_ispayinst") && o.getBoolean("e_combineinst"))
                .map(o -> o.getBigDecimal("e_actintamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
        // Worked example: amount 1000, qualifying interest rows 50 and 30, surety repayment 100
        // gives 1000 + 80 - 100 = 980. With no qualifying rows and no surety, the result equals
        // the amount.
        return repayAmt.add(intAmt).subtract(getSuretyRepayAmt(dataEntity));
    }

    /**
     * 获取保证金还款金额
     *
     * @param dataEntity
     * @return
     */
    private static BigDecimal getSuretyRepayAmt(DynamicObject dataEntity) {
        // Zero when surety repayment is off or there are no surety rows, so the subtraction in
        // getNeedPayAmt has no effect.
        BigDecimal suretyRepayAmt = BigDecimal.ZERO;
        DynamicObjectCollection suretyEntries = dataEntity.getDynamicObjectCollection("entry_surety");
        if (dataEntity.getBoolean("issuretyrepay") && EmptyUtil.isNoEmpty(suretyEntries)) {
            // Only the first surety row is read, and its amount is taken as the whole surety
            // repayment.
            suretyRepayAmt = suretyEntries.get(0).getBigDecimal("suretyrepayamt");
        }
        return suretyRepayAmt;
    }

    /**
     * 工作日历下的差异天数
     *
     * @return
     */
    public static int getWorkDayCount(Long[] wcIds, Date startDate, Date endDate) {
        // The calendar service returns a date-to-workday flag per day for the given calendars. An
        // empty map means no calendar data, and the result is zero.
        Map<Date, Boolean> workDateMap = WorkCalendarHelper.getDateTypeMap(wcIds, startDate, endDate);
        if (workDateMap.isEmpty()) return 0;
        // A TreeMap is used so that subMap can cut the range by date order whatever order the
        // service returned.
        TreeMap<Date, Boolean> dateBooleanTreeMap = new TreeMap<>(workDateMap);
        // subMap includes startDate and excludes endDate. Example: Monday to the following Monday
        // on a plain five-day week counts 5.
        return (int) dateBooleanTreeMap.subMap(startDate, endDate).values().stream().filter(v -> v).count();
    }

    /**
     * 利率调整日与实际起息日之间间隔的工作日天数
     */
    public static Integer getSofrDiffDays(DynamicObject loanbill) {
        int diffDays = 0;
        // 实际起息日期
        Date actStartIntDate = loanbill.getDate("startintdate");
        // 利率调整日
        Date rateAdjustDate = loanbill.getDate("rateadjustdate");
        // Each calendar row references the calendar through its "fbasedataid" base-data field.
        // Those ids are collected for the calendar service.
        DynamicObjectCollection workCalendar = loanbill.getDynamicObjectCollection("workcalendar");
        if (EmptyUtil.isNoEmpty(workCalendar) && EmptyUtil.isNoEmpty(actStartIntDate) && EmptyUtil.isNoEmpty(rateAdjustDate)) {
            Long[] wcIds = workCalendar.stream().map((w) -> {
                return w.getDynamicObject("fbasedataid").getLong("id");
            }).collect(Collectors.toList()).toArray(new Long[1]);
            // Counting happens only when the rate adjustment date is on or before the actual start
            // date. Otherwise, or when any input is missing, the result stays 0.
            if (actStartIntDate.compareTo(rateAdjustDate) >= 0) {
                // The adjustment date is passed as the inclusive start and the start-interest date
                // as the exclusive end of the count.
                diffDays = getWorkDayCount(wcIds, rateAdjustDate, actStartIntDate);
            }
        }
        return diffDays;
    }

    /**
     * 按工作日历获取偏移后日期
     * dataRange 计算工作日时，以bizDate前后月份为界
     */
    public static Date getLastDayByWorkCalendar(DynamicObjectCollection workCalendars, int diffDays, Date bizDate, int dataRange) {
        // With no calendar, the offset is done on plain calendar days by DateUtils, so weekends
        // and holidays count like any other day.
        if (workCalendars == null || workCalendars.size() == 0)
            return DateUtils.getLastDay(bizDate, diffDays);
        // A zero offset returns the date unchanged, which also avoids fetching calendar data.
        if (diffDays == 0) return bizDate;
        Long[] wcIds = workCalendars.stream().map((w) -> {
            return w.getDynamicObject("fbasedataid").getLong("id");
        }).collect(Collectors.toList()).toArray(new Long[1]);
        // Calendar data is fetched only for dataRange months on either side of bizDate, so
        // dataRange must be wide enough to hold diffDays working days.
        Map<Date, Boolean> workCalendarMap = WorkCalendarHelper.getDateTypeMap(wcIds, DateUtils.getLastMonth(bizDate, dataRange), DateUtils.getNextMonth(bizDate, dataRange));
        int resetDays = diffDays;
        // Each step moves one day with DateUtils.getLastDay and uses up the count only on a
        // working day. Example: diffDays 2 with a weekend in between steps over the two rest days
        // without counting them.
        while (resetDays > 0) {
            bizDate = DateUtils.getLastDay(bizDate, 1);
            if (TermHelper.isWorkDay(workCalendarMap, bizDate))
                resetDays--;
        }
        return bizDate;
    }

    /**
     * The amount limit is checked before saving, so an oversized amount aborts with a business
     * exception and nothing is written.
     */
    public static void constomSaveOp(DynamicObject bill) {
        checkAmountMaxValue(bill);
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    private static void checkAmountMaxValue(final DynamicObject bill) {
        // Every amount-typed property on the entity is compared with Constants.MAX_AMOUNT. The
        // first one above it stops the check and names that field in the error.
        for (IDataEntityProperty prop : bill.getDataEntityType().getProperties()) {
            if (prop instanceof AmountProp && bill.getBigDecimal(prop.getName()).compareTo(Constants.MAX_AMOUNT) > 0) {
                throw new KDBizException(new TmcBizResource().checkAmountMaxValue(prop.getDisplayName().getLocaleValue()));
            }
        }
    }

    /**
     * Maps a loan bill form id to the repayment-plan view (left) and the interest-plan view
     * (right) used by getRePayInstPlanView.
     */
    private static final Map<String, Pair<String, String>> loanRePayInstPlanMap = new HashMap<>(16);

    static {
        loanRePayInstPlanMap.put("cfm_loanbill", Pair.of("cfm_loadbill_view", "cfm_loanbill_intplan"));
        loanRePayInstPlanMap.put("cfm_loanbill_b_l", Pair.of("cfm_loadbill_view", "cfm_loanbill_intplan"));
        loanRePayInstPlanMap.put("cfm_loanbill_e_l", Pair.of("cfm_loadbill_view", "cfm_loanbill_intplan"));
        loanRePayInstPlanMap.put("cfm_loanbill_bond", Pair.of("cfm_loanbill_bond_p", "cfm_loanbill_bond_intplan"));
        loanRePayInstPlanMap.put("cim_invest_loanbill", Pair.of("cim_invest_loanbil_plan", "cim_invest_loanb_intplan"));
        loanRePayInstPlanMap.put("ifm_loanbill", Pair.of("ifm_loanbill_repayplan_l", "ifm_loanbill_intplan"));
    }

    /**
     * 打开还本计划的view
     *
     * @param view
     * @param isRepay true:打开还本计划 false:打开付息计划
     * @return
     */
    public static String getRePayInstPlanView(IFormView view, boolean isRepay) {
        // The bill form id is used rather than the view's own id, so list views and bill views of
        // the same bill resolve to the same map entry.
        String billFormId = getFormIdByShowParameter(view);
        if (isRepay) {
            return loanRePayInstPlanMap.get(billFormId).getLeft();
        }
        return loanRePayInstPlanMap.get(billFormId).getRight();
    }

    /**
     * 付息计划查询条件
     *
     * @return
     */
    public static QFilter getIntPlanFilter() {
        // These three repayment ways are left out of interest-plan processing.
        List<String> noOpPlanWays = Arrays.asList(new String[]{RepaymentWayEnum.debx.getValue(), RepaymentWayEnum.debj.getValue(), RepaymentWayEnum.dbdx.getValue()});
        //排除以上还款方式
        QFilter qFilter = new QFilter("repaymentway", "not in", noOpPlanWays);
        //浮动利率，或非浮动利率且利率大于0
        QFilter zoreRateQFilter = ((new QFilter("interesttype", "=", InterestTypeEnum.FLOAT)).or(new QFilter("loanrate", ">", 0).and(new QFilter("interesttype", "!=", InterestTypeEnum.FLOAT))));
        // Rows pass when the rate is floating, or when it is fixed and the loan rate is above
        // zero. Fixed-rate loans at zero rate are left out.
        qFilter.and(zoreRateQFilter);
        //无产品工厂，或产品工厂允许计息
        QFilter productQfilter = (new QFilter("productfactory", "=", 0)).or(new QFilter("productfactory", ">", 0).and(new QFilter("productfactory.iscallint", "=", "1")));
        // A product factory id of 0 means none is set. Otherwise the linked product factory must
        // have its interest flag equal to "1".
        qFilter.and(productQfilter);
        return qFilter;
    }

    public static LocaleString getDisPlayPropName(IDataModel model, String prop) {
        DataEntityPropertyCollection properties = model.getDataEntityType().getProperties();
        // The property key must exist on the model's entity type, because the lookup result is
        // used without a check.
        return properties.get(prop).getDisplayName();
    }

    /**
     * 获取基础资料关联的内部单位
     *
     * @param basedata 基础资料
     */
    public static DynamicObject getInternalOrg(DynamicObject basedata) {
        if (basedata == null) {
            return null;
        }
        String entity = basedata.getDataEntityType().getName();
        // Reloads the same record by its primary key from the cache, loading only the internal
        // company field, since the object passed in may not carry that field.
        basedata = BusinessDataServiceHelper.loadSingleFromCache(basedata.getPkValue(), entity, "internal_company");
        // Null both when no cached record is found and when the record has no internal company.
        return basedata == null ? null : basedata.getDynamicObject("internal_company");
    }

    //投资：由资金组织带出登记组织并对债权人赋值，如果债务人为内部单位，则主组织取债务人组织
    //贷款：由主组织带出登记组织并对债务人赋值，如果债权人为内部单位，则资金组织取债权人组织
    public static void setNeedSaveFieldValue(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            // Invest bills treat the fund organization (creditorg) as the registering organization
            // and as the creditor. Loan bills do the same with the main organization (org) as the
            // debtor.
            if (DataSourceEnum.INVEST.getValue().equals(dataEntity.getString("datasource"))) {
                dataEntity.set("registorg", dataEntity.getDynamicObject("creditorg"));
                DynamicObject org = dataEntity.getDynamicObject("creditorg");
                dataEntity.set("creditortype", CreditorTypeEnum.INNERUNIT.getValue());
                // The creditor field holds the organization id, and textcreditor holds its name
                // for display.
                dataEntity.set("creditor", org.getLong("id"));
                dataEntity.set("textcreditor", org.getString("name"));
                String debtorType = dataEntity.getString("debtortype");
                // Only an internal-unit debtor is an organization, so only then is the debtor id
                // loaded from bos_org and copied into the main organization. A missing id or
                // record leaves org untouched.
                if (CreditorTypeEnum.INNERUNIT.getValue().equals(debtorType)) {
                    Long debtorId = dataEntity.getLong("debtor");
                    DynamicObject detorOrg = null;
                    if (EmptyUtil.isNoEmpty(debtorId)) {
                        detorOrg = TmcDataServiceHelper.loadSingleFromCache(debtorId, "bos_org");
                    }
                    if (EmptyUtil.isNoEmpty(detorOrg)) {
                        dataEntity.set("org", detorOrg);
                    }
                }
            } else {
                dataEntity.set("registorg", dataEntity.getDynamicObject("org"));
                DynamicObject org = dataEntity.getDynamicObject("org");
                // The debtor type is set to internal unit before the empty-org check, so it is
                // written even when no organization is filled.
                dataEntity.set("debtortype", CreditorTypeEnum.INNERUNIT.getValue());
                if (EmptyUtil.isEmpty(org)) {
                    return;
                }
                dataEntity.set("debtor", org.getLong("id"));
                dataEntity.set("textdebtor", org.getString("name"));
                String creditorType = dataEntity.getString("creditortype");
                // Mirrors the invest branch: an internal-unit creditor's organization, when found
                // in bos_org, becomes the fund organization.
                if (CreditorTypeEnum.INNERUNIT.getValue().equals(creditorType)) {
                    Long creditorId = dataEntity.getLong("creditor");
                    DynamicObject creditorOrg = null;
                    if (EmptyUtil.isNoEmpty(creditorId)) {
                        creditorOrg = TmcDataServiceHelper.loadSingleFromCache(creditorId, "bos_org");
                    }
                    if (EmptyUtil.isNoEmpty(creditorOrg)) {
                        dataEntity.set("creditorg", creditorOrg);
                    }
                }
            }
        }
    }

    /**
     * 设置借款组织属性：内部集团、外部往来
     * @param dataEntity
     */
    public static void setLenderNature(DynamicObject dataEntity) {
        String type = dataEntity.getString("creditortype");
        Long creditorId = dataEntity.getLong("creditor");
        //投资类取债务人
        if (DataSourceEnum.INVEST.getValue().equals(dataEntity.getString("datasource"))) {
            type = dataEntity.getString("debtortype");
            creditorId = dataEntity.getLong("debtor");
        }
        String loanType = dataEntity.getString("loantype");
        // External group is the default, so unknown counterparty types, and bank loans that are
        // neither single nor syndicated, end up external.
        String lenderNature = LenderNatureEnum.OUTGROUP.getValue();
        switch (type) {
            case "innerunit":
            case "settlecenter":
                // Internal units and the settlement center always count as in-group without any
                // lookup.
                lenderNature = LenderNatureEnum.INGROUP.getValue();
                break;
            case "bank":
                if (LoanTypeEnum.isBankLoan(loanType)) {
                    lenderNature = LenderNatureEnum.OUTGROUP.getValue();
                } else if (LoanTypeEnum.isBanksLoan(loanType)) {
                    lenderNature = getLenderNatureByBanksLoan(dataEntity);
                }
                break;
            case "finorg":
                // A financial institution is in-group when its record in bd_finorginfo has an
                // organization. For syndicated loans this is replaced by the check over every
                // syndicate bank.
                lenderNature = getLenderNature(creditorId, "bd_finorginfo", "org");
                if (LoanTypeEnum.isBanksLoan(loanType)) {
                    lenderNature = getLenderNatureByBanksLoan(dataEntity);
                }
                break;
            case "custom":
                // A customer or partner is in-group when its bd_bizpartner record links to an
                // internal company.
                lenderNature = getLenderNature(creditorId, "bd_bizpartner", "internal_company");
                break;
            case "other":
                lenderNature = LenderNatureEnum.OUTGROUP.getValue();
                break;
            default:
                break;
        }

        dataEntity.set("lendernature", lenderNature);
    }

    private static String getLenderNatureByBanksLoan(DynamicObject dataEntity){
        String lenderNature = LenderNatureEnum.OUTGROUP.getValue();
        DynamicObjectCollection bankCateEntrys = dataEntity.getDynamicObjectCollection("banksyndicate_entry");
        // Any syndicate bank found to be external makes the whole loan external, and the loop
        // stops there. Rows with no bank are skipped.
        for (DynamicObject bankCateEntry : bankCateEntrys) {
            DynamicObject bank = bankCateEntry.getDynamicObject("e_bank");
            if(EmptyUtil.isNoEmpty(bank)) {
                lenderNature = getLenderNature(bank.getLong("id"), "bd_finorginfo", "org");
                if(LenderNatureEnum.OUTGROUP.getValue().equals(lenderNature)) {
                    return lenderNature;
                }
            }
        }
        // In-group only if at least one bank was checked and all checked banks were in-group. With
        // no banks the external default stays.
        return lenderNature;
    }

    private static String getLenderNature(Long creditorId, String entity, String proName) {
        // Loads only the named field of the counterparty record found by id.
        DynamicObject finorg = QueryServiceHelper.queryOne(entity, proName,
                new QFilter[]{new QFilter("id", "=", creditorId)});
        if (EmptyUtil.isEmpty(finorg)) {
            return LenderNatureEnum.OUTGROUP.getValue();
        }
        // In-group only when the record exists and the named field is filled. A missing record and
        // an empty field both give external group.
        return EmptyUtil.isEmpty(finorg.get(proName)) ? LenderNatureEnum.OUTGROUP.getValue() : LenderNatureEnum.INGROUP.getValue();
    }

    /**
     * 无固定期限的暂存单据设置默认期限
     */
    public static void dealNoTermInfo(List<ExtendedDataEntity> bizBills) {
        for (ExtendedDataEntity bizBill : bizBills) {
            DynamicObject dataEntity = bizBill.getDataEntity();
            // Only bills with no fixed term that are still in saved status get a default. Bills in
            // any other status keep their term.
            if (!dataEntity.getBoolean("isnofixedterm") ||
                    !BillStatusEnum.isSave(dataEntity.getString("billstatus"))) {
                continue;
            }
            /**
             * 默认期限计算方式：起息日期 to 到期日期 =1年 且到期日期：起息日期+1年
             */
            Date startDate = dataEntity.getDate("startintdate");
            // Without a start-interest date no default is set, and term and expiry date stay as
            // they were.
            if (EmptyUtil.isNoEmpty(startDate)) {
                dataEntity.set("term", "1y");
                dataEntity.set("expiredate", DateUtils.getNextYear(startDate, 1));
            }
        }
    }

    /**
     * 利率为空时，如果参考利率和开始日期不为空，则取开始日期的参考利率加减浮动点作为利率
     */
    public static void dealFloatRateVal(DynamicObject contractBill) {
        // Only bills with an empty rate are filled in. A rate that is already entered is never
        // overwritten.
        if (EmptyUtil.isEmpty(contractBill.getBigDecimal("interestrate"))) {
            Date startdate = contractBill.getDate("startdate");
            DynamicObject refindex = contractBill.getDynamicObject("referencerate");
            if (EmptyUtil.isNoEmpty(refindex) && EmptyUtil.isNoEmpty(startdate)) {
                // The reference rate is fetched for the single day startdate, used as both bounds
                // of the range.
                Map<Date, BigDecimal> rateDatas = MarketDataServiceHelper.referRate(refindex.getString("number"), startdate, startdate);
                if (EmptyUtil.isNoEmpty(rateDatas) && rateDatas.size() > 0) {
                    String rateSign = contractBill.getString("ratesign");
                    BigDecimal rateFloatPoint = contractBill.getBigDecimal("ratefloatpoint");
                    // The float points are divided by 100 to 20 decimal places and negated for the
                    // subtract sign. Example: reference 3.45, points 50, subtract gives 3.45 - 0.5
                    // = 2.95.
                    BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 20, RoundingMode.HALF_UP);
                    if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
                        rateFloat = rateFloat.negate();
                    }
                    // The first value the map returns is used. With a one-day range that is that
                    // day's rate.
                    Optional<BigDecimal> firstRate = rateDatas.values().stream().findFirst();
                    if (firstRate.isPresent()) {
                        contractBill.set("interestrate", firstRate.get().add(rateFloat));
                    }
                }
            }
        }
    }

    /**
     * 根据还款表单获取付息表单标识
     *
     * @param entity
     * @return
     */
    public static String getInterestEntity(String entity) {
        // Every repayment entity not listed below, including the standard repayment bill, maps to
        // the standard interest bill.
        String instEntity = "cfm_interestbill";
        if ("cim_invest_repaybill".equals(entity)) {
            instEntity = "cim_invest_interestbill";
        } else if ("cfm_repaymentbill_bond".equals(entity)) {
            instEntity = "cfm_interestbill_bond";
        } else if ("ifm_repaymentbill".equals(entity)) {
            instEntity = "ifm_interestbill";
        }
        return instEntity;
    }

    /**
     * 从BOTP联查打开时，按单据状态隐藏提交、保存、审核等按钮，并隐藏取消确认、修改、更多、还款、更新付息计划按钮
     *
     * @param view
     */
    public static void setVisibleWhenBotpTrance(IFormView view, String billStatus) {
        String parentFormId = view.getFormShowParameter().getParentFormId();
        // Acts only when the form was opened from the BOTP upstream or downstream tracker. The
        // parent id is compared without regard to case.
        if (StringUtils.isNotBlank(parentFormId) && ("botp_lookupTracker".equalsIgnoreCase(parentFormId) || "botp_lookdownTracker".equalsIgnoreCase(parentFormId))) {
            // Audited bills hide submit, save, unsubmit and audit. Submitted bills hide submit,
            // unaudit and save. Other statuses keep those buttons.
            if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
                view.setVisible(Boolean.FALSE, new String[]{"bar_submit", "bar_save", "bar_unsubmit", "bar_audit"});
            }
            if (BillStatusEnum.SUBMIT.getValue().equals(billStatus)) {
                view.setVisible(Boolean.FALSE, new String[]{"bar_submit", "bar_unaudit", "bar_save"});
            }
            //隐藏：取消确认、修改、更多、还款、更新付息计划
            view.setVisible(Boolean.FALSE, new String[]{"bar_cancelconfirm", "bar_modify", "bar_more", "bar_repaymentsc", "bar_updateinstplan"});
        }
    }

    /**
     * 获取集合或详情的表单id
     *
     * @return
     */
    public static String getFormIdByShowParameter(IFormView view) {
        String billFormId = view.getFormShowParameter().getFormId();
        // A list view's own form id is the list form, so the form id of the bill behind the list
        // is read instead.
        if (view.getFormShowParameter() instanceof ListShowParameter) {
            billFormId = ((ListShowParameter) view.getFormShowParameter()).getBillFormId();
        }
        return billFormId;
    }

    /**
     * 按钮设置还本或付息计划设置不可见，联查入口的列表界面
     *
     * @param view
     */
    public static void setRepayIntPlanBotnVisable(IFormView view) {
        String billFormId = CfmBillCommonHelper.getFormIdByShowParameter(view);
        // Matches the plan views named in loanRePayInstPlanMap, plus any form id ending with the
        // plan or loan-bill layout suffixes.
        if (billFormId.endsWith("_intplan") ||
                "cfm_loadbill_view".equals(billFormId)||
                billFormId.endsWith("_plan") ||
                "cfm_loanbill_bond_p".equals(billFormId) ||
                billFormId.endsWith("_loanbill_layout")) {
            //列表界面与单据界面的按钮标识不同
            if (view.getFormShowParameter() instanceof ListShowParameter) {
                view.setVisible(Boolean.FALSE, new String[]{"tblrepaymentsc", "tblupdateinstplan"});
            } else {
                view.setVisible(Boolean.FALSE, new String[]{"bar_updateinstplan", "bar_repaymentsc"});
            }
        }
    }


    /**
     * 设置字段必须录入
     *
     * @param view
     * @param key
     */
    public static void setSignMustInput(IFormView view, Boolean isMust, String... key) {
        for (String sign : key) {
            // Each key must name a field edit control on the view, because the control is cast to
            // FieldEdit and used directly.
            FieldEdit fieldEdit = view.getControl(sign);
            fieldEdit.setMustInput(isMust);
        }
    }

    /**
     * 校验单据是否已确认
     * @param bizBill
     * @return
     */
    public static boolean pushOpConfirmStatusValid(DynamicObject bizBill) {
        String confirmStatus = bizBill.getString("confirmstatus");
        // StringUtils.equals is null-safe, so a bill with no confirm status counts as not
        // confirmed.
        return StringUtils.equals(confirmStatus, ConfirmStatusEnum.YETCONFIRM.getValue());
    }

    public static void checkLinkPush2TarBill(BeforeDoOperationEventArgs args, IFormView view, String entityId) {
        //单据状态校验
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource("");
        Object selectPkId = null;
        if (view.getFormShowParameter() instanceof ListShowParameter) {
            IListView listview = (IListView) view;
            ListSelectedRowCollection selectedRows = listview.getSelectedRows();
            // In a list with no selection selectPkId stays null, and the method returns without
            // cancelling.
            if (EmptyUtil.isNoEmpty(selectedRows)) {
                /**
                 * 不允许批量下推
                 */
                if (selectedRows.getPrimaryKeyValues().length > 1) {
                    // Selecting several rows shows an error and cancels. selectPkId stays null, so
                    // the status check below is skipped.
                    view.showErrorNotification(bizResource.getLbBatcherror());
                    args.setCancel(true);
                } else {
                    selectPkId = selectedRows.getPrimaryKeyValues()[0];
                }
            }
        } else {
            DynamicObject dataEntity = view.getModel().getDataEntity();
            selectPkId = dataEntity.getPkValue();
        }
        if (EmptyUtil.isEmpty(selectPkId)) {
            return;
        }
        // Status and confirm status are queried again from the database, so unsaved changes in an
        // open bill do not affect the check.
        DynamicObject bizBillDO = QueryServiceHelper.queryOne(entityId, "billstatus,confirmstatus", new QFilter("id", "=", selectPkId).toArray());
        String billstatus = bizBillDO.getString("billstatus");
        // Both conditions are required: the bill must be audited and confirmed. Failing either one
        // cancels the push with a message naming the source bill and its push target.
        if (!BillStatusEnum.AUDIT.getValue().equals(billstatus) || !pushOpConfirmStatusValid(bizBillDO)) {
            /**
             * 未审核或未确认的业务单不能下推收付款单
             */
            view.showTipNotification(String.format(bizResource.getRecBillStatusConfirmStatusError(), CfmEntityEnum.getName(entityId), bizBillPushRelationMap.get(entityId)));
            args.setCancel(true);
        }
    }

    public static String getFundOrgFieldName(String dataSource, boolean isNeedMainOrg) {
        // No creditor type is passed, so the settlement-center rule never applies through this
        // overload.
        return getFundOrgFieldName(dataSource, isNeedMainOrg, null);
    }

    /**
     * 获取资金组织或主组织的字段
     * @param dataSource
     * @param isNeedMainOrg
     * @param creditorType
     * @return
     */
    public static String getFundOrgFieldName(String dataSource, boolean isNeedMainOrg, String creditorType){
        // A settlement-center creditor always resolves to the fund organization field, whatever
        // the data source or requested role.
        if (StringUtils.equals(creditorType, CreditorTypeEnum.SETTLECENTER.getValue())) {
            return "creditorg";
        }
        // Invest bills keep the main organization in creditorg and the fund organization in org.
        // Other sources use the opposite fields.
        if (DataSourceEnum.INVEST.getValue().equals(dataSource)) {
            if (isNeedMainOrg) {
                return "creditorg";
            } else {
                return "org";
            }
        } else {
            if (isNeedMainOrg) {
                return "org";
            } else {
                return "creditorg";
            }
        }
    }

    public static String getPropLocalDisplayName(IFormView view, String propName) {
        // The property must exist on the model, because its display name is read without a check.
        IDataEntityProperty prop = view.getModel().getProperty(propName);
        LocaleString curDisplayName = prop.getDisplayName();
        return curDisplayName != null ? curDisplayName.getLocaleValue() : null;
    }

    /**
     * botp 打开正确的界面并设置：标题和业务类型
     *
     * @param isList true:是列表界面打开form
     */
    public static void PreOpenPageDeal(PreOpenFormEventArgs e, boolean isList) {
        Object pkId;
        String pFormId;
        String formId;
        // List parameters carry a collection of linked keys, and only the first key is used to
        // pick the form. Bill parameters carry a single key.
        if (isList) {
            ListShowParameter srcBillParameter = (ListShowParameter) e.getSource();
            if (EmptyUtil.isEmpty(srcBillParameter)) {
                return;
            }
            LinkQueryPkIdCollection pkIds = srcBillParameter.getLinkQueryPkIdCollection();
            if (EmptyUtil.isEmpty(pkIds)) {
                return;
            }
            pkId = pkIds.get(0).getPkId();
            pFormId = srcBillParameter.getParentFormId();
            formId = srcBillParameter.getBillFormId();
        } else {
            BillShowParameter srcBillParameter = (BillShowParameter) e.getSource();
            if (EmptyUtil.isEmpty(srcBillParameter)) {
                return;
            }
            pkId = srcBillParameter.getPkId();
            pFormId = srcBillParameter.getParentFormId();
            formId = srcBillParameter.getFormId();
        }

        //存款预提利息单据不做处理
        if (BatchIntBillHelper.isDepostPreInt(formId)) {
            return;
        }

        // Continues only when opened from the upstream tracker, with the parent id compared
        // exactly, and only when both a form id and a key are known.
        if (!"botp_lookuptracker".equals(pFormId) || !(EmptyUtil.isNoEmpty(formId) &&
                EmptyUtil.isNoEmpty(pkId))) {
            return;
        }
        if (!EmptyUtil.isNoEmpty(pFormId)) {
            return;
        }
        QFilter idQFilter = new QFilter("id", "=", pkId);
        // The variant form id is turned back into its base entity so the bill's loan type can be
        // read.
        DynamicObjectCollection bizBills = QueryServiceHelper.query(CfmBillCommonHelper.getEntityNameByFormId(formId), "id,loantype", idQFilter.toArray());
        if (EmptyUtil.isEmpty(bizBills)) {
            logger.info(formId + ":botp_没查到数据被cancel");
            // When no bill is found, the open is cancelled rather than showing an empty form.
            e.setCancel(true);
            return;
        }
        // The bill's loan type chooses which variant form and caption to use. It is also passed to
        // the opened form as the "biztype" custom parameter.
        String biztype = bizBills.get(0).getString("loantype");
        if (isList) {
            ((ListShowParameter) e.getFormShowParameter()).setBillFormId(getFormIdBySrcLoanType(formId, biztype).getLeft());
        } else {
            // Bill opens replace the form id, while list opens replace the bill form id behind the
            // list.
            e.getFormShowParameter().setFormId(getFormIdBySrcLoanType(formId, biztype).getLeft());
        }
        // The caption is set only when the mapping supplies one. Unmapped forms keep their own
        // title.
        String billCaption = getFormIdBySrcLoanType(formId, biztype).getRight();
        if (EmptyUtil.isNoEmpty(billCaption)) {
            e.getFormShowParameter().setCaption(billCaption);
        }
        //传入借款类型
        e.getFormShowParameter().setCustomParam("biztype", biztype);
    }

    /**
     * 根据业务类型和联查下游的单据，获取形态的标识符和标题
     *
     * @param srcFormId 联查下游的单据标识符
     * @param loanType  业务类型
     * @return Pair.of(formid, caption)
     */
    private static Pair<String, String> getFormIdBySrcLoanType(String srcFormId, String loanType) {


        // Example: loan type ENTRUST with source cfm_loanbill gives cfm_loanbill_e_l and its
        // localized caption. Any cim_invest form is returned unchanged with no caption.
        if (BizTypeEnum.ENTRUST.getValue().equals(loanType) || BizTypeEnum.EC.getValue().equals(loanType)) {
            //来自投资管理系统
            if (srcFormId.startsWith("cim_invest")) {
                return Pair.of(srcFormId, null);
            }
            switch (srcFormId) {
                case "cfm_loancontractbill":
                    return Pair.of("cfm_loancontract_ic_l", ResManager.loadKDString("企业借款合同", "CfmBillCommonHelper_0", "tmc-cfm-common", new Object[0]));
                case "cfm_contractextendbill":
                    return Pair.of("cfm_contractextend_ic_l", ResManager.loadKDString("企业借款合同展期", "CfmBillCommonHelper_1", "tmc-cfm-common", new Object[0]));
                case "cfm_repaymentbill":
                    return Pair.of("cfm_repaymentbill_e_l", ResManager.loadKDString("企业还款处理", "CfmBillCommonHelper_2", "tmc-cfm-common", new Object[0]));
                case "cfm_interestbill":
                    return Pair.of("cfm_interestbill_e", ResManager.loadKDString("企业付息处理", "CfmBillCommonHelper_3", "tmc-cfm-common", new Object[0]));
                case "cfm_loanbill":
                    return Pair.of("cfm_loanbill_e_l", ResManager.loadKDString("企业提款处理", "CfmBillCommonHelper_4", "tmc-cfm-common", new Object[0]));
                case "cfm_preinterestbill":
                    return Pair.of("cfm_preinterestbill_e", ResManager.loadKDString("企业应付利息预提", "CfmBillCommonHelper_5", "tmc-cfm-common", new Object[0]));
                default:
                    break;
            }

        } else if (BizTypeEnum.LOAN.getValue().equals(loanType) || BizTypeEnum.SL.getValue().equals(loanType)) {

            //银行借款
            switch (srcFormId) {
                case "cfm_loancontractbill":
                    return Pair.of("cfm_loancontract_bl_l", ResManager.loadKDString("银行借款合同", "CfmBillCommonHelper_6", "tmc-cfm-common", new Object[0]));
                case "cfm_contractextendbill":
                    return Pair.of("cfm_contractextend_bl_l", ResManager.loadKDString("银行借款合同展期", "CfmBillCommonHelper_7", "tmc-cfm-common", new Object[0]));
                case "cfm_repaymentbill":
                    return Pair.of("cfm_repaymentbill_b_l", ResManager.loadKDString("银行还款处理", "CfmBillCommonHelper_8", "tmc-cfm-common", new Object[0]));
                case "cfm_loanbill":
                    return Pair.of("cfm_loanbill_b_l", ResManager.loadKDString("银行提款处理", "CfmBillCommonHelper_9", "tmc-cfm-common", new Object[0]));
                case "cfm_interestbill":
                    return Pair.of("cfm_interestbill_b", ResManager.loadKDString("银行付息处理", "CfmBillCommonHelper_10", "tmc-cfm-common", new Object[0]));
                case "cfm_preinterestbill":
                    return Pair.of("cfm_preinterestbill_b", ResManager.loadKDString("银行应付利息预提", "CfmBillCommonHelper_11", "tmc-cfm-common", new Object[0]));
                default:
                    break;
            }

        } else if (BizTypeEnum.BOND.getValue().equals(loanType)) {
            //债券发行
            switch (srcFormId) {
                case "cfm_repaymentbill":
                    return Pair.of("cfm_repaymentbill_bond", ResManager.loadKDString("债券还款处理", "CfmBillCommonHelper_12", "tmc-cfm-common", new Object[0]));
                case "cfm_interestbill":
                    return Pair.of("cfm_interestbill_bond", ResManager.loadKDString("债券付息处理", "CfmBillCommonHelper_13", "tmc-cfm-common", new Object[0]));
                case "cfm_preinterestbill":
                    return Pair.of("cfm_preinterestbill_bond", ResManager.loadKDString("债券应付利息预提", "CfmBillCommonHelper_14", "tmc-cfm-common", new Object[0]));
                default:
                    break;
            }

        }

        // Loan types or source forms not listed fall back to the source form id with a null
        // caption, so the caller keeps the original form and title.
        return Pair.of(srcFormId, null);
    }

    public static String getEntityNameByFormId(String billFormId) {
        // Reverses the variant ids produced by getFormIdBySrcLoanType. Example: cfm_loanbill_b_l
        // gives cfm_loanbill. Ids already at base level, or not listed, come back unchanged.
        switch (billFormId) {

            case "cfm_loancontract_bl_l":
            case "cfm_loancontract_ic_l":
                return "cfm_loancontractbill";

            case "cfm_loanbill_b_l":
            case "cfm_loanbill_e_l":

                return "cfm_loanbill";

            case "cfm_repaymentbill_b_l":
            case "cfm_repaymentbill_e_l":
            case "cfm_repaymentbill_bond":

                return "cfm_repaymentbill";

            case "cfm_interestbill_b":
            case "cfm_interestbill_e":
            case "cfm_interestbill_bond":

                return "cfm_interestbill";

            case "cfm_preinterestbill_b":
            case "cfm_preinterestbill_e":
            case "cfm_preinterestbill_bond":

                return "cfm_preinterestbill";


            case "cfm_contractextend_bl_l":
            case "cfm_contractextend_ic_l":

                return "cfm_contractextendbill";
            default:
                break;

        }
        return billFormId;
    }

    public static boolean isSettleCenter(DynamicObject repayApplyBill) {
        // The loan contract reference must be filled, because its creditor type is read without a
        // null check.
        DynamicObject contractF7 = repayApplyBill.getDynamicObject("loancontractbill");
        String creditorType = contractF7.getString("creditortype");
        return CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType);
    }

    public static boolean isInnerOrg(DynamicObject repayApplyBill) {
        DynamicObject contractF7 = repayApplyBill.getDynamicObject("loancontractbill");
        String creditorType = contractF7.getString("creditortype");
        return CreditorTypeEnum.INNERUNIT.getValue().equals(creditorType);
    }

    /**
     * 联查还款/展期单
     *
     * @param applyBill 申请单
     * @param view      当前view
     * @param applyType repay:还款申请单 extend:展期申请单
     */
    public static void trace2RepayExtendBill(DynamicObject applyBill, IFormView view, String applyType) {
        // Only audited application bills can be traced. Other statuses show a tip and open
        // nothing.
        if (!BillStatusEnum.AUDIT.getValue().equals(applyBill.getString("billstatus"))) {
            view.showTipNotification(ResManager.loadKDString("已审核的单据才能进行联查还款操作。", "CfmBillCommonHelper_15", "tmc-cfm-common", new Object[0]));
            return;
        }
        String loanType = applyBill.getString("loantype");
        // The bank repayment form is the default. Entrusted and linked-lending loans switch to the
        // enterprise form, financial leases to the rent-payment form, and bonds to the bond
        // repayment form.
        String formId = "cfm_repaymentbill_b_l";
        DynamicObjectCollection tagBill;
        if ("repay".equals(applyType)) {
            if (LoanTypeEnum.ENTRUSTLOAN.getValue().equals(loanType) ||
                    LoanTypeEnum.LINKLEND.getValue().equals(loanType)) {
                formId = "cfm_repaymentbill_e_l";
            } else if (LoanTypeEnum.FINLEASE.getValue().equals(loanType)) {
                formId = "fl_rentpaybill";
            } else if (LoanTypeEnum.isBond(loanType)) {
                formId = "cfm_repaymentbill_bond";
            }
            QFilter applyFilter = new QFilter("repayapplyf7", "=", applyBill.getPkValue());
            // Repayment bills are found through their link field back to this application.
            tagBill = QueryServiceHelper.query("cfm_repaymentbill", "id", applyFilter.toArray());
            if (EmptyUtil.isEmpty(tagBill)) {
                view.showTipNotification(ResManager.loadKDString("该还款申请单未找到还款单,不能进行此操作。", "CfmBillCommonHelper_16", "tmc-cfm-common", new Object[0]));
                return;
            }
        } else if ("extend".equals(applyType)) {
            // Extension applications open the bank extension form, or the enterprise form for
            // entrusted and linked-lending loans.
            formId = "cfm_contractextend_bl_l";
            if (LoanTypeEnum.ENTRUSTLOAN.getValue().equals(loanType) ||
                    LoanTypeEnum.LINKLEND.getValue().equals(loanType)) {
                formId = "cfm_contractextend_ic_l";
            }
            QFilter applyFilter = new QFilter("extendapplyf7", "=", applyBill.getPkValue());
            tagBill = QueryServiceHelper.query("cfm_contractextendbill", "id", applyFilter.toArray());
            if (EmptyUtil.isEmpty(tagBill)) {
                view.showTipNotification(ResManager.loadKDString("该展期申请单未找到展期单,不能进行此操作。", "CfmBillCommonHelper_17", "tmc-cfm-common", new Object[0]));
                return;
            }
        } else {
            // Any apply type other than repay or extend shows a tip and opens nothing.
            view.showTipNotification(ResManager.loadKDString("暂不支持该类型。", "CfmBillCommonHelper_18", "tmc-cfm-common", new Object[0]));
            return;
        }
        BillShowParameter showParameter = new BillShowParameter();
        // When several target bills reference the application, only the first one returned is
        // opened.
        showParameter.setPkId(tagBill.get(0).get("id"));
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        // The custom parameter tells the opened form not to show its toolbar, and the form opens
        // read-only in a new main tab.
        showParameter.setCustomParam("isshowtoolbarap", "no");
        view.showForm(showParameter);
    }

    public static void updateApplyBizStatus(DynamicObject bizBill, String bizApplyF7Prop, String applyEntity, String bizSataus) {
        DynamicObject applyF7 = bizBill.getDynamicObject(bizApplyF7Prop);
        // Bills with no linked application are left alone and nothing is saved.
        if (EmptyUtil.isNoEmpty(applyF7)) {
            long applyId = applyF7.getLong("id");
            // Only the status field is loaded. The business status is written and stored with an
            // update, leaving the application's other fields as they are.
            DynamicObject applyBill = TmcDataServiceHelper.loadSingle(Long.valueOf(applyId), applyEntity, "businessstatus");
            applyBill.set("businessstatus", bizSataus);
            SaveServiceHelper.update(applyBill);
        }
    }

    public static Set<Long> getVoucherList(List<String> entityNames, List<Object> billIds) {
        QFilter filter = new QFilter("sourcebillid", "in", billIds);
        filter.and(new QFilter("billtype", "in", entityNames));
        // Queries the tracker records for the given bills of the given entity types. Only the
        // source bill id is read.
        DynamicObjectCollection vouchersDaps = QueryServiceHelper.query("ai_daptracker", "sourcebillid", new QFilter[]{filter});

        // The set removes duplicates, so a bill with several tracker rows appears once. A null
        // query result gives an empty set.
        Set<Long> idSet = new HashSet<>(16);
        if (vouchersDaps != null) {
            for (DynamicObject vh : vouchersDaps) {
                idSet.add(vh.getLong("sourcebillid"));
            }
        }
        return idSet;
    }

    /**
     * 校验所选还款单关联的本息付息单是否均已审核并确认
     * @param args
     * @param view
     */
    public static void checkUnAuditIntBill(BeforeDoOperationEventArgs args, IFormView view) {
        Object[] rePaymentBillIds = getSelectIds(view);
        DynamicObjectCollection rePaymentBills = QueryServiceHelper.query("cfm_repaymentbill", "id,billno,datasource",
                new QFilter("id", "in", rePaymentBillIds).toArray());
        if (EmptyUtil.isEmpty(rePaymentBills)) {
            return;
        }

        QFilter filter = new QFilter("repaymentid", "in", rePaymentBillIds);
        // Only pay-principal-and-interest bills linked to the selected repayments are checked.
        // Within them, any bill that is not audited or not confirmed counts as blocking.
        filter.and(new QFilter("instbillctg", "=", InterestbillctgEnum.PAYPRINANDINTE.getValue()));
        filter.and(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue()).or("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue()));
        // No blocking interest bill means the operation goes ahead unchanged.
        DynamicObjectCollection intBills = QueryServiceHelper.query("cfm_interestbill", "repaymentid", filter.toArray());
        if (EmptyUtil.isEmpty(intBills)) {
            return;
        }

        Map<Object, DynamicObject> intBillMap = intBills.stream().collect(Collectors.toMap(v->v.get("repaymentid"), Function.identity()));
        Set<String> errorRePayBillNo = new HashSet<>(rePaymentBills.size());
        // A repayment bill number is collected when its id appears as the repayment id of a
        // blocking interest bill. The set keeps each number once.
        for (DynamicObject rePaymentBill : rePaymentBills) {
            if (EmptyUtil.isNoEmpty(intBillMap.get(rePaymentBill.getPkValue()))) {
                errorRePayBillNo.add(rePaymentBill.getString("billno"));
            }
        }
        if (EmptyUtil.isNoEmpty(errorRePayBillNo)) {
            args.setCancel(true);
            // The message resource is chosen by the first repayment bill's data source. The bill
            // numbers are joined with a full-width comma.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(rePaymentBills.get(0).getString("datasource"));
            view.showErrorNotification(String.format(bizResource.getIbUnAuditPayCorInt(),
                    String.join("，", errorRePayBillNo)));
        }
    }

    /*
     获取表单选中或单据中的主键
     */
    private static Object[] getSelectIds(IFormView view) {

        Object[] rePaymentBillIds = null;
        // Returns all selected keys in a list, the current bill's key in a bill form, and null for
        // a list with no selection.
        if (view.getFormShowParameter() instanceof ListShowParameter) {
            IListView listView = (IListView) view;
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            if (EmptyUtil.isNoEmpty(selectedRows)) {
                rePaymentBillIds = selectedRows.getPrimaryKeyValues();
            }
        } else {
            DynamicObject dataEntity = view.getModel().getDataEntity();
            rePaymentBillIds = new Object[]{dataEntity.getPkValue()};
        }
        return rePaymentBillIds;
    }

    public static boolean isRelateAppSet(String appId) {
        OrgTreeParam param = new OrgTreeParam();
        // The root of organization view "01" is looked up. When there is none, organization id 0
        // is used for the parameter lookup.
        param.setOrgViewNumber("01");
        TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);
        long orgId = null != rootNode ? Long.parseLong(rootNode.getId()) : 0L;
        // Reads the multi-select parameter "ifm003" of the IFM app for that organization. The
        // result is true only when the set exists and contains appId.
        Set<String> appSet = CfmSysParamHelper.getParameterComboxs(TmcAppEnum.IFM.getId(), orgId, "ifm003");
        return null != appSet && appSet.contains(appId);
    }

    public static String getLoanNameByDataSource(final String dataSource) {
        // Message 19 is the default. Bond sources use message 21, and invest or IFM sources use
        // message 20.
        String resMsg = CfmCommonResourceEnum.CfmBillCommonHelper_19.loadKDString();
        if (DataSourceEnum.isBond(dataSource)) {
            resMsg = CfmCommonResourceEnum.CfmBillCommonHelper_21.loadKDString();
        } else if (DataSourceEnum.isInvest(dataSource) || DataSourceEnum.isIfm(dataSource)) {
            resMsg = CfmCommonResourceEnum.CfmBillCommonHelper_20.loadKDString();
        }
        return resMsg;
    }

    /**
     * 根据数据来源获取合同名称
     * @param dataSource
     * @return
     */
    public static String getContractNameByDataSource(final String dataSource) {
        String resMsg = CfmCommonResourceEnum.CfmBillCommonHelper_22.loadKDString();
        // Only the bond data source switches from message 22 to message 23. A null data source
        // keeps the default.
        if(StringUtils.equals(DataSourceEnum.BOND.getValue(), dataSource)){
            resMsg = CfmCommonResourceEnum.CfmBillCommonHelper_23.loadKDString();
        }
        return resMsg;
    }
}

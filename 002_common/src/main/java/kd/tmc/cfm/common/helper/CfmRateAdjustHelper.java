/*
 * Builds and rewrites a loan bill's rate-reset list, the rateadjust_entry rows, from several
 * inputs: its interest type, the audited rate-adjust bills named in its rate history, its audited
 * extension bills and reference-rate market data. It also maps the calling view's form to the
 * rate-adjust or loan bill entity that should be opened. updateRateAdjustList is the main path: it
 * queries adjust and extension bills and splits them at the loan's expiredate. Fixed and agreed
 * rates become RateAdjustBean rows; floating rates become FloatRateCalBean segments, which are
 * expanded by cycle, deadline or interest-bill dates into dated rates and written back sorted by
 * effect date. Rows sharing an effect date are merged by definListAdd, where the later addition
 * replaces the earlier. Further public helpers validate whether a rate-adjust operation may run,
 * clamp rates between ratefloor and rateceil, and rebuild the condition_entry_er reset rows from
 * the rate list.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.bean.FloatRateCalBean;
import kd.tmc.cfm.common.bean.RateAdjustBean;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustCycleTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateCycleWayEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.WorkCalendarHelper;
import kd.tmc.fbp.common.model.interest.WorkCalendarAdjustParam;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 处理多费率的主要入口
 */
public class CfmRateAdjustHelper {

    private final static Log logger     = LogFactory.getLog(CfmRateAdjustHelper.class);
    /**
     * Columns selected from cfm_rateadjustbill by getRateAdjNoBills. Each result row carries one
     * entry line flattened with the header, so the "entry." keys read later by
     * dealFloatRateAdjustList, dealFloatRateAdjust and adjustRateByFixedRateNotNull come straight
     * off that row. A property read from those rows needs to be listed here for the query to
     * return it.
     */
    private static final String[] rateAdjustProps = new String[]{"id", "interestrate", "afterinterestrate",
            "refrate","refrate.number", "afterrefrate.number","afterrefrate", "ratesign", "ratefloatpoint", "afterratesign", "afterratefloatpoint",
            "rateadjustkey", "rateadjustval", "afterrateadjustkey", "afterrateadjustval", "adjusteffectdate", "issofrrate",
            "entry.ldrawbill", "entry.lloanrate", "entry.afterlloanrate", "entry.lratesign", "entry.lratefloatpoint",
            "entry.afterlratesign", "entry.afterlratefloatpoint", "entry.lisadjust", "entry.lrateadjustdate", "entry.lissofrrate",
            "entry.lrefrate","entry.lrefrate.number", "entry.afterlrefrate", "entry.afterlrefrate.number",
            "entry.lrateadjustkey", "entry.lrateadjustval", "entry.afterlrateadjustkey", "entry.afterlrateadjustval",
            "entry.ladjusteffectdate"};
    /**
     * Columns selected from cfm_contractextendbill by getExtBills for non-bond loans. The
     * loanbilllist.* keys describe the extended loan line: its previous and new renewal expiry
     * dates, its rate adjust date and its loan rate. These are read by the extension handlers for
     * fixed and floating rates.
     */
    private static final String[] contractExtProps = new String[]{"id", "renewalexpiredate", "renewalinteresttype",
            "renewalinterestrate", "isadjustinterestrate", "referencerate", "ratesign", "rateadjuststyle", "ratefloatpoint",
            "rateadjustcycletype", "rateadjustcycle", "referencerate.number","loanbilllist.drawbillid", "loanbilllist.isrenewal", "loanbilllist.e_prevrenewalexpiredate",
            "loanbilllist.lrenewalexpiredate", "loanbilllist.exrateadjustdate", "loanbilllist.loanrate"};
    /**
     * Bond variant of the extension columns, queried from cfm_contractextend_bo. It adds the
     * line-level reset flag, reference rate, adjust style, sign and float point. For bond loans,
     * getEndDate, dealFloatRateAdjust and dealBondExtFloatRate read these in place of the
     * header-level extension fields.
     */
    private static final String[] contractBondExtProps = new String[]{"id", "renewalexpiredate", "renewalinteresttype",
            "renewalinterestrate", "isadjustinterestrate", "referencerate", "ratesign", "rateadjuststyle", "ratefloatpoint",
            "rateadjustcycletype", "rateadjustcycle", "referencerate.number","loanbilllist.drawbillid", "loanbilllist.isrenewal", "loanbilllist.e_prevrenewalexpiredate",
            "loanbilllist.lrenewalexpiredate", "loanbilllist.exrateadjustdate", "loanbilllist.loanrate","loanbilllist.lisadjustinterestrate", "loanbilllist.lreferencerate",
            "loanbilllist.lreferencerate.number", "loanbilllist.lrateadjuststyle", "loanbilllist.lratesign","loanbilllist.lratefloatpoint"};
    /**
     * Opens a rate-adjust bill in edit status on a new main tab. A non-empty pkId opens that
     * existing bill. Otherwise the contract id is passed as RATEADJUSTBILLEDIT_CONTRACTID so the
     * form can start a new bill for that contract. The biztype parameter and the target form id
     * are both derived from the calling view's form id.
     */
    public static void showRateAdjustForm(Long pkId, Long contractId, IFormView view) {
        BillShowParameter param = new BillShowParameter();
        if (EmptyUtil.isNoEmpty(pkId)) {
            param.setPkId(pkId);
        } else {
            param.setCustomParam("RATEADJUSTBILLEDIT_CONTRACTID", contractId);
        }

        // 获取业务环境 根据业务环境一次是否切换表单
        param.setCustomParam("biztype", getBizType(view));
        param.setFormId(getFormEntity(view));
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setBillStatus(BillOperationStatus.EDIT);
        param.setStatus(OperationStatus.EDIT);
        view.showForm(param);
    }

    /**
     * Returns a comma-separated business-type string chosen from the calling form id.
     * cfm_loancontract_ic_l and cim_invest_contract give "entrust,ec", and cfm_loancontract_bo
     * gives "bond". Every other form, including the empty id returned for unknown view types,
     * keeps the default "loan,sl".
     */
    public static String getBizType(IFormView view) {
        String bizType = "loan,sl";
        String formId = getFormIdFromView(view);
        if (StringUtils.equals("cfm_loancontract_ic_l",formId)
                || StringUtils.equals("cim_invest_contract",formId)) {
            bizType = "entrust,ec";
        } else if (StringUtils.equals("cfm_loancontract_bo", formId)) {
            bizType = "bond";
        }
        return bizType;
    }

    public static List<String> getBizTypes(IFormView view) {
        String bizType = getBizType(view);
        // Splits on commas, so "loan,sl" yields two entries and "bond" yields one. Arrays.asList
        // returns a fixed-size list, so callers cannot add to or remove from it.
        return Arrays.asList(bizType.split(","));
    }

    /**
     * A BillView reports its own form id and a ListView reports the bill form it lists. Any other
     * view yields an empty string, which sends every switch below to its default branch.
     */
    public static String getFormIdFromView(IFormView view) {
        String formId = "";
        if (view instanceof BillView) {
            formId = ((BillView) view).getFormId();
        } else if (view instanceof ListView) {
            formId = ((ListView) view).getBillFormId();
        }
        return formId;
    }

    /**
     * Maps a contract form id to the rate-adjust bill entity that serves it. Unlisted ids,
     * including the empty string, fall back to cfm_rateadjustbill.
     */
    public static String getFormEntity(IFormView view) {
        String formId = getFormIdFromView(view);
        String resultEntity = "cfm_rateadjustbill";
        switch (formId)  {
            case "cfm_loancontract_ic_l":
                resultEntity = "cfm_rateadjustbill_e_l";
                break;
            case "cim_invest_contract":
                resultEntity = "cim_rateadjustbill";
                break;
            case "ifm_loancontractbill":
                resultEntity = "ifm_rateadjustbill";
                break;
            case "cfm_loancontract_bo":
                resultEntity = "cfm_rateadjustbill_bond";
                break;
            default: break;
        }
        return resultEntity;
    }

    /**
     * Same mapping as getFormEntity, but keyed by the loan bill form ids for the entrusted,
     * investment, internal-finance and bond variants. The default is again cfm_rateadjustbill.
     */
    public static String getFormEntityFromLoanBill(IFormView view) {
        String formId = getFormIdFromView(view);
        String resultEntity = "cfm_rateadjustbill";
        switch (formId)  {
            case "cfm_loanbill_e_l":
                resultEntity = "cfm_rateadjustbill_e_l";
                break;
            case "cim_invest_loanbill":
                resultEntity = "cim_rateadjustbill";
                break;
            case "ifm_loanbill":
                resultEntity = "ifm_rateadjustbill";
                break;
            case "cfm_loanbill_bond":
                resultEntity = "cfm_rateadjustbill_bond";
                break;
            default: break;
        }
        return resultEntity;
    }

    /**
     * Reverse mapping from a rate-adjust bill form to its loan bill entity. Forms not listed,
     * including the plain cfm_rateadjustbill form, resolve to cfm_loanbill_b_l.
     */
    public static String getFormEntityFromRateAdjustBill(IFormView view) {
        String formId = getFormIdFromView(view);
        String resultEntity = "cfm_loanbill_b_l";
        switch (formId)  {
            case "cfm_rateadjustbill_e_l":
                resultEntity = "cfm_loanbill_e_l";
                break;
            case "cim_rateadjustbill":
                resultEntity = "cim_invest_loanbill";
                break;
            case "ifm_rateadjustbill":
                resultEntity = "ifm_loanbill";
                break;
            case "cfm_rateadjustbill_bond":
                resultEntity = "cfm_loanbill_bond";
                break;
            default: break;
        }
        return resultEntity;
    }

    /**
     * Recomputes the loan bill's rateadjust_entry in place and sets startloanrate to the earliest
     * row's rate. The caller still has to save the bill.
     */
    public static void updateRateAdjustList(DynamicObject loanBill, LoanWBTypeEnum loanWBTypeEnum, boolean isFromSch) {
        logger.info("start updateRateAdjustList way ...");
        String interestType = loanBill.getString("interesttype");
        DynamicObjectCollection rateAdjustEntry = loanBill.getDynamicObjectCollection("rateadjust_entry");
        // 查询重新起息的变更单
        DynamicObject rateAdjustBill = RateAdjustHelper.getRateChangeAdjustBills(loanBill);
        List<RateAdjustBean> rateAdjustList = new ArrayList<>(10);
        List<FloatRateCalBean> floatRateBizSegmBeans = new ArrayList<>(10);
        // 1.如果未生成过费率重置列表，则直接生成费率重置列表;
        // 2.如果浮动利率输入方式是分段输入，则每次都自动重新生成费率调整列表;
        if (EmptyUtil.isEmpty(rateAdjustEntry)
            || !InterestTypeEnum.FLOAT.getValue().equals(interestType)
            || !RateAdjustStyleEnum.isHand(loanBill.getString("rateadjuststyle"))) {
            logger.info("start getRateAdjustList ...");
            Map<String, List> rateAdjustBeanMap = getRateAdjustList(loanBill, loanWBTypeEnum, rateAdjustBill);
            rateAdjustList = rateAdjustBeanMap.get("rateAdjustBeanList");
            floatRateBizSegmBeans = rateAdjustBeanMap.get("floatRateBizSegmBeans");
        }
        // For hand style without the israteadjustbyhand flag, one row is appended, priced from the
        // change bill's after-adjust reference rate and float on its effect date. With no change
        // bill the list is returned unchanged.
        if (RateAdjustStyleEnum.isHand(loanBill.getString("rateadjuststyle")) && !loanBill.getBoolean("israteadjustbyhand")) {
            logger.info("isHand start getRateAdjustList ...");
            rateAdjustList = getRateAdjustList(rateAdjustList, rateAdjustBill);
        }

        // If the interest type is neither floating, fixed nor agreed, the map from
        // getRateAdjustList is empty and rateAdjustList becomes null. This check then leaves the
        // entry and startloanrate untouched.
        if (rateAdjustList != null && !rateAdjustList.isEmpty()) {
            logger.info("rateAdjustList start insert rateAdjustEntry :\n" + SerializationUtils.toJsonString(rateAdjustList));
            // Sorting by effect date puts the earliest row at index 0, which supplies
            // startloanrate below. It also gives the writers their ascending date order.
            rateAdjustList.sort(Comparator.comparing(RateAdjustBean::getEffectDate));
            if (EmptyUtil.isNoEmpty(rateAdjustBill) && rateAdjustBill != null) {
                logger.info("rateAdjustList end insert rateAdjustEntry by loanType change :\n"
                        + SerializationUtils.toJsonString(rateAdjustList));
                updateRateAdjustList(loanBill, rateAdjustBill, rateAdjustList, floatRateBizSegmBeans, isFromSch);
            } else {
                logger.info("rateAdjustList end insert rateAdjustEntry no loanType change :\n"
                        + SerializationUtils.toJsonString(rateAdjustList));
                updateRateAdjustList(loanBill, rateAdjustList, floatRateBizSegmBeans, isFromSch);
            }
            loanBill.set("startloanrate", rateAdjustList.get(0).getYearRate());
        }
    }

    /**
     * Writes the rows when no change bill exists. With the by-hand flag and at least one float
     * segment, existing rows are kept and RateAdjustHelper refreshes their rates. From a schedule
     * (isFromSch) that refresh is the whole update. Otherwise rows are handled up to the last
     * segment adjust date, then beans dated on or after it are appended. Without the flag, or with
     * no segments, the entry is cleared and rebuilt from the beans.
     */
    private static void updateRateAdjustList(DynamicObject loanBill, List<RateAdjustBean> rateAdjustList, List<FloatRateCalBean> floatRateBizSegmBeans, boolean isFromSch) {
        DynamicObjectCollection rateAdjustEntry = loanBill.getDynamicObjectCollection("rateadjust_entry");
        boolean isRateAdjustByHand = loanBill.getBoolean("israteadjustbyhand");
        int seq = 1;
        if (isRateAdjustByHand && floatRateBizSegmBeans.size() > 0) {
            logger.info("isRateAdjustByHand rateAdjustList end update rateAdjustEntry by hand :\n"
                + SerializationUtils.toJsonString(rateAdjustEntry));
            if (isFromSch) {
                RateAdjustHelper.getRateAdjustEntry(rateAdjustEntry, floatRateBizSegmBeans, null, null, isFromSch);
                logger.info("isFromSch rateAdjustList update rateAdjustEntry just for yearRate :\n"
                        + SerializationUtils.toJsonString(rateAdjustEntry));
            } else {
                // The last adjust date is taken across all float segments. It is both the cut
                // point passed to RateAdjustHelper and the lower bound for the beans appended by
                // getRateAdjustBill.
                Date lastAdjustDate = RateAdjustHelper.getLastAdjustDate(floatRateBizSegmBeans);
                RateAdjustHelper.getRateAdjustEntry(rateAdjustEntry, lastAdjustDate, seq);
                RateAdjustHelper.getRateAdjustEntry(rateAdjustEntry, floatRateBizSegmBeans, null, lastAdjustDate, isFromSch);
                logger.info("isNotFromSch rateAdjustList update rateAdjustEntry just for yearRate :\n"
                        + SerializationUtils.toJsonString(rateAdjustEntry));
                getRateAdjustBill(rateAdjustEntry, rateAdjustList, lastAdjustDate);
                logger.info("isNotFromSch rateAdjustList update rateAdjustEntry append new :\n"
                        + SerializationUtils.toJsonString(rateAdjustEntry));
            }
        } else {
            // Clearing drops every existing row, including any manual edits. The full generated
            // list then replaces them.
            rateAdjustEntry.clear();
            logger.info("rateAdjustList end insert rateAdjustEntry no loanType change :\n" + SerializationUtils.toJsonString(rateAdjustList));
            for (RateAdjustBean rateAdjustBean : rateAdjustList) {
                getRateAdjustList(rateAdjustBean, rateAdjustEntry, seq);
            }
        }
    }

    /**
     * Writes the rows when a change bill exists, anchoring on the effect date of the bill's entry.
     * The by-hand branch mirrors the other overload, but passes that effect date to
     * RateAdjustHelper. In the generated branch, RateAdjustHelper first handles the rows up to the
     * change date. Numbering then continues after whatever rows remain, and only beans on or after
     * both the change date and the loan's actual start are appended.
     */
    private static void updateRateAdjustList(DynamicObject loanBill, DynamicObject rateAdjustBill,
                                             List<RateAdjustBean> rateAdjustList, List<FloatRateCalBean> floatRateBizSegmBeans, boolean isFromSch) {
        DynamicObjectCollection rateAdjustEntry = loanBill.getDynamicObjectCollection("rateadjust_entry");
        boolean isRateAdjustByHand = loanBill.getBoolean("israteadjustbyhand");

        int seq = 1;
        Date adjustEffectDate = rateAdjustBill.getDate("entry.ladjusteffectdate");
        // 如果是手动费率调整,按录入插入费率重置历史;如果不是手动录入,按生成插入费率重置历史
        if (isRateAdjustByHand && floatRateBizSegmBeans.size() > 0) {
            logger.info("isRateAdjustByHand rateAdjustList end update rateAdjustEntry by hand :\n" + SerializationUtils.toJsonString(rateAdjustEntry));
            if (isFromSch) {
                RateAdjustHelper.getRateAdjustEntry(rateAdjustEntry, floatRateBizSegmBeans, adjustEffectDate, null, isFromSch);
                logger.info("isFromSch rateAdjustList update rateAdjustEntry just for yearRate :\n" + SerializationUtils.toJsonString(rateAdjustEntry));
            } else {
                Date lastAdjustDate = RateAdjustHelper.getLastAdjustDate(floatRateBizSegmBeans);
                RateAdjustHelper.getRateAdjustEntry(rateAdjustEntry, lastAdjustDate, seq);
                RateAdjustHelper.getRateAdjustEntry(rateAdjustEntry, floatRateBizSegmBeans, adjustEffectDate, lastAdjustDate, isFromSch);
                logger.info("isNotFromSch rateAdjustList update rateAdjustEntry just for yearRate :\n" + SerializationUtils.toJsonString(rateAdjustEntry));
                getRateAdjustBill(rateAdjustEntry, rateAdjustList, lastAdjustDate);
                logger.info("isNotFromSch rateAdjustList update rateAdjustEntry append new :\n" + SerializationUtils.toJsonString(rateAdjustEntry));
            }
        } else {
            RateAdjustHelper.getRateAdjustEntry(rateAdjustEntry, adjustEffectDate, seq);
            // Restarting numbering at size + 1 places the new rows after the kept ones. If nothing
            // was kept, seq is 1, and that value drives the first-row rule inside the loop.
            seq = rateAdjustEntry.size() + 1;
            Date loanDate = loanBill.getDate("bizdate");
            Date actStartIntDate = loanBill.getDate("startintdate");
            // Takes the earlier of bizdate and startintdate. For example, bizdate 1 Mar with
            // startintdate 5 Mar gives 1 Mar, so a bean effective on 3 Mar still passes the start
            // check.
            actStartIntDate = loanDate.compareTo(actStartIntDate) > 0 ? actStartIntDate : loanDate;
            // Beans arrive sorted by effect date, so the appended rows keep ascending dates. seq
            // only advances when a row is written.
            for (RateAdjustBean rateAdjustBean : rateAdjustList) {
                // seq == 1 only while nothing was kept or written yet; then the first bean is
                // taken regardless of date.
                if ((seq == 1 || (rateAdjustBean.getEffectDate().compareTo(adjustEffectDate) >= 0 && rateAdjustBean.getEffectDate().compareTo(actStartIntDate) >= 0))
                ) {
                    logger.info("rateAdjustList end insert rateAdjustEntry append new float rate :\n" + SerializationUtils.toJsonString(rateAdjustList));
                    // 新增变更单第一条处理如果比变更日期小，则取默认值0,否则取变更利率
                    if (seq == 1 && rateAdjustBean.getEffectDate().compareTo(adjustEffectDate) < 0) {
                        rateAdjustBean.setYearRate(BigDecimal.ZERO);
                    }
                    getRateAdjustList(rateAdjustBean, rateAdjustEntry, seq++);
                }
            }
        }
    }

    /**
     * Appends every bean effective on or after the given date, after the rows already in the
     * collection. Beans before that date are skipped because the existing rows already cover that
     * span.
     */
    private static void getRateAdjustBill(DynamicObjectCollection rateAdjustEntry,
                                           List<RateAdjustBean> rateAdjustList,
                                           Date adjustEffectDate) {
        int seq = rateAdjustEntry.size() + 1;
        for (RateAdjustBean rateAdjustBean : rateAdjustList) {
            if (rateAdjustBean.getEffectDate().compareTo(adjustEffectDate) >= 0) {
                getRateAdjustList(rateAdjustBean, rateAdjustEntry, seq);
            }
        }
    }

    /**
     * Creates one entry row copied from the bean: confirm date, effect date, year rate, remark,
     * modifier and modify date. ra_datasource is always written as "auto", whichever path produced
     * the bean.
     */
    private static void getRateAdjustList(RateAdjustBean rateAdjustBean, DynamicObjectCollection rateAdjustEntry, int seq) {
        DynamicObject rateAdjustEntryDo = rateAdjustEntry.addNew();
        rateAdjustEntryDo.set("seq", seq++);
        rateAdjustEntryDo.set("ra_confirmdate", rateAdjustBean.getConfirmDate());
        rateAdjustEntryDo.set("ra_effectdate", rateAdjustBean.getEffectDate());
        rateAdjustEntryDo.set("ra_yearrate", rateAdjustBean.getYearRate());
        rateAdjustEntryDo.set("ra_remark", rateAdjustBean.getRemark());
        rateAdjustEntryDo.set("ra_datasource", "auto");
        rateAdjustEntryDo.set("ra_modifier", rateAdjustBean.getModifier());
        rateAdjustEntryDo.set("ra_modifydate", rateAdjustBean.getModifyDate());
    }

    /**
     * Prices a single row from the change bill on its entry effect date. The rate is the
     * afterrefrate reference rate on that date plus afterratefloatpoint divided by
     * Constants.ONE_HUNDRED at 10 decimals, negated when afterratesign is SUBTRACT. The row is
     * appended with add rather than definListAdd, so any bean already on the same date also stays.
     * The caller's sort then places the two side by side.
     */
    private static List<RateAdjustBean> getRateAdjustList(List<RateAdjustBean> rateAdjustList, DynamicObject rateAdjustBill) {
        if (EmptyUtil.isNoEmpty(rateAdjustBill) && rateAdjustBill != null) {
            String refrateNum = rateAdjustBill.getString("afterrefrate.number");
            Date adjustEffectDate = rateAdjustBill.getDate("entry.ladjusteffectdate");
            String rateSign = rateAdjustBill.getString("afterratesign");
            BigDecimal rateFloatPoint = rateAdjustBill.getBigDecimal("afterratefloatpoint");
            BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP);
            if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
                rateFloat = rateFloat.negate();
            }
            BigDecimal referRate =  MarketDataServiceHelper.referRate(refrateNum, adjustEffectDate, false);
            rateAdjustList.add(new RateAdjustBean(adjustEffectDate, adjustEffectDate, referRate.add(rateFloat)));
        }
        return rateAdjustList;
    }

    /**
     * Returns a map with two keys: "rateAdjustBeanList" holds the dated rates and
     * "floatRateBizSegmBeans" holds the float segments they came from. Floating loans go through
     * the segment path. Fixed and agreed loans get their rows directly plus an empty segment list.
     * Any other interest type gets an empty map.
     */
    public static Map<String, List> getRateAdjustList(DynamicObject loanbill, LoanWBTypeEnum loanWBTypeEnum, DynamicObject rateAdjustBill) {
        DynamicObjectCollection rateAdjNoBills = getRateAdjNoBills(loanbill, rateAdjustBill);
        DynamicObjectCollection extBills = getExtBills(loanbill, rateAdjustBill);
        Map<String, List> rateAdjustBeanMap = new HashMap<>(2);
        List<RateAdjustBean> rateAdjustBeanList = null;
        Date actStartIntDate = loanbill.getDate("startintdate");
        String interestType = loanbill.getString("interesttype");
        if (InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
            rateAdjustBeanMap = adjustRateByFloatRate(loanbill, rateAdjNoBills, extBills, actStartIntDate);
        } else if (InterestTypeEnum.FIXED.getValue().equals(interestType) || InterestTypeEnum.AGREE.getValue().equals(interestType)) {
            rateAdjustBeanList = adjustRateByFixedRate(loanbill, rateAdjNoBills, extBills, actStartIntDate, loanWBTypeEnum);
            rateAdjustBeanMap.put("rateAdjustBeanList", rateAdjustBeanList);
            rateAdjustBeanMap.put("floatRateBizSegmBeans", new ArrayList<>(1));
        }
        return rateAdjustBeanMap;
    }

    /**
     * Splits the adjust bills at the loan's expiredate. Bills effective on or before it price the
     * original term from the actual start date. Later bills are left for the extension periods
     * that follow. Extension processing only runs when extension bills exist. isBondExtend is true
     * only for an EXTEND call on a bond loan type.
     */
    private static List<RateAdjustBean> adjustRateByFixedRate(DynamicObject loanbill, DynamicObjectCollection rateAdjNoBills, DynamicObjectCollection extBills, Date actStartIntDate,LoanWBTypeEnum loanWBTypeEnum) {
        List<RateAdjustBean> rateAdjustBeanList = new ArrayList<>(10);
        logger.info("interesttype-->fixedactStartIntDate: " + actStartIntDate);
        List<DynamicObject> beforeEndDateRateAdjNoBills = new ArrayList<>(8);
        List<DynamicObject> afterEndDateRateAdjNoBills =new ArrayList<>(8) ;
        if (rateAdjNoBills != null){
            beforeEndDateRateAdjNoBills = rateAdjNoBills.stream().filter(r -> r.getDate("entry.ladjusteffectdate").compareTo(loanbill.getDate("expiredate")) <= 0)
                    .collect(Collectors.toList());
            afterEndDateRateAdjNoBills =rateAdjNoBills.stream().filter(r -> r.getDate("entry.ladjusteffectdate").compareTo(loanbill.getDate("expiredate")) > 0)
                    .collect(Collectors.toList());
        }
        adjustRateByFixedRate(loanbill, beforeEndDateRateAdjNoBills, rateAdjustBeanList, actStartIntDate);

        boolean isBondExtend = LoanWBTypeEnum.EXTEND== loanWBTypeEnum && LoanTypeEnum.isBond(loanbill.getString("loantype"));
        if(EmptyUtil.isNoEmpty(extBills)){
            dealExtendFixRate(loanbill, extBills, rateAdjustBeanList, afterEndDateRateAdjNoBills,isBondExtend);
        }
        return rateAdjustBeanList;
    }

    /**
     * Walks the extension bills in ascending new-expiry order, set by the getExtBills query. Each
     * period starts at the line's previous expiry. Adjust bills effective up to the period's end
     * are priced for that period and then removed. Because rateAdjustTemp is the same list as
     * afterEndDateRateAdjNoBills, a later period never reuses them. A period with no such bills
     * gets a single row from dealExtendRateAdjust.
     */
    private static void dealExtendFixRate(DynamicObject loanbill, DynamicObjectCollection extBills, List<RateAdjustBean> rateAdjustBeanList, List<DynamicObject> afterEndDateRateAdjNoBills,boolean isBondExtend) {
        for (DynamicObject extBill : extBills) {
            logger.info("interesttype-->fixed  extBills");
            Date startDate = extBill.getDate("loanbilllist.e_prevrenewalexpiredate");
            Date endDate = extBill.getDate("loanbilllist.lrenewalexpiredate");
            List<DynamicObject> rateAdjustTemp = afterEndDateRateAdjNoBills;
            if(EmptyUtil.isEmpty(rateAdjustTemp)){
                dealExtendRateAdjust(extBill, rateAdjustBeanList, startDate,isBondExtend);
                continue;
            }else {
                List<DynamicObject> innerRateBills = rateAdjustTemp.stream().filter(r -> r.getDate("entry.ladjusteffectdate").compareTo(endDate) <= 0)
                        .collect(Collectors.toList());
                if(EmptyUtil.isEmpty(innerRateBills)){
                    dealExtendRateAdjust(extBill, rateAdjustBeanList, startDate,isBondExtend);
                }else {
                    adjustRateByFixedRateNotNull(loanbill, innerRateBills, rateAdjustBeanList, startDate);
                    rateAdjustTemp.removeAll(innerRateBills);
                }

            }
        }
        //债券的延期处理
        if(isBondExtend){
            // For a bond extension, the first existing rateadjust_entry row is added again with
            // its confirm date and year rate. If a bean on that date already exists, definListAdd
            // replaces it with this one.
            DynamicObjectCollection rateAdjustEntry = loanbill.getDynamicObjectCollection("rateadjust_entry");
            if(rateAdjustEntry.size()>0){
                Date ra_confirmdate = rateAdjustEntry.get(0).getDate("ra_confirmdate");
                BigDecimal ra_yearrate = rateAdjustEntry.get(0).getBigDecimal("ra_yearrate");
                definListAdd(rateAdjustBeanList,new RateAdjustBean(ra_confirmdate,ra_confirmdate,ra_yearrate));
            }
        }
    }

    /**
     * Adds one row at the extension start. The rate is chosen in this order: the extension's
     * renewalinterestrate when it adjusts interest; the line's loanrate for a bond extension;
     * otherwise the latest rate already in the list. The list always holds the original-term rows
     * by this point, so taking its last element after sorting finds the rate in force at the
     * extension start.
     */
    private static void dealExtendRateAdjust(DynamicObject extBill,  List<RateAdjustBean> rateAdjustBeanList,  Date startDate,boolean isBondExtend){
        if (extBill.getBoolean("isadjustinterestrate")){
            definListAdd(rateAdjustBeanList,new RateAdjustBean(startDate,startDate,extBill.getBigDecimal("renewalinterestrate")));
        }else if(isBondExtend){
            BigDecimal yearRate = extBill.getBigDecimal("loanbilllist.loanrate");
            definListAdd(rateAdjustBeanList,new RateAdjustBean(startDate,startDate,yearRate));
        }else{
            rateAdjustBeanList.sort(Comparator.comparing(RateAdjustBean::getEffectDate));
            definListAdd(rateAdjustBeanList,new RateAdjustBean(startDate,startDate,rateAdjustBeanList.get(rateAdjustBeanList.size()-1).getYearRate()));
        }
    }

    /**
     * Prices a fixed-rate period. With adjust bills, each bill contributes its after-adjust rate.
     * Without them, the period gets one row at its start with the loan's loanrate. The exception
     * is a perpetual bond, where buildRateAdjustEntry expands the reset-condition rows with floor
     * and ceiling clamping.
     */
    private static void adjustRateByFixedRate(DynamicObject loanbill, List<DynamicObject> rateAdjNoBills, List<RateAdjustBean> rateAdjustBeanList, Date actStartIntDate) {
        if (rateAdjNoBills != null && rateAdjNoBills.size() > 0) {
            logger.info("interesttype-->fixed  rateAdjNoBills");
            adjustRateByFixedRateNotNull(loanbill, rateAdjNoBills, rateAdjustBeanList, actStartIntDate);
        } else {
            logger.info("interesttype-->fixed  normal");
            boolean isPerpetual = isPerpetualBond(loanbill);
            if (isPerpetual) {
                buildRateAdjustEntry(rateAdjustBeanList, loanbill, actStartIntDate, null, null);
            } else {
                definListAdd(rateAdjustBeanList, new RateAdjustBean(actStartIntDate, actStartIntDate, loanbill.getBigDecimal("loanrate")));
            }
        }
    }

    /**
     * Adds one row per bill at its entry effect date, using entry.afterlloanrate, clamped to
     * ratefloor and rateceil for perpetual bonds. Bills arrive in descending effect-date order, so
     * the last bill is the earliest adjustment. Its entry.lloanrate is the rate before any
     * adjustment and prices the period start.
     */
    private static void adjustRateByFixedRateNotNull(DynamicObject loanbill, List<DynamicObject> rateAdjNoBills,
                                                     List<RateAdjustBean> rateAdjustBeanList, Date actStartIntDate) {
        //以该起息日期为开始
        for (DynamicObject rateAdjNoBill : rateAdjNoBills) {
            BigDecimal afterIntRate = rateAdjNoBill.getBigDecimal("entry.afterlloanrate");
            boolean isPerpetual = isPerpetualBond(loanbill);
            if (isPerpetual) {
                //比对最高和最低利率，重置利率不超过浮动利率的最高利率；不低于浮动利率的最低利率
                afterIntRate = getRateAfterCompare(loanbill, afterIntRate);
            }
            Date adjustEffectDate = rateAdjNoBill.getDate("entry.ladjusteffectdate");
            definListAdd(rateAdjustBeanList, new RateAdjustBean(adjustEffectDate, adjustEffectDate, afterIntRate));
        }
        Date firstDate = rateAdjustBeanList.stream().map(RateAdjustBean::getEffectDate).min(Date::compareTo).orElseGet(null);
        // The opening row is added only when no bill is effective exactly on the period start. For
        // example, with start 1 Jan and bills on 1 Oct (3.6 to 4.2) and 1 Jul (3.5 to 3.6), the
        // rows are 1 Oct 4.2 and 1 Jul 3.6, plus 1 Jan 3.5 taken from the 1 Jul bill's
        // before-rate.
        if(EmptyUtil.isEmpty(firstDate) || firstDate.compareTo(actStartIntDate) != 0){
            // 最后一条记录的调整前作为起息日期的利率
            BigDecimal preAdjustRate = rateAdjNoBills.get(rateAdjNoBills.size()-1).getBigDecimal("entry.lloanrate");
            boolean isPerpetual = isPerpetualBond(loanbill);
            if (isPerpetual) {
                buildRateAdjustEntry(rateAdjustBeanList, loanbill, actStartIntDate, firstDate, preAdjustRate);
            } else {
                definListAdd(rateAdjustBeanList, new RateAdjustBean(actStartIntDate, actStartIntDate, preAdjustRate));
            }
        }

    }

    /**
     * Builds the floating-rate schedule in two stages. First, segments are built for the original
     * term and for each extension period, with bond and non-bond extensions handled separately.
     * Then each segment is expanded into dated rates. The after-interest style uses interest bill
     * dates as reset points; other styles use cycle, deadline or single-row pricing. Both the
     * sorted segments and the merged rates are returned.
     */
    private static Map<String,List> adjustRateByFloatRate(DynamicObject loanbill, DynamicObjectCollection rateAdjNoBills, DynamicObjectCollection extBills, Date actStartIntDate) {
        Map<String,List> rateAdjustBeanMap = new HashMap<>(2);
        List<RateAdjustBean> rateAdjustBeanList = new ArrayList<>(10);
        logger.info("interesttype-->float");
        List<FloatRateCalBean> floatRateBizSegmBeans = new ArrayList<>(10);
        List<DynamicObject> beforeEndDateRateAdjNoBills = new ArrayList<>(10);
        List<DynamicObject> afterEndDateRateAdjNoBills = new ArrayList<>(10);
        if (rateAdjNoBills != null){
            beforeEndDateRateAdjNoBills = rateAdjNoBills.stream().filter(r -> r.getDate("entry.ladjusteffectdate").
                    compareTo(loanbill.getDate("expiredate")) <= 0).collect(Collectors.toList());

            afterEndDateRateAdjNoBills = rateAdjNoBills.stream().filter(r -> r.getDate("entry.ladjusteffectdate").
                    compareTo(loanbill.getDate("expiredate")) > 0).collect(Collectors.toList());
        }

        dealFloatRateAdjustList(beforeEndDateRateAdjNoBills, floatRateBizSegmBeans, loanbill,actStartIntDate, extBills,afterEndDateRateAdjNoBills);
        boolean isBond = LoanTypeEnum.isBond(loanbill.getString("loantype"));

        if(EmptyUtil.isNoEmpty(extBills)){
            if(isBond){
                dealBondExtFloatRateList(afterEndDateRateAdjNoBills, extBills, floatRateBizSegmBeans,loanbill);
            }else {
                dealExtFloatRateList(afterEndDateRateAdjNoBills, extBills,  loanbill,floatRateBizSegmBeans);
            }
        }
        DynamicObjectCollection instbills = null;
        // The after-interest style resets only after interest settlements. Audited interest bills
        // sourced from this loan are loaded once here, excluding the payprinandinte category, and
        // reused for every segment.
        boolean afterInt = RateAdjustStyleEnum.isAfterint(loanbill.getString("rateadjuststyle"));
        if (afterInt) { //如果是后置利随本清
            QFilter loanFilter = new QFilter("sourcebillid", "=", loanbill.getLong("id")).and("instbillctg", "!=", "payprinandinte")
                    .and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
            instbills = QueryServiceHelper.query("cfm_interestbill", String.join(",", "id,endinstdate"),
                    loanFilter.toArray());
        }
        // 对利率调整周期、或者遇节假日等利率自动调整情形入参排序
        floatRateBizSegmBeans.sort(Comparator.comparing(FloatRateCalBean::getStartDate)
                .thenComparing(FloatRateCalBean::getEndDate));
        rateAdjustBeanMap.put("floatRateBizSegmBeans",floatRateBizSegmBeans);
        // 根据入参计算费率调整列表
        logger.info("floatRateBizSegmBeans:\n" + SerializationUtils.toJsonString(floatRateBizSegmBeans));
        // Segments are processed in start-date order. With definListAdd, a later segment's row
        // replaces an earlier one on the same date, so the segment that begins on a boundary date
        // sets the rate there. Bond loans use definListAdd4Bond instead, which also drops a
        // segment's rows dated before that segment's own start.
        for (FloatRateCalBean floatRateSegBean : floatRateBizSegmBeans) {
            List<RateAdjustBean> rateAdjustBeans;
            if (afterInt) {
                logger.info("afterInt:{}", afterInt);
                rateAdjustBeans = dealAfterIntRowAdjustRate(floatRateSegBean,loanbill,instbills);
            } else {
                rateAdjustBeans = dealNewRowAdjustRate(floatRateSegBean,loanbill);
            }
            Date startDate = floatRateSegBean.getStartDate();
            // 整合重复的利率数据
            for (RateAdjustBean rateAdjustBean : rateAdjustBeans) {
                if(isBond){
                    definListAdd4Bond(rateAdjustBeanList, rateAdjustBean,startDate);
                }else{
                    definListAdd(rateAdjustBeanList, rateAdjustBean);

                }
            }
        }
        logger.info("rateAdjustBeanList:\n" + SerializationUtils.toJsonString(rateAdjustBeanList));
        rateAdjustBeanMap.put("rateAdjustBeanList", rateAdjustBeanList);
        return rateAdjustBeanMap;
    }

    /**
     * Turns the in-term adjust bills into consecutive segments. The bills are in descending
     * effect-date order, so each bill's segment runs from its effect date to the previous (later)
     * bill's date, and the latest one runs to endDate. For example, end 31 Dec with bills on 1 Oct
     * and 1 Jul gives [1 Oct, 31 Dec] and [1 Jul, 1 Oct]. An opening segment [start, 1 Jul] then
     * uses the earliest bill's before-adjust terms.
     */
    private static void dealFloatRateAdjustList(List<DynamicObject> rateAdjNoBills, List<FloatRateCalBean> floatRateBizSegmBeans, DynamicObject loanbill, Date actStartIntDate, DynamicObjectCollection extBills, List<DynamicObject> afterEndDateRateAdjNoBills) {
        Date rateAdjustDate = loanbill.getDate("rateadjustdate");
        String rateAdjustStyle = loanbill.getString("rateadjuststyle");
        //贷款结束日期
        Date endDate = getEndDate(loanbill,extBills,afterEndDateRateAdjNoBills);
        if(rateAdjNoBills != null && rateAdjNoBills.size()>0){
            Date chgEndDate = endDate;
            for (DynamicObject rateAdjNoBill : rateAdjNoBills) {
                FloatRateCalBean floatRate = new FloatRateCalBean();
                Date effectDate = rateAdjNoBill.getDate("entry.ladjusteffectdate");
                floatRate.setConfirmDate(effectDate);
                floatRate.setStartDate(effectDate);
                floatRate.setEndDate(chgEndDate);
                chgEndDate = effectDate;
                floatRate.setRateAdjustStyle(rateAdjustStyle);
                floatRate.setFirstAdjust(true);
                Date lrateAdjustDate = rateAdjNoBill.getDate("entry.lrateadjustdate");
                // A bill without its own rate adjust date anchors its cycle on its effect date.
                // The reset cycle therefore restarts at the change rather than continuing the
                // loan's original cycle.
                floatRate.setFirstAdjustDate(EmptyUtil.isEmpty(lrateAdjustDate) ? effectDate : lrateAdjustDate);
                setRateAdjustCycle(loanbill, rateAdjNoBill, floatRate,false);
                floatRate.setRateSign(rateAdjNoBill.getString("entry.afterlratesign"));
                floatRate.setRateBasePoint(rateAdjNoBill.getBigDecimal("entry.afterlratefloatpoint"));
                floatRateBizSegmBeans.add(floatRate);
            }
            DynamicObject rateAdjustBill = rateAdjNoBills.get(rateAdjNoBills.size()-1);
            FloatRateCalBean firstRate = new FloatRateCalBean();
            firstRate.setRateAdjustStyle(rateAdjustStyle);
            firstRate.setConfirmDate(actStartIntDate);
            firstRate.setStartDate(actStartIntDate);
            firstRate.setEndDate(chgEndDate);
            // The opening segment keeps the loan's own first adjust date, so its cycle follows the
            // original schedule up to the first change.
            firstRate.setFirstAdjustDate(rateAdjustDate);
            firstRate.setFirstAdjust(true);
            setRateAdjustCycle(loanbill, rateAdjustBill, firstRate,true);
            firstRate.setRateSign(rateAdjustBill.getString("entry.lratesign"));
            firstRate.setRateBasePoint(rateAdjustBill.getBigDecimal("entry.lratefloatpoint"));
            floatRateBizSegmBeans.add(firstRate);

        }else {
            // With no in-term adjust bills, a single segment covers the whole original term. It
            // uses the loan's own reference rate, cycle, first adjust date, sign and float point.
            FloatRateCalBean floatRate = new FloatRateCalBean();
            floatRate.setConfirmDate(actStartIntDate);
            floatRate.setStartDate(actStartIntDate);
            floatRate.setEndDate(endDate);
            floatRate.setRefrateNum(loanbill.getDynamicObject("referencerate").getString("number"));
            floatRate.setRateAdjustStyle(rateAdjustStyle);
            floatRate.setFirstAdjustDate(rateAdjustDate);
            floatRate.setFirstAdjust(true);
            floatRate.setRateAdjustType(loanbill.getString("rateadjustcycletype"));
            floatRate.setRateAdjustCycle(loanbill.getInt("rateadjustcycle"));
            floatRate.setRateSign(loanbill.getString("ratesign"));
            floatRate.setRateBasePoint(loanbill.getBigDecimal("ratefloatpoint"));
            floatRateBizSegmBeans.add(floatRate);

        }
    }

    /**
     * Copies reference rate and cycle from an adjust bill onto a segment. isFirst selects the
     * before-adjust fields, used for the segment preceding the earliest change; otherwise the
     * after-adjust fields are used. An empty cycle key or a zero cycle value falls back to the
     * loan's own rateadjustcycletype or rateadjustcycle. The reference rate number has no
     * fallback.
     */
    private static void setRateAdjustCycle(DynamicObject loanbill,DynamicObject rateAdjNoBill,FloatRateCalBean floatRate,boolean isFirst) {
        // 调息单未维护调整周期时，取放款单的调整周期
        String loanRateAdjustKey = loanbill.getString("rateadjustcycletype");
        int loanRateAdjustVal = loanbill.getInt("rateadjustcycle");

        if(isFirst){
            floatRate.setRefrateNum(rateAdjNoBill.getString("entry.lrefrate.number"));
            String rateAdjustKey = rateAdjNoBill.getString("entry.lrateadjustkey");
            int rateAdjustVal = rateAdjNoBill.getInt("entry.lrateadjustval");

            floatRate.setRateAdjustType(EmptyUtil.isEmpty(rateAdjustKey) ? loanRateAdjustKey : rateAdjustKey);
            floatRate.setRateAdjustCycle(rateAdjustVal ==0 ? loanRateAdjustVal : rateAdjustVal);
        }else{
            floatRate.setRefrateNum(rateAdjNoBill.getString("entry.afterlrefrate.number"));
            String afterRateAdjustKey = rateAdjNoBill.getString("entry.afterlrateadjustkey");
            int afterRateAdjustVal = rateAdjNoBill.getInt("entry.afterlrateadjustval");

            floatRate.setRateAdjustType(EmptyUtil.isEmpty(afterRateAdjustKey) ? loanRateAdjustKey : afterRateAdjustKey);
            floatRate.setRateAdjustCycle(afterRateAdjustVal ==0 ? loanRateAdjustVal : afterRateAdjustVal);
        }
    }

    /**
     * The original term normally ends at expiredate. When renewalexpiredate is set, getExtBills
     * has queried under the same condition, and the end becomes the earliest of three dates:
     * renewalexpiredate, the previous expiry of any extension that resets the rate, and the effect
     * date of any adjust bill after expiredate. For example, renewal to 31 Dec, a rate-resetting
     * extension from 30 Jun and a bill from 1 Sep give 30 Jun.
     */
    private static Date getEndDate(DynamicObject loanbill,DynamicObjectCollection extBills,List<DynamicObject> afterEndDateRateAdjNoBills){
        Date endDate = loanbill.getDate("expiredate");
        Date renewalExpireDate = loanbill.getDate("renewalexpiredate");
        if(EmptyUtil.isNoEmpty(renewalExpireDate)){
            Date adjustDate = renewalExpireDate;
            for (DynamicObject extBill : extBills) {
                // 债券需要判断特殊的调整利率的字段
                boolean isBond = LoanTypeEnum.isBond(loanbill.getString("loantype"));

                // For bond loans, either the header flag or the line-level lisadjustinterestrate
                // counts as a rate reset. Non-bond loans only check the header flag.
                if (extBill.getBoolean("isadjustinterestrate") || (isBond && extBill.getBoolean("loanbilllist.lisadjustinterestrate"))){
                    Date preExpireDate =  extBill.getDate("loanbilllist.e_prevrenewalexpiredate");
                    adjustDate = adjustDate.compareTo(preExpireDate) >= 0 ? preExpireDate : adjustDate;
                }
            }

            for (DynamicObject rateAdj : afterEndDateRateAdjNoBills) {
                Date adjustEffectDate = rateAdj.getDate("entry.ladjusteffectdate");
                adjustDate = adjustDate.compareTo(adjustEffectDate) >= 0 ? adjustEffectDate : adjustDate;
            }
            endDate = adjustDate;
        }
        return endDate;
    }

    /**
     * Builds the segments of one extension period that contains adjust bills. The bill segments
     * chain backwards from the period end, as in dealFloatRateAdjustList. The opening segment then
     * starts at the extension start when the extension resets the rate; otherwise it starts at the
     * earliest bill's effect date. When resetting, its reference rate and cycle come from the
     * extension, or from the loan when not resetting. Its sign and float point always come from
     * the earliest bill's before-adjust values.
     */
    private static void dealFloatRateAdjust(List<DynamicObject> rateAdjNoBills, List<FloatRateCalBean> floatRateBizSegmBeans, DynamicObject extBill, DynamicObject loanbill, Date beginDate, Date endDate, Date rateAdjustDate) {
        // 债券类延期时，如果勾选了利率重置，第一次起息的重置利率使用延期的基准利率，重置幅度使用延期的利率调整周期信息
        String loanRateAdjustKey = loanbill.getString("rateadjustcycletype");
        int loanRateAdjustVal = loanbill.getInt("rateadjustcycle");
        boolean isAdjustRate = extBill.getBoolean("isadjustinterestrate");
        boolean isBond = LoanTypeEnum.isBond(loanbill.getString("loantype"));
        if(isBond){
            isAdjustRate = extBill.getBoolean("loanbilllist.lisadjustinterestrate");
        }
        String rateAdjustStyle = loanbill.getString("rateadjuststyle");
        String referenceRate = isAdjustRate ? extBill.getString("referencerate.number") : loanbill.getDynamicObject("referencerate").getString("number");
        if(isBond){
            referenceRate = isAdjustRate ? extBill.getString("loanbilllist.lreferencerate.number") : loanbill.getDynamicObject("referencerate").getString("number");
        }
        String rateAdjustCycleType = isAdjustRate ? extBill.getString("rateadjustcycletype") : loanRateAdjustKey;
        int rateAdjustCycle = isAdjustRate ? extBill.getInt("rateadjustcycle") : loanRateAdjustVal;
        Date chgEndDate = endDate;
        for (DynamicObject rateAdjNoBill : rateAdjNoBills) {
            FloatRateCalBean floatRate = new FloatRateCalBean();
            Date effectDate = rateAdjNoBill.getDate("entry.ladjusteffectdate");
            floatRate.setConfirmDate(effectDate);
            floatRate.setStartDate(effectDate);
            floatRate.setEndDate(chgEndDate);
            chgEndDate = effectDate;
            floatRate.setRateAdjustStyle(rateAdjustStyle);
            floatRate.setFirstAdjust(true);
            Date lrateAdjustDate = rateAdjNoBill.getDate("entry.lrateadjustdate");
            floatRate.setFirstAdjustDate(EmptyUtil.isEmpty(lrateAdjustDate) ? effectDate : lrateAdjustDate);
            setRateAdjustCycle(loanbill, rateAdjNoBill, floatRate,false);
            floatRate.setRateSign(rateAdjNoBill.getString("entry.afterlratesign"));
            floatRate.setRateBasePoint(rateAdjNoBill.getBigDecimal("entry.afterlratefloatpoint"));
            floatRateBizSegmBeans.add(floatRate);
        }
        DynamicObject rateAdjustBill = rateAdjNoBills.get(rateAdjNoBills.size()-1);
        Date adjustEffectDate = isAdjustRate ? beginDate : rateAdjustBill.getDate("entry.ladjusteffectdate");
        FloatRateCalBean firstRate = new FloatRateCalBean();
        firstRate.setRateAdjustStyle(rateAdjustStyle);
        firstRate.setStartDate(adjustEffectDate);
        firstRate.setConfirmDate(adjustEffectDate);
        firstRate.setEndDate(chgEndDate);
        Date fistAdjustDate = rateAdjustDate;
        // The first adjust date is the extension's exrateadjustdate, except that the BOND loan
        // type, or an empty date, falls back to the extension start. Without a rate reset it is
        // then replaced by the earliest bill's effect date.
        if (LoanTypeEnum.BOND.getValue().equals(loanbill.getString("loantype")) || EmptyUtil.isEmpty(fistAdjustDate)) {
            fistAdjustDate = beginDate;
        }
        fistAdjustDate = isAdjustRate ? fistAdjustDate : rateAdjustBill.getDate("entry.ladjusteffectdate");
        firstRate.setFirstAdjustDate(fistAdjustDate);
        firstRate.setFirstAdjust(true);
        firstRate.setRefrateNum(referenceRate);
        firstRate.setRateAdjustType(EmptyUtil.isEmpty(rateAdjustCycleType) ? loanRateAdjustKey : rateAdjustCycleType);
        firstRate.setRateAdjustCycle(rateAdjustCycle == 0 ? loanRateAdjustVal : rateAdjustCycle);
        firstRate.setRateSign(rateAdjustBill.getString("entry.lratesign"));
        firstRate.setRateBasePoint(rateAdjustBill.getBigDecimal("entry.lratefloatpoint"));
        floatRateBizSegmBeans.add(firstRate);
    }

    /**
     * Non-bond counterpart of dealExtendFixRate for floating rates. Each extension period either
     * consumes the adjust bills falling on or before its end, removing them from the shared list,
     * or falls back to dealExtendBillWhenNoRateBill.
     */
    private static void dealExtFloatRateList(List<DynamicObject> rateAdjustBills, DynamicObjectCollection extBills,  DynamicObject loanbill, List<FloatRateCalBean> floatRateBizSegmBeans) {
        List<DynamicObject> rateAdjustTemp = rateAdjustBills;
        for (DynamicObject extBill : extBills) {
            Date startDate = extBill.getDate("loanbilllist.e_prevrenewalexpiredate");
            Date endDate = extBill.getDate("loanbilllist.lrenewalexpiredate");
            Date rateAdjustDate = extBill.getDate("loanbilllist.exrateadjustdate");
            if(EmptyUtil.isEmpty(rateAdjustTemp)){
                dealExtendBillWhenNoRateBill(extBill, startDate, endDate, floatRateBizSegmBeans, loanbill);
                continue;
            }else {
                List<DynamicObject> innerRateBills = rateAdjustTemp.stream().filter(r -> r.getDate("entry.ladjusteffectdate").compareTo(endDate) <= 0)
                        .collect(Collectors.toList());
                if (EmptyUtil.isEmpty(innerRateBills)) {
                    dealExtendBillWhenNoRateBill(extBill,startDate,endDate,floatRateBizSegmBeans,loanbill);
                }else {
                    dealFloatRateAdjust(innerRateBills, floatRateBizSegmBeans, extBill, loanbill, startDate, endDate, rateAdjustDate);
                    rateAdjustTemp.removeAll(innerRateBills);
                }
            }
        }
    }

    /**
     *
     * 延期单生成调息单之前的利率列表如果为空，直接将期限范围和利率向前写
     *
     * @param extBill
     * @param startDate
     * @param endDate
     */
    private static void dealExtendBillWhenNoRateBill(DynamicObject extBill,Date startDate,Date endDate,List<FloatRateCalBean> floatRateBizSegmBeans, DynamicObject loanbill)
    {
        // 延期单未维护调整周期时，取放款单的调整周期
        String loanRateAdjustKey = loanbill.getString("rateadjustcycletype");
        int loanRateAdjustVal = loanbill.getInt("rateadjustcycle");
        String rateAdjustStyle = loanbill.getString("rateadjuststyle");
        // A rate-resetting extension gets its own segment. Its reference rate, sign and float
        // point come from the extension, and its cycle from the extension with fallback to the
        // loan's cycle. Its cycle anchors on exrateadjustdate or, if empty, the extension start.
        if(extBill.getBoolean("isadjustinterestrate")){
            FloatRateCalBean floatRate = new FloatRateCalBean();
            floatRate.setFirstAdjust(true);
            floatRate.setConfirmDate(startDate);
            floatRate.setStartDate(startDate);
            floatRate.setEndDate(endDate);
            floatRate.setLoanRate(extBill.getBigDecimal("renewalinterestrate"));
            floatRate.setRefrateNum(extBill.getString("referencerate.number"));
            floatRate.setRateAdjustStyle(rateAdjustStyle);
            Date exRateAdjustDate = extBill.getDate("loanbilllist.exrateadjustdate");
            floatRate.setFirstAdjustDate(EmptyUtil.isEmpty(exRateAdjustDate) ? startDate : exRateAdjustDate);
            String afterRateAdjustKey = extBill.getString("rateadjustcycletype");
            int afterRateAdjustVal = extBill.getInt("rateadjustcycle");
            floatRate.setRateAdjustType(EmptyUtil.isEmpty(afterRateAdjustKey) ? loanRateAdjustKey : afterRateAdjustKey);
            floatRate.setRateAdjustCycle(afterRateAdjustVal ==0 ? loanRateAdjustVal : afterRateAdjustVal);
            floatRate.setRateSign(extBill.getString("ratesign"));
            floatRate.setRateBasePoint(extBill.getBigDecimal("ratefloatpoint"));

            floatRateBizSegmBeans.add(floatRate);
        }else{
            // 未调整利率时，将已有的最近一段延长到延期结束日
            Optional<FloatRateCalBean> maxOptional = floatRateBizSegmBeans.stream().filter(o -> o.getStartDate().compareTo(startDate)<=0)
                    .max(Comparator.comparing(FloatRateCalBean::getEndDate));
            // Among the segments starting on or before the extension start, the one ending latest
            // is stretched to the new expiry. If none qualifies, the period gets no segment and no
            // rows.
            if(maxOptional.isPresent()){
                FloatRateCalBean floatRate = maxOptional.get();
                floatRate.setEndDate(endDate);
            }
        }
    }

    /**
     * Bond counterpart of dealExtFloatRateList, with the same consumption of the shared
     * adjust-bill list. Periods without bills go to dealBondExtFloatRate.
     */
    private static void dealBondExtFloatRateList(List<DynamicObject> rateAdjustBills, DynamicObjectCollection extBills,  List<FloatRateCalBean> floatRateBizSegmBeans, DynamicObject loanbill) {
        List<DynamicObject> rateAdjustTemp = rateAdjustBills;
        for (DynamicObject extBill : extBills) {
            Date startDate = extBill.getDate("loanbilllist.e_prevrenewalexpiredate");
            Date endDate = extBill.getDate("loanbilllist.lrenewalexpiredate");
            Date rateAdjustDate = extBill.getDate("loanbilllist.exrateadjustdate");
            if(EmptyUtil.isEmpty(rateAdjustTemp)){
                dealBondExtFloatRate(floatRateBizSegmBeans, extBill, loanbill, rateAdjustDate, startDate, endDate);
                continue;
            }else {
                List<DynamicObject> innerRateBills = rateAdjustTemp.stream().filter(r -> r.getDate("entry.ladjusteffectdate").compareTo(endDate) <= 0)
                        .collect(Collectors.toList());
                if (EmptyUtil.isEmpty(innerRateBills)) {
                    dealBondExtFloatRate(floatRateBizSegmBeans, extBill, loanbill, rateAdjustDate, startDate, endDate);
                }else {
                    dealFloatRateAdjust(innerRateBills, floatRateBizSegmBeans, extBill, loanbill, startDate, endDate, rateAdjustDate);
                    rateAdjustTemp.removeAll(innerRateBills);
                }
            }
        }
    }

    /**
     * 债券类的延期没有调息，则将此次延期第一行生成默认值
     *
     * @param floatRateBizSegmBeans
     * @param extBill
     * @param loanbill
     * @param rateAdjustDate
     * @param startDate
     * @param endDate
     */
    private static void dealBondExtFloatRate(List<FloatRateCalBean> floatRateBizSegmBeans, DynamicObject extBill, DynamicObject loanbill, Date rateAdjustDate, Date startDate, Date endDate) {
        // Without the line-level reset flag, a bond extension adds no segment. Unlike the non-bond
        // path, no earlier segment is stretched to cover the period.
        if(!extBill.getBoolean("loanbilllist.lisadjustinterestrate")){
            return;
        }
        FloatRateCalBean floatRate = new FloatRateCalBean();
        floatRate.setFirstAdjust(true);
        floatRate.setConfirmDate(startDate);
        floatRate.setStartDate(startDate);
        floatRate.setEndDate(endDate);
        // 债券类延期，利率重置列表自动带出延期单的基准利率；如果勾选利率重置，则展开利率调整周期维度；
        floatRate.setRefrateNum(extBill.getString("loanbilllist.lreferencerate.number"));
        floatRate.setRateAdjustStyle(extBill.getString("loanbilllist.lrateadjuststyle"));
        // The reset cycle comes from the loan even though the reference rate, style, sign and
        // float point come from the extension line.
        floatRate.setRateAdjustType(loanbill.getString("rateadjustcycletype"));
        floatRate.setRateAdjustCycle(loanbill.getInt("rateadjustcycle"));
        floatRate.setFirstAdjustDate(EmptyUtil.isEmpty(rateAdjustDate) ? startDate : rateAdjustDate);
        floatRate.setRateSign(extBill.getString("loanbilllist.lratesign"));
        floatRate.setRateBasePoint(extBill.getBigDecimal("loanbilllist.lratefloatpoint"));
        floatRateBizSegmBeans.add(floatRate);
    }

    /**
     * For the after-interest style, the reset dates are the segment start plus the day after each
     * interest bill end date that lies in (start, end]. For example, a segment from 1 Jan to 31
     * Dec with interest bills ending 31 Mar and 30 Jun resets on 1 Jan, 1 Apr and 1 Jul. Each
     * reset is priced from the reference rate published on or before its confirm date, which is
     * rateresetdays earlier.
     */
    private static List<RateAdjustBean> dealAfterIntRowAdjustRate(FloatRateCalBean floatRateSegBean, DynamicObject loanBill, DynamicObjectCollection instbills) {
        List<RateAdjustBean> rateAdjustBeanList = new ArrayList<>(16);
        BigDecimal rateFloat = RateAdjustHelper.getRateFloat(floatRateSegBean);
        Date startDate = floatRateSegBean.getStartDate();
        Date endDate = floatRateSegBean.getEndDate();
        WorkCalendarAdjustParam adjustParam = LoanBillHelper.buildWorkCalendarAdjustParam(loanBill, "rateresetadjustrule");
        Map<Date, Boolean> workCalendarMap = getWorkCalendarMap(adjustParam.getWorkCalendars(), startDate, endDate);
        // The raw loan value is used here, without the product or SOFR fallback applied by
        // getRateResetDiffDays in the cycle path.
        int rateResetDays = loanBill.getInt("rateresetdays");
        // The rate window starts rateresetdays + 7 days before the segment start, so the first
        // confirm date still finds an earlier published rate for floorEntry.
        Map<Date, BigDecimal> rateDatas = MarketDataServiceHelper.referRate(floatRateSegBean.getRefrateNum(), DateUtils.getLastDay(startDate, rateResetDays + 7), endDate);
        TreeMap<Date, BigDecimal> rateTreeDatas = new TreeMap<>(rateDatas);

        // 1.确定根据哪个周期设置重置日期集合
        Set<Date> effectDateSet = new HashSet<>(16);
        effectDateSet.add(floatRateSegBean.getStartDate());
        //如果是后置利随本清
        for (DynamicObject instbill : instbills) {
            Date endinstdate = instbill.getDate("endinstdate");
            if(EmptyUtil.isNoEmpty(endinstdate) && endinstdate.compareTo(startDate) > 0 && endinstdate.compareTo(endDate) <= 0) {
                effectDateSet.add(DateUtils.getNextDay(endinstdate,1));
            }
        }
        TreeMap<Date, Date> confirmDateMap = getConfirmDate(workCalendarMap, rateResetDays, new ArrayList<>(effectDateSet));
        logger.info("CfmRateAdjustHelper:confirmDateMap:\n" + SerializationUtils.toJsonString(confirmDateMap));
        for (Map.Entry<Date, Date> entry : confirmDateMap.entrySet()) {
            Date effectDate = entry.getKey();
            Date confirmDate = entry.getValue();
            BigDecimal confirmCurrRate = getEffectYearRate(rateTreeDatas, confirmDate, rateFloat);
            rateAdjustBeanList.add(new RateAdjustBean(effectDate, confirmDate, confirmCurrRate));
        }
        return rateAdjustBeanList;
    }


    /**
     * Expands one non-after-interest segment. The cycle style delegates to
     * dealRowAdjustRateByCycle. Other styles price the segment start from the reference rate on
     * that date, which must exist. The deadline style then adds a row whenever the published rate
     * changes inside the segment.
     */
    private static List<RateAdjustBean> dealNewRowAdjustRate(FloatRateCalBean floatRateSegBean, DynamicObject loanBill) {
        List<RateAdjustBean> rateAdjustBeanList = new ArrayList<>(16);
        String rateAdjustStyle = floatRateSegBean.getRateAdjustStyle();
        BigDecimal rateFloat = RateAdjustHelper.getRateFloat(floatRateSegBean);
        Date startDate = floatRateSegBean.getStartDate();
        Date endDate = floatRateSegBean.getEndDate();

        // 是否按利率调整周期调整
        boolean isCycle = RateAdjustStyleEnum.isCycle(rateAdjustStyle);
        if (isCycle) {
            // 按利率调整周期、按节假日场景
        	dealRowAdjustRateByCycle(rateAdjustBeanList, floatRateSegBean, loanBill, startDate, endDate, rateFloat);
        } else {
            logger.info("floatRateSegBean.getRefrateNum() ... " + floatRateSegBean.getRefrateNum() + startDate);
            BigDecimal firstEffectYearRate = MarketDataServiceHelper.referRate(floatRateSegBean.getRefrateNum(), startDate, false);
            logger.info("firstEffectYearRate  ..." + firstEffectYearRate);
            volidRateIsExit(firstEffectYearRate);
            // 此处是特殊的利率时间段，获取的利率需要加上费率
            rateAdjustBeanList.add(new RateAdjustBean(startDate, startDate, firstEffectYearRate.add(rateFloat)));
            // 按固定期限场景
            if (RateAdjustStyleEnum.isDeadline(rateAdjustStyle)) {
            	dealRowAdjustRateByDeadline(rateAdjustBeanList, floatRateSegBean, startDate, endDate, rateFloat);
            }
        }
        return rateAdjustBeanList;
    }

    /**
     * 判断利率是否存在,不存在，则提示错误
     *
     * @param rateObject
     */
    private static void volidRateIsExit(Object rateObject) {
        // Raises the localized KDBizException asking for reference-rate data whenever EmptyUtil
        // treats the rate or rate map as empty. The generation is aborted rather than saving rows
        // with no rate.
        if (EmptyUtil.isEmpty(rateObject)) {
            throw new KDBizException(ResManager.loadKDString("请维护基础资料应用下的参考利率数据。", "CfmRateAdjustHelper_0",
                    "tmc-cfm-common", new Object[0]));
        }
    }

    // 按利率调整周期、按节假日场景
    private static void dealRowAdjustRateByCycle(List<RateAdjustBean> rateAdjustBeanList, FloatRateCalBean floatRateSegBean, DynamicObject loanBill, Date startDate, Date endDate, BigDecimal rateFloat) {
        // The steps are: build reset dates from the segment's first adjust date by its cycle, add
        // the segment start, and drop dates before the start. Each date is then mapped to a
        // confirm date rateresetdays earlier, priced from the reference rate in force on that
        // confirm date plus the float, and, for perpetual bonds, adjusted by reset plus points and
        // clamped.
        String rateAdjustCycleType = floatRateSegBean.getRateAdjustType();
        int rateAdjustCycle = floatRateSegBean.getRateAdjustCycle();

        // 2.确定根据哪个周期设置重置日期集合
        WorkCalendarAdjustParam adjustParam = LoanBillHelper.buildWorkCalendarAdjustParam(loanBill, "rateresetadjustrule");
        logger.info("CfmRateAdjustHelper:adjustParam:\n" + SerializationUtils.toJsonString(adjustParam));
        boolean isSofr = LoanBillHelper.isSofr(loanBill);
        // Cycle dates are moved onto working days only for SOFR loans or the FixCycle way.
        // Otherwise adjustParam is passed as null and the raw calendar dates are used.
        boolean isNeedAdjust = isSofr || adjustParam.getRateCycleWay() == RateCycleWayEnum.FixCycle;
        Map<Date, Boolean> workCalendarMap = getWorkCalendarMap(adjustParam.getWorkCalendars(), startDate, endDate);
        
        // 生成利率调整日期集合，按循环周期的首次调整日开始
        Date cycStartDate = floatRateSegBean.getFirstAdjustDate();
        List<Date> cycleDateList = getCycleDateList(cycStartDate, endDate, rateAdjustCycleType, rateAdjustCycle,
        		isNeedAdjust ? adjustParam : null, workCalendarMap);
        logger.info("CfmRateAdjustHelper:cycleDateList:\n" + SerializationUtils.toJsonString(cycleDateList));
        // 将起息日放到重置日日期集合中
        startDate = DateUtils.getNextDay(startDate, 0);
        List<Date> cycleList = new ArrayList<>(cycleDateList);
        // The segment start is always a reset date. This keeps the segment opening with a rate
        // even when its first adjust date is later or the cycle misses it.
        if (!cycleList.contains(startDate)) {
            cycleList.add(startDate);
        }
        logger.info("CfmRateAdjustHelper:cycleList:\n" + SerializationUtils.toJsonString(cycleList));
        if (cycleList.isEmpty()) {
            return;
        }
        // 重置日期大于等于调整日
        Date finalStartDate = startDate;
        // Dates before the segment start are dropped, for example cycle dates anchored on a first
        // adjust date earlier than the segment.
        List<Date> dateList = cycleList.stream().filter(d -> d.compareTo(finalStartDate) >= 0)
                .collect(Collectors.toList());
        if (dateList.isEmpty()) {
            return;
        }
        // 3.重置日期获取实际生效利率
        int rateResetDays = getRateResetDiffDays(loanBill,isSofr);
        logger.info("CfmRateAdjustHelper:rateResetDays:" + rateResetDays);
        // 多取7天补充rateDatas是防止在周五或假期前一天，基准利率只有一天，后面的confirmDate都取不到利率
        Map<Date, BigDecimal> rateDatas = MarketDataServiceHelper.referRate(
        		floatRateSegBean.getRefrateNum(), DateUtils.getLastDay(startDate, rateResetDays + 7), endDate);
        TreeMap<Date, BigDecimal> rateTreeDatas = new TreeMap<>(rateDatas);

        // Perpetual bonds are only recognised on cfm_loanbill_bond entities with a perpetual
        // finproduct. For them, each reset rate is passed through getConfirmRateForPerptal.
        boolean perpetualBond = isPerpetualBond(loanBill);
        TreeMap<Date, Date> confirmDateMap = getConfirmDate(workCalendarMap, rateResetDays, isSofr, adjustParam, dateList);
        logger.info("CfmRateAdjustHelper:confirmDateMap:\n" + SerializationUtils.toJsonString(confirmDateMap));
        for (Map.Entry<Date, Date> entry : confirmDateMap.entrySet()) {
            Date effectDate = entry.getKey();
            Date confirmDate = entry.getValue();
            BigDecimal confirmCurrRate = getEffectYearRate(rateTreeDatas, confirmDate, rateFloat);

            // 如果是无期债券，要比对最高和最低利率，重置利率不超过浮动利率的最高利率；不低于浮动利率的最低利率
            if (perpetualBond) {
                confirmCurrRate = getConfirmRateForPerptal(loanBill, effectDate, confirmCurrRate);
            }
            rateAdjustBeanList.add(new RateAdjustBean(effectDate, confirmDate, confirmCurrRate));
        }
    }

    /**
     * Reset days come from the first source that applies. The loan's rateresetdays is used when
     * set. For SOFR loans where it is empty, the working-day count between rateadjustdate and
     * startintdate is computed from the contract's work calendars. For other loans where it is
     * empty, the product's rateresetdays is used. A SOFR loan lacking either date keeps the loan
     * value.
     */
    private static int getRateResetDiffDays(DynamicObject loanbill,boolean isSofr) {
        int rateResetDays = loanbill.getInt("rateresetdays");
        logger.info("loanbill:rateResetDays:{}",rateResetDays);
        DynamicObject productFactory = loanbill.getDynamicObject("productfactory");
        // 如果【重置调整天数】没有维护，取产品【重置调整天数】的值；
        // 如果是sofr利率，并且重置调整天数为空，则按实际工作日计算。
        if (isSofr && EmptyUtil.isEmpty(rateResetDays)) {
            logger.info("CfmRateAdjustHelper: isSofr");
            Date actStartIntDate = loanbill.getDate("startintdate");
            Date rateAdjustDate = loanbill.getDate("rateadjustdate");
            if (EmptyUtil.isNoEmpty(rateAdjustDate) && EmptyUtil.isNoEmpty(actStartIntDate)) {
                logger.info("CfmRateAdjustHelper: work_Difffdays");
                DynamicObject contractBillF7 = loanbill.getDynamicObject("loancontractbill");
                DynamicObjectCollection workCalendar = contractBillF7.getDynamicObjectCollection("workcalendar");
                Long[] wcIds = workCalendar.stream().map(w -> w.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList()).toArray(new Long[1]);
                rateResetDays = CfmBillCommonHelper.getWorkDayCount(wcIds, rateAdjustDate, actStartIntDate);
                logger.info("CfmRateAdjustHelper:sofr:diffDays" + rateResetDays);
            }
        } else if (EmptyUtil.isEmpty(rateResetDays) && EmptyUtil.isNoEmpty(productFactory)) {
            rateResetDays = productFactory.getInt("rateresetdays");
            logger.info("CfmRateAdjustHelper:ProductFactoryProp.RATERESETDAYS:diffDays" + rateResetDays);
        }
        logger.info("result:rateResetDays:{}",rateResetDays);
        return rateResetDays;
    }

    /**
     * Used by the after-interest path. Each reset date's confirm date lies rateresetdays working
     * days earlier when days are positive and a calendar exists; otherwise it is that many
     * calendar days earlier. Keys are reset dates, so the TreeMap iterates in date order.
     */
    private static TreeMap<Date, Date> getConfirmDate(Map<Date, Boolean> workCalendarMap, int rateResetDays, List<Date> dateList) {
        TreeMap<Date, Date> comfirmDateMap = new TreeMap<>();
        for (Date beginDate : dateList) {
            Date confirmDate;
            if (rateResetDays > 0 && EmptyUtil.isNoEmpty(workCalendarMap) && workCalendarMap.size() > 0) {
                confirmDate = getConfirmDateByRateRestDays(workCalendarMap, rateResetDays, beginDate);
            } else {
                confirmDate = DateUtils.getLastDay(beginDate, rateResetDays);
            }
            comfirmDateMap.put(beginDate, confirmDate);
        }
        return comfirmDateMap;
    }

    /**
     * Used by the cycle path. When adjustment is disabled, the confirm date is a plain calendar
     * step back. SOFR loans with positive days step back over working days. All others step back
     * calendar days and then move onto a working day using the configured adjust method through
     * TermHelper.callAdjustSettleDate.
     */
    private static TreeMap<Date, Date> getConfirmDate(Map<Date, Boolean> workCalendarMap, int rateResetDays, boolean isSofr, WorkCalendarAdjustParam adjustParam, List<Date> dateList) {
        TreeMap<Date, Date> comfirmDateMap = new TreeMap<>();
        for (Date beginDate : dateList) {
            // 不可调整时，确认日直接向前推重置天数
            if (!adjustParam.isCanAdjust()) {
                comfirmDateMap.put(beginDate, DateUtils.getLastDay(beginDate, rateResetDays));
                continue;
            }
            Date confirmDate;
            if (isSofr && rateResetDays > 0) {
                confirmDate = getConfirmDateByRateRestDays(workCalendarMap, rateResetDays,beginDate);

            } else {
                if (!adjustParam.isCanAdjust()) {
                    comfirmDateMap.put(beginDate, DateUtils.getLastDay(beginDate, rateResetDays));
                    continue;
                }
                confirmDate = DateUtils.getLastDay(beginDate, rateResetDays);
                confirmDate = TermHelper.callAdjustSettleDate(workCalendarMap, confirmDate, confirmDate, adjustParam.getAdjustMethod()).get(confirmDate);
            }
            comfirmDateMap.put(beginDate, confirmDate);
        }
        return comfirmDateMap;
    }

    /**
     * Loads the date-type map for the given work calendars. The window is padded 30 days before
     * beginDate and after endDate, so confirm dates stepped back from the segment start and dates
     * rolled past the segment end can still be looked up.
     */
    public static Map<Date, Boolean> getWorkCalendarMap(DynamicObjectCollection workCalendars, Date beginDate, Date endDate) {
        Long[] wcIds = null;
        if (EmptyUtil.isNoEmpty(workCalendars)) {
            wcIds = workCalendars.stream().map(w -> w.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList()).toArray(new Long[1]);
        }
        return WorkCalendarHelper.getDateTypeMap(wcIds, DateUtils.getLastDay(beginDate, 30), DateUtils.getNextDay(endDate, 30));
    }

    
    /**
     * Applies perpetual-bond rules to a reset rate. If there is no rate history, or the effect
     * date precedes the earliest history date, the reset condition's plus point for that exact
     * date is added before clamping. From the first history date onwards, the rate is only clamped
     * to ratefloor and rateceil. Duplicate effectdate_er values make Collectors.toMap throw
     * IllegalStateException.
     */
    private static BigDecimal getConfirmRateForPerptal(DynamicObject loanBill, Date effectDate, BigDecimal confirmCurrRate) {
    	DynamicObjectCollection resetEntry = loanBill.getDynamicObjectCollection("condition_entry_er");
        Map<Date, BigDecimal> plusPointMap = resetEntry.stream().collect(Collectors.toMap(r -> r.getDate("effectdate_er"), r -> r.getBigDecimal("pluspoint_er")));
        DynamicObjectCollection rateAdjustEntry = loanBill.getDynamicObjectCollection("ratehistory_entry");
        Date firstAdjustDay = rateAdjustEntry.stream().map(r -> r.getDate("rh_effectdate")).min(Date::compareTo).orElse(null);

        if (EmptyUtil.isEmpty(firstAdjustDay)) {
            confirmCurrRate = compareAndGetRate(plusPointMap, effectDate, loanBill, confirmCurrRate);
        } else {
            if (effectDate.compareTo(firstAdjustDay) < 0) {
                confirmCurrRate = compareAndGetRate(plusPointMap, effectDate, loanBill, confirmCurrRate);
            } else {
                // 比对最高和最低利率，重置利率不超过浮动利率的最高利率；不低于浮动利率的最低利率
                confirmCurrRate = getRateAfterCompare(loanBill, confirmCurrRate);
            }
        }
        return confirmCurrRate;
    }
    /**
     * Generates reset dates from beginDate through endDate inclusive, sorted and without
     * duplicates. Begin after end yields an empty list; an unknown cycle type or empty cycle value
     * yields only beginDate. D and W step by days or weeks, for example D with cycle 10 from 1 Jan
     * to 25 Jan gives 1, 11 and 21 Jan. M, S, H and Y step by 1, 3, 6 or 12 months per unit.
     */
    private static List<Date> getCycleDateList(Date beginDate, Date endDate, String rateAdjustCycleType, int rateAdjustCycle,WorkCalendarAdjustParam adjustParam, Map<Date, Boolean> workCalendarMap) {
        if(beginDate.after(endDate)){
            return Collections.emptyList();
        }
        RateAdjustCycleTypeEnum cycleTypeEnum = RateAdjustCycleTypeEnum.getByValue(rateAdjustCycleType);
        // 如果利率调整周期为空时，则只返回开始日期
        if (cycleTypeEnum == null || EmptyUtil.isEmpty(rateAdjustCycle)) {
            return new ArrayList<>(Collections.singletonList(beginDate));
        }

        Set<Date> cycleDateSet = new TreeSet<>(Date::compareTo);

        LocalDate localBeginDate = DateUtils.date2LocalDate(beginDate);
        LocalDate localEndDate = DateUtils.date2LocalDate(endDate);
        rateAdjustCycle = rateAdjustCycle == 0 ? 1 : rateAdjustCycle;
        switch (cycleTypeEnum) {
            case D:
                while (localBeginDate.compareTo(localEndDate) <= 0) {
                	// The helper stores the working-day-adjusted date but returns the date to step
                	// from. Stepping continues from the adjusted date only under FixCycle with a
                	// non-forward method; otherwise it continues from the unadjusted date, so one
                	// holiday shift does not carry into later dates.
                	localBeginDate = getCycleDateByAdjustWorkCalendar(adjustParam, cycleDateSet, localBeginDate, workCalendarMap);
                    localBeginDate = localBeginDate.plusDays(rateAdjustCycle);
                }
                break;
            case W:
                while (localBeginDate.compareTo(localEndDate) <= 0) {
                	localBeginDate = getCycleDateByAdjustWorkCalendar(adjustParam, cycleDateSet, localBeginDate, workCalendarMap);
                    localBeginDate = localBeginDate.plusWeeks(rateAdjustCycle);
                }
                break;
            case M:
                cycleDateSet = getCycleDateByMonth(adjustParam, workCalendarMap, localBeginDate, localEndDate, rateAdjustCycle, 1);
                break;
            case S:
                cycleDateSet = getCycleDateByMonth(adjustParam, workCalendarMap, localBeginDate, localEndDate, rateAdjustCycle, 3);
                break;
            case H:
                cycleDateSet = getCycleDateByMonth(adjustParam, workCalendarMap, localBeginDate, localEndDate, rateAdjustCycle, 6);
                break;
            case Y:
                cycleDateSet = getCycleDateByMonth(adjustParam, workCalendarMap, localBeginDate, localEndDate, rateAdjustCycle, 12);
                break;
            default:
                cycleDateSet = Collections.singleton(beginDate);
                break;
        }
        return new ArrayList<>(cycleDateSet);
    }

    /**
     * Keeps the anchor day of month across steps and clamps it to each month's length. For
     * example, 31 Jan monthly gives 29 Feb in a leap year, then 31 Mar, because day stays 31 and
     * min(31, 31) restores it. Under FixCycle the anchor becomes the adjusted date's day. A
     * month-end adjusted date sets day 31, so 30 Apr leads to 31 May.
     */
    private static Set<Date> getCycleDateByMonth(WorkCalendarAdjustParam adjustParam, Map<Date, Boolean> workCalendarMap, LocalDate localBeginDate, LocalDate localEndDate, int rateAdjustCycle, int months) {
        Set<Date> cycleDateSet = new TreeSet<>(Date::compareTo);
        int day = localBeginDate.getDayOfMonth();
        while (localBeginDate.compareTo(localEndDate) <= 0) {
        	localBeginDate = getCycleDateByAdjustWorkCalendar(adjustParam, cycleDateSet, localBeginDate, workCalendarMap);
            if (adjustParam != null && adjustParam.getRateCycleWay() == RateCycleWayEnum.FixCycle) {
                day = localBeginDate.getDayOfMonth();
                if (localBeginDate.getDayOfMonth() == localBeginDate.lengthOfMonth()) {
                    day = 31;
                }
            }
            localBeginDate = localBeginDate.plusMonths((long)months * rateAdjustCycle);
            localBeginDate = localBeginDate.withDayOfMonth(Math.min(localBeginDate.lengthOfMonth(), day));
        }
        return cycleDateSet;
    }

    /**
     * Adds the reset date to the set, moved onto a working day by TermHelper.callAdjustSettleDate
     * when adjustParam allows adjustment. Returns the date to step from: the adjusted date for
     * FixCycle with a non-forward method, otherwise the original date.
     */
    private static LocalDate getCycleDateByAdjustWorkCalendar(WorkCalendarAdjustParam adjustParam,
            Set<Date> cycleDateSet, LocalDate localBeginDate, Map<Date, Boolean> workCalendarMap) {
        Date bizDate = DateUtils.localDate2Date(localBeginDate);
        if (adjustParam != null && adjustParam.isCanAdjust()) {
            AdjustMethodEnum adjustMethod = adjustParam.getAdjustMethod();
            Map<Date, Date> adjustDateMap = TermHelper.callAdjustSettleDate(workCalendarMap, bizDate, bizDate, adjustMethod);
            bizDate = adjustDateMap.get(bizDate);
            if (adjustParam.getRateCycleWay() == RateCycleWayEnum.FixCycle && adjustMethod != AdjustMethodEnum.ad_forward) {
                localBeginDate = DateUtils.date2LocalDate(bizDate);
            }
        }
        cycleDateSet.add(bizDate);
        return localBeginDate;
    }

    /**
     * Adds a row on each date strictly inside the segment where the published reference rate
     * differs from the previous one. tempRate starts as the first row's rate minus the float,
     * which is the reference rate at the start. For example, start 3.00 with float 0.50 gives 3.50
     * at the start; published 3.00, 3.10, 3.10 and 2.95 then add rows of 3.60 on the 3.10 date and
     * 3.45 on the 2.95 date.
     */
    private static void dealRowAdjustRateByDeadline(List<RateAdjustBean> rateAdjustBeanList, FloatRateCalBean floatRateSegBean, Date beginConfirmDate, Date endConfirmDate, BigDecimal rateFloat) {
        logger.info("floatRateSegBean.getRefrateNum()  ..." + floatRateSegBean.getRefrateNum() + beginConfirmDate + endConfirmDate);
        Map<Date, BigDecimal> rateDatas = MarketDataServiceHelper.referRate(floatRateSegBean.getRefrateNum(), beginConfirmDate, endConfirmDate);
        logger.info("rateDatas  ..." + rateDatas);
        // 判断利率是够存在
        volidRateIsExit(rateDatas);
        Map<Date, BigDecimal> deadLineRates = new TreeMap<>(Date::compareTo);
        for (Map.Entry<Date, BigDecimal> entry : rateDatas.entrySet()) {
            Date key = entry.getKey();
            if (key.compareTo(beginConfirmDate) > 0 && key.compareTo(endConfirmDate) < 0) {
                deadLineRates.put(key, entry.getValue());
            }
        }
        if (EmptyUtil.isEmpty(deadLineRates)) {
            return;
        }
        // Index 0 is the start row that dealNewRowAdjustRate adds just before this call on a fresh
        // list.
        BigDecimal tempRate = rateAdjustBeanList.get(0).getYearRate().subtract(rateFloat);
        for (Map.Entry<Date, BigDecimal> entry : deadLineRates.entrySet()) {
            if (entry.getValue().compareTo(tempRate) != 0) {
                tempRate = entry.getValue();
                Date confirmDate = entry.getKey();
                definListAdd(rateAdjustBeanList, new RateAdjustBean(confirmDate, confirmDate,
                        tempRate.add(rateFloat)));
            }
        }
    }

    /**
     * Adds a bean, first removing any bean whose effect date compares equal to it, so the latest
     * addition for a date wins. For example, adding 1 Jul 3.6 to a list holding 1 Jul 3.5 leaves
     * only 3.6.
     */
    private static void definListAdd(List<RateAdjustBean> rateAdjustBeanList, RateAdjustBean needAddObj) {
        if(EmptyUtil.isNoEmpty(rateAdjustBeanList)) {
            List<RateAdjustBean> theSameRateAdjusts = rateAdjustBeanList.stream()
                    .filter(o -> o.getEffectDate().compareTo(needAddObj.getEffectDate()) == 0).collect(Collectors.toList());
            if(EmptyUtil.isNoEmpty(theSameRateAdjusts)) {
                rateAdjustBeanList.removeAll(theSameRateAdjusts);
            }
        }
        rateAdjustBeanList.add(needAddObj);
    }

    /**
     * The bond variant of definListAdd. The first bean always goes into an empty list. Later beans
     * effective before the segment's startDate are ignored, so an earlier segment's rows are not
     * overwritten by dates outside the current segment. Beans on or after it replace any bean with
     * the same date.
     */
    private static void definListAdd4Bond(List<RateAdjustBean> rateAdjustBeanList, RateAdjustBean needAddObj,Date startDate) {
        if(EmptyUtil.isNoEmpty(rateAdjustBeanList)) {
            // 生效日早于本段开始日期的不处理
            if(startDate.compareTo(needAddObj.getEffectDate())<=0){
                List<RateAdjustBean> theSameRateAdjusts = rateAdjustBeanList.stream()
                        .filter(o -> o.getEffectDate().compareTo(needAddObj.getEffectDate()) == 0).collect(Collectors.toList());
                if(EmptyUtil.isNoEmpty(theSameRateAdjusts)) {
                    rateAdjustBeanList.removeAll(theSameRateAdjusts);
                }
                rateAdjustBeanList.add(needAddObj);
            }

        }else {
            rateAdjustBeanList.add(needAddObj);
        }
    }

    /**
     * 获取放款日的基准利率加浮动点，放款日无利率时返回0
     *
     * @param loanBill
     */
    public static BigDecimal getLoanDateYearRate(DynamicObject loanBill, Date loanDate) {

        DynamicObject refindex = loanBill.getDynamicObject("referencerate");
        if (EmptyUtil.isNoEmpty(refindex) && EmptyUtil.isNoEmpty(loanDate)) {
            // Queries a one-day window and uses the first value found. The float is scaled to 6
            // decimals here, whereas the change-bill pricing above uses 10. An absent reference
            // rate, an empty loan date or no published rate gives zero.
            Map<Date, BigDecimal> rateDatas = MarketDataServiceHelper.referRate(refindex.getString("number"),
                    loanDate, loanDate);
            // 判断利率是否存在，如果为空，返回零
            if (EmptyUtil.isEmpty(rateDatas) || rateDatas.size() == 0) {
                return BigDecimal.ZERO;
            }
            String rateSign = loanBill.getString("ratesign");
            BigDecimal rateFloatPoint = loanBill.getBigDecimal("ratefloatpoint");
            // 因为费率是以%为单位，计算时需要专程小数
            BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
            if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
                rateFloat = rateFloat.negate();
            }
            return rateDatas.values().stream().findFirst().get().add(rateFloat);
        }
        return BigDecimal.ZERO;
    }

    /**
     * Only bills loaded from the database qualify. After that, the operation is allowed exactly
     * when validCanRateAdjustOp returns no messages.
     */
    public static boolean isCanRateAdjustOp(DynamicObject loanBillDo) {
        // 判断放款单是否存在
        if (!loanBillDo.getDataEntityState().getFromDatabase()) {
            return false;
        }
        // 校验放款单状态、指标数据源、结算中心、（是否浮动利率、是否手动调整）、（提款类型是否为结息）
        List<String> errorList = validCanRateAdjustOp(loanBillDo);
        if (CollectionUtils.isEmpty(errorList) && errorList.size() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns error messages from the data-source-specific resource. A settlement-center creditor
     * outside the ifm data source, and the closeout draw type, each return a single message
     * immediately. Otherwise messages accumulate: one when the loan is not floating or its style
     * is none of hand, cycle or after-interest, plus one per downstream interest or pre-interest
     * bill type already past the SAVE status.
     */
    public static List<String> validCanRateAdjustOp(DynamicObject loanBillDo) {
        // 校验指标 数据来源、结算中心
        String dataSource = loanBillDo.getString("datasource");
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
        if (CreditorTypeEnum.SETTLECENTER.getValue().equals(loanBillDo.getString("creditortype"))
                && !DataSourceEnum.isIfm(dataSource)) {
            return Collections.singletonList(bizResource.getCreditorAdjustVolidError());
        }

        // 校验提款类型是否为结清
        if (DrawTypeEnum.CLOSEOUT.getValue().equals(loanBillDo.getString("drawtype"))) {
            return Collections.singletonList(bizResource.getAdjustOpVolidError());
        }

        List<String> errorMsg = new ArrayList<>(16);
        if (!InterestTypeEnum.FLOAT.getValue().equals(loanBillDo.getString("interesttype"))
                || (!RateAdjustStyleEnum.isHand(loanBillDo.getString("rateadjuststyle"))
                && !RateAdjustStyleEnum.isCycle(loanBillDo.getString("rateadjuststyle"))
                && !RateAdjustStyleEnum.isAfterint(loanBillDo.getString("rateadjuststyle")))) {
            errorMsg.add(bizResource.getAdjustVolidError());
        }

        // 校验是否被后续单据所使用
        Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills("cfm_loanbill", new Long[]{loanBillDo.getLong("id")});
        if(!EmptyUtil.isEmpty(targetBills) && targetBills.size() > 0){
            errorMsg.addAll(dealTagetBill(targetBills,"cfm_interestbill"));
            errorMsg.addAll(dealTagetBill(targetBills,"cfm_preinterestbill"));
        }
        return errorMsg;
    }
    /**
     * Collects the tracked ids of one entity, matching the key case-insensitively, then reads
     * their status and data source from cfm_interestbill. If any is not in SAVE status, one
     * message is returned. It names the interest bill, the receipt bill for the INVEST data source
     * of the first row, or the pre-interest bill.
     */
    private static List<String> dealTagetBill(Map<String, HashSet<Long>> targetBills,String entityCode){
        List<Long> interestIds = targetBills.entrySet().stream()
                .filter(o -> entityCode.equalsIgnoreCase(o.getKey())).map(Map.Entry::getValue)
                .flatMap(Collection::stream).collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(interestIds)) {
            DynamicObjectCollection interestbillDOs = QueryServiceHelper.query("cfm_interestbill",
                    String.join(",", "billstatus", "datasource"),
                    new QFilter[]{new QFilter("id", "in", interestIds)});
            long count = interestbillDOs.stream()
                    .filter(o -> !BillStatusEnum.SAVE.getValue().equalsIgnoreCase(o.getString("billstatus"))).count();
            if (count > 0L) {
                String entityName = ResManager.loadKDString("利息单","CfmRateAdjustHelper_4", "tmc-cfm-common",  new Object[0]) ;
                String dataSource = interestbillDOs.get(0).getString("datasource");
                if (DataSourceEnum.INVEST.getValue().equals(dataSource)) {
                    entityName = ResManager.loadKDString("收息单","CfmRateAdjustHelper_7", "tmc-cfm-common",  new Object[0]);
                }
                if ("cfm_preinterestbill".equalsIgnoreCase(entityCode)) {
                    entityName = ResManager.loadKDString("利息预提单","CfmRateAdjustHelper_5", "tmc-cfm-common",  new Object[0]);
                }
                return Collections.singletonList(String
                        .format(ResManager.loadKDString("该利率重置记录已被%s使用，不能进行利率重置操作。","CfmRateAdjustHelper_23", "tmc-cfm-common",  new Object[0]), entityName));

            }
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * 根据利率重置日期，获取利率重置日期前对应的基准利率的年利率; 如果利率重置日期不存在，则返回0；
     *
     * @param refRates
     * @param effectRate
     * @param rateFloatPoint
     * @return
     */
    private static BigDecimal getEffectYearRate(TreeMap<Date, BigDecimal> refRates, Date effectRate, BigDecimal rateFloatPoint) {
        // floorEntry returns the latest published rate on or before the confirm date. With rates
        // on 1 Mar and 4 Mar, a 3 Mar confirm date uses the 1 Mar value. When nothing is published
        // on or before that date, zero is returned instead of the float.
        Map.Entry<Date, BigDecimal> entry = refRates.floorEntry(effectRate);
        return entry != null ? entry.getValue().add(rateFloatPoint) : BigDecimal.ZERO;
    }

    // ----------------------------------------利率重置（List）----------------------------------------


    /**
     * 按费率重置列表重新生成重置条件录入数据
     *
     * @param loanBill
     */
    public static void autoFillResetConditionEntry(DynamicObject loanBill) {

        DynamicObjectCollection resetConEntry = loanBill.getDynamicObjectCollection("condition_entry_er");
        DynamicObjectCollection rateAdjustEntry = loanBill.getDynamicObjectCollection("rateadjust_entry");
        // Clearing discards any plus points entered earlier; the rebuilt rows carry only the
        // effect dates from rateadjust_entry. An agreed-rate loan with no rate rows still gets one
        // default row.
        resetConEntry.clear();
        int seq = 1;
        for (DynamicObject row : rateAdjustEntry) {
            DynamicObject rateAdjustEntryDo = resetConEntry.addNew();
            rateAdjustEntryDo.set("seq", seq++);
            rateAdjustEntryDo.set("effectdate_er", row.getDate("ra_effectdate"));
        }

        // 利率方式为议定利率，如果费率重置列表为空则需要塞入一条默认数据
        if (StringUtils.equals(InterestTypeEnum.AGREE.getValue(), loanBill.getString("interesttype"))
                && EmptyUtil.isEmpty(rateAdjustEntry)) {
            buildOneRow(loanBill, resetConEntry);
        }
    }

    /**
     * Adds a single row with seq 1 dated at the earlier of startintdate and bizdate. It expects
     * the collection to be empty, as it is after the clear in autoFillResetConditionEntry.
     */
    public static void buildOneRow(DynamicObject loanBill, DynamicObjectCollection resetConEntry) {
        Date bizDate = loanBill.getDate("bizdate");
        Date startIntDate = loanBill.getDate("startintdate");
        // 重置日期比较：取提款日期和首次计息日期的小者
        startIntDate = startIntDate.before(bizDate) ? startIntDate : bizDate;
        DynamicObject rateAdjustEntryDo = resetConEntry.addNew();
        rateAdjustEntryDo.set("seq", 1);
        rateAdjustEntryDo.set("effectdate_er", startIntDate);
    }
    
    /**
     * 按照利率跳档周期批量增行
     *
     * @param model
     * @return
     */
    public static List<Date> getDateRange(IDataModel model) {
        // 起息日（如果提款日期早于起息日，则采用提款日期）
        Date startDate = (Date) model.getValue("startintdate");
        // 提款日
        Date loanDate = (Date) model.getValue("bizdate");
        // 取算较小的日期
        if (EmptyUtil.isNoEmpty(loanDate) && loanDate.before(startDate)) {
            startDate = loanDate;
        }
        // 贷款到期日
        Date endDate = (Date) model.getValue("expiredate");
        // Without an expiry date the range runs to DateUtils.getCommonMaxDate, so generation stops
        // only at that bound.
        if (EmptyUtil.isEmpty(endDate)) {
            endDate = DateUtils.getCommonMaxDate();
        }

        // 跳档周期逻辑
        String cycleType = (String) model.getValue("ratejumpcyclekey");
        Integer cycleVal = (Integer) model.getValue("ratejumpcycleval");
        // Passes null adjust parameters, so jump dates are plain calendar dates with no
        // working-day shift. The start is the earlier of startintdate and bizdate.
        return getCycleDateList(startDate, endDate, cycleType, cycleVal, null, null);
    }

    /**
     * 构建费率重置列表数据
     *
     * @param model
     * @param list
     * @return
     */
    public static List<Map<String, Object>> buildEntryFields(IDataModel model, List<Date> list) {
        List<Map<String, Object>> fieldList = new ArrayList<>(list.size());
        // Plus point for period i is ratejumpperpoint × i, so with a step of 10 the periods get 0,
        // 10, 20 and so on. From period 1 onwards it is capped at (rateceil − loanrate) ×
        // Constants.ONE_HUNDRED and then raised to at least (ratefloor − loanrate) ×
        // Constants.ONE_HUNDRED. Because the floor is applied last, it wins if the two bounds
        // cross.
        BigDecimal dif = (BigDecimal) model.getValue("ratejumpperpoint");
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> fieldMap = new HashMap<>(2);
            Date effectDate = list.get(i);
            fieldMap.put("effectdate_er", effectDate);
            // 重置利率加点默认是差距 * （i）（i 表示周期程度）
            BigDecimal plusPoint = dif.multiply(BigDecimal.valueOf(i));
            // 第0期不用处理加点
            if (i > 0) {
                // 重置利率不超过利率上限，利率上限 = 利率上限 - 贷款利率, 以最小为准
                BigDecimal rateCeil = (BigDecimal) model.getValue("rateceil");
                BigDecimal loanRate = (BigDecimal) model.getValue("loanrate");
                if (!EmptyUtil.isAnyoneEmpty(rateCeil, loanRate)) {
                    BigDecimal tempVal = rateCeil.subtract(loanRate).multiply(Constants.ONE_HUNDRED);
                    plusPoint = plusPoint.compareTo(tempVal) <= 0 ? plusPoint : tempVal;
                }

                // 重置利率不低于利率下限，利率下限 = 利率下限 - 贷款利率, 以最大为准
                BigDecimal rateFloor = (BigDecimal) model.getValue("ratefloor");
                if (!EmptyUtil.isAnyoneEmpty(rateFloor, loanRate)) {
                    BigDecimal tempVal = rateFloor.subtract(loanRate).multiply(Constants.ONE_HUNDRED);
                    plusPoint = plusPoint.compareTo(tempVal) >= 0 ? plusPoint : tempVal;
                }
            }

            fieldMap.put("pluspoint_er", plusPoint);
            fieldList.add(fieldMap);

        }
        return fieldList;
    }

    /**
     * Expands perpetual-bond reset conditions into rows. The first row is the start date with
     * preAdjustRate, or loanrate, clamped. Then each reset date in ascending order adds base +
     * plus point / Constants.ONE_HUNDRED, clamped. The loop stops at firstAdjustDay, because real
     * adjust bills price from there on. A reset row on the start date replaces the first row
     * through definListAdd.
     */
    private static void buildRateAdjustEntry(List<RateAdjustBean> rateAdjustBeanList, DynamicObject loanbill, Date actStartDate, Date firstAdjustDay, BigDecimal preAdjustRate) {
        // 第一行的数据为 1： 起息日 - 贷款利率 ；第二行为 利率调整 为空的数据，就是利率重置的日期
        DynamicObjectCollection resetEntry = loanbill.getDynamicObjectCollection("condition_entry_er");
        BigDecimal rate = preAdjustRate != null ? preAdjustRate : loanbill.getBigDecimal("loanrate");
        BigDecimal comparedRate = getRateAfterCompare(loanbill, rate);
        definListAdd(rateAdjustBeanList, new RateAdjustBean(actStartDate, actStartDate, comparedRate));

        // 存在重置利率时 ：起息日 - 第一次调整的时候（保持）：对这样的数据做处理
        // 1. 如果存在重置历史，要限制在该重置日期之前（不包含重置日期）
        Map<Date, BigDecimal> resetMap = resetEntry.stream()
                .collect(Collectors.toMap(r -> r.getDate("effectdate_er"), r -> r.getBigDecimal("pluspoint_er")));
        Set<Date> resetSet  = resetMap.keySet();
        // 费率重置列表的顺序有可能被改变，需要进行时间排序
        TreeSet<Date> newSet =  new TreeSet<Date>(Date::compareTo);
        newSet.addAll(resetSet);
        for (Iterator<Date> ite = newSet.iterator(); ite.hasNext(); ) {
            Date effectDate = ite.next();
            if (EmptyUtil.isNoEmpty(firstAdjustDay) && effectDate.compareTo(firstAdjustDay) >= 0) {
                break;
            }
            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, matching the RoundingMode.HALF_UP used
            // elsewhere, at 10 decimals.
            BigDecimal plusPoint = resetMap.getOrDefault(effectDate, BigDecimal.ZERO).divide(Constants.ONE_HUNDRED, 10, 4);
            BigDecimal yearRate  = preAdjustRate != null ? preAdjustRate : loanbill.getBigDecimal("loanrate");
            BigDecimal finalRate = getRateAfterCompare(loanbill, yearRate.add(plusPoint));
            definListAdd(rateAdjustBeanList, new RateAdjustBean(effectDate, effectDate, finalRate));
        }


    }

    /**
     * Counts the audited bond loan bills under the given contract whose issetpluspoint flag is
     * set.
     */
    public static long getLoanBondBillNum(long selectedId) {
        QFilter contractFilter = new QFilter("loancontractbill", "=", selectedId);
        contractFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        DynamicObjectCollection loanBillCols = QueryServiceHelper.query("cfm_loanbill_bond",
                "issetpluspoint", contractFilter.toArray());
        return loanBillCols.stream().filter(r -> r.getBoolean("issetpluspoint")).count();

    }

    /**
     * Only entities named cfm_loanbill_bond can be perpetual. A bond with no finproduct counts as
     * not perpetual.
     */
    public static boolean isPerpetualBond(DynamicObject loanbill) {
        boolean isPerpetual = false;
        if (!StringUtils.equals("cfm_loanbill_bond", loanbill.getDynamicObjectType().getName())) {
            return isPerpetual;
        }
        Optional<Boolean> perpetualbondOpt = Optional.ofNullable(loanbill.getDynamicObject("finproduct"))
                .map(r -> r.getBoolean("perpetualbond"));
        if (perpetualbondOpt.isPresent()) {
            isPerpetual = perpetualbondOpt.get();
        }
        return isPerpetual;
    }

    /**
     * Adds the plus point registered for exactly this effect date, or zero when none exists,
     * scaled by Constants.ONE_HUNDRED at 10 decimals, then clamps the result to ratefloor and
     * rateceil.
     */
    public static BigDecimal compareAndGetRate(Map<Date, BigDecimal> plusPointMap, Date effectDate, DynamicObject loanBill, BigDecimal confirmCurrRate) {
        BigDecimal addRate = plusPointMap.getOrDefault(effectDate, BigDecimal.ZERO).divide(Constants.ONE_HUNDRED, 10, 4);
        confirmCurrRate = confirmCurrRate.add(addRate);
        return getRateAfterCompare(loanBill, confirmCurrRate);
    }

    /**
     * The floor is applied first and the ceiling second, so if a floor exceeds the ceiling the
     * ceiling wins. With floor 3.0 and ceiling 5.0, 2.5 becomes 3.0, 5.6 becomes 5.0 and 4.2
     * stays. A bound that EmptyUtil treats as empty is skipped.
     */
    public static BigDecimal getRateAfterCompare(DynamicObject loanBill, BigDecimal confirmCurrRate) {
        BigDecimal rateFloor = loanBill.getBigDecimal("ratefloor");
        if (EmptyUtil.isNoEmpty(rateFloor)) {
            confirmCurrRate = confirmCurrRate.compareTo(rateFloor) >= 0 ? confirmCurrRate : rateFloor;
        }
        BigDecimal rateCeil = loanBill.getBigDecimal("rateceil");
        if (EmptyUtil.isNoEmpty(rateCeil)) {
            confirmCurrRate = confirmCurrRate.compareTo(rateCeil) <= 0 ? confirmCurrRate : rateCeil;
        }
        return confirmCurrRate;
    }


    public static void reInsertResetConditionEntry(DynamicObject loanBill) {

        // Same rebuild as autoFillResetConditionEntry but without the agreed-rate default row. It
        // then saves the whole loan bill at once.
        DynamicObjectCollection resetConEntry = loanBill.getDynamicObjectCollection("condition_entry_er");
        DynamicObjectCollection rateAdjustEntry = loanBill.getDynamicObjectCollection("rateadjust_entry");
        resetConEntry.clear();
        int seq = 1;
        for (DynamicObject row : rateAdjustEntry) {
            DynamicObject rateAdjustEntryDo = resetConEntry.addNew();
            rateAdjustEntryDo.set("seq", seq++);
            rateAdjustEntryDo.set("effectdate_er", row.getDate("ra_effectdate"));
        }

        SaveServiceHelper.save(new DynamicObject[]{loanBill});
    }

    /**
     * Steps back one day at a time and counts only days that TermHelper.isWorkDay accepts. With
     * weekends non-working, a Monday with 2 reset days goes back past Sunday and Saturday,
     * counting Friday and then Thursday, so it returns Thursday. Zero or negative days return the
     * date unchanged.
     */
    public static Date getConfirmDateByRateRestDays(Map<Date, Boolean> workCalendarMap,int rateResetDays, Date confirmDate) {
        int resetDays = rateResetDays;
        while (resetDays > 0) {
            confirmDate = DateUtils.getLastDay(confirmDate, 1);
            if (TermHelper.isWorkDay(workCalendarMap, confirmDate)) {
                resetDays--;
            }
        }
        return confirmDate;
    }

    /**
     * Returns null when the loan has no rate history; callers check for null. Otherwise it selects
     * bills with billstatus "C" whose numbers appear in the history, whose entry draws this loan
     * with lisadjust set, and whose entry takes effect on or after startintdate. A change bill
     * further requires the header adjusteffectdate on or after its effect date. The descending
     * sort makes the last element the earliest adjustment, which several callers rely on.
     */
    private static DynamicObjectCollection getRateAdjNoBills(DynamicObject loanbill,DynamicObject rateAdjustBill) {
        DynamicObjectCollection rateHistorys = loanbill.getDynamicObjectCollection("ratehistory_entry");
        if(EmptyUtil.isNoEmpty(rateHistorys)){
            List<String> rateAdjNos = rateHistorys.stream().map(o -> o.getString("rh_rateadjno")).collect(Collectors.toList());
            QFilter filter = new QFilter("billstatus", "=", "C")
                    .and(new QFilter("billno","in",rateAdjNos)).and(new QFilter("entry.ldrawbill.id", "=", loanbill.getLong("id"))
                            .and(new QFilter("entry.lisadjust","=",true)));
            Date startIntDate = loanbill.getDate("startintdate");
            filter.and( new QFilter("entry.ladjusteffectdate", ">=", startIntDate));
            if(EmptyUtil.isNoEmpty(rateAdjustBill) && rateAdjustBill != null){
                Date adjustEffectDate = rateAdjustBill.getDate("entry.ladjusteffectdate");
                filter.and( new QFilter("adjusteffectdate", ">=", adjustEffectDate));
            }
            DynamicObjectCollection rateAdjNoBills = QueryServiceHelper.query("cfm_rateadjustbill", String.join(",", rateAdjustProps),
                    new QFilter[]{filter}, "entry.ladjusteffectdate desc");
            logger.info("rateAdjNoBills:"+rateAdjNoBills.size());
            return rateAdjNoBills;
        }
        return null;
    }

    /**
     * Extension bills are only looked up when renewalexpiredate is set; otherwise null is
     * returned. The filter keeps billstatus "C" lines that extend this loan with isrenewal "1",
     * narrowed by a change bill to periods starting on or after its effect date. Results are
     * sorted by new expiry ascending, and bond loans re-run the same filter on
     * cfm_contractextend_bo with the wider column set.
     */
    private static DynamicObjectCollection getExtBills(DynamicObject loanbill,DynamicObject rateAdjustBill) {
        if(loanbill.getDate("renewalexpiredate") != null){
            QFilter filter = new QFilter("billstatus", "=", "C")
                    .and(new QFilter("loanbilllist.drawbillid", "=",loanbill.getLong("id")))
                    .and(new QFilter( "loanbilllist.isrenewal","=","1"));
            if(EmptyUtil.isNoEmpty(rateAdjustBill)) {
                Date adjustEffectDate = rateAdjustBill.getDate("entry.ladjusteffectdate");
                filter.and(new QFilter("loanbilllist.e_prevrenewalexpiredate", ">=", adjustEffectDate));
            }
            DynamicObjectCollection extBills = QueryServiceHelper.query("cfm_contractextendbill", String.join(",", contractExtProps),
                    new QFilter[]{filter}, "loanbilllist.lrenewalexpiredate asc");
            if (LoanTypeEnum.isBond(loanbill.getString("loantype"))) {
                extBills = QueryServiceHelper.query("cfm_contractextend_bo", String.join(",", contractBondExtProps),
                    new QFilter[]{filter}, "loanbilllist.lrenewalexpiredate asc");
            }
            logger.info("extBills:"+extBills.size());
            return extBills;
        }
        return null;
    }

}

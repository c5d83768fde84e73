/*
 * Static lookups and view helpers for batch interest bills, driven either by a
 * BatchIntViewInfoEnum descriptor or by raw loan type and data source strings. The lookup methods
 * turn form ids, entity ids and loan types into several results: labels, type-code filters, data
 * source values, navigation form ids, and pairs of a loan-bill entity id with an interest-bill or
 * pre-interest entity id. genIntComment reuses the label lookups to build the comment text of a
 * generated bill. The detail methods parse the JSON in an entry's intdetail_tag field, sort
 * periods by begin date, drop periods without principal and batch-write rows into the view's
 * intentry or sofrintentry grid. setSlBankEntryAmount spreads one amount over bank entries in
 * proportion to their s_loanamount, rounded to the currency's precision.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.ksql.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.BatchIntViewInfoEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.PreintTypeEnum;
import kd.tmc.cfm.common.enums.SlBankRoleEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class BatchIntBillHelper {
    public BatchIntBillHelper() {

    }

    /**
     * Returns a pair chosen by the descriptor's loan bill form id. The left side is a
     * comma-separated list of type codes such as "loan,sl", and the right side is the localized
     * label for the bill-number column. genIntComment also uses the right side as the prefix of a
     * bill comment.
     */
    public static Pair<String,String> getLoanBillViewInfo(BatchIntViewInfoEnum batchIntViewInfoEnum){
        // Default kept for any form id without a case below: an empty code list and the label with
        // key BatchIntBillHelper_0.
        Pair<String,String> loanBillViewInfo = Pair.of("",ResManager.loadKDString("提款单号","BatchIntBillHelper_0","tmc-cfm-common"));
        // The form id must not be null, because a switch on a null String throws
        // NullPointerException before any case is tried.
        switch (batchIntViewInfoEnum.getLoanBillFormId()){
            case "cfm_loanbill_b_l":
                loanBillViewInfo = Pair.of("loan,sl",ResManager.loadKDString("提款单号","BatchIntBillHelper_0", "tmc-cfm-common"));
                break;
            case "cfm_loanbill_e_l":
                loanBillViewInfo = Pair.of("entrust,ec",ResManager.loadKDString("提款单号","BatchIntBillHelper_0", "tmc-cfm-common"));
                break;
            // Shares the "entrust,ec" codes with cfm_loanbill_e_l but switches to the label with
            // key BatchIntBillHelper_1; ifm_loanbill below uses the same label with an empty code
            // list.
            case "cim_invest_loanbill":
                loanBillViewInfo = Pair.of("entrust,ec",ResManager.loadKDString("放款单号","BatchIntBillHelper_1", "tmc-cfm-common"));
                break;
            case "ifm_loanbill":
                loanBillViewInfo = Pair.of("",ResManager.loadKDString("放款单号","BatchIntBillHelper_1", "tmc-cfm-common"));
                break;
            case "cfm_loanbill_bond":
                loanBillViewInfo = Pair.of("bond",ResManager.loadKDString("发行编号","BatchIntBillHelper_2", "tmc-cfm-common"));
                break;
            case "cim_deposit":
                loanBillViewInfo = Pair.of("deposit",ResManager.loadKDString("存款单号","BatchIntBillHelper_5", "tmc-cfm-common"));
                break;
            default:break;
        }
        return loanBillViewInfo;
    }

    /**
     * Same shape as getLoanBillViewInfo, but keyed by the descriptor's contract form id. Its right
     * side becomes the comment prefix for ifm_intbill_batch_loan. Unlisted ids keep an empty code
     * list with the label key BatchIntBillHelper_3.
     */
    public static Pair<String,String> getContractViewInfo(BatchIntViewInfoEnum batchIntViewInfoEnum){
        Pair<String,String> contractViewInfo = Pair.of("",ResManager.loadKDString("合同单据编号","BatchIntBillHelper_3", "tmc-cfm-common"));
        switch (batchIntViewInfoEnum.getContractFormId()){
            case "cfm_loancontract_bl_l":
                contractViewInfo = Pair.of("loan,sl", ResManager.loadKDString("合同单据编号","BatchIntBillHelper_3", "tmc-cfm-common"));
                break;
            // Fall-through: both the ic_l contract and the invest contract map to the "entrust,ec"
            // codes.
            case "cfm_loancontract_ic_l":
            case "cim_invest_contract":
                contractViewInfo = Pair.of("entrust,ec",ResManager.loadKDString("合同单据编号","BatchIntBillHelper_3", "tmc-cfm-common"));
                break;
            case "ifm_loancontractbill":
                contractViewInfo = Pair.of("",ResManager.loadKDString("合同单据编号","BatchIntBillHelper_3", "tmc-cfm-common"));
                break;
            case "cfm_loancontract_bo":
                contractViewInfo = Pair.of("bond",ResManager.loadKDString("债券发行计划","BatchIntBillHelper_4","tmc-cfm-common"));
                break;
            default:break;
        }
        return contractViewInfo;
    }

    /**
     * Resolves a data source value from the descriptor's loan type. The CFM value is returned when
     * the descriptor is null, when its loan type does not resolve to a LoanTypeEnum, and for every
     * type without its own case. For example, BOND gives the BOND value and LINKLEND gives the
     * INVEST value.
     */
    public static String getDatasource(BatchIntViewInfoEnum batchIntViewInfoEnum){
        if (batchIntViewInfoEnum == null){
            return DataSourceEnum.CFM.getValue();
        }
        LoanTypeEnum loanTypeEnum = LoanTypeEnum.ofValue(batchIntViewInfoEnum.getLoanType());
        if (loanTypeEnum == null) {
            return DataSourceEnum.CFM.getValue();
        }
        switch (loanTypeEnum) {
            case BOND:  return DataSourceEnum.BOND.getValue();
            case IFM: return DataSourceEnum.IFM.getValue();
            case LINKLEND: return DataSourceEnum.INVEST.getValue();
            case DEPOSIT:
                // Deposits split on the entity: ifm_depositprebatch yields the IFM value and any
                // other deposit entity yields CIM. getEntityId must be non-null here, since equals
                // is called on it.
                if(batchIntViewInfoEnum.getEntityId().equals("ifm_depositprebatch")){
                    return DataSourceEnum.IFM.getValue();
                }
                return DataSourceEnum.CIM.getValue();
            default: return DataSourceEnum.CFM.getValue();
        }
    }

    /**
     * Maps the descriptor's entity id to the id of the add-new navigation form. The ifm and cfm
     * batch-loan entities share cfm_navigate_addnew, and any unlisted entity gets
     * cfm_navigate_pre_addnew. A null descriptor or entity id throws.
     */
    public static String getAddNewNavFormId(BatchIntViewInfoEnum batchIntViewInfoEnum) {
        String entityId = batchIntViewInfoEnum.getEntityId();
        switch (entityId) {
            case "ifm_intbill_batch_current": return "ifm_navigate_addnew";
            case "ifm_intbill_batch_loan":
            case "cfm_intbill_batch_loan": return "cfm_navigate_addnew";
            case "cim_depositprebatch": return "cim_pre_navigate_addnew";
            case "ifm_depositprebatch": return "ifm_depositprebatch_add";
            default: return "cfm_navigate_pre_addnew";
        }
    }

    /**
     * Six batch form ids have fixed interest bill form ids. Any other id goes through
     * BatchIntViewInfoEnum.getInfoEnumByFormId, so the caller depends on that lookup returning a
     * descriptor for the id.
     */
    public static String getIntBillFormId(String formId) {
        switch (formId) {
            case "ifm_preintbill_batch_c": return "ifm_currentintbill_p";
            case "ifm_preintbill_batch_l": return "ifm_preinterestbill";
            case "cim_depositprebatch": return "cim_depositpreint";
            case "ifm_depositprebatch": return "ifm_depositpreint";
            case "cfm_intbill_batch_loan": return "cfm_interestbill";
            case "cfm_intbill_batch_pre": return "cfm_preinterestbill";
            default: return BatchIntViewInfoEnum.getInfoEnumByFormId(formId).getIntBillFormId();
        }

    }
    /**
     * Formats a localized six-slot pattern in this order: label, bill number, bizDate as yyyyMMdd,
     * direction word, currency name, amount. For a loan type of ec with a payCurrency set, the
     * direction word becomes the receive label (key _7) and the currency name comes from
     * payCurrency instead of the loan bill.
     */
    public static String genIntComment(DynamicObject loanBill, BatchIntViewInfoEnum batchIntViewInfo, Date bizDate, BigDecimal amount, DynamicObject payCurrency) {
        String loanBillName = "";
        String billno = "";
        // Only ifm_intbill_batch_loan takes its number from the linked loancontractbill and its
        // label from the contract lookup. Every other entity uses the loan bill's own billno with
        // the loan bill label.
        if (StringUtils.equals(batchIntViewInfo.getEntityId(), "ifm_intbill_batch_loan")) {
            loanBillName = getContractViewInfo(batchIntViewInfo).getRight();
            billno = loanBill.getDynamicObject("loancontractbill").getString("number");
        } else {
            loanBillName = getLoanBillViewInfo(batchIntViewInfo).getRight();
            billno = loanBill.getString("billno");
        }
        String intDirection = ResManager.loadKDString("付息","BatchIntBillHelper_6", "tmc-cfm-common");
        if (StringUtils.equals("ec", batchIntViewInfo.getLoanType())) {
            intDirection = ResManager.loadKDString("收息","BatchIntBillHelper_7", "tmc-cfm-common");
        }
        // The loan bill's currency is read before payCurrency is checked, so loanBill must carry a
        // currency even when payCurrency replaces its name.
        String currency = loanBill.getDynamicObject("currency").getString("name");
        if (EmptyUtil.isNoEmpty(payCurrency)) {
            currency = payCurrency.getString("name");
        }
        // amount fills %6$s through BigDecimal.toString, so it prints with whatever scale the
        // caller passed in.
        return String.format(ResManager.loadKDString("%1$s%2$s，%3$s，%4$s%5$s%6$s。","BatchIntBillHelper_8", "tmc-cfm-common"),loanBillName, billno, DateUtils.formatString(bizDate, "yyyyMMdd"), intDirection, currency, amount);
    }
    /**
     * Returns a localized description of how the comment is laid out for the descriptor's loan
     * type. Operate type preint gets an empty string. Any loan type other than ec, bond or ifm
     * gets the drawdown-number layout (key _12).
     */
    public static String genCommentTemplate(BatchIntViewInfoEnum batchIntViewInfo) {
        String operateType = batchIntViewInfo.getOperateType();
        if (StringUtils.equals(operateType, "preint")){
            return "";
        }
        String loanType = batchIntViewInfo.getLoanType();
        if (StringUtils.equals(loanType, "ec")) {
            return ResManager.loadKDString("放款单号+【放款单号】+【收息日期】+收息+【贷款币种】+【实收利息】","BatchIntBillHelper_9", "tmc-cfm-common");
        } else if (StringUtils.equals(loanType, "bond")) {
            return ResManager.loadKDString("发行编号+【发行编号】+【结息日期】+付息+【发行币种】+【实付利息】","BatchIntBillHelper_10", "tmc-cfm-common");
        } else if (StringUtils.equals(loanType, "ifm")) {
            return ResManager.loadKDString("合同单据号 +【合同单据号】+【结息日期】+付息+【借款币种】+【实付利息】","BatchIntBillHelper_11", "tmc-cfm-common");
        } else {
            return ResManager.loadKDString("提款单号+【提款单号】+【付息日期】+付息+【借款币种】+【实付利息】","BatchIntBillHelper_12", "tmc-cfm-common");
        }
    }

    /**
     * Maps a data source value to a pair: a loan-bill entity id and an interest-bill entity id.
     * Values that DataSourceEnum.ofValue does not resolve fall back to the cfm pair. BOND keeps
     * cfm_interestbill as its interest entity and changes only the loan-bill side.
     */
    public static Pair<String, String> getBatchIntBotpPair(String dataSource) {
        DataSourceEnum dataSourceEnum = DataSourceEnum.ofValue(dataSource);
        if (null == dataSourceEnum) {
            return Pair.of("cfm_loanbill", "cfm_interestbill");
        }
        Pair<String, String> batchIntBotpPair;
        switch (dataSourceEnum) {
            case CFM:  batchIntBotpPair = Pair.of("cfm_loanbill", "cfm_interestbill"); break;
            case BOND: batchIntBotpPair = Pair.of("cfm_loanbill_bond", "cfm_interestbill"); break;
            case INVEST: batchIntBotpPair = Pair.of("cim_invest_loanbill", "cim_invest_interestbill"); break;
            case IFM: batchIntBotpPair = Pair.of("ifm_loanbill", "ifm_interestbill"); break;
            default: batchIntBotpPair = Pair.of("cfm_loanbill", "cfm_interestbill"); break;
        }
        return batchIntBotpPair;
    }

    /**
     * Same kind of pair, keyed by the raw loan type string. loan and entrust give the cfm pair, ec
     * gives the cim invest pair, and bond gives the bond loan bill with cfm_interestbill. Any
     * other value falls through to the ifm pair.
     */
    public static Pair<String, String> getIntBotpPair(String loanType) {
        Pair<String, String> intBotpPair;
        if (StringUtils.equals("loan", loanType) || StringUtils.equals("entrust", loanType)) {
            intBotpPair = Pair.of("cfm_loanbill", "cfm_interestbill");
        } else if (StringUtils.equals("ec", loanType)) {
            intBotpPair = Pair.of("cim_invest_loanbill", "cim_invest_interestbill");
        } else if(StringUtils.equals("bond", loanType)){
            intBotpPair = Pair.of("cfm_loanbill_bond", "cfm_interestbill");
        } else {
            intBotpPair = Pair.of("ifm_loanbill", "ifm_interestbill");
        }
        return intBotpPair;
    }

    /**
     * Pre-interest variant: the right side is a pre-interest entity. An unresolved loan type, and
     * any type without a case, gives the ifm pair.
     */
    public static Pair<String, String> getPreIntBotpPair(String loanType, String datasource) {
        LoanTypeEnum loanTypeEnum = LoanTypeEnum.ofValue(loanType);
         if (loanTypeEnum == null) {
             return Pair.of("ifm_loanbill", "ifm_preinterestbill");
         }
        switch (loanTypeEnum) {
            case BOND: return Pair.of("cfm_loanbill_bond", "cfm_preinterestbill");
            // LINKLEND and ENTRUSTLOAN share a branch: a cfm data source keeps the cfm entities,
            // and any other data source moves to the cim invest entities.
            case LINKLEND:
            case ENTRUSTLOAN:
                if (DataSourceEnum.isCfm(datasource)) {
                    return Pair.of("cfm_loanbill", "cfm_preinterestbill");
                }
                return Pair.of("cim_invest_loanbill", "cim_preinterestbill");
            // Deposits always start from cim_deposit. Only the pre-interest target switches
            // between the ifm and cim entities, depending on the data source.
            case DEPOSIT:
                if (DataSourceEnum.isIfm(datasource)) {
                    return Pair.of("cim_deposit", "ifm_depositpreint");
                }
                return Pair.of("cim_deposit", "cim_depositpreint");
            case BANKLOAN:
            case BANKSLOAN:
                // Bank loans go to the ifm pair only when datasource is exactly "ifm". This is a
                // plain string comparison rather than the DataSourceEnum checks used by the other
                // branches.
                if("ifm".equals(datasource)){
                    return Pair.of("ifm_loanbill", "ifm_preinterestbill");
                }
                return Pair.of("cfm_loanbill", "cfm_preinterestbill");
            default:
                return Pair.of("ifm_loanbill", "ifm_preinterestbill");
        }
    }


    /**
     * Returns the name of the field holding the bill's main org. It picks creditorg when
     * datasource is the INVEST value or creditortype is INNERUNIT, and org otherwise. If the
     * chosen field is empty it throws KDBizException. For example, an INVEST bill with an empty
     * creditorg fails even when org is filled.
     */
    public static String getMainOrgFeild(DynamicObject loanBill){
        String mainOrgFeild = "org";
        String datasource = loanBill.getString("datasource");
        String creditorType = loanBill.getString("creditortype");
        if(StringUtil.equals(DataSourceEnum.INVEST.getValue(),datasource) || StringUtil.equals(CreditorTypeEnum.INNERUNIT.getValue(),creditorType)){
            mainOrgFeild = "creditorg";
        }
        if (EmptyUtil.isEmpty(loanBill.getDynamicObject(mainOrgFeild))) {
            throw new KDBizException(ResManager.loadKDString("请检查单据数据来源是否正确。","BatchIntBillHelper_13", "tmc-cfm-common"));
        }
        return mainOrgFeild;
    }

    public static boolean isDepostPreInt(String entityName) {
        // True only for the two deposit pre-interest entity names. A null name gives false,
        // because the literal is the receiver of equals.
        return "cim_depositpreint".equals(entityName) || "ifm_depositpreint".equals(entityName);
    }

    public static boolean isDepostPreIntBatch(String entityName) {
        return "cim_depositprebatch".equals(entityName) || "ifm_depositprebatch".equals(entityName);
    }

    /**
     * Switches the view to the sofrintentry grid before anything else, so the switch happens even
     * when intdetail_tag is empty and the method returns early. The stored JSON is then parsed as
     * IntBillExtInfo and each period with a principal becomes one grid row.
     */
    public static void loanSofrIntDetailInfo(DynamicObject entry, AbstractFormPlugin formPlugin, IDataModel dataModel) {
        formPlugin.getView().setVisible(Boolean.FALSE, "intentry");
        formPlugin.getView().setVisible(Boolean.TRUE, "sofrintentry");
        // The currency is resolved before the JSON check, so the entry must carry the currency
        // field that getPreIntCurreny reads even when no detail is stored.
        Object currency = BatchIntBillHelper.getPreIntCurreny(entry, formPlugin);
        String callIntStr = entry.getString("intdetail_tag");
        if(EmptyUtil.isEmpty(callIntStr)){
            return;
        }
        IntBillExtInfo intBillInfo = SerializationUtils.fromJsonString(callIntStr, IntBillExtInfo.class);
        List<IntBillDetailExtInfo> details = intBillInfo.getExtDetails();
        // The deserialized list is sorted in place so grid rows run in period order. Every detail
        // needs a begin date for this comparator.
        details.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        List<Map<String, Object>> dataMap = new ArrayList<>(details.size());
        for (IntBillDetailExtInfo intDetail : details) {
            if(EmptyUtil.isEmpty(intDetail.getPrinciple())){
                continue;
            }
            Map<String, Object> data = new HashMap<>(16);
            data.put("sofrintstartdate", intDetail.getBeginDate());
            data.put("sofrintenddate", intDetail.getEndDate());
            data.put("sofrintentrydays", intDetail.getDays());
            data.put("sofrintprinciple", intDetail.getPrinciple());
            data.put("sofrintrate", intDetail.getBenchmarkRate());
            // sofrintdate is filled with the period's begin date, the same value as
            // sofrintstartdate.
            data.put("sofrintdate", intDetail.getBeginDate());
            data.put("sofrintcurrency", currency);
            data.put("sofrinterestamt", intDetail.getBenchmarkInt());
            data.put("sofrbasis", intDetail.getBasisDay());
            data.put("sofrintcategory", intDetail.getIntType().getValue());
            data.put("sofrfloatint", intDetail.getFloatInt());
            data.put("sofrfloatrate", intDetail.getFloatRate());
            data.put("sofrlasttotalint", intDetail.getLastTotalInt());
            data.put("sofrcurtotalint", intDetail.getCurTotalInt());
            Date beginConfirmDate = intDetail.getBeginConfirmDate();
            Date endConfirmDate = intDetail.getEndConfirmDate();
            // lookdays is written only when both confirmation dates exist. The observe offset of 1
            // is set on the detail just before getConfirmDays is read, so that count sees the
            // offset.
            if (beginConfirmDate != null && endConfirmDate != null) {
                intDetail.setObserveOffsetDay(1);
                int lookDays = intDetail.getConfirmDays();
                data.put("lookdays", lookDays);
            }
            // confirmratedate is written on every row, even when it is null, unlike lookdays.
            data.put("confirmratedate", beginConfirmDate);
            data.put("sofrtotalint", intDetail.getTotalInt());
            dataMap.add(data);
        }
        // The rows are written in one batch through the model cast to AbstractFormDataModel, so
        // the dataModel passed in must be of that type. The grid is then refreshed.
        TmcViewInputHelper.batchFillEntity("sofrintentry", ((AbstractFormDataModel) dataModel), dataMap);
        formPlugin.getView().updateView("sofrintentry");
    }

    /**
     * Standard-grid counterpart of loanSofrIntDetailInfo. It shows intentry, hides sofrintentry
     * and resets the interest category combo. If the entry's loanbillid finds a cfm_loanbill row,
     * the rows get the floating/benchmark split from docfmBiz; otherwise doOtherBiz fills the
     * plain columns.
     */
    public static void loanIntDetailInfo(DynamicObject entry, AbstractFormPlugin formPlugin, IDataModel dataModel) {
        IFormView view = formPlugin.getView();
        view.setVisible(Boolean.TRUE, "intentry");
        view.setVisible(Boolean.FALSE, "sofrintentry");
        initIntTypeComb(formPlugin);
        Object currency = BatchIntBillHelper.getPreIntCurreny(entry, formPlugin);
        String callIntStr = entry.getString("intdetail_tag");
        if(EmptyUtil.isEmpty(callIntStr)){
            return;
        }
        long loanBillId = entry.getLong("loanbillid");
        if(EmptyUtil.isNoEmpty(loanBillId)){
            // Only the fields docfmBiz needs are queried: the interest type for the float check,
            // plus the rate sign and float point.
            DynamicObject loanInfo = QueryServiceHelper.queryOne("cfm_loanbill", "id,interesttype,ratesign,ratefloatpoint", new QFilter[]{new QFilter("id","=",loanBillId)});
            if(EmptyUtil.isNoEmpty(loanInfo)){
                docfmBiz(currency, callIntStr, loanInfo,view);
                // Returning here keeps doOtherBiz from writing the grid a second time.
                return;
            }
        }
        doOtherBiz(currency, callIntStr, view);
    }

    /**
     * Plain fill: parses the JSON as IntBillInfo and writes rate and amount straight into intentry
     * with no float split. It returns without touching the grid when parsing yields nothing or no
     * details.
     */
    private static void doOtherBiz(Object currency, String callIntStr, IFormView view) {
        IntBillInfo intBillInfo = SerializationUtils.fromJsonString(callIntStr, IntBillInfo.class);
        if(EmptyUtil.isEmpty(intBillInfo)){
            return;
        }
        List<IntBillDetailInfo> details = intBillInfo.getDetails();
        if(EmptyUtil.isEmpty(details)){
            return;
        }
        details.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        List<Map<String, Object>> dataMap = new ArrayList<>(details.size());
        for (IntBillDetailInfo intDetail : details) {
            if(EmptyUtil.isEmpty(intDetail.getPrinciple())){
                continue;
            }
            Map<String, Object> data = new HashMap<>();
            data.put("intstartdate", intDetail.getBeginDate());
            data.put("intenddate", intDetail.getEndDate());
            data.put("intentrydays", intDetail.getDays());
            data.put("intprinciple", intDetail.getPrinciple());
            data.put("intrate", intDetail.getRate());
            data.put("intdate", intDetail.getBeginDate());
            data.put("intcurrency", currency);
            data.put("entryinterestamt", intDetail.getAmount());
            data.put("basis", intDetail.getBasisDay());
            // getIntType must be non-null for every kept detail, because its value is read without
            // a check.
            data.put("intcategory", intDetail.getIntType().getValue());
            dataMap.add(data);
        }
        TmcViewInputHelper.batchFillEntity("intentry", (AbstractFormDataModel) view.getModel(), dataMap);
        view.updateView("intentry");
    }

    /**
     * Fill for loans found in cfm_loanbill. If the JSON has no extended details, the same string
     * is parsed again as IntBillInfo by doOtherBiz. Otherwise the rows are built here and may
     * include the float split.
     */
    private static void docfmBiz(Object currency, String callIntStr, DynamicObject loanInfo,IFormView view) {
        String interestType = loanInfo.getString("interesttype");
        boolean isFloatRate = InterestTypeEnum.isFloat(interestType);
        String rateSign = loanInfo.getString("ratesign");
        BigDecimal rateFloatpoint = loanInfo.getBigDecimal("ratefloatpoint");
        IntBillExtInfo intBillInfo = SerializationUtils.fromJsonString(callIntStr, IntBillExtInfo.class);
        List<IntBillDetailExtInfo> details = intBillInfo.getExtDetails();
        if(EmptyUtil.isEmpty(details)){
            doOtherBiz(currency, callIntStr, view);
        }else {
            details.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
            List<Map<String, Object>> dataMap = new ArrayList<>(details.size());
            // The property collection is read once per call. It decides whether the split columns
            // are written: the intentry entity must define both floatrate and floatint.
            DataEntityPropertyCollection properties = FormParameterHelper.getDataEntityProperties(view.getModel(), "intentry");
            for (IntBillDetailExtInfo intDetail : details) {
                if(EmptyUtil.isEmpty(intDetail.getPrinciple())){
                    continue;
                }
                Map<String, Object> data = new HashMap<>();
                data.put("intstartdate", intDetail.getBeginDate());
                data.put("intenddate", intDetail.getEndDate());
                data.put("intentrydays", intDetail.getDays());
                data.put("intprinciple", intDetail.getPrinciple());
                data.put("intrate", intDetail.getRate());
                data.put("intdate", intDetail.getBeginDate());
                data.put("intcurrency", currency);
                if(properties != null && properties.containsKey("floatrate") && properties.containsKey("floatint")) {
                    // Example: a total rate of 4.35 with a float part of 0.5 from getPointRate
                    // gives a benchmark rate of 3.85. In the same way, a total interest of 1000
                    // with 115 from getPointInt gives a benchmark interest of 885.
                    BigDecimal totalRate = intDetail.getRate();
                    BigDecimal totalInt = intDetail.getTotalInt();
                    // When the detail has no total interest, the period amount is used as the
                    // total.
                    totalInt = EmptyUtil.isEmpty(totalInt) ? intDetail.getAmount() : totalInt;
                    BigDecimal resPointRate = InterestCalcHelper.getPointRate(isFloatRate, rateSign, rateFloatpoint, intDetail.getFloatRate());
                    data.put("floatrate", resPointRate);
                    data.put("benchmarkrate", totalRate.subtract(resPointRate));
                    BigDecimal resPointInt = InterestCalcHelper.getPointInt(totalRate, totalInt, resPointRate);
                    data.put("floatint", resPointInt);
                    data.put("benchmarkint", totalInt.subtract(resPointInt));
                }
                data.put("entryinterestamt", intDetail.getAmount());
                data.put("basis", intDetail.getBasisDay());
                data.put("intcategory", intDetail.getIntType().getValue());
                dataMap.add(data);
            }
            TmcViewInputHelper.batchFillEntity("intentry", (AbstractFormDataModel) view.getModel(), dataMap);
            view.updateView("intentry");
        }
    }

    /**
     * Replaces the intcategory options with three items: normal, overdue and extend. The existing
     * items are kept in two cases: the view is for current interest (a currentinttype custom
     * parameter, or a parent model of ifm_intbill_batch_current), or the parent is
     * ifm_intbill_batch_pre with interest type CURRENTINT. Nothing changes when there is no parent
     * view or model.
     */
    private static void initIntTypeComb(AbstractFormPlugin formPlugin) {
        ComboEdit categoryComb = (ComboEdit) formPlugin.getControl("intcategory");
        IFormView parentView = formPlugin.getView().getViewNoPlugin(formPlugin.getView().getFormShowParameter().getParentPageId());
        if(EmptyUtil.isEmpty(parentView)){
            return;
        }
        IDataModel pModel = parentView.getModel();
        if(EmptyUtil.isEmpty(pModel)){
            return;
        }
        Object currentIntType = formPlugin.getView().getFormShowParameter().getCustomParams().get("currentinttype");
        String pModelName = pModel.getDataEntityType().getName();
        // A non-empty currentinttype parameter counts as current interest, whatever the parent
        // entity is.
        boolean isCurrentInt = EmptyUtil.isNoEmpty(currentIntType) || pModelName.equals("ifm_intbill_batch_current");
        boolean isCurrentPre = pModelName.equals("ifm_intbill_batch_pre") && PreintTypeEnum.CURRENTINT.getValue().equals(pModel.getValue("interesttype"));
        if(!isCurrentInt && !isCurrentPre){
            List<ComboItem> comboItems = new ArrayList<>(3);
            comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("正常利息","BatchIntBillHelper_14", "tmc-cfm-common")), "normal"));
            comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("逾期利息","BatchIntBillHelper_15", "tmc-cfm-common")), "overdue"));
            comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("展期利息","BatchIntBillHelper_16", "tmc-cfm-common")), "extend"));
            categoryComb.setComboItems(comboItems);
        }
    }

    /**
     * Returns the currency's primary key. A cfm_intbill_batch_loan view reads the entry's
     * loancurrency and every other view reads currency, so that field must be non-null on the
     * entry.
     */
    private static Object getPreIntCurreny(DynamicObject entry, AbstractFormPlugin formPlugin) {
        String parrentEntityId = formPlugin.getView().getEntityId();
        if ("cfm_intbill_batch_loan".equals(parrentEntityId)) {
            return entry.getDynamicObject("loancurrency").getPkValue();
        }
        return entry.getDynamicObject("currency").getPkValue();
    }

    /**
     * 将计息计算金额按照贷款占比分配到各分录，尾差计入MB角色的分录
     * @param slField {s_convertintamt,s_repayinst}
     */
    public static void setSlBankEntryAmount(List<DynamicObject> slBankEntrys, BigDecimal amount, String slField, DynamicObject currency, boolean isSameCurrency) {
        // Amounts are rounded to the currency's amtprecision, or to 2 decimals when no currency is
        // given.
        int amtPrecision = EmptyUtil.isNoEmpty(currency) ? currency.getInt("amtprecision") : 2;
        // Sum of all entries' loan amounts. An empty list yields ONE, but then the loop has
        // nothing to divide.
        BigDecimal totalAmount =slBankEntrys.stream().map(o -> o.getBigDecimal("s_loanamount")).reduce(BigDecimal::add).orElse(BigDecimal.ONE);
        BigDecimal sumAmount = BigDecimal.ZERO;
        for (DynamicObject slBankEntry : slBankEntrys) {
            // Example: three entries of 100 each share an amount of 10 at precision 2. Each gets
            // 100*10/300 = 3.33, the sum is 9.99, and the 0.01 remainder goes to the MB entry,
            // which ends at 3.34.
            BigDecimal intAmount = slBankEntry.getBigDecimal("s_loanamount").multiply(amount).divide(totalAmount, amtPrecision, RoundingMode.HALF_UP);
            sumAmount = sumAmount.add(intAmount);
            slBankEntry.set(slField, intAmount);
            // When the currencies match and the repayment field is being set, the converted amount
            // mirrors the same value.
            if (isSameCurrency && "s_repayinst".equals(slField)) {
                slBankEntry.set("s_convertintamt", intAmount);
            }
            // s_instcurrency is set only when the entry's type defines that property, so entity
            // types without it are left untouched.
            if ("s_convertintamt".equals(slField) && slBankEntry.getDataEntityType().getProperties().containsKey("s_instcurrency")) {
                slBankEntry.set("s_instcurrency", currency);
            }
        }
        // The remainder goes only to the first entry whose bank role is MB. With no such entry,
        // the rounding difference stays unassigned.
        DynamicObject mbEntry = slBankEntrys.stream().filter(o -> SlBankRoleEnum.MB.getValue().equals(o.getString("s_bankrole"))).findFirst().orElse(null);
        BigDecimal subAmount = amount.subtract(sumAmount);
        if (subAmount.compareTo(BigDecimal.ZERO) != 0 && EmptyUtil.isNoEmpty(mbEntry)) {
            BigDecimal repayInst = mbEntry.getBigDecimal(slField).add(subAmount);
            // A negative remainder larger than the MB entry's share is clamped so the field never
            // drops below zero.
            repayInst = repayInst.compareTo(BigDecimal.ZERO) > 0 ? repayInst : BigDecimal.ZERO;
            mbEntry.set(slField, repayInst);
            // Keeps the converted amount equal to the adjusted repayment amount when currencies
            // match, as the loop did for the other entries.
            if (isSameCurrency && "s_repayinst".equals(slField)) {
                mbEntry.set("s_convertintamt", repayInst);
            }
        }
    }
}

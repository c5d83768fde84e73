/*
 * Builds one batch interest pre-accrual bill per loan bill in the operation and saves them, then
 * submits and audits them according to the operation variables. A loan bill that already has an
 * unaudited pre-accrual bill is skipped. The accrual period runs from the day after the last
 * accrual end, or from the interest start date, to an end date chosen by "preperiod". That
 * period's interest from InterestCalcHelper.callInt fills the bill's single entry. IDs of saved
 * bills go into batchBillIds when submit or audit is requested, so handlerException on the same
 * instance can unsubmit and delete them after a failure.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tmc.cfm.common.enums.BillTypeEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LenderNatureEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.enums.PrePeriodParamEnum;
import kd.tmc.cfm.common.enums.PreintTypeEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BatchExecutePush2PreInstService extends AbstractTmcBizOppService {
    private static final Log logger = LogFactory.getLog(BatchExecutePush2PreInstService.class);
    /**
     * IDs of saved batch bills, filled only when "preinstbillstatus" is submit or audit;
     * handlerException reads it to roll those bills back.
     */
    protected List<Object> batchBillIds = new ArrayList<>();

    @Override
    public List<String> getSelector() {
        // Adds the loan bill fields that process and isInvestType read from the data entities,
        // such as endpreinstdate, startintdate, loancontractbill and lendernature.
        List<String> selector = super.getSelector();
        selector.add("id");
        selector.add("org");
        selector.add("textdebtor");
        selector.add("textcreditor");
        selector.add("billno");
        selector.add("currency");
        selector.add("loancontractbill");
        selector.add("endpreinstdate");
        selector.add("startintdate");
        selector.add("notrepayamount");
        selector.add("lastrepaydate");
        selector.add("loantype");
        selector.add("datasource");
        selector.add("creditortype");
        selector.add("lendernature");
        selector.add("creditortype");
        selector.add("loaneracctbank");
        selector.add("creditorg");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        // A null or unmatched "preperiod" leaves the end date at today in the branch chain below.
        String preperiod = this.operationVariable.get("preperiod");
        logger.info("期间:preperiod=" + preperiod);

        String preinstbillstatus = this.operationVariable.get("preinstbillstatus");
        logger.info("状态:preinstbillstatus=" + preinstbillstatus);

        String autoPre = this.operationVariable.get("auto");
        logger.info("自动预提:autoPre=" + autoPre);
        List<DynamicObject> batchPreObjList = new ArrayList<>(dataEntities.length);
        for (DynamicObject data : dataEntities) {


            //借款在途不能预提
            boolean flag = this.validateOnWayBill(data, true);
            if(!flag){
                String entity = "cfm_intbill_batch_pre";
                // The entity here only decides the new object's type and its code rule; the save
                // below always targets ifm_intbill_batch_pre.
                if( "ifm".equals(data.getString("datasource")) ){
                    entity = "ifm_intbill_batch_pre";
                }
                DynamicObject batchPreObj = BusinessDataServiceHelper.newDynamicObject(entity);
                String mainOrgField = BatchIntBillHelper.getMainOrgFeild(data);
                // The bill number comes from the code rule for the main org's primary key, so the
                // main org field must hold an org on the loan bill.
                String codeNumber = CodeRuleServiceHelper.getNumber(entity, batchPreObj, data.getDynamicObject(mainOrgField).getPkValue().toString());
                batchPreObj.set("billno",codeNumber);
                batchPreObj.set("operateType", PreIntOperateTypeEnum.PREINT.getValue());
                batchPreObj.set("creator", RequestContext.get().getCurrUserId());
                batchPreObj.set("createtime", new Date());
                batchPreObj.set("bizdate", DateUtils.getCurrentDate());
                batchPreObj.set("businessdate", DateUtils.getCurrentDate());
                batchPreObj.set("issettleadd", Boolean.FALSE);
                batchPreObj.set("billstatus", BillStatusEnum.SAVE.getValue());
                batchPreObj.set("org", data.getDynamicObject(mainOrgField));
                batchPreObj.set("biztype", BillTypeEnum.PREINT.getValue());

                boolean investType = isInvestType(data);
                String dataSource = data.getString("datasource");
                // Invest-type loan bills are marked INVEST; otherwise an invest source is turned
                // into CFM and any other source is kept as it is.
                if( investType ){
                    dataSource = DataSourceEnum.INVEST.getValue();
                }else{
                    dataSource = DataSourceEnum.isInvest(dataSource) ? DataSourceEnum.CFM.getValue() : dataSource;
                }
                String loanType = data.getString("loantype");
                batchPreObj.set("loantype", loanType);
                batchPreObj.set("datasource", dataSource);
                batchPreObj.set("interesttype", "preint");
                // Internal-finance loan bills also reload settlecenter from ifm_loanbill by id,
                // and their interest type becomes LOANINT instead of "preint".
                if("ifm".equals(data.getString("datasource"))){
                    DynamicObject loanBill = TmcDataServiceHelper.loadSingle("ifm_loanbill","id, settlecenter",new QFilter[]{new QFilter("id","=",data.getLong("id"))});
                    batchPreObj.set("settlecenter",loanBill.get("settlecenter"));
                    batchPreObj.set("interesttype", PreintTypeEnum.LOANINT.getValue());
                }
                batchPreObj.set("comment","auto");
                DynamicObjectCollection entryList = batchPreObj.getDynamicObjectCollection("entry");
                DynamicObject entry = entryList.addNew();
                entry.set("loanbillid", data.getPkValue());
                entry.set("company", data.getDynamicObject("org"));
                entry.set("textdebtor", data.getString("textdebtor"));
                entry.set("textcreditor", data.getString("textcreditor"));
                entry.set("loannum", data.getString("billno"));
                entry.set("currency", data.getDynamicObject("currency"));
                // 已预提过的借款预提开始日期为最近预提截止日期的次日，没有预提过的则默认为实际起息日
                Date startDate = data.getDate("endpreinstdate");
                if(EmptyUtil.isNoEmpty(startDate)){
                    startDate = DateUtils.getNextDay(startDate, 1);
                }else {
                    startDate = data.getDate("startintdate");
                }
                entry.set("startdate", startDate);

                // The end date is today by default, the last day of this month for THISMONTH, the
                // last day of the previous month for LASTMONTH, and the quarter end for
                // THISSEASON.
                Date endDate= DateUtils.getCurrentDate();
                if(PrePeriodParamEnum.THISMONTH.getValue().equals(preperiod)){
                    endDate = DateUtils.getLastDayOfMonth(DateUtils.getCurrentDate());
                }else if(PrePeriodParamEnum.LASTMONTH.getValue().equals(preperiod)){
                    endDate = DateUtils.getLastDayOfMonth(DateUtils.getLastMonth(DateUtils.getCurrentDate(),1));
                }else if(PrePeriodParamEnum.THISSEASON.getValue().equals(preperiod)){
                    endDate = DateUtils.getQuarterEnd(DateUtils.getCurrentDate());
                }
                // The helper may adjust the chosen end date for this loan bill; if it returns
                // empty, today is used.
                endDate = InterestCalcHelper.getEndIntDate(data, endDate);
                endDate = EmptyUtil.isNoEmpty(endDate) ? endDate : DateUtils.getCurrentDate();
                // preintdate is the day after the accrual end. For example, an end on the 31st
                // gives the 1st of the next month.
                batchPreObj.set("preintdate", DateUtils.getNextDay(endDate, 1));
                // 默认预提到期
                entry.set("enddate", endDate);
                // When the period is inverted the bill is not added to the list, so nothing is
                // saved for this loan bill. For example, if the last accrual already ended at the
                // end of last month and "preperiod" is LASTMONTH, the start is the 1st of this
                // month, which falls after the end.
                if (EmptyUtil.isEmpty(endDate) || EmptyUtil.isEmpty(startDate) || endDate.compareTo(startDate)<0){
                    continue;
                }
                // The end is passed as the day after endDate, the same exclusive bound stored in
                // preintdate.
                IntBillExtInfo intBill = InterestCalcHelper.callInt(data.getLong("id"), startDate, DateUtils.getNextDay(endDate, 1), true);
                if (EmptyUtil.isNoEmpty(intBill)) {
                    entry.set("interestamt", intBill.getAmount());
                    entry.set("actualinstamt",intBill.getAmount());
                    entry.set("intdetail", intBill);
                    entry.set("intdetail_tag", SerializationUtils.toJsonString(intBill));
                    List<IntBillDetailInfo> details = intBill.getDetails();
                    // Rate and principal come from the first detail, so a non-empty result must
                    // carry at least one detail.
                    entry.set("rate", details.get(0).getRate());
                    entry.set("principle", details.get(0).getPrinciple());
                    // Interest days are summed over all detail segments. For example, segments of
                    // 10 and 20 days give 30.
                    int days = details.stream().mapToInt(IntBillDetailInfo::getDays).sum();
                    entry.set("intdays", days);
                }
                // The loan bill must reference a loan contract, because its number and contract
                // number are read without a null check.
                entry.set("loancontractbillno", data.getDynamicObject("loancontractbill").getString("number"));
                entry.set("contractnum", data.getDynamicObject("loancontractbill").getString("contractno"));
                batchPreObjList.add(batchPreObj);
            }
        }
        if(EmptyUtil.isNoEmpty(batchPreObjList)){
            // All built bills are saved in one call; only the IDs that saved successfully move on
            // to submit.
            OperationResult operationResult = TmcOperateServiceHelper.execOperate("save", "ifm_intbill_batch_pre",
                batchPreObjList.toArray(new DynamicObject[0]), OperateOption.create(),true);
            if ("submit".equals(preinstbillstatus)
                || "audit".equals(preinstbillstatus)) {
                // IDs are recorded before submit so that a failure during submit or audit can
                // still roll back the saved bills.
                this.batchBillIds.addAll(operationResult.getSuccessPkIds());
                OperateOption operateOption = OperateOption.create();
                // The same "auto" and "WF" options are reused for the audit call below.
                operateOption.setVariableValue("auto", "true");
                operateOption.setVariableValue("WF", "TRUE");
                OperationResult submitResult = TmcOperateServiceHelper.execOperate("submit", "ifm_intbill_batch_pre",
                    operationResult.getSuccessPkIds().toArray(), operateOption,true);
                // Audit runs only when the whole submit succeeded, and then only on the IDs that
                // submit reports as successful.
                if("audit".equals(preinstbillstatus) &&
                    submitResult.isSuccess()){
                    TmcOperateServiceHelper.execOperate("audit", "ifm_intbill_batch_pre",
                        submitResult.getSuccessPkIds().toArray(), operateOption,true);
                }
            }
        }
    }

    /**
     * 异常全部回滚
     * 1.送审记录全部撤回
     * 2.全部删除保存记录
     */
    @Override
    public void handlerException(DynamicObject[] dataEntities) throws KDException {
        // Queries only the recorded bills still in save or submit status; audited bills do not
        // match the filter and are left in place.
        super.handlerException(dataEntities);
        if(EmptyUtil.isNoEmpty(this.batchBillIds)){
            QFilter qFilter = new QFilter("id","in",this.batchBillIds)
                .and("billstatus","in",new String[]{BillStatusEnum.SUBMIT.getValue(),BillStatusEnum.SAVE.getValue()});
            DynamicObjectCollection batchBills = QueryServiceHelper.query("ifm_intbill_batch_pre", "id,billstatus", qFilter.toArray());
            Object[] submitIds = batchBills.stream().filter(v -> BillStatusEnum.isSubmit(v.getString("billstatus")))
                .map(r -> r.get("id"))
                .toArray();
            // Submitted bills are unsubmitted first. The delete list below reuses every ID from
            // the same query, so it covers both the unsubmitted and the never-submitted bills.
            if(EmptyUtil.isNoEmpty(submitIds)){
                TmcOperateServiceHelper.execOperate("unsubmit", "ifm_intbill_batch_pre", submitIds, OperateOption.create(),true);
            }
            Object[] ids = batchBills.stream()
                .map(v -> v.get("id"))
                .toArray();
            if(EmptyUtil.isNoEmpty(ids)){
                TmcOperateServiceHelper.execOperate("delete", "ifm_intbill_batch_pre",ids, OperateOption.create(),true);
            }
        }
    }
    //借款单在途单据不能进行预提/结息操作
    protected boolean validateOnWayBill(DynamicObject loanBill,boolean isPreInt) {
        QFilter qfilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
        qfilter.and(new QFilter("entry.loanbillid", "=", loanBill.getPkValue()));

        // 区分业务操作类型，进而过滤预提和结息数据
        String bizType;
        if (isPreInt) {
            // 预提
            bizType = "preint";
        } else {
            // 日常结息
            bizType = "loan";
        }
        qfilter.and(new QFilter("biztype", "=", bizType));
        return TmcDataServiceHelper.exists("cfm_intbill_batch_pre",qfilter.toArray());
    }

    /**
     * An invest source counts as invest for a non-in-group lender, and for an in-group lender only
     * when the entity type is cim_invest_loanbill. A cfm source counts only for linked or
     * entrusted loans with an in-group lender on a cim_invest_loanbill. Any other source returns
     * false.
     */
    private boolean isInvestType( DynamicObject loanBill ){
        boolean isInvest = false;
        String dataSource = loanBill.getString("datasource");
        if( DataSourceEnum.isInvest(dataSource) ){
            String lenderNature = loanBill.getString("lendernature");
            if( LenderNatureEnum.INGROUP.getValue().equals(lenderNature) ){
                isInvest = loanBill.getDynamicObjectType().getName().equals("cim_invest_loanbill");
            }else{
                isInvest = true;
            }
        }else if( DataSourceEnum.isCfm(dataSource) ){
            String loanType = loanBill.getString("loantype");
            String lenderNature = loanBill.getString("lendernature");
            if( (LoanTypeEnum.isLinklend(loanType) || LoanTypeEnum.isEntrustLoan(loanType))
                    && LenderNatureEnum.INGROUP.getValue().equals(lenderNature) ){
                isInvest = loanBill.getDynamicObjectType().getName().equals("cim_invest_loanbill");
            }
        }
        return isInvest;
    }
}

/*
 * Creates one automatic interest-settlement bill for each selected loan bill and takes it through
 * save, and optionally submit and audit. A loan bill is skipped if it still has an unaudited batch
 * pre-interest bill. Otherwise `process` builds a batch interest bill, either the cfm or the ifm
 * entity depending on the loan's data source. Its single entry runs from the day after the last
 * settlement date, or from the interest start date, to yesterday as adjusted by
 * `InterestCalcHelper.getEndIntDate`, and its amount comes from `InterestCalcHelper.callInt`. The
 * built bills are grouped by entity and saved, then submitted and audited as the
 * `interestbillstatus` operation variable asks. Ids sent on to submit are kept in `batchBillIds`
 * so that `handlerException` can unsubmit and delete ifm batch bills still left in save or submit
 * status.
 */
package kd.tmc.cfm.business.opservice.loanbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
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
import kd.tmc.cfm.common.enums.SettleTypeEnum;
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

public class BatchLoanBillAutoInterestService  extends AbstractTmcBizOppService{


    private static final Log logger = LogFactory.getLog(BatchLoanBillAutoInterestService.class);

    /** 已提交处理的批量计息单id，异常时用于撤销和删除 */
    protected List<Object> batchBillIds = new ArrayList<>();

    /**
     * Adds the loan-bill fields read by `process`, `isInvestType` and `setSlInterestEntry`,
     * including the syndicate entry and its bank, role and share amount.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("id");
        selector.add("org");
        selector.add("textdebtor");
        selector.add("creditorg");
        selector.add("textcreditor");
        selector.add("billno");
        selector.add("currency");
        selector.add("loancontractbill");
        selector.add("endinstdate");
        selector.add("startintdate");
        selector.add("notrepayamount");
        selector.add("lastrepaydate");
        selector.add("loantype");
        selector.add("datasource");
        selector.add("accountbank");
        selector.add("lendernature");
        selector.add("creditortype");
        selector.add("loaneracctbank");
        selector.add("banksyndicate_entry");
        selector.add("e_bankrole");
        selector.add("e_bank");
        selector.add("e_shareamount");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        // Only "submit" or "audit" moves the saved bills further; any other value, or no value,
        // leaves them in saved status.
        String interestBillStatus = this.operationVariable.get("interestbillstatus");
        logger.info("状态:interestBillStatus=" + interestBillStatus);

        String autoPayInt = this.operationVariable.get("auto");
        logger.info("自动付息:autoPre=" + autoPayInt);

        List<DynamicObject> batchAutoIntObjList = new ArrayList<>(dataEntities.length);
        for(DynamicObject data : dataEntities) {

            // Skip a loan bill that already has a batch pre-interest bill of loan type, not yet
            // audited, whose entry points at it, so no second interest bill is made for it.
            if (validateOnWayBill(data)) {
                continue;
            }

            String entity = "cfm_intbill_batch_loan";
            if (DataSourceEnum.isIfm(data.getString("datasource"))) {
                entity = "ifm_intbill_batch_loan";
            }
            DynamicObject batchAutoIntObj = BusinessDataServiceHelper.newDynamicObject(entity);
            // The bill number is generated per target entity and per the main organisation chosen
            // by `BatchIntBillHelper`, and that same organisation becomes the bill's org.
            String mainOrgField = BatchIntBillHelper.getMainOrgFeild(data);
            String codeNumber = CodeRuleServiceHelper.getNumber(entity, batchAutoIntObj, data.getDynamicObject(mainOrgField).getPkValue().toString());
            batchAutoIntObj.set("billno", codeNumber);
            batchAutoIntObj.set("creator",  RequestContext.get().getCurrUserId());
            batchAutoIntObj.set("createtime", new java.util.Date());
            batchAutoIntObj.set("bizdate", DateUtils.getCurrentDate());
            batchAutoIntObj.set("businessdate", DateUtils.getCurrentDate());
            batchAutoIntObj.set("billstatus",  BillStatusEnum.SAVE.getValue());
            batchAutoIntObj.set("org",  data.getDynamicObject(mainOrgField));
            batchAutoIntObj.set("biztype", BillTypeEnum.LOAN.getValue());
            // Data source mapping: an invest-type loan becomes INVEST, an invest-sourced loan that
            // is not invest type becomes CFM, and any other source is copied unchanged.
            boolean investType = this.isInvestType(data);
            String dataSource = data.getString("datasource");
            if (investType) {
                dataSource = DataSourceEnum.INVEST.getValue();
            } else if (DataSourceEnum.isInvest(dataSource)){
                dataSource = DataSourceEnum.CFM.getValue();
            }
            String loanType = data.getString("loantype");
            batchAutoIntObj.set("loantype", loanType);
            batchAutoIntObj.set("datasource", dataSource);
            batchAutoIntObj.set("interesttype", "loan");
            // Only an ifm-sourced loan gets the settlement center, loaded from `ifm_loanbill`, and
            // the interest type "fx" in place of "loan".
            if("ifm".equals(data.getString("datasource"))) {
                DynamicObject loanBill = TmcDataServiceHelper.loadSingle("ifm_loanbill", "id, settlecenter", new QFilter[]{new QFilter("id", "=", data.getLong("id"))});
                batchAutoIntObj.set("settlecenter", loanBill.get("settlecenter"));
                batchAutoIntObj.set("interesttype", "fx");
            }
            batchAutoIntObj.set("comment", "auto");
            // 带出分录表体信息
            DynamicObjectCollection entryList = batchAutoIntObj.getDynamicObjectCollection("entry");
            DynamicObject entry = entryList.addNew();
            entry.set("loanbillid", data.getPkValue());
            entry.set("company", data.getDynamicObject("org"));
            entry.set("textdebtor", data.getString("textdebtor"));
            entry.set("loanbillno", data.getString("billno"));
            entry.set("creditorg", data.getDynamicObject("creditorg"));
            entry.set("textcreditor", data.getString("textcreditor"));
            entry.set("currency", data.getDynamicObject("currency"));
            entry.set("loancurrency", data.getDynamicObject("currency"));
            // Example: if interest was last settled on 30 June, the entry starts on 1 July; a loan
            // never settled starts on its interest start date.
            Date startDate = data.getDate("endinstdate");
            if (EmptyUtil.isNoEmpty(startDate)) {
                // 如果结息日期存在,则起息日期 = 结息日期 + 1天
                startDate = DateUtils.getNextDay(startDate, 1);
            } else {
                startDate = data.getDate("startintdate");
            }
            entry.set("startdate", startDate);
            // 结息日期默认为当前日期的前1天,再按贷款的结息日调整
            Date endDate = DateUtils.getLastDay(DateUtils.getCurrentDate(), 1);
            endDate = InterestCalcHelper.getEndIntDate(data, endDate);
            entry.set("enddate", endDate);

            BigDecimal intBillAmount = BigDecimal.ZERO;
            // A bill is kept only when both dates are present and end is not before start;
            // otherwise it is dropped and nothing is saved for that loan. Example: last settlement
            // on 30 June, run on 1 July, yesterday is 30 June, start is 1 July, so the loan is
            // skipped unless `getEndIntDate` moves the end later.
            if (!EmptyUtil.isEmpty(endDate) && !EmptyUtil.isEmpty(startDate) && endDate.compareTo(startDate) >= 0) {
                // The day after the entry's end date is passed as the upper date, so the
                // calculation is handed a date one day past what the entry shows.
                IntBillExtInfo intBill = InterestCalcHelper.callInt(data.getLong("id"), startDate, DateUtils.getNextDay(endDate,1),false);
                // With no calculation result the amount stays zero and the interest fields stay
                // empty, but the bill is still saved.
                if (EmptyUtil.isNoEmpty(intBill)) {
                    intBillAmount = intBill.getAmount();
                    entry.set("interestamt", intBillAmount);
                    entry.set("actualinstamt", intBillAmount);
                    entry.set("convertintamt", intBillAmount);
                    entry.set("intdetail", intBill);
                    entry.set("intdetail_tag",  SerializationUtils.toJsonString(intBill));
                    List<IntBillDetailInfo> details = intBill.getDetails();
                    // Rate and principal come from the first detail period only, while `intdays`
                    // adds up the days of every period; for example, periods of 10 and 20 days
                    // give 30.
                    entry.set("rate", details.get(0).getRate());
                    entry.set("principle", details.get(0).getPrinciple());
                    entry.set("intyearrate", intBill.calcIntYearRate(intBillAmount));
                    entry.set("preintyearrate", intBill.calcIntYearRate(intBillAmount));
                    int days = details.stream().mapToInt(IntBillDetailInfo::getDays).sum();
                    entry.set("intdays", days);
                }
                DynamicObject bankAcct = data.getDynamicObject("accountbank");
                // For invest-type loans the lender's account is used instead of the borrower's
                // bank account.
                if (investType) {
                    bankAcct = data.getDynamicObject("loaneracctbank");
                }
                entry.set("accountbank", bankAcct);
                entry.set("convertrate", BigDecimal.ONE);
                // The loan contract must be set on the loan bill, since its number and contract
                // number are read without a null check.
                entry.set("loancontractbillno", data.getDynamicObject("loancontractbill").getString("number"));
                entry.set("contractnum", data.getDynamicObject("loancontractbill").getString("contractno"));
                entry.set("inttype", SettleTypeEnum.JX.getValue());
                // Syndicate bank entries are filled only for bank syndicate loans, and they split
                // the same interest amount.
                this.setSlInterestEntry(data, batchAutoIntObj, intBillAmount);
                batchAutoIntObjList.add(batchAutoIntObj);
            }
        }

        // Bills are handled per entity because each save, submit and audit call takes a single
        // entity name.
        for (String intEntity : new String[]{"cfm_intbill_batch_loan", "ifm_intbill_batch_loan"}) {
            DynamicObject[] intBills = batchAutoIntObjList.stream()
                    .filter(v -> intEntity.equals(v.getDynamicObjectType().getName())).toArray(DynamicObject[]::new);
            if (intBills.length == 0) {
                continue;
            }
            // The bills of each entity are saved together. A failed save is only logged (first error only) and
            // does not stop the operation, so later steps act on getSuccessPkIds alone.
            OperationResult operationResult = TmcOperateServiceHelper.execOperate("save",
                    intEntity, intBills, OperateOption.create(), true);

            // Only the first error message is logged; the loop goes on with whatever ids did save.
            if (!operationResult.isSuccess() && EmptyUtil.isNoEmpty(operationResult.getAllErrorInfo())) {
                OperateErrorInfo operateErrorInfo = operationResult.getAllErrorInfo().get(0);
                logger.info("BatchLoanBillAutoInterestService save error >> " + operateErrorInfo.getMessage());
            }

            if ("submit".equals(interestBillStatus) || "audit".equals(interestBillStatus)) {
                // Ids are recorded before submitting so that `handlerException` can find them even
                // if submit or audit fails later.
                batchBillIds.addAll(operationResult.getSuccessPkIds());
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("auto","true");
                operateOption.setVariableValue("WF","TRUE");
                OperationResult submitResult = TmcOperateServiceHelper.execOperate("submit", intEntity, operationResult.getSuccessPkIds().toArray(), operateOption, true);
                // Audit runs only when the whole submit succeeded, and then only on the ids that
                // submit reports as successful.
                if ("audit".equals(interestBillStatus) && submitResult.isSuccess()) {
                    TmcOperateServiceHelper.execOperate("audit", intEntity, submitResult.getSuccessPkIds().toArray(), operateOption, true);
                }
            }
        }
    }

    /**
     * Adds one syndicate row per bank syndicate entry of the loan, copying the bank, its role and
     * its share amount, with the loan currency used for both principal and interest.
     * `BatchIntBillHelper.setSlBankEntryAmount` then spreads `intAmount` over those rows into
     * `s_repayinst`. Non-syndicate loans leave `slentryentity` empty.
     */
    private void setSlInterestEntry(DynamicObject data, DynamicObject batchAutoIntObj, BigDecimal intAmount) {
        if (!LoanTypeEnum.isBanksLoan(data.getString("loantype"))) {
            return;
        }

        DynamicObjectCollection interestSlEntrys = batchAutoIntObj.getDynamicObjectCollection("slentryentity");
        DynamicObjectCollection slEntrys = data.getDynamicObjectCollection("banksyndicate_entry");
        DynamicObject currency = data.getDynamicObject("currency");
        for(DynamicObject slEntry : slEntrys) {
            DynamicObject entry = interestSlEntrys.addNew();
            entry.set("s_loanbillno", data.getLong("id"));
            entry.set("s_bankrole", slEntry.getString("e_bankrole"));
            entry.set("s_bank", slEntry.getDynamicObject("e_bank"));
            entry.set("s_loancurrency", currency);
            entry.set("s_loanamount", slEntry.getBigDecimal("e_shareamount"));
            entry.set("s_instcurrency", currency);
        }
        BatchIntBillHelper.setSlBankEntryAmount(interestSlEntrys, intAmount, "s_repayinst", currency, true);
    }

    /**
     * Cleans up after a failed operation. Of the recorded ids, only `ifm_intbill_batch_loan` bills
     * still in save or submit status are queried. The submitted ones are unsubmitted first, and
     * then every queried bill is deleted. Bills already audited are left as they are.
     */
    @Override
    public void handlerException(DynamicObject[] dataEntities) throws KDException {
        super.handlerException(dataEntities);
        if (EmptyUtil.isNoEmpty(batchBillIds)) {
            QFilter filter = new QFilter("id", "in", this.batchBillIds)
                    .and("billstatus", "in", new String[]{BillStatusEnum.SUBMIT.getValue(), BillStatusEnum.SAVE.getValue()});
            DynamicObjectCollection batchBills = QueryServiceHelper.query("ifm_intbill_batch_loan", "id,billstatus", filter.toArray());

            Object[] submitIds = batchBills.stream().filter(v -> BillStatusEnum.isSubmit(v.getString("billstatus"))).map(r -> r.get("id")).toArray();
            if (EmptyUtil.isNoEmpty(submitIds)) {
                TmcOperateServiceHelper.execOperate("unsubmit", "ifm_intbill_batch_loan",
                        submitIds, OperateOption.create(), true);
            }

            Object[] ids = batchBills.stream().map(v -> v.get("id")).toArray();
            if (EmptyUtil.isNoEmpty(ids)) {
                TmcOperateServiceHelper.execOperate("delete", "ifm_intbill_batch_loan",
                        ids, OperateOption.create(), true);
            }
        }
    }


    /**
     * Decides whether the loan counts as an investment loan. An invest-sourced loan qualifies when
     * its lender is outside the group; with an in-group lender it qualifies only if its entity is
     * `cim_invest_loanbill`. A cfm-sourced loan qualifies only if it is a link-lend or entrusted
     * loan with an in-group lender and its entity is `cim_invest_loanbill`. Any other source gives
     * false.
     */
    private boolean isInvestType(DynamicObject loanBill) {
        boolean isInvest = false;
        String dataSource = loanBill.getString("datasource");
        if (DataSourceEnum.isInvest(dataSource)) {
            String lenderNature = loanBill.getString("lendernature");
            if (LenderNatureEnum.INGROUP.getValue().equals(lenderNature)) {
                isInvest = loanBill.getDynamicObjectType().getName().equals("cim_invest_loanbill");
            } else {
                isInvest = true;
            }
        } else if (DataSourceEnum.isCfm(dataSource)) {
            String loanType = loanBill.getString("loantype");
            String lenderNature = loanBill.getString("lendernature");
            if ((LoanTypeEnum.isLinklend(loanType)
                    || LoanTypeEnum.isEntrustLoan(loanType)) && LenderNatureEnum.INGROUP.getValue().equals(lenderNature)) {
                isInvest = loanBill.getDynamicObjectType().getName().equals("cim_invest_loanbill");
            }
        }
        return isInvest;
    }


    /**
     * Returns true when a `cfm_intbill_batch_pre` bill that is not yet audited, has biztype "loan"
     * and has an entry referencing this loan bill exists.
     */
    private boolean validateOnWayBill(DynamicObject loanBill) {
        QFilter qfilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
        qfilter.and(new QFilter("entry.loanbillid", "=", loanBill.getPkValue()));
        qfilter.and(new QFilter("biztype", "=", "loan"));
        return TmcDataServiceHelper.exists("cfm_intbill_batch_pre", qfilter.toArray());
    }
}

/*
 * Checks a loan change application when it is submitted, and adds an error message to the entity
 * for each rule it breaks instead of throwing. getSelector names the header and entry fields the
 * checks read. validate walks each entity: it first requires the contract, the loan bill, three
 * dates and the term, then reloads the loan bill and checks its status, its draw type and whether
 * related documents are still in progress. It then runs the date-change, repayment-plan,
 * interest-plan and apply-date checks in turn, so one entity can collect many messages. A resource
 * object chosen by the loan bill's data source supplies the wording of several messages.
 */
package kd.tmc.cfm.business.validate.loanbillapply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.helper.LoanBillApplyHelper;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.RepayStateEnum;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 贷款申请单-提交操作校验器
 *
 */
public class LoanBillApplySubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * Lists the header and entry field keys that validate and its helpers read, so they are
     * requested for loading with each entity.
     */
    @Override
    public List<String> getSelector() {
        // The capacity of 8 is only a starting size; the list grows past it as more keys are added
        // below.
        List<String> selector = new ArrayList<>(8);
        // 申请单表头
        selector.add("applydate");
        selector.add("startintdate");   //起息日
        selector.add("expiredate");    //原到期日
        selector.add("loanbillno");
        selector.add("loanbill");
        selector.add("datasource");
        //合同
        selector.add("loancontractbill");
        //实体字段
        selector.add("currency");
        selector.add("drawamount");    //实际放款额
        selector.add("bizdate");       //实际放款日
        selector.add("expiredate");    //实际结束日期
        selector.add("renewalexpiredate");   //展期到期日
        selector.add("term");        //期限
        //还本计划表
        selector.add("repayplan_entry");
        // These repayment-plan entry fields are read row by row in checkRepayPlanEntry.
        selector.add("exrepaymentdate");   //预计还款日期
        selector.add("exdrawamount");    //预计放款额
        selector.add("erepayamount");    //预计还款额
        selector.add("repaystate");    //还本计划表. 还款情况 repaystate
        selector.add("seq");   //序号
        //付息计划表
        selector.add("interest_entry");
        // These interest-plan entry fields are read row by row in checkInstPlanEntry.
        selector.add("intstate");     //付息计划表. 付息情况  intstate
        selector.add("interesdate");    //预计付息日期 interesdate
        selector.add("interestcalamount");    //预计付息额 interestcalamount
        selector.add("intaccount");    //账户

        return selector;
    }

    /**
     * Each entity is checked on its own. A missing contract, loan bill, date or term ends that
     * entity's checks early with a single message, while every later rule only adds a message and
     * moves on.
     */
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject applyBill = dataEntity.getDataEntity();
            //必须选单
            DynamicObject loanContractBill = applyBill.getDynamicObject("loancontractbill");
            DynamicObject loanBill = applyBill.getDynamicObject("loanbill");
            // Both references are required because the contract supplies the date range and the
            // loan bill id drives every lookup below.
            if (EmptyUtil.isEmpty(loanContractBill) || EmptyUtil.isEmpty(loanBill)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("合同单据编号为空，请重新选单。","LoanBillApplySubmitValidator_15", "tmc-cfm-business", new Object[0]));
                continue;
            }
            Date startIntDate = applyBill.getDate("startintdate");
            Date bizDate = applyBill.getDate("bizdate");
            String term = applyBill.getString("term");
            Date applyExpireDate = applyBill.getDate("expiredate");
            // The three dates are later compared without further null checks, in the contract
            // range check, isDateChange and the plan checks, so the entity stops here if any of
            // the four values is empty.
            if (EmptyUtil.isEmpty(startIntDate) || EmptyUtil.isEmpty(bizDate) || EmptyUtil.isEmpty(applyExpireDate) || EmptyUtil.isEmpty(term)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("起息日期、到期日期、期限不能为空。","LoanBillApplySubmitValidator_18", "tmc-cfm-business", new Object[0]));
                continue;
            }
            // 起息日范围要在合同的合同期限内
            Date startDate = loanContractBill.getDate("startdate");
            Date endDate = loanContractBill.getDate("enddate");
            // The allowed range is half-open: startdate is inclusive and enddate exclusive. With a
            // contract running from day 1 to day 30, an interest start on day 1 passes and one on
            // day 30 is rejected.
            if ((startIntDate.compareTo(startDate) < 0) || !(startIntDate.compareTo(endDate) < 0)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("起息日期必须大于等于合同开始日，小于合同结束日期。","LoanBillApplySubmitValidator_0", "tmc-cfm-business", new Object[0]));
            }

            String loanBillNo = applyBill.getString("loanbillno");
            Long loanBillId = loanBill.getLong("id");
            // Replaces the referenced loan bill with the one loaded by id. The status, draw type,
            // data source and original dates checked from here on all come from this loaded bill.
            loanBill = LoanBillDAOHelper.getLoanBillById(loanBillId);
            // Both conditions must hold. The bill has to be confirmed and audited, and failing
            // either one adds the same message.
            if (!ConfirmStatusEnum.isYetconfirm(loanBill.getString("confirmstatus")) || !BillStatusEnum.isAudit(loanBill.getString("billstatus"))) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("单据%1$s未审核或未确认，不允许变更。","LoanBillApplySubmitValidator_1", "tmc-cfm-business", new Object[]{loanBillNo}));
            }
            String dataSource = loanBill.getString("datasource");
            // The data source picks the resource object that supplies the draw-type and plan
            // messages. It is also passed on to checkInstPlanEntry, where it decides whether an
            // interest account may be empty.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);


            if (!DrawTypeEnum.isDrawed(loanBill.getString("drawtype")) && !DrawTypeEnum.isPartpayment(loanBill.getString("drawtype"))) {
                //已放款/部分放款的合同单，才可以申请变更
                this.addErrorMessage(dataEntity, bizResource.getLoanStatusByApply());
            }

            //检查在途单据
            DynamicObject onWayApply = LoanBillApplyHelper.queryOnWayApplyById(loanBillId,applyBill.getLong("id"));
            // The lookup takes both the loan bill id and this application's id. Any row it returns
            // blocks the submit, and that row's bill number is quoted in the message.
            if (EmptyUtil.isNoEmpty(onWayApply)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("单据%1$s存在未审核或非已办理的变更单据%2$s，请先处理。", "LoanBillApplySubmitValidator_2","tmc-cfm-business", new Object[]{loanBillNo, onWayApply.getString("billno")}));
            }
            // Each lookup below follows the same pattern: a non-empty result for the loan bill id
            // adds a message naming the blocking document's bill number. Checking continues
            // afterwards, so all blockers are reported together.
            DynamicObject onWayPayIntBatch = LoanBillApplyHelper.queryOnWayPayIntBatch(loanBillId);
            if (EmptyUtil.isNoEmpty(onWayPayIntBatch)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("单据%1$s存在未审核的批量付息/收息单%2$s，请先处理。","LoanBillApplySubmitValidator_3", "tmc-cfm-business", new Object[]{loanBillNo, onWayPayIntBatch.getString("billno")}));
            }
            DynamicObject onWayPayInt = LoanBillApplyHelper.queryOnWayPayInt(loanBillId);
            if (EmptyUtil.isNoEmpty(onWayPayInt)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("单据%1$s存在未审核或未确认的付息/收息单%2$s，请先处理。","LoanBillApplySubmitValidator_4",  "tmc-cfm-business", new Object[]{loanBillNo, onWayPayInt.getString("billno")}));
            }
            DynamicObject onWayPreIntBatch = LoanBillApplyHelper.queryOnWayPreIntBatch(loanBillId);
            if (EmptyUtil.isNoEmpty(onWayPreIntBatch)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("单据%1$s存在未审核的批量付息/收息预提单%2$s，请先处理。","LoanBillApplySubmitValidator_5",  "tmc-cfm-business", new Object[]{loanBillNo, onWayPreIntBatch.getString("billno")}));
            }
            DynamicObject onWayPreInt = LoanBillApplyHelper.queryOnWayPreInt(loanBillId);
            if (EmptyUtil.isNoEmpty(onWayPreInt)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("单据%1$s存在未审核或未确认的付息/收息预提单%2$s，请先处理。","LoanBillApplySubmitValidator_6", "tmc-cfm-business", new Object[]{loanBillNo, onWayPreInt.getString("billno")}));
            }
            DynamicObject onWayRepay = LoanBillApplyHelper.queryOnWayRepay(loanBillId);
            if (EmptyUtil.isNoEmpty(onWayRepay)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("单据%1$s存在未审核或未确认的还款/本金收回单%2$s，请先处理。","LoanBillApplySubmitValidator_7", "tmc-cfm-business", new Object[]{loanBillNo, onWayRepay.getString("billno")}));
            }
            DynamicObject onWayAdjust = LoanBillApplyHelper.queryOnWayAdjust(loanBillId);

            if (EmptyUtil.isNoEmpty(onWayAdjust)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("单据%1$s存在未审核的利率调整单%2$s，请先处理。","LoanBillApplySubmitValidator_8", "tmc-cfm-business", new Object[]{loanBillNo, onWayAdjust.getString("billno")}));
            }
            DynamicObject onWayExtend = LoanBillApplyHelper.queryOnWayExtend(loanBillId);
            if (EmptyUtil.isNoEmpty(onWayExtend)) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("单据%1$s存在未审核或未确认的展期单%2$s，请先处理。","LoanBillApplySubmitValidator_9", "tmc-cfm-business", new Object[]{loanBillNo, onWayExtend.getString("billno")}));
            }

            // Runs even when the status or in-progress checks above have already failed, and
            // compares the application's dates against the reloaded loan bill.
            checkDateChange(dataEntity, loanBill, applyBill, loanBillNo);
            //校验起息日、到期日是否可修改

            checkRepayPlanEntry(dataEntity, applyBill, bizResource);
            // Receives the data source of the loaded loan bill, not the application's own
            // datasource field.
            checkInstPlanEntry(dataEntity, applyBill, bizResource, dataSource);
            //校验申请日期必须大于上一次申请单的申请日期
            checkApplyDate(dataEntity, applyBill, loanBillNo);
        }
    }

    /**
     * The follow-up checks run only when the interest start date or the expiry date differs from
     * the loan bill. An existing voucher, repayment, interest payment or accrual, and extension
     * each add their own message.
     */
    private void checkDateChange(ExtendedDataEntity dataEntity, DynamicObject loanBill, DynamicObject applyBill, String loanBillNo) {
        if (isDateChange(loanBill, applyBill)) {
            if (loanBill.getBoolean("isvoucher")) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("单据%s已经生成凭证，不允许变更起息日期或到期日期。","LoanBillApplySubmitValidator_10", "tmc-cfm-business", new Object[]{loanBillNo}));
            }
            if (!EmptyUtil.isEmpty(loanBill.getDate("lastrepaydate"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("单据%s已经还款/本金收回，不允许变更起息日期或到期日期。","LoanBillApplySubmitValidator_11", "tmc-cfm-business", new Object[]{loanBillNo}));
            }
            // Interest paid and interest accrued are exclusive here. When an interest payment date
            // exists, the accrual message is not added, so at most one of the two appears.
            if (!EmptyUtil.isEmpty(loanBill.getDate("endinstdate"))) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("单据%s已经付息/收息，不允许变更起息日期或到期日期。","LoanBillApplySubmitValidator_12", "tmc-cfm-business", new Object[]{loanBillNo}));
            } else if (!EmptyUtil.isEmpty(loanBill.getDate("endpreinstdate"))) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("单据%s已经预提，不允许变更起息日期或到期日期。","LoanBillApplySubmitValidator_13", "tmc-cfm-business", new Object[]{loanBillNo}));
            }
            if (EmptyUtil.isNoEmpty(loanBill.getDate("renewalexpiredate"))) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("单据%s已经展期，不允许变更起息日期或到期日期。","LoanBillApplySubmitValidator_14", "tmc-cfm-business", new Object[]{loanBillNo}));
            }
        }
    }

    private boolean isDateChange(DynamicObject loanBill, DynamicObject applyBill) {
        Date startIntDate = loanBill.getDate("startintdate");
        Date expireDate = loanBill.getDate("expiredate");
        Date applyStartIntDate = applyBill.getDate("startintdate");
        Date applyExpireDate = applyBill.getDate("expiredate");
        // True when either date differs. compareTo compares instants, so two Date objects holding
        // the same time count as unchanged.
        return startIntDate.compareTo(applyStartIntDate) != 0 || expireDate.compareTo(applyExpireDate) != 0;
    }

    /**
     * 校验还款计划
     */
    private void checkRepayPlanEntry(ExtendedDataEntity dataEntity, DynamicObject applyBill, AbstractBizResource bizResource) {

        // Repayment dates are bounded by the extended expiry date when one is set, otherwise by
        // the original expiry date. With an extension, a repayment after the original expiry but
        // on or before the extended one passes.
        DynamicObjectCollection repayPlans = applyBill.getDynamicObjectCollection("repayplan_entry");
        Date bizDate = applyBill.getDate("bizdate");
        Date expireDate = applyBill.getDate("expiredate");
        Date extendDate = applyBill.getDate("renewalexpiredate");
        if (EmptyUtil.isNoEmpty(extendDate)) {
            expireDate = extendDate;
        }

        // Running total of the planned draw amounts, compared with the header drawamount after the
        // loop.
        BigDecimal exdrawamount = BigDecimal.ZERO;
        for (int i = 0; i < repayPlans.size(); i++) {
            DynamicObject repayPlan = repayPlans.get(i);
            //非空
            Date exRepaymentDate = repayPlan.getDate("exrepaymentdate");
            // A missing repayment date returns from the whole check, so later rows and the final
            // total comparison are skipped. The row number in the message counts from 1.
            if (EmptyUtil.isEmpty(exRepaymentDate)) {
                this.addErrorMessage(dataEntity, String.format(bizResource.getExRepaymentDateNull(), i + 1));
                return;
            }
            BigDecimal exDrawAmount = repayPlan.getBigDecimal("exdrawamount");
            BigDecimal repayAmount = repayPlan.getBigDecimal("erepayamount");

            // A missing draw amount reports an error but lets the loop go on to the next row.
            if (EmptyUtil.isEmpty(exDrawAmount)) {
                this.addErrorMessage(dataEntity, bizResource.getLbPreAmtIsNotnull());
                continue;
            }
            DynamicObject currency = applyBill.getDynamicObject("currency");
            // Checked only when both the repay amount and the currency are present. The quoted
            // amount is rounded half-up to the currency's amtprecision, so with precision 2 a
            // repay amount of 10.005 is shown as 10.01.
            if (EmptyUtil.isNoEmpty(repayAmount) && repayAmount.compareTo(exDrawAmount) > 0 && EmptyUtil.isNoEmpty(currency)) {
                BigDecimal newRepayAmount = repayAmount.setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP);
                this.addErrorMessage(dataEntity, String.format(bizResource.getLbPreAmtIsLessYetAmt(), i + 1, newRepayAmount));
            }
            // A null draw amount has already added an error above and skipped this row, so it is
            // never added here.
            exdrawamount = exdrawamount.add(exDrawAmount);
            //未还款的计划：预计还款日期大于放款日期，小于等于到期日期
            if (!RepayStateEnum.isPayed(repayPlan.getString("repaystate"))
                    && (exRepaymentDate.compareTo(bizDate) <= 0 || exRepaymentDate.compareTo(expireDate) > 0)) {
                // Applies only to rows not yet repaid. The date must be strictly after bizdate and
                // no later than the effective expiry date, so a repayment on the draw date itself
                // is rejected.
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("预计还款/本金收回日期必须大于放款日期:%1$s，小于等于到期日期:%2$s。","LoanBillApplySubmitValidator_16", "tmc-cfm-business", new Object[]{DateUtils.formatString(bizDate, "yyyy-MM-dd"), DateUtils.formatString(expireDate, "yyyy-MM-dd")}));
            }
        }

        // compareTo ignores scale, so 100.00 and 100 match. Draws of 60 and 40 against a header of
        // 100 pass, while 60 and 30 fail. An empty plan sums to zero.
        if (exdrawamount.compareTo(applyBill.getBigDecimal("drawamount")) != 0) {
            this.addErrorMessage(dataEntity, bizResource.getLbExdrawamountCheck());
        }
    }

    /**
     * 校验付息计划
     *
     * @param dataEntity 要校验的数据对象
     */
    private void checkInstPlanEntry(ExtendedDataEntity dataEntity, DynamicObject applyBill, AbstractBizResource bizResource, String dataSource) {

        // Unlike the repayment check, the end bound is chosen per row: the extension date when it
        // is set, else the expiry date, and no end check at all when both are empty.
        DynamicObjectCollection instPlans = applyBill.getDynamicObjectCollection("interest_entry");
        Date bizDate = applyBill.getDate("bizdate");
        Date expireDate = applyBill.getDate("expiredate");
        Date extendDate = applyBill.getDate("renewalexpiredate");
        //存储预提/付息计划
        Set<Date> dateSet = new HashSet<>(16);

        // Only rows that reach the date checks are added to this set. Rows with intstate 1 skip
        // it, so a date matching a paid row is not reported as a duplicate.
        for (int i = 0; i < instPlans.size(); i++) {
            DynamicObject instPlan = instPlans.get(i);
            //已付息的计划不校验
            if (instPlan.getInt("intstate") == 1) {
                continue;
            }
            //非空
            Date interesDate = instPlan.getDate("interesdate");
            // A missing date reports the row number, counted from 1, and skips every other check
            // for that row, including the amount and account checks.
            if (EmptyUtil.isEmpty(interesDate)) {
                this.addErrorMessage(dataEntity, String.format(bizResource.getLbPreInstDateIsNotnull(), i + 1));
            } else {
                //预计付息/收息日期大于等于放款日期
                if (interesDate.compareTo(bizDate) < 0) {
                    // The lower bound is inclusive here: an interest date equal to bizdate passes,
                    // unlike a repayment date.
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("预计付/收息日期必须大于等于放款日期:%s。",
                                    "LoanBillInstPlanSaveValidator_01", "tmc-cfm-business", new Object[0]),
                            DateUtils.formatString(bizDate, "yyyy-MM-dd")));
                }
                //预计付息/收息日期<=展期到期日期
                if (EmptyUtil.isNoEmpty(extendDate) && interesDate.compareTo(extendDate) > 0) {
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("预计付/收息日期必须小于等于展期后到期日:%s。",
                                    "LoanBillInstPlanSaveValidator_02", "tmc-cfm-business", new Object[0]),
                            DateUtils.formatString(extendDate, "yyyy-MM-dd")));
                }
                //预计付息/收息日期<=到期日期
                if (EmptyUtil.isEmpty(extendDate) && EmptyUtil.isNoEmpty(expireDate) && interesDate.compareTo(expireDate) > 0) {
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("预计付/收息日期必须小于等于到期日:%s。",
                                    "LoanBillInstPlanSaveValidator_03", "tmc-cfm-business", new Object[0]),
                            DateUtils.formatString(expireDate, "yyyy-MM-dd")));
                }

                // HashSet relies on Date.equals, which compares exact milliseconds, so two rows on
                // the same day with different times are not flagged. Three equal dates produce two
                // messages.
                if (!dateSet.add(interesDate)) {
                    this.addErrorMessage(dataEntity, bizResource.getLbExInstdateCheck());
                }
                //非空
                BigDecimal calInstAmount = instPlan.getBigDecimal("interestcalamount");
                if (EmptyUtil.isEmpty(calInstAmount)) {
                    this.addErrorMessage(dataEntity, String.format(bizResource.getLbPreInstAmtIsNotnull(), i + 1));
                    //金额不能大于9999999999999.9999 必填
                } else if (calInstAmount.compareTo(new BigDecimal("9999999999999.9999")) > 0) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("金额数值不能大于9999999999999.9999。",
                            "LoanBillInstPlanSaveValidator_04", "tmc-cfm-business", new Object[0]));
                }

                //投资类数据可以不填账户
                DynamicObject intAccount = instPlan.getDynamicObject("intaccount");
                // The interest account is required on every unpaid row unless the data source
                // counts as investment.
                if (EmptyUtil.isEmpty(intAccount) && !DataSourceEnum.isInvest(dataSource)) {
                    this.addErrorMessage(dataEntity, String.format(bizResource.getLbPreInstAccountIsNotnull(), i + 1));
                }
            }
        }

    }

    private void checkApplyDate(ExtendedDataEntity dataEntity, DynamicObject applyBill, String loanBillNo) {

        // Fetches at most one applydate: the one from the most recently modified application with
        // the same loan bill number whose business status is handed. Matching is by the bill
        // number string, not the id.
        DynamicObjectCollection applyBills = QueryServiceHelper.query("cfm_apply_loanbill", "applydate",
                new QFilter[]{new QFilter("loanbillno", "=", loanBillNo)
                        .and("bizstatus", "=", ApplyBusinessStatusEnum.HANDED.getValue())}, "modifytime desc", 1);
        // With no earlier handled application there is nothing to compare against, so any apply
        // date passes.
        if (EmptyUtil.isEmpty(applyBills)) {
            return;
        }
        Date applyDate = applyBill.getDate("applydate");
        Date lastApplyDate = applyBills.get(0).getDate("applydate");

        // An empty date on either side skips the comparison instead of reporting it.
        if (EmptyUtil.isEmpty(applyDate) || EmptyUtil.isEmpty(lastApplyDate)) {
            return;
        }

        // The apply date must be strictly later than the previous one, so a date equal to it is
        // rejected.
        if (applyDate.compareTo(lastApplyDate) <= 0) {
            this.addErrorMessage(dataEntity,
                    ResManager.loadKDString("申请日期必须大于上次申请日期:%1$s。","LoanBillApplySubmitValidator_17", "tmc-cfm-business",
                            new Object[]{DateUtils.formatString(lastApplyDate, "yyyy-MM-dd")}));
        }
    }



}

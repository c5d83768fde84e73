/*
 * Checks interest bills (cfm_interestbill) and pre-accrual bills against related loan, repayment
 * and payment bills at save, submit, confirm, unconfirm and unaudit, and also checks a batch for
 * duplicates. Most validators build a list of Pair entries. The left value is a level string
 * ("error", or "warm" for the saved-bill warning) and the right value is a message, usually from
 * an AbstractBizResource chosen by the bill's datasource through BizResourceFactory. The checks
 * run QueryServiceHelper queries keyed on the loan bill id stored in sourcebillid, so each method
 * reads the database and none keeps shared state. An empty returned list means the check passed;
 * validIngInterest instead returns one message or null, and checkPayCorAndInt returns a boolean.
 */
package kd.tmc.cfm.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.ksql.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 计息相关校验
 **/
public class InterestValidateHelper {
    /**
     * Groups the batch by sourcebillid and returns only the ids that occur more than once, each
     * mapped to all entities carrying it in input order. For three entities sharing one id, the
     * second creates the list [first, second] and the third appends, giving three entries. Null or
     * empty input yields an empty map.
     */
    public static Map<Long, List<ExtendedDataEntity>> valiRepeatSubmit(ExtendedDataEntity[] dataEntities) {
        Map<Long, List<ExtendedDataEntity>> repeatMap = new HashMap<>();
        if (EmptyUtil.isEmpty(dataEntities)) {
            return repeatMap;
        }
        // Remembers the first entity seen per loan bill id so it can be put at the head of the
        // duplicate list once a second one turns up.
        Map<Long, ExtendedDataEntity> exisMap = new HashMap<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Long loanBillId = (Long) dataEntity.getDataEntity().get("sourcebillid");
            ExtendedDataEntity extendedDataEntity = exisMap.get(loanBillId);
            if (extendedDataEntity != null) {
                List<ExtendedDataEntity> values = repeatMap.get(loanBillId);
                // The list is created only on the second occurrence, which is why the first entity
                // is added here before the current one.
                if (values == null) {
                    values = new ArrayList<>();
                    values.add(extendedDataEntity);
                }
                values.add(dataEntity);
                repeatMap.put(loanBillId, values);
            } else {
                exisMap.put(loanBillId, dataEntity);
            }
        }

        return repeatMap;
    }

    /**
     * Shortcut that turns on the submitted-bill check and leaves the business date null.
     */
    public static List<Pair<String, String>> validateOnSubmit(Date pageStartinstdate, Long loanbillId, AbstractBizResource bizResource) {
        return validateOnSubmit(pageStartinstdate, loanbillId, bizResource, Boolean.TRUE);
    }

    public static List<Pair<String, String>> validateOnSubmit(Date pageStartinstdate, Long loanbillId, AbstractBizResource bizResource, Boolean valiInterrest) {
        return validateOnSubmit(pageStartinstdate, loanbillId, bizResource, valiInterrest, null);
    }

    /**
     * Collects every failing rule instead of stopping at the first, so one submit can report
     * several errors. valiInterrest off skips only the check for other submitted interest bills; a
     * null pageStartinstdate skips the start-date continuity check.
     */
    public static List<Pair<String, String>> validateOnSubmit(Date pageStartinstdate, Long loanbillId, AbstractBizResource bizResource, Boolean valiInterrest, Date bizDate) {
        List<Pair<String, String>> results = new ArrayList<>();
        QFilter submitStatusFilter = new QFilter("billstatus", "=", BillStatusEnum.SUBMIT.getValue());
        QFilter loanbillnoFilter = new QFilter("sourcebillid", "=", loanbillId);

        //校验是否有已提交的计息单
        if (valiInterrest) {
            DynamicObjectCollection submitInterestBills = QueryServiceHelper.query("cfm_interestbill", "billno", new QFilter[]{submitStatusFilter, loanbillnoFilter});
            // Any submitted interest bill on the same loan is an error, and its bill numbers are
            // joined with commas into the resource message.
            if (submitInterestBills.size() >= 1) {
                List<String> batchBillnos = submitInterestBills.stream().map(o -> o.getString("billno")).collect(Collectors.toList());
                results.add(Pair.of("error", String.format(bizResource.getIbSubmitOnlyoneValidator(), String.join(",", batchBillnos))));

            }
        }

        //校验是否有已保存的计息单
        QFilter saveStatusFilter = new QFilter("billstatus", "=", BillStatusEnum.SAVE.getValue());
        DynamicObjectCollection saveinterestBills = QueryServiceHelper.query("cfm_interestbill", "billstatus,billno", new QFilter[]{saveStatusFilter, loanbillnoFilter});
        // Saved bills only raise the "warm" level, and only when more than one saved bill exists
        // on the loan.
        if (saveinterestBills.size() > 1) {
            List<String> batchBillnos = saveinterestBills.stream().map(o -> o.getString("billno")).collect(Collectors.toList());
            results.add(Pair.of("warm", String.format(bizResource.getIbSubmitHavesaveValidator(), String.join(",", batchBillnos))));//警告
        }
        //是否有进行中的还款单
        QFilter repayIngQfilter = new QFilter("loans.e_loanbill", "=", loanbillId)
                .and("billstatus", "=", BillStatusEnum.SUBMIT.getValue())
                .and("bizdate", "<", bizDate)
                .and("datasource", "!=", DataSourceEnum.FL.getValue());

        // Repayment bills in submit status on this loan with a business date before bizDate,
        // excluding the FL data source, block submission.
        DynamicObjectCollection repayIngBillnos = QueryServiceHelper.query("cfm_repaymentbill", "billno", repayIngQfilter.toArray());
        if (repayIngBillnos.size() >= 1) {
            List<String> batchBillnos = repayIngBillnos.stream().map(o -> o.getString("billno")).collect(Collectors.toList());
            results.add(Pair.of("error", String.format(bizResource.getIngSubmitRepayValidator(), String.join(",", batchBillnos))));

        }

        String[] intBillSelectProps = new String[]{"endinstdate", "startintdate", "expiredate", "isoverseaentfill"};
        if(EmptyUtil.isNoEmpty(pageStartinstdate)) {
            // Reads the loan bill's last interest end date and overseas-fill flag; the continuity
            // rule is skipped when the end date is empty or the flag is set.
            DynamicObject loadbill = QueryServiceHelper.queryOne("cfm_loanbill", String.join(",", intBillSelectProps), new QFilter("id", "=", loanbillId).toArray());
            Date endlastinstdate = loadbill.getDate("endinstdate");
            boolean overseaEntFill = loadbill.getBoolean("isoverseaentfill");
            if(endlastinstdate != null && !overseaEntFill) {
                String pageStartInstDateStr = DateUtils.formatString(pageStartinstdate, "yyyyMMdd");
                String endinstDateStr = DateUtils.formatString(endlastinstdate, "yyyyMMdd");
                // Allowed start dates are the last end date itself or the day after it, compared
                // as yyyyMMdd strings so the time of day is ignored. If the last end date is day
                // D, a page start of D or D+1 passes and D+2 fails.
                Date newStartInstDate = DateUtils.getNextDay(endlastinstdate, 1);
                String newStartInstDateStr = DateUtils.formatString(newStartInstDate, "yyyyMMdd");
                List<String> newStartInstDateVals = Arrays.asList(endinstDateStr, newStartInstDateStr);
                if (!newStartInstDateVals.contains(pageStartInstDateStr)) {
                    results.add(Pair.of("error", bizResource.getIbSUmbitThisdatedifflastValidator()));
                }
            }
        }
        return results;
    }

    /**
     * Blocks confirmation while the loan still has a pre-accrual bill in save or submit status;
     * isRepayment is not read here.
     */
    public static List<Pair<String, String>> validateOnConfirm(DynamicObject interestEntity, Boolean isRepayment) {
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(interestEntity.getString("datasource"));
        List<Pair<String, String>> results = new ArrayList<>();
        Long loanBillId = interestEntity.getLong("sourcebillid");

        QFilter sourceFilter = new QFilter("sourcebillid", "=", loanBillId);
        QFilter statusFilter = new QFilter("billstatus", "in", new String[]{BillStatusEnum.SAVE.getValue(), BillStatusEnum.SUBMIT.getValue()});
        DynamicObjectCollection preInterestBills = QueryServiceHelper.query("cfm_preinterestbill", "id", new QFilter[]{sourceFilter, statusFilter});
        if (EmptyUtil.isNoEmpty(preInterestBills)) {
            results.add(Pair.of("error", bizResource.getIbExistNotauditPreinterest()));
        }

        return results;
    }

    /**
     * Only audited bills are checked; any other status returns an empty list at once.
     */
    public static List<Pair<String, String>> validateOnUnAudit(DynamicObject interestEntity, OperateOption option) {
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(interestEntity.getString("datasource"));
        final String billstatus = interestEntity.getString("billstatus");

        List<Pair<String, String>> results = new ArrayList<>();
        if (!BillStatusEnum.isAudit(billstatus)) {
            return results;
        }
        final String creditorType = interestEntity.getString("creditortype");
        // For bills from outside the group, payment bills pushed from this bill whose status is
        // not G are reported through checkTargetBills. The bill must also be the latest audited
        // one on its loan.
        if (BusinessHelper.isOutGroup(interestEntity)) {
            Map<String, QFilter> filterMap = new HashMap<>(16);
            filterMap.put(CfmEntityEnum.CAS_PAYBILL.getValue(), new QFilter("billstatus", "!=", "G"));
            String checkTargetBillsMsg = BusinessHelper.checkTargetBills(interestEntity.getDataEntityType().getName(), interestEntity.getLong("id"), filterMap);
            if (StringUtils.isNotBlank(checkTargetBillsMsg)) {
                results.add(Pair.of("error", checkTargetBillsMsg));
            }
            //校验反审核的是否为最近审核的计息单
            QFilter qFilter = new QFilter("sourcebillid", "=", interestEntity.getLong("sourcebillid"));
            qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));

            // Unless the creditor type is settlement center, the latest-bill search also requires
            // the confirm status to be already confirmed, so unconfirmed audited bills do not
            // count as the latest.
            if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                qFilter.and(new QFilter("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue()));
            }

            // Sorting by auditdate descending with a limit of one picks the most recently audited
            // bill on the loan.
            DynamicObjectCollection interestBills = QueryServiceHelper.query("cfm_interestbill", "id", qFilter.toArray(), "auditdate desc", 1);

            if (EmptyUtil.isNoEmpty(interestBills) && interestBills.get(0).getLong("id") != interestEntity.getLong("id")) {
                // Bills flagged as overseas fill may be unaudited even when they are not the
                // latest; containsProperty keeps entities without that field from being read.
                boolean overseaEntFill = interestEntity.containsProperty("isoverseaentfill") && interestEntity.getBoolean("isoverseaentfill");
                if (!overseaEntFill) {
                    results.add(Pair.of("error", bizResource.getIbUnauditChecklast()));
                }
            }
        } else if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
            //判断本币种利息金额确认状态，必须等于待确认。
            String confirmStatus = interestEntity.getString("confirmstatus");
            // Inside the group and for non-settlement-center creditors, the confirm status must be
            // waiting-for-confirm, unless the operate option carries the "ykx" variable.
            if (!ConfirmStatusEnum.isWaitconfirm(confirmStatus) && !option.containsVariable("ykx")) {
                results.add(Pair.of("error", bizResource.getUnauditConfirmStatus()));
            }
        }
        return results;
    }

    /**
     * Rules for unconfirming an interest bill; each rule adds its own error, so several can be
     * reported together.
     */
    public static List<Pair<String, String>> validateOnUnConfirm(DynamicObject interestEntity, Boolean isRepayment) {
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(interestEntity.getString("datasource"));
        List<Pair<String, String>> results = new ArrayList<>();

        //本方来源系统为非当前系统时，不允许反确认;往来方为本方的情况需要跳过此判断
        final String creditorType = interestEntity.getString("creditortype");
                // Settlement-center creditors skip both the outside-group and the same-source
                // checks.
                if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
                    if (BusinessHelper.isOutGroup(interestEntity)) {
                        //集团外部的数据不能进行反确认操作。
                        results.add(Pair.of("error", bizResource.getUnConfirmOutGroupData()));
                    }

                    String dataSource = interestEntity.getString("datasource");
                    String entityName = interestEntity.getDataEntityType().getName();
                    // Same-source data is blocked except when the call comes from a repayment flow
                    // (isRepayment true).
                    if (BusinessHelper.isSameSource(entityName, dataSource) && !isRepayment) {
                        //同源的数据不能进行反确认操作。
                        results.add(Pair.of("error", bizResource.getUnConfirmSameSourceData()));
                    }

                }

        //利息金额本币确认状态必须为：已确认
        String confirmstatus = interestEntity.getString("confirmstatus");
        // Only bills whose confirm status is already confirmed can be unconfirmed.
        if (!StringUtils.equals(ConfirmStatusEnum.YETCONFIRM.getValue(), confirmstatus)) {
            results.add(Pair.of("error", bizResource.getConfirmStatusError()));
        }
		//不允许已被付款占用的计息单反确认。
        if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType) || !"cfm".equals(interestEntity.getString("datasource"))) {
            // This check runs unless the creditor is settlement center and the data source is
            // "cfm" at the same time. Payment bills in status G are filtered out, so only other
            // payment bills count as occupying the bill.
            Map<String, QFilter> filterMap = new HashMap<>(16);
            filterMap.put(CfmEntityEnum.CAS_PAYBILL.getValue(), new QFilter("billstatus", "!=", "G"));
            String checkTargetBillsMsg = BusinessHelper.checkTargetBills("cfm_interestbill", interestEntity.getLong("id"), filterMap);

            if (StringUtils.isNotBlank(checkTargetBillsMsg)) {
                results.add(Pair.of("error", checkTargetBillsMsg));
            }
        }

        //只允许反确认最近审核的已确认计息单
        String[] interestBillSelectProps = new String[]{"id"};
        Long loanbillId = interestEntity.getLong("sourcebillid");

        QFilter loanbillnoFilter = new QFilter("sourcebillid", "=", loanbillId);
        QFilter interestStatusFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());//计息单状态为：审核。
        QFilter confirmFilter = new QFilter("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());//计息单利息金额的确认状态等于：已确认。


        // Fetches the latest audited and confirmed interest bill on the loan. If it exists and its
        // id differs from this bill's primary key, this bill is not the latest and cannot be
        // unconfirmed; with no such bill, no error is added.
        final DynamicObjectCollection interestBills = QueryServiceHelper.query("cfm_interestbill", String.join(",", interestBillSelectProps), new QFilter[]{loanbillnoFilter, interestStatusFilter, confirmFilter}, "auditdate desc", 1);
        if (EmptyUtil.isNoEmpty(interestBills)) {
            if (!interestBills.get(0).get("id").equals(interestEntity.getPkValue())) {
                results.add(Pair.of("error", bizResource.getIbUnConfirmChecklast()));
            }
        }

        return results;
    }

    /**
     * Unlike the other validators, this one stops at the first error for a missing loan id or
     * business date, since the later checks need both.
     */
    public static List<Pair<String, String>> validateOnSave(DynamicObject interestEntity) {
        long loanbillId = interestEntity.getLong("sourcebillid");
        String dataSource = interestEntity.getString("datasource");
        Date bizdate = interestEntity.getDate("bizdate");
        Date loandate = interestEntity.getDate("loandate");
        Date startinstdate = interestEntity.getDate("startinstdate");
        Date endinstdate = interestEntity.getDate("endinstdate");
        DynamicObject instbankacct = interestEntity.getDynamicObject("instbankacct");
        DynamicObject loanBankacct = interestEntity.getDynamicObject("loaneracctbank");

        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
        List<Pair<String, String>> results = new ArrayList<>();

        // A loan bill id of zero means no loan was chosen.
        if (EmptyUtil.isEmpty(loanbillId) && loanbillId == 0) {
            results.add(Pair.of("error", bizResource.getIbMustChooseloanno()));
            return results;//return on error;
        }

        if (bizdate == null) {
            results.add(Pair.of("error", bizResource.getIbMustChooseBizDate()));
            return results;//return on error;
        }
        boolean overseaEntFill = interestEntity.getBoolean("isoverseaentfill");
        // Investment data needs the lender bank account; every other data source needs the
        // interest bank account instead.
        if(DataSourceEnum.INVEST.getValue().equals(dataSource) && EmptyUtil.isEmpty(loanBankacct)) {
            results.add(Pair.of("error", bizResource.getIbMustinputLoanBankacct()));
        } else if(!DataSourceEnum.INVEST.getValue().equals(dataSource) && EmptyUtil.isEmpty(instbankacct)) {
            results.add(Pair.of("error", bizResource.getIbMustinputBankacct()));
        }


        // Loads the loan bill fields that the date rules below and LoanBillHelper.isYkx read.
        DynamicObject loanBill = QueryServiceHelper.queryOne("cfm_loanbill", "lastpayinstdate,settleintmode,endinstdate,startintdate,expiredate,isoverseaentfill", new QFilter("id", "=", loanbillId).toArray());
        Date lastpayinstdate = loanBill.getDate("lastpayinstdate");
        // The business date may not fall before the loan's last interest payment date, which is
        // shown as yyyy-MM-dd in the message; overseas-fill bills are exempt.
        if (EmptyUtil.isNoEmpty(lastpayinstdate) && bizdate.compareTo(lastpayinstdate) < 0 && !overseaEntFill) {
            results.add(Pair.of("error", String.format(bizResource.getIbSaveBizdatecompValidator(),
                    DateUtils.formatString(lastpayinstdate, "yyyy-MM-dd"))));
        }
        // The business date must be after the loan date (equal fails), unless LoanBillHelper.isYkx
        // accepts the loan bill.
        if (bizdate.compareTo(loandate) <= 0 && !LoanBillHelper.isYkx(loanBill)) {
            results.add(Pair.of("error", bizResource.getIbSavePaydateecompValidator()));
        }

        // An end date before the start date is an error; equal dates pass, and a missing date on
        // either side skips the rule.
        if (endinstdate != null && startinstdate != null && endinstdate.compareTo(startinstdate) < 0) {
            results.add(Pair.of("error", bizResource.getIbSaveEndmorestartValidator()));
        }
        return results;
    }

    /**
     * Returns false when a pay-principal-and-interest bill is tied to a repayment that merges
     * interest and that repayment already has downstream documents; returns true in every other
     * case.
     */
    public static boolean checkPayCorAndInt(ExtendedDataEntity dataEntity){
        DynamicObject intBill = dataEntity.getDataEntity();
        String instBillCtg = intBill.getString("instbillctg");
        Object loanBillId = intBill.get("sourcebillid");
        Object rePaymentId = intBill.get("repaymentid");
        // Bills without a repayment or loan id, or of another category, pass without any lookup.
        if(EmptyUtil.isEmpty(rePaymentId) || EmptyUtil.isEmpty(loanBillId) || !StringUtil.equals(InterestbillctgEnum.PAYPRINANDINTE.getValue(), instBillCtg)){
            return true;
        }
        // 合并计息时，还款单已有未作废的付款单、交易处理单或凭证则不通过
        DynamicObject repayment = TmcDataServiceHelper.loadSingle("cfm_repaymentbill", "loans,e_loanbill,e_combineinst",
                new QFilter[]{new QFilter("id", "=", rePaymentId)});
        DynamicObjectCollection loans = repayment.getDynamicObjectCollection("loans");
        // Merging applies when any loan row of the repayment points at this bill's loan and has
        // e_combineinst set.
        boolean isCombineInst = loans.stream().filter(v -> v.getDynamicObject("e_loanbill").getPkValue().equals(loanBillId)).anyMatch(v -> v.getBoolean("e_combineinst"));
        if (isCombineInst) {
            // A downstream payment bill counts only when its status is not G.
            DynamicObject targetBill = TmcBotpHelper.getTargetBill("cfm_repaymentbill", rePaymentId, "cas_paybill");
            if (EmptyUtil.isNoEmpty(targetBill) && !StringUtil.equals(targetBill.getString("billstatus"), "G")) {
                return false;
            }
            // Any downstream transaction handling bill fails the check, whatever its status.
            DynamicObject transHandleBill = TmcBotpHelper.getTargetBill("ifm_repaymentbill", rePaymentId, "ifm_transhandlebill");
            if (EmptyUtil.isNoEmpty(transHandleBill)) {
                return false;
            }
            // Vouchers generated from the repayment under any of these three repayment entity
            // names also fail the check; an empty voucher list passes.
            List<String> paymentBills = Arrays.asList("ifm_repaymentbill", "cfm_repaymentbill", "cim_invest_repaybill");
            return EmptyUtil.isEmpty(CfmBillCommonHelper.getVoucherList(paymentBills, Collections.singletonList(rePaymentId)));
        }
        return true;
    }

    /**
     * 预提单校验
     *
     * @param pageStartinstdate
     * @param loanbillId
     * @return
     */
    public static List<Pair<String, String>> preIntValidate(Date pageStartinstdate, Date pageEndinstdate, Long loanbillId, boolean autoRedWriteOff, Long preintpk, String loanbillno, AbstractBizResource bizResource) {
        // Checks run against pre-accrual bills of the same loan while excluding the bill being
        // checked (preintpk), so a bill does not conflict with itself.
        List<Pair<String, String>> results = new ArrayList<>();
        // Any other pre-accrual bill on the loan that is not yet audited is an error.
        QFilter submitStatusFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
        QFilter loanbillnoFilter = new QFilter("sourcebillid", "=", loanbillId);
        QFilter idFilter = new QFilter("id", "!=", preintpk);

        //校验是否有非已审核的预提单
        DynamicObjectCollection submitInterestBills = QueryServiceHelper.query("cfm_preinterestbill", "billstatus", new QFilter[]{idFilter, submitStatusFilter, loanbillnoFilter});
        if (submitInterestBills.size() >= 1) {
            results.add(Pair.of("error", bizResource.getPIbSubmitOnlyoneValidator()));
        }

        // 非自动红冲时，判断借款单对应的预提单是否存在起息日正在发生变化
        if (EmptyUtil.isNoEmpty(pageStartinstdate) && !autoRedWriteOff) {
            // Looks only at pre-accrual bills on the same loan number that are not written off or
            // only partly written off.
            QFilter qfilter = new QFilter("loanbillno", "=", loanbillno);
            qfilter.and(new QFilter("writeoffstatus", "in", Arrays.asList("no_writeoff", "part_writeoff")));
            // Matches bills whose prestartdate is before the page start date with a bizdate after
            // it, equals the page start date, or lies after it up to and including the page end
            // date. Any match means the start date is shifting, and the user must confirm on the
            // bill page.
            QFilter dateQFilter = new QFilter("prestartdate", "<", pageStartinstdate).and("bizdate", ">", pageStartinstdate)
                    .or(new QFilter("prestartdate", "=", pageStartinstdate))
                    .or(new QFilter("prestartdate", ">", pageStartinstdate).and("prestartdate", "<=", pageEndinstdate));
            DynamicObjectCollection preInstIngInfos = QueryServiceHelper.query("cfm_preinterestbill", "id", new QFilter[]{idFilter, qfilter, dateQFilter});
            if (EmptyUtil.isNoEmpty(preInstIngInfos)) {
                results.add(Pair.of("error", ResManager.loadKDString("预提单起息日发生了变化，请在单据页面确认后提交。", "CfmNewBizResource_111", "tmc-cfm-common", new Object[0])));
            }
        }

        return results;
    }

    /**
     * 字段名
     *
     * @param dataSource
     * @return
     */
    public static String getFieldName(String dataSource) {
        // Chooses the label of the converted interest amount field: loan currency for investment
        // and ifm data, issue currency for bonds, and draw-down currency otherwise.
        String name = ResManager.loadKDString("折提款币种利息金额", "InterestValidateHelper_1", "tmc-cfm-common", new Object[0]);
        if (DataSourceEnum.isInvest(dataSource) || DataSourceEnum.isIfm(dataSource)) {
            name = ResManager.loadKDString("折贷款币种利息金额", "InterestValidateHelper_2", "tmc-cfm-common", new Object[0]);
        } else if (DataSourceEnum.isBond(dataSource)) {
            name = ResManager.loadKDString("折发行币种利息金额", "InterestValidateHelper_3", "tmc-cfm-common", new Object[0]);
        }
        return name;
    }

    /**
     * 实际利息名称
     *
     * @param dataSource
     * @return
     */
    public static String getPayIntName(String dataSource) {
        // Investment and ifm data receive interest, so the label reads as received; other sources
        // pay it.
        String name = ResManager.loadKDString("实付利息", "InterestValidateHelper_5", "tmc-cfm-common", new Object[0]);
        if (DataSourceEnum.isInvest(dataSource) || DataSourceEnum.isIfm(dataSource)) {
            name = ResManager.loadKDString("实收利息", "InterestValidateHelper_4", "tmc-cfm-common", new Object[0]);
        }
        return name;
    }

    /**
     * 校验是否有正在进行的批量计息单和计息单
     *
     * @param bizResource
     * @param repayDate
     * @param loanId
     * @return
     */
    public static String validIngInterest(AbstractBizResource bizResource, Date repayDate, Long loanId) {
        // 首先看批量计息单
        QFilter batLoanBillFilter = new QFilter("entry.loanbillid", "=", loanId)
                .and("billstatus", "=", BillStatusEnum.SUBMIT.getValue())
                .and("bizdate", ">", DateUtils.getDataFormat(repayDate, false));
        // Checks submitted batch interest bills first: those containing this loan with a business
        // date after the repayment date. If any exist, their numbers are returned and single
        // interest bills are not queried.
        DynamicObjectCollection batLoanBills = QueryServiceHelper.query("cfm_intbill_batch_loan", "id,billno", batLoanBillFilter.toArray());
        List<String> batchBillnos = batLoanBills.stream().map(o -> o.getString("billno")).collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(batchBillnos)) {
            return String.format(bizResource.getIngBatchInterstBill(), String.join(",", batchBillnos));
        }
        // 看计息单
        QFilter interestQfiter = new QFilter("sourcebillid", "=", loanId)
                .and("bizdate", ">", DateUtils.getDataFormat(repayDate, false))
                .and("billstatus", "=", BillStatusEnum.SUBMIT.getValue());
        // Then submitted single interest bills on the loan dated after the repayment date are
        // reported the same way.
        DynamicObjectCollection interestBillIngs = QueryServiceHelper.query("cfm_interestbill", "id,billno", interestQfiter.toArray());
        if (EmptyUtil.isNoEmpty(interestBillIngs)) {
            List<String> intBillnos = interestBillIngs.stream().map(o -> o.getString("billno")).collect(Collectors.toList());
            return String.format(bizResource.getIngInterstBill(), String.join(",", intBillnos));
        }
        // Null means no interest bill is in progress after the repayment date.
        return null;
    }
}

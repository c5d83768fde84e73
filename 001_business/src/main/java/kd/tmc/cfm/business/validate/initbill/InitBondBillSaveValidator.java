/*
 * Checks an initial bond-issue financing bill before it is saved, adding error, warning or plain
 * messages to each entity rather than throwing. getSelector extends the parent's field list.
 * validate then runs the contract, loan-entry, underwriter, fee and guarantee checks on each bill
 * in that order, and all of them write to the same ExtendedDataEntity. Most date and amount
 * messages come from an AbstractBizResource chosen by the bill's datasource value. Underwriter,
 * fee-match and guarantee texts are loaded directly through ResManager. An early return ends only
 * the check method it is in, never the other checks.
 */
package kd.tmc.cfm.business.validate.initbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.cfm.common.enums.InitStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.OppUnitTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Save-time rules for the bond initial bill; addErrorMessage, addWarningMessage, addMessage and
 * the base selector come from the parent validator.
 */
public class InitBondBillSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * 获取校验字段
     */
    @Override
    public List<String> getSelector() {
        // Starts from the parent's selector and appends the header, loan-entry, issue, fee and
        // underwriter properties that the checks below read.
        List<String> selector = super.getSelector();
        selector.add("repaymentway");
        selector.add("settleintmode");
        selector.add("basis");
        selector.add("stageplan");
        selector.add("interestsettledplan");
        selector.add("floatingratio");
        selector.add("islimitclause");
        selector.add("limitclauseexplain");
        selector.add("initstatus");
        selector.add("lendernature");
        selector.add("creditorg");
        selector.add("interesttype");
        selector.add("interestrate");
        selector.add("isclientloan");
        selector.add("clientorg");
        selector.add("repaymentway");
        selector.add("stageplan");
        selector.add("startdate");
        selector.add("enddate");
        selector.add("interesttype");
        selector.add("rateadjuststyle");
        selector.add("ratefloatpoint");
        selector.add("rateadjuststyle");
        selector.add("rateadjustdate");
        selector.add("startdate");
        selector.add("enddate");
        selector.add("datasource");
        selector.add("rateadjustcycle");
        selector.add("renewalinteresttype");
        // 单据体
        selector.add("loanentry");
        selector.add("creditamount");
        selector.add("creditlimit");
        selector.add("loanratesign");
        selector.add("loanratefloatpoint");
        selector.add("loanrateadjuststyle");
        selector.add("loanrate");
        // 发行信息
        selector.add("loan_contractno");
        selector.add("loan_contractname");
        selector.add("loan_shortname");
        selector.add("loan_referencerate");
        selector.add("publishprice");
        selector.add("ticketamt");
        selector.add("loan_interesttype");
        selector.add("loan_repaymentway");
        selector.add("loan_settleintmode");
        selector.add("loan_basis");

        selector.add("loan_stageplan");
        selector.add("loan_interestsettledplan");
        selector.add("loan_ratingagency");
        selector.add("loan_ratingscale");
        selector.add("loan_debtratingscale");
        selector.add("loan_custodianfinorg");
        selector.add("loan_underwritemethod");
        selector.add("loan_use");
        selector.add("payinterestamount");
        selector.add("repayamount");
        selector.add("endinstdate");
        selector.add("endpreinstdate");
        selector.add("loanrateadjuststyle");
        // 费用明细
        selector.add("feedetail");
        selector.add("feeoppunittype");
        selector.add("feeoppunit");
        selector.add("feeoppunittext");
        // 发行费用
        selector.add("loan_feedetail");
        selector.add("lfeeoppunittype");
        selector.add("lfeeoppunit");
        selector.add("lfeeoppunittext");
        selector.add("lfeeoppunittext");
        selector.add("e_underwritertype");
        selector.add("e_isbookrunner");
        selector.add("e_underwriter");
        selector.add("e_underwriteratio");
        selector.add("e_underwriteamount");

        return selector;
    }

    /**
     * 金融合同信息校验 业务规则实现的核心方法
     *
     */
    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Each bill is checked on its own, and messages from all five checks pile up on that
        // bill's entity, so one save can report several problems.
        for (ExtendedDataEntity dataInfo : dataEntities) {
            DynamicObject initBill = dataInfo.getDataEntity();
            // 初始化来源
            BizResourceFactory factory = new BizResourceFactory();
            // The resource depends on the bill's datasource string, so the same rule can produce
            // different text for bills of different origin; the underwriter and guarantee checks
            // do not use it.
            AbstractBizResource bizResource = factory.getBizResource(initBill.getString("datasource"));
            // 合同基本信息
            // 新增信息和导入信息不会加载
            validtateContractInfo(dataInfo, initBill, bizResource);
            // 放款信息
            validateLoanEntry(dataInfo, initBill, bizResource);
            // 承销商
            validateUnderwriter(dataInfo, initBill);
            // 费用明细
            validateFeeInfo(dataInfo, initBill, bizResource);
            // 抵质押和担保保证信息
            validateGuaranteeEntry(dataInfo);
        }
    }

    /**
     * Blocks changes to a bill that is already initialised in the database, then checks the
     * contract start and end dates.
     */
    private void validtateContractInfo(ExtendedDataEntity dataInfo, DynamicObject initBill, AbstractBizResource bizResource) {

        // 初始化金融合同的状态是已初始化，不允许修改
        if (TmcDataServiceHelper.isFromDatabase(dataInfo)) {
            // Only bills already stored are reloaded; a new bill skips the query and goes straight
            // to the date checks.
            Long pkId = (Long) initBill.getPkValue();
            // Reads only initstatus of cfm_initbill by primary key, so the saved status decides
            // the rule, not the one carried by the submitted entity.
            DynamicObject initDb = TmcDataServiceHelper.loadSingle(pkId, "cfm_initbill", "initstatus");
            String initStatus = initDb.getString("initstatus");
            if (InitStatusEnum.INITED.getValue().equals(initStatus)) {
                addErrorMessage(dataInfo, bizResource.getInbSaveInited());
                // Returning skips the date checks for a bill that cannot be changed; the other
                // check methods still run from validate.
                return;
            }
        }

        Date startDate = initBill.getDate("startdate");
        Date endDate = initBill.getDate("enddate");
        // 起始日期、到期日期不能为空
        if (startDate == null) {
            addErrorMessage(dataInfo, bizResource.getInbStartdateNotNull());
        }
        if (endDate == null) {
            addErrorMessage(dataInfo, bizResource.getInbEnddateNotNull());
        }
        // 到期日期需大于起始日期1天
        if (startDate != null && endDate != null) {
            // The range is checked only when both dates exist; a missing date has already produced
            // its own message above.
            int diffDays = DateUtils.getDiffDays(startDate, endDate);
            // The end date must lie more than one day after the start: a DateUtils.getDiffDays
            // result of 0 or 1 is rejected, 2 passes.
            if (diffDays <= 1) {
                addErrorMessage(dataInfo, bizResource.getCbEnddateMin());
            }
        }

    }

    /**
     *  承销人校验
     *
     * @param dataInfo
     * @param info
     */
    private void validateUnderwriter(ExtendedDataEntity dataInfo, DynamicObject info) {
        // For each loan entry, checks its underwriter rows: at most one bookrunner, an underwriter
        // on each row, no negative amount or ratio, a ratio total within the limit, and an amount
        // total within the entry's draw amount. Messages use pi + 1, the 1-based loan-entry row.
        DynamicObjectCollection loanEntrys = info.getDynamicObjectCollection("loanentry");
        for (int pi = 0; pi < loanEntrys.size(); pi++) {
            DynamicObject loanEntry = loanEntrys.get(pi);
            DynamicObjectCollection underwriterEntrys = loanEntry.getDynamicObjectCollection("underwriter_entry");
            // 校验明细行
            for (int i = 0; i < underwriterEntrys.size(); i++) {
                // 校验1.簿记管理人只能1个
                long isbookrunnerCount = underwriterEntrys.stream().filter(v -> v.getBoolean("e_isbookrunner")).count();
                // The count covers the whole underwriter collection; two or more rows flagged
                // e_isbookrunner give the error. Each pass of the enclosing loop repeats this
                // count and the sums below over all rows.
                if (isbookrunnerCount > 1) {
                    addErrorMessage(dataInfo, String.format(ResManager.loadKDString("第【%s】行发行信息的承销信息中,簿记管理人只能有一个。", "InitBondBillSaveValidator_1", "tmc-cfm-business", new Object[0]),pi + 1));
                }

                // The loan entry's drawamount is the cap for the summed underwriting amounts
                // tested after the inner loop.
                BigDecimal drawAmount = loanEntry.getBigDecimal("drawamount");
                // 校验明细行项目
                BigDecimal uwAmtSum = BigDecimal.ZERO;
                // Both totals restart at zero on each pass, so they only ever hold sums for this
                // loan entry.
                BigDecimal uwRatioSum = BigDecimal.ZERO;
                for (DynamicObject underwriterEntry : underwriterEntrys) {
                    // 校验2.承销商不能为空
                    DynamicObject underwriter = underwriterEntry.getDynamicObject("e_underwriter");
                    if (EmptyUtil.isEmpty(underwriter)) {
                        addErrorMessage(dataInfo, String.format(ResManager.loadKDString("第【%s】行发行信息的承销信息中,承销商不能为空。", "InitBondBillSaveValidator_2", "tmc-cfm-business", new Object[0]),pi + 1));
                    }
                    // 获取承销 比例 和 金额
                    BigDecimal uwRatio = underwriterEntry.getBigDecimal("e_underwriteratio");
                    // For both values, ZERO.compareTo(x) > 0 means x is below zero, so zero itself
                    // is allowed.
                    BigDecimal uwAmount = underwriterEntry.getBigDecimal("e_underwriteamount");

                    // 校验3.承销金额不能少于0
                    if (BigDecimal.ZERO.compareTo(uwAmount) > 0) {
                        addErrorMessage(dataInfo, String.format(ResManager.loadKDString("第【%s】行发行信息的承销信息中,承销金额不能小于0。", "InitBondBillSaveValidator_3", "tmc-cfm-business", new Object[0]),pi + 1));
                    }
                    // 校验4.承销比例不能少于0；
                    if (BigDecimal.ZERO.compareTo(uwRatio) > 0) {
                        addErrorMessage(dataInfo, String.format(ResManager.loadKDString("第【%s】行发行信息的承销信息中,承销比例不能小于0。", "InitBondBillSaveValidator_4", "tmc-cfm-business", new Object[0]),pi + 1));
                    }
                    // Negative values are still added, so a negative row lowers the totals
                    // compared below.
                    uwAmtSum = uwAmtSum.add(uwAmount);
                    uwRatioSum = uwRatioSum.add(uwRatio);
                }

                // 校验7.校验比例和 <= 100%
                if (Constants.ONE_HUNDRED.compareTo(uwRatioSum) < 0) {
                    // The summed ratios are compared with Constants.ONE_HUNDRED, which the message
                    // states as 100%; ratios 60 and 50 give 110 and fail, while 60 and 40 pass.
                    // The doubled %% prints one percent sign.
                    addErrorMessage(dataInfo, String.format(ResManager.loadKDString("第【%s】行发行信息的承销信息中,承销总比例不能大于100%%。", "InitBondBillSaveValidator_7", "tmc-cfm-business", new Object[0]),pi + 1));
                }
                // 校验8.校验金额和 <= 放款合同的放款金额
                if (drawAmount.compareTo(uwAmtSum) < 0) {
                    // Equality passes: with a draw amount of 1000, amounts 600 and 400 pass, while
                    // 600 and 500 (1100) add the error.
                    addErrorMessage(dataInfo, String.format(ResManager.loadKDString("第【%s】行发行信息的承销信息中,承销总金额不能大于合同金额。", "InitBondBillSaveValidator_8", "tmc-cfm-business", new Object[0]),pi + 1));
                }

            }

        }
    }

    /**
     * 费用明细校验
     *
     * @param dataInfo
     * @param info
     * @param bizResource 
     */
    private void validateFeeInfo(ExtendedDataEntity dataInfo, DynamicObject info, AbstractBizResource bizResource) {
        // Checks that each fee row's counterparty type and name still match a stored record. This
        // covers the bill-level feedetail rows and the loan_feedetail rows of each loan entry. The
        // main organisation is found through the entity metadata so customer and supplier lookups
        // can be limited to it.
        MainEntityType tagEntityType = MetadataServiceHelper.getDataEntityType(info.getDataEntityType().getName());
        // getMainOrg gives the name of this entity type's main-organisation property, and that
        // property is then read from the bill.
        DynamicObject mainOrg = info.getDynamicObject(tagEntityType.getMainOrg());

        // 合同费用明细 校验逻辑
        DynamicObjectCollection contractFeeDetailEntrys = info.getDynamicObjectCollection("feedetail");
        // The message label starts as the contract wording and switches to the issue-plan wording
        // for bond bills.
        String feeBillType = ResManager.loadKDString("合同", "BusinessInfoSaveValidator_5", "tmc-cfm-business", new Object[0]);
        // 判断单据类型
        String loanType = info.getString("loantype");
        // 针对默认类型的 判断是否是发行
        if (LoanTypeEnum.BOND.getValue().equals(loanType)) {
            // 取发行计划的名称
            feeBillType = ResManager.loadKDString("发行计划", "InitBillSaveValidator_1", "tmc-cfm-business", new Object[0]);
        }
        for (int i = 0; i < contractFeeDetailEntrys.size(); i++) {
            DynamicObject feeEntry = contractFeeDetailEntrys.get(i);
            String oppType = feeEntry.getString("feeoppunittype");
            String oppName = feeEntry.getString("feeoppunittext");
            // i is the 0-based position in feedetail; the helper prints it as i + 1.
            volidateOppUnitInfo(dataInfo, mainOrg, feeBillType, i, oppType, oppName);
        }

        // 放款费用明细校验逻辑
        DynamicObjectCollection loanEntrys = info.getDynamicObjectCollection("loanentry");
        for (DynamicObject loanEntry : loanEntrys) {
            DynamicObjectCollection loanFeeDetailEntrys = loanEntry.getDynamicObjectCollection("loan_feedetail");

            // The row index restarts for each loan entry, so the row number reported is the
            // position within that entry's fee list, not across the whole bill.
            for (int i = 0; i < loanFeeDetailEntrys.size(); i++) {
                DynamicObject feeEntry = loanFeeDetailEntrys.get(i);
                String oppType = feeEntry.getString("lfeeoppunittype");
                // The label is set again on each loan fee row, to the draw wording or to the issue
                // wording for bonds; it does not carry over from the contract loop.
                String oppName = feeEntry.getString("lfeeoppunittext");
                // 取提款的
                feeBillType = ResManager.loadKDString("提款", "InitBillSaveValidator_2", "tmc-cfm-business", new Object[0]);
                //  取发行的；判断是否为发行
                if (LoanTypeEnum.BOND.getValue().equals(loanType)) {
                    feeBillType = ResManager.loadKDString("发行", "BusinessInfoSaveValidator_4", "tmc-cfm-business", new Object[0]);
                }
                volidateOppUnitInfo(dataInfo, mainOrg, feeBillType, i, oppType, oppName);

            }
        }
    }

    /**
     * Looks up the counterparty by name for the given type and reports a mismatch when no record
     * is found. Rows with an empty type or name, or of type OTHER, are not checked. A mismatch
     * goes through addMessage rather than addErrorMessage, so its level differs from the other
     * rules here. %1$s receives the label and %2$s the row number.
     */
    private void volidateOppUnitInfo(ExtendedDataEntity dataInfo, DynamicObject mainOrg, String feeBillType, int i, String oppType, String oppName) {

        if (EmptyUtil.isNoEmpty(oppType) && EmptyUtil.isNoEmpty(oppName) && !OppUnitTypeEnum.OTHER.getValue().equals(oppType)) {
            QFilter existFilter = new QFilter("name", "=", oppName);
            //客户和供应商，需带出组织
            if (OppUnitTypeEnum.SUPPLIER.getValue().equals(oppType) || OppUnitTypeEnum.CUSTOMER.getValue().equals(oppType)) {
                // Customer and supplier names must exist in data visible to the bill's main
                // organisation; other types match on name alone.
                existFilter.and(BaseDataServiceHelper.getBaseDataFilter(oppType, mainOrg.getLong("id")));
            }
            // 查询该类型与名称对应的单据行是否存在
            if (!TmcDataServiceHelper.exists(oppType, existFilter.toArray())) {
                //%1$s 费用明细的第【%2$s】行对方单位类型和对方单位值不匹配,请重新点击对方单位选择。
                addMessage(dataInfo, String.format(ResManager.loadKDString("%1$s 费用明细的第【%2$s】行对方单位类型和对方单位值不匹配,请重新点击对方单位选择。", "InitBondBillSaveValidator_9", "tmc-cfm-business", new Object[0]), feeBillType, i + 1));
            }
        }
    }

    /**
     * 放款信息单据体校验
     */
    private void validateLoanEntry(ExtendedDataEntity dataInfo, DynamicObject initBill, AbstractBizResource bizResource) {
        // Checks each loan entry in turn: interest-type rules, date order, repayment and interest
        // pairs, extension dates, the draw sub-entries and the repayment-way plans. It then
        // compares the summed draw amounts with the bill amount. Some messages number rows with i
        // + 1, others with the row's seq field.
        DynamicObjectCollection loanEntrys = initBill.getDynamicObjectCollection("loanentry");
        // Without loan entries no row rule applies, and the return also skips the total check at
        // the end.
        if (EmptyUtil.isEmpty(loanEntrys)) {
            addErrorMessage(dataInfo, bizResource.getInbEndLoanNotNull());
            return;
        }
        BigDecimal loanTotalAmt = BigDecimal.ZERO;
        for (int i = 0; i < loanEntrys.size(); i++) {
            DynamicObject loanEntry = loanEntrys.get(i);

            String interestType = loanEntry.getString("loan_interesttype");
            if (InterestTypeEnum.FIXED.getValue().equals(interestType) || InterestTypeEnum.AGREE.getValue().equals(interestType)) {
                BigDecimal loanRate = loanEntry.getBigDecimal("loanrate");
                // A fixed or agreed rate of exactly zero only warns. compareTo treats 0 and 0.00
                // alike, and a null rate is not reported here.
                if (null != loanRate && loanRate.compareTo(BigDecimal.ZERO) == 0) {
                    addWarningMessage(dataInfo, String.format(ResManager.loadKDString("“发行信息”第%s行利率为0。", "InitBondBillSaveValidator_01", "tmc-cfm-business", new Object[0]), i + 1));
                }
            }
            // 利率为浮动性，调整方式不能为空；参考利率不能为空
            if (InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
                // A floating rate needs both an adjustment style and a reference rate; each
                // missing item adds its own message with the 1-based row.
                if (EmptyUtil.isEmpty(loanEntry.getString("loanrateadjuststyle"))) {
                    addErrorMessage(dataInfo, String.format(bizResource.getInitRateAdjustStyleNotNull(), i + 1));
                }
                if (EmptyUtil.isEmpty(loanEntry.getDynamicObject("loan_referencerate"))) {
                    addErrorMessage(dataInfo, String.format(bizResource.getInitReferenceRateNotNull(), i + 1));
                }
                // 为按周期调整时，校验调整日期早于到期日
                // 利率调整为按周期调整时，调整日期不能为空
                if (RateAdjustStyleEnum.CYCLE.getValue().equals(loanEntry.getString("loanrateadjuststyle"))) {
                    // Only the cycle style requires an adjustment date. The range check and the
                    // cycle unit and length checks run only once that date is present.
                    Date rateAdjustDate = loanEntry.getDate("loanrateadjustdate");
                    //调整日期不能为空
                    if (EmptyUtil.isEmpty(rateAdjustDate)) {
                        addErrorMessage(dataInfo, String.format(bizResource.getInitRateadjustDateNotNull(), i + 1));
                    } else {
                        //调整日期需小于放款合同的到期日期
                        Date endDate = loanEntry.getDate("expiredate");
                        // The adjustment date must fall strictly before the row's expiry date, so
                        // an equal date fails; without an expiry date the range is not checked.
                        if (endDate != null && rateAdjustDate.compareTo(endDate) >= 0) {
                            addErrorMessage(dataInfo, bizResource.getLoanRateadjustDateRange());
                        }
                        // 周期单位、周期 均不为空
                        if (EmptyUtil.isEmpty(loanEntry.get("loanrateadjusttype"))) {
                            addErrorMessage(dataInfo, bizResource.getLoanRateAdjustCycleTypeNotNull());
                        }

                        if (EmptyUtil.isEmpty(loanEntry.get("loanrateadjustcycle"))) {
                            addErrorMessage(dataInfo, bizResource.getLoanRateAdjustCycleNotNull());
                        }
                    }
                }
            }

            Date loadDate = loanEntry.getDate("loaddate");  // 放款日期
            Date receiveDate = loanEntry.getDate("receivedate");  // 收款日期
            Date startInstDate = loanEntry.getDate("startinstdate");  // 起息日
            Date expireDate = loanEntry.getDate("expiredate");  // 到期日
            BigDecimal publishPrice = loanEntry.getBigDecimal("publishprice"); //发行价格
            if (EmptyUtil.isEmpty(publishPrice)) {
                addErrorMessage(dataInfo, String.format(bizResource.getInterestPublishPriceNotNull(), loanEntry.getInt("seq")));
            }
            //起息日必须大于等于放款日
            if (loadDate != null && startInstDate != null && startInstDate.before(loadDate)) {
                // Interest may start on the disbursement day itself; only a start strictly before
                // it is rejected.
                addErrorMessage(dataInfo, String.format(bizResource.getInbStartdateCheck(), loanEntry.getInt("seq")));
            }
            //（1）收款日期必须大于放款日期1天以上
            if (loadDate != null && receiveDate != null && DateUtils.getDiffDays(loadDate, receiveDate) < 1) {
                // Uses < 1, so a receive date one day (by getDiffDays) after disbursement passes.
                // The expiry and repayment checks below use <= 1 and need at least 2.
                addErrorMessage(dataInfo, String.format(bizResource.getInbReceivedateCheck(), loanEntry.getInt("seq")));
            }
            //（2）到期日期必须大于放款日期1天以上
            if (loadDate != null && expireDate != null && DateUtils.getDiffDays(loadDate, expireDate) <= 1) {
                addErrorMessage(dataInfo, String.format(bizResource.getInbExpiredateCheck(), loanEntry.getInt("seq")));
            }
            //（3）还本金额 <= 放款金额
            BigDecimal drawAmount = loanEntry.getBigDecimal("drawamount");
            BigDecimal repayAmount = loanEntry.getBigDecimal("repayamount");
            // Applies only when something is repaid. Repaying exactly the draw amount passes: draw
            // 500 with repay 500 is fine, repay 501 fails.
            if (repayAmount.compareTo(BigDecimal.ZERO) > 0 && repayAmount.compareTo(drawAmount) > 0) {
                addErrorMessage(dataInfo,  String.format(bizResource.getInbRepayamountCheck(), loanEntry.getInt("seq")));
            }
            //（3）还款日期>放款日期
            Date repayDate = loanEntry.getDate("repaydate");
            // A positive repayment needs a date more than one day after disbursement (a difference
            // of 2 or more); without a disbursement date only the presence is checked.
            if (repayAmount.compareTo(BigDecimal.ZERO) > 0) {
                if (repayDate == null ) {
                    addErrorMessage(dataInfo,String.format(bizResource.getInbRepayadateNotNull(), loanEntry.getInt("seq")));
                }else if(loadDate != null && DateUtils.getDiffDays(loadDate, repayDate) <= 1){
                    addErrorMessage(dataInfo, String.format(bizResource.getInbRepayadateCheck(), loanEntry.getInt("seq")));
                }
            }

            //（4）还款金额、还款日期要么全为空，要么都不能为空 
            if (EmptyUtil.isEmpty(repayAmount) && EmptyUtil.isNoEmpty(repayDate)) {
                // Covers the reverse of the rule above: a repayment date entered while the amount
                // is empty.
                addErrorMessage(dataInfo, String.format(bizResource.getRepayInfoCannotAllnull(), loanEntry.getInt("seq")));
            }

            //（5）付息金额 、付息日期要么全为空，要么都不能为空
            BigDecimal payInterestAmount = loanEntry.getBigDecimal("payinterestamount");
            Date endInstDate = loanEntry.getDate("endinstdate");
            // The same pairing for interest: an interest date without an amount is rejected here,
            // and the opposite case is handled just below.
            if (EmptyUtil.isEmpty(payInterestAmount) && EmptyUtil.isNoEmpty(endInstDate)) {
                addErrorMessage(dataInfo, String.format(bizResource.getpayIntInfoCannotAllnull(), loanEntry.getInt("seq")));
            }

            //（7）填付息金额时，付息日期不能为空，且要比放款日期多1天以上
            if (payInterestAmount.compareTo(BigDecimal.ZERO) > 0) {
                // Unlike the repayment date, an interest date whose difference from disbursement
                // is exactly 1 is accepted.
                if (endInstDate == null ) {
                    addErrorMessage(dataInfo,String.format(bizResource.getInbEndinstdateNotNull(), loanEntry.getInt("seq")));
                }else if(loadDate != null && DateUtils.getDiffDays(loadDate, endInstDate) < 1){
                    addErrorMessage(dataInfo,String.format(bizResource.getInbEndinstdateCheck(), loanEntry.getInt("seq")));
                }
            }

            //（8）提前付息日要比上次付息日多1天以上,要比放款日多1天以上
            Date endPreInstDate = loanEntry.getDate("endpreinstdate");
            // At most one of the two early-interest messages appears. The disbursement comparison
            // runs only when there is no last interest date or that first comparison passed.
            if (endPreInstDate != null) {
                if (endInstDate != null && DateUtils.getDiffDays(endInstDate, endPreInstDate) < 1) {
                    addErrorMessage(dataInfo, String.format(bizResource.getInbEndpreinstdateCheck(), loanEntry.getInt("seq")));
                } else if (loadDate != null && DateUtils.getDiffDays(loadDate, endPreInstDate) < 1) {
                    addErrorMessage(dataInfo, String.format(bizResource.getInbEndpreinstdateLdcheck(), loanEntry.getInt("seq")));
                }
            }

            //（9）借款延长时，借款到期日期不能为空，且需晚于到期日期
            boolean isLoanExtend = loanEntry.getBoolean("isloanextend");
            Date loanExpireDate = loanEntry.getDate("loanexpiredate");
            Boolean isExtend = initBill.getBoolean("isextend");
            // Both the bill-level isextend flag and the row's isloanextend flag are needed. A
            // missing extended expiry date is reported first; otherwise the extended date must
            // come after the original, and a difference of 0 or less fails.
            if (isExtend && isLoanExtend && loanExpireDate == null) {
                addErrorMessage(dataInfo, String.format(bizResource.getInbLoanexpiredateNotnull(), loanEntry.getInt("seq")));
            } else if (isExtend && isLoanExtend && expireDate != null && DateUtils.getDiffDays(expireDate, loanExpireDate) <= 0) {
                addErrorMessage(dataInfo, String.format(bizResource.getInbLoanexpiredateCheck(), loanEntry.getInt("seq")));
            }

            // （10）提款分录部分校验
            validateRepaySubEntry(dataInfo, loanEntry, isExtend);

            // （11）还本付息方式联动业务规则校验：
            validateRepaymentWay(dataInfo, loanEntry, bizResource);

            // The draw amount is added after all row checks, including the two helpers above, so
            // rows with errors still count toward the total.
            loanTotalAmt = loanTotalAmt.add(drawAmount);
        }

        // 放款信息，提款金额合计应当小于等于合同金额。
        BigDecimal amount = initBill.getBigDecimal("amount");
        // The summed draw amounts may equal the bill amount but not exceed it: rows of 300 and 200
        // pass against 500 and fail against 400.
        if (loanTotalAmt.compareTo(amount) > 0) {
            addErrorMessage(dataInfo, bizResource.getLbDrawamountChecksum());
        }
    }
    
    /**（11）按还本付息方式校验结息计划和分期计划不能为空*/
    private void validateRepaymentWay(ExtendedDataEntity dataInfo, DynamicObject loanEntry, AbstractBizResource bizResource) {
        // The interest settlement plan is required only for the first list's three ways combined
        // with the gdpljx settlement mode. The stage plan is required for the second list's three
        // ways whatever the mode. Since dqhbdqhx is in both lists, such a row can need both plans.
        String repaymentWay = loanEntry.getString("loan_repaymentway");
        String settleMode = loanEntry.getString("loan_settleintmode");
        List<String> intPlanWays = Arrays.asList(RepaymentWayEnum.bqhbdqhx.getValue(),
                RepaymentWayEnum.dqhbdqhx.getValue(),RepaymentWayEnum.zdyhk.getValue());
        if(intPlanWays.contains(repaymentWay) && SettleIntModeEnum.gdpljx.getValue().equals(settleMode) && 
                EmptyUtil.isEmpty(loanEntry.getDynamicObject("loan_interestsettledplan"))) {
            addErrorMessage(dataInfo, bizResource.getInterestSettledPlanNotNull());
        }
        
        List<String> repayWays = Arrays.asList(RepaymentWayEnum.dqhblsbq.getValue(),
                RepaymentWayEnum.dqhbdqhx.getValue(),RepaymentWayEnum.debx.getValue());
        if(repayWays.contains(repaymentWay) && EmptyUtil.isEmpty(loanEntry.getDynamicObject("loan_stageplan"))) {
            addErrorMessage(dataInfo, bizResource.getStagePlanNotNull());
        }
    }

    /**
     * 提款分录部分校验
     */
    private void validateRepaySubEntry(ExtendedDataEntity dataInfo, DynamicObject loanEntry, Boolean isextend) {
        // Checks the draw sub-entries of one loan entry. Each needs a date and a non-zero amount,
        // and its date must sit inside the disbursement-to-expiry window and after the first draw.
        // The amounts must add up to the entry's draw amount.
        DynamicObjectCollection repaySubEntrys = loanEntry.getDynamicObjectCollection("repaysubentry");
        // The message resource is built again from the bill's datasource because the caller does
        // not pass its own.
        AbstractBizResource cfmBizResource = new BizResourceFactory().getBizResource(dataInfo.getDataEntity().getString("datasource"));
        if (EmptyUtil.isEmpty(repaySubEntrys)) {
            addErrorMessage(dataInfo, String.format(cfmBizResource.getInbRepaysubentryNotnull(), loanEntry.getInt("seq")));
            // A loan entry without draw rows gets this one message and none of the per-row or
            // total checks.
            return;
        }
        // （1）借款延长时，到期日期取借款到期日期
        // （2）提款日期需大于放款日期1天以上，且不能超过到期日期1天以上
        boolean isLoanExtend = loanEntry.getBoolean("isloanextend");
        Date loanExpireDate = loanEntry.getDate("loanexpiredate");
        Date loadDate = loanEntry.getDate("loaddate");
        Date expireDate = loanEntry.getDate("expiredate");
        // 借款延期分支
        if (isextend && isLoanExtend && loanExpireDate != null) {
            // With both extension flags set and an extended date present, that date becomes the
            // window's upper bound and also appears in the formatted message.
            expireDate = loanExpireDate;
        }

        // Holds the first non-null draw date found; later rows are compared with it, not with the
        // row just before them.
        Date compareDate = null; // 用于比较提款日期
        BigDecimal repayTotalAmt = BigDecimal.ZERO;
        for (DynamicObject repaySubEntry : repaySubEntrys) {
            Date exRepaymentDate = repaySubEntry.getDate("exrepaymentdate");
            BigDecimal exDrawAmount = repaySubEntry.getBigDecimal("exdrawamount");

            if (exRepaymentDate == null) {
                addErrorMessage(dataInfo, String.format(cfmBizResource.getInbExrepaymentdateNotnull(), loanEntry.getInt("seq"), repaySubEntry.getInt("seq")));
            }

            // Only an amount equal to zero is reported; this test does not reject a negative
            // amount.
            if (exDrawAmount.compareTo(BigDecimal.ZERO) == 0) {
                addErrorMessage(dataInfo, String.format(cfmBizResource.getInbExdrawamountNotnull(), loanEntry.getInt("seq"), repaySubEntry.getInt("seq")));
            }

            // A draw date passes when its difference from disbursement is at least 2 and its
            // difference from the expiry bound is at most 1. By this measure it may lie one day
            // past expiry.
            if (loadDate != null && expireDate != null && exRepaymentDate != null
                    && (DateUtils.getDiffDays(loadDate, exRepaymentDate) <= 1 || DateUtils.getDiffDays(expireDate, exRepaymentDate) > 1)) {
                addErrorMessage(dataInfo, String.format(cfmBizResource.getInbExrepaymentdateCheck(), loanEntry.getInt("seq"),
                        repaySubEntry.getInt("seq"), DateUtils.formatString(loadDate, "yyyy-MM-dd"), DateUtils.formatString(expireDate, "yyyy-MM-dd")));
            }
            // （3）提款日期需大于首笔提款日期1天以上
            if (compareDate == null && exRepaymentDate != null) {
                // The first dated row only sets the reference. Each later dated row must be at
                // least 2 days after it, otherwise the message shows the reference date.
                compareDate = exRepaymentDate;
            } else if (exRepaymentDate != null && DateUtils.getDiffDays(compareDate, exRepaymentDate) <= 1) {

                addErrorMessage(dataInfo, String.format(cfmBizResource.getInbExrepaymentdateMax(),
                        loanEntry.getInt("seq"), repaySubEntry.getInt("seq"), DateUtils.formatString(compareDate, "yyyy-MM-dd")));
            }
            // （4）校验放款金额 = 所有笔提款的总金额合计
            repayTotalAmt = repayTotalAmt.add(exDrawAmount);
        }
        BigDecimal drawAmount = loanEntry.getBigDecimal("drawamount");
        // compareTo ignores scale, so 100 and 100.00 match; any other difference, above or below,
        // is reported.
        if (repayTotalAmt.compareTo(drawAmount) != 0) {
            addErrorMessage(dataInfo, String.format(cfmBizResource.getInbExdrawamountCheck(), loanEntry.getInt("seq")));
        }
    }

    /**
     * 抵质押和担保保证信息 业务校验
     *
     * @param dataInfo
     */
    private void validateGuaranteeEntry(ExtendedDataEntity dataInfo) {
        // Checks that the bill's guarantee ways agree with each other and with the guarantee rows
        // under each loan entry. Each return ends the method, so a bill gets at most one row-level
        // guarantee message.
        DynamicObject initBill = dataInfo.getDataEntity();
        String guaWay = initBill.getString("guarantee");  // 担保方式
        // guarantee holds comma-separated values; empty pieces left by leading, trailing or
        // doubled commas are dropped before any comparison.
        List<String> guaWayList = Arrays.stream(guaWay.split(",")).filter(r -> EmptyUtil.isNoEmpty(r)).collect(Collectors.toList());
        // No guarantee cannot be chosen together with any other way; a list holding NONE and
        // ENSURE has size 2 and fails.
        if (guaWayList.contains(GuaranteeWayEnum.NONE.getNumberValue()) && guaWayList.size() > 1) {
            addErrorMessage(dataInfo, ResManager.loadKDString("无担保及其他担保方式不能同时存在。", "InitBillSaveValidator_07", "tmc-cfm-business", new Object[]{}));
        }

        // Read once per bill from the organisation's parameter; it only decides whether missing
        // guarantee rows count as an error.
        boolean relateDebt = isRelateDebt(initBill);    // 是否勾选 债券要素需关联担保债务

        // Which branch runs depends on whether any of the ensure, mortgage or pledge ways is
        // chosen.
        if (guaWayList.contains(GuaranteeWayEnum.ENSURE.getNumberValue()) ||
                guaWayList.contains(GuaranteeWayEnum.MORTGAGE.getNumberValue()) ||
                guaWayList.contains(GuaranteeWayEnum.PLEDGE.getNumberValue())) {

            DynamicObjectCollection loanEntry = initBill.getDynamicObjectCollection("loanentry");

            for (DynamicObject parentRow : loanEntry) {
                DynamicObjectCollection subEntry = parentRow.getDynamicObjectCollection("gmsubentry");

                // Both branches ignore rows flagged gcreditguarantee; only the remaining rows
                // count as guarantee information.
                Set<DynamicObject> subEntrySet = subEntry.stream().filter(e -> !e.getBoolean("gcreditguarantee")).collect(Collectors.toSet());

                // 校验：担保方式为保证、抵押、质押时，请先填写担保信息。
                if (EmptyUtil.isEmpty(subEntrySet) && relateDebt) {
                    // Missing guarantee rows are an error only when the organisation requires
                    // guarantees to be linked to the debt.
                    addErrorMessage(dataInfo, ResManager.loadKDString("担保方式为保证、抵押、质押时，请先填写担保信息。",
                            "InitBillSaveValidator_03", "tmc-cfm-business", new Object[]{}));
                    return;
                }
                // 校验担保合同的担保方式与单据的担保方式是否有交集
                BigDecimal totalRatio = BigDecimal.ZERO;
                for (DynamicObject subRow : subEntrySet) {
                    // A row without a contract, or whose contract has no guarantee way, is skipped
                    // rather than reported.
                    String guaranteeWay = Optional.ofNullable(subRow.getDynamicObject("gcontract"))
                            .map(r -> r.getString("guaranteeway")).orElse("");
                    if (EmptyUtil.isEmpty(guaranteeWay)) continue;
                    // The contract stores its ways as values, which are converted to the number
                    // form the bill uses before the overlap test; one shared way is enough to
                    // pass.
                    List<String> onBillList = Arrays.stream(guaranteeWay.split(",")).filter(r -> EmptyUtil.isNoEmpty(r))
                            .map(r -> GuaranteeWayEnum.exchangeValueToNumberValue(r)).collect(Collectors.toList());
                    if (Collections.disjoint(guaWayList, onBillList)) {
                        addErrorMessage(dataInfo, ResManager.loadKDString("发行计划与担保合同的担保方式无交集，请重新选择担保合同。",
                                "InitBillSaveValidator_04", "tmc-cfm-business", new Object[]{}));
                        return;
                    }
                    // 获取其中的比例
                    totalRatio = totalRatio.add(subRow.getBigDecimal("gratio"));
                }

            }

        } else {
            // 校验！担保方式选择无担保，不能存在担保人信息。
            DynamicObjectCollection loanEntry = initBill.getDynamicObjectCollection("loanentry");
            // Without ensure, mortgage or pledge, any non-credit guarantee row under any loan
            // entry is an error; a bill with no guarantee way chosen also lands here.
            for (DynamicObject parentRow : loanEntry) {
                DynamicObjectCollection subEntry = parentRow.getDynamicObjectCollection("gmsubentry");
                Set<DynamicObject> subEntrySet = subEntry.stream().filter(e -> !e.getBoolean("gcreditguarantee")).collect(Collectors.toSet());
                if (EmptyUtil.isNoEmpty(subEntrySet)) {
                    addErrorMessage(dataInfo, ResManager.loadKDString("“担保信息”部分，不允许存在数据。",
                            "InitBillSaveValidator_05", "tmc-cfm-business", new Object[]{}));
                    return;
                }
            }
        }
    }

    /**
     * 是否 关联 担保债务
     *
     * @param bizBill
     * @return
     */
    private boolean isRelateDebt(DynamicObject bizBill) {
        // Returns the GM application's isrelatedebt parameter for the bill's main organisation,
        // found through EntityMetadataCache. A bill with no main organisation is treated as not
        // requiring linked debt.
        DynamicObject mainBizOrg = bizBill.getDynamicObject(EntityMetadataCache.getDataEntityType(bizBill.getDataEntityType().getName()).getMainOrg());
        if (EmptyUtil.isEmpty(mainBizOrg)) {
            return false;
        }
        return TmcParameterHelper.getAppBoolParameter(TmcAppEnum.GM.getId(), mainBizOrg.getLong("id"), "isrelatedebt");
    }
}

/*
 * Validates a bond issue plan only when issyncdraw is true; plans without that flag produce no
 * messages. validate builds one bond-specific message resource and passes each flagged plan to
 * three checks in a fixed order: floating-rate fields, main investor rows, and the synchronous
 * issue amounts, price and dates. Each check only adds messages to the plan's ExtendedDataEntity
 * and returns, so later checks still run after an earlier one fails. getSelector lists the plan
 * fields these checks read so they are loaded first.
 */
package kd.tmc.cfm.business.validate.bondbillplan;

import java.math.BigDecimal;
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
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 债券发行计划校验器
 */
public class BondBillPlanValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Row fields of the investor entry are listed by their investor_entry path, next to the
        // entry itself.
        List<String> selectorList = new ArrayList<>(20);
        selectorList.add("issyncdraw");//是否同步发行
        selectorList.add("productfactory");//产品要素模版
        selectorList.add("interesttype");//利率类型
        selectorList.add("referencerate");//参考利率
        selectorList.add("rateadjuststyle");//利率调整方式
        selectorList.add("ratefloatpoint");//利差
        selectorList.add("ratesign");//利差符号

        selectorList.add("rateadjustdate");//利率调整日期
        selectorList.add("expiredate");//到期日

        selectorList.add("rateadjustcycletype");//利率调整周期类型
        selectorList.add("rateadjustcycle");//利率调整周期

        selectorList.add("syncbizdate");//发行日期
        selectorList.add("startintdate");//起息日
        selectorList.add("expiredate");//到期日

        selectorList.add("issyncdraw");//是否同步发行
        selectorList.add("amount");//发行总额


        //以下为同步发行信息
        selectorList.add("syncdrawamount");//发行金额
        selectorList.add("fixedrepayamount");//固定还款金额
        selectorList.add("syncpublishprice");//发行价格
        selectorList.add("syncticketamt");//票面金额
        selectorList.add("investor_entry");//主要投资人信息分录

        //投资人信息
        selectorList.add("investor_entry.e_investamount");//投资金额
        selectorList.add("investor_entry.e_investortype");//投资人类型
        selectorList.add("investor_entry.e_investorname");//投资人名称
        selectorList.add("investor_entry.e_investorid");//投资主体id
        return selectorList;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        // The resource is built once per call from the BOND data source value. It supplies the
        // messages for the rate checks, while the other checks load their text through ResManager
        // directly.
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(DataSourceEnum.BOND.getValue());
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject bondPlan = dataEntity.getDataEntity();
            // Plans with issyncdraw false skip all three checks.
            if (bondPlan.getBoolean("issyncdraw")) {
                //是否要同步发行
                validateFloatRate(dataEntity, bondPlan, bizResource);
                validateInvestEntry(dataEntity, bondPlan);
                validateSyncDrawInfo(dataEntity);
            }
        }
    }

    /**
     * 验证浮动利率必填项
     */
    private void validateFloatRate(ExtendedDataEntity dataEntity, DynamicObject loanContract, AbstractBizResource bizResource) {
        // The rate checks apply only when interesttype is FLOAT and the product factory is either
        // absent or has iscallint set. A factory with iscallint false skips every rate check, even
        // for a floating rate.
        DynamicObject productFactory = loanContract.getDynamicObject("productfactory");
        if ((EmptyUtil.isEmpty(productFactory) || productFactory.getBoolean("iscallint")) && InterestTypeEnum.FLOAT.getValue().equals(loanContract.getString("interesttype"))) {
            if (EmptyUtil.isEmpty(loanContract.getString("interesttype"))) {
                addErrorMessage(dataEntity, bizResource.getRateTypeNotNull());
            }
            if (EmptyUtil.isEmpty(loanContract.getDynamicObject("referencerate"))) {
                addErrorMessage(dataEntity, bizResource.getReferenceRateNotNull());
            }
            if (EmptyUtil.isEmpty(loanContract.getString("rateadjuststyle"))) {
                addErrorMessage(dataEntity, bizResource.getRateAdjustStyleNotNull());
            }
            // A rate sign is only required once a rate spread is filled in; with an empty
            // ratefloatpoint, ratesign stays optional.
            if (EmptyUtil.isNoEmpty(loanContract.getBigDecimal("ratefloatpoint"))) {
                if (EmptyUtil.isEmpty(loanContract.getString("ratesign"))) {
                    addErrorMessage(dataEntity, bizResource.getRatesignNotNull());
                }
            }
            // For the CYCLE adjust style, an adjust date is required and must fall strictly before
            // expiredate, so an adjust date equal to the expiry date is reported. With no
            // expiredate, the range is not checked. Cycle type and cycle length are then both
            // required, and a missing value in either one gives the same single message.
            if (RateAdjustStyleEnum.CYCLE.getValue().equals(loanContract.getString("rateadjuststyle"))) {
                Date rateAdjustDate = loanContract.getDate("rateadjustdate");
                if (EmptyUtil.isEmpty(rateAdjustDate)) {
                    addErrorMessage(dataEntity, bizResource.getRateadjustDateNotNull());
                } else {
                    Date endDate = loanContract.getDate("expiredate");

                    if (EmptyUtil.isNoEmpty(endDate) && rateAdjustDate.compareTo(endDate) >= 0) {
                        addErrorMessage(dataEntity, bizResource.getLoanRateadjustDateRange());
                    }
                }
                String rateAdjustCycleType = loanContract.getString("rateadjustcycletype");
                BigDecimal rateAdjustCycle = loanContract.getBigDecimal("rateadjustcycle");
                if (EmptyUtil.isEmpty(rateAdjustCycle) || EmptyUtil.isEmpty(rateAdjustCycleType)) {
                    addErrorMessage(dataEntity, bizResource.getRateAdjustCycleNotNull());
                }
            }
        }
    }

    /**
     * Applies the same investor rules as the bond bill save check, but against syncdrawamount and
     * with no option to skip the total. For example, rows of 60 and 50 with a syncdrawamount of
     * 100 sum to 110 and are reported. The messages reuse the BondBillSaveValidator keys.
     */
    private void validateInvestEntry(ExtendedDataEntity dataEntity, DynamicObject bondPlan) {
        BigDecimal amount = bondPlan.getBigDecimal("syncdrawamount");
        //主要投资人的合计金额不能大于发行金额,投资人不能重复
        DynamicObjectCollection investEntrys = bondPlan.getDynamicObjectCollection("investor_entry");
        if (EmptyUtil.isNoEmpty(investEntrys)) {
            BigDecimal investTotalAmt = investEntrys.stream().map(o -> o.getBigDecimal("e_investamount")).reduce(BigDecimal::add).get();
            if (investTotalAmt.compareTo(amount) > 0) {
                addErrorMessage(dataEntity, ResManager.loadKDString("主要投资人的合计金额不能大于发行金额，请修改。",
                        "BondBillSaveValidator_0", "tmc-cfm-business"));
            }
            Set<String> investSet = new HashSet<>(investEntrys.size());
            for(int i =0 ; i< investEntrys.size() ; i++){
                DynamicObject investEntry = investEntrys.get(i);
                String investType = investEntry.getString("e_investortype");
                // A row is identified by its type plus the name for the OTHER type, or plus the id
                // otherwise. Each later row that repeats an earlier key is reported with its
                // 1-based row number.
                String prop = CreditorTypeEnum.OTHER.getValue().equals(investType) ? "e_investorname":"e_investorid";
                String key = investType + investEntry.get(prop);
                if(investSet.contains(key)){
                    addErrorMessage(dataEntity, ResManager.loadKDString("第%s行投资人重复，请修改。", "BondBillSaveValidator_1", "tmc-cfm-business",i+1));
                }else{
                    investSet.add(key);
                }
            }
        }
    }

    private void validateSyncDrawInfo(ExtendedDataEntity dataEntity) {
        // This is the same plan object the other checks received as bondPlan, taken again from the
        // wrapper.
        DynamicObject loanContract = dataEntity.getDataEntity();
        // amount is the plan's total, and syncdrawamount is the part issued now. It must be above
        // zero, so zero itself is reported, and it must not exceed that total.
        BigDecimal amount = loanContract.getBigDecimal("amount");
        BigDecimal syncDrawAmount = loanContract.getBigDecimal("syncdrawamount");
        //发行金额要大于0
        if (syncDrawAmount.compareTo(BigDecimal.ZERO) <= 0) {
            addErrorMessage(dataEntity, ResManager.loadKDString("同步发行的发行金额要大于0。",
                    "BondBillPlanValidator_0", "tmc-cfm-business"));
        }
        //发行金额不能大于发行总额
        if (syncDrawAmount.compareTo(amount) > 0) {
            // For example, amount 1000 with syncdrawamount 1200 is reported, while exactly 1000
            // passes.
            addErrorMessage(dataEntity, ResManager.loadKDString("同步发行的发行金额不能大于发行总额。",
                    "BondBillPlanValidator_1", "tmc-cfm-business"));
        }
        //固定还款金额不能大于发行金额
        BigDecimal fixedRepayAmount = loanContract.getBigDecimal("fixedrepayamount");
        // fixedrepayamount is optional; when present it may equal syncdrawamount but must not
        // exceed it.
        if (EmptyUtil.isNoEmpty(fixedRepayAmount) && fixedRepayAmount.compareTo(syncDrawAmount) > 0) {
            addErrorMessage(dataEntity, ResManager.loadKDString("固定还款金额不能大于发行金额。",
                    "BondBillPlanValidator_2", "tmc-cfm-business"));
        }

        // Price and ticket amount are checked separately, so both messages can appear for one
        // plan.
        BigDecimal syncPublishPrice = loanContract.getBigDecimal("syncpublishprice");
        //发行价格、票面金额必填
        if (EmptyUtil.isEmpty(syncPublishPrice)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请填写发行价格。",
                    "BondBillPlanValidator_3", "tmc-cfm-business"));
        }

        BigDecimal syncTicketAmt = loanContract.getBigDecimal("syncticketamt");
        if (EmptyUtil.isEmpty(syncTicketAmt)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("请填写票面金额。",
                    "BondBillPlanValidator_4", "tmc-cfm-business"));
        }
        // The issue date comes from syncbizdate, while the start date is read from the plan's own
        // startintdate field. Both date rules allow a date equal to expiredate and are skipped
        // when either date involved is empty.
        Date syncBizDate = loanContract.getDate("syncbizdate");
        Date syncStartIntDate = loanContract.getDate("startintdate");
        Date expireDate = loanContract.getDate("expiredate");
        //发行日期不能大于到期日
        if (EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isNoEmpty(syncBizDate) && syncBizDate.after(expireDate)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("发行日期不能大于到期日期。",
                    "BondBillPlanValidator_5", "tmc-cfm-business"));
        }
        //起息日不能晚于到期日
        if (EmptyUtil.isNoEmpty(expireDate) && EmptyUtil.isNoEmpty(syncStartIntDate) && syncStartIntDate.after(expireDate)) {
            addErrorMessage(dataEntity, ResManager.loadKDString("起息日不能晚于到期日。",
                    "BondBillPlanValidator_6", "tmc-cfm-business"));
        }
    }
}

/*
 * Checks product factory records on save and adds one error per broken rule. Every rule runs for
 * every record, so one record can get several messages. Rules cover: number uniqueness, references
 * to an already saved record, currency, repayment plan, creditor type, rate reset days, deferral,
 * settle-interest mode and linked-business flags. The three private static helpers each return
 * true when a combination is invalid, and validate turns that into a message.
 */
package kd.tmc.cfm.business.validate.productfactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 产品工厂保存服务端校验器
 */
public class ProductFactorySaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds every field that validate or its helpers read to the base selector.
        List<String> selector = super.getSelector();
        selector.add("currencyrule");
        selector.add("currency");
        selector.add("number");
        selector.add("repaymentmode");

        selector.add("isrepayplan");
        selector.add("settleintmode");
        selector.add("biztype");
        selector.add("creditortype");

        selector.add("isloancommit");
        selector.add("iscycleloan");
        selector.add("islkbizprop");
        selector.add("isslinfo");
        selector.add("istradefininfo");
        selector.add("isscminfo");
        selector.add("isprojectinfo");

        selector.add("ratetype");
        selector.add("rateadjustmethod");
        selector.add("rateresetdays");
        selector.add("iscandefer");
        selector.add("defermaxcount");
        selector.add("iscanoverterm");
        selector.add("finproduct");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // The resource supplies the currency and repayment-plan messages; the other messages are
        // loaded inline.
        AbstractBizResource bizResource =  new BizResourceFactory().getBizResource("");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            
            // Excluding the record's own id lets a record be saved again under its unchanged
            // number.
            QFilter notMeFilter = new QFilter("id", "!=", data.getPkValue()).and(new QFilter("number", "=", data.getString("number")));
            String entryName = data.getDataEntityType().getName();
            // The entity type name decides the comparison set. In cfm_productfactory a number
            // clashes only with non-bond records, and in any other entity only with bond records.
            // Example: in cfm_productfactory a loan model numbered X conflicts with another loan
            // model X, but not with a bond model X.
            if (!"cfm_productfactory".equals(entryName)) {
                notMeFilter.and(new QFilter("biztype", "=", BizTypeEnum.BOND.getValue()));
            }
            else {
                notMeFilter.and(new QFilter("biztype", "!=", BizTypeEnum.BOND.getValue()));
            }
            // The existence query runs on the record's own entity, named by entryName.
            boolean existCompCreditType = TmcDataServiceHelper.exists(entryName, new QFilter[] { notMeFilter });
            if (existCompCreditType) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("模型代码已存在，请修改。", "ProductFactorySaveValidator_0", "tmc-cfm-business"));
            }
            
            // Only a record with a non-empty, non-zero id is checked, that is one that already has
            // a key. The reference lookup always uses cfm_productfactory, whatever the entity
            // name.
            if (EmptyUtil.isNoEmpty(data.getPkValue()) && 0L != ((Long) data.getPkValue())) {
                Boolean isRef = BaseDataRefrenceHelper.isRefrenced("cfm_productfactory", data.getPkValue());
                if (isRef) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("模型已经被引用，不能重复导入。", "ProductFactorySaveValidator_1", "tmc-cfm-business"));
                }
            }
            
            String rule = data.getString("currencyrule");
            // Under the assigncurrency rule, a null or empty currency collection is an error;
            // other rules do not look at currency.
            if ("assigncurrency".equals(rule)) {
                DynamicObjectCollection currencys = data.getDynamicObjectCollection("currency");
                if (currencys == null || currencys.size() == 0) {
                    this.addErrorMessage(dataEntity, bizResource.getProductFactorySaveVolidError());
                }
            }
            String repayMode = data.getString("repaymentmode");
            // For the debx, debj and dbdx repayment modes, isrepayplan must be true.
            if (RepaymentWayEnum.debx.getValue().equals(repayMode) || RepaymentWayEnum.debj.getValue().equals(repayMode) || RepaymentWayEnum.dbdx.getValue().equals(repayMode)) {
                if (!data.getBoolean("isrepayplan")) {
                    this.addErrorMessage(dataEntity, bizResource.getProductFactoryPayPlanVolidError());
                }
            }
            String bizType = data.getString("biztype");
            String creditorType = data.getString("creditortype");
            if (checkCreditorType(bizType, creditorType)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("【业务分类】与【债权人类型】关联不匹配，请修改。", "ProductFactorySaveValidator_2", "tmc-cfm-business"));
            }
            String rateType = data.getString("ratetype");
            String adjustMethod = data.getString("rateadjustmethod");
            // getInt yields the reset offset that checkRateResetDays compares with zero.
            Integer days = data.getInt("rateresetdays");
            if (checkRateResetDays(rateType, adjustMethod, days)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("当【利率类型】为浮动利率并且【利率重置方式】为周期性重置时，【利率重置偏移（d）】输入值才能大于0，请修改。", "ProductFactorySaveValidator_4", "tmc-cfm-business"));
            }

            Boolean isCanDefer = data.getBoolean("iscandefer");
            Integer deferMaxCount = data.getInt("defermaxcount");
            Boolean isCanOver = data.getBoolean("iscanoverterm");
            // When deferral is not allowed, defermaxcount must be zero or less, and iscanoverterm
            // must be false (checked next).
            if (!isCanDefer && deferMaxCount > 0) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("当【允许展期】为是时，【展期最大次数】输入值才能大于0，请修改。", "ProductFactorySaveValidator_7", "tmc-cfm-business"));
            }
            if (!isCanDefer && isCanOver) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("当【允许展期】为是时，【允许展期期限超过贷款期限】才能为是，请修改。", "ProductFactorySaveValidator_8", "tmc-cfm-business"));
            }

            String settleMode = data.getString("settleintmode");
            // The repaymentMode read earlier is reused here to match the settle-interest mode.
            if (checkSettleMode(repayMode, settleMode)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("【结息方式】与【还款方式】关联不匹配，请修改。", "ProductFactorySaveValidator_9", "tmc-cfm-business"));
            }

            Boolean isLkbiz = data.getBoolean("islkbizprop");
            Boolean isSlInfo = data.getBoolean("isslinfo");
            Boolean isTradeFinInfo = data.getBoolean("istradefininfo");
            Boolean isScmInfo = data.getBoolean("isscminfo");
            Boolean isProjectInfo = data.getBoolean("isprojectinfo");
            // When linked business info is off, all four detail flags must be off; any one of them
            // being on is an error.
            if (!isLkbiz && (isSlInfo || isTradeFinInfo || isScmInfo || isProjectInfo)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("当【关联业务信息】为否时，【银团信息】、【贸融信息】、【供应链信息】、【项目信息】均为否，请修改。", "ProductFactorySaveValidator_10", "tmc-cfm-business"));
            }

        }
    }

    /**
     * Returns true on a mismatch. An empty creditor type always passes. LOAN and SL need BANK or
     * FINORG, while ENTRUST and EC need INNERUNIT, CUSTOM or OTHER. Any other business type
     * passes. Example: LOAN with INNERUNIT gives true, so validate adds the mismatch error.
     */
    private static Boolean checkCreditorType(String bizType, String creditorType) {
        if (EmptyUtil.isEmpty(creditorType)) {
            return false;
        }
        List<String> finOrges = Arrays.asList(CreditorTypeEnum.BANK.getValue(), CreditorTypeEnum.FINORG.getValue());
        List<String> noFinOrges = Arrays.asList(CreditorTypeEnum.INNERUNIT.getValue(), CreditorTypeEnum.CUSTOM.getValue(), CreditorTypeEnum.OTHER.getValue());

        if (BizTypeEnum.LOAN.getValue().equals(bizType) || BizTypeEnum.SL.getValue().equals(bizType)) {
            return !finOrges.contains(creditorType);
        }
        if (BizTypeEnum.ENTRUST.getValue().equals(bizType) || BizTypeEnum.EC.getValue().equals(bizType)) {
            return !noFinOrges.contains(creditorType);
        }
        return false;
    }

    /**
     * Returns true when the repayment mode is in the lsbq group but the settle mode is not lsbq,
     * or is in the fixed group but the settle mode is not gdpljx. Repayment modes in neither group
     * always pass. Example: debx with gdpljx gives true.
     */
    private static Boolean checkSettleMode(String repaymentMode, String settleMode) {
        List<String> lsbqList = new ArrayList<>(Arrays.asList(
                RepaymentWayEnum.bqhblsbq.getValue(), RepaymentWayEnum.dqhblsbq.getValue(), RepaymentWayEnum.debx.getValue(), 
                RepaymentWayEnum.debj.getValue(), RepaymentWayEnum.dbdx.getValue()));

        if (lsbqList.contains(repaymentMode) && !SettleIntModeEnum.lsbq.getValue().equals(settleMode)) {
            return true;
        }
        List<String> fixedList = new ArrayList<>(Arrays.asList(RepaymentWayEnum.bqhbdqhx.getValue(), RepaymentWayEnum.dqhbdqhx.getValue()));

        if (fixedList.contains(repaymentMode) && !SettleIntModeEnum.gdpljx.getValue().equals(settleMode)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when days is above zero and either the rate type is FIXED or the adjust
     * method is neither CYCLE nor AFTERINT. Zero or negative days always pass. Example: floating
     * rate, CYCLE, 5 gives false, while FIXED, CYCLE, 5 gives true.
     */
    private static Boolean checkRateResetDays(String rateType, String adjustMethod, Integer days) {
        if (days > 0) {
            List<String> resetDayStyles = Arrays.asList(RateAdjustStyleEnum.CYCLE.getValue(), RateAdjustStyleEnum.AFTERINT.getValue());
            return InterestTypeEnum.FIXED.getValue().equals(rateType) ||  !resetDayStyles.contains(adjustMethod);
        }
        return false;
    }
    
}

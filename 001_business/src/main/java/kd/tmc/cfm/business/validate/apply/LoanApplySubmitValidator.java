/*
 * Checks loan applications on submit and adds error messages instead of throwing. When a scheme is
 * required, it only demands at least one scheme entry, and it skips that check when the operation
 * carries a non-empty submit_by_card variable. When no scheme is required, it instead demands the
 * scheme-level header fields: the creditor name, both dates in order, the financing product, the
 * guarantee, and an annual rate for fixed-rate loans.
 */
package kd.tmc.cfm.business.validate.apply;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Descripation 贷款申请提交操作校验器
 */
public class LoanApplySubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds the header and entry fields read below to the fields the base selector loads.
        List<String> selector = super.getSelector();
        selector.add("interesttype");
        selector.add("interestrate");
        selector.add("isneedscheme");    //方案选择
        selector.add("creditor");
        selector.add("textcreditor");
        selector.add("repaymentway");
        selector.add("repaymentway");
        selector.add("finproduct");      //融资品种
        selector.add("guarantee");
        selector.add("startdate");
        selector.add("enddate");
        selector.add("entrys");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // A missing variable defaults to the empty string, so the entry check runs unless the
        // caller sets submit_by_card to a non-empty value.
        String submitByCard = getOption().getVariables().getOrDefault("submit_by_card", "");
        for (ExtendedDataEntity data : dataEntity) {
            DynamicObject loanApply = data.getDataEntity();
            //需要选择方案时，必须录入方案，卡片提交时跳过校验
            if(loanApply.getBoolean("isneedscheme") && EmptyUtil.isEmpty(submitByCard)) {
                DynamicObjectCollection entrys = loanApply.getDynamicObjectCollection("entrys");
                if(CollectionUtils.isEmpty(entrys)) {
                    this.addErrorMessage(data, ResManager.loadKDString("请录入方案。", "LoanApplySubmitValidator_0", "tmc-cfm-business", new Object[0]));
                }
            }else if(!loanApply.getBoolean("isneedscheme")) {
                // 不需要选择方案时，需要对方案里的参数进行判断，不能为空
                String interestType = loanApply.getString("interesttype");
                // 利率类型为固定时，需要对贷款年利率进行判断
                if (!EmptyUtil.isEmpty(interestType) && "fixed".equals(interestType) && null == loanApply.get("interestrate")) {
                    this.addErrorMessage(data, ResManager.loadKDString("请填写“贷款年利率（%）”。", "LoanApplySubmitValidator_2", "tmc-cfm-business", new Object[0]));
                }
                // 债权人、预计开始日期、预计结束日期、融资品种、担保方式
                String textCreditor = loanApply.getString("textcreditor");
                // Only the creditor text is checked here, not the creditor reference.
                if (EmptyUtil.isEmpty(textCreditor)) {
                    this.addErrorMessage(data, ResManager.loadKDString("请填写“债权人”。", "LoanApplySubmitValidator_3", "tmc-cfm-business", new Object[0]));
                }
                // 预计开始日期与结束日期不能为空
                Date startDate = loanApply.getDate("startdate");
                if(startDate == null) {
                    this.addErrorMessage(data, ResManager.loadKDString("预计开始日期不能为空。", "LoanApplySubmitValidator_8", "tmc-cfm-business", new Object[0]));
                }
                Date endDate = loanApply.getDate("enddate");
                if(endDate == null) {
                    this.addErrorMessage(data, ResManager.loadKDString("预计结束日期不能为空。", "LoanApplySubmitValidator_9", "tmc-cfm-business", new Object[0]));
                }
                // 预计开始日期不能大于预计结束日期
                if (startDate != null && endDate != null && startDate.compareTo(endDate) > 0) {
                    this.addErrorMessage(data, ResManager.loadKDString("预计开始日期不能大于预计结束日期。", "LoanApplySubmitValidator_4", "tmc-cfm-business", new Object[0]));
                }
                DynamicObject finProduct = loanApply.getDynamicObject("finproduct");
                if (EmptyUtil.isEmpty(finProduct)) {
                    this.addErrorMessage(data, ResManager.loadKDString("请填写“融资品种”。", "LoanApplySubmitValidator_5", "tmc-cfm-business", new Object[0]));
                }
                String guarantee = loanApply.getString("guarantee");
                if (EmptyUtil.isEmpty(guarantee)) {
                    this.addErrorMessage(data, ResManager.loadKDString("请填写“担保方式”。", "LoanApplySubmitValidator_6", "tmc-cfm-business", new Object[0]));
                }
            }
        }
    }
}

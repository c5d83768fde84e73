/*
 * Validates loan applications that need financing schemes when they are saved or submitted from
 * the application card. For each scheme it checks the required fields on the first detail row,
 * checks the cost entries for amounts, and checks that the chosen guarantee ways can be combined.
 * validate returns at once unless the submit_by_card variable is set. getMustInputProps builds the
 * property-to-label map once per call, and each scheme's missing labels are joined into one
 * message. Scheme rows without detail rows are removed from the bill's entry collection before the
 * checks run.
 */
package kd.tmc.cfm.business.validate.apply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.cfm.common.enums.GuaranteeEnum;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**保存提交时的校验器
 *
 */
public class LoanApplySchemeSaveOrSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("isneedscheme");
        selector.add("entry");
        selector.add("s_number");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

        // The variable is read from the operation options. If it is absent or empty, the operation
        // did not come from the card and no bill is checked.
        String submitByCard = getOption().getVariables().getOrDefault("submit_by_card", "");
        // 不是由融资申请卡片提交，返回
        if (EmptyUtil.isEmpty(submitByCard)) {
            return;
        }

        Map<String, String> mustInputPropMap = this.getMustInputProps();
        for (ExtendedDataEntity data : dataEntity) {
            DynamicObject loanApply = data.getDataEntity();
            // Only bills flagged as needing a scheme and still in saved status are checked. Bills
            // in any other status pass without checks.
            if (loanApply.getBoolean("isneedscheme") && loanApply.getString("billstatus").equals(BillStatusEnum.SAVE.getValue())) {
                // 过滤掉没有融资方案基础信息的行
                DynamicObjectCollection schemes = loanApply.getDynamicObjectCollection("entry");
                // Rows are collected first and removed after the loop, because removing from
                // schemes while iterating over it would break the iteration.
                List<DynamicObject> waitDelEntry = new ArrayList<>(8);
                for (DynamicObject entry : schemes) {
                    DynamicObjectCollection subEntrys = entry.getDynamicObjectCollection("s_entry");
                    if (CollectionUtils.isEmpty(subEntrys)) {
                        waitDelEntry.add(entry);
                    }
                }
                // Rows are removed from the collection obtained from the bill. A bill whose scheme
                // rows all lacked details therefore ends up with an empty entry and gets the
                // message below.
                schemes.removeAll(waitDelEntry);
                // An empty result adds the error but does not stop processing; the loop below
                // simply has nothing to iterate.
                if (CollectionUtils.isEmpty(schemes)) {
                    this.addErrorMessage(data, ResManager.loadKDString("请录入方案。", "LoanApplySchemeSaveOrSubmitValidator_21", "tmc-cfm-business", new Object[0]));
                }

                String entryProp;
                for (DynamicObject scheme : schemes) {
                    // A new joiner is created for each scheme, so each message lists only that
                    // scheme's missing fields, separated by the Chinese enumeration comma.
                    StringJoiner notFilledProps = new StringJoiner("、");
                    if (null == scheme) {
                        continue;
                    }
                    DynamicObjectCollection subEntrys = scheme.getDynamicObjectCollection("s_entry");
                    if (CollectionUtils.isEmpty(subEntrys)) {
                        continue;
                    }
                    // Only the first detail row of a scheme is checked; further rows are not
                    // inspected.
                    DynamicObject schemeBodyInfo = subEntrys.get(0);
                    // The map is a HashMap, so labels appear in the message in hash order, not in
                    // the order they were put.
                    for (Map.Entry<String, String> entrySet : mustInputPropMap.entrySet()) {
                        String propName = entrySet.getKey();
                        // Scheme fields carry an s_ prefix; for example, the key amount checks
                        // s_amount.
                        entryProp = String.format("s_%s", propName);
                        if ("referrate".equals(propName)) {
                            // 当利率类型为浮动利率，并且参考利率为空时
                            if (StringUtils.equals(InterestTypeEnum.FLOAT.getValue(), schemeBodyInfo.getString("s_interesttype"))
                                    && EmptyUtil.isEmpty(schemeBodyInfo.get(entryProp))) {
                                notFilledProps.add(entrySet.getValue());
                            }
                        } else if ("creditor".equals(propName)) {
                            //当债权人类型不是“其他”，并且债权人为空
                            if (!StringUtils.equals(CreditorTypeEnum.OTHER.getValue(), schemeBodyInfo.getString("s_creditortype"))
                                    && EmptyUtil.isEmpty(schemeBodyInfo.get(entryProp))) {
                                // creditor and textcreditor are alternatives. Which one is
                                // required depends on whether the creditor type is Other, and both
                                // share one label, so the message reads the same either way.
                                notFilledProps.add(entrySet.getValue());
                            }
                        } else if ("textcreditor".equals(propName)) {
                            //当债权人类型为“其他”，并且债权人为空
                            if (StringUtils.equals(CreditorTypeEnum.OTHER.getValue(), schemeBodyInfo.getString("s_creditortype"))
                                    && EmptyUtil.isEmpty(schemeBodyInfo.get(entryProp))) {
                                notFilledProps.add(entrySet.getValue());
                            }
                        } else if ("interestrate".equals(propName)) {
                            // This is a null test on getBigDecimal, so only a missing rate fails.
                            if (null == schemeBodyInfo.getBigDecimal("s_interestrate")) {
                                notFilledProps.add(entrySet.getValue());
                            }
                        } else {
                            // Keys whose s_ field is absent from the detail row's type are skipped
                            // instead of failing. For example, loanapply only counts when the row
                            // defines s_loanapply.
                            if ((null != schemeBodyInfo.getDynamicObjectType().getProperty(entryProp))
                                    && EmptyUtil.isEmpty(schemeBodyInfo.get(entryProp))) {
                                notFilledProps.add(entrySet.getValue());
                            }
                        }
                    }

                    DynamicObjectCollection costEntry = scheme.getDynamicObjectCollection("c_entry");
                    // A missing cost entry is reported as its own error, separate from the field
                    // list.
                    if (CollectionUtils.isEmpty(costEntry)) {
                        this.addErrorMessage(data, ResManager.loadKDString("请按要求填写“融资成本”。",
                                "LoanApplySchemeSaveOrSubmitValidator_18", "tmc-cfm-business", new Object[0]));
                    } else {
                        // Any number of cost rows lacking e_costamt adds the cost amount label
                        // only once.
                        List<DynamicObject> unFilledCostAmtEntry = costEntry.stream()
                                .filter(v -> null == v.getBigDecimal("e_costamt"))
                                .collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(unFilledCostAmtEntry)) {
                            notFilledProps.add(ResManager.loadKDString("“成本金额”", "LoanApplySchemeSaveOrSubmitValidator_19", "tmc-cfm-business", new Object[0]));
                        }
                    }
                    // For example, a scheme missing both name and currency produces one message
                    // that starts with its s_number and lists both labels.
                    if (notFilledProps.length() > 0) {
                        this.addErrorMessage(data, String.format(ResManager.loadKDString("%1$s:请按要求填写%2$s。",
                                "LoanApplySchemeSaveOrSubmitValidator_20", "tmc-cfm-business", new Object[0]),
                                schemeBodyInfo.getString("s_number"), notFilledProps.toString()));
                    }

                    // 担保方式
                    String guaranteeWay = schemeBodyInfo.getString("s_guaranteeway");
                    // The guarantee way is tested with substring contains, which fits a value that
                    // holds several selected ways in one string. The none way combined with any of
                    // the other four ways is rejected.
                    if (EmptyUtil.isNoEmpty(guaranteeWay)
                            && guaranteeWay.contains(GuaranteeEnum.NONE.getValue())
                            && (guaranteeWay.contains(GuaranteeEnum.ENSURE.getValue())
                            || guaranteeWay.contains(GuaranteeEnum.MORTGAGE.getValue())
                            || guaranteeWay.contains(GuaranteeEnum.PLEDGE.getValue())
                            || guaranteeWay.contains(GuaranteeEnum.OTHER.getValue()))) {
                        this.addErrorMessage(data, ResManager.loadKDString("担保方式中的信用/无担保不能与保证、抵押、质押、其他同时选择。",
                                "LoanApplySchemeSaveOrSubmitValidator_22", "tmc-cfm-business", new Object[0]));
                    }
                }
            }
        }
    }

    private Map<String, String> getMustInputProps() {
        // A capacity of 32 holds the 16 entries below the default load-factor threshold, so the
        // map never resizes.
        Map<String, String> mustInputPropMap = new HashMap<>(32);
        mustInputPropMap.put("number", ResManager.loadKDString("“方案编码”", "LoanApplySchemeSaveOrSubmitValidator_0", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("name", ResManager.loadKDString("“方案名称”", "LoanApplySchemeSaveOrSubmitValidator_1", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("loanapply", ResManager.loadKDString("“融资申请”", "LoanApplySchemeSaveOrSubmitValidator_2", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("finproduct", ResManager.loadKDString("“融资品种”", "LoanApplySchemeSaveOrSubmitValidator_3", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("fintype", ResManager.loadKDString("“融资业务分类”", "LoanApplySchemeSaveOrSubmitValidator_4", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("startdate", ResManager.loadKDString("“开始日期”", "LoanApplySchemeSaveOrSubmitValidator_5", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("term", ResManager.loadKDString("“期限（ymd）”", "LoanApplySchemeSaveOrSubmitValidator_6", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("enddate", ResManager.loadKDString("“结束日期”", "LoanApplySchemeSaveOrSubmitValidator_7", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("creditortype", ResManager.loadKDString("“债权人类型”", "LoanApplySchemeSaveOrSubmitValidator_8", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("creditor", ResManager.loadKDString("“债权人”", "LoanApplySchemeSaveOrSubmitValidator_9", "tmc-cfm-business", new Object[0]));
        // textcreditor reuses the creditor resource key, so both variants display the same
        // wording.
        mustInputPropMap.put("textcreditor", ResManager.loadKDString("“债权人”", "LoanApplySchemeSaveOrSubmitValidator_9", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("currency", ResManager.loadKDString("“融资币种”", "LoanApplySchemeSaveOrSubmitValidator_11", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("amount", ResManager.loadKDString("“融资金额”", "LoanApplySchemeSaveOrSubmitValidator_12", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("guaranteeway", ResManager.loadKDString("“担保方式”", "LoanApplySchemeSaveOrSubmitValidator_13", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("interesttype", ResManager.loadKDString("“利率类型”", "LoanApplySchemeSaveOrSubmitValidator_14", "tmc-cfm-business", new Object[0]));
        mustInputPropMap.put("interestrate", ResManager.loadKDString("“贷款年利率（%）”", "LoanApplySchemeSaveOrSubmitValidator_15", "tmc-cfm-business", new Object[0]));
        return mustInputPropMap;
    }

}

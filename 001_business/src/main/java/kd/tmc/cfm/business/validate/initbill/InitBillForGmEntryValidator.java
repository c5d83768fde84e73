/*
 * Validates the guarantee settings of an init bill and its loan entries before the operation goes
 * on. The bill's comma-separated guarantee ways decide the path. A "none" way may not sit beside
 * any other way. If ENSURE, MORTGAGE or PLEDGE is present, each loan row's non-credit guarantee
 * sub-rows are checked against their guarantee contracts. Otherwise any non-credit sub-row is an
 * error. isRelateDebt reads a GM parameter of the bill's main org, and that flag decides whether a
 * loan row with no non-credit sub-rows is an error. Each failure adds its own message and the
 * checks go on, so one bill can collect several errors.
 */
package kd.tmc.cfm.business.validate.initbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InitBillForGmEntryValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds this validator's fields to the base selector so that they are loaded on the data
        // entities passed to validate.
        List<String> selector = super.getSelector();
        //担保方式
        selector.add("guarantee");
        selector.add("guarantee");
        //借款分录
        selector.add("loanentry");
        //担保合同
        selector.add("gcontract");
        //担保比例
        selector.add("gratio");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extData : dataEntity) {
            DynamicObject initBill = extData.getDataEntity();
            // 无担保及其他担保方式不能同时存在
            String guarWay = initBill.getString("guarantee");
            // 担保方式集合
            List<String> guaWayList = Arrays.stream(guarWay.split(",")).filter(r -> EmptyUtil.isNoEmpty(r)).collect(Collectors.toList());
            // A size above 1 with NONE in the list means at least one other way sits beside
            // "none".
            if (guaWayList.contains(GuaranteeWayEnum.NONE.getNumberValue()) && guaWayList.size() > 1) {
                this.addErrorMessage(extData, ResManager.loadKDString("无担保及其他担保方式不能同时存在。",
                        "InitBillSaveValidator_07", "tmc-cfm-business", new Object[0]));
            }
            // 是否关联债权债务（担保参数）
            boolean relateDebt = isRelateDebt(initBill);
            // The bill's list holds enum number values, which is why it is compared with
            // getNumberValue here.
            if (guaWayList.contains(GuaranteeWayEnum.ENSURE.getNumberValue()) ||
                    guaWayList.contains(GuaranteeWayEnum.MORTGAGE.getNumberValue()) ||
                    guaWayList.contains(GuaranteeWayEnum.PLEDGE.getNumberValue())) {
                DynamicObjectCollection loanEntry = initBill.getDynamicObjectCollection("loanentry");
                for (DynamicObject parentRow : loanEntry) {
                    DynamicObjectCollection subEntry = parentRow.getDynamicObjectCollection("gmsubentry");
                    // Rows marked as credit guarantees are left out, and only the remaining rows
                    // are matched against guarantee contracts.
                    List<DynamicObject> notCreditSubEntry = subEntry.stream().filter(r -> r.getBoolean("gcreditguarantee") == false).collect(Collectors.toList());
                    // With the debt parameter off, a loan row with no non-credit rows passes
                    // silently. The continue skips only this loan row, and the rows after it are
                    // still checked.
                    if (EmptyUtil.isEmpty(notCreditSubEntry) && relateDebt) {
                        this.addErrorMessage(extData, ResManager.loadKDString("担保方式为保证、抵押、质押时，请先填写担保信息。",
                                "InitBillSaveValidator_03", "tmc-cfm-business", new Object[0]));
                        continue;
                    }
                    // Totals gratio only over sub-rows that pass every contract check below, and
                    // it restarts at zero for each loan row.
                    BigDecimal totalRatio = BigDecimal.ZERO;
                    for (DynamicObject subRow : notCreditSubEntry) {
                        DynamicObject gmContract = subRow.getDynamicObject("gcontract");
                        // A sub-row with no guarantee contract chosen is skipped without a
                        // message.
                        if (EmptyUtil.isEmpty(gmContract)) {
                            continue;
                        }
                        String gmContractNum = gmContract.getString("billno");
                        String operationName = this.getOperationName();
                        // 担保合同状态只能是已审核
                        if (!BillStatusEnum.AUDIT.getValue().equals(gmContract.getString("billstatus"))) {
                            // The audit check runs before the closed check, so an unaudited
                            // contract gets only this message, and continue stops any further
                            // checks on that sub-row.
                            this.addErrorMessage(extData, ResManager.loadKDString("担保合同【%1$s】为非已审核状态，不能%2$s。",
                                    "InitBillSaveValidator_08", "tmc-cfm-business", new Object[]{gmContractNum, operationName}));
                            continue;
                        } else if ("closed".equals(gmContract.getString("bizstatus"))) {
                            this.addErrorMessage(extData, ResManager.loadKDString("担保合同【%1$s】业务状态已是关闭状态，不能%2$s。",
                                    "InitBillSaveValidator_09", "tmc-cfm-business", new Object[]{gmContractNum, operationName}));
                            continue;
                        }
                        // 担保合同-担保方式
                        String guaranteeWay = gmContract.getString("guaranteeway");
                        // A contract with no guarantee way of its own skips the overlap check and
                        // adds nothing to the ratio.
                        if (EmptyUtil.isEmpty(guaranteeWay)) {
                            continue;
                        }
                        // Contract ways are stored as values and converted to number values, so
                        // that disjoint compares like with like against the bill's list.
                        List<String> onBillList = Arrays.stream(guaranteeWay.split(",")).filter(r -> EmptyUtil.isNoEmpty(r)).map(r -> GuaranteeWayEnum.exchangeValueToNumberValue(r)).collect(Collectors.toList());
                        // 贷款合同与担保合同的担保方式无交集，则提示
                        if (Collections.disjoint(guaWayList, onBillList)) {
                            this.addErrorMessage(extData, ResManager.loadKDString("贷款合同与担保合同的担保方式无交集，请重新选择担保合同。",
                                    "InitBillForGmEntryValidator_0", "tmc-cfm-business", new Object[0]));
                            continue;
                        }
                        // 担保比例
                        totalRatio = totalRatio.add(subRow.getBigDecimal("gratio"));
                    }
                }
            } else {
                // Reached when the bill has none of the three ways, for example only NONE or an
                // empty guarantee field.
                DynamicObjectCollection loanEntry = initBill.getDynamicObjectCollection("loanentry");
                for (DynamicObject parentRow : loanEntry) {
                    DynamicObjectCollection subEntry = parentRow.getDynamicObjectCollection("gmsubentry");
                    // Every loan row that has at least one non-credit sub-row adds one error, so
                    // two such rows give two messages.
                    long notCreditGuaNo = subEntry.stream().filter(r -> r.getBoolean("gcreditguarantee") == false).count();
                    if (notCreditGuaNo > 0) {
                        this.addErrorMessage(extData, ResManager.loadKDString("担保方式不包含保证、抵押、质押时，“担保信息”不允许存在非额度担保信息。",
                                "GuaranteeUseSaveOrSubmitValidator_11", "tmc-fbp-business", new Object[0]));
                    }
                }
            }

        }
    }

    /**
     * 是否关联债权债务，取主组织的担保应用参数
     */
    private boolean isRelateDebt(DynamicObject bizBill) {
        // Looks up the main-org field name from the metadata of the bill's own entity type, so the
        // lookup follows whatever entity the bill belongs to.
        DynamicObject mainBizOrg = bizBill.getDynamicObject(
                EntityMetadataCache.getDataEntityType(bizBill.getDataEntityType().getName()).getMainOrg()
        );
        // With no main org the flag is false, so empty non-credit rows are not reported.
        if (EmptyUtil.isEmpty(mainBizOrg)) {
            return false;
        }
        // Reads the "isrelatedebt" boolean from the GM application parameters of the main org's
        // id.
        return TmcParameterHelper.getAppBoolParameter(TmcAppEnum.GM.getId(), mainBizOrg.getLong("id"),
                "isrelatedebt");
    }

}

/*
 * Validates syndicated-loan, trade-financing and supply-chain-financing details on a business
 * bill. For each entity, validateBankSyndicate checks the syndicate rows of a syndicated loan on
 * operations other than save. validateTradeFinSCM checks trade and supply chain rows when the
 * bill's product factory turns them on. Each failing rule adds its own message instead of
 * stopping, so one bill can report several problems at once. BusinessInfoSubmitValidator extends
 * this class and reuses validate.
 */
package kd.tmc.cfm.business.validate.bill;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.SlBankRoleEnum;
import kd.tmc.cfm.common.helper.DefaultProductFactoryHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 功能描述: 银团、贸易融资和供应链融资信息保存校验
 */
public class BusinessInfoSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds the entry rows and fields read below, plus amount and drawamount, which are
        // compared with the syndicate share total.
        List<String> selector = super.getSelector();
        selector.add("banksyndicate_entry");// 银团信息-分录
        selector.add("banksyndicate_entry.seq");
        selector.add("supplychainfin_entry");// 供应链融资分录信息
        selector.add("tradefin_entry");// 贸易融资-分录信息
        selector.add("e_tf_relatebillno");
        selector.add("e_sc_coreenterprise");
        selector.add("e_bankrole");
        selector.add("e_bank");
        selector.add("e_shareamount");
        selector.add("amount");// 合同时金额
        selector.add("drawamount");// 发行时金额
        return selector;
    }

    @Override
    public void validate(final ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (final ExtendedDataEntity dataEntity : dataEntities) {
            // The return leaves validate as soon as an entity's type name starts with ifm_.
            if (dataEntity.getDataEntity().getDataEntityType().getName().startsWith("ifm_")) {
                return;// ifm_ 开头的单据不做校验
            }
            validateBankSyndicate(dataEntity);
            validateTradeFinSCM(dataEntity);
        }
    }

    private void validateBankSyndicate(final ExtendedDataEntity dataEntity) {
        // Because the operate key match ignores case, syndicate rows are checked only on
        // operations other than save.
        if (getOperateKey().equalsIgnoreCase("save")) {
            return;// 保存操作不校验银团信息
        }
        DynamicObject bizBill = dataEntity.getDataEntity();
        // Only loan types accepted by LoanTypeEnum.isBanksLoan are checked.
        if (!LoanTypeEnum.isBanksLoan(bizBill.getString("loantype"))) {
            // 非银团贷款 直接放过
            return;
        }
        DynamicObjectCollection bankEntryDOC = bizBill.getDynamicObjectCollection("banksyndicate_entry");

        // One pass over the rows gathers the role counts, the bank ids and the summed share amount
        // for the checks after the loop.
        BigDecimal totalShareAmt = BigDecimal.ZERO;
        int mbCount = 0;
        int pbCount = 0;
        Set<Long> bankIds = Sets.newHashSetWithExpectedSize(bankEntryDOC.size());
        Set<Long> duplicateBankIds = Sets.newHashSetWithExpectedSize(bankEntryDOC.size());
        for (DynamicObject bankEntryDO : bankEntryDOC) {
            String bankRole = bankEntryDO.getString("e_bankrole");
            // A row whose role is neither kind is counted in neither total.
            if (SlBankRoleEnum.isMb(bankRole)) {
                mbCount++;
            } else if (SlBankRoleEnum.isPb(bankRole)) {
                pbCount++;
            }
            DynamicObject bankDO = bankEntryDO.getDynamicObject("e_bank");
            // Rows without a bank are left out of the duplicate check and the later query. For
            // example, banks A, B, A give bankIds {A, B} and duplicateBankIds {A}.
            if (bankDO != null) {
                Long bankId = bankDO.getLong("id");
                if (bankIds.contains(bankId)) {
                    duplicateBankIds.add(bankId);
                } else {
                    bankIds.add(bankId);
                }
            }
            BigDecimal shareAmt = bankEntryDO.getBigDecimal("e_shareamount");
            totalShareAmt = totalShareAmt.add(shareAmt);
        }

        // 判断是否存在份额金额为0的银团信息【银团信息中存在份额金额为0】
        if (bankEntryDOC.stream().filter(row -> EmptyUtil.isEmpty(row.getBigDecimal("e_shareamount"))).count() > 0) {
            addErrorMessage(dataEntity,
                ResManager.loadKDString("存在份额金额为0的银团信息，请检查。",
                    "BusinessInfoSaveValidator_8", "tmc-cfm-business"));
        }

        final String entityName = bizBill.getDynamicObjectType().getName();
        BigDecimal bizAmt;
        String bizName;
        // Bond bills compare the share total with drawamount, and all other bills use amount.
        // bizName fills the mismatch message.
        if ("cfm_loanbill_bond".equals(entityName)) {
            bizAmt = bizBill.getBigDecimal("drawamount");
            bizName = ResManager.loadKDString("发行", "BusinessInfoSaveValidator_4", "tmc-cfm-business");
        } else {
            bizAmt = bizBill.getBigDecimal("amount");
            bizName = ResManager.loadKDString("合同", "BusinessInfoSaveValidator_5", "tmc-cfm-business");
        }

        // compareTo ignores scale, so 1000.00 matches 1000. An amount of 1000 with shares of 600
        // and 300 sums to 900 and fails.
        if (bizAmt.compareTo(totalShareAmt) != 0) {
            addErrorMessage(dataEntity, String.format(ResManager.loadKDString("银团份额总金额不等于%s金额。",
                "BusinessInfoSaveValidator_9", "tmc-cfm-business"), bizName));
        }
        // Together these checks need exactly one managing bank and at least one participating
        // bank. No managing bank and two managing banks give different messages.
        if (mbCount == 0) {
            addErrorMessage(dataEntity, ResManager.loadKDString("银团信息需要录入一条管理行信息。",
                "BusinessInfoSaveValidator_7", "tmc-cfm-business"));
        }
        if (pbCount == 0) {
            addErrorMessage(dataEntity, ResManager.loadKDString("银团信息至少需要录入一条参与行信息。",
                "BusinessInfoSaveValidator_10", "tmc-cfm-business"));
        }
        if (mbCount > 1) {
            addErrorMessage(dataEntity, ResManager.loadKDString("银团信息只能有一家管理行。",
                "BusinessInfoSaveValidator_1", "tmc-cfm-business"));
        }
        if (duplicateBankIds.size() > 0) {
            addErrorMessage(dataEntity, ResManager.loadKDString("银团信息中存在重复银行。",
                "BusinessInfoSaveValidator_6", "tmc-cfm-business"));
        }
        // Looks up which of the distinct banks are bd_finorginfo records with finorgtype.type "1",
        // and joins every match's name with 、 into one message. The query is skipped when no row
        // has a bank.
        if (bankIds.size() > 0) {
            DynamicObjectCollection finOrgInfos = QueryServiceHelper.query("bd_finorginfo", "name",
                new QFilter[] {new QFilter("id", "in", bankIds).and("finorgtype.type", "=", "1")});
            if (EmptyUtil.isNoEmpty(finOrgInfos)) {
                String finName = finOrgInfos.stream().map(o -> o.getString("name")).collect(Collectors.joining("、"));
                addErrorMessage(dataEntity,
                    CfmBusinessResourceEnum.BusinessInfoSaveValidator_11.loadKDString(finName));
            }
        }
    }

    private void validateTradeFinSCM(final ExtendedDataEntity dataEntity) {
        DynamicObject contractBill = dataEntity.getDataEntity();
        // The product factory's flags decide which of the two checks below run, and without
        // islkbizprop neither runs.
        DynamicObject pfDO = DefaultProductFactoryHelper.getProductFactoryOrDefault(contractBill);
        if (!pfDO.getBoolean("islkbizprop")) {
            return;
        }

        // 贸易融资时 校验：贸易融资信息-关联单号不能重复
        if (pfDO.getBoolean("istradefininfo")) {
            DynamicObjectCollection tradeEntrys = contractBill.getDynamicObjectCollection("tradefin_entry");
            Set<String> allBillNoSet = new HashSet<>();
            Set<String> duplicateBillNoSet = new HashSet<>();
            // The first occurrence of a related bill number goes into allBillNoSet and later ones
            // into duplicateBillNoSet, so X, Y, X, X reports X once.
            for (DynamicObject tradeEntry : tradeEntrys) {
                String relateBillNo = tradeEntry.getString("e_tf_relatebillno");
                // 重复关联单号
                if (allBillNoSet.contains(relateBillNo)) {
                    duplicateBillNoSet.add(relateBillNo);
                    continue;
                }
                allBillNoSet.add(relateBillNo);
            }
            if (duplicateBillNoSet.size() > 0) {
                addErrorMessage(dataEntity,
                    String.format(ResManager.loadKDString("贸融关联信息存在重复关联单号%s。",
                        "BusinessInfoSaveValidator_2", "tmc-cfm-business"), String.join(",", duplicateBillNoSet)));
            }
        }

        // 供应链融资时 校验：供应链融资核心企业必须是同一家
        if (pfDO.getBoolean("isscminfo")) {
            DynamicObjectCollection scEntrys = contractBill.getDynamicObjectCollection("supplychainfin_entry");
            Set<Long> enterpriseIdsSet = new HashSet<>(16);
            for (DynamicObject scEntry : scEntrys) {
                DynamicObject enterpriseDO = scEntry.getDynamicObject("e_sc_coreenterprise");
                // Rows without a core enterprise are ignored.
                if (EmptyUtil.isNoEmpty(enterpriseDO)) {
                    Long id = enterpriseDO.getLong("id");
                    // The first enterprise id seeds the set. The first different id adds one
                    // message and break ends the scan, so E1, empty, E1, E2 fails at E2.
                    if (!enterpriseIdsSet.isEmpty() && !enterpriseIdsSet.contains(id)) {
                        // 不同核心企业
                        addErrorMessage(dataEntity,
                            ResManager.loadKDString("供应链融资核心企业必须为同一家。",
                                "BusinessInfoSaveValidator_3", "tmc-cfm-business"));
                        break;
                    }
                    enterpriseIdsSet.add(id);
                }
            }
        }
    }
}

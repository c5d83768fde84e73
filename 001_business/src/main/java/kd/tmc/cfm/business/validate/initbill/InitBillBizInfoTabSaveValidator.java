/*
 * Validates the business-info tab of an initialization bill on save. For each bill, validate runs
 * four checks in turn: required role and bank in syndicate rows; the syndicate share total,
 * manager-bank count and repeated banks; repeated related bill numbers in trade-finance rows; and
 * a single core enterprise across supply-chain rows. The checks share no state and none stops the
 * others, so one bill can collect several messages from different checks.
 */
package kd.tmc.cfm.business.validate.initbill;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 业务信息页签验证器
 */
public class InitBillBizInfoTabSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        // Requests the three entry collections and the row fields read by the checks below,
        // including the row sequence quoted in the required-field messages.
        selector.add("banksyndicate_entry");
        selector.add("banksyndicate_entry.seq");
        selector.add("supplychainfin_entry");
        selector.add("tradefin_entry");
        selector.add("e_tf_relatebillno");
        selector.add("e_sc_coreenterprise");
        selector.add("e_bankrole");
        selector.add("e_bank");
        selector.add("e_shareamount");
        selector.add("amount");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        // Each check adds its own errors and none returns early for the loop, so every bill gets
        // all four checks.
        for (ExtendedDataEntity dataEntity : dataEntities) { // 必填字段校验

            // 业务信息页签填写完整
            validateMustInput(dataEntity);

            // 银团信息校验
            validateBankSyndicate(dataEntity);

            // 商贸融资校验
            validateTradeFinSCM(dataEntity);

            // 供应链融资校验
            validateSupplyChain(dataEntity);

        }
    }

    /**
     * 业务信息页签填写完整
     */
    private void validateMustInput(ExtendedDataEntity dataEntity) {

        DynamicObject initBill = dataEntity.getDataEntity();

        // 银团信息
        DynamicObjectCollection bankEntryDOC = initBill.getDynamicObjectCollection("banksyndicate_entry");
        for (DynamicObject bankEntryDO : bankEntryDOC) { // 银行信息
            String bankRole = bankEntryDO.getString("e_bankrole"); // 银行角色
            DynamicObject bankDO = bankEntryDO.getDynamicObject("e_bank"); // 银行名称
            int seq = bankEntryDO.getInt("seq"); // 行序号
            // An empty role and an empty bank on the same row each add their own message, both
            // citing that row's seq.
            if (EmptyUtil.isEmpty(bankRole)) {
                this.addErrorMessage(dataEntity,
                    String.format(ResManager.loadKDString("银团信息第%s行 银行角色为空。", "BusinessInfoSubmitValidator_0", "tmc-cfm-business", new Object[0]), seq));
            }
            if (EmptyUtil.isEmpty(bankDO)) {
                this.addErrorMessage(dataEntity,
                    String.format(ResManager.loadKDString("银团信息第%s行 银行名称为空。", "BusinessInfoSubmitValidator_1", "tmc-cfm-business", new Object[0]), seq));
            }
        }
    }

    /**
     * 银团信息校验
     *
     * @param dataEntity
     */
    private void validateBankSyndicate(ExtendedDataEntity dataEntity) {

        DynamicObject bizBill = dataEntity.getDataEntity();

        // 银团信息
        DynamicObjectCollection bankEntryDOC = bizBill.getDynamicObjectCollection("banksyndicate_entry");
        // A bill with no syndicate rows skips the share-total, manager-bank and repeated-bank
        // checks entirely.
        if (EmptyUtil.isEmpty(bankEntryDOC)) {
            return;
        }

        BigDecimal totalShareAmt = BigDecimal.ZERO;
        // 银团份额合计 总金额总和
        int mbCount = 0; // 管理行数量
        for (DynamicObject bankEntryDO : bankEntryDOC) {

            String bankRole = bankEntryDO.getString("e_bankrole");
            // Only the role code "MB" counts as a manager bank.
            if ("MB".equals(bankRole)) {
                mbCount++;
            }

            BigDecimal shareAmt = bankEntryDO.getBigDecimal("e_shareamount");
            totalShareAmt = totalShareAmt.add(shareAmt);
        }

        // 业务金额
        BigDecimal bizAmt = bizBill.getBigDecimal("amount");

        // 银团份额合计的总金额总和与合同总金额不一致
        String bizName = ResManager.loadKDString("合同", "BusinessInfoSaveValidator_5", "tmc-cfm-business", new Object[0]);
        // compareTo ignores scale, so 100.00 equals 100. Example: amount 1000 with shares 600 and
        // 300 totals 900, which is unequal and adds an error.
        if (bizAmt.compareTo(totalShareAmt) != 0) {
            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("银团份额总金额不等于%s金额。", "BusinessInfoSaveValidator_9", "tmc-cfm-business", new Object[0]), bizName));
        }
        // 银团份额合计只能有一行管理行
        if (mbCount > 1) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("银团信息只能有一家管理行。", "BusinessInfoSaveValidator_1", "tmc-cfm-business", new Object[0]));
        }
        // Rows with an empty bank are left out of the grouping, so they never count as repeats.
        // The remaining rows are grouped by their e_bank value.
        Map<Object, List<DynamicObject>> bankMap = bankEntryDOC.stream().filter(row -> EmptyUtil.isNoEmpty(row.get("e_bank"))).collect(Collectors.groupingBy(row -> row.get("e_bank")));
        long repeatCount = bankMap.values().stream().filter(v -> v.size() > 1).count();
        // Any number of repeated banks still yields one message.
        if (repeatCount > 0) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("银团信息中存在重复的银行，请检查。", "InitBillBizInfoTabSaveValidator_0", "tmc-cfm-business", new Object[0]));
        }
    }

    /**
     * 商贸融资校验
     *
     * @param dataEntity
     */
    private void validateTradeFinSCM(ExtendedDataEntity dataEntity) {

        DynamicObject initBill = dataEntity.getDataEntity();
        DynamicObjectCollection tradeEntrys = initBill.getDynamicObjectCollection("tradefin_entry");
        // A number seen for the first time goes into allBillNoSet, and later sightings go into
        // duplicateBillNoSet. A number on three rows is therefore listed once. No emptiness filter
        // is applied, so rows sharing the same blank value are reported as well.
        Set<String> allBillNoSet = new HashSet<>();
        Set<String> duplicateBillNoSet = new HashSet<>(16); // 重复的单号
        for (DynamicObject tradeEntry : tradeEntrys) {
            String relateBillNo = tradeEntry.getString("e_tf_relatebillno"); // 关联单号
            if (allBillNoSet.contains(relateBillNo)) { // 是否存在重复的关联单号
                duplicateBillNoSet.add(relateBillNo);
            } else {
                allBillNoSet.add(relateBillNo);
            }
        }
        if (duplicateBillNoSet.size() > 0) {
            // The duplicates come from a HashSet, so their order in the comma-joined list is not
            // fixed. Example: rows A, B, A, A report "A".
            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("贸融关联信息存在重复关联单号%s。", "BusinessInfoSaveValidator_2", "tmc-cfm-business", new Object[0]), String.join(",", duplicateBillNoSet))); // 贸易融资关联信息中存在重复的关联单号XXX
        }
    }

    /**
     * 供应链融资校验
     *
     * @param dataEntity
     */
    private void validateSupplyChain(ExtendedDataEntity dataEntity) {

        DynamicObject initBill = dataEntity.getDataEntity();
        DynamicObjectCollection scEntrys = initBill.getDynamicObjectCollection("supplychainfin_entry");
        // Holds only the first enterprise id seen, since an id is added only while the set is
        // empty or already contains it.
        Set<Long> enterpriseIdsSet = new HashSet<>(16);

        // Example: enterprise ids 5, 5, 7, 9 pass the 5s, then report at 7 and stop, so 9 is never
        // checked.
        for (DynamicObject scEntry : scEntrys) {
            DynamicObject enterpriseDO = scEntry.getDynamicObject("e_sc_coreenterprise"); // 核心企业信息
            // Rows without a core enterprise are skipped and never count as a different enterprise.
            if (!EmptyUtil.isNoEmpty(enterpriseDO)) {
                continue;
            }
            Long id = enterpriseDO.getLong("id");
            // The first differing enterprise id adds one error and stops the scan, so a bill gets
            // at most one such message.
            if (!enterpriseIdsSet.isEmpty() && !enterpriseIdsSet.contains(id)) { // 核心企业不一致
                this.addErrorMessage(dataEntity, ResManager.loadKDString("供应链融资核心企业必须为同一家。", "BusinessInfoSaveValidator_3", "tmc-cfm-business", new Object[0]));
                break;
            } else {
                enterpriseIdsSet.add(id);
            }
        }
    }
}

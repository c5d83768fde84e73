/*
 * Applies approved contract change applications to their contracts and to the drawdown bills
 * linked to them, and compares field values before and after a change so forms and grids can
 * highlight what changed. updateContractInfo is the main path. For each application it loads the
 * target contract, marks it executing and re-appends its guarantee rows from guarantee-use
 * records. It then records change history, overwrites the contract through copyValue and copies
 * the application's guarantee rows onto every linked drawdown bill. After the loop, guarantee use
 * is saved, contracts are saved, and guarantee use is confirmed for submitted or audited drawdown
 * bills and returned for confirmed repayment bills.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBizStatusEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.ContractStatusEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.helper.DynamicObjectCompareHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcAttachmentHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 合同变更申请单据帮助类
 */
public class ContractApplyHelper {

    /**
     * Semi-transparent colour (alpha .2) shared by the row highlight in setGridBackgroundColor and
     * the cell highlight in buildCellStyle.
     */
    public static final String COLOR_GRID_COLOR = "rgba(200, 100, 60, .2)";

    /**
     * Used only by updateContractInfo to log the contracts collected before saving.
     */
    private static final Log logger = LogFactory.getLog(ContractApplyHelper.class);

    //允许变更的主表字段
    public static final List<String> MODIFIABLE_HEAD_PROPS = new ArrayList<>(8);
    //还款单与融资合同单之间的关联字段是loancontractbill字段
    public static final String[] REPAYMENT_BILL_PROPS = new String[] {"amount", "e_loanbill", "e_repayamount"};
    //融资单与融资合同的关联关键字段
    public static final String[] LOAN_BILL_PROPS = new String[] {"drawamount", "billstatus", "loancontractbill", "billno", "currency", "bizdate", "textcreditor", "expiredate", "creditlimit",
            "org", "gcontract", "gratio", "gamount", "gcontractamount", "gcontractcurrency", "gexchrate", "gcomment"};
    //担保合同使用映射字段
    public static final String[] GUARANTEE_USE_PROPS = new String[] {"gcontract", "gamount", "gratio", "gexchrate", "gcomment", "gsrcbillid", "gsrcbilltype"};

    static {
        // The order added here is the order copyValue copies and getModifyProperties compares. A
        // name added to this list is both overwritten on the contract and included in change
        // highlighting.
        MODIFIABLE_HEAD_PROPS.add("contractno");
        MODIFIABLE_HEAD_PROPS.add("contractname");
        MODIFIABLE_HEAD_PROPS.add("accountbank");
        MODIFIABLE_HEAD_PROPS.add("loaneracctbank");
        MODIFIABLE_HEAD_PROPS.add("guarantee");
        MODIFIABLE_HEAD_PROPS.add("region");
        MODIFIABLE_HEAD_PROPS.add("confirmdescription");
        MODIFIABLE_HEAD_PROPS.add("description");
        MODIFIABLE_HEAD_PROPS.add("interestsettledplan");
        MODIFIABLE_HEAD_PROPS.add("repaymentway");
        MODIFIABLE_HEAD_PROPS.add("stageplan");
        MODIFIABLE_HEAD_PROPS.add("settleintmode");
    }

    /**
     * props is a comma-separated field list, the same form REPAYMENT_BILL_PROPS and
     * GUARANTEE_USE_PROPS are joined into elsewhere. Only those fields are loaded.
     */
    public static DynamicObject queryLoanContractBill(Object loanContractId, String props) {
        return BusinessDataServiceHelper.loadSingle("cfm_loancontractbill", props,
                new QFilter[] {new QFilter("id", "=", loanContractId)});
    }

    public static DynamicObject queryLoanContractBill(Object loanContractId) {
        // The entity name goes first, so this reaches the two-argument overload below and loads
        // every field by primary key.
        return queryLoanContractBill("cfm_loancontractbill", loanContractId);
    }

    public static DynamicObject queryLoanContractBill(String entityName, Object loanContractId) {
        return BusinessDataServiceHelper.loadSingle(loanContractId, entityName);
    }

    public static DynamicObject[] queryRepaymentBills(List<Long> loanContractIds) {
        return queryRepaymentBills("cfm_repaymentbill", loanContractIds);
    }

    /**
     * Returns only confirmed ("yetconfirm") repayment bills linked to any of the given contracts,
     * loading just the fields in REPAYMENT_BILL_PROPS.
     */
    public static DynamicObject[] queryRepaymentBills(String entityName, List<Long> loanContractIds) {
        return BusinessDataServiceHelper.load(entityName, String.join(",", REPAYMENT_BILL_PROPS),
                new QFilter[] {new QFilter("loancontractbill", "in", loanContractIds), new QFilter("confirmstatus", "=", "yetconfirm")});
    }

    public static DynamicObject[] queryLoanBills(Object loanContractId) {
        return queryLoanBills("cfm_loanbill", loanContractId);
    }

    public static DynamicObject[] queryLoanBills(String entityName, Object loanContractId) {
        // loadFromCache returns a map keyed by primary key, so the array follows the map's
        // iteration order. If no bill is linked, the array is empty.
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache(entityName, new QFilter[] {new QFilter("loancontractbill", "=", loanContractId)});
        return map.values().toArray(new DynamicObject[0]);
    }

    /**
     * 组装担保信息
     * @param loanContractBill 融资合同单
     */
    public static void assembleGuaranteeEntry(DynamicObject loanContractBill) {
        // Guarantee-use records whose source bill id is this contract; only the
        // GUARANTEE_USE_PROPS fields are loaded.
        QFilter idFilter = new QFilter("gsrcbillid", "=", loanContractBill.getPkValue());
        DynamicObject[] gcBills = BusinessDataServiceHelper.load("gm_guaranteeuse", String.join(",", GUARANTEE_USE_PROPS), new QFilter[] {idFilter});
        // With no records, the contract's guarantee entry is left unchanged.
        if (EmptyUtil.isEmpty(gcBills)) {
            return;
        }
        for (DynamicObject gcBIll : gcBills) {
            // Rows are appended without clearing the entry first, so every call adds one row per
            // record on top of whatever rows are already there.
            DynamicObject row = loanContractBill.getDynamicObjectCollection("entry_gcontract").addNew();
            row.set("gcontract", gcBIll.get("gcontract"));
            row.set("gamount", gcBIll.get("gamount"));
            row.set("gratio", gcBIll.get("gratio"));
            row.set("gexchrate", gcBIll.get("gexchrate"));
            row.set("gcomment", gcBIll.get("gcomment"));
            row.set("gsrcbillid", gcBIll.get("gsrcbillid"));
            row.set("gsrcbilltype", gcBIll.get("gsrcbilltype"));
        }
    }

    /**
     * 获取担保分录变更值
     * @param leftObjMap 之前数据
     * @param rightObjMap 之后数据
     * @return Map
     */
    public static Map<String, List<Object>> guaranteeEntriesDiffering(Map<String, Object> leftObjMap, Map<String, Object> rightObjMap) {
        // Both sides are first reduced to the same six guarantee keys, so gsrcbilltype and any
        // other key in the input maps plays no part in the comparison.
        return DynamicObjectCompareHelper.entriesDiffering(getModifyGuaranteeUseMap(leftObjMap), getModifyGuaranteeUseMap(rightObjMap));
    }

    /**
     * 获取项目信息变更值
     * @param leftObjMap 之前数据
     * @param rightObjMap 之后数据
     * @return Map
     */
    public static Map<String, List<Object>> projectEntriesDiffering(Map<String, Object> leftObjMap, Map<String, Object> rightObjMap) {
        // Only the project id, name and description take part in the comparison.
        Map<String, Object> leftMap = getModifyProjectMap(leftObjMap);
        Map<String, Object> rightMap = getModifyProjectMap(rightObjMap);
        return DynamicObjectCompareHelper.entriesDiffering(leftMap, rightMap);
    }

    /**
     * 获取担保分录字段
     * @param guaranteeMap 担保Map
     * @return Map
     */
    public static Map<String, Object> getModifyGuaranteeUseMap(Map<String, Object> guaranteeMap) {
        // Keys missing from the input map are stored as null, so a missing key and a null value
        // compare the same.
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("gcontract", guaranteeMap.get("gcontract"));
        resultMap.put("gamount", guaranteeMap.get("gamount"));
        resultMap.put("gratio", guaranteeMap.get("gratio"));
        resultMap.put("gexchrate", guaranteeMap.get("gexchrate"));
        resultMap.put("gcomment", guaranteeMap.get("gcomment"));
        resultMap.put("gsrcbillid", guaranteeMap.get("gsrcbillid"));
        return resultMap;
    }

    /**
     * 获取项目接收字段
     * @param projectMap 项目Map
     * @return Map
     */
    public static Map<String, Object> getModifyProjectMap(Map<String, Object> projectMap) {
        // Keys missing from the input map are stored as null.
        Map<String, Object> resultMap = new HashMap<>(8);
        resultMap.put("e_project", projectMap.get("e_project"));
        resultMap.put("e_projectname", projectMap.get("e_projectname"));
        resultMap.put("e_projdescription", projectMap.get("e_projdescription"));
        return resultMap;
    }

    /**
     * 更新合同信息
     * @param dataEntities 合同变更申请单
     */
    public static void updateContractInfo(DynamicObject[] dataEntities) {
        // Contracts and drawdown bills from every application are collected here so that guarantee
        // use and saving run once for the whole batch after the loop.
        List<DynamicObject> loanContractBillList = new ArrayList<>(8);
        List<DynamicObject> loanBillList = new ArrayList<>(8);
        for (DynamicObject applyBill : dataEntities) {
            DynamicObject loanContractF7 = applyBill.getDynamicObject("loancontractbill");
            String entityName = applyBill.getDynamicObjectType().getName();
            String contractName;
            // The contract entity follows the application entity: fl_contract_apply gives
            // fl_leasecontractbill, cim_contract_apply gives cim_invest_contract, and any other
            // application type falls back to cfm_loancontractbill.
            switch (entityName) {
                case "fl_contract_apply":
                    contractName = "fl_leasecontractbill";
                    break;
                case "cim_contract_apply":
                    contractName = "cim_invest_contract";
                    break;
                default:
                    contractName = "cfm_loancontractbill";
                    break;
            }
            DynamicObject loanContractBill = queryLoanContractBill(contractName, loanContractF7.getPkValue());
            //合同状态
            loanContractBill.set("contractstatus", ContractStatusEnum.EXECUTING.getValue());
            //担保信息
            assembleGuaranteeEntry(loanContractBill);
            //保存变更历史记录
            saveHistory(loanContractBill, applyBill);
            //发生变更字段赋值
            copyValue(applyBill, loanContractBill);
            //业务状态
            applyBill.set("bizstatus", ApplyBizStatusEnum.DONE.getValue());
            //确认状态
            applyBill.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());
            loanContractBillList.add(loanContractBill);
            // Only fl_contract_apply uses fl_receiptbill. Every other application type, including
            // cim_contract_apply, looks up cfm_loanbill.
            String loanBillName = entityName.equals("fl_contract_apply") ? "fl_receiptbill" : "cfm_loanbill";
            //查询提款单
            DynamicObject[] loanBills = queryLoanBills(loanBillName, loanContractF7.getPkValue());
            for (DynamicObject loanBill : loanBills) {
                // Each drawdown bill receives the application's guarantee rows, with amounts
                // recalculated from that bill's own drawamount.
                copyGuaranteeEntry(applyBill.getDynamicObjectCollection("entry_gcontract"), loanBill);
                loanBillList.add(loanBill);
            }
            //复制附件
            addAttachment(applyBill, loanContractBill, contractName);
        }
        logger.info("loanContractBillList:size->" + loanContractBillList.size() + "  " + loanContractBillList.toString());
        DynamicObject[] loanContractBills = loanContractBillList.toArray(new DynamicObject[loanContractBillList.size()]);
        //保存合同担保使用
        GuaranteeUseHelper.saveGuaranteeUse(loanContractBills);
        SaveServiceHelper.save(loanContractBills);
        //没有关联的提款单时直接返回
        if (EmptyUtil.isEmpty(loanBillList)) {
            return;
        }
        //保存提款单担保使用
        GuaranteeUseHelper.saveGuaranteeUse(loanBillList.toArray(new DynamicObject[0]));
        // Only submitted or audited drawdown bills are confirmed. Drawdown bills in other statuses
        // still have their guarantee use saved above but are not confirmed.
        List<Long> idList = loanBillList.stream()
                .filter(o -> BillStatusEnum.SUBMIT.getValue().equals(o.getString("billstatus")) || BillStatusEnum.AUDIT.getValue().equals(o.getString("billstatus")))
                .map(o -> o.getLong("id"))
                .collect(Collectors.toList());
        //确认已提交或已审核提款单的担保使用
        GuaranteeUseHelper.confirmGuaranteeUse(idList);
        //担保返回和释放
        String payBillName = dataEntities[0].getDynamicObjectType().getName().equals("fl_contract_apply") ? "fl_rentpaybill" : "cfm_repaymentbill";
        // Repayment bills are searched across every contract updated in this batch, not just one.
        DynamicObject[] repaymentBills = queryRepaymentBills(payBillName, loanContractBillList.stream().map(o -> o.getLong("id")).collect(Collectors.toList()));
        //存在已确认的还款单时，返还担保使用
        if (EmptyUtil.isNoEmpty(repaymentBills)) {
            RepaymentbillHelper.returnGuaranteeUse(repaymentBills);
        }
    }

    /**
     * 将当前的担保信息复制到提款单
     * @param gcEntry 当前保存的担保分录
     * @param loanBill 提款单
     */
    public static void copyGuaranteeEntry(DynamicObjectCollection gcEntry, DynamicObject loanBill) {
        //分摊比例
        BigDecimal ratio = BigDecimal.ZERO;
        //提款单关联融资额度时，带出提款单上与额度担保合同相同的担保使用记录
        if (loanBill.get("creditlimit") != null) {
            // The credit limit's guarantee-use records are read only to learn which guarantee
            // contracts the credit limit carries.
            DynamicObjectCollection creditLimitGcBills = QueryServiceHelper.query("gm_guaranteeuse", String.join(",", GUARANTEE_USE_PROPS), new QFilter("gsrcbillid", "in", loanBill.getDynamicObject("creditlimit").getPkValue()).toArray());
            if (EmptyUtil.isNoEmpty(creditLimitGcBills)) {
                // This keeps the drawdown bill's own guarantee-use records only for guarantee
                // contracts that also appear on the credit limit. Those rows are re-added to the
                // bill's entry ahead of the application's rows.
                QFilter filter = new QFilter("gsrcbillid", "=", loanBill.getPkValue()).and("gcontract", "in", creditLimitGcBills.stream().map(o -> o.get("gcontract")).collect(Collectors.toSet()));
                DynamicObject[] loanBillGcBills = BusinessDataServiceHelper.load("gm_guaranteeuse", String.join(",", GUARANTEE_USE_PROPS), filter.toArray());
                for (DynamicObject sourceRow : loanBillGcBills) {
                    // Rows are appended to the existing entry, which is not cleared.
                    DynamicObject targetRow = loanBill.getDynamicObjectCollection("entry_gcontract").addNew();
                    targetRow.set("gcontract", sourceRow.get("gcontract"));
                    targetRow.set("gratio", sourceRow.get("gratio"));
                    targetRow.set("gamount", sourceRow.get("gamount"));
                    targetRow.set("gexchrate", sourceRow.get("gexchrate"));
                    targetRow.set("gcomment", sourceRow.get("gcomment"));
                    ratio = ratio.add(sourceRow.getBigDecimal("gratio"));
                }
            }
        }
        // The application's rows follow any credit-limit rows added above, in the same entry.
        for (DynamicObject sourceRow : gcEntry) {
            //担保比例
            BigDecimal rowRatio = sourceRow.getBigDecimal("gratio");
            DynamicObject targetRow = loanBill.getDynamicObjectCollection("entry_gcontract").addNew();
            targetRow.set("gcontract", sourceRow.get("gcontract"));
            targetRow.set("gratio", rowRatio);
            //设置担保分录 金额 = 融资金额 * 担保分录 比例
            targetRow.set("gamount", loanBill.getBigDecimal("drawamount").multiply(rowRatio.divide(Constants.ONE_HUNDRED)));
            targetRow.set("gcontractamount", sourceRow.get("gcontractamount"));
            targetRow.set("gcontractcurrency", sourceRow.get("gcontractcurrency"));
            targetRow.set("gexchrate", sourceRow.get("gexchrate"));
            targetRow.set("gcomment", sourceRow.get("gcomment"));
        }
    }

    /**
     * 将合同变更申请单赋值给融资合同单
     * @param applyBill  合同变更申请单
     * @param loanContractBill 融资合同单
     */
    public static void copyValue(DynamicObject applyBill, DynamicObject loanContractBill) {
        //主单据赋值
        for (String prop : MODIFIABLE_HEAD_PROPS) {
            // Every modifiable head field is overwritten, including with null or empty values
            // taken from the application.
            loanContractBill.set(prop, applyBill.get(prop));
        }
        //担保协议分录
        loanContractBill.getDynamicObjectCollection("entry_gcontract").clear();
        for (DynamicObject sourceRow : applyBill.getDynamicObjectCollection("entry_gcontract")) {
            DynamicObject targetRow = loanContractBill.getDynamicObjectCollection("entry_gcontract").addNew();
            targetRow.set("gcontract", sourceRow.get("gcontract"));
            targetRow.set("gratio", sourceRow.get("gratio"));
            targetRow.set("gamount", sourceRow.get("gamount"));
            targetRow.set("gcontractamount", sourceRow.get("gcontractamount"));
            targetRow.set("gcontractcurrency", sourceRow.get("gcontractcurrency"));
            targetRow.set("gexchrate", sourceRow.get("gexchrate"));
            targetRow.set("gcomment", sourceRow.get("gcomment"));
        }
        //项目信息
        loanContractBill.getDynamicObjectCollection("project_entry").clear();
        for (DynamicObject sourceRow : applyBill.getDynamicObjectCollection("project_entry")) {
            DynamicObject targetRow = loanContractBill.getDynamicObjectCollection("project_entry").addNew();
            targetRow.set("e_project", sourceRow.get("e_project"));
            targetRow.set("e_projdescription", sourceRow.get("e_projdescription"));
        }
    }

    /**
     * 保存变更历史记录
     * @param loanContractBill 融资合同单
     * @param applyBill 合同变更申请单
     */
    public static void saveHistory(DynamicObject loanContractBill, DynamicObject applyBill) {
        // getPkValue is cast to Long, so the application's primary key must be a Long. The history
        // record links the application's id, entity name and bill number to the contract's bill
        // number and contract object.
        BillChangeHistoryHelper.addChangeHistory((Long) applyBill.getPkValue(), applyBill.getDataEntityType().getName(), applyBill.getString("billno"),
                "", loanContractBill.getString("billno"), loanContractBill);
    }

    /**
     * 显示申请单的变更字段
     *
     * @param lastBill 之前数据
     * @param nextBill 之后数据
     * @param formView 视图界面
     */
    public static void showChangePropForFormView(DynamicObject lastBill, DynamicObject nextBill, IFormView formView) {

        // Both bills are reduced to the same string or null form, so referenced objects are
        // compared by id rather than by object identity.
        Map<String, Object> lastDataMap = getModifyProperties(lastBill);
        Map<String, Object> nextDataMap = getModifyProperties(nextBill);
        // 计算差异值
        Map<String, List<Object>> entriesDiffering = DynamicObjectCompareHelper.entriesDiffering(lastDataMap, nextDataMap);
        // When nothing differs, no control metadata is changed.
        if (CollectionUtils.isEmpty(entriesDiffering)) {
            return;
        }
        // Each differing key is a field name and is used directly as the control key. The
        // control's metadata key "fc" is set to an orange hex value.
        for (Map.Entry<String, List<Object>> entry : entriesDiffering.entrySet()) {
            HashMap<String, Object> fieldMap = new HashMap<>();
            fieldMap.put("fc", "#ED9121");
            formView.updateControlMetadata(entry.getKey(), fieldMap);
        }
    }

    /**
     * 获取可变更字段的比较值
     *
     * @param dynamicObject 动态对象
     * @return {@link Map}
     */
    public static Map<String, Object> getModifyProperties(DynamicObject dynamicObject) {
        Map<String, Object> modifyMap = new HashMap<>(8);
        // These three fields hold referenced objects, so they are compared by the referenced
        // object's id string.
        List<String> pros = Arrays.asList("accountbank", "loaneracctbank", "interestsettledplan");
        for (String pro : MODIFIABLE_HEAD_PROPS) {
            // Fields the object's type lacks are skipped, which lets the same list serve entities
            // that carry only some of these fields.
            if (!dynamicObject.containsProperty(pro)) {
                continue;
            }
            String value;
            if (pros.contains(pro)) {
                value = EmptyUtil.isEmpty(dynamicObject.get(pro)) ? null : dynamicObject.getDynamicObject(pro).getString("id");
            } else if (pro.equals("guarantee")) {
                // guarantee is compared as its String.valueOf form with commas removed, so a value
                // "a,b" compares as "ab".
                value = String.valueOf(dynamicObject.get(pro)).replace(",", "");
            } else {
                // Values that EmptyUtil treats as empty become null, so empty values on either
                // side compare equal.
                value = EmptyUtil.isEmpty(dynamicObject.get(pro)) ? null : String.valueOf(dynamicObject.get(pro));
            }
            modifyMap.put(pro, value);
        }
        return modifyMap;
    }

    /**
     * 分录表格行设置橙色背景
     * @param entryGrid 表格控件
     * @param row 行
     */
    public static void setGridBackgroundColor(EntryGrid entryGrid, int[] row) {
        // Every index in row is highlighted with COLOR_GRID_COLOR.
        entryGrid.setRowBackcolor(COLOR_GRID_COLOR, row);
    }

    /**
     * 分录表格行设置橙色背景
     * @param entryGrid 表格控件
     * @param row 行
     */
    public static void setGridBackgroundColor(EntryGrid entryGrid, int row) {
        // Wraps the single index in an array and delegates to the array overload.
        ContractApplyHelper.setGridBackgroundColor(entryGrid, new int[] {row});
    }

    /**
     * 构建单元格样式
     * @return CellStyle
     */
    public static CellStyle buildCellStyle(String propertyName, int index) {
        // The style targets one cell, identified by field key and row index, and gives it the
        // shared highlight colour.
        CellStyle style = new CellStyle();
        style.setFieldKey(propertyName);
        style.setRow(index);
        style.setBackColor(COLOR_GRID_COLOR);
        return style;
    }

    /**
     * Attachments go first to the contract entity chosen in updateContractInfo, then to the
     * application's opposite entity as well.
     */
    private static void addAttachment(DynamicObject applyBill, DynamicObject loanContractBill, String contractName) {
        TmcAttachmentHelper.setAttachments(applyBill, contractName, loanContractBill.getLong("id"), "attachmentpanel", "attachmentpanel");
        String oppositeEntity = TmcAttachmentHelper.getOppositeEntity(applyBill, applyBill.getDynamicObjectType().getName());
        // The second copy is skipped when there is no opposite entity, or when it is the contract
        // entity already copied to.
        if (EmptyUtil.isNoEmpty(oppositeEntity) && !oppositeEntity.equals(contractName)) {
            TmcAttachmentHelper.setAttachments(applyBill, oppositeEntity, loanContractBill.getLong("id"), "attachmentpanel", "attachmentpanel");
        }
    }

}

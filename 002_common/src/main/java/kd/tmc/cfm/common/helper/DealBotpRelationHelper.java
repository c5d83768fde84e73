/*
 * Records and removes BOTP links between a financing-side bill and its investment-side
 * counterpart, and it acts only on bills that pass BusinessHelper.isOutGroup and carry an
 * entrusted or linked loan type. Both paths load the target bill's selected columns and check it
 * through isDealBotp. They then use getCurrBillEntityName to find, from the datasource, which side
 * the bill belongs to. Two static maps, filled once in the static block, supply the counterpart
 * entity and the opposite source entity. Repayment bills reach many loan bills through their loans
 * entries, so they take a per-entry path, while other bills use their single sourcebillid.
 */
package kd.tmc.cfm.common.helper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * @description: 对手方botp工具
 */
public class DealBotpRelationHelper {
    private static final Log logger = LogFactory.getLog(DealBotpRelationHelper.class);
    /**
     * 业务单据与对手方单据的对应关系
     */
    private static final Map<String, String> bizBillRelationMap = new HashMap<>(16);
    /**
     * Maps each bill to the entity its opposite-side link starts from: loan and extension bills
     * point to the other side's contract, and repayment and interest bills point to the other
     * side's loan bill.
     */
    public static final Map<String, String> oppoSiteSourceEntityNameMap = new HashMap<>(16);
    /**
     * loantype is used by isDealBotp, datasource by getCurrBillEntityName, and sourcebillid and
     * billno by the single-source path and the log lines; the loaded object is also passed to
     * BusinessHelper.isOutGroup.
     */
    private static final String needSelectField = String.join(",", "lendernature",
            "sourcebillid", "billno", "datasource", "loantype","debtortype","creditortype");

    static {
        bizBillRelationMap.put(CfmEntityEnum.EXTENDBILL.getValue(), CfmEntityEnum.INVEST_EXTENDBILL.getValue());
        bizBillRelationMap.put(CfmEntityEnum.INVEST_EXTENDBILL.getValue(), CfmEntityEnum.EXTENDBILL.getValue());
        bizBillRelationMap.put(CfmEntityEnum.LOANBILL.getValue(), CfmEntityEnum.INVEST_LOANBILL.getValue());
        bizBillRelationMap.put(CfmEntityEnum.INVEST_LOANBILL.getValue(), CfmEntityEnum.LOANBILL.getValue());
        bizBillRelationMap.put(CfmEntityEnum.REPAYMENTBILL.getValue(), CfmEntityEnum.INVEST_REPAYBILL.getValue());
        bizBillRelationMap.put(CfmEntityEnum.INVEST_REPAYBILL.getValue(), CfmEntityEnum.REPAYMENTBILL.getValue());
        bizBillRelationMap.put(CfmEntityEnum.INTERESTBILL.getValue(), CfmEntityEnum.INVEST_INTERESTBILL.getValue());
        bizBillRelationMap.put(CfmEntityEnum.INVEST_INTERESTBILL.getValue(), CfmEntityEnum.INTERESTBILL.getValue());
        oppoSiteSourceEntityNameMap.put(CfmEntityEnum.LOANBILL.getValue(), CfmEntityEnum.INVEST_CONTRACT.getValue());
        oppoSiteSourceEntityNameMap.put(CfmEntityEnum.INVEST_LOANBILL.getValue(), CfmEntityEnum.CONTRACTBILL.getValue());
        oppoSiteSourceEntityNameMap.put(CfmEntityEnum.EXTENDBILL.getValue(), CfmEntityEnum.INVEST_CONTRACT.getValue());
        oppoSiteSourceEntityNameMap.put(CfmEntityEnum.INVEST_EXTENDBILL.getValue(), CfmEntityEnum.CONTRACTBILL.getValue());
        oppoSiteSourceEntityNameMap.put(CfmEntityEnum.REPAYMENTBILL.getValue(), CfmEntityEnum.INVEST_LOANBILL.getValue());
        oppoSiteSourceEntityNameMap.put(CfmEntityEnum.INVEST_REPAYBILL.getValue(), CfmEntityEnum.LOANBILL.getValue());
        oppoSiteSourceEntityNameMap.put(CfmEntityEnum.INTERESTBILL.getValue(), CfmEntityEnum.INVEST_LOANBILL.getValue());
        oppoSiteSourceEntityNameMap.put(CfmEntityEnum.INVEST_INTERESTBILL.getValue(), CfmEntityEnum.LOANBILL.getValue());
    }

//    建立对手方botp关系，仅处理集团外的委托贷款、联动贷款
    static void creatOppositeBotpRelation(String tarEntityName,long tarBillId){
        DynamicObject tarBillObj = TmcDataServiceHelper.loadSingle(tarEntityName, needSelectField, new QFilter[]{new QFilter("id", "=", tarBillId)});
        // Ineligible bills return here with no link written.
        if (!isDealBotp(tarBillObj, tarEntityName)) {
            return;
        }
        String dataSource = tarBillObj.getString("datasource");
        // Both map lookups below are keyed by this resolved name, not by tarEntityName.
        String currBillEntityName = getCurrBillEntityName(tarEntityName, dataSource);
        String oppoSiteSrcEntityName=oppoSiteSourceEntityNameMap.get(currBillEntityName);
        String oppoSiteTarEntityName=bizBillRelationMap.get(currBillEntityName);
        // 还款单需要特殊处理(多对多)
        List<String> repayEntitys = Arrays.asList(CfmEntityEnum.REPAYMENTBILL.getValue(), CfmEntityEnum.INVEST_REPAYBILL.getValue());
        // A repayment can settle several loan bills, so each e_loanbill id in the loans entries
        // becomes a source of the same target; a bill with three entries gives three source ids
        // linked to tarBillId in one saveRelation call.
        if (repayEntitys.contains(currBillEntityName)) {
            // The column-limited object above has no entries, so the bill is reloaded by id
            // through the repayment bill entity to read loans.
            DynamicObject repayBill = TmcDataServiceHelper.loadSingle(tarBillId, CfmEntityEnum.REPAYMENTBILL.getValue());
            DynamicObjectCollection entrys = repayBill.getDynamicObjectCollection("loans");
            List<Long> loanBillIds = (List) entrys.stream().map(o -> ((DynamicObject) o).getDynamicObject("e_loanbill").getLong("id")).collect(Collectors.toList());
            TmcBotpHelper.saveRelation(oppoSiteSrcEntityName, loanBillIds, oppoSiteTarEntityName, tarBillId);
        }else {
            // Single-source bills link from the id in sourcebillid, which is taken as a bill of
            // the opposite-side source entity.
            Long srcId = tarBillObj.getLong("sourcebillid");
            logger.info("建立:" + tarBillObj.getString("billno") + " botp关系开始"+":oppoSiteSrcEntityName:"+oppoSiteSrcEntityName+" srcId:"+srcId+" oppoSiteTarEntityName:"+oppoSiteTarEntityName+" tarBillId:"+tarBillId);
            TmcBotpHelper.saveRelation(oppoSiteSrcEntityName, srcId, oppoSiteTarEntityName, tarBillId);
            logger.info("建立botp关系结束");
        }
    }

    public static void deleteOppositeBotpRelation(String tarEntityName, long tarBillId) {
        DynamicObject tarBillObj = TmcDataServiceHelper.loadSingle(tarEntityName, needSelectField, new QFilter[]{new QFilter("id", "=", tarBillId)});
        if (!isDealBotp(tarBillObj, tarEntityName)) {
            return;
        }
        String dataSource = tarBillObj.getString("datasource");
        String srcEntityName = getCurrBillEntityName(tarEntityName, dataSource);
        // Deletion needs only the counterpart entity name, and the source-entity map is not
        // consulted here.
        String TarEntityName=bizBillRelationMap.get(srcEntityName);
        // 还款单需要特殊处理(多对多)
        List<String> repayEntitys = Arrays.asList(CfmEntityEnum.REPAYMENTBILL.getValue(), CfmEntityEnum.INVEST_REPAYBILL.getValue());
        if (repayEntitys.contains(srcEntityName)) {
            DynamicObject repayBill = TmcDataServiceHelper.loadSingle(tarBillId, CfmEntityEnum.REPAYMENTBILL.getValue());
            DynamicObjectCollection entrys = repayBill.getDynamicObjectCollection("loans");
            // Each loans entry's link is removed by its own deleteRation call, so the start and
            // end lines are logged once per entry.
            for (Object entry : entrys) {
                logger.info("删除:" + tarBillObj.getString("billno") + " botp关系开始");
                TmcBotpHelper.deleteRation(TarEntityName, ((DynamicObject) entry).getDynamicObject("e_loanbill").getLong("id"), tarBillId);
                logger.info("删除botp关系结束");
            }
        } else {
            Long srcId = tarBillObj.getLong("sourcebillid");
            logger.info("删除:" + tarBillObj.getString("billno") + " botp关系开始");
            TmcBotpHelper.deleteRation(TarEntityName, srcId, tarBillId);
            logger.info("删除botp关系结束");
        }
    }

    /**
     * The conditions short-circuit in this order, so a bill whose entity has no counterpart is
     * rejected before BusinessHelper.isOutGroup runs; loantype must equal the ENTRUSTLOAN or
     * LINKLEND value exactly.
     */
    private static boolean isDealBotp(DynamicObject tarBillObj, String tarEntityName) {
        String loanType = tarBillObj.getString("loantype");
        return bizBillRelationMap.containsKey(tarEntityName)
                && BusinessHelper.isOutGroup(tarBillObj)
                && Arrays.asList(LoanTypeEnum.ENTRUSTLOAN.getValue(), LoanTypeEnum.LINKLEND.getValue()).contains(loanType);
    }


    // 按数据来源确定当前业务对应的单据实体：来源与实体侧不一致时取对应实体
    private static String getCurrBillEntityName(String tarEntityName, String dataSource) {
        String currBillEntityName = tarEntityName;
        // Example: a name containing "cim_invest" whose datasource is not the INVEST value is
        // swapped for its counterpart, and so is a name without "cim_invest" whose datasource
        // equals INVEST. The other two combinations keep tarEntityName. An empty datasource takes
        // the non-INVEST branch.
        if (dataSource.isEmpty() || !dataSource.equals(DataSourceEnum.INVEST.getValue())) {
            if (tarEntityName.contains("cim_invest")) {
                currBillEntityName = bizBillRelationMap.get(tarEntityName);
            }
        } else {
            if (!tarEntityName.contains("cim_invest")) {
                currBillEntityName = bizBillRelationMap.get(tarEntityName);
            }
        }
        return currBillEntityName;
    }
}

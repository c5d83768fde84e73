/*
 * Saves extension bills in one of two modes, chosen by the byInit operation variable. In normal
 * mode each bill gets its secondary field handling, and its source loan contract's extendstatus is
 * set to SAVE. In init mode the bill is built from operation variables: it is marked confirmed and
 * audited, numbered by code rule, and given its renewal dates and rate settings. It also gets one
 * entry line for each audited, drawn or partly repaid loan bill under the contract. beforeCommit
 * checks the same flag and fills confirmation info for init bills only. Numbers and dates arrive
 * as strings and are parsed with BigDecimal, Long and the yyyyMMdd pattern.
 */
package kd.tmc.cfm.business.opservice.extendbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.ContractExtendStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmSecondFieldDevHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.CodeRuleHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 展期单保存操作服务类
 */
public class ExtendBillSaveService extends AbstractTmcBizOppService {
    /**
     * These are the loan bill fields that fillLines copies into entry lines; they are joined with
     * commas to form the query's select list.
     */
    private static final String[] selectProperties = new String[]{"id", "billno", "currency", "amount", "bizdate", "loanrate",
            "expiredate", "repayamount", "notrepayamount", "renewalexpiredate", "exrateadjustdate"};

    @Override
    public List<String> getSelector() {
        // The selector adds audit, protocol, rate, party and date fields, which init mode writes
        // and normal mode saves.
        List<String> sic = super.getSelector();
        sic.add("sourcebillid");
        sic.add("billstatus");
        sic.add("auditor");
        sic.add("auditdate");
        sic.add("protocolno");
        sic.add("bizdate");
        sic.add("renewalinteresttype");
        sic.add("renewalinterestrate");
        sic.add("ratetype");
        sic.add("ratedeadline");
        sic.add("ratesign");
        sic.add("ratefloatpoint");
        sic.add("rateadjuststyle");
        sic.add("rateadjustcycle");
        sic.add("exrateadjustdate");

        sic.add("datasource");
        sic.add("org");
        sic.add("creditorg");
        sic.add("creditor");
        sic.add("creditortype");
        sic.add("registorg");
        sic.add("debtor");
        sic.add("debtortype");
        sic.add("textdebtor");
        sic.add("textcreditor");
        sic.add("productfactory");
        sic.add("renewalexpiredate");
        sic.add("enddate");
        sic.add("prevrenewalexpiredate");
        sic.add("startdate");
        sic.add("lendernature");
        sic.add("loantype");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        // Save-field values are set for the whole batch before the mode is chosen, so both modes
        // get them.
        CfmBillCommonHelper.setNeedSaveFieldValue(dataEntities);
        // A missing byInit variable fails the "true" comparison and means normal mode; init mode
        // returns early, so contract status is not touched for init bills.
        if ("true".equals(this.operationVariable.get("byInit"))) {
            doByInitOnProcess(dataEntities);
            return;
        }
        for (DynamicObject extendBill : dataEntities) {
            CfmSecondFieldDevHelper.dealTarBillSecondDev(extendBill, this.operationVariable);
            // Only the extendstatus field of the contract named by sourcebillid is loaded; if no
            // contract is found, nothing is saved.
            DynamicObject contractBill = TmcDataServiceHelper.loadSingle(
                    extendBill.get("sourcebillid"), "cfm_loancontractbill", "extendstatus");
            if (EmptyUtil.isNoEmpty(contractBill)) {
                contractBill.set("extendstatus", ContractExtendStatusEnum.SAVE.getValue());
                TmcDataServiceHelper.save(new DynamicObject[]{contractBill});
            }
        }
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        // The same byInit test as in process limits confirmation filling to bills that were built
        // in init mode.
        if ("true".equals(this.operationVariable.get("byInit"))) {
            for (DynamicObject extend : dataEntities) {
                //填充确认相关字段
                BusinessHelper.fillConfirmInfo(extend);
            }
        }
    }

    private void doByInitOnProcess(DynamicObject[] dataEntities) {
        for (DynamicObject extend : dataEntities) {
            // The resource is chosen by the bill's datasource and is used here only for the
            // message when numbering fails.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(extend.getString("datasource"));
            //确认信息 填充
            extend.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());
            extend.set("confirmer", RequestContext.get().getCurrUserId());
            extend.set("confirmtime", DateUtils.getCurrentTime());
            //审核信息
            extend.set("billstatus", BillStatusEnum.AUDIT.getValue());
            extend.set("auditor", RequestContext.get().getCurrUserId());
            extend.set("auditdate", DateUtils.getCurrentTime());
            //合同期初 单据 编号
            String codeNumber = CodeRuleHelper.generateNumber(
                    "cfm_contractextendbill", extend,
                    extend.getDynamicObject("org").getPkValue().toString(), "");
            // The number comes from the code rule for cfm_contractextendbill under the bill's org,
            // so org must already be set; an empty number stops the save with the
            // data-source-specific message.
            if (StringUtils.isEmpty(codeNumber)) {
                throw new KDBizException(bizResource.getInbEndinitNoebill());
            }
            extend.set("billno", codeNumber);
            //数据转换
            extend.set("protocolno", this.operationVariable.get("protocolno"));
            // getDatePro returns null for an empty variable, so a missing renewaldate clears
            // bizdate instead of failing.
            extend.set("bizdate", getDatePro("renewaldate"));
            extend.set("renewalexpiredate", getDatePro("renewalexpiredate"));
            extend.set("renewalinteresttype", this.operationVariable.get("renewalinteresttype"));
            // getBigDecimalPro builds a BigDecimal straight from the variable string, so a missing
            // or non-numeric renewalinterestrate makes the save fail here.
            extend.set("renewalinterestrate", getBigDecimalPro("renewalinterestrate"));
            extend.set("isadjustinterestrate", "1");
            extend.set("isinit", "1");
            //续贷利息类型处理
            String interestType = this.operationVariable.get("renewalinteresttype");
            if (InterestTypeEnum.FIXED.getValue().equals(interestType)) {
                extend.set("renewalinterestrate", getBigDecimalPro("renewalinterestrate"));
            }
            // Only the float interest type reads the reference rate, the rate sign, the float
            // point and the adjustment style variables.
            if (InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
                //参考利率ID
                Long referenceRateId = Long.valueOf(this.operationVariable.get("exreferencerate"));
                // The reference rate is loaded as a tbd_referrate object with just its id, which
                // is enough to set the reference field.
                if (EmptyUtil.isNoEmpty(referenceRateId)) {
                    extend.set("referencerate", BusinessDataServiceHelper.loadSingle(referenceRateId, "tbd_referrate", "id"));
                }
                //利率符号
                extend.set("ratesign", this.operationVariable.get("exratesign"));
                // 浮动点差
                extend.set("ratefloatpoint", getBigDecimalPro("exratefloatpoint"));
                // 调整方式
                String loanrateadjuststyle = this.operationVariable.get("exrateadjuststyle");
                extend.set("rateadjuststyle", loanrateadjuststyle);
                // Cycle type and cycle length are set only for the CYCLE adjustment style; other
                // styles leave them unset.
                if (RateAdjustStyleEnum.CYCLE.getValue().equals(loanrateadjuststyle)) {
                    extend.set("rateadjustcycletype", this.operationVariable.get("exrateadjustcycletype"));
                    extend.set("rateadjustcycle", getBigDecimalPro("exrateadjustcycle"));
                }
            }
            // Entry lines are added after the header is filled, one bill at a time.
            fillLines(extend);
        }
    }

    private void fillLines(DynamicObject extend) {
        // contractId must be present and must parse as a long, or Long.valueOf throws before any
        // query runs.
        Long contractId = Long.valueOf(this.operationVariable.get("contractId"));
        //合同ID过滤
        QFilter contractFilter = new QFilter("sourcebillid", "=", contractId);
        //审核过滤
        QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        //放款状态过滤
        QFilter drawStatusFilter = new QFilter("drawtype", "in", new String[]{DrawTypeEnum.DRAWED.getValue(), DrawTypeEnum.PARTPAYMENT.getValue()});
        //筛选出已放款、部分还款的放款单
        DynamicObjectCollection loadBills = QueryServiceHelper.query(
                "cfm_loanbill", String.join(",", selectProperties), new QFilter[]{contractFilter, statusFilter, drawStatusFilter});
        // When no loan bills match, the bill's entry collection is left as it is.
        if (EmptyUtil.isEmpty(loadBills)) return;
        DynamicObjectCollection dbLines = extend.getDynamicObjectCollection("loanbilllist");
        int seq = 1;
        DynamicObject line;
        for (DynamicObject loanBill : loadBills) {
            line = dbLines.addNew();
            line.set("seq", seq++);
            line.set("drawbillid", loanBill.get("id"));
            line.set("drawbillno", loanBill.get("billno"));
            line.set("drawcurrency", loanBill.get("currency"));
            line.set("ldrawamount", loanBill.get("amount"));
            line.set("loandate", loanBill.get("bizdate"));
            line.set("loanrate", loanBill.get("loanrate"));
            line.set("expiredate", loanBill.get("expiredate"));
            line.set("repayamount", loanBill.get("repayamount"));
            line.set("lnotrepayamount", loanBill.get("notrepayamount"));
            // A loan bill that already has a renewal expiry date becomes a renewed line, taking
            // its original expiredate as the previous expiry and its unrepaid amount as the
            // extension amount; any other loan bill gets flag 0 and extension amount 0.
            if (EmptyUtil.isNoEmpty(loanBill.get("renewalexpiredate"))) {
                line.set("e_prevrenewalexpiredate", loanBill.get("expiredate"));
                line.set("lrenewalexpiredate", loanBill.get("renewalexpiredate"));
                line.set("isrenewal", "1");
                line.set("extendamount", loanBill.get("notrepayamount"));
                line.set("exrateadjustdate", loanBill.get("exrateadjustdate"));
            } else {
                line.set("isrenewal", "0");
                line.set("extendamount", 0);
            }
        }
    }

    private BigDecimal getBigDecimalPro(String pro) {
        // The variable string goes straight into new BigDecimal, so a value such as "4.35" keeps
        // its exact scale.
        return new BigDecimal(this.operationVariable.get(pro));
    }

    private Date getDatePro(String pro) {
        // An empty or missing variable yields null; anything else is parsed with the yyyyMMdd
        // pattern.
        if (EmptyUtil.isEmpty(this.operationVariable.get(pro))) {
            return null;
        }
        return DateUtils.stringToDate(this.operationVariable.get(pro), "yyyyMMdd");
    }
}

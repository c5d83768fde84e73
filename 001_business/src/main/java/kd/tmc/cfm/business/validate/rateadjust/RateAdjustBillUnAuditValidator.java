/*
 * Blocks un-auditing of a rate adjustment bill when later business already depends on it. For each
 * bill, it collects the loans whose entries are marked for adjustment. It then rejects the bill if
 * interest for those loans is still in progress, if a settlement-center creditor has pending
 * downstream applications, or if the current form may not operate on the bill's data source. After
 * all bills are scanned, it loads other rate adjustments, extension bills and the loan bills
 * themselves in batch. It compares each loan's adjustment effective date with their dates and
 * records any error against the bill that supplied that loan.
 */
package kd.tmc.cfm.business.validate.rateadjust;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.RateAdjustHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 *
 * 利率调整单反审核校验类
 *
 */
public class RateAdjustBillUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector(){
        List<String> sic = new ArrayList<>(10);
        sic.add("adjustele");
        sic.add("afterrefrate");
        sic.add("afterrateadjustkey");
        sic.add("afterrateadjustval");
        sic.add("afterratesign");
        sic.add("afterinterestrate");
        sic.add("afterratefloatpoint");
        sic.add("adjusteffectdate");
        sic.add("loancontractbill");
        sic.add("creditortype");
        sic.add("datasource");
        sic.add("entry");
        //分录
        sic.add("entry.afterlloanrate");
        sic.add("entry.afterlratesign");
        sic.add("entry.afterlratefloatpoint");
        sic.add("entry.ldrawbill");
        sic.add("entry.lisadjust");
        sic.add("entry.lsettleintmode");
        sic.add("entry.linterestsettledplan");
        sic.add("entry.lrateadjustdate");
        sic.add("entry.lrateadjustdate");
        sic.add("entry.lissofrrate");
        sic.add("entry.lrefrate");
        sic.add("entry.afterlrefrate");
        sic.add("entry.lrateadjustkey");
        sic.add("entry.lrateadjustval");
        sic.add("entry.afterlrateadjustkey");
        sic.add("entry.afterlrateadjustval");
        sic.add("entry.ladjusteffectdate");
        return sic;
    }

    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        // Lookup tables keyed by loan number or id, shared by the batch checks after the loop. If
        // two bills adjust the same loan, the later bill overwrites the earlier one's entity and
        // date.
        Map<String, ExtendedDataEntity> loanNoEntityMap = new HashMap<>(16);
        Map<Long, String> loanIdNoMap = new HashMap<>(16);
        List<Long> loanIds = new ArrayList<>(16);
        List<String> loanNos = new ArrayList<>(16);
        Map<String, Date> loanNoAdjustDateMap = new HashMap<>(16);
        // 数据来源
        String dataSource = DataSourceEnum.CFM.getValue();
        // 获取借据id、no
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject adjustBill = dataEntity.getDataEntity();
            dataSource = adjustBill.getString("datasource");
            //分录
            DynamicObjectCollection entrys = adjustBill.getDynamicObjectCollection("entry");
            for (DynamicObject entry : entrys) {
                // Only entries marked for adjustment take part in the date checks below.
                if (entry.getBoolean("lisadjust")) {
                    DynamicObject loanBill = entry.getDynamicObject("ldrawbill");
                    long loanId = loanBill.getLong("id");
                    String loanNo = loanBill.getString("number");
                    Date adjustDate = entry.getDate("ladjusteffectdate");
                    loanNoEntityMap.put(loanNo, dataEntity);
                    loanIdNoMap.put(loanId, loanNo);
                    loanIds.add(loanId);
                    loanNos.add(loanNo);
                    loanNoAdjustDateMap.put(loanNo, adjustDate);
                }
            }

            // 服务于处理中利息单，已调息/已还款，不可反审核
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
            // Adds an error when any loan on this bill still has interest being processed.
            List<String> loanBillNoList = RateAdjustHelper.getLoanBillNoList(adjustBill);
            if (RateAdjustHelper.validateLoanBillHasInDoingInt(loanBillNoList)) {
                addErrorMessage(dataEntity, bizResource.checkExtLoanBillHasUnauditInt());
            }

            // 服务于资金中心：下游存在未对账完成的利息单，不允许反审核
            String creditType = adjustBill.getString("creditortype");
            if (StringUtils.equals(creditType, "settlecenter")) {
                validateBizDealBillNotAudit(dataEntity, bizResource,loanBillNoList);
            }

            // 校验操作节点
            String currentFormId = getOption().getVariableValue("RATEADJUSTBILL_FORMID");
            boolean cannotOpRateAdjust = RateAdjustHelper.isCannotOpRateAdjust(dataSource, currentFormId);
            if (cannotOpRateAdjust) {
                addErrorMessage(dataEntity, String.format(bizResource.checkRateAdjustOpSite(), DataSourceEnum.getName(dataSource)));
            }
        }

        // 获取利率调整单数据
        DynamicObjectCollection rateAdjustBills = RateAdjustHelper.getRateAdjustBills(loanIds);
        // 获取展期单数据
        DynamicObjectCollection extendBills = RateAdjustHelper.getExtendBills(loanNos, dataSource);
        // 获取借据数据
        DynamicObjectCollection loanBills = LoanBillDAOHelper.getLoanBillByIds(loanIds);
        // 贷款名称
        String loanName = CfmBillCommonHelper.getLoanNameByDataSource(dataSource);
        // 利率调整单校验（反审核的时间 > 存在的生效时间）
        Map<Long, Date> loanIdDateMap = RateAdjustHelper.getLoanIdDateMap(rateAdjustBills);
        for (Map.Entry<Long, Date> entry : loanIdDateMap.entrySet()) {
            Long loanId = entry.getKey();
            String loanNo = loanIdNoMap.get(loanId);
            if (loanNoAdjustDateMap.get(loanNo).compareTo(entry.getValue()) < 0) {
                addErrorMessage(loanNoEntityMap.get(loanNo), CfmBusinessResourceEnum.RateAdjustBillUnAuditValidator_1
                        .loadKDString(loanName, loanNo));
            }
        }
        // 展期单校验（反审核的时间 > 存在的生效时间）
        Map<String, Date> loanNoDateMap = RateAdjustHelper.getLoanNoDateMap(extendBills);
        for (Map.Entry<String, Date> entry : loanNoDateMap.entrySet()) {
            String loanNo = entry.getKey();
            if (loanNoAdjustDateMap.get(loanNo).compareTo(entry.getValue()) < 0) {
                addErrorMessage(loanNoEntityMap.get(loanNo), CfmBusinessResourceEnum.RateAdjustBillUnAuditValidator_2
                        .loadKDString(loanName, loanNo));
            }
        }
        // 借据校验（反审核的时间 <= 生效时间）
        Map<Long, Date> loanIdPayIntDateMap = RateAdjustHelper.getLoanIdPayIntDateMap(loanBills);
        for (Map.Entry<Long, Date> entry : loanIdPayIntDateMap.entrySet()) {
            Long loanId = entry.getKey();
            String loanNo = loanIdNoMap.get(loanId);
            if (entry.getValue().compareTo(loanNoAdjustDateMap.get(loanNo)) >= 0) {
                addErrorMessage(loanNoEntityMap.get(loanNo), CfmBusinessResourceEnum.RateAdjustBillUnAuditValidator_3
                        .loadKDString(loanName, loanNo));
            }
        }
    }

    /**
     * Finds interest bills of the given loans that have a settlement-center creditor and are still
     * waiting for confirmation. It maps them to the ids that application deals reference, and adds
     * the in-progress-interest error when such a deal is pending and not audited.
     */
    private void validateBizDealBillNotAudit(ExtendedDataEntity dataEntity, AbstractBizResource bizResource, List<String> loanBillNo) {
        QFilter intFilter = new QFilter("loanbillno", "in", loanBillNo);
        intFilter.and(new QFilter("creditortype","=","settlecenter"));
        intFilter.and(new QFilter("confirmstatus","=", ConfirmStatusEnum.WAITCONFIRM.getValue()));
        DynamicObjectCollection intBill = QueryServiceHelper.query("cfm_interestbill",
                "instbillctg,id,repaymentid",intFilter.toArray());
        // No waiting interest bills means there is nothing downstream to check, so the deal query
        // is skipped.
        if(intBill.size() ==0){ return; }

        List<Long> idList = Lists.newArrayList();
        // Interest-only bills are referenced by their own id, while principal-and-interest bills
        // are referenced through their repayment id, so both lists are merged as source ids.
        List<Long> oriIntIdList = intBill.stream().filter(r -> StringUtils.equals("payinterst",r.getString("instbillctg")))
                .map(r -> r.getLong("id")).collect(Collectors.toList());
        List<Long> oriRepayIdList = intBill.stream().filter(r -> StringUtils.equals("payprinandinte",r.getString("instbillctg")))
                .map(r -> r.getLong("repaymentid")).collect(Collectors.toList());

        idList.addAll(oriIntIdList);
        idList.addAll(oriRepayIdList);
        QFilter bizDealFilter = new QFilter("sourcebillid", "in",idList);
        bizDealFilter.and(new QFilter("businessstatus","=","A"));
        bizDealFilter.and(new QFilter("billstatus","!=",BillStatusEnum.AUDIT.getValue()));
        //利息申请、还款申请
        bizDealFilter.and(new QFilter("applitype","in",new String[]{"int_apply","repay_apply"}));
        boolean exists = TmcDataServiceHelper.exists("ifm_bizdealbill", bizDealFilter.toArray());
        if(exists){
            addErrorMessage(dataEntity, bizResource.checkExtLoanBillHasUnauditInt());
        }

    }
}

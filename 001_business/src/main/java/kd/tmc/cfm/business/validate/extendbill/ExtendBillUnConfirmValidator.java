/*
 * Checks loan extension bills before they are un-confirmed, and adds an error message to each
 * failing entity instead of throwing. getSelector widens the loaded fields so that validate can
 * read the bill, its loan bill list and the linked contract. Initial-data bills are rejected
 * outright. Otherwise, a contract closed by hand-end blocks the bill, then only the latest
 * extension may go on. After that the same-source, confirm-status and repayment-plan checks each
 * run and can each add their own message. Message templates come from a resource chosen by the
 * bill's datasource.
 */
package kd.tmc.cfm.business.validate.extendbill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.ExtendHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ExtendBillUnConfirmValidator extends AbstractTmcBizOppValidator {

    /**
     * Fields read from cfm_loanbill, joined with commas below to form the select list for the
     * repayment-plan check.
     */
    private static String[] loanBillProps = {"expiredate", "billno", "repayplan_entry", "repayplan_entry.exrepaymentdate"};

    @Override
    public List<String> getSelector() {
        // Extends the parent's field list, so every field that validate reads from the extension
        // bill must be listed here.
        List<String> selector = super.getSelector();
        selector.add("loanbilllist");
        selector.add("loanbilllist.drawbillid");
        selector.add("loanbilllist.isrenewal");
        selector.add("isinit");
        selector.add("lendernature");
        selector.add("datasource");
        selector.add("confirmstatus");
        selector.add("productfactory");
        selector.add("renewalexpiredate");
        selector.add("enddate");
        selector.add("prevrenewalexpiredate");
        selector.add("startdate"); // 展期起始日
        selector.add("referencerate");
        selector.add("rateadjustcycletype");
        selector.add("loantype");
        selector.add("createtime");
        selector.add("loancontractbill");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject extendBill = dataEntity.getDataEntity();
            // The resource is chosen per bill by its datasource and supplies the message templates
            // for all checks below.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(extendBill.getString("datasource"));
            // 初始化展期单校验
            if (extendBill.getBoolean("isinit")) {
                // An initial bill gets only this message; none of the other checks run for it.
                this.addErrorMessage(dataEntity, bizResource.getUnConfirmInitData());
            } else {
                // 校验合同：合同已关闭且为中途关闭时不允许反确认
                DynamicObject contractBillF7 = extendBill.getDynamicObject("loancontractbill");
                // All three conditions must hold: the contract is present, its status is CLOSED
                // and ishandend is true. A contract closed any other way falls through to the next
                // checks.
                if (EmptyUtil.isNoEmpty(contractBillF7) &&
                        LoanContractStatusEnum.CLOSED.getValue().equals(contractBillF7.getString("contractstatus"))
                        && contractBillF7.getBoolean("ishandend")) {
                    String contractNum = contractBillF7.getString("number");
                    this.addErrorMessage(dataEntity, String.format(bizResource.getIbUnOpContractByHandEnd(), contractNum));
                }
                // 只能从最后一次展期开始反确认
                else if (!ExtendHelper.isTheLatestExtendBill(extendBill)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("存在多次展期时只能从最后一次展期开始操作。", "ExtendBillUnConfirmValidator_01", "tmc-cfm-business", new Object[0]));
                } else {
                    String dataSource = extendBill.getString("datasource");
                    String entityName = (extendBill.getDataEntityType()).getName();
                    // 若当前单据为产品同源单据 不允许反确认
                    if(BusinessHelper.isSameSource(entityName, dataSource) && !entityName.startsWith("ifm_")){
                        this.addErrorMessage(dataEntity, bizResource.getUnConfirmSameSourceData());
                    }
                    // 单据非已确认状态不能执行反确认
                    String confirmstatus = extendBill.getString("confirmstatus");
                    // The checks here do not stop one another, so one bill can collect the
                    // same-source, status and repayment-plan messages together.
                    if (!StringUtils.equals(ConfirmStatusEnum.YETCONFIRM.getValue(), confirmstatus) && !entityName.startsWith("ifm_")) {
                        this.addErrorMessage(dataEntity, bizResource.getConfirmStatusError());
                    }

                    // 若存在还款计划 还款日期大于提款单到期日 不允许反确认
                    DynamicObjectCollection entrys = extendBill.getDynamicObjectCollection("loanbilllist");
                    List<Long> pkList = new ArrayList<>();
                    for (DynamicObject entry : entrys) {
                        // Only entries flagged isrenewal are gathered; drawbillid holds the id of
                        // the loan bill to load.
                        if (entry.getBoolean("isrenewal")) {
                            pkList.add(entry.getLong("drawbillid"));
                        }
                    }
                    // The query is skipped when no entry is a renewal.
                    if (!CollectionUtils.isEmpty(pkList)) {
                        QFilter pkFilter = new QFilter("id", "in", pkList);
                        DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill",
                                String.join(",", loanBillProps), new QFilter[]{pkFilter});
                        for (DynamicObject loanBill : loanBills) {
                            Date expiredate = loanBill.getDate("expiredate");
                            DynamicObjectCollection repayPlans = loanBill.getDynamicObjectCollection("repayplan_entry");
                            for (DynamicObject repayPlan : repayPlans) {
                                Date exrepaymentdate = repayPlan.getDate("exrepaymentdate");
                                // One message is added per plan entry dated after the loan bill's
                                // expiredate. For example, expiredate 30 June with entries dated
                                // 15 July and 20 July gives two messages naming the same billno.
                                if (exrepaymentdate.compareTo(expiredate) > 0) {
                                    this.addErrorMessage(dataEntity
                                            , String.format(bizResource.getEbUnConfirmRepayPlandate(), loanBill.getString("billno"))
                                    );
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Checks repayment bills before un-confirm, one at a time in the given order. Initial data and
 * contracts closed by a forced end are rejected at once. Every other check only adds a message and
 * does not stop, so one bill can collect several: the confirm status, the creditor-type checks,
 * and then the confirmed interest bill behind each pay-interest entry.
 */
package kd.tmc.cfm.business.validate.repaymentbill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.helper.InterestValidateHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 *
 * @Description : 还款单反确认校验
 */
public class RepaymentBillUnConfirmValidator extends AbstractTmcBizOppValidator {


    /**
     * Columns loaded for the interest bill checked per entry; unlike un-audit, billno is not
     * loaded, so its messages carry no bill number.
     */
    private static String[] interestBillProps = {"sourcebillid","billstatus","instbillctg","lendernature","datasource","confirmstatus","creditortype","debtortype"};

    /**
     * Both the header-level and the entry-level pay-interest fields are added; the entry loop
     * reads loans.e_ispayinst.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("e_ispayinst");
        sic.add("loancontractbill");
        sic.add("isinit");
        sic.add("lendernature");
        sic.add("datasource");
        sic.add("confirmstatus");
        sic.add("creditortype");
        sic.add("debtortype");
        sic.add("loans");
        sic.add("loans.e_ispayinst");
        sic.add("loans.e_loanbill");
        return sic;
    }


    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        BizResourceFactory bizResourceFactory = new BizResourceFactory();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject repayBill = dataEntity.getDataEntity();
            // The entity name is used for the target-bill lookups and the same-source check, so
            // both follow the actual bill type.
            String entityName  = repayBill.getDataEntityType().getName();
            AbstractBizResource bizResource = bizResourceFactory.getBizResource(repayBill.getString("datasource"));

            if (repayBill.getBoolean("isinit")) {
                this.addErrorMessage(dataEntity, bizResource.getUnConfirmInitData());
                continue;
            }
            // 到期强制操作下,不允许反确认
            DynamicObject contractBillF7 = repayBill.getDynamicObject("loancontractbill");
            if (EmptyUtil.isNoEmpty(contractBillF7)&& LoanContractStatusEnum.CLOSED.getValue().equals(contractBillF7.getString("contractstatus"))
                    &&  contractBillF7.getBoolean("ishandend")) {
                String contractNum = contractBillF7.getString("number");
                this.addErrorMessage(dataEntity, String.format(bizResource.getIbUnOpContractByHandEnd() , contractNum));
                continue;
            }
            String creditorType = repayBill.getString("creditortype");
            String confirmstatus = repayBill.getString("confirmstatus");
            // A bill that is not yet confirmed gets an error but continues through the remaining
            // checks.
            if (!StringUtils.equals(ConfirmStatusEnum.YETCONFIRM.getValue(), confirmstatus)) {
                this.addErrorMessage(dataEntity, bizResource.getConfirmStatusError());
            }
            // Settle-center bills only check their generated inner-loan target bills. Other bills
            // may fail for being out of group, for being same-source, and for having target bills;
            // each of these adds its own message.
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType) ) {
                //结算中心的业务，校验内部贷款目标单
                String checkTargetBillsMsg = BusinessHelper.checkTargetBillsInnerLoan(entityName, repayBill.getLong("id"),bizResource);
                if (StringUtils.isNotBlank(checkTargetBillsMsg)) {
                    this.addErrorMessage(dataEntity, checkTargetBillsMsg);
                }
            } else {
                // 集团外部业务单据不允许反确认
                if (BusinessHelper.isOutGroup(repayBill)) {
                    this.addErrorMessage(dataEntity, bizResource.getUnConfirmOutGroupData());
                }
                // 本方/对方同来源的单据,不允许反确认
                String dataSource = repayBill.getString("datasource");
                if (BusinessHelper.isSameSource(entityName,dataSource)) {
                    this.addErrorMessage(dataEntity, bizResource.getUnConfirmSameSourceData());
                }

                // Target pay bills count only when their billstatus is not G.
                Map<String,QFilter> filterMap = new HashMap<>(16);
                filterMap.put(CfmEntityEnum.CAS_PAYBILL.getValue(),new QFilter("billstatus", "!=", "G"));
                String checkTargetBillsMsg = BusinessHelper.checkTargetBills(entityName, repayBill.getLong("id"),filterMap);
                if (StringUtils.isNotBlank(checkTargetBillsMsg)) {
                    this.addErrorMessage(dataEntity, checkTargetBillsMsg);
                }
            }


            DynamicObjectCollection loans = repayBill.getDynamicObjectCollection("loans");
            for (DynamicObject entry : loans) {
                DynamicObject loanBillF7 = entry.getDynamicObject("e_loanbill");
                // The filter also requires the interest bill to be confirmed, so entries whose
                // interest bill is unconfirmed or missing are skipped.
                if (entry.getBoolean("e_ispayinst")) {
                    QFilter instFilter = new QFilter("sourcebillid", "=", loanBillF7.getPkValue()).and(new QFilter("repaymentid","=",repayBill.getPkValue()))
                            .and(new QFilter("confirmstatus","=", ConfirmStatusEnum.YETCONFIRM.getValue()));
                    DynamicObject interestBill = TmcDataServiceHelper.loadSingle("cfm_interestbill", String.join(",", interestBillProps), instFilter.toArray());
                    if (interestBill ==null)
                        continue;
                    // The helper's "error" pairs become errors and all others warnings; the text
                    // is used without an interest bill prefix.
                    List<Pair<String, String>> results = InterestValidateHelper.validateOnUnConfirm(interestBill,Boolean.TRUE);
                    for (Pair<String, String> p : results) {
                        addMessage(dataEntity,p.getRight(), "error".equals(p.getLeft())? ErrorLevel.Error:ErrorLevel.Warning);
                    }
                }
            }
        }
    }
}

/*
 * Checks whether initialized bills may be taken back out of initialized status. Each bill must be
 * in the INITED status. Then the loan contract whose initid is the bill's pk is looked up, and its
 * loan bills are found by sourcebillid. If there is no contract or no loan bills, the bill passes.
 * Otherwise the bill is rejected when any loan bill is not an init bill, has a non-init repayment
 * or interest bill, or has any pre-interest bill. It is also rejected when other loan bills
 * reference these loan bills through unify-loan entries. The labeled loop reports only the first
 * failed condition per bill.
 */
package kd.tmc.cfm.business.validate.initbill;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.InitStatusEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InitBillDisEndInitValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {

        List<String> selector = super.getSelector();
        selector.add("initstatus");
        selector.add("datasource");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        // 每张单据只报第一个不满足的条件
        entityLoop:
        for (ExtendedDataEntity eDataEntity : dataEntities) {
            DynamicObject initBill = eDataEntity.getDataEntity();
            // The resource object is chosen per bill by its datasource, so the message texts
            // depend on where the bill came from.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(initBill.getString("datasource"));
            String initStatus = initBill.getString("initstatus");
            if (!InitStatusEnum.INITED.getValue().equals(initStatus)) {
                //初始化状态不是已初始化
                this.addErrorMessage(eDataEntity, bizResource.getInbDisendinitInitstatus());
                // A wrong status ends this bill's checks before any query runs.
                continue;
            }
            // The cast requires the bill's primary key to be a Long.
            Long initId = (Long) initBill.getPkValue();
            // 先查合同是否存在（业务实体固定取借款合同）
            DynamicObject contractBill = TmcDataServiceHelper.loadSingle("cfm_loancontractbill", "", new QFilter[]{new QFilter("initid", "=", initId)});
            // Without a linked contract there is nothing downstream to block, so the bill passes.
            if (EmptyUtil.isEmpty(contractBill)) {
                continue;
            }
            DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", String.join(",", "id", "isinit"),
                new QFilter[]{new QFilter("sourcebillid", "=", contractBill.getPkValue())});

            if (EmptyUtil.isEmpty(loanBills)) {
                continue;
            }

            for (DynamicObject loanBill : loanBills) {
                // A single non-init loan bill is enough to reject the bill, and the labeled
                // continue moves straight on to the next bill.
                if (!loanBill.getBoolean("isinit")) {
                    this.addErrorMessage(eDataEntity, bizResource.getInbDisendinit1bill());
                    continue entityLoop;
                }
            }
            for (DynamicObject loanBill : loanBills) {

                // This runs one existence query per loan bill for repayment bills marked isinit
                // "0" whose loan entries point at that loan bill.
                Boolean repaymentBills = TmcDataServiceHelper.exists("cfm_repaymentbill", new QFilter[]{new QFilter("loans.e_loanbill", "=", loanBill.get("id")),
                    new QFilter("isinit", "=", "0")
                });
                if (Boolean.TRUE.equals(repaymentBills)) {
                    this.addErrorMessage(eDataEntity, bizResource.getInbDisendinitRbill());
                    continue entityLoop;
                }
            }
            for (DynamicObject loanBill : loanBills) {

                Boolean interestBills = TmcDataServiceHelper.exists("cfm_interestbill", new QFilter[]{new QFilter("sourcebillid", "=", loanBill.get("id")),
                    new QFilter("isinit", "=", "0")
                });
                if (Boolean.TRUE.equals(interestBills)) {
                    this.addErrorMessage(eDataEntity, bizResource.getInbDisendinitIbILL());
                    continue entityLoop;
                }
            }
            for (DynamicObject loanBill : loanBills) {

                // Unlike the checks above, this query has no isinit filter, so any pre-interest
                // bill on a loan bill blocks the bill.
                Boolean interestBills = TmcDataServiceHelper.exists("cfm_preinterestbill", new QFilter[]{new QFilter("sourcebillid", "=", loanBill.get("id"))});
                if (Boolean.TRUE.equals(interestBills)) {
                    //存在预提利息单
                    this.addErrorMessage(eDataEntity, bizResource.getInbDisendinitPbill());
                    continue entityLoop;
                }
            }
            // 是否存在统一借款关联
            List<Long> loanBillIds = loanBills.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
            // This is the last check, so it needs no continue. The query finds loan bills whose
            // unify-loan entries reference any of these loan bill ids, and their bill numbers are
            // joined with commas for the message.
            QFilter qFilter = new QFilter("unifyloanfrom_entry.e_loanbillid", "in", loanBillIds);
            DynamicObjectCollection unifyCols = QueryServiceHelper.query("cfm_loanbill", "billno", new QFilter[]{qFilter});
            if (EmptyUtil.isNoEmpty(unifyCols)) {
                String billNos = unifyCols.stream().map(r -> r.getString("billno")).collect(Collectors.joining(","));
                this.addErrorMessage(eDataEntity, bizResource.getExistsUnifyRelation(billNos));
            }
        }
    }
}

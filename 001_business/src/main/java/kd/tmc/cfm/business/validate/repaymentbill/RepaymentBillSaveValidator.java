/*
 * Checks repayment bills on save, unless the operation comes from initialization (byInit "true")
 * or carries op_from_isc. For each bill it picks message texts by datasource and checks the
 * repayment date against the last repayment date through RepaymentbillHelper. It then checks each
 * loans row: the loan bill must be set, the repayment date must be later than that loan's date,
 * and paid interest must be above zero when e_ispayinst is ticked. Finally it looks up the loan
 * bills' contracts and rejects a bill whose rows span more than one contract.
 */
package kd.tmc.cfm.business.validate.repaymentbill;

import java.math.BigDecimal;
import java.util.Date;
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
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description: 还款单暂存校验器
 */
public class RepaymentBillSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("loans");
        selector.add("loans.e_loanbill");
        selector.add("loans.e_ispayinst");
        selector.add("loans.e_actintamt");
        selector.add("loans.e_notrepayamount");
        selector.add("loans.e_repayamount");
        selector.add("loans.e_calintamt");
        selector.add("amount");
        selector.add("bizdate");
        selector.add("datasource");
        selector.add("productfactory");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // 初始化状态为true时不校验
        if ("true".equals(getOption().getVariableValue("byInit", "false"))) {
            return;
        }
        if (getOption().containsVariable("op_from_isc")) {
            return;
        }
        // One factory serves the batch, but resources are fetched per bill because each bill's
        // datasource can differ.
        BizResourceFactory bizResourceFactory = new BizResourceFactory();

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject repayBill = dataEntity.getDataEntity();
            AbstractBizResource bizResource = bizResourceFactory.getBizResource(repayBill.getString("datasource"));
            // 还款日期
            Date repayDate = repayBill.getDate("bizdate");
            // 校验还款日期与上次还款日期
            String checkDate = RepaymentbillHelper.checkRepayDate(repayBill, repayDate, "lastrepaydate");
            // A non-empty result means the dates conflict. The result is placed into the
            // datasource-specific message template by String.format.
            if (EmptyUtil.isNoEmpty(checkDate)) {
                this.addErrorMessage(dataEntity, String.format(bizResource.getRepaydateCompare(), checkDate));
            }
            // 放款单id集合
            Set<Object> loanBillIds = new HashSet<>(10);
            DynamicObjectCollection entrys = repayBill.getDynamicObjectCollection("loans");
            for (DynamicObject entry : entrys) {
                DynamicObject loanBillF7 = entry.getDynamicObject("e_loanbill");
                // 放款单校验
                if (EmptyUtil.isEmpty(loanBillF7)) {
                    // Only this message is added for the row; no date or interest check runs on a
                    // row without a loan bill.
                    this.addErrorMessage(dataEntity, bizResource.checkEntryNoData());
                } else {
                    // 放款单id
                    loanBillIds.add(loanBillF7.getLong("id"));
                    // 放款日期
                    Date loanDate = loanBillF7.getDate("bizdate");
                    // 还款日期小于等于放款日期时提示
                    if (repayDate != null && repayDate.compareTo(loanDate) <= 0) {
                        this.addErrorMessage(dataEntity, bizResource.getRbRepaydateMin());
                    }
                    if (entry.getBoolean("e_ispayinst")) {
                        // 当勾选“支付利息”时，校验：【实际支付利息】必须大于零
                        BigDecimal actinterest = entry.getBigDecimal("e_actintamt");
                        // Zero fails as well as negative amounts, so ticking interest payment
                        // requires a positive actual interest.
                        if (actinterest.compareTo(BigDecimal.ZERO) <= 0) {
                            this.addErrorMessage(dataEntity, bizResource.getRbActinterestError());
                        }
                    }
                }
            }
            // 校验：只能选择同一个合同下的单据进行还款，请重新选单
            DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "id, loancontractbill", new QFilter[]{new QFilter("id", "in", loanBillIds)});
            if (EmptyUtil.isNoEmpty(loanBills)) {
                Set<Object> contractBills = loanBills.stream().map(o -> o.get("loancontractbill")).collect(Collectors.toSet());
                // Example: three rows on two loan bills of one contract give one value and pass.
                // Loan bills under two contracts give two values and fail. A null contract counts
                // as a value of its own.
                if (contractBills.size() > 1) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("只能选择同一个合同下的单据进行还款，请重新选单。", "RepaymentBillSubmitValidator_2", "tmc-cfm-business", new Object[0]));
                }
            }
        }
    }

}

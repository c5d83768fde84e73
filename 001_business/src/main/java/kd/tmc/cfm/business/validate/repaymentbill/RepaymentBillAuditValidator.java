/*
 * Checks repayment bills when they are audited. For each repayment row that has interest payment
 * ticked and whose loan bill's creditor type is "bos_org", it asks CfmBillCommonHelper which loan
 * bill field holds the creditor organization. It adds a message to the bill when that field is
 * empty. getSelector lists the header and loans fields the check reads, so they are loaded before
 * validate runs.
 */
package kd.tmc.cfm.business.validate.repaymentbill;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description: 还款单审核校验器
 */
public class RepaymentBillAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Extends the base validator's field list with the loan contract, source, creditor, date
        // and loans entry fields used below.
        List<String> selector = super.getSelector();
        selector.add("e_ispayinst");
        selector.add("loancontractbill");
        selector.add("datasource");
        selector.add("productfactory");
        selector.add("creditortype");
        selector.add("bizdate");
        selector.add("loans");
        selector.add("loans.e_ispayinst");
        selector.add("loans.e_loanbill");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        // Bills are walked in ascending bizdate order. No state passes from one bill to the next,
        // so the order only shapes the order in which messages are added.
        List<ExtendedDataEntity> repayBills = Arrays.stream(dataEntities)
                .sorted(Comparator.comparing(d->d.getDataEntity().getDate("bizdate")))
                .collect(Collectors.toList());
        // 循环每张还款单
        for (ExtendedDataEntity dataEntity : repayBills) {
            DynamicObject repayBill = dataEntity.getDataEntity();
            // 循环单据体每一行【还款信息】
            for (DynamicObject entry : repayBill.getDynamicObjectCollection("loans")) {
                // 获得放款单
                DynamicObject loanBillF7 = entry.getDynamicObject("e_loanbill");
                // 勾选支付利息的行才校验
                if (entry.getBoolean("e_ispayinst")) {
                    // 债权人类型
                    String creditorType = loanBillF7.getString("creditortype");
                    // 针对内部单位
                    if ("bos_org".equals(creditorType)) {
                        // 获取放款单数据来源
                        String dataSource = loanBillF7.getString("datasource");
                        // 根据债权人类型获取当前内部单位实体的值
                        String orgFieldName = CfmBillCommonHelper.getFundOrgFieldName(dataSource, false, creditorType);
                        // 获取债权组织字段的值
                        DynamicObject org = loanBillF7.getDynamicObject(orgFieldName);
                        // The field name depends on both the loan bill's datasource and its
                        // creditor type, so loan bills from different sources can have different
                        // fields checked.
                        if (EmptyUtil.isEmpty(org)) {
                            // 债权人类型为内部单位，债权组织字段不能为空。
                            this.addMessage(dataEntity, ResManager.loadKDString("债权人类型为内部单位，债权组织字段不能为空。", "RepaymentBillAuditValidator_0", "tmc-cfm-business", new Object[0]));
                        }
                    }
                }
            }
        }
    }
}

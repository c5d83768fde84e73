/*
 * Resolves the lender id for a loan application. When the creditor type and the text name are both
 * present, and the type is neither other nor inner unit, it looks up a record of that type's form
 * by exact name. Inner units are looked up by name, limited to records whose fisbankroll flag is
 * true. In every other case, or when no record matches, it returns the bill's own creditor field.
 */
package kd.tmc.cfm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 贷款申请单据操作的一些方法封装
 */
public class LoanApplyHelper {
    /**
     * 功能描述 根据贷款申请单据获取贷款单据的贷款人
     *
     * @param applyBill 贷款申请单据
     * @return long 贷款人id
    */
    public static long getCreditorId(DynamicObject applyBill) {
        String creditType = applyBill.getString("creditortype");
        String creditName = applyBill.getString("textcreditor");
        if (CreditorTypeEnum.OTHER.getValue().equals(creditType)
                || CreditorTypeEnum.INNERUNIT.getValue().equals(creditType)
                || EmptyUtil.isAnyoneEmpty(creditType, creditName)) {
            //对公其它、企业内部单位或贷款人信息不全时，不按名称直接查找
            if (CreditorTypeEnum.INNERUNIT.getValue().equals(creditType)) {
                //企业内部单位，按名称查找资金池单位
                DynamicObject creditor = TmcDataServiceHelper.loadSingleFromCache(
                        CreditorTypeEnum.getFormIdByValue(creditType),
                        "id,name", new QFilter[]{new QFilter("name", "=", creditName).and("fisbankroll", "=", true)});
                if (EmptyUtil.isNoEmpty(creditor)) {
                    return creditor.getLong("id");
                }
            }
            // This is the fallback for other-type creditors, for incomplete creditor info, and for
            // an inner unit not found by name.
            return applyBill.getLong("creditor");
        }
        // This is reached only when the type and name are both set and the type is neither other
        // nor inner unit. The form searched is chosen from the creditor type.
        DynamicObject creditor = TmcDataServiceHelper.loadSingleFromCache(
                CreditorTypeEnum.getFormIdByValue(creditType),
                "id,name", new QFilter[]{new QFilter("name", "=", creditName)});
        if (EmptyUtil.isNoEmpty(creditor)) {
            return creditor.getLong("id");
        }
        return applyBill.getLong("creditor");
    }
}

/*
 * Creates credit-limit occupation for a bill when no matching active record exists, and queries a
 * source bill's unreleased occupation rows. autoUseCreditLimit builds a CreditLimitUseBean through
 * getCreditLimitUseInfo, adds the limit number and pre-occupation flag, and hands it to
 * CreditLimitServiceHelper.autoUseCreditLimit. getCreditLimitUseInfo reads header fields, switches
 * date and amount fields for cfm_loanbill, and reuses the ratio of the bill's latest occupation
 * record.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 授信占用辅助类
 */
public class CreditUseHelper {

    /**
     * 生成授信占用记录
     */
    public static void autoUseCreditLimit(DynamicObject bill, boolean isForceCreate, boolean isPreOcupty) {
        // A record counts as existing when it has the same source bill, the same limit when the
        // bill has one, and returnamt equal to zero.
        QFilter filter = new QFilter("sourcebillid", "=", bill.get("id"));
        DynamicObject creditLimit = bill.getDynamicObject("creditlimit");
        if (EmptyUtil.isNoEmpty(creditLimit)) {
            filter.and(new QFilter("creditlimit", "=", creditLimit.getPkValue()));
        }
        filter.and(new QFilter("returnamt", "=", Constants.ZERO));
        // isForceCreate creates a new occupation even when one exists; a null creditlimit leaves
        // the limit number and id unset.
        if (!TmcDataServiceHelper.exists("cfm_credituse", filter.toArray())|| isForceCreate) {
            // The limit id is set inside getCreditLimitUseInfo; the limit number is added here
            // afterwards.
            CreditLimitUseBean useBean = getCreditLimitUseInfo(bill);
            if (EmptyUtil.isNoEmpty(creditLimit)) {
                useBean.setCreditLimitNo(creditLimit.getString("number"));
            }
            useBean.setPreOccupy(isPreOcupty);
            CreditLimitServiceHelper.autoUseCreditLimit(useBean);
        }

    }

    /**
     * 信用可用占用初始化
     * @param bill
     */
    private static CreditLimitUseBean getCreditLimitUseInfo(DynamicObject bill){
        CreditLimitUseBean useBean = new CreditLimitUseBean();
        useBean.setPkId(bill.getLong("id"));
        useBean.setEntityName(bill.getDataEntityType().getName());
        useBean.setOrgId((Long) bill.getDynamicObject("org").getPkValue());
        // The creditor may be a base data property or a plain id field, so its key is read in
        // whichever form the entity type declares.
        if(bill.getDynamicObjectType().getProperty("creditor") instanceof BasedataProp){
            useBean.setFinOrgId((Long) bill.getDynamicObject("creditor").getPkValue());
        }else{
            useBean.setFinOrgId(bill.getLong("creditor"));
        }
        useBean.setCurrencyId((Long) bill.getDynamicObject("currency").getPkValue());
        // Loan bills use bizdate, expiredate and drawamount; other bills use startdate, enddate
        // and amount.
        useBean.setStartDate(bill.getDate("cfm_loanbill".equals(bill.getDynamicObjectType().getName())?"bizdate":"startdate"));
        useBean.setEndDate(bill.getDate("cfm_loanbill".equals(bill.getDynamicObjectType().getName())?"expiredate":"enddate"));
        useBean.setCreditTypeId(getCreditTypeId(bill));
        useBean.setCreditVariety(getCreditVariety(bill));
        useBean.setCreditRatio(getCreditRatio(bill));
        String amt = "cfm_loanbill".equals(bill.getDynamicObjectType().getName())?"drawamount":"amount";
        useBean.setMaxAmt(bill.getBigDecimal(amt));
        useBean.setBizAmt(bill.getBigDecimal(amt));
        DynamicObject creditLimit = bill.getDynamicObject("creditlimit");
        if (EmptyUtil.isNoEmpty(creditLimit)) {
            useBean.setCreditLimitId((Long) creditLimit.getPkValue());
        }
        return useBean;
    }

    private static String getCreditVariety(DynamicObject bill) {
        // Precondition: finproduct must be set on the bill, here and in getCreditTypeId.
        DynamicObject finProduct = bill.getDynamicObject("finproduct");
        return finProduct.getString("name");
    }

    private static Long getCreditTypeId(DynamicObject bill) {
        DynamicObject finProduct = bill.getDynamicObject("finproduct");
        return CfmFinVarietyHelper.getCreditTypeByFinVarietyId((Long) finProduct.getPkValue());
    }

    private static BigDecimal getCreditRatio(DynamicObject bill){
        // Reuses the creditratio of the most recently modified occupation for this bill and
        // entity; when none exists the ratio is 100.
        if (EmptyUtil.isNoEmpty(bill.getDynamicObjectType().getName())) {
            DynamicObject creditUseBill = CreditLimitHelper.getCreditUseBill(bill.getLong("id"), bill.getDynamicObjectType().getName());
            if (creditUseBill != null)
                return creditUseBill.getBigDecimal("creditratio");
        }
        return Constants.ONE_HUNDRED;
    }
    /**
     * 查询来源单据授信占用行，固定过滤了未释放的数据
     * @param sourceBillId 来源单据主键
     * @param sourcebillEntryId 来源分录行id
     * @param sels 查询字段
     * @return
     */
    public static DynamicObjectCollection getCreditUses(long sourceBillId, long sourcebillEntryId, String sels) {
        // Keeps only rows not yet released (isrelease 0) whose credit limit is not closed.
        QFilter qFilter = new QFilter("sourcebillid", "=", sourceBillId).and(new QFilter("isrelease", "=", "0"))
                .and(new QFilter("creditlimit.isclose","=", "0"));
        // The rows are narrowed to one source entry only when EmptyUtil treats the given entry id
        // as non-empty.
        if(EmptyUtil.isNoEmpty(sourcebillEntryId)){
            qFilter.and(new QFilter("sourcebillentryid", "=", sourcebillEntryId));
        }
        return QueryServiceHelper.query("cfm_credituse",
                sels, new QFilter[]{qFilter});
    }
}

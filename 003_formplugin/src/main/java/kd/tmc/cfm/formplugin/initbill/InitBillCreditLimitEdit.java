/*
 * Manages the credit limit on loan entry rows of an init bill. Before the picker opens, it checks
 * the required header and row values. It then builds a CreditLimitUseBean from them and hands it
 * to the picker as "KEY_F7PARAM". When the picker closes, the chosen limit, converted amount and
 * currency are written back to the same row. After data binding, those amounts are shown again
 * from cfm_credituse records whose sourcebillid equals a row's loanbillid. That id is generated on
 * the row the first time a limit is picked, and it links the two.
 */
package kd.tmc.cfm.formplugin.initbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.LenderNatureEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmFinVarietyHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.enums.CreditFinTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.CreditLimitF7ResBean;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * <p> 初始化单据借款明细的信用额度选择与回显
 *
 */
public class InitBillCreditLimitEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * Action id that ties the picker's close callback to the handling in closedCallBack.
     */
    private static final String KEY_CREDITLIMIT = "KEY_CREDITLIMIT";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit creditLimit = this.getControl("creditlimit");
        // basedatafield1 gets the same listener and is treated exactly like creditlimit in
        // beforeF7Select.
        BasedataEdit creditLimitFlat = this.getControl("basedatafield1");
        creditLimit.addBeforeF7SelectListener(this);
        creditLimitFlat.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Bills whose loantype equals the SL value skip the redisplay entirely.
        if (BizTypeEnum.SL.getValue().equals(getModel().getValue("loantype"))) {
            return;
        }
        DynamicObjectCollection loanEntrys = this.getModel().getEntryEntity("loanentry");
        // Collects loanbillid only from rows that have a credit limit. Because a Set is used,
        // duplicate ids collapse into one.
        Set<Long> loanBillIds = loanEntrys.parallelStream()
                .filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("creditlimit")))
                .map(o1 -> o1.getLong("loanbillid"))
                .collect(Collectors.toSet());
        if (EmptyUtil.isNoEmpty(loanBillIds)) {
            // Only credit-use records that were sourced from cfm_loanbill for these ids are
            // loaded.
            DynamicObject[] creditUses = TmcDataServiceHelper.load("cfm_credituse",
                    "id,realamt,creditratio,currency,sourcebillid",
                    new QFilter[]{
                            new QFilter("sourcebillid", "in", loanBillIds),
                            new QFilter("sourcetype", "=", "cfm_loanbill")});
            int loanEntryCount = this.getModel().getEntryRowCount("loanentry");
            // Maps loanbillid to row index. If two rows carry the same id, the later row
            // overwrites the earlier one, and only that row receives the values.
            Map<Long, Integer> rowMap = new HashMap<>();
            for (int i = 0; i < loanEntryCount; i++) {
                if (EmptyUtil.isNoEmpty(this.getModel().getValue("creditlimit", i))) {
                    Long loanbillid = (Long) this.getModel().getValue("loanbillid", i);
                    rowMap.put(loanbillid, i);
                }
            }
            for (DynamicObject creditUs : creditUses) {
                long billId = creditUs.getLong("sourcebillid");
                Integer rowIdex = rowMap.get(billId);
                // A credit-use record whose id matches no row is ignored.
                if (rowIdex != null) {
                    TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "discreditamount", creditUs.getBigDecimal("realamt"), rowIdex);
                    TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "creditcurrency", creditUs.getDynamicObject("currency"), rowIdex);
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = ((Control) event.getSource()).getKey();
        if ("creditlimit".equals(key) || "basedatafield1".equals(key)) {
            // Selection through lookup or typing a number is refused and the field is cleared.
            // This way a limit can only come from the picker, which always gets the bean built
            // below.
            if ("getLookUpList".equals(event.getSourceMethod()) || "setItemByNumber".equals(event.getSourceMethod())) {
                this.getView().showTipNotification(CfmFormResourceEnum.InitBillCreditLimitEdit_0.loadKDString());
                event.setCancel(true);
                getModel().setValue(key, null);
                return;
            }
            // The current loanentry row is read here and read again in closedCallBack. Both reads
            // assume the current row does not change while the picker is open.
            int rowIndex = this.getModel().getEntryCurrentRowIndex("loanentry");
            // 授信参数校验
            String message = this.creditlimitParamsCheck(rowIndex);
            // A non-empty message means at least one check failed, so the picker is not opened.
            if (EmptyUtil.isNoEmpty(message)) {
                this.getView().showTipNotification(message);
                event.setCancel(true);
                return;
            }
            CreditLimitUseBean useBean = new CreditLimitUseBean();
            Long loanBillId = (Long) this.getModel().getValue("loanbillid", rowIndex);
            DynamicObject company = (DynamicObject) this.getModel().getValue("org");
            // orgId stays 0 when the bill has no org.
            Long orgId = 0L;
            if (!EmptyUtil.isEmpty(company)) {
                orgId = (Long) company.getPkValue();
            }
            // The bean needs a bill id. Storing the generated id on the row lets afterBindData
            // match the credit-use record (sourcebillid) back to this row later.
            if (loanBillId == null || loanBillId.equals(0L)) {
                // 预先生成借款单ID
                loanBillId = DB.genLongId(EntityMetadataCache.getDataEntityType("cfm_loanbill").getAlias());
                this.getModel().setValue("loanbillid", loanBillId, rowIndex);
            }

            useBean.setPkId(loanBillId);
            useBean.setEntityName("cfm_loanbill");
            useBean.setOrgId(orgId);
            useBean.setFinOrgId((Long) this.getModel().getValue("creditor"));
            DynamicObject creditLimit = (DynamicObject) this.getModel().getValue("creditlimit", rowIndex);
            useBean.setCreditLimitId(creditLimit != null ? creditLimit.getLong("id") : null);
            // currency and finproduct are dereferenced without null checks. creditlimitParamsCheck
            // has already cancelled the picker if either one is empty.
            useBean.setCurrencyId((Long) ((DynamicObject) this.getModel().getValue("currency")).getPkValue());
            DynamicObject finproduct = (DynamicObject) this.getModel().getValue("finproduct");
            useBean.setCreditTypeId(CfmFinVarietyHelper.getCreditTypeByFinVarietyId((Long) finproduct.getPkValue()));
            useBean.setCreditVariety(finproduct.getString("name"));
            // drawamount serves as both the maximum and the business amount. The check above
            // rejects it when it is null or zero.
            BigDecimal drawAmt = (BigDecimal) this.getModel().getValue("drawamount", rowIndex);
            useBean.setMaxAmt(drawAmt);
            useBean.setBizAmt(drawAmt);
            useBean.setCreditRatio(finproduct.getBigDecimal("creditratio"));
            useBean.setStartDate((Date) this.getModel().getValue("loaddate", rowIndex));
            useBean.setEndDate((Date) this.getModel().getValue("expiredate", rowIndex));
            // The picker is opened without pre-occupying the limit.
            Boolean preOccupy = Boolean.FALSE;
            useBean.setPreOccupy(preOccupy);
            // 授信业务类型
            useBean.setCreditFinType(creditType());
            ListShowParameter sp = (ListShowParameter) event.getFormShowParameter();
            // Single select, because the callback handles one returned limit.
            sp.setMultiSelect(false);
            sp.setCustomParam("KEY_F7PARAM", useBean);
            sp.setCloseCallBack(new CloseCallBack(this, KEY_CREDITLIMIT));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // F7选择事件
        Object returnData = e.getReturnData();
        String actionId = e.getActionId();
        // Only a String result for this action id is handled. A null result, as when the picker
        // closes without a selection, is ignored.
        if (StringUtils.equals(KEY_CREDITLIMIT, actionId) && (returnData instanceof String)) {
            CreditLimitF7ResBean res = SerializationUtils.fromJsonString((String) returnData, CreditLimitF7ResBean.class);
            int rowIndex = this.getModel().getEntryCurrentRowIndex("loanentry");
            // 信用授信
            DynamicObject creditLimit = TmcDataServiceHelper.loadSingleFromCache(res.getCreditLimitId(), "cfm_creditlimit", "id,number");
            // Set with a normal setValue, so change handlers for creditlimit run. The two display
            // fields below do not trigger them.
            this.getModel().setValue("creditlimit", creditLimit, rowIndex);
            // model赋值不要触发数据变更
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "discreditamount", res.getExchangeAmt(), rowIndex);
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "creditcurrency", res.getTargetCurrencyId(), rowIndex);
        }
    }

    /**
     * Appends one resource message for each failed check, in order, and returns an empty string
     * when every check passes. The texts come from the resource chosen by the bill's datasource.
     * The lender check needs creditor for the out-group nature and creditorg for the in-group
     * nature; any other nature skips it.
     */
    private String creditlimitParamsCheck(int rowIndex) {
        StringBuilder message = new StringBuilder();
        // 按数据来源取提示资源
        DynamicObject bizBill = this.getModel().getDataEntity();
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource(bizBill.getString("datasource"));
        if (EmptyUtil.isEmpty(getModel().getValue("finproduct"))) {
            message.append(bizResource.getCbFinancingTypeNotNull());
        }
        if (StringUtils.equals((String) getModel().getValue("lendernature"), LenderNatureEnum.OUTGROUP.getValue()) && EmptyUtil.isEmpty(getModel().getValue("creditor"))
                || StringUtils.equals((String) getModel().getValue("lendernature"), LenderNatureEnum.INGROUP.getValue()) && EmptyUtil.isEmpty(getModel().getValue("creditorg"))) {
            message.append(bizResource.getCbLoanorgNotNull());
        }
        if (EmptyUtil.isEmpty(getModel().getValue("currency"))) {
            message.append(bizResource.getCbCurrencyNotNull());
        }
        // Both null and zero fail. A negative amount passes this check.
        if (EmptyUtil.isEmpty(getModel().getValue("drawamount", rowIndex)) || ((BigDecimal) getModel().getValue("drawamount", rowIndex)).compareTo(BigDecimal.ZERO) == 0) {
            message.append(bizResource.getLbDrawamountCheckNull());
        }
        if (EmptyUtil.isEmpty(getModel().getValue("loaddate", rowIndex))) {
            message.append(bizResource.getLbBizdateCheckNull());
        }
        if (EmptyUtil.isEmpty(getModel().getValue("expiredate", rowIndex))) {
            message.append(bizResource.getLbExpiredateCheckNull());
        }
        return message.toString();
    }

    /**
     * Returns the ORG credit type for entrust and link-lend loans and null for every other loan
     * type. It is protected so subclasses can override it.
     */
    protected String creditType() {
        String loanType = (String) getModel().getValue("loantype");
        if (LoanTypeEnum.ENTRUSTLOAN.getValue().equals(loanType) || LoanTypeEnum.LINKLEND.getValue().equals(loanType)) {
            return CreditFinTypeEnum.ORG.getValue();
        } else {
            return null;
        }
    }
}

/* Stand-in for the treasury base library's base of the credit-limit part of bill forms: the credit limit F7 (only with the
   bill's key fields filled, handing the picker the bill's use request and a close callback to this plugin), the credit
   use amount and currency taken from the bill when a limit is chosen, and the limit picked from the credit limit
   picker (its answer, with the occupied amount and currency) set on the bill. */
package kd.tmc.fbp.formplugin.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.model.CreditLimitF7ResBean;
import kd.tmc.fbp.common.model.CreditLimitUseBean;

public abstract class AbstractCreditLimitEditPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    protected String getCreditLimitField() {
        return "creditlimit";
    }

    /** Credit limit F7 fields, each to the field of the amount it occupies. */
    protected Map<String, String> getCreditlimiFieldMap() {
        Map<String, String> map = new HashMap<>();
        map.put(getCreditLimitField(), getCreditUseAmtField());
        return map;
    }

    protected Map<String, String> getBizPropertys() {
        return new HashMap<>();
    }

    protected Set<String> getEntryFields() {
        return new HashSet<>();
    }

    protected String creditType() {
        return null;
    }

    public boolean isPreOccupy() {
        return false;
    }

    public boolean isSubmitReCreate() {
        return false;
    }

    protected BigDecimal setCreditRatio() {
        return Constants.ONE_HUNDRED;
    }

    protected String getCreditVariety() {
        return null;
    }

    protected Long getCreditTypeId() {
        return null;
    }

    protected BigDecimal getAmount() {
        return (BigDecimal) getModel().getValue("amount");
    }

    public boolean checkCreditlimitParams() {
        return true;
    }

    protected Long getSourceBillId() {
        return (Long) getModel().getDataEntity().getPkValue();
    }

    protected String getSourceType() {
        return getModel().getDataEntityType().getName();
    }

    protected Long getCreditUseSrcBillId() {
        return getSourceBillId();
    }

    protected String getCreditUseAmtField() {
        return "creditamt";
    }

    protected String getCreditUseCurrencyField() {
        return "creditcurrency";
    }

    /** The bill's use of the chosen limit, as passed to the credit limit F7: the bill, its source, and from the
        business fields (getBizPropertys: org, finorg, currency, startDate, endDate) the parties, currency and term,
        with getAmount at the credit ratio. */
    protected CreditLimitUseBean getCreditLimitUseInfo(String fieldF7) {
        CreditLimitUseBean bean = new CreditLimitUseBean();
        bean.setPkId(kd.bos.host.Values.toLong(getModel().getDataEntity().getPkValue()));
        bean.setEntityName(getModel().getDataEntityType().getName());
        bean.setSourceBillId(getCreditUseSrcBillId());
        bean.setSourceType(getSourceType());
        Map<String, String> biz = getBizPropertys();
        bean.setOrgId(kd.bos.host.Values.toLong(bizValue(biz, "org")));
        bean.setFinOrgId(kd.bos.host.Values.toLong(bizValue(biz, "finorg")));
        bean.setCurrencyId(kd.bos.host.Values.toLong(bizValue(biz, "currency")));
        bean.setStartDate(kd.bos.host.Values.toDate(bizValue(biz, "startDate")));
        bean.setEndDate(kd.bos.host.Values.toDate(bizValue(biz, "endDate")));
        bean.setCreditFinType(creditType());
        bean.setCreditTypeId(getCreditTypeId());
        bean.setCreditVariety(getCreditVariety());
        bean.setBizAmt(getAmount());
        bean.setMaxAmt(getAmount());
        bean.setCreditRatio(setCreditRatio());
        bean.setPreOccupy(isPreOccupy());
        return bean;
    }

    private Object bizValue(Map<String, String> biz, String name) {
        return biz.get(name) == null ? null : getModel().getValue(biz.get(name));
    }

    protected void setEnable() {
    }

    protected void enableCredit(int rowIdx) {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        for (String key : getCreditlimiFieldMap().keySet()) {
            Control c = getControl(key);
            if (c instanceof BasedataEdit) {
                ((BasedataEdit) c).addBeforeF7SelectListener(this);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setEnable();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        if (!getCreditlimiFieldMap().containsKey(key)) {
            return;
        }
        if (!checkCreditlimitParams()) {
            evt.setCancel(true);
            return;
        }
        Map<String, String> biz = getBizPropertys();
        for (Map.Entry<String, String> p : biz.entrySet()) {
            Object v = getModel().getValue(p.getValue());
            evt.getFormShowParameter().setCustomParam(p.getKey(), kd.bos.host.Values.plain(v));
        }
        evt.getFormShowParameter().setCustomParam("credittype", creditType());
        evt.getFormShowParameter().setCustomParam("credittypeid", getCreditTypeId());
        evt.getFormShowParameter().setCustomParam("creditvariety", getCreditVariety());
        // the picker checks this use request on the picked limit and answers to closedCallBack
        evt.getFormShowParameter().setCustomParam("KEY_F7PARAM", getCreditLimitUseInfo(key));
        evt.getFormShowParameter().setCloseCallBack(new CloseCallBack(this, key));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (getCreditlimiFieldMap().containsKey(e.getProperty().getName())) {
            setCreditUseFields();
        }
    }

    /** The credit limit picker closed (action id: the limit field) with the JSON of a CreditLimitF7ResBean: the limit,
        then its occupied amount and currency, go into the current row of the field's entry (or the head). */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if (!getCreditlimiFieldMap().containsKey(e.getActionId()) || !(e.getReturnData() instanceof String)) {
            return;
        }
        CreditLimitF7ResBean res = SerializationUtils.fromJsonString((String) e.getReturnData(), CreditLimitF7ResBean.class);
        getModel().setValue(e.getActionId(), res.getCreditLimitId());
        if (getCreditUseAmtField() != null) {
            getModel().setValue(getCreditUseAmtField(), res.getExchangeAmt());
        }
        if (getCreditUseCurrencyField() != null) {
            getModel().setValue(getCreditUseCurrencyField(), res.getTargetCurrencyId());
        }
    }

    /** Occupied amount = bill amount x credit ratio (percent); occupied currency = the bill's currency. */
    protected void setCreditUseFields() {
        Object limit = getModel().getValue(getCreditLimitField());
        BigDecimal amount = getAmount();
        BigDecimal ratio = setCreditRatio();
        BigDecimal use = limit == null || amount == null ? null
                : amount.multiply(ratio == null ? Constants.ONE_HUNDRED : ratio).divide(Constants.ONE_HUNDRED, 10, RoundingMode.HALF_UP)
                        .stripTrailingZeros();
        // A subclass that returns no field key keeps no credit use amount (or currency) on the bill.
        if (getCreditUseAmtField() != null) {
            getModel().setValue(getCreditUseAmtField(), use);
        }
        if (getCreditUseCurrencyField() != null) {
            getModel().setValue(getCreditUseCurrencyField(), limit == null ? null : getModel().getValue("currency"));
        }
    }
}

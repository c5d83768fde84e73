/*
 * Marks, on a submitted or audited form, the properties whose values differ between the form's own
 * data entity and the loan bill it refers to. After data binding, the loan bill is found by the
 * bill number held in loanbillno, and both objects go with the view to
 * LoanBillApplyFormHelper.showChangePropForFormView; preOpenForm only delegates to the parent.
 */
package kd.tmc.cfm.formplugin.loanbillapply;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.cfm.formplugin.common.LoanBillApplyFormHelper;

/**
 * @Description： 表单插件，主要用于标记借款合同/变更/展期与原借款合同相比发生了变化的属性.
 */
public class LoanBillApplyHighLightPlugin extends AbstractBasePlugIn {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

    }

    @Override
    public void afterBindData(EventObject e) {
        if (isValidate()) {
            // 被比较的对象
            DynamicObject nextBill = getLoanBill();
            // 比较对象
            DynamicObject lastBill = getApplyBill();
            // 调用公共标记方法标记
            LoanBillApplyFormHelper.showChangePropForFormView(lastBill, nextBill, getView());
        }
    }

    protected boolean isValidate() {
        // The show parameter is cast to BillShowParameter, so the form must be opened as a bill;
        // any status other than submit or audit skips the marking.
        return BillOperationStatus.SUBMIT.getValue() == ((BillShowParameter) getView().getFormShowParameter()).getBillStatus().getValue()
                || BillOperationStatus.AUDIT.getValue() == ((BillShowParameter) getView().getFormShowParameter()).getBillStatus().getValue();
    }

    protected DynamicObject getLoanBill() {
        Object loanBillNo = getModel().getDataEntity().get("loanbillno");
        // The lookup is by bill number rather than id, so it depends on billno matching one
        // cfm_loanbill.
        DynamicObject loanBill = BusinessDataServiceHelper.loadSingle("cfm_loanbill", new QFilter[]{new QFilter("billno", "=", loanBillNo)});
        return loanBill;
    }

    protected DynamicObject getApplyBill() {
        // The form's own data entity is the comparison object, passed first to the helper as
        // lastBill.
        return getModel().getDataEntity();
    }
}

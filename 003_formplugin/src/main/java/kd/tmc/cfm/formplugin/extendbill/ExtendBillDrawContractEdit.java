/*
 * Lets the user pick the source contract for an extension bill from the contract number field's
 * button. A click opens a filtered contract list through TmcBotpHelper.doBeforeDraw. The filter
 * depends on the current entity: contract status, fixed term, and either creditor type or loan
 * type. When the list closes, the first selected contract is checked with
 * ExtendHelper.isExtendAllowed, and only then is it drawn into this bill with doDraw. Both steps
 * use the same source entity, resolved from the current bill's entity name.
 */
package kd.tmc.cfm.formplugin.extendbill;

import java.util.EventObject;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.helper.ExtendHelper;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class ExtendBillDrawContractEdit extends AbstractBasePlugIn {

    @Override
    public void registerListener(EventObject e) {
        TextEdit contractEdit = this.getControl("contractbillno");
        // The button listener is registered only when the form actually contains the contract
        // number control.
        if (contractEdit != null) {
            contractEdit.addButtonClickListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        Object obj = evt.getSource();
        if (!(obj instanceof Control)) {
            return;
        }
        String key = ((Control) obj).getKey();

        // Only the contract number button reacts; clicks from any other control are ignored.
        switch (key) {
            case "contractbillno":
                drawContractBill();
                break;
            default:
                break;
        }
    }

    private void drawContractBill() {
        QFilter filter = getQFilter();
        // Keeps only contracts whose isnofixedterm flag is "0", on top of the status filter.
        filter.and("isnofixedterm", "=" ,"0");
        String targetEntityNumber = this.getModel().getDataEntityType().getName();
        // Bills of ifm_contractextendbill are limited to contracts whose creditor type is the
        // settlement centre; every other bill type is limited by loan type instead.
        if("ifm_contractextendbill".equals(targetEntityNumber)){
            filter.and("creditortype","=", CreditorTypeEnum.SETTLECENTER.getValue());
        }else {
            filter.and(getBizTypeFilter());
        }

        // The callback action id "contractbillno" must match the id tested in closedCallBack, or
        // the selection is never drawn.
        TmcBotpHelper.doBeforeDraw(this.getView(), getSrcContractEntityNumber(), targetEntityNumber, Boolean.FALSE, filter,
                new CloseCallBack(this, "contractbillno"));
    }

    private QFilter getQFilter() {
        // By default, contracts that are executing or registered can be picked.
        QFilter filter = new QFilter("contractstatus", "in", new String[]{LoanContractStatusEnum.EXECUTING.getValue(), LoanContractStatusEnum.REGISTERED.getValue()});
        if ("cfm_contractextend_bo".equals(this.getView().getEntityId())) {
            // For the cfm_contractextend_bo form the default filter is replaced: only executing
            // contracts with a non-null end date qualify.
            filter = new QFilter("contractstatus", "=", LoanContractStatusEnum.EXECUTING.getValue());
            filter.and("enddate", "!=", null);
        }
        return filter;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        if (StringUtils.equals("contractbillno", actionId)) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
            // The draw happens only if the selected contract passes the extension check; otherwise
            // nothing is filled in.
            if (checkSelectRowExtendStatus(rows)) {
                TmcBotpHelper.doDraw(this.getView(), getSrcContractEntityNumber(), getModel().getDataEntityType().getName(), rows);
            }
        }
    }

    private QFilter getBizTypeFilter() {
        // Starts from the business types in the form parameters and widens the set by the bill's
        // current loan type. For example, a loan type of SL adds both LOAN and SL, so either kind
        // of contract can be chosen. EC and ENTRUST are paired the same way. With an empty loan
        // type, only the parameter types are used.
        Set<String> biztypes = FormParameterHelper.getBizTypes(getView());
        String loantype = (String) this.getModel().getValue("loantype");
        if (EmptyUtil.isNoEmpty(loantype)) {
            if (BizTypeEnum.LOAN.getValue().equals(loantype) || BizTypeEnum.SL.getValue().equals(loantype)) {
                biztypes.add(BizTypeEnum.LOAN.getValue());
                biztypes.add(BizTypeEnum.SL.getValue());
            }
            if (BizTypeEnum.EC.getValue().equals(loantype) || BizTypeEnum.ENTRUST.getValue().equals(loantype)) {
                biztypes.add(BizTypeEnum.EC.getValue());
                biztypes.add(BizTypeEnum.ENTRUST.getValue());
            }
        }
        return new QFilter("loantype", "in", biztypes);
    }

    private Boolean checkSelectRowExtendStatus(ListSelectedRowCollection rows) {
        // Only the first selected row is checked. When the selection is empty, false is returned
        // and no draw takes place.
        if (!EmptyUtil.isEmpty(rows)) {
            DynamicObject contractBill = TmcDataServiceHelper.loadSingle(rows.get(0).getPrimaryKeyValue(), getSrcContractEntityNumber());
            Pair<Boolean, String> result = ExtendHelper.isExtendAllowed(contractBill);
            if (!result.getLeft()) {
                // The right side of the pair carries the message explaining why extension is
                // refused.
                this.getView().showTipNotification(result.getRight());
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Maps the current bill entity to its source contract entity; any bill not listed falls back
     * to cfm_loancontractbill.
     */
    private String getSrcContractEntityNumber() {
        if ("cim_invest_extendbill".equals(this.getModel().getDataEntityType().getName())) {
            return "cim_invest_contract";
        }
        if ("ifm_contractextendbill".equals(this.getModel().getDataEntityType().getName())) {
            return "ifm_loancontractbill";
        }
        if ("cfm_contractextend_bo".equals(this.getModel().getDataEntityType().getName())) {
            return "cfm_loancontract_bo";
        }
        return "cfm_loancontractbill";
    }
}

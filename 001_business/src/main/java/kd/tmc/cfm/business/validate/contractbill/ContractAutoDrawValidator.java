/*
 * Decides whether a loan contract may be drawn down automatically. For each contract it checks, in
 * turn, that the contract is audited and confirmed and has draw plans, at least one of them
 * undrawn and already due. It also requires that no unconfirmed loan bill was generated from the
 * contract and that no open draw apply bill points at it. Messages come from a resource object
 * picked by the bill's datasource, or are formatted with a loan name derived from that same
 * datasource. Every failed check adds an error and the checks continue, except an unconfirmed loan
 * bill, which ends the checks for that contract.
 */
package kd.tmc.cfm.business.validate.contractbill;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 已审核、已确认的合同才允许自动提款
 */
public class ContractAutoDrawValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds the status, source and draw plan fields that validate reads, including the entry
        // fields e_drawstate and e_plandrawdate used by the plan filter.
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        selector.add("confirmstatus");
        selector.add("datasource");
        selector.add("loantype");
        selector.add("drawdownplan_entry");
        selector.add("drawdownplan_entry.e_drawstate");
        selector.add("drawdownplan_entry.e_plandrawdate");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity entity : dataEntity) {
            DynamicObject contractBill = entity.getDataEntity();
            String dataSource = contractBill.getString("datasource");
            // The factory is called once per bill, so bills from different data sources in one
            // batch each get their own messages.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
            // 单据状态不为已审核，不允许提款
            if (!BillStatusEnum.AUDIT.getValue().equals(contractBill.getString("billstatus"))) {
                addErrorMessage(entity, bizResource.getCbStatusError());
            }
            //确认状态不为已确认，不允许提款
            String confirmStatus = contractBill.getString("confirmstatus");
            if (!ConfirmStatusEnum.YETCONFIRM.getValue().equals(confirmStatus)) {
                addErrorMessage(entity, bizResource.getCbContractStatusError());
            }
            //无提款计划，不允许提款
            String loanName = CfmBillCommonHelper.getLoanNameByDataSource(dataSource);
            DynamicObjectCollection drawPlans = contractBill.getDynamicObjectCollection("drawdownplan_entry");
            if (EmptyUtil.isEmpty(drawPlans)) {
                // The loan name fills both placeholders of the message.
                addErrorMessage(entity, CfmBusinessResourceEnum.ContractAutoDrawValidator_1.loadKDString(loanName, loanName));
            }
            //须存在未提款且计划日期已到的提款计划
            Optional<DynamicObject> firstPlan = drawPlans.stream().filter(
                            dp -> ("0".equals(dp.getString("e_drawstate"))))
                    .filter(dp -> dp.getDate("e_plandrawdate").compareTo(DateUtils.getCurrentDate()) <= 0).findFirst();
            // The filter keeps plans whose e_drawstate is "0" and whose plan date is on or before
            // the current date, so a plan due today qualifies but one due tomorrow does not. An
            // empty entry list also fails here and adds a second error.
            if (!firstPlan.isPresent()) {
                addErrorMessage(entity, CfmBusinessResourceEnum.ContractAutoDrawValidator_2.loadKDString(loanName, loanName));
            }
            // 存在未确认的放款单，不允许提款
            QFilter qFilter = new QFilter("sourcebillid", "=", contractBill.getPkValue());
            QFilter confirmFilter = new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue());
            // Loan bills are matched by sourcebillid equal to this contract's id, and any confirm
            // status other than confirmed counts.
            DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "billno", new QFilter[]{qFilter, confirmFilter});
            if (EmptyUtil.isNoEmpty(loanBills)) {
                // Only the first match's bill number is reported. The continue skips the draw
                // apply check for this contract.
                addErrorMessage(entity, CfmBusinessResourceEnum.ContractAutoDrawValidator_3.loadKDString(loanName, loanBills.get(0).getString("billno")));
                continue;
            }
            // 存在申请中、办理中或未办理的提款申请单时，不允许提款
            QFilter applyFilter = new QFilter("loancontractbill", "=", contractBill.getPkValue());
            QFilter businessFilter = new QFilter("businessstatus", "in", Arrays.asList(ApplyBusinessStatusEnum.APPLY.getValue(), ApplyBusinessStatusEnum.HANDING.getValue(), ApplyBusinessStatusEnum.NOTHAND.getValue()));
            // Only draw apply bills in the apply, handling or not-handled business status block
            // the draw, and the first one's number goes into the message.
            DynamicObjectCollection drawApplyBills = QueryServiceHelper.query("cfm_draw_apply", "billno", new QFilter[]{applyFilter, businessFilter});
            if (EmptyUtil.isNoEmpty(drawApplyBills)) {
                addErrorMessage(entity, CfmBusinessResourceEnum.ContractAutoDrawValidator_4.loadKDString(drawApplyBills.get(0).getString("billno")));
            }
        }
    }

}

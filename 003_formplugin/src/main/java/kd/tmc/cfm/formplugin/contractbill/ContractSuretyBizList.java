/*
 * Gates surety actions on a contract list and controls whether the surety control is visible.
 * Before a surety action, checkBeforeSurety loads the selected contract's status fields through
 * getContract. It refuses with a tip unless the bill is audited, confirmed and not closed, and,
 * for the cfm_loancontract_bl_l form, its creditor type is not CreditorTypeEnum.SETTLECENTER. On
 * binding, tblshurety is shown only for the two form ids in APPROVAL_BILL_LIST.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.formplugin.common.surety.SuretyBizListPlugin;

import org.apache.commons.lang3.StringUtils;

public class ContractSuretyBizList extends SuretyBizListPlugin {

    private final static List<String> APPROVAL_BILL_LIST = new ArrayList<>(2);
    static {
        APPROVAL_BILL_LIST.add("cfm_loancontract_bl_l");
        APPROVAL_BILL_LIST.add("fl_leasecontractbill");
    }
    /**
     * Comma-separated field list for the single-row query in getContract. Only these four fields
     * are read, so a new check on any other contract field must add it here, or getString on the
     * missing field will not return its value.
     */
    private final static String CONTRACT_BILL_PROP = String.join(",",
        "billstatus",
        "confirmstatus",
        "creditortype",
        "contractstatus"
    );

    /**
     * The checks run in a fixed order and stop at the first failure, so the user sees one tip at a
     * time. It returns true only when all four checks pass.
     */
    public boolean checkBeforeSurety() {
        DynamicObject contract = getContract();
        // 校验单据是否审核通过
        if (!BillStatusEnum.isAudit(contract.getString("billstatus"))) {
            getView().showTipNotification(ResManager.loadKDString("非审核状态的单据不允许执行该操作。",
                "ContractSuretyBizListPlugin_01", "tmc-cfm-formplugin", new Object[0]));
            return false;
        }
        // 校验是否确认成功
        if (!StringUtils.equals(ConfirmStatusEnum.YETCONFIRM.getValue(),
            contract.getString("confirmstatus"))) {
            getView().showTipNotification(ResManager.loadKDString("非确认状态的单据不允许执行该操作。",
                "ContractSuretyBizListPlugin_02", "tmc-cfm-formplugin", new Object[0]));
            return false;
        }
        // 校验是否已结清
        if (StringUtils.equals(LoanContractStatusEnum.CLOSED.getValue(),
            contract.getString("contractstatus"))) {
            getView().showTipNotification(ResManager.loadKDString("状态为已结清的合同不能执行该操作。",
                "ContractSuretyBizListPlugin_03", "tmc-cfm-formplugin", new Object[0]));
            return false;
        }
        // 校验债权人类型
        if ("cfm_loancontract_bl_l".equals(this.getBillFormId())
            && CreditorTypeEnum.SETTLECENTER.getValue().equals(contract.getString("creditortype"))) {
            getView().showTipNotification(ResManager.loadKDString("债权人类型为结算中心的数据不能执行该操作。",
                "ContractSuretyBizListPlugin_04", "tmc-cfm-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * Queries the list's data entity for the single row whose id equals the list's selected id,
     * reading only the fields in CONTRACT_BILL_PROP.
     */
    private DynamicObject getContract() {
        return QueryServiceHelper.queryOne(this.getDataEntityName(), CONTRACT_BILL_PROP,
            new QFilter[]{new QFilter("id", "=", this.getSelectedId())});
    }

    @Override
    public void afterBindData(EventObject e) {
        // Keys visibility on the list's bill form id, so tblshurety appears only for the two
        // contract forms and is explicitly hidden otherwise.
        if(APPROVAL_BILL_LIST.contains(this.getBillFormId())) {
            getView().setVisible(true,"tblshurety");
        } else {
            getView().setVisible(false,"tblshurety");
        }
    }
}

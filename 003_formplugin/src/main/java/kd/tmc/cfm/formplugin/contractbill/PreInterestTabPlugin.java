/*
 * Shows, on an audited contract, the pre-interest bills raised from its loan bills. After binding,
 * it finds the cfm_loanbill records that point at the contract. It then queries the
 * cfm_preinterestbill records whose sourcebillid is one of those bills and copies each one into a
 * preinterest_entry row.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 已审核合同单的预提计息显示
 */

public class PreInterestTabPlugin extends AbstractBasePlugIn {
    /**
     * Select list for the pre-interest query; each name is copied into the entry field of the same
     * name with a "pi_" prefix.
     */
    private static final String[] PROPS = {"billno", "billstatus", "operatetype", "writeoffstatus",
            "prestartdate", "bizdate", "prestenddate", "currency", "predictpreinstamt", "actpreinstamt", 
            "modifier", "modifytime"};
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        
        // Bills in any other status get no rows.
        if (BillStatusEnum.AUDIT.getValue().equals(this.getModel().getValue("billstatus"))) {
            DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", "id", new QFilter("loancontractbill", QCP.equals, this.getModel().getValue("id")).toArray());
            if (EmptyUtil.isEmpty(loanBills)) {
                // With no loan bills there are no source ids, so the second query is skipped.
                return;
            }
            
            DynamicObjectCollection preInterestBillCol = QueryServiceHelper.query("cfm_preinterestbill", String.join(",", PROPS),
                    new QFilter("sourcebillid", QCP.in, loanBills.stream().map(o -> o.get("id")).toArray()).toArray());
            if (EmptyUtil.isEmpty(preInterestBillCol)) {
                return;
            }
            
            for (DynamicObject preInterestBill : preInterestBillCol) {
                // createNewEntryRow appends a row and returns its index, which every setValue
                // below targets.
                int index = this.getModel().createNewEntryRow("preinterest_entry");
                this.getModel().setValue("pi_billno", preInterestBill.get("billno"), index);
                this.getModel().setValue("pi_billstatus", preInterestBill.get("billstatus"), index);
                this.getModel().setValue("pi_operatetype", preInterestBill.get("operatetype"), index);
                this.getModel().setValue("pi_writeoffstatus", preInterestBill.get("writeoffstatus"), index);
                this.getModel().setValue("pi_prestartdate", preInterestBill.get("prestartdate"), index);
                this.getModel().setValue("pi_bizdate", preInterestBill.get("bizdate"), index);
                this.getModel().setValue("pi_prestenddate", preInterestBill.get("prestenddate"), index);
                this.getModel().setValue("pi_currency", preInterestBill.get("currency"), index);
                this.getModel().setValue("pi_predictpreinstamt", preInterestBill.get("predictpreinstamt"), index);
                this.getModel().setValue("pi_actpreinstamt", preInterestBill.get("actpreinstamt"), index);
                this.getModel().setValue("pi_modifier", preInterestBill.get("modifier"), index);
                this.getModel().setValue("pi_modifytime", preInterestBill.get("modifytime"), index);
            }
            // Marks the model unchanged so the filled rows are not treated as edits that need
            // saving.
            this.getModel().setDataChanged(false);
        }
    }
}

/*
 * Fills the read-only extension tab of an audited loan contract. It queries the
 * cfm_contractextendbill rows whose loancontractbill matches this bill's id, appends one
 * extend_entry row per extension bill and copies ten fields into it. Unaudited contracts get no
 * rows.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 展期信息
 */
public class ExtendTabPlugin extends AbstractBasePlugIn {

    /**
     * Holds the source field names read from each extension bill. Each name maps to a target field
     * of the same name prefixed with ext_.
     */
    private static final String[] PROPS = {"billno", "billstatus",
            "startdate", "enddate", "bizdate",
            "renewalexpiredate", "isadjustinterestrate",
            "renewalinterestrate", "modifier", "modifytime"};

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (BillStatusEnum.AUDIT.getValue().equals(this.getModel().getValue("billstatus"))) {
            DynamicObjectCollection extendBillCol = QueryServiceHelper.query("cfm_contractextendbill", String.join(",", PROPS),
                    new QFilter("loancontractbill", "=", this.getModel().getValue("id")).toArray());
            if (EmptyUtil.isEmpty(extendBillCol)) {
                return;
            }
            for (DynamicObject extendBill : extendBillCol) {
                // Each extension bill appends a new row. Existing entry rows are not cleared
                // first.
                int index = this.getModel().createNewEntryRow("extend_entry");
                this.getModel().setValue("ext_billno", extendBill.get("billno"), index);
                this.getModel().setValue("ext_billstatus", extendBill.get("billstatus"), index);
                this.getModel().setValue("ext_startdate", extendBill.get("startdate"), index);
                this.getModel().setValue("ext_enddate", extendBill.get("enddate"), index);
                this.getModel().setValue("ext_bizdate", extendBill.get("bizdate"), index);
                this.getModel().setValue("ext_renewalexpiredate", extendBill.get("renewalexpiredate"), index);
                this.getModel().setValue("ext_isadjustinterestrate", extendBill.get("isadjustinterestrate"), index);
                this.getModel().setValue("ext_renewalinterestrate", extendBill.get("renewalinterestrate"), index);
                this.getModel().setValue("ext_modifier", extendBill.get("modifier"), index);
                this.getModel().setValue("ext_modifytime", extendBill.get("modifytime"), index);
            }
            // The rows are only a view of other bills, so the data-changed flag is reset.
            // Otherwise filling them would make the form look modified.
            this.getModel().setDataChanged(false);
        }
    }

}

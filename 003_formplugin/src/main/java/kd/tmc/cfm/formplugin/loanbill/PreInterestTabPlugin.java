/*
 * Fills a read-only preinterest_entry grid with the pre-interest bills whose source bill is the
 * current bill. This happens each time data is bound, but not while the bill is still in save
 * status.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class PreInterestTabPlugin extends AbstractBasePlugIn {

    /**
     * Fields queried from cfm_preinterestbill; each one is copied into the entry column of the
     * same name with a pi_ prefix.
     */
    private final static String[] PROPS = new String[]{"billno", "billstatus", "operatetype", "writeoffstatus",
            "prestartdate", "bizdate", "prestenddate", "currency", "predictpreinstamt", "actpreinstamt",
            "modifier", "modifytime"};

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // A bill still in save status has no pre-interest bills linked yet, so no query is made.
        if (!BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus"))) {
            // Matches pre-interest bills through sourcebillid equal to this bill's id.
            DynamicObjectCollection preInterestBillCol = QueryServiceHelper.query("cfm_preinterestbill", String.join(",", PROPS), new QFilter("sourcebillid", "=", this.getModel().getValue("id")).toArray());
            if (EmptyUtil.isEmpty(preInterestBillCol)) {
                return;
            }
            for (DynamicObject preInterestBill : preInterestBillCol) {
                // Each query result becomes one new entry row, in the order the query returns
                // them.
                int index = getModel().createNewEntryRow("preinterest_entry");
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
            // The rows are display data only, so the model is marked unchanged to avoid a save
            // prompt when closing.
            this.getModel().setDataChanged(false);
        }
    }
}

/*
 * After binding, and only when the bill status is not SAVE, fills the extend_entry tab with the
 * extension bills (cfm_contractextendbill) whose loanbilllist points at this bill's id. Each query
 * result becomes one new entry row. The start interest date comes from this bill's header. The
 * renewal rate is loanbilllist.loanrate for cfm_loanbill_bond and renewalinterestrate for every
 * other form.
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

/**
 * @description: edit：展期信息tab页
 */
public class ExtendTabPlugin extends AbstractBasePlugIn {


    /**
     * The fields are joined with commas to form the select list; the loanbilllist paths read
     * values from the extension bill's list entries.
     */
    private static final String[] PROPS = {"billno",
            "billstatus",
            "bizdate",
            "isadjustinterestrate",
            "renewalinterestrate",
            "modifier",
            "modifytime",
            "loanbilllist.loanrate",
            "loanbilllist.expiredate",
            "loanbilllist.lrenewalexpiredate"};

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 非暂存状态才加载展期信息
        if (! BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus"))){
            // 加载展期信息
            DynamicObjectCollection extendBillCol = QueryServiceHelper.query(
                    "cfm_contractextendbill"
                    , String.join(",", PROPS)
                    ,new QFilter("loanbilllist.drawbillid","=", this.getModel().getValue("id")).toArray());
            if (EmptyUtil.isEmpty(extendBillCol)){
                return;
            }
            for (DynamicObject extendBill: extendBillCol){
                // Rows are appended after any rows the entry already holds.
                int index = this.getModel().createNewEntryRow("extend_entry");
                this.getModel().setValue("ext_billno" ,   extendBill.get("billno"),    index);
                this.getModel().setValue("ext_billstatus" ,   extendBill.get("billstatus"),    index);
                this.getModel().setValue("ext_startintdate" ,   this.getModel().getValue("startintdate"),    index);
                this.getModel().setValue("ext_bizdate" ,    extendBill.get("bizdate"),    index);
                this.getModel().setValue("ext_expiredate" , extendBill.get("loanbilllist.expiredate"), index);
                this.getModel().setValue("ext_lrenewalexpiredate" , extendBill.get("loanbilllist.lrenewalexpiredate"), index);
                this.getModel().setValue("ext_isadjustinterestrate" , extendBill.get("isadjustinterestrate"), index);
                if ("cfm_loanbill_bond".equals(this.getModel().getDataEntityType().getName())){
                    this.getModel().setValue("ext_renewalinterestrate" , extendBill.get("loanbilllist.loanrate"), index);
                }else{
                    this.getModel().setValue("ext_renewalinterestrate" , extendBill.get("renewalinterestrate"), index);
                }

                this.getModel().setValue("ext_modifier" , extendBill.get("modifier"), index);
                this.getModel().setValue("ext_modifytime" , extendBill.get("modifytime"), index);
            }
            // Marks the model unchanged so that filling these rows does not count as an edit of
            // the bill.
            this.getModel().setDataChanged(false);
        }
    }
}

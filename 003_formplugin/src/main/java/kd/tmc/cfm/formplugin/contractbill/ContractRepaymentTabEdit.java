/*
 * Drives the related-document tabs of a contract form. Two embedded bill lists show the audited
 * loan bills and the audited repayment bills of the open contract, and choosing a loan bill fills
 * the repayment plan grid from that loan's plan entries. The list filters read the contract id at
 * query time, so an unsaved contract shows empty lists. Hyperlink clicks in either list open the
 * clicked bill or its linked payment or receipt document.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.container.Tab;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class ContractRepaymentTabEdit extends AbstractBasePlugIn implements HyperLinkClickListener {
    /**
     * Fields loaded from the loan bill for the plan grid; this list must include currency and
     * every plan entry field read in loadRepayPlanList, or those reads fail.
     */
    private static final String[] repayPlan =
            {"currency", "repayplan_entry", "repayplan_entry.exrepaymentdate", "repayplan_entry.exdrawamount",
                    "repayplan_entry.repaymentdesc", "repayplan_entry.repaymentmodifier", "repayplan_entry.repaymentmodifytime",
                    "repayplan_entry.erepayamount", "repayplan_entry.enotrepayamount", "repayplan_entry.repaystate"};
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        initControlEvt();
        initTabListFilter();

        BillList repaybillList = this.getControl("repaymentbilllistap");
        if(repaybillList != null ){
            repaybillList.addHyperClickListener(this);
        }
        BillList rpLoanBillList = this.getControl("rp_loanbilllistap");
        if(rpLoanBillList != null ){
            rpLoanBillList.addHyperClickListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initTabListFilter();
    }
     /**
      * An unsaved contract has no primary key, so the 1 = 2 condition returns no rows instead of
      * every loan bill.
      */
     private QFilter getContractQFilter(){
         Long contractBillId = (Long) getModel().getDataEntity().getPkValue();
         if(EmptyUtil.isEmpty(contractBillId)){
             return new QFilter("1","=",2);
         }
         return new QFilter("sourcebillid", "=" ,contractBillId);
     }

    private void initTabListFilter(){
        if(this.getControl("rp_loanbilllistap") != null){
            BillList rpLoanBillList = this.getControl("rp_loanbilllistap");
            rpLoanBillList.addSetFilterListener( evt ->{
                // The loan list shows only audited loan bills whose source bill is this contract.
                QFilter loanBillFilter = new QFilter("billstatus", "=" ,BillStatusEnum.AUDIT.getValue());
                loanBillFilter.and(getContractQFilter());
                evt.getQFilters().add(loanBillFilter);
            });
            rpLoanBillList.addBeforePackageDataListener(evt -> {
                DynamicObjectCollection pageDatas = evt.getPageData();
                for(DynamicObject rowData : pageDatas){
                    // Display only: an extended loan shows its renewal expiry date in the expiry
                    // column.
                    if(rowData.getDate("renewalexpiredate") != null){
                        rowData.set("expiredate", rowData.getDate("renewalexpiredate"));
                    }
                }
            });
        }
        if(this.getControl("repaymentbilllistap") !=  null){
            BillList repaymentbilllist = this.getControl("repaymentbilllistap");
            repaymentbilllist.addSetFilterListener( evt ->{
                // Repayment bills link to the contract by loancontractbill, not sourcebillid, so
                // this list builds its own contract condition using the same empty-key rule.
                Long contractBillId = (Long) getModel().getDataEntity().getPkValue();
                QFilter idFilter;
                if(EmptyUtil.isEmpty(contractBillId)){
                    idFilter = new QFilter("1","=",2);
                }else {
                    idFilter = new QFilter("loancontractbill", "=" ,contractBillId);
                }
                QFilter repayFilter = new QFilter("billstatus", "=" ,BillStatusEnum.AUDIT.getValue()).and(idFilter);
                evt.getQFilters().add(repayFilter);
            });
        }
    }

    private void initControlEvt(){
        ((Tab) this.getControl("tab_contractinfo")).addTabSelectListener(evt -> {
            String tabKey = evt.getTabKey();
            //还款计划页签选中后默认选中一条借款
            if (StringUtils.equals(tabKey, "repayplantab")) {
                BillList rpLoanList = this.getControl("rp_loanbilllistap");
                if(EmptyUtil.isEmpty(rpLoanList.getSelectedRows())){
                    rpLoanList.selectRows(0);
                }
            }
        });

        if(this.getControl("rp_loanbilllistap") != null){
            this.<BillList>getControl("rp_loanbilllistap").addListRowClickListener(new ListRowClickListener() {
                @Override
                public void listRowClick(ListRowClickEvent evt) {
                    ListSelectedRow row = evt.getCurrentListSelectedRow();
                    if(EmptyUtil.isEmpty(row)){
                        return;
                    }
                    //保持点击前的数据修改状态
                    boolean isChanged = getModel().getDataChanged();
                    // Loading rewrites the plan entry, which would otherwise mark the contract as
                    // modified.
                    loadRepayPlanList((Long)row.getPrimaryKeyValue());
                    getModel().setDataChanged(isChanged);
                }
            });
        }
    }

    /**
     * Rebuilds the plan grid for one loan bill. The entry is emptied first, so a loan without plan
     * rows leaves the grid empty, and updateView is called only when rows were added.
     */
    private void loadRepayPlanList(Long loanBillId){
        if(this.getControl("rp_repayplanentry") != null){
            getModel().deleteEntryData("rp_repayplanentry");
            //还款计划
            String[] selectProps = repayPlan;
            // Loads only the fields named in repayPlan, joined with commas.
            DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill", String.join(",", selectProps));
            DynamicObjectCollection repayPlans = loanBill.getDynamicObjectCollection("repayplan_entry");
            if(EmptyUtil.isNoEmpty(repayPlans)){
                TableValueSetter vs = new TableValueSetter();
                vs.addField("rpl_expectredate")
                        .addField("rpl_loancurrency")
                        .addField("rpl_expectreamount")
                        .addField("rpl_desc")
                        .addField("rpl_modifier")
                        .addField("rpl_modifytime")
                        .addField("rpl_repayamount")
                        .addField("rpl_notrepayamount")
                        .addField("rpl_repaystate");
                for(DynamicObject repayPlan : repayPlans){
                    // Values follow the addField order above; currency must be present, or
                    // getPkValue throws. An empty modifier is left empty.
                    vs.addRow(new Object[]{
                            repayPlan.get("exrepaymentdate"), loanBill.getDynamicObject("currency").getPkValue(),
                            repayPlan.get("exdrawamount"),  repayPlan.get("repaymentdesc"),
                            repayPlan.getDynamicObject("repaymentmodifier") == null ? null : repayPlan.getDynamicObject("repaymentmodifier").getPkValue(), repayPlan.get("repaymentmodifytime"),
                            repayPlan.get("erepayamount"), repayPlan.get("enotrepayamount"),repayPlan.getString("repaystate")
                    });
                }

                AbstractFormDataModel model = (AbstractFormDataModel)getModel();
                // Rows are inserted as one batch between beginInit and endInit, so the insert is
                // handled as initialization; updateView then refreshes the grid on the client.
                model.beginInit();
                //模型批量插入数据
                model.batchCreateNewEntryRow("rp_repayplanentry", vs);
                model.endInit();
                getView().updateView("rp_repayplanentry");
            }
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        BillList sourceBill = (BillList) evt.getSource();
        String entityId = sourceBill.getEntityId();
        Object billId =  sourceBill.getFocusRowPkId();
        Object pkId = billId;
        //打开还款单及其关联的付款单、收款单
        if (StringUtils.equals(entityId,"cfm_repaymentbill") || StringUtils.equals(entityId,"cim_invest_repaybill") || StringUtils.equals(entityId,"fl_rentpaybill")) {
            if (StringUtils.equals(fieldName,"billno")) {
                // The bill number opens the repayment form chosen by business type, using the
                // row's key.
                FormParameterHelper.showForm(this.getView(), FormParameterHelper.getRepayBillFormByBizType(this.getView()),pkId);
            }else if(StringUtils.equals(fieldName,"paybill_number")){
             // Payment links look up the linked cas_paybill from the repayment bill, or from the
             // rent payment bill when the list shows those; the key must be a Long.
             String entityName = "cfm_repaymentbill";
             if(StringUtils.equals(entityId,"fl_rentpaybill")) {
                 entityName = "fl_rentpaybill";
               }
             TmcBotpHelper.showBillParamter(entityName, (Long) billId, this.getView(), "cas_paybill");
            }else if(StringUtils.equals("recbillno",fieldName)){
                // Receipt links always look up cas_recbill from an investment repayment bill,
                // whichever repayment list was clicked.
                TmcBotpHelper.showBillParamter("cim_invest_repaybill", (Long) billId, this.getView(), "cas_recbill");
            }
        }
        //打开借款单
        if (StringUtils.equals(entityId, "cfm_loanbill") || StringUtils.equals(entityId,"cim_invest_loanbill")) {
            if (StringUtils.equals(fieldName, "rp_billno")) {
                // The loan bill number opens the loan form chosen by business type.
                FormParameterHelper.showForm(this.getView(), FormParameterHelper.getLoanBillFormByBizType(this.getView()), pkId);
            }
        }
    }
}

/*
 * Backs the interest tab of a loan contract form. The interest bill list shows bills sourced from
 * audited loan bills of the contract. The ic_loanbilllistap list shows every loan bill of the
 * contract; clicking a row fills the ic_interestcal grid with that bill's interest plan lines.
 * Opening interestcaltab selects the first row of that list when none is selected. The
 * viewinterestcal operation reads the loan bill and entry ids stored in the current grid row and
 * opens a modal detail card. Hyperlinks in these lists open the interest bill, its source loan
 * bill, or linked payment and receipt bills.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description：贷款合同利息标签页插件
 */
public class ContractInterestTabEdit extends AbstractBasePlugIn implements HyperLinkClickListener {

    /**
     * 贷款单字段
     */
    private static final String interestProps = String.join(",", "interest_entry", "handinstplan", "currency",
            "interest_entry.interestseq", "interest_entry.intstartdate", "interest_entry.intenddate",
            "interest_entry.interesdate", "interest_entry.intway", "interest_entry.intstate",
            "interest_entry.interestcalamount", "interest_entry.instdescription","interest_entry.seq");

    /**
     * Row-click and tab listeners are attached before the list filters. Each of the three lists
     * gets this plugin as its hyperlink listener only when the control exists; ra_loanbilllistap
     * gets no filter here.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        initControlEvt();
        initTabListFilter();
        BillList interestbillList = (BillList) this.getControl("interestbilllistap");
        if (interestbillList != null){
            interestbillList.addHyperClickListener(this);
        }
        BillList interestPlanLoanBillList = (BillList) this.getControl("ic_loanbilllistap");
        if (interestPlanLoanBillList != null){
            interestPlanLoanBillList.addHyperClickListener(this);
        }
        BillList ra_loanbillList = (BillList) this.getControl("ra_loanbilllistap");
        if (ra_loanbillList != null){
            ra_loanbillList.addHyperClickListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initTabListFilter();
    }

    /**
     * The tab listener is added without a null check on tab_contractinfo, unlike the list
     * row-click listener above it.
     */
    private void initControlEvt() {
        if (this.getControl("ic_loanbilllistap") != null){
            ((BillList)this.getControl("ic_loanbilllistap")).addListRowClickListener(new ListRowClickListener() {
                @Override
                public void listRowClick(ListRowClickEvent evt) {
                    ListSelectedRow row = evt.getCurrentListSelectedRow();
                    // Without a current row the grid keeps whatever it already holds.
                    if (EmptyUtil.isEmpty(row)){
                        return;
                    }
                    // The contract's data-changed flag is saved and restored around the reload, so
                    // refilling the display grid does not leave the contract marked as modified.
                    boolean isChanged = ContractInterestTabEdit.this.getModel().getDataChanged();
                    ContractInterestTabEdit.this.loadInterestCalList((Long)row.getPrimaryKeyValue());
                    ContractInterestTabEdit.this.getModel().setDataChanged(isChanged);
                }
            });
        }
        ((Tab)this.getControl("tab_contractinfo")).addTabSelectListener(evt -> {
            String tabKey = evt.getTabKey();
            if (StringUtils.equals(tabKey, "interestcaltab")){
                BillList icLoanList = (BillList)this.getControl("ic_loanbilllistap");
                if (EmptyUtil.isEmpty(icLoanList.getSelectedRows())){
                    // Selecting row 0 only happens when the interest calculation tab is opened
                    // with nothing selected, so a row the user already picked is kept.
                    icLoanList.selectRows(0);
                }
            }
        });
    }

    private QFilter getContractQFilter() {
        Long contractBillId = (Long)this.getModel().getDataEntity().getPkValue();
        if (EmptyUtil.isEmpty(contractBillId)){
            // The condition 1 = 2 matches no row, so an unsaved contract has no related bills.
            return new QFilter("1", QCP.equals, 2);
        }
        else {
            return new QFilter("sourcebillid", QCP.equals, contractBillId);
        }
    }

    private void initTabListFilter() {
        // 付息信息
        if (this.getControl("interestbilllistap") != null){
            BillList interestList = (BillList) this.getControl("interestbilllistap");
            // The audited loan bill ids are queried inside the listener, so they are fetched again
            // each time the list sets its filter, not once when the listener is registered.
            interestList.addSetFilterListener(evt -> {
                // 只取已审核的贷款单
                QFilter loanBillStatusFilter = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
                // 查询贷款单ID
                DynamicObject[] loanBillIdDOs = TmcDataServiceHelper.load("cfm_loanbill", "id",
                        new QFilter[] {getContractQFilter(), loanBillStatusFilter});
                Long[] loanBillIds = new Long[loanBillIdDOs.length];
                for (int i = 0; i < loanBillIdDOs.length; i++) {
                    loanBillIds[i] = (Long)loanBillIdDOs[i].getPkValue();
                }
                // With no audited loan bills the in-condition gets an empty id array.
                QFilter interestFilter = new QFilter("sourcebillid", QCP.in, loanBillIds);
                evt.getQFilters().add(interestFilter);
            });
        }
        // 利息试算的贷款单信息
        if (this.getControl("ic_loanbilllistap") != null){
            BillList icLoanBillList = (BillList) this.getControl("ic_loanbilllistap");
            // This list gets the contract filter alone, with no billstatus condition, so loan
            // bills in any status appear.
            icLoanBillList.setFilter(getContractQFilter());
            // 如果有展期到期日，则到期日取展期到期日
            icLoanBillList.addBeforePackageDataListener(evt -> {
                DynamicObjectCollection pageDatas = evt.getPageData();
                for (DynamicObject rowData: pageDatas){
                    // The replacement is made only in this list's packaged row data, so the expiry
                    // date column shows the renewal expiry date when one exists.
                    if (rowData.getDate("renewalexpiredate") != null){
                        rowData.set("expiredate", rowData.getDate("renewalexpiredate"));
                    }
                }
            });
        }
    }

    /**
     * 加载利息计划子单据
     */
    private void loadInterestCalList(Long loanBillId) {
        // The grid is cleared before the loan bill is read, so a loan bill whose interest entry is
        // empty leaves the grid empty. In that case updateView is not called.
        if (this.getControl("ic_interestcal") != null) {
            // 先清空子单据
            this.getModel().deleteEntryData("ic_interestcal");
            DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill", interestProps);
            DynamicObjectCollection interestCals = loanBill.getDynamicObjectCollection("interest_entry");
            if (EmptyUtil.isNoEmpty(interestCals)) {
                // The twelve fields fix the column order, and each addRow call must pass its
                // values in that same order. For example interestseq fills icl_seq, interesdate
                // fills icl_caldate, and the currency is stored by primary key.
                TableValueSetter vs = new TableValueSetter();
                vs.addField("icl_intway");
                vs.addField("icl_seq");
                vs.addField("icl_intstartdate");
                vs.addField("icl_intenddate");
                vs.addField("icl_caldate");
                vs.addField("icl_loancurrency");
                vs.addField("icl_calamount");
                vs.addField("icl_intstate");
                vs.addField("icl_instdescription");
                vs.addField("icl_handint");
                vs.addField("icl_entryid");
                vs.addField("icl_loanbillid");
                for (DynamicObject interestCal : interestCals) {
                    // 只取序号非负的利息计划行
                    if (interestCal.getInt("seq") >= 0) {
                        // The header flag handinstplan is copied into every row as icl_handint.
                        // The entry id and loan bill id are copied as icl_entryid and
                        // icl_loanbillid; viewinterestcal reads all three back from the current
                        // row.
                        vs.addRow(interestCal.getString("intway"),
                                interestCal.get("interestseq"),
                                interestCal.get("intstartdate"),
                                interestCal.get("intenddate"),
                                interestCal.get("interesdate"),
                                loanBill.getDynamicObject("currency").getPkValue(),
                                interestCal.get("interestcalamount"),
                                interestCal.getString("intstate"),
                                interestCal.get("instdescription"),
                                loanBill.get("handinstplan"),
                                interestCal.get("id"),
                                loanBillId);
                    }
                }
                AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
                // The batch of rows is created between beginInit and endInit, and then only the
                // ic_interestcal grid is redrawn.
                model.beginInit();
                model.batchCreateNewEntryRow("ic_interestcal", vs);
                model.endInit();
                this.getView().updateView("ic_interestcal");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only viewinterestcal is handled; other operation keys pass through untouched.
        switch (operateKey) {
            case "viewinterestcal":
                IDataModel model = this.getModel();
                // The source row is the current row of the ic_interestcal grid, so the card always
                // shows the plan line the user has focused.
                DynamicObject interest_entry = model.getEntryEntity("ic_interestcal")
                        .get(model.getEntryCurrentRowIndex("ic_interestcal"));

                // Rows from a hand-maintained plan have no calculation detail, so the card is
                // refused with an error notification.
                if (interest_entry.getBoolean("icl_handint")){
                    this.getView().showErrorNotification(ResManager.loadKDString("手工维护的付/收息计划,不能点击查看测算详细。",
                            "ContractInterestTabEdit_01", "tmc-cfm-formplugin", new Object[0]));
                    return;
                }
                Map<String, Object> param = new HashMap<>(16);
                long loanBillId = interest_entry.getLong("icl_loanbillid");
                // Only the issofrrate flag is loaded, and it picks the card:
                // cfm_intcaldetailsofrcard when true, cfm_intcaldetailcard otherwise.
                DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loanBillId, "cfm_loanbill", "issofrrate");
                if (loanBill.getBoolean("issofrrate")){
                    param.put("formId", "cfm_intcaldetailsofrcard");
                }
                else {
                    param.put("formId", "cfm_intcaldetailcard");
                }
                // The loan bill id and the interest entry id taken from the grid row go into the
                // same parameter map as formId before the modal form is created from it.
                param.put("loanBillId", loanBillId);
                param.put("interestEntryId", (Long) interest_entry.getLong("icl_entryid"));
                FormShowParameter showParameter = FormShowParameter.createFormShowParameter(param);
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(showParameter);
                break;
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // pkId and billId both hold the focused row's primary key. The interest bill branches for
        // loanbillno, payeebillno and recbillno return at once. A billno click falls through to
        // the loan bill test, which none of the interest bill entity ids match.
        String fieldName = evt.getFieldName();
        BillList sourceBill = (BillList)evt.getSource();
        String entityId = sourceBill.getEntityId();
        Object billId = sourceBill.getFocusRowPkId();
        Object pkId = billId;
        if (StringUtils.equals(entityId, "cfm_interestbill") || StringUtils.equals(entityId, "cim_invest_interestbill")){
            if (StringUtils.equals(fieldName, "billno")){
                FormParameterHelper.showForm(getView(), FormParameterHelper.getInterestBillFormByBizType(getView()), pkId);
            }
            else if (StringUtils.equals(fieldName, "loanbillno")){
                // The source loan bill id is read from cfm_interestbill for both interest bill
                // entities, and the loan bill form is then chosen by business type.
                DynamicObject repayBill = TmcDataServiceHelper.loadSingle(billId, "cfm_interestbill", "sourcebillid");
                FormParameterHelper.showForm(getView(), FormParameterHelper.getLoanBillFormByBizType(getView()), repayBill.get("sourcebillid"));
                return;
            }
            else if (StringUtils.equals(fieldName, "payeebillno")){
                // payeebillno always opens the payment bill linked from cfm_interestbill, while
                // recbillno opens the receipt bill linked from cim_invest_interestbill.
                TmcBotpHelper.showBillParamter("cfm_interestbill", (Long)billId, getView(), "cas_paybill");
                return;
            }
            else if (StringUtils.equals(fieldName, "recbillno")){
                TmcBotpHelper.showBillParamter("cim_invest_interestbill", (Long)billId, getView(), "cas_recbill");
                return;
            }
        }
        if (StringUtils.equals(entityId, "cfm_loanbill") || StringUtils.equals(entityId, "ifm_loanbill")
                || StringUtils.equals(entityId, "cim_invest_loanbill") || StringUtils.equals(entityId, "cfm_loanbill_bond")){
            // The three bill number columns of the loan bill lists all open the focused loan bill
            // in the form chosen by business type.
            if (StringUtils.equals(fieldName, "ic_billno") || StringUtils.equals(fieldName, "ra_billno") || StringUtils.equals(fieldName, "rh_billno")){
                FormParameterHelper.showForm(getView(), FormParameterHelper.getLoanBillFormByBizType(getView()), pkId);
            }
        }
    }
}

/*
 * Backs the drawdown tab of a loan contract form. It limits the embedded drawdown list to bills
 * whose sourcebillid is the open contract, and puts an overdue day count in each row's description
 * cell. It sets the contract's isoverdue field when any audited cfm_loanbill under the contract is
 * overdue. registerListener and beforeBindData both run initTabListFilter, so the filter and
 * package-data listeners are added at each of those points. Hyperlink clicks on bill number
 * columns open either the drawdown bill or the receipt or payment bill linked to it.
 */
package kd.tmc.cfm.formplugin.contractbill;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.BillList;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description：贷款合同提款标签页插件
 */
public class ContractDrawdownTabEdit extends AbstractBasePlugIn implements HyperLinkClickListener {

    /**
     * The columns loaded for audited loan bills; getOverdueDate reads exactly these three.
     */
    private static final String[] drawProps = {"renewalexpiredate", "expiredate", "drawtype"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        initTabListFilter();
        BillList drawbillList = (BillList) this.getControl("drawbilllistap");
        if (drawbillList != null){
            drawbillList.addHyperClickListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initTabListFilter();
    }

    private QFilter getContractQFilter() {
        Long contractBillId = (Long)this.getModel().getDataEntity().getPkValue();
        if (EmptyUtil.isEmpty(contractBillId)){
            // A contract without a primary key value gets the condition 1 = 2, which matches no
            // row, so the list is empty and no loan bill counts as overdue.
            return new QFilter("1", QCP.equals, 2);
        }
        else {
            return new QFilter("sourcebillid", QCP.equals, contractBillId);
        }
    }

    /**
     * One contract filter feeds both the list's filter listener and the audited loan bill query
     * below. So for ifm_loancontractbill forms the settlestatus condition is built on that same
     * filter object.
     */
    private void initTabListFilter() {
        // 提款信息
        QFilter contractFilter = this.getContractQFilter();
        // 贷款合同
        if ("ifm_loancontractbill".equals(getModel().getDataEntityType().getName())) {
            // 只显示结算状态为新增或受理的
            contractFilter.and(new QFilter("settlestatus", QCP.in, Arrays.asList("addnew", "accept")));
        }

        if (this.getControl("drawbilllistap") != null){
            BillList drawbilllist = (BillList) this.getControl("drawbilllistap");
            // The lambda captures the filter built in this call and adds it to the list's filters
            // each time the list sets its filter.
            drawbilllist.addSetFilterListener(evt -> evt.getQFilters().add(contractFilter));
            drawbilllist.addBeforePackageDataListener(evt -> {
                DynamicObjectCollection pageDatas = evt.getPageData();
                for (DynamicObject rowData: pageDatas){
                    if (rowData.containsProperty("description")) {
                        // Rows that have a description property show the integer overdue day count
                        // there in place of the stored text.
                        rowData.set("description", getOverdueDate(rowData));
                    }
                }
            });
        }
        // 取已审核的贷款单据
        QFilter statusFilter = new QFilter("billstatus", QCP.equals, BillStatusEnum.AUDIT.getValue());
        String[] selectProps = drawProps;
        // 查询已审核的提款单据列表
        DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill", String.join(",", selectProps),
                new QFilter[] {contractFilter,statusFilter});
        // The flag turns true at the first audited bill with a positive overdue count, and the
        // loop stops. With no audited bills it stays false, and that value is still written to
        // isoverdue.
        Boolean isOverdue = Boolean.FALSE;
        // 判断合同下是否有逾期的提款
        if (!EmptyUtil.isEmpty(loanBills)){
            for (DynamicObject loanBill : loanBills) {
                if (getOverdueDate(loanBill) > 0){
                    isOverdue = Boolean.TRUE;
                    break;
                }
            }
        }
        // 设置贷款合同的提款逾期
        getModel().setValue("isoverdue", isOverdue);
    }

    /**
     * Returns 0 for closeout drawdowns and for rows without a drawtype property. Otherwise it
     * measures from the renewal expiry date, or from the expiry date when no renewal expiry date
     * is set, to today. It returns one less than the day difference: a difference of 5 gives 4,
     * while 1 or less gives 0.
     */
    private int getOverdueDate(DynamicObject loanBill) {
        int overdueDate = 0;
        // 非结清的提款单才算逾期
        if (loanBill.containsProperty("drawtype") &&
                !StringUtils.equals(DrawTypeEnum.CLOSEOUT.getValue(), loanBill.getString("drawtype"))) {
            // 取展期到期日
            Date endDate = loanBill.getDate("renewalexpiredate");
            if (endDate == null) {
                // 展期到期日为空，则取到期日
                endDate = loanBill.getDate("expiredate");
            }
            // 当前日期-到期日>1,则显示为逾期
            int diffDays = DateUtils.getDiffDays(endDate, DateUtils.getCurrentDate());
            // A difference of exactly one day is not counted as overdue.
            if (diffDays > 1){
                overdueDate = diffDays - 1;
            }
        }
        return overdueDate;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Only the billno and payeebillno or paybillno columns react, and only for the entities
        // tested below; any other entity or column does nothing. The focused row's primary key is
        // cast to Long for the linked-bill lookups.
        String fieldName = evt.getFieldName();
        BillList sourceBill = (BillList)evt.getSource();
        String entytyId = sourceBill.getEntityId();
        Object billId = sourceBill.getFocusRowPkId();
        if (StringUtils.equals(entytyId, "fl_receiptbill") || StringUtils.equals(entytyId, "cfm_loanbill") || StringUtils.equals(entytyId, "cfm_loanbill_bond")){
            if (StringUtils.equals(fieldName, "billno")){
                // The loan bill form to open is chosen by business type through
                // FormParameterHelper rather than by the list's entity.
                FormParameterHelper.showForm(getView(), FormParameterHelper.getLoanBillFormByBizType(getView()), billId);
            }
            if (StringUtils.equals(fieldName, "payeebillno")){
                TmcBotpHelper.showBillParamter(entytyId, (Long)billId, getView(), "cas_recbill");
            }
        }
        else if (StringUtils.equals(entytyId, "cim_invest_loanbill")){
            if (StringUtils.equals(fieldName, "billno")){
                FormParameterHelper.showForm(getView(), "cim_invest_loanbill", billId);
            }
            if (StringUtils.equals(fieldName, "paybillno")){
                // Investment loan bills link to a payment bill (cas_paybill), while the other loan
                // entities link to a receipt bill (cas_recbill).
                TmcBotpHelper.showBillParamter("cim_invest_loanbill", (Long)billId, getView(), "cas_paybill");
            }
        }
        else if (StringUtils.equals(entytyId, "ifm_loanbill")){
            if (StringUtils.equals(fieldName, "billno")){
                FormParameterHelper.showForm(getView(), "ifm_loanbill", billId);
            }
            if (StringUtils.equals(fieldName, "payeebillno")){
                // For ifm_loanbill rows the linked receipt is looked up with cfm_loanbill as the
                // source entity.
                TmcBotpHelper.showBillParamter("cfm_loanbill", (Long)billId, getView(), "cas_recbill");
            }
        }
    }
}

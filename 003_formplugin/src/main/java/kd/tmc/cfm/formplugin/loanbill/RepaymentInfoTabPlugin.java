/*
 * Drives the repayment and interest tab of a loan bill form. When listeners are registered, it
 * filters the embedded draw and interest bill lists to bills of the loan currently bound. It also
 * hooks hyperlink clicks on those lists and on the rate history entry, so each click opens the
 * linked bill in a new main tab. Before data binding, for five loan bill form ids, it recomputes
 * the overdue day count. It then restores the model's changed flag. The filters and click handlers
 * read the loan id and focused row only when an event fires, so they follow whichever record is
 * bound.
 */
package kd.tmc.cfm.formplugin.loanbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.cfm.formplugin.common.CommonBillFormHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Serves as the form plugin and as the hyperlink listener for the rate history entry grid.
 */
public class RepaymentInfoTabPlugin extends AbstractBasePlugIn implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        this.repaymentbillnoClick();
        this.payinterestbillnoClick();
        // Adds list filters to the same two bill lists whose click handlers were just registered;
        // each of the three calls skips a list the form lacks.
        this.initDrawPayInterestTab();
        // rate adjustment numbers in the rate history entry open the adjustment bill
        EntryGrid rateHisEntry = getControl("ratehistory_entry");
        rateHisEntry.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        // Only the rate adjustment number column reacts; clicks on any other field of the grid are
        // ignored.
        if ("rh_rateadjno".equals(fieldName)) {
            int rowIndex = evt.getRowIndex();
            // Negative row indexes are ignored.
            if (rowIndex > -1) {
                DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("ratehistory_entry", rowIndex);
                String rateAdjNumb = entryRowEntity.getString("rh_rateadjno");
                if (EmptyUtil.isNoEmpty(rateAdjNumb)) {
                    // Only the id field of the rate adjustment bill with that bill number is
                    // loaded, since the id is all that is needed to open the bill.
                    DynamicObject rateAdjObj = TmcDataServiceHelper.loadSingle("cfm_rateadjustbill", "id",
                            new QFilter[]{new QFilter("billno", "=", rateAdjNumb)});
                    // A number with no matching bill shows the same localized tip as an empty
                    // number, and nothing opens.
                    if (EmptyUtil.isEmpty(rateAdjObj)) {
                        this.getView().showTipNotification(ResManager.loadKDString("\u60a8\u6240\u67e5\u8be2\u7684\u6570\u636e\u4e0d\u5b58\u5728\uff0c\u8bf7\u68c0\u67e5\u540e\u518d\u8fdb\u884c\u64cd\u4f5c\u3002",
                                "RepaymentInfoTabPlugin_0", "tmc-cfm-formplugin", new Object[0]));
                        return;
                    }
                    BillShowParameter parameter = new BillShowParameter();
                    // The form id is derived from the current loan bill view by
                    // CfmRateAdjustHelper rather than fixed.
                    parameter.setFormId(CfmRateAdjustHelper.getFormEntityFromLoanBill(getView()));
                    parameter.setPkId(rateAdjObj.getLong("id"));
                    parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    this.getView().showForm(parameter);
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("\u60a8\u6240\u67e5\u8be2\u7684\u6570\u636e\u4e0d\u5b58\u5728\uff0c\u8bf7\u68c0\u67e5\u540e\u518d\u8fdb\u884c\u64cd\u4f5c\u3002",
                            "RepaymentInfoTabPlugin_0", "tmc-cfm-formplugin", new Object[0]));
                }
            }

        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        String formId = this.getView().getFormShowParameter().getFormId();
        // Overdue days are recomputed only for these five form ids; any other form using this
        // plugin keeps overduedate as it was loaded.
        if (StringUtils.equals("cfm_loanbill", formId)
                || StringUtils.equals("cfm_loanbill_b_l", formId)
                || StringUtils.equals("cfm_loanbill_e_l", formId)
                || StringUtils.equals("cfm_loanbill_bond", formId)
                || StringUtils.equals("cim_invest_loanbill", formId)) {
            this.initSumtab();
        }
    }

    /**
     * Restricts the interest and repayment bill lists to the bills of the current loan bill.
     */
    private void initDrawPayInterestTab() {
        if (this.getControl("interestbilllistap") != null) {
            BillList interestbillList = (BillList) this.getControl("interestbilllistap");
            interestbillList.addSetFilterListener(evt -> {
                // The loan id is read on each filter request, so it matches the bound model.
                Long loanBillId = (Long) this.getModel()
                        .getValue("id");
                // The final filter is sourcebillid equal to the loan id, AND the optional view
                // filter, AND settlestatus other than hide.
                QFilter sourcebillidFilter = new QFilter("sourcebillid", "=", loanBillId);
                QFilter billListFilter = CommonBillFormHelper.getBillListFilter(this.getView());
                // The helper can return null, in which case only the source id and settle status
                // restrict the list.
                if (billListFilter != null) {
                    sourcebillidFilter.and(billListFilter);
                }
                sourcebillidFilter.and(new QFilter("settlestatus", "!=", "hide"));
                evt.getQFilters().add(sourcebillidFilter);
            });
        }
        if (this.getControl("drawbilllistap") != null) {
            BillList drawbilllist = (BillList) this.getControl("drawbilllistap");
            drawbilllist.addSetFilterListener(evt -> {
                Long loanBillId = (Long) this.getModel().getValue("id");
                // Draw bills are matched through the loans.e_loanbill field rather than
                // sourcebillid, and no further filter is added.
                QFilter sourceIdFilter = new QFilter("loans.e_loanbill", "=", loanBillId);
                evt.getQFilters().add(sourceIdFilter);
            });
        }
    }

    /**
     * Computes the overdue days without marking the model as changed.
     */
    private void initSumtab() {
        // The flag is captured before setValue and restored afterwards, so the derived overduedate
        // alone does not mark the bill as changed.
        boolean isDataChange = this.getModel().getDataChanged();
        BigDecimal notrepayamount = (BigDecimal) this.getModel().getValue("notrepayamount");
        Date renewalexpiredate = (Date) this.getModel().getValue("renewalexpiredate");
        Date expiredate = (Date) this.getModel().getValue("expiredate");
        Date currentDate = DateUtils.getCurrentDate();
        String drawtype = (String) this.getModel().getValue("drawtype");
        int overduedate = 0;
        // Overdue days are only counted while an unpaid amount above zero remains and the draw
        // type is not CLOSEOUT; otherwise the value written is 0.
        if (notrepayamount.compareTo(BigDecimal.ZERO) > 0
                && !StringUtils.equals(drawtype, DrawTypeEnum.CLOSEOUT.getValue())) {
            // a renewal expiry date takes precedence over the original expiry date
            if (EmptyUtil.isNoEmpty(renewalexpiredate) && currentDate.after(renewalexpiredate)) {
                // The stored count is one less than what getDiffDays returns from the expiry date
                // to today; for example, a result of 5 stores 4.
                overduedate = DateUtils.getDiffDays(renewalexpiredate, DateUtils.getCurrentDate()) - 1;
            } else if (EmptyUtil.isEmpty(renewalexpiredate) && currentDate.after(expiredate)) {
                overduedate = DateUtils.getDiffDays(expiredate, DateUtils.getCurrentDate()) - 1;
            }
        }
        // The value is written even when it is 0, so any stale count in the model is replaced.
        this.getModel().setValue("overduedate", overduedate);
        this.getModel().setDataChanged(isDataChange);
    }

    private void repaymentbillnoClick() {
        // The draw list may be absent from the form, so the click handler is attached only when
        // the control exists.
        BillList drawbilllist = this.getControl("drawbilllistap");
        if (EmptyUtil.isNoEmpty(drawbilllist)) {
            drawbilllist.addHyperClickListener(
                    evt -> {
                        String fieldName = evt.getFieldName();
                        BillList billList = (BillList) evt.getSource();
                        // billno opens the repayment bill itself. payeebillno and recbillno open
                        // the linked cas_paybill or cas_recbill through TmcBotpHelper, passing the
                        // focused row's id and the source entity name.
                        if (StringUtils.equals("billno", fieldName)) {
                            Long focusRowPkId = (Long) billList.getFocusRowPkId();
                            this.openRepaymentbillPage(focusRowPkId);
                        }
                        else if (StringUtils.equals("payeebillno", fieldName)) {
                            Long focusRowPkId = (Long) billList.getFocusRowPkId();
                            TmcBotpHelper.showBillParamter("cfm_repaymentbill", focusRowPkId, this.getView(), "cas_paybill");
                        } else if (StringUtils.equals("recbillno", fieldName)) {
                            Long focusRowPkId = (Long) billList.getFocusRowPkId();
                            TmcBotpHelper.showBillParamter("cim_invest_repaybill", focusRowPkId, this.getView(), "cas_recbill");
                        }
                    }
            );
        }

    }

    private void payinterestbillnoClick() {
        BillList interestbilllist = this.getControl("interestbilllistap");
        if (EmptyUtil.isNoEmpty(interestbilllist)) {
            interestbilllist.addHyperClickListener(
                    evt -> {
                        String fieldName = evt.getFieldName();
                        BillList billList = (BillList) evt.getSource();
                        // The focused row's primary key is taken as the id of the clicked interest
                        // bill for all three link columns.
                        Long focusRowPkId = (Long) billList.getFocusRowPkId();
                        if (StringUtils.equals("billno", fieldName)) {
                            this.openInterestbillPage(focusRowPkId);
                        }
                        else if (StringUtils.equals("payeebillno", fieldName)) {
                            // Payment bills are looked up from cfm_interestbill and receipt bills
                            // from cim_invest_interestbill, mirroring the split used for repayment
                            // bills.
                            TmcBotpHelper.showBillParamter("cfm_interestbill", focusRowPkId, this.getView(), "cas_paybill");
                        } else if (StringUtils.equals("recbillno", fieldName)) {
                            TmcBotpHelper.showBillParamter("cim_invest_interestbill", focusRowPkId, this.getView(), "cas_recbill");
                        }

                    }
            );
        }

    }

    private void openRepaymentbillPage(Long repaymentId) {
        BillShowParameter param = new BillShowParameter();
        param.setPkId(repaymentId);
        // The repayment bill form id is chosen from the current view by FormParameterHelper, not
        // fixed here.
        param.setFormId(FormParameterHelper.getRepayBillFormByBizType(this.getView()));
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Repayment bills open in EDIT status, whereas interest bills below open in VIEW status.
        param.setBillStatus(BillOperationStatus.EDIT);
        this.getView().showForm(param);
    }

    private void openInterestbillPage(Long interestId) {
        BillShowParameter param = new BillShowParameter();
        param.setPkId(interestId);
        // The interest bill form id is likewise chosen from the current view by
        // FormParameterHelper.
        param.setFormId(FormParameterHelper.getInterestBillFormByBizType(this.getView()));
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setBillStatus(BillOperationStatus.VIEW);
        this.getView().showForm(param);
    }

}

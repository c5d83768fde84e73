/*
 * Drives a fee amortization bill. The schedule in "entryentity" is built from the source loan
 * bill, the fee amount, the loan rate, the day-count basis and "sharefrequency" through
 * CostShareServiceHelper. It is rebuilt when a new bill is shown, after a successful "calculation"
 * operation and whenever "sharefrequency" changes. Row and header actual amounts are kept as share
 * amount plus adjustment. A "clearlab" click resets all row adjustments after a yes/no
 * confirmation. setDefaultVal copies current values into the "h…" fields without touching the
 * model's dirty flag.
 */
package kd.tmc.cfm.formplugin.feeshare;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.tmc.fbp.common.bean.CostShareInfo;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.ShareTypeEnum;
import kd.tmc.fbp.common.helper.CostShareServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class FeeShareEdit extends AbstractBillPlugIn{

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registered so that click() receives clicks on "clearlab".
        this.addClickListeners("clearlab");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setDefaultVal();
        // Only a newly added bill builds its schedule on display; saved bills keep their stored
        // rows.
        if (OperationStatus.ADDNEW == this.getView().getFormShowParameter().getStatus()){
            createEntryDatas();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // Each follow-up step runs only when the operation reports success.
        if (operationResult != null && operationResult.isSuccess()){
            switch (args.getOperateKey()) {
                case "calculation":
                    createEntryDatas();
                    break;
                case "unaudit":
                    // After unaudit the view reloads through the "refresh" operation.
                    getView().invokeOperation("refresh");
                    break;
                case "audit":
                    // After audit the "h…" snapshot fields are taken again from the current
                    // values.
                    setDefaultVal();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        if("calculation".equals(op.getOperateKey())){
            // Sets the option variable "isedit" to "1" for the "calculation" operation, before
            // that operation runs.
            op.getOption().setVariableValue("isedit","1");
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if("clearlab".equals(((Control)evt.getSource()).getKey())){
            int entryRowCount = this.getModel().getEntryRowCount("entryentity");
            boolean isAdjust = false;
            // The scan stops at the first row with a non-empty adjustment; that row alone decides
            // whether to confirm or just show a tip.
            for (int i = 0; i < entryRowCount; i++) {
                BigDecimal adjustAmt = (BigDecimal)this.getModel().getValue("e_adjustmentamount",i);
                if(EmptyUtil.isNoEmpty(adjustAmt)){
                    isAdjust = true;
                    break;
                }
            }
            if(isAdjust){
                // The callback id "clearlab" is what confirmCallBack matches to run the reset.
                this.getView().showConfirm(ResManager.loadKDString("将清空所有的摊销调整。", "FeeShareEdit_0", "tmc-cfm-formplugin", new Object[0]), MessageBoxOptions.YesNo,
                    ConfirmTypes.Default, new ConfirmCallBackListener("clearlab", this));
            }else {
                this.getView().showTipNotification(ResManager.loadKDString("未进行摊销调整。", "FeeShareEdit_1", "tmc-cfm-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if("clearlab".equals(callBackId)){
            if(MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())){
                int entryRowCount = this.getModel().getEntryRowCount("entryentity");
                // The reset writes happen between beginInit and endInit, and updateView afterwards
                // refreshes the grid on the client.
                this.getModel().beginInit();
                for (int i = 0; i < entryRowCount; i++) {
                    BigDecimal adjustAmt = (BigDecimal)this.getModel().getValue("e_adjustmentamount",i);
                    if(EmptyUtil.isNoEmpty(adjustAmt)){
                        this.getModel().setValue("e_adjustmentamount",0,i);
                        // Actual equals share plus adjustment, so with adjustment 0 it returns to
                        // the share amount. For example, share 100 and adjustment 5 give actual
                        // 105, which becomes adjustment 0 and actual 100.
                        this.getModel().setValue("e_actualamount",this.getModel().getValue("e_shareamount",i),i);
                    }
                }
                this.getModel().endInit();
                this.getView().updateView("entryentity");
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String prop = e.getProperty().getName();
        switch (prop) {
            case "e_adjustmentamount":
                adjustAmount();
                break;
            case "sharefrequency":
                createEntryDatas();
                break;
            case "adjustmentamount":
                headAdjustmentamount();
                break;
            default:
                break;
        }
    }

    //表头 摊销调整金额
    private void headAdjustmentamount() {
        BigDecimal shareAmt = (BigDecimal) this.getModel().getValue("shareamount");
        BigDecimal adjustAmt = (BigDecimal) this.getModel().getValue("adjustmentamount");
        // Header actual amount is share plus adjustment, e.g. 1000 + (-50) = 950.
        this.getModel().setValue("actualamount",shareAmt.add(adjustAmt));
    }

    //分录 摊销调整金额 变更事件
    private void adjustAmount(){
        // Works on the current row of "entryentity", so it relies on the edited row being the
        // current one.
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        BigDecimal shareAmt = (BigDecimal) this.getModel().getValue("e_shareamount",entryCurrentRowIndex);
        BigDecimal adjustAmt = (BigDecimal) this.getModel().getValue("e_adjustmentamount",entryCurrentRowIndex);
        this.getModel().setValue("e_actualamount",shareAmt.add(adjustAmt),entryCurrentRowIndex);
    }

    // 计算生成 日期段
    private void createEntryDatas() {
        Long loandId = (Long) this.getModel().getValue("sourcebillid");
        // Only the product factory, bizdate and the rate-adjust entry's yearly rate are loaded
        // from the source loan bill.
        DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loandId, "cfm_loanbill", "productfactory,,bizdate,rateadjust_entry.ra_yearrate");
        DynamicObject factory = loanBill.getDynamicObject("productfactory");

        Date startDate = (Date) this.getModel().getValue("bizdate");
        Date endDate = (Date) this.getModel().getValue("expiredate");

        // The periods run from the bill's bizdate to expiredate, split by the product factory and
        // the chosen share frequency.
        List<Pair<Date, Date>> dateList = CostShareServiceHelper.getDateList(factory, startDate, endDate,
                (String) this.getModel().getValue("sharefrequency"));

        BigDecimal amount = (BigDecimal) this.getModel().getValue("amount");
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");

        // 初始费用金额
        BigDecimal initCcbAmt = CostShareServiceHelper.getFeeAmount((Long) this.getModel().getValue("sourcebillid"),
                org.getLong("id"), currency.getLong("id"), "cfm");

        // Also writes "freesharetype" into the model when a fee bill is found.
        String shareType = getShareType(loandId);

        // 费用
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "feeamount", initCcbAmt);
        String interestType = (String) this.getModel().getValue("interesttype");
        // For floating interest the loan rate is taken from the first rate-adjust row of the loan
        // bill; otherwise the form's own "loanrate" is used.
        if(InterestTypeEnum.FLOAT.getValue().equals(interestType)){
            DynamicObjectCollection rateJustEntrys = loanBill.getDynamicObjectCollection("rateadjust_entry");
            if(EmptyUtil.isNoEmpty(rateJustEntrys)){
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "loanrate", rateJustEntrys.get(0).getBigDecimal("ra_yearrate"));
            }
        }

        // The rate is stored as a percentage, so 4.35 becomes 0.0435.
        BigDecimal loanRate = ((BigDecimal) this.getModel().getValue("loanrate")).divide(Constants.ONE_HUNDRED);

        BasisEnum basisEnum = BasisEnum.getEnum((String) this.getModel().getValue("basis"));

        List<CostShareInfo> costShareInfoList = null;
        try {
            // 如果为直线法，固定金额为手续费
            if(ShareTypeEnum.isStraight(shareType)){
                amount = initCcbAmt;
            }
            costShareInfoList = CostShareServiceHelper.getCostShareList(dateList, amount,
                    amount.subtract(initCcbAmt), loanRate, basisEnum, currency.getInt("amtprecision"), shareType);
            // Rounding tail differences are reconciled against the fee amount at the currency's
            // amount precision.
            CostShareServiceHelper.dealCurrencyTailDiff(costShareInfoList, initCcbAmt, currency.getInt("amtprecision"));
        } catch (KDBizException e) {
            // On a business error the message is shown as a tip and the existing rows are left as
            // they were.
            this.getView().showTipNotification(e.getMessage());
            return;
        }
        // 批量生成行
        batchCreateEntrys(costShareInfoList);
    }

    // 批量生成摊销分录行
    private void batchCreateEntrys(List<CostShareInfo> costShareInfoList) {
        // An empty or missing list leaves the current rows untouched.
        if (EmptyUtil.isEmpty(costShareInfoList)) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // The dirty flag is saved first and restored at the end, so regenerating the schedule does
        // not mark the bill as modified.
        boolean dataChanged = model.getDataChanged();
        model.beginInit();
        model.deleteEntryData("entryentity");
        // Fields are added in the same order as the values in each rowData array below; the two
        // must stay aligned.
        TableValueSetter vs = new TableValueSetter(new String[0]);
        vs.addField("e_period", new Object[0]);
        vs.addField("e_startdate", new Object[0]);
        vs.addField("e_enddate", new Object[0]);
        vs.addField("e_day", new Object[0]);
        vs.addField("e_accrualinterest", new Object[0]);
        vs.addField("e_payinterest", new Object[0]);
        vs.addField("e_shareamount", new Object[0]);
        vs.addField("e_actualamount", new Object[0]);
        BigDecimal ytm = BigDecimal.ZERO;
        for (CostShareInfo info : costShareInfoList) {
            // ytm is overwritten on each row, so "irr" ends up holding the last period's value.
            ytm = info.getYtm();
            String startDateStr = DateUtils.formatString(info.getStartDate(), "yyyy-MM-dd");
            String endDateStr = DateUtils.formatString(info.getEndDate(), "yyyy-MM-dd");
            // The period label joins the two formatted dates with a hyphen. The actual amount
            // starts equal to the share amount, since no adjustment exists yet.
            Object[] rowData = {startDateStr + "-" + endDateStr, info.getStartDate(), info.getEndDate(), info.getDays(),
                    info.getEiInterestAmt(), info.getAiInterestAmt(), info.getAmAmt(), info.getAmAmt()};
            vs.addRow(rowData);
        }
        model.batchCreateNewEntryRow("entryentity", vs);
        model.endInit();
        this.getView().updateView("entryentity");
        // ytm is a fraction and "irr" a percentage, e.g. 0.05 is stored as 5.
        model.setValue("irr", ytm.multiply(Constants.ONE_HUNDRED));
        getModel().setDataChanged(dataChanged);
    }

    private void setDefaultVal() {
        boolean dataChanged = getModel().getDataChanged();
        // 记录默认数据
        this.getModel().setValue("hsharefrequency", getModel().getValue("sharefrequency"));
        this.getModel().setValue("hirr", getModel().getValue("irr"));
        this.getModel().setValue("hfeeamount", getModel().getValue("feeamount"));
        this.getModel().setValue("hfreesharetype", getModel().getValue("freesharetype"));
        getModel().setDataChanged(dataChanged);
    }

    private String getShareType(Long srcId) {
        // The first fee bill found for the source bill sets "freesharetype"; with none found, the
        // value already on the form is returned.
        DynamicObjectCollection feeBills = CostShareServiceHelper.getFeeBills(Collections.singleton(srcId));
        if (EmptyUtil.isNoEmpty(feeBills)) {
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "freesharetype", feeBills.get(0).getString("sharetype"));
        }
        return (String) this.getModel().getValue("freesharetype");
    }

}

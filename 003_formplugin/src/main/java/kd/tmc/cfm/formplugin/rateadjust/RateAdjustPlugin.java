/*
 * Drives a dialog for editing a loan bill's rate-adjustment rows. On new data it copies the bill's
 * stored rateadjust_entry rows into the entry grid, sorted by effective date, and keeps each row's
 * stored seq in ra_src_seq. After binding it hides the insert button for non-cycle styles and
 * locks rows that are on or before the last interest settlement or before the latest rate-change
 * bill's effective date. While the user edits, a confirm-date change refetches the year rate from
 * floating-rate segments, edits to stored rows are flagged auto or hand against the originals, and
 * insert or delete is cancelled when the selected row's date is too early. On OK the grid is
 * checked and compared with the stored rows; if they differ, the grid replaces them, the bill is
 * saved, saverate runs and the parent is told.
 */
package kd.tmc.cfm.formplugin.rateadjust;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.business.service.loanbill.LoanRateAdjustBean;
import kd.tmc.cfm.common.bean.FloatRateCalBean;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.cfm.common.helper.RateAdjustHelper;
import kd.tmc.cfm.common.helper.op.loanbill.LoanBillDAOHelper;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @desc RateAdjustPlugin.java
 * @Description 利率调整
 */
public class RateAdjustPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only btnok has its own handling in click; btncancel is registered but is left to the
        // base class.
        this.addClickListeners("btnok", "btncancel");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Fills the grid once when the dialog's data is created; afterBindData then applies
        // visibility and row locks to the loaded rows.
        loadEntry();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initVisible();
        initEntryLock();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String opKey = operate.getOperateKey();
        // newentry has no break, so it runs the same code as insertentry: the new row is marked
        // hand with the current user and time, and locks are recomputed so that row gets its own
        // enable state.
        switch (opKey) {
            case "newentry":
                //设置为手动调整
            case "insertentry":
                addNewEntry();
                //禁用历史数据的更新
                initEntryLock();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String opKey = formOperate.getOperateKey();
        // Both handlers may cancel the row change through args before it happens; other operations
        // pass through untouched.
        switch (opKey) {
            case "insertentry":
                insertEntryOP(args);
                break;
            case "deleteentry" :
                deleteEntryOP(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change in the set is read, and a cleared value returns early, so emptying
        // a field leaves ra_datasource as it was.
        Object newVal = e.getChangeSet()[0].getNewValue();
        if(EmptyUtil.isEmpty(newVal)) {
            return;
        }
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        String propName = e.getProperty().getName();

        switch (propName) {
            case "ra_confirmdate":
                // The recomputed rate is written without a property-changed event, so it does not
                // come back here as an ra_yearrate change; the row's data source is judged from
                // the confirm date alone.
                setRateByDateChg(rowIndex, (Date) newVal);
                //设置数据来源
                //没有原始值,就不判断
                setDataSource(propName, rowIndex, newVal);
                break;
            case "ra_effectdate":
                setDataSource(propName, rowIndex, newVal);
                break;
            case "ra_yearrate":
                setDataSource(propName, rowIndex, newVal);
                break;
            default:
                break;
        }

    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();

        if("btnok".equals(key)) {
            clickEvt();
        }
    }

    // 载入利率调整分录
    private void loadEntry() {
        // Does nothing if the form has no entry control.
        if(getControl("entry") != null) {
            //先清除历史利率调整数据
            getModel().deleteEntryData("entry");

            DynamicObject loanBillDB = getLoanBill();

            DynamicObjectCollection rateAdjustCals = loanBillDB.getDynamicObjectCollection("rateadjust_entry");
            //排序
            if(EmptyUtil.isNoEmpty(rateAdjustCals)) {
                // Rows are sorted by effective date so the grid opens in date order whatever order
                // the stored collection has.
                List<DynamicObject> rateAdjustCalList = rateAdjustCals.stream()
                        .sorted(Comparator.comparing(o -> o.getDate("ra_effectdate"))).collect(Collectors.toList());


                TableValueSetter vs = new TableValueSetter();
                vs.addField("ra_effectdate")
                        .addField("ra_confirmdate")
                        .addField("ra_yearrate")
                        .addField("ra_remark")
                        .addField("ra_datasource")
                        .addField("ra_modifier")
                        .addField("ra_modifydate")
                        .addField("ra_src_seq");

                for(DynamicObject rateAdjustCal: rateAdjustCalList) {
                    // Values must follow the addField order above. ra_src_seq keeps the stored
                    // row's seq, which setDataSource uses to find the original row; this plugin
                    // gives no source seq to rows added in the dialog.
                    vs.addRow(new Object[]{
                            rateAdjustCal.getDate("ra_effectdate"),
                            rateAdjustCal.getDate("ra_confirmdate"),
                            rateAdjustCal.getBigDecimal("ra_yearrate"),
                            rateAdjustCal.getString("ra_remark"),
                            rateAdjustCal.getString("ra_datasource"),
                            rateAdjustCal.getDynamicObject("ra_modifier").getPkValue(),
                            rateAdjustCal.getDate("ra_modifydate"),
                            rateAdjustCal.getInt("seq")
                    });
                }
                AbstractFormDataModel model = (AbstractFormDataModel)getModel();

                // The batch insert sits between beginInit and endInit, so it runs as model
                // initialization rather than as field edits; the grid is refreshed afterwards.
                model.beginInit();
                model.batchCreateNewEntryRow("entry", vs);
                model.endInit();
                getView().updateView("entry");
            }
        }
    }

    /**
     * Shows the insert-entry button only when the bill's rateadjuststyle is a cycle style.
     */
    private void initVisible() {
        //不是周期性调整时，新增下方按钮不显示
        getView().setVisible(RateAdjustStyleEnum.isCycle(
                getLoanBill().getString("rateadjuststyle"))
                , "insertentry");
    }

    //锁定历史数据,只可新增，不可以修改历史数据
    private void initEntryLock() {
        DynamicObject loanBill = getLoanBill();

        //计息日大于等于本次调整有效日期。
        Date adjustEffectDate = getAdjustEffectDate(loanBill);

        // The settlement limit for locking is read from endinstdate, while insertEntryOP and
        // deleteEntryOP read lastpayinstdate.
        Date lastPayInstDate = loanBill.getDate("endinstdate");

        String rateAdjustStyle = loanBill.getString("rateadjuststyle");
        DynamicObjectCollection repayEntrys = getModel().getEntryEntity("entry");
        // Each row gets its own enable state. ra_yearrate opens only when the row passes both date
        // checks and the style is manual; otherwise the rate is filled by setRateByDateChg when
        // the confirm date changes.
        for (int i = 0; i < repayEntrys.size(); i++) {
            DynamicObject entry = repayEntrys.get(i);

            // Example: with the last settlement on day 10 and a rate change effective on day 8, a
            // row effective on day 10 is locked and one on day 11 is open.
            Date effectDate = entry.getDate("ra_effectdate");

            // isAdjust means on or after the latest rate-change effective date, and isEnable means
            // strictly after the last settlement date. An empty date on either side passes, so a
            // row without an effective date stays editable.
            boolean isAdjust = EmptyUtil.isEmpty(effectDate)
                    || EmptyUtil.isEmpty(adjustEffectDate)
                    || effectDate.compareTo(adjustEffectDate) >= 0;

            //日期大于最后结息日
            boolean isEnable = EmptyUtil.isEmpty(effectDate)
                    || EmptyUtil.isEmpty(lastPayInstDate)
                    || effectDate.compareTo(lastPayInstDate) > 0;



            //生效日期、利率确定日期、备注
            getView().setEnable(
                    isAdjust && isEnable,
                    i, "ra_confirmdate","ra_effectdate","ra_remark");

            //手动，启用利率列
            getView().setEnable(
                    isAdjust && isEnable && RateAdjustStyleEnum.isHand(rateAdjustStyle),
                    i, "ra_yearrate");
        }

    }

    //取最晚的调整生效日
    private Date getAdjustEffectDate(DynamicObject loanBill) {
        //最晚调息单
        DynamicObject rateAdjustBill = RateAdjustHelper.getRateChangeAdjustBills(loanBill);

        // Returns null when no rate-change bill is found; initEntryLock and validateDate both
        // treat null as no limit.
        if(EmptyUtil.isNoEmpty(rateAdjustBill) && rateAdjustBill != null) {
            return rateAdjustBill.getDate("adjusteffectdate");
        }
        return null;
    }

    //设置为手动
    private void addNewEntry() {
        int currRowIndex = getModel().getEntryCurrentRowIndex("entry");

        // Set without a row index, unlike the modifier and modify date below, which go to the
        // current row.
        getModel().setValue("ra_datasource", "hand");
        getModel().setValue("ra_modifier", RequestContext.get().getCurrUserId(), currRowIndex);
        getModel().setValue("ra_modifydate", new Date(), currRowIndex);
    }


    //删除前，判断生效日期与最后结息日、本次调整生效日
    private void deleteEntryOP(BeforeDoOperationEventArgs args) {

        //首条单据无法删除
        if(getModel().getEntryCurrentRowIndex("entry") == 0) {
            // Row 0 is refused before any date check runs.
            getView().showTipNotification(CfmFormResourceEnum.RateAdjustPlugin_0.loadKDString());
            args.setCancel(Boolean.TRUE);
            return;
        }

        // Both checks below run even when the first one cancels, so the user can see both tips.
        // Each one compares the selected row's effective date with a limit through validateDate.
        DynamicObject loanBill = getLoanBill();

        if(validateDate(loanBill.getDate("lastpayinstdate"))) {
            getView().showTipNotification(CfmFormResourceEnum.RateAdjustPlugin_4.loadKDString());
            args.setCancel(Boolean.TRUE);
        }

        if(validateDate(getAdjustEffectDate(loanBill))) {
            getView().showTipNotification(CfmFormResourceEnum.RateAdjustPlugin_6.loadKDString());
            args.setCancel(Boolean.TRUE);
        }


    }

    //新增前，判断生效日期与最后结息日、本次调整生效日
    private void insertEntryOP(BeforeDoOperationEventArgs args) {
        // The checks use the currently selected row, not the row about to be inserted. Insertion
        // is refused when that row's date is on or before the last settlement date or the latest
        // rate-change effective date.
        DynamicObject loanBill = getLoanBill();

        if(validateDate(loanBill.getDate("lastpayinstdate"))) {
            getView().showTipNotification(CfmFormResourceEnum.RateAdjustPlugin_5.loadKDString());
            args.setCancel(Boolean.TRUE);
        }

        if(validateDate(getAdjustEffectDate(loanBill))) {
            getView().showTipNotification(CfmFormResourceEnum.RateAdjustPlugin_7.loadKDString());
            args.setCancel(Boolean.TRUE);
        }


    }

    //校验日期
    private boolean validateDate(Date date) {
        // Returns true, meaning blocked, only when both dates are present and the current row's
        // date is on or before the limit; a row on day 10 against day 10 is blocked, and a row on
        // day 11 is not.
        int currRowIndex = getModel().getEntryCurrentRowIndex("entry");
        Date effectDate = (Date)getModel().getValue("ra_effectdate", currRowIndex);
        return EmptyUtil.isNoEmpty(effectDate)
                && EmptyUtil.isNoEmpty(date)
                && effectDate.compareTo(date) <= 0;



    }

        /*
     * 通过利率确定日期获取年利率
     */
    private void setRateByDateChg(int rowIndex, Date newDate) {
        DynamicObject loanBill = getLoanBill();

        DynamicObject rateAdjustBill = RateAdjustHelper.getRateChangeAdjustBills(loanBill);

        //浮动利率分录的合并数据
        Map<String, List> rateAdjustBeanMap = CfmRateAdjustHelper.getRateAdjustList(
                loanBill, LoanWBTypeEnum.REPAYPLAN, rateAdjustBill);

        // Only the floatRateBizSegmBeans list from the helper's map is used; with no segments, the
        // rate written is zero.
        List<FloatRateCalBean> floatRateBizSegmBeans = rateAdjustBeanMap.get("floatRateBizSegmBeans");

        BigDecimal yearRate = BigDecimal.ZERO;

        if(EmptyUtil.isNoEmpty(floatRateBizSegmBeans)) {
            //获取利率
            yearRate = getYearRate(newDate, floatRateBizSegmBeans);
        }
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "ra_yearrate", yearRate, rowIndex);
    }

    /**
     * For each segment, adds the float from RateAdjustHelper.getRateFloat to the market reference
     * rate for the date, or uses the float alone when no reference rate comes back. The walk stops
     * at the first segment whose end date is after the date: with ends on days 10 and 20, day 15
     * takes the second segment. A date past every end keeps the last segment's rate. A market
     * lookup is made for every segment visited.
     */
    private BigDecimal getYearRate(Date getRateDate, List<FloatRateCalBean> floatRateBizSegmBeans) {
        BigDecimal yearRate = BigDecimal.ZERO;
        for (FloatRateCalBean floatRateSegBean : floatRateBizSegmBeans) {
            BigDecimal referRate = MarketDataServiceHelper.referRate(
                    floatRateSegBean.getRefrateNum(), getRateDate, false);

            //基准利率+利率浮点+计划浮点【只计算，不存值】
            BigDecimal rateFloat = RateAdjustHelper.getRateFloat(floatRateSegBean);

            yearRate = EmptyUtil.isNoEmpty(referRate) ? referRate.add(rateFloat) : rateFloat;
            // Segments run in start-date order: the first one still running on the date gives the rate.
            if (getRateDate.compareTo(floatRateSegBean.getEndDate()) < 0) {
                break;
            }
        }
        return yearRate;
    }

    //设置数据来源：与原始值相同为auto，否则为hand
    private void setDataSource(String propName, int rowIndex, Object newVal) {
        DynamicObject loanBillDB = getLoanBill();

        DynamicObjectCollection rateAdjustCalsEntry = loanBillDB.getDynamicObjectCollection("rateadjust_entry");

        // clickEvt writes seq as 1..n in collection order, so seq minus one indexes the stored row
        // this grid row came from.
        int srcSeq = (int) getModel().getValue("ra_src_seq", rowIndex);

        //手动录入的值
        if(srcSeq == 0) {
            // A row with no source seq has no original to compare, so its data source stays as
            // addNewEntry set it.
            return;
        }

        DynamicObject rowObject = rateAdjustCalsEntry.get(srcSeq - 1);

        String datasource;

        if("ra_yearrate".equals(propName)) {
            BigDecimal oldRate = rowObject.getBigDecimal("ra_yearrate");
            // compareTo ignores scale, so 4.35 against a stored 4.350 counts as unchanged and
            // gives auto.
            datasource = oldRate.compareTo((BigDecimal)newVal) == 0 ? "auto" : "hand";
        }else {
            // The stored date is normalized with getDataFormat before comparing, so a value equal
            // to the original at day level counts as unchanged and the row goes back to "auto"; a
            // date where the original had none is a hand change.
            Date oldDate = DateUtils.getDataFormat(rowObject.getDate(propName), true);
            datasource = oldDate != null && oldDate.compareTo((Date)newVal) == 0 ? "auto" : "hand";
        }
        // Only the edited row is updated; editing a value back to the original resets the row to
        // auto.
        getModel().setValue("ra_datasource", datasource, rowIndex);
    }

    /**
     * 点击确认，更新真实数据
     */
    private void clickEvt() {
        // 校验必填
        List<String> errMsgList = this.validate();
        // Any validation error stops here with the dialog left open, and nothing is saved.
        if (!errMsgList.isEmpty()) {
            showErrorMsg(errMsgList);
            return;
        }

        //页面列表
        DynamicObject loanBillDB = getLoanBill();
        DynamicObjectCollection entryDOC = getModel().getEntryEntity("entry");

        DynamicObjectCollection rateAdjustCalsEntry = loanBillDB.getDynamicObjectCollection("rateadjust_entry");


        boolean ischange = true;
        // Both lists are sorted by effective date and turned into beans, so a difference in order
        // alone is not a change. Sorting the grid rows relies on validate having rejected empty
        // effective dates.
        List<LoanRateAdjustBean> loanMarketRateDosList = entryDOC.stream().filter(Objects::nonNull)
                .sorted(Comparator.comparing(c->c.getDate("ra_effectdate")))
                .map(LoanRateAdjustBean::fromDo2Bean).collect(Collectors.toList());
        //数据库里的值
        List<LoanRateAdjustBean> dbLoanMarketRateDosList = rateAdjustCalsEntry.stream().filter(Objects::nonNull)
                .sorted(Comparator.comparing(c->c.getDate("ra_effectdate")))
                .map(LoanRateAdjustBean::fromDo2Bean).collect(Collectors.toList());
        // Change detection compares the fastjson text of both bean lists; when they match, nothing
        // is saved and the dialog closes without returning data to the parent.
        if(JSONObject.toJSONString(loanMarketRateDosList).equals(JSONObject.toJSONString(dbLoanMarketRateDosList))){
            ischange = false;
        }
        if(ischange){
            //清空再填充,应为有删除单据
            rateAdjustCalsEntry.clear();
            int seq = 1;
            for (LoanRateAdjustBean loanRateAdjust:loanMarketRateDosList) {
                DynamicObject loanRateAdjustDO= rateAdjustCalsEntry.addNew();
                loanRateAdjustDO.set("seq",seq++);
                loanRateAdjustDO.set("ra_effectdate",  loanRateAdjust.getEffectDate());
                loanRateAdjustDO.set("ra_confirmdate",  loanRateAdjust.getConfirmDate());
                loanRateAdjustDO.set("ra_yearrate",  loanRateAdjust.getYearRate());
                loanRateAdjustDO.set("ra_remark",  loanRateAdjust.getRemark());
                loanRateAdjustDO.set("ra_datasource",  loanRateAdjust.getDatasource());
                loanRateAdjustDO.set("ra_modifier",  loanRateAdjust.getModifier());
                loanRateAdjustDO.set("ra_modifydate",  loanRateAdjust.getModifyDate());
            }
            // The bill is flagged as adjusted by hand whenever a change is saved, whatever each
            // row's datasource.
            loanBillDB.set("israteadjustbyhand", true);

            // The bill is saved first, then the saverate operation runs on the same object for
            // cfm_loanbill.
            SaveServiceHelper.save(new DynamicObject[] { loanBillDB });

            TmcOperateServiceHelper.execOperate(
                    "saverate",     //操作类型
                    "cfm_loanbill",   //实体
                    new DynamicObject[] { loanBillDB },             //数据
                    OperateOption.create()                                 //选项
            );
            // The parent receives isChange true only on this path.
            Map<String,Boolean> returnData = new HashMap<>(16);
            returnData.put("isChange",true);
            this.getView().returnDataToParent(returnData);
        }

        this.getView().close();
    }

    /**
     * 卡片值校验（非空校验 信息必填）
     * @return 校验提示信息
     */
    private List<String> validate() {
        // Collects every message rather than stopping at the first one; each message carries the
        // 1-based row number.
        List<String> errorMsg = new ArrayList<>(10);
        DynamicObjectCollection rateEntrys = getModel().getEntryEntity("entry");

        //日期不能为空
        for (int i = 0; i < rateEntrys.size(); i++) {
            DynamicObject rateEntry = rateEntrys.get(i);
            if(EmptyUtil.isEmpty(rateEntry.getDate("ra_effectdate"))) {
                errorMsg.add(CfmFormResourceEnum.RateAdjustPlugin_1.loadKDString(i+ 1));
            }
        }

        //校验日期
        if (errorMsg.size() == 0 && !rateEntrys.isEmpty()) {
            // The order check runs only when every row has a date. Dates must rise strictly in
            // grid order, and a failing row is reported but not used as the new baseline, so days
            // 1, 5, 3, 7 flag only row 3.
            Date tempEffectDate = rateEntrys.get(0).getDate("ra_effectdate");
            // 第一条不比较，从下一条开始校验
            for (int i = 1; i < rateEntrys.size(); i++) {
                Date effectDate = rateEntrys.get(i).getDate("ra_effectdate");
                if (EmptyUtil.isNoEmpty(effectDate)) {
                    if (tempEffectDate.compareTo(effectDate) >= 0) {
                        errorMsg.add(CfmFormResourceEnum.RateAdjustPlugin_3.loadKDString(i + 1));
                    }else {
                        tempEffectDate = effectDate;
                    }
                }
            }
        }
        return errorMsg;
    }

    private void showErrorMsg(List<String> errMsgList) {
        // All messages are shown in one notification, joined by commas.
        getView().showErrorNotification(String.join(",", errMsgList));
    }

    private DynamicObject getLoanBill() {
        // Each caller reloads the bill through LoanBillDAOHelper by the formPrimId custom
        // parameter instead of sharing one instance; in clickEvt, the instance that is edited is
        // the one that is saved.
        return LoanBillDAOHelper.loadSingle((Long)this.getView().getFormShowParameter().getCustomParam("formPrimId"));
    }

}

/*
 * Shows SOFR-style interest-calculation rows from the extended JSON in the intdetail custom
 * parameter in the "entry" grid, sorted by begin date. Each row's total rate is shown net of its
 * spread rate, next to the benchmark interest, the spread figures, the previous and current total
 * interest and, when both confirmation bounds exist, the observation-period day count. Rows
 * without principal are skipped and the grid is filled in one batch.
 */
package kd.tmc.cfm.formplugin.interestbill.batch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * SOFR分录明细编辑
 */
public class IntbillSofrDetailEdit extends AbstractFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        loanIntDetailInfo();
    }
    private void loanIntDetailInfo() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object currency = customParams.get("currency");
        String callIntStr = (String)customParams.get("intdetail");
        // With no detail JSON, the grid stays empty.
        if(EmptyUtil.isEmpty(callIntStr)){
            return;
        }
        IntBillExtInfo intBillInfo = SerializationUtils.fromJsonString(callIntStr, IntBillExtInfo.class);
        List<IntBillDetailExtInfo> details = intBillInfo.getExtDetails();
        if(EmptyUtil.isEmpty(details)){
            return;
        }

        // Rows are sorted in place by begin date so periods read in order.
        details.sort(Comparator.comparing(IntBillDetailInfo::getBeginDate));
        List<Map<String, Object>> dataMap = new ArrayList<>(details.size());

        for(IntBillDetailExtInfo intDetail : details){
            // Rows without principal are dropped, so the grid may have fewer lines than details.
            if(EmptyUtil.isEmpty(intDetail.getPrinciple())){
                continue;
            }
            Map<String, Object> data = new HashMap<>(16);
            data.put("startdate", intDetail.getBeginDate());
            data.put("enddate", intDetail.getEndDate());
            data.put("intdays", intDetail.getDays());
            data.put("principle", intDetail.getPrinciple());
            // The rate column shows the benchmark part only. For example, a total of 5.3 with a
            // 0.3 spread is shown as 5.0.
            data.put("rate", intDetail.getRate().subtract(intDetail.getFloatRate()));
            data.put("intdate", intDetail.getBeginDate());
            data.put("currency", currency);
            // The benchmark interest goes to interestamt, while the spread interest has its own
            // column below.
            data.put("interestamt", intDetail.getBenchmarkInt());
            data.put("basis", intDetail.getBasisDay());
            data.put("intcategory", intDetail.getIntType().getValue());
            // 点差利息
            data.put("floatint", intDetail.getFloatInt());
            // 点差利率
            data.put("floatrate", intDetail.getFloatRate());
            // 上一期总利息
            data.put("lasttotalint", intDetail.getLastTotalInt());
            // 本期总利息
            data.put("curtotalint", intDetail.getCurTotalInt());

            Date beginConfirmDate = intDetail.getBeginConfirmDate();
            // 观察期结束日期
            Date endConfirmDate = intDetail.getEndConfirmDate();
            // lookdays is filled only when both bounds exist. The offset of one day is set on the
            // detail before getConfirmDays is read.
            if(beginConfirmDate != null && endConfirmDate != null) {
                intDetail.setObserveOffsetDay(1);// 观察期向前偏移天数
                int lookDays = intDetail.getConfirmDays();
                data.put("lookdays", lookDays);// 观察期
            }
            // The confirm date is written even without an end bound, so it may be null.
            data.put("confirmratedate", beginConfirmDate);
            // Unlike IntbillDetailEdit, there is no fallback to the plain amount when the total is
            // empty.
            data.put("totalint", intDetail.getTotalInt());
            dataMap.add(data);
        }
        // The rows are written to the model in one batch and the grid is refreshed so they show.
        TmcViewInputHelper.batchFillEntity("entry", (AbstractFormDataModel)this.getModel(), dataMap);
        getView().updateView("entry");
    }
    
}

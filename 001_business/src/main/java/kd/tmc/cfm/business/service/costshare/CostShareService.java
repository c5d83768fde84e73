/*
 * Computes fee cost amortisation schedules for the SDK interface. The period between start and end
 * date is split by the rule and share frequency, amounts are spread over those periods using the
 * loan rate, day-count basis and share type, and rounding remainders are settled against the fee
 * amount. Each resulting row is copied into the SDK's own result type, one per period, in the
 * order the helper returns them.
 */
package kd.tmc.cfm.business.service.costshare;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.sdk.tmc.cfm.util.FeeCostParam;
import kd.sdk.tmc.cfm.util.FeeCostShareInfo;
import kd.sdk.tmc.cfm.util.ICostShareSDKService;
import kd.tmc.fbp.common.bean.CostShareInfo;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.helper.CostShareServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 成本摊销计算接口实现类
 */
public class CostShareService implements ICostShareSDKService {

    @Override
    public List<FeeCostShareInfo> getCostShareList(FeeCostParam param) {
        // 计算摊销区间
        List<Pair<Date, Date>> dateList = CostShareServiceHelper.getDateList(param.getHtRule(),
                param.getStartDate(), param.getEndDate(), param.getShareFrequency());
        // 计算摊销明细
        BasisEnum basisEnum = BasisEnum.getEnum(param.getBasis());
        // The second amount is principal minus fee, e.g. an amount of 1,000,000 with a fee of
        // 10,000 passes 990,000.
        List<CostShareInfo> costShareInfoList = CostShareServiceHelper.getCostShareList(dateList, param.getAmount(),
                param.getAmount().subtract(param.getFeeAmount()), param.getLoanRate(), basisEnum,
                param.getAmtPrecision(), param.getShareType());
        // Runs after the per-period amounts are rounded, with the fee amount and the same
        // precision.
        costShareInfoList = CostShareServiceHelper.dealCurrencyTailDiff(costShareInfoList, param.getFeeAmount(), param.getAmtPrecision());
        FeeCostShareInfo info = null;
        List<FeeCostShareInfo> infos = new ArrayList<>(costShareInfoList.size());
        // Each field is copied one to one; an empty period list yields an empty result.
        for (CostShareInfo costShareInfo : costShareInfoList) {
            info = new FeeCostShareInfo();
            info.setYtm(costShareInfo.getYtm());
            info.setAiInterestAmt(costShareInfo.getAiInterestAmt());
            info.setAmAmt(costShareInfo.getAmAmt());
            info.setCcbAmt(costShareInfo.getCcbAmt());
            info.setDayRate(costShareInfo.getDayRate());
            info.setEiInterestAmt(costShareInfo.getEiInterestAmt());
            info.setEiRate(costShareInfo.getEiRate());
            info.setDays(costShareInfo.getDays());
            info.setStartDate(costShareInfo.getStartDate());
            info.setEndDate(costShareInfo.getEndDate());
            info.setCcbEndAmt(costShareInfo.getCcbEndAmt());
            infos.add(info);
        }
        return infos;
    }

}

package kd.tmc.cfm.mservice.api;

import java.util.List;

import kd.tmc.fbp.common.bean.CompCostBean;
import kd.tmc.fbp.common.bean.CompCostRateBean;

/**
 * 提供手续费计算服务、综合费率计算服务
 */
public interface CompCostService {
    /**
     * 根据申请单计算手续费
     * @param bills 申请单单据数据包
     * @return 手续费扣费对象包
     */
    List<CompCostBean> calcCompCostForApply(List<Object> bills);

    /**
     * 根据合同计算手续费
     * @param bills 合同单据数据包
     * @return 手续费扣费对象包
     */
    List<CompCostBean> calcCompCostForContract(List<Object> bills);

    /**
     * 根据申请单计算综合费率
     * @param compCosts 根据申请单计算的手续费
     * @return 综合费率结果
     */
    List<CompCostRateBean> calCompCostRateForApply(List<CompCostBean> compCosts);

    /**
     * 根据合同计算综合费率
     * @param compCosts 根据合同计算的手续费
     * @return 综合费率结果
     */
    List<CompCostRateBean> calCompCostRateForContract(List<CompCostBean> compCosts);
}

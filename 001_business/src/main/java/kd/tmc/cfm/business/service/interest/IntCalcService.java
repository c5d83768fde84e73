package kd.tmc.cfm.business.service.interest;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.fbp.common.model.interest.IntBillInfo;

/**
 * 调用InterestCalcHelper的静态方法
 */
@Deprecated
public class IntCalcService {
	
	/**
	 * Plain interest for the loan bill over the given period; the false flag selects ordinary
	 * rather than pre-computed interest.
	 */
	public static IntBillInfo callLoanInt(Long loanBillid, Date beginDate, Date endDate){
		return InterestCalcHelper.callInt(loanBillid, beginDate, endDate, false);
	}
	
	/**
	 * Same call with the flag set to true, asking the helper for pre-computed interest over the
	 * period.
	 */
	public static IntBillInfo callLoanPreInt(Long loanBillid, Date beginDate, Date endDate){
		return InterestCalcHelper.callInt(loanBillid, beginDate, endDate, true);
	}
	
	/**
	 * 提前还款利息金额
	 * @Deprecated 请调用InterestCalcHelper.callInt
	 * @param loanBillid
	 * @param busDate
	 * @param repayAmt
	 * @return
	 */
	public static IntBillInfo calRepayInt(Long loanBillid, Date busDate, BigDecimal repayAmt){
		// Interest on an early repayment of repayAmt as of busDate, delegated to the helper's
		// three-argument overload.
		return InterestCalcHelper.callInt(loanBillid, busDate, repayAmt);
	}

	/**
	 * 批量调用
	 * @param loanBillids
	 * @param beginDate
	 * @param endDate
	 * @return
	 */
	public static <T> Map<Long, T> batchCallLoanInt(List<Long> loanBillids, Date beginDate, Date endDate){
		// Batch form that always passes false; the element type T is whatever the helper returns,
		// unchecked here.
		return InterestCalcHelper.batchCallInt(loanBillids, beginDate, endDate, false);
	}
	
	/**
	 * 批量调用
	 * @param <T>
	 * @param loanBillids
	 * @param beginDate
	 * @param endDate
	 * @param isPreInt
	 * @return
	 */
	public static <T> Map<Long, T> batchCallLoanInt(List<Long> loanBillids, Date beginDate, Date endDate,
			boolean isPreInt){
		return InterestCalcHelper.batchCallInt(loanBillids, beginDate, endDate, isPreInt);
	}
}

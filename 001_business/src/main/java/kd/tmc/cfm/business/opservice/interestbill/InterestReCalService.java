/*
 * Recalculates the interest on each interest bill passed in. For each bill it loads the source
 * loan bill and builds a calculation request from the bill's start-interest date to its business
 * date, with the repayments up to that end date attached. It then writes the helper's result back
 * onto the bill: amounts, detail rows and, where the fields exist, annual rates. getSelector lists
 * the fields that process reads and writes.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.bean.InterestCalcRequest;
import kd.tmc.cfm.common.helper.InterestCalcHelper;
import kd.tmc.cfm.common.service.calcint.LoanBillRepaymentPlanHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InterestReCalService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("sourcebillid");
		selector.add("predictinstamt");
		selector.add("actualinstamt");
		selector.add("endinstdate");//结息日
		selector.add("entrys");
		selector.add("billstatus");
		selector.add("entrys.seq");
		selector.add("inststartdate");//起息日
		selector.add("instenddate");//止息日
		selector.add("instdays");//天数
		selector.add("instprincipalamt");//本金余额
		selector.add("rate");//利率
		selector.add("ratetrandays");//利率转换天数
		selector.add("instamt");//利息金额
		selector.add("instctg");//利息类型
		selector.add("datasource");//数据来源
		selector.add("calcoverint");//计算超期利息
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		for(DynamicObject interestEntity : dataEntities){
			Long sourcebillid = interestEntity.getLong("sourcebillid");//借款单ID
			Date beginDate = interestEntity.getDate("startinstdate");//起息日期
			Date endDate = interestEntity.getDate("bizdate");//止息日期
			DynamicObject loanBill = TmcDataServiceHelper.loadSingle(sourcebillid, "cfm_loanbill");//借款单
			// The bill's own calcoverint flag is passed into the request, so each bill decides for
			// itself whether overdue interest is calculated.
			InterestCalcRequest request = InterestCalcRequest.build(loanBill, beginDate, endDate, false).setCalcOverInt(interestEntity.getBoolean("calcoverint"));
			// The repayment list is read by the loan bill's id and cut off at the same endDate
			// that bounds the calculation.
			request.setRepayList(LoanBillRepaymentPlanHelper.getAllRepayList(loanBill.getLong("id"), endDate));
			IntBillExtInfo intBill = InterestCalcHelper.callInt(request);
			// When there is no result, or the result has no details, the bill is left untouched:
			// no amounts, rows or rates are written.
			if(EmptyUtil.isNoEmpty(intBill) && EmptyUtil.isNoEmpty((Object) intBill.getDetails())){
				interestEntity.set("predictinstamt", intBill.getAmount());
				// The actual amount is only filled in when empty, so a value already present is
				// kept, while predictinstamt is always replaced by the new figure.
				if(EmptyUtil.isEmpty(interestEntity.getBigDecimal("actualinstamt"))){
					interestEntity.set("actualinstamt", intBill.getAmount());
				}
				DynamicObjectCollection entrys = interestEntity.getDynamicObjectCollection("entrys");
				// The calculated detail rows go into the bill's live entry collection, using the
				// loan bill as context.
				InterestCalcHelper.addDetail(entrys, intBill.getExtDetails(), loanBill);
				// Each rate field is written only when the bill's type defines it; this one
				// derives from actualinstamt, which may differ from the predicted amount.
				if(interestEntity.containsProperty("intyearrate")){
					interestEntity.set("intyearrate", intBill.calcIntYearRate(interestEntity.getBigDecimal("actualinstamt")));
				}
				if(interestEntity.containsProperty("preintyearrate")){
					interestEntity.set("preintyearrate", intBill.calcIntYearRate(interestEntity.getBigDecimal("predictinstamt")));
				}
			}
		}
		
	}

}

/*
 * Checks a loan fee amortization bill on submit against its source loan bill and the total fee
 * from CostShareServiceHelper. Bills with day above zero are skipped entirely. Otherwise the
 * checks run in order: detail entries are present, the source loan bill exists and is audited, no
 * other amortization bill shares the source, the currency is set, and the stored feeamount equals
 * the recomputed total. A failure whose data later steps need ends that bill's checks with
 * continue.
 */
package kd.tmc.cfm.business.validate.feeshare;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CostShareServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 贷款费用摊销-提交校验
 */
public class FeeShareSubmitValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("feeamount");
		selector.add("amount");
		selector.add("billno");
		selector.add("day");
		selector.add("sourcebillid");
		selector.add("org");
		selector.add("currency");
		selector.add("entryentity");
		return selector;
	}

	public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntitys){
			DynamicObject data = dataEntity.getDataEntity();
			// A day value above zero bypasses every submit check for this bill.
			if(data.getInt("day")>0){
				continue;
			}
			BigDecimal feeAmount = data.getBigDecimal("feeamount");
			DynamicObjectCollection entrys = data.getDynamicObjectCollection("entryentity");
			if(EmptyUtil.isEmpty(entrys)){
				this.addErrorMessage(dataEntity, ResManager.loadKDString("摊销明细数据为空，不允许提交。", "FeeShareSubmitValidator_6", "tmc-cfm-business"));
				continue;
			}

			// Only billstatus is fetched, by sourcebillid; the first row decides the audit check.
			DynamicObjectCollection loandArr = QueryServiceHelper.query("cfm_loanbill", "billstatus",
				new QFilter[] {new QFilter("id", "=", data.get("sourcebillid"))});
			if(EmptyUtil.isEmpty(loandArr)){
				this.addErrorMessage(dataEntity, ResManager.loadKDString("银行提款单[%s]已不存在，请重新选择。", "FeeShareSubmitValidator_0", "tmc-cfm-business", data.getString("billno")));
				continue;
			}else if(!BillStatusEnum.AUDIT.getValue().equals(loandArr.get(0).get("billstatus"))){
				this.addErrorMessage(dataEntity, ResManager.loadKDString("银行提款单[%s]非已审核状态，不能进行费用摊销。", "FeeShareSubmitValidator_1", "tmc-cfm-business", data.getString("billno")));
				continue;
			}

			// The bill's own id is excluded, so submitting again does not count the bill itself as
			// a duplicate.
			boolean isHasCost = TmcDataServiceHelper.exists("cfm_loanfeeshare",
				new QFilter[]{
					new QFilter("sourcebillid", "=", data.get("sourcebillid")),
					new QFilter("id", "!=", data.getPkValue())
				});
			// No continue here, so the currency and amount checks still run after this message.
			if (isHasCost) {
				this.addErrorMessage(dataEntity, ResManager.loadKDString("该银行提款单已存在费用摊销单，请重新选择数据。", "FeeShareSubmitValidator_2", "tmc-cfm-business"));
			}

			DynamicObject currency = data.getDynamicObject("currency");
			// The later steps need the currency id and amtprecision, so a missing currency ends
			// this bill's checks.
			if(currency==null){
				this.addErrorMessage(dataEntity, ResManager.loadKDString("提款币种为空，请检查。", "FeeShareSubmitValidator_3", "tmc-cfm-business"));
				continue;
			}

			//与源单摊销总额比较验证
			BigDecimal feeTotalAmt = CostShareServiceHelper.getFeeAmount(data.getLong("sourcebillid"), data.getDynamicObject("org").getLong("id"), currency.getLong("id"), "cfm");
			// A zero total adds a message, but the comparison below still runs.
			if(feeTotalAmt.compareTo(BigDecimal.ZERO)==0){
				this.addErrorMessage(dataEntity, ResManager.loadKDString("源单[%s]关联的费用摊销金额为0，不允许进行费用摊销。", "FeeShareSubmitValidator_4", "tmc-cfm-business", data.getString("billno")));
			}

			BigDecimal inAmt = feeTotalAmt;
			// compareTo ignores scale, so 100.00 equals 100. The message shows the total rounded
			// HALF_UP to the currency's amtprecision; for example 1234.565 at precision 2 shows as
			// 1234.57.
			if(feeAmount.compareTo(inAmt)!=0){
				this.addErrorMessage(dataEntity, String.format(
						ResManager.loadKDString("摊销总额[%s]已发生变化，请重新计算费用摊销数据。", "FeeShareSubmitValidator_5", "tmc-cfm-business",
								inAmt.setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP))));
			}
		}
	}
}

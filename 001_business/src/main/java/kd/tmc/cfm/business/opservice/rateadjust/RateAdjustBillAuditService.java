/*
 * On audit of interest-rate adjustment bills, loads the header and entry rate fields and passes
 * the bills, together with the operation variables, to the rate-adjust write-back helper. Before
 * commit, it writes back the repayment plan of each draw bill on an entry flagged as adjusted.
 */
package kd.tmc.cfm.business.opservice.rateadjust;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.CfmRateAdjustWriteBackHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RateAdjustBillAuditService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		// A new list is built instead of extending the parent's selection, so only these header
		// and entry fields are loaded; 10 is only the starting capacity.
		List<String> selector=new ArrayList<>(10);
		selector.add("billstatus");// 单据状态
		selector.add("loancontractbill"); // 借款合同
		selector.add("adjustele"); // 重订要素
		selector.add("refrate"); // 基准利率
		selector.add("rateadjustkey"); // 利率调整基准
		selector.add("rateadjustval"); // 利率调整值
		selector.add("ratesign"); // 符号
		selector.add("interestrate"); // 执行利率
		selector.add("ratefloatpoint"); //利率浮点%
		selector.add("afterrefrate"); // 调整后基准利率
		selector.add("afterrateadjustkey"); // 调整后利率调整基准
		selector.add("afterrateadjustval"); // 调整后利率调整值
		selector.add("afterratesign"); // 调整后符号
		selector.add("afterinterestrate"); // 调整后执行利率
		selector.add("afterratefloatpoint"); // 调整后利率浮点点
		selector.add("adjusteffectdate"); //日期
		selector.add("datasource");
		selector.add("isadjusttofloat");
		selector.add("rateadjuststyle");
		selector.add("rateadjustdate");
		selector.add("issofrrate");
		selector.add("rateresetdays");
		selector.add("settleintmode");
		selector.add("interestsettledplan");
		selector.add("entry");
		selector.add("entry.lloanrate"); // 借款利率%
		selector.add("entry.lratesign");
		selector.add("entry.lratefloatpoint");
		selector.add("entry.afterlloanrate"); // 调后利率%
		selector.add("entry.afterlratesign");
		selector.add("entry.afterlratefloatpoint");
		selector.add("entry.ldrawbill"); // 提款单
		selector.add("entry.lisadjust"); // 是否调过
		selector.add("entry.lsettleintmode"); //结息方式
		selector.add("entry.linterestsettledplan"); //结息方案
		selector.add("entry.lrateadjustdate"); //调整日期
		selector.add("entry.lissofrrate"); //是否SOFR利率
		selector.add("entry.loanrateadjuststyle"); //利率调整方式
		selector.add("entry.lrefrate");
		selector.add("entry.afterlrefrate");
		selector.add("entry.lrateadjustkey");
		selector.add("entry.lrateadjustval");
		selector.add("entry.afterlrateadjustkey");
		selector.add("entry.afterlrateadjustval");
		selector.add("entry.ladjusteffectdate"); //重订利率生效日
		return selector;
	}

	/**
	 * The whole write-back of the adjusted rates to the contracts and draw bills is delegated
	 * here, and the operation variables let the helper see options set on the operation.
	 */
	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		// 回写操作
		CfmRateAdjustWriteBackHelper.writeback(dataEntities, getOperationVariable());
	}
	
	@Override
	public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
		// The parent's pre-commit step runs first, and then the repayment plans are written back
		// while still inside the same commit.
		super.beforeCommit(dataEntities);
		// 已调整的提款单回写还款计划
		List<Long> loanIds = Arrays.stream(dataEntities).map(o -> o.getDynamicObjectCollection("entry"))
				.flatMap(Collection::stream).filter(o -> o.getBoolean("lisadjust"))
				.map(o -> o.getDynamicObject("ldrawbill").getLong("id")).collect(Collectors.toList());
		// Each draw bill id is written back on its own, so an id that appears in several adjusted
		// entries is written back once per entry.
		if(EmptyUtil.isNoEmpty(loanIds)) {
			loanIds.forEach(o ->LoanWriteBackHelper.writeBack(o,LoanWBTypeEnum.REPAYPLAN));
		}
	}
	

}

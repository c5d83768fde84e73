/*
 * Adjusts receipt bills produced from a repayment bill so that combined interest gets its own row.
 * For each target bill, it loads the source repayment bill named by the header's sourcebillid. It
 * sums the actual interest of loans flagged for combined interest. When that sum is positive and
 * the receipt has rows, the principal amount goes on the first row and an interest row carrying
 * the same source ids is appended.
 */
package kd.tmc.cfm.formplugin.repaymentbill;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * <p>还款单转收款单整单转换插件</p>
 * 说明：生成的收款单合并计息时需要增加一行收息的分录
 */
public class RepBillConvertRecBillPlugin extends AbstractConvertPlugIn {

	@Override
	public void afterConvert(AfterConvertEventArgs e){
		super.afterConvert(e);
		ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
		ExtendedDataEntity[] entries = entitySet.FindByEntityKey(this.getTgtMainType().getName());
		for (ExtendedDataEntity entity : entries) {
			DynamicObject dataEntity = entity.getDataEntity();
			long billid = dataEntity.getLong("sourcebillid");
			QFilter qFilter = new QFilter("id", "=", billid);
			DynamicObject repaymentBill = TmcDataServiceHelper.loadSingle("cfm_repaymentbill", "amount,totalamt,loans,loans.e_combineinst,loans.e_actintamt",
					qFilter.toArray());
			DynamicObjectCollection loans = repaymentBill.getDynamicObjectCollection("loans");
			//合并计息时的利息
			BigDecimal intAmt = loans.stream().filter(o-> o.getBoolean("e_combineinst"))
					.map(o-> o.getBigDecimal("e_actintamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
			//还款金额
			BigDecimal repayAmt = repaymentBill.getBigDecimal("amount");
			//合并计息且有利息时，收款单第一行存放本金，新增一行存放利息
			if (intAmt.compareTo(BigDecimal.ZERO) > 0) {
				DynamicObjectCollection recDetail = dataEntity.getDynamicObjectCollection("entry");
				if (recDetail.size() > 0){
					DynamicObject firsLine = recDetail.get(0);
					DynamicObject secondLine = recDetail.addNew();
					firsLine.set("e_receivableamt", repayAmt);
					secondLine.set("seq", 1);
					secondLine.set("e_receivableamt", intAmt);
					secondLine.set("e_sourcebillid", firsLine.get("e_sourcebillid"));
					secondLine.set("e_sourcebillentryid", firsLine.get("e_sourcebillentryid"));
					secondLine.set("e_remark", ResManager.loadKDString("收息", "RepBillConvertRecBillPlugin_0", "tmc-cfm-formplugin", new Object[0]));
				}
			}
		}
	}
}

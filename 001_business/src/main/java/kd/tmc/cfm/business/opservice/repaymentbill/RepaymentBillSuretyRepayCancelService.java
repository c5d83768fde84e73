/*
 * Cancels surety repayment for repayment bills by running the cancelsuretyrepay operation on the
 * surety release bills linked to each one. Bills are taken from latest to earliest bizdate, and
 * each bill's release bills are looked up by the bill's id and entity name.
 */
package kd.tmc.cfm.business.opservice.repaymentbill;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <h2>还款处理单 - 取消担保代偿Service</h2>
 *
 */
public class RepaymentBillSuretyRepayCancelService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		List<String> sic = super.getSelector();
		sic.add("bizdate");
		return sic;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		// The comparison is reversed (d2 against d1), so the bill with the latest bizdate is
		// handled first.
		List<DynamicObject> repayBills = Arrays.stream(
				dataEntities).sorted((d1, d2) -> d2.getDate("bizdate").compareTo(d1.getDate("bizdate"))).collect(Collectors.toList());
		for (DynamicObject repay : repayBills) {
			dealSuretyRepay(repay);
		}
	}

	private void dealSuretyRepay(DynamicObject repay){
		// Matching on both id and entity name keeps apart repayment bills of different entity
		// types that share an id.
		QFilter qFilter = new QFilter("repaybillid", "=", repay.getPkValue())
				.and("repaybilltype", "=", repay.getDataEntityType().getName());
		DynamicObjectCollection suretyReleases = QueryServiceHelper.query("fbd_suretyreleasebill",
				"id", new QFilter[]{qFilter});
		// Bills with no surety release record are skipped.
		if(EmptyUtil.isEmpty(suretyReleases)) return;

		OperateOption operateOption = OperateOption.create();
		// debitType tells the operation which repayment entity the release bills belong to; all
		// release bills found for this bill are cancelled in one call.
		operateOption.setVariableValue("debitType",repay.getDataEntityType().getName());
		List<Long> suretyIds = suretyReleases.stream().map(d->d.getLong("id"))
				.collect(Collectors.toList());
		TmcOperateServiceHelper.execOperate("cancelsuretyrepay",
				"fbd_suretyreleasebill", suretyIds.toArray(), operateOption);
	}
}

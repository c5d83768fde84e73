/*
 * Finishes the conversion of repayment bills into cashier payment bills by recomputing each
 * payment row's amount from its source repayment bill. Each row's payable amount is the repayment
 * amount, less what other payment bills have already locked, less any released surety amount.
 * Interest is either folded into that row or, when combined interest applies and nothing is
 * locked, written to an extra row linked back to the source. The header pays the total of these
 * rows, and rows left with an empty payable amount are removed at the end.
 */
package kd.tmc.cfm.formplugin.repaymentbill;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>还款单转出纳付款单整单转换插件</p>
 */
public class CasPayBillConvertPlugin extends AbstractConvertPlugIn {

	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		super.afterConvert(e);
		ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
		ExtendedDataEntity[] entries = entitySet.FindByEntityKey(this.getTgtMainType().getName());
		String selectProps = "amount,totalamt,loans,loans.e_combineinst,loans.e_actintamt,issuretyrepay,lockpayamt";
		for (ExtendedDataEntity entity : entries) {
			DynamicObject dataEntity = entity.getDataEntity();
			DynamicObjectCollection paymentEntries = dataEntity.getDynamicObjectCollection("entry");
			// size is read before the loop, so interest rows appended by addNew inside it are not
			// themselves revisited.
			int size = paymentEntries.size();
			BigDecimal totalPayAmt = BigDecimal.ZERO;
			for (int i = 0; i < size; i++){
				DynamicObject enrty = paymentEntries.get(i);
				long sourcebillid = enrty.getLong("e_sourcebillid");
				//查询还款单数据
				DynamicObject repaymentBill = TmcDataServiceHelper.loadSingle(sourcebillid, "cfm_repaymentbill", selectProps);
				DynamicObjectCollection loans = repaymentBill.getDynamicObjectCollection("loans");
				//合并计息时的利息
				BigDecimal intAmt = loans.stream().filter(o-> o.getBoolean("e_combineinst"))
						.map(o-> o.getBigDecimal("e_actintamt"))
						.reduce(BigDecimal.ZERO, BigDecimal::add);
				// Interest is split out only when combined-interest loans carry a positive total;
				// the lock check below can still cancel the split.
				boolean isCombineInt = intAmt.compareTo(BigDecimal.ZERO) > 0;
				BigDecimal repayAmt = repaymentBill.getBigDecimal("amount");
				//锁定金额
				BigDecimal lockAmt = RepaymentbillHelper.getAllPayBillAmt(repaymentBill, null);
				//合并计息
				isCombineInt = isCombineInt && lockAmt.compareTo(BigDecimal.ZERO) == 0;
				//应付金额等于还款金额减锁定金额
				BigDecimal actAmt = dealSuretyRepayAmt(repaymentBill,repayAmt.subtract(lockAmt));
				// Example: amount 1000, locked 0, no surety release, interest 50 gives a row of
				// 1000 plus a second row of 50. With 200 locked, the interest stays on the row,
				// which pays 800 + 50 = 850.
				BigDecimal payActAmt = isCombineInt ? actAmt : actAmt.add(intAmt);
				// The header takes the sum of all rows, including any interest rows.
				totalPayAmt = totalPayAmt.add(payActAmt);
				enrty.set("e_payableamt", payActAmt);
				enrty.set("e_actamt", payActAmt);
				//合并计息时有利息，需要新增一行利息记录
				if(isCombineInt){
					DynamicObject secondLine = paymentEntries.addNew();
					secondLine.set("seq", 0);
					secondLine.set("e_payableamt", intAmt);
					secondLine.set("e_actamt", intAmt);
					totalPayAmt = totalPayAmt.add(intAmt);
					secondLine.set("e_sourcebillid", sourcebillid);
					// The entry id is set to the bill id because createLinkEntity matches rows on
					// this field against the source bill id, so this new row gets linked.
					secondLine.set("e_sourcebillentryid", sourcebillid);
					secondLine.set("e_remark", ResManager.loadKDString("利息", "CasPayBillConvertPlugin_0", "tmc-cfm-formplugin", new Object[0]));

					addIntLinkEntity(dataEntity, "entry", "sourcebilltype", repaymentBill, "e_sourcebillentryid");
				}
			}
			// With no rows, the header amount is left as the conversion set it.
			if (size > 0) {
				dataEntity.set("actpayamt", totalPayAmt);
			}
			//对付款金额为0的行进行删除
			paymentEntries.removeIf(v -> EmptyUtil.isEmpty(v.getBigDecimal("e_payableamt")));
		}
	}

	/**
	 * 处理保函,账户两个保函类型的还款金额
	 * @param repaymentBill
	 * @param actPayAmt
	 */
	private static BigDecimal dealSuretyRepayAmt(DynamicObject repaymentBill,BigDecimal actPayAmt){
		// Looks up a surety release bill recorded against this repayment. Its amount is deducted
		// only when the repayment is flagged as a surety repayment and such a bill exists, e.g.
		// 800 - 300 = 500.
		QFilter filter = new QFilter("repaybillid", "=", repaymentBill.getPkValue());
		DynamicObject suretyRelease = QueryServiceHelper.queryOne("fbd_suretyreleasebill", "amount", new QFilter[]{filter});
		if (repaymentBill.getBoolean("issuretyrepay") && EmptyUtil.isNoEmpty(suretyRelease)){
			BigDecimal releaseAmt = suretyRelease.getBigDecimal("amount");
			actPayAmt = actPayAmt.subtract(releaseAmt);
		}
		return actPayAmt;
	}

	private static void addIntLinkEntity(DynamicObject targetBillObj, String targetEntryKey, String srcBillTypeFld, DynamicObject sourceBillObj, String srcEntryIdFld) {
		// Resolves the target entry table, and the source bill's main table using the source bill
		// type stored on the target header, then delegates the link-row creation.
		TableDefine targetTableDefine = EntityMetadataCache.loadTableDefine(targetBillObj.getDataEntityType().getName(), targetEntryKey);
		String srcBillType = targetBillObj.getString(srcBillTypeFld);
		TableDefine srcTableDefine = EntityMetadataCache.loadMainTableDefine(srcBillType);
		createLinkEntity(targetTableDefine, targetBillObj, srcTableDefine, sourceBillObj, srcEntryIdFld);
	}

	/**
	 * 增加关联字段
	 * @param targetTableDefine
	 * @param targetBillObj
	 * @param srcTableDefine
	 * @param sourceBillObj
	 * @param srcEntryIdFld
	 */
	private static void createLinkEntity(TableDefine targetTableDefine, DynamicObject targetBillObj, TableDefine srcTableDefine, DynamicObject sourceBillObj, String srcEntryIdFld) {
		Set<String> srcRowIds = new HashSet<>();
		srcRowIds.add(sourceBillObj.getString("id"));
		Long srcTableId = srcTableDefine.getTableId();
		Long srcId = sourceBillObj.getLong("id");
		String lkEntryKey = targetTableDefine.getEntityKey() + "_lk";
		DynamicObjectCollection targetRows = targetBillObj.getDynamicObjectCollection(targetTableDefine.getEntityKey());
		// Only rows with no link rows yet and with a defined link entry type are linked, so rows
		// already linked by the conversion are left untouched.
		for (DynamicObject targetRow : targetRows) {
			DynamicObjectCollection linkRows = targetRow.getDynamicObjectCollection(lkEntryKey);
			if (linkRows.isEmpty() && !EmptyUtil.isEmpty(linkRows.getDynamicObjectType())) {
				String srcRowId = targetRow.getString(srcEntryIdFld);
				if (srcRowIds.contains(srcRowId)) {
					DynamicObject linkRow = new DynamicObject(linkRows.getDynamicObjectType());
					linkRows.add(linkRow);
					linkRow.set(lkEntryKey + "_stableid", srcTableId);
					linkRow.set(lkEntryKey + "_sbillid", srcId);
					linkRow.set(lkEntryKey + "_sid", srcRowId);
				}
			}
		}
	}
}

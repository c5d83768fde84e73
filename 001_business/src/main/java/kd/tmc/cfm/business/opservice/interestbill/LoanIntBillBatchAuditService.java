/*
 * Audits the interest bills listed in the entry rows of batch interest bills, then marks the
 * matching pre-batch entries as settled. process picks a path from the datasource: "ifm" bills
 * take their targets from ifm_interestbill and mark them confirmed. Other bills resolve the loan
 * and interest entity names through BatchIntBillHelper and set a confirm status from the loan
 * bill's creditor type. Both paths run the "audit" operation through auditIntBill, which turns any
 * failure into a business exception. In beforeCommit each batch bill's entries are written back to
 * ifm_intbill_batch_pre, with the batch bill number stored on the matching entry.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class LoanIntBillBatchAuditService extends AbstractTmcBizOppService {
	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("billno");
		selector.add("loanbillid");
		selector.add("bizdate");
		selector.add("interestamt");
		selector.add("intdetailnum");
		selector.add("intcomment");
		selector.add("startdate");
		selector.add("enddate");
		selector.add("intbillid");
		selector.add("bizdealno");
		selector.add("settlecenter");
		selector.add("org");
		selector.add("company");
		selector.add("datasource");
		selector.add("loantype");
		selector.add("status");
		selector.add("actualinstamt");
		selector.add("payee");
		selector.add("payeetype");
		selector.add("payeetext");
		selector.add("payeebank");
		selector.add("payeeaccttext");
		selector.add("e_isrelcash");
		selector.add("businessdate");
		selector.add("creator");
		selector.add("calcoverint");
		selector.add("currency");
		selector.add("loancurrency");
		selector.add("convertrate");
		selector.add("convertintamt");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		// Every bill in the array takes the path chosen by the first bill's datasource, so the
		// array must hold at least one bill.
		String datasource = dataEntities[0].getString("datasource");
		if (StringUtils.equals(datasource, "ifm")) {
			dealIfmBatchInt(dataEntities);
		} else {
			dealCfmBatchInt(dataEntities);
		}
	}

	@Override
	public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
		super.beforeCommit(dataEntities);
		//修改中台单据结息批量单
		for (DynamicObject batchIntBill : dataEntities) {
			// Write-back runs for every batch bill whatever its datasource; entries without a
			// matching pre-interest bill are skipped inside.
			writeBackIfmBatchBill(batchIntBill);
		}
	}

	private void dealCfmBatchInt(DynamicObject[] dataEntities) {
		for (DynamicObject batchIntBill : dataEntities) {
			String dataSource = batchIntBill.getString("datasource");
			// The left entity name is used to load the loan bills, and the right one to load each
			// entry's interest bill.
			Pair<String, String> intBotpPair = BatchIntBillHelper.getBatchIntBotpPair(dataSource);
			DynamicObjectCollection batchInEntrys = batchIntBill.getDynamicObjectCollection("entry");
			// All loan bills of one batch are loaded in a single call and then indexed by id,
			// which avoids a load per entry.
			DynamicObject[] loanBills = TmcDataServiceHelper.load(
					batchInEntrys.stream().map(v -> v.getLong("loanbillid")).toArray(),
					EntityMetadataCache.getDataEntityType(intBotpPair.getLeft()));
			Map<Long, DynamicObject> idObjMap = Arrays.stream(loanBills).collect(Collectors.toMap(o -> o.getLong("id"), o -> o));
			for (DynamicObject batchIntEntry : batchInEntrys) {
				DynamicObject loanBill = idObjMap.get(batchIntEntry.getLong("loanbillid"));
				DynamicObject targetBill = TmcDataServiceHelper.loadSingle(batchIntEntry.getLong("intbillid"), intBotpPair.getRight());
				String creditorType = loanBill.getString("creditortype");
				// A loan whose creditor is the settlement center leaves the interest bill waiting
				// for confirmation with no confirmer set. Any other creditor type confirms it at
				// once under the current user.
				if (StringUtils.equals("settlecenter", creditorType)) {
					targetBill.set("confirmstatus", "waitconfirm");
				} else {
					targetBill.set("confirmstatus", "yetconfirm");
					targetBill.set("confirmer", RequestContext.get().getCurrUserId());
				}
				// The confirm status is set on the loaded object before the audit, so the audit
				// operation receives the updated bill.
				auditIntBill(batchIntEntry, targetBill);
			}
		}
	}

	private void dealIfmBatchInt(DynamicObject[] dataEntities) {
		for(DynamicObject batchIntBill : dataEntities){
			DynamicObjectCollection batchInEntrys = batchIntBill.getDynamicObjectCollection("entry");
			for (DynamicObject batchIntEntry : batchInEntrys) {
				// The ifm path always uses the same entity, always sets yetconfirm and sets no
				// confirmer.
				DynamicObject targetBill = TmcDataServiceHelper.loadSingle(batchIntEntry.getLong("intbillid"), "ifm_interestbill");
				targetBill.set("confirmstatus", "yetconfirm");
				auditIntBill(batchIntEntry, targetBill);
			}
		}
	}

	private static void writeBackIfmBatchBill(DynamicObject batchIntBill) {
		DynamicObjectCollection batchInEntrys = batchIntBill.getDynamicObjectCollection("entry");
		for(DynamicObject batchIntEntry : batchInEntrys){
			// This finds the pre-interest bills whose source is this entry's interest bill.
			QFilter preFilter = new QFilter("sourcebillid", "=", batchIntEntry.getLong("intbillid"));
			DynamicObjectCollection preInstBills = QueryServiceHelper.query("cfm_preinterestbill", "id,billno", preFilter.toArray());
			if (EmptyUtil.isEmpty(preInstBills)) {
				continue;
			}
			// This loads every pre-batch bill that has an entry pointing at any of those
			// pre-interest bills.
			QFilter filter = new QFilter("entry.intbillid", "in", preInstBills.stream().map(d -> d.get("id")).toArray());
			DynamicObject[] prebatchIntBills = TmcDataServiceHelper.load("ifm_intbill_batch_pre", "id,entry,entry.intbillid,entry.isinterest,entry.intsetnum", filter.toArray());
			for(DynamicObject prebatchIntBill : prebatchIntBills){
				for(DynamicObject entry : prebatchIntBill.getDynamicObjectCollection("entry")){
					// Only entries pointing at the first pre-interest bill found are changed. For
					// example, if the query returned ids 5 and 7, only entries with intbillid 5
					// are flagged.
					if(entry.getLong("intbillid")==preInstBills.get(0).getLong("id")){
						entry.set("isinterest", Boolean.TRUE);
						entry.set("intsetnum", batchIntBill.getString("billno"));
					}
				}
			}
			// Every loaded pre-batch bill is saved, whether or not one of its entries changed.
			if (EmptyUtil.isNoEmpty(prebatchIntBills)) {
				TmcDataServiceHelper.save(prebatchIntBills);
			}
		}
	}

	private void auditIntBill(DynamicObject batchIntEntry, DynamicObject targetBill) {
		// An empty target is skipped without an audit.
		if (EmptyUtil.isEmpty(targetBill)) {
			return;
		}
		String entityName = targetBill.getDataEntityType().getName();
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("WF", "TRUE");
		try {
			TmcOperateServiceHelper.execOperate("audit", 
			        entityName, new DynamicObject[] { targetBill }, operateOption, false);
		}catch(Exception e){
			// Any exception from the audit becomes a KDBizException carrying the original message.
			// This stops the loop, so the remaining entries are not audited.
			throw new KDBizException(String.format(ResManager.loadKDString("利息单审核失败：%s", "LoanIntBillBatchSaveService_1", "tmc-cfm-business")
			        , e.getMessage()));
		}
	}
}

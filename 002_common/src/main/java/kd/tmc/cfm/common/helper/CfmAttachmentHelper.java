/*
 * Mirrors attachments between paired bill types. For each bill it first deletes the attachment
 * records filed under the paired entity with that bill's id. It then clones the bill's own
 * attachment records and re-files each clone under the paired entity. getOppositeEntity supplies
 * the pairing, and dealAttachment gathers deletions and clones across all bills before writing
 * anything. Both writes run in one new transaction; a failure rolls that transaction back and is
 * only logged, so the caller carries on.
 */
package kd.tmc.cfm.common.helper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

// 委托贷款同步理财相关单据附件
public class CfmAttachmentHelper {

	private static Log logger = LogFactory.getLog(CfmAttachmentHelper.class);

	// 同步附件数据
	public static void dealAttachment(DynamicObject[] dataEntities) {

		// A null or empty array returns before any query runs or any transaction opens.
		if (EmptyUtil.isEmpty(dataEntities)) {
			return;
		}

		// Both sets collect work from every bill so that one transaction applies it all; an id
		// that turns up twice is kept once.
		Set<Object> deleteAttachs = new HashSet<>(16);
		Set<DynamicObject> insertAttachs = new HashSet<>(16);
		// These are declared outside the loop, so after it ends this holds the last bill's entity
		// name, which is the name the error log reports.
		String entityName = "";
		String oppositeEntity = "";

		for (DynamicObject data : dataEntities) {
			entityName = data.getDataEntityType().getName();
			oppositeEntity = getOppositeEntity(entityName);
			// 查找相反实体单据的附件
			QFilter qFilter = new QFilter("FBillType", "=", oppositeEntity);
			qFilter.and(new QFilter("FInterID", "=", data.getPkValue().toString()));
			// Only ids are needed for the delete, so this read-only query fetches just the id
			// column.
			DynamicObjectCollection oppEntityAttachs = QueryServiceHelper.query("bos_attachment",
					"id", new QFilter[] { qFilter });
			// 待删除的相反实体单据附件
			List<Object> oppEntityAttachIds = oppEntityAttachs.stream()
					.map(o -> o.get("id")).collect(Collectors.toList());
			if (EmptyUtil.isNoEmpty(oppEntityAttachs)) {
				deleteAttachs.addAll(oppEntityAttachIds);
			}

			// 查找出当前单据的附件
			qFilter = new QFilter("FBillType", "=", entityName);
			qFilter.and(new QFilter("FInterID", "=", data.getString("id")));

			// Loads every field of the attachment entity so that each clone carries the full
			// record, not just its key.
			DynamicObject[] entityAttachs = BusinessDataServiceHelper.load("bos_attachment",
					String.join(",", EntityMetadataCache.getDataEntityType("bos_attachment")
							.getFields().keySet()),
					new QFilter[] { qFilter });
			// 克隆附件数据
			if (EmptyUtil.isNoEmpty(entityAttachs)) {
				for (DynamicObject entityAttach : entityAttachs) {
					// Only FBillType is overwritten below; every other value of the copy comes
					// from the clone.
					DynamicObject newAttach = (DynamicObject) OrmUtils.clone(entityAttach,
							entityAttach.getDataEntityType(), true, true);
					// 附件所属单据类型改为相反实体
					newAttach.set("FBillType", oppositeEntity);
					insertAttachs.add(newAttach);
				}
			}
		}

		// 附件推送
		TXHandle tx = TX.requiresNew();
		// Deletes run before saves, so the paired bill's old attachments are removed before the
		// fresh copies are stored.
		try {
			if (!deleteAttachs.isEmpty()) {
				DeleteServiceHelper.delete(MetadataServiceHelper.getDataEntityType("bos_attachment"),
						deleteAttachs.toArray());
			}

			if (!insertAttachs.isEmpty()) {
				SaveServiceHelper.save((insertAttachs.toArray(new DynamicObject[0])));
			}

		} catch (Exception e1) {
			// After the rollback is marked, the exception is only logged, so callers receive no
			// error.
			tx.markRollback();
			logger.error("委托贷款同步附件异常：" + entityName + e1);
		} finally {
			tx.close();
		}

	}

	/**
	 * Maps each of five cfm bill types to its cim counterpart and back; for example, cfm_loanbill
	 * gives cim_invest_loanbill and cim_invest_loanbill gives cfm_loanbill, while any other name
	 * yields an empty string.
	 */
	public static String getOppositeEntity(String entityName) {
		String oppositeEntity = "";
		if (StringUtils.equals("cfm_loancontractbill", entityName)) {
			oppositeEntity = "cim_invest_contract";
		} else if (StringUtils.equals("cim_invest_contract", entityName)) {
			oppositeEntity = "cfm_loancontractbill";
		} else if (StringUtils.equals("cfm_loanbill", entityName)) {
			oppositeEntity = "cim_invest_loanbill";
		} else if (StringUtils.equals("cim_invest_loanbill", entityName)) {
			oppositeEntity = "cfm_loanbill";
		} else if (StringUtils.equals("cfm_repaymentbill", entityName)) {
			oppositeEntity = "cim_invest_repaybill";
		} else if (StringUtils.equals("cim_invest_repaybill", entityName)) {
			oppositeEntity = "cfm_repaymentbill";
		} else if (StringUtils.equals("cfm_interestbill", entityName)) {
			oppositeEntity = "cim_invest_interestbill";
		} else if (StringUtils.equals("cim_invest_interestbill", entityName)) {
			oppositeEntity = "cfm_interestbill";
		} else if (StringUtils.equals("cfm_contractextendbill", entityName)) {
			oppositeEntity = "cim_invest_extendbill";
		} else if (StringUtils.equals("cim_invest_extendbill", entityName)) {
			oppositeEntity = "cfm_contractextendbill";
		}
		return oppositeEntity;
	}
}

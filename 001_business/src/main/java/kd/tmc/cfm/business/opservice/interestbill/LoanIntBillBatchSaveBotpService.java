/*
 * Configures the batch-save operation that generates interest bills from a batch bill's entry
 * rows. It names the entry collection, the upstream loan bill field and the downstream interest
 * bill field, and picks the entity pair that links them. process does nothing here, so the
 * generation is driven by the base class.
 */
package kd.tmc.cfm.business.opservice.interestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.fbp.business.opservice.common.AbstractBatchBillBotpCreateService;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 借款利息单批量保存生单业务操作插件
 *
 */
public class LoanIntBillBatchSaveBotpService extends AbstractBatchBillBotpCreateService {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("entry");
		selector.add("loanbillid");
		selector.add("status");
		selector.add("intbillid");
		selector.add("biztype");
		selector.add("loantype");
		selector.add("datasource");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
	}
	
	@Override
	public String getEntryName() {
		return "entry";
	}
	
	@Override
	public String getUppBillField() {
		return "loanbillid";
	}
	
	@Override
	public String getDownBillField() {
		return "intbillid";
	}
	
	@Override
	public Pair<String, String> getBotpPair(DynamicObject data, String relateType){
		String entityName = data.getDynamicObjectType().getName();
		String bizType = data.getString("biztype");
		String loanType = data.getString("loantype");
		// When the bill has no loan type, no pair is returned.
		if (EmptyUtil.isEmpty(loanType)) {
			return null;
		}
		String dataSource = data.getString("datasource");
		Pair<String, String> botpPair ;
		// A biztype of "loan" takes the batch interest pair for the datasource; any other biztype
		// takes the pre-interest pair chosen by loan type and datasource.
		if (StringUtils.equals(bizType, "loan")) {
			botpPair = BatchIntBillHelper.getBatchIntBotpPair(dataSource);
		} else {
			botpPair = BatchIntBillHelper.getPreIntBotpPair(loanType, dataSource);
		}
		// For an upper relation the pair is (source entity, this batch entity); otherwise it is
		// (this batch entity, target interest entity).
		if (isUpper(relateType)) {
			return Pair.of(botpPair.getLeft(), entityName);
		}else {
			return Pair.of(entityName, botpPair.getRight());
		}
	}
}

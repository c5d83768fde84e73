/*
 * Submit step for a loan application. It asks only for applydate to be loaded, and its process
 * step loops over the entities without changing them.
 */
package kd.tmc.cfm.business.opservice.loanbillapply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

public class LoanBillApplySubmitService extends AbstractTmcBizOppService {
	@Override
	public List<String> getSelector() {
		List<String> selector = new ArrayList<>(8);
		selector.add("applydate");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		for(DynamicObject object : dataEntities){
		}
	}
}

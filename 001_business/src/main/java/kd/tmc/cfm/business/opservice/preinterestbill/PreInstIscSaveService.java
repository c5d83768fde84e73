/*
 * Leaves process empty and does its work in beforeCommit. For every bill with a source bill id, it
 * asks the loan write-back helper to update that source bill with the pre-interest type.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 预提计息单保存后回写来源单据
 */
public class PreInstIscSaveService extends AbstractTmcBizOppService {
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException { }

	/**
	 * 提交前做操作
	 * @param dataEntities 单据
	 */
	@Override
	public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
		for(DynamicObject preInterestEntity :dataEntities){
			// Bills without a source id are skipped, and two bills with the same source trigger
			// two write-backs.
			if(EmptyUtil.isNoEmpty(preInterestEntity.getLong("sourcebillid"))){
				LoanWriteBackHelper.writeBack(preInterestEntity.getLong("sourcebillid"), LoanWBTypeEnum.PREINTEREST);
			}
		}
	}
}

/*
 * Blocks un-auditing an extension application when any extension bill generated from it has moved
 * past save status. The validator reads the status of every cfm_contractextendbill that references
 * the application through extendapplyf7. It adds an error unless all of them are still in SAVE
 * status.
 */
package kd.tmc.cfm.business.validate.extapplybill;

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

/**
 * @Description 展期申请单反审核校验器
 */
public class ExtApplyBillUnAuditValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Loads billstatus on the application, although validate only reads the primary key and
        // the statuses of the linked extension bills.
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        return selector;
    }
    
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject extApplyBill = extendedDataEntity.getDataEntity();
            // All linked extension bills are fetched with their status, in contrast with the draw
            // application validator, which filters by status in the query.
            QFilter applyFilter = new QFilter("extendapplyf7", "=", extApplyBill.getPkValue());
            DynamicObjectCollection extBills = QueryServiceHelper.query("cfm_contractextendbill", 
                    "id,billstatus", applyFilter.toArray());
            // allMatch is true on an empty stream, so an application with no extension bills
            // passes. With three linked bills of which one is submitted, the result is false.
            boolean isAllSaveStauts = extBills.stream().allMatch(o -> BillStatusEnum.SAVE.getValue().equals(o.getString("billstatus")));
            // One error is added per application, however many linked bills are outside SAVE
            // status.
            if (!isAllSaveStauts) {
                this.addErrorMessage(extendedDataEntity, ResManager
                        .loadKDString("存在已生成的展期单状态不是暂存状态,不能进行此操作。", "ExtApplyBillUnAuditValidator_1",
                                "tmc-cfm-business", new Object[0]));
                
            }
            
        }
        
    }
    
}

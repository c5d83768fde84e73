/*
 * When loan applications are deleted, releases each bill's credit-limit usage recorded under
 * cfm_loan_apply. For bills that use financing schemes, it gathers the scheme ids from every entry
 * row and deletes those scheme records in one batch call.
 */
package kd.tmc.cfm.business.opservice.apply;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**********
 * @Description 申请删除事务切面类
 */
public class LoanApplyDeleteService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("isneedscheme");
        selector.add("entrys");
        selector.add("e_scheme");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<Object> schemeIdList = new ArrayList<>(16);
        for (DynamicObject laonBil : dataEntities) {
            // Credit usage is released for every bill, whether or not it uses schemes.
            CreditLimitHelper.deleteCreditUse(laonBil.getLong("id"),"cfm_loan_apply");
            boolean isNeedscheme = laonBil.getBoolean("isneedscheme");
            if (isNeedscheme) {
                //存在融资方案时，删除时也删除关联的融资方案
                DynamicObjectCollection entrys = laonBil.getDynamicObjectCollection("entrys");
                List<Object> schemeIds = entrys.stream().map(v -> v.getDynamicObject("e_scheme").getPkValue()).collect(Collectors.toList());
                schemeIdList.addAll(schemeIds);
            }
        }
        // Skipped when no bill uses schemes, so no delete call is made with an empty id list.
        if (!CollectionUtils.isEmpty(schemeIdList)) {
            // A blank cfm_financingscheme object is created only to get its entity type for the
            // delete call.
            DeleteServiceHelper.delete(BusinessDataServiceHelper.newDynamicObject("cfm_financingscheme").getDynamicObjectType(), schemeIdList.toArray());
        }
    }
}

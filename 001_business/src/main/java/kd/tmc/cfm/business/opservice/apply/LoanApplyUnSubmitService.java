/*
 * On unsubmit, cancels the credit limit of each application that has one. For applications that
 * need a scheme, it also clears the credit limit field and collects the ids of the schemes
 * referenced by "entrys". Those schemes are loaded together, returned to saved status and saved in
 * one batch; the application's business status is not changed here.
 */
package kd.tmc.cfm.business.opservice.apply;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanApplyUnSubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Loads the credit limit, scheme flag and scheme-link fields that process uses, plus a few
        // header fields.
        List<String> selector = super.getSelector();
        selector.add("loanperson");
        selector.add("finorginfo");
        selector.add("lender");
        selector.add("startdate");
        selector.add("enddate");
        selector.add("creditlimit");
        selector.add("isneedscheme");
        selector.add("entrys");
        selector.add("e_scheme");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntity) throws KDException {
        List<Object> schemeList = new ArrayList<>();
        for(DynamicObject data:dataEntity){
            if(EmptyUtil.isNoEmpty(data.getDynamicObject("creditlimit"))){
                // Cancellation runs before the credit limit field is cleared, so it still sees the
                // linked limit.
                CreditLimitServiceHelper.cancelCreditLimit(data,null,true);
            }
            boolean isNeedScheme = data.getBoolean("isneedscheme");

            if (isNeedScheme) {
                DynamicObjectCollection entrys = data.getDynamicObjectCollection("entrys");
                // Every "entrys" row must link a scheme, since getPkValue is called on it without
                // a null check.
                List<Object> schemeIds = entrys.stream().map(v -> v.getDynamicObject("e_scheme").getPkValue()).collect(Collectors.toList());
                for (DynamicObject entry : entrys) {
                    Object schmeId = entry.getDynamicObject("e_scheme").getPkValue();
                    schemeList.add(schmeId);
                }
                schemeList.addAll(schemeIds);
                // 清空占用信息
                data.set("creditlimit",null);
            }
        }

        // Skips loading and saving when no application contributed a scheme id.
        if (CollectionUtils.isEmpty(schemeList)) {
            return;
        }

        DynamicObject[] schemes = TmcDataServiceHelper.load(schemeList.toArray(),
                EntityMetadataCache.getDataEntityType("cfm_financingscheme"));

        for (DynamicObject scheme : schemes) {
            scheme.set("status", BillStatusEnum.SAVE.getValue());
        }
        SaveServiceHelper.save(schemes);
    }


}

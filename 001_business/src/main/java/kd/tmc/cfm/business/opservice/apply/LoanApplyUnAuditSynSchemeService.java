/*
 * On unaudit, reverses what deciding a financing scheme set. For each application that needs a
 * scheme, it clears the compcost and compcostrate fields and collects the ids of the schemes in
 * "entrys". Each collected scheme then goes back to saved status with an undetermined business
 * status and no opinion, and all are saved in one batch. Applications without isneedscheme are
 * left unchanged.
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
import kd.tmc.cfm.common.enums.BizStatusEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * @description 借款申请反审核时同步撤销融资方案服务
 **/
public class LoanApplyUnAuditSynSchemeService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Loads the scheme flag, the scheme links and the two cost fields that process reads or
        // clears.
        List<String> selector = super.getSelector();

        selector.add("isneedscheme");
        selector.add("entrys");
        selector.add("e_scheme");
        selector.add("compcost");
        selector.add("compcostrate");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        List<Object> schemeList = new ArrayList<>();
        for (DynamicObject data : dataEntities) {
            boolean isNeedScheme = data.getBoolean("isneedscheme");

            if (isNeedScheme) {
                DynamicObjectCollection entrys = data.getDynamicObjectCollection("entrys");
                // Every "entrys" row must link a scheme, because getPkValue is called on it
                // without a null check.
                List<Object> schemeIds = entrys.stream().map(v -> v.getDynamicObject("e_scheme").getPkValue()).collect(Collectors.toList());
                for (DynamicObject entry : entrys) {
                    Object schmeId = entry.getDynamicObject("e_scheme").getPkValue();
                    schemeList.add(schmeId);
                }
                schemeList.addAll(schemeIds);
                // 清空方案确定的综合成本和综合成本率
                data.set("compcost",null);
                data.set("compcostrate",null);
            }
        }

        // Returns before loading when no application contributed a scheme id.
        if (CollectionUtils.isEmpty(schemeList)) {
            return;
        }

        DynamicObject[] schemes = TmcDataServiceHelper.load(schemeList.toArray(),
                EntityMetadataCache.getDataEntityType("cfm_financingscheme"));

        // Resetting bizstatus and opinion along with status leaves each scheme undecided again,
        // matching the cleared costs on the application.
        for (DynamicObject scheme : schemes) {
            scheme.set("status", BillStatusEnum.SAVE.getValue());
            scheme.set("bizstatus", BizStatusEnum.UNDETERMINED.getValue());
            scheme.set("opinion", null);
        }
        SaveServiceHelper.save(schemes);
    }


}

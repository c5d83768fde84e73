/*
 * On submit, recomputes each application's term from its start and end dates and handles its
 * credit limit. If a limit is linked, an occupation is created and confirmed; otherwise any
 * existing occupation is deleted. It then collects every scheme referenced by the "entrys" rows
 * across all applications, sets them to submitted status and saves them in one batch.
 */
package kd.tmc.cfm.business.opservice.apply;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.helper.CreditLimitHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanApplySubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Loads the date, term, credit limit and scheme-link fields that process reads and writes.
        List<String> selector = super.getSelector();
        selector.add("creditor");
        selector.add("textcreditor");
        selector.add("startdate");
        selector.add("enddate");
        selector.add("creditlimit");
        selector.add("entry");
        selector.add("e_scheme");
        selector.add("bizdate");
        selector.add("startdate");
        selector.add("enddate");
        selector.add("term");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntity) throws KDException {
        for (DynamicObject data : dataEntity) {
            Date startDate = data.getDate("startdate");
            Date endDate = data.getDate("enddate");
            // The term is rewritten only when both dates are set; otherwise any existing term is
            // kept.
            if (EmptyUtil.isNoEmpty(startDate) && EmptyUtil.isNoEmpty(endDate)) {
                String term = DateUtils.getDiff_ymd(startDate, endDate);
                data.set("term", term);
            }
            if(EmptyUtil.isNoEmpty(data.getDynamicObject("creditlimit"))){
                // The occupation is created before confirmation, with the start date passed as the
                // confirmation date.
                CreditLimitHelper.createCreditUse(data,true);// 申请时创建占用
                CreditLimitServiceHelper.confirmCreditLimit(data,null,true,data.getDate("startdate"));//提交时自动确认
            } else {
                // With no limit linked, any occupation left from earlier is removed, keyed by this
                // application's id and entity name.
                CreditLimitHelper.deleteCreditUse(data.getLong("id"),data.getDataEntityType().getName());
            }
        }
        List<Object> schemeIds = new ArrayList<>();
        for (DynamicObject loanApply : dataEntity) {
            DynamicObjectCollection entrys = loanApply.getDynamicObjectCollection("entrys");
            // Rows with no linked scheme are skipped, so they add no id.
            schemeIds.addAll(entrys.stream().filter(v -> null != v.getDynamicObject("e_scheme")).map(v -> v.getDynamicObject("e_scheme").getPkValue()).collect(Collectors.toList()));
        }

        // Returns before loading when no application references a scheme.
        if (CollectionUtils.isEmpty(schemeIds)) {
            return;
        }

        // One load covers the schemes of all applications in the batch.
        DynamicObject[] schemes = TmcDataServiceHelper.load(schemeIds.toArray(),
                EntityMetadataCache.getDataEntityType("cfm_financingscheme"));

        for (DynamicObject scheme : schemes) {
            scheme.set("status", BillStatusEnum.SUBMIT.getValue());
        }
        SaveServiceHelper.save(schemes);
    }
}

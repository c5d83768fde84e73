/*
 * Runs when financing schemes are saved and keeps each scheme linked in the "entrys" entry of its
 * loan apply. Each scheme takes the org and bill status of its loan apply and the current time as
 * its apply date. The loan apply each scheme had before the save is read from the database, so
 * both old and new loan applies are loaded in one batch and looked up by key. A link is added to
 * the new loan apply and removed from the old one, and every changed loan apply is saved in a
 * single call at the end.
 */
package kd.tmc.cfm.business.opservice.scheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class FinancingSchemeSaveService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] data) throws KDException {
        /* *
         * 判斷是否关联申请单，若新，则融资方案关联申请单，若更改，则先在原申请单删除关联的融资方案，再新关联融资方案
         *
         * */
        List<Object> loanApplyIds = Arrays.stream(data).map(v -> v.getDynamicObject("loanapply").getPkValue()).collect(Collectors.toList());
        // Keys of the schemes being saved; a scheme never saved before has no stored row and so no
        // old loan apply.
        List<Object> schemeIds = Arrays.stream(data).map(DataEntityBase::getPkValue).collect(Collectors.toList());
        DynamicObjectCollection schemesFromDB = QueryServiceHelper.query(
                EntityMetadataCache.getDataEntityType("cfm_financingscheme").getName(),
                "id,loanapply", new QFilter[]{new QFilter("id", "in", schemeIds)});
        // Old loan apply keys are added so that loan applies losing a scheme are loaded too; the
        // list may hold the same key twice.
        loanApplyIds.addAll(schemesFromDB.stream().map(v -> v.get("loanapply")).collect(Collectors.toList()));
        // Maps scheme key to its stored loan apply; a key missing from the map makes the later
        // lookup return null.
        HashMap<Object, Object> schemeApplyMap = schemesFromDB.stream()
                .collect(Collectors.toMap(k -> k.get("id"), v -> v.get("loanapply"), (o1, o2) -> o1, HashMap::new));

        DynamicObject[] loanApplys = TmcDataServiceHelper.load(loanApplyIds.toArray(),
                EntityMetadataCache.getDataEntityType("cfm_loan_apply"));
        HashMap<Object, DynamicObject> loanApplysMap = Arrays.stream(loanApplys)
                .collect(Collectors.toMap(DataEntityBase::getPkValue, v -> v, (o1, o2) -> o1, HashMap::new));
        List<DynamicObject> waiteSaveLoanBills = new ArrayList<>(10);

        for (DynamicObject financingScheme : data) {
            DynamicObject loanapply = financingScheme.getDynamicObject("loanapply");

            /*
            * 单据保存时 设置融资申请日期与组织
            * */
            financingScheme.set("org", loanapply.getDynamicObject("org").getPkValue());
            // The apply date is overwritten with the current time on every save, not only the
            // first.
            financingScheme.set("applydate", DateUtils.getCurrentTime());

            // 融资方案关联申请单的保存
            Object schemeId = financingScheme.getPkValue();
            Object loanApplyId = loanapply.getPkValue();
            Object oldLoanApplyId = schemeApplyMap.get(schemeId);
            DynamicObject loanApply = loanApplysMap.get(loanApplyId);
            // 把申请单的状态设置到融资方案上
            financingScheme.set("status", loanApply.getString("billstatus"));

            // A link is added when there is no stored loan apply (new scheme) or it differs from
            // the chosen one; e.g. a stored A with a chosen B adds to B and removes from A, while
            // a stored A with a chosen A changes nothing.
            if (!EmptyUtil.isNoEmpty(oldLoanApplyId) || !oldLoanApplyId.equals(loanApplyId)) {
                // 在新申请单新增关联
                DynamicObjectCollection schemeEntry = loanApply.getDynamicObjectCollection("entrys");
                DynamicObject addNew = schemeEntry.addNew();
                addNew.set("e_scheme", financingScheme);
                waiteSaveLoanBills.add(loanApply);
                if (EmptyUtil.isNoEmpty(oldLoanApplyId)) {
                    // 在旧申请单删除关联
                    DynamicObject oldLoanApply = loanApplysMap.get(oldLoanApplyId);
                    DynamicObjectCollection relEntrys = oldLoanApply.getDynamicObjectCollection("entrys");
                    for (DynamicObject relEntry : relEntrys) {
                        // Only the first entry pointing at this scheme is removed, and the loop
                        // stops right after the removal.
                        if (relEntry.getDynamicObject("e_scheme").getPkValue().equals(schemeId)) {
                            relEntrys.remove(relEntry);
                            break;
                        }
                    }
                    // The old loan apply may already be queued from another scheme, so it is added
                    // only once.
                    if (!waiteSaveLoanBills.contains(oldLoanApply)) {
                        waiteSaveLoanBills.add(oldLoanApply);
                    }
                }
            }
        }
        SaveServiceHelper.save(waiteSaveLoanBills.toArray(new DynamicObject[waiteSaveLoanBills.size()]));
    }
}

/*
 * On audit of loan applications, copies the selected financing scheme's terms onto each
 * application and settles the status of every referenced scheme. process first gathers scheme ids
 * from all entry rows of all bills and loads them in one batch. For each bill that needs a scheme,
 * it then takes the first row flagged as selected, copies that scheme's fields onto the bill and
 * remembers the row's reason under the scheme id. Finally every loaded scheme is marked audited by
 * the current user, and is set to accepted with that reason if it was selected or abandoned
 * otherwise. The schemes are then saved.
 */
package kd.tmc.cfm.business.opservice.apply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.BizStatusEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**********
 * @Description 审核同步选中方案至申请单
 */
public class LoanApplyAuditSynSchemeService extends AbstractTmcBizOppService {

    /**
     * Adds the entry fields that process reads and every bill field that syncSchemeInfo writes, so
     * they are part of the loaded entities.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("isneedscheme");
        selector.add("entrys");
        selector.add("e_scheme");
        selector.add("e_isselect");
        selector.add("e_reson");
        selector.add("finproduct");
        selector.add("loantype");
        selector.add("creditortype");
        selector.add("creditor");
        selector.add("textcreditor");
        selector.add("startdate");
        selector.add("term");
        selector.add("enddate");
        selector.add("interesttype");
        selector.add("interestrate");
        selector.add("guarantee");
        selector.add("repaymentway");
        selector.add("interestsettledplan");
        selector.add("ratetype");
        selector.add("ratecyclesign");
        selector.add("ratecycle");
        selector.add("ratesign");
        selector.add("ratefloatpoint");
        selector.add("currency");
        selector.add("amount");
        selector.add("floatingratio");
        selector.add("iscycleloan");
        selector.add("compcost");
        selector.add("compcostrate");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<Object> schemeIds = new ArrayList<>();
        for (DynamicObject data : dataEntities) {
            DynamicObjectCollection entrys = data.getDynamicObjectCollection("entrys");
            // Ids are taken from every row whatever isneedscheme or the selection flag says.
            // Schemes of bills that don't need one are therefore loaded too, and later marked
            // abandoned. Each row must reference a scheme because getPkValue is called on it
            // directly.
            schemeIds.addAll(entrys.stream().map(v -> v.getDynamicObject("e_scheme").getPkValue()).collect(Collectors.toList()));
        }
        DynamicObject[] loanSchemes = TmcDataServiceHelper.load(schemeIds.toArray(), EntityMetadataCache.getDataEntityType("cfm_financingscheme"));
        // Collectors.toMap rejects duplicate keys, so the loaded array must hold each scheme only
        // once.
        Map<Object, DynamicObject> shcemesMap =Arrays.stream(loanSchemes).collect(Collectors.toMap(DataEntityBase::getPkValue, v -> v));
        Map<Object, String> selectSchemeMap = new HashMap<>(dataEntities.length);
        for (DynamicObject loanApply : dataEntities) {
            boolean isNeedScheme = loanApply.getBoolean("isneedscheme");
            if (isNeedScheme) {
                //取选中的方案行
                DynamicObject selectEntry = loanApply.getDynamicObjectCollection("entrys").stream().filter(v -> v.getBoolean("e_isselect")).findFirst().orElseGet(() -> null);
                if (!EmptyUtil.isEmpty(selectEntry)) {
                    DynamicObject selectScheme = shcemesMap.get(selectEntry.getDynamicObject("e_scheme").getPkValue());
                    syncSchemeInfo(loanApply,selectScheme);
                    // The reason is keyed by scheme id, so if two bills select the same scheme,
                    // the later bill's reason wins.
                    selectSchemeMap.put(selectScheme.getPkValue(),selectEntry.getString("e_reson"));
                }
            }
        }
        // Runs whenever any scheme was loaded, even if nothing was selected, so every scheme of an
        // audited bill gets a final business status.
        if (EmptyUtil.isNoEmpty(loanSchemes)) {
            syncSchemeStatus(loanSchemes,selectSchemeMap);
            SaveServiceHelper.save(loanSchemes);
        }
    }

    /**
     * 同步方案信息至申请单
     * @param loanApply
     * @param loanScheme
     */
    private void syncSchemeInfo(DynamicObject loanApply,DynamicObject loanScheme) {
        // Several fields are renamed on the way: fintype becomes loantype, guaranteeway becomes
        // guarantee, settlescheme becomes interestsettledplan and referrate becomes ratetype.
        // iscycleloan is read as a boolean rather than as a raw value.
        loanApply.set("finproduct",loanScheme.get("finproduct"));
        loanApply.set("loantype",loanScheme.get("fintype"));
        loanApply.set("creditortype",loanScheme.get("creditortype"));
        loanApply.set("creditor",loanScheme.get("creditor"));
        loanApply.set("textcreditor",loanScheme.get("textcreditor"));
        loanApply.set("startdate",loanScheme.get("startdate"));
        loanApply.set("term",loanScheme.get("term"));
        loanApply.set("enddate",loanScheme.get("enddate"));
        loanApply.set("interesttype",loanScheme.get("interesttype"));
        loanApply.set("interestrate",loanScheme.get("interestrate"));
        loanApply.set("guarantee",loanScheme.get("guaranteeway"));
        loanApply.set("repaymentway",loanScheme.get("repaymentway"));
        loanApply.set("interestsettledplan",loanScheme.get("settlescheme"));
        loanApply.set("ratetype",loanScheme.get("referrate"));
        loanApply.set("ratecyclesign",loanScheme.get("ratecyclesign"));
        loanApply.set("ratecycle",loanScheme.get("ratecycle"));
        loanApply.set("ratesign",loanScheme.get("ratesign"));
        loanApply.set("ratefloatpoint",loanScheme.get("ratefloatpoint"));
        loanApply.set("currency",loanScheme.get("currency"));
        loanApply.set("amount",loanScheme.get("amount"));
        loanApply.set("floatingratio",loanScheme.get("floatingratio"));
        loanApply.set("iscycleloan",loanScheme.getBoolean("iscycleloan"));
        loanApply.set("compcost",loanScheme.get("compcost"));
        loanApply.set("compcostrate",loanScheme.get("compcostrate"));
    }

    /**
     * 同步方案审核状态
     * @param loanSchemes
     * @param selectSchemeMap
     */
    private void syncSchemeStatus(DynamicObject[] loanSchemes,Map<Object,String> selectSchemeMap) {
        // Every scheme in the batch gets the same auditor, the user running the operation.
        Long userId = RequestContext.get().getCurrUserId();
        for (DynamicObject loanScheme : loanSchemes) {
            loanScheme.set("status", BillStatusEnum.AUDIT.getValue());
            loanScheme.set("auditor",userId);
            // Membership is by primary key, so a scheme is accepted if any bill in this batch
            // selected it.
            if (selectSchemeMap.containsKey(loanScheme.getPkValue())) {
                loanScheme.set("opinion",selectSchemeMap.get(loanScheme.getPkValue()));
                loanScheme.set("bizstatus", BizStatusEnum.ACCEPT.getValue());
            }else {
                loanScheme.set("bizstatus", BizStatusEnum.ABANDONED.getValue());
            }
        }
    }
}

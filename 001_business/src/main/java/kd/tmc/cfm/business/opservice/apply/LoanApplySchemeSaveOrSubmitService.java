/*
 * Keeps the financing scheme records in step with the loan application's scheme card rows when the
 * application is saved or submitted. process first blanks the application's own loan terms if a
 * scheme is needed, then doValidate decides whether to continue. When it does, stale schemes
 * linked to the application are deleted, each card row in "entry" becomes a new or reloaded scheme
 * that is saved, and the "entrys" rows are rebuilt to point at the saved schemes. A card row's
 * "c_number" is matched against a scheme's "number", and that match ties the steps together.
 */
package kd.tmc.cfm.business.opservice.apply;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.BizStatusEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description 借款申请单-方案保存\提交校验服务
 **/
public class LoanApplySchemeSaveOrSubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Adds the header, card and "entrys" fields that process and its helpers read, so they are
        // present on the loaded entities.
        List<String> selector = super.getSelector();
        selector.add("creditor");
        selector.add("creditordatatype");
        selector.add("billno");
        selector.add("isneedscheme");
        selector.add("c_number");

        selector.add("finproduct");
        selector.add("loantype");
        selector.add("creditortype");
        selector.add("creditor");
        selector.add("textcreditor");
        selector.add("startdate");
        selector.add("term");
        selector.add("enddate");
        selector.add("guarantee");
        selector.add("interesttype");
        selector.add("interestrate");
        selector.add("ratecyclesign");
        selector.add("ratecycle");
        selector.add("ratetype");
        selector.add("repaymentway");
        selector.add("interestsettledplan");
        selector.add("creditlimit");
        selector.add("seq");
        selector.add("e_scheme");
        selector.add("e_isselect");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Clearing runs on every entity before validation, so loan terms are blanked even when
        // scheme processing stops early.
        clearLoanInfo(dataEntities);
        // Only the first entity gets scheme handling; any further entities in the batch only have
        // their loan terms cleared.
        DynamicObject loanApply = dataEntities[0];

        if(!doValidate(loanApply))
            return;

        deleteOldScheme(loanApply);
        List<DynamicObject> schemeList = saveAndUpdateScheme(loanApply);
        updateSchemeEntry(loanApply, schemeList);
    }

    /**
     * Returns true only when isneedscheme is set, no "submit_by_card" variable is present and the
     * card entry has rows; when no scheme is needed it also clears "entrys" and deletes every
     * scheme linked to this application.
     */
    private boolean doValidate(DynamicObject loanApply){

        DynamicObjectCollection schemeCardEntry = loanApply.getDynamicObjectCollection("entry");
        boolean isNeedScheme = loanApply.getBoolean("isneedscheme");

        if (!isNeedScheme) {
            loanApply.getDynamicObjectCollection("entrys").clear();

            // 不需要融资方案，删除之前的融资方案单据
            DeleteServiceHelper.delete("cfm_financingscheme", new QFilter[]{
                    new QFilter("loanapply", "=", loanApply.getPkValue())
            });

            return false;
        }

        // A missing variable falls back to the default, so processing continues; any non-empty
        // value makes the method return false.
        String submitByCard = getOperationVariable().getOrDefault("submit_by_card", "");
        if (!EmptyUtil.isNoEmpty(submitByCard) || CollectionUtils.isEmpty(schemeCardEntry)) {
            return false;
        }

        return true;
    }



    // 删除可能多了的融资方案
    private void deleteOldScheme(DynamicObject loanApply) {
        // The empty-card case never reaches here because doValidate rejects it, so the number list
        // used in the "not in" filter always has at least one entry.
        DynamicObjectCollection schemeCardEntry = loanApply.getDynamicObjectCollection("entry");
        // Reads isneedscheme from the stored record, not the edited entity, so pruning happens
        // only if the saved application already needed a scheme.
        DynamicObjectCollection loanApplysFromDB = QueryServiceHelper.query(EntityMetadataCache.getDataEntityType("cfm_loan_apply").getName(),
                "id,isneedscheme",
                new QFilter[]{
                        new QFilter("id", "=", loanApply.getPkValue())});

        // 如果需要融资，则判断方案是否有变更，删除多余方案
        if (EmptyUtil.isNoEmpty(loanApplysFromDB) && loanApplysFromDB.get(0).getBoolean("isneedscheme")) {
            // Example: card rows numbered A and B while schemes A, B and C are linked to this
            // application deletes only C.
            List<String> schemeNumberList = schemeCardEntry.stream().map(v -> v.getString("c_number")).collect(Collectors.toList());
            DeleteServiceHelper.delete("cfm_financingscheme",
                    new QFilter[]{new QFilter("loanapply", "=", loanApply.getPkValue()),
                            new QFilter("number", "not in", schemeNumberList)});
        }
    }




    // 保存融资方案
    private List<DynamicObject> saveAndUpdateScheme(DynamicObject loanApply) {
        // Builds one scheme per card row, in card order, reusing a stored scheme whose number
        // matches and creating one otherwise.
        DynamicObjectCollection cardEntry = loanApply.getDynamicObjectCollection("entry");
        List<DynamicObject> waitSaveSchemeList = new ArrayList<>(cardEntry.size());

        List<String> schemeNumbers = cardEntry.stream()
                .map(v -> v.getString("c_number")).collect(Collectors.toList());

        // 查询已添加的方案，避免出现重复添加
        DynamicObjectCollection schemeIdsFromsDB = QueryServiceHelper.query("cfm_financingscheme",
                "id",
                new QFilter[]{new QFilter("number", "in", schemeNumbers)});

        Map<String, DynamicObject> schemesFromDBMap = new HashMap<>(schemeIdsFromsDB.size());
        DynamicObject[] schemeFromsDB = null;
        if (EmptyUtil.isNoEmpty(schemeIdsFromsDB)) {
            Object[] schemeIds = schemeIdsFromsDB.stream().map(d -> d.get("id")).toArray();
            schemeFromsDB = TmcDataServiceHelper.load(schemeIds,
                    EntityMetadataCache.getDataEntityType("cfm_financingscheme"));
            // If two loaded schemes share a number, the merge function keeps the first one.
            schemesFromDBMap = Arrays.stream(schemeFromsDB)
                    .collect(Collectors
                            .toMap(v -> v.getString("number"),
                                    v -> v,
                                    (o1, o2) -> o1, HashMap::new));
        }

        // 预生成新方案主键
        long[] schemeIds = DB.genLongIds("cfm_financingscheme", cardEntry.size());
        // 方案主键索引
        int index = 0;
        for (DynamicObject cardRow : cardEntry) {
            String schemeId = cardRow.getString("c_number");
            DynamicObject schemeFromDB = schemesFromDBMap.getOrDefault(schemeId, null);
            DynamicObject scheme = null == schemeFromDB ? TmcDataServiceHelper.newDynamicObject("cfm_financingscheme"):schemeFromDB;

            // Ownership, creator, enable flag, dates and the undetermined business status are set
            // only on creation, so a reused scheme keeps its original values.
            if (null == schemeFromDB){
                scheme.set("id", schemeIds[index++]);
                scheme.set("loanapply", loanApply.getPkValue());
                scheme.set("org", loanApply.getDynamicObject("company").getPkValue());
                scheme.set("creator", Long.valueOf(RequestContext.get().getUserId()));
                scheme.set("enable", "1");
                Timestamp currentTime = DateUtils.getCurrentTime();
                scheme.set("createtime", currentTime);
                scheme.set("applydate", currentTime);
                scheme.set("bizstatus", BizStatusEnum.UNDETERMINED.getValue());
            }
            // Status is copied on every pass, so reused schemes follow the application's current
            // bill status.
            scheme.set("status", loanApply.getString("billstatus"));

            // Card values overwrite matching scheme fields on both new and reused schemes.
            cloneProps(cardRow, scheme);
            waitSaveSchemeList.add(scheme);
        }

        // Saved in one batch; the returned list keeps card order, which updateSchemeEntry uses for
        // seq.
        SaveServiceHelper.save(waitSaveSchemeList.toArray(new DynamicObject[0]));
        return waitSaveSchemeList;
    }


    /**
     * Rebuilds "entrys" from scratch: one row per saved scheme, seq counting from 0, and
     * e_isselect true only for the scheme whose number equals the selected card number.
     */
    private void updateSchemeEntry(DynamicObject loanApply, List<DynamicObject> schemeList) {

        DynamicObjectCollection entry = loanApply.getDynamicObjectCollection("entrys"); // 融资
        DynamicObjectCollection schemeCardEntry = loanApply.getDynamicObjectCollection("entry");
        entry.clear();
        String selectScheme = getSelectScheme(schemeCardEntry);

        int seq = 0;
        for (DynamicObject scheme : schemeList) {
            DynamicObject addNew = entry.addNew();
            addNew.set("seq", seq++);
            addNew.set("e_scheme", scheme);
            addNew.set("e_isselect", StringUtils.equals(selectScheme,scheme.getString("number")));
        }
    }



    // 属性拷贝
    private void cloneProps(DynamicObject srcObj, DynamicObject targetObj) {
        // 基础信息直接取s_entry分录行0的获取
        DynamicObject bodyInfo = srcObj.getDynamicObjectCollection("s_entry").get(0);
        // Header values come from the first "s_entry" row, so that row must exist or get(0)
        // throws. Each "s_" field is copied with the prefix removed; for example, "s_term" goes to
        // "term".
        DataEntityPropertyCollection props = bodyInfo.getDataEntityType().getProperties();
        for (IDataEntityProperty prop : props) {
            String propName = prop.getName();
            if (!propName.startsWith("s_")) {
                continue;
            }
            String realPropName = propName.replace("s_", "");
            Object object = bodyInfo.get(propName);
            targetObj.set(realPropName, object);
        }

        // The scheme's "entry" rows are cleared and rebuilt from "c_entry", copying only fields
        // starting with "e_" under the same name, so earlier scheme rows never survive.
        DynamicObjectCollection entrys = srcObj.getDynamicObjectCollection("c_entry");
        DynamicObjectCollection targetEntrys = targetObj.getDynamicObjectCollection("entry");
        targetEntrys.clear();

        for (DynamicObject entry : entrys) {
            DynamicObject newEntry = targetEntrys.addNew();
            DataEntityPropertyCollection entryProps = entry.getDataEntityType().getProperties();
            for (IDataEntityProperty prop : entryProps) {
                String propName = prop.getName();
                if (!propName.startsWith("e_")) {
                    continue;
                }
                newEntry.set(propName, entry.get(propName));
            }
        }
    }


    /**
     * For each entity with isneedscheme set, nulls the listed loan-term fields; entities without
     * the flag are left as they are.
     */
    private void clearLoanInfo(DynamicObject[] dataEntities) {

        for (DynamicObject data : dataEntities) {
            if(data.getBoolean("isneedscheme")){
                // 需要融资，清空贷款信息
                data.set("finproduct", null);
                data.set("loantype", null);
                data.set("creditor", null);
                data.set("textcreditor", null);
                data.set("startdate", null);
                data.set("term", null);
                data.set("enddate", null);
                data.set("guarantee", null);

                data.set("interesttype", null);
                data.set("interestrate", null);
                data.set("ratetype", null);
                data.set("repaymentway", null);
                data.set("interestsettledplan", null);
                data.set("floatingratio", null);
            }
        }
    }

    /**
     * A single card row counts as selected whatever its selecttag. With several rows, the first
     * flagged row wins; with none flagged the result is null, and no "entrys" row is marked
     * selected.
     */
    private String getSelectScheme(DynamicObjectCollection schemeCardEntry) {
        if (schemeCardEntry.size()==1) {
            return schemeCardEntry.get(0).getString("c_number");
        }
        return schemeCardEntry.stream().filter(v -> v.getBoolean("selecttag"))
                .map(v -> v.getString("c_number")).findFirst().orElse(null);
    }



}

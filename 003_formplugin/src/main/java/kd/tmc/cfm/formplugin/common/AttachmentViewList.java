/*
 * Shows the attachments of a selected list bill together with those of every bill linked to it,
 * after a successful "viewattach" operation. getLinkBillInfoMap gathers an ordered map from entity
 * name to bill ids. It takes upstream and downstream tracked bills, contract application bills,
 * contract opening bills, deal bills and configured link bills. afterDoOperation fetches the
 * attachments for each entity group and flattens them into AttachViewInfo rows. The rows are
 * handed as fastjson text to a modal "tmc_attachview" form, or an error tip is shown when there
 * are none.
 */
package kd.tmc.cfm.formplugin.common;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBizStatusEnum;
import kd.tmc.cfm.common.enums.LinkBillSetEnum;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.bean.AttachViewInfo;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcAttachmentHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class AttachmentViewList extends AbstractTmcBillBaseList {

    /**
     * Maps a contract entity to the application entity whose approved bills belong to it; only
     * these three contract entities get application bills added.
     */
    private static final Map<String, String> contract_ApplyMap = new HashMap<>(16);

    static {
        contract_ApplyMap.put("cfm_loancontractbill", "cfm_contract_apply");
        contract_ApplyMap.put("cim_invest_contract", "cim_contract_apply");
        contract_ApplyMap.put("ifm_loancontractbill", "ifm_contract_apply");
    }

    /**
     * Works only when the operation succeeded and exactly one selected id is available; a missing
     * selection returns silently.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();
        OperationResult opResult = args.getOperationResult();

        if ("viewattach".equals(operateKey) && opResult.isSuccess()) {
            String thisEntityName = this.getDataEntityName();
            Long selectedId = this.getSelectedId();
            if (EmptyUtil.isEmpty(selectedId)) {
                return;
            }

            // Each entry's order follows insertion into the LinkedHashMap, so rows appear grouped
            // as upstream, current, downstream, application, then the extra linked groups.
            LinkedHashMap<String, HashSet<Long>> bizInfoMap = getLinkBillInfoMap(thisEntityName, selectedId);
            List<AttachViewInfo> attachViewInfos = new ArrayList<>();

            for (Map.Entry<String, HashSet<Long>> bizInfoEntry : bizInfoMap.entrySet()) {
                String entityName = bizInfoEntry.getKey();
                HashSet<Long> bizBillIds = bizInfoEntry.getValue(); //可能有多张单据的附件聚合

                // key: 单据id  value: 该单的附件信息集合
                Map<String, List<Map<String, Object>>> attachInfos = TmcAttachmentHelper.getAttachments(entityName, bizBillIds.toArray(new Long[]{}));
                // Entities whose bills carry no attachments are skipped before any bill data is
                // loaded.
                if (EmptyUtil.isEmpty(attachInfos) || attachInfos.size() <= 0) {
                    continue;
                }
                // Only id and billno are loaded, to label each attachment row with its bill
                // number.
                DynamicObject[] bizBillInfos = TmcDataServiceHelper.load(entityName, "id,billno",
                        new QFilter("id", "in", bizBillIds.toArray()).toArray());
                // The group's display name is taken from the first loaded bill's type and reused
                // for every row in the group, except that rate adjustment bills get a resource
                // string instead.
                String localeValue = bizBillInfos[0].getDynamicObjectType().getDisplayName().getLocaleValue();
                if ("cfm_rateadjustbill".equals(bizBillInfos[0].getDynamicObjectType().getName())) {
                    localeValue = CfmFormResourceEnum.AttachmentViewList_0.loadKDString();
                }
                // The attachment map is keyed by the bill id as a string, so the key is converted
                // with Long.valueOf to look up the bill number here.
                Map<Long, String> bizIdNoMap = Arrays.stream(bizBillInfos).collect(Collectors.toMap(o -> o.getLong("id"), o -> o.getString("billno")));
                for (Map.Entry<String, List<Map<String, Object>>> entrys : attachInfos.entrySet()) {
                    String bizBillId = entrys.getKey();
                    List<Map<String, Object>> value = entrys.getValue();

                    for (Map<String, Object> attachInfoMap : value) {
                        AttachViewInfo attachViewInfo = new AttachViewInfo();
                        attachViewInfo.setBizBillNo(bizIdNoMap.get(Long.valueOf(bizBillId)));
                        attachViewInfo.setBizEntity((String) attachInfoMap.get("entityNum"));
                        attachViewInfo.setEntityname(localeValue);
                        attachViewInfo.setAttachName((String) attachInfoMap.get("name"));
                        // Creator and create date are optional; when missing, the uploader or
                        // upload time is simply left unset.
                        OrmLocaleValue creator = (OrmLocaleValue) attachInfoMap.get("creator");
                        if (EmptyUtil.isNoEmpty(creator)) {
                            attachViewInfo.setUploader(creator.getLocaleValue());
                        }
                        // The create date arrives as epoch milliseconds and is turned into a Date.
                        Long createDateLong = (Long) attachInfoMap.get("createdate");
                        if (EmptyUtil.isNoEmpty(createDateLong)) {
                            attachViewInfo.setUploadTime(new Date(createDateLong));
                        }
                        attachViewInfo.setRemark((String) attachInfoMap.get("description"));
                        attachViewInfo.setFileUrl((String) attachInfoMap.get("url"));

                        attachViewInfos.add(attachViewInfo);
                    }
                }
            }
            // An empty result across all groups gives an error tip instead of opening an empty
            // viewer.
            if (attachViewInfos.size() <= 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("无附件相关信息。", "AttachmentViewList_1", "tmc-cfm-formplugin",new Object[0]));
            } else {
                FormShowParameter parameter = new FormShowParameter();
                // The whole row list travels as one JSON custom parameter, which the viewer form
                // has to parse itself.
                parameter.setCustomParam("customparam_attachviewInfo", JSON.toJSONString(attachViewInfos));
                parameter.setFormId("tmc_attachview");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(parameter);
            }
        }
    }


    /**
     * For each entity present, a later put for the same entity name replaces the earlier id set
     * while keeping its first position in the map.
     */
    private LinkedHashMap<String, HashSet<Long>> getLinkBillInfoMap(String thisEntityName, Long selectedId) {

        HashSet<Long> selectedSet = new HashSet<>();
        selectedSet.add(selectedId);

        // Source bills come first so they head the list, and the current bill is inserted after
        // them.
        Map<String, HashSet<Long>> upBillMap = BFTrackerServiceHelper.findSourceBills(thisEntityName, new Long[]{selectedId}); //返回的map中没有当前单据key
        LinkedHashMap<String, HashSet<Long>> bizInfoMap = new LinkedHashMap<>(upBillMap);
        bizInfoMap.put(thisEntityName, selectedSet);

        Map<String, HashSet<Long>> downBillMap = BFTrackerServiceHelper.findTargetBills(thisEntityName, new Long[]{selectedId});//返回的map中没有当前单据key
        // Downstream bills and the contract application bills are merged after the current bill.
        bizInfoMap.putAll(downBillMap);

        // 增加合同对应的申请单
        bizInfoMap.putAll(getContractApplyMap(thisEntityName, selectedId));

        // The loop reads the earlier map but writes to this copy, so groups added inside the loop
        // are not themselves searched for further links.
        LinkedHashMap<String, HashSet<Long>> resultBizInfoMap = new LinkedHashMap<>(bizInfoMap);

        for (Map.Entry<String, HashSet<Long>> entry : bizInfoMap.entrySet()) {
            String srcEntity = entry.getKey();
            HashSet<Long> bizBillIds = entry.getValue();

            // 补充对应合同的期初单
            List<String> contractList = Arrays.asList(LinkBillSetEnum.CONTRACTBILL.getSrcEntity(), LinkBillSetEnum.BOND_CONTRACTBILL.getSrcEntity(), LinkBillSetEnum.IFM_LOANCONTRACTBILL.getSrcEntity(), LinkBillSetEnum.INVEST_CONTRACT.getSrcEntity());
            // Opening bills are looked up only for the four contract entity types, and only for
            // contracts whose initid is above zero.
            if (contractList.contains(srcEntity)) {
                QFilter initBillFilter = new QFilter("id", "in", bizBillIds).and("initid", ">", 0);
                DynamicObject[] contractInitBills = TmcDataServiceHelper.load(srcEntity,
                        "initid,creditortype", initBillFilter.toArray());
                if (EmptyUtil.isNoEmpty(contractInitBills)) {
                    Set<Long> linkBillIds = Arrays.stream(contractInitBills)
                            .map(o2 -> o2.getLong("initid")).collect(Collectors.toSet());
                    // Example: a bond contract maps to "cfm_initbill_bond". A loan contract whose
                    // first loaded row has the settlement-center creditor type maps to
                    // "ifm_initbill". Otherwise it keeps the default "cfm_initbill".
                    String entityName = "cfm_initbill";
                    if (LinkBillSetEnum.BOND_CONTRACTBILL.getSrcEntity().equals(srcEntity)) {
                        entityName = "cfm_initbill_bond";
                    } else if (LinkBillSetEnum.IFM_LOANCONTRACTBILL.getSrcEntity().equals(srcEntity)) {
                        entityName = "ifm_initbill";
                    } else if (LinkBillSetEnum.CONTRACTBILL.getSrcEntity().equals(srcEntity) && CreditorTypeEnum.SETTLECENTER.getValue().equals(contractInitBills[0].getString("creditortype"))) {
                        entityName = "ifm_initbill";
                    } else if (LinkBillSetEnum.INVEST_CONTRACT.getSrcEntity().equals(srcEntity)) {
                        entityName = "cim_invest_initbill";
                    }
                    // The set of opening bill ids replaces any set already stored under the same
                    // opening entity.
                    resultBizInfoMap.put(entityName, new HashSet<>(linkBillIds));
                }
            }

            // 出租期初单-合同上查看
            if ("fl_leasecontractbill".equals(srcEntity)) {
                // Lease contracts reuse their own ids for the lease opening view, so no query is
                // needed.
                resultBizInfoMap.put("fl_leasecontractbill_init", new HashSet<>(bizBillIds));
            }

            // Deal bills are searched for every entry by source bill id. A later entry that finds
            // matches replaces the deal bill set stored by an earlier one.
            DynamicObject[] bizDealBills = TmcDataServiceHelper.load("ifm_bizdealbill", "id",
                    new QFilter("sourcebillid", "in", bizBillIds).toArray());
            if (EmptyUtil.isNoEmpty(bizDealBills)) {
                Set<Long> linkBillIds = Arrays.stream(bizDealBills).map(o2 -> o2.getLong("id")).collect(Collectors.toSet());
                resultBizInfoMap.put("ifm_bizdealbill", new HashSet<>(linkBillIds));
            }

            // Extra link entities and fields come from LinkBillSetEnum for the source entity;
            // entities with none configured add nothing.
            List<String> linkEntitys = LinkBillSetEnum.getLinkEntity(srcEntity);
            if (EmptyUtil.isNoEmpty(linkEntitys)) {
                for (String linkEntity : linkEntitys) {
                    String linkField = LinkBillSetEnum.getLinkField(srcEntity, linkEntity);
                    // 根据单据建议配置反查
                    if (LinkBillSetEnum.CONTRACTBILL.getLinkField().equals(linkField)) {
                        // Reverse lookup: loads link-entity bills whose link field points at any
                        // of these bill ids, and keeps their own ids.
                        DynamicObject[] linkBills = TmcDataServiceHelper.load(linkEntity, linkField,
                                new QFilter(linkField, "in", bizBillIds.toArray()).toArray());

                        if (EmptyUtil.isNoEmpty(linkBills)) {
                            Set<Long> ids = Arrays.stream(linkBills).map(o2 -> o2.getLong("id")).collect(Collectors.toSet());
                            resultBizInfoMap.put(linkEntity, new HashSet<>(ids));
                        }
                    } else {
                        // Forward lookup: loads these bills themselves and collects the ids of the
                        // objects their link field references, ignoring rows where the field is
                        // empty.
                        DynamicObject[] linkBills = TmcDataServiceHelper.load(srcEntity, linkField,
                                new QFilter("id", "in", bizBillIds.toArray()).toArray());

                        if (EmptyUtil.isNoEmpty(linkBills)) {
                            Set<Long> linkBillIds = Arrays.stream(linkBills).filter(o2 -> EmptyUtil.isNoEmpty(o2.getDynamicObject(linkField))).map(o2 -> o2.getDynamicObject(linkField).getLong("id")).collect(Collectors.toSet());
                            if (EmptyUtil.isNoEmpty(linkBillIds)) {
                                resultBizInfoMap.put(linkEntity, new HashSet<>(linkBillIds));
                            }
                        }
                    }
                }

            }


        }
        return resultBizInfoMap;
    }

    /**
     * 获取合同对应的申请单
     */
    private LinkedHashMap<String, HashSet<Long>> getContractApplyMap(String entity, Long contractBillId) {
        // Only audited applications whose business status is done count as belonging to the
        // contract.
        QFilter qFilter = new QFilter("loancontractbill", "=", contractBillId)
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                .and("bizstatus", "=", ApplyBizStatusEnum.DONE.getValue());
        // For an entity not in the contract map, no query runs and an empty map is returned.
        String applyEntity = contract_ApplyMap.get(entity);
        LinkedHashMap<String, HashSet<Long>> bizInfoMap = new LinkedHashMap<>(2);

        // Example: for "cim_invest_contract", audited and done "cim_contract_apply" bills
        // referencing the contract id are returned under that entity name.
        if (EmptyUtil.isNoEmpty(applyEntity)) {
            DynamicObjectCollection contractApplyBills = QueryServiceHelper.query(applyEntity,
                    "id", qFilter.toArray());
            if (EmptyUtil.isNoEmpty(contractApplyBills)) {
                HashSet<Long> applyBillIdSet = new HashSet<>(2);
                for (DynamicObject applyBill : contractApplyBills) {
                    applyBillIdSet.add(applyBill.getLong("id"));
                }
                bizInfoMap.put(applyEntity, applyBillIdSet);
            }
        }
        return bizInfoMap;
    }

}

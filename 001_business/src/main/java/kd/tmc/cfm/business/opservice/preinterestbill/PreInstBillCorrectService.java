/*
 * Corrects pre-interest bills either by adding supplementary interest or by writing interest off,
 * driven by two operation variables: the correction type and a JSON map from bill id to amount.
 * process reloads the bills, sends them to doSupInt or doWriteOff, and then updates them. Each
 * branch changes the source bill's outstanding amount in memory and makes an audited, confirmed
 * copy of it. batchSave strips batch-bill links from the copies, saves them and links each back to
 * its source through writeoffpreintbillid. The copies are saved inside the branch, before the
 * source bills are updated.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 预提利息单更正业务服务
 */
public class PreInstBillCorrectService extends AbstractTmcBizOppService {
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        String confirmType = getOperationVariable().get("confirmtype");
        //传递过来的需要更正的单据id，以及更正金额
        String dataStr = getOperationVariable().get("param_preintbillids");
        // A missing or empty parameter gives a null map, which the next check treats as empty.
        Map dataMap = EmptyUtil.isNoEmpty(dataStr) ? JSON.parseObject(dataStr, Map.class) : null;
        // Unless there is both a type and at least one amount, nothing is loaded or saved.
        if (EmptyUtil.isEmpty(confirmType) || CollectionUtils.isEmpty(dataMap)) {
            return;
        }

        //加载数据，用于后续在内存中修改再保存
        Object[] ids = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).toArray();
        // The bills are reloaded by primary key using the entity type of the first bill for all of
        // them, so the changes go to fresh copies that replace the passed-in objects.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(dataEntities[0].getDynamicObjectType().getName());
        dataEntities = TmcDataServiceHelper.load(ids, dataEntityType);

        //分类处理各种更正
        if (PreIntOperateTypeEnum.isSupInt(confirmType)) {
            doSupInt(dataEntities, dataMap);
        } else if (PreIntOperateTypeEnum.isWriteOffInt(confirmType)) {
            doWriteOff(dataEntities, dataMap);
        }

        // This runs after the copies were saved inside the branch, so it writes only the changed
        // source bills.
        SaveServiceHelper.update(dataEntities);
    }

    /**
     * 按补提利息处理
     *
     * @param preIntBills 原始预提利息单列表
     * @param dataMap     预提利息单ID到本期提息金额的映射
     */
    private void doSupInt(DynamicObject[] preIntBills, Map dataMap) {
        List<DynamicObject> newPreIntBills = new ArrayList<>(preIntBills.length);
        for (DynamicObject preIntBill : preIntBills) {
            // A bill with no amount in the map is skipped and gets no copy.
            BigDecimal supIntAmt = (BigDecimal) dataMap.get(preIntBill.getPkValue());
            if (EmptyUtil.isEmpty(supIntAmt)) {
                continue;
            }

            //原始预提利息单的本期未核销提息金额加上本次补提利息金额
            BigDecimal noWriteOffAmt = preIntBill.getBigDecimal("nowriteoffamt");
            // Example: an outstanding amount of 100 with 20 supplemented becomes 120.
            preIntBill.set("nowriteoffamt", noWriteOffAmt.add(supIntAmt));

            //复制原始预提利息单生成补提利息单
            DynamicObject newPreInt = clonePreIntBill(preIntBill);
            newPreInt.set("supintamt", supIntAmt);
            newPreInt.set("operatetype", PreIntOperateTypeEnum.SUPINT.getValue());
            newPreIntBills.add(newPreInt);
        }
        batchSave(newPreIntBills);
    }

    /**
     * 按核销利息处理
     *
     * @param preIntBills 原始预提利息单列表
     * @param dataMap     预提利息单ID到本期核销金额的映射
     */
    private void doWriteOff(DynamicObject[] preIntBills, Map dataMap) {
        List<DynamicObject> newPreIntBills = new ArrayList<>(preIntBills.length);
        for (DynamicObject preIntBill : preIntBills) {
            BigDecimal writeOffAmt = (BigDecimal) dataMap.get(preIntBill.getPkValue());
            if (EmptyUtil.isEmpty(writeOffAmt)) {
                continue;
            }

            //原始预提利息单的本期未核销提息金额减去本次核销利息金额
            BigDecimal noWriteOffAmt = preIntBill.getBigDecimal("nowriteoffamt");
            // Example: 100 outstanding with 30 written off leaves 70 and PART_WRITEOFF. Writing
            // off 100 or 120 leaves 0 or -20, and both give WRITEOFF, since only a positive
            // remainder counts as partial.
            BigDecimal newNoWriteOffAmt = noWriteOffAmt.subtract(writeOffAmt);
            preIntBill.set("nowriteoffamt", newNoWriteOffAmt);

            //根据新的本期未核销提息金额等信息，计算核销状态
            String writeOffStatus = newNoWriteOffAmt.compareTo(BigDecimal.ZERO) > 0 ?
                    WriteOffStatusEnum.PART_WRITEOFF.getValue() :
                    WriteOffStatusEnum.WRITEOFF.getValue();
            preIntBill.set("writeoffstatus", writeOffStatus);

            //复制原始预提利息单生成核销利息单
            DynamicObject newPreInt = clonePreIntBill(preIntBill);
            newPreInt.set("writeoffamt", writeOffAmt);
            newPreInt.set("operatetype", PreIntOperateTypeEnum.WRITEOFFINT.getValue());
            newPreIntBills.add(newPreInt);
        }
        batchSave(newPreIntBills);
    }

    /**
     * 复制来源预提利息单生成一个新的
     *
     * @param preIntBill 需要复制的来源预提利息单
     * @return 生成的新预提利息单
     */
    private DynamicObject clonePreIntBill(DynamicObject preIntBill) {
        // Every copy is created already audited and confirmed, with no bill number, and stamped
        // with the current time and user.
        DynamicObject newPreInt = TmcDataServiceHelper.clone(preIntBill);
        newPreInt.set("billstatus", BillStatusEnum.AUDIT.getValue());
        newPreInt.set("billno", null);
        newPreInt.set("createtime", new Date());
        newPreInt.set("creator", RequestContext.get().getCurrUserId());
        newPreInt.set("writeoffstatus", WriteOffStatusEnum.WRITEOFF.getValue());
        newPreInt.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());
        // batchSave reads this field to link each copy to its source, so it must be set before the
        // save.
        newPreInt.set("writeoffpreintbillid", preIntBill.getPkValue());
        return newPreInt;
    }

    /**
     * 批量保存新生成的补提/核销利息单，包括添加下游单据关联关系
     *
     * @param newPreIntBills 新生成的利息单列表，这些新利息单必须与来源预提利息单有关联的字段
     */
    private void batchSave(List<DynamicObject> newPreIntBills) {
        // Returns when no bill had an amount, so neither the save nor the relation call is made.
        if (EmptyUtil.isEmpty(newPreIntBills)) {
            return;
        }
        //移除补提/核销利息单的批量关系
        removeBatchRelation(newPreIntBills);

        // All copies come from one load and share the entity of the first.
        String entityName = newPreIntBills.get(0).getDynamicObjectType().getName();
        //保存生成的利息单
        TmcOperateServiceHelper.execOperate("save",
                entityName, newPreIntBills.toArray(new DynamicObject[0]), OperateOption.create());
        //生成上下游单据关联关系
        List<Pair<Long, Long>> srcTarIds = newPreIntBills.stream()
                .map(v -> Pair.of(v.getLong("writeoffpreintbillid"), v.getLong("id")))
                .collect(Collectors.toList());
        TmcBotpHelper.batchSaveRelation(entityName, entityName, srcTarIds);
    }

    /**
     * 移除补提/核销利息单中来源为批量预提利息单的关联关系
     *
     * @param newPreIntBills 新生成的利息单列表
     */
    private void removeBatchRelation(List<DynamicObject> newPreIntBills) {
        // The table id of the batch pre-interest bill entity is looked up once for the whole list.
        long batchBillTableId = EntityMetadataCache.loadMainTableDefine("cfm_intbill_batch_pre").getTableId();
        for (DynamicObject newPreIntBill : newPreIntBills) {
            DynamicObjectCollection entry = newPreIntBill.getDynamicObjectCollection("billhead_lk");
            // Only link rows whose source table is the batch bill are removed; links to any other
            // source stay.
            entry.removeIf(v -> v.getLong("billhead_lk_stableid") == batchBillTableId);
        }
    }
}

/*
 * Performs red write-off of fund interest accrual bills. Each selected bill is reloaded and cloned
 * into a new reverse bill linked back through writeoffpreintbillid, and both bills are marked as
 * fully written off. The new bills are submitted and then audited with a "redwriteoffop" variable,
 * which makes PreInterestBillSaveService skip its work. The originals are saved afterwards.
 * Finally, the latest accrual date of each source bill is written back, through a deposit-specific
 * helper when the entity is a deposit accrual type.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.constant.CfmBizConstant;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.IntBillWriteOffHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 资金预提利息单红冲
 */
public class PreInterestBillRedWriteOffService extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        // Only a few fields are listed, because process reloads the complete bills by primary key
        // before cloning them.
        List<String> ias = super.getSelector();
        ias.add("writeoffpreintbillid");
        ias.add("sourcebillid");
        ias.add("nowriteoffamt");
        return ias;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        Set<Object> loanBillIds = new HashSet<>(0);
        // The entity type comes from the first element, so the array must be non-empty and all
        // bills must share one entity type.
        Object[] pks = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).toArray();
        DynamicObjectType entityType = EntityMetadataCache.getDataEntityType(dataEntities[0].getDynamicObjectType().getName());
        DynamicObject[] preInts = TmcDataServiceHelper.load(pks, entityType);
        List<DynamicObject> redWriteOffPreInt = new ArrayList<>(dataEntities.length);
        Long userId = RequestContext.get().getCurrUserId();
        String batchNoParam = getOperationVariable().get(CfmBizConstant.PARAM_REDWRITEOFFBATCH);
        // A missing or empty batch variable gives 0; any other value must parse as a long, or
        // parseLong throws NumberFormatException.
        long batchNoId = EmptyUtil.isEmpty(batchNoParam) ? 0 : Long.parseLong(batchNoParam);
        for (DynamicObject preInt : preInts) {
            // The clone starts as a copy of the reloaded original. The sets below turn it into an
            // unsaved bill in save status, with an empty bill number, no link data, a new creator
            // and a new creation time.
            DynamicObject newPreInt = TmcDataServiceHelper.clone(preInt);
            // 清空基类数据,并把当初的主键赋值过去
            newPreInt.set("billhead_lk", null);
            newPreInt.set("billno", "");
            newPreInt.set("actpreinstamt", Constants._ONE.multiply(preInt.getBigDecimal("actpreinstamt")));
            newPreInt.set("billstatus", BillStatusEnum.SAVE.getValue());
            newPreInt.set("writeoffpreintbillid", preInt.getPkValue());
            newPreInt.set("operatetype", PreIntOperateTypeEnum.REVERSEINT.getValue());
            // Example: an original with nowriteoffamt 300 gives the reverse bill writeoffamt 300
            // and nowriteoffamt 0, and the original gets the same two values below.
            newPreInt.set("writeoffamt", preInt.get("nowriteoffamt"));
            newPreInt.set("nowriteoffamt", BigDecimal.ZERO);
            newPreInt.set("createtime", new Date());
            newPreInt.set("creator", TmcDataServiceHelper.loadSingleFromCache(userId, "bos_user"));
            // 状态设置为已全红冲
            newPreInt.set("writeoffstatus", WriteOffStatusEnum.RED_WRITEOFF.getValue());
            // 批次号设置
            newPreInt.set("batchnoid", batchNoId);
            newPreInt.set("eassrcid", "");
            newPreInt.set("isvoucher", Boolean.FALSE);
            redWriteOffPreInt.add(newPreInt);
            preInt.set("writeoffstatus", WriteOffStatusEnum.RED_WRITEOFF.getValue());
            preInt.set("writeoffamt", preInt.get("nowriteoffamt"));
            preInt.set("nowriteoffamt", BigDecimal.ZERO);
            preInt.set("modifier", userId);
            preInt.set("modifytime", new Date());
            preInt.set("batchnoid", batchNoId);
            // Source bill ids are collected in a set, so several accrual bills from one source
            // bill lead to a single write-back for it.
            loanBillIds.add(preInt.getLong("sourcebillid"));
        }
        //增加参数区分是不是正常预提利息单红冲
        DynamicObject[] preIntArr = redWriteOffPreInt.toArray(new DynamicObject[0]);
        OperateOption opOption = OperateOption.create();
        opOption.setVariableValue("redwriteoffop", "redwriteoffop");
        // Only the bills that submit reports as successful are audited, and the same option
        // carrying "redwriteoffop" is passed to both operations.
        OperationResult submitRes = TmcOperateServiceHelper.execOperate("submit", dataEntities[0].getDataEntityType().getName(), preIntArr, opOption);
        List<Object> redWriteOffPreIntPkIds = submitRes.getSuccessPkIds();
        TmcOperateServiceHelper.execOperate("audit", dataEntities[0].getDataEntityType().getName(), redWriteOffPreIntPkIds.toArray(), opOption);
        // The updated originals are saved whatever the submit and audit results were.
        SaveServiceHelper.save(preInts);

        //更新借款利息单的最近预提日期
        String entityTypeName = entityType.getName();
        if (BatchIntBillHelper.isDepostPreInt(entityTypeName)) {
            IntBillWriteOffHelper.writeBackDepositLastPreIntDate(loanBillIds, entityTypeName);
        } else {
            IntBillWriteOffHelper.writeBackLastPreIntDate(loanBillIds);
        }
    }

}

/*
 * Checks bills before initialization is ended. Each bill must be in the INITING status.
 * Separately, the related bill ids in its trade-finance rows must not already appear on another
 * bill of the same entity type. Both checks run for every bill, so one bill may get two messages.
 */
package kd.tmc.cfm.business.validate.initbill;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.InitStatusEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 结束初始化校验
 */
public class InitBillEndInitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {

        List<String> selector = super.getSelector();
        selector.add("initstatus");
        selector.add("datasource");
        selector.add("tradefin_entry");
        selector.add("tradefin_entry.e_tf_relatebillid");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        for (ExtendedDataEntity dataEntity :dataEntities){
            DynamicObject initBill = dataEntity.getDataEntity();
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(initBill.getString("datasource"));
            String initStatus = initBill.getString("initstatus");
            // No continue follows this error, so the trade-finance check still runs for a bill in
            // the wrong status.
            if (!InitStatusEnum.INITING.getValue().equals(initStatus)) {
                //初始化状态不是初始化中
                this.addErrorMessage(dataEntity, bizResource.getInbEndinitInitstatus());
            }

            this.validateTradeFinInfo(dataEntity, initBill);
        }
    }

    /**
     * 贸易融资信息校验
     * @param dataEntity
     * @param initBill
     */
    private void validateTradeFinInfo(ExtendedDataEntity dataEntity, DynamicObject initBill){
        DynamicObjectCollection tradeEntry = initBill.getDynamicObjectCollection("tradefin_entry");
        // 是否存在其他初始化单引入了关联信息
        if(EmptyUtil.isEmpty(tradeEntry)){
            return;
        }
        // Empty related ids are dropped, and the set removes repeats before the ids are used in
        // the query.
        Set<Long> relateSet = tradeEntry.stream().map(r -> r.getLong("e_tf_relatebillid"))
                .filter(r ->EmptyUtil.isNoEmpty(r)).collect(Collectors.toSet());
        if (EmptyUtil.isNoEmpty(relateSet)) {
            // Excluding the bill's own pk keeps its own trade rows from matching. The query runs
            // on this bill's own entity type name.
            QFilter qFilter = new QFilter("id", "!=", initBill.getPkValue());
            qFilter.and("tradefin_entry.e_tf_relatebillid", "in", relateSet);
            DynamicObjectCollection existCols = QueryServiceHelper.query(initBill.getDataEntityType().getName(), "billno", new QFilter[]{qFilter}, "");
            if (EmptyUtil.isNoEmpty(existCols)) {
                List<String> existBills = existCols.stream().map(r -> r.getString("billno")).collect(Collectors.toList());
                // The bill numbers of the other bills are joined with commas and passed as the
                // message argument.
                this.addErrorMessage(dataEntity, ResManager.loadKDString(
                        "贸融关联的信用证交单或到单已经被其他初始化单【%s】管理。", "InitBillEndInitValidator_1", "tmc-cfm-business", new Object[]{
                                String.join(",", existBills)
                        }));
            }
        }
    }
}

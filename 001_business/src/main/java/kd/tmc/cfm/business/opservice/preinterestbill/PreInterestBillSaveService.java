/*
 * Prepares fund interest accrual bills on save, and starts red write-off and source bill
 * write-back before commit. process fills in the accrual rows when there are none and initialises
 * the amount still to be written off. It also takes the business date from the last row and resets
 * confirmation to the registering state. Both process and beforeCommit return at once when the
 * operation carries "redwriteoffop", which PreInterestBillRedWriteOffService passes when it
 * submits and audits reverse bills.
 */
package kd.tmc.cfm.business.opservice.preinterestbill;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 锁定确认状态，回单冲预提事件（预提利息单保存）
 */
public class PreInterestBillSaveService extends AbstractTmcBizOppService {

    /**
     * 获取扩展操作所需要的字段列表
     *
     * @return
     */
    @Override
    public List<String> getSelector() {
        // Adds the fields that process and beforeCommit read, including the entrys rows, the
        // amount fields and the confirmation fields.
        List<String> ias = super.getSelector();
        ias.add("sourcebillid");
        ias.add("billstatus");
        ias.add("prestartdate");
        ias.add("prestenddate");
        ias.add("entrys");
        ias.add("nowriteoffamt");
        ias.add("instenddate");
        ias.add("creditorg");
        ias.add("confirmstatus");
        ias.add("confirmer");
        ias.add("confirmtime");
        ias.add("loanbillno");
        ias.add("batchnoid");
        return ias;
    }

    /**
     * 资金预提利息单保存事件
     *
     * @param dataEntities
     * @throws KDException
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // Reverse bills created by PreInterestBillRedWriteOffService are left exactly as that
        // service built them.
        if (getOperationVariable().containsKey("redwriteoffop")){
            return;
        }
        for (DynamicObject preInstBill : dataEntities) {
            DynamicObjectCollection instEntrys = preInstBill.getDynamicObjectCollection("entrys");
            // 单据保存时,若借款利息单分录没有预提金额,自动计算预提分录
            if (EmptyUtil.isEmpty(instEntrys)) {
                String entityName = preInstBill.getDataEntityType().getName();
                // Deposit accrual entities are calculated by running the "depositcalinterest"
                // operation; other entities call PreInstCalService.process directly on this one
                // bill.
                if (BatchIntBillHelper.isDepostPreInt(entityName)) {
                    TmcOperateServiceHelper.execOperate("depositcalinterest", entityName, new DynamicObject[]{preInstBill}, OperateOption.create());
                } else {
                    new PreInstCalService().process(new DynamicObject[]{preInstBill});
                }
            }
            // 待红冲金额为空且单据状态为暂存或提交时,将待红冲金额赋值为实际预提金额
            if (EmptyUtil.isEmpty(preInstBill.getBigDecimal("nowriteoffamt"))
                    && (BillStatusEnum.SAVE.getValue().equals(preInstBill.getString("billstatus"))
                    || BillStatusEnum.SUBMIT.getValue().equals(preInstBill.getString("billstatus")))) {
                // Example: a saved bill with empty nowriteoffamt and actpreinstamt 500 gets
                // nowriteoffamt 500; audited bills, and bills that already have a value, keep
                // theirs.
                preInstBill.set("nowriteoffamt", preInstBill.getBigDecimal("actpreinstamt"));
            }
            // 保存时，取预提结束日期，作为单据日期
            if (EmptyUtil.isNoEmpty(instEntrys)) {
                // Reads the instenddate of the last row in the collection fetched at the start of
                // this loop iteration.
                preInstBill.set("bizdate", instEntrys.get(instEntrys.size() - 1).getDate("instenddate"));
            }
            // Runs on every save outside red write-off, so a re-saved bill always loses its
            // earlier confirmer and confirmation time.
            setConfirmStatus(preInstBill);
        }
    }

    /**
     * 保存时，自动红冲并更新回单预提状态
     *
     * @param dataEntities
     * @throws KDException
     */
    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {

        Map<String,String> opMap = getOperationVariable();
        if(opMap.containsKey("redwriteoffop")){
            return;
        }
        String currBillAppId = Optional.ofNullable(opMap.get("appid")).orElse("");
        for (DynamicObject preInterestEntity : dataEntities) {
            // 发放台账中保存自动生成的预提利息单，不能运行自动反写。否则利息生成不对
            if (TmcAppEnum.CIM.getValue().equals(currBillAppId) || "ifm_depositpreint".equals(preInterestEntity.getDynamicObjectType().getName())) {
                continue;
            }
            //数据正确性校验是在服务类中控制
           //保存液自动红冲和正常的预提利息单不对红
            LoanBillHelper.autoRedWriteOff(preInterestEntity);
            // 更新回单预提状态
            LoanWriteBackHelper.writeBack(preInterestEntity.getLong("sourcebillid"), LoanWBTypeEnum.PREINTEREST);
        }
    }

    /**
     * 保存时，重置资金预提利息单确认状态、确认人、确认时间
     *
     * @param preInstBill
     */
    private void setConfirmStatus(DynamicObject preInstBill) {
        preInstBill.set("confirmstatus", ConfirmStatusEnum.REGISTRYING.getValue());
        preInstBill.set("confirmer", null);
        preInstBill.set("confirmtime", null);
    }

}

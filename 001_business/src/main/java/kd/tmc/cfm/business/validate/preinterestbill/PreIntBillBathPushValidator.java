/*
 * Checks the batch push of an internal deposit pre-interest processing bill. Exactly one bill may
 * be selected, it must be audited, and its entry must hold at least one row whose status is
 * "fail". Every message is attached to the first data entity. The checks run one after another
 * without stopping, so one call can add up to three messages. getSelector declares the header and
 * entry fields to load, of which validate reads entry, entry status and billstatus.
 */
package kd.tmc.cfm.business.validate.preinterestbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

/**
 * @Description 内部存款预提处理单，批量下推存款预提利息单服务端校验器
 */
public class PreIntBillBathPushValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("intdetail_tag");
        selector.add("entry");
        selector.add("inttype");
        selector.add("bizdate");

        selector.add("inneracct");
        selector.add("currency");
        selector.add("rate");
        selector.add("settlecenter");

        selector.add("sourceentryid");
        selector.add("operateType");
        selector.add("startdate");
        selector.add("intbillid");
        
        selector.add("intdetailnum");
        selector.add("actualinstamt");
        selector.add("enddate");
        selector.add("loanbillid");
        
        selector.add("settlecenter");
        selector.add("intcomment");
        selector.add("loannum");
        selector.add("interestamt");
        
        selector.add("preintdate");
        selector.add("status");
        selector.add("datasource");
        selector.add("loantype");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // A selection of more than one bill gets one error, on the first entity, and the remaining
        // checks still look only at dataEntity[0]. The array must not be empty, because index 0 is
        // read without a check.
        if (dataEntity.length > 1) {
            this.addErrorMessage(dataEntity[0], ResManager.loadKDString("不支持批量操作，请重新选择数据。", "PreIntBillBathPushValidator_2", "tmc-cfm-business"));
        }
        DynamicObject preIntBill = dataEntity[0].getDataEntity();
        // The bill's status must equal the audit value, or the push is refused.
        if (!BillStatusEnum.AUDIT.getValue().equals(preIntBill.getString("billstatus"))) {
            this.addErrorMessage(dataEntity[0], ResManager.loadKDString("单据状态必须为已审核才能下推。", "PreIntBillBathPushValidator_1", "tmc-cfm-business"));
        }
        // 单据明细中若有“失败”状态的明细才继续下推
        DynamicObjectCollection entrys =  preIntBill.getDynamicObjectCollection("entry");
        // The rows with status exactly "fail" are collected here; only their count is used below.
        List<DynamicObject> canPushEntrys = new ArrayList<>(entrys.size());
        for (DynamicObject entry : entrys) {
            String status = entry.getString("status");
            if ("fail".equals(status)) {
                canPushEntrys.add(entry);
            }
        }
        // No failed rows means there is nothing to push. Example: an entry whose three rows are
        // all in another status, or an empty entry, gets this error.
        if (canPushEntrys.size() == 0) {
            this.addErrorMessage(dataEntity[0], ResManager.loadKDString("所有的内部存款预提处理单已成功下推或未提交审核，请重新选择数据。", "PreIntBillBathPushValidator_3", "tmc-cfm-business"));
        }
    }

}

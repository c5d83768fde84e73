/*
 * After a loan contract is converted into extension bills, fills in each generated bill. Each bill
 * gets its renewal expiry dates from the linked contract and a renewal sequence number derived
 * from how many extension bills already share its source bill id.
 */
package kd.tmc.cfm.formplugin.extendbill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 借款展期转换插件
 * 源单：借款合同
 * 目标：借款展期单
 */
public class ExtendBillConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);

        ExtendedDataEntitySet targetExtDataEntitySet = e.getTargetExtDataEntitySet();

        // 按目标单据标识查找转换后的展期单实体数组
        ExtendedDataEntity[] extendedDataEntities = targetExtDataEntitySet.FindByEntityKey(
                getTgtMainType().getName());

        // One pass per converted bill; the count query below runs once for each bill.
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject convertExtendBillDO = extendedDataEntity.getDataEntity();
            Long srcBillId = convertExtendBillDO.getLong("sourcebillid");

            // Matches extension bills created earlier from the same source contract.
            QFilter qFilter = new QFilter("sourcebillid", "=", srcBillId);

            Date renewalexpiredate = convertExtendBillDO.getDynamicObject(
                    "loancontractbill").getDate("renewalexpiredate");
            // 展期前展期到期日及展期到期日取合同上的展期到期日
            if (EmptyUtil.isNoEmpty(renewalexpiredate)) {
                convertExtendBillDO.set("prevrenewalexpiredate", renewalexpiredate);
                convertExtendBillDO.set("renewalexpiredate", renewalexpiredate);
            }

            // 展期次数 = 同一源单已有展期单数 + 1
            int renewalCount = TmcDataServiceHelper.count("cfm_contractextendbill", qFilter.toArray());
            convertExtendBillDO.set("renewalnum", renewalCount + 1);

        }
    }
}

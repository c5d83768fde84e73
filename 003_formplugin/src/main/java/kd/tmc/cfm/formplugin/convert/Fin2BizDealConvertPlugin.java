/*
 * Guards and enriches conversions from cfm_loan_apply to ifm_bizdealbill. afterGetSourceData
 * checks, for each source loan apply, whether it already has a downstream ifm_bizdealbill, and
 * throws to stop the conversion if so. afterConvert then reads the financing basis from the
 * ifm_ldproduct record with the same id as the deal's finproduct. It copies that basis onto the
 * deal and sets the deal's main org.
 */
package kd.tmc.cfm.formplugin.convert;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.cfm.common.helper.IfmBizDealHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class Fin2BizDealConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
        super.afterGetSourceData(e);
        List<DynamicObject> srcRows = e.getSourceRows();
        if (srcRows == null || srcRows.isEmpty()) {
            return;
        }
        // Each source row is looked up on its own; the first one already linked throws, which
        // aborts the whole batch rather than just skipping that row.
        for (DynamicObject srcDO : srcRows) {
            Long billid = srcDO.getLong("id");
            // 查询下游单据
            Map<String, HashSet<Long>> targetBillsMap = BFTrackerServiceHelper.findTargetBills("cfm_loan_apply", new Long[] {billid});
            // A loan apply with no downstream bills of any kind is allowed through.
            if (EmptyUtil.isEmpty(targetBillsMap)) {
                continue;
            }
            if (EmptyUtil.isNoEmpty(targetBillsMap.get("ifm_bizdealbill"))) {
                throw new KDBizException(ResManager.loadKDString("该单据已生成过贷款受理单不能重复生成。", "Fin2BizDealConvertPlugin_0",
                    "tmc-cfm-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        ExtendedDataEntity[] bizDeals = e.getTargetExtDataEntitySet().FindByEntityKey("ifm_bizdealbill");
        for (ExtendedDataEntity bizDealExtend : bizDeals) {
            DynamicObject bizDeal = bizDealExtend.getDataEntity();
            DynamicObject finProduct =  bizDeal.getDynamicObject("finproduct"); //金融产品
            if(!EmptyUtil.isEmpty(finProduct)) {
                // The ifm_ldproduct record is matched by the finproduct id itself, and only its
                // basis field is fetched.
                QFilter filter = new QFilter("id", "=", finProduct.getLong("id"));
                DynamicObject ldProduct = QueryServiceHelper.queryOne("ifm_ldproduct", "basis", filter.toArray());
                if(!EmptyUtil.isEmpty(ldProduct)) {
                    bizDeal.set("basis", ldProduct.getString("basis")); //融资依据
                    // The main org is set only when a matching product record exists; deals
                    // without one keep whatever the conversion produced.
                    IfmBizDealHelper.setBizDealMainOrg(bizDeal);
                }
            }
        }
    }

}

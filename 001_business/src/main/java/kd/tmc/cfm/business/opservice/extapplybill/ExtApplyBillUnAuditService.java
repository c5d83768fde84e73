/*
 * Undoes the extension push for each application. The extension bills that reference it through
 * extendapplyf7 are found and removed by running the delete operation on them, and only then is
 * the application set back to the applied status. An application with no linked extension bill
 * keeps its current status.
 */
package kd.tmc.cfm.business.opservice.extapplybill;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description: 展期申请单的反审核业务处理服务类
 */
public class ExtApplyBillUnAuditService extends AbstractTmcBizOppService {



    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("businessstatus");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject extApplyBill : dataEntities) {
            doDelExtBill(extApplyBill);
        }
    }

    private void doDelExtBill(DynamicObject extApplyBill) {
        // 合同展期单
        QFilter applyFilter = new QFilter("extendapplyf7", "=", extApplyBill.getPkValue());
        // Only ids are selected, since they are all the delete operation is given.
        DynamicObjectCollection extBills = QueryServiceHelper.query("cfm_contractextendbill"
                , "id", applyFilter.toArray());

        if (EmptyUtil.isNoEmpty(extBills)) {
            //删除展期单
            Object[] extIds = extBills.stream().map(d -> d.get("id")).toArray();
            // If the delete operation throws, the status reset below is skipped.
            TmcOperateServiceHelper.execOperate("delete", "cfm_contractextendbill", extIds, OperateOption.create());
            extApplyBill.set("businessstatus", ApplyBusinessStatusEnum.APPLY.getValue());
        }
    }
}

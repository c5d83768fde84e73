/*
 * Rejects unsubmitting a submitted pre-interest bill unless it is the latest non-reversal
 * pre-interest bill of its loan. For each selected bill in submit status, validate queries
 * cfm_preinterestbill for rows with the same loanbillno, newest first. It adds an error when the
 * first row's id is not the bill's own primary key. Bills in any other status are skipped without
 * a query.
 */
package kd.tmc.cfm.business.validate.preinterestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class PreInstBillUnSubmitValidator extends AbstractTmcBizOppValidator {
    public PreInstBillUnSubmitValidator() {
    }

    @Override
    public List<String> getSelector() {
        // Extends the base selector so that validate can read billstatus and loanbillno from each
        // loaded entity.
        List<String> selector = super.getSelector();
        selector.add("id");
        selector.add("loanbillno");
        selector.add("billstatus");
        selector.add("prestenddate");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // The resource is fetched once, before the loop, and supplies the error text for every
        // rejected bill.
        AbstractBizResource cfmBizResource = (new BizResourceFactory()).getBizResource("");
        ExtendedDataEntity[] entities = dataEntities;
        int count = dataEntities.length;

        for(int i = 0; i < count; ++i) {
            ExtendedDataEntity dataEntity = entities[i];
            DynamicObject preInterestEntity = dataEntity.getDataEntity();
            String billstatus = preInterestEntity.getString("billstatus");
            // Only bills whose status equals the submit value are checked; any other status gets
            // no query and no error.
            if (!BillStatusEnum.SUBMIT.getValue().equals(billstatus)) {
                continue;
            }

            String[] preInterestBillSelectProps = new String[]{"id", "prestartdate"};
            String loanbillno = preInterestEntity.getString("loanbillno");
            QFilter loanbillnoFilter = new QFilter("loanbillno", "=", loanbillno);
            // Reversal bills are left out, so a later reversal on the same loan never counts as
            // the latest bill.
            loanbillnoFilter.and(new QFilter("operatetype", "!=", PreIntOperateTypeEnum.REVERSEINT.getValue()));
            // Rows are sorted by prestartdate descending, and ties by createtime descending, so
            // row 0 is the bill with the latest start. Example: bills A (start 3), B (start 5) and
            // C (start 5, created after B) sort as C, B, A, so only C may be unsubmitted.
            DynamicObjectCollection preInterestBills = QueryServiceHelper.query("cfm_preinterestbill", String.join(",", preInterestBillSelectProps), new QFilter[]{loanbillnoFilter}, "prestartdate  desc, createtime  desc");
            // only the latest pre-interest bill of the loan may be unsubmitted
            if (EmptyUtil.isNoEmpty(preInterestBills) && !preInterestBills.get(0).get("id").equals(preInterestEntity.getPkValue())) {
                // An empty query result adds no error.
                this.addErrorMessage(dataEntity, cfmBizResource.getPbUnsumbitCheckprelast());
            }
        }

    }
}

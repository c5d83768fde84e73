/*
 * Blocks deletion of saved pre-accrued interest bills that should stay in place. Each bill is
 * first screened: correction bills, and bills whose status is not SAVE, skip every check. Each
 * remaining bill is checked against its loan contract, which is loaded by contract number. If the
 * contract was hand-ended and is closed, the bill is rejected. The bill is also rejected unless it
 * is the latest unwritten-off bill for its loan bill number.
 */
package kd.tmc.cfm.business.validate.preinterestbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class PreInstBillDeleteValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Adds the contract number, loan bill number, status and date fields that validate reads
        // for each bill.
        List<String> sic = super.getSelector();
        sic.add("id");
        sic.add("contractbillno");
        sic.add("loanbillno");
        sic.add("billstatus");
        sic.add("prestenddate");
        sic.add("operatetype");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // One resource object is created per call and supplies the localized error texts used for
        // every bill.
        AbstractBizResource bizResource = new BizResourceFactory().getBizResource("");

        for(ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject preInterestBill = dataEntity.getDataEntity();
            // Bills that LoanBillHelper treats as correction bills are not checked at all.
            if (!LoanBillHelper.isCorrectPreIntBill(preInterestBill)) {
                String billstatus = preInterestBill.getString("billstatus");
                // Only bills still in SAVE status are checked; bills in any other status are
                // passed over without an error.
                if (!BillStatusEnum.SAVE.getValue().equals(billstatus)) {
                    continue;
                }

                String contractBillNo = preInterestBill.getString("contractbillno");
                // The contract is looked up by number. If no contract is found, the
                // closed-contract check is skipped.
                DynamicObject contractBill = TmcDataServiceHelper.loadSingle("cfm_loancontractbill", "id,billno,ishandend,contractstatus", (new QFilter("billno", "=", contractBillNo)).toArray());
                if (EmptyUtil.isNoEmpty(contractBill)) {
                    // The error needs both conditions at once: the contract was ended by hand and
                    // its status is CLOSED.
                    if (contractBill.getBoolean("ishandend") && LoanContractStatusEnum.CLOSED.getValue().equals(contractBill.getString("contractstatus"))) {
                        String contractNum = contractBill.getString("billno");
                        this.addErrorMessage(dataEntity, String.format(bizResource.getIbUnOpContractByHandEnd(), contractNum));
                    }
                }
                String loanbillno = preInterestBill.getString("loanbillno");
                QFilter loanbillnoFilter = new QFilter("loanbillno", "=", loanbillno);
                // Only bills of the same loan that are not yet written off are considered.
                loanbillnoFilter.and(new QFilter("writeoffstatus", "=", WriteOffStatusEnum.NO_WRITEOFF.getValue()));
                String[] preInterestBillSelectProps = new String[]{"id","prestartdate"};
                DynamicObjectCollection preInterestBills = QueryServiceHelper.query("cfm_preinterestbill",
                        String.join(",", preInterestBillSelectProps),
                        new QFilter[]{loanbillnoFilter},
                        "prestartdate  desc, createtime  desc"
                );
                // Only the first row of the query matters. If it is a different bill, this bill is
                // not the latest and cannot be deleted; an empty result adds no error.
                if (EmptyUtil.isNoEmpty(preInterestBills) && !preInterestBills.get(0).get("id").equals(preInterestBill.getPkValue())) {
                    this.addErrorMessage(dataEntity, bizResource.getPbDeleteCheckprelast());
                }
            }

        }

    }
}

/*
 * Fills in the letter-of-credit fields of each trade financing row when the contract is saved or
 * submitted. getSelector makes sure the entry, its relation type and its linked bill id are
 * loaded. process then skips every row that is not an il or el link or has no bill id. For the
 * rest it loads the letter from the entity the relation type names and copies its number, parties,
 * end pay date, to-do amount and arrival currency onto the row.
 */
package kd.tmc.cfm.business.opservice.loancontractbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.cfm.common.enums.RelationTypeEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;

/**
 * 贷款合同贸易融资信息保存/提交: each trade financing row linked to a letter of credit takes the
 * letter's current details, as the row does when the letter is picked on the form.
 */
public class LoanContractTradeSaveOrSubService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Adds the entry and the two row fields that process reads to the parent's list.
        List<String> selector = super.getSelector();
        selector.add("tradefin_entry");
        selector.add("tradefin_entry.e_tf_relationtype");
        selector.add("tradefin_entry.e_tf_relatebillid");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject contract : dataEntities) {
            for (DynamicObject row : contract.getDynamicObjectCollection("tradefin_entry")) {
                String relationType = row.getString("e_tf_relationtype");
                boolean isIl = RelationTypeEnum.IL.getValue().equals(relationType);
                long lcBillId = row.getLong("e_tf_relatebillid");
                // A row is filled only when its type is il or el and it names a letter; for
                // example, type "el" with bill id 0 is skipped and keeps its old values.
                if ((!isIl && !RelationTypeEnum.EL.getValue().equals(relationType)) || lcBillId == 0L) {
                    continue;
                }
                String lcEntity = isIl ? RelationTypeEnum.IL.getEntiy() : RelationTypeEnum.EL.getEntiy();
                DynamicObject lcBill = BusinessDataServiceHelper.loadSingle(lcBillId, lcEntity);
                // A letter id that no longer loads leaves the row unchanged.
                if (lcBill == null) {
                    continue;
                }
                // 到单: the organisation opened the letter; 交单: it is the beneficiary.
                String orgName = lcBill.getDynamicObject("org").getString("name");
                row.set("e_tf_relatebillno", lcBill.getString("billno"));
                // Letter and beneficiary swap by type: for il the organisation name goes into
                // e_tf_letter and benefiterother into e_tf_beneficiary; for el it is the other way
                // round.
                row.set("e_tf_letter", isIl ? orgName : lcBill.getString("benefiterother"));
                row.set("e_tf_beneficiary", isIl ? lcBill.getString("benefiterother") : orgName);
                row.set("e_tf_expiredate", lcBill.getDate("endpaydate"));
                row.set("e_tf_unpaidamount", lcBill.getBigDecimal("todoamount"));
                row.set("e_tf_currency", lcBill.getDynamicObject("arrivalcurrency"));
            }
        }
    }
}

/*
 * Stops a contract from linking letter-of-credit documents that another contract of the same
 * entity type already links. validate gathers the non-empty related bill ids from the
 * tradefin_entry rows. It then queries other bills of that type that are not in audit status and
 * reference any of those ids. The bill numbers of all matches go into one error message.
 */
package kd.tmc.cfm.business.validate.loancontractbill;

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
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 放款合同进出口信贷信息录入校验
 *
 */
public class LoanContractTradeSaveOrSubValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("tradefin_entry");
        selector.add("tradefin_entry.e_tf_relatebillid");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extData : dataEntity) {
            DynamicObject contract = extData.getDataEntity();
            DynamicObjectCollection tradeEntry = contract.getDynamicObjectCollection("tradefin_entry");
            // Contracts without trade rows, or whose rows carry no related bill id, need no query.
            if (EmptyUtil.isEmpty(tradeEntry))
                continue;
            Set<Long> relateSet = tradeEntry.stream().map(r -> r.getLong("e_tf_relatebillid"))
                    .filter(r -> EmptyUtil.isNoEmpty(r))
                    .collect(Collectors.toSet());
            if (EmptyUtil.isEmpty(relateSet))
                continue;

            // Bills in audit status are left out of the match, and the id condition keeps the
            // contract from matching its own rows.
            QFilter qFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
            qFilter.and("id", "!=", contract.getPkValue());
            qFilter.and("tradefin_entry.e_tf_relatebillid", "in", relateSet);
            DynamicObjectCollection existCols = QueryServiceHelper.query(contract.getDataEntityType().getName(),
                    "billno", new QFilter[] { qFilter }, "");
            if (EmptyUtil.isNoEmpty(existCols)) {
                List<String> existBills = existCols.stream().map(r -> r.getString("billno")).collect(Collectors.toList());
                // For example, ids {11, 12} with another unaudited bill B-1 referencing 12 give a
                // message naming B-1; several matches are joined with commas.
                addErrorMessage(extData, ResManager.loadKDString("信用证交单或到单已被其他合同“%s”关联。",
                        "LoanContractTradeSaveOrSubValidator_1", "tmc-cfm-business", String.join(",", existBills)));
            }
        }

    }

}

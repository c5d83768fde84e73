/*
 * For syndicated-loan contracts, finds the syndicate entry whose bank role SlBankRoleEnum.isMb
 * accepts. It then loads that bank's financial-organization record and writes its id, name and a
 * bank-or-financial-org creditor type onto the contract.
 */
package kd.tmc.cfm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.SlBankRoleEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LoanContractHelper {

    public static void setCreditorInfo(final DynamicObject contract) {
        if (contract == null || !LoanTypeEnum.isBanksLoan(contract.getString("loantype"))) {
            return;
        }
        final DynamicObjectCollection entrys = contract.getDynamicObjectCollection("banksyndicate_entry");
        // Only the first matching entry is used. If there is no such entry, or it has no bank, the
        // contract is left unchanged.
        final DynamicObject mbEntry = entrys.stream().filter(o -> SlBankRoleEnum.isMb(o.getString("e_bankrole"))).findFirst().orElse(null);
        if (EmptyUtil.isEmpty(mbEntry)) {
            return;
        }
        DynamicObject bank = mbEntry.getDynamicObject("e_bank");
        if (EmptyUtil.isEmpty(bank)) {
            return;
        }
        // Reloads the bank from bd_finorginfo through the cache to read its finorgtype number and
        // its name.
        bank = TmcDataServiceHelper.loadSingleFromCache("bd_finorginfo", new QFilter[] { new QFilter("id", "=", bank.get("id")) });
        final String finOrgType = bank.getDynamicObject("finorgtype").getString("number");
        // A type number equal to the bank number gives BANK, and any other number gives FINORG.
        final String creditorType = FinOrgTypeEnum.BANK.getNumber().equals(finOrgType) ? CreditorTypeEnum.BANK.getValue() : CreditorTypeEnum.FINORG.getValue();
        contract.set("creditor", bank.getLong("id"));
        contract.set("textcreditor", bank.getString("name"));
        contract.set("creditortype", creditorType);
    }
}

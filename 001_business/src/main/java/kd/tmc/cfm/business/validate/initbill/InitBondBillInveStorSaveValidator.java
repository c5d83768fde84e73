/*
 * Checks each issuance row of a bond initialization bill for two things: its investor sub-rows
 * must not add up to more than the row's issue amount, and no investor may appear twice in the
 * same row. getSelector makes sure the nested rows and their amount and type fields are loaded.
 * validate passes each bill to validateInveStorEntry. Problems are recorded with addErrorMessage
 * instead of being thrown, so every row of every bill is checked and all errors are collected.
 */
package kd.tmc.cfm.business.validate.initbill;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class InitBondBillInveStorSaveValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		// Adds the issuance entry, its amount, the nested investor entry and the investor amount
		// and type fields to the parent's field list, so the check can read them.
		List<String> sic = super.getSelector();
		sic.add("loanentry");
		sic.add("drawamount");
		sic.add("investor_entry");
		sic.add("e_investamount");
		sic.add("e_investortype");
		return sic;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			validateInveStorEntry(dataEntity);
		}
	}
	private void validateInveStorEntry(ExtendedDataEntity dataEntity) {
		DynamicObject initBill = dataEntity.getDataEntity();
		DynamicObjectCollection loanEntrys = initBill.getDynamicObjectCollection("loanentry");
		for (int i = 0; i < loanEntrys.size(); i++) {
			// A new set is made for each issuance row, so the same investor in two different rows
			// is allowed; only repeats inside one row are reported.
			Set<String> investSet = new HashSet<>(4);
			BigDecimal amount = loanEntrys.get(i).getBigDecimal("drawamount");
			DynamicObjectCollection investEntrys = loanEntrys.get(i).getDynamicObjectCollection("investor_entry");
			if(EmptyUtil.isNoEmpty(investEntrys)) {
				// Adds up e_investamount over the row's investors. For example, 300 + 500 = 800
				// against a drawamount of 700 fails, while a total equal to drawamount passes
				// because only a result greater than zero is rejected.
				BigDecimal investTotalAmt = investEntrys.stream()
						.map(o -> o.getBigDecimal("e_investamount"))
						.reduce(BigDecimal::add)
						.get();
				if(investTotalAmt.compareTo(amount)>0) {
					this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%s行发行信息的主要投资人的合计金额不能大于发行金额，请修改。", "BusinessInfoSubmitValidator_2", "tmc-cfm-business",
							new Object[0]), i+1));
				}
			}
			for (int k = 0; k < investEntrys.size(); k++) {
				DynamicObject investEntry = investEntrys.get(k);
				String investType = investEntry.getString("e_investortype");
				// Investors of the OTHER type are identified by their typed name and all others by
				// their id reference. The key joins the type with that identity, so the same id
				// under two types counts as two investors.
				String prop = CreditorTypeEnum.OTHER.getValue().equals(investType)? "e_investorname":"e_investorid";
				String key = investType + investEntry.get(prop);
				// The first occurrence is kept in the set. Each later match is reported with the
				// 1-based issuance row and investor row, for example row 2, investor 3.
				if (investSet.contains(key)) {
					this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%1s行发行信息的第%2s行投资人重复，请修改。", "BusinessInfoSubmitValidator_3", "tmc-cfm-business",
							new Object[0]), i + 1,k + 1));
				} else {
					investSet.add(key);
				}
			}

		}
	}
}

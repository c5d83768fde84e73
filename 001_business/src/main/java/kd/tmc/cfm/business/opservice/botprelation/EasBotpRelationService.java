/*
 * Records source-to-target bill relations for bills saved through an operation flagged
 * op_from_isc. process does nothing; all work happens in beforeCommit. beforeCommit takes the
 * entity name of the first bill as the type of the whole batch and offers it to four handlers.
 * Each handler compares that type with its own list of names and, on a match, collects
 * (sourcebillid, id) pairs to pass to TmcBotpHelper.batchSaveRelation. One type can match more
 * than one handler. For example, cfm_repaymentbill matches handleCfmBill, which skips bond bills,
 * and handleBdimBill, which keeps only bond bills, so each bill is linked once.
 */
package kd.tmc.cfm.business.opservice.botprelation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.cfm.common.enums.LenderNatureEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;

import org.apache.commons.lang3.tuple.Pair;

public class EasBotpRelationService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        return super.getSelector();
    }

    @Override
    public void process(DynamicObject[] bills) throws KDException {
    }

    @Override
    public void beforeCommit(DynamicObject[] bills) throws KDException {
    	// 仅处理从isc操作过来的单据
    	if(!"Y".equals(operationVariable.get("op_from_isc"))) {
    		return;
    	}
    	// Reads bills[0], so the batch must be non-empty and all its bills must share one entity
    	// type; every handler relies on this single name.
    	final String billType = bills[0].getDataEntityType().getName();
    	// 保存 cfm-ifm: cfm_interestbill-ifm_interestbill
    	handleCfmBill(bills, billType);
    	// 保存 cfm-ifm: ifm_interestbill-cfm_interestbill
    	handleIfmBill(bills, billType);

		// 保存 cfm-cim: cfm_interestbill-cim_invest_interestbill
    	handleCimBill(bills, billType);
    	// 保存bdim-cfm
    	handleBdimBill(bills, billType);
    }

    /**
     * Maps each cfm bill type to its upstream pair of names in three families, cfm, ifm and cim,
     * and leaves it to saveCfmRelation to decide which families apply to each bill.
     */
    private void handleCfmBill(DynamicObject[] bills,final String billType) {
    	if ("cfm_loanbill".equals(billType)) {
    		saveCfmRelation(bills,"cfm_loancontractbill", "cfm_loanbill",
    				"ifm_loancontractbill", "ifm_loanbill",
    				"cim_invest_contract", "cim_invest_loanbill");
    	}
    	if ("cfm_repaymentbill".equals(billType)) {
    		saveCfmRelation(bills,"cfm_loanbill", "cfm_repaymentbill",
    				"ifm_loanbill", "ifm_repaymentbill",
    				"cim_invest_loanbill", "cim_invest_repaybill");
    	}
    	if ("cfm_interestbill".equals(billType)) {
    		saveCfmRelation(bills,"cfm_loanbill", "cfm_interestbill",
    				"ifm_loanbill", "ifm_interestbill",
    				"cim_invest_loanbill", "cim_invest_interestbill");
    	}
    	if ("cfm_preinterestbill".equals(billType)) {
    	    saveCfmRelation(bills,"cfm_loanbill", "cfm_preinterestbill",
    	            "ifm_loanbill", "ifm_preinterestbill",
    	            "cim_invest_loanbill", "cim_preinterestbill");
    	}
    }

    private void handleCimBill(DynamicObject[] bills,final String billType) {
    	// 保存 cfm-cim: cim_loanbill (cfm_loancontractbill)-cim_loanbill
    	if ("cim_invest_loanbill".equals(billType)) {
    		saveCimRelation(bills,"cfm_loancontractbill", "cfm_loanbill",
    				"cim_invest_contract", "cim_invest_loanbill");
    	}
    	if ("cim_invest_repaybill".equals(billType)) {
    		saveCimRelation(bills,"cfm_loanbill", "cfm_repaymentbill",
    				"cim_invest_loanbill", "cim_invest_repaybill");
    	}
    	if ("cim_invest_interestbill".equals(billType)) {
    		saveCimRelation(bills,"cfm_loanbill", "cfm_interestbill",
    				"cim_invest_loanbill", "cim_invest_interestbill");
    	}
    	if ("cim_preinterestbill".equals(billType)) {
    	    saveCimRelation(bills,"cfm_loanbill", "cfm_preinterestbill",
    	            "cim_invest_loanbill", "cim_preinterestbill");
    	}
    }

    private void handleIfmBill(DynamicObject[] bills,final String billType) {
    	if ("ifm_loanbill".equals(billType)) {
    		saveIfmRelation(bills,"cfm_loancontractbill", "cfm_loanbill",
    				"ifm_loancontractbill", "ifm_loanbill");
    	}
    	if ("ifm_repaymentbill".equals(billType)) {
    		saveIfmRelation(bills,"cfm_loanbill", "cfm_repaymentbill",
    				"ifm_loanbill", "ifm_repaymentbill");
    	}
    	if ("ifm_interestbill".equals(billType)) {
    		saveIfmRelation(bills,"cfm_loanbill", "cfm_interestbill",
    				"ifm_loanbill", "ifm_interestbill");
    	}
    	if ("ifm_preinterestbill".equals(billType)) {
    	    saveIfmRelation(bills,"cfm_loanbill", "cfm_preinterestbill",
    	            "ifm_loanbill", "ifm_preinterestbill");
    	}
    }

    /**
     * Builds three pair lists in one pass. Every non-bond bill is linked in the cfm family. Bills
     * whose creditortype is the settle center are also linked in the ifm family, and bills whose
     * creditortype is an inner unit in the cim family. Each list is saved only when non-empty.
     */
    private void saveCfmRelation(DynamicObject[] bills,final String cfm_src,final String cfm_tar,
			final String ifm_src,final String ifm_tar,
			final String cim_src,final String cim_tar) {
    	List<Pair<Long, Long>> idPairs = new ArrayList<>(bills.length);
    	List<Pair<Long, Long>> idPairsForSc = new ArrayList<>(bills.length);
		List<Pair<Long, Long>> idPairsForIc = new ArrayList<>(bills.length);

        for (DynamicObject bill : bills) {
            // Bond loans are skipped here because handleBdimBill links them under the bond bill
            // names instead.
            if (LoanTypeEnum.isBond(bill.getString("loantype"))) {
                continue;
            }

            Long srcBillId = bill.getLong("sourcebillid");
            Long targetBillId = bill.getLong("id");
            idPairs.add(Pair.of(srcBillId, targetBillId));
            // The two creditor types are exclusive branches, so a bill gets at most one extra
            // relation besides its cfm one. Any other creditortype, including null, gets only the
            // cfm relation.
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(bill.getString("creditortype"))) {
                idPairsForSc.add(Pair.of(srcBillId, targetBillId));
            } else if (CreditorTypeEnum.INNERUNIT.getValue().equals(bill.getString("creditortype"))) {
                idPairsForIc.add(Pair.of(srcBillId, targetBillId));
            }
        }

        if (!idPairs.isEmpty()) {
            TmcBotpHelper.batchSaveRelation(cfm_src, cfm_tar, idPairs);
        }

        if (!idPairsForSc.isEmpty()) {
            TmcBotpHelper.batchSaveRelation(ifm_src, ifm_tar, idPairsForSc);
        }

        if(!idPairsForIc.isEmpty()) {
        	TmcBotpHelper.batchSaveRelation(cim_src, cim_tar, idPairsForIc);
        }

    }

    /**
     * Links every bill in the cim family. Only bills whose lendernature is INGROUP also get the
     * matching cfm relation.
     */
    private void saveCimRelation(DynamicObject[] bills,final String cfm_src,final String cfm_tar,
    		final String cim_src,final String cim_tar) {
    	List<Pair<Long, Long>> idPairs = new ArrayList<>(bills.length);
    	List<Pair<Long,Long>> idPairsForIc = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            Long srcBillId = bill.getLong("sourcebillid");
            Long targetBillId = bill.getLong("id");
            idPairs.add(Pair.of(srcBillId, targetBillId));
            if(LenderNatureEnum.INGROUP.getValue().equals(bill.getString("lendernature"))) {
            	idPairsForIc.add(Pair.of(srcBillId, targetBillId));
            }
        }
        // Unlike the cfm relation that follows, this call is made even when idPairs is empty.
        TmcBotpHelper.batchSaveRelation(cim_src, cim_tar, idPairs);
        if(!idPairsForIc.isEmpty()) {
        	TmcBotpHelper.batchSaveRelation(cfm_src, cfm_tar, idPairsForIc);
        }

    }

    /**
     * Saves the same pairs under both the ifm names and the cfm names, so each ifm bill also gets
     * a relation in the cfm family.
     */
    private void saveIfmRelation(DynamicObject[] bills,final String cfm_src,final String cfm_tar,
			final String ifm_src,final String ifm_tar) {
    	List<Pair<Long, Long>> idPairs = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            Long srcBillId = bill.getLong("sourcebillid");
            Long targetBillId = bill.getLong("id");
            idPairs.add(Pair.of(srcBillId, targetBillId));
        }

        TmcBotpHelper.batchSaveRelation(ifm_src, ifm_tar, idPairs);
        TmcBotpHelper.batchSaveRelation(cfm_src, cfm_tar, idPairs);
    }

    /**
     * Handles bond bills. A single idPairs list is shared by the three branches; this works only
     * because the branch conditions exclude each other for a single bill type.
     */
    private void handleBdimBill(DynamicObject[] bills, final String billType) {
        List<Pair<Long, Long>> idPairs = new ArrayList<>(bills.length);

        if ("cfm_loanbill_bond".equals(billType)) {
            for (DynamicObject bill : bills) {
                Long srcBillId = bill.getLong("sourcebillid");
                Long targetBillId = bill.getLong("id");
                idPairs.add(Pair.of(srcBillId, targetBillId));
            }
            // Every cfm_loanbill_bond bill is linked to cfm_loancontract_bo, with no loantype
            // check.
            TmcBotpHelper.batchSaveRelation("cfm_loancontract_bo", "cfm_loanbill_bond", idPairs);
        }

        if ("cfm_repaymentbill".equals(billType)) {
            for (DynamicObject bill : bills) {
                if(LoanTypeEnum.isBond(bill.getString("loantype"))) {
                    Long srcBillId = bill.getLong("sourcebillid");
                    Long targetBillId = bill.getLong("id");
                    idPairs.add(Pair.of(srcBillId, targetBillId));
                }
            }
            if(idPairs.size() > 0){
                TmcBotpHelper.batchSaveRelation("cfm_loanbill_bond", "cfm_repaymentbill", idPairs);
            }
        }

        // billType itself is passed as the target name, so one branch serves both the interest and
        // the pre-interest bills.
        if ("cfm_preinterestbill".equals(billType) || "cfm_interestbill".equals(billType)) {
            for (DynamicObject bill : bills) {
                if(LoanTypeEnum.isBond(bill.getString("loantype"))) {
                    Long srcBillId = bill.getLong("sourcebillid");
                    Long targetBillId = bill.getLong("id");
                    idPairs.add(Pair.of(srcBillId, targetBillId));
                }
            }
            if(idPairs.size() > 0){
                TmcBotpHelper.batchSaveRelation("cfm_loanbill_bond", billType, idPairs);
            }
        }
    }
}

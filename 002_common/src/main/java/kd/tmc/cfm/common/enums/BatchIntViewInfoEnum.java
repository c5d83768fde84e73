/*
 * Maps each batch interest generation page to what it works with: the page form, entity, interest
 * bill form, permission id, loan bill form and contract form, plus an operate type ("loan" or
 * "preint") and a loan type. Four static lookups pick a constant by page form, by loan bill form
 * and operate type (one returning null, one throwing), or by loan type and operate type. Every
 * lookup scans values() in declaration order and returns the first match, so the order of the
 * constants decides which one wins when several share the same keys.
 */
package kd.tmc.cfm.common.enums;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @variable 利息批量生成页面
 */
public enum BatchIntViewInfoEnum {
    //利息
    LOANINT("cfm_intbill_batch_b", "cfm_intbill_batch_loan",
            "cfm_interestbill_b", "2ATRAHETECVS", "loan", "loan",
            "cfm_loanbill_b_l", "cfm_loancontract_bl_l"),
    //贷款预提利息
    LOANPREINT("cfm_intbill_batch_pre_b", "cfm_intbill_batch_pre",
            "cfm_preinterestbill_b", "2ATRHPK5ZL2O", "preint", "loan",
            "cfm_loanbill_b_l", "cfm_loancontract_bl_l"),
    //受托贷款利息
    ENTRUSTINT("cfm_intbill_batch_e", "cfm_intbill_batch_loan",
            "cfm_interestbill_e", "2ATRFN3QLV/T", "loan", "entrust",
            "cfm_loanbill_e_l", "cfm_loancontract_ic_l"),
    //受托贷款预提利息
    ENTRUSTPREINT("cfm_intbill_batch_pre_e", "cfm_intbill_batch_pre",
            "cfm_preinterestbill_e", "2ATRIP51WZ36", "preint", "entrust",
            "cfm_loanbill_e_l", "cfm_loancontract_ic_l"),
    //投融资利息
    ECINT("cfm_intbill_batch_invest", "cfm_intbill_batch_loan",
            "cim_invest_interestbill", "2ATRGL2DUW0L", "loan", "ec",
            "cim_invest_loanbill", "cim_invest_contract"),
    //投融资预提利息
    ECPREINT("cfm_intbill_batch_pre_cim", "cfm_intbill_batch_pre",
            "cim_preinterestbill", "2EG35N3FECWB", "preint", "ec",
            "cim_invest_loanbill", "cim_invest_contract"),
    //债券利息
    BONDINT("cfm_intbill_batch_bond", "cfm_intbill_batch_loan",
            "cfm_interestbill_bond", "47156aff000000ac", "loan", "bond",
            "cfm_loanbill_bond", "cfm_loancontract_bo"),
    //债券预提利息
    BONDPREINT("cfm_intbill_batch_pre_d", "cfm_intbill_batch_pre",
            "cfm_preinterestbill_bond", "47156aff000000ac", "preint", "bond",
            "cfm_loanbill_bond", "cfm_loancontract_bo"),
    //ifm贷款利息
    IFMLOANINT("ifm_intbill_batch_loan", "ifm_intbill_batch_loan",
            "ifm_interestbill", "47156aff000000ac", "loan", "ifm",
            "ifm_loanbill", "ifm_loancontractbill"),
    //ifm贷款预提利息
    IFMLOANPREINT("ifm_intbill_batch_pre", "cfm_intbill_batch_pre",
            "", "47156aff000000ac", "preint", "ifm",
            "ifm_loanbill", "ifm_loancontractbill"),
    //ifm存款利息
    IFMCURRENTINT("ifm_intbill_batch_current", "ifm_intbill_batch_current",
            "ifm_currentintbill", "47156aff000000ac", "loan", "ifm",
            "ifm_intobject", ""),
    /**
     * CIMDEPOSITINT and IFMDEPOSITINT both take their loan type from LoanTypeEnum.DEPOSIT, so
     * getBatchViewInfo with that type and "preint" returns CIMDEPOSITINT, the first declared.
     */
    CIMDEPOSITINT("cim_depositprebatch", "cim_depositprebatch",
            "ifm_currentintbill", "47156aff000000ac", "preint", LoanTypeEnum.DEPOSIT.getValue(),
            "cim_deposit", ""),
    //ifm存款预提计息
    IFMDEPOSITINT("ifm_depositprebatch", "ifm_depositprebatch",
            "ifm_currentintbill", "47156aff000000ac", "preint", LoanTypeEnum.DEPOSIT.getValue(),
            "cim_deposit", ""),
    //ifm银行存款利息
    IFMBANKCURRENTINT("ifm_intbill_batch_bank", "ifm_intbill_batch_bank",
            "ifm_currentintbill", "47156aff000000ac", "loan", "ifm",
            "ifm_intobject", ""),
    //ifm银行贷款预提计息
    IFMBANKLOANPREINT("ifm_accrual_batch_bank", "cfm_intbill_batch_pre",
            "", "47156aff000000ac", "preint", "ifm",
            "ifm_loanbill", "ifm_loancontractbill"),
            ;

    /**
     * Set once by the constructor and only read afterwards through the getters.
     */
    private String formId;
    private String entityId;
    private String permissionId;
    private String operateType;
    private String loanType;
    private String loanBillFormId;
    private String contractFormId;
    private String intBillFormId;

    /**
     * Used only by getInfoEnum to record the inputs before it throws.
     */
    private static final Log logger = LogFactory.getLog(BatchIntViewInfoEnum.class);

    /**
     * Arguments arrive in the order every constant above uses: page form, entity, interest bill
     * form, permission, operate type, loan type, loan bill form, contract form. This differs from
     * the field order, so a new constant must follow the parameter list.
     */
    BatchIntViewInfoEnum(String formId, String entityId, String intBillFormId, String permissionId,
                         String operateType, String loanType, String loanBillFormId, String contractFormId) {
        this.formId = formId;
        this.entityId = entityId;
        this.intBillFormId = intBillFormId;
        this.permissionId = permissionId;
        this.loanType = loanType;
        this.operateType = operateType;
        this.loanBillFormId = loanBillFormId;
        this.contractFormId = contractFormId;
    }

    public String getFormId() {
        return formId;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public String getLoanType() {
        return loanType;
    }

    public String getOperateType() {
        return operateType;
    }

    public String getLoanBillFormId() {
        return loanBillFormId;
    }

    public String getContractFormId() {
        return contractFormId;
    }

    public String getIntBillFormId() {
        return intBillFormId;
    }

    /**
     * Never returns null. An exact page form match wins; "cfm_intbill_batch_pre", which is the
     * entity id of several accrual constants and no constant's form id, maps to LOANPREINT; any
     * other input falls back to LOANINT. For example, "cfm_intbill_batch_b" returns LOANINT by
     * match, and an unlisted form returns it by fallback.
     */
    public static BatchIntViewInfoEnum getInfoEnumByFormId(String formId) {
        for (BatchIntViewInfoEnum batchIntViewInfo : BatchIntViewInfoEnum.values()) {
            if (StringUtils.equals(batchIntViewInfo.getFormId(), formId)) {
                return batchIntViewInfo;
            }
        }
        if (StringUtils.equals("cfm_intbill_batch_pre", formId)) {
            return BatchIntViewInfoEnum.LOANPREINT;
        }
        return BatchIntViewInfoEnum.LOANINT;
    }

    /**
     * Same scan as getInfoEnum, but it returns null when nothing matches, so callers must check;
     * for example ("cfm_loanbill_b_l", "preint") gives LOANPREINT.
     */
    public static BatchIntViewInfoEnum getInfoEnumByLoanIdAndOpType(String loanBillFormId, String operateType) {
        for (BatchIntViewInfoEnum batchIntViewInfo : BatchIntViewInfoEnum.values()) {
            if (StringUtils.equals(batchIntViewInfo.getLoanBillFormId(), loanBillFormId) &&
                    StringUtils.equals(batchIntViewInfo.getOperateType(), operateType)) {
                return batchIntViewInfo;
            }
        }
        return null;
    }

    /**
     * Matches on loan bill form and operate type, and the first declared match wins, so
     * ("ifm_loanbill", "preint") gives IFMLOANPREINT, which is declared before IFMBANKLOANPREINT
     * with the same pair. With no match, the inputs are logged and a KDBizException with a
     * localized message is thrown.
     */
    public static BatchIntViewInfoEnum getInfoEnum(String loanBillFormId, String operateType) {
        for (BatchIntViewInfoEnum batchIntViewInfo : BatchIntViewInfoEnum.values()) {
            if (StringUtils.equals(batchIntViewInfo.getLoanBillFormId(), loanBillFormId) &&
                    StringUtils.equals(batchIntViewInfo.getOperateType(), operateType)) {
                return batchIntViewInfo;
            }
        }
        logger.info("loanBillFormId:{},operateType:{}", loanBillFormId, operateType);
        throw new KDBizException(ResManager.loadKDString("此处不支持付息。", "BatchIntViewInfoEnum_0", "tmc-cfm-common"));
    }

    /**
     * Matches on loan type and operate type; ("ifm", "loan") fits three constants and returns
     * IFMLOANINT, the first declared. Returns null when nothing matches.
     */
    public static BatchIntViewInfoEnum getBatchViewInfo(String loanType, String operateType) {
        for (BatchIntViewInfoEnum batchIntViewInfo : BatchIntViewInfoEnum.values()) {
            if (StringUtils.equals(batchIntViewInfo.getLoanType(), loanType) &&
                    StringUtils.equals(batchIntViewInfo.getOperateType(), operateType)) {
                return batchIntViewInfo;
            }
        }
        return null;
    }
}

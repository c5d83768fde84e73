/*
 * Supplies the fee-detail base class with the field keys and values it needs for each bill type:
 * the amount and currency fields and the term. For the loan and lease entities in
 * CALC_FEE_BASIS_TERM_LIST, it also computes a day count and year basis from the bill's own start
 * and end dates. The entity name decides which fields are read: loan bills use
 * startintdate/expiredate, and every other entity uses startdate/enddate. addFeeBilIdQfilter
 * widens a loan contract's fee lookup to include fees raised on its loan bills.
 */
package kd.tmc.cfm.formplugin.bill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.feedetail.AbstractBizBillFeeTabEdit;

import org.apache.commons.lang3.tuple.Pair;

public class FeeDetailTabEdit extends AbstractBizBillFeeTabEdit {

    /**
     * Entities whose term and year basis are computed here rather than by the base class.
     * fl_leasecontractbill_init is mapped onto fl_leasecontractbill before this list is checked.
     */
    private static final List<String> CALC_FEE_BASIS_TERM_LIST = new ArrayList<>();
    static {
        CALC_FEE_BASIS_TERM_LIST.add("cfm_loanbill");
        CALC_FEE_BASIS_TERM_LIST.add("cfm_loanbill_bond");
        CALC_FEE_BASIS_TERM_LIST.add("cfm_loancontractbill");
        CALC_FEE_BASIS_TERM_LIST.add("cfm_loancontract_bo");
        CALC_FEE_BASIS_TERM_LIST.add("fl_leasecontractbill");
    }

    /**
     * Returns the amount field key and its display label. Loan and bond bills use drawamount,
     * contracts and leases use amount, and any other entity falls back to amount with a generic
     * label.
     */
    public Pair<String, String> getBizBillFeeAmtFieldProp() {
        Pair<String, String> pair;
        String entityName = getModel().getDataEntityType().getName();
        switch (entityName) {
            case "cfm_loanbill":
                pair = Pair.of("drawamount", ResManager.loadKDString("提款金额", "FeeDetailTabEdit_02", "tmc-cfm-formplugin"));
                break;
            case "cfm_loanbill_bond":
                pair = Pair.of("drawamount", ResManager.loadKDString("发行金额", "FeeDetailTabEdit_03", "tmc-cfm-formplugin"));
                break;
            case "cfm_loancontractbill":
                pair = Pair.of("amount", ResManager.loadKDString("借款金额", "FeeDetailTabEdit_04", "tmc-cfm-formplugin"));
                break;
            case "cfm_loancontract_bo":
                pair = Pair.of("amount", ResManager.loadKDString("发行总额", "FeeDetailTabEdit_05", "tmc-cfm-formplugin"));
                break;
            case "fl_leasecontractbill":
            case "fl_leasecontractbill_init":
                pair = Pair.of("amount", ResManager.loadKDString("资产作价", "FeeDetailTabEdit_08", "tmc-cfm-formplugin"));
                break;
            default:
                pair = Pair.of("amount", ResManager.loadKDString("金额", "FeeDetailTabEdit_06", "tmc-cfm-formplugin"));
        }

        return pair;
    }

    /**
     * 获取业务单据实体的币种字段Key和名称
     * @return
     */
    public Pair<String,String> getBizBillCurrencyFieldProp() {
        return Pair.of("currency", ResManager.loadKDString("币种", "FeeDetailTabEdit_01", "tmc-cfm-formplugin"));
    }

    /**
     * 判断是否为贷款和授信和流贷手续费
     * @return
     */
    public boolean isLoanOrCreditOrPresentFee(DynamicObject feeBill) {
        // The current form's entity is checked first. On a form of any of the three loan product
        // entities, the answer is false whatever the fee bill holds.
        String entity = this.getModel().getDataEntity().getDynamicObjectType().getName();
        if (ProductTypeEnum.LOANBILL_B_L.getEntity().equals(entity)
                || ProductTypeEnum.LOANBILL_E_L.getEntity().equals(entity)
                || ProductTypeEnum.LOANBILL_BOND.getEntity().equals(entity)) {
            return false;
        }

        // entry.producttype is compared as text. A null value becomes "null" and matches none of
        // the ids.
        String producttype = String.valueOf(feeBill.get("entry.producttype"));
        return ProductTypeEnum.LOANBILL_B_L.getId().equals(producttype)
                || ProductTypeEnum.LOANBILL_E_L.getId().equals(producttype)
                || ProductTypeEnum.LOANBILL_BOND.getId().equals(producttype);
    }

    /**
     * 追加过滤条件（贷款合同支持取贷款单）
     * @param feeIdFilter
     */
    public void addFeeBilIdQfilter(QFilter feeIdFilter) {
        String entityName = getModel().getDataEntityType().getName();
        if (!"cfm_loancontractbill".equals(entityName)
                && !"cfm_loancontract_bo".equals(entityName)) {
            return;
        }

        // Loan bills are found by sourcebillid equal to this contract's id. Bond contracts search
        // cfm_loanbill_bond, and ordinary contracts search cfm_loanbill.
        String loanEntity = "cfm_loanbill";
        if ("cfm_loancontract_bo".equals(entityName)) {
            loanEntity = "cfm_loanbill_bond";
        }
        DynamicObject[] loanBills = TmcDataServiceHelper.load(loanEntity, "id",
                new QFilter[]{new QFilter("sourcebillid", "=", this.getModel().getValue("id"))});
        if (EmptyUtil.isNoEmpty(loanBills)) {
            List<Long> loanBillIds = Arrays.stream(loanBills).map(o -> o.getLong("id")).collect(Collectors.toList());
            // The passed filter is changed in place by OR-ing onto it, so fees sourced from any of
            // these loan bills also match. With no loan bills, the filter is untouched.
            feeIdFilter.or("entry.srcbillid", "in", loanBillIds);
        }
    }

    /**
     * 获取起息日字段
     * @return
     */
    private String getStartDateFieldProp() {
        String entityName = this.getModel().getDataEntityType().getName();
        String startDate = null;
        switch (entityName) {
            case "cfm_loanbill":
            case "cfm_loanbill_bond":
                startDate = "startintdate";
                break;
            default:
                startDate = "startdate";
                break;
        }

        return startDate;
    }

    /**
     * 获取期限字段
     * @return
     */
    public String getBizBillTermFieldProp() {
        return "term";
    }

    /**
     * 获取止息日字段
     * @return
     */
    private String getEndDateFieldProp() {
        String entityType = this.getModel().getDataEntityType().getName();
        String endDate = null;
        switch (entityType) {
            case "cfm_loanbill":
            case "cfm_loanbill_bond":
                endDate = "expiredate";
                break;
            default:
                endDate = "enddate";
                break;
        }

        return endDate;
    }

    /**
     * For the listed entities, the term in days is computed here. It is null when the term field
     * is empty or either date is missing. Otherwise it is one less than DateUtils.getDiffDays of
     * the start and end dates: a difference of 31 gives 30. Other entities use the base class.
     */
    @Override
    public BigDecimal getTerm(boolean isShowErrorTip) {
        if (!isCalcByYrBasisAndTerm()) {
            return super.getTerm(isShowErrorTip);
        }

        Date startDate = (Date) this.getModel().getValue(getStartDateFieldProp());
        Date endDate = (Date) this.getModel().getValue(getEndDateFieldProp());
        if (!verifyTerm(isShowErrorTip) || EmptyUtil.isEmpty(startDate) || EmptyUtil.isEmpty(endDate)) {
            return null;
        }

        return BigDecimal.valueOf(DateUtils.getDiffDays(startDate, endDate) - 1);
    }

    private boolean isCalcByYrBasisAndTerm() {
        String entityName = getModel().getDataEntityType().getName();
        entityName = "fl_leasecontractbill_init".equals(entityName) ? "fl_leasecontractbill" : entityName;
        if (CALC_FEE_BASIS_TERM_LIST.contains(entityName)) {
            return true;
        }

        return false;
    }


    /**
     * 获取计息基础（天数）
     * @return
     */
    @Override
    public BigDecimal getYrBasis(boolean isShowErrorTip) {
        if (!isCalcByYrBasisAndTerm()) {
            return super.getYrBasis(isShowErrorTip);
        }

        if (!verifyTerm(isShowErrorTip)) {
            return null;
        }
        // Bond contracts need no basis value, because getYrBasisValue fixes Actual_365 for them.
        // Every other listed entity returns null when basis is empty.
        if (!"cfm_loancontract_bo".equals(getModel().getDataEntityType().getName())
                    && EmptyUtil.isEmpty(getModel().getValue("basis"))) {
            return null;
        }

        // The year's day count comes from TermHelper.getBasis_YearDay, using the same start and
        // end date fields as getTerm and the basis chosen by getYrBasisValue.
        return BigDecimal.valueOf(TermHelper.getBasis_YearDay((Date) getModel().getValue(getStartDateFieldProp()),
                    (Date) getModel().getValue(getEndDateFieldProp()), getYrBasisValue()));
    }

    private BasisEnum getYrBasisValue() {
        if ("cfm_loancontract_bo".equals(getModel().getDataEntityType().getName())) {
            return BasisEnum.getEnum(BasisEnum.Actual_365.getValue());
        }
        return BasisEnum.getEnum((String) getModel().getValue("basis"));
    }

    /**
     * 校验期限
     * @return
     */
    public boolean verifyTerm(boolean isShowErrorTip) {
        // The term field is read as a string and only checked for emptiness. The tip appears only
        // when the caller asks for it, and the check fails either way.
        String term = (String) this.getModel().getValue(getBizBillTermFieldProp());
        if (EmptyUtil.isEmpty(term)) {
            if (isShowErrorTip) {
                this.getView().showTipNotification(ResManager.loadKDString("期限不能为空。", "FeeDetailTabEdit_07", "tmc-cfm-formplugin"));
            }
            return false;
        }

        return true;
    }
}

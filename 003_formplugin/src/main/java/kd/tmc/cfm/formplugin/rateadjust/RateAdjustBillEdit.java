/*
 * Maintains a rate adjustment bill form for one loan contract. When a contract is picked in the
 * selector, or passed in on a new bill, its rate terms are copied into the header and the "entry"
 * grid is rebuilt with one row per audited, confirmed drawdown. Header edits are copied to every
 * entry row, some only when adjustele is ADJUSTCONTRACT. Row edits recompute that row's
 * afteradjustrate through CreateRateAdjustBill.getAfterAdjustRate. Which row cells can be edited
 * is worked out again after binding, after each rebuild and when lisadjust is toggled, while the
 * contract and reference-rate selectors are narrowed in beforeF7Select.
 */
package kd.tmc.cfm.formplugin.rateadjust;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.AdjustEleEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.cfm.common.helper.RateAdjustHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * The plugin registers itself as both the F7 listener and the hyperlink listener in
 * registerListener, so beforeF7Select and hyperLinkClick only run for the controls hooked up
 * there.
 */
public class RateAdjustBillEdit extends AbstractBasePlugIn implements BeforeF7SelectListener, HyperLinkClickListener {
    
    private static Log logger = LogFactory.getLog(RateAdjustBillEdit.class);
    /**
     * Maps a header property to the entry column that rateAdjustStyleEvt writes on every row, for
     * example afterratesign to afterlratesign; the static block at the end fills it.
     */
    private static final Map<String, String> headEntryFieldMap = new HashMap(16);
    /**
     * Column list loaded for each drawdown in getLoanBills. initLoanHeadAndEntryVal and
     * checkAdjustStyle read id, ratesign, ratefloatpoint, referencerate, rateadjustcycletype,
     * rateadjustcycle, loanrate, interestsettledplan, drawamount, notrepayamount, currency,
     * issofrrate, rateadjuststyle and settleintmode from those loaded objects, so each of them has
     * to stay in this list.
     */
    private static final String[] drawProps = new String[]{"id", "billno", "loanrate", "ratesign", "startloanrate", "repaymentway", "ratefloatpoint", "drawamount", "notrepayamount", "settleintmode", "interestsettledplan", "interesttype", "rateresetdays", "rateadjuststyle", "loantype", "referencerate", "rateadjustcycletype", "rateadjustcycle", "currency", "issofrrate", "datasource"};
    /**
     * Fields whose selector is narrowed in beforeF7Select; a form without one of these controls is
     * skipped by the null check in registerListener.
     */
    private static String[] beforeF7_PROPS = new String[]{"loancontractbill", "afterrefrate", "afterlrefrate"};

    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entry = (EntryGrid)this.getView().getControl("entry");
        entry.addHyperClickListener(this);

        // Each control is looked up separately, so a form variant that lacks a field still gets
        // listeners on the rest.
        for(String prop : beforeF7_PROPS) {
            BasedataEdit control = (BasedataEdit)this.getControl(prop);
            if (control != null) {
                control.addBeforeF7SelectListener(this);
            }
        }

    }

    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first element of the change set is examined, and rowIndex is only meaningful
        // for entry fields.
        Object newVal = e.getChangeSet()[0].getNewValue();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        String propName = e.getProperty().getName();
        switch(propName) {
            case "loancontractbill":
                this.initLoanHeadAndEntryVal();
                break;
            case "lisadjust":
                this.setRowInfo(rowIndex, newVal);
                break;
            // Changing adjustele rebuilds the header and rows from the contract, then setNull
            // resets the header settlement mode and clears the settled plan.
            case "adjustele":
                this.initLoanHeadAndEntryVal();
                this.setNull();
                break;
            case "afterinterestrate":
            case "afterratesign":
            case "afterratefloatpoint":
            case "rateadjuststyle":
                // These header fields are copied to the matching entry column on every row, but
                // only in ADJUSTCONTRACT mode (see rateAdjustStyleEvt).
                this.rateAdjustStyleEvt(propName, newVal);
                break;
            case "settleintmode":
                this.setTleIntModeEvt(newVal);
                break;
            case "interestsettledplan":
                this.interestSettledPlanEvt(newVal);
                break;
            case "afterrefrate":
                this.afterRefRateEvt(newVal);
                break;
            case "lsettleintmode":
                this.settleIntModeEvt(rowIndex, newVal);
                break;
            case "afterlloanrate":
            case "afterlratesign":
            case "afterlrefrate":
            case "afterlratefloatpoint":
                // Any change to a row's after-adjustment rate inputs recomputes afteradjustrate
                // for that row only.
                this.setAfterAdjustRate(rowIndex);
                break;
            case "ladjusteffectdate":
                this.setAfterAdjustRate(rowIndex);
                // The row's effect date is also copied into lrateadjustdate for that row, whatever
                // the adjust style; the header path in setRateAdjustDate copies it only for
                // cycle-style drawdowns.
                Date adjustEffectDate = (Date)this.getModel().getValue("ladjusteffectdate", rowIndex);
                this.getModel().setValue("lrateadjustdate", adjustEffectDate, rowIndex);
                break;
            case "adjusteffectdate":
                // The rates are recomputed before the date is pushed to the rows;
                // setRateAdjustDate then writes ladjusteffectdate on each row, which runs the
                // row-level case above for every row.
                this.setAfterAdjustRate();
                this.setRateAdjustDate((Date)newVal);
                break;
            case "issofrrate":
                // Unlike the fields handled by rateAdjustStyleEvt, these header values are copied
                // to every row with no adjustele check.
                this.afterRateAdjustKeyValEvt("lissofrrate", newVal);
                break;
            case "afterrateadjustkey":
                this.afterRateAdjustKeyValEvt("afterlrateadjustkey", newVal);
                break;
            case "afterrateadjustval":
                this.afterRateAdjustKeyValEvt("afterlrateadjustval", newVal);
                break;
            default:
                break;
        }

    }

    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // A caller can open a new bill already bound to a contract by putting its id in this
        // custom parameter.
        Object contractId = formShowParameter.getCustomParam("RATEADJUSTBILLEDIT_CONTRACTID");
        if (EmptyUtil.isNoEmpty(contractId)) {
            // The contract is set without raising a data-changed event, so the header and rows are
            // filled by the explicit call on the next line.
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "loancontractbill", contractId);
            this.initLoanHeadAndEntryVal();
        }

    }

    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Enabled states live on the view, not in the data, so they are applied again after every
        // data bind.
        this.setLocked();
    }

    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        ListShowParameter sp = (ListShowParameter)evt.getFormShowParameter();
        if (StringUtils.equals(key, "loancontractbill")) {
            // The contract selector only offers executing, audited contracts; the later conditions
            // are all combined with and.
            QFilter qFilter = new QFilter("contractstatus", "=", LoanContractStatusEnum.EXECUTING.getValue());
            qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
            String formId = ((BillView)this.getView()).getFormId();
            // On the ifm form only settle-center contracts qualify. Every other form filters by
            // the comma-separated biztype parameter (for example "a,b" becomes loantype in [a,
            // b]), by the source from getDataSource, and excludes settle-center contracts.
            if (StringUtils.equals("ifm_rateadjustbill", formId)) {
                qFilter.and(new QFilter("creditortype", "=", CreditorTypeEnum.SETTLECENTER.getValue()));
            } else {
                String bizType = (String)this.getView().getFormShowParameter().getCustomParam("biztype");
                if (EmptyUtil.isNoEmpty(bizType)) {
                    String[] bizTypes = bizType.split(",");
                    if (EmptyUtil.isNoEmpty(bizTypes)) {
                        qFilter.and(new QFilter("loantype", "in", bizTypes));
                    }
                }

                qFilter.and(new QFilter("datasource", "=", this.getDataSource()));
                qFilter.and(new QFilter("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue()));
            }

            // The bond form accepts any interest type, while the other forms accept only FLOAT or
            // AGREE contracts.
            if (!StringUtils.equals("cfm_rateadjustbill_bond", formId)) {
                QFilter floatFilter = new QFilter("interesttype", "=", InterestTypeEnum.FLOAT.getValue());
                QFilter agreeFilter = new QFilter("interesttype", "=", InterestTypeEnum.AGREE.getValue());
                // intFilter holds the two interest-type alternatives joined by or, so the and
                // below adds them as a single condition.
                QFilter intFilter = floatFilter.or(agreeFilter);
                qFilter.and(intFilter);
            }

            // contracts that already have an unaudited rate adjustment bill are excluded
            QFilter adjustFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
            // The query reads every unaudited bill of the cfm_rateadjustbill entity, whichever
            // form is open, and is not limited to one contract.
            DynamicObject[] rateAdjustBills = TmcDataServiceHelper.load("cfm_rateadjustbill", "id,loancontractbill", new QFilter[]{adjustFilter});
            // When no unaudited bill exists, no exclusion condition is added at all.
            if (EmptyUtil.isNoEmpty(rateAdjustBills)) {
                List<Object> contractIds = new ArrayList(10);

                // Bills without a contract are skipped, and a contract id that appears twice only
                // repeats a value in the not-in list.
                for(DynamicObject Adjust : rateAdjustBills) {
                    DynamicObject loanContractBill = Adjust.getDynamicObject("loancontractbill");
                    if (EmptyUtil.isNoEmpty(loanContractBill)) {
                        contractIds.add(loanContractBill.getPkValue());
                    }
                }

                qFilter.and(new QFilter("id", "not in", contractIds));
            }

            // The authorized-org condition is added last, after all the business conditions.
            this.setMainOrgQFilter(qFilter, formId);
            logger.info("合同F7的过滤条件为qFilter: " + qFilter.toString());
            // The assembled filter replaces the list's filter, while the reference-rate branch
            // below adds to its existing filters instead.
            sp.getListFilterParameter().setFilter(qFilter);
        } else if (StringUtils.equals("afterrefrate", key) || StringUtils.equals("afterlrefrate", key)) {
            // Reference-rate selectors are limited to the header currency once one is chosen; with
            // no currency set, the list stays unfiltered.
            Optional.ofNullable((DynamicObject)this.getModel().getValue("currency")).map((r) -> {
                return r.getLong("id");
            }).ifPresent((id) -> {
                ((ListShowParameter)evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(new QFilter("currency", "=", id));
            });
        }
    }

    /**
     * Restricts the contract filter to the org ids that TmcOrgDataHelper returns as authorized for
     * the current user, this app and this entity.
     */
    void setMainOrgQFilter(QFilter qFilter, String formId) {
        String appId = this.getView().getFormShowParameter().getAppId();
        List orgIdCollection = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        String mainOrgField = "org";
        // On forms whose id starts with cim_, the authorized orgs are matched against creditorg;
        // on the others they are matched against org.
        if (formId.startsWith("cim_")) {
            mainOrgField = "creditorg";
        }

        qFilter.and(mainOrgField, "in", orgIdCollection.toArray());
    }

    /**
     * Maps the open form to the datasource value that contracts must carry. cim_rateadjustbill
     * gives "invest", ifm_rateadjustbill gives "ifm" and cfm_rateadjustbill_bond gives "bond"; any
     * other id, including cfm_rateadjustbill, keeps "cfm".
     */
    private String getDataSource() {
        String dataSource = "cfm";
        String formId = ((BillView)this.getView()).getFormId();
        if (StringUtils.equals("cim_rateadjustbill", formId)) {
            dataSource = "invest";
        } else if (StringUtils.equals("ifm_rateadjustbill", formId)) {
            dataSource = "ifm";
        } else if (StringUtils.equals("cfm_rateadjustbill_bond", formId)) {
            dataSource = "bond";
        }

        return dataSource;
    }

    public void hyperLinkClick(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        String key = evt.getFieldName();
        // Only clicks on the ldrawbill column of a real row are handled; the rowIndex check
        // rejects events that carry no row.
        if (rowIndex > -1 && StringUtils.equals(key, "ldrawbill")) {
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entry", rowIndex);
            DynamicObject ldrawBill = entryRowEntity.getDynamicObject("ldrawbill");
            // A row whose drawdown reference is empty shows a tip and returns without opening any
            // form.
            if (EmptyUtil.isEmpty(ldrawBill)) {
                this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作。", "RateAdjustBillEdit_1", "tmc-cfm-formplugin", new Object[0]));
                return;
            }

            BillShowParameter showParameter = new BillShowParameter();
            // The form id of the drawdown bill comes from CfmRateAdjustHelper based on the current
            // view, so each variant of this form opens its own drawdown form in a new main tab.
            showParameter.setFormId(CfmRateAdjustHelper.getFormEntityFromRateAdjustBill(this.getView()));
            showParameter.setPkId(ldrawBill.getPkValue());
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        }

    }

    private void setRowInfo(int rowIndex, Object newVal) {
        // Toggling lisadjust only does something in ADJUSTLOAN mode; in ADJUSTCONTRACT mode the
        // row keeps its values and its enabled state.
        if (AdjustEleEnum.ADJUSTLOAN.getValue().equals(this.getModel().getValue("adjustele"))) {
            DynamicObject rowInfo = this.getModel().getEntryRowEntity("entry", rowIndex);
            DynamicObject loanBill = rowInfo.getDynamicObject("ldrawbill");
            // When a row is unticked, its after-adjustment columns are reset from the row's own
            // before-columns, and its settlement fields from the drawdown, so an excluded row
            // carries its original terms.
            if (!(Boolean)newVal) {
                this.getModel().setValue("afterlloanrate", rowInfo.get("lloanrate"), rowIndex);
                this.getModel().setValue("afterlratesign", rowInfo.get("lratesign"), rowIndex);
                this.getModel().setValue("afterlratefloatpoint", rowInfo.get("lratefloatpoint"), rowIndex);
                this.getModel().setValue("afterlrefrate", rowInfo.get("lrefrate"), rowIndex);
                this.getModel().setValue("afterlrateadjustkey", rowInfo.get("lrateadjustkey"), rowIndex);
                this.getModel().setValue("afterlrateadjustval", rowInfo.get("lrateadjustval"), rowIndex);
                this.getModel().setValue("lsettleintmode", loanBill.getString("settleintmode"), rowIndex);
                this.getModel().setValue("linterestsettledplan", loanBill.get("interestsettledplan"), rowIndex);
                this.getModel().setValue("lissofrrate", loanBill.get("issofrrate"), rowIndex);
                // For cycle-style drawdowns, the reset row also takes the header effect date as
                // lrateadjustdate.
                if (this.checkAdjustStyle(loanBill)) {
                    Date adjustEffectDate = (Date)this.getModel().getValue("adjusteffectdate");
                    this.getModel().setValue("lrateadjustdate", adjustEffectDate, rowIndex);
                }
            }

            // lrateadjustdate is editable only when the row is ticked and checkAdjustStyle holds
            // for its drawdown.
            this.getView().setEnable(this.checkAdjustStyle(loanBill) && ((Boolean)newVal).booleanValue(), rowIndex, new String[]{"lrateadjustdate"});
            boolean isGdpljx = SettleIntModeEnum.isGdpljx(rowInfo.getString("lsettleintmode"));
            String interestType = loanBill.getString("interesttype");
            BigDecimal startInterestRate = loanBill.getBigDecimal("startloanrate");
            BigDecimal loanRate = loanBill.getBigDecimal("loanrate");
            // is0Rate holds for a fixed or agree drawdown whose start rate and current rate are
            // both zero; compareTo is used, so 0.00 also counts as zero.
            boolean is0Rate = (InterestTypeEnum.isFixed(interestType) || InterestTypeEnum.isAgree(interestType)) && BigDecimal.ZERO.compareTo(startInterestRate) == 0 && BigDecimal.ZERO.compareTo(loanRate) == 0;
            // The row's lsettleintmode is read after the reset above, so the plan column's enabled
            // state follows the restored settlement mode.
            this.getView().setEnable(Boolean.valueOf(((Boolean)newVal).booleanValue() && is0Rate && isGdpljx), rowIndex, new String[]{"linterestsettledplan"});
            boolean isZdyhk = RepaymentWayEnum.isZdyhk(loanBill.getString("repaymentway"));
            this.getView().setEnable(Boolean.valueOf(((Boolean)newVal).booleanValue() && is0Rate && isZdyhk), rowIndex, new String[]{"lsettleintmode"});
            // The rate is recomputed last, so it uses the values restored above.
            this.setAfterAdjustRate(rowIndex);
        }
    }

    /**
     * Copies the selected contract's terms into the header and rebuilds every entry row from its
     * drawdowns; it does nothing when no contract is set.
     */
    private void initLoanHeadAndEntryVal() {
        DynamicObject contractBill = (DynamicObject)this.getModel().getValue("loancontractbill");
        if (!EmptyUtil.isEmpty(contractBill)) {
            this.getModel().setValue("productfactory", contractBill.getLong("productfactory.id"));
            this.getModel().setValue("org", contractBill.getDynamicObject("org"));
            String formId = ((BillView)this.getView()).getFormId();
            // The bond form does not copy creditorg from the contract.
            if (!StringUtils.equals("cfm_rateadjustbill_bond", formId)) {
                this.getModel().setValue("creditorg", contractBill.getDynamicObject("creditorg"));
            }

            this.getModel().setValue("creditortype", contractBill.getString("creditortype"));
            this.getModel().setValue("interestrate", contractBill.getBigDecimal("interestrate"));
            // afterinterestrate is filled in beforehand only for contracts that are not float;
            // float contracts leave it as it was.
            if (!InterestTypeEnum.isFloat(contractBill.getString("interesttype"))) {
                this.getModel().setValue("afterinterestrate", contractBill.getBigDecimal("interestrate"));
            }

            this.getModel().setValue("refrate", contractBill.getLong("referencerate.id"));
            // afterrefrate is set without a property-change event, so afterRefRateEvt does not run
            // here; the rows get their reference rate from the row builder below.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "afterrefrate", contractBill.getLong("referencerate.id"));
            this.getModel().setValue("rateadjustkey", contractBill.getString("rateadjustcycletype"));
            this.getModel().setValue("rateadjustval", contractBill.getInt("rateadjustcycle"));
            this.getModel().setValue("afterrateadjustkey", contractBill.getString("rateadjustcycletype"));
            this.getModel().setValue("afterrateadjustval", contractBill.getInt("rateadjustcycle"));
            this.getModel().setValue("ratesign", contractBill.getString("ratesign"));
            this.getModel().setValue("ratefloatpoint", contractBill.getBigDecimal("ratefloatpoint"));
            this.getModel().setValue("afterratesign", contractBill.getString("ratesign"));
            // The after-adjustment sign is copied from the contract, but the after-adjustment
            // float point starts at zero.
            this.getModel().setValue("afterratefloatpoint", 0);
            this.getModel().setValue("currency", contractBill.getDynamicObject("currency"));
            this.getModel().setValue("amount", contractBill.getBigDecimal("amount"));
            this.getModel().setValue("drawamount", contractBill.getBigDecimal("drawamount"));
            this.getModel().setValue("notrepayamount", contractBill.getBigDecimal("notrepayamount"));
            this.getModel().setValue("repaymentway", contractBill.getString("repaymentway"));
            this.getModel().setValue("beforeinteresttype", contractBill.getString("interesttype"));
            // All existing rows are removed before the rebuild. A contract with no qualifying
            // drawdowns therefore ends with an empty grid, and setLocked is not called.
            this.getModel().deleteEntryData("entry");
            DynamicObject[] loanBills = this.getLoanBills(contractBill);
            if (!EmptyUtil.isEmpty(loanBills)) {
                Map<Long, Map<String, Object>> loanIdAdjustInfoMap = RateAdjustHelper.getLoanIdAdjustInfoMap(loanBills);
                // isadjusttofloat is read once and used for every row built below.
                boolean isAdjustToFloat = (Boolean)this.getModel().getValue("isadjusttofloat");
                Date adjustDate = new Date();
                TableValueSetter vs = this.getTVS();

                for(DynamicObject loanBill : loanBills) {
                    // The date is reset to now for each drawdown, so one drawdown's
                    // previous-adjustment date does not carry over to the next one.
                    adjustDate = new Date();
                    long loanId = loanBill.getLong("id");
                    String rateSign = loanBill.getString("ratesign");
                    BigDecimal rateFloatPoint = loanBill.getBigDecimal("ratefloatpoint");
                    DynamicObject referenceRate = loanBill.getDynamicObject("referencerate");
                    String afterRateSign = rateSign;
                    BigDecimal afterRateFloatPoint = rateFloatPoint;
                    // The rows are built from referenceRate, which a previous adjustment can replace.
                    String rateAdjustCycleType = loanBill.getString("rateadjustcycletype");
                    int rateAdjustCycle = loanBill.getInt("rateadjustcycle");
                    BigDecimal beforeLoanRate = loanBill.getBigDecimal("loanrate");
                    BigDecimal afterLoanRate = beforeLoanRate;
                    // a previous adjustment takes over its values, effective from the day after it
                    if (EmptyUtil.isNoEmpty((Map)loanIdAdjustInfoMap.get(loanId))) {
                        Map<String, Object> adjustInfoMap = (Map)loanIdAdjustInfoMap.get(loanId);
                        // For example, a previous adjustment dated the 10th gives the row an
                        // effect date of the 11th.
                        adjustDate = DateUtils.getNextDay((Date)adjustInfoMap.get("adjustdate"), 1);
                        afterRateSign = adjustInfoMap.get("ratesign").toString();
                        afterRateFloatPoint = (BigDecimal)adjustInfoMap.get("ratefloatpoint");
                        referenceRate = (DynamicObject)adjustInfoMap.get("referencerate");
                        afterLoanRate = (BigDecimal)adjustInfoMap.get("loanrate");
                    }

                    DynamicObject interestSettledPlan = loanBill.getDynamicObject("interestsettledplan");
                    // The initial afteradjustrate is computed from the values that a previous
                    // adjustment may have replaced, using the same helper as setAfterAdjustRate.
                    BigDecimal afterAdjustRate = CreateRateAdjustBill.getAfterAdjustRate(loanBill, afterLoanRate, adjustDate, referenceRate, afterRateSign, afterRateFloatPoint, isAdjustToFloat);
                    // The values are positional and must follow the column order of getTVS.
                    // lisadjust starts true; lloanrate and afterlloanrate both take afterLoanRate;
                    // sign, float point, reference rate and the cycle pair are each written to a
                    // before and an after column; lrateadjustdate is filled only for cycle-style
                    // drawdowns.
                    vs.addRow(new Object[]{loanId, loanBill.getBigDecimal("drawamount"), loanBill.getBigDecimal("notrepayamount"), loanBill.getDynamicObject("currency").getLong("id"), true, adjustDate, afterLoanRate, afterLoanRate, afterRateSign, afterRateFloatPoint, afterRateSign, afterRateFloatPoint, EmptyUtil.isNoEmpty(referenceRate) ? referenceRate.getLong("id") : null, EmptyUtil.isNoEmpty(referenceRate) ? referenceRate.getLong("id") : null, loanBill.getBoolean("issofrrate"), loanBill.getString("rateadjuststyle"), rateAdjustCycleType, rateAdjustCycle, rateAdjustCycleType, rateAdjustCycle, loanBill.getString("settleintmode"), EmptyUtil.isNoEmpty(interestSettledPlan) ? interestSettledPlan.getPkValue() : null, this.checkAdjustStyle(loanBill) ? adjustDate : null, afterAdjustRate});
                }

                AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
                // The rows are created in one batch inside beginInit and endInit, and then the
                // grid is refreshed so the view shows them.
                model.beginInit();
                model.batchCreateNewEntryRow("entry", vs);
                model.endInit();
                this.getView().updateView("entry");
                // The enabled states are applied to the new rows, which are on the view by now.
                this.setLocked();
            }
        }
    }

    /**
     * Applies the per-row enabled rules after a bind or a rebuild. linterestsettledplan and
     * lsettleintmode follow the same rules as in setRowInfo, but lrateadjustdate here depends only
     * on checkAdjustStyle and not on lisadjust.
     */
    private void setLocked() {
        DynamicObjectCollection entrys = (DynamicObjectCollection)this.getModel().getValue("entry");

        for(int i = 0; i < entrys.size(); ++i) {
            DynamicObject entry = entrys.get(i);
            boolean isAdjust = entry.getBoolean("lisadjust");
            boolean isGdpljx = SettleIntModeEnum.isGdpljx(entry.getString("lsettleintmode"));
            DynamicObject loanBill = entry.getDynamicObject("ldrawbill");
            String interestType = loanBill.getString("interesttype");
            BigDecimal startInterestRate = loanBill.getBigDecimal("startloanrate");
            BigDecimal loanRate = loanBill.getBigDecimal("loanrate");
            boolean is0Rate = (InterestTypeEnum.isFixed(interestType) || InterestTypeEnum.isAgree(interestType)) && BigDecimal.ZERO.compareTo(startInterestRate) == 0 && BigDecimal.ZERO.compareTo(loanRate) == 0;
            this.getView().setEnable(Boolean.valueOf(isAdjust && is0Rate && isGdpljx), i, new String[]{"linterestsettledplan"});
            boolean isZdyhk = RepaymentWayEnum.isZdyhk(loanBill.getString("repaymentway"));
            this.getView().setEnable(Boolean.valueOf(isAdjust && is0Rate && isZdyhk), i, new String[]{"lsettleintmode"});
            boolean isEnable = this.checkAdjustStyle(loanBill);
            this.getView().setEnable(Boolean.valueOf(isEnable), i, new String[]{"lrateadjustdate"});
        }

    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only unaudit passes the current form id as an operation variable, so the operation side
        // can tell which variant of the bill is being unaudited.
        if (StringUtils.equals("unaudit", operateKey)) {
            formOperate.getOption().setVariableValue("RATEADJUSTBILL_FORMID", CfmRateAdjustHelper.getFormIdFromView(this.getView()));
        }

    }

    /**
     * Reacts to a row's settlement-mode change. An empty value leaves the row as it is; a gdpljx
     * value makes the plan cell editable, and an lsbq value clears the plan.
     */
    private void settleIntModeEvt(int rowIndex, Object newVal) {
        if (EmptyUtil.isNoEmpty(newVal)) {
            this.getView().setEnable(Boolean.valueOf(SettleIntModeEnum.isGdpljx(newVal.toString())), rowIndex, new String[]{"linterestsettledplan"});
            if (SettleIntModeEnum.isLsbq(newVal.toString())) {
                this.getModel().setValue("linterestsettledplan", (Object)null, rowIndex);
            }
        }

    }

    /**
     * Resets the header to the gdpljx settlement mode and clears the header plan after adjustele
     * changes.
     */
    private void setNull() {
        this.getModel().setValue("settleintmode", SettleIntModeEnum.gdpljx.getValue());
        this.getModel().setValue("interestsettledplan", (Object)null);
    }

    private void rateAdjustStyleEvt(String propName, Object newVal) {
        // Only applies in ADJUSTCONTRACT mode. Each row gets the mapped column, for example
        // afterratefloatpoint written to afterlratefloatpoint on every row.
        if (AdjustEleEnum.ADJUSTCONTRACT.getValue().equals(this.getModel().getValue("adjustele"))) {
            int entryRowCount = this.getModel().getEntryRowCount("entry");

            for(int i = 0; i < entryRowCount; ++i) {
                this.getModel().setValue(headEntryFieldMap.get(propName), newVal, i);
            }
        }

    }

    /**
     * When the bill is switching to float, a new header reference rate also replaces the
     * before-side refrate and each row's lrefrate; in every case each row gets it as
     * afterlrefrate.
     */
    private void afterRefRateEvt(Object newVal) {
        boolean isAdjustToFloat = (Boolean)this.getModel().getValue("isadjusttofloat");
        if (isAdjustToFloat) {
            this.getModel().setValue("refrate", newVal);
        }

        int entryRowCount = this.getModel().getEntryRowCount("entry");

        for(int i = 0; i < entryRowCount; ++i) {
            this.getModel().setValue("afterlrefrate", newVal, i);
            if (isAdjustToFloat) {
                this.getModel().setValue("lrefrate", newVal, i);
            }
        }

        // All rows are recomputed once at the end, after every row has been updated.
        this.setAfterAdjustRate();
    }

    private void setAfterAdjustRate() {
        int entryRowCount = this.getModel().getEntryRowCount("entry");

        for(int i = 0; i < entryRowCount; ++i) {
            this.setAfterAdjustRate(i);
        }

    }

    /**
     * Only cycle-style drawdowns get the new lrateadjustdate, while ladjusteffectdate is written
     * on every row.
     */
    private void setRateAdjustDate(Date adjustEffectDate) {
        int entryRowCount = this.getModel().getEntryRowCount("entry");

        for(int i = 0; i < entryRowCount; ++i) {
            DynamicObject loanBill = (DynamicObject)this.getModel().getValue("ldrawbill", i);
            if (this.checkAdjustStyle(loanBill)) {
                this.getModel().setValue("lrateadjustdate", adjustEffectDate, i);
            }

            this.getModel().setValue("ladjusteffectdate", adjustEffectDate, i);
        }
    }

    /**
     * In ADJUSTCONTRACT mode, the header settlement mode is copied only to rows whose drawdown has
     * a zero start rate, a zero current rate and a zdyhk repayment way; then the header plan is
     * cleared.
     */
    private void setTleIntModeEvt(Object newVal) {
        if (AdjustEleEnum.ADJUSTCONTRACT.getValue().equals(this.getModel().getValue("adjustele"))) {
            int entryRowCount = this.getModel().getEntryRowCount("entry");

            for(int i = 0; i < entryRowCount; ++i) {
                DynamicObject loanBill = (DynamicObject)this.getModel().getValue("ldrawbill", i);
                // Unlike setLocked and setRowInfo, this zero-rate test does not look at the
                // interest type.
                boolean is0Rate = BigDecimal.ZERO.compareTo(loanBill.getBigDecimal("startloanrate")) == 0 && BigDecimal.ZERO.compareTo(loanBill.getBigDecimal("loanrate")) == 0;
                if (is0Rate && RepaymentWayEnum.isZdyhk(loanBill.getString("repaymentway"))) {
                    this.getModel().setValue("lsettleintmode", newVal, i);
                }
            }

            this.getModel().setValue("interestsettledplan", (Object)null);
        }

    }

    /**
     * In ADJUSTCONTRACT mode, the header plan is copied to zero-rate rows whose drawdown is
     * gdpljx, or whose drawdown is zdyhk and whose current row mode is gdpljx.
     */
    private void interestSettledPlanEvt(Object newVal) {
        if (AdjustEleEnum.ADJUSTCONTRACT.getValue().equals(this.getModel().getValue("adjustele"))) {
            int entryRowCount = this.getModel().getEntryRowCount("entry");

            for(int i = 0; i < entryRowCount; ++i) {
                DynamicObject loanBill = (DynamicObject)this.getModel().getValue("ldrawbill", i);
                String settleintMode = (String)this.getModel().getValue("lsettleintmode", i);
                boolean is0Rate = BigDecimal.ZERO.compareTo(loanBill.getBigDecimal("startloanrate")) == 0 && BigDecimal.ZERO.compareTo(loanBill.getBigDecimal("loanrate")) == 0;
                boolean isZdyhk = RepaymentWayEnum.isZdyhk(loanBill.getString("repaymentway"));
                boolean isGdpljx = SettleIntModeEnum.isGdpljx(loanBill.getString("settleintmode"));
                // For example, a zdyhk drawdown with a different stored mode still gets the plan
                // once its row lsettleintmode has been set to gdpljx.
                boolean isZdyhkAndGdpljx = isZdyhk && SettleIntModeEnum.isGdpljx(settleintMode);
                if (is0Rate && (isGdpljx || isZdyhkAndGdpljx)) {
                    this.getModel().setValue("linterestsettledplan", newVal, i);
                }
            }
        }

    }

    /**
     * Copies a header value into the given entry column on every row, with no adjustele check.
     */
    private void afterRateAdjustKeyValEvt(String prop, Object newVal) {
        int entryRowCount = this.getModel().getEntryRowCount("entry");

        for(int i = 0; i < entryRowCount; ++i) {
            this.getModel().setValue(prop, newVal, i);
        }

    }

    /**
     * Recomputes afteradjustrate for one row; a row without a drawdown is left unchanged.
     */
    private void setAfterAdjustRate(int rowIndex) {
        boolean isAdjust = (Boolean)this.getModel().getValue("lisadjust", rowIndex);
        DynamicObject loanBill = (DynamicObject)this.getModel().getValue("ldrawbill", rowIndex);
        if (!EmptyUtil.isEmpty(loanBill)) {
            if (isAdjust) {
                // A ticked row takes every input from its own after-adjustment cells, and only
                // isadjusttofloat from the header.
                BigDecimal afterLoanRate = (BigDecimal)this.getModel().getValue("afterlloanrate", rowIndex);
                Date adjustEffectDate = (Date)this.getModel().getValue("ladjusteffectdate", rowIndex);
                DynamicObject afterRefRate = (DynamicObject)this.getModel().getValue("afterlrefrate", rowIndex);
                String afterRateSign = (String)this.getModel().getValue("afterlratesign", rowIndex);
                BigDecimal afterRateFloatPoint = (BigDecimal)this.getModel().getValue("afterlratefloatpoint", rowIndex);
                boolean isAdjustToFloat = (Boolean)this.getModel().getValue("isadjusttofloat");
                BigDecimal afterAdjustRate = CreateRateAdjustBill.getAfterAdjustRate(loanBill, afterLoanRate, adjustEffectDate, afterRefRate, afterRateSign, afterRateFloatPoint, isAdjustToFloat);
                this.getModel().setValue("afteradjustrate", afterAdjustRate, rowIndex);
            } else {
                // not adjusted: use the rate of the latest adjustment already in effect
                QFilter qfilter = (new QFilter("id", "=", loanBill.getLong("id"))).and("rateadjust_entry.ra_effectdate", "<=", DateUtils.getCurrentDate());
                DynamicObjectCollection queryDatas = QueryServiceHelper.query("cfm_loanbill", "id,rateadjust_entry.ra_effectdate,rateadjust_entry.ra_yearrate", qfilter.toArray());
                // The merge keeps the entry with the later effect date, and the first one on a
                // tie. For example, entries effective on the 1st and the 15th leave the 15th's
                // ra_yearrate.
                Map<Long, DynamicObject> idObjMap = (Map)queryDatas.stream().collect(Collectors.toMap((o) -> {
                    return o.getLong("id");
                }, Function.identity(), (a, b) -> {
                    return a.getDate("rateadjust_entry.ra_effectdate").compareTo(b.getDate("rateadjust_entry.ra_effectdate")) >= 0 ? a : b;
                }));
                DynamicObject rateObj = idObjMap.get(loanBill.getLong("id"));
                if (EmptyUtil.isNoEmpty(rateObj)) {
                    this.getModel().setValue("afteradjustrate", rateObj.getBigDecimal("rateadjust_entry.ra_yearrate"), rowIndex);
                } else {
                    this.getModel().setValue("afteradjustrate", 0, rowIndex);
                }
            }

        }
    }

    /**
     * Decides whether a drawdown uses a cycle-style adjust date. Because && binds before ||, the
     * result is true when the drawdown's own style is cycle, or when the bill switches to float
     * and the header style is cycle.
     */
    private boolean checkAdjustStyle(DynamicObject loanBill) {
        boolean isAdjustToFloat = (Boolean)this.getModel().getValue("isadjusttofloat");
        String rateAdjustStyle = (String)this.getModel().getValue("rateadjuststyle");
        return isAdjustToFloat && RateAdjustStyleEnum.isCycle(rateAdjustStyle) || RateAdjustStyleEnum.isCycle(loanBill.getString("rateadjuststyle"));
    }

    /**
     * Defines the 24 entry columns in the exact order that the addRow arrays in
     * initLoanHeadAndEntryVal supply their values.
     */
    private TableValueSetter getTVS() {
        TableValueSetter vs = new TableValueSetter(new String[0]);
        vs.addField("ldrawbill", new Object[0]).addField("ldrawamount", new Object[0]).addField("lnotrepayamount", new Object[0]).addField("loancurrency", new Object[0]).addField("lisadjust", new Object[0]).addField("ladjusteffectdate", new Object[0]).addField("lloanrate", new Object[0]).addField("afterlloanrate", new Object[0]).addField("lratesign", new Object[0]).addField("lratefloatpoint", new Object[0]).addField("afterlratesign", new Object[0]).addField("afterlratefloatpoint", new Object[0]).addField("lrefrate", new Object[0]).addField("afterlrefrate", new Object[0]).addField("lissofrrate", new Object[0]).addField("loanrateadjuststyle", new Object[0]).addField("lrateadjustkey", new Object[0]).addField("lrateadjustval", new Object[0]).addField("afterlrateadjustkey", new Object[0]).addField("afterlrateadjustval", new Object[0]).addField("lsettleintmode", new Object[0]).addField("linterestsettledplan", new Object[0]).addField("lrateadjustdate", new Object[0]).addField("afteradjustrate", new Object[0]);
        return vs;
    }

    /**
     * Loads the drawdowns created from the given contract that are both audited and confirmed,
     * with the columns listed in drawProps.
     */
    private DynamicObject[] getLoanBills(DynamicObject contractBill) {
        QFilter qFilter = (new QFilter("sourcebillid", "=", contractBill.getPkValue())).and("billstatus", "=", BillStatusEnum.AUDIT.getValue()).and("confirmstatus", "=", ConfirmStatusEnum.YETCONFIRM.getValue());
        DynamicObject[] loanBills = TmcDataServiceHelper.load("cfm_loanbill", String.join(",", drawProps), new QFilter[]{qFilter});
        return loanBills;
    }

    static {
        // The header-to-row mapping used by rateAdjustStyleEvt; a header key missing from this map
        // would make that method look up a null column name.
        headEntryFieldMap.put("afterinterestrate", "afterlloanrate");
        headEntryFieldMap.put("afterratesign", "afterlratesign");
        headEntryFieldMap.put("afterratefloatpoint", "afterlratefloatpoint");
        headEntryFieldMap.put("rateadjuststyle", "loanrateadjuststyle");
    }
}

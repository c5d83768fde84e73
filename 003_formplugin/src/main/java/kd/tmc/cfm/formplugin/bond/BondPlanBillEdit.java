/*
 * Drives the bond plan bill form around its sync-issue checkbox issyncdraw. Ticking it copies the
 * base tab's amount, dates, term and currency into the sync-prefixed fields and switches which
 * fields are required. While it is ticked, the form keeps the term, the expiry date and the
 * contract rate consistent with each other. propertyChanged is the hub: toggling issyncdraw fills
 * or clears the sync tab, and it ignores every other field change unless the box is ticked.
 * Derived values are mostly written with setValWithoutPropChgEvt, so linked fields such as
 * syncterm and expiredate do not re-enter propertyChanged; afterBindData rebuilds the same flags,
 * combo items and values when a saved bill is opened.
 */
package kd.tmc.cfm.formplugin.bond;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.tmc.cfm.formplugin.loanbill.BondLoanBillEdit;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.AdjustMethodEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.RateSignEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 债券计划单维护插件
 */
public class BondPlanBillEdit extends BondLoanBillEdit {

    /**
     * These overrides give the inherited loan-bill logic this form's sync-prefixed field names;
     * the occupy-limit name is also used below to empty the limit when org, currency or finproduct
     * changes.
     */
    @Override
    public String getOccupybondlimitCtrlName() {
        return "syncoccupybondlimit";
    }

    @Override
    public String getDrawAmountCtrlName() {
        return "syncdrawamount";
    }

    @Override
    public String showDrawAmountEmptyTip() {
        return ResManager.loadKDString("发行总额不能为空。",
                "BondPlanBillEdit_1", "tmc-cfm-formplugin", new Object[0]);
    }

    @Override
    public String getSelfSubscribeAmtCtrlName() {
        return "syncselfsubscribeamt";
    }

    @Override
    public String getLoanRateCtrlName() {
        return "syncstartloanrate";
    }

    /**
     * Float-rate fields handled as one group: they are required for a FLOAT interest type, not
     * required otherwise, and both unregistered and emptied when sync issuing is switched off.
     */
    private static String[] FLOAT_RATE_TYPE_MUST_INPUT_FIELD = new String[]{"referencerate", "rateadjuststyle",
            "rateadjustdate", "rateadjustcycletype", "rateadjustcycle", "basis"};

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first change in the set is handled; its row index is passed on to the entry-row
        // handlers below.
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        Object newVal = e.getChangeSet()[0].getNewValue();
        String propName = e.getProperty().getName();
        // The fill-or-clear step runs before firstFillSyncDrawField, so on ticking the amounts,
        // currency and required flags are set first and the dates and term are copied after; on
        // unticking, firstFillSyncDrawField returns at once.
        if ("issyncdraw".equals(propName)) {
            fillorClearSyncDrawInfo((Boolean) getModel().getValue("issyncdraw"), false);
            firstFillSyncDrawField((Boolean) newVal);
            return;
        }

        // 仅同步发行专用，勾选同步办理时进行以下控制。
        Boolean isSyncDraw = (Boolean) getModel().getValue("issyncdraw");
        if (!isSyncDraw) {
            return;
        }

        switch (propName) {
            case "syncdrawamount":
                // Changing the draw amount discards the s and b condition rows, and changing
                // loanrate below discards the t rows, so those rows must be entered again.
                clearEntryData("condition_entry_s", "condition_entry_b");
                break;
            case "syncterm":
                termChgEvt();
                break;
            case "expiredate":
                endDateChgEvt();
                break;
            // The issetcond and isspark flags share one handler; its last argument is true for the
            // issetcond group and false for the isspark group.
            case "issetcond_s":
            case "issetcond_b":
            case "issetcond_t":
                // 复选框改变时，根据entryName删除条件触发参
                delEntryDataAndSetEnableByCond((Boolean) newVal, propName, true);
                break;
            case "isspark_s":
            case "isspark_b":
            case "isspark_t":
                // 复选框改变时，根据entryName删除条件触发参
                delEntryDataAndSetEnableByCond((Boolean) newVal, propName, false);
                break;
            case "recamt_es":
                calAndSetRemaitAmt("condition_entry_s", propName, "remaitamt_es");
                break;
            case "recamt_eb":
                calAndSetRemaitAmt("condition_entry_b", propName, "remaitamt_eb");
                break;
            case "loanrate":
                clearEntryData("condition_entry_t");
                break;
            case "afteradjustinterdate_et":
                validDeaLAdjustInterDate((Date) newVal, rowIndex);
                break;
            case "exercisedate_es":
            case "exercisedate_eb":
                // For the s and b exercise dates, the entry name is read from the changed row's
                // own type, so one handler serves both entries.
                String entryName = e.getChangeSet()[0].getDataEntity().getDynamicObjectType().getName();
                validAndDealExerciseDate((Date) newVal, rowIndex, entryName, propName);
                break;
            case "exercisedate_et":
                validAndDealExerciseDateET((Date) newVal, rowIndex);
                break;
            case "adjustdir_et":
            case "adjustpoint_et":
            case "afteradjustrate_et":
                calAndSetAfterAdjustRate(rowIndex, propName);
                break;
            case "org":
                // 切换发行主体/币种/金融产品时，可发债券额度也需要清空
            case "currency":
            case "finproduct":
                getModel().setValue(getOccupybondlimitCtrlName(), null);
                break;
            case "issetpluspoint":
                setResetConditionFlex();
                break;
            case "e_investamount":
            case "e_isselfsubscribe":
                calSelfSubscribeAmount();
                break;
            // These fields re-run the fill step with isBindData false, which refreshes syncamount,
            // syncnotdrawamount and, in add or edit status, syncdrawcurrency; the start and end
            // dates are copied only by firstFillSyncDrawField, not here.
            case "amount":
            case "startdate":
            case "enddate":
                // 基础页签的主要信息联动至同步办理页签
                fillorClearSyncDrawInfo(isSyncDraw, false);
                break;
            case "repaymentway":
                // 基础页签的主要信息联动至同步办理页签
                fillorClearSyncDrawInfo(isSyncDraw, false);
                // Besides refreshing the sync tab, a new repayment way locks or unlocks
                // settleintmode.
                repayModeChgEvt((String) newVal);
                break;
            case "settleintmode":
                settleIntModeChgEvt((String) newVal);
                break;
            case "interesttype":
                interestTypeChgEvt((String) newVal);
                break;
            case "bondtype":
                setInterestType();
                break;
            case "startintdate":
                // A new start date changes both the contract rate, which is looked up at
                // startintdate, and syncterm, which is measured from it to expiredate.
                setContractInterestRate();
                endDateChgEvt();
                break;
            case "ratefloatpoint":
            case "referencerate":
            case "ratesign":
                setContractInterestRate();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The inherited checks run first; the entry-specific checks below then see the same args.
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The entry key comes from the operation's entryId parameter, so one check serves each of
        // the s, b and t condition entries.
        String entryName = (String) formOperate.getParameter().get("entryId");
        switch (operateKey) {
            case "newentrys":
            case "newentryb":
            case "newentryt":
                validLastRowMustInput(entryName, args);
                break;
            case "deleteentrys":
            case "deleteentryb":
            case "deleteentryt":
                validOnlyDelLastRow(entryName, args);
                break;
            case "quickbuilder":
                validateForQuickBuild(args);
                break;
            case "deleteentryer":
                validatePlusEntryFirstRow(args);
                break;
            default:
                break;
        }
    }

    /**
     * When isSyncDraw is false, empties the sync fields, the investor entry, the three condition
     * entries and entry_gcontract, and drops every requirement it set. isBindData is true only
     * when called from afterBindData; in edit status that keeps the stored syncdrawcurrency
     * instead of overwriting it from currency.
     */
    public void fillorClearSyncDrawInfo(boolean isSyncDraw, boolean isBindData) {
        IDataModel model = this.getModel();
        if (isSyncDraw) {
            OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncdrawway", model.getValue("drawway"));
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncamount", model.getValue("amount"));
            // Both syncamount and syncnotdrawamount take amount, so an amount of 1,000,000 puts
            // 1,000,000 in each.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncnotdrawamount", model.getValue("amount"));
            // 新增时，或修改且非绑定数据时，币种从基础页签带下来
            if (this.getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW
                    || operationStatus == OperationStatus.EDIT && !isBindData) {
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncdrawcurrency", model.getValue("currency"));
            }
            // 必录
            TmcViewInputHelper.registerMustInput(this.getView(), true, new String [] {"syncpublishprice", "syncticketamt", "interesttype", "accountbank"});
            TmcViewInputHelper.registerMustInput(this.getView(), true, new String [] {"repaymentway", "settleintmode", "basis"});
            TmcViewInputHelper.registerMustInput(this.getView(), true, new String [] {"syncdrawamount", "syncbizdate", "startintdate", "syncterm", "expiredate"});
            // interestsettledplan and stageplan become required according to the repayment way,
            // while the else branch unregisters both unconditionally.
            setSyncDrawMustInput();
        } else {
            // 清空同步办理字段
            TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), model, new String[]{"syncdrawway", "syncdrawcurrency", "syncamount", "syncbizdate", "startintdate"
                    , "syncterm", "expiredate", "fixedrepayamount"});
            // 清空投资者、触发条件等分录
            model.deleteEntryData("investor_entry");
            model.deleteEntryData("condition_entry_s");
            model.deleteEntryData("condition_entry_b");
            model.deleteEntryData("condition_entry_t");
            model.deleteEntryData("entry_gcontract");
            // 不必录
            TmcViewInputHelper.registerMustInput(this.getView(), false, new String [] {"syncpublishprice", "syncticketamt", "interesttype", "accountbank"});
            TmcViewInputHelper.registerMustInput(this.getView(), false, new String [] {"interestsettledplan", "stageplan", "repaymentway", "settleintmode", "basis"});
            TmcViewInputHelper.registerMustInput(this.getView(), false, FLOAT_RATE_TYPE_MUST_INPUT_FIELD);

            TmcViewInputHelper.clearValWithoutPropChgEvt(this.getView(), model, FLOAT_RATE_TYPE_MUST_INPUT_FIELD);
            TmcViewInputHelper.registerMustInput(this.getView(), false, new String [] {"syncdrawamount", "syncbizdate", "startintdate", "syncterm", "expiredate"});
        }
    }

    /**
     * 勾选同步办理时，从基础页签带出同步办理相关字段
     */
    private void firstFillSyncDrawField(boolean isSyncDraw) {
        IDataModel model = this.getModel();
        // Acts only on ticking: syncbizdate and startintdate both take the base startdate,
        // expiredate takes enddate and syncterm takes term. Because these writes fire no events,
        // termChgEvt and endDateChgEvt do not run here.
        if (!isSyncDraw) {
            return;
        }
        // 页面同步办理勾选改变时，从基础页签相关字段带出
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncdrawamount", model.getValue("amount"));
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncbizdate", model.getValue("startdate"));
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "startintdate", model.getValue("startdate"));
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncterm", model.getValue("term"));
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "expiredate", model.getValue("enddate"));
        // Gives interesttype its options for the bond type, plus a default if it is empty.
        setInterestType();
    }

    /**
     * Because && binds tighter than ||, bqhbdqhx and dqhbdqhx always require interestsettledplan,
     * while zdyhk requires it only with settleintmode gdpljx. For example, zdyhk with any other
     * settle mode requires neither plan and hides fixedrepayamount, which is shown only for
     * dqhblsbq and dqhbdqhx.
     */
    private void setSyncDrawMustInput() {
        String repaymentWay = (String)this.getModel().getValue("repaymentway");
        RepaymentWayEnum repayWayEnum = RepaymentWayEnum.getByValue(repaymentWay);
        String settleIntMode = (String)this.getModel().getValue("settleintmode");
        boolean interestSettledPlanMustInput = repayWayEnum == RepaymentWayEnum.bqhbdqhx || repayWayEnum == RepaymentWayEnum.dqhbdqhx || repayWayEnum == RepaymentWayEnum.zdyhk && SettleIntModeEnum.gdpljx.getValue().equals(settleIntMode);
        boolean stagePlanMustInput = repayWayEnum == RepaymentWayEnum.dqhblsbq || repayWayEnum == RepaymentWayEnum.dqhbdqhx || repayWayEnum == RepaymentWayEnum.debx || repayWayEnum == RepaymentWayEnum.debj || repayWayEnum == RepaymentWayEnum.dbdx;
        boolean fixedRepayAmountShow = repayWayEnum == RepaymentWayEnum.dqhblsbq || repayWayEnum == RepaymentWayEnum.dqhbdqhx;
        TmcViewInputHelper.registerMustInput(this.getView(), interestSettledPlanMustInput, new String[]{"interestsettledplan"});
        TmcViewInputHelper.registerMustInput(this.getView(), stagePlanMustInput, new String[]{"stageplan"});
        this.getView().setVisible(fixedRepayAmountShow, new String[]{"fixedrepayamount"});
    }

    @Override
    public void afterBindData(EventObject e) {
        Boolean isSyncDraw = (Boolean) this.getModel().getValue("issyncdraw");
        // Sync state is re-derived on opening only when the box is ticked, but setInterestType
        // runs in both cases so the combo always matches bondtype.
        if (isSyncDraw) {
            // 由此联动的相关字段
            fillorClearSyncDrawInfo(true, true);
            String interestType = (String)this.getModel().getValue("interesttype");
            interestTypeChgEvt(interestType);
            setNoLastRowAmtFiledEnable();
            // syncterm is recomputed from the stored startintdate and expiredate, replacing
            // whatever term was saved.
            endDateChgEvt();
            // 签约利率未填时按参考利率计算
            BigDecimal bindStartLoanRate = (BigDecimal) this.getModel().getValue("syncstartloanrate");
            if (EmptyUtil.isEmpty(bindStartLoanRate)) {
                setContractInterestRate();
            }
        }
        setInterestType();
    }

    private void repayModeChgEvt(String repayModeValue) {
        // settleintmode is editable only for zdyhk; any other way locks it without changing its
        // value.
        if (RepaymentWayEnum.zdyhk.getValue().equals(repayModeValue)) {
            this.getView().setEnable(true, new String[]{"settleintmode"});
        } else {
            this.getView().setEnable(false, new String[]{"settleintmode"});
        }
    }

    private void settleIntModeChgEvt(String settleIntModeValue) {
        // interestsettledplan is shown and required only for gdpljx; any other or null mode hides
        // it and drops the requirement.
        if (SettleIntModeEnum.gdpljx.getValue().equals(settleIntModeValue)) {
            this.getView().setVisible(true, new String[]{"interestsettledplan"});
            TmcViewInputHelper.registerMustInput(this.getView(), true, new String[]{"interestsettledplan"});
        } else {
            this.getView().setVisible(false, new String[]{"interestsettledplan"});
            TmcViewInputHelper.registerMustInput(this.getView(), false, new String[]{"interestsettledplan"});
        }
    }

    /**
     * The FLOAT branch recomputes the interestsettledplan requirement with the same rule as
     * setSyncDrawMustInput, while the other branch leaves that flag as it was.
     */
    private void interestTypeChgEvt(String interestType) {
        // 浮动利率时利率调整相关字段必录，否则非必录
        if (InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
            // 浮动利率相关字段必录
            TmcViewInputHelper.registerMustInput(this.getView(), true, FLOAT_RATE_TYPE_MUST_INPUT_FIELD);
            // 处理利息结算方案的必录
            String repaymentWay = (String) this.getModel().getValue("repaymentway");
            RepaymentWayEnum repaywayEnum = RepaymentWayEnum.getByValue(repaymentWay);
            String settleIntMode = (String) this.getModel().getValue("settleintmode");
            boolean interestsettledplanMustInput = repaywayEnum == RepaymentWayEnum.bqhbdqhx || repaywayEnum == RepaymentWayEnum.dqhbdqhx || repaywayEnum == RepaymentWayEnum.zdyhk && SettleIntModeEnum.gdpljx.getValue().equals(settleIntMode);
            TmcViewInputHelper.registerMustInput(this.getView(), interestsettledplanMustInput, new String[]{"interestsettledplan"});
        } else {
            TmcViewInputHelper.registerMustInput(this.getView(), false, FLOAT_RATE_TYPE_MUST_INPUT_FIELD);
        }
    }

    /**
     * syncterm is the span from startintdate to expiredate, and it is emptied if either is
     * missing. It is written without events so that termChgEvt does not run and move expiredate
     * again through the work calendar.
     */
    private void endDateChgEvt() {
        Date startDate = (Date) this.getModel().getValue("startintdate");
        Date endDate = (Date) this.getModel().getValue("expiredate");
        if (startDate != null && endDate != null) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncterm", DateUtils.getDiff_ymd(startDate, endDate));
        } else {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncterm", (Object) null);
        }
    }

    private void termChgEvt() {
        String term = (String) this.getModel().getValue("syncterm");
        // The inverse of endDateChgEvt. A term that fails the format check empties expiredate. A
        // valid term with a start date sets expiredate to the start date plus the term, adjusted
        // on workcalendar. Without a start date, expiredate is left untouched.
        if (!TermHelper.isRightFormat(this.getModel(), this.getView(), term)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "expiredate", null);
        } else {
            Date startDate = (Date) this.getModel().getValue("startintdate");
            if (term != null && startDate != null) {
                DynamicObject productFactory = (DynamicObject) this.getModel().getValue("productfactory");
                Date endDate = TermHelper.getDateByBaseDate4ymd(term, startDate);
                // Without a product factory, the date is not adjusted; otherwise its
                // loanexpireadjustrule is resolved with valueOf, so the stored text must match an
                // AdjustMethodEnum constant name exactly.
                String loanExpireRule = AdjustMethodEnum.no_adjust.getValue();
                if (EmptyUtil.isNoEmpty(productFactory)) {
                    loanExpireRule = productFactory.getString("loanexpireadjustrule");
                }
                endDate = TermHelper.callAdjustSettleDate((DynamicObjectCollection) this.getModel().getValue("workcalendar"), endDate, AdjustMethodEnum.valueOf(loanExpireRule));
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "expiredate", endDate);
            }
        }
    }

    private void setInterestType() {
        String bondtype = (String) this.getModel().getValue("bondtype");
        ComboEdit intType = (ComboEdit) this.getControl("interesttype");
        List<String> comboItemValues = new ArrayList<>();
        // For floatratebond the options are narrowed to FLOAT alone. Any other bond type gets
        // FIXED plus an AGREE item that exists but is hidden.
        if (StringUtils.equals("floatratebond", bondtype)) {
            comboItemValues = Collections.singletonList(InterestTypeEnum.FLOAT.getValue());
        } else {
            List<ComboItem> comboItems = new ArrayList<>();
            ComboItem comboItem0 = new ComboItem();
            comboItem0.setCaption(new LocaleString(InterestTypeEnum.getName(InterestTypeEnum.FIXED.getValue())));
            comboItem0.setValue(InterestTypeEnum.FIXED.getValue());
            comboItems.add(comboItem0);

            ComboItem comboItem1 = new ComboItem();
            comboItem1.setCaption(new LocaleString(InterestTypeEnum.getName(InterestTypeEnum.AGREE.getValue())));
            comboItem1.setValue(InterestTypeEnum.AGREE.getValue());
            // 协议利率不展示
            comboItem1.setItemVisible(false);
            comboItems.add(comboItem1);
            intType.setComboItems(comboItems);
        }

        if (comboItemValues.size() > 0) {
            TmcViewInputHelper.resetComboItems(comboItemValues, "interesttype", this.getView());
        }
        // Unlike the helper writes elsewhere, this plain setValue does not suppress events, so in
        // sync mode propertyChanged runs interestTypeChgEvt for the default value.
        if (this.getModel().getValue("interesttype") == null) {
            if (StringUtils.equals("floatratebond", bondtype)) {
                this.getModel().setValue("interesttype", InterestTypeEnum.FLOAT.getValue());
            } else {
                this.getModel().setValue("interesttype", InterestTypeEnum.FIXED.getValue());
            }
        }
    }

    private void setContractInterestRate() {
        String interestType = (String) this.getModel().getValue("interesttype");
        // Only FLOAT rates are derived. syncstartloanrate becomes the reference rate on
        // startintdate plus ratefloatpoint divided by Constants.ONE_HUNDRED, kept to 6 decimals
        // with HALF_UP and negated for SUBTRACT. It becomes zero when the reference rate or start
        // date is missing or the lookup returns nothing.
        if (!InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
            return;
        }
        DynamicObject referenceRate = (DynamicObject) this.getModel().getValue("referencerate");
        Date startDate = (Date) this.getModel().getValue("startintdate");
        BigDecimal rateFloatPoint = (BigDecimal) this.getModel().getValue("ratefloatpoint");
        String rateSign = (String) this.getModel().getValue("ratesign");
        if (EmptyUtil.isNoEmpty(referenceRate) && EmptyUtil.isNoEmpty(startDate)) {
            BigDecimal rate = MarketDataServiceHelper.referRate(referenceRate.getString("number"), startDate, false);
            if (EmptyUtil.isEmpty(rate)) {
                this.getModel().setValue("syncstartloanrate", BigDecimal.ZERO);
                return;
            }
            BigDecimal rateFloat = new BigDecimal(BigInteger.ZERO);
            // If ratefloatpoint or ratesign is empty nothing is added. For example, a lookup of
            // 3.2 and a quotient of 0.25 with SUBTRACT gives 3.2 + (-0.25) = 2.95.
            if (EmptyUtil.isNoEmpty(rateFloatPoint) && EmptyUtil.isNoEmpty(rateSign)) {
                rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
                if (RateSignEnum.SUBTRACT.getValue().equals(rateSign)) {
                    rateFloat = rateFloat.negate();
                }
            }
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncstartloanrate", rate.add(rateFloat));
        } else {
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "syncstartloanrate", BigDecimal.ZERO);
        }
    }

    /**
     * Inherited code reads this form's business date from syncbizdate.
     */
    @Override
    protected String getBizDatePropName() {
        return "syncbizdate";
    }
}

/*
 * Backs an edit form for a financing scheme, keeping its dates, term, rate and cost fields
 * consistent as the user edits them and narrowing the lookup lists it opens. Field edits arrive in
 * propertyChanged, which dispatches to private recalculation steps. Those steps write back through
 * model.setValue, so one edit can cascade: interestrate changes the row-0 cost e_costamt, which
 * changes the summed compcost, which changes compcostrate. Row 0 of the entry grid is the interest
 * row: it is labelled on creation, locked after binding and protected from deletion, and it is the
 * only row whose cost amount the code computes. Other entry rows take costs picked from the sample
 * cost lookup and count only toward the sum.
 */
package kd.tmc.cfm.formplugin.scheme;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateSignEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.bd.TmcBaseDataEdit;

public class FinancingSchemeEdit extends TmcBaseDataEdit implements BeforeF7SelectListener {

    /**
     * Registers this plugin as the before-select listener of the loanapply, referrate and
     * finproduct lookups, which beforeF7Select tells apart by property name. It also listens for
     * clicks on the e_textcost cell.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);


        BasedataEdit loanApplyF7 = this.getControl("loanapply");
        loanApplyF7.addBeforeF7SelectListener(this);

        this.addClickListeners("e_textcost");

        BasedataEdit referRateF7 = this.getControl("referrate");
        referRateF7.addBeforeF7SelectListener(this);

        // 融资产品
        BasedataEdit finProductF7 = this.getControl("finproduct");
        finProductF7.addBeforeF7SelectListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // A click on a cost text cell is forwarded to the samplecost lookup, so picking a cost
        // there raises the samplecost change that sampleCostChgEvt handles.
        if (evt.getSource() instanceof TextEdit) {
            TextEdit e = (TextEdit) evt.getSource();
            String fieldKey = e.getFieldKey();
            //成本库视图编辑
            if ("e_textcost".equals(fieldKey)) {
                BasedataEdit control = this.getControl("samplecost");
                control.click();
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propName = evt.getProperty().getName();
        if ("loanapply".equals(propName)) {
            this.initLoanApplyFilter(evt);
        } else if ("referrate".equals(propName)) {
            this.initReferRateFilter(evt);
        } else if ("finproduct".equals(propName)) {
            this.initFinproductFilter(evt);
        }
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // An org passed in the mainOrgId custom parameter becomes the new scheme's org; its string
        // form is parsed as a Long.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object cacheOrgId = customParams.get("mainOrgId");
        if (null != cacheOrgId) {
            this.getModel().setValue("org", Long.valueOf(cacheOrgId.toString()));
        }
        // Labels row 0 as the interest row, the row that calcInterestCostAmt fills and
        // beforeDeleteRow protects.
        this.getModel().setValue("e_textcost", ResManager.loadKDString("利息", "FinancingSchemeEdit_2", "tmc-cfm-formplugin"), 0);

    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        String interestType = (String) this.getModel().getValue("interesttype");
        // A copied scheme that used the agreed interest type starts out as fixed instead, and that
        // setValue runs interestTypeChgEvt for the copy.
        if (InterestTypeEnum.isAgree(interestType)) {
            this.getModel().setValue("interesttype", InterestTypeEnum.FIXED.getValue());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.initCreditorTypeComb();
        // Row 0's label, rate and cost cells are disabled because they are derived from header
        // fields, not typed.
        this.getView().setEnable(false, 0, "e_textcost", "e_interestrate", "e_costamt");
        // Clearing the changed flag last keeps the values written during creation and binding from
        // counting as user edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        EntryProp entryProp = e.getEntryProp();
        if ("entry".equals(entryProp.getName())) {
            // Only the first index of the rows being deleted is checked; when it is row 0, the
            // delete is cancelled with a notice so the interest row stays in place.
            if (e.getRowIndexs()[0] == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("利息行不允许删除。", "FinancingSchemeEdit_0", "tmc-cfm-formplugin"));
                e.setCancel(true);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        IDataEntityProperty iDataEntityProperty = args.getProperty();
        String propertyName = iDataEntityProperty.getName();
        ChangeData[] changeData = args.getChangeSet();
        // Only the first change in the set is read; the old and new values are used by the date
        // and creditortype branches.
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();

        switch (propertyName) {
            case "interesttype":
                this.interestTypeChgEvt();
                break;
            case "e_costamt":
                this.calcCompcost();
                break;
            case "startdate":
            case "enddate":
                // The old date is passed along so that a date failing the order check can be put
                // back.
                this.termDateChgEvt(propertyName, (Date) oldValue);
                break;
            case "term":
                this.termChgEvt();
                break;
            case "amount":
            case "compcost":
                // Recomputes the cost rate from the new figures, then the interest cost on row 0,
                // which depends on amount.
                this.calcCompcostRate();
                this.calcInterestCostAmt();
                break;
            case "samplecost":
                this.sampleCostChgEvt();
                break;
            case "interestrate":
                // Mirrors the header rate into the row-0 rate cell before the row-0 cost is
                // recomputed from it.
                this.getModel().setValue("e_interestrate", this.getModel().getValue("interestrate"), 0);
                this.calcInterestCostAmt();
                break;
            case "referrate":
                this.getView().updateView(propertyName, 0);
                this.calcInterestCostAmt();
                //利率信息变化也要重新计算利率
                this.calcInterestrate();
                break;
            case "loanapply":
                this.loanapplyChgEvt();
                break;
            case "ratefloatpoint":
            case "ratesign":
                //加点值或加减符变化重新计算利率
                this.calcInterestrate();
                break;
            case "ratecyclesign":
                // An emptied rate cycle falls back to the value M, written through the helper
                // rather than model.setValue.
                if (EmptyUtil.isEmpty(this.getModel().getValue("ratecyclesign"))) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "ratecyclesign", "M");
                }
                break;
            case "fintype":
                this.initCreditorTypeComb();
                break;
            //融资产品变化，自动填写利率信息
            case "finproduct":
                this.autoWriteRateInfo();
                break;
            case "creditortype":
                // Moving into or out of the settlement center type clears the product, because the
                // product lookup lists different products for that type. Clearing runs
                // autoWriteRateInfo, which wipes the rate fields only when the new type is still
                // the settlement center.
                if (CreditorTypeEnum.SETTLECENTER.getValue().equals(newValue)
                        || CreditorTypeEnum.SETTLECENTER.getValue().equals(oldValue)) {
                    getModel().setValue("finproduct", null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        if ("entry".equals(entryName)) {
            // Removing an entry row changes the sum of e_costamt, so compcost is rebuilt.
            this.calcCompcost();
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control) e.getSource();
        String key = source.getKey();
        Object value = e.getValue();
        // Each posted-back field value is checked before it reaches the model, and verifyInput can
        // cancel the postback.
        this.verifyInput(key, value, e);
    }


    //利率方式变化事件
    private void interestTypeChgEvt() {
        //变化后是否必录项
        this.registerMustInput();
        //利率计算成本 (利息)
        this.calcInterestCostAmt();
        // Sums the rows after the interest cost is refreshed; when calcInterestCostAmt returns
        // early for lack of dates or amount, the sum uses the previous row-0 cost.
        this.calcCompcost();
    }

    //期限-预计天数变化事件
    private void termChgEvt() {
        //计算结束日期
        this.calcEndDate();
        //计算综合成本率
        this.calcCompcostRate();
        //利率计算成本 (利息)(期限变化)
        this.calcInterestCostAmt();
    }

    //计算期限,日期变化事件
    private void termDateChgEvt(String propName, Date oldValue) {
        //校验
        if (!this.checkDate()) {
            // A date that breaks the order check is reported and reset to its previous value, and
            // no term or cost is recalculated.
            if (StringUtils.equals("startdate", propName)) {
                this.getView().showErrorNotification(ResManager.loadKDString("预计开始日必须小于预计结束日期。", "FinSchemeInfoEdit_0", "tmc-cfm-formplugin"));
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("预计结束日期必须大于预计开始日。", "FinSchemeInfoEdit_1", "tmc-cfm-formplugin"));
            }
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), propName, oldValue);
            return;
        }

        //计算期限
        this.calcTerm();
        //利率计算成本 (利息)(日期变化)
        this.calcInterestCostAmt();
    }

    //校验起始日/结束日
    private boolean checkDate() {
        Date startDate = (Date) this.getModel().getValue("startdate");
        Date endDate = (Date) this.getModel().getValue("enddate");
        // The check passes while either date is empty, so a pair is rejected only when both are
        // set and the start is on or after the end.
        return (EmptyUtil.isAnyoneEmpty(new Object[]{startDate, endDate}) || startDate.compareTo(endDate) < 0);
    }

    //成本库变化事件
    private void sampleCostChgEvt() {
        IDataModel model = this.getModel();
        DynamicObject sampleCost = (DynamicObject) model.getValue("samplecost");
        //获取当前行成本
        int entryCurrentRowIndex = model.getEntryCurrentRowIndex("entry");
        // The chosen cost and its name go into whichever entry row is current.
        model.setValue("e_cost", sampleCost, entryCurrentRowIndex);
        model.setValue("e_textcost", sampleCost.getString("name"), entryCurrentRowIndex);
    }

    //授信申请变化事件
    private void loanapplyChgEvt() {
        IDataModel model = this.getModel();
        DynamicObject loanApply = (DynamicObject) model.getValue("loanapply");
        // A cleared loan application leaves currency and amount as they are. A chosen one
        // overwrites both, and the amount change then reruns the cost rate and interest cost.
        if (null != loanApply) {
            //币种, 额度同步授信申请
            model.setValue("currency", loanApply.getDynamicObject("currency"));
            model.setValue("amount", loanApply.getBigDecimal("amount"));
        }

    }

    //计算利率
    private void calcInterestrate() {
        IDataModel model = this.getModel();
        String interestType = (String) model.getValue("interesttype");
        //固定利率不处理
        if (StringUtils.equals(interestType, InterestTypeEnum.FIXED.getValue())) {
            // A fixed rate is left as it stands; only the other interest types derive interestrate
            // from a reference rate.
            return;
        }
        //非固定利率处理
        String rateSign = (String) model.getValue("ratesign");
        if (EmptyUtil.isEmpty(rateSign)) {
            //加减符默认加
            rateSign = RateSignEnum.ADD.getValue();
            // Stores the default add sign so the form shows the sign used in the calculation.
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), model, "ratesign", rateSign);
        }
        //参考利率
        DynamicObject referRate = (DynamicObject) model.getValue("referrate");
        if (null == referRate) {
            //计算利率为0
            model.setValue("interestrate", 0);
            return;
        }
        //查询参考利率
        BigDecimal rate = MarketDataServiceHelper.referRate(referRate.getString("number"), new Date(), false);
        // When there is no quoted rate, or the quote is zero, interestrate is cleared through
        // propertyChanged, so the interest row and its cost follow the empty value.
        if (null == rate || BigDecimal.ZERO.compareTo(rate) == 0) {
            model.setValue("interestrate", null);
            return;
        }
        BigDecimal rateFloatPoint = (BigDecimal) model.getValue("ratefloatpoint");
        // The float point is divided by 100 at six decimals, then added, or subtracted for the
        // subtract sign. For example, a reference of 3.45 with float point 50 and sign subtract
        // gives 3.45 - 0.5 = 2.95.
        BigDecimal rateFloat = rateFloatPoint.divide(Constants.ONE_HUNDRED, 6, RoundingMode.HALF_UP);
        if (StringUtils.equals(RateSignEnum.SUBTRACT.getValue(), rateSign)) {
            rateFloat = rateFloat.negate();
        }
        model.setValue("interestrate", rate.add(rateFloat));
    }

    //计算利率成本(利息)
    private void calcInterestCostAmt() {
        IDataModel model = this.getModel();
        Date startDate = (Date) model.getValue("startdate");
        Date endDate = (Date) model.getValue("enddate");
        if (EmptyUtil.isEmpty(endDate) || EmptyUtil.isEmpty(startDate)) {
            return;
        }
        // The day count is getDiffDays minus one, the same count that calcCompcostRate uses.
        int termDays = DateUtils.getDiffDays(startDate, endDate) - 1;
        BigDecimal amount = (BigDecimal) model.getValue("amount");
        if (EmptyUtil.isEmpty(amount)) {
            return;
        }
        BigDecimal rate = (BigDecimal) model.getValue("interestrate");
        // An empty rate sets the row-0 cost to zero rather than leaving the previous amount.
        if (null == rate) {
            model.setValue("e_costamt", BigDecimal.ZERO, 0);
            return;
        }
        // Cost is rate times days times amount divided by 36000, kept at the amount's scale with
        // rounding mode 4 (half up). For example, rate 3.6, 100 days and amount 1000000.00 give
        // 3.6 × 100 × 1000000 / 36000 = 10000.00.
        BigDecimal interestCostAmt = rate.multiply(new BigDecimal(termDays)).multiply(amount).divide(new BigDecimal(36000), amount.scale(), 4);
        model.setValue("e_costamt", interestCostAmt, 0);
    }

    //设置是否必录格式
    private void registerMustInput() {
        String interestType = (String) this.getModel().getValue("interesttype");
        // referrate becomes required for every interest type except fixed.
        TmcViewInputHelper.registerMustInput(this.getView(), !StringUtils.equals(InterestTypeEnum.FIXED.getValue(), interestType), new String[]{"referrate"});
    }

    //postback校验输入
    protected void verifyInput(String key, Object value, BeforeFieldPostBackEvent e) {
        switch (key) {
            case "term":
                // A malformed term cancels the postback and refreshes the field, so the model
                // keeps its last accepted term.
                if (!TermHelper.isRightFormat(this.getModel(), this.getView(), value.toString())) {
                    e.setCancel(true);
                    this.getView().updateView(key);
                    return;
                }
                break;
            default:
                break;
        }
    }

    //计算综合成本(分录成本金额合计)
    private void calcCompcost() {
        EntryGrid entryGrid = this.getControl("entry");
        // compcost is the grid's sum of e_costamt over all rows: the row-0 interest cost plus any
        // sample cost rows. Setting it reruns calcCompcostRate and calcInterestCostAmt through
        // propertyChanged.
        this.getModel().setValue("compcost", entryGrid.getSum("e_costamt"));
    }

    //计算综合成本率
    private void calcCompcostRate() {
        IDataModel model = this.getModel();
        BigDecimal compCost = (BigDecimal) model.getValue("compcost");
        BigDecimal amount = (BigDecimal) model.getValue("amount");
        String term = (String) model.getValue("term");
        //额度、期限未填， 算不出来
        if (BigDecimal.ZERO.compareTo(amount) == 0 || EmptyUtil.isEmpty(term)) {
            return;
        }

        //成本为0时，不计算成本率
        if (BigDecimal.ZERO.compareTo(compCost) == 0) {
            model.setValue("compcostrate", null);
            return;
        }

        // The null check on term does not cover the dates, so an empty startdate or enddate ends
        // the calculation before getDiffDays is reached.
        if (EmptyUtil.isAnyoneEmpty(new Object[]{model.getValue("startdate"), model.getValue("enddate")})) {
            return;
        }
        // Uses the same day count as calcInterestCostAmt; a zero or negative count clears the rate
        // instead of dividing by zero.
        int termDays = DateUtils.getDiffDays((Date) model.getValue("startdate"), (Date) model.getValue("enddate")) - 1;
        if (termDays <= 0) {
            model.setValue("compcostrate", null);
            return;
        }

        // Inverts the interest cost formula. For example, compcost 10000.00, amount 1000000.00 and
        // 100 days give 10000 × 36000 / (1000000 × 100) = 3.60, at the amount's scale with half-up
        // rounding.
        BigDecimal compCostRate = compCost.multiply(new BigDecimal(36000)).divide(amount.multiply(new BigDecimal(termDays)), amount.scale(), 4);
        model.setValue("compcostrate", compCostRate);
    }

    //计算结束日期
    private void calcEndDate() {
        DynamicObject scheme = this.getModel().getDataEntity();
        Date startDate = scheme.getDate("startdate");
        //"期限"转为'天数'计算结束日期
        String termStr = scheme.getString("term");
        if (null == startDate || EmptyUtil.isEmpty(termStr)) {
            //开始日期或期限为空则不处理
            return;
        }
        // TermHelper turns the term string into an end date counted from the start date.
        // termChgEvt calls this first, so calcCompcostRate and calcInterestCostAmt read the new
        // end date.
        Date endDate = TermHelper.getDateByTerm(termStr, startDate);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate", endDate);
    }

    //计算期限（'天'转为'年月日'）
    private void calcTerm() {
        DynamicObject scheme = this.getModel().getDataEntity();
        Date startDate = scheme.getDate("startdate");
        Date endDate = scheme.getDate("enddate");
        if (null == startDate || null == endDate) {
            // 开始/结束 日期 空则不处理
            return;
        }
        // Rebuilds the term string from the two dates, the reverse direction of calcEndDate.
        String term = DateUtils.getDiff_ymd(startDate, endDate);
        TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", term);
    }

    /**
     * 方案编辑框债权人类型下拉处理
     * 融资类型为BANKLOAN时，可输入的债权人类型为：银行、金融机构、结算中心。
     * 融资类型为BANKSLOAN时，可输入的债权人类型为：银行
     * 其他融资类型，可输入的债权人类型：内部单位、自定义、其他
     */
    private void initCreditorTypeComb() {
        String finType = (String) this.getModel().getValue("fintype");
        List<String> comboItemValues;
        if (StringUtils.equals(LoanTypeEnum.BANKLOAN.getValue(), finType)) {
            comboItemValues = Arrays.asList(CreditorTypeEnum.BANK.getValue(),
                    CreditorTypeEnum.FINORG.getValue(), CreditorTypeEnum.SETTLECENTER.getValue());
        } else if (StringUtils.equals(LoanTypeEnum.BANKSLOAN.getValue(), finType)) {
            comboItemValues = Collections.singletonList(CreditorTypeEnum.BANK.getValue());
        } else {
            comboItemValues = Arrays.asList(CreditorTypeEnum.INNERUNIT.getValue(),
                    CreditorTypeEnum.CUSTOM.getValue(), CreditorTypeEnum.OTHER.getValue());
        }

        // The creditortype combo is rebuilt with just these values each time the form binds or
        // fintype changes.
        TmcViewInputHelper.resetComboItems(comboItemValues, "creditortype", this.getView());
    }

    private void autoWriteRateInfo() {
        String creditorType = (String) getModel().getValue("creditortype");
        // Products fill the rate fields only for the settlement center creditor type; other types
        // keep whatever rates are already on the scheme.
        if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
            return;
        }
        DynamicObject finProduct = (DynamicObject) getModel().getValue("finproduct");
        if (finProduct == null) {
            // A cleared product wipes all five rate fields, and each setValue raises its own
            // change handling.
            getModel().setValue("interesttype", null);
            getModel().setValue("ratesign", null);
            getModel().setValue("ratefloatpoint", null);
            getModel().setValue("referrate", null);
            getModel().setValue("interestrate", null);
            return;
        }
        // Reads the chosen product's rate settings from ifm_ldproduct by id; when no record is
        // found, the fields are left unchanged.
        DynamicObject ldProduct = QueryServiceHelper.queryOne("ifm_ldproduct",
                "id,ratetype,basis,floatrate,productprice,referrate,ratesignbp,ratefloatpoints",
                new QFilter[] {new QFilter("id", "=", finProduct.getLong("id"))});
        if (ldProduct == null) {
            return;
        }
        String rateType = ldProduct.getString("ratetype");
        boolean isFloatRate = InterestTypeEnum.FLOAT.getValue().equals(rateType);
        // interesttype is set first, so the handlers raised by the following fields already see
        // the product's type. For a float type, calcInterestrate then builds the rate; otherwise
        // the product price is used directly.
        getModel().setValue("interesttype", rateType);
        BigDecimal productRate = ldProduct.getBigDecimal("productprice");
        if (isFloatRate) {
            getModel().setValue("ratesign", ldProduct.getString("ratesignbp"));
            getModel().setValue("ratefloatpoint", ldProduct.get("ratefloatpoints"));
            // referrate is set by id, and its change handler fetches the quote and combines it
            // with the sign and float point set just above.
            getModel().setValue("referrate", ldProduct.getLong("referrate"));
        } else {
            getModel().setValue("interestrate", productRate);
        }
    }

    //授信申请F7过滤
    private void initLoanApplyFilter(BeforeF7SelectEvent evt) {
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();

        QFilter qfilter;
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        // With an org on the scheme, the list shows only that org's applications. Otherwise it
        // shows those of the orgs TmcOrgDataHelper returns for the current user on this app, form
        // and permission item.
        if (null != org) {
            qfilter = new QFilter("org", "=", org.getPkValue());
        } else {
            Long userId = RequestContext.get().getCurrUserId();
            List<Long> authorizedBankOrgId = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, "cfm", "cfm_financingscheme", "47156aff000000ac");
            qfilter = new QFilter("org", "in", authorizedBankOrgId);
        }
        // The filter is appended to the list's existing filters rather than replacing them.
        showParameter.getListFilterParameter().getQFilters().add(qfilter);

    }

    //融资产品过滤
    private void initFinproductFilter(BeforeF7SelectEvent evt) {
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> qFilters = new ArrayList<>(8);

        String creditorType = (String) this.getModel().getValue("creditortype");
        // Products depend on the creditor type, so the lookup is refused until one is chosen.
        if (EmptyUtil.isEmpty(creditorType)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择债权人类型。", "LoanApplySchemeEditPlugin_6", "tmc-cfm-formplugin"));
            evt.setCancel(true);
            return;
        }
        if (CreditorTypeEnum.SETTLECENTER.getValue().equals(creditorType)) {
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            if (EmptyUtil.isEmpty(currency)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择币种。", "FinancingSchemeEdit_3", "tmc-cfm-formplugin"));
                evt.setCancel(true);
                return;
            }
            // For the settlement center, products are limited to ifm_ldproduct records in the
            // scheme's currency, the same table autoWriteRateInfo reads rates from, and to
            // business type ifm.
            List<Object> ids = Arrays.stream(TmcDataServiceHelper.load("ifm_ldproduct", "id", new QFilter[]{new QFilter("currency", "=", currency.getPkValue())}))
                    .map(DataEntityBase::getPkValue).collect(Collectors.toList());
            qFilters.add(new QFilter("id", "in", ids));
            qFilters.add(new QFilter("biztype", "=", "ifm"));
            // containDefault is passed to the list form as the string true.
            showParameter.getCustomParams().put("containDefault", "true");
        } else {
            // Other creditor types see only products of business type cfm.
            qFilters.add(new QFilter("biztype", "=", "cfm"));
        }

        showParameter.getListFilterParameter().getQFilters().addAll(qFilters);

    }


    //参考利率过滤
    private void initReferRateFilter(BeforeF7SelectEvent evt) {
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();

        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        QFilter qfilter;
        // Reference rates are restricted to the scheme's currency; with no currency, the filter
        // still compares currency, against 0.
        if (null != currency) {
            qfilter = new QFilter("currency", "=", currency.getPkValue());
        } else {
            qfilter = new QFilter("currency", "=", 0);
        }
        showParameter.getListFilterParameter().getQFilters().add(qfilter);

    }


}

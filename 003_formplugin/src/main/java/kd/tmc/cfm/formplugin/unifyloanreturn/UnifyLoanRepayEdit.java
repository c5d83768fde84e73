/*
 * Drives the edit form of a unified-borrowing repayment bill that has a source entry
 * ("unifyloanfrom_entry"), whose rows each reference a loan bill, and a use entry
 * ("unifyloanuse_entry"). To pick a loan bill, the user sets a source type and clicks the
 * e_loanbill field: beforeClick checks the required header fields, click opens a filtered
 * loan-bill list, and closedCallBack writes the chosen bill into the current row. Writing that
 * bill fires propertyChanged, which fills the use amount and the newest rate. Changing currency,
 * interest type, credit org or the unify flag empties both entries, because the list filters and
 * amounts depend on them. After data binding, each use-entry row gets repaid and unpaid amounts
 * apportioned from its loan bill.
 */
package kd.tmc.cfm.formplugin.unifyloanreturn;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.helper.UnifyLoanRepayHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 借款统借统还单-编辑界面插件
 */
public class UnifyLoanRepayEdit extends AbstractBasePlugIn implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers e_loanbill for clicks so that beforeClick and click run for it; the use
        // entry's hyperlinks go to hyperLinkClick, and that step is skipped if the grid is not on
        // the form.
        this.addClickListeners("e_loanbill");
        EntryGrid useEntry = this.getControl("unifyloanuse_entry");
        if (useEntry != null) {
            useEntry.addHyperClickListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Apportionment runs after every bind, so the use-entry amounts reflect the loan bills as
        // loaded.
        this.setUnifyUseEntryColumn();
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        int rowIndex = event.getRowIndex();
        String fieldName = event.getFieldName();
        switch (fieldName) {
            case "u_loanbill": // 借款单据
                BillShowParameter parameter = new BillShowParameter();
                String useType = (String) this.getModel().getValue("u_usetype", rowIndex);
                // A use type of "enter" opens cfm_loanbill_e_l; any other value, including null,
                // opens cfm_loanbill_b_l.
                parameter.setFormId("enter".equals(useType) ? "cfm_loanbill_e_l" : "cfm_loanbill_b_l");
                DynamicObject loanBill = (DynamicObject) this.getModel().getValue("u_loanbillid", rowIndex);
                parameter.setPkId(loanBill.getPkValue());
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // The bill opens read-only in a new main tab, keyed by the referenced loan bill's
                // primary key.
                parameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(parameter);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String field = e.getProperty().getName();
        // Only the first change in the set is read; its row index matters only for entry fields
        // such as e_loanbill and e_fromtype.
        ChangeData changeSet = e.getChangeSet()[0];
        int rowIndex = changeSet.getRowIndex();
        switch (field) {
            case "currency":
            case "interesttype":
            case "creditorg":
                // Both entries are cleared because addCommonLoanBillFilter matches loan bills on
                // currency, interest type and credit org, so bills chosen earlier might no longer
                // qualify.
                this.getModel().deleteEntryData("unifyloanfrom_entry");
                this.getModel().deleteEntryData("unifyloanuse_entry");
                break;
            case "e_loanbill": // 借款单据
                this.loanBill_ChangedEvt(rowIndex);
                break;
            case "isunifyloanreturn":
                boolean isUnify = (Boolean) this.getModel().getValue("isunifyloanreturn");
                // isunifycredit mirrors isunifyloanreturn, and both entries are emptied so that no
                // rows built under the other mode remain.
                this.getModel().setValue("isunifycredit", isUnify);
                this.getModel().deleteEntryData("unifyloanfrom_entry");
                this.getModel().deleteEntryData("unifyloanuse_entry");
                break;
            case "e_fromtype": // 来源类型
                DynamicObjectCollection cols = this.getModel().getEntryEntity("unifyloanfrom_entry");
                DataEntityPropertyCollection properties = cols.getDynamicObjectType().getProperties();
                // Resets every field of the changed row except e_fromtype, seq and id, so a loan
                // bill and amounts chosen under the old source type do not remain; if the reset of
                // e_loanbill re-enters propertyChanged, loanBill_ChangedEvt stops at its empty
                // check.
                for (int i = 0; i < properties.size(); i++) {
                    String entryField = properties.get(i).getName();
                    if (!"e_fromtype".equals(entryField) && !"seq".equals(entryField) && !"id".equals(entryField)) {
                        this.getModel().setValue(entryField, null, rowIndex);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        // Empty values skip validation, so clearing the use amount is always accepted.
        if (EmptyUtil.isEmpty(e.getValue())) {
            return;
        }
        Control source = (Control) e.getSource();
        String field = source.getKey();
        switch (field) {
            case "e_useamt":
                // e_useamt is the only field checked here.
                this.validateUseAmt(e, field);// 用款金额(本金)
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        TextEdit source = (TextEdit) evt.getSource();
        String field = source.getKey();
        switch (field) {
            case "e_loanbill": // 借款单据
                String fromType = (String) this.getModel().getValue("e_fromtype");
                if (EmptyUtil.isEmpty(fromType)) {
                    // Flags the click as cancelled when no source type is chosen; there is no
                    // return, so the required-field check below still runs and can add its own
                    // prompt.
                    this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u9009\u62e9\u201c\u6765\u6e90\u7c7b\u578b\u201d\u3002",
                            "UnifyLoanRepayEdit_1", "tmc-cfm-formplugin", new Object[0]));
                    evt.setCancel(true);
                }
                // These are the header fields that addCommonLoanBillFilter reads, and it
                // dereferences currency and creditorg, so they must be filled before the list
                // opens.
                String[] fieldNames = {"currency", "interesttype", "creditorg", "startintdate"};
                if (!TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, fieldNames)) {
                    evt.setCancel(true);
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        TextEdit source = (TextEdit) evt.getSource();
        String field = source.getKey();
        switch (field) {
            case "e_loanbill": // 借款单据
                // Reached only when beforeClick did not cancel the click.
                this.showLoanBillList();
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        // A list closed without a selection returns nothing, and the row is then left unchanged.
        if (EmptyUtil.isEmpty(returnData)) {
            return;
        }
        // Only the first selected row is used.
        ListSelectedRow selectedRow = returnData.get(0);
        // The target row is the current row of the source entry, which is the row whose e_loanbill
        // field was clicked.
        int rowIndex = this.getModel().getEntryCurrentRowIndex("unifyloanfrom_entry");
        switch (actionId) {
            case "CLOSE_CALLBACK_LOANBILL": // 借款单据
                // The id is written before the bill number because the change event on e_loanbill
                // reads e_loanbillid from the same row; in the reverse order, loanBill_ChangedEvt
                // would find no bill and would fill nothing.
                this.getModel().setValue("e_loanbillid", selectedRow.getPrimaryKeyValue(), rowIndex);
                this.getModel().setValue("e_loanbill", selectedRow.getBillNo(), rowIndex);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "unifyloanreturn_calcrate": // 计算综合利率
            case "unifyloanreturn_save": // 保存
                // Both rate calculation and save need drawamount, which getMinAmt compares against
                // each loan bill's outstanding amount.
                BigDecimal drawAmount = (BigDecimal) this.getModel().getValue("drawamount");
                if (EmptyUtil.isEmpty(drawAmount)) {
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u5148\u5f55\u5165\u201c\u653e\u6b3e\u91d1\u989d\u201d\u3002",
                            "UnifyLoanRepayEdit_2", "tmc-cfm-formplugin", new Object[0]));
                    return;
                }
                ((FormOperate) args.getSource()).getOption().setVariableValue("ENTRY_SAVE", "true");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        OperationResult operationResult = event.getOperationResult();
        // Nothing is refreshed when the operation failed or returned no result.
        if (EmptyUtil.isEmpty(operationResult) || !operationResult.isSuccess()) {
            return;
        }
        String operateKey = event.getOperateKey();
        switch (operateKey) {
            case "unifyloanreturn_calcrate":
                // The rate is computed on the full data entity, entries included, and the grid is
                // then redrawn to show the updated rows.
                UnifyLoanRepayHelper.calcSynthesiseRate(this.getModel().getDataEntity(true));
                this.getView().updateView("unifyloanfrom_entry");
                break;
            case "unifyloanreturn_save":
                this.getView().updateView("unifyloanfrom_entry");
                break;
            default:
                break;
        }
    }

    /**
     * 显示借款单据List页面。
     */
    private void showLoanBillList() {
        String fromType = (String) this.getModel().getValue("e_fromtype");
        // A source type equal to the CFM value opens cfm_loanbill; any other value opens
        // cfm_loanbill_bond.
        String formId = TmcAppEnum.CFM.getValue().equals(fromType) ? "cfm_loanbill" : "cfm_loanbill_bond";
        ListShowParameter showParameter = ShowFormHelper.createShowListForm(formId, false);
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
        this.addCommonLoanBillFilter(qFilters);
        this.addSpecificLoanBillFilter(qFilters, fromType);
        // The action id here must match the case in closedCallBack, which writes the selection
        // back.
        showParameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_CALLBACK_LOANBILL"));// 借款单据回调
        this.getView().showForm(showParameter);
    }

    /**
     * 通用借款单据过滤条件。
     */
    private void addCommonLoanBillFilter(List<QFilter> qFilters) {
        // Offers only audited bills that still have an outstanding amount, have a business date no
        // later than the start-interest date, match the header's currency, interest type and
        // credit org, and do not have a settlement-centre creditor.
        qFilters.add(new QFilter("notrepayamount", ">", 0));
        qFilters.add(new QFilter("bizdate", "<=", this.getModel().getValue("startintdate")));
        qFilters.add(new QFilter("currency", "=", ((DynamicObject) this.getModel().getValue("currency")).getPkValue()));
        qFilters.add(new QFilter("interesttype", "=", this.getModel().getValue("interesttype")));
        qFilters.add(new QFilter("org", "=", ((DynamicObject) this.getModel().getValue("creditorg")).getPkValue()));
        qFilters.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
        qFilters.add(new QFilter("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue())); // 排除债权人类型为结算中心的单据
        // 需要把之前录入已录入过的借款单据去掉，以防重复录入
        Set<Long> selectedIds =
                this.getModel().getEntryEntity("unifyloanfrom_entry").stream() // 统借统还借款分录
                        .filter(o -> o.get("e_loanbill") != null) // 借款单号
                        .filter(o -> o.get("e_loanbillid") != null) // 借款单据ID
                        .map(o -> o.getDynamicObject("e_loanbillid")) // 借款单据ID-动态对象
                        .map(o -> o.getLong("id")).collect(Collectors.toSet());
        // Excludes bills already in the source entry; for example, rows holding bills 101 and 102
        // add "id not in {101, 102}", and with no filled rows the set is empty. The clicked row's
        // own bill is excluded too.
        qFilters.add(new QFilter("id", "not in", selectedIds));
    }

    /**
     * 按来源类型区分的借款单据过滤条件。
     */
    private void addSpecificLoanBillFilter(List<QFilter> qFilters, String fromType) {
        if (TmcAppEnum.CFM.getValue().equals(fromType)) { // 来源类型-CFM
            // The CFM source type lists loan types "loan" and "sl".
            qFilters.add(new QFilter("loantype", "in", Arrays.asList("loan", "sl")));
        } else if ("bond".equals(fromType)) { // 来源类型-债券
            // The "bond" source type lists only bond loans; any other source type adds no
            // loan-type filter.
            qFilters.add(new QFilter("loantype", "=", "bond"));
        }
    }

    /**
     * 借款单号值改变触发事件，用款金额取放款金额与借款单据未还款金额的较小值，并带出最新利率
     *
     * @param rowIndex 行索引
     */
    private void loanBill_ChangedEvt(int rowIndex) {
        // Stops if the row has no bill number or no bill reference, for example while the row is
        // being reset or the id is not yet set.
        if (EmptyUtil.isEmpty(this.getModel().getValue("e_loanbill", rowIndex))) {
            return;
        }
        DynamicObject loan = (DynamicObject) this.getModel().getValue("e_loanbillid", rowIndex);
        if (EmptyUtil.isEmpty(loan)) {
            return;
        }
        // Loads the full loan bill by key through the cache, so notrepayamount and the rate data
        // are available.
        DynamicObject loanBill = TmcDataServiceHelper.loadSingleFromCache(loan.getPkValue(), "cfm_loanbill");
        // The use amount defaults to the smaller of the draw amount and the outstanding amount;
        // for example, drawamount 500 and outstanding 300 give 300.
        this.getModel().setValue("e_useamt", getMinAmt(loanBill), rowIndex); // 用款金额
        this.getModel().setValue("e_newloanrate", UnifyLoanRepayHelper.getNewestRate(loanBill), rowIndex); // 最新利率
    }

    /**
     * 获取放款金额和未还款金额的最小值
     */
    private BigDecimal getMinAmt(DynamicObject loanBill) {
        BigDecimal amount = (BigDecimal) this.getModel().getValue("drawamount");
        BigDecimal notRepayAmt = loanBill.getBigDecimal("notrepayamount");
        // On a tie, the draw amount is returned; for example, 1000 against 800 gives 800.
        return amount.compareTo(notRepayAmt) <= 0 ? amount : notRepayAmt;
    }

    /**
     * 校验用款金额合理性。
     */
    private void validateUseAmt(BeforeFieldPostBackEvent e, String field) {
        // Uses the loan bill referenced on the edited row; rows without one are not checked.
        DynamicObject loanBill = (DynamicObject) this.getModel().getValue("e_loanbillid", e.getRowIndex());
        if (EmptyUtil.isEmpty(loanBill)) {
            return;
        }
        BigDecimal minAmt = getMinAmt(loanBill);
        // The posted value is converted through its string form; for example, with a limit of 300,
        // an entry of 350 is rejected and 300 is accepted.
        if (new BigDecimal(String.valueOf(e.getValue())).compareTo(minAmt) > 0) {
            e.setCancel(true);
            this.getView().showTipNotification(
                    ResManager.loadKDString("\u7528\u6b3e\u91d1\u989d\u4e0d\u80fd\u5927\u4e8e\u5f53\u524d\u5355\u636e\u7684\u653e\u6b3e/\u53d1\u884c\u91d1\u989d\uff0c\u4e5f\u4e0d\u80fd\u5927\u4e8e\u5173\u8054\u5355\u636e\u7684\u501f\u6b3e\u63d0\u6b3e\u4f59\u989d\u3002",
                            "UnifyLoanRepayEdit_3", "tmc-cfm-formplugin", new Object[0]));
            // The cancelled postback leaves the model unchanged, so redrawing the cell puts the
            // earlier value back on screen.
            this.getView().updateView(field, e.getRowIndex()); // 设置为变化前的值
        }
    }

    /**
     * 设置统借统还使用分录的列
     * 
     */
    private void setUnifyUseEntryColumn() {
        boolean isUnify = (Boolean) this.getModel().getValue("isunifyloanreturn");
        boolean isUnifyDebit = (Boolean) this.getModel().getValue("isunifydebit");
        // Apportionment runs only when both the unified-repayment flag and the unified-debit flag
        // are set.
        if (isUnify && isUnifyDebit) {
            DynamicObjectCollection useEntry = this.getModel().getEntryEntity("unifyloanuse_entry");
            if (EmptyUtil.isEmpty(useEntry)) {
                return;
            }
            // The scale is the currency's amount precision, or 10 when no currency is set.
            int scale =
                    Optional.ofNullable((DynamicObject) this.getModel().getValue("currency"))
                            .map(r -> r.getInt("amtprecision")).orElse(10);
            // For example, with drawamount 1000, repayamount 200 and a use amount of 400, the
            // repaid part is 80 and the unpaid use principal is 320; payinterestamount 50 gives
            // 20, and calculaterateamount 30 gives 12, each rounded half-up to the scale.
            for (int i = 0; i < useEntry.size(); i++) { // 按用款金额占放款金额的比例分摊
                DynamicObject row = useEntry.get(i);
                DynamicObject loanBill = row.getDynamicObject("u_loanbillid");
                if (EmptyUtil.isEmpty(loanBill)) {
                    // Rows without a loan bill keep whatever amounts they already hold.
                    continue;
                }
                BigDecimal useAmt = row.getBigDecimal("u_useamt");
                BigDecimal drawAmt = loanBill.getBigDecimal("drawamount");
                BigDecimal repayPart =
                        loanBill.getBigDecimal("repayamount").multiply(useAmt).divide(drawAmt, scale,
                                BigDecimal.ROUND_HALF_UP); // 分摊的已还本金
                row.set("u_payamt", repayPart);
                row.set("u_useloanamt", useAmt.subtract(repayPart)); // 未还的用款本金
                row.set("u_payint", loanBill.getBigDecimal("payinterestamount").multiply(useAmt).divide(drawAmt, scale,
                        BigDecimal.ROUND_HALF_UP)); // 已还利息
                row.set("u_notpayint", loanBill.getBigDecimal("calculaterateamount").multiply(useAmt).divide(drawAmt,
                        scale, BigDecimal.ROUND_HALF_UP)); // 未还利息
            }
            // The values were written directly on the row objects rather than through the model,
            // so the grid is redrawn to show them.
            this.getView().updateView("unifyloanuse_entry");
        }
    }
}

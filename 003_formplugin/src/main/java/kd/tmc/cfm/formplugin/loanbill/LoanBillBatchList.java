/*
 * Validates loan bills selected in a list before they are pushed to interest (settlement) bills,
 * then runs a two-step dialog chain to create the batch interest bill. beforeDoOperation re-reads
 * the selected bills and cancels the push if any fails a check. On a successful push,
 * afterDoOperation opens a modal navigation form carrying the eligible bills as JSON.
 * closedCallBack then opens the matching batch interest bill form in a new tab, and refreshes the
 * list when that tab closes. The callback keys CLOSE_BAKE_KEY_FILTER and CLOSE_BAKE_KEY_EXIST link
 * the steps in that order.
 */
package kd.tmc.cfm.formplugin.loanbill;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.tmc.cfm.common.enums.BatchIntViewInfoEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class LoanBillBatchList extends AbstractTmcBillBaseList {
    /**
     * Select list for the validation query. The dotted productfactory.iscallint path reads the
     * flag from the referenced product in the same query, so no second lookup is needed per bill.
     */
    private static final String LOAN_BILL_PROPS = String.join(",", "id", "datasource", "billstatus", "drawtype",
	"confirmstatus", "productfactory", "creditortype", String.join(".", "productfactory", "iscallint"),
	"repaymentway");

    /**
     * Only pushtointerestbill is checked here. A cancel set by the checks stops the push, so
     * afterDoOperation sees no success and no dialog opens.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
	super.beforeDoOperation(args);
	FormOperate formOperate = (FormOperate) args.getSource();
	String operateKey = formOperate.getOperateKey();
	if (StringUtils.equals("pushtointerestbill", operateKey)) {
	    checkPush2interestBill(args);
	}
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
	super.afterDoOperation(args);
	FormOperate formOperate = (FormOperate) args.getSource();
	String operateKey = formOperate.getOperateKey();
	// The dialog opens only when the push reports success, so a cancelled or failed push leaves
	// the list unchanged.
	if (StringUtils.equals("pushtointerestbill", operateKey) && args.getOperationResult().isSuccess()) {
	    openIntBatchEdit();
	}
    }

    /**
     * Rows are queried from cfm_loanbill by the selected primary keys, so the checks use stored
     * values rather than the grid. Most failures show one message, cancel and return at once,
     * which leaves the remaining rows unchecked.
     */
    private void checkPush2interestBill(BeforeDoOperationEventArgs args) {
	IListView listview = (IListView) this.getView();
	ListSelectedRowCollection selectedRows = listview.getSelectedRows();
	DynamicObjectCollection loanBillDos = QueryServiceHelper.query("cfm_loanbill", LOAN_BILL_PROPS,
	    new QFilter[] { new QFilter("id", "in", selectedRows.getPrimaryKeyValues()) });
	for (DynamicObject loanBillDO : loanBillDos) {
	    AbstractBizResource bizResource = (new BizResourceFactory())
		.getBizResource(loanBillDO.getString("datasource"));
	    String billstatus = loanBillDO.getString("billstatus");
	    String drawtype = loanBillDO.getString("drawtype");
	    Long productFactory = Long.valueOf(loanBillDO.getLong("productfactory"));
	    // A bill linked to a product factory whose iscallint flag is off cannot be pushed. The
	    // confirm-status check follows only after this one passes.
	    if (EmptyUtil.isNoEmpty(productFactory)
		&& !loanBillDO.getBoolean(String.join(".", new String[]{"productfactory", "iscallint"}))) {
		this.getView().showTipNotification(bizResource.getProductIsCallint());
		args.setCancel(true);
		return;
	    }
	    if (!CfmBillCommonHelper.pushOpConfirmStatusValid(loanBillDO)) {
		this.getView().showTipNotification(bizResource.getConfirmStatusError());
		args.setCancel(true);
		return;
	    }

	    // Only audited bills go on to the draw-type and repayment-way checks. Any other status
	    // falls through to the generic error at the end of the loop body.
	    if (StringUtils.equals(billstatus, BillStatusEnum.AUDIT.getValue())) {

		// Audited bills whose draw type is closeout or drawing are still rejected.
		if (StringUtils.equals(drawtype, DrawTypeEnum.CLOSEOUT.getValue())
		    || StringUtils.equals(drawtype, DrawTypeEnum.DRAWING.getValue())) {
			this.getView().showErrorNotification(bizResource.getLbLoanbillPushInterestBillError());
			args.setCancel(true);
			return;
		    }
		String repaymentWay = loanBillDO.getString("repaymentway");
		// Bills repaid by the debj, debx or dbdx ways are rejected. Unlike the other checks this
		// one does not return, so later rows are still checked and further messages may follow.
		List<String> repayWays = Lists.newArrayList(new String[] { RepaymentWayEnum.debj.getValue(),
		    RepaymentWayEnum.debx.getValue(), RepaymentWayEnum.dbdx.getValue() });
		if (repayWays.contains(repaymentWay)) {
		    this.getView().showErrorNotification(bizResource.getLbDedxPushInterestBillError());
		    args.setCancel(true);
		}
		// The continue skips the generic error below, so only non-audited bills reach it.
		continue;
	    }
	    this.getView().showErrorNotification(bizResource.getLbPushInterestBillError());
	    args.setCancel(true);
	    return;
	}

	// The creditor-mix rule runs only after every row has passed the early-return checks above.
	checkBankLoan(args, loanBillDos);
    }

    private boolean checkBankLoan(BeforeDoOperationEventArgs args, DynamicObjectCollection loanBills) {
	// The rule applies only when the list shows cfm_loanbill_b_l bills; other loan lists skip it.
	if (StringUtils.equals("cfm_loanbill_b_l", getFormId())) {
	    boolean isSettleCenterLoan = isAllSettleCenterLoan(loanBills);
	    if (!isSettleCenterLoan(args, loanBills, isSettleCenterLoan)) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Passes when the selection is all settle-center (the flag is already true) or contains no
     * settle-center creditor. Example: three bills, two with a SETTLECENTER creditor, give
     * allMatch false and noneMatch false, so the tip shows and the push is cancelled. An empty
     * selection passes, because allMatch on an empty stream is true.
     */
    private boolean isSettleCenterLoan(BeforeDoOperationEventArgs args, DynamicObjectCollection loanBills,
	boolean isSettleCenterLoan) {
	if (!isSettleCenterLoan) {
	    isSettleCenterLoan = loanBills.stream().noneMatch(d -> StringUtils
		.equals(d.getString("creditortype"), CreditorTypeEnum.SETTLECENTER.getValue()));
	    if (!isSettleCenterLoan) {
		this.getView()
		    .showTipNotification(ResManager.loadKDString("债权人需同时为结算中心或非结算中心。",
			"LoanBillBatchList_1", "tmc-cfm-formplugin", new Object[0]));
		args.setCancel(true);
		return false;
	    }
	}
	return true;
    }

    private static boolean isAllSettleCenterLoan(DynamicObjectCollection loanBills) {
	return loanBills.stream().allMatch(d -> StringUtils.equals(d.getString("creditortype"),
	    CreditorTypeEnum.SETTLECENTER.getValue()));
    }

    private String getFormId() {
	BillList billList = (BillList) this.getControl("billlistap");
	return billList.getBillFormId();
    }

    /**
     * The bills are serialized with ifm_loanbill metadata, the same entity getLoanBills loads, so
     * the JSON matches its type. They go to cfm_navigate_addnew as a modal 300px-high form, and
     * its close is routed back to closedCallBack by the CLOSE_BAKE_KEY_FILTER key.
     */
    protected void openIntBatchEdit() {
	FormShowParameter parameter = new FormShowParameter();
	parameter.setStatus(OperationStatus.ADDNEW);
	parameter.setFormId("cfm_navigate_addnew");
	DynamicObject[] loanBills = this.getLoanBills();
	String dJson = DynamicObjectSerializeUtil.serialize(loanBills,
	    EntityMetadataCache.getDataEntityType("ifm_loanbill"));
	parameter.setCustomParam("loanbill", dJson);
	parameter.setCustomParam("loanInt", true);
	parameter.setCustomParam("fromLoanBill", true);
	this.configBatchIntViewParam(parameter);
	parameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_BAKE_KEY_FILTER"));
	parameter.getOpenStyle().setShowType(ShowType.Modal);
	StyleCss sc = new StyleCss();
	sc.setHeight("300px");
	parameter.getOpenStyle().setInlineStyleCss(sc);
	this.getView().showForm(parameter);
    }

    private void configBatchIntViewParam(FormShowParameter parameter) {
	BillList billList = (BillList) this.getControl("billlistap");
	String formId = billList.getBillFormId();
	// The target form id is looked up from the list's bill form id together with the "loan"
	// category.
	BatchIntViewInfoEnum batchIntViewInfo = BatchIntViewInfoEnum.getInfoEnum(formId, "loan");
	parameter.setCustomParam("formid", batchIntViewInfo.getFormId());
    }

    /**
     * Narrows the selection to audited bills whose draw type is drawed, part payment or all
     * payment. Example: with five bills selected and two still drawing, only three are loaded. If
     * none remain it throws, so the dialog never opens empty.
     */
    protected DynamicObject[] getLoanBills() {
	QFilter filter = new QFilter("id", "in", this.getSelectedIdList().toArray());
	filter = filter.and(
	    new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
	filter = filter.and(new QFilter("drawtype", "in", Arrays
	    .asList(new String[]{DrawTypeEnum.DRAWED.getValue(), DrawTypeEnum.PARTPAYMENT.getValue(),
		DrawTypeEnum.ALLPAYMENT.getValue()})));
	DynamicObject[] loanBills = TmcDataServiceHelper.load("ifm_loanbill",
	    "id,currency,org,loancontractbill,contractno,billno,name,settlecenter", filter.toArray());
	if (loanBills.length <= 0) {
	    String message = ResManager.loadKDString("已放款或已部分收回或已还清的放款单可以操作结息。",
		"LoanBillBatchList_0", "tmc-cfm-formplugin", new Object[0]);
	    throw new TmcBizException(TmcErrorCode.COMMON, new Object[]{message});
	} else {
	    return loanBills;
	}
    }

    public void closedCallBack(ClosedCallBackEvent evt) {
	// The batch bill opens only when the navigation form returned data. Closing it without a
	// result ends the chain.
	if (StringUtils.equals("CLOSE_BAKE_KEY_FILTER", evt.getActionId()) && null != evt.getReturnData()) {
	    BillShowParameter parameter = new BillShowParameter();
	    parameter.setStatus(OperationStatus.ADDNEW);
	    this.initShowParameter(parameter);
	    parameter.setCustomParam("navparam", evt.getReturnData());
	    parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
	    parameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_BAKE_KEY_EXIST"));
	    this.getView().showForm(parameter);
	} else if (StringUtils.equals("CLOSE_BAKE_KEY_EXIST", evt.getActionId())) {
	    BillList billList = (BillList) this.getControl("billlistap");
	    billList.refresh();
	}

    }

    /**
     * Maps the loan list's form id to its batch interest bill form, and also passes it as the
     * formid parameter. An unlisted id leaves the parameter without a form id.
     */
    private void initShowParameter(FormShowParameter parameter) {
	String formId = CfmBillCommonHelper.getFormIdByShowParameter(this.getView());
	switch (formId) {
	    case "cim_invest_loanbill" :
		parameter.setFormId("cfm_intbill_batch_invest");
		parameter.setCustomParam("formid", "cfm_intbill_batch_invest");
		break;
	    case "cfm_loanbill_bond" :
		parameter.setFormId("cfm_intbill_batch_bond");
		parameter.setCustomParam("formid", "cfm_intbill_batch_bond");
		break;
	    case "cfm_loanbill_e_l" :
		parameter.setFormId("cfm_intbill_batch_e");
		parameter.setCustomParam("formid", "cfm_intbill_batch_e");
		break;
	    case "cfm_loanbill_b_l" :
		parameter.setFormId("cfm_intbill_batch_b");
		parameter.setCustomParam("formid", "cfm_intbill_batch_b");
	}

    }
}

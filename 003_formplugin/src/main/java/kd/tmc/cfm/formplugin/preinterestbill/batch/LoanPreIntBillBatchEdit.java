/*
 * Drives a batch pre-interest (accrual) bill form whose "entry" grid holds one row per loan or
 * deposit bill. Rows are built from an interest-calculation JSON result, either on first load
 * (loadIntDetail) or when the add-loans navigation form closes (closedCallBack); both paths go
 * through genIntDetails and dealNoBotpTake. Clicking a row copies its numbers to header fields and
 * fills the interest detail area. Deleting rows first unsubmits and deletes the interest bills
 * linked to the selected rows, then saves. The "sumpreint" hyperlink lists the earlier
 * pre-interest bills that make up the row's net accrued amount.
 */
package kd.tmc.cfm.formplugin.preinterestbill.batch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.formplugin.common.BatchEntryAddNewHelper;
import kd.tmc.cfm.formplugin.helper.CfmFormHelper;
import kd.tmc.cfm.formplugin.interestbill.batch.AbstractIntBillBatchEdit;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillExtInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 贷款预提批量生单表单插件
 */
public class LoanPreIntBillBatchEdit extends AbstractIntBillBatchEdit implements RowClickEventListener {

	/**
	 * Parent form ids of deposit pre-interest batches; initParams skips the settlement-center loan
	 * check when the parent form is one of these.
	 */
	static final List<String> forms = Arrays.asList("cim_depositprebatch", "ifm_depositprebatch");

	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		super.hyperLinkClick(evt);

		// Only the "sumpreint" column opens the pre-interest bill list; other hyperlinks get only
		// the superclass handling.
		if (evt.getFieldName().equals("sumpreint")) {
			showSumPreInts(evt.getRowIndex());
		}
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		// Registers this plugin on the "entry" grid so that entryRowClick refreshes the header and
		// detail area for the clicked row.
		EntryGrid entryGrid = this.getControl("entry");
		entryGrid.addRowClickListener(this);

	}

	@Override
	public void entryRowClick(RowClickEvent evt) {
		RowClickEventListener.super.entryRowClick(evt);
		EntryGrid entryGrid = (EntryGrid) evt.getSource();
		String entryKey = entryGrid.getKey();
		if (StringUtils.equals("entry", entryKey)) {
			int index = evt.getRow();
			// A negative row index carries no row to show, so nothing is refreshed.
			if(index < 0) {
				return;
			}		
			this.loanIntEntry(index);
		}
	}
	/**
	 * Copies the row's interest detail number and loan number to the header, then fills the detail
	 * area through BatchIntBillHelper. It uses the SOFR variant when getIntDetailFormId returns
	 * "ifm_intbillsofr_detail". It is called with index 0 after binding and after every operation,
	 * so it relies on the grid having at least one row.
	 */
	private void loanIntEntry(int index) {
		DynamicObject entry = this.getModel().getEntryRowEntity("entry", index);
		this.getModel().setValue("intnum", entry.getString("intdetailnum"));
		this.getModel().setValue("preloannum", entry.getString("loannum"));
		if(this.getIntDetailFormId(entry).equals("ifm_intbillsofr_detail")) {
			BatchIntBillHelper.loanSofrIntDetailInfo(entry, this, this.getModel());
		}else {
			BatchIntBillHelper.loanIntDetailInfo(entry, this, this.getModel());
		}
	}
	@Override
	public void afterBindData(EventObject e) {		
		// Shows the first row, then clears the dirty flag so the values written by loanIntEntry
		// are not treated as user edits.
		this.loanIntEntry(0);
		this.getModel().setDataChanged(false);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();

		// Row deletion is cancelled with a tip when every row is selected. Otherwise dealInterest
		// removes the linked interest bills before the platform deletes the rows.
		if ("deleteentryloans".equals(operateKey)) {
			String errMsg = this.checkLoansEntry();
			if (EmptyUtil.isNoEmpty(errMsg)) {
				args.setCancel(true);
				this.getView().showTipNotification(errMsg);
				return;
			}
			dealInterest();
		} else if ("addentryloans".equals(operateKey)) {		
			// 初始化静默弹出界面
			args.setCancel(true);
			BatchEntryAddNewHelper.openAddNewNavigateForm(this, initParams());
		}
	}

	/**
	 * 选择贷款时默认过滤条件 & 出入组织过滤
	 */
	private FormShowParameter initParams() {
		Map<String, Object> initParams = new HashMap<>();
		FormShowParameter showParameter = new FormShowParameter();
		DynamicObjectCollection entrys = this.getModel().getEntryEntity("entry");
		List<Long> loanIds = entrys.stream().map(dny -> dny.getLong("loanbillid")).collect(Collectors.toList());
		DynamicObject settleCenter = (DynamicObject) this.getModel().getValue("settlecenter");
		if (EmptyUtil.isNoEmpty(settleCenter)) {
			showParameter.getCustomParams().put("settlecenter", settleCenter.getPkValue());
			initParams.put("settlecenter", settleCenter.getPkValue());
		}
		if("ifm_depositprebatch".equals(this.getView().getEntityId())) {
			DynamicObject finorginfo = (DynamicObject) this.getModel().getValue("finorginfo");
			initParams.put("settlecenter", finorginfo.getPkValue());
		}
		showParameter.getCustomParams().put("loanIds", loanIds);
		// For non-deposit parent forms, the first row's loan decides "settlecenterloan": true when
		// its creditortype equals CreditorTypeEnum.SETTLECENTER, false otherwise. Nothing is put
		// when the loan cannot be loaded.
		if(!forms.contains(this.getParentFormId())) {
			// 过滤结算中心贷款
			DynamicObject loan = BusinessDataServiceHelper.loadSingle(entrys.get(0).getLong("loanbillid"), "cfm_loanbill", "creditortype");
			if (EmptyUtil.isNoEmpty(loan)) {
				initParams.put("settlecenterloan", CreditorTypeEnum.SETTLECENTER.getValue().equals(loan.getString("creditortype")));
			}	
		}
		// The overdue-interest flag comes from the first row only, and the accrual end date from
		// the header business date.
		initParams.put("calcOverInt", entrys.get(0).getBoolean("calcoverint"));
		// 计息截止日期
		initParams.put("endintdate", this.getModel().getValue("bizdate"));

		// Sets drop duplicates, so ten rows of the same currency give one currency id.
		Set<String> orgIds = new HashSet<>(entrys.size());
		Set<String> currenyIds = new HashSet<>(entrys.size());
		Set<String> contractNums = new HashSet<>(entrys.size());
		Set<String> contractIds = new HashSet<>(entrys.size());
		String loanType = (String) this.getModel().getValue("loantype");
		// 获取出入组织或者债务对象编码
		for (DynamicObject dyn : entrys) {
			this.addOrgIds(loanType, dyn, orgIds);
			// 币种
			currenyIds.add(dyn.getDynamicObject("currency").getPkValue().toString());
			contractNums.add(dyn.getString("loancontractbillno"));
		}
		// 合同编号转为id
		if (EmptyUtil.isNoEmpty(contractNums)) {
		    // Contract bill numbers are turned into contract ids by querying cfm_loancontractbill
		    // on billno. If no numbers were collected, "contracts" stays an empty set.
		    DynamicObject[] contractObject = BusinessDataServiceHelper.load("cfm_loancontractbill", "id", new QFilter[] { new QFilter("billno", "in", contractNums) });
		    contractIds = Arrays.stream(contractObject).map(dyn -> dyn.getPkValue().toString()).collect(Collectors.toSet());
		}
		initParams.put("orgs", orgIds);
		initParams.put("currencys", currenyIds);
		initParams.put("contracts", contractIds);
		showParameter.getCustomParams().put("initParams", initParams);
		return showParameter;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		Map<?, ?> navParam = (Map<?, ?>) evt.getReturnData();
		// Only the "CLOSE_BAKE_KEY_FILTER" callback with return data is handled. It builds the
		// same parameter keys as loadIntDetail, but the operate type is always "preint", and the
		// new rows are added through batchFillEntity with its last argument false.
		if (StringUtils.equals("CLOSE_BAKE_KEY_FILTER", evt.getActionId()) && null != evt.getReturnData()) {
			navParam = (Map<?, ?>) evt.getReturnData();
			Map<String, Object> paramMap = new HashMap<>(4);
			paramMap.put("startdatemap", navParam.get("startdatemap"));
			paramMap.put("operateType", "preint");
			String intCalResultJSON = (String) navParam.get("calcIntResult");
			String formId = (String) navParam.get("formid");
			paramMap.put("calcIntResult", intCalResultJSON);
			paramMap.put("calcOverInt", navParam.get("calcOverInt"));
			paramMap.put("formid", formId);
			List<Map<String, Object>> intDetail = this.genIntDetails(paramMap, "preint");
			TmcViewInputHelper.batchFillEntity("entry", (AbstractFormDataModel) this.getModel(), intDetail, false);
			this.dealNoBotpTake(intCalResultJSON, formId);
			
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		
		String operateKey = args.getOperateKey();

		// Submit refreshes the view. Row deletion triggers an immediate save so that the shortened
		// grid is stored along with the interest bills already removed by dealInterest.
		if ("submit".equals(operateKey)) {
			this.getView().updateView();
		} else if ("deleteentryloans".equals(operateKey)) {
			this.getView().invokeOperation("save");
		}
		// After every operation the first row is reloaded into the detail area. The dirty flag is
		// cleared only for the listed operations, so other operations can leave the form marked as
		// changed.
		this.loanIntEntry(0);
		if (Arrays.asList("save", "submit", "unsubmit", "audit", "unaudit", "deleteentryloans"
        ).contains(args.getOperateKey())) {
            this.getModel().setDataChanged(false);
        }
	}

	/**
	 * The right side of the BOTP pair, chosen by loan type and data source, is the entity of the
	 * generated interest bills. For each selected row whose intbillid exists in that entity,
	 * "unsubmit" runs before "delete", both with the option variable WF set to TRUE.
	 */
	private void dealInterest() {
		String loanType =  (String)this.getModel().getValue("loantype");
		String datasource =  (String)this.getModel().getValue("datasource");
		Pair<String, String> botpPairObj = BatchIntBillHelper.getPreIntBotpPair(loanType,datasource);
		DynamicObjectCollection cl = this.getModel().getEntryEntity("entry");
		
		int[] indexs = ((EntryGrid) this.getControl("entry")).getSelectRows();
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("WF", "TRUE");
		
		for (int i = 0; i < indexs.length; i++) {
			Long id = cl.get(indexs[i]).getLong("intbillid");
			if(EmptyUtil.isNoEmpty(id)&&TmcDataServiceHelper.exists(id, botpPairObj.getRight()))
			{
				TmcOperateServiceHelper.execOperate("unsubmit", botpPairObj.getRight(), new Object[]{id},operateOption, true);
				TmcOperateServiceHelper.execOperate("delete", botpPairObj.getRight(), new Object[]{id},operateOption, true);
			}
		}
		
	}

	/**
	 * Returns a message when the selection covers every row, because deleting them would leave the
	 * batch empty; an empty string allows deletion. Example: 3 rows with 3 selected gives the
	 * message, and 3 rows with 2 selected gives "".
	 */
	private String checkLoansEntry() {
		DynamicObjectCollection cl = this.getModel().getEntryEntity("entry");
		int[] indexs = ((EntryGrid) this.getControl("entry")).getSelectRows();
		if (cl.size() == indexs.length) {
			return ResManager.loadKDString("至少有一条分录。", "InterestBillBatchEdit_0", "tmc-cfm-formplugin");
		}
		return "";
	}

	/**
	 * 根据计息结果填充预提分录
	 */
	@Override
	protected void loadIntDetail() {
		// Reads the "navparam" JSON object from the show parameters and marks the bill as
		// "preint". preintdate takes navparam's endintdate. Unlike closedCallBack, the operate
		// type passed to genIntDetails comes from navparam's "operatetype", so a non-preint value
		// fills reversal fields instead.
		JSONObject navParam = (JSONObject) this.getView().getFormShowParameter().getCustomParams().get("navparam");
		this.getModel().setValue("interesttype", "preint");
		this.getModel().setValue("operateType", "preint");
		String endintdate = navParam.getString("endintdate");
		this.getModel().setValue("preintdate", endintdate);

		String intCalResultJSON = (String) navParam.get("calcIntResult");
		String formId = (String) navParam.get("formid");
		Map<String, Object> paramMap = new HashMap<>(4);
		paramMap.put("startdatemap", navParam.get("startdatemap"));
		paramMap.put("operateType", "preint");
		paramMap.put("calcIntResult", intCalResultJSON);
		paramMap.put("calcOverInt", navParam.get("calcOverInt"));
		paramMap.put("formid", formId);
		List<Map<String, Object>> intDetail = this.genIntDetails(paramMap, navParam.getString("operatetype"));
		TmcViewInputHelper.batchFillEntity("entry", (AbstractFormDataModel) this.getModel(), intDetail);
		this.dealNoBotpTake(intCalResultJSON, formId);
	}
	
	private void dealNoBotpTake(String intCalResultJSON, String formId) {
		// The calculation JSON is parsed again here because its keys are the source bill ids.
		Map<Object, IntBillExtInfo> intBillExtInfoMap =  getIntBillExtInfoMap(intCalResultJSON);
	    //非存款预提批量时，处理无botp关联的贷款单
		if(!BatchIntBillHelper.isDepostPreIntBatch(formId) && EmptyUtil.isNoEmpty(intBillExtInfoMap)){
			Set<Object> loanIds = intBillExtInfoMap.keySet(); 
			CfmFormHelper.dealNoneBotpPush(loanIds, "cfm_loanbill", this.getModel());
	    }
		
	}

	/**
	 * Parses the calculation JSON into a map from bill id to result, then builds one field map per
	 * bill. Deposit batches load full cim_deposit entities and go row by row in load order. Loan
	 * batches load six fields of ifm_loanbill, index them by primary key and follow the result
	 * map's order. The returned list can be shorter than the map, because the fill methods skip
	 * results without an amount.
	 */
	public List<Map<String, Object>> genIntDetails(Map<String, Object> paramMap, String operateType) {
		Map<Object, IntBillExtInfo> calcIntResult = getIntBillExtInfoMap((String) paramMap.get("calcIntResult"));
		List<Map<String, Object>> intDetails = new ArrayList<>(calcIntResult.size());
		String formid = (String) paramMap.get("formid");
		if(BatchIntBillHelper.isDepostPreIntBatch(formid)) {
			DynamicObject[] loanBills = TmcDataServiceHelper.load(calcIntResult.keySet().toArray(),EntityMetadataCache.getDataEntityType("cim_deposit"));
			for(DynamicObject loanBill : loanBills) {
				fillDepositIntDetail(loanBill, calcIntResult.get(loanBill.getPkValue()), intDetails);
			}			
		}else {
			Set<Object> loanIds = calcIntResult.keySet();
			boolean calcOverInt = true;
			// calcOverInt defaults to true only when the key is absent. When present,
			// Boolean.parseBoolean gives true only for "true" in any case; null or any other text
			// gives false.
			if (paramMap.containsKey("calcOverInt")) {
				calcOverInt = Boolean.parseBoolean((String) paramMap.get("calcOverInt"));
			}
			String queryFields = "textdebtor,org,billno,currency,loancontractbill,textcreditor";
			DynamicObject[] loanBills = TmcDataServiceHelper.load("ifm_loanbill", queryFields, new QFilter[] { new QFilter("id", "in",  loanIds) });
			Map<Object, DynamicObject> billMap = Arrays.stream(loanBills).collect(Collectors.toMap(DataEntityBase::getPkValue, Function.identity()));
			for (Map.Entry<Object, IntBillExtInfo> entry : calcIntResult.entrySet()) {
				this.fillIntDetail(billMap.get(entry.getKey()), entry.getValue(), intDetails, calcOverInt, operateType);
			}
		}
		return intDetails;
	}
	
	private static Map<Object, IntBillExtInfo> getIntBillExtInfoMap(String intCalResultJSON){
		return JSON.parseObject(intCalResultJSON, new TypeReference<Map<Object, IntBillExtInfo>>() {
		});
	}

	/**
	 * Maps one loan and its calculation result to grid field values. A null result, or a result
	 * without an amount, adds no row.
	 */
	protected void fillIntDetail(DynamicObject loanBill, IntBillExtInfo intBill, List<Map<String, Object>> dataMap, boolean isCalcOverInt, String operateType) {
		if (EmptyUtil.isEmpty(intBill) || EmptyUtil.isEmpty(intBill.getAmount())) {
			return;
		}
		Map<String, Object> data = new HashMap<>(16);
		data.put("loanbillid", loanBill.getPkValue());
		// 计算公司
		data.put("company", loanBill.getDynamicObject("org"));
		data.put("textdebtor", loanBill.getString("textdebtor"));
		// 贷款单编号
		data.put("loannum", loanBill.getString("billno"));
		// 币种
		data.put("currency", loanBill.getDynamicObject("currency"));
		// 贷款合同
		data.put("loancontractbillno", loanBill.getDynamicObject("loancontractbill").getString("number"));
		// 贷款合同号
		data.put("contractnum", loanBill.getDynamicObject("loancontractbill").getString("contractno"));
		// 计息类型
		data.put("inttype", "loanint");
		// 计息日期开始
		data.put("startdate", intBill.getBeginDate());
		data.put("enddate", intBill.getEndDate());
		List<IntBillDetailInfo> details = intBill.getDetails();
		// Interest days are the sum over all detail segments. For example, segments of 10 and 20
		// days give intdays 30; principal is summed the same way.
		int days = 0;
		for (IntBillDetailInfo detail : details) {
			days += detail.getDays();
		}
		// 计息天数
		data.put("intdays", days);
		// 本金金额
		BigDecimal princple = details.stream().map(IntBillDetailInfo::getPrinciple).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
		data.put("principle", princple);
		// Sorting by end date descending puts the latest segment first, so its rate is used. For
		// example, segments at 3.5% (ending earlier) and 3.8% (ending later) give rate 3.8. The
		// sort changes the result's own list, so intdetail_tag serializes the details in this
		// order. details.get(0) needs at least one segment.
		details.sort((arg0, arg1) -> arg1.getEndDate().compareTo(arg0.getEndDate()));
		// 利率 取最后一段的
		data.put("rate", details.get(0).getRate());
		// A preint run sets the amount still to accrue and marks the row as not a reversal. Any
		// other operate type sets a zero reversal amount and isinterest false instead.
		if (PreIntOperateTypeEnum.PREINT.getValue().equals(operateType)) {
			// 本次预提金额
			data.put("notpreint", intBill.getAmount());
			// 非冲销
			data.put("isreverse", Boolean.FALSE);
		} else {
			// 冲销金额
			data.put("reverseintamt", BigDecimal.ZERO);
			data.put("isinterest", Boolean.FALSE);
		}
		// The cumulative accrued amount is the net of earlier pre-interest bills for this loan;
		// see getTotalPreIntAmt.
		data.put("sumpreint", this.getTotalPreIntAmt(loanBill.getLong("id")));
		// 利息金额
		data.put("interestamt", intBill.getAmount());
		// 实际金额
		data.put("actualinstamt", intBill.getAmount());
		// 利息明细填充
		data.put("intdetail_tag", SerializationUtils.toJsonString(intBill));
		// 债权人
		data.put("textcreditor", loanBill.getString("textcreditor"));
		data.put("calcoverint", isCalcOverInt);
		dataMap.add(data);
	}

	
	/**
	 * Deposit variant of fillIntDetail. It carries company, currency and counterparty instead of
	 * contract and creditor fields, always marks the row as not a reversal, and sets no rate,
	 * principal or sumpreint.
	 */
	protected void fillDepositIntDetail(DynamicObject finBill, IntBillInfo intBill, List<Map<String, Object>> dataMap) {
		if (EmptyUtil.isEmpty(intBill) || EmptyUtil.isEmpty(intBill.getAmount())) {
			return;
		}
		Map<String, Object> data = new HashMap<>(16);
		// 计算公司
		data.put("company", finBill.getDynamicObject("org"));
		// 币种
		data.put("currency", finBill.getDynamicObject("currency"));
		//交易对手
		data.put("finorginfo", finBill.getDynamicObject("finorginfo"));
		// 单据id
		data.put("loanbillid", finBill.getLong("id"));
		
		String appId = getView().getFormShowParameter().getAppId();
		// investvarieties is copied only when the deposit entity type defines that property and
		// the form was opened under app id "cim".
		if (finBill.getDynamicObjectType().getProperty("investvarieties") != null && EmptyUtil.isNoEmpty(appId) && "cim".equals(appId)) {
			data.put("investvarieties", finBill.get("investvarieties"));
		}
		// 单据编号
		data.put("loannum", finBill.getString("billno"));
		data.put("startdate", intBill.getBeginDate());
		data.put("enddate", intBill.getEndDate());
		List<IntBillDetailInfo> details = intBill.getDetails();
		// 计息天数
		if(EmptyUtil.isNoEmpty(details)) {
			Integer days = details.stream().map(r -> r.getDays()).reduce((a, b) -> a + b).orElse(0);
			data.put("intdays", days);
		}
		// 利息金额
		data.put("interestamt", intBill.getAmount());
		// 实际金额
		data.put("actualinstamt", intBill.getAmount());
		data.put("isreverse", Boolean.FALSE);
		// 利息明细填充
		data.put("intdetail_tag", SerializationUtils.toJsonString(intBill));
		dataMap.add(data);
	}

	/**
	 * Nets the actpreinstamt of the bills found by getSumPreIntBills: preint bills add and all
	 * others subtract. For example, preint 100, a reversal of 30 and preint 50 give 120; no bills
	 * give zero.
	 */
	private BigDecimal getTotalPreIntAmt(Long loanBillId) {

		DynamicObject[] preIntBills = this.getSumPreIntBills(loanBillId);

		BigDecimal amount = BigDecimal.ZERO;
		for (DynamicObject preIntBill : preIntBills) {
			if (PreIntOperateTypeEnum.PREINT.getValue().equals(preIntBill.getString("operatetype"))) {
				amount = amount.add(preIntBill.getBigDecimal("actpreinstamt"));
			} else {
				// 冲销金额减掉
				amount = amount.subtract(preIntBill.getBigDecimal("actpreinstamt"));
			}

		}

		return amount;
	}

	/**
	 * Opens a pre-interest bill list in a new main tab, limited to exactly the bills counted in
	 * the row's sumpreint, with the custom param isFromHyperLink set.
	 */
	private void showSumPreInts(int rowIndex) {		

		DynamicObject entry = this.getModel().getEntryRowEntity("entry", rowIndex);

		Long loanBillId = entry.getLong("loanbillid");

		List<Object> preIntBillIds = Arrays.stream(this.getSumPreIntBills(loanBillId)).map(DataEntityBase::getPkValue).collect(Collectors.toList());

		ListShowParameter show = new ListShowParameter();
		show.setBillFormId("ifm_preinterestbill");
		show.getListFilterParameter().setFilter(new QFilter("id", "in", preIntBillIds));
		show.getOpenStyle().setShowType(ShowType.MainNewTabPage);

		show.setCustomParam("isFromHyperLink", "true");

		this.getView().showForm(show);

	}

	private DynamicObject[] getSumPreIntBills(Long loanBillId) {
		// Selects pre-interest bills sourced from this loan whose chargeinstid is 0 or null. The
		// same filter feeds both the total and the hyperlink list, so the two match.
		QFilter filter = new QFilter("sourcebillid", "=", loanBillId);
		filter = filter.and(new QFilter("chargeinstid", "=", 0).or(QFilter.isNull("chargeinstid")));

		DynamicObject[] preIntBills = TmcDataServiceHelper.load("ifm_preinterestbill", "actpreinstamt,operatetype,drawamount", filter.toArray());

		return preIntBills;
	}

	@Override
	protected String getEntityName() {
		return "ifm_intbill_batch_pre";
	}

	@Override
	protected String getIntDetailFormId(DynamicObject entry) {
		// Only rows whose parent entity is cfm_intbill_batch_pre look up the loan's issofrrate
		// flag, loading the full cfm_loanbill on every call, which includes every row click. All
		// other rows, and non-SOFR loans, use "ifm_intbill_detail".
		String parentEntityName = entry.getDataEntityType().getParent().getName();
		if ("cfm_intbill_batch_pre".equals(parentEntityName)) {
			// SOFR利率的贷款使用单独的利息明细表单
			long loanBillid = entry.getLong("loanbillid");
			DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loanBillid, "cfm_loanbill");
			if(loanBill.getBoolean("issofrrate")) {
				return "ifm_intbillsofr_detail";
			}
		} 
		return "ifm_intbill_detail"; 
	}
	
	/**
	 * Loan type "ec" uses the row's creditorg, and "loan" or "entrust" use the row's company.
	 * Other types, a missing property or an empty value add nothing to the set.
	 */
	private void addOrgIds(String loanType, DynamicObject dyn, Set<String> orgIds) {
		// 金融企业往来款 债务对象组织
		if (StringUtils.equals("ec", loanType) && dyn.containsProperty("creditorg")
		        && EmptyUtil.isNoEmpty(dyn.getDynamicObject("creditorg"))) {
			orgIds.add(dyn.getDynamicObject("creditorg").getPkValue().toString());
		}
		// 贷款/委托贷款 计息组织
		else if ((StringUtils.equals("loan", loanType) || StringUtils.equals("entrust", loanType)) && dyn.containsProperty("company")
		        && EmptyUtil.isNoEmpty(dyn.getDynamicObject("company"))) {
			orgIds.add(dyn.getDynamicObject("company").getPkValue().toString());
		}
	}
}

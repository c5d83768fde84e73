/*
 * Filters the contract bill list by the list's bill form id and an optional biztype parameter. It
 * checks the one selected contract before draw, extend, rate-adjust, repay, end, activate and
 * change operations, and after a successful operation it pushes the follow-up bill or opens the
 * next form. Before-hooks load the selected contract with only the fields their checks read. On
 * the first failed rule they show a tip and cancel the operation. Rate adjustment runs over three
 * callbacks: afterDoOperation either asks to reuse an unaudited adjustment or opens a modal batch
 * form, confirmCallBack acts on a Yes answer, and closedCallBack builds adjustment bills from the
 * modal's returned data and opens the first one.
 */
package kd.tmc.cfm.formplugin.contractbill;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ApplyBizStatusEnum;
import kd.tmc.cfm.common.enums.BatchRateAdjustViewInfoEnum;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanContractStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.helper.CfmRateAdjustHelper;
import kd.tmc.cfm.common.helper.ContractPushHelper;
import kd.tmc.cfm.common.helper.ExtendHelper;
import kd.tmc.cfm.common.helper.FormParameterHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.cfm.formplugin.loanbill.LoanBillFormHelper;
import kd.tmc.cfm.formplugin.rateadjust.CreateRateAdjustBill;
import kd.tmc.cfm.formplugin.resource.CfmFormResourceEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class ContractBaseList extends AbstractTmcBillBaseList{

	/**
	 * Field names joined into one comma-separated select list when the draw check loads the
	 * contract. validateStatus, the not-drawn amount check and
	 * LoanBillFormHelper.validateIsDrawByPlan all read this loaded object, so any field they need
	 * must appear here.
	 */
	private final static String[] contractSelectProps = new String[]{"billno", "loantype", "isnofixedterm", "datasource", "billstatus", "contractstatus",
			"productfactory", "confirmstatus", "notdrawamount", "enddate", "productfactory", "interesttype", "drawdownplan_entry"};

	@Override
    public void preOpenForm(PreOpenFormEventArgs e) {
	    super.preOpenForm(e);
		CfmBillCommonHelper.PreOpenPageDeal(e, true);
	}

	@Override
	public void setFilter(SetFilterEvent e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // biztype is a comma-separated list of loan types, so "a,b" becomes the filter loantype in
        // [a, b]. A missing or empty parameter leaves loan types unfiltered.
        String bizType = (String)parameter.getCustomParam("biztype");
        if (EmptyUtil.isNoEmpty(bizType)) {
            String[] bizTypes = bizType.split(",");
            e.getQFilters().add(new QFilter("loantype", "in", bizTypes));
        }
        // The form id prefix picks the filter set. ifm_ lists show only settlement-centre
        // contracts whose settle status is not submit. cfm_ and cim_ lists drop addnew rows. Any
        // other prefix gets no settle-status filter.
        String formId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
       if(formId.startsWith("ifm_")){
           QFilter qFilter = new QFilter("settlestatus", "!=", "submit");
           // and() extends qFilter in place, so both conditions are added as a single filter.
           qFilter.and(new QFilter("creditortype", "=", CreditorTypeEnum.SETTLECENTER.getValue()));
           e.getQFilters().add(qFilter);
        }else if(formId.startsWith("cfm_") || formId.startsWith("cim_")){
           e.getQFilters().add(new QFilter("settlestatus", "!=", "addnew"));
           // 未关联贷款应用时，排除结算中心的合同
           if(!CfmBillCommonHelper.isRelateAppSet(TmcAppEnum.CFM.getValue())){
               e.getQFilters().add(new QFilter("creditortype", "!=", CreditorTypeEnum.SETTLECENTER.getValue()));
           }

       }
    }

	@Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
	    super.beforeShowBill(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String bizType = (String)parameter.getCustomParam("biztype");
        if (EmptyUtil.isNoEmpty(bizType)) {
            // Forwards the same biztype to the bill form opened from this list, so the bill sees
            // the same loan-type restriction as the list.
            e.getParameter().getCustomParams().put("biztype", bizType);
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
	    // Only the financing-varieties F7 gets the product restriction; other reference fields are
	    // left as the framework builds them.
	    if("cfm_financingvarieties".equals(args.getRefEntityId())){
	        QFilter fpQFilter = getFinProductQFilter();
            args.getQfilters().add(fpQFilter);
        }
    }

    /**
     * Shared by the F7 hook and the filter-column hook so both restrict products the same way:
     * leaf nodes only, plus finsource bond when the view's biz types include bond.
     */
    private QFilter getFinProductQFilter() {
        Set<String> bizTypes = FormParameterHelper.getBizTypes(getView());

        // 只能选末级的投资产品
        QFilter fpQFilter = new QFilter("isleaf", "=", "1");
        // 如果存在债券，则类型只能选债券类型
        if(bizTypes.contains(BizTypeEnum.BOND.getValue())){
            fpQFilter.and(new QFilter("finsource", "=", "bond"));
        }
        return fpQFilter;
    }

    // 列表点过滤按钮会调用这个方法
    @Override
    public List<QFilter> addCustomFilterForFilterCol(String field) {
        // Any field other than finproduct.name gets an empty list, meaning no extra restriction.
        List<QFilter> qFilters = new ArrayList<>(1);
        if (("finproduct.name").equals(field)) {
            //投资品种权限过滤
            QFilter fpQFilter = getFinProductQFilter();
            qFilters.add(fpQFilter);
        }
        return qFilters;
    }

    @Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate =(FormOperate)args.getSource();
		String operateKey = formOperate.getOperateKey();
		// Each branch may cancel through args.setCancel. Keys not listed here get only the base
		// class handling.
		switch (operateKey){
			case "draw":
				beforeDoDraw(args);
				break;
			case "extend":
				beforeDoExtend(args);
				break;
			case "rateadjustop":
				beforeDoRateAdjust(args);
				break;
			case "endcontract":
			case "activatecontract":
				// End and activate need a selected row. The list's bill form id is sent as the
				// operation variable CONTRACTBILL_FORMID so the server-side operation can tell
				// which contract list started it.
				Long id = getSelectedId();
				if (EmptyUtil.isEmpty(id)) {
					args.setCancel(true);
					return;
				}

				// 传递单据类型到后台
				formOperate.getOption().setVariableValue("CONTRACTBILL_FORMID", 
						((ListShowParameter) getView().getFormShowParameter()).getBillFormId());
				break;
			case "pushrepayment":
				beforeDoRepay(args);
				break;
			default:
				break;

		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		// 根据合同生成利率调整单
		if ("rateadjustop".equals(operateKey) && args.getOperationResult().isSuccess()){
			rateAdjust();
		}
		// 推提款
		else if ("draw".equals(operateKey) && args.getOperationResult().isSuccess()){
			pushDraw();
		}
		// 推展期
		else if ("extend".equals(operateKey) && args.getOperationResult().isSuccess()){
			pushExtend();
		} else if ("pushrepayment".equals(operateKey) && args.getOperationResult().isSuccess()){
			Long id = getSelectedId();
			if(EmptyUtil.isEmpty(id)){
	            return;
            }
			// The operation key is stored in the page cache under operationKey before
			// CfmContractBillHelper.contractRepay is called with the view.
			getPageCache().put("operationKey", operateKey);
			CfmContractBillHelper.contractRepay(id,this.getView());
        }else if("endcontract".equals(operateKey) || "activatecontract".equals(operateKey)){
			// 刷新列表
			getView().invokeOperation("refresh");
		} else if ("change".equals(operateKey) && args.getOperationResult().isSuccess()) {
			// Change checks the database again: the selected cfm_loancontractbill record must be
			// both audited and executing before the apply form opens. Otherwise only a tip is
			// shown.
			Long selectedId = getSelectedId();
			if (EmptyUtil.isNoEmpty(selectedId)) {
				if (!QueryServiceHelper.exists("cfm_loancontractbill",
						new QFilter[]{new QFilter("id", "=", selectedId)
								.and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
								.and("contractstatus", "=", LoanContractStatusEnum.EXECUTING.getValue())})) {
					this.getView().showTipNotification(ResManager.loadKDString("请选择单据状态为已审核且合同状态为执行中的数据。","ContractBaseList_03","tmc-cfm-formplugin", new Object[0]));
				} else {
					openApplyForm();
				}
			}

		}
	}

	/**
	 * Maps the list's bill form id to its apply form; for example, cfm_loancontract_ic_l opens
	 * cfm_contract_apply. An unmapped form id shows a tip and returns before anything opens.
	 */
	private void openApplyForm() {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        String formId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        switch (formId) {
            case "cfm_loancontract_bl_l":
            case "cfm_loancontract_ic_l":
                showParameter.setFormId("cfm_contract_apply");
                break;
            case "cim_invest_contract":
                showParameter.setFormId("cim_contract_apply");
                break;
            case "ifm_loancontractbill":
                showParameter.setFormId("ifm_contract_apply");
                break;
            case "fl_leasecontractbill":
                showParameter.setFormId("fl_contract_apply");
                break;
            default:
                this.getView().showTipNotification(
                        ResManager.loadKDString("单据暂不支持变更。", "ContractBaseList_04", "tmc-cfm-formplugin", new Object[0]));
                return;
        }
        // The change flag and the selected contract id tell the apply form to start from this
        // contract. The form is opened in edit status on a new main tab.
        showParameter.setCustomParam("change", "change");
        showParameter.setCustomParam("loancontractbill", getSelectedId());
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.setBillStatus(BillOperationStatus.EDIT);
        this.getView().showForm(showParameter);
    }

    @Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
	    super.confirmCallBack(messageBoxClosedEvent);
		// The callback id tells apart the two confirms raised by rateAdjust. Only a Yes answer
		// acts, and the JSON custom value carries the ids that rateAdjust put into it.
		String id = messageBoxClosedEvent.getCallBackId();
		MessageBoxResult res = messageBoxClosedEvent.getResult();
		if (StringUtils.equals(id, "CONFIRM_RATEADJUST_CALLBACK") && MessageBoxResult.Yes == res) {
			String customVaule = messageBoxClosedEvent.getCustomVaule();
			Map paramMap = JSON.parseObject(customVaule, Map.class);
			if (EmptyUtil.isNoEmpty(paramMap)) {
				Long selectedId = (Long) paramMap.get("selectedId");
				Long rateAdjustId = (Long) paramMap.get("rateAdjustId");
				// Reopens the existing unaudited adjustment bill that rateAdjust found, for
				// editing against the selected contract.
				CfmRateAdjustHelper.showRateAdjustForm(rateAdjustId, selectedId, this.getView());
			}
		} else if (StringUtils.equals(id, "CONFIRM_CALLBACK_OPENPERPETUAL") && MessageBoxResult.Yes == res) {
			String customVaule = messageBoxClosedEvent.getCustomVaule();
			Map paramMap = JSON.parseObject(customVaule, Map.class);
			if (EmptyUtil.isNoEmpty(paramMap)) {
				Long selectedId = (Long) paramMap.get("selectedId");
				// Passing a null adjustment id means no existing bill is reused after the
				// bond-issue warning was accepted.
				CfmRateAdjustHelper.showRateAdjustForm(null, selectedId, this.getView());
			}
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// The action id matches the close callback set in showRateAdjustBatchForm. When the modal
		// closes without returning data, nothing happens.
		if (StringUtils.equals("CLOSE_BAKE_KEY_RATE_ADJUST", evt.getActionId())
				&& null != evt.getReturnData()) {
			Map<String, Object> returnDataMap = (Map<String, Object>) evt.getReturnData();
			// dataSource comes from the view's enum mapping, not from the contract record. dataSrc
			// marks the bills as created from a contract bill.
			Map<String, String> paramMap = new HashMap<>(2);
			paramMap.put("dataSource", getDataSource());
			paramMap.put("dataSrc", "contractBill");
			paramMap.put("formId", CfmRateAdjustHelper.getFormIdFromView(this.getView()));
			List<DynamicObject> rateAdjustBills = CreateRateAdjustBill.createRateAdjustBill(returnDataMap, paramMap);
			// Only the first created bill is opened, even when CreateRateAdjustBill returns
			// several.
			if (EmptyUtil.isNoEmpty(rateAdjustBills)) {
				showRateAdjustForm(rateAdjustBills.get(0).getPkValue());
			}
		}
	}

	/**
	 * Checks run in a fixed order: bill status must be audited, then contract status must be
	 * registered or executing (bond loan types get their own message), then EC and ENTRUST types
	 * must pass the confirm-status check. The first failure shows its tip and returns false.
	 */
	private boolean validateStatus(DynamicObject contract, AbstractBizResource biz2Resource) {

        if (!StringUtils.equals(BillStatusEnum.AUDIT.getValue(), contract.getString("billstatus"))){
            this.getView().showTipNotification(biz2Resource.getCbStatusError());
            return false;
        }
        String contractStatus = contract.getString("contractstatus");
        if (!StringUtils.equals(contractStatus, LoanContractStatusEnum.REGISTERED.getValue())
                && !StringUtils.equals(contractStatus, LoanContractStatusEnum.EXECUTING.getValue())){
            if(LoanTypeEnum.isBond(contract.getString("loantype"))){
                this.getView().showTipNotification(biz2Resource.getCbBondContractStatusError());
                return false;
            }
            this.getView().showTipNotification(biz2Resource.getCbContractStatusError());
            return false;
        }
        // 确认状态验证
        String loanType = contract.getString("loantype");
        if (BizTypeEnum.EC.getValue().equals(loanType) || BizTypeEnum.ENTRUST.getValue().equals(loanType)) {
        	if(!CfmBillCommonHelper.pushOpConfirmStatusValid(contract)){
        		this.getView().showTipNotification(biz2Resource.getConfirmStatusError());
        		return false;
        	}
		}

		return true;
	}

	// 提款
	private void beforeDoDraw(BeforeDoOperationEventArgs evtArgs) {
		Long contractId = getSelectedId();
		if (EmptyUtil.isEmpty(contractId)) {
			evtArgs.setCancel(true);
			return;
		}
		DynamicObject contract = TmcDataServiceHelper.loadSingle(contractId,
                "cfm_loancontractbill", String.join(",", contractSelectProps));

        // The data source selects the resource set, so tips are worded for the contract's business
        // line.
        AbstractBizResource biz2Resource = new BizResourceFactory().getBizResource(contract.getString("datasource"));

        //流转单据校验
        if (!this.validateStatus(contract, biz2Resource)) {
            evtArgs.setCancel(true);
            return;
        }

		// 未提款金额>0
		BigDecimal noDrawAmount = contract.getBigDecimal("notdrawamount");
		// Only an amount equal to zero cancels here. The method does not return, so
		// validateIsDrawByPlan still runs and may add its own tip or cancel.
		if(noDrawAmount.compareTo(BigDecimal.ZERO) == 0){
            getView().showTipNotification(biz2Resource.getCbNotDrawamount());
			evtArgs.setCancel(true);
		}
        LoanBillFormHelper.validateIsDrawByPlan(contract, evtArgs, getView());
	}

	// 利率调整单
	private void beforeDoRateAdjust(BeforeDoOperationEventArgs evtArgs) {
		Long contractId = getSelectedId();
		if (EmptyUtil.isEmpty(contractId)) {
			evtArgs.setCancel(true);
			return;
		}
		// The contract is loaded before the bond-list check, even though the bond list returns
		// without using it.
		DynamicObject contract = TmcDataServiceHelper.loadSingle(contractId,
                "cfm_loancontractbill", String.join(",", "creditortype", "datasource", "interesttype", "currency"));
		String dataSource = contract.getString("datasource");
        AbstractBizResource biz2Resource = new BizResourceFactory().getBizResource(dataSource);
		String billFormId = ((ListView)this.getView()).getBillFormId();
		// The bond contract list skips every later check in this method.
		if (StringUtils.equals("cfm_loancontract_bo", billFormId)){
			return;
		}
		// 非结算中心合同列表不能对结算中心的合同进行调整
		if ( !StringUtils.equals("ifm_loancontractbill", billFormId)
				&& CreditorTypeEnum.SETTLECENTER.getValue().equals(contract.getString("creditortype"))) {
            getView().showTipNotification(biz2Resource.getCbUnAdjustOp());
			evtArgs.setCancel(true);
			return;
		}
		// 合同中存在未审核的借款单按钮不可用
		QFilter loanFilter = new QFilter("loancontractbill", "=", contractId );
		QFilter statusFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue());
		boolean existsOnWayBill = QueryServiceHelper.exists("cfm_loanbill", new QFilter[]{loanFilter, statusFilter});
		// Without a return, an unaudited loan bill cancels the operation and the invest-type check
		// below can still add a second tip.
		if (existsOnWayBill) {
            getView().showTipNotification(biz2Resource.getCbInterestUnAdjustOp());
			evtArgs.setCancel(true);
		}

		// 合同单据不支持投资类型利率调整
        if (StringUtils.equals("cfm_loancontract_ic_l", billFormId)
                && StringUtils.equals(DataSourceEnum.INVEST.getValue(), dataSource)) {
            getView().showTipNotification(biz2Resource.checkContractBillsAdjustOp());
            evtArgs.setCancel(true);
        }
    }

    // 创建下推还款单
    private void beforeDoRepay(BeforeDoOperationEventArgs evtArgs) {
        Long contractId = getSelectedId();
        if (EmptyUtil.isEmpty(contractId)) {
            evtArgs.setCancel(true);
            return;
        }
        DynamicObject contract = TmcDataServiceHelper.loadSingle(contractId,"cfm_loancontractbill",
                String.join(",","creditortype", "datasource", "interesttype", "currency"));
        AbstractBizResource biz2Resource =  new BizResourceFactory().getBizResource(contract.getString("datasource"));
        // Both checks always run and each can cancel on its own, so the user may see two tips.
        currencyValidator(evtArgs, contract, biz2Resource);
        // 校验"合同申请"是否有"申请中"或则"经办中"的数据，如果有，不允许下推
        validateContractApply(evtArgs, contractId);
    }

    // 校验"合同申请"是否有"申请中"或则"经办中"的数据，如果有，不允许下推
    private void validateContractApply(BeforeDoOperationEventArgs evtArgs, Long contractId) {
        QFilter qFilter = new QFilter("loancontractbill", "=", contractId);
        // An apply bill for this contract whose biz status is applying or handling blocks the
        // repayment push.
        qFilter.and("bizstatus", "in", new String[] {ApplyBizStatusEnum.APPLYING.getValue(), ApplyBizStatusEnum.HANDING.getValue() });
        boolean exists = QueryServiceHelper.exists("cfm_contract_apply", qFilter.toArray());
        if (exists) {
            // 根据当前合同单据界面，定位不同的提示信息
            String formId = ((BillList) getControl("billlistap")).getBillFormId();
            String tipMsg = StringUtils.equals(formId, "fl_leasecontractbill")
                    ? CfmFormResourceEnum.ContractBaseEdit_21.loadKDString() : CfmFormResourceEnum.ContractBaseEdit_20.loadKDString();
            getView().showTipNotification(tipMsg);
            evtArgs.setCancel(true);
        }
    }

	// 当前借款单币种和合同币种不一致时不让选
	private void currencyValidator(BeforeDoOperationEventArgs evtArgs, DynamicObject contract, AbstractBizResource biz2Resource) {
		// Blocks repayment when any audited loan bill under the selected contract uses a currency
		// other than the contract's currency.
		DynamicObject currency = contract.getDynamicObject("currency");
		QFilter qFilter = new QFilter("loancontractbill", "=", getSelectedId());
		qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
		qFilter.and(new QFilter("currency", "!=", currency.getPkValue()));
		boolean exists = TmcDataServiceHelper.exists("cfm_loanbill", qFilter.toArray());
		if (exists) {
            getView().showTipNotification(biz2Resource.getDiffCurrencyRepayMsg());
			evtArgs.setCancel(true);
		}
    }

	// 展期
	private void beforeDoExtend(BeforeDoOperationEventArgs evtArgs) {
		Long contractId = getSelectedId();
		if (EmptyUtil.isEmpty(contractId)) {
			evtArgs.setCancel(true);
			return;
		}
		DynamicObject contract = TmcDataServiceHelper.loadSingle(contractId,
                "cfm_loancontractbill", String.join(",", "billno", "isnofixedterm",
                        "loantype", "datasource", "billstatus", "contractstatus", "productfactory", "confirmstatus", "enddate","notdrawamount"));

        AbstractBizResource biz2Resource = new BizResourceFactory().getBizResource(contract.getString("datasource"));
		//1.状态
		if (!this.validateStatus(contract, biz2Resource) || !this.validateDate(contract)) {
			evtArgs.setCancel(true);
			return;
		}
		//2.展期设置
		Pair<Boolean, String> result = ExtendHelper.isExtendAllowed(contract);
		if(!result.getLeft()){
			this.getView().showTipNotification(result.getRight());
			evtArgs.setCancel(true);
		}
	}

	// 推展期
	private void pushExtend() {
		Long contractId = getSelectedId();
		// Called from afterDoOperation only after extend succeeded, so the selection has already
		// passed beforeDoExtend.
		ContractPushHelper.pushExtend(getView(), contractId);
	}

	private void pushDraw() {
		Long contractId = getSelectedId();
		// Called only after draw succeeded, once beforeDoDraw has accepted the selected contract.
		CfmContractBillHelper.pushLoanBill(this.getView(), contractId);
	}

    // 利率调整
    private void rateAdjust() {
        Long selectedId = getSelectedId();
        // Finds any adjustment bill for this contract that is not audited. When one or more exist,
        // the user is asked whether to edit the first one loaded, instead of starting a new batch.
        QFilter adjustFilter = new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())
                .and(new QFilter("loancontractbill", "=", selectedId));
        DynamicObject[] rateAdjustBills = TmcDataServiceHelper.load("cfm_rateadjustbill", "id,loancontractbill",
                new QFilter[]{adjustFilter});
        if (EmptyUtil.isNoEmpty(rateAdjustBills)) {
            Long rateAdjustId = rateAdjustBills[0].getLong("id");
            Map<String, Long> paramMap = new HashMap<>();
            paramMap.put("selectedId", selectedId);
            paramMap.put("rateAdjustId", rateAdjustId);
            this.getView().showConfirm(
                    ResManager.loadKDString("该合同有未审核的利率调整单，是否进行编辑该单据？", "ContractBaseList_01",
                            "tmc-cfm-formplugin", new Object[0]),
                    "", MessageBoxOptions.YesNo, ConfirmTypes.Default,
                    new ConfirmCallBackListener("CONFIRM_RATEADJUST_CALLBACK"), new HashMap<>(), JSON.toJSONString(paramMap));
        } else {
            String formId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
            if (StringUtils.equals(formId, "cfm_loancontract_bo")) {
                // On the bond list, a count above zero from getLoanBondBillNum raises a warning
                // first. Its Yes answer is handled in confirmCallBack, which opens the adjustment
                // form without an existing bill id.
                long openPerpetual = CfmRateAdjustHelper.getLoanBondBillNum(selectedId);
                if (openPerpetual > 0) {
                    Map<String, Long> paramMap = new HashMap<>();
                    paramMap.put("selectedId", selectedId);
                    this.getView().showConfirm(
                            ResManager.loadKDString("存在债券发行已设置利率加点数，调整生效日期以后的加点数将失效。", "ContractBaseList_02",
                                    "tmc-cfm-formplugin", new Object[0]),
                            "", MessageBoxOptions.YesNo, ConfirmTypes.Default,
                            new ConfirmCallBackListener("CONFIRM_CALLBACK_OPENPERPETUAL"), new HashMap<>(), JSON.toJSONString(paramMap));
                } else {
                    showRateAdjustBatchForm(selectedId, this.getView());
                }
            } else {
                this.showRateAdjustBatchForm(selectedId, this.getView());
            }
        }
    }

	/**
	 * 打开根据合同批量调整利率的界面
	 *
	 * @param contractId 合同ID
	 * @param view 列表界面视图
	 */
	public void showRateAdjustBatchForm(Long contractId, IFormView view) {
		// The target form id is chosen by configShowParameter. Custom params give the batch form
		// the contract, the view's form id, its biz types and its data source.
		FormShowParameter showParameter = new FormShowParameter();
		this.configShowParameter(showParameter, view);
		String dataSource = getDataSource();
		showParameter.getCustomParams().put("formid", CfmRateAdjustHelper.getFormIdFromView(view));
		showParameter.getCustomParams().put("dataSrc", "contractBill");
		showParameter.getCustomParams().put("biztype", CfmRateAdjustHelper.getBizTypes(view));
		showParameter.getCustomParams().put("contractId", contractId);
		showParameter.getCustomParams().put("dataSource", dataSource);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// The close callback is registered on this plugin with the key that closedCallBack
		// matches, which is how the modal's result becomes adjustment bills.
		showParameter.setCloseCallBack(new CloseCallBack(this, "CLOSE_BAKE_KEY_RATE_ADJUST"));
		view.showForm(showParameter);
	}

    private void showRateAdjustForm(Object id) {
        // The bill form to open is the parent form id that the enum maps from this list's contract
        // form id. It opens in edit status on a new main tab.
        BatchRateAdjustViewInfoEnum viewInfoEnum = BatchRateAdjustViewInfoEnum.getInfoEnumByContractFormId(CfmRateAdjustHelper.getFormIdFromView(getView()));
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(id);
        parameter.setFormId(viewInfoEnum.getParentFormId());
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.EDIT);
        this.getView().showForm(parameter);
    }

    /**
     * Opens a generic bos_list over the adjustment parent form, passing the number of the first
     * contract in the collection as contractBills.
     */
    private void showRateAdjustListForm(DynamicObjectCollection contractBills) {
        // 先打开一个列表
        ListShowParameter  listShowParameter = new ListShowParameter();
        BatchRateAdjustViewInfoEnum viewInfoEnum = BatchRateAdjustViewInfoEnum.getInfoEnumByContractFormId(CfmRateAdjustHelper.getFormIdFromView(getView()));
        listShowParameter.setBillFormId(viewInfoEnum.getParentFormId());
        listShowParameter.setFormId("bos_list");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.getCustomParams().put("contractBills", getContractBills(contractBills));
        listShowParameter.getPageId();
        this.getView().showForm(listShowParameter);
    }

    private String getContractBills(DynamicObjectCollection contractBills) {
        // Reads only the first entry's fbasedataid number, so the collection must hold at least
        // one entry.
        return contractBills.get(0).getDynamicObject("fbasedataid").getString("number");
    }

    /**
     * cim_invest_contract maps to cim_rateadjust_batch and cfm_loancontract_bo maps to
     * cfm_rateadjust_bond_batch. Every other form id, including other cfm lists, falls through to
     * ifm_rateadjust_batch.
     */
    private void configShowParameter(FormShowParameter showParameter, IFormView view) {
        String formId = CfmRateAdjustHelper.getFormIdFromView(view);
        if (StringUtils.equals("cim_invest_contract", formId)) {
            showParameter.setFormId("cim_rateadjust_batch");
        } else if (StringUtils.equals("cfm_loancontract_bo", formId)) {
            showParameter.setFormId("cfm_rateadjust_bond_batch");
        } else {
            showParameter.setFormId("ifm_rateadjust_batch");
        }
    }

    private String getDataSource() {
        // The data source is derived from the list's contract form id through the enum, so it is
        // the same for every row shown in this list.
        BatchRateAdjustViewInfoEnum viewInfoEnum = BatchRateAdjustViewInfoEnum.getInfoEnumByContractFormId(CfmRateAdjustHelper.getFormIdFromView(getView()));
        return viewInfoEnum.getDataSource();
    }

    /**
     * Only bond loan types are checked here. They must be executing, not merely registered, and
     * must have an end date. Every other loan type passes.
     */
    private boolean validateDate(DynamicObject contract) {
        String contractStatus = contract.getString("contractstatus");
        String loanType = contract.getString("loantype");
        // 债券合同须为执行中且有到期日
        if(BizTypeEnum.BOND.getValue().equals(loanType)){
            if(!StringUtils.equals(contractStatus, LoanContractStatusEnum.EXECUTING.getValue())){
                getView().showTipNotification(new BizResourceFactory().getBizResource("").getBondContractStatusError());
                return false;
            }
            if(EmptyUtil.isEmpty(contract.getString("enddate"))){
                getView().showTipNotification(new BizResourceFactory().getBizResource("").getBondContractEndDateError());
                return false;
            }
        }
        return true;
    }
}

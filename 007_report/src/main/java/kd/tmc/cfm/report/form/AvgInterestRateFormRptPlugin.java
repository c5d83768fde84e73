/*
 * Drives the filter panel and result list of a loan report form. afterCreateNewData and
 * afterBindData set the initial defaults, required fields and visibility. propertyChanged keeps
 * the dependent filter fields in step as the user edits them. verifyQuery blocks a query on
 * incomplete filters, and beforeQuery adds custom parameters and filter items for the data side.
 * setTreeReportList picks the tree or flat layout, and hyperLinkClick opens the loan bill behind a
 * clicked row. The model fields filter_summary, filter_statdim, filter_queryway and
 * filter_showttype are shared state that several methods read and rewrite, so changing one rule
 * usually means checking the others.
 */
package kd.tmc.cfm.report.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.fbp.common.enums.ReportOrgQueryWayEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AvgInterestRateFormRptPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener{
                /**
                 * Default organisation view id, written into filter_orgview whenever a new filter
                 * model is created.
                 */
                private static final Long DEFAULT_FUN_ORG_VIEW_ID = 8L;
                
	/**
	 * 过滤条件确定执行方法
	 * 
	 * @param queryParam
	 * @return boolean
	 */
	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
	    
	    // Checks run in order and stop at the first failure; each failure shows a tip and returns
	    // false, which keeps the query from running.
	    String statdim = (String) getModel().getValue("filter_statdim");
	    
	    if(EmptyUtil.isEmpty(statdim)){
	        getView().showTipNotification(ResManager.loadKDString("请选择统计维度", "AvgInterestRateFormRptPlugin_01", "tmc-cfm-report", new Object[0]));
	        return false;
	    }
		
		String queryWay = (String) this.getModel().getValue("filter_queryway");
		
		// The borrower organisation is required only when the query way equals the ORG enum value;
		// other query ways may leave it empty.
		if(ReportOrgQueryWayEnum.ORG.getValue().equals(queryWay)){
		    
		    if(EmptyUtil.isEmpty(this.getModel().getValue("filter_org"))){
                getView().showTipNotification(ResManager.loadKDString("组织查询方式为资金组织,借款人组织不能为空。", "AvgInterestRateFormRptPlugin_02", "tmc-cfm-report", new Object[0]));
                return false;
            }
		    
		}
		
		DynamicObject currency = (DynamicObject) this.getModel().getValue("filter_statcurrency");
		
        if(EmptyUtil.isEmpty(currency)){
            getView().showTipNotification(ResManager.loadKDString("请选择折算币种。", "AvgInterestRateFormRptPlugin_03", "tmc-cfm-report", new Object[0]));
            return false;
        }
        
        String currencyunit = (String) this.getModel().getValue("filter_currencyunit");
        
        if(EmptyUtil.isEmpty(currencyunit)){
            getView().showTipNotification(ResManager.loadKDString("请选择货币单位。", "AvgInterestRateFormRptPlugin_04", "tmc-cfm-report", new Object[0]));
            return false;
        }
        
        // The shared helper check runs only after every local check has passed, and its false
        // result is passed back unchanged with no extra tip from this method.
        boolean isVerify = ReportCommonHelper.verifyQueryFilter(queryParam);
        
        if(!isVerify){
            return isVerify;
        }
		
		Date startdate = (Date) this.getModel().getValue("filter_dateranges_startdate");
		
		Date enddate = (Date) this.getModel().getValue("filter_dateranges_enddate");
		
		// The check applies only when an end date is set, and equal dates fail too because the
		// comparison uses <= 0, so a one-day range with the same start and end is rejected.
		if(EmptyUtil.isNoEmpty(enddate) && enddate.compareTo(startdate) <= 0){
			this.getView().showTipNotification(ResManager.loadKDString("查询日期结束日必须大于查询日期开始日。", "AvgInterestRateFormRptPlugin_14", "tmc-cfm-report", new Object[0]));
			return false;
		}
		
		return true;
	}

	/**
	 * 注册监听事件
	 * 
	 * @param e
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		// Registering this plugin on the report list control is what routes row hyperlink clicks
		// to hyperLinkClick below.
		ReportList reportList = this.getControl("reportlistap");
		
		reportList.addHyperClickListener(this);
	}
	
	/**
	 * 事件，创建新数据后，处理相关业务
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		
		// The org view default is set first, then the date preset is expanded so a new form opens
		// with start and end dates already filled.
		this.getModel().setValue("filter_orgview", DEFAULT_FUN_ORG_VIEW_ID); // 组织视图默认值
		
		this.dateRangesChgEvt();
	}
	
	/**
	 * 绑定数据前的处理
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
	}
	
	@Override
	public void afterBindData(EventObject e) {
	    
	    super.afterBindData(e);
	    
	    // Initial binding raises no propertyChanged, so the org requirement and show-type
	    // visibility are applied here for the loaded values.
	    this.setFilterOrgMustInput();
	    
	    this.setShowTypeVisible();
	}

	
	/**
	 * 资金组织必录控制
	 */
	private void setFilterOrgMustInput(){
	    
	    String queryWay = (String) this.getModel().getValue("filter_queryway");
        
        // filter_org is marked required exactly when the query way is ORG, and the mark is
        // recomputed each time the query way changes.
        TmcViewInputHelper.registerMustInput(this.getView(), ReportOrgQueryWayEnum.ORG.getValue().equals(queryWay), new String[]{"filter_org"});
	}
	
	/**
	 * 属性改变事件
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String fieldKey = e.getProperty().getName();
		ChangeData[] changeData = e.getChangeSet();
		// Dispatches on the changed field's name; fields without a case are ignored.
		switch (fieldKey) {
		
		// The query way affects both the org requirement and the default show type, because step
		// is only chosen for the orgview query way.
		case "filter_queryway":
		    this.setFilterOrgMustInput();
		    this.setDefShowTypeValue();
			break;
			
		case "filter_dateranges":
			this.dateRangesChgEvt();
			break;
			
		// Visibility is set before the default value, and the report is then searched again at
		// once with the new dimension.
		case "filter_statdim":
			this.setShowTypeVisible();
			this.setDefShowTypeValue();
			this.autoSearch();
			break;
			
		// The summary list holds six of the nine detail options; type, org_currency and
		// type_contractbillno exist only in detail mode.
		case "filter_summary":
			List<ComboItem> detailItems = new ArrayList<>();
            detailItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("借款人", "AvgInterestRateFormRptPlugin_05", "tmc-cfm-report", new Object[0])), "org"));
            detailItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("债权人", "AvgInterestRateFormRptPlugin_06", "tmc-cfm-report", new Object[0])), "creditor"));
            detailItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("融资品种", "AvgInterestRateFormRptPlugin_07", "tmc-cfm-report", new Object[0])), "finproduct"));
            detailItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("贷款类型", "AvgInterestRateFormRptPlugin_08", "tmc-cfm-report", new Object[0])), "type"));
            detailItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("原始期限", "AvgInterestRateFormRptPlugin_09", "tmc-cfm-report", new Object[0])), "allterm"));
            detailItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("剩余期限", "AvgInterestRateFormRptPlugin_10", "tmc-cfm-report", new Object[0])), "remainingterm"));
            detailItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("借款币种", "AvgInterestRateFormRptPlugin_11", "tmc-cfm-report", new Object[0])), "currency"));
            detailItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("公司+借款币种", "AvgInterestRateFormRptPlugin_12", "tmc-cfm-report", new Object[0])), "org_currency"));
            detailItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("贷款类型+借款合同", "AvgInterestRateFormRptPlugin_13", "tmc-cfm-report", new Object[0])), "type_contractbillno"));
            
            List<ComboItem> sumItems = new ArrayList<>();
            sumItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("借款人", "AvgInterestRateFormRptPlugin_05", "tmc-cfm-report", new Object[0])), "org"));
            sumItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("债权人", "AvgInterestRateFormRptPlugin_06", "tmc-cfm-report", new Object[0])), "creditor"));
            sumItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("融资品种", "AvgInterestRateFormRptPlugin_07", "tmc-cfm-report", new Object[0])), "finproduct"));
            sumItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("原始期限", "AvgInterestRateFormRptPlugin_09", "tmc-cfm-report", new Object[0])), "allterm"));
            sumItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("剩余期限", "AvgInterestRateFormRptPlugin_10", "tmc-cfm-report", new Object[0])), "remainingterm"));
            sumItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("借款币种", "AvgInterestRateFormRptPlugin_11", "tmc-cfm-report", new Object[0])), "currency"));
            
            ComboEdit item = this.getControl("filter_statdim");
            
            // changeData[0] holds the checkbox's new value; true switches the dimension choices to
            // the summary list.
            if((Boolean)changeData[0].getNewValue()){
                item.setComboItems(sumItems);
                
                this.getView().updateView("filter_statdim");
                
                String statDim = (String) this.getModel().getValue("filter_statdim");
                
                // A dimension missing from the summary list is reset to org without a change
                // event, so the filter_statdim case and its extra search do not run. The show type
                // is then set directly: step for orgview, tile otherwise, which matches what
                // setDefShowTypeValue gives for summary with org.
                if(Arrays.asList( "type", "org_currency", "type_contractbillno").contains(statDim)){
                    
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "filter_statdim", "org");
                    
                    this.getView().setVisible(Boolean.TRUE, new String[]{"filter_showttype"});
                    
                    String queryway = (String) this.getModel().getValue("filter_queryway");
                    
            	    this.getModel().setValue("filter_showttype",  ("orgview".equals(queryway) ? "step" : "tile"));
                }else{
                    // For a dimension that survives the switch, the show type is visible only for
                    // org, and its value is recomputed by the shared default rule.
                    this.getView().setVisible("org".equals(statDim), new String[]{"filter_showttype"});
                    
                    this.setDefShowTypeValue();
                }
            }else{
            	
                // Detail mode restores all nine options, keeps the current dimension (every
                // summary option is also a detail option) and hides the show type.
                item.setComboItems(detailItems);
                
                this.getView().updateView("filter_statdim");
                
                this.getView().setVisible(Boolean.FALSE, new String[]{"filter_showttype"});
            }
            
            // 汇总时折算币种不可编辑
            this.getView().setEnable(!(Boolean)changeData[0].getNewValue(), new String[]{"filter_statcurrency"});
            
            // Every summary toggle refreshes the report once, after all dependent fields are
            // updated.
            this.autoSearch();
			break;
		// The bank level has no dependent fields, so changing it only re-runs the search.
		case "filter_banklevel":
		    this.autoSearch();
		    break;
		default:
			break;
		}
	}
	
	/**
	 * Expands the preset in filter_dateranges into concrete start and end dates measured from the
	 * current date. Any other value leaves both dates untouched and marks the range field required
	 * instead.
	 */
	private void dateRangesChgEvt(){
	    
		String dateType = (String) this.getModel().getValue("filter_dateranges");
        
        if("lastweek".equals(dateType)){
            // Both ends are offsets from the first day of the current week (7 and 1 through
            // getLastDay), so the range depends on the week boundary, not on today's weekday.
            this.getModel().setValue("filter_dateranges_startdate", DateUtils.getLastDay(DateUtils.getFirstDayOfWeek(DateUtils.getCurrentDate()), 7));
            this.getModel().setValue("filter_dateranges_enddate", DateUtils.getLastDay(DateUtils.getFirstDayOfWeek(DateUtils.getCurrentDate()), 1));
        }else if("thismonth".equals(dateType)){
            // Unlike the thisyear preset, this range ends today rather than at the period's last
            // day.
            this.getModel().setValue("filter_dateranges_startdate", DateUtils.getFirstDayOfMonth(DateUtils.getCurrentDate()));
            this.getModel().setValue("filter_dateranges_enddate", DateUtils.getCurrentDate());
        }else if("lastmonth".equals(dateType)){
            this.getModel().setValue("filter_dateranges_startdate", DateUtils.getLastMonth(DateUtils.getFirstDayOfMonth(DateUtils.getCurrentDate()), 1));
            // Last month ends one day before the first day of the current month, which is the start
            // of the "thismonth" range.
            this.getModel().setValue("filter_dateranges_enddate", DateUtils.getLastDay(DateUtils.getFirstDayOfMonth(DateUtils.getCurrentDate()), 1));
        }else if("thisyear".equals(dateType)){
            // The end is the year's last date, so this range can reach past today.
            this.getModel().setValue("filter_dateranges_startdate", DateUtils.getFirstYearDate(DateUtils.getCurrentDate()));
            this.getModel().setValue("filter_dateranges_enddate", DateUtils.getLastYearDate(DateUtils.getCurrentDate()));
        }else if("lastyear".equals(dateType)){
            // The start goes back 12 months from this year's first date, and the end sits one
            // getLastDay step before that same first date.
            this.getModel().setValue("filter_dateranges_startdate", DateUtils.getLastMonth(DateUtils.getFirstYearDate(DateUtils.getCurrentDate()), 12));
            this.getModel().setValue("filter_dateranges_enddate", DateUtils.getLastDay(DateUtils.getFirstYearDate(DateUtils.getCurrentDate()), 1));
        }else{
        	TmcViewInputHelper.registerMustInput(this.getView(), true, new String[]{"filter_dateranges"});
        }
	}

	/**
	 * 查询事件，可以使用该事件获取查询的相关条件
	 * 
	 * @param queryParam
	 */
	@Override
	public void beforeQuery(ReportQueryParam queryParam) {
		
		// Starts at 0 so a failed lookup, whose exception is swallowed, falls through to the
		// fallback below.
		long exchangeTabelId = 0L;
		
		try {
			
			exchangeTabelId = TmcBusinessBaseHelper.getExchageTableId(RequestContext.get().getOrgId());
		} catch (Exception e) { }
		
		if(EmptyUtil.isEmpty(exchangeTabelId)){
			
			// Fallback uses the root node of org view "08"; requireNonNull throws if that view has
			// no root, so the query fails rather than running without a rate table.
			exchangeTabelId = TmcBusinessBaseHelper.getExchageTableId(Long.parseLong(Objects.requireNonNull(getOrgRootId("08"))));
		}
		
		// The company is resolved from the current user's organisation, not from any filter field.
		queryParam.getCustomParam().put("orgid", getCompanyId(RequestContext.get().getOrgId()));  // 默认公司组织
		
		queryParam.getCustomParam().put("exchangeTabelId", exchangeTabelId); // 默认汇率表
		
		FilterInfo filter = queryParam.getFilter();

		// Copies panel values that the query filter does not already carry, so the data side can
		// read them from the same FilterInfo.
		filter.addFilterItem("filter_statdim", this.getModel().getValue("filter_statdim"));
		
		filter.addFilterItem("filter_statcurrency", this.getModel().getValue("filter_statcurrency"));
		
		filter.addFilterItem("filter_currencyunit", this.getModel().getValue("filter_currencyunit"));
		
		// Unboxed to a primitive boolean, so the summary field must hold a value when the query
		// starts.
		boolean isSummary = (boolean) this.getModel().getValue("filter_summary");
		
		filter.addFilterItem("filter_summary", isSummary);
		
		filter.addFilterItem("filter_banklevel", this.getModel().getValue("filter_banklevel"));
	}
	
	/**
	 * Triggers the filter control's search the same way as a user clicking search. It does nothing
	 * if the control is absent, and business exceptions become an error notification instead of
	 * escaping the change event.
	 */
	private void autoSearch(){
		
		ReportFilter rptFilter = this.getControl("reportfilterap");
		
		if(!EmptyUtil.isEmpty(rptFilter)){
		
    		try {
    			
    			rptFilter.search();
    		} catch (KDBizException ex) {
    			this.getView().showErrorNotification(ex.getMessage());
    		}
	    }
	}

	/**
	 * 获取公司组织
	 * @param orgId
	 * @return
	 */
	private Long getCompanyId(Long orgId){
		// Resolves the company of the given organisation with the two flags shown and reads its id
		// from the returned map.
		Map<String, Object> companyMap = OrgUnitServiceHelper.getCompanyByOrg(orgId, Boolean.FALSE, Boolean.TRUE);
		return (Long) companyMap.get("id");
	}
	/**
	 * 获取根节点
	 * @param orgViewNumber	组织视图编码
	 * @return
	 */
	private String getOrgRootId(String orgViewNumber){
		
		// Builds a tree query for the given org view number and returns the root node id as a
		// string, or null when no root is found.
		OrgTreeParam param = new OrgTreeParam();
		
		param.setOrgViewNumber(orgViewNumber);
		
		TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);
		
		return rootNode != null ? rootNode.getId() : null;
	}
	
	/**
	 * 超级链接监听事件
	 */
	@Override
	public void hyperLinkClick(HyperLinkClickEvent evt) {
		
		// Finds the loan bill whose billno matches the clicked row, then opens it read-only in a
		// new main tab. Nothing opens when no bill matches.
		int index = evt.getRowIndex();
		
		ReportList reportList = (ReportList) evt.getSource();
		
		IReportListModel reportModel = reportList.getReportModel();
		
		DynamicObject rowData = reportModel.getRowData(index);
		
		DynamicObject bill = QueryServiceHelper.queryOne("cfm_loanbill", "id,loantype", 
		        new QFilter[]{new QFilter("billno", "=", rowData.getString("billno"))});
		
		if(bill != null){
		    
            IFormView view = this.getView();
            
            String loantype = bill.getString("loantype");
            
            BaseShowParameter parameter = new BaseShowParameter();
            
            parameter.setPkId(bill.getLong("id"));
            
            // The parent form id is copied from this report's own show parameter so the opened
            // bill sits under the same parent.
            parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
            
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            
            // The form is chosen by loan type: bond, ec and finlease each have their own form, and
            // any other value, null included, opens cfm_loanbill_b_l.
            if("bond".equals(loantype)){
                parameter.setFormId("cfm_loanbill_bond");
            }else if("ec".equals(loantype)){
                parameter.setFormId("cfm_loanbill_e_l");
            }else if("finlease".equals(loantype)){
                parameter.setFormId("fl_receiptbill");
            }else{
            	parameter.setFormId("cfm_loanbill_b_l");
            }
            
            parameter.setStatus(OperationStatus.VIEW);
            
            parameter.setPageId(bill.getString("id"));
            
            view.showForm(parameter);
        }
	}
	
	@Override
	public void setSortAndFilter(List<SortAndFilterEvent> allColumns) {
		super.setSortAndFilter(allColumns);
		
		// Only these five columns get sorting and filtering switched on; every other column keeps
		// what the base class set.
		for (SortAndFilterEvent event : allColumns) {
			if("billno".equals(event.getColumnName()) || "contractbillno".equals(event.getColumnName()) || "orgname".equals(event.getColumnName()) || "finproduct".equals(event.getColumnName()) || "textcreditor".equals(event.getColumnName())){
				event.setSort(true);
				event.setFilter(true);
			}
		}
	}
	
	/**
	 * Computes the default show type. For example, summary on with dimension org and query way
	 * orgview gives step, and changing the dimension to creditor gives tile.
	 */
	private void setDefShowTypeValue(){
	    
	    String queryway = (String) this.getModel().getValue("filter_queryway"); // 组织查询方式
        
        String statdim = (String) this.getModel().getValue("filter_statdim");  // 统计维度
        
        boolean sumMary = (boolean) this.getModel().getValue("filter_summary");  // 是否汇总
        
        String showType = (sumMary && "org".equals(statdim) && "orgview".equals(queryway) ? "step" : "tile");
        
        this.getModel().setValue("filter_showttype", showType);
    }
        
    /**
     * 设置显示方式字段的可见性
     */
    private void setShowTypeVisible(){
        
        // Show type is offered only for the summary-by-org case, the one case where it can change
        // the layout.
        String statDim = (String) this.getModel().getValue("filter_statdim");
        
        boolean sumMary = (boolean) this.getModel().getValue("filter_summary");  // 是否汇总
        
        this.getView().setVisible(sumMary && "org".equals(statDim), new String[]{"filter_showttype"});
    }
    
    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        super.setTreeReportList(event);
        
        // The tree layout is used only when summary is on, the dimension is org and the stored
        // show type is step, so it follows whatever the show type field holds when the report is
        // built.
        String statdim = (String) this.getModel().getValue("filter_statdim"); // 统计维度
        
        String showType = (String) this.getModel().getValue("filter_showttype"); // 显示方式
        
        boolean sumMary = (boolean) this.getModel().getValue("filter_summary");  // 是否汇总
        
        event.setTreeReportList(sumMary && "org".equals(statdim) && "step".equals(showType));  // 设置树形报表显示方式
    } 
}

/*
 * Builds a repayment summary report that merges repayment-plan and interest-plan rows from drawn
 * or partly repaid loan bills of four kinds: bonds, finance leases, bank loans and syndicated
 * loans. queryDataSet turns the request into filters and fetches each kind with its own column
 * list. It splits amounts by creditor share, then groups them by the chosen statistic dimension.
 * reDealResultDataSet then adds the detail-link column and, for stepwise display by company,
 * rebuilds the rows into an organization tree with a grand-total row. initParams stores statDim,
 * sumNameField, subTotalGroupByFields and orderBys in instance fields that the overridden getters
 * read later, so it must run before those getters.
 */
package kd.tmc.cfm.report.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.report.helper.ReportCommonHelper;
import kd.tmc.cfm.report.helper.ReportFilterParamHelper;
import kd.tmc.cfm.report.helper.TradeFinanceFilterHelper;
import kd.tmc.cfm.report.helper.TradeFinanceRptHelper;
import kd.tmc.fbp.common.enums.ReportOrgQueryWayEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcTreeReportDataPlugin;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * <b>还款合计表数据查询插件：</b>  <br> 
 * <b>合并统计已提款（或部分还款）的发行债券、融资租赁、银行贷款、银团贷款的还本付息计划：</b>  <br>
 * <li>cfm_loanbill_bond：loantype = 'bond'，按投资人拆分</li>
 * <li>cfm_loanbill：loantype = 'finlease'</li>
 * <li>cfm_loanbill：loantype = 'bankloan'</li>
 * <li>cfm_loanbill：loantype = 'banksloan'，按银团成员拆分</li>
 *
 */
public class RepaymentSumDataListPlugin extends AbstractTmcTreeReportDataPlugin{

	/**
	 * Common bill header columns shared by every loan kind; each query string below repeats them
	 * and adds its own creditor columns.
	 */
	private static final String LOAN_BASE_FIELDS ="id, org.id as companyid, org.name as company, finproduct.id finproductid, finproduct.name finproduct, billno, bizdate, expiredate, "
			+ "currency.id currencyid, currency.name currency, currency currencyobj, loancontractbill, lastrepaydate,loantype,";
	
	/**
	 * Bank loans and finance leases have a single creditor, so the whole drawamount goes to that
	 * creditor with rate fixed at 1.
	 */
	private static final String LOAN_FIELDS ="id, org.id as companyid, org.name as company, finproduct.id finproductid, finproduct.name finproduct, billno, bizdate, expiredate, "
			+ "currency.id currencyid, currency.name currency, currency currencyobj, loancontractbill, lastrepaydate,loantype,"
			+ "drawamount,textcreditor as creditorname, creditor as creditorid, 1 rate, creditortype";
	
	/**
	 * One row per syndicate member: rate is the member's share over the bill's drawamount, and
	 * creditorid falls back to the entry id when the entry has no bank.
	 */
	private static final String LOAN_SL_FIELDS ="id, org.id as companyid, org.name as company, finproduct.id finproductid, finproduct.name finproduct, billno, bizdate, expiredate, "
			+ "currency.id currencyid, currency.name currency, currency currencyobj, loancontractbill, lastrepaydate,loantype,"
			+ "banksyndicate_entry.e_shareamount drawamount, banksyndicate_entry.e_bank.name as creditorname, case when banksyndicate_entry.e_bank >0  then banksyndicate_entry.e_bank else banksyndicate_entry.id end creditorid, "
			+ "banksyndicate_entry.e_shareamount/drawamount rate, banksyndicate_entry.e_bank.finorgtype.type creditortype";
	
	/**
	 * One row per bond investor, keeping the bill total as sumdrawamount so the uninvested
	 * remainder can be worked out later; for example 300 invested out of 1000 drawn gives rate
	 * 0.3.
	 */
	private static final String LOAN_BOND_FIELDS ="id, org.id as companyid, org.name as company, finproduct.id finproductid, finproduct.name finproduct, billno, bizdate, expiredate, "
			+ "currency.id currencyid, currency.name currency, currency currencyobj, loancontractbill, lastrepaydate,loantype,"
			+ "drawamount as sumdrawamount, investor_entry.e_investamount drawamount, investor_entry.e_investorname as creditorname, "
			+ "case when investor_entry.e_investorid >0 then investor_entry.e_investorid else investor_entry.id end creditorid, "
			+ "investor_entry.e_investamount/drawamount rate, investor_entry.e_investortype creditortype";
	
	/**
	 * Appended to a bill column list to pull undue principal from the repayment plan; paymenttype
	 * 'repay' is swapped for a localized label in queryDataSet.
	 */
	private static final String AMOUNT_REPYA_FIELDS=",repayplan_entry.exrepaymentdate as exrepaydate, repayplan_entry.enotrepayamount as examount, 'repay' paymenttype";
	/**
	 * Same as the repayment columns but for interest-plan entries, marked 'interest'.
	 */
	private static final String AMOUNT_INTEREST_FIELDS=",interest_entry.interesdate as exrepaydate, interest_entry.interestcalamount as examount,'interest' paymenttype";	
	/**
	 * Subtotal group keys for each statistic dimension, picked by initParams.
	 */
	private static final String[] SUBTOTALGROUPBYFIELDS_COM = new String[]{"company","currency"};
	private static final String[] SUBTOTALGROUPBYFIELDS_CRE = new String[]{"creditorname","currency"};
	private static final String[] SUBTOTALGROUPBYFIELDS_FIN = new String[]{"finproductid", "creditorname","currency"};
	private static final String[] SUBTOTALGROUPBYFIELDS_FINCRECOM = new String[]{"finproductid", "creditorname","company", "currency"};
	/**
	 * Columns that identify one bond plan line without its investor columns, so grouping on them
	 * folds all investors of that line together.
	 */
	private static final String GROUPFIELDS ="id, companyid, company, finproductid, finproduct, billno, bizdate, expiredate, "
			+ "currencyid, currency, currencyobj, loancontractbill, lastrepaydate, loantype, exrepaydate, examount, paymenttype, sumdrawamount";

	/**
	 * Common column order that every loan-kind dataset is projected to, so they can be unioned.
	 */
	private static final String SELECTFIELDS = "id, companyid, company, finproductid, finproduct, billno, bizdate, expiredate, currencyid, currency, currencyobj, loancontractbill, lastrepaydate, "
			+ "loantype, drawamount, creditorname, creditorid, rate, creditortype, exrepaydate, examount, paymenttype";
	
	/**
	 * Set by initParams on each query and read by the overridden getters the base class calls.
	 */
	private String statDim;
	private String sumNameField;
	private String[] subTotalGroupByFields;
	private String[] orderBys;
	/**
	 * Organization view used when the query way is by organization.
	 */
	private static final Long DEFAULTORGVIEWID = 8l;
	
	/**
	 * Order matters: setCustomParam copies the bond-only and finance-lease-only flags into
	 * paramMap before the filter is built. initParams must set statDim before getOrderByField
	 * reads it.
	 */
	public DataSet queryDataSet(ReportQueryParam param) {
		Map<String, Object> paramMap = ReportCommonHelper.transQueryParam(param);
		setCustomParam(param,paramMap);
		QFilter baseFilter = getBaseFilter();
		QFilter filter = baseFilter.and(ReportFilterParamHelper.initCfmReportFilter(paramMap, getQueryOrgIds(param)));
		initParams(paramMap);
		String[] orderByField = getOrderByField(statDim);
		DataSet initDataSet = queryDataSet(paramMap, filter, orderByField);
		// An empty result is returned as an empty dataset rather than null, so the caller always
		// gets a dataset.
		if(initDataSet==null){
			return ReportCommonHelper.createEmptyDataSet();
		}
		String bankLevel = (String)paramMap.get("banklevel");
		// Bank-level rollup applies only to creditor-based dimensions; by-company stats keep the
		// original creditor.
		if("1".equals(bankLevel) && !"companycny".equals(statDim)){
			initDataSet = TradeFinanceRptHelper.transToBankCate(initDataSet);			
			
			DataSet loanBillBankds = initDataSet.copy().filter("creditortype='bank'");			
			//银行id
			Set<Long> bankIds = new HashSet<>(16);
			// Iterates a copy because iterating consumes a dataset, and loanBillBankds is not read
			// again.
			loanBillBankds.copy().forEach(bank->bankIds.add(bank.getLong("creditorid")));
			DataSet bankDs = TradeFinanceRptHelper.getBankDs(bankIds);
			// Left join keeps non-bank creditors; when a bank has a bankcgid, that id replaces
			// creditorid so later grouping merges those banks.
			initDataSet = initDataSet.leftJoin(bankDs).on("creditorid","bankid").select(initDataSet.getRowMeta().getFieldNames(),new String[] {"bankcgid"}).finish()
					.updateField("creditorid","case when bankcgid!=null then bankcgid else creditorid end");
		}
		// The final grouping depends on statDim; see getSumDataSet.
		return getSumDataSet(initDataSet,statDim);
	}

	/**
	 * Runs after the base class has built subtotals; only stepwise display by company is reshaped
	 * into a tree, and every path ends in addDetail.
	 */
	public DataSet reDealResultDataSet(DataSet dataSet, ReportQueryParam queryParam) {
		// 获取完数据返回数据之前处理
		if(dataSet.isEmpty()) {return dataSet;}
		Map<String,Object> paramMap=ReportCommonHelper.transQueryParam(queryParam); 
		String showType=(String)paramMap.get("filter_showttype");
		String statDim= (String) paramMap.get("statdim");
		if("step".equals(showType) && "companycny".equals(statDim))
		{
			//分步展示的逻辑，按组织树形结构组织数据
			dataSet = dataSet.addField("'0'", "isgroupnode");
			// The total is taken before the tree is built, so it sums only the detail rows and not
			// the organization rollup rows added by getTreeDs.
			DataSet totalDs = addSumRowDataSetLocal(dataSet, paramMap);
			
			dataSet = getTreeDs(dataSet,queryParam);
			if(totalDs!=null && !totalDs.isEmpty()) {
				//把合计行插入到数据后面
				totalDs = totalDs.updateFields(new String[]{"pid","isgroupnode"},new String[]{"0","'0'"})
					.updateField("rowid",String.valueOf(DBServiceHelper.genGlobalLongId()))
					.select(dataSet.getRowMeta().getFieldNames());
				// 解决union对应字段不一致的问题
				dataSet=dataSet.union(totalDs);
			}			
			// filter_statcurrency must be a non-null DynamicObject here, or the cast or getPkValue
			// fails.
			Long tarCurrencyId = (Long) ((DynamicObject) paramMap.get("filter_statcurrency")).getPkValue();
			dataSet=dataSet.updateField("statcurrency", String.valueOf(tarCurrencyId));
			//添加查看详情列
			return addDetail(dataSet);
		}
		//添加查看详情列
		return addDetail(dataSet);
	}
	
	/**
	 * Turns flat detail rows into a parent/child tree keyed on rowid and pid, with organization
	 * nodes above the bills.
	 */
	private DataSet getTreeDs(DataSet dataSet,ReportQueryParam queryParam) {
		//过滤掉公司为空的数据
		dataSet = dataSet.filter("companyid is not null");
		//获得组织的树形结构
		DataSet orgDataSet = getOrgTreeView(queryParam);
		//构建组织数据ds
		DataSet orgBaseDs=getOrgDataDs(orgDataSet,dataSet);
		// Organization nodes are kept only when their rolled-up examount is positive, so branches
		// with no amount drop out.
		DataSet orgDs = getSumDataSetByLevel(orgBaseDs.copy(),
				sumAmountFields(), "company,companyid,currencyid,currency,creditorname,creditorid,amount,tarcurrency,rate,statcurrency")
				.filter("examount>0");
		//为明细数据生成rowid，并以公司id作为pid
		dataSet = getDsUpdataRowid(dataSet, null).updateField("pid", "companyid");
		//获得数据公司id
		Set<Long> companyIds = getDataIds(dataSet.copy().groupBy(new String[]{"companyid"}).finish(), "companyid");
		//判断orgds中是否有公司ids在里面
		Set<Long> orgPids = getDataIds(orgDs.copy().filter("rowid in ("+StringUtils.join(companyIds,",")+")"), "pid");
		orgPids.retainAll(companyIds);
		DataSet downOrgDataDs = null;
		if(orgPids.size()>0) {
			//找到对应的下级组织，根据orgbaseds找
			downOrgDataDs = orgBaseDs.copy().filter("companyid in ("+StringUtils.join(orgPids,",")+")").updateField("pid", "companyid");
			downOrgDataDs = getDsUpdataRowid(downOrgDataDs, null);
		}
		
		if(downOrgDataDs!=null) {
			//orgbaseds,用来获得明细中下级的组织名称
			orgDs  = orgDs.union(downOrgDataDs.copy().select(orgDs.getRowMeta().getFieldNames()));
		}
		if(orgPids.size()>0) {
			DataSet downDataSet = dataSet.copy().filter("companyid in ("+StringUtils.join(orgPids,",")+")");
			// The parent's own bills are re-pointed from the parent node to the new sub-node
			// through the join on companyid = pid.
			downDataSet = downDataSet.leftJoin(downOrgDataDs).on("companyid", "pid")
				.select(downDataSet.getRowMeta().getFieldNames(),new String[] {"rowid newpid"}).finish()
				.updateField("pid","newpid")
				.removeFields(new String[] {"newpid"});	
			dataSet = dataSet.filter("companyid not in ("+StringUtils.join(orgPids,",")+")");
			dataSet = dataSet.union(downDataSet);	
		}
		//每个pid下的明细数量
		DataSet companyCountDs = dataSet.copy().groupBy(new String[] {"pid"}).count().finish();
		DataSet oneRowDs = companyCountDs.filter("count=1");
		//只有一条明细的组织，用该明细行替换组织行
		if(!oneRowDs.isEmpty()) {
			Set<Long> oneCompanyIds = getDataIds(oneRowDs, "pid");
			oneRowDs = dataSet.copy().filter("pid in ("+StringUtils.join(oneCompanyIds, ",")+")");
			DataSet oneOrgDs = orgDs.copy().filter("rowid in ("+StringUtils.join(oneCompanyIds,",")+")");
			// A node with a single bill is replaced by that bill row, which takes over the node's
			// rowid, pid and isgroupnode. For example, company 101 with one bill becomes one row
			// with rowid 101 at the node's place.
			oneRowDs = oneOrgDs.leftJoin(oneRowDs).on("rowid", "pid")
					.select(new String[] {"cast(rowid as String) newrowid","pid newpid","isgroupnode newisgroupnode"},oneRowDs.getRowMeta().getFieldNames()).finish()
					.updateFields(new String[] {"rowid","pid","isgroupnode"},new String[] {"newrowid","newpid","newisgroupnode"})
					.removeFields(new String[] {"newrowid","newpid","newisgroupnode"});
			dataSet = dataSet.filter("pid not in ("+StringUtils.join(oneCompanyIds,",")+")");
			orgDs = orgDs.filter("rowid not in ("+StringUtils.join(oneCompanyIds,",")+")");
			dataSet = dataSet.union(oneRowDs);
			Set<Long> orgPIds = getDataIds(dataSet, "pid");
			// After the merge, any detail row that is now the parent of other rows is marked as a
			// group node.
			String levelStr = "case when rowid in ("+StringUtils.join(orgPIds, ",")+") then '1' else '0' end";
			dataSet = dataSet.updateFields(new String[] {"isgroupnode"}, new String[] {levelStr});
		}
		//对应字段补齐，rowid统一转为Long后合并
		orgDs = orgDs.select(dataSet.getRowMeta().getFieldNames()).updateField("rowid", "cast(rowid as Long)");
		return dataSet.updateField("rowid", "cast(rowid as Long)").union(orgDs).orderBy(new String[] {"companyid"});
	}
	/***
	 * 按照用户查询的视图，把组织树形结构全部展开
	 */
	private DataSet getOrgTreeView(ReportQueryParam queryParam) {
		// Returns the org rows of the chosen view, limited to the organizations the user queried.
		List<Long> orgIds = getQueryOrgIds(queryParam);
		Map<String,Object>paramMap =ReportCommonHelper.transQueryParam(queryParam);
		String queryWay = (String)paramMap.get("filter_queryway");
		DataSet orgDataSet = null;
		if(ReportOrgQueryWayEnum.ORG.getValue().equals(queryWay)) {
			orgDataSet = TmcOrgDataHelper.getOrgDateSet(DEFAULTORGVIEWID).filter("orgid in ("+StringUtils.join(orgIds, ",")+")");
		}else {
			DynamicObject orgView = (DynamicObject)paramMap.get("filter_orgview");
			// Otherwise the view comes from filter_orgview, which must then be set.
			orgDataSet = TmcOrgDataHelper.getOrgDateSet(orgView.getLong("id")).filter("orgid in ("+StringUtils.join(orgIds,",")+")");
		}
		return orgDataSet;
	}
	
	/**
	 * Builds one node row per organization, with examount summed per company and statcurrency from
	 * the detail rows, padded with null columns so it has the fields getSumDataSetByLevel uses.
	 */
	private DataSet getOrgDataDs(DataSet orgDataSet,DataSet dataSet) {
		Set<Long> orgRowIds = getDataIds(orgDataSet, "rowid");
		// Parents outside the queried set are reset to 0, so those organizations become roots of
		// the tree.
		String pidStr = "case when pid in ("+StringUtils.join(orgRowIds,",")+") then pid else 0 end";
		orgDataSet = orgDataSet.updateFields(new String[] {"pid"}, new String[] {pidStr});
		Set<Long> orgPIds = getDataIds(orgDataSet, "pid");
		Set<Long> companyids = getDataIds(dataSet.copy().groupBy(new String[] {"companyid"}).finish(), "companyid");
		orgPIds.addAll(companyids);
		// A node is a group node if some other node points to it or if it owns detail rows.
		String levelStr = "case when rowid in ("+StringUtils.join(orgPIds, ",")+") then '1' else '0' end";
		orgDataSet = orgDataSet.updateFields(new String[] {"isgroupnode"}, new String[] {levelStr});
		DataSet dataSetGroup = dataSet.copy().groupBy(new String[] {"companyid","statcurrency"}).sum("examount").finish();
		DataSet orgDs = orgDataSet.leftJoin(dataSetGroup).on("rowid", "companyid")
		.select(new String[] {"rowid","orgname company","isgroupnode","pid","level"},new String[] {"companyid","statcurrency","examount"}).finish()
		.addNullField(new String[] {"currencyid","currency","creditorname","creditorid","amount","tarcurrency","rate","sumlevel"});
		return orgDs;
	}
	
	/**
	 * Copies every row and replaces only rowid with a new global id, keeping the same row layout;
	 * the second argument is not read.
	 */
	private DataSet getDsUpdataRowid(DataSet dataSet,Map<Long,Long> pidToRowidMap) {
		RowMeta rowMeta = dataSet.getRowMeta();
		dataSet = dataSet.map(new MapFunction() {

			@Override
			public Object[] map(Row row) {
				List<Object> rowInfo = new ArrayList<>();
				for(String fieldName :rowMeta.getFieldNames()) {
					if("rowid".equals(fieldName)) {
						rowInfo.add(DBServiceHelper.genGlobalLongId());
					}else {
						rowInfo.add(row.get(fieldName));
					}
				}
				return rowInfo.toArray();
			}
			@Override
			public RowMeta getResultRowMeta() {
				return rowMeta;
			}
			
		});
		return dataSet;
	}

	/**
	 * Reads a copy so the caller's dataset stays usable; values that EmptyUtil.isNoEmpty rejects
	 * are skipped, and duplicates collapse in the set.
	 */
	private Set<Long> getDataIds(DataSet dataSet,String field){
		Set<Long> ids = new HashSet<>();
		for(Row row:dataSet.copy()) {
			if(EmptyUtil.isNoEmpty(row.getLong(field))) ids.add(row.getLong(field));
		}
		return ids;
	}
	/**
	 * Returns null when the total is switched off; filter_isshowtotal must be present because it
	 * is unboxed directly.
	 */
	protected DataSet addSumRowDataSetLocal(DataSet bizDs, Map<String, Object> paramMap) {
		Boolean isShowTotal=(Boolean) paramMap.get("filter_isshowtotal");
		if(isShowTotal) 
		{
			String sumNameField = sumNameField();
			// One total row per statcurrency, with its label in the sumNameField column.
			DataSet totalDs = addAllTotalDataSet(bizDs, sumAmountFields(),Collections.singletonList("statcurrency"), sumNameField);
			return totalDs;
		}
		return null;
	}
	
	
	/**
	 * statdim must be present, because a switch on a null String throws NullPointerException; any
	 * other value leaves the three fields unchanged.
	 */
	private void initParams(Map<String, Object> paramMap) {
		//分组维度：1、公司在前/币种在后；2、债权人在前/币种在后；3、产品在前/债权人在后/币种在后；4、产品在前/债权人在后/公司在后/币种在后。
		statDim = (String) paramMap.get("statdim");
		switch (statDim) {
			case "companycny":
				sumNameField="creditorname";
				subTotalGroupByFields=SUBTOTALGROUPBYFIELDS_COM;
				// Each dimension sorts on its leading key descending, then the rest, then
				// sumField.
				orderBys = new String[] {"company desc","currency",sumField};
				break;
			case "creditorcny":
				sumNameField="company";
				subTotalGroupByFields=SUBTOTALGROUPBYFIELDS_CRE;
				orderBys = new String[] {"creditorname desc","currency",sumField};
				break;
			case "finprocreditorcny":
				sumNameField="currency";
				subTotalGroupByFields=SUBTOTALGROUPBYFIELDS_FIN;
				orderBys = new String[] {"finproductid desc", "creditorname", "currency",sumField};
				break;
			case "finprocreditorcompcny":
				sumNameField="currency";
				subTotalGroupByFields=SUBTOTALGROUPBYFIELDS_FINCRECOM;
				orderBys = new String[] {"finproductid desc", "creditorname", "company", "currency",sumField};
				break;			
		}
	}
	/**
	 * 原币字段
	 */
	protected List<String> orinalAmountField() {
		return Collections.singletonList("amount");
	}
	/**
	 * Column that carries the subtotal label, set by initParams.
	 */
	public String sumNameField() {return sumNameField;}
	/**
	 * 本地币汇总字段
	 */
	public List<String> sumAmountFields(){return Collections.singletonList("examount");}
	/**
	 * 根据分组维度对数据进行分类汇总的分组字段
	 */
	public List<String> groupFields(){return new ArrayList<>(Arrays.asList(subTotalGroupByFields));}
	
	/**
	 * 排序字段
	 */
	@Override
	public List<String> orderByFields() {
		// orderBys is only set after initParams, so this must not be called earlier.
		return Arrays.asList(orderBys);
	}
	
	/**
	 * 币种字段
	 */
	protected String getCurrencyField() {
		return "currencyid";
	}
	/**
	 * 报表金额字段
	 */
	protected String getReportField(String field) {
		return "examount";
	}

	/**
	 * Sort keys used on the raw rows before grouping; an unknown dimension gives null.
	 */
	private String[] getOrderByField(String statdim) {
		String[] orderByField=null;
		switch (statdim) {
			case "companycny":
				orderByField = new String[] {"company"};
				break;
			case "creditorcny":
				orderByField = new String[] {"creditorname"};
				break;
			case "finprocreditorcny":
				orderByField = new String[] {"finproduct", "creditorname"};
				break;
			case "finprocreditorcompcny":
				orderByField = new String[] {"finproduct", "creditorname", "company"};
				break;			
		}
		return orderByField;
	}
	
	/**
	 * Fetches principal rows, interest rows or both, depending on the warnings parameter, and
	 * unions them.
	 */
	private DataSet queryDataSet(Map<String, Object> paramMap, QFilter filter, String[] orderByField) {
		//query plans with filter
		//还本和付息都需要date 和 accountbank filter
		//准备算法数据集
        DataSet ltLDs = null;
        DataSet ltIDs = null;
        if(isNeedWarn(paramMap,"payprincipal")){
        	// The repayment branch works on a copy of the shared filter; the interest branch then
        	// adds its own date and state conditions to the shared filter.
        	QFilter repayFilter = filter.copy().and(queryPlanQFilter(paramMap,"repayplan_entry.exrepaymentdate"));
            repayFilter.and("repayplan_entry.enotrepayamount",">",0);
    		ltLDs = getBillAndEntryDs(paramMap,repayFilter,AMOUNT_REPYA_FIELDS);
    	}
    	if(isNeedWarn(paramMap,"payinterest")){	
    		filter = filter.and(queryPlanQFilter(paramMap,"interest_entry.interesdate"));
            filter.and("interest_entry.intstate","=","0");
    		ltIDs = getBillAndEntryDs(paramMap,filter,AMOUNT_INTEREST_FIELDS);
    	}
    	
    	DataSet repayAndInterestDs;
    	// If only one kind was queried, it is used alone so that no union with null is attempted.
    	if(ltLDs==null) repayAndInterestDs =ltIDs;
    	else if(ltIDs==null) repayAndInterestDs =ltLDs;
    	else repayAndInterestDs = ltLDs.union(ltIDs);
    	
    	if(repayAndInterestDs==null) {
    		return ReportCommonHelper.createEmptyDataSet();
    	}
    	// Amounts are scaled by the creditor share. For example, a plan amount of 500 with rate
    	// 0.3 gives 150 for that investor.
    	DataSet ds1 = repayAndInterestDs.select(new String[]{"id","companyid","company","creditorname","creditorid","finproductid", "finproduct", "currencyid", "currency", "currencyobj ", "billno", "bizdate", "expiredate", 
            	"loancontractbill", "exrepaydate","examount*rate as examount", "( case when paymenttype='repay' then '"+getRepaymentMsg()+"' else '"+getInterestMsg()+"' end ) as paymenttype", "creditortype"}).
    				orderBy(orderByField);
    	// The source datasets are not closed here because ds1 still reads from them.
    	return ds1;
	}
	
	/**
	 * Queries the four loan kinds with their own columns and creditor filters and unions them; the
	 * bond-only and finance-lease-only flags return early with that kind only.
	 */
	private DataSet getBillAndEntryDs(Map<String, Object> paramMap,QFilter filter,String fields) {
		//获取基础数据
		String algoKey = this.getClass().getName();
		// 发行债券
		QFilter loandTypeFilter = ReportFilterParamHelper.getLoandTypeFilter(LoanTypeEnum.BOND.getValue());
		QFilter bondCredFilter = TradeFinanceRptHelper.getBondCreditorFilter(paramMap);
		DataSet bondBillDs = QueryServiceHelper.queryDataSet(algoKey + "_queryloanbond", "cfm_loanbill_bond", LOAN_BOND_FIELDS + fields, new QFilter[] { filter, loandTypeFilter, bondCredFilter }, null);
		// Localized label for the bond remainder row.
		String otherName=ResManager.loadKDString("\u5176\u5b83", "RepaymentSumDataListPlugin_0", "tmc-cfm-report");
		String selectStr="id, companyid, company, finproductid, finproduct, billno, bizdate, expiredate, currencyid, currency, currencyobj, loancontractbill, lastrepaydate, loantype, sumdrawamount, "
				+ "case when drawamount is null then 0 else drawamount end drawamount, creditorid, creditortype, exrepaydate, examount, paymenttype, "
				+ "case when rate is null then 0 else rate end as rate,creditorname";
		// A null share or rate is turned into 0, so bond lines without an investor entry are
		// dropped by the rate!=0 filter below.
		bondBillDs = bondBillDs.select(selectStr.split(","));
		//为债券补充投资人之外的“其它”数据
		DataSet otherDS = null;
		if(TradeFinanceRptHelper.isAddOther(paramMap))
		{
			// Groups investor rows per bond plan line, summing their amounts and rates. For
			// example, investors holding 300 and 500 of 1000 give rate 0.8 and drawamount 800.
			otherDS = bondBillDs.copy().filter("rate!=1").groupBy(GROUPFIELDS.split(",")).sum("drawamount").sum("rate").finish()
					.filter("rate!=1 and sumdrawamount!=drawamount");
			// The remainder becomes an extra creditor row: from the example, rate 0.2 and
			// drawamount 200, with creditorid 1.
			otherDS = otherDS.updateField("rate", "1-rate").updateField("drawamount", "sumdrawamount-drawamount");
			otherDS = otherDS.addField("'"+otherName+"'", "creditorname").addField("1", "creditorid").addField("null", "creditortype");
			otherDS = otherDS.select(selectStr.split(","));
		}	
		bondBillDs = bondBillDs.filter("rate!=0");
		if(otherDS!=null)  bondBillDs =bondBillDs.union(otherDS);	
		bondBillDs = bondBillDs.select(SELECTFIELDS.split(","));
		if(Boolean.TRUE.equals(paramMap.get("isloanbillbondonly")))
			return bondBillDs;		
		//融资租赁单
		QFilter credFilter = TradeFinanceFilterHelper.initCriditorFilter(paramMap);
		loandTypeFilter = ReportFilterParamHelper.getLoandTypeFilter(LoanTypeEnum.FINLEASE.getValue());
		DataSet flLoanBillDs = QueryServiceHelper.queryDataSet(algoKey + "_queryloan", "cfm_loanbill", LOAN_FIELDS +fields, new QFilter[] { filter, loandTypeFilter,credFilter}, null);
		if(Boolean.TRUE.equals(paramMap.get("isloanbillflonly")))
			return flLoanBillDs;
		// 银行贷款
		loandTypeFilter = ReportFilterParamHelper.getLoandTypeFilter(LoanTypeEnum.BANKLOAN.getValue());
		DataSet loanBillDs = QueryServiceHelper.queryDataSet(algoKey + "_queryloan", "cfm_loanbill", LOAN_FIELDS + fields, new QFilter[] { filter, loandTypeFilter, credFilter }, null);

		// 银团贷款
		loandTypeFilter = ReportFilterParamHelper.getLoandTypeFilter(LoanTypeEnum.BANKSLOAN.getValue());
		QFilter slCredFilter = TradeFinanceRptHelper.getSlCreditorFilter(paramMap);
		DataSet slBillDs = QueryServiceHelper.queryDataSet(algoKey + "_queryloansl", "cfm_loanbill", LOAN_SL_FIELDS + fields, new QFilter[] { filter, loandTypeFilter, slCredFilter }, null);
		
		// 银行贷款+银团贷款+融资租赁+债券
		if(!slBillDs.isEmpty()) loanBillDs=loanBillDs.union(slBillDs.updateField("creditortype", "case when creditortype='0' then 'bank' else 'finorg' end"));		
		if(!bondBillDs.isEmpty()) loanBillDs=loanBillDs.union(bondBillDs);
		if(!flLoanBillDs.isEmpty()) loanBillDs=loanBillDs.union(flLoanBillDs);
		return loanBillDs;
	}
	
	/**
	 * With no warnings set, both principal and interest are included; otherwise the key is matched
	 * as a substring of the warnings string.
	 */
	private boolean isNeedWarn(Map<String, Object> paramMap,String key) {
		String warnings = (String)paramMap.get("warnings");
		if(EmptyUtil.isEmpty(warnings)) return true;
		if(warnings.contains(key)) return true;
		return false;
	}

	/**
	 * companycny and creditorcny share the same company, creditor and currency grouping; the
	 * product dimensions add finproduct, and only one of them keeps company.
	 */
	private DataSet getSumDataSet(DataSet dataSet,String statdim) {
		if ("finprocreditorcny".equals(statdim))
	    	dataSet = dataSet.copy().groupBy(new String[]{"currencyid", "currency", "creditorname", "creditorid", "finproductid", "finproduct" }).sum("examount","amount").finish();	
		else if("finprocreditorcompcny".equals(statdim))
			dataSet = dataSet.copy().groupBy(new String[]{"companyid", "company", "currencyid", "currency", "creditorname", "creditorid", "finproductid", "finproduct" }).sum("examount","amount").finish();		
		else
			dataSet = dataSet.copy().groupBy(new String[]{"companyid", "company", "currencyid", "currency", "creditorname", "creditorid" }).sum("examount","amount").finish();
		return dataSet;
	}
	
	
	/**
	 * An absent or zero accountbank adds no account condition; the date-range filter is always
	 * applied to the given date field.
	 */
	public static QFilter queryPlanQFilter(Map<String, Object> paramMap,String datefield) {
        QFilter actfilter = null;
        Long actId=(Long)paramMap.get("accountbank");
        if(actId!=null&& actId.intValue()!=0) actfilter=new QFilter("accountbank", QCP.equals, actId);
        QFilter repayDateFilter = ReportFilterParamHelper.buildDateRangesFilter((String)paramMap.get("repaydateranges"),datefield,"repaydateranges",paramMap);
        return  (actfilter==null)? repayDateFilter:actfilter.and(repayDateFilter);
    }

	/**
	 * Keeps only bills that are drawn or partly repaid.
	 */
	public static QFilter getBaseFilter() {
		QFilter filter = new QFilter("drawtype", QCP.equals, DrawTypeEnum.DRAWED.getValue()).or(
				new QFilter("drawtype", QCP.equals, DrawTypeEnum.PARTPAYMENT.getValue()));
		return filter;
	}	

	private String getRepaymentMsg() {
		return ResManager.loadKDString("\u507f\u8fd8\u672c\u91d1", "RepaymentSumDataListPlugin_1", "tmc-cfm-report");
	}

	private String getInterestMsg() {
		return ResManager.loadKDString("\u4ed8\u5229\u606f", "RepaymentSumDataListPlugin_2", "tmc-cfm-report");
	}

	/**
	 * Only one of the two flags is copied, and the bond-only flag wins if both are set.
	 */
	private void setCustomParam(ReportQueryParam param,Map<String, Object> paramMap) {
		Map<String, Object> customParam = param.getCustomParam();
		if(customParam.containsKey("isloanbillbondonly"))
			paramMap.put("isloanbillbondonly", customParam.get("isloanbillbondonly"));
		else if(customParam.containsKey("isloanbillflonly"))
			paramMap.put("isloanbillflonly", customParam.get("isloanbillflonly"));
		String showType=(String)paramMap.get("filter_showttype");
		String statDim= (String) paramMap.get("statdim");
		if("step".equals(showType) && "companycny".equals(statDim))
		{
			// Stepwise display by company builds its own tree totals, so the base class's subtotal
			// rows are switched off.
			param.getFilter().addFilterItem("filter_isshowsubtotal", false);
		}
	}

	public DataSet addDetail(DataSet resultDS) {
		String lvalue = ResManager.loadKDString("\u67e5\u770b\u8be6\u60c5", "RepaymentSumDataListPlugin_5", "tmc-cfm-report");
		// The detail link is shown only on rows whose sumlevel is 0 or null; subtotal and total
		// rows get an empty string.
		resultDS=resultDS.addField("case when (sumlevel = 0 or sumlevel=null) then '"+lvalue+"' else '' end as detail", "detail");
		return resultDS;
	}
}

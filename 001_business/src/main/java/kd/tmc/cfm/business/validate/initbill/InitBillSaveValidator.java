/*
 * Validates the save of loan initialization bills, one data entity at a time. The per-bill checks
 * run in order: fee detail rows; a reload of the stored init status; then the header creditor,
 * organization, date and interest-rate fields. After those come the extension settings in
 * validExtInfo and the loan entries in validateLoanEntry. validateLoanEntry in turn runs
 * validateRepaymentWay once, and validateRepaySubEntry once for each entry. All error texts come
 * from a resource object picked by the bill's datasource value. getSelector names the properties
 * to load for these checks.
 */
package kd.tmc.cfm.business.validate.initbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.cfm.common.enums.InitStatusEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.RateAdjustStyleEnum;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.enums.OppUnitTypeEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.SettleIntModeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 初始化业务单据保存操作校验
 */
public class InitBillSaveValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		// Starts from the parent's list and appends the property keys this validator reads; it
		// returns the same list object it received.
		List<String> selector = super.getSelector();
		selector.add("ratesign");
		selector.add("ratefloatpoint");
		selector.add("rateadjuststyle");
		selector.add("rateadjustdate");
		selector.add("rateadjustcycletype");
		selector.add("rateadjustcycle");
		selector.add("creditortype"); 	//债权人类型
		selector.add("debtortype"); 	//债务人类型
		selector.add("repaymentway");	//还款方式
		selector.add("settleintmode");	//结息方式
		selector.add("basis");			//计息基础
		selector.add("stageplan");		//分期方案
		selector.add("interestsettledplan");//利息结算方案
		selector.add("floatingratio");	//浮动比例
		selector.add("islimitclause");	//限制性条款
		selector.add("limitclauseexplain");//限制性条款说明
		selector.add("loantype");		//借款类型
		selector.add("loaneracctbank");	//债权人银行账号
		selector.add("isextend");		//展期
		selector.add("protocolno");		//展期协议编号
		selector.add("renewaldate");	//展期日期
		selector.add("renewalexpiredate");//展期到期日期
		selector.add("renewalinteresttype");//展期利率类型
		selector.add("renewalinterestrate");//展期利率
		selector.add("exreferencerate");
		selector.add("exratesign");
		selector.add("exratefloatpoint");
		selector.add("exrateadjuststyle");
		selector.add("exrateadjustcycletype");
		selector.add("exrateadjustcycle");
		selector.add("initstatus");		//是否已初始化
		selector.add("lendernature");	//出借人性质：内部机构，外部机构
		selector.add("creditorg");		//放款组织
		selector.add("interesttype");	//利率类型
		selector.add("interestrate");	//利率
		selector.add("isclientloan");
		selector.add("clientorg");
		selector.add("repaymentway");
		selector.add("stageplan");
		selector.add("startdate");
		selector.add("enddate");
		selector.add("interesttype");
		selector.add("rateadjuststyle");
		selector.add("ratefloatpoint");
		selector.add("rateadjuststyle");
		selector.add("rateadjustdate");
		selector.add("startdate");
		selector.add("enddate");
		selector.add("datasource");
		selector.add("rateadjustcycle");
		selector.add("renewalinteresttype");
		
		// Keys with a "loanentry." prefix address fields of rows in the loan entry collection
		// rather than header fields.
		selector.add("loanentry");
		selector.add("loanentry.creditamount");
		selector.add("loanentry.creditlimit");
		selector.add("loanentry.loanratesign");
		selector.add("loanentry.loanratefloatpoint");
		selector.add("loanentry.loanrateadjuststyle");
		selector.add("loanentry.drawamount");
		
		// Fee detail keys for the contract-level collection; the "l"-prefixed keys below belong to
		// the loan_feedetail collection nested in each loan entry.
		selector.add("feedetail");
		selector.add("feeoppunittype");
		selector.add("feeoppunit");
		selector.add("feeoppunittext");
		
		selector.add("loan_feedetail");
		selector.add("lfeeoppunittype");
		selector.add("lfeeoppunit");
		selector.add("lfeeoppunittext");
		
		selector.add("guarantee");		//担保
		selector.add("loanentry");		//借据分录
		selector.add("creditorg");		//放款组织
		selector.add("org");			//申请组织
		
		return selector;
	}

	/**
	 * 1、校验以下信息是否合法: <br>
	 * -- 对方单位类型\对方单位值\费用项目 \支付金额  <br>
	 * -- 内部利息结算方案：考虑还款方式、结息方式、利率三个条件
	 * 2、校验分录金额总额是否超合同额度
	 * 3、校验展期设置
	 * 4、校验分录
	 * @param extDataEntities
	 */
	@Override
	public void validate(ExtendedDataEntity[] extDataEntities) throws KDBizException {
		// Errors are attached to the entity being checked. A continue only ends the checks for the
		// current bill; the loop then moves on to the next one.
		for (ExtendedDataEntity dataEntity : extDataEntities) {
			DynamicObject initBill = dataEntity.getDataEntity();
			// Runs before the init status check, so fee row mismatch messages are added even for a
			// bill that is later rejected as already initialized.
			this.validateFeeInfo(dataEntity,initBill);
			// The datasource string selects the resource, so the same check can report different
			// texts for bills of different sources.
			AbstractBizResource bizResource = new BizResourceFactory().getBizResource(initBill.getString("datasource"));
			// Only for bills that already exist: initstatus is read from the database rather than
			// from the submitted object. A stored status of initialized rejects the save and skips
			// every later check for that bill.
			if(TmcDataServiceHelper.isFromDatabase(dataEntity)){
				Long pkId = (Long) initBill.getPkValue();
				DynamicObject initDb = TmcDataServiceHelper.loadSingle(pkId,"cfm_initbill","initstatus");
				String initStatus = initDb.getString("initstatus");
				if(InitStatusEnum.INITED.getValue().equals(initStatus)) {
					addErrorMessage(dataEntity, bizResource.getInbSaveInited());
					continue;
				}
			}
			//借款类型为关联企业借款时必填账号
			if(LoanTypeEnum.isLinklend(initBill.getString("loantype")) 
					&& CreditorTypeEnum.INNERUNIT.getValue().equals(initBill.getString("creditortype"))
					&& EmptyUtil.isEmpty(initBill.getDynamicObject("loaneracctbank"))) {
				// Stopping here means a missing creditor account for an inner-unit linked loan
				// hides all the date, rate and entry errors of the same bill.
				addErrorMessage(dataEntity, bizResource.mustInputCreditorAcct());
				continue;
			}
			//是否客户放款
			if(initBill.getBoolean("isclientloan") && EmptyUtil.isEmpty(initBill.getDynamicObject("clientorg"))){
				// Unlike the two checks above, no continue follows, so the remaining checks still
				// run for this bill.
				addErrorMessage(dataEntity,bizResource.getCbClientorgNotNull());
			}
			//集团外借款不做此校验
			if(!BusinessHelper.isOutGroup(initBill)){
				   //校验放款组织和申请组织相等的情况
				   Long loanOrgId = initBill.getLong("creditor");
				   // The comparison is made only when a creditor id is set; org's primary key is
				   // compared with it by equals, so both must be the same boxed type to match.
				   if ( EmptyUtil.isNoEmpty(loanOrgId)){
					   DynamicObject org = initBill.getDynamicObject("org");
					   if (org.getPkValue().equals(loanOrgId)){
						   addErrorMessage(dataEntity, bizResource.getInbLoanorgSame());
					   }
				   }
			}
			//债权人类型为内部时校验债权人名称是否为资金组织
			if(StringUtils.equals(initBill.getString("creditortype"), CreditorTypeEnum.INNERUNIT.getValue())){
				String		textCreditor = initBill.getString("textcreditor");
				if (EmptyUtil.isNoEmpty(textCreditor)){
					//校验债权人名称在bos_org中是否存在
					QFilter filter= new QFilter("name","=",textCreditor).and("fisbankroll","=",true);
					DynamicObject org = QueryServiceHelper.queryOne("bos_org","id", new QFilter[]{filter});
					if (EmptyUtil.isEmpty(org)){
						addErrorMessage(dataEntity, bizResource.checkCreditorNoData());
					}
				}
			}
			// bizdate is treated as the signing date for the check further down.
			Date startDate = initBill.getDate("startdate"),endDate = initBill.getDate("enddate"),signDate = initBill.getDate("bizdate");
			//借款开始日期不能为空
			if(startDate == null){
				addErrorMessage(dataEntity,bizResource.getInbStartdateNotNull());
			}
			//到期日期不能为空
			if(endDate == null){
				addErrorMessage(dataEntity,bizResource.getInbEnddateNotNull());
			}
			//借款开始日期必须早于到期日期
			if(startDate != null && endDate != null){
				// Any result of 1 or less from getDiffDays is rejected, so the threshold depends
				// on how that helper counts the two dates.
				int diffDays = DateUtils.getDiffDays(startDate, endDate);
                if (diffDays <= 1) {
                    addErrorMessage(dataEntity, bizResource.getCbEnddateMin());
                }
			}
			
			//签约日期不能晚于借款开始日期
			if(startDate!=null && signDate !=null){
				// Subtracting 1 and testing below zero rejects any getDiffDays result under 1. For
				// example, a result of 0 becomes -1 and fails, while a result of 1 becomes 0 and
				// passes.
				int diffDays = DateUtils.getDiffDays(signDate, startDate)-1;	
				if(diffDays < 0){
					addErrorMessage(dataEntity,bizResource.getCbSigndateMin());
				}
			}		
			
			//有限制性条款，但无限制性条款说明
			boolean isLimitClause = initBill.getBoolean("islimitclause");
			String limitClauseExplain =initBill.getString("limitclauseexplain");
			// isBlank also rejects an explanation made only of whitespace when the limit clause
			// flag is set.
			if( isLimitClause && StringUtils.isBlank(limitClauseExplain)){
                addErrorMessage(dataEntity, bizResource.getCbIslimitCheck());
            }
			//利率类型为固定利率或者约定利率，利率不能为空
			String interestType = initBill.getString("interesttype");
			// For fixed or agreed rates only a null rate is rejected; a rate of zero passes this
			// check.
			if((InterestTypeEnum.FIXED.getValue().equals(interestType) || 
					InterestTypeEnum.AGREE.getValue().equals(interestType)) ){
				BigDecimal interestrate = initBill.getBigDecimal("interestrate");;
				if(null == interestrate){
		          	addErrorMessage(dataEntity,bizResource.getCbIntereStrateNotNull());
				 
				}
			}
			//利率类型为浮动利率时，利率信息不能为空
			if( InterestTypeEnum.FLOAT.getValue().equals(interestType)){
				// Both messages can be added for the same bill, because the style and the
				// reference rate are checked independently.
				if(EmptyUtil.isEmpty(initBill.getString("rateadjuststyle"))){
					addErrorMessage(dataEntity,bizResource.getRateAdjustStyleNotNull());
				}
				if(EmptyUtil.isEmpty(initBill.getDynamicObject("referencerate"))){
					addErrorMessage(dataEntity,bizResource.getReferenceRateNotNull());
				}
				
				//利率调整方式为周期时，调整日期不能为空并且小于到期日期，调整周期及周期类型必填
				if(RateAdjustStyleEnum.CYCLE.getValue().equals(initBill.getString("rateadjuststyle"))) 
				{
					// Under cycle adjustment the adjust date must lie strictly before the end
					// date; an adjust date equal to the end date fails the compareTo >= 0 test.
					Date rateAdjustDate = initBill.getDate("rateadjustdate");
					if(EmptyUtil.isEmpty(rateAdjustDate)){
						addErrorMessage(dataEntity,bizResource.getRateadjustDateNotNull());
					}else {
						// The end date is read again here because the local copy may already have
						// been used above. The comparison is made only when the end date is present.
						endDate = initBill.getDate("enddate");
						if(endDate != null && rateAdjustDate.compareTo(endDate)>=0){
					        addErrorMessage(dataEntity,bizResource.getRateadjustDateRange());
						}
					}
					// get is used instead of a typed getter, so any empty value of these fields
					// counts as missing.
					if(EmptyUtil.isEmpty(initBill.get("rateadjustcycle"))){
						addErrorMessage(dataEntity,bizResource.getRateAdjustCycleNotNull());
					}
					if(EmptyUtil.isEmpty(initBill.get("rateadjustcycletype"))){
						addErrorMessage(dataEntity,bizResource.getRateAdjustCycleTypeNotNull());
					}
				}
				// Entry-level adjustment settings are checked only when the header interest type
				// is floating. Each entry needs its own adjust style, and with cycle adjustment an
				// adjust date before that entry's expire date.
				DynamicObjectCollection loanEntry = initBill.getDynamicObjectCollection("loanentry");
				for (DynamicObject loan : loanEntry) {
					String entryLoanRateAdjustStyle = loan.getString("loanrateadjuststyle");
					if(EmptyUtil.isEmpty(entryLoanRateAdjustStyle)){
						addErrorMessage(dataEntity,bizResource.initBillRateloanrateadjuststyleCanNotNull());
					}
					if(RateAdjustStyleEnum.CYCLE.getValue().equals(loan.getString("loanrateadjuststyle"))) 
					{	
						Date rateAdjustDate = loan.getDate("loanrateadjustdate");
						if(EmptyUtil.isEmpty(rateAdjustDate)){
							addErrorMessage(dataEntity,bizResource.getRateadjustDateNotNull());
							// Skips only the remaining cycle checks of this entry; the loop goes
							// on with the next entry.
							continue;
						}
						// The entry's end date is kept in its own variable, so the bill-level
						// startDate and endDate passed to validExtInfo stay the header dates.
						Date loanEndDate = loan.getDate("expiredate");
						// An entry without an expire date skips the range test, and an adjust date
						// equal to the expire date is rejected.
						if(loanEndDate != null && rateAdjustDate.compareTo(loanEndDate)>=0){
					        addErrorMessage(dataEntity,bizResource.getLoanRateadjustDateRange());
						}
						if(EmptyUtil.isEmpty(loan.get("loanrateadjusttype"))){
							addErrorMessage(dataEntity,bizResource.getLoanRateAdjustCycleTypeNotNull());
						}
						if(EmptyUtil.isEmpty(loan.get("loanrateadjustcycle"))){
							addErrorMessage(dataEntity,bizResource.getLoanRateAdjustCycleNotNull());
						}
						// An empty loanrateadjusttype reaches both this test and the one two
						// checks above, so it adds two messages.
						if(EmptyUtil.isEmpty(loan.get("loanrateadjusttype"))){
							addErrorMessage(dataEntity,bizResource.initBillRateloanrateadjuststyleCanNotNull());
						}
					}
				}
			}
		
			// The dates passed in are the header dates.
			validExtInfo(dataEntity, initBill, bizResource,startDate,endDate);//校验展期设置
			// Reads the entity and builds its own resource again instead of using the ones held
			// here.
			validateLoanEntry(dataEntity);
		}
			
	}
	
	/**
	 * Called from validateLoanEntry only when the bill has at least one loan entry. dqhbdqhx is in
	 * both lists below, so that repayment way can require both the interest settlement plan and
	 * the stage plan.
	 */
	private void validateRepaymentWay(ExtendedDataEntity dataEntity, AbstractBizResource bizResource) {
		DynamicObject initBill = dataEntity.getDataEntity();
		String repaymentWay = initBill.getString("repaymentway");
		
		List<String> intPlanWays = Arrays.asList(RepaymentWayEnum.bqhbdqhx.getValue(),RepaymentWayEnum.dqhbdqhx.getValue(),RepaymentWayEnum.zdyhk.getValue());
		//指定还款方式下，按结息方式和利率判断内部利息结算方案是否必填
		if(intPlanWays.contains(repaymentWay)) {
			BigDecimal interestrate = initBill.getBigDecimal("interestrate");
			String interestType = initBill.getString("interesttype"),settleMode = initBill.getString("settleintmode");
			// The plan is needed only under gdpljx settlement, and only when a rate is entered or
			// the rate type is floating. A fixed-rate bill with an empty rate therefore needs no
			// plan.
			if((EmptyUtil.isNoEmpty(interestrate) || InterestTypeEnum.FLOAT.getValue().equals(interestType)) && SettleIntModeEnum.gdpljx.getValue().equals(settleMode)) {
				if(EmptyUtil.isEmpty(initBill.getDynamicObject("interestsettledplan"))) {
					addErrorMessage(dataEntity,bizResource.getInterestSettledPlanNotNull());
				}
			}
		} 
		
		List<String> repayWays = Arrays.asList(RepaymentWayEnum.dqhblsbq.getValue(),RepaymentWayEnum.dqhbdqhx.getValue(),RepaymentWayEnum.debx.getValue());
		//指定还款方式下，分期方案必填
		if(repayWays.contains(repaymentWay)){
			if(EmptyUtil.isEmpty(initBill.getDynamicObject("stageplan"))) {
				addErrorMessage(dataEntity, bizResource.getStagePlanNotNull());
			}
		}
	}

	/**
	 * 校验费用信息
	 * @param dataEntity
	 * @param info 合同/发行计划单据
	 */
	private void validateFeeInfo(ExtendedDataEntity dataEntity, DynamicObject info ) {
		// The main organization is resolved through the entity type's main-org property name, and
		// its id later scopes supplier and customer lookups.
		MainEntityType tagEntityType = MetadataServiceHelper.getDataEntityType(info.getDataEntityType().getName());
		DynamicObject mainOrg = info.getDynamicObject(tagEntityType.getMainOrg());
		//1、校验合同费用明细
		DynamicObjectCollection contractFeeDetailEntrys = info.getDynamicObjectCollection("feedetail");
		// The label names the bill part in the mismatch message; bond loans use the issue plan
		// label instead of the contract label.
		String feeBillType = ResManager.loadKDString("合同","BusinessInfoSaveValidator_5", "tmc-cfm-business", new Object[0]);
		String loanType = info.getString("loantype");//借款类型
		if(LoanTypeEnum.BOND.getValue().equals(loanType)) {//若为债券，改为发行计划
			feeBillType = ResManager.loadKDString("发行计划","InitBillSaveValidator_1", "tmc-cfm-business", new Object[0]);
		}
		// The index i is passed on so messages show 1-based row numbers within this collection.
		for (int i = 0; i < contractFeeDetailEntrys.size(); i++) {
			DynamicObject feeEntry = contractFeeDetailEntrys.get(i);
			String oppType = feeEntry.getString("feeoppunittype");
			String oppName = feeEntry.getString("feeoppunittext");
			this.volidateOppUnitInfo(dataEntity, mainOrg, feeBillType, i, oppType, oppName);
		}
		
		//2、校验提款申请费用明细
		DynamicObjectCollection loanEntrys = info.getDynamicObjectCollection("loanentry");
		for (DynamicObject loanEntry : loanEntrys) {
			DynamicObjectCollection loanFeeDetailEntrys = loanEntry.getDynamicObjectCollection("loan_feedetail");
			for (int i = 0; i < loanFeeDetailEntrys.size(); i++) {
				DynamicObject feeEntry = loanFeeDetailEntrys.get(i);
				String oppType = feeEntry.getString("lfeeoppunittype");
				String oppName = feeEntry.getString("lfeeoppunittext");
				// The label is reloaded for each row; i restarts at 0 for each loan entry, so
				// reported row numbers are relative to that entry's own fee detail.
				feeBillType = ResManager.loadKDString("提款","InitBillSaveValidator_2", "tmc-cfm-business", new Object[0]);
				if(LoanTypeEnum.BOND.getValue().equals(loanType)) {//若为债券，改为发行
					feeBillType = ResManager.loadKDString("发行","BusinessInfoSaveValidator_4", "tmc-cfm-business", new Object[0]);
				}
				this.volidateOppUnitInfo(dataEntity,mainOrg,feeBillType,i,oppType,oppName);
			}
		}
	}

	/**
	 * Rows with an empty type, an empty name or the OTHER type are not checked. Otherwise the type
	 * value is used as the entity to query, and a row fails when no record in it has exactly that
	 * name. This uses addMessage, not the addErrorMessage used elsewhere. Example: a failing first
	 * row yields row number 1.
	 */
	private void volidateOppUnitInfo(ExtendedDataEntity dataEntity, DynamicObject mainOrg, String feeBillType, int i,
			String oppType, String oppName) {
		if(EmptyUtil.isNoEmpty(oppType) && EmptyUtil.isNoEmpty(oppName) && !OppUnitTypeEnum.OTHER.getValue().equals(oppType)) {
			QFilter existFilter = new QFilter("name", "=", oppName);
			// Only supplier and customer lookups are narrowed by the base data filter for the main
			// organization's id.
			if(OppUnitTypeEnum.SUPPLIER.getValue().equals(oppType) || OppUnitTypeEnum.CUSTOMER.getValue().equals(oppType)) {
				existFilter.and(BaseDataServiceHelper.getBaseDataFilter(oppType, mainOrg.getLong("id")));
			}
			if(!TmcDataServiceHelper.exists(oppType, existFilter.toArray())) {
				addMessage(dataEntity,String.format(ResManager.loadKDString("%1$s费用明细的第【%2$s】行对方单位类型和对方单位值不匹配,请重新点击对方单位选择。","InitBillSaveValidator_3", "tmc-cfm-business", new Object[0]),feeBillType,i + 1));
			}
		}
	}
	
	/**
	 * 展期选择为是时，展期日期、展期到期日期、展期利率类型必填，若展期利率类型为浮动，参考利率和利率调整方式必填
	 * @param dataEntity
	 * @param initBill
	 * @param bizResource
	 */
	private void validExtInfo(ExtendedDataEntity dataEntity, DynamicObject initBill, AbstractBizResource bizResource, Date startDate, Date endDate) {
		// Nothing is checked unless the header extension flag is set.
		boolean isextend = initBill.getBoolean("isextend");
		if(isextend){
			Date renewaldate = initBill.getDate("renewaldate");
			if(renewaldate == null) {
				addErrorMessage(dataEntity,bizResource.getInbRenewaldateNotNull());
			}
			Date renewalExpiredate = initBill.getDate("renewalexpiredate");
			if(EmptyUtil.isEmpty(renewalExpiredate)) {
				addErrorMessage(dataEntity,bizResource.getInbRenewalexpiredateNotNull());
			}
			if(EmptyUtil.isEmpty(initBill.getString("renewalinteresttype"))) {
				addErrorMessage(dataEntity, bizResource.getInitExtRateTypeNotNull());
				// Returning here skips the floating-rate fields and both date range checks below
				// whenever the extension rate type is empty.
				return;
			}
			
			if(InterestTypeEnum.FLOAT.getValue().equals(initBill.getString("renewalinteresttype"))) {
				if(EmptyUtil.isEmpty(initBill.getDynamicObject("exreferencerate"))) {
					addErrorMessage(dataEntity,bizResource.getExtReferenceRateNotNull());
				}
				if(EmptyUtil.isEmpty(initBill.getString("exrateadjuststyle"))) {
					addErrorMessage(dataEntity, bizResource.getInitExtRateAdjustStyleNotNull());
				}
			}
			// A renewal date is rejected when getDiffDays from the start date gives less than 1,
			// or from the end date gives more than 1. The message shows both header dates as
			// yyyy-MM-dd.
			if(startDate!=null&&endDate!=null&&renewaldate!=null){
				int sdiffDays = DateUtils.getDiffDays(startDate, renewaldate);
				int ediffDays = DateUtils.getDiffDays(endDate, renewaldate);
				if(sdiffDays<1 || ediffDays > 1){
					addErrorMessage(dataEntity,String.format(bizResource.getEbBizDateOut(),DateUtils.formatString(startDate, "yyyy-MM-dd"),DateUtils.formatString(endDate, "yyyy-MM-dd")));
				}
			}
			if(endDate !=null && renewalExpiredate!=null){
				// The extension expire date must give a getDiffDays result above 0 from the header
				// end date; 0 or less adds an error naming the end date.
				int diffDays = DateUtils.getDiffDays( endDate, renewalExpiredate);
				if(diffDays<=0){
					addErrorMessage(dataEntity,String.format(bizResource.getEbExpiredateMin(),DateUtils.formatString(endDate, "yyyy-MM-dd")));
				}
			}
		}
	}  
	
	/**
	 * 校验分录每条数据均合法且总额合法
	 * @param dataEntity
	 */
	private void validateLoanEntry(ExtendedDataEntity dataEntity) {
		// Per-entry messages carry the entry's seq value, so users can find the row.
		DynamicObject initBill = dataEntity.getDataEntity();
		AbstractBizResource bizResource = new BizResourceFactory().getBizResource(initBill.getString("datasource"));
		DynamicObjectCollection loanEntrys = initBill.getDynamicObjectCollection("loanentry");
		if(EmptyUtil.isEmpty(loanEntrys)) {
			//借据分录信息必填
			addErrorMessage(dataEntity, bizResource.getInbEndLoanNotNull());
			// With no entries, validateRepaymentWay and the total amount check are never reached.
			return;
		}
		
		this.validateRepaymentWay(dataEntity,bizResource);
		BigDecimal loanTotalAmt = BigDecimal.ZERO;
		for (DynamicObject loanEntry : loanEntrys) {
			Date loadDate = loanEntry.getDate("loaddate");
			Date receiveDate = loanEntry.getDate("receivedate");
			Date expireDate = loanEntry.getDate("expiredate");
			//校验到款日期与起息日期
			if(loadDate!=null && receiveDate!=null && DateUtils.getDiffDays(loadDate, receiveDate)<1){
				addErrorMessage(dataEntity,String.format(bizResource.getInbReceivedateCheck(),loanEntry.getInt("seq")));
			}
			//起息日期必须小于到期日期
			if(loadDate!=null && expireDate!=null && DateUtils.getDiffDays(loadDate, expireDate)<=1){
				addErrorMessage(dataEntity,String.format(bizResource.getInbExpiredateCheck(),loanEntry.getInt("seq")));
			}
			
			BigDecimal drawamount = loanEntry.getBigDecimal("drawamount");
			BigDecimal repayAmount = loanEntry.getBigDecimal("repayamount");
			// 分录上还款金额不能大于提款金额
			if (repayAmount.compareTo(BigDecimal.ZERO) > 0 && repayAmount.compareTo(drawamount) > 0) {
				addErrorMessage(dataEntity, String.format(bizResource.getInbRepayamountCheck(), loanEntry.getInt("seq")));
			}
			Date repayDate = loanEntry.getDate("repaydate");
			//分录上还款金额有大于0的存在时，还款日期必填，且要大于起息日期
			if(repayAmount.compareTo(BigDecimal.ZERO)>0){
				if(repayDate == null){
					addErrorMessage(dataEntity,String.format(bizResource.getInbRepayadateNotNull(),loanEntry.getInt("seq")));
				}else if(loadDate!=null && DateUtils.getDiffDays(loadDate, repayDate)<=1){
					addErrorMessage(dataEntity,String.format(bizResource.getInbRepayadateCheck(),loanEntry.getInt("seq")));
				} 	
			}
			//有还款日期时，还款金额不能为空
			if(EmptyUtil.isEmpty(repayAmount) && EmptyUtil.isNoEmpty(repayDate)){
				addErrorMessage(dataEntity,String.format(bizResource.getRepayInfoCannotAllnull(),loanEntry.getInt("seq")));
			}
			
			BigDecimal payinterestamount = loanEntry.getBigDecimal("payinterestamount");
			Date endinstDate = loanEntry.getDate("endinstdate");
			//有付息日期时，付息金额不能为空
			if(EmptyUtil.isEmpty(payinterestamount) && EmptyUtil.isNoEmpty(endinstDate)){
				addErrorMessage(dataEntity,String.format(bizResource.getpayIntInfoCannotAllnull(),loanEntry.getInt("seq")));
			}
			//付息金额大于0时，付息日期必填，且不能早于起息日期
			if(payinterestamount.compareTo(BigDecimal.ZERO)>0){
				if(endinstDate == null){
					addErrorMessage(dataEntity,String.format(bizResource.getInbEndinstdateNotNull(),loanEntry.getInt("seq")));
				}else if(loadDate!=null && DateUtils.getDiffDays(loadDate, endinstDate)<1){
					addErrorMessage(dataEntity,String.format(bizResource.getInbEndinstdateCheck(),loanEntry.getInt("seq")));
				} 	
			}
			Date endPreInstDate = loanEntry.getDate("endpreinstdate");
			// Only the first failing comparison is reported: the pay-interest date comparison wins
			// over the value date one.
			if(endPreInstDate != null){
				// 校验上次结息日期与付息日期、起息日期
				if(endinstDate != null && DateUtils.getDiffDays(endinstDate, endPreInstDate)<1){
					addErrorMessage(dataEntity,String.format(bizResource.getInbEndpreinstdateCheck(),loanEntry.getInt("seq")));
				}else if (loadDate!=null && DateUtils.getDiffDays(loadDate, endPreInstDate)<1){
					addErrorMessage(dataEntity,String.format(bizResource.getInbEndpreinstdateLdcheck(),loanEntry.getInt("seq")));
				}	
			}
			//借据展期时校验展期到期日期和展期利率调整日期
			boolean isLoanExtend = loanEntry.getBoolean("isloanextend");
			Date extExpireDate = loanEntry.getDate("loanexpiredate");
			Date extRateAjustDate = loanEntry.getDate("extrateajustdate");
			// Read from the header for each entry; passed on to validateRepaySubEntry as well.
			Boolean isextend =  initBill.getBoolean("isextend");
			String exRateAdjustStyle = initBill.getString("exrateadjuststyle");
			String extInterestType = initBill.getString("renewalinteresttype");
				   
			boolean isFloatExt = InterestTypeEnum.FLOAT.getValue().equals(extInterestType);
				
			// The else-if chain reports at most one extension problem per entry, in this order:
			// missing extension expire date, expire date earlier than the original, missing rate
			// adjust date, adjust date out of range.
			if(isextend && isLoanExtend && expireDate != null){	
				if (EmptyUtil.isEmpty(extExpireDate)){
					addErrorMessage(dataEntity,String.format(bizResource.getInbLoanexpiredateNotnull(),loanEntry.getInt("seq")));
				}
				else if(EmptyUtil.isNoEmpty(extExpireDate) && extExpireDate.compareTo(expireDate)<0){
					addErrorMessage(dataEntity,String.format(bizResource.getInbLoanexpiredateCheck(),loanEntry.getInt("seq")));
				}
				else if(isFloatExt && RateAdjustStyleEnum.CYCLE.getValue().equals(exRateAdjustStyle) && EmptyUtil.isEmpty(extRateAjustDate)){
					addErrorMessage(dataEntity,String.format(bizResource.getInitRateadjustDateNotNull(),loanEntry.getInt("seq")));
				}
				else if(isFloatExt && RateAdjustStyleEnum.CYCLE.getValue().equals(exRateAdjustStyle)
						&& (extRateAjustDate.before(expireDate)|| extRateAjustDate.after(extExpireDate))){
						addErrorMessage(dataEntity,String.format(bizResource.getInitRateAdjustDatCheck(),loanEntry.getInt("seq")));
				}
			}
			//校验分录子分录
			validateRepaySubEntry(dataEntity,loanEntry,isextend);
			// Every draw is added to the total; for cycle loans the repayment is taken off again.
			// Example: draws 100 and 50 with a repayment of 30 on the first give 120 for a cycle
			// loan and 150 otherwise. A contract amount of 130 then passes only the cycle loan.
			loanTotalAmt = loanTotalAmt.add(drawamount);
			if(initBill.getBoolean("iscycleloan")){
				loanTotalAmt = loanTotalAmt.subtract(repayAmount);
			}
		}
		BigDecimal amount = initBill.getBigDecimal("amount");
        if (loanTotalAmt.compareTo(amount) > 0) {
            addErrorMessage(dataEntity, bizResource.getLbDrawamountChecksum());
        }
	}
	
	/**
	 * 展期录入，先判断借据分录字段加入展期到期日，若有，取其值作为截止日期，若无，取借据分录到期日
	 * @param dataEntity
	 * @param loanEntry
	 * @param isextend
	 */
	private void validateRepaySubEntry(ExtendedDataEntity dataEntity, DynamicObject loanEntry, Boolean isextend) {
		// The debx repayment way returns at once, so its sub-entries are never checked. The expire
		// date is replaced by the entry's extended expire date when both the bill and the entry
		// are marked as extended and that date is set.
		String repaymentway = dataEntity.getDataEntity().getString("repaymentway");
		if(RepaymentWayEnum.debx.getValue().equals(repaymentway)) {
			return;
		}
		DynamicObjectCollection repaySubEntrys = loanEntry.getDynamicObjectCollection("repaysubentry");
        BigDecimal entryDrawAmt = loanEntry.getBigDecimal("drawamount"),
                entryrepayAmt = loanEntry.getBigDecimal("repayamount");
        AbstractBizResource cfmBizResource = new BizResourceFactory().getBizResource(dataEntity.getDataEntity().getString("datasource"));
        // An entry that still has an unrepaid part, with draw greater than repayment, must list
        // repayment plan rows; otherwise one message is added and the rest is skipped.
        if (entryDrawAmt != null && entryDrawAmt.compareTo(entryrepayAmt) > 0 && EmptyUtil.isEmpty(repaySubEntrys)) {
            addErrorMessage(dataEntity, String.format(cfmBizResource.getInbRepaysubentryNotnull(), loanEntry.getInt("seq")));
            return;
        }
		String repaymentWay = dataEntity.getDataEntity().getString("repaymentway");
		
		boolean isLoanExtend = loanEntry.getBoolean("isloanextend");
        Date loanExpireDate = loanEntry.getDate("loanexpiredate"),loadDate = loanEntry.getDate("loaddate"),expireDate=loanEntry.getDate("expiredate");
        if(isextend && isLoanExtend && loanExpireDate != null){
            expireDate = loanExpireDate;
        }
        Date exRepaymentDate = null,compareDate = null;
        BigDecimal exdrawamount=BigDecimal.ZERO,repayTotalAmt = BigDecimal.ZERO;
        for (DynamicObject repaySubEntry : repaySubEntrys) {
        	exRepaymentDate = repaySubEntry.getDate("exrepaymentdate");
        	exdrawamount = repaySubEntry.getBigDecimal("exdrawamount");
        	if(exRepaymentDate == null){
        		addErrorMessage(dataEntity,String.format(cfmBizResource.getInbExrepaymentdateNotnull(),loanEntry.getInt("seq"),repaySubEntry.getInt("seq")));
        	}
        	if(exdrawamount.compareTo(BigDecimal.ZERO)==0&&!RepaymentWayEnum.debx.getValue().equals(repaymentWay)){
        		addErrorMessage(dataEntity,String.format(cfmBizResource.getInbExdrawamountNotnull(),loanEntry.getInt("seq"),repaySubEntry.getInt("seq")));
        	}
        	// A plan date must give a getDiffDays result above 1 from the value date and at most 1
        	// from the (possibly extended) expire date; both dates appear in the message.
        	if(loadDate != null && expireDate != null && exRepaymentDate != null 
        		&& (DateUtils.getDiffDays(loadDate, exRepaymentDate) <= 1 || DateUtils.getDiffDays( expireDate, exRepaymentDate) > 1)) {
        		addErrorMessage(dataEntity,String.format(cfmBizResource.getInbExrepaymentdateCheck(),
        				loanEntry.getInt("seq"),repaySubEntry.getInt("seq"),DateUtils.formatString(loadDate, "yyyy-MM-dd"),DateUtils.formatString(expireDate, "yyyy-MM-dd")));
        	}
        	
        	// compareDate keeps the first non-null plan date only, so each later date is compared
        	// with that first date rather than with the row before it.
        	if(compareDate ==null && exRepaymentDate != null){
        		compareDate =exRepaymentDate;
        	}else if(exRepaymentDate != null &&	DateUtils.getDiffDays(compareDate, exRepaymentDate) <= 1){
            	addErrorMessage(dataEntity,String.format(cfmBizResource.getInbExrepaymentdateMax(),
        				loanEntry.getInt("seq"),repaySubEntry.getInt("seq"),DateUtils.formatString(compareDate, "yyyy-MM-dd")));
        	}
        	// Sums plan amounts, including rows already flagged for a zero amount.
        	repayTotalAmt = repayTotalAmt.add(exdrawamount);
        }
        BigDecimal drawamount = loanEntry.getBigDecimal("drawamount");
        // compareTo ignores scale, so 100.00 of plan amounts matches a draw of 100; any other
        // total adds one message for the entry.
        if(repayTotalAmt.compareTo(drawamount)!=0 && !RepaymentWayEnum.debx.getValue().equals(repaymentWay)){
        	addErrorMessage(dataEntity,String.format(cfmBizResource.getInbExdrawamountCheck(),loanEntry.getInt("seq")));
        }
	}
}

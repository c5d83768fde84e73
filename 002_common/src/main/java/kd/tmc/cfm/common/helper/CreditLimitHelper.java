/*
 * Links business bills such as loan contracts, loan bills, lease contracts and investment
 * contracts to credit-limit occupation records in cfm_credituse. The save, submit, delete,
 * unsubmit and unaudit entry points first release existing occupation through cancelCreditLimit or
 * CreditLimitServiceHelper.cancelCreditLimit. Save and submit then occupy again through
 * confirmCreditLimit, passing true on save and FALSE on submit. Syndicated bills keep limits per
 * row of banksyndicate_entry, so most checks test both the header creditlimit and a row limit
 * field. createCreditUse builds one CreditLimitUseBean per credited syndicate row, or one for the
 * whole bill.
 */
package kd.tmc.cfm.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;

public class CreditLimitHelper {

    /**
     * 获取占用信息
     */
    public static DynamicObject getCreditUseBill(Long billId, String billType) {
        // Matches on both source bill id and source type, sorts by modifytime descending and keeps
        // one row, so when several records exist only the most recently modified is returned.
        DynamicObject[] creditUses = TmcDataServiceHelper.load(
                "cfm_credituse",
                "id,billstatus,amount,preamount,returnamt,creditlimit,realamt,bizcreditamount,creditrate,creditratio,currency",
                new QFilter[]{new QFilter("sourcebillid", "=", billId),
                        new QFilter("sourcetype", "=", billType)},
                "modifytime desc", 1);
        return EmptyUtil.isNoEmpty(creditUses) ? creditUses[0] :null;
    }

    /**
     * Multi-select base data rows hold the selected item under fbasedataid, and only the first
     * selection is returned; an empty or null collection gives null.
     */
    public static DynamicObject getDynFormMultiple(DynamicObject obj, String field){
        DynamicObjectCollection dyns = obj.getDynamicObjectCollection(field);
        if (EmptyUtil.isNoEmpty(dyns)){
            return dyns.get(0).getDynamicObject("fbasedataid");
        }
        return null;
    }

    /**
     * 删除授信占用，只删除占用表中单据状态为暂存的数据，其他状态的占用数据不删除
     * @param billId
     * @param billType
     */
    public static void deleteCreditUse(Long billId, String billType) {
        // Initial lease contracts record their occupation under the regular lease contract type,
        // so the type is mapped before filtering, as createCreditUse also does.
        billType = "fl_leasecontractbill_init".equals(billType) ? "fl_leasecontractbill" : billType;
        // Records in any status other than SAVE are left in place.
        DeleteServiceHelper.delete("cfm_credituse", new QFilter[]{new QFilter("sourcebillid", "=", billId),
                new QFilter("sourcetype", "=", billType),
                new QFilter("billstatus", "=", BillStatusEnum.SAVE.getValue())});
    }

    /**
     * 业务单据暂存时校验占用金额
     * @param bizBill
     */
    public static void creditBizSave (DynamicObject bizBill, DynamicObject preBill, String entryKey, String entryCreditLimitKey) {
        // cancelCreditLimit releases any audited occupation and returns true only when the bill
        // still references a limit that should be occupied again.
        boolean isCreditLimit = cancelCreditLimit(bizBill, preBill, entryKey, entryCreditLimitKey);
        if(isCreditLimit){
            // 来源单据未关联授信额度时不传来源单据
            DynamicObject srcBill = preBill != null && preBill.getDynamicObject("creditlimit") != null ? preBill : null;

            String entityName = bizBill.getDataEntityType().getName();
            // Contract bills, as listed in isContratBill, date the occupation from startdate;
            // other bills use bizdate.
            String dateProp = isContratBill(entityName) ? "startdate" : "bizdate";

            // The third argument is true here and FALSE in creditBizSubmit; this is the only
            // difference between the two flows.
            CreditLimitServiceHelper.confirmCreditLimit(bizBill, srcBill, true, bizBill.getDate(dateProp));
        }
    }

    /**
     * 业务单据删除并取消生效
     * @param bizBill
     */
    public static void creditBizDel (DynamicObject bizBill, DynamicObject srcBill, String entryKey, String entryCreditLimitKey) {
        // The result is ignored, because a delete only releases occupation and never re-occupies.
        cancelCreditLimit(bizBill, srcBill, entryKey, entryCreditLimitKey);
    }

    /**
     * 业务单据提交
     * @param bizBill
     */
    public static void creditBizSubmit(DynamicObject bizBill, DynamicObject preBill, String entryKey, String entryCreditLimitKey){
        boolean isCreditLimit = cancelCreditLimit(bizBill, preBill, entryKey, entryCreditLimitKey);
        if(isCreditLimit){
            // 来源单据未关联授信额度时不传来源单据
            DynamicObject srcBill = preBill != null && preBill.getDynamicObject("creditlimit") != null ? preBill : null;

            String entityName = bizBill.getDataEntityType().getName();
            String dateProp = isContratBill(entityName) ? "startdate" : "bizdate";

            CreditLimitServiceHelper.confirmCreditLimit(bizBill, srcBill, Boolean.FALSE, bizBill.getDate(dateProp));
        }
    }

    /**
     * 业务单据撤销反占用
     * @param bizBill
     */
    public static void creditBizUnSubmit(DynamicObject bizBill) {
        // 银团贷款，根据产品工厂的放款前提校验提交时是否将额度反占
        if("cfm_loancontractbill".equals(bizBill.getDataEntityType().getName()) && bizBill.getBoolean("issyncdraw")) {
            // When a syndicated loan contract with issyncdraw set meets isBanksLoanLimit, the
            // method returns before anything is released. That condition is a BANKSLOAN type with
            // no product factory or isloancommit off.
            boolean isBanksLoanLimit = isBanksLoanLimit(bizBill.getDynamicObject("productfactory"), bizBill.getString("loantype"));
            if (isBanksLoanLimit) {
                return;
            }
        }

        // 取消授信时，判断业务单据是否占用额度，未占用则不进行取消授信操作
        if(bizBill.getDynamicObject("creditlimit") == null){

            // Loan bills keep the row limit in e_bankcreditlimit and other bills in e_creditlimit.
            // With no header limit and no credited row, nothing was occupied, so there is nothing
            // to cancel.
            if("cfm_loanbill".equals(bizBill.getDataEntityType().getName())){
                if(!isLoanBillEntryCredit(bizBill)){
                    return;
                }
            } else {
                if(!isEntryCredit(bizBill)){
                    return;
                }
            }

        }
        DynamicObject applybill = null;
        String entityName = bizBill.getDataEntityType().getName();
        // For bills that do not pre-occupy, the loan application is looked up and passed to the
        // cancel as the source bill; pre-occupying bills pass null.
        boolean isPre = CfmContractBillHelper.creditPreUse(bizBill.getString("loantype"), bizBill.getString("creditortype"));
        if(!isPre){
            DynamicObject loanContractBill = null;
            String loanContractEntity = null;
            //借款合同使用自己的各字段
            if( "cfm_loancontractbill".equals(entityName)
                    || "cim_invest_contract".equals(entityName)
                    || "fl_leasecontractbill".equals(entityName)
                    || "fl_leasecontractbill_init".equals(entityName)){

                // Contract entities serve as their own contract, while other bills reach theirs
                // through the loancontractbill field.
                loanContractBill = bizBill;
                loanContractEntity = entityName;
            } else {
                loanContractBill = bizBill.getDynamicObject("loancontractbill");
                loanContractEntity = bizBill.getDataEntityType().getName();
            }
            applybill = BusinessHelper.getLoanApplyBill(loanContractBill, loanContractEntity);
        }
        CreditLimitServiceHelper.cancelCreditLimit(bizBill, applybill, Boolean.FALSE);
        // 删除授信分录占用记录
        String entryName = bizBill.getDataEntityType().getName();
        // Only loan contracts and loan bills have syndicate row records removed. The row limit
        // field is e_creditlimit for contracts and e_bankcreditlimit for loan bills; entryName and
        // entityName hold the same name.
        if("cfm_loancontractbill".equals(entryName) || "cfm_loanbill".equals(entityName)) {
            CreditLimitServiceHelper.deleteCreditLimitUse(bizBill.getLong("id"), filterEntryCreditRowId(bizBill, "banksyndicate_entry", "cfm_loancontractbill".equals(entryName) ? "e_creditlimit" : "e_bankcreditlimit"));
        }
        //重新执行预占用
        if(isPre){
            //借款合同取开始日期，其他单据取业务日期
            String dateProp = "cfm_loancontractbill".equals(entityName) ? "startdate" : "bizdate";
            // After the release, pre-occupying bills get a new pre-occupation. It is dated from
            // startdate for cfm_loancontractbill only, a narrower rule than isContratBill.
            CreditLimitServiceHelper.confirmCreditLimit(bizBill, null, Boolean.TRUE, bizBill.getDate(dateProp));
        }
    }

    /**
     * 业务单据反审核释放授信
     * @param bizBill
     */
    public static void creditBizUnAudit(DynamicObject bizBill){
        // Only banksyndicate_entry rows with e_creditlimit count here, so a loan bill whose rows
        // use e_bankcreditlimit and that has no header limit returns early.
        if(bizBill.getDynamicObject("creditlimit") == null && !isEntryCredit(bizBill)){
            return;
        }
        // The cancel receives a freshly loaded object holding only id and billno, not the
        // in-memory bill passed in.
        bizBill = TmcDataServiceHelper.loadSingle(bizBill.getPkValue(), bizBill.getDynamicObjectType().getName(), "id,billno");
        CreditLimitServiceHelper.cancelCreditLimit(bizBill, null, Boolean.FALSE);
    }

    /**
     * 判断分录中是否关联授信，entryKey为分录标识，entryCreditLimitKey为分录中授信字段标识
     */
    public static boolean isEntryCredit(DynamicObject bizBill, String entryKey, String entryCreditLimitKey){
        // Returns false when entryKey is empty or the bill lacks that property. Otherwise the
        // result is true if any row has the limit field set; for example, rows 11, 12 and 13 with
        // a limit only on row 12 give true.
        if(EmptyUtil.isNoEmpty(entryKey) && bizBill.containsProperty(entryKey)){
            DynamicObjectCollection bankSyndicateEntry = bizBill.getDynamicObjectCollection(entryKey);
            List<DynamicObject> entryCredList = bankSyndicateEntry.stream()
                    .filter(o -> o.getDynamicObject(entryCreditLimitKey) != null).collect(Collectors.toList());
            if(EmptyUtil.isNoEmpty(entryCredList)){
                return true;
            }
        }
        return false;
    }

    /**
     * 根据分录中是否关联授信过滤数据
     * @param entryKey
     * @param entryCreditLimitKey
     * @return 关联授信的分录行id
     */
    public static Set<Long> filterEntryCreditRowId(DynamicObject bizBill, String entryKey, String entryCreditLimitKey) {
        // Returns null, not an empty set, when entryKey is empty or absent, and callers pass the
        // result straight to deleteCreditLimitUse. In the rows 11, 12 and 13 example, with a limit
        // only on row 12, the result is {12}.
        if(EmptyUtil.isNoEmpty(entryKey) && bizBill.containsProperty(entryKey)){
            DynamicObjectCollection bankSyndicateEntry = bizBill.getDynamicObjectCollection(entryKey);
            return bankSyndicateEntry.stream()
                    .filter(o -> o.getDynamicObject(entryCreditLimitKey) != null)
                    .map(entry -> entry.getLong("id")).collect(Collectors.toSet());
        }
        return null;
    }
    /**
     * 判断 银团单据 分录是否关联授信
     */
    public static boolean isEntryCredit(DynamicObject bizBill){
        // Same test as the three-argument overload with banksyndicate_entry and e_creditlimit
        // fixed.
        if(bizBill.containsProperty("banksyndicate_entry")){
            DynamicObjectCollection bankSyndicateEntry = bizBill.getDynamicObjectCollection("banksyndicate_entry");
            List<DynamicObject> entryCredList = bankSyndicateEntry.stream().filter(o -> o.getDynamicObject("e_creditlimit") != null).collect(Collectors.toList());
            if(EmptyUtil.isNoEmpty(entryCredList)){
                return true;
            }
        }
        return false;
    }

    /**
     * 判断放款单分录是否关联授信
     */
    public static boolean isLoanBillEntryCredit(DynamicObject bizBill){
        // Same test as the three-argument overload with banksyndicate_entry and e_bankcreditlimit
        // fixed, the field name used by loan bills.
        if(bizBill.containsProperty("banksyndicate_entry")){
            DynamicObjectCollection bankSyndicateEntry = bizBill.getDynamicObjectCollection("banksyndicate_entry");
            List<DynamicObject> entryCredList = bankSyndicateEntry.stream().filter(o -> o.getDynamicObject("e_bankcreditlimit") != null).collect(Collectors.toList());
            if(EmptyUtil.isNoEmpty(entryCredList)){
                return true;
            }
        }
        return false;
    }

    /**
     * Rows without a fbasedataid value are skipped, and duplicate ids collapse in the set. A null
     * or empty collection returns an empty set, never null.
     */
    public static Set<Long> getCollIds(DynamicObjectCollection colls){
        Set<Long> ids = new HashSet<>(16);
        if(EmptyUtil.isEmpty(colls)){
            return ids;
        }
        colls.forEach(o ->{
            if(o.getDynamicObject("fbasedataid") != null){
                ids.add(o.getDynamicObject("fbasedataid").getLong("id"));
            }
        });
        return ids;
    }

    /**
     * 取消授信
     * 先释放已有占用并删除分录占用记录，再判断是否需要重新占用
     * @param bizBill 业务单据
     * @param srcBill 来源单据
     * @return 是否需要重新占用授信
     */
    private static boolean cancelCreditLimit(DynamicObject bizBill, DynamicObject srcBill, String entryKey, String entryCreditLimitKey){
        // 该单据类型不处理取消授信
        if("cfm_loanbill_bond".equals(bizBill.getDynamicObjectType().getName())){
            // Bond loan bills return before anything is released or deleted.
            return Boolean.FALSE;
        }
        // 从数据库查原始值
        ArrayList<String> propertyList = new ArrayList<>();
        propertyList.add("creditlimit");

        if(EmptyUtil.isNoEmpty(entryCreditLimitKey)) {
            propertyList.add(entryCreditLimitKey);
        }
        String selectProperties = String.join(",", propertyList);
        // When no stored row exists, for example a bill not yet saved, the release step is
        // skipped.
        DynamicObject[] sourceBizBills = TmcDataServiceHelper.load(bizBill.getDataEntityType().getName(), selectProperties, new QFilter[]{new QFilter("id","=",bizBill.getPkValue())});
        if(EmptyUtil.isNoEmpty(sourceBizBills)){
            DynamicObject sourceBizBill = sourceBizBills[0];
            if(sourceBizBill.getDynamicObject("creditlimit") != null || isEntryCredit(sourceBizBill, entryKey, entryCreditLimitKey)){
                // 判断该业务单据是否已有生效的授信占用
                boolean isBankCredit = isCreditUse(bizBill.getLong("id"),null);
                if(isBankCredit){
                     // 来源单据未关联授信额度时不传来源单据
                    srcBill = srcBill != null && srcBill.getDynamicObject("creditlimit") != null ? srcBill : null;
                    CreditLimitServiceHelper.cancelCreditLimit(bizBill, srcBill, Boolean.TRUE);
                }
            }
        }
        //删除授信分录占用记录
        CreditLimitServiceHelper.deleteCreditLimitUse(bizBill.getLong("id") , filterEntryCreditRowId(bizBill, entryKey, entryCreditLimitKey));
        // From here on the decision uses in-memory values. A bill whose header limit and all row
        // limits were cleared in the edit is released but not occupied again.
        if(bizBill.getDynamicObject("creditlimit") == null && !isEntryCredit(bizBill, entryKey, entryCreditLimitKey)) {
            return Boolean.FALSE;
        }
        if ("cfm_loancontractbill".equals(bizBill.getDynamicObjectType().getName())){
            DynamicObject productFactory = bizBill.getDynamicObject("productfactory");
            // 银团贷款，根据产品工厂的放款前提判断是否不再占用额度
            boolean isBanksLoanLimit = isBanksLoanLimit(productFactory, bizBill.getString("loantype"));
            // Syndicated loan contracts under isBanksLoanLimit skip re-occupation unless isinit is
            // set.
            if (isBanksLoanLimit && !bizBill.getBoolean("isinit")){
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

    /**
     * Returns the bank category key of the finance organisation. If the organisation is not found,
     * the given finOrgId itself is returned; if it is found with no bank_cate, the result is 0L.
     */
    public static Object getBankCateIdByFinOrgId(Long finOrgId){
        DynamicObject finOrg = TmcDataServiceHelper.loadSingle("bd_finorginfo", "id,bank_cate", new QFilter[]{
                new QFilter("id", "=", finOrgId)});
        if(EmptyUtil.isEmpty(finOrg)){
            return finOrgId;
        }
        DynamicObject bankCate = finOrg.getDynamicObject("bank_cate");
        return bankCate != null ? bankCate.getPkValue() : 0L;
    }

    /**
     * 业务单据创建授信占用信息
     * @param bill
     * @param isPre 是否预占用
     */
    public static void createCreditUse(DynamicObject bill, boolean isPre) {


        // True only when the property exists and is set, so bills without the field count as
        // non-sync.
        boolean  issyncdraw = bill.containsProperty("issyncdraw") && bill.getBoolean("issyncdraw");
        //非同步节点和非主额度单据
        if (!issyncdraw && bill.getDynamicObject("creditlimit") == null ) {
            return;
        }
        // A syndicated bill needs at least one row with a limit, e_bankcreditlimit on loan bills
        // and e_creditlimit elsewhere; otherwise nothing is created.
        boolean isBanksLoan = LoanTypeEnum.isBanksLoan(bill.getString("loantype"));
        // 银团单据需要判断分录是否有参与方为主额度行的数据
        if(isBanksLoan && !isEntryCredit(bill, "banksyndicate_entry",
                "cfm_loanbill".equals(bill.getDynamicObjectType().getName()) ? "e_bankcreditlimit":"e_creditlimit")){
            return;
        }
        //同步节点，判断同步授信额度

        if (issyncdraw && bill.getDynamicObject("synccreditlimit") == null){
            // A sync draw bill without synccreditlimit stops here even when a header creditlimit
            // is set.
            return;
        }
        String entityName = bill.getDataEntityType().getName();
        if("fl_leasecontractbill_init".equals(entityName)){
            entityName = "fl_leasecontractbill";
        }
        // Occupation is created only when no record exists for this bill id and entity type, so
        // calling again does nothing.
        DynamicObject creditUseBill = CreditLimitServiceHelper.getCreditUseBill(bill.getLong("id"), entityName);
        if (EmptyUtil.isEmpty(creditUseBill)) {
            if(isBanksLoan){
                DynamicObjectCollection bankCateEntrys = bill.getDynamicObjectCollection("banksyndicate_entry");
                // One bean is made per credited row, keyed by the row id; a non-syndicated bill
                // passes its own id as the entry id.
                for (DynamicObject bankCateEntry : bankCateEntrys) {
                    //借款合同的分录和放款申请的分录字段名称不一样
                    String limitField = "cfm_loanbill".equals(bill.getDynamicObjectType().getName()) ? "e_bankcreditlimit": "e_creditlimit";
                    // 分录未关联授信额度则跳过
                    if (EmptyUtil.isEmpty(bankCateEntry.getDynamicObject(limitField))) {
                        continue;
                    }
                    createCreditUses(bill, bankCateEntry.getLong("id"), isPre);
                }
            } else {
                createCreditUses(bill, bill.getLong("id"), isPre);
            }
        }
    }

    private static void createCreditUses(DynamicObject bill, long entryId, boolean isPre){
        CreditLimitUseBean useBean = new CreditLimitUseBean();
        useBean.setPkId(bill.getLong("id"));
        useBean.setSourceBillEntryId(entryId);
        useBean.setEntityName(bill.getDataEntityType().getName());
        String orgProp = "org";
        // Reads the creditor as a plain id. Investment contracts use debtor instead, and loan
        // applications read the organisation from company.
        long creditorId = bill.getLong("creditor");
        //融资申请单的资金组织字段为company
        if ("cfm_loan_apply".equals(bill.getDynamicObjectType().getName())){
            orgProp = "company";
        }if("cim_invest_contract".equals(bill.getDynamicObjectType().getName())){
            creditorId = bill.getLong("debtor");
        }
        // Precondition: the organisation field (org or company) and currency must be set, since
        // their ids are read without a null check.
        useBean.setOrgId(bill.getDynamicObject(orgProp).getLong("id"));
        useBean.setFinOrgId(creditorId);
        useBean.setCurrencyId(bill.getDynamicObject("currency").getLong("id"));
        DynamicObject finproduct = bill.getDynamicObject("finproduct");
        // A bill without finproduct gets credit type 0 and an empty variety name.
        DynamicObject creditType = finproduct != null ? finproduct.getDynamicObject("credittype") : null;
        useBean.setCreditTypeId(creditType != null ? creditType.getLong("id") : 0L);
        useBean.setCreditVariety(finproduct != null ? finproduct.getString("name") : "");
        useBean.setCreditRatio(Constants.ONE_HUNDRED);
        // 业务单据关联授信额度
        if (!EmptyUtil.isEmpty(bill.getDynamicObject("creditlimit"))) {
            useBean.setCreditLimitNo(bill.getDynamicObject("creditlimit").getString("number"));
            useBean.setBizAmt(bill.getBigDecimal("amount"));
            useBean.setMaxAmt(bill.getBigDecimal("amount"));
            useBean.setStartDate(bill.getDate("startdate"));
            useBean.setEndDate(bill.getDate("enddate"));
            useBean.setPreOccupy(isPre);
        }else if (!EmptyUtil.isEmpty(bill.getDynamicObject("synccreditlimit"))) {
            // 同步放款时使用同步授信额度及同步金额、日期
            useBean.setCreditLimitNo(bill.getDynamicObject("synccreditlimit").getString("number"));
            useBean.setBizAmt(bill.getBigDecimal("syncdrawamount"));
            useBean.setMaxAmt(bill.getBigDecimal("syncdrawamount"));
            useBean.setStartDate(bill.getDate("syncdrawdate"));
            useBean.setEndDate(bill.getDate("expiredate"));
            useBean.setPreOccupy(Boolean.FALSE);
        }
        // When neither limit is set, the bean is sent without a limit number, amounts or dates.
        CreditLimitServiceHelper.autoUseCreditLimit(useBean);

    }

    /**
     * 判断是否为合同单据
     * @param entityName
     * @return
     */
    private static boolean isContratBill(String entityName){

        List<String> contralBills = Arrays.asList("cfm_loancontractbill",
                "cim_invest_contract", "ifm_loancontractbill",
                "fl_leasecontractbill", "fl_leasecontractbill_init");
        return contralBills.contains(entityName);
    }

    /**
     * Follows the merge chain: while a limit has ismergesrc set, the limit whose sourcebillids
     * contains it is loaded from cache and checked in turn. Precondition: creditLimit is not null.
     */
    public static DynamicObject getRealCreditLimit(DynamicObject creditLimit) {
        if (creditLimit.getBoolean("ismergesrc")) {
            DynamicObject targetCredit = TmcDataServiceHelper.loadSingleFromCache("cfm_creditlimit", "id,ismergesrc", new QFilter[]{new QFilter("sourcebillids.fbasedataid", "=", creditLimit.getPkValue())});
            return getRealCreditLimit(targetCredit);
        }
        return creditLimit;
    }

    /**
     * Example: a BANKSLOAN contract whose product factory has isloancommit true gives false; with
     * no product factory it gives true. Any other loan type gives false.
     */
    public static boolean isBanksLoanLimit(DynamicObject productFactory, String loanType) {
        return LoanTypeEnum.BANKSLOAN.getValue().equals(loanType)
                && (EmptyUtil.isEmpty(productFactory) || !productFactory.getBoolean("isloancommit"));
    }

    /**
     * 判断业务单据是否已存在审核状态且实占金额大于零的授信占用数据
     * @param billid 单据id
     * @param entryIds 分录行id
     * @return
     */
    public static boolean isCreditUse(long billid, Set<Long> entryIds){
        // Only audited records with realamt above zero count. A non-empty entry set narrows the
        // check to those rows, while null or empty checks the whole bill.
        QFilter filter = new QFilter("sourcebillid", "=", billid).and("billstatus", "=", BillStatusEnum.AUDIT.getValue()).and("realamt", ">", BigDecimal.ZERO);
        if(EmptyUtil.isNoEmpty(entryIds)){
            filter.and("sourcebillentryid", "in", entryIds);
        }
        return QueryServiceHelper.exists("cfm_credituse", new QFilter[]{filter});
    }
}

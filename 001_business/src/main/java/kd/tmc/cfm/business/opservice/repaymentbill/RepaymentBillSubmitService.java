/*
 * Submits repayment bills and starts interest processing for every loans row that pays interest.
 * process prepares the common fields and the amount to pay on each bill. beforeCommit walks the
 * bills from earliest to latest bizdate and, for each interest-paying row, builds a fresh
 * OperateOption and runs the loan-type-specific interest push operation on that row's loan bill.
 * The option carries the repayment id and date, bank accounts, interest and repayment amounts,
 * cash-link flag, extension fields and per-bank interest. dealRepaySecondDev supplies the
 * extension fields, getSlBankEntryMap supplies the per-bank interest for bank loan types, and
 * afterProcess handles attachments.
 */
package kd.tmc.cfm.business.opservice.repaymentbill;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.tmc.cfm.extpoint.repay.IRepayBillSecondDevFields;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.helper.CfmAttachmentHelper;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 还款处理单 - 提交
 *
 */
public class RepaymentBillSubmitService extends AbstractTmcBizOppService {
    private static Log logger = LogFactory.getLog(RepaymentBillSubmitService.class);

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loans");
        sic.add("loans.e_loanbill");
        sic.add("loans.e_ispayinst");
        sic.add("loans.e_actintamt");
        sic.add("loans.e_notrepayamount");
        sic.add("loans.e_repayamount");
        sic.add("loans.e_calintamt");
        sic.add("loans.e_combineinst");
        sic.add("bizdate");
        sic.add("amount");
        sic.add("datasource");
        sic.add("org");
        sic.add("creditorg");
        sic.add("registorg");
        sic.add("textdebtor");
        sic.add("textcreditor");
        sic.add("returnreason");
        sic.add("debtortype");
        sic.add("debtor");
        sic.add("creditor");
        sic.add("creditortype");
        sic.add("lendernature");
        sic.add("loantype");
        sic.add("loaneracctbank");
        sic.add("accountbank");
        sic.add("isrelcash");
        sic.add("needpayamt");
        sic.add("isinit");
        sic.add("issuretyrepay");
        sic.add(String.join(".", "entry_surety", "suretyrepayamt"));
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        CfmBillCommonHelper.setNeedSaveFieldValue(dataEntities);
        for(DynamicObject dataEntity : dataEntities)
        {
            CfmBillCommonHelper.setNeedPayAmt(dataEntity);
        }
    }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        super.beforeCommit(dataEntities);
        // Earliest bizdate first, so interest for an older repayment is pushed before that of a
        // later repayment on the same loan bill.
        List<DynamicObject> repayBills = Arrays.stream(dataEntities).sorted(Comparator.comparing(d -> d.getDate("bizdate"))).collect(Collectors.toList());
        for (DynamicObject repay : repayBills) {
            for (DynamicObject entry : repay.getDynamicObjectCollection("loans")) {
                String dataSource = repay.getString("datasource");
                DynamicObject loanBill = entry.getDynamicObject("e_loanbill");
                boolean ispayinst = entry.getBoolean("e_ispayinst");
                // Rows that do not pay interest start no operation and add no variables.
                if (!ispayinst){
                    continue;
                }
                String loanType = repay.getString("loantype");
                // A new option for each row keeps variables such as slbankamount or isFinleaseInit
                // set for one row from carrying over into the next.
                OperateOption create = OperateOption.create();
                this.dealRepaySecondDev(repay, create);
                create.setVariableValue("repaymentFlag","true");
                create.setVariableValue("ignoreFinLeaseFlag", "true");
                create.setVariableValue("repaymentId", String.valueOf(repay.getPkValue()));
                // The date is sent as text in yyyyMMdd form: a four-digit year, then a two-digit
                // month and day, with no separators.
                create.setVariableValue("bizDate" , DateUtils.formatString(repay.getDate("bizdate"), "yyyyMMdd"));
                DynamicObject bankAcct = repay.getDynamicObject("accountbank");
                // The account variables are set only when the account is filled; otherwise the
                // receiving operation gets no accountbank or loaneracctbank variable.
                if (bankAcct != null){
                    create.setVariableValue("accountbank" , bankAcct.getString("id"));
                }
                DynamicObject loanBankAcct = repay.getDynamicObject("loaneracctbank");
                if (loanBankAcct != null){
                    create.setVariableValue("loaneracctbank" , loanBankAcct.getString("id"));
                }
                // Amounts travel as BigDecimal.toString text, since option variables are strings.
                create.setVariableValue("actinterest" ,entry.getBigDecimal("e_actintamt").toString());
                // Appending an empty string turns the boolean into the text true or false.
                create.setVariableValue("e_combineinst", entry.getBoolean("e_combineinst") + "");

                create.setVariableValue("repayAmt",entry.getBigDecimal("e_repayamount").toString());
                //是否关联现金标志传递到任务中
                create.setVariableValue("isrelcash",repay.getString("isrelcash"));
                //融资租赁期初单据传递期初标志
                if (repay.getBoolean("isinit") && LoanTypeEnum.isFinLease(loanType)){
                    create.setVariableValue("isFinleaseInit",repay.getString("isinit"));
                }
                Map<Long,BigDecimal> slBankEntryMap = getSlBankEntryMap(repay,loanBill.getLong("id"));
                // slbankamount is left out when no bank split applies; otherwise it holds the
                // bank-id-to-interest map serialised as JSON.
                if (slBankEntryMap.size() > 0){
                    create.setVariableValue("slbankamount", JSON.toJSONString(slBankEntryMap));
                }
                // Investment-sourced bills use a fixed operation on the investment loan bill
                // entity; all other bills take both the operation and the entity from the loan
                // type.
                if (DataSourceEnum.INVEST.getValue().equals(dataSource)) {
                    TmcOperateServiceHelper.execOperate("push2investinterest", "cim_invest_loanbill", new Object[]{loanBill.getPkValue()}, create);
                } else {
                    String loanEntryName = RepaymentbillHelper.getLoanEntryName(loanType);
                    //ifm还款单对应ifm提款单
                    if ("ifm_repaymentbill".equals(repay.getDataEntityType().getName())) {
                        loanEntryName = "ifm_loanbill";
                    }
                    TmcOperateServiceHelper.execOperate(RepaymentbillHelper.getLoanPushInterestOp(loanType), loanEntryName, new Object[]{loanBill.getPkValue()}, create);
                }
            }
        }
    }

    /**
     * Calls the IRepayBillSecondDevFields extension point with the repayment bill and drops null
     * results. Only the first remaining result is used; it is cast to a map of field name to value
     * and sent as JSON in SecondDevFieldVal. When no result remains, the variable is not set.
     */
    private void dealRepaySecondDev( DynamicObject repay,OperateOption create) {

        PluginProxy<IRepayBillSecondDevFields> pluginProxy = PluginProxy.create(IRepayBillSecondDevFields.class,
                "kd.sdk.tmc.cfm.extpoint.repay.IRepayBillSecondDevFields.repayBillSecondDevFields");
        List<Object> result = pluginProxy.callReplace(proxy -> proxy.repayBillSecondDevFields(repay)).stream()
                .filter(Objects::nonNull).collect(Collectors.toList());
        logger.info(String.format("处理结果参数：%s",result ));
        if(EmptyUtil.isNoEmpty(result) && EmptyUtil.isNoEmpty(result.get(0)))
        {
            Map<String, Object> fields = (Map<String, Object>) result.get(0);
            create.setVariableValue("SecondDevFieldVal",  JSON.toJSONString(fields));
        }

    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        CfmAttachmentHelper.dealAttachment(dataEntities);
    }

    /**
     * Returns an empty map unless the loan type is a banks loan. Otherwise it keeps the
     * slentryentity rows that point at the given loan bill and name a bank, mapping bank id to
     * s_repayinst; when two rows share a bank, the later value wins. Example: rows (bank 7, 100)
     * and (bank 7, 50) for this loan bill give {7=50}.
     */
    private Map<Long,BigDecimal> getSlBankEntryMap(DynamicObject repay,long loanBillId) {
        Map<Long,BigDecimal> slBankMap = new HashMap<>();
        if (!LoanTypeEnum.isBanksLoan(repay.getString("loantype"))) {
            return slBankMap;
        }
        DynamicObjectCollection slBankEntrys = repay.getDynamicObjectCollection("slentryentity");
        slBankMap = slBankEntrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno")) && o.getDynamicObject("s_loanbillno").getLong("id") == loanBillId && EmptyUtil.isNoEmpty(o.getDynamicObject("s_bank"))).collect(Collectors.toMap(o -> o.getDynamicObject("s_bank").getLong("id"),  o -> o.getBigDecimal("s_repayinst"),  (v1,v2) ->v2));

        return slBankMap;
    }
}

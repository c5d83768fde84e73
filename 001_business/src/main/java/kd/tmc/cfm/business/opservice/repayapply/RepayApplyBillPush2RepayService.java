/*
 * Turns each repayment application into repayment bills. The loan bills in the application's
 * entries are pushed to the target bill type, then filled from the application header and from the
 * matching application entry, and saved through the save operation. The source and target types
 * depend on the application's entity name, with lease and bond variants. Converted amounts come
 * from the loan bill's conversion rate, with a correction on the final repayment. An extension
 * point may pass extra field values in the save option, and on failure the generated repayment
 * bills are deleted.
 */
package kd.tmc.cfm.business.opservice.repayapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.sdk.tmc.cfm.extpoint.repayapply.IRepayApplyBillSecondDevFields;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillDAOHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 还款申请单——下推保存生成还款单
 *
 */
public class RepayApplyBillPush2RepayService  extends AbstractTmcBizOppService {
    private static Log logger = LogFactory.getLog(RepayApplyBillPush2RepayService.class);

    @Override
    public List<String> getSelector() {
        // Same field list as the audit service, so the loan entries and payee fields are loaded
        // before they are copied.
        List<String> selector = super.getSelector();
        selector.add("loans");
        selector.add("e_loanbill");
        selector.add("isratio");
        selector.add("isrelcash");
        selector.add("amount");
        selector.add("instamt");
        selector.add("totalamt");
        selector.add("e_repayamount");
        selector.add("e_ispayinst");
        selector.add("e_preintamt");
        selector.add("e_calintamt");
        selector.add("intdetail");
        selector.add("intdetail_tag");
        selector.add("e_combineinst");
        selector.add("loancontractbill");
        selector.add("prerepaydate");
        selector.add("businessstatus");
        selector.add("payeetype");
        selector.add("payee");
        selector.add("payeetext");
        selector.add("payeeaccttext");
        selector.add("payeebank");
        selector.add("accountbank");
        selector.add("isbuyback");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject repayApplyBill : dataEntities) {
            doPush2RepayBill(repayApplyBill);
        }

    }

    /**
     * 下推生成还款单，并生成数据
     * @param repayApplyBill
     */
    private void doPush2RepayBill(DynamicObject repayApplyBill){
        // The application is marked in-process before pushing and is saved with that status
        // further down, ahead of the repayment bills.
        repayApplyBill.set("businessstatus", ApplyBusinessStatusEnum.HANDING.getValue());
        Date prePayDate = repayApplyBill.getDate("prerepaydate");
        boolean isRatio = repayApplyBill.getBoolean("isratio");
        boolean isRelCash = repayApplyBill.getBoolean("isrelcash");
        BigDecimal repayAmt = repayApplyBill.getBigDecimal("amount");
        BigDecimal repayAndInstAmt = repayApplyBill.getBigDecimal("totalamt");
        @SuppressWarnings("unchecked")
        DynamicObjectCollection loans = repayApplyBill.getDynamicObjectCollection("loans");


        // Keys each application entry by its loan bill id so that pushed repayment entries can
        // find their source entry; Collectors.toMap throws IllegalStateException if two entries
        // point to the same loan bill.
        Map<Long, DynamicObject> loanIdPropMap = loans.stream().collect(Collectors.toMap(o -> o.getDynamicObject("e_loanbill").getLong("id"), Function.identity()));;
        Object[] loanBillIds = loans.stream().map(o -> o.getDynamicObject("e_loanbill").getLong("id")).toArray();
        String sourceBill = "cfm_loanbill";
        String targetBill = "cfm_repaymentbill";
        String entity = repayApplyBill.getDynamicObjectType().getName();
        // The default pushes loan bills to repayment bills; a lease payment application pushes
        // lease receipts to rent pay bills, and a bond application pushes bond loan bills to
        // repayment bills.
        if ("fl_rentpay_apply".equals(entity)) {
            sourceBill = "fl_receiptbill";
            targetBill = "fl_rentpaybill";
        }else if ("cfm_repayapplybill_bond".equals(entity)) {
            sourceBill = "cfm_loanbill_bond";
            targetBill = "cfm_repaymentbill";
        }
        // One push covers all loan bill ids of the application, and every returned bill gets the
        // same header values below.
        DynamicObject[] repayBills = TmcBotpHelper.batchPush(loanBillIds, sourceBill, targetBill);

        // 设置还款单值
        for(DynamicObject repayBill : repayBills) {
            repayBill.set("repayapplyf7", repayApplyBill);
            repayBill.set("bizdate", prePayDate);
            repayBill.set("isratio", isRatio);
            repayBill.set("isrelcash", isRelCash);
            repayBill.set("amount", repayAmt);
            repayBill.set("totalamt", repayAndInstAmt);
            // Lease bills take the interest amount from the header, while all other types take the
            // account bank instead.
            if ("fl_rentpay_apply".equals(entity)) {
                repayBill.set("instamt", repayApplyBill.getBigDecimal("instamt"));
            }else {
                repayBill.set("accountbank", repayApplyBill.getDynamicObject("accountbank"));
            }
            // Only bond applications carry the payee details and the buyback flag to the repayment
            // bill.
            if ("cfm_repayapplybill_bond".equals(entity)) {
                repayBill.set("payeetype", repayApplyBill.getString("payeetype"));
                repayBill.set("payee", repayApplyBill.getDynamicObject("payee"));
                repayBill.set("payeetext", repayApplyBill.getString("payeetext"));
                repayBill.set("payeeaccttext", repayApplyBill.getString("payeeaccttext"));
                repayBill.set("payeebank", repayApplyBill.getDynamicObject("payeebank"));
                repayBill.set("isbuyback", repayApplyBill.getBoolean("isbuyback"));
            }
            @SuppressWarnings("unchecked")
            DynamicObjectCollection repayLoans = repayBill.getDynamicObjectCollection("loans");
            for(DynamicObject repayLoanInfo : repayLoans) {
                // Each pushed entry is matched back to its application entry through the loan bill
                // id, so the amounts and interest flags come from what was entered per loan.
                DynamicObject repayApplyEntry = loanIdPropMap.get(repayLoanInfo.getDynamicObject("e_loanbill").getLong("id"));
                repayLoanInfo.set("e_repayamount", repayApplyEntry.getBigDecimal("e_repayamount"));
                // Fills the converted repayment and interest amounts from the application entry
                // and the loan bill's conversion rate.
                setConvertRepayAmt(repayLoanInfo, repayApplyEntry);
                repayLoanInfo.set("e_ispayinst", repayApplyEntry.getBoolean("e_ispayinst"));
                repayLoanInfo.set("e_combineinst", repayApplyEntry.getBoolean("e_combineinst"));
                repayLoanInfo.set("e_actintamt", repayApplyEntry.getBigDecimal("e_preintamt"));
                repayLoanInfo.set("e_calintamt", repayApplyEntry.getBigDecimal("e_calintamt"));
                repayLoanInfo.set("intdetail", repayApplyEntry.getString("intdetail"));
                repayLoanInfo.set("intdetail_tag", repayApplyEntry.getString("intdetail_tag"));
            }
            // 由于下拉的借款单是多币种，还款金额需要取汇率转化为本币。还款单默认分录行
            // 只能在设置还款单还款金额和利息取汇率转化本币后再设置，水贷银行下拉（设置还款单分录）用的是还款单还款金额
            RepaymentbillHelper.setSlBankRepayDefaultEntrys(repayBill, "e_repayamount", "s_repayamount");
            RepaymentbillHelper.setSlBankRepayDefaultEntrys(repayBill, "e_actintamt", "s_repayinst");
        }
        // Persists the in-process status on the application before the repayment bills are saved;
        // a later save failure propagates as an exception.
        TmcDataServiceHelper.save(new DynamicObject[] {repayApplyBill});
        OperateOption option = OperateOption.create();
        // 第二开发扩展
        dealRepayApplySecondDev(repayApplyBill, option);
        try{
            // The operation's entity name comes from the first pushed bill, since one push yields
            // a single target type; the extension values travel in the option.
            TmcOperateServiceHelper.execOperate("save", repayBills[0].getDataEntityType().getName(), repayBills, option);
        } catch (Exception e) {
            logger.error(e);
            throw new KDBizException(ResManager.loadKDString("该还款单下推失败:%s。", "RepayApplyBillPush2RepayService_1", "tmc-cfm-business", e.getMessage()
                    ));
        }

    }

    /**
     * 设置换算还款金额
     * @param repayLoanInfo
     * @param repayApplyEntry
     */
    private void setConvertRepayAmt(DynamicObject repayLoanInfo, DynamicObject repayApplyEntry){
        BigDecimal repayAmount = repayApplyEntry.getBigDecimal("e_repayamount");
        repayLoanInfo.set("e_convertrepayamt", repayApplyEntry.getBigDecimal("e_repayamount"));
        DynamicObject loanBillF7 = repayApplyEntry.getDynamicObject("e_loanbill");
        // A rate of zero or less falls back to 1, so an entry of 100 with rate 0 converts to 100,
        // and with rate 7 to 700; the converted interest is e_preintamt times the same rate.
        BigDecimal convertRate = loanBillF7.getBigDecimal("convertrate");
        // 表内默认1
        convertRate = convertRate.compareTo(BigDecimal.ZERO) > 0 ? convertRate : BigDecimal.ONE;
        //换算还款金额：编辑利息--换算利息金额和换算还款金额，转换规则：单据还款金，换算还款金额*币种转换汇率，换算利息金额：利息金额*币种转换汇率
        repayLoanInfo.set("e_convertactintamt", repayApplyEntry.getBigDecimal("e_preintamt").multiply(convertRate));
        repayLoanInfo.set("e_convertrepayamt", repayAmount.multiply(convertRate));
        // 如果是本次是末次还款，还款金额需处理以保证末次还款之前的还款累计为借款金额
        if(repayAmount.compareTo(loanBillF7.getBigDecimal("notrepayamount")) == 0) {
            // Reached when the entry repays exactly the loan bill's unpaid amount. The converted
            // amount is then the converted draw amount minus the converted amounts already on this
            // loan's repayment bills: with 1000 drawn and 300 plus 299.99 repaid, this entry
            // becomes 400.01 rather than rate times amount.
            DynamicObjectCollection repayBills = RepaymentBillDAOHelper.getRepaymentBillByLoanBillId(loanBillF7.getLong("id"));
            // Sums the converted amount of each returned repayment entry row, giving zero when
            // there are none.
            BigDecimal yetRepayAmt = repayBills.stream().map(o -> o.getBigDecimal("loans.e_convertrepayamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
            logger.info("最后一次还款，已还金额 yetRepayAmt=" + yetRepayAmt);
            repayLoanInfo.set("e_convertrepayamt", loanBillF7.getBigDecimal("convertdrawamt").subtract(yetRepayAmt));
        }
    }

    /**
     * 第二开发处理
     * @param repayApplyBill
     * @param option
     */
    private void dealRepayApplySecondDev(DynamicObject repayApplyBill, OperateOption option) {
        // Looks up the extension plugins registered under the interface name plus the method
        // suffix.
        PluginProxy<IRepayApplyBillSecondDevFields> pluginProxy = PluginProxy.create(IRepayApplyBillSecondDevFields.class,
                IRepayApplyBillSecondDevFields.class.getName() + ".repayApplyBillSecondDevFields");
        @SuppressWarnings("unchecked")
        List<Object> result = pluginProxy.callReplace(plugin -> plugin.repayApplyBillSecondDevFields(repayApplyBill))
                .stream().filter(Objects::nonNull).collect(Collectors.toList());
        logger.info(String.format("处理结果参数：%s", result));
        // Only the first non-null plugin result is used; it is cast to a field map and serialized
        // to JSON under SecondDevFieldVal on the save option.
        if(EmptyUtil.isNoEmpty(result) && EmptyUtil.isNoEmpty(result.get(0))) {
            @SuppressWarnings("unchecked")
            Map<String, Object> fields = (Map<String, Object>)result.get(0);
            option.setVariableValue("SecondDevFieldVal", JSON.toJSONString(fields));
        }
    }


    @Override
    public void handlerException(DynamicObject[] dataEntities) throws KDException {
        // After the base handling, deletes every cfm_repaymentbill record whose repayapplyf7
        // points to one of the failed applications, removing bills already created for them.
        super.handlerException(dataEntities);
        Object[] applyids = Arrays.stream(dataEntities).map(o -> o.getLong("id")).toArray();
        DeleteServiceHelper.delete("cfm_repaymentbill", new QFilter[]{new QFilter("repayapplyf7", "in", applyids)});
    }
}

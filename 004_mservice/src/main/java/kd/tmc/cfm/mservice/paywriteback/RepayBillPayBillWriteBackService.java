/*
 * Writes the state of payment bills back onto the repayment bill they were pushed from, and runs
 * the checks that gate that write-back. Save, submit and pay all run the same validation chain:
 * the repayment bill's own check, then the base class checks, then a check for interest already
 * paid on a combined loan entry. Save and submit then store the latest payment bill number, a
 * reference to it and the recomputed locked pay amount. Chargeback, delete and renote run the base
 * handling first and then recompute those fields from the payment bills that remain. Before a
 * batch write-back, several repayment bills may share one payment bill only if their grouping keys
 * match; each path ends with DBTxBizUpdate on the repayment bill.
 */
package kd.tmc.cfm.mservice.paywriteback;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.PushPayBillVerifyHelper;
import kd.tmc.cfm.common.helper.RepaymentbillHelper;
import kd.tmc.cfm.common.resource.CfmCommonResourceEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.paywriteback.AbstractPayBillWriteBackService;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackOperateEnum;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;

/*还款信息回写付款单服务类*/
public class RepayBillPayBillWriteBackService extends AbstractPayBillWriteBackService {

    /**
     * Any failed check throws KDBizException, which stops the later checks. Submit and pay also
     * route through here, so a change to this method changes all three operations.
     */
    @Override
    protected void doSaveValidateExecute(PayBillWriteBackParam param, DynamicObject repaymentBill) {

        // 还款单前置校验
        addForwardValid(repaymentBill);
        super.doSaveValidateExecute(param, repaymentBill);
        // 校验借据对应还款单携带的利息信息被占用
        addDefineOpValid(param, repaymentBill);
    }

    /**
     * Submit is validated exactly like save.
     */
    protected void doSubmitValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {

        // 提交操作,执行保存操作校验逻辑
        doSaveValidateExecute(param, sourceBill);
    }

    /**
     * Pay is validated exactly like save.
     */
    @Override
    protected void doPayValidateExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {

        // 付款操作,执行保存操作校验逻辑
        doSaveValidateExecute(param, sourceBill);
    }

    /**
     * Save and submit share the forward write-back.
     */
    protected void doSaveExecute(PayBillWriteBackParam param, DynamicObject repaymentBill) {
        writeBackBizDeal(param, repaymentBill);
    }

    protected void doSubmitExecute(PayBillWriteBackParam param, DynamicObject sourceBill) {
        writeBackBizDeal(param, sourceBill);
    }

    @Override
    protected void doChargebackExecute(PayBillWriteBackParam param, DynamicObject repaymentBill) {

        // The base class handling runs before the payment bill fields on the repayment bill are
        // recomputed.
        super.doChargebackExecute(param, repaymentBill);
        reserveWriteBackBizDeal(param, repaymentBill);
    }

    @Override
    protected void doDeleteExecute(PayBillWriteBackParam param, DynamicObject repaymentBill) {

        super.doDeleteExecute(param, repaymentBill);
        reserveWriteBackBizDeal(param, repaymentBill);
    }

    @Override
    protected void doRenoteExecute(PayBillWriteBackParam param, DynamicObject repaymentBill) {
        super.doRenoteExecute(param, repaymentBill);
        reserveWriteBackBizDeal(param, repaymentBill);
    }

    /**
     * 正向业务处理
     *
     * @param param 付款单回写参数
     * @param repaymentBill 还款信息
     */
    private void writeBackBizDeal(PayBillWriteBackParam param, DynamicObject repaymentBill) {

        // A payment bill already found through the repayment bill wins. The bill carried in the
        // parameter is used only when none is found.
        String payBillNo = null;
        Long payBillId = null;

        // 付款单编号
        DynamicObject latestPayBill = getLatestPayBill(repaymentBill, null);
        if(latestPayBill == null) {
            PayBillWriteBackParam.PayBillInfo payBill = param.getPayBill();
            payBillNo = payBill.getPayBillNo();
            payBillId = payBill.getPayBillId();
        } else {
            payBillNo = latestPayBill.getString("billno");
            payBillId = latestPayBill.getLong("id");
        }
        repaymentBill.set("paybillno", payBillNo);

        // 付款单
        DynamicObject paybill = TmcDataServiceHelper.newDynamicObject("cas_paybill");
        paybill.set("id", payBillId);
        repaymentBill.set("paybill", paybill);

        // 已付金额 - 锁定付款金额
        BigDecimal dbAllPayAmt = getSourceBillLockPayAmount(repaymentBill, null);
        repaymentBill.set("lockpayamt", dbAllPayAmt);

        DBTxBizUpdate(repaymentBill);
    }

    /**
     * 反向业务处理（冲回、删除等）
     *
     * @param param 付款单回写参数
     * @param repaymentBill 还款信息
     */
    private void reserveWriteBackBizDeal(PayBillWriteBackParam param, DynamicObject repaymentBill) {

        // 缓存付款单的id
        Set<Long> payBillIds = getCachePayBillIds(param);

        // 加入当前操作的付款单
        Long payBillId = param.getPayBill().getPayBillId();
        payBillIds.add(payBillId);

        // 已付金额 - 锁定付款金额
        BigDecimal dbAllPayAmt = batchGetSourceBillLockPayAmount(repaymentBill,  payBillIds);
        repaymentBill.set("lockpayamt", dbAllPayAmt);

        // 删除操作，需要把该付款单加入付款单
        if(!PayBillWriteBackOperateEnum.isDelete(param.getOperate())) {
            payBillIds.remove(payBillId);
        }

        // 付款单编号和付款单（取最新一条）
        DynamicObject latestPayBill = getLatestPayBill(repaymentBill, payBillIds);
        // When no payment bill is found, the number becomes an empty string and the reference
        // becomes null, which clears the link on the repayment bill.
        String payBillNo = "";
        DynamicObject paybill = null;
        if(EmptyUtil.isNoEmpty(latestPayBill)) {
            payBillNo = latestPayBill.getString("billno");
            paybill = TmcDataServiceHelper.newDynamicObject("cas_paybill");
            paybill.set("id", latestPayBill.getLong("id"));
        }
        repaymentBill.set("paybillno", payBillNo);
        repaymentBill.set("paybill", paybill);

        DBTxBizUpdate(repaymentBill);
    }

    /**
     * 还款单前置校验
     *
     * @param bill 还款信息
     */
    private void addForwardValid(DynamicObject bill) {

        // The helper returns an error text; any non-empty text aborts the operation with that
        // message.
        String error = PushPayBillVerifyHelper.verifyRepaymentBill(bill,true,false);
        if(EmptyUtil.isNoEmpty(error)) {
            throw new KDBizException(error);
        }
    }

    /**
     * 借据对应还款单携带的利息信息被占用
     *
     * @param param 付款单回写参数
     * @param repaymentBill 还款信息
     */
    private void addDefineOpValid(PayBillWriteBackParam param, DynamicObject repaymentBill) {

        // 循环借据分录
        DynamicObjectCollection loanEntrys = repaymentBill.getDynamicObjectCollection("loans");
        // Only entries with both early interest payment and interest combining set are checked.
        // The interest bill is matched by loan bill and by this repayment bill. An entry is
        // rejected when its interest bill already has payment bill amounts. The reported row is
        // i+1, so the third entry (i=2) is reported as row 3.
        for(int i = 0; i < loanEntrys.size(); i++) {
            DynamicObject loanEntry = loanEntrys.get(i);

            // 有提前付息，且还款时进行利息合并
            if(loanEntry.getBoolean("e_ispayinst")
                    && loanEntry.getBoolean("e_combineinst")) {

                // 利息单（有可能是提前付息生成）
                QFilter instFilter = new QFilter("sourcebillid", "=", loanEntry.getDynamicObject("e_loanbill").getPkValue()).and(
                        new QFilter("repaymentid", "=", repaymentBill.getPkValue()));
                // 查询利息单
                DynamicObject instBill = QueryServiceHelper.queryOne("cfm_interestbill", "id,billno", instFilter.toArray());
                if(EmptyUtil.isEmpty(instBill)) {
                    continue;
                }

                // 利息单（有可能是提前付息生成）关联的付款单金额
                BigDecimal downPayAmt = RepaymentbillHelper.getAllPayBillAmt(instBill, null);
                if(EmptyUtil.isNoEmpty(downPayAmt)) {

                    PayBillWriteBackOperateEnum operateEnum = PayBillWriteBackOperateEnum.getByValue(param.getOperate());
                    // When the operation code is not in the enum, the raw code is shown instead of
                    // a localized name.
                    String operateName = operateEnum != null ? operateEnum.getBridge().loadKDString() : param.getOperate();
                    String billNo = repaymentBill.getString("billno");
                    // %1$s失败: 该上游对应的还款单:[%2$s]的提款信息分录中的第[%3$s]行已经勾选付息,并对应的付息单[%4$s]已经生成付款单,不能再勾选合并利息。
                    String error = String.format(ResManager.loadKDString("%1$s失败: 该上游对应的还款单:[%2$s]的提款信息分录中的第[%3$s]行已经勾选付息,并对应的付息单[%4$s]已经生成付款单,不能再勾选合并利息。",
                            "RepayBillPayBillWriteBackService_01",
                            "tmc-cfm-mservice", new Object[0]),
                            operateName, billNo, i+1, instBill.getString("billno"));
                    throw new KDBizException(error);
                }
            }
        }
    }


    protected DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBillInfo) {

        // Only the listed fields are loaded, and the validation and write-back paths read from
        // this set. A field read elsewhere must also be added to this list.
        return TmcDataServiceHelper.loadSingle(
                payBillInfo.getSourceBillId(),
                "cfm_repaymentbill",
                "id,isrelcash,isinit,eassrcid,billno,billstatus,confirmstatus,amount,needpayamt,currency,loancurrency,"
                        + "bizdate,paybillno,paybill,lockpayamt,loans,loans.e_ispayinst,loans.e_actintamt,"
                        + "loans.e_combineinst,loans.e_loanbill,"
                        + "issuretyrepay,entry_surety,entry_surety.suretyrepayamt");
    }

    protected Long getSourceBillCurrencyId(DynamicObject sourceBill) {

        // The loan currency is preferred. The bill currency is the fallback, and when both are
        // empty the bill is rejected.
        DynamicObject loanCurrency = sourceBill.getDynamicObject("loancurrency");
        if(EmptyUtil.isEmpty(loanCurrency)) {
            DynamicObject currency = sourceBill.getDynamicObject("currency");
            if(EmptyUtil.isEmpty(currency)) {
                throw new KDBizException(ResManager.loadKDString(
                        "该上游对应的还款单据的币种不能为空。",
                        "RepayBillPayBillWriteBackService_02",
                        "tmc-cfm-mservice", new Object[0]));
            }
            return currency.getLong("id");
        } else {
            return loanCurrency.getLong("id");
        }
    }

    protected BigDecimal getSourceBillPayAmount(DynamicObject sourceBill) {

        return CfmBillCommonHelper.getNeedPayAmt(sourceBill);
    }

    @Override
    protected boolean beforePayBillWriteBack(List<PayBillWriteBackParam> writeBackParams) {
        // The method always returns true, so problems surface only as exceptions thrown by the
        // check.
        super.beforePayBillWriteBack(writeBackParams);
        checkMergePayBillValid(writeBackParams);
        return true;
    }

    private void checkMergePayBillValid(List<PayBillWriteBackParam> writeBackParams) {
        // The whole batch is checked or skipped based on the operation of the first parameter
        // alone.
        if (!PayBillWriteBackOperateEnum.isValidate(writeBackParams.get(0).getOperate())) {
            return;
        }

        // The size counts parameters, not distinct bills. Two parameters for the same bill pass
        // this test, but the query then returns one row, giving one group and no error.
        List<Long> billIds = writeBackParams.stream().map(p -> p.getPayBill().getSourceBillId()).collect(Collectors.toList());
        if (billIds.size() > 1) {
            DynamicObjectCollection repayBills = QueryServiceHelper.query("cfm_repaymentbill",
                    "billno,textcreditor,org.id,accountbank.id,currency.id,datasource",
                    new QFilter("id", "in", billIds).toArray());
            // Bills are grouped by getKey; more than one group means the bills cannot share one
            // payment bill.
            Map<String, List<DynamicObject>> map = repayBills.stream().collect(Collectors.groupingBy(this::getKey));
            if (map.size() > 1) {
                String billnos = repayBills.stream().map(d -> d.getString("billno")).collect(Collectors.joining(", "));
                // Only the first queried bill decides which message is used, even when the batch
                // mixes bond and non-bond bills.
                boolean isBond = DataSourceEnum.isBond(repayBills.get(0).getString("datasource"));
                if (isBond) { // 债券融资类型的还款单，组织、申请银行、币种必须相同
                    throw new KDBizException(CfmCommonResourceEnum.Push2PayValidator_12.loadKDString(new Object[]{billnos}));
                } else { // 组织、债权人、申请银行、币种，必须相同才在一张付款单中校验
                    throw new KDBizException(CfmCommonResourceEnum.Push2PayValidator_11.loadKDString(new Object[]{billnos}));
                }
            }
        }
    }

    /**
     * For a bond bill, org 100, bank 200 and currency 300 give "100_200_300". A non-bond bill adds
     * the creditor text, giving "100_ABC_200_300". The two formats never match, so bond and
     * non-bond bills always land in different groups.
     */
    private String getKey(DynamicObject repayBill) {
        boolean isBond = DataSourceEnum.isBond(repayBill.getString("datasource"));
        if (isBond) {
            return String.format("%d_%d_%d",
                    repayBill.getLong("org.id"), // 组织
                    repayBill.getLong("accountbank.id"), // 申请银行
                    repayBill.getLong("currency.id")); // 币种
        } else {
            return String.format("%d_%s_%d_%d",
                    repayBill.getLong("org.id"), // 组织
                    repayBill.getString("textcreditor"), // 债权人
                    repayBill.getLong("accountbank.id"), // 申请银行
                    repayBill.getLong("currency.id")); // 币种
        }
    }
}

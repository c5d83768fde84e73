/*
 * Drives a popup that writes off interest bills against pre-accrued interest bills. On new data it
 * loads the interest bills whose ids arrive in the show parameters. It then finds pre-accrued
 * bills in one of two ways: all bills open for write-off in "writeoff" mode, or only those in
 * existing write-off relations otherwise. It fills the "entrys" grid and the header amounts, and
 * caches the pre-accrued ids as JSON in the page cache. Later operations read that cache, and on
 * "ok" the ids and the capped amount go back to the parent form.
 */
package kd.tmc.cfm.formplugin.interestbill;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tmc.cfm.common.constant.CfmBizConstant;
import kd.tmc.cfm.common.helper.IntBillWriteOffHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * <p>
 * 批量冲销预提单界面插件
 *
 */
public class IntBillBatchWriteOffPlugin extends AbstractBasePlugIn {
    /**
     * 日志
     */
    private static Log logger = LogFactory.getLog(IntBillBatchWriteOffPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        // 加载预提单
        loadPreIntBill();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        // The remaining suspended amount is the available pre-accrued amount minus this write-off,
        // floored at zero: 100 − 30 gives 70, while 100 − 120 gives 0 rather than −20.
        if ("actualinstamt".equals(property)) {
            BigDecimal actPreIntAmt = (BigDecimal) this.getModel().getValue("actpreinstamt");
            BigDecimal intBillActAmt = (BigDecimal) this.getModel().getValue("actualinstamt");
            BigDecimal afterChargeInstAmt = actPreIntAmt.subtract(intBillActAmt);
            this.getModel().setValue("afterchargeinstamt",
                    afterChargeInstAmt.compareTo(BigDecimal.ZERO) > 0 ? afterChargeInstAmt : BigDecimal.ZERO);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The cache key is written only when loadPreIntBill found at least one pre-accrued bill,
        // so its absence means there is nothing to write off. Every operation is cancelled in that
        // case, not only "ok".
        if (!this.getPageCache().getAll().containsKey(CfmBizConstant.PREINTBILLIDS)) {
            this.getView().showTipNotification(ResManager.loadKDString("没有可冲销的预提单记录。", "IntBillBatchWriteOffPlugin_0", "tmc-cfm-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // 本单冲销金额为零，不能提交
        BigDecimal intBillActAmt = (BigDecimal) this.getModel().getValue("actualinstamt");
        // A write-off amount that EmptyUtil treats as empty also cancels the operation, which the
        // message reports as zero.
        if (EmptyUtil.isEmpty(intBillActAmt)) {
            this.getView().showTipNotification(ResManager.loadKDString("本单冲销金额为零，不能提交。", "IntBillBatchWriteOffPlugin_1", "tmc-cfm-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if ("ok".equals(args.getOperateKey())) {
            Map<String, Object> returnData = new HashMap<>();
            List intBillIds = (List) this.getView().getFormShowParameter().getCustomParams().get(CfmBizConstant.INTBILLIDS);
            returnData.put(CfmBizConstant.INTBILLIDS, intBillIds);            // 利息单单据ID
            // The value passed back is the JSON string from the page cache, not a list.
            returnData.put(CfmBizConstant.PREINTBILLIDS, this.getPageCache().get(CfmBizConstant.PREINTBILLIDS)); // 预提单ID串
            BigDecimal intBillActAmt = (BigDecimal) this.getModel().getValue("actualinstamt");
            BigDecimal actPreIntAmt = (BigDecimal) this.getModel().getValue("actpreinstamt");
            // The amount returned is the smaller of the two fields: an entered 120 against 100
            // available returns 100.
            BigDecimal writeOffAmt = intBillActAmt.compareTo(actPreIntAmt) > 0 ? actPreIntAmt : intBillActAmt;
            returnData.put("writeoffamt", writeOffAmt); // 冲销/正冲金额
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

    /**
     * 加载预提单
     */
    private void loadPreIntBill() {
        String biz_writeOff = (String) this.getView().getFormShowParameter().getCustomParams().get(CfmBizConstant.BIZ_WRITEOFF);
        List ids = (List) this.getView().getFormShowParameter().getCustomParams().get(CfmBizConstant.INTBILLIDS);
        QFilter filter = new QFilter("id", "in", ids);
        // 加载选择的利息单
        DynamicObject[] interestBills = TmcDataServiceHelper.load("cfm_interestbill",
                "id,loanbillno,thischargeinstamt,bechargeinstamt,actualinstamt,convertintamt,afterchargeinstamt,currency,loancurrency,batchnoid"
                , filter.toArray());
        // 存在的核销关系
        Map<Long, List<DynamicObject>> groupByPreInt = null;
        DynamicObject[] preIntBills;
        // The mode string comes from the caller; any value other than "writeoff" takes the
        // relation-based path.
        if ("writeoff".equals(biz_writeOff)) { // 以冲销角度核销
            // 根据表体计提单查出所有可核销预提单
            preIntBills = IntBillWriteOffHelper.getPreIntBills(interestBills, null);
        } else { // 以解冻角度核销
            // 根据计提单查出已存在的冲销关系
            DynamicObjectCollection relations = IntBillWriteOffHelper.getWriteOffRelations(interestBills);
            // 冲销金额为当前冲销关系金额
            groupByPreInt = relations.stream().collect(Collectors.groupingBy(v -> v.getLong("preinstbillid")));
            // 找出关系里预提单ids
            Set<Long> keys = groupByPreInt.keySet();
            Long[] preIntIds = keys.toArray(new Long[keys.size()]);
            preIntBills = IntBillWriteOffHelper.getWriteOffPreIntBills(preIntIds);
        }
        if (preIntBills.length > 0) {
            List<Map<String, Object>> billList = new ArrayList<>(preIntBills.length);
            // 表体数据填充
            for (DynamicObject preIntBill : preIntBills) {
                Map<String, Object> bill = new HashMap<>(preIntBills.length);
                long id = preIntBill.getLong("id");
                bill.put("id", id);
                bill.put("billno", preIntBill.get("billno")); // 预提单号
                bill.put("org", preIntBill.get("org")); // 核算组织
                bill.put("currency", preIntBill.get("currency")); // 单据币种
                bill.put("recordstatus", preIntBill.get("recordstatus")); // 记录状态
                bill.put("textcreditor", preIntBill.get("textcreditor")); // 计提债权人
                bill.put("prestartdate", preIntBill.get("prestartdate")); // 预提开始日期
                bill.put("prestenddate", preIntBill.get("prestenddate")); // 预提结束日期
                bill.put("nowriteoffamt", preIntBill.get("nowriteoffamt")); // 未冲销金额
                // 冲销金额=当前关系金额
                if (groupByPreInt != null) {
                    // In relation mode the grid's unwritten-off column is overwritten with the
                    // amount of the first relation found for this bill.
                    BigDecimal writeOffAmt = groupByPreInt.get(id).get(0).getBigDecimal("amount");
                    bill.put("nowriteoffamt", writeOffAmt);
                }
                billList.add(bill);
            }
            // Rows are filled only when some pre-accrued bill was found; otherwise the grid stays
            // empty.
            TmcViewInputHelper.batchFillEntity("entrys", (AbstractFormDataModel) this.getModel(), billList);
        }
        // 表头字段
        DynamicObject interestBill = interestBills[0];
        // Header values come from the first loaded interest bill only, so the currency assumes all
        // selected bills share one loan currency.
        this.getModel().setValue("inst_currency", interestBill.getDynamicObject("loancurrency")); // 借款币种（币别）
        // In "unwriteoff" mode the write-off amount is the sum of each bill's current charge,
        // while the available and suspended amounts come from the first bill. The amount field is
        // locked because it reflects existing relations.
        if ("unwriteoff".equals(biz_writeOff)) { // 以解冻角度核销
            BigDecimal intBillActAmt = Arrays.stream(interestBills).map(v -> v.getBigDecimal("thischargeinstamt"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            this.getModel().setValue("actualinstamt", intBillActAmt);  // 本单冲销利息金额
            BigDecimal noWriteOffAmt = interestBill.getBigDecimal("bechargeinstamt");
            this.getModel().setValue("actpreinstamt", noWriteOffAmt); // 可冲销预提金额
            BigDecimal afterChargeInstAmt = interestBill.getBigDecimal("afterchargeinstamt");
            this.getModel().setValue("afterchargeinstamt", afterChargeInstAmt); // 冲销后挂起金额
            this.getView().setEnable(false, "actualinstamt");
        } else { // 以冲销角度核销，自动计算
            // 取预提单的“未发生冲销的金额”合计，自动填充到可冲销预提金额上
            BigDecimal noWriteOffAmt = IntBillWriteOffHelper.getTotalPreIntBillAmt(preIntBills);
            this.getModel().setValue("actpreinstamt", noWriteOffAmt);
            // 取计提单的“正冲成已发生冲销的金额”合计，自动填充到本单冲销金额上，取以上两者较小值
            BigDecimal intBillActAmt = Arrays.stream(interestBills).map(v -> v.getBigDecimal("convertintamt"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // The write-off amount is the smaller of the converted-interest sum and the available
            // total: 80 against 100 gives 80.
            intBillActAmt = noWriteOffAmt.compareTo(intBillActAmt) > 0 ? intBillActAmt : noWriteOffAmt;
            // 如果借款合同已还清，则默认带出本单冲销金额=可冲销预提金额
            DynamicObject loanBill = IntBillWriteOffHelper.getLoanBill(interestBills);
            // When the loan's outstanding amount is empty (repaid), the full available amount is
            // written off instead, e.g. 100 rather than 80.
            if (EmptyUtil.isEmpty(loanBill.getBigDecimal("notrepayamount"))) {
                intBillActAmt = noWriteOffAmt;
            }
            this.getModel().setValue("actualinstamt", intBillActAmt);
            // No zero floor is needed here, because the write-off amount above never exceeds the
            // available total.
            BigDecimal afterChargeInstAmt = noWriteOffAmt.subtract(intBillActAmt); //可冲销预提金额 - 本单冲销利息金额
            this.getModel().setValue("afterchargeinstamt", afterChargeInstAmt); // 冲销后挂起金额
        }
        // 记录预提单ID
        if (preIntBills.length > 0) {
            // Ids are stored as a JSON set. beforeDoOperation checks for this key and
            // afterDoOperation returns the string.
            Set preIntBillIds = Arrays.stream(preIntBills).map(v -> v.getLong("id")).collect(Collectors.toSet());
            this.getPageCache().put(CfmBizConstant.PREINTBILLIDS, JSON.toJSONString(preIntBillIds));
        }
    }
}

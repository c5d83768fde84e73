/*
 * Turns an extension application into a contract extension bill. The application's loan contract
 * is pushed to cfm_contractextendbill, and the header takes the application's dates plus either
 * floating-rate terms or a fixed renewal rate. One loan-bill row is added per application loan
 * entry, in the same order. The application is saved as in handling, plug-in fields are attached
 * to the save option, and the extension bill is saved. For settlement-centre or inner-org
 * applications it is also submitted and audited and the application marked handled. On failure,
 * handlerException deletes the extension bills linked to the batch.
 */
package kd.tmc.cfm.business.opservice.extapplybill;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.sdk.tmc.cfm.extpoint.extapply.IExtApplyBillSecondDevFields;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.InterestTypeEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 展期申请单下推展期单
 *
 */
public class ExtApplyBillPush2ExtendService extends AbstractTmcBizOppService {
    /**
     * 下推要用到的字段
     */
    private static String[] LOANBILL_PROPS = {
            "id", "billno", "currency",
            "drawamount", "amount", "bizdate",
            "loanrate", "expiredate", "repayamount", "renewalexpiredate", "notrepayamount"
    };

    private static Log logger = LogFactory.getLog(ExtApplyBillPush2ExtendService.class);

    /**
     * Adds the header fields that are copied to the extension bill and the loans entry fields read
     * for each loan.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loans");
        sic.add("e_loanbill");
        sic.add("amount");
        sic.add("e_repayamount");
        sic.add("loancontractbill");
        sic.add("businessstatus");
        sic.add("bizdate");
        sic.add("renewalexpiredate");
        sic.add("isadjustinterestrate");
        sic.add("referencerate");
        sic.add("ratesign");
        sic.add("ratefloatpoint");
        sic.add("rateadjuststyle");
        sic.add("rateadjustcycletype");
        sic.add("rateadjustcycle");
        sic.add("renewalinterestrate");
        sic.add("protocolno");
        sic.add("currency");
        sic.add("e_lrenewalexpiredate");
        sic.add("e_isrenewal");
        sic.add("e_exrateadjustdate");
        return sic;
    }


    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject extApplyBill : dataEntities) {
            doPush2ExtendBill(extApplyBill);
        }
    }

    private void doPush2ExtendBill(DynamicObject extApplyBill) {
        extApplyBill.set("businessstatus", ApplyBusinessStatusEnum.HANDING.getValue());

        DynamicObject contractF7 = extApplyBill.getDynamicObject("loancontractbill");

        // Pushes by primary key and form name, so only the contract's id is taken from the
        // application's reference.
        DynamicObject[] extBills = TmcBotpHelper.batchPush(new Object[]{contractF7.getPkValue()},
                "cfm_loancontractbill", "cfm_contractextendbill");
        // Only the first pushed bill is filled, but the whole array is what gets saved, submitted
        // and audited.
        DynamicObject extBill = extBills[0];

        extBill.set("extendapplyf7", extApplyBill);
        extBill.set("bizdate", extApplyBill.getDate("bizdate"));
        extBill.set("protocolno", extApplyBill.getString("protocolno"));

        extBill.set("renewalexpiredate", extApplyBill.getDate("renewalexpiredate"));
        extBill.set("isadjustinterestrate", extApplyBill.getBoolean("isadjustinterestrate"));


        // 浮动利率
        String interestType = contractF7.getString("interesttype");
        // The branch follows the contract's interesttype. A floating contract takes reference
        // rate, sign, float points and adjustment style and cycle from the application; any other
        // type takes only the renewal interest rate. The fields of the unused branch keep whatever
        // the push produced.
        if (InterestTypeEnum.FLOAT.getValue().equals(interestType)) {
            extBill.set("referencerate", extApplyBill.getDynamicObject("referencerate"));
            extBill.set("ratesign", extApplyBill.getString("ratesign"));
            extBill.set("ratefloatpoint", extApplyBill.getBigDecimal("ratefloatpoint"));
            extBill.set("rateadjuststyle", extApplyBill.getString("rateadjuststyle"));
            extBill.set("rateadjustcycletype", extApplyBill.getString("rateadjustcycletype"));
            extBill.set("rateadjustcycle", extApplyBill.getInt("rateadjustcycle"));

        } else {
            extBill.set("renewalinterestrate", extApplyBill.getBigDecimal("renewalinterestrate"));
        }


        // 展期申请单贷款分录
        DynamicObjectCollection applyLoans = extApplyBill.getDynamicObjectCollection("loans");
        List<Long> loanIds = new ArrayList<>(10);
        // Every loan entry must reference a loan bill. The first entry without one aborts the push
        // with a business exception before any query runs, while the status change above is still
        // unsaved.
        for (DynamicObject loan : applyLoans) {
            DynamicObject loanObj = loan.getDynamicObject("e_loanbill");
            if (EmptyUtil.isEmpty(loanObj)) {
                throw new KDBizException(CfmBusinessResourceEnum.ExtendApplyBillPush2ExtendService_1.loadKDString());
            }
            loanIds.add(loanObj.getLong("id"));
        }
        // 分录要按照选中的顺序存入展期单贷款分录，因此查询所有提款单后根据ID做一个Map按申请单分录顺序取值
        DynamicObjectCollection extEntrys = extBill.getDynamicObjectCollection("loanbilllist");
        int seq = 1;
        String[] selectProperties = LOANBILL_PROPS;
        // One query fetches all referenced loan bills with LOANBILL_PROPS; currency comes back as
        // an id, which is why drawcurrency is set with getLong.
        DynamicObjectCollection loadBills = QueryServiceHelper.query("cfm_loanbill",
                String.join(",", selectProperties), new QFilter[]{new QFilter("id", "in", loanIds)});
        Map<Long, DynamicObject> loadIdObjMap = loadBills.stream().collect(Collectors.toMap(o -> o.getLong("id"), o -> o));
        for (DynamicObject applyExtEntry : applyLoans) {
            DynamicObject loanBill = loadIdObjMap.get(applyExtEntry.getDynamicObject("e_loanbill").getLong("id"));

            DynamicObject extEntry = extEntrys.addNew();
            // seq starts at 1 and follows the application entry order, e.g. the third selected
            // loan becomes row 3.
            extEntry.set("seq", seq++);
            extEntry.set("drawbillid", loanBill.getLong("id"));
            extEntry.set("drawbillno", loanBill.getString("billno"));

            extEntry.set("drawcurrency", loanBill.getLong("currency"));
            extEntry.set("ldrawamount", loanBill.getBigDecimal("drawamount"));

            extEntry.set("loandate", loanBill.getDate("bizdate"));
            extEntry.set("loanrate", loanBill.getBigDecimal("loanrate"));
            extEntry.set("expiredate", loanBill.getDate("expiredate"));

            extEntry.set("repayamount", loanBill.getBigDecimal("repayamount"));
            extEntry.set("lnotrepayamount", loanBill.getBigDecimal("notrepayamount"));

            // The proposed extension amount defaults to the loan's whole unrepaid balance.
            extEntry.set("extendamount", loanBill.getBigDecimal("notrepayamount"));
            // The expiry before this extension is the loan's latest renewal expiry if it has been
            // extended before, and otherwise its original expiry date. For example, a loan already
            // renewed to a later date records that later date.
            Object expiredateBeforeRenewal = loanBill.get("renewalexpiredate") == null ? loanBill.get("expiredate") : loanBill.get("renewalexpiredate");
            extEntry.set("e_prevrenewalexpiredate", expiredateBeforeRenewal);

            extEntry.set("lrenewalexpiredate", applyExtEntry.getDate("e_lrenewalexpiredate"));
            extEntry.set("isrenewal", applyExtEntry.getBoolean("e_isrenewal"));
            //汇率调整日期
            extEntry.set("exrateadjustdate", applyExtEntry.getDate("e_exrateadjustdate"));
        }

        // The in-handling status is saved before the extension bill operations, and this save sits
        // outside the try block, so its failures are not rewrapped.
        TmcDataServiceHelper.save(new DynamicObject[]{extApplyBill});
        try {
            OperateOption option = OperateOption.create();
            // Plug-in fields are put on the same option that the following save receives; the
            // submit and audit below use fresh options without them.
            dealExtApplySecondDev(extApplyBill, option);

            TmcOperateServiceHelper.execOperate("save", "cfm_contractextendbill", extBills, option, true);
            //结算中心或内部机构的展期申请自动提交并审核
            if (CfmBillCommonHelper.isSettleCenter(extApplyBill)|| CfmBillCommonHelper.isInnerOrg(extApplyBill)) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("WF", "TRUE");
                // Submit runs with WF set to TRUE and audit with a default option; both must
                // succeed before the application is marked handled.
                TmcOperateServiceHelper.execOperate("submit", "cfm_contractextendbill", extBills, operateOption);
                TmcOperateServiceHelper.execOperate("audit", "cfm_contractextendbill", extBills, OperateOption.create());
                // For other organisations the application stays in handling after the push.
                extApplyBill.set("businessstatus", ApplyBusinessStatusEnum.HANDED.getValue());
            }
        } catch (Exception e) {
            logger.error(e);
            // Any exception from the plug-in call, save, submit or audit is logged and rethrown
            // with its message in the text.
            throw new KDBizException(ResManager.loadKDString("下推失败:%s",
                    "ExtendApplyBillPush2ExtendService_0", "tmc-cfm-business", e.getMessage()));
        }

    }

    /**
     * 用户二开扩展点动态适配
     *
     * @param extApplyBill
     * @param option
     */
    private void dealExtApplySecondDev(DynamicObject extApplyBill, OperateOption option) {
        PluginProxy<IExtApplyBillSecondDevFields> pluginProxy = PluginProxy.create(IExtApplyBillSecondDevFields.class,
                "kd.sdk.tmc.cfm.extpoint.extapply.IExtApplyBillSecondDevFields.extApplyBillSecondDevFields");
        // callReplace collects each implementation's result. Nulls are dropped, and only the first
        // remaining result is used, which is treated as a Map of field names to values.
        List<Object> result = pluginProxy.callReplace((func) -> {
            return func.extApplyBillSecondDevFields(extApplyBill);
        }).stream().filter(Objects::nonNull).collect(Collectors.toList());
        logger.info(String.format("处理结果参数：%s",result));
        // Returns without touching the option when no implementation produced a non-null result or
        // the first result is empty.
        if (!EmptyUtil.isNoEmpty(result) || EmptyUtil.isEmpty(result.get(0))) {
            return;
        }
        Map<String, Object> fields = (Map<String, Object>) result.get(0);

        // The fields reach the save operation as one JSON string under SecondDevFieldVal.
        option.setVariableValue("SecondDevFieldVal", JSON.toJSONString(fields));
    }


    @Override
    public void handlerException(DynamicObject[] dataEntities) throws KDException {
        super.handlerException(dataEntities);
        // Deletes every extension bill whose extendapplyf7 points at any application in the batch,
        // directly rather than through the delete operation the unaudit service runs.
        Object[] applyids = Arrays.stream(dataEntities).map(o -> o.getLong("id")).toArray();
        DeleteServiceHelper.delete("cfm_contractextendbill", new QFilter[]{
                new QFilter("extendapplyf7", "in", applyids)
        });
    }
}

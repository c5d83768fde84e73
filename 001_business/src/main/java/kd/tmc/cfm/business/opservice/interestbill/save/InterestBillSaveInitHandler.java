/*
 * Completes opening-balance interest bills when the byInit variable is "true". doProcess marks
 * each bill confirmed and audited by the current user, gives it a bill number, and fills dates,
 * amounts and the bank account from the operation variables. It then runs the calinterest
 * operation and, for syndicated loans, fills the syndicate bank entries from actualinstamt.
 * doBeforeCommit later links IFM-sourced bills to their loan bill and writes back the confirmation
 * info.
 */
package kd.tmc.cfm.business.opservice.interestbill.save;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.helper.BusinessHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.opservice.common.chain.AbstractBusinessBatchHandler;
import kd.tmc.fbp.business.opservice.common.chain.BusinessHandleParam;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.InterestbillctgEnum;
import kd.tmc.fbp.common.helper.CodeRuleHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 期初生成付息单
 */
public class InterestBillSaveInitHandler extends AbstractBusinessBatchHandler {

    /**
     * 初始付息单生成应付息单，原币，本币
     */
    @Override
    public void doProcess(DynamicObject[] bizBills, BusinessHandleParam param) {
        doByInitOnProcess(bizBills, (InterestBillSaveParam) param.getInParam());
    }

    private void doByInitOnProcess(DynamicObject[] dataEntities, InterestBillSaveParam param) {
        Map<String, String> operationVariable = param.getOperationVariable();
        for (DynamicObject interest : dataEntities) {
            String dataSource = interest.getString("datasource");
            if (DataSourceEnum.IFM.getValue().equals(dataSource)) {
                // Bills sourced from IFM are also marked as accepted by the settlement center.
                interest.set("settlestatus", SettleCenterStatusEnum.ACCEPT.getValue());
            }
            // The resource is used here only for the error message raised when numbering fails.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
            interest.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());
            interest.set("confirmer", RequestContext.get().getUserId());
            interest.set("confirmtime", DateUtils.getCurrentTime());
            interest.set("billstatus", BillStatusEnum.AUDIT.getValue());
            interest.set("auditor", RequestContext.get().getUserId());
            interest.set("auditdate", DateUtils.getCurrentTime());

            // The coding rule comes from the entity name picked by getInstEntityName, and org must
            // be set. An empty number throws and aborts the whole batch.
            String codeNumber = CodeRuleHelper.generateNumber(getInstEntityName(interest), interest, interest.getDynamicObject("org").getPkValue().toString(), "");
            if (StringUtils.isEmpty(codeNumber)) {
                throw new KDBizException(bizResource.getInbEndinitNoibill());
            }
            interest.set("billno", codeNumber);
            // bizdate is one day after endinstdate, so the bill is dated right after the interest
            // period closes.
            interest.set("bizdate", DateUtils.getNextDay(getDatePro(operationVariable, "endinstdate"), 1));
            interest.set("endinstdate", getDatePro(operationVariable, "endinstdate"));
            interest.set("actualinstamt", getBigDecimalPro(operationVariable, "payinterestamount"));
            interest.set("convertrate", BigDecimal.ONE);
            interest.set("convertintamt", getBigDecimalPro(operationVariable, "payinterestamount"));
            // loadacctbank is required, because Long.valueOf throws NumberFormatException for a
            // null or non-numeric string.
            DynamicObject accountbank = BusinessDataServiceHelper.loadSingle(Long.valueOf(operationVariable.get("loadacctbank")), "bd_accountbanks", "id");
            interest.set("instbankacct", accountbank);
            interest.set("isinit", "1");
            // 未指定付息类别时默认为付利息
            String instbillctg = operationVariable.get("instbillctg");
            interest.set("instbillctg", EmptyUtil.isEmpty(instbillctg) ? InterestbillctgEnum.PAYINTERST.getValue() : instbillctg);

            // The nested calinterest operation gets byInit and renewalinterestrate as its own
            // variables. It runs on this one bill before the syndicate split below reads
            // actualinstamt.
            OperateOption create = OperateOption.create();
            create.setVariableValue("byInit", "true");
            create.setVariableValue("renewalinterestrate", operationVariable.get("renewalinterestrate"));
            TmcOperateServiceHelper.execOperate("calinterest", interest.getDataEntityType().getName(), new DynamicObject[]{interest}, create);
            // 非银团贷款无需处理银团分录
            if (!LoanTypeEnum.isBanksLoan(interest.getString("loantype"))) {
                continue;
            }
            DynamicObjectCollection slBankEntrys = interest.getDynamicObjectCollection("slentryentity");
            // Only syndicate entries linked to a loan bill number take part in the split.
            List<DynamicObject> slBankEntryList = slBankEntrys.stream().filter(o -> EmptyUtil.isNoEmpty(o.getDynamicObject("s_loanbillno"))).collect(Collectors.toList());
            // The bill's actualinstamt and currency are passed to fill s_repayinst on those
            // entries.
            BatchIntBillHelper.setSlBankEntryAmount(slBankEntryList, interest.getBigDecimal("actualinstamt"), "s_repayinst", interest.getDynamicObject("currency"), true);
        }
    }

    /**
     * A missing key throws NullPointerException and a malformed number throws
     * NumberFormatException, so every amount variable read here is required.
     */
    private BigDecimal getBigDecimalPro(Map<String, String> operationVariable, String pro) {
        return new BigDecimal(operationVariable.get(pro));
    }

    /**
     * A missing or empty value gives null instead of a parse error, so callers must be able to
     * handle a null date.
     */
    private Date getDatePro(Map<String, String> operationVariable, String pro) {
        if (EmptyUtil.isEmpty(operationVariable.get(pro))) {
            return null;
        }
        return DateUtils.stringToDate(operationVariable.get(pro), "yyyyMMdd");
    }

    /**
     * The name only selects the coding rule for the bill number; it does not change the entity
     * being saved.
     */
    private String getInstEntityName(DynamicObject instBill) {
        String dataSource = instBill.getString("datasource");
        if (DataSourceEnum.IFM.getValue().equals(dataSource)) {
            return "ifm_interestbill";
        }
        return "cfm_interestbill";
    }

    @Override
    public void doBeforeCommit(DynamicObject[] bizBills, BusinessHandleParam param) {
        for (DynamicObject interest : bizBills) {
            long instId = interest.getLong("id");
            if (DataSourceEnum.IFM.getValue().equals(interest.getString("datasource"))) {
                // The link always runs from cfm_loanbill to cfm_interestbill, even when the number
                // came from the ifm_interestbill rule.
                TmcBotpHelper.saveRelation("cfm_loanbill", Long.valueOf(interest.getLong("sourcebillid")), "cfm_interestbill", Long.valueOf(instId));
            }
            // 回写实际确认数据
            BusinessHelper.fillConfirmInfo(interest);
        }
    }

    @Override
    public boolean doFilter(DynamicObject[] dynamicObjects, BusinessHandleParam param) {
        return ((InterestBillSaveParam) param.getInParam()).isByInit();
    }

}

/*
 * Checks extension bills at confirmation. For each bill with a contract filled in, any extension
 * application for that contract still in saved or submitted status gives one error, and the
 * remaining checks for that bill are skipped. Otherwise the loan bills ticked for renewal in the
 * entry list are queried. Each one that is not yet confirmed gets an error, and so does each one
 * whose draw type is close-out. getSelector extends the base field list with the header and entry
 * fields these checks read.
 */
package kd.tmc.cfm.business.validate.extendbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DrawTypeEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * @Descripotion 校验展期确认单:1.存在进行中的展期申请单;2.借款单中存在未确认借款单;3.借款单中存在已关闭借款单
 */
public class ExtendBillConfirmValidator extends AbstractTmcBizOppValidator {

    /**
     * Columns read from each loan bill; they are joined with commas into the select string of the
     * query in validate.
     */
    private static String[] queryProps = {"billstatus", "drawtype", "billno","confirmstatus"};

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loanbilllist");
        sic.add("loanbilllist.drawbillid");
        sic.add("loanbilllist.isrenewal");
        sic.add("lendernature");
        sic.add("datasource");
        sic.add("confirmstatus");
        sic.add("productfactory");
        sic.add("renewalexpiredate");
        sic.add("enddate");
        sic.add("prevrenewalexpiredate");
        sic.add("startdate");
        sic.add("referencerate");
        sic.add("rateadjustcycletype");
        sic.add("loantype");
        sic.add("loancontractbill");

        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject extendBill = dataEntity.getDataEntity();
            // Error texts come from a resource picked by each bill's datasource value, so the same
            // failure can be worded differently per data source.
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(extendBill.getString("datasource"));
            // 1.填写框架合同,校验是否存在进行中的展期申请
            DynamicObject contractF7 = extendBill.getDynamicObject("loancontractbill");
            if (EmptyUtil.isNoEmpty(contractF7)) {
                // Only saved or submitted applications count as in progress; applications in any
                // other status do not block confirmation.
                QFilter applyFiter = new QFilter("loancontractbill", "=", contractF7.getPkValue())
                        .and("billstatus", "in", Arrays.asList(BillStatusEnum.SAVE.getValue(), BillStatusEnum.SUBMIT.getValue()));
                if (TmcDataServiceHelper.exists("cfm_extendapplybill", applyFiter.toArray())) {
                    addErrorMessage(dataEntity, bizResource.getIngExtApplyBill());
                    // Skipping here reports the in-progress application alone, without also
                    // checking the bill's loan bills.
                    continue;
                }
            }
            // 2. 借款单已关闭/未确认 不允许确认
            DynamicObjectCollection entrys = extendBill.getDynamicObjectCollection("loanbilllist");
            List<Long> pkList = new ArrayList<>();
            for (DynamicObject entry : entrys) {
                // Entries not flagged for renewal are left out of the loan-bill checks entirely.
                if (entry.getBoolean("isrenewal")) {
                    pkList.add(entry.getLong("drawbillid"));
                }
            }
            // With no renewal entry there is nothing to query, and the bill passes.
            if (CollectionUtils.isEmpty(pkList)) {
                continue;
            }
            QFilter pkFilter = new QFilter("id", "in", pkList);
            DynamicObjectCollection loanBills = QueryServiceHelper.query("cfm_loanbill", String.join(",", queryProps), new QFilter[]{pkFilter});
            // One loan bill can add both errors, each formatted with its bill number; ids that
            // match no loan bill add nothing.
            for (DynamicObject loanBill : loanBills) {
                if (!StringUtils.equals(ConfirmStatusEnum.YETCONFIRM.getValue(), loanBill.getString("confirmstatus"))) {
                    addErrorMessage(dataEntity, String.format(bizResource.getEbEntryExisunconfirm(), loanBill.getString("billno")));
                }
                if (StringUtils.equals(DrawTypeEnum.CLOSEOUT.getValue(), loanBill.getString("drawtype"))) {
                    addErrorMessage(dataEntity, String.format(bizResource.getEbEntryExisclosed(), loanBill.getString("billno")));
                }
            }
        }
    }
}

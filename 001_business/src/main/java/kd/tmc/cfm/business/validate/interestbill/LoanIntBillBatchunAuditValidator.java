/*
 * Finds the interest bills linked to each batch interest bill and asks the BOTP tracker which
 * bills were made from them downstream. For each downstream kind in TARGET_NAMES that has any, it
 * reads their bill numbers. The details for all kinds are joined into one error on the batch bill,
 * so every blocking bill is reported at once. The batch bill's datasource chooses both the
 * interest bill entity, through BatchIntBillHelper, and the resource set for the message texts.
 */
package kd.tmc.cfm.business.validate.interestbill;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.cfm.business.resource.CfmBusinessResourceEnum;
import kd.tmc.cfm.common.helper.BatchIntBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 批量结息单撤销校验: the interest bills made by the batch bill are unaudited and deleted when it
 * is revoked, so none of them may have downstream bills of the kinds listed below.
 */
public class LoanIntBillBatchunAuditValidator extends AbstractTmcBizOppValidator {

    /**
     * Downstream entity ids with their display names. The LinkedHashMap keeps insertion order,
     * which is the order the details appear in the message. Downstream kinds the tracker returns
     * that are missing here are not reported.
     */
    private static final Map<String, CfmBusinessResourceEnum> TARGET_NAMES = new LinkedHashMap<>(16);

    static {
        TARGET_NAMES.put("ifm_bizdealbill", CfmBusinessResourceEnum.LoanIntBillBatchunAuditValidator_0);
        TARGET_NAMES.put("ifm_loancontractbill", CfmBusinessResourceEnum.LoanIntBillBatchunAuditValidator_1);
        TARGET_NAMES.put("ifm_loanbill", CfmBusinessResourceEnum.LoanIntBillBatchunAuditValidator_2);
        TARGET_NAMES.put("ifm_repaymentbill", CfmBusinessResourceEnum.LoanIntBillBatchunAuditValidator_3);
        TARGET_NAMES.put("ifm_interestbill", CfmBusinessResourceEnum.LoanIntBillBatchunAuditValidator_4);
        TARGET_NAMES.put("ifm_rectransbill", CfmBusinessResourceEnum.LoanIntBillBatchunAuditValidator_5);
        TARGET_NAMES.put("ifm_transhandlebill", CfmBusinessResourceEnum.LoanIntBillBatchunAuditValidator_6);
        TARGET_NAMES.put("cas_paybill", CfmBusinessResourceEnum.LoanIntBillBatchunAuditValidator_7);
        TARGET_NAMES.put("cas_recbill", CfmBusinessResourceEnum.LoanIntBillBatchunAuditValidator_8);
    }

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("datasource");
        selector.add("entry");
        selector.add("entry.intbillid");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject batchIntBill = dataEntity.getDataEntity();
            String dataSource = batchIntBill.getString("datasource");
            String intEntity = BatchIntBillHelper.getBatchIntBotpPair(dataSource).getRight();
            // Rows with no linked interest bill (id 0) are dropped, and a batch bill left with
            // none is not checked at all.
            Long[] intBillIds = batchIntBill.getDynamicObjectCollection("entry").stream()
                    .map(e -> e.getLong("intbillid")).filter(id -> id != 0L).toArray(Long[]::new);
            if (intBillIds.length == 0) {
                continue;
            }
            AbstractBizResource bizResource = new BizResourceFactory().getBizResource(dataSource);
            Map<String, HashSet<Long>> targets = BFTrackerServiceHelper.findTargetBills(intEntity, intBillIds);
            StringBuilder msg = new StringBuilder();
            for (Map.Entry<String, CfmBusinessResourceEnum> kind : TARGET_NAMES.entrySet()) {
                // A null result from the tracker counts as no downstream bills of any kind.
                HashSet<Long> ids = targets == null ? null : targets.get(kind.getKey());
                if (ids == null || ids.isEmpty()) {
                    continue;
                }
                String billNos = QueryServiceHelper.query(kind.getKey(), "billno", new QFilter[]{new QFilter("id", "in", ids)})
                        .stream().map(o -> o.getString("billno")).collect(Collectors.joining(","));
                // If the query finds none of the ids, the joined string is empty and no detail is
                // added; ids whose bills are numbered A and B give "A,B".
                if (!billNos.isEmpty()) {
                    msg.append(String.format(bizResource.getExistTargetBillDetail(), kind.getValue().loadKDString(), billNos));
                }
            }
            if (msg.length() > 0) {
                addErrorMessage(dataEntity, bizResource.getExistTargetBillError() + msg);
            }
        }
    }
}

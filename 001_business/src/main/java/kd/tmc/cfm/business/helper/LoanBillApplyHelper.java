/*
 * Applies a loan change request onto the loan bill it targets and undoes that change on cancel,
 * working on either the cfm_loanbill or the cim_invest_loanbill entity depending on the request's
 * entity. updateLoanBill records the loan bill's current state through saveHistory and then
 * overwrites the header fields in MODIFIABLE_HEAD_PROPS and both plan entry lists;
 * writeBackLoanBill reads that history back and copies it onto the loan bill through the same copy
 * helpers. Both keep to one rule: when the creditor is the settlement center and isConfirm is
 * false, only the request's status fields change, and the loan bill is left alone until a later
 * call passes isConfirm true. The two methods also copy or remove attachments, and loanWriteBack
 * triggers the repayment-plan write-back. The query methods return the id and billno of related
 * bills that are still in progress, or that were created after a change time, for use in
 * validation.
 */
package kd.tmc.cfm.business.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cfm.common.bean.LoanWriteParam;
import kd.tmc.cfm.common.enums.ApplyBusinessStatusEnum;
import kd.tmc.cfm.common.enums.BillTypeEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.LoanWBTypeEnum;
import kd.tmc.cfm.common.enums.SettleCenterStatusEnum;
import kd.tmc.cfm.common.helper.LoanWriteBackHelper;
import kd.tmc.cfm.common.helper.op.repaymentbill.RepaymentBillDAOHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.helper.TmcAttachmentHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 借款变更申请单帮助类
 */
public class LoanBillApplyHelper {
    /**
     * Lists the header fields that a change copies forward and a revert copies back. A name added
     * here is copied in both directions, because both paths iterate this one list.
     */
    public static final List<String> MODIFIABLE_HEAD_PROPS = new ArrayList<>(8);

    static {
        MODIFIABLE_HEAD_PROPS.add("term");
        MODIFIABLE_HEAD_PROPS.add("startintdate");
        MODIFIABLE_HEAD_PROPS.add("expiredate");
        MODIFIABLE_HEAD_PROPS.add("handinstplan");
    }

    /**
     * 将变更内容更新到借款单
     * @param dataEntities 单据
     * @param isConfirm 是否已确认
     */
    public static void updateLoanBill(DynamicObject[] dataEntities, boolean isConfirm) {
        // Holds only the loan bills that this call really changes. If every request is an
        // unconfirmed settlement-center request, the save at the end receives an empty array.
        List<DynamicObject> loanBillList = new ArrayList<>(dataEntities.length);
        for (DynamicObject applyBill : dataEntities) {
            // Settlement-center requests that are not yet confirmed only move to handling,
            // submitted and waiting-for-confirmation. The loan bill is applied later, when the
            // confirmation run calls again with isConfirm true.
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(applyBill.getString("creditortype")) && !isConfirm) {
                applyBill.set("bizstatus", ApplyBusinessStatusEnum.HANDING.getValue());
                applyBill.set("settlestatus", SettleCenterStatusEnum.SUBMIT.getValue());
                applyBill.set("confirmstatus", ConfirmStatusEnum.WAITCONFIRM.getValue());
            } else {
                String entityName = "cfm_loanbill";
                // Requests of entity cim_apply_loanbill target the investment-side loan bill.
                // Every other request entity targets cfm_loanbill.
                if ("cim_apply_loanbill".equals(applyBill.getDataEntityType().getName())) {
                    entityName = "cim_invest_loanbill";
                }
                // Looks up the target loan bill by the bill number stored on the request, not by
                // its id.
                DynamicObject loanBill = BusinessDataServiceHelper.loadSingle(entityName, new QFilter[]{new QFilter("billno", "=", applyBill.get("loanbillno"))});
                // Must run before any property is overwritten, so that the history holds the
                // pre-change values that writeBackLoanBill later restores.
                saveHistory(loanBill, applyBill);
                for (String prop : MODIFIABLE_HEAD_PROPS) {
                    loanBill.set(prop, applyBill.get(prop));
                }
                // Replaces the loan bill's repayment and interest entries wholesale with the
                // request's entries. Entries are not merged.
                updateRepayPlan(loanBill, applyBill);
                updateInterestPlan(loanBill, applyBill);

                applyBill.set("bizstatus", ApplyBusinessStatusEnum.HANDED.getValue());
                applyBill.set("settlestatus", SettleCenterStatusEnum.SUBMIT.getValue());
                applyBill.set("confirmstatus", ConfirmStatusEnum.YETCONFIRM.getValue());

                // The statuses above are set on the request only in memory, because this method
                // saves the loan bills alone. The caller's operation must persist the request
                // itself.
                loanBillList.add(loanBill);
                // 拷贝附件
                addAttachment(applyBill);
            }
        }
        // All changed loan bills are saved in a single batch after the loop, so no loan bill is
        // written until every request has been processed.
        SaveServiceHelper.save(loanBillList.toArray(new DynamicObject[0]));
    }

    /**
     * 将变更单附件拷贝到借款单上
     * @param changeBill 变更顶层单据
     */
    private static void addAttachment(DynamicObject changeBill) {
        // The target id comes from the request's loanbill reference. updateLoanBill, by contrast,
        // loads the bill by its number.
        long loanBillId = changeBill.getLong("loanbill.id");
        String changeEntity = changeBill.getDynamicObjectType().getName();
        String loanEntity = "cim_apply_loanbill".equals(changeEntity) ? "cim_invest_loanbill" : "cfm_loanbill";
        // 将面板附件拷贝到借款单
        TmcAttachmentHelper.setAttachments(changeBill, loanEntity, loanBillId, "attachmentpanel", "attachmentpanel");
        // 存在对方借款单时，同时拷贝到对方借款单上
        String oppositeEntity = TmcAttachmentHelper.getOppositeEntity(changeBill, changeBill.getDynamicObjectType().getName());
        // Copies the attachments a second time only when an opposite entity exists and it differs
        // from the entity already written. That avoids attaching the same files twice to one bill.
        // The opposite bill is addressed with the same loanBillId.
        if (EmptyUtil.isNoEmpty(oppositeEntity) && !oppositeEntity.equals(loanEntity)) {
            TmcAttachmentHelper.setAttachments(changeBill, oppositeEntity, loanBillId, "attachmentpanel", "attachmentpanel");
        }
    }

    /**
     * 借款单回写发生变更
     * @param dataEntities 单据
     * @param isConfirm 是否已确认
     */
    public static void loanWriteBack(DynamicObject[] dataEntities, boolean isConfirm) {
        for (DynamicObject applyBill : dataEntities) {
            // 由结算中心发起的单据需要确认后才进行全局回写
            if (!CreditorTypeEnum.SETTLECENTER.getValue().equals(applyBill.getString("creditortype")) || isConfirm) {
                // Always loads from cfm_loanbill by bill number, whatever the request's entity.
                DynamicObject loanBill = BusinessDataServiceHelper.loadSingle("cfm_loanbill", new QFilter[]{new QFilter("billno", "=", applyBill.get("loanbillno"))});
                Long loanBillId = loanBill.getLong("id");
                // Asks for a repayment-plan write-back of this loan bill. The three flags are all
                // false.
                LoanWriteBackHelper.writeBack(LoanWriteParam.build(loanBillId, LoanWBTypeEnum.REPAYPLAN)
                        .setReSaveLoan(false).setFromIsc(false).setFromSch(false), loanBill);
            }
        }
    }

    /**
     * 保存借款变更单历史记录
     */
    public static void saveHistory(DynamicObject loanBill, DynamicObject applyBill) {
        // Keys the history by the request's primary key, which is cast to Long, and by the
        // request's entity name and bill number. It stores the loan bill object together with the
        // loan bill number. The fourth argument is passed as an empty string.
        BillChangeHistoryHelper.addChangeHistory((Long)applyBill.getPkValue(), applyBill.getDataEntityType().getName(), applyBill.getString("billno"),
                "", loanBill.getString("billno"), loanBill);
    }

    /**
     * 撤销借款单回原
     * @param dataEntities 单据
     * @param isConfirm 是否已确认
     */
    public static void writeBackLoanBill(DynamicObject[] dataEntities, boolean isConfirm) {
        List<DynamicObject> loanBillList = new ArrayList<>(dataEntities.length);
        for (DynamicObject applyBill : dataEntities) {
            // Unconfirmed settlement-center cancels only mark the request as handling and
            // submitted. Unlike updateLoanBill, confirmstatus is not touched here.
            if (CreditorTypeEnum.SETTLECENTER.getValue().equals(applyBill.getString("creditortype")) && !isConfirm) {
                applyBill.set("bizstatus", ApplyBusinessStatusEnum.HANDING.getValue());
                applyBill.set("settlestatus", SettleCenterStatusEnum.SUBMIT.getValue());
            } else {
                // 取借款单的历史版本，恢复到借款单上
                DynamicObject loanBillF7 = applyBill.getDynamicObject("loanbill");
                String changeEntity = applyBill.getDynamicObjectType().getName();
                String entityName = "cfm_loanbill";
                if ("cim_apply_loanbill".equals(applyBill.getDataEntityType().getName())) {
                    entityName = "cim_invest_loanbill";
                }
                // Fetches the history snapshot of the loan bill by its id and entity. That is the
                // state saveHistory recorded before the change was applied.
                DynamicObject historyBill = BillChangeHistoryHelper.genDelChangeHistory(loanBillF7.getLong("id"), entityName);
                String loanEntity = "cim_apply_loanbill".equals(changeEntity) ? "cim_invest_loanbill" : "cfm_loanbill";
                // Reloads the live loan bill by id so that the restored values are written onto
                // the full current record.
                DynamicObject loanBill = TmcDataServiceHelper.loadSingle(loanBillF7.getLong("id"), loanEntity);

                revertLastVersion(historyBill, loanBill);

                // Puts the request back to the apply status. Its settlestatus and confirmstatus
                // are left as they were.
                applyBill.set("bizstatus", ApplyBusinessStatusEnum.APPLY.getValue());
                loanBillList.add(loanBill);
                // 删除复制的附件
                deleteAttachment(changeEntity, applyBill, loanEntity, loanBill);
            }
        }

        // Saves the restored loan bills in one batch, like updateLoanBill. The requests' status
        // changes are likewise left for the caller to persist.
        SaveServiceHelper.save(loanBillList.toArray(new DynamicObject[0]));
    }

    /**
     * Mirrors the forward copy in updateLoanBill, with the history snapshot as the source in place
     * of the request. The two paths therefore cover exactly the same fields and entries.
     */
    private static void revertLastVersion(DynamicObject historyBill, DynamicObject loanBill) {
        // 恢复借款单上表头字段
        for (String prop : MODIFIABLE_HEAD_PROPS) {
            loanBill.set(prop, historyBill.get(prop));
        }
        // 恢复还款计划
        updateRepayPlan(loanBill, historyBill);
        // 恢复计息计划
        updateInterestPlan(loanBill, historyBill);
    }

    /**
     * Rebuilds the loan bill's repayment plan as a copy of the source entries. Only the nine
     * listed fields are carried over; any other entry field starts at its default. An empty source
     * leaves the loan bill with no repayment plan.
     */
    private static void updateRepayPlan(DynamicObject loanBill, DynamicObject historyBill) {
        DynamicObjectCollection repayEntry_loan = loanBill.getDynamicObjectCollection("repayplan_entry");
        // Clears the entries first, so that the copied entries replace the old ones rather than
        // being appended after them.
        repayEntry_loan.clear();
        DynamicObjectCollection repayEntry_apply = historyBill.getDynamicObjectCollection("repayplan_entry");
        // 遍历还款计划，将变更单的还款计划分录赋值到借款单上
        int index = 0;
        for (DynamicObject repayEntry : repayEntry_apply) {
            DynamicObject newRepayPlan = repayEntry_loan.addNew();
            // Sequence numbers are renumbered from 0 in source order, whatever they were on the
            // source. For example, three source entries become seq 0, 1 and 2.
            newRepayPlan.set("seq", index++);
            newRepayPlan.set("exrepaymentdate", repayEntry.get("exrepaymentdate"));
            newRepayPlan.set("exdrawamount", repayEntry.get("exdrawamount"));
            newRepayPlan.set("erepayamount", repayEntry.get("erepayamount"));
            newRepayPlan.set("enotrepayamount", repayEntry.get("enotrepayamount"));
            newRepayPlan.set("repaystate", repayEntry.get("repaystate"));
            newRepayPlan.set("repaymentdesc", repayEntry.get("repaymentdesc"));
            newRepayPlan.set("repayaccount", repayEntry.get("repayaccount"));
            newRepayPlan.set("repaymentmodifier", repayEntry.get("repaymentmodifier"));
            newRepayPlan.set("repaymentmodifytime", repayEntry.get("repaymentmodifytime"));
        }
    }

    /**
     * Works like updateRepayPlan, but for the interest plan. Only the nine listed fields are
     * copied. Interestseq is copied as it stands, while seq is renumbered from 0.
     */
    private static void updateInterestPlan(DynamicObject loanBill, DynamicObject historyBill) {
        // 清空借款单计息计划
        DynamicObjectCollection interestEntry_loan = loanBill.getDynamicObjectCollection("interest_entry");
        interestEntry_loan.clear();
        // 取变更单上计息计划
        DynamicObjectCollection interestEntry_apply = historyBill.getDynamicObjectCollection("interest_entry");
        // 将变更单的计息计划复制到借款单上
        int index = 0;
        for (DynamicObject interestEntry : interestEntry_apply) {
            DynamicObject newInterestPlan = interestEntry_loan.addNew();
            newInterestPlan.set("seq", index++);
            newInterestPlan.set("intway", interestEntry.get("intway"));
            newInterestPlan.set("interestseq", interestEntry.get("interestseq"));
            newInterestPlan.set("intstartdate", interestEntry.get("intstartdate"));
            newInterestPlan.set("intenddate", interestEntry.get("intenddate"));
            newInterestPlan.set("interesdate", interestEntry.get("interesdate"));
            newInterestPlan.set("interestcalamount", interestEntry.get("interestcalamount"));
            newInterestPlan.set("intstate", interestEntry.get("intstate"));
            newInterestPlan.set("instdescription", interestEntry.get("instdescription"));
            newInterestPlan.set("intaccount", interestEntry.get("intaccount"));
        }
    }

    /**
     * Removes the attachments that were copied from this request. They are identified by the
     * request entity and its primary key, together with the loan entity and the loan bill's key.
     */
    private static void deleteAttachment(String changeEntity, DynamicObject applyBill, String loanEntity, DynamicObject loanBill) {
        // 删除借款单上复制的附件
        TmcAttachmentHelper.deleteAttachment(changeEntity, applyBill.getPkValue(), loanEntity, loanBill.getPkValue());
        // 删除对方借款单上复制的附件
        if (CreditorTypeEnum.isInnerUnit(applyBill.getString("creditortype"))) {
            // The opposite entity here is the other of the two loan entities, and it is cleaned
            // only for inner-unit creditors. addAttachment, by contrast, asks TmcAttachmentHelper
            // for the opposite entity.
            String oppositeEntity = "cim_invest_loanbill".equals(loanEntity) ? "cfm_loanbill" : "cim_invest_loanbill";
            TmcAttachmentHelper.deleteAttachment(changeEntity, applyBill.getPkValue(), oppositeEntity, loanBill.getPkValue());
        }
    }

    /************* 校验逻辑部分 ****************/

    /**
     * 申请单查询
     */
    public static DynamicObject queryApplyLoanBill(Long loanBillId) {
        // Returns one change request that references the loan bill, in any status, or null if
        // there is none.
        DynamicObject applyLoanBill = QueryServiceHelper.queryOne("cfm_apply_loanbill",
                "id, billno", new QFilter[] {
                    new QFilter("loanbill", "=", loanBillId)
                });
        return applyLoanBill;
    }

    /**
     * 未处理完毕或未审核的借款变更申请单查询
     */
    public static DynamicObject queryOnWayApplyById(Long loanBillId, Long applyBillId) {
        // Matches requests on this loan bill where bizstatus is not HANDED or billstatus is not
        // AUDIT, and leaves out applyBillId. That way, a request being validated does not find
        // itself. An audited request that is still HANDING counts as in progress.
        DynamicObject onWayApply = QueryServiceHelper.queryOne("cfm_apply_loanbill",
                "id, billno", new QFilter[] {
                    new QFilter("loanbill", "=", loanBillId).and(new QFilter("bizstatus", "!=", ApplyBusinessStatusEnum.HANDED.getValue())
                            .or(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue()))).and("id", "!=", applyBillId)
                });
        return onWayApply;
    }

    /**
     * 未处理完毕或未审核的借款变更申请单查询
     */
    public static DynamicObject queryOnWayApply(Long loanBillId) {
        // Same in-progress filter as queryOnWayApplyById, without excluding any request.
        DynamicObject onWayApply = QueryServiceHelper.queryOne("cfm_apply_loanbill",
                "id, billno", new QFilter[] {
                    new QFilter("loanbill", "=", loanBillId).and(new QFilter("bizstatus", "!=", ApplyBusinessStatusEnum.HANDED.getValue())
                              .or(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())))
                });
        return onWayApply;
    }

    /**
     * 未处理完毕或未审核的借款变更申请单查询
     */
    public static DynamicObjectCollection queryOnWayApply(Set<String> loanBillNo) {
        // Same in-progress filter, matched by the loan bill number stored on the request. It
        // returns every matching request, not just one.
        DynamicObjectCollection onWayApplys = QueryServiceHelper.query("cfm_apply_loanbill",
                "id, billno", new QFilter[] {
                        new QFilter("loanbillno", "in", loanBillNo).and(new QFilter("bizstatus", "!=", ApplyBusinessStatusEnum.HANDED.getValue())
                                .or(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())))
                });
        return onWayApplys;
    }

    /**
     * 未处理完毕或未审核的借款变更申请单查询
     */
    public static DynamicObjectCollection queryOnWayApplyByIds(List<Long> loanBillIds) {
        // Same in-progress filter, matched by a list of loan bill ids, and it returns every
        // matching request.
        DynamicObjectCollection onWayApplys = QueryServiceHelper.query("cfm_apply_loanbill",
                "id, billno", new QFilter[] {
                        new QFilter("loanbill", "in", loanBillIds).and(new QFilter("bizstatus", "!=", ApplyBusinessStatusEnum.HANDED.getValue())
                                .or(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())))
                });
        return onWayApplys;
    }

    /**
     * 在途利息单查询
     */
    public static DynamicObject queryOnWayPayIntBatch(Long loanBillId) {
        // A loan-type interest batch counts as in progress while any of its entries refers to the
        // loan bill and the batch is not audited. Confirmation status is not checked here.
        DynamicObject onWayPayIntBatch = QueryServiceHelper.queryOne("cfm_intbill_batch_loan",
                "id, billno", new QFilter[] {
                    new QFilter("entry.loanbillid", "=", loanBillId).and("biztype", "=", BillTypeEnum.LOAN.getValue())
                            .and("billstatus", "!=", BillStatusEnum.AUDIT.getValue())
                });
        return onWayPayIntBatch;
    }

    /**
     * 在途利息单查询 单笔
     */
    public static DynamicObject queryOnWayPayInt(Long loanBillId) {
        // A single interest bill counts as in progress if it is not audited or not yet confirmed,
        // so an audited but unconfirmed bill still blocks.
        DynamicObject onWayPayInt = QueryServiceHelper.queryOne("cfm_interestbill",
                "id, billno", new QFilter[] {
                        new QFilter("sourcebillid", "=", loanBillId)
                                .and(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())
                                        .or(new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue())))
                });
        return onWayPayInt;
    }

    /**
     * 在途预提付息批
     */
    public static DynamicObject queryOnWayPreIntBatch(Long loanBillId) {
        // A pre-interest batch counts as in progress while it is not audited.
        DynamicObject onWayPreIntBatch = QueryServiceHelper.queryOne("cfm_intbill_batch_pre",
                "id, billno", new QFilter[] {
                        new QFilter("entry.loanbillid", "=", loanBillId).and(new QFilter("biztype", "=", BillTypeEnum.PREINT.getValue()))
                                        .and(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue()))
                });
        return onWayPreIntBatch;
    }

    /**
     * 在途预提利息
     */
    public static DynamicObject queryOnWayPreInt(Long loanBillId) {
        // Uses the same audited-or-confirmed test as queryOnWayPayInt, applied to pre-interest
        // bills.
        DynamicObject onWayPreInt = QueryServiceHelper.queryOne("cfm_preinterestbill",
                "id, billno", new QFilter[] {
                        new QFilter("sourcebillid", "=", loanBillId).and(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())
                                        .or(new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue())))
                });
        return onWayPreInt;
    }

    /**
     * 在途还款单查询
     */
    public static DynamicObject queryOnWayRepay(Long loanBillId) {
        return RepaymentBillDAOHelper.queryOnWayRepayByLoanId(loanBillId);
    }

    /**
     * 在途利率调整
     */
    public static DynamicObject queryOnWayAdjust(Long loanBillId) {
        // Only matches rate-adjustment entries flagged lisadjust for this loan bill on bills that
        // are not yet audited.
        DynamicObject onWayAdjust = QueryServiceHelper.queryOne("cfm_rateadjustbill",
                "id, billno", new QFilter[] {
                        new QFilter("entry.ldrawbill", "=", loanBillId).and("entry.lisadjust", "=", true)
                                .and("billstatus", "!=", BillStatusEnum.AUDIT.getValue())
                });
        return onWayAdjust;
    }

    /**
     * 在途展期
     */
    public static DynamicObject queryOnWayExtend(Long loanBillId) {
        // Only matches renewal lines for this loan bill, where the bill is not audited or not
        // confirmed.
        DynamicObject onWayExtend = QueryServiceHelper.queryOne("cfm_contractextendbill",
                "id, billno", new QFilter[] {
                        new QFilter("loanbilllist.drawbillid", "=", loanBillId).and("loanbilllist.isrenewal", "=", true)
                                .and(new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue()).or(new QFilter("confirmstatus", "!=", ConfirmStatusEnum.YETCONFIRM.getValue())))
                });
        return onWayExtend;
    }

    /**
     * 变更修改时间后续存在的利息单
     */
    public static DynamicObject queryAfterChgPayIntBatch(Long loanBillId, Date modifyTime) {
        // The after-change queries ignore status and match any related bill whose createtime is at
        // or after modifyTime. Because the comparison uses >=, a bill created at exactly
        // modifyTime counts.
        DynamicObject afterChgPayIntBatch = QueryServiceHelper.queryOne("cfm_intbill_batch_loan",
                "id, billno", new QFilter[] {
                        new QFilter("entry.loanbillid", "=", loanBillId).and("createtime", ">=", modifyTime)
                                .and("biztype", "=", BillTypeEnum.LOAN.getValue())
                });
        return afterChgPayIntBatch;
    }

    /**
     * 变更修改时间后续存在的利息单
     */
    public static DynamicObject queryAfterChgPayInt(Long loanBillId, Date modifyTime) {
        // Matches single interest bills by source loan id that were created at or after
        // modifyTime.
        DynamicObject afterChgPayInt = QueryServiceHelper.queryOne("cfm_interestbill",
                "id, billno", new QFilter[] {
                        new QFilter("sourcebillid", "=", loanBillId).and("createtime", ">=", modifyTime)
                });
        return afterChgPayInt;
    }

    /**
     * 变更修改时间后续存在的预提利息付息批
     */
    public static DynamicObject queryAfterChgPreIntBatch(Long loanBillId, Date modifyTime) {
        // Matches pre-interest batches with an entry for this loan bill that were created at or
        // after modifyTime.
        DynamicObject afterChgPreIntBatch = QueryServiceHelper.queryOne("cfm_intbill_batch_pre",
                "id, billno", new QFilter[] {
                        new QFilter("entry.loanbillid", "=", loanBillId).and("createtime", ">=", modifyTime).and(new QFilter("biztype", "=", BillTypeEnum.PREINT.getValue()))
                });
        return afterChgPreIntBatch;
    }

    /**
     * 变更修改时间后续存在的预提利息
     */
    public static DynamicObject queryAfterChgPreInt(Long loanBillId, Date modifyTime) {
        // Matches pre-interest bills by source loan id that were created at or after modifyTime.
        DynamicObject afterChgPreInt = QueryServiceHelper.queryOne("cfm_preinterestbill",
                "id, billno", new QFilter[] {
                        new QFilter("sourcebillid", "=", loanBillId).and("createtime", ">=", modifyTime)
                });
        return afterChgPreInt;
    }

    /**
     * 变更修改时间后续存在的利率调整单
     */
    public static DynamicObject queryAfterChgAdjust(Long loanBillId, Date modifyTime) {
        // Matches rate adjustments with an adjusted entry for this loan that were created at or
        // after modifyTime.
        DynamicObject afterChgAdjust = QueryServiceHelper.queryOne("cfm_rateadjustbill",
                "id, billno", new QFilter[] {
                        new QFilter("entry.ldrawbill", "=", loanBillId).and("entry.lisadjust", "=", true)
                                .and("createtime", ">=", modifyTime)
                });
        return afterChgAdjust;
    }

    /**
     * 变更修改时间后续存在的展期/续作单
     */
    public static DynamicObject queryAfterChgExtend(Long loanBillId, Date modifyTime) {
        // Matches renewal lines for this loan on extension bills created at or after modifyTime.
        DynamicObject afterChgExtend = QueryServiceHelper.queryOne("cfm_contractextendbill",
                "id, billno", new QFilter[] {
                        new QFilter("loanbilllist.drawbillid", "=", loanBillId).and("loanbilllist.isrenewal", "=", true)
                                .and("createtime", ">=", modifyTime)
                });
        return afterChgExtend;
    }
}

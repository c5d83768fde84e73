/*
 * Validates the draw-down plan rows of a loan contract. validate passes over bond and
 * finance-lease loan types, bills without plan rows and bills whose primary key is 0, then
 * requires a once-only draw way to have a single row. For the remaining bills, checkDrawDateAmount
 * checks each row's date against the contract term and its amount, and compares the total with the
 * contract amount. checkSyncDrawDateAmount then requires one row that matches the synchronised
 * draw date and amount. Both helpers add messages from a resource chosen by the bill's datasource.
 */
package kd.tmc.cfm.business.validate.loancontractbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.cfm.common.enums.BizTypeEnum;
import kd.tmc.cfm.common.enums.DrawWayEnum;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
* 提款计划保存校验器
 */
public class LoanContractDrawPlanSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * The initial capacity of 10 is only a hint; the list grows past it for the 20 fields added.
     */
    @Override
    public List<String> getSelector() {
        List<String> sic = new ArrayList<>(10);
        sic.add("startdate");
        sic.add("enddate");
        sic.add("renewalexpiredate");
        sic.add("issyncdraw");
        sic.add("syncdrawdate");
        sic.add("syncdrawamount");
        sic.add("drawway");
        sic.add("iscycleloan");
        sic.add("amount");
        sic.add("currency");
        sic.add("loantype");
        sic.add("datasource");
        sic.add("drawdownplan_entry");
        sic.add("drawdownplan_entry.seq");
        sic.add("drawdownplan_entry.e_plandrawdate");
        sic.add("drawdownplan_entry.e_plandrawamt");
        sic.add("drawdownplan_entry.e_drawstate");
        sic.add("drawdownplan_entry.e_drawacctbank");
        sic.add("drawdownplan_entry.e_drawmodifier");
        sic.add("drawdownplan_entry.e_drawmodifytime");
        return sic;
    }

    public void validate(ExtendedDataEntity[] dataEntitys) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject contractBill = dataEntity.getDataEntity();
            String loanType = contractBill.getString("loantype");
            if (BizTypeEnum.isBond(loanType) || BizTypeEnum.isFinLease(loanType)) {
                continue;
            }
            DynamicObjectCollection drawPlanEntry = contractBill.getDynamicObjectCollection("drawdownplan_entry");
            // A bill whose primary key is 0 is passed over in the same way as one with no plan
            // rows.
            if (EmptyUtil.isEmpty(drawPlanEntry) || (Long)contractBill.getPkValue()==0) {
                continue;
            }
            String drawWay = contractBill.getString("drawway");
            // With a once-only draw way and, say, two plan rows, the single error is added and the
            // date, amount and sync checks are skipped for that bill.
            if (DrawWayEnum.ONCE.getValue().equals(drawWay) && drawPlanEntry.size() > 1) {
                addErrorMessage(dataEntity, ResManager.loadKDString("提款/放款方式为一次性，只能有一笔计划。",
                        "LoanContractDrawPlanSaveValidator_1", "tmc-cfm-business", new Object[0]));
                continue;
            }

            // 校验计划提款日期和提款金额
            AbstractBizResource bizResource =  new BizResourceFactory().getBizResource(contractBill.getString("datasource"));
            checkDrawDateAmount(dataEntity, contractBill, drawPlanEntry, bizResource);

            // 同步账务提款信息是否正确
            checkSyncDrawDateAmount(dataEntity, contractBill, drawPlanEntry, bizResource);
        }
    }

    /**
     * 校验计划提款日期和提款金额
     */
    private void checkDrawDateAmount(ExtendedDataEntity dataEntity, DynamicObject contractBill, DynamicObjectCollection drawPlanEntry,
                                     AbstractBizResource bizResource) {
        Date contractStartDate = contractBill.getDate("startdate");
        Date contractEndDate = contractBill.getDate("enddate");
        // A renewal expiry date, when present, replaces the end date as the latest allowed plan
        // date, so a renewed contract accepts plan dates up to the renewal date.
        Date renewalExpiredate = contractBill.getDate("renewalexpiredate");
        if (EmptyUtil.isNoEmpty(renewalExpiredate)) {
            contractEndDate = renewalExpiredate;
        }

        BigDecimal sumDrawAmount = BigDecimal.ZERO;
        for (int i = 0; i < drawPlanEntry.size(); i++) {
            DynamicObject drawPlan = drawPlanEntry.get(i);
            Date planDrawDate = drawPlan.getDate("e_plandrawdate");
            // 校验不能早于合同起始日或晚于结束日
            if (EmptyUtil.isEmpty(planDrawDate)){
                addErrorMessage(dataEntity, bizResource.getPlanDrawDateNull());
                return;
            }
            // before and after are strict, so a plan date equal to the start or end date is
            // accepted; with no end date, only the lower bound applies.
            if (planDrawDate.before(contractStartDate)) {
                addErrorMessage(dataEntity, String.format(bizResource.getPlanDrawDateMin(),
                        DateUtils.formatString(contractStartDate, "yyyy-MM-dd")));
            }
            if (EmptyUtil.isNoEmpty(contractEndDate) && planDrawDate.after(contractEndDate)) {
                addErrorMessage(dataEntity, String.format(bizResource.getPlanDrawDateMax(),
                        DateUtils.formatString(contractEndDate, "yyyy-MM-dd")));
            }

            // 校验计划提款金额为空或小于等于0
            BigDecimal planDrawAmt = drawPlan.getBigDecimal("e_plandrawamt");
            if (EmptyUtil.isEmpty(planDrawAmt) || planDrawAmt.compareTo(BigDecimal.ZERO) <= 0) {
                addErrorMessage(dataEntity, bizResource.getPlanDrawAmountNull());
            }

            sumDrawAmount = sumDrawAmount.add(planDrawAmt);
        }

        // Totals are capped only for non-cycle loans. With an amount of 100 and plan rows of 60
        // and 50, the sum of 110 exceeds it and one error is added, whereas a cycle loan passes.
        if (!contractBill.getBoolean("iscycleloan") && sumDrawAmount.compareTo(contractBill.getBigDecimal("amount")) > 0) {
            addErrorMessage(dataEntity, bizResource.getSumPlanDrawAmountMax());
        }
    }

    /**
     * 校验同步账务提款信息是否有效
     */
    private void checkSyncDrawDateAmount(ExtendedDataEntity dataEntity, DynamicObject contractBill, DynamicObjectCollection drawPlanEntry,
                                         AbstractBizResource bizResource) {
        // 同步账务提款信息
        boolean isSyncDraw = contractBill.getBoolean("issyncdraw");
        // When sync draw is off, nothing is checked; otherwise at least one plan row must carry
        // the same date and an equal amount.
        if (isSyncDraw) {
            Date drawDate = contractBill.getDate("syncdrawdate");
            BigDecimal drawAmount = contractBill.getBigDecimal("syncdrawamount");
            boolean isSyncDrawPlan = false;
            int size = drawPlanEntry.size();
            for (int i = 0; i < size; i++) {
                DynamicObject drawPlan = drawPlanEntry.get(i);
                Date planDrawDate = drawPlan.getDate("e_plandrawdate");
                BigDecimal planDrawAmt = drawPlan.getBigDecimal("e_plandrawamt"); //计划提款金额
                // compareTo ignores scale, so amounts of 100.0 and 100.00 match. A row with an
                // empty plan date cannot match, and an empty sync draw date always ends in the
                // error.
                if (EmptyUtil.isNoEmpty(drawDate) && EmptyUtil.isNoEmpty(planDrawDate) &&
                        drawDate.compareTo(planDrawDate) == 0 && drawAmount.compareTo(planDrawAmt) == 0) {
                    isSyncDrawPlan = true;
                    break;
                }
            }
            if (!isSyncDrawPlan) {
                addErrorMessage(dataEntity, bizResource.getSyncDrawPlanNull());
            }
        }
    }
}

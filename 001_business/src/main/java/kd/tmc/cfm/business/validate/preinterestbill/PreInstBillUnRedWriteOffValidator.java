/*
 * Checks pre-interest bills sent to undo a red write-off. A bill that is not a reverse-interest
 * bill gets one message and no further checks. Otherwise it must be the latest reverse-interest
 * bill for its loan bill number, ignoring later ones in the same batch. No other open PREINT bill
 * may overlap its period unless auto red write-off is on. Its confirm status must be waiting or
 * returned unless auto-confirm applies. Deposit entities get deposit wording for the first two
 * messages. The batch's primary keys are collected once before the loop for isLastPreIntBill.
 */
package kd.tmc.cfm.business.validate.preinterestbill;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.AutoConfirmParamEnum;
import kd.tmc.cfm.common.enums.CfmEntityEnum;
import kd.tmc.cfm.common.enums.ConfirmStatusEnum;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.enums.LoanTypeEnum;
import kd.tmc.cfm.common.enums.PreIntOperateTypeEnum;
import kd.tmc.cfm.common.enums.WriteOffStatusEnum;
import kd.tmc.cfm.common.helper.CfmBillCommonHelper;
import kd.tmc.cfm.common.helper.CfmSysParamHelper;
import kd.tmc.cfm.common.helper.LoanBillHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 反红字冲销校验规则
 */
public class PreInstBillUnRedWriteOffValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("loanbillno");
        sic.add("prestartdate");
        sic.add("prestenddate");
        sic.add("billstatus");
        sic.add("operatetype");
        sic.add("writeoffpreintbillid");
        sic.add("writeoffstatus");
        sic.add("batchnoid");
        sic.add("bizdate");
        sic.add("datasource");
        sic.add("confirmstatus");

        sic.add("org");
        sic.add("creditorg");
        sic.add("loantype");
        sic.add("creditortype");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Primary keys of every bill in the batch, so that isLastPreIntBill can step past later
        // reversal bills that are undone in the same call.
        List<Object> ids = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
                .map(DataEntityBase::getPkValue).collect(Collectors.toList());
        // The app id from the operation variables, or an empty string when it is missing; it
        // selects the CIM parameter below.
        String currBillAppId = Optional.ofNullable(getOption().getVariables().get("appid")).orElse("");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject preIntBill = dataEntity.getDataEntity();
            // Only reverse-interest bills may be undone; continue means such a bill gets just this
            // message.
            if (!PreIntOperateTypeEnum.REVERSEINT.getValue().equals(preIntBill.getString("operatetype"))) {
                String errMsg = ResManager.loadKDString("操作类别为红字冲销预提利息才允许反冲销。", "PreInstBillUnRedWriteOffValidator_01", "tmc-cfm-business", new Object[0]);
                if (isBelongToDeposit(preIntBill)) {
                    errMsg = ResManager.loadKDString("操作类别为冲销预提收益才允许反冲销。", "PreInstBillUnRedWriteOffValidator_05", "tmc-cfm-business", new Object[0]);
                }
                addErrorMessage(dataEntity, errMsg);
                continue;
            }
            // No continue here, so a bill that is not the last can still collect the overlap and
            // confirm-status messages.
            if (!isLastPreIntBill(preIntBill, ids)) {
                String errMsg = ResManager.loadKDString("已存在后续操作类别为冲销预提利息的预提单不能反冲销。", "PreInstBillUnRedWriteOffValidator_02", "tmc-cfm-business", new Object[0]);
                if (isBelongToDeposit(preIntBill)) {
                    errMsg = ResManager.loadKDString("已存在后续操作类别为冲销预提收益的预提单不能反冲销。", "PreInstBillUnRedWriteOffValidator_06", "tmc-cfm-business", new Object[0]);
                }

                addErrorMessage(dataEntity, errMsg);
            }

            // 预提区间内不能存在其他未冲销的预提单
            QFilter preQF = new QFilter("operatetype", "=", PreIntOperateTypeEnum.PREINT.getValue());
            preQF.and(new QFilter("writeoffstatus", "=", WriteOffStatusEnum.NO_WRITEOFF.getValue()));
            preQF.and(new QFilter("loanbillno", "=", preIntBill.getString("loanbillno")));
            // Leaves out the bill that this reversal wrote off, so only other open PREINT bills
            // count.
            preQF.and(new QFilter("id", "!=", preIntBill.get("writeoffpreintbillid")));
            // The window runs from the bill's prestartdate to its bizdate, both passed through
            // DateUtils.getDataFormat with true.
            Date preStartDate = DateUtils.getDataFormat(preIntBill.getDate("prestartdate"), true);
            Date preEndDate = DateUtils.getDataFormat(preIntBill.getDate("bizdate"), true);
            // The date condition joins prestartdate in the window and bizdate in the window with
            // or, so a candidate touching the window at either date matches.
            preQF.and(new QFilter("prestartdate", ">=", preStartDate).and(new QFilter("prestartdate", "<=", preEndDate))
                    .or(new QFilter("bizdate", ">=", preStartDate).and(new QFilter("bizdate", "<=", preEndDate))));
            // Queries the same entity type as the bill being checked.
            DynamicObjectCollection preBills = QueryServiceHelper.
                    query(preIntBill.getDataEntityType().getName(), "id", preQF.toArray());
            // The helper sets the default; for the CIM app or the ifm_depositpreint entity it is
            // replaced below, and the helper result is not used.
            boolean autoRedWriteOff = LoanBillHelper.isNeedAutoRedWriteOff(preIntBill);
            if (TmcAppEnum.CIM.getValue().equals(currBillAppId) || "ifm_depositpreint".equals(preIntBill.getDynamicObjectType().getName())) {
                // Reads the CIM parameter autoredwriteoff for the bill's org_id; only the exact
                // string "true" turns auto red write-off on, and an empty or other value turns it
                // off.
                String param = TmcParameterHelper.getAppStringParameter(TmcAppEnum.CIM.getId(),
                        preIntBill.getLong("org_id"), "autoredwriteoff");
                autoRedWriteOff = EmptyUtil.isNoEmpty(param) && StringUtils.equals(param, "true");
            }

            // 非自动红冲时才校验
            if (EmptyUtil.isNoEmpty(preBills) && !autoRedWriteOff) {
                // Example: an open PREINT bill whose bizdate falls inside this reversal's window,
                // with auto red write-off off, adds this message.
                addErrorMessage(dataEntity, ResManager.loadKDString("该预提区间已存在新的预提单，不能反冲销。", "PreInstBillUnRedWriteOffValidator_03", "tmc-cfm-business", new Object[0]));
            }

            // The rule is the same as in the un-audit validator: returned or waiting for
            // confirmation is required unless isAutoConfirm is true.
            if (!isAutoConfirm(preIntBill)) {
                if (!ConfirmStatusEnum.YETRETURN.getValue().equals(preIntBill.getString("confirmstatus"))
                        && !ConfirmStatusEnum.WAITCONFIRM.getValue().equals(preIntBill.getString("confirmstatus"))) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("确认状态为待确认或已退回才允许反冲销。", "PreInstBillUnRedWriteOffValidator_04", "tmc-cfm-business", new Object[0]));
                }
            }
        }

    }

    /**
     * Same rule as isAutoConfirm in PreInstBillUnAuditValidator. It is true for loans that are
     * neither entrust nor linklend, or when the fund org is empty. Otherwise it is true only when
     * the cfm001 (INVEST) or cim001 parameter of the org contains PREINTEREST and the entity is
     * the cfm or cim pre-interest bill.
     */
    private boolean isAutoConfirm(DynamicObject preInterestBill) {
        // 委托贷款、内部贷款才会存在参数配置自动确认的情况。
        if (!LoanTypeEnum.isEntrustLoan(preInterestBill.getString("loantype")) && !LoanTypeEnum.isLinklend(preInterestBill.getString("loantype"))) {
            return true;
        }
        String dataSource = preInterestBill.getString("datasource");
        String creditorType = preInterestBill.getString("creditortype");
        String orgFieldName = CfmBillCommonHelper.getFundOrgFieldName(dataSource, false, creditorType);
        String entityName = preInterestBill.getDataEntityType().getName();
        DynamicObject org = preInterestBill.getDynamicObject(orgFieldName);
        if (EmptyUtil.isEmpty(org)) {
            return true;
        }
        Set<String> autoOps = new HashSet<String>(5);
        if (DataSourceEnum.INVEST.getValue().equals(dataSource)) {
            autoOps.addAll(CfmSysParamHelper.getParameterComboxs(org.getLong("id"), "cfm001"));
        } else {
            autoOps.addAll(CfmSysParamHelper.getParameterComboxs(org.getLong("id"), "cim001"));
        }
        if (CfmEntityEnum.PREINTERESTBILL.getValue().equals(entityName) && autoOps.contains(AutoConfirmParamEnum.PREINTEREST.getValue())
                || CfmEntityEnum.CIM_PREINTERESTBILL.getValue().equals(entityName) && autoOps.contains(AutoConfirmParamEnum.PREINTEREST.getValue())) {
            return true;
        }
        return false;
    }


    /**
     * Walks the reverse-interest bills of the same loan bill number and entity, newest
     * prestenddate first and then newest createtime. Reaching this bill returns true, and reaching
     * a bill outside the batch first returns false. Example: R3, R2 (this bill), R1 with batch
     * {R2} returns false at R3; with batch {R2, R3}, R3 is skipped and R2 returns true.
     */
    private boolean isLastPreIntBill(DynamicObject preIntBill, List<Object> ids) {
        QFilter preQF = new QFilter("operatetype", "=", PreIntOperateTypeEnum.REVERSEINT.getValue());
        preQF.and(new QFilter("loanbillno", "=", preIntBill.getString("loanbillno")));

        String entityName = preIntBill.getDataEntityType().getName();
        DynamicObjectCollection redWriteOffBills = QueryServiceHelper.
                query(entityName, "id,prestenddate",
                        preQF.toArray(), "prestenddate desc, createtime desc");
        if (EmptyUtil.isNoEmpty(redWriteOffBills)) {
            for (DynamicObject redWriteOffBill : redWriteOffBills) {
                Object id = redWriteOffBill.get("id");
                if (id.equals(preIntBill.getPkValue())) {
                    return true;
                }
                if (!ids.contains(id)) {
                    return false;
                }
            }
        }

        // An empty result, or a list that never reaches this bill and holds only batch bills,
        // counts as last.
        return true;
    }


    /**
     * True for the two deposit entity names; the result only switches error wording to the deposit
     * form.
     */
    private boolean isBelongToDeposit(DynamicObject preIntBill) {
        return Arrays.asList(new String[]{"cim_depositpreint", "ifm_depositpreint"})
                .contains(preIntBill.getDynamicObjectType().getName());
    }
}

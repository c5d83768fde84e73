/*
 * Checks contract bills before they are made effective, recording error messages per entity.
 * Message texts come from a resource matched to the bill's datasource. The form id comes from the
 * CONTRACTBILL_FORMID option variable or, failing that, the entity type name, and
 * CfmContractBillHelper decides whether that source may operate on the contract. If not, only that
 * error is added. Otherwise ishandend must be true, and for cfm_loancontract_bo entities each bond
 * limit's available amount is compared with the total drawn against it, as summed by
 * getDownLoadBills.
 */
package kd.tmc.cfm.business.validate.loancontractbill;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.cfm.common.enums.DataSourceEnum;
import kd.tmc.cfm.common.helper.CfmContractBillHelper;
import kd.tmc.cfm.common.resource.AbstractBizResource;
import kd.tmc.cfm.common.resource.BizResourceFactory;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description: 合同生效校验
 */
public class LoanContractBillActiveValidator extends AbstractTmcBizOppValidator {

    /**
     * Passed as the first argument of queryDataSet, where it names the DataSet query.
     */
    private static final String CHECK_BOND_AMOUNT_FLAG = "checkBondAmount";

    private static final String COMMA_CHAR = ",";

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("billno");
        selector.add("contractstatus");
        selector.add("datasource");
        selector.add("ishandend");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject contractBill = dataEntity.getDataEntity();
            String cDataSource = contractBill.getString("datasource");
            BizResourceFactory factory = new BizResourceFactory();
            AbstractBizResource cBizResource = factory.getBizResource(cDataSource);
            // A non-empty CONTRACTBILL_FORMID option variable takes precedence over the entity's
            // own type name as the form id checked below.
            String contractBillFormId = getOption().getVariables().get("CONTRACTBILL_FORMID");
            if (EmptyUtil.isEmpty(contractBillFormId)) {
                contractBillFormId = contractBill.getDataEntityType().getName();
            }
            if (!CfmContractBillHelper.isCanOpContract(cDataSource, contractBillFormId)) {
                this.addErrorMessage(dataEntity, String.format(cBizResource.checkContractBillsOpSite(), DataSourceEnum.getName(cDataSource)));
            } else {
                String billno = contractBill.getString("billno");
                boolean isHandEnd = contractBill.getBoolean("ishandend");
                if (!isHandEnd) {
                    this.addErrorMessage(dataEntity, String.format(cBizResource.checkIsHandEndContract(), billno));
                }
                if (StringUtils.equals(dataEntity.getDataEntity().getDataEntityType().getName(), "cfm_loancontract_bo")) {
                    DataSet bondBills = this.getDownLoadBills(dataEntity);
                    while(null != bondBills && bondBills.hasNext()) {
                        Row bondBill = bondBills.next();
                        // Each row is one bond limit with its summed drawamount; e.g. bills
                        // drawing 30 and 40 on one limit give 70, and an availamt of 60 makes
                        // compareTo negative and adds an error, once per such limit.
                        DynamicObject limit = TmcDataServiceHelper.loadSingle(bondBill.getLong("occupybondlimit"), "bdim_bond_limit", "availamt");
                        if (limit.getBigDecimal("availamt").compareTo(bondBill.getBigDecimal("drawamount")) < 0) {
                            this.addErrorMessage(dataEntity, String.format(cBizResource.checkBondLimit(), DataSourceEnum.getName(cDataSource)));
                        }
                    }
                }
            }
        }

    }

    private DataSet getDownLoadBills(ExtendedDataEntity contractBill) {
        // Selects bond draw bills whose sourcebillid is this contract's primary key, whose
        // ishandend equals the string of BooleanUtils.toInteger(true), which is "1", and whose
        // occupybondlimit id is positive, then groups by occupybondlimit and sums drawamount per
        // group.
        return QueryServiceHelper.queryDataSet(
                CHECK_BOND_AMOUNT_FLAG,
                "cfm_loanbill_bond",
                String.join(COMMA_CHAR ,"occupybondlimit","drawamount"),
                new QFilter[]{
                        new QFilter("sourcebillid", "=", contractBill.getDataEntity().getPkValue())
                                .and("ishandend", "=", String.valueOf(BooleanUtils.toInteger(true)))
                                .and("occupybondlimit", ">", 0L)
                },
                "drawamount")
                .groupBy(new String[]{"occupybondlimit"})
                .sum("drawamount")
                .finish();
    }
}

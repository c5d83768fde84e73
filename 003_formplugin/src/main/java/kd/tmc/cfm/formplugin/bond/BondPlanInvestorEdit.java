/*
 * Points the inherited investor handling at investor_entry and its e_investortype, e_investorname
 * and e_investorid fields; the credit-limit plugin reads e_investorid as finorg.
 */
package kd.tmc.cfm.formplugin.bond;

/**
 * @Description 债券计划投资者维护插件
 */
public class BondPlanInvestorEdit extends BondBillInvestorEdit {

    @Override
    protected String getTypePropName() {
        return "e_investortype";
    }

    @Override
    protected String getTextPropName() {
        return "e_investorname";
    }

    @Override
    protected String getIdPropName() {
        return "e_investorid";
    }

    @Override
    protected String getEntryProp() {
        return "investor_entry";
    }
}

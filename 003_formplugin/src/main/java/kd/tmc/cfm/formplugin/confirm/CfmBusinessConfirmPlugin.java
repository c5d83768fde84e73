package kd.tmc.cfm.formplugin.confirm;

import kd.tmc.cfm.common.enums.DataSourceEnum;

/**
 * 业务确认(融资): the financing side's confirm list of the bills registered by the investment side
 * (data source "invest"); their organisation field is "org".
 */
public class CfmBusinessConfirmPlugin extends BusinessConfirmInitPlugin {

    @Override
    public String getOrgInfo() {
        return "org";
    }

    /**
     * Returns the enum's string value, because the base plugin asks for a String.
     */
    @Override
    public String getDataSource() {
        return DataSourceEnum.INVEST.getValue();
    }
}

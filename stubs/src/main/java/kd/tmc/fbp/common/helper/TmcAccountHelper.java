/* Stand-in for the treasury base library's bank account helper: accounts ("bd_accountbanks") of an organisation. */
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;

public class TmcAccountHelper {

    public static QFilter getAccountBankFilterByOrg(Long orgId) {
        return new QFilter("company", "=", orgId);
    }
}

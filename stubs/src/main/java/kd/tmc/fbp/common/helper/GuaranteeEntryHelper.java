/* Stand-in for the treasury base library's guarantee entry helper. */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public class GuaranteeEntryHelper {

    /** Marks each guarantee row ("entry_gcontract") whose contract's variety is a credit guarantee, without events. */
    public static void setCreditGuarantee(IDataModel model) {
        model.beginInit();
        try {
            int i = 0;
            for (DynamicObject row : model.getEntryEntity("entry_gcontract")) {
                DynamicObject contract = row.getDynamicObject("gcontract");
                DynamicObject variety = contract == null ? null : contract.getDynamicObject("guaranteevarieties");
                model.setValue("gcreditguarantee", variety != null && variety.getBoolean("creditguarantee"), i++);
            }
        } finally {
            model.endInit();
        }
    }
}

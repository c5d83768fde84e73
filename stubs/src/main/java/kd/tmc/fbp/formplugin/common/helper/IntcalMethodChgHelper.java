/* Stand-in for the treasury base library's helper for the interest basis drop-down of an interest calculation method. */
package kd.tmc.fbp.formplugin.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.tmc.fbp.common.enums.BasisEnum;

public class IntcalMethodChgHelper {

    /** The basis items offered: every basis; none before a method is chosen. */
    public static List<ComboItem> getBasisComboItem(String intcalMethod, String status) {
        List<ComboItem> items = new ArrayList<>();
        if (intcalMethod == null || intcalMethod.isEmpty()) {
            return items;
        }
        for (BasisEnum b : BasisEnum.values()) {
            items.add(new ComboItem(new LocaleString(b.getName()), b.getValue()));
        }
        return items;
    }
}

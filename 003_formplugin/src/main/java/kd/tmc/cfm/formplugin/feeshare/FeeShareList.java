/*
 * Clears the default value of the common list filter "org.name", so the list opens without that
 * organization filter preset.
 */
package kd.tmc.cfm.formplugin.feeshare;

import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;

public class FeeShareList extends AbstractTmcListPlugin {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : filterColumns) {
            String fieldName = filterColumn.getFieldName();
            if("org.name".equals(fieldName)){
                filterColumn.setDefaultValue("");
                // Only the first matching column is changed, then the loop stops.
                break;
            }
        }
    }

}

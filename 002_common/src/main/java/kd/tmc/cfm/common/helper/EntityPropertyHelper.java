/*
 * Reads an entity's field metadata and returns sets of top-level property names, either for fields
 * whose full name starts with an entry prefix or for every field of the entity. The two entry
 * methods filter the same way and differ only in whether each name gets an "entry." prefix.
 */
package kd.tmc.cfm.common.helper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;

public class EntityPropertyHelper {

    /**
     * Keeps the filter fields whose full name begins with entry and cuts each field name at its
     * first dot, so "currency.name" becomes "currency"; the set drops repeats.
     */
    public static Set<String> getEntryPropertys(String entryName, String entry){
        Set<String> dateFields = new HashSet();
        MainEntityType transEntityType =  EntityMetadataCache.getDataEntityType(entryName);
        List<FilterField> transFields = new EntityTypeUtil().getFilterFields(transEntityType);
        for (FilterField transField : transFields) {
            if (transField.getFullFieldName().startsWith(entry)) {
                String fieldName = transField.getFieldName();
                dateFields.add(fieldName.contains(".") ? fieldName.substring(0, fieldName.indexOf(".")) : fieldName);
            }
        }
        return dateFields;
    }

    /**
     * Selects as getEntryPropertys does, but prefixes each name with the literal "entry." instead
     * of the entry argument, so "amount" becomes "entry.amount".
     */
    public static Set<String> getFullEntryPropertys(String entryName, String entry){
        Set<String> dateFields = new HashSet();
        MainEntityType transEntityType =  EntityMetadataCache.getDataEntityType(entryName);
        List<FilterField> transFields = new EntityTypeUtil().getFilterFields(transEntityType);
        for (FilterField transField : transFields) {
            if (transField.getFullFieldName().startsWith(entry)) {
                String fieldName = transField.getFieldName();
                String fieldProp = fieldName.contains(".") ? fieldName.substring(0, fieldName.indexOf(".")) : fieldName;
                dateFields.add("entry."+fieldProp);
            }
        }
        return dateFields;
    }

    public static Set<String> getPropertys(String entryName){
        // Returns the key set of the entity type's field map, with no prefix filtering.
        return EntityMetadataCache.getDataEntityType(entryName).getFields().keySet();
    }
}

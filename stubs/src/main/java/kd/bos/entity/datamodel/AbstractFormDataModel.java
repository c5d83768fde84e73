/* Stand-in for the host platform's form data model: head and entry values of one DynamicObject,
   with the current row of each entry; changes fire propertyChanged / afterAddRow / delete-row events
   on the form's plugins (not between beginInit and endInit). */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.host.Values;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public abstract class AbstractFormDataModel implements IDataModel {

    /** Receives the model's events (the form view hands them to its plugins). */
    public interface Listener {
        void propertyChanged(PropertyChangedArgs e);

        void afterAddRow(AfterAddRowEventArgs e);

        void beforeDeleteRow(BeforeDeleteRowEventArgs e);

        void afterDeleteRow(AfterDeleteRowEventArgs e);

        void afterDeleteEntry(AfterDeleteEntryEventArgs e);
    }

    protected final String entityId;
    protected DynamicObject dataEntity;
    protected Listener listener;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initLevel;
    private String lastEntry;
    private boolean dataChanged;

    protected AbstractFormDataModel(String entityId) {
        this.entityId = entityId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public void createNewData() {
        createNewData(BusinessDataServiceHelper.newDynamicObject(entityId));
    }

    @Override
    public void createNewData(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
        dataChanged = false;
    }

    /** The data: before the form has created or loaded it, an empty new bill (as plugins may read early). */
    @Override
    public DynamicObject getDataEntity() {
        if (dataEntity == null) {
            dataEntity = BusinessDataServiceHelper.newDynamicObject(entityId);
        }
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        DynamicObjectType type = dataEntity == null ? null : dataEntity.getDataEntityType();
        return type instanceof MainEntityType ? (MainEntityType) type : EntityMetadataCache.getDataEntityType(entityId);
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        String entry = entryOf(key);
        if (entry != null) {
            DynamicObjectType type = itemType(entry);
            return type == null ? null : type.getProperty(key);
        }
        IDataEntityProperty p = getDataEntity().getDataEntityType().getProperty(key);
        return p != null || !getDataEntity().containsProperty(key) ? p
                : getDataEntity().getDataEntityType().ensureProperty(key, getDataEntity().get(key));
    }

    // ---- where a field lives ----

    /** The entry that holds field KEY, or null for a head field (declared metadata first, then the data). */
    public String entryOf(String key) {
        if (key == null || isHeadField(key)) {
            return null;
        }
        return findEntry(getDataEntity().getDataEntityType(), key, dataEntity);
    }

    private boolean isHeadField(String key) {
        IDataEntityProperty p = getDataEntity().getDataEntityType().getProperty(key);
        return p != null && !(p instanceof EntryProp) || p == null && getDataEntity().containsProperty(key);
    }

    private static String findEntry(DynamicObjectType type, String key, DynamicObject data) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                DynamicObjectType item = ((DynamicCollectionProperty) p).getItemType();
                if (item.getProperty(key) != null) {
                    return p.getName();
                }
                String sub = findEntry(item, key, null);
                if (sub != null) {
                    return sub;
                }
            }
        }
        if (data != null) {
            for (Map.Entry<String, Object> e : data.rawValues().entrySet()) {
                if (e.getValue() instanceof DynamicObjectCollection) {
                    for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                        if (row.containsProperty(key)) {
                            return e.getKey();
                        }
                    }
                }
            }
        }
        return null;
    }

    /** The parent entry of entry ENTRY (null when ENTRY is an entry of the head). */
    public String parentEntryOf(String entry) {
        return parentEntry(entry);
    }

    /** The parent entry of entry ENTRY (null when ENTRY is an entry of the head). */
    private String parentEntry(String entry) {
        DynamicObjectType head = getDataEntity().getDataEntityType();
        if (head.getProperty(entry) instanceof EntryProp) {
            return null;
        }
        for (IDataEntityProperty p : head.getProperties()) {
            if (p instanceof EntryProp && ((DynamicCollectionProperty) p).getItemType().getProperty(entry) instanceof EntryProp) {
                return p.getName();
            }
        }
        return null;
    }

    private DynamicObjectType itemType(String entry) {
        IDataEntityProperty p = entryProp(entry);
        return p instanceof DynamicCollectionProperty ? ((DynamicCollectionProperty) p).getItemType() : null;
    }

    public EntryProp entryProp(String entry) {
        String parent = parentEntry(entry);
        DynamicObjectType type = parent == null ? getDataEntity().getDataEntityType() : itemType(parent);
        IDataEntityProperty p = type.getProperty(entry);
        return p instanceof EntryProp ? (EntryProp) p : new EntryProp(entry, new DynamicObjectType(entry));
    }

    // ---- values ----

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        if (entry != null) {
            return getValue(key, getEntryCurrentRowIndex(entry));
        }
        return getDataEntity().get(key);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        return getValue(key, rowIndex, -1);
    }

    @Override
    public Object getValue(String key, int rowIndex, int parentRowIndex) {
        DynamicObject row = rowOf(key, rowIndex, parentRowIndex);
        return row == null ? null : row.get(key);
    }

    /** Like entryOf, but a field given with a row index belongs to the entry that declares it (though stored objects
        of the entity hold it schema-less on the head), and an unknown one to the entry last worked on. */
    private String entryFor(String key, int rowIndex) {
        String entry = rowIndex >= 0 ? findEntry(getDataEntity().getDataEntityType(), key, null) : null;
        entry = entry != null ? entry : entryOf(key);
        return entry == null && rowIndex >= 0 && lastEntry != null && !isHeadField(key) ? lastEntry : entry;
    }

    private DynamicObject rowOf(String key, int rowIndex, int parentRowIndex) {
        String entry = entryFor(key, rowIndex);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = rows(entry, parentRowIndex);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? -1 : getEntryCurrentRowIndex(entry), -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        setValue(key, value, rowIndex, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex, int parentRowIndex) {
        DynamicObject row = rowOf(key, rowIndex, parentRowIndex);
        if (row == null) {
            return;
        }
        Object old = row.get(key);
        if (value != null && row.getDataEntityType().getProperty(key) instanceof DecimalProp) {
            BigDecimal d = Values.toBigDecimal(value); // an amount or decimal field keeps its stored scale
            value = d == null ? null : d.setScale(DecimalProp.SCALE, RoundingMode.HALF_UP);
        }
        if (value == null && row.getDataEntityType().getProperty(key) instanceof TextProp) {
            value = ""; // a text field set empty reads as an empty text
        }
        row.set(key, value);
        Object now = row.get(key);
        if (Values.same(Values.plain(old), Values.plain(now))) {
            return;
        }
        dataChanged = true;
        if (initLevel == 0 && listener != null) {
            IDataEntityProperty p = row.getDataEntityType().getProperty(key);
            if (p == null) {
                p = row.getDataEntityType().ensureProperty(key, now);
            }
            String entry = entryFor(key, rowIndex);
            int pr = entry != null && parentEntry(entry) != null
                    ? (parentRowIndex >= 0 ? parentRowIndex : getEntryCurrentRowIndex(parentEntry(entry))) : -1;
            listener.propertyChanged(new PropertyChangedArgs(p,
                    new ChangeData[] {new ChangeData(entry == null ? -1 : rowIndex, pr, row, old, now)}));
        }
    }

    // ---- entries ----

    /** Rows of ENTRY; for a sub-entry those under row PARENTROW (or the current row) of its parent entry. */
    private DynamicObjectCollection rows(String entry, int parentRow) {
        lastEntry = entry;
        String parent = parentEntry(entry);
        if (parent == null) {
            return getDataEntity().getDynamicObjectCollection(entry);
        }
        DynamicObjectCollection parents = getDataEntity().getDynamicObjectCollection(parent);
        int p = parentRow >= 0 ? parentRow : getEntryCurrentRowIndex(parent);
        return p >= 0 && p < parents.size() ? parents.get(p).getDynamicObjectCollection(entry)
                : new DynamicObjectCollection(itemType(entry), null);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return rows(entryKey, -1);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return rows(entryKey, -1).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = rows(entryKey, -1).size();
        Integer i = currentRows.get(entryKey);
        if (i == null || i >= size) {
            return size > 0 ? 0 : -1;
        }
        return i;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }

    @Override
    public int insertEntryRow(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        int at = rowIndex < 0 || rowIndex > rows.size() ? rows.size() : rowIndex;
        DynamicObject row = newRow(rows);
        rows.add(at, row);
        renumber(rows);
        added(entryKey, new int[] {at});
        return at;
    }

    private DynamicObject newRow(DynamicObjectCollection rows) {
        DynamicObjectType type = rows.getDynamicObjectType() != null ? rows.getDynamicObjectType() : new DynamicObjectType("row");
        DynamicObject row = new DynamicObject(type);
        row.set("id", kd.bos.host.Store.newId());
        // the template's default values of the entry's fields: registry lines "default ENTITY ENTRY.FIELD=VALUE ..."
        for (String fv : kd.bos.host.PluginRegistry.classes("default", entityId)) {
            if (fv.startsWith(type.getName() + ".")) {
                row.set(fv.substring(type.getName().length() + 1, fv.indexOf('=')), fv.substring(fv.indexOf('=') + 1));
            }
        }
        return row;
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows.add(newRow(rows));
            indexes[i] = rows.size() - 1;
        }
        renumber(rows);
        added(entryKey, indexes);
        return indexes;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        int[] indexes = new int[setter.getCount()];
        for (int r = 0; r < setter.getCount(); r++) {
            DynamicObject row = newRow(rows);
            for (String field : setter.getFields()) {
                row.set(field, setter.getValue(field, r));
            }
            rows.add(row);
            indexes[r] = rows.size() - 1;
        }
        renumber(rows);
        added(entryKey, indexes);
        return indexes;
    }

    private void added(String entryKey, int[] indexes) {
        dataChanged = true;
        // a sub-entry of the bill template's "newrow ENTITY ENTRY ..." lines starts with one empty row in each new row
        for (String sub : kd.bos.host.PluginRegistry.classes("newrow", entityId)) {
            if (entryKey.equals(parentEntry(sub))) {
                for (int i : indexes) {
                    DynamicObjectCollection subRows = rows(entryKey, -1).get(i).getDynamicObjectCollection(sub);
                    if (subRows.isEmpty()) {
                        subRows.add(newRow(subRows));
                        renumber(subRows);
                    }
                }
            }
        }
        if (indexes.length > 0) {
            currentRows.put(entryKey, indexes[indexes.length - 1]);
        }
        if (initLevel == 0 && listener != null && indexes.length > 0) {
            DynamicObjectCollection rows = rows(entryKey, -1);
            String parent = parentEntry(entryKey);
            int pr = parent == null ? -1 : getEntryCurrentRowIndex(parent);
            RowDataEntity[] data = new RowDataEntity[indexes.length];
            for (int i = 0; i < indexes.length; i++) {
                data[i] = new RowDataEntity(indexes[i], pr, rows.get(indexes[i]));
            }
            listener.afterAddRow(new AfterAddRowEventArgs(entryProp(entryKey), data));
        }
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        deleteEntryRows(entryKey, new int[] {rowIndex});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexs) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        if (initLevel == 0 && listener != null) {
            BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(entryProp(entryKey), rowIndexs);
            listener.beforeDeleteRow(before);
            if (before.isCancel()) {
                return;
            }
        }
        int[] sorted = rowIndexs.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        renumber(rows);
        dataChanged = true;
        if (initLevel == 0 && listener != null) {
            listener.afterDeleteRow(new AfterDeleteRowEventArgs(entryProp(entryKey), rowIndexs));
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        if (rows.isEmpty()) {
            return;
        }
        rows.clear();
        dataChanged = true;
        if (initLevel == 0 && listener != null) {
            listener.afterDeleteEntry(new AfterDeleteEntryEventArgs(entryProp(entryKey)));
        }
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
        // values live in the data entity itself: nothing is cached apart from it
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }

    /** Names of the entries of the head, declared or holding rows (a multi-select reference is no entry). */
    public List<String> entryNames() {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty p : getDataEntity().getDataEntityType().getProperties()) {
            if (p instanceof DynamicCollectionProperty
                    && ((DynamicCollectionProperty) p).getItemType().getProperty("fbasedataid") == null) {
                names.add(p.getName());
            }
        }
        return names;
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex, int parentRowIndex) {
        DynamicObjectCollection rows = rows(entryKey, parentRowIndex);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int createNewEntryRow(String entryKey, DynamicObject row) {
        DynamicObjectCollection rows = rows(entryKey, -1);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == row) { // a row already built on the entry's own collection is not added twice
                added(entryKey, new int[] {i});
                return i;
            }
        }
        if (row.getPkValue() == null || Values.same(row.getPkValue(), 0L)) {
            row.set("id", kd.bos.host.Store.newId());
        }
        rows.add(row);
        renumber(rows);
        added(entryKey, new int[] {rows.size() - 1});
        return rows.size() - 1;
    }
}

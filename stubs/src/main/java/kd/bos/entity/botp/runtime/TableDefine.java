/* Stand-in for the host platform's table definition of an entity or one of its entries. */
package kd.bos.entity.botp.runtime;

public class TableDefine {

    private final Long tableId;
    private final String entityNumber;
    private final String entityKey;

    public TableDefine(Long tableId, String entityNumber, String entityKey) {
        this.tableId = tableId;
        this.entityNumber = entityNumber;
        this.entityKey = entityKey;
    }

    public Long getTableId() {
        return tableId;
    }

    /** The bill (main entity) key. */
    public String getEntityNumber() {
        return entityNumber;
    }

    /** The entity key of the table: the bill's own key or the entry key. */
    public String getEntityKey() {
        return entityKey;
    }
}

/* Stand-in for the host platform's list event: search clicked in the filter panel (entry filtered on). */
package kd.bos.form.events;

public class FilterContainerSearchClickArgs {

    private final String entryEntity;

    public FilterContainerSearchClickArgs(String entryEntity) {
        this.entryEntity = entryEntity;
    }

    public String getEntryEntity() {
        return entryEntity;
    }
}

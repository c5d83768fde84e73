/* Stand-in for the host platform's listener of list pages about to be shown. */
package kd.bos.list.events;

public interface BeforePackageDataListener {

    void beforePackageData(BeforePackageDataEvent evt);
}

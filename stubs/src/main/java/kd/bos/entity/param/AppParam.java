/* Stand-in for the host platform's application parameter key; the app is what the stand-in reads. */
package kd.bos.entity.param;

public class AppParam {

    private final String appId;

    /**
     * viewType, orgId and actBookId are dropped in this stub, unlike the platform's AppParam,
     * which keeps them.
     */
    public AppParam(String appId, String viewType, Long orgId, Long actBookId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}

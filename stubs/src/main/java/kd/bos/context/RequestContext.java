/* Stand-in for the host platform's request context: the current user (1) and organisation (1). */
package kd.bos.context;

public class RequestContext {

    /**
     * Fixed ids in this stub; the platform's context follows the logged-in user.
     */
    private static final RequestContext CURRENT = new RequestContext();

    private final long userId = 1L;
    private final long orgId = 1L;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getOrgId() {
        return orgId;
    }
}

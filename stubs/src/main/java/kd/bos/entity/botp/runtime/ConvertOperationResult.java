/* Stand-in for the host platform's push result: success, messages and the target bills made (each kept under a page id). */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class ConvertOperationResult {

    private boolean success = true;
    private final List<String> messages = new ArrayList<>();
    private final Map<String, DynamicObject> targets = new LinkedHashMap<>();
    private String targetBillFormId;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getCachePageIds() {
        return new ArrayList<>(targets.keySet());
    }

    /** The target bill kept under page id PAGEID. */
    public DynamicObject getTarget(String pageId) {
        return targets.get(pageId);
    }

    public void addTarget(String pageId, DynamicObject target) {
        targets.put(pageId, target);
    }

    public String getTargetBillFormId() {
        return targetBillFormId;
    }

    public void setTargetBillFormId(String targetBillFormId) {
        this.targetBillFormId = targetBillFormId;
    }
}

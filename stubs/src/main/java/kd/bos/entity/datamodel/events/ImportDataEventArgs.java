/* Stand-in for the host platform's event: data imported into the form; cancel (with messages by row) rejects it. */
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportDataEventArgs extends EventObject {

    private boolean cancel;
    private final Map<Integer, List<String>> cancelMessages = new LinkedHashMap<>();

    public ImportDataEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void addCancelMessage(int index, int rowIndex, String message) {
        cancelMessages.computeIfAbsent(rowIndex, k -> new ArrayList<>()).add(message);
    }

    public void setCancelMessages(int index, int rowIndex, List<String> messages) {
        cancelMessages.put(rowIndex, new ArrayList<>(messages));
    }

    public Map<Integer, List<String>> getCancelMessages() {
        return cancelMessages;
    }

}

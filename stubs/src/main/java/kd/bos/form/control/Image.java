/* Stand-in for the host platform's image/upload control: file uploads. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class Image extends Control {

    private final List<UploadListener> uploadListeners = new ArrayList<>();

    @Override
    public void clearListeners() {
        super.clearListeners();
        uploadListeners.clear();
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    /** The user uploads files with these urls. */
    public void upload(Object... urls) {
        UploadEvent e = new UploadEvent(this, urls);
        for (UploadListener l : new ArrayList<>(uploadListeners)) {
            l.upload(e);
        }
    }
}

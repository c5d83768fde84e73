/* Stand-in for the host platform's listener of file uploads. */
package kd.bos.form.control.events;

public interface UploadListener {

    default void upload(UploadEvent evt) {
    }
}

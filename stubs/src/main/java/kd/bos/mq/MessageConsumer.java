/* Stand-in for the host platform's message queue: a consumer, registered as "mq QUEUE CLASS" in kd-plugins.txt. */
package kd.bos.mq;

public interface MessageConsumer {

    void onMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}

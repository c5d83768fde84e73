/* Stand-in for the host platform's message queue: the consumer's acknowledgement of a message. */
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);
}

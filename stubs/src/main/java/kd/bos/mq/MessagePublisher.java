/*
 * Stand-in for the host platform's message queue publisher. In-process: the message goes through
 * Java serialization (as on the wire) and is handed to every consumer registered for the queue
 * ("mq QUEUE CLASS" in kd-plugins.txt). A consumer that throws or does not ack gets the message once
 * more with resend=true; the outcome of each delivery is kept in MQFactory's log.
 */
package kd.bos.mq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import kd.bos.host.PluginRegistry;

public class MessagePublisher implements AutoCloseable {

    private final String region;
    private final String queue;
    private boolean closed;

    MessagePublisher(String region, String queue) {
        this.region = region;
        this.queue = queue;
    }

    public void publish(Object message) {
        if (closed) {
            throw new IllegalStateException("publisher of queue " + queue + " is closed");
        }
        byte[] bytes = serialize(message);
        for (String consumerClass : PluginRegistry.classes("mq", queue)) {
            String messageId = UUID.randomUUID().toString();
            Set<String> acked = new HashSet<>();
            String outcome = null;
            for (int attempt = 0; attempt < 2 && acked.isEmpty(); attempt++) {
                MessageConsumer consumer = (MessageConsumer) PluginRegistry.newInstance(consumerClass);
                try {
                    consumer.onMessage(deserialize(bytes), messageId, attempt > 0, acked::add);
                    outcome = acked.contains(messageId) ? "acked" : "not acked";
                } catch (RuntimeException e) {
                    outcome = "failed: " + e + where(e);
                }
            }
            MQFactory.LOG.add(region + "/" + queue + " -> " + consumerClass + ": " + outcome);
        }
    }

    /** Publishing inside a database transaction: delivered when the message is handed over. */
    public void publishInDbTranscation(String routeKey, Object message) {
        publish(message);
    }

    @Override
    public void close() {
        closed = true;
    }

    /** The first frame of the project's code (packages kd.tmc) where a consumer failed. */
    private static String where(Throwable e) {
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().startsWith("kd.tmc.")) {
                return " at " + frame;
            }
        }
        return "";
    }

    private static byte[] serialize(Object message) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(message);
            out.flush();
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("message cannot be serialized: " + e, e);
        }
    }

    private static Object deserialize(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException("message cannot be read: " + e, e);
        }
    }
}

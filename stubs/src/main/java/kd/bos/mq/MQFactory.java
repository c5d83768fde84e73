/* Stand-in for the host platform's message queue factory: in-process publishers (see MessagePublisher). */
package kd.bos.mq;

import java.util.ArrayList;
import java.util.List;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();
    /** One line per delivery: queue, consumer and outcome; read and cleared by the launcher. */
    public static final List<String> LOG = new ArrayList<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher(region, queue);
    }
}

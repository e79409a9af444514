// Stand-in for the host platform: the MQ. Published messages are queued per type, in order; the
// host binds a consumer to a type and delivers the queued messages (deliver); a delivered message
// is already off its queue, so its ack has nothing left to do.
package kd.bos.message.utils.personalSetting;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.mq.MessageAcker;

public class MessageBussinessPublishUtil {

    /** A consumer of one message type; TaskJobConsumer::onMessage fits. */
    public interface BizMessageConsumer {
        void onMessage(Object body, String messageId, boolean resend, MessageAcker acker);
    }

    private static final Map<String, Deque<Object[]>> QUEUES = new LinkedHashMap<>();
    private static final Map<String, BizMessageConsumer> CONSUMERS = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong();

    public static synchronized void publishBizMessage(MessageBussinessInfo info) {
        QUEUES.computeIfAbsent(info.getType(), k -> new ArrayDeque<>())
            .add(new Object[] { "msg-" + IDS.incrementAndGet(), info.getData() });
    }

    public static synchronized void bindConsumer(String type, BizMessageConsumer consumer) {
        CONSUMERS.put(type, consumer);
    }

    /**
     * Hands every queued message of a bound type to its consumer, in order, including messages
     * published meanwhile; answers how many were delivered.
     */
    public static int deliver() {
        int delivered = 0;
        MessageAcker acker = messageId -> { };
        while (true) {
            Object[] message = null;
            BizMessageConsumer consumer = null;
            synchronized (MessageBussinessPublishUtil.class) {
                for (Map.Entry<String, Deque<Object[]>> queue : QUEUES.entrySet()) {
                    consumer = CONSUMERS.get(queue.getKey());
                    if (consumer != null && !queue.getValue().isEmpty()) {
                        message = queue.getValue().poll();
                        break;
                    }
                }
            }
            if (message == null) {
                return delivered;
            }
            delivered++;
            consumer.onMessage(message[1], (String) message[0], false, acker);
        }
    }
}

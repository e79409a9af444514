// Stand-in for the host platform: the MQ's acknowledgement of a delivered message.
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);
}

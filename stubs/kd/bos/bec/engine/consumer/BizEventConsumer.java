// Stand-in for the workflow engine: the business event consumer, named only as a logger's class.
package kd.bos.bec.engine.consumer;

public class BizEventConsumer {
}

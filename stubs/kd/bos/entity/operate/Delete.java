// Stand-in for the host platform: the delete operation, the source of a delete's operation events.
package kd.bos.entity.operate;

public class Delete {
}

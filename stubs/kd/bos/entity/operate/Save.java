// Stand-in for the host platform: the save operation, the source of a save's operation events.
package kd.bos.entity.operate;

public class Save {
}

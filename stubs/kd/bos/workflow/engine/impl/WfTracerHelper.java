// Stand-in for the workflow engine: trace tag texts.
package kd.bos.workflow.engine.impl;

public class WfTracerHelper {

    /** The tag followed by its values in brackets, e.g. "saveToLocalJob[42]". */
    public static String wrapTagValue(String tag, String... values) {
        return values.length == 0 ? tag : tag + "[" + String.join(",", values) + "]";
    }
}

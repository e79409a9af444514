// Stand-in for the workflow engine: external interfaces, {"type": ..., "value": ...}. A "class" is
// created and called here; a "script" (KScript) or "operation" (host form operation) cannot run
// without the host, so its call is recorded in RECORDED_CALLS and null is returned.
package kd.bos.workflow.engine.extitf;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.workflow.engine.impl.bpmn.helper.ClassDelegate;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFIllegalArgumentException;

public class ExternalInterfaceUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Script and operation calls, each {caller type, value, args, interface type}.
     */
    public static final List<Object[]> RECORDED_CALLS = Collections.synchronizedList(new ArrayList<>());

    /**
     * True for a JSON object text with "type" and "value"; false for a plain class name or blank.
     */
    public static boolean isValidValue(String implementation) {
        return parse(implementation) != null;
    }

    public static Object executeExtItf(ExtItfCallerType callerType, String implementation, Object[] args) {
        JsonNode extItf = parse(implementation);
        if (extItf == null) {
            throw new WFIllegalArgumentException("not an external interface: " + implementation);
        }
        String type = extItf.get("type").asText();
        String value = extItf.get("value").asText();
        Object[] callArgs = args == null ? new Object[0] : args;
        if ("script".equals(type) || "operation".equals(type)) {
            RECORDED_CALLS.add(new Object[] { callerType, value, callArgs, type });
            return null;
        }
        if (!"class".equals(type)) {
            throw new WFIllegalArgumentException("unknown external interface type: " + type);
        }
        Object target = ClassDelegate.defaultInstantiateDelegate(value, null);
        Method method = findMethod(target.getClass(), callerType.getMethodName(), callArgs);
        try {
            method.setAccessible(true);
            return method.invoke(target, callArgs);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new WFEngineException(cause.getMessage(), cause);
        } catch (IllegalAccessException e) {
            throw new WFEngineException("couldn't call " + method, e);
        }
    }

    private static JsonNode parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JsonNode node = MAPPER.readTree(text);
            return node != null && node.isObject() && node.hasNonNull("type") && node.hasNonNull("value") ? node : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The public method of that name whose parameters take the arguments; of several, the most
     * specific.
     */
    private static Method findMethod(Class<?> type, String name, Object[] args) {
        Method found = null;
        for (Method method : type.getMethods()) {
            if (!method.isBridge() && method.getName().equals(name) && fits(method.getParameterTypes(), args)
                && (found == null || isMoreSpecific(method.getParameterTypes(), found.getParameterTypes()))) {
                found = method;
            }
        }
        if (found == null) {
            throw new WFIllegalArgumentException(type.getName() + " has no public method " + name + " for "
                + args.length + " argument(s) of these types");
        }
        return found;
    }

    /**
     * Whether each parameter takes its argument (null only for an object type).
     */
    private static boolean fits(Class<?>[] parameterTypes, Object[] args) {
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null ? parameterTypes[i].isPrimitive() : !parameterTypes[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean isMoreSpecific(Class<?>[] candidate, Class<?>[] current) {
        for (int i = 0; i < candidate.length; i++) {
            if (!current[i].isAssignableFrom(candidate[i])) {
                return false;
            }
        }
        return true;
    }
}

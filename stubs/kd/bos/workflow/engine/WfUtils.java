// Stand-in for the workflow engine: its utilities.
package kd.bos.workflow.engine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.QueryServiceHelper;

public class WfUtils {

    /**
     * Null, a blank text, a zero number, a blank multi-language text and an empty collection or
     * map are empty.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() == 0L;
        }
        if (value instanceof ILocaleString) {
            return isEmpty(((ILocaleString) value).getLocaleValue());
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value instanceof Map && ((Map<?, ?>) value).isEmpty();
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean isEmptyForCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmptyForCollection(Collection<?> collection) {
        return !isEmptyForCollection(collection);
    }

    public static boolean isNotEmptyForMap(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static String listToString(List<?> list, String separator) {
        return list == null ? "" : list.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }

    public static String strAppend(String prefix, String separator, String... args) {
        return prefix + String.join(separator, args);
    }

    public static boolean inArray(String[] array, String value) {
        if (array != null) {
            for (String item : array) {
                if (item != null && item.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Object pop(Map<String, Object> map, String key) {
        return map == null ? null : map.remove(key);
    }

    public static String getExceptionStacktrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getServerHost() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public static Lang[] getSupportLangs() {
        return Lang.values();
    }

    /**
     * This stand-in keeps one time zone, so the date is the user's date.
     */
    public static Date getUserZoneDate(Date date) {
        return date;
    }

    /**
     * This stand-in always runs jobs through the MQ, never synchronously.
     */
    public static boolean isSyncRun() {
        return false;
    }

    public static boolean exist(String entityName, Long id) {
        return QueryServiceHelper.exists(entityName, id);
    }

    /**
     * Restores the request context saved under "_requestContext_" in a job's configuration.
     */
    @SuppressWarnings("unchecked")
    public static void restoreRequestContext(String configuration) {
        Map<String, Object> payload = SerializationUtils.fromJsonString(configuration, Map.class);
        Map<String, Object> saved = (Map<String, Object>) payload.get("_requestContext_");
        if (saved != null) {
            RequestContext context = RequestContext.get();
            context.setUserId(saved.get("userId") == null ? null : saved.get("userId").toString());
            context.setUserName((String) saved.get("userName"));
            context.setAccountId((String) saved.get("accountId"));
            context.setTraceId((String) saved.get("traceId"));
            if (saved.get("lang") != null) {
                context.setLang(Lang.valueOf(saved.get("lang").toString()));
            }
        }
    }
}

// Stand-in for the host platform: the one in-memory data store behind the ORM helpers and the
// workflow engine's entity managers. Rows are kept per entity name and handed out as copies; a
// row saved without an id gets a new one.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class MemoryStore {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();

    private static final AtomicLong IDS = new AtomicLong(100000L);

    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static synchronized DynamicObject save(DynamicObject row) {
        Long id = row.getLong("id");
        if (id == null || id == 0L) {
            id = newId();
            row.set("id", id);
        }
        table(row.getEntityName()).put(id, row.copy(row.getEntityName(), null));
        return row;
    }

    public static synchronized List<DynamicObject> find(String entityName, String fields, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entityName).values()) {
            if (matches(row, filters)) {
                rows.add(row.copy(entityName, fields == null || fields.trim().isEmpty() || "*".equals(fields.trim()) ? null : "id," + fields));
            }
        }
        return rows;
    }

    public static synchronized DynamicObject get(String entityName, Object id) {
        DynamicObject row = id == null || !id.toString().matches("-?\\d+") ? null : table(entityName).get(Long.valueOf(id.toString()));
        return row == null ? null : row.copy(entityName, null);
    }

    public static synchronized int delete(String entityName, QFilter[] filters) {
        List<Long> ids = new ArrayList<>();
        table(entityName).forEach((id, row) -> {
            if (matches(row, filters)) {
                ids.add(id);
            }
        });
        ids.forEach(table(entityName)::remove);
        return ids.size();
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Map<Long, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName.toLowerCase(), k -> new LinkedHashMap<>());
    }
}

// Stand-in for the host platform: the data model a form view holds, over its data entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataModel implements IDataModel {

    private final DynamicObject dataEntity;

    /** Field metadata is not modelled: an indexed value goes to the entry rows were last created in. */
    private String lastEntryKey;

    public DataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** The form's data entity, for the host to save. */
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        if (lastEntryKey == null) {
            throw new IllegalStateException("No entry rows to set " + key + " on.");
        }
        rows(lastEntryKey).get(rowIndex).set(key, value);
    }

    /** The row the user is on: the first row (-1 with no rows). */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return rows(entryKey).isEmpty() ? -1 : 0;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return rows(entryKey).size();
    }

    @Override
    public void deleteEntryData(String entryKey) {
        rows(entryKey).clear();
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = rows(entryKey);
        for (int i = 0; i < rowCount; i++) {
            rows.add(new DynamicObject(entryKey));
        }
        lastEntryKey = entryKey;
    }

    private DynamicObjectCollection rows(String entryKey) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        if (rows == null) {
            rows = new DynamicObjectCollection();
            dataEntity.set(entryKey, rows);
        }
        return rows;
    }
}

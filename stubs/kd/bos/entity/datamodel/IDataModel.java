// Stand-in for the host platform: a form's data model over its data entity (a DynamicObject).
// Entry rows are DynamicObjects in a DynamicObjectCollection held under the entry's key.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    DynamicObject getDataEntity();

    Object getValue(String key);

    void setValue(String key, Object value);

    /** Sets a field of one entry row. */
    void setValue(String key, Object value, int rowIndex);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int rowIndex);

    int getEntryRowCount(String entryKey);

    void deleteEntryData(String entryKey);

    void batchCreateNewEntryRow(String entryKey, int rowCount);
}

// Stand-in for the host platform: a form's data model over its data entity (a DynamicObject).
// Entry rows are DynamicObjects in a DynamicObjectCollection held under the entry's key.
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);

    /** Sets a field of one entry row. */
    void setValue(String key, Object value, int rowIndex);

    int getEntryCurrentRowIndex(String entryKey);

    int getEntryRowCount(String entryKey);

    void deleteEntryData(String entryKey);

    void batchCreateNewEntryRow(String entryKey, int rowCount);
}

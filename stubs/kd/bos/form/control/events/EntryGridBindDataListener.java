// Stand-in for the host platform: answers an entry's requests for rows.
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {

    void entryGridBindData(EntryGridBindDataEvent evt);
}

// Stand-in for the workflow engine: the kinds of separate storage.
package kd.bos.workflow.engine.impl.persistence.separatestorage;

public enum SeparateStorageType {
    NOCODE("nocode");

    private final String key;

    SeparateStorageType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

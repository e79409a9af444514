// Stand-in for the workflow engine: the base of engine entities; the values live in the backing
// data entity, whose type is the entity's table in the store.
package kd.bos.workflow.engine.impl.persistence.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class EntityImpl implements Entity, Serializable {

    private static final long serialVersionUID = 1L;

    private String dynObjTypeName;

    protected DynamicObject dynamicObject;

    public EntityImpl() {
        this.dynamicObject = new DynamicObject(getDynObjTypeName());
    }

    public EntityImpl(String dynObjTypeName) {
        this.dynObjTypeName = dynObjTypeName;
        this.dynamicObject = new DynamicObject(getDynObjTypeName());
    }

    public EntityImpl(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public String getDynObjTypeName() {
        return dynObjTypeName;
    }

    @Override
    public Long getId() {
        return dynamicObject.getLong("id");
    }

    @Override
    public void setId(Long id) {
        dynamicObject.set("id", id);
    }

    @Override
    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    @Override
    public Object getPersistentState() {
        Map<String, Object> persistentState = new HashMap<>();
        persistentState.put("id", getId());
        return persistentState;
    }
}

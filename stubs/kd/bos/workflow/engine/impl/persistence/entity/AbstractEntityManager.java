// Stand-in for the workflow engine: the base entity manager over the in-memory store. A manager
// registers itself with the engine configuration when it is constructed.
package kd.bos.workflow.engine.impl.persistence.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.exception.WFEngineException;

public abstract class AbstractEntityManager<E extends Entity> implements EntityManager<E> {

    protected Log logger = LogFactory.getLog(getClass());

    protected ProcessEngineConfigurationImpl processEngineConfiguration;

    public AbstractEntityManager(ProcessEngineConfigurationImpl processEngineConfiguration) {
        this.processEngineConfiguration = processEngineConfiguration;
        processEngineConfiguration.registEntityManager(this);
    }

    public abstract Class<? extends E> getManagedEntityClass();

    @Override
    public String getSelectFields() {
        return "*";
    }

    @Override
    public E create() {
        try {
            return getManagedEntityClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new WFEngineException(e.getMessage(), e);
        }
    }

    @Override
    public E create(DynamicObject dynamicObject) {
        try {
            return getManagedEntityClass().getDeclaredConstructor(DynamicObject.class).newInstance(dynamicObject);
        } catch (ReflectiveOperationException e) {
            throw new WFEngineException(e.getMessage(), e);
        }
    }

    @Override
    public void insert(E entity) {
        MemoryStore.save(entity.getDynamicObject());
    }

    @Override
    public void update(E entity) {
        MemoryStore.save(entity.getDynamicObject());
    }

    @Override
    public void delete(E entity) {
        MemoryStore.delete(entity.getDynamicObject().getEntityName(), new QFilter[] { new QFilter("id", "=", entity.getId()) });
    }

    @Override
    public E findById(Long id) {
        DynamicObject row = MemoryStore.get(getEntityName(), id);
        return row == null ? null : create(row);
    }

    @Override
    public List<E> findByQueryFilters(QFilter[] filters) {
        List<E> entities = new ArrayList<>();
        for (DynamicObject row : MemoryStore.find(getEntityName(), null, filters)) {
            entities.add(create(row));
        }
        return entities;
    }

    @Override
    public void deleteByFilters(QFilter[] filters) {
        MemoryStore.delete(getEntityName(), filters);
    }

    @Override
    public boolean exist(Long id) {
        return MemoryStore.get(getEntityName(), id) != null;
    }
}

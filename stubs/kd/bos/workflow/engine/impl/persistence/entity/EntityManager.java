// Stand-in for the workflow engine: the manager of one kind of entity in the store.
package kd.bos.workflow.engine.impl.persistence.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface EntityManager<E extends Entity> {

    E create();

    E create(DynamicObject dynamicObject);

    void insert(E entity);

    void update(E entity);

    void delete(E entity);

    E findById(Long id);

    List<E> findByQueryFilters(QFilter[] filters);

    void deleteByFilters(QFilter[] filters);

    boolean exist(Long id);

    String getEntityName();

    String getSelectFields();
}

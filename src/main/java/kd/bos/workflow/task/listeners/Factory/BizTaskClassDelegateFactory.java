/*
 * Abstracts construction of BizTaskClassDelegate so DefaultBizTaskListenerFactory can take another
 * builder through its constructor; one variant also takes an id, skip expression and exception
 * mappings, the other only class name and fields.
 */
package kd.bos.workflow.task.listeners.Factory;

import java.util.List;

import kd.bos.workflow.bpmn.model.MapExceptionEntry;
import kd.bos.workflow.engine.delegate.Expression;
import kd.bos.workflow.engine.impl.bpmn.parser.FieldDeclaration;
import kd.bos.workflow.task.invocation.BizTaskClassDelegate;

/**
 * Factory for creating instances of {@link BizTaskClassDelegate}.
 */
public interface BizTaskClassDelegateFactory {

  BizTaskClassDelegate create(String id, String className, List<FieldDeclaration> fieldDeclarations, Expression skipExpression,List<MapExceptionEntry> mapExceptions);
  
  BizTaskClassDelegate create(String className, List<FieldDeclaration> fieldDeclarations);
}

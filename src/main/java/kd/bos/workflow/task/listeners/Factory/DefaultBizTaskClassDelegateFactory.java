/*
 * Default BizTaskClassDelegateFactory that hands each argument straight to the matching
 * BizTaskClassDelegate constructor, building a new delegate per call.
 */
package kd.bos.workflow.task.listeners.Factory;

import java.util.List;

import kd.bos.workflow.bpmn.model.MapExceptionEntry;
import kd.bos.workflow.engine.delegate.Expression;
import kd.bos.workflow.engine.impl.bpmn.parser.FieldDeclaration;
import kd.bos.workflow.task.invocation.BizTaskClassDelegate;

public class DefaultBizTaskClassDelegateFactory implements BizTaskClassDelegateFactory {

  @Override
  public BizTaskClassDelegate create(String id, String className, List<FieldDeclaration> fieldDeclarations, Expression skipExpression,List<MapExceptionEntry> mapExceptions) {
    return new BizTaskClassDelegate(id, className, fieldDeclarations,skipExpression,mapExceptions);
  }

@Override
public BizTaskClassDelegate create(String className, List<FieldDeclaration> fieldDeclarations) {
	// DefaultBizTaskListenerFactory uses only this variant, for plain class listeners and external
	// interface wrappers alike, so no id, skip expression or exception mapping is supplied.
	return new BizTaskClassDelegate(className,fieldDeclarations);
}
}

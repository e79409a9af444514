/*
 * Turns a listener definition into a BizTaskListener by building a BizTaskClassDelegate through an
 * injectable class delegate factory. A plain class listener becomes a delegate for its
 * implementation with its field extensions as declarations; an external interface listener becomes
 * a delegate for a wrapper class chosen by implementation type.
 */
package kd.bos.workflow.task.listeners.Factory;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.bpmn.model.ActivitiListener;
import kd.bos.workflow.bpmn.model.FieldExtension;
import kd.bos.workflow.engine.impl.bpmn.parser.factory.AbstractBehaviorFactory;
import kd.bos.workflow.task.invocation.BizTaskClassDelegate;
import kd.bos.workflow.task.invocation.KScriptBizTaskListener;
import kd.bos.workflow.task.invocation.OperationBizTaskListener;
import kd.bos.workflow.task.invocation.PluginBizTaskListener;
import kd.bos.workflow.task.listeners.BizTaskListener;

public class DefaultBizTaskListenerFactory extends AbstractBehaviorFactory implements BizTaskListenerFactory {

	private final BizTaskClassDelegateFactory classDelegateFactory;

	public DefaultBizTaskListenerFactory(BizTaskClassDelegateFactory classDelegateFactory) {
		this.classDelegateFactory = classDelegateFactory;
	}

	/**
	 * The no-argument constructor, which the helper uses, falls back to
	 * DefaultBizTaskClassDelegateFactory.
	 */
	public DefaultBizTaskListenerFactory() {
		this(new DefaultBizTaskClassDelegateFactory());
	}

	public BizTaskListener createExtItfBizTaskListener(String type, ActivitiListener activitiListener) {
		return createExtItfClassDelegate(type, activitiListener);
	}

	public BizTaskListener createBizTaskListener(ActivitiListener activitiListener) {
		return classDelegateFactory.create(activitiListener.getImplementation(),
				createFieldDeclarations(activitiListener.getFieldExtensions()));
	}

	private BizTaskClassDelegate createExtItfClassDelegate(String type, ActivitiListener activitiListener) {

		int size = activitiListener.getFieldExtensions().size();
		List<FieldExtension> fieldExtensions = new ArrayList<>(size + 1);
		fieldExtensions.addAll(activitiListener.getFieldExtensions());

		// The extra field named implementation carries the original implementation string; it is
		// added to a copy, so the listener's own field list is unchanged.
		FieldExtension impl = new FieldExtension();
		impl.setFieldName("implementation");
		impl.setStringValue(activitiListener.getImplementation());
		fieldExtensions.add(impl);

		String clazz = null;
		// Exact, case-sensitive matching: class, script and operation pick the plugin, KScript and
		// operation wrappers; any other type leaves clazz null, passed on as the class name.
		if (type.equals("class")) {
			clazz = PluginBizTaskListener.class.getCanonicalName();
		} else if (type.equals("script")) {
			clazz = KScriptBizTaskListener.class.getCanonicalName();
		} else if (type.equals("operation")) {
			clazz = OperationBizTaskListener.class.getCanonicalName();
		}
		return classDelegateFactory.create(clazz, createFieldDeclarations(fieldExtensions));
	}
}

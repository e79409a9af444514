// Stand-in for the workflow engine: creating a delegate's class and injecting its declared fields.
package kd.bos.workflow.engine.impl.bpmn.helper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import kd.bos.orm.util.ReflectionUtils;
import kd.bos.workflow.engine.impl.bpmn.parser.FieldDeclaration;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFIllegalArgumentException;

public class ClassDelegate {

    /**
     * Creates the class through its no-argument constructor, then sets each declared field to the
     * declaration's value: through its setter (setXxx) if there is one, else the field itself,
     * looked up in the class and its superclasses.
     */
    public static Object defaultInstantiateDelegate(String className, List<FieldDeclaration> fieldDeclarations) {
        Object instance;
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new WFEngineException("couldn't instantiate class " + className, e);
        }
        if (fieldDeclarations != null) {
            for (FieldDeclaration declaration : fieldDeclarations) {
                applyFieldDeclaration(instance, declaration);
            }
        }
        return instance;
    }

    private static void applyFieldDeclaration(Object target, FieldDeclaration declaration) {
        String name = declaration.getName();
        Object value = declaration.getValue();
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(setterName) && method.getParameterCount() == 1
                    && (value == null || method.getParameterTypes()[0].isInstance(value))) {
                    method.setAccessible(true);
                    method.invoke(target, value);
                    return;
                }
            }
            for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equals(name)) {
                        ReflectionUtils.makeAccessible(field);
                        field.set(target, value);
                        return;
                    }
                }
            }
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new WFEngineException("couldn't set field '" + name + "' on " + target.getClass().getName(), e);
        }
        throw new WFIllegalArgumentException("Field definition uses unexisting field '" + name + "' on class "
            + target.getClass().getName());
    }
}

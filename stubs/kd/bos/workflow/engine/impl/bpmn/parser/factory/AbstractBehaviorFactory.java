// Stand-in for the workflow engine: the base of behaviour factories.
package kd.bos.workflow.engine.impl.bpmn.parser.factory;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.bpmn.model.FieldExtension;
import kd.bos.workflow.engine.impl.bpmn.parser.FieldDeclaration;
import kd.bos.workflow.engine.impl.el.FixedValue;

public abstract class AbstractBehaviorFactory {

    /**
     * One declaration per field extension, its value a FixedValue. There is no expression language
     * here, so an extension with only an expression has the expression's text as its value.
     */
    protected List<FieldDeclaration> createFieldDeclarations(List<FieldExtension> fieldList) {
        List<FieldDeclaration> fieldDeclarations = new ArrayList<>(fieldList.size());
        for (FieldExtension field : fieldList) {
            String value = field.getStringValue() != null ? field.getStringValue() : field.getExpression();
            fieldDeclarations.add(new FieldDeclaration(field.getFieldName(), new FixedValue(value)));
        }
        return fieldDeclarations;
    }
}

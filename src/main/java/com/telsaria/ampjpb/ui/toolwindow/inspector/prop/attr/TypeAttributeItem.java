/*
 * Shows an attribute's type as text and applies a new type name. refactoringDone feeds in
 * canonical text. Applying a type adjusts the mandatory flag and cardinality inside a write
 * command, depending on whether the attribute is a datatype, an enum, embedded, or a class.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeAttributeItem extends AttributeItem<String> {

    public TypeAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    public @NotNull String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.type");
    }

    @Override
    public @Nullable String doGetValue() {
        return model.getType().toString();
    }

    /**
     * Passes the canonical type text to the same setter path as a table edit.
     */
    public void refactoringDone(@NotNull @NlsSafe String canonicalText) {
        setValue_(canonicalText);
    }

    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityAttributeModel attributeModel, @Nullable String value) {
        // A null type name changes nothing.
        if (value != null) {
            Datatypes.BasicDatatype basicDatatype = Datatypes.BasicDatatype.getInstance(value);
            // The model changes run inside a project write command.
            WriteCommandAction.runWriteCommandAction(project, ((Runnable) () -> {
                EntityAttributePsi attributePsi = getModel();
                if (attributePsi.isDatatype() || attributePsi.isEnum()) {
                    // Primitive types cannot hold null, so the attribute is made mandatory.
                    if (basicDatatype.isPrimitive()) {
                        attributeModel.setMandatory(true);
                    }
                    // Datatypes, enums and embedded attributes are not relationships, so any
                    // cardinality is cleared.
                    attributeModel.setCardinality(null);
                } else if (attributePsi.isEmbedded()) {
                    attributeModel.setCardinality(null);
                } else if (attributePsi.isClass() && model.getCardinality() == null){
                    if (attributePsi.isUnique()) {
                        attributeModel.setCardinality(EntityAttribute.Cardinality.ONE_TO_ONE);
                        attributeModel.setOwner(true);
                    } else {
                        attributeModel.setCardinality(EntityAttribute.Cardinality.MANY_TO_ONE);
                    }
                }
            }));
        }
    }
}

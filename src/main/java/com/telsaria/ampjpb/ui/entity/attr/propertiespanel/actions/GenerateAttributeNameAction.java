/*
 * Suggests an attribute name from the simple class name of the selected type, and only while the
 * name field is enabled. Only Entity and SimpleEnumPsiType types are used; other types leave the
 * name alone. A to-many cardinality turns the class name into a plural through
 * HProjectUtils.pluralForm, and the result is decapitalized. If pluralForm turned "Order" into
 * "Orders", the field would get "orders". The triggering propertyId is ignored, so the same action
 * can listen to type or cardinality changes.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality;
import com.telsaria.ampjpb.model.SimpleEnumPsiType;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.telsaria.ampjpb.ui.entity.attr.PropertyAction;
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

/**
 * Generate attribute name from DataType class name
 */
public class GenerateAttributeNameAction implements PropertyAction {
    private final JpaAttributeForm props;
    private final Project project;
    private final JpaAttributePropertiesPanel panel;

    public GenerateAttributeNameAction(Project project,
                                       JpaAttributeForm props,
                                       JpaAttributePropertiesPanel panel) {
        this.props = props;
        this.project = project;
        this.panel = panel;
    }

    @Override
    public void fire(String propertyId) {
        if (props.isEnabledField("name")) {
            Datatype attrType = ((Datatype) props.getPropertyValue("type"));
            if (attrType instanceof Entity || attrType instanceof SimpleEnumPsiType) {
                String className = attrType.getClassName();
                Cardinality cardinality = ((Cardinality) props.getPropertyValue("cardinality"));
                if (cardinality != null
                        && cardinality.isToMany()) {
                    className = HProjectUtils.pluralForm(className);
                }
                // The panel flag keeps a name the user typed from being overwritten; when it is
                // set, the computed name is simply dropped.
                if (!panel.isNameWasChanged()) {
                    props.setPropertyValue("name", StringUtil.decapitalize(className));
                }
            }
        }
    }
}

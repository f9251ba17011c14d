/*
 * Inspector row for an attribute's generation strategy, with a blank (null) choice meaning none.
 * The offered strategies depend on the attribute type and on whether the project is a Jakarta 3.1
 * project. Picking a strategy other than SEQUENCE or TABLE also clears the generator name.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem;
import com.telsaria.ampjpb.model.Datatypes;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GeneratedStrategyAttributeItem extends AttributeItem<EntityAttribute.GeneratedStrategy>
        implements OptionsTableItem<EntityAttribute.GeneratedStrategy> {
    public GeneratedStrategyAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    @NotNull
    public String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.generatedStrategy");
    }

    @Nullable
    @Override
    public EntityAttribute.GeneratedStrategy doGetValue() {
        return model.getGeneratedStrategy();
    }

    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityAttributeModel attributeModel,
                                          @Nullable EntityAttribute.GeneratedStrategy value) {
        attributeModel.setGeneratedStrategy(value);
        // Only SEQUENCE and TABLE strategies use a generator name
        if (value != EntityAttribute.GeneratedStrategy.SEQUENCE && value != EntityAttribute.GeneratedStrategy.TABLE) {
            attributeModel.setGeneratorName(null);
        }
    }

    public LinkedHashSet<EntityAttribute.GeneratedStrategy> getOptions() {
        LinkedHashSet<EntityAttribute.GeneratedStrategy> result = new LinkedHashSet<>();
        // Null goes first so the list starts with a "no strategy" entry.
        result.add(null);
        // A UUID attribute is offered only AUTO, plus UUID in a Jakarta 3.1 project.
        if (model.getType() == Datatypes.BasicDatatype.UUID) {
            result.add(EntityAttribute.GeneratedStrategy.AUTO);
            if (HProjectUtils.isJakarta3_1Project(project)) {
                result.add(EntityAttribute.GeneratedStrategy.UUID);
            }
        } else {
            // Every other type gets all constants in declaration order after the null entry; UUID
            // is removed again outside Jakarta 3.1 projects.
            result.addAll(Arrays.asList(EntityAttribute.GeneratedStrategy.values()));
            if (!HProjectUtils.isJakarta3_1Project(project)) {
                result.remove(EntityAttribute.GeneratedStrategy.UUID);
            }
        }
        return result;
    }
}

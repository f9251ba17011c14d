/*
 * Inspector row for the fetch type of an attribute, offered as LAZY or EAGER. The default depends
 * on cardinality: LAZY for to-many, otherwise EAGER. A choice equal to that default is stored as
 * null through the base class. Writing a fetch type also sets whether the attribute is included in
 * the generated toString.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.google.common.base.Supplier;
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FetchTypeAttributeItem extends AttributeItem<EntityAttribute.FetchType>
        implements OptionsTableItem<EntityAttribute.FetchType> {
    /**
     * Cardinality is read once on first use and then reused by getDefaultValue.
     */
    private final Supplier<EntityAttribute.Cardinality> cardinalitySupplier
            = registerPreComputation(model::getCardinality);

    public FetchTypeAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    @NotNull
    public String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.fetchType");
    }

    @Nullable
    @Override
    public EntityAttribute.FetchType doGetValue() {
        return model.getFetchType();
    }

    @Override
    protected void setValueAndCommitToPsi(@NotNull EntityAttributeModel attributeModel,
                                          @Nullable EntityAttribute.FetchType value) {
        attributeModel.setFetchType(value);
        // Exclude lazy attributes from toString
        attributeModel.setLombokToStringInclude(value != EntityAttribute.FetchType.LAZY);
    }

    public LinkedHashSet<EntityAttribute.FetchType> getOptions() {
        LinkedHashSet<EntityAttribute.FetchType> result = new LinkedHashSet<>();
        // Defaults
        // to-many: LAZY, to-one: EAGER
        EntityAttribute.Cardinality cardinality = model.getCardinality();
        // The option matching the default comes first: LAZY, EAGER for to-many; otherwise EAGER,
        // LAZY.
        if (cardinality != null && cardinality.isToMany()) {
            result.add(EntityAttribute.FetchType.LAZY);
            result.add(EntityAttribute.FetchType.EAGER);
        } else {
            result.add(EntityAttribute.FetchType.EAGER);
            result.add(EntityAttribute.FetchType.LAZY);
        }
        return result;
    }

    @Nullable
    @Override
    public EntityAttribute.FetchType getDefaultValue() {
        // Defaults
        // to-many: LAZY, to-one: EAGER
        EntityAttribute.Cardinality cardinality = cardinalitySupplier.get();
        // A null cardinality counts as to-one, so the default is EAGER.
        return (cardinality != null && cardinality.isToMany()) ? EntityAttribute.FetchType.LAZY
                : EntityAttribute.FetchType.EAGER;
    }
}

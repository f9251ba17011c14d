/*
 * Shows and edits the mappedBy setting of a relationship attribute in the inspector table. Reading
 * returns the model's mappedBy name. Writing either stores the chosen name, or, for the
 * CREATE_ITEM entry, marks this side as non-owning, creates an inverse attribute on the target
 * entity and points mappedBy at it.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem;
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.util.EntityUtil;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashSet;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MappedByAttributeItem extends AttributeItem<String> implements OptionsTableItem<String> {
    /**
     * Matched by equals in setValue_, so selecting this exact text triggers creation of an inverse
     * attribute instead of being stored as a name.
     */
    public static final String CREATE_ITEM = "create inverse attribute ...";

    public MappedByAttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    @Override
    public @NotNull String getName() {
        return EntityResourceBundle.message("AttributePropertiesPanel.mappedBy");
    }

    @Override
    public @Nullable String doGetValue() {
        return model.getMappedBy();
    }

    @Override
    public void setValue_(@Nullable String value) {
        if (CREATE_ITEM.equals(value)) {
            EntityAttributeModel attributeModel = model.getModel();
            // Ownership is cleared on the model before createInverseAttribute receives it, so the
            // new inverse is built against a non-owning side.
            attributeModel.setOwner(false);
            EntityAttribute inverseAttribute = EntityUtil.createInverseAttribute(attributeModel, model.getEntity(), true);
            // When no inverse attribute comes back, nothing is committed and mappedBy keeps its
            // old value.
            if (inverseAttribute != null) {
                commitAttributeToPsi((attribute) -> attribute.setMappedBy(inverseAttribute.getName()));
            }
        } else {
            // Any other value, null included, is written unchanged as the mappedBy name.
            commitAttributeToPsi((attributeModel) -> {
                attributeModel.setMappedBy(value);
            });
        }
    }

    /**
     * Option order is the helper's candidates, then the current mappedBy, then CREATE_ITEM. The
     * set drops duplicates and the final pass removes nulls. Example: candidates [owner, parent]
     * with current "parent" gives [owner, parent, CREATE_ITEM]. A non-entity type gives an empty
     * set.
     */
    public LinkedHashSet<String> getOptions() {
        LinkedHashSet<String> newValues = new LinkedHashSet<>();
        Datatype type = model.getType();
        if (!(type instanceof Entity)) {
            return newValues;
        }
        EntityPsi entity = model.getEntity();
        // The attribute's own cardinality is mapped by the helper before the target entity is
        // searched for matching attributes.
        EntityAttribute.Cardinality cardinality = EntityDesignHelper.getCardinalityForMappedBy(model.getCardinality());
        newValues.addAll(EntityDesignHelper.getMappedByAttributes(entity, (Entity) type, null, cardinality));
        String mappedBy = model.getMappedBy();
        newValues.add(mappedBy);
        newValues.add(CREATE_ITEM);
        return StreamEx.of(newValues).nonNull().collect(Collectors.toCollection(LinkedHashSet::new));
    }
}

/*
 * Base class for inspector rows that each show and edit one property of an entity attribute. Reads
 * go through doGetValue, which first checks that the owning entity is still valid. Writes flow
 * setValue_ → commitAttributeToPsi → setValueOrDefault → the subclass hook setValueAndCommitToPsi.
 * The hook only fills a copy of the attribute model. That copy reaches EntityWriter only when it
 * differs from the live model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampjpb.backend.ed.EntityWriter;
import com.telsaria.ampjpb.model.EntityAttributeModel;
import com.telsaria.ampjpb.model.EntityAttributePsi;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiMember;

import java.util.Objects;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AttributeItem<V> extends InspectorModelItem<EntityAttributePsi, V> {
    public AttributeItem(Project project, EntityAttributePsi attribute) {
        super(project, attribute);
    }

    /**
     * A value the row reads from the model once and then keeps, so later reads (getDefaultValue while
     * the table paints, say) do not query the model again.
     */
    protected <T> Supplier<T> registerPreComputation(Supplier<T> computation) {
        // Guava's memoize defers the computation to the first get() and caches that result
        // permanently, so subclasses may register in field initializers, and later model changes
        // are not seen.
        return Suppliers.memoize(computation);
    }

    @Nullable
    @Override
    public V doGetValue() {
        // When the entity is invalid, null is returned without asking the base class.
        if(model.getEntity().isValid()) {
            return super.doGetValue();
        }
        return null;
    }

    public void setValue_(@Nullable V value) {
        commitAttributeToPsi(attributeModel -> setValueOrDefault(attributeModel, value));
    }

    protected void setValueOrDefault(EntityAttributeModel attributeModel, @Nullable V value) {
        // A value equal to the default is stored as null, so the attribute keeps no explicit
        // setting; null itself also lands here when the default is null.
        if (Objects.equals(value, getDefaultValue())) {
            setValueAndCommitToPsi(attributeModel, null);
        } else {
            setValueAndCommitToPsi(attributeModel, value);
        }
    }

    /**
     * Empty hook: subclasses copy the value into the given model copy; nothing is written to PSI
     * here.
     */
    protected void setValueAndCommitToPsi(@NotNull EntityAttributeModel attributeModel, @Nullable V value) {}

    protected void commitAttributeToPsi(@NotNull AttributeFiller attributeFiller) {
        // Fill a copy of the model and commit only if it differs from the original
        EntityAttributeModel modelAttr = model.getModel();
        // Filling a copy leaves the live model untouched when nothing changes or the commit is
        // skipped.
        EntityAttributeModel entityAttribute = new EntityAttributeModel().copyFrom(modelAttr);
        attributeFiller.fill(entityAttribute);
        if (!entityAttribute.equals(modelAttr) ||
                // constraints are compared separately
                !modelAttr.getConstraints().equals(entityAttribute.getConstraints())) {
            commitAttribute(entityAttribute, model);
        }
    }

    /**
     * The writer is looked up from the attribute's PSI member, and it receives the entity, the
     * filled copy and that member.
     */
    protected void commitAttribute(EntityAttributeModel entityAttribute, EntityAttributePsi model) {
        PsiMember attrMember = model.getMember();
        EntityWriter.getInstance(attrMember).commitAttributeToPsi(model.getEntity(), entityAttribute, attrMember);
    }

    public interface AttributeFiller {
        void fill(EntityAttributeModel attributeModel);
    }
}

/*
 * Base for inspector rows backed by an EntityPsi. Reads go through the subclass's getValue_. A
 * write builds a callback that fills the entity's EntityModel, then hands that model to
 * EntityWriter to commit onto the PSI class. Subclasses change the model in setValueAndCommitToPsi
 * and choose the commit mode with commitWithoutAttributes.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampjpb.backend.ed.EntityWriter;
import com.telsaria.ampjpb.model.EntityModel;
import com.telsaria.ampjpb.model.EntityPsi;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EntityItem<V> extends InspectorModelItem<EntityPsi, V> {

    public EntityItem(Project project, EntityPsi model) {
        super(project, model);
    }

    protected abstract V getValue_();

    @Override
    public final @Nullable V doGetValue() {
        return getValue_();
    }

    /**
     * A value equal to getDefaultValue is passed on as null, so choosing the default clears the
     * stored setting instead of writing it explicitly.
     */
    @Override
    public void setValue_(@Nullable V value) {
        commitEntityToPsi(entityModel ->
                setValueAndCommitToPsi(entityModel, Objects.equals(value, getDefaultValue())
                        ? null
                        : value));
    }

    /**
     * Does nothing by default, so a subclass that does not override it still commits the model,
     * unchanged.
     */
    protected void setValueAndCommitToPsi(@NotNull EntityModel entityModel, @Nullable V value) {

    }

    /**
     * The filler edits the model first, and only then is the writer for the same PsiClass asked to
     * commit it.
     */
    protected void commitEntityToPsi(@NotNull EntityFiller entityFiller) {
        EntityModel entityModel = model.getModel();
        entityFiller.fill(entityModel);
        PsiClass psiClass = model.getPsiClass();
        if (commitWithoutAttributes()) {
            EntityWriter.getInstance(psiClass).commitEntityToPsiWithoutAttribute(entityModel, psiClass);
        } else {
            EntityWriter.getInstance(psiClass).commitEntityToPsi(entityModel, psiClass);
        }
    }

    /**
     * true selects commitEntityToPsiWithoutAttribute; overriding this to return false commits
     * through commitEntityToPsi instead.
     */
    protected boolean commitWithoutAttributes() {
        return true;
    }

    public interface EntityFiller {

        void fill(EntityModel entityModel);
    }
}

// Stand-in for the YAML plug-in's YamlMetaTypeProvider: finds the schema type of a YAML value from its document's root field.
package org.jetbrains.yaml.meta.impl;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.meta.model.Field;
import org.jetbrains.yaml.meta.model.ModelAccess;
import org.jetbrains.yaml.meta.model.YamlAnything;
import org.jetbrains.yaml.meta.model.YamlArrayType;
import org.jetbrains.yaml.meta.model.YamlMetaClass;
import org.jetbrains.yaml.meta.model.YamlMetaType;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;

public class YamlMetaTypeProvider {
    private final ModelAccess modelAccess;
    private final ModificationTracker modificationTracker;

    public YamlMetaTypeProvider(@NotNull ModelAccess modelAccess, @NotNull ModificationTracker modificationTracker) {
        this.modelAccess = modelAccess;
        this.modificationTracker = modificationTracker;
    }

    public @NotNull ModificationTracker getModificationTracker() {
        return modificationTracker;
    }

    /** The schema type of the value, or null where the schema says nothing of it. */
    public @Nullable YamlMetaType getMetaType(@NotNull YAMLValue value) {
        PsiElement parent = value.getParent();
        if (parent instanceof YAMLDocument document) {
            Field root = modelAccess.getRoot(document);
            return root == null ? null : typeOf(root, value);
        }
        if (parent instanceof YAMLKeyValue keyValue) {
            YAMLMapping owner = keyValue.getParentMapping();
            YamlMetaType ownerType = owner == null ? null : getMetaType(owner);
            if (ownerType instanceof YamlAnything) return ownerType;
            if (!(ownerType instanceof YamlMetaClass metaClass)) return null;
            Field field = metaClass.findFeatureByName(keyValue.getKeyText());
            return field == null ? null : typeOf(field, value);
        }
        if (parent instanceof YAMLSequenceItem && parent.getParent() instanceof YAMLSequence sequence) {
            YamlMetaType sequenceType = getMetaType(sequence);
            if (sequenceType instanceof YamlArrayType arrayType) return arrayType.getElementType();
            return sequenceType instanceof YamlAnything ? sequenceType : null;
        }
        return null;
    }

    private static YamlMetaType typeOf(Field field, YAMLValue value) {
        if (value instanceof YAMLSequence) {
            if (field.getDefaultType() instanceof YamlArrayType) return field.getDefaultType();
            return new YamlArrayType(field.getType(Field.Relation.SEQUENCE_ITEM));
        }
        return field.getType(value instanceof YAMLScalar ? Field.Relation.SCALAR_VALUE : Field.Relation.OBJECT_CONTENTS);
    }
}

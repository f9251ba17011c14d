// Stand-in for the YAML plug-in's meta-model Field: a named, typed key of a YAML schema.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;

import java.util.EnumMap;
import java.util.Map;

public class Field {
    public enum Relation { SCALAR_VALUE, SEQUENCE_ITEM, OBJECT_CONTENTS }

    private final String name;
    private final YamlMetaType defaultType;
    private final Map<Relation, YamlMetaType> relationTypes = new EnumMap<>(Relation.class);
    private boolean required;
    private boolean deprecated;
    private boolean anyName;
    private boolean many;
    private boolean emptyValueAllowed;

    public Field(@NotNull String name, @NotNull YamlMetaType defaultType) {
        this.name = name;
        this.defaultType = defaultType;
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull YamlMetaType getDefaultType() {
        return defaultType;
    }

    /** The type of the value when it stands in the given relation (a list item, a scalar, an object). */
    public @NotNull YamlMetaType getType(@NotNull Relation relation) {
        return relationTypes.getOrDefault(relation, defaultType);
    }

    public @NotNull Field setRequired() {
        required = true;
        return this;
    }

    public boolean isRequired() {
        return required;
    }

    public @NotNull Field setDeprecated() {
        deprecated = true;
        return this;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public @NotNull Field withAnyName() {
        anyName = true;
        return this;
    }

    public boolean isAnyNameAllowed() {
        return anyName;
    }

    public @NotNull Field withMultiplicityMany() {
        many = true;
        return this;
    }

    public boolean isMany() {
        return many;
    }

    public @NotNull Field withRelationSpecificType(@NotNull Relation relation, @NotNull YamlMetaType type) {
        relationTypes.put(relation, type);
        return this;
    }

    public @NotNull Field withEmptyValueAllowed(boolean allow) {
        emptyValueAllowed = allow;
        return this;
    }

    public boolean isEmptyValueAllowed() {
        return emptyValueAllowed;
    }
}

/*
 * Base for annotation generators: a subclass supplies the annotation name, its fully qualified
 * name and whether it applies to an attribute, and may supply parameters. Shared code builds an
 * AnnotationModel and decides whether existing parameters differ from generated ones. Parameters
 * flow from getParams through getAllParams, which overlays the attribute's unknown parameters
 * stored under this annotation's name, into generateModel.
 */
package com.telsaria.ampjpb.backend.ed.annotation;

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel;
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

abstract public class Annotation {

    public enum GenerationStrategy {
        JAVA("{", "}"),
        KOTLIN("[", "]");

        private final String startArrayToken;

        private final String endArrayToken;

        GenerationStrategy(String startArrayToken, String endArrayToken) {
            this.startArrayToken = startArrayToken;
            this.endArrayToken = endArrayToken;
        }

        public String getStartArrayToken() {
            return startArrayToken;
        }

        public String getEndArrayToken() {
            return endArrayToken;
        }
    }

    public enum Vendor {
        JAVAX_JAKARTA_PERSISTENCE,
        JAVAX_JAKARTA_VALIDATION,
        SPRING,
        HIBERNATE_VALIDATION,
        HIBERNATE_ENVERS,
        HIBERNATE,
        LOMBOK
    }

    /**
     * In Java annotations, value is the element name that may be written without a key.
     */
    public static final String DEFAULT_PARAM_KEY = "value";

    abstract public boolean isInsert(@NotNull EntityAttribute attribute, @NotNull Entity entity);

    public boolean isModify() {
        return true;
    }

    public AnnotationModel generateModel(EntityAttribute attr, Entity entity, Project project) {
        return generateModel(attr, entity, getAllParams(attr, entity.getModule()), project);
    }

    /**
     * Entries are added in map insertion order, and null values are skipped, so a parameter mapped
     * to null is left out of the model.
     */
    public AnnotationModel generateModel(EntityAttribute attr, Entity entity, LinkedHashMap<String, String> params, Project project) {
        AnnotationModelBuilder builder = AnnotationModel.builder(getFqn(project, entity.getModule()));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue(), false);
            }
        }
        return builder.build();
    }



    public LinkedHashMap<String, String> getParams(@NotNull EntityAttribute attribute, Module module) {
        return new LinkedHashMap<>();
    }

    /**
     * putAll writes into the map getParams returned, and unknown params replace generated ones
     * under the same key. The base getParams returns a fresh map each call, so overrides should as
     * well.
     */
    public LinkedHashMap<String, String> getAllParams(EntityAttribute attribute, Module module) {
        LinkedHashMap<String, String> params = getParams(attribute, module);
        params.putAll(attribute.getAnnotationUnknownParams(getName()));
        return params;
    }

    public List<String> knownAttributes(EntityAttribute attribute) {
        return Collections.emptyList();
    }

    abstract public String getFqn(Project project, Module module);

    abstract public String getName();

    public boolean isChangeParams(@NotNull EntityAttribute attribute,
                                  LinkedHashMap<String, String> existingParams,
                                  LinkedHashMap<String, String> generateParams,
                                  Module module) {
        // a different number of params always counts as a change
        if (existingParams.size() != generateParams.size()) {
            return true;
        }
        // With equal sizes, only known attributes are compared. The base list is empty, so by
        // default equal-sized maps never count as a change.
        List<String> knownAttributes = knownAttributes(attribute);
        for (String knownAnnAttr : knownAttributes) {
            String existingValue = existingParams.get(knownAnnAttr);
            String generateValue = generateParams.get(knownAnnAttr);

            if (!Objects.equals(existingValue, generateValue)) {
                // A differing value still matches when it is the same constant written with and
                // without its type prefix.
                if (!equalsStaticValue(existingValue, generateValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches only a generated value of exactly two dot-separated parts whose first part is
     * TemporalType, DeletePolicy or FetchType and whose second equals the existing value.
     * Generated FetchType.LAZY matches existing LAZY, but generated LAZY against existing
     * FetchType.LAZY does not.
     */
    private boolean equalsStaticValue(String existingValue, String generateValue) {
        if (existingValue == null || generateValue == null) return false;

        String[] splitGenerateValue = generateValue.split("\\.");
        if (splitGenerateValue.length != 2) return false;
        String firstPartGenerateValue = splitGenerateValue[0];
        return (firstPartGenerateValue.equals("TemporalType") ||
                firstPartGenerateValue.equals("DeletePolicy") ||
                firstPartGenerateValue.equals("FetchType"))
                && splitGenerateValue[1].equals(existingValue);
    }
}

/*
 * Holds a mutable description of one method, with parameter types and names kept in two arrays.
 * The copy constructor is the only place that duplicates state: it builds a new annotation set and
 * clones both arrays, while the container getters and setters hand over the live objects.
 */
package com.telsaria.ampjpb.model;

import java.util.LinkedHashSet;

/**
 * A method of an entity class as the designer sees it: name, return type, modifiers, annotations
 * (simple names) and parameters (types in {@code signature}, names in {@code paramNames}).
 */
public class Method {
    private String name;
    private String type;
    private String modifiers;
    /**
     * Insertion-ordered set: annotations keep the order they were added, and a repeated name is
     * kept once.
     */
    private LinkedHashSet<String> annotations = new LinkedHashSet<>();
    /**
     * Both arrays start empty rather than null, so a new Method reports zero parameters.
     */
    private String[] signature = new String[0];
    private String[] paramNames = new String[0];

    public Method() {
    }

    public Method(Method from) {
        name = from.getName();
        type = from.getType();
        modifiers = from.getModifiers();
        annotations = new LinkedHashSet<>(from.getAnnotations());
        signature = from.getSignature().clone();
        paramNames = from.getParamNames().clone();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModifiers() {
        return modifiers;
    }

    public void setModifiers(String modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * Returns the live set, so adding an annotation through it changes this Method.
     */
    public LinkedHashSet<String> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(LinkedHashSet<String> annotations) {
        this.annotations = annotations;
    }

    public String[] getSignature() {
        return signature;
    }

    public void setSignature(String[] signature) {
        this.signature = signature;
    }

    public String[] getParamNames() {
        return paramNames;
    }

    public void setParamNames(String[] paramNames) {
        this.paramNames = paramNames;
    }
}

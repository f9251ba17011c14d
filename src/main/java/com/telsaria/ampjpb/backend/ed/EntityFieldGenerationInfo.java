/*
 * Collects the result of generating one entity field: the field, method texts to insert and
 * generated annotations keyed by string. Both collections start empty and are handed out as they
 * are, so callers fill them in place.
 */
package com.telsaria.ampjpb.backend.ed;

import com.intellij.psi.PsiField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityFieldGenerationInfo {

    private PsiField field;

    private List<String> methodsToInsert = new ArrayList<>();

    /**
     * Package-private, so code in this package can also replace the map itself.
     */
    Map<String, List<String>> generatedAnnotations = new HashMap<>();

    public PsiField getField() {
        return field;
    }

    public void setField(PsiField field) {
        this.field = field;
    }

    public List<String> getMethodsToInsert() {
        return methodsToInsert;
    }

    public Map<String, List<String>> getGeneratedAnnotations() {
        return generatedAnnotations;
    }
}

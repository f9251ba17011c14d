// Stand-in for the IntelliJ Platform's PsiSubstitutor: a map from type parameters to type arguments.
package com.intellij.psi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PsiSubstitutor {
    public static final PsiSubstitutor EMPTY = new PsiSubstitutor(Collections.emptyMap());
    private final Map<PsiTypeParameter, PsiType> map;

    private PsiSubstitutor(Map<PsiTypeParameter, PsiType> map) {
        this.map = map;
    }

    public PsiType substitute(PsiTypeParameter typeParameter) {
        return map.get(typeParameter);
    }

    public PsiType substitute(PsiType type) {
        if (type instanceof PsiClassType) {
            PsiClass resolved = ((PsiClassType) type).resolve();
            if (resolved instanceof PsiTypeParameter && map.containsKey(resolved)) return map.get(resolved);
            // A generic class type gets its type arguments substituted: Repository<T, ID> -> Repository<Owner, Long>.
            PsiType[] parameters = ((PsiClassType) type).getParameters();
            PsiType[] substituted = new PsiType[parameters.length];
            boolean changed = false;
            for (int i = 0; i < parameters.length; i++) {
                substituted[i] = substitute(parameters[i]);
                changed |= substituted[i] != parameters[i];
            }
            if (changed && resolved != null) {
                return JavaPsiFacade.getElementFactory(resolved.getProject()).createType(resolved, substituted);
            }
        }
        return type;
    }

    public PsiSubstitutor put(PsiTypeParameter classParameter, PsiType mapping) {
        Map<PsiTypeParameter, PsiType> copy = new HashMap<>(map);
        copy.put(classParameter, mapping);
        return new PsiSubstitutor(copy);
    }

    public PsiSubstitutor putAll(PsiSubstitutor another) {
        Map<PsiTypeParameter, PsiType> copy = new HashMap<>(map);
        copy.putAll(another.map);
        return new PsiSubstitutor(copy);
    }

    public Map<PsiTypeParameter, PsiType> getSubstitutionMap() {
        return Collections.unmodifiableMap(map);
    }

    public boolean isValid() {
        return true;
    }
}

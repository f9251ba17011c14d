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

    /**
     * Gives null for a type parameter with no mapping, EMPTY included; the platform's substitutor
     * returns the parameter's own type there.
     */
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
        if (type instanceof PsiWildcardType && ((PsiWildcardType) type).isBounded()) {
            PsiWildcardType wildcard = (PsiWildcardType) type;
            PsiType bound = substitute(wildcard.getBound());
            if (bound == wildcard.getBound()) return type;
            return wildcard.isExtends() ? PsiWildcardType.createExtends(null, bound) : PsiWildcardType.createSuper(null, bound);
        }
        if (type instanceof PsiArrayType) {
            PsiType component = substitute(((PsiArrayType) type).getComponentType());
            if (component == ((PsiArrayType) type).getComponentType()) return type;
            return type instanceof PsiEllipsisType ? new PsiEllipsisType(component) : new PsiArrayType(component);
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

    /**
     * Always true here; the platform's version checks that the mapped types are still valid.
     */
    public boolean isValid() {
        return true;
    }
}

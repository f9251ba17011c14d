// Stand-in for the IntelliJ Platform's AnnotationUtil: finding annotations (also through the hierarchy) and reading
// their attribute values.
package com.intellij.codeInsight;

import com.intellij.psi.*;
import com.intellij.psi.impl.source.ClassMembers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class AnnotationUtil {
    public static final int CHECK_HIERARCHY = 0x01;
    public static final int CHECK_EXTERNAL = 0x02;
    public static final int CHECK_INFERRED = 0x04;
    public static final int CHECK_TYPE = 0x08;

    public static PsiAnnotation findAnnotation(PsiModifierListOwner owner, String... qualifiedNames) {
        return findAnnotation(owner, false, qualifiedNames);
    }

    public static PsiAnnotation findAnnotation(PsiModifierListOwner owner, boolean skipExternal, String... qualifiedNames) {
        return findAnnotation(owner, Set.of(qualifiedNames), skipExternal);
    }

    public static PsiAnnotation findAnnotation(PsiModifierListOwner owner, Collection<String> qualifiedNames) {
        return findAnnotation(owner, qualifiedNames, false);
    }

    /**
     * skipExternal is ignored and only the annotations written on the owner are searched in this
     * stub, unlike the platform, which also consults external annotations unless skipExternal is
     * set.
     */
    public static PsiAnnotation findAnnotation(PsiModifierListOwner owner, Collection<String> qualifiedNames, boolean skipExternal) {
        if (owner == null) return null;
        PsiModifierList list = owner.getModifierList();
        if (list == null) return null;
        for (PsiAnnotation annotation : list.getAnnotations()) {
            if (qualifiedNames.contains(annotation.getQualifiedName())) return annotation;
        }
        return null;
    }

    public static PsiAnnotation[] findAnnotations(PsiModifierListOwner owner, Collection<String> qualifiedNames) {
        List<PsiAnnotation> result = new ArrayList<>();
        PsiModifierList list = owner == null ? null : owner.getModifierList();
        if (list != null) {
            for (PsiAnnotation annotation : list.getAnnotations()) {
                if (qualifiedNames.contains(annotation.getQualifiedName())) result.add(annotation);
            }
        }
        return result.toArray(PsiAnnotation.EMPTY_ARRAY);
    }

    public static List<PsiAnnotation> findAllAnnotations(PsiModifierListOwner owner, Collection<String> qualifiedNames, boolean inHierarchy) {
        List<PsiAnnotation> result = new ArrayList<>();
        for (PsiModifierListOwner o : inHierarchy ? hierarchy(owner) : List.of(owner)) {
            result.addAll(Arrays.asList(findAnnotations(o, qualifiedNames)));
        }
        return result;
    }

    public static PsiAnnotation findAnnotationInHierarchy(PsiModifierListOwner owner, Set<String> qualifiedNames, boolean skipExternal) {
        for (PsiModifierListOwner o : hierarchy(owner)) {
            PsiAnnotation found = findAnnotation(o, qualifiedNames, skipExternal);
            if (found != null) return found;
        }
        return null;
    }

    public static PsiAnnotation findAnnotationInHierarchy(PsiModifierListOwner owner, Set<String> qualifiedNames) {
        return findAnnotationInHierarchy(owner, qualifiedNames, false);
    }

    /**
     * Only CHECK_HIERARCHY is honoured here; CHECK_EXTERNAL, CHECK_INFERRED and CHECK_TYPE are
     * ignored, unlike the platform, which also looks at external, inferred and type annotations
     * for them.
     */
    public static boolean isAnnotated(PsiModifierListOwner owner, String qualifiedName, int flags) {
        return (flags & CHECK_HIERARCHY) != 0 ? findAnnotationInHierarchy(owner, Set.of(qualifiedName)) != null
                : findAnnotation(owner, qualifiedName) != null;
    }

    /** Whether any of the annotations is on the owner. */
    public static boolean isAnnotated(PsiModifierListOwner owner, Collection<String> qualifiedNames, int flags) {
        for (String qualifiedName : qualifiedNames) {
            if (isAnnotated(owner, qualifiedName, flags)) return true;
        }
        return false;
    }

    public static boolean isAnnotated(PsiModifierListOwner owner, String qualifiedName, boolean checkHierarchy) {
        return isAnnotated(owner, qualifiedName, checkHierarchy ? CHECK_HIERARCHY : 0);
    }

    public static PsiAnnotation[] getAllAnnotations(PsiModifierListOwner owner, boolean inHierarchy, Set<PsiModifierListOwner> visited) {
        List<PsiAnnotation> result = new ArrayList<>();
        for (PsiModifierListOwner o : inHierarchy ? hierarchy(owner) : List.of(owner)) {
            if (visited != null && !visited.add(o)) continue;
            result.addAll(Arrays.asList(o.getAnnotations()));
        }
        return result.toArray(PsiAnnotation.EMPTY_ARRAY);
    }

    /** The owner and what it inherits from: superclasses for a class, overridden methods for a method. */
    private static List<PsiModifierListOwner> hierarchy(PsiModifierListOwner owner) {
        List<PsiModifierListOwner> result = new ArrayList<>();
        if (owner instanceof PsiClass) result.addAll(ClassMembers.hierarchy((PsiClass) owner));
        else if (owner instanceof PsiMethod) {
            result.add(owner);
            result.addAll(Arrays.asList(((PsiMethod) owner).findSuperMethods()));
        } else if (owner != null) result.add(owner);
        return result;
    }

    public static PsiNameValuePair findDeclaredAttribute(PsiAnnotation annotation, String attributeName) {
        String name = attributeName == null ? "value" : attributeName;
        for (PsiNameValuePair pair : annotation.getParameterList().getAttributes()) {
            if (name.equals(pair.getAttributeName())) return pair;
        }
        return null;
    }

    /** The string of a literal or constant value (the first one of an array). */
    public static String getStringAttributeValue(PsiAnnotationMemberValue value) {
        if (value instanceof PsiArrayInitializerMemberValue) {
            PsiAnnotationMemberValue[] initializers = ((PsiArrayInitializerMemberValue) value).getInitializers();
            return initializers.length == 0 ? null : getStringAttributeValue(initializers[0]);
        }
        Object constant = constantValue(value);
        return constant instanceof String ? (String) constant : null;
    }

    public static String getStringAttributeValue(PsiAnnotation annotation, String attributeName) {
        return annotation == null ? null : getStringAttributeValue(annotation.findAttributeValue(attributeName));
    }

    public static String getDeclaredStringAttributeValue(PsiAnnotation annotation, String attributeName) {
        return annotation == null ? null : getStringAttributeValue(annotation.findDeclaredAttributeValue(attributeName));
    }

    public static Boolean getBooleanAttributeValue(PsiAnnotation annotation, String attributeName) {
        Object constant = annotation == null ? null : constantValue(annotation.findAttributeValue(attributeName));
        return constant instanceof Boolean ? (Boolean) constant : null;
    }

    public static Long getLongAttributeValue(PsiAnnotation annotation, String attributeName) {
        Object constant = annotation == null ? null : constantValue(annotation.findAttributeValue(attributeName));
        return constant instanceof Number ? ((Number) constant).longValue() : null;
    }

    /** The values of an array attribute, or the single value as a list of one. */
    public static List<PsiAnnotationMemberValue> arrayAttributeValues(PsiAnnotationMemberValue value) {
        if (value instanceof PsiArrayInitializerMemberValue) return Arrays.asList(((PsiArrayInitializerMemberValue) value).getInitializers());
        return value == null ? List.of() : List.of(value);
    }

    public static boolean equal(PsiAnnotationMemberValue a, PsiAnnotationMemberValue b) {
        if (a == null || b == null) return a == b;
        Object ca = constantValue(a), cb = constantValue(b);
        if (ca != null || cb != null) return Objects.equals(ca, cb);
        return a.getText().replaceAll("\\s", "").equals(b.getText().replaceAll("\\s", ""));
    }

    private static Object constantValue(PsiAnnotationMemberValue value) {
        if (value instanceof PsiExpression) return com.siyeh.ig.psiutils.ExpressionUtils.computeConstantExpression((PsiExpression) value);
        return null;
    }

}

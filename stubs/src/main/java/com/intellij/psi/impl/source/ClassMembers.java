// Part of the PSI stand-in: what a class has through its supertypes (all fields, methods, inner classes, inheritance).
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class ClassMembers {
    private ClassMembers() {
    }

    /** The class and every supertype, nearest first, each once. */
    private static final ThreadLocal<Set<PsiClass>> IN_PROGRESS = ThreadLocal.withInitial(java.util.HashSet::new);

    public static List<PsiClass> hierarchy(PsiClass aClass) {
        Set<String> seen = new LinkedHashSet<>();
        List<PsiClass> result = new ArrayList<>();
        if (!IN_PROGRESS.get().add(aClass)) {
            result.add(aClass);
            return result;
        }
        try {
            collect(aClass, seen, result);
        } finally {
            IN_PROGRESS.get().remove(aClass);
        }
        return result;
    }

    private static void collect(PsiClass aClass, Set<String> seen, List<PsiClass> result) {
        if (aClass == null) return;
        String key = aClass.getQualifiedName() != null ? aClass.getQualifiedName() : String.valueOf(System.identityHashCode(aClass));
        if (!seen.add(key)) return;
        result.add(aClass);
        for (PsiClass s : aClass.getSupers()) collect(s, seen, result);
    }

    public static PsiField[] allFields(PsiClass aClass) {
        List<PsiField> result = new ArrayList<>();
        for (PsiClass c : hierarchy(aClass)) result.addAll(List.of(c.getFields()));
        return result.toArray(PsiField.EMPTY_ARRAY);
    }

    public static PsiMethod[] allMethods(PsiClass aClass) {
        List<PsiMethod> result = new ArrayList<>();
        for (PsiClass c : hierarchy(aClass)) result.addAll(List.of(c.getMethods()));
        return result.toArray(PsiMethod.EMPTY_ARRAY);
    }

    public static PsiClass[] allInnerClasses(PsiClass aClass) {
        List<PsiClass> result = new ArrayList<>();
        for (PsiClass c : hierarchy(aClass)) result.addAll(List.of(c.getInnerClasses()));
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    public static PsiField findField(PsiClass aClass, String name, boolean checkBases) {
        for (PsiField field : checkBases ? allFields(aClass) : aClass.getFields()) {
            if (name.equals(field.getName())) return field;
        }
        return null;
    }

    public static PsiMethod[] findMethods(PsiClass aClass, String name, boolean checkBases) {
        List<PsiMethod> result = new ArrayList<>();
        for (PsiMethod method : checkBases ? allMethods(aClass) : aClass.getMethods()) {
            if (name.equals(method.getName())) result.add(method);
        }
        return result.toArray(PsiMethod.EMPTY_ARRAY);
    }

    public static boolean sameSignature(PsiMethod a, PsiMethod b) {
        if (!Objects.equals(a.getName(), b.getName())) return false;
        PsiParameter[] pa = a.getParameterList().getParameters(), pb = b.getParameterList().getParameters();
        if (pa.length != pb.length) return false;
        for (int i = 0; i < pa.length; i++) {
            if (pa[i].getType() == null || pb[i].getType() == null) continue;
            String ta = erase(pa[i].getType().getCanonicalText()), tb = erase(pb[i].getType().getCanonicalText());
            // Two parameter types count as equal when their erased canonical texts match or when
            // only their last dot-separated parts match, and a parameter with no type matches
            // anything. IntelliJ compares the parameter types themselves, so two same-named
            // classes from different packages would differ there but match here.
            if (!ta.equals(tb) && !simple(ta).equals(simple(tb))) return false;
        }
        return true;
    }

    private static String erase(String type) {
        int lt = type.indexOf('<');
        return lt < 0 ? type : type.substring(0, lt) + type.substring(type.lastIndexOf('>') + 1);
    }

    private static String simple(String type) {
        return type.substring(type.lastIndexOf('.') + 1);
    }

    public static PsiMethod[] findMethodsBySignature(PsiClass aClass, PsiMethod pattern, boolean checkBases) {
        List<PsiMethod> result = new ArrayList<>();
        for (PsiMethod method : checkBases ? allMethods(aClass) : aClass.getMethods()) {
            if (sameSignature(method, pattern)) result.add(method);
        }
        return result.toArray(PsiMethod.EMPTY_ARRAY);
    }

    public static PsiClass findInnerClass(PsiClass aClass, String name, boolean checkBases) {
        for (PsiClass inner : checkBases ? allInnerClasses(aClass) : aClass.getInnerClasses()) {
            if (name.equals(inner.getName())) return inner;
        }
        return null;
    }

    public static boolean isInheritor(PsiClass aClass, PsiClass base, boolean deep) {
        if (base == null || aClass == null) return false;
        String baseName = base.getQualifiedName();
        List<PsiClass> candidates = deep ? hierarchy(aClass).subList(1, hierarchy(aClass).size()) : List.of(aClass.getSupers());
        for (PsiClass s : candidates) {
            if (s == base || baseName != null && baseName.equals(s.getQualifiedName())) return true;
        }
        return false;
    }

    /** The method itself and the methods it overrides in the supertypes. */
    public static PsiMethod[] superMethods(PsiMethod method) {
        PsiClass owner = method.getContainingClass();
        List<PsiMethod> result = new ArrayList<>();
        if (owner == null || method.isConstructor()) return PsiMethod.EMPTY_ARRAY;
        List<PsiClass> hierarchy = hierarchy(owner);
        for (PsiClass c : hierarchy.subList(1, hierarchy.size())) {
            for (PsiMethod m : c.getMethods()) {
                if (sameSignature(m, method)) result.add(m);
            }
        }
        return result.toArray(PsiMethod.EMPTY_ARRAY);
    }
}

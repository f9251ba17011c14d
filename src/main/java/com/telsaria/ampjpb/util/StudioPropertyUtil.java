/*
 * Finds and removes the getter and setter methods of a named property that are declared directly
 * in a given PSI class. Accessors first come from IntelliJ's PropertyUtil. When that finds none,
 * names are built from the property name with the PropertyKind prefixes and matched against
 * public, non-static simple accessors, including inherited ones. Either way, the results are
 * narrowed to methods whose containing class is equivalent to the given class, so the remove
 * methods only delete that class's own methods. No state is kept.
 */
package com.telsaria.ampjpb.util;

import com.intellij.lang.java.beans.PropertyKind;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class StudioPropertyUtil {

    /**
     * Returns getters of the property declared in the given class. Falls back to
     * non-JavaBean getter names when no JavaBean getter is found.
     */
    public static List<PsiMethod> getGetters(@NotNull PsiClass psiClass, String propertyName) {
        PsiManager psiManager = PsiManager.getInstance(psiClass.getProject());

        // Can return more than one method for a property, for example both an is- and a get-form.
        List<PsiMethod> getters = PropertyUtil.getGetters(psiClass, propertyName);
        if (getters.isEmpty()) {
            getters = getNonJavaBeanGetters(psiClass, propertyName);
        }

        // Drops inherited matches, since both lookups may search superclasses.
        return StreamEx.of(getters)
                .filter(getterMethod -> psiManager.areElementsEquivalent(psiClass, getterMethod.getContainingClass()))
                .collect(Collectors.toList());
    }

    public static List<PsiMethod> getSetters(@NotNull PsiClass psiClass, String propertyName) {
        PsiManager psiManager = PsiManager.getInstance(psiClass.getProject());

        // A null property name returns an empty list before any lookup is made.
        if (propertyName == null) {
            return Collections.emptyList();
        }

        List<PsiMethod> setters = PropertyUtil.getSetters(psiClass, propertyName);
        if (setters.isEmpty()) {
            setters = getNonJavaBeanSetters(psiClass, propertyName);
        }

        return StreamEx.of(setters)
                .filter(setterMethod -> psiManager.areElementsEquivalent(psiClass, setterMethod.getContainingClass()))
                .collect(Collectors.toList());
    }

    public static void removeGetterMethods(PsiClass psiClass, String propertyName) {
        List<PsiMethod> getterMethods = getGetters(psiClass, propertyName);
        for (PsiMethod getterMethod : getterMethods) {
            // Read-only methods, such as those in compiled library classes, are skipped silently.
            // Deleting PSI requires the caller to be inside a write action.
            if (getterMethod.isWritable()) {
                getterMethod.delete();
            }
        }
    }

    public static void removeSetterMethods(PsiClass psiClass, String propertyName) {
        List<PsiMethod> setterMethods = getSetters(psiClass, propertyName);
        for (PsiMethod setter : setterMethods) {
            if (setter.isWritable()) {
                setter.delete();
            }
        }
    }

    @NotNull
    private static List<PsiMethod> getNonJavaBeanGetters(@NotNull PsiClass psiClass, String propertyName) {
        String[] names = suggestNonJavaBeanGetterNames(propertyName);
        ArrayList<PsiMethod> list = new ArrayList<PsiMethod>();
        for (String name : names) {
            // Passing true searches superclasses as well. Such inherited hits are removed later by
            // the containing-class filter in getGetters.
            PsiMethod[] psiMethods = psiClass.findMethodsByName(name, true);
            for(PsiMethod method : psiMethods) {
                if(!filterMethods(method)) {
                    if (PropertyUtil.isSimplePropertyGetter(method)) {
                        list.add(method);
                    }
                }
            }
        }
        return list;
    }

    @NotNull
    private static List<PsiMethod> getNonJavaBeanSetters(@NotNull PsiClass psiClass, String propertyName) {
        String setterName = suggestNonJavaBeanSetterName(propertyName, PropertyKind.SETTER.prefix);
        PsiMethod[] psiMethods = psiClass.findMethodsByName(setterName, true);
        ArrayList<PsiMethod> list = new ArrayList<PsiMethod>(psiMethods.length);
        for(PsiMethod method : psiMethods) {
            if (!filterMethods(method) && PropertyUtil.isSimplePropertySetter(method)) {
                list.add(method);
            }
        }
        return list;
    }

    @NonNls private static String[] suggestNonJavaBeanGetterNames(@NotNull String propertyName) {
        String str = StringUtil.capitalize(StringUtil.sanitizeJavaIdentifier(propertyName));
        // Both prefixed forms are tried, so "active" gives the names "isActive" and "getActive".
        return new String[]{PropertyKind.BOOLEAN_GETTER.prefix + str, PropertyKind.GETTER.prefix + str};
    }

    public static String suggestNonJavaBeanSetterName(@NonNls @NotNull String propertyName, String setterPrefix) {
        final String sanitizeJavaIdentifier = StringUtil.sanitizeJavaIdentifier(propertyName);
        // An empty prefix returns the sanitized name without capitalizing it.
        if (StringUtil.isEmpty(setterPrefix)) return sanitizeJavaIdentifier;

        // The name is capitalized and then prefixed, so "name" with the prefix "set" gives
        // "setName".
        @NonNls StringBuilder name = new StringBuilder(StringUtil.capitalize(sanitizeJavaIdentifier));
        name.insert(0, setterPrefix);

        return name.toString();
    }

    // true for methods to skip: static, non-public, or declared in java.lang.Object
    private static boolean filterMethods(PsiMethod method) {
        if (!method.hasModifierProperty(PsiModifier.STATIC) && method.hasModifierProperty(PsiModifier.PUBLIC)) {
            PsiClass psiClass = method.getContainingClass();
            // A method with no containing class is kept rather than skipped.
            if (psiClass == null) {
                return false;
            } else {
                String className = psiClass.getQualifiedName();
                return "java.lang.Object".equals(className);
            }
        } else {
            return true;
        }
    }
}

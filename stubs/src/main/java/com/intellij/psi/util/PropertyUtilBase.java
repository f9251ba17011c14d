// Stand-in for the IntelliJ Platform's PropertyUtilBase: JavaBean getters, setters and their property names.
package com.intellij.psi.util;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyUtilBase {
    protected PropertyUtilBase() {
    }

    private static String capitalize(String name) {
        if (name == null || name.isEmpty()) return name;
        if (name.length() > 1 && Character.isUpperCase(name.charAt(1))) return name;
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static String decapitalize(String name) {
        if (name.isEmpty()) return name;
        if (name.length() > 1 && Character.isUpperCase(name.charAt(1)) && Character.isUpperCase(name.charAt(0))) return name;
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static boolean isBoolean(PsiType type) {
        return type != null && type.equals(PsiTypes.booleanType());
    }

    public static String suggestGetterName(String propertyName, PsiType propertyType) {
        return suggestGetterName(propertyName, propertyType, null);
    }

    public static String suggestGetterName(String propertyName, PsiType propertyType, String existingGetterName) {
        if (isBoolean(propertyType)) {
            if (existingGetterName != null && existingGetterName.startsWith("get")) return "get" + capitalize(propertyName);
            return "is" + capitalize(propertyName);
        }
        return "get" + capitalize(propertyName);
    }

    public static String suggestGetterName(PsiField field) {
        return suggestGetterName(field.getName(), field.getType());
    }

    public static String suggestGetterName(PsiMember member) {
        if (member instanceof PsiField) return suggestGetterName((PsiField) member);
        return member.getName();
    }

    public static String suggestSetterName(String propertyName) {
        return "set" + capitalize(propertyName);
    }

    public static String suggestSetterName(PsiField field) {
        return suggestSetterName(field.getName());
    }

    /**
     * The field name is returned unchanged in this stub. The IntelliJ Platform first drops the
     * field prefix and suffix set in the code style, and the getter, setter and field lookups here
     * use names as they stand.
     */
    public static String suggestPropertyName(PsiField field) {
        return field.getName();
    }

    public static boolean isSimplePropertyGetter(PsiMethod method) {
        if (method == null || method.isConstructor() || method.getParameterList().getParametersCount() != 0) return false;
        // Static methods are rejected here, so the find methods given isStatic true return null.
        // The IntelliJ Platform also accepts static getters and setters and then filters them by
        // isStatic.
        if (method.hasModifierProperty(PsiModifier.STATIC)) return false;
        PsiType type = method.getReturnType();
        String name = method.getName();
        if (type == null || type.equals(PsiTypes.voidType())) return false;
        if (name.startsWith("get") && name.length() > 3 && Character.isUpperCase(name.charAt(3))) return true;
        return name.startsWith("is") && name.length() > 2 && Character.isUpperCase(name.charAt(2)) && isBoolean(type);
    }

    public static boolean isSimplePropertySetter(PsiMethod method) {
        if (method == null || method.isConstructor() || method.getParameterList().getParametersCount() != 1) return false;
        if (method.hasModifierProperty(PsiModifier.STATIC)) return false;
        String name = method.getName();
        return name.startsWith("set") && name.length() > 3 && Character.isUpperCase(name.charAt(3));
    }

    public static boolean isSimplePropertyAccessor(PsiMethod method) {
        return isSimplePropertyGetter(method) || isSimplePropertySetter(method);
    }

    public static String getPropertyNameByGetter(PsiMethod getter) {
        String name = getter.getName();
        return decapitalize(name.startsWith("is") ? name.substring(2) : name.substring(Math.min(3, name.length())));
    }

    public static String getPropertyNameBySetter(PsiMethod setter) {
        return decapitalize(setter.getName().substring(Math.min(3, setter.getName().length())));
    }

    /** The property a getter or setter name stands for ("getFooBar" gives "fooBar"), or null. */
    public static String getPropertyName(String methodName) {
        for (String prefix : new String[]{"get", "set", "is"}) {
            if (methodName.length() > prefix.length() && methodName.startsWith(prefix)
                    && Character.isUpperCase(methodName.charAt(prefix.length()))) {
                return java.beans.Introspector.decapitalize(methodName.substring(prefix.length()));
            }
        }
        return null;
    }

    public static String getPropertyName(PsiMember member) {
        if (member instanceof PsiMethod) {
            PsiMethod method = (PsiMethod) member;
            if (isSimplePropertyGetter(method)) return getPropertyNameByGetter(method);
            if (isSimplePropertySetter(method)) return getPropertyNameBySetter(method);
            return null;
        }
        return member instanceof PsiField ? member.getName() : null;
    }

    public static PsiMethod findPropertyGetter(PsiClass aClass, String propertyName, boolean isStatic, boolean checkSuperClasses) {
        if (aClass == null) return null;
        for (PsiMethod method : checkSuperClasses ? aClass.getAllMethods() : aClass.getMethods()) {
            if (method.hasModifierProperty(PsiModifier.STATIC) == isStatic && isSimplePropertyGetter(method)
                    && propertyName.equals(getPropertyNameByGetter(method))) {
                return method;
            }
        }
        return null;
    }

    public static PsiMethod findPropertySetter(PsiClass aClass, String propertyName, boolean isStatic, boolean checkSuperClasses) {
        if (aClass == null) return null;
        for (PsiMethod method : checkSuperClasses ? aClass.getAllMethods() : aClass.getMethods()) {
            if (method.hasModifierProperty(PsiModifier.STATIC) == isStatic && isSimplePropertySetter(method)
                    && propertyName.equals(getPropertyNameBySetter(method))) {
                return method;
            }
        }
        return null;
    }

    public static PsiField findPropertyField(PsiClass aClass, String propertyName, boolean isStatic) {
        PsiField field = aClass == null ? null : aClass.findFieldByName(propertyName, true);
        return field != null && field.hasModifierProperty(PsiModifier.STATIC) == isStatic ? field : null;
    }

    public static PsiField findPropertyFieldByMember(PsiMember member) {
        if (member instanceof PsiField) return (PsiField) member;
        if (!(member instanceof PsiMethod)) return null;
        String name = getPropertyName(member);
        PsiClass aClass = member.getContainingClass();
        return name == null || aClass == null ? null : aClass.findFieldByName(name, false);
    }

    public static PsiMethod findGetterForField(PsiField field) {
        PsiClass aClass = field.getContainingClass();
        return findPropertyGetter(aClass, field.getName(), field.hasModifierProperty(PsiModifier.STATIC), true);
    }

    public static PsiMethod findSetterForField(PsiField field) {
        PsiClass aClass = field.getContainingClass();
        return findPropertySetter(aClass, field.getName(), field.hasModifierProperty(PsiModifier.STATIC), true);
    }

    public static List<PsiMethod> getGetters(PsiClass aClass, String propertyName) {
        List<PsiMethod> result = new ArrayList<>();
        for (PsiMethod method : aClass.getAllMethods()) {
            if (isSimplePropertyGetter(method) && propertyName.equals(getPropertyNameByGetter(method))) result.add(method);
        }
        return result;
    }

    public static List<PsiMethod> getSetters(PsiClass aClass, String propertyName) {
        List<PsiMethod> result = new ArrayList<>();
        for (PsiMethod method : aClass.getAllMethods()) {
            if (isSimplePropertySetter(method) && propertyName.equals(getPropertyNameBySetter(method))) result.add(method);
        }
        return result;
    }

    /** Property name to its getters (acceptGetters) and setters (acceptSetters), over the class and its supers. */
    public static Map<String, PsiMethod> getAllProperties(PsiClass psiClass, boolean acceptSetters, boolean acceptGetters) {
        Map<String, PsiMethod> result = new LinkedHashMap<>();
        for (PsiMethod method : psiClass.getAllMethods()) {
            if ("java.lang.Object".equals(method.getContainingClass() == null ? null : method.getContainingClass().getQualifiedName())) continue;
            if (acceptGetters && isSimplePropertyGetter(method)) result.putIfAbsent(getPropertyNameByGetter(method), method);
            if (acceptSetters && isSimplePropertySetter(method)) result.putIfAbsent(getPropertyNameBySetter(method), method);
        }
        return result;
    }

    public static PsiMethod generateSetterPrototype(PsiField field, PsiClass containingClass) {
        String name = field.getName();
        String type = field.getType().getCanonicalText();
        boolean isStatic = field.hasModifierProperty(PsiModifier.STATIC);
        String target = isStatic ? containingClass.getName() : "this";
        String text = "public " + (isStatic ? "static " : "") + "void " + suggestSetterName(name) + "(" + type + " " + name + ") {\n"
                + target + "." + name + " = " + name + ";\n}";
        return JavaPsiFacade.getElementFactory(field.getProject()).createMethodFromText(text, containingClass);
    }

    public static PsiMethod generateGetterPrototype(PsiField field) {
        String text = "public " + (field.hasModifierProperty(PsiModifier.STATIC) ? "static " : "") + field.getType().getCanonicalText()
                + " " + suggestGetterName(field) + "() {\nreturn " + field.getName() + ";\n}";
        return JavaPsiFacade.getElementFactory(field.getProject()).createMethodFromText(text, field.getContainingClass());
    }
}

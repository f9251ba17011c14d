/*
 * Builds code-completion entries for the IntelliJ completion popup from fields, getter-style
 * methods and classes. Field entries show the field name; method entries show the property name
 * that the getter name implies; both show a grayed type. Class entries are keyed by qualified name
 * but also match the simple name, with the package in parentheses. getFieldType resolves the
 * member type through AttributeUtil and, when a no-argument getter returns a different type, shows
 * both types.
 */
package com.telsaria.ampjpb.complition;

import com.telsaria.ampjpb.util.AttributeUtil;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.ClassUtil;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassPropertyCompletionHelper {

    /**
     * The type text comes from getFieldType, so it can read like "int (Integer)" when the matching
     * getter's return type differs from the field type.
     */
    public static LookupElement createLookupElement(PsiField property) {
        String className = getFieldType(property);
        return JpbLookupElements.element(property.getName(), className);
    }

    /**
     * A null return type, which PSI gives for constructors, produces empty type text instead of
     * failing.
     */
    public static LookupElement createLookupElement(PsiMethod method) {
        PsiType returnType = method.getReturnType();
        String typeText = returnType != null ? returnType.getPresentableText() : "";
        String fieldName = toFieldName(method.getName());
        return JpbLookupElements.element(fieldName, typeText);
    }

    /**
     * Strips a leading "get" and lowercases the next character only if it is uppercase: "getName"
     * gives "name", "getter" gives "ter", and "get" alone gives an empty string. Names without the
     * prefix come back unchanged.
     */
    private static String toFieldName(String name) {
        String getPrefix = "get";
        if (name.startsWith(getPrefix)) {
            String restPart = name.substring(getPrefix.length());
            if (restPart.length() > 0 && Character.isUpperCase(restPart.charAt(0))) {
                return Character.toLowerCase(restPart.charAt(0)) + restPart.substring(1);
            } else
                return restPart;
        }
        return name;
    }

    /**
     * Returns "<unknown>" when the member type can't be resolved, and returns the plain type text
     * when there is no containing class.
     */
    public static String getFieldType(@NotNull PsiMember member) {
        PsiType fieldType = AttributeUtil.getMemberType(member);
        if (fieldType == null) {
            return "<unknown>";
        }
        String fieldTypeName = fieldType.getPresentableText();

        PsiClass containingClass = member.getContainingClass();
        if (containingClass == null) {
            return fieldTypeName;
        }

        // The false argument limits the search to methods declared in this class, so getters
        // inherited from superclasses are not compared.
        PsiMethod[] getters = containingClass.findMethodsByName("get" + StringUtil.capitalize(member.getName()), false);
        for (PsiMethod getter : getters) {
            // Overloads that take parameters are not getters and are skipped.
            if (getter.getParameterList().getParametersCount() != 0) {
                continue;
            }
            PsiType returnType = getter.getReturnType();
            if (returnType != null) {
                String getterTypeName = returnType.getPresentableText();
                if (!fieldTypeName.equals(getterTypeName)) {
                    return String.format("%s (%s)", fieldTypeName, getterTypeName);
                }
            }
            // Only the first parameterless getter is examined; a matching type or a null return
            // type ends the search with the plain field type.
            break;
        }
        return fieldTypeName;
    }

    /**
     * Returns null for classes without a qualified name, such as anonymous or local classes.
     */
    @Nullable
    public static LookupElementBuilder createLookupElement(PsiClass psiClass) {
        String qualifiedName = psiClass.getQualifiedName();
        if (qualifiedName == null) {
            return null;
        }
        String packageName = ClassUtil.extractPackageName(qualifiedName);
        // For "com.foo.Bar" the grayed text becomes "(com.foo)". A class in the default package
        // yields an empty package name, which is passed on without parentheses.
        if (!StringUtils.isEmpty(packageName)) {
            packageName = "(" + packageName + ")";
        }
        // The lookup object is the qualified name, so choosing the entry inserts the qualified
        // name. The extra lookup strings let typing the simple name also match.
        return LookupElementBuilder.create(psiClass.getQualifiedName())
                .withLookupStrings(Arrays.asList(psiClass.getQualifiedName(), psiClass.getName()))
                .withPresentableText(psiClass.getName()).withIcon(AllIcons.Nodes.Class)
                .withTypeText(packageName, true);
    }
}

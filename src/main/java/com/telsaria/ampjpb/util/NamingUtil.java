/*
 * String helpers for splitting and joining package and class names, and for picking a class name
 * or other name that does not clash with existing ones.
 */
package com.telsaria.ampjpb.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NamingUtil {

    public static String getShortClassName(String className) {
        if (className == null)
            return null;
        int position = className.lastIndexOf('.');
        // With no dot, lastIndexOf gives -1, so substring(0) returns the whole name; for a.b.Owner
        // the result is Owner.
        return className.substring(position + 1);
    }


    public static String concatPackageNames(String packageName, String subName) {

        // A null or empty package gives just the sub name, so a name in the default package gets
        // no leading dot.
        if (StringUtils.isEmpty(packageName))
            return subName;

        return packageName + '.' + subName;
    }

    public static String concatPackageWithClass(@Nullable String packageName, String className) {
        return concatPackageNames(packageName, className);
    }

    public static String getPackageName(String classFqn) {
        int position = classFqn.lastIndexOf('.');
        if (position == -1)
            return "";

        return classFqn.substring(0, position);
    }

    @NotNull
    public static String getUniqueClassNameInPackage(@NotNull String className, @NotNull PsiPackage classPackage,
                                                     GlobalSearchScope globalSearchScope) {
        String finalClassName;

        PsiClass[] foundClasses = classPackage.findClassByShortName(className, globalSearchScope);
        int idxClassName = 1;

        finalClassName = className;

        // Suffixes are tried from 1 upward until no class of that short name is found in the
        // scope; with Owner and Owner1 present the result is Owner2.
        while (foundClasses.length > 0) {
            finalClassName = className + (idxClassName++);
            foundClasses = classPackage.findClassByShortName(finalClassName, globalSearchScope);
        }

        if (!finalClassName.equals(className)) {
            return finalClassName;
        }

        return className;
    }

    @NotNull
    public static String generateUniqueName(@NotNull String defaultName, @NotNull String... existingNames) {
        // The plain name is kept when it is free; otherwise numbering starts at 1, so name with
        // existing names name and name1 yields name2.
        if (existingNames.length == 0 || !Arrays.asList(existingNames).contains(defaultName)) {
            return defaultName;
        }

        int i = 1;
        String name = defaultName + i++;

        while (Arrays.asList(existingNames).contains(name)) {
            name = defaultName + i++;
        }

        return name;
    }
}

// Stand-in for the IntelliJ Platform's PsiPackage: a Java package with its folders and classes.
package com.intellij.psi;

import com.intellij.psi.search.GlobalSearchScope;

public interface PsiPackage extends PsiQualifiedNamedElement, PsiModifierListOwner {
    PsiPackage[] EMPTY_ARRAY = new PsiPackage[0];

    @Override
    String getQualifiedName();

    PsiDirectory[] getDirectories();

    PsiDirectory[] getDirectories(GlobalSearchScope scope);

    PsiClass[] getClasses();

    PsiClass[] getClasses(GlobalSearchScope scope);

    PsiPackage[] getSubPackages();

    /** The subpackages that have a folder in the scope. */
    default PsiPackage[] getSubPackages(GlobalSearchScope scope) {
        java.util.List<PsiPackage> result = new java.util.ArrayList<>();
        for (PsiPackage sub : getSubPackages()) {
            if (sub.getDirectories(scope).length > 0) result.add(sub);
        }
        return result.toArray(EMPTY_ARRAY);
    }

    PsiPackage getParentPackage();

    default PsiClass[] findClassByShortName(String name, GlobalSearchScope scope) {
        java.util.List<PsiClass> found = new java.util.ArrayList<>();
        for (PsiClass aClass : getClasses(scope)) {
            if (name.equals(aClass.getName())) found.add(aClass);
        }
        return found.toArray(PsiClass.EMPTY_ARRAY);
    }
}

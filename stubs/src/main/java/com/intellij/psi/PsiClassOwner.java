// Stand-in for the IntelliJ Platform's PsiClassOwner: a file that declares classes in a package.
package com.intellij.psi;

public interface PsiClassOwner extends PsiFile {
    PsiClass[] getClasses();

    String getPackageName();

    void setPackageName(String packageName);
}

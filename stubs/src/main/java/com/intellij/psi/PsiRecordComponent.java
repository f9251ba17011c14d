// Stand-in for the IntelliJ Platform's PsiRecordComponent: a component of a Java record header.
package com.intellij.psi;

public interface PsiRecordComponent extends PsiMember, PsiVariable {
    PsiRecordComponent[] EMPTY_ARRAY = new PsiRecordComponent[0];
}

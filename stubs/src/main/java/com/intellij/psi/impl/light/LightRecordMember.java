// Stand-in for the IntelliJ Platform's LightRecordMember: a member the compiler derives from a record component.
package com.intellij.psi.impl.light;

import com.intellij.psi.PsiRecordComponent;

public interface LightRecordMember {
    PsiRecordComponent getRecordComponent();
}

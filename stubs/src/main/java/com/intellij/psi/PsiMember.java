// Stand-in for the IntelliJ Platform's PsiMember: a class, method or field, inside its class.
package com.intellij.psi;

import com.intellij.navigation.NavigationItem;

public interface PsiMember extends PsiModifierListOwner, NavigationItem {
    PsiMember[] EMPTY_ARRAY = new PsiMember[0];

    PsiClass getContainingClass();
}

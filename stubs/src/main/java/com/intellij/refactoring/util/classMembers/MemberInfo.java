// Stand-in for the IntelliJ Platform's MemberInfo: a class member chosen for a refactoring.
package com.intellij.refactoring.util.classMembers;

import com.intellij.psi.PsiMember;

public class MemberInfo {
    private final PsiMember member;
    private boolean checked = true;

    public MemberInfo(PsiMember member) {
        this.member = member;
    }

    public PsiMember getMember() {
        return member;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

// Stand-in for the IntelliJ Platform's PullUpProcessor: moves members from a class up into its superclass.
package com.intellij.refactoring.memberPullUp;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.refactoring.util.DocCommentPolicy;
import com.intellij.refactoring.util.classMembers.MemberInfo;

import java.util.LinkedHashSet;
import java.util.Set;

public class PullUpProcessor {
    private final PsiClass sourceClass;
    private final PsiClass targetSuperClass;
    private final MemberInfo[] membersToMove;
    private final DocCommentPolicy javaDocPolicy;
    private final Set<PsiMember> movedMembers = new LinkedHashSet<>();

    public PullUpProcessor(PsiClass sourceClass, PsiClass targetSuperClass, MemberInfo[] membersToMove, DocCommentPolicy javaDocPolicy) {
        this.sourceClass = sourceClass;
        this.targetSuperClass = targetSuperClass;
        this.membersToMove = membersToMove;
        this.javaDocPolicy = javaDocPolicy;
    }

    /** Copies each chosen member into the superclass and deletes it from the class. */
    public void moveMembersToBase() {
        // javaDocPolicy and each MemberInfo's choice to make a method abstract are ignored, so
        // every checked member is copied whole, while the platform applies both.
        for (MemberInfo info : membersToMove) {
            if (!info.isChecked()) continue;
            PsiMember member = info.getMember();
            if (member == null || !member.isValid()) continue;
            PsiElement added = targetSuperClass.add(member.copy());
            member.delete();
            if (added instanceof PsiMember) movedMembers.add((PsiMember) added);
        }
    }

    public Set<PsiMember> getMovedMembers() {
        return movedMembers;
    }

    public PsiClass getTargetClass() {
        return targetSuperClass;
    }
}

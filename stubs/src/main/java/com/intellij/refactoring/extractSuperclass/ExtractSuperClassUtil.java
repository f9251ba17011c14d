// Stand-in for the IntelliJ Platform's ExtractSuperClassUtil: helpers of the extract-superclass refactoring.
package com.intellij.refactoring.extractSuperclass;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.refactoring.util.classMembers.MemberInfo;

import java.util.StringJoiner;

public final class ExtractSuperClassUtil {
    private ExtractSuperClassUtil() {
    }

    /** A reference to the superclass for the derived class's extends list, with the superclass's type parameters. */
    public static PsiJavaCodeReferenceElement createExtendingReference(PsiClass superClass, PsiClass derivedClass, MemberInfo[] selectedMembers) {
        // selectedMembers is ignored, and the superclass's own type parameter names become the
        // arguments, whereas the platform takes them from the derived class.
        String name = superClass.getQualifiedName() != null ? superClass.getQualifiedName() : superClass.getName();
        PsiTypeParameter[] parameters = superClass.getTypeParameters();
        if (parameters.length > 0) {
            StringJoiner joiner = new StringJoiner(", ", "<", ">");
            for (PsiTypeParameter parameter : parameters) joiner.add(parameter.getName());
            name += joiner;
        }
        return JavaPsiFacade.getElementFactory(derivedClass.getProject()).createFQClassNameReferenceElement(name, null);
    }
}

// Stand-in for the IntelliJ Platform's ChangeSignatureUtil: opens the change-signature refactoring on a method.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiMethod;

public final class ChangeSignatureUtil {
    private ChangeSignatureUtil() {
    }

    /** Asks for the method's new name (the stand-in has no signature editor) and changes it. */
    public static void invokeChangeSignatureOn(PsiMethod method, Project project) {
        String name = Messages.showInputDialog(project, "New name of " + method.getName() + ":", "Change Signature", null,
                method.getName(), null);
        if (name == null || name.isBlank()) return;
        new ChangeSignatureProcessor(project, method, false, null, name.trim(), method.getReturnType(),
                ParameterInfoImpl.fromMethod(method)).run();
    }
}

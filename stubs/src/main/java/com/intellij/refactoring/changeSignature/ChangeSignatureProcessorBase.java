// Stand-in for the IntelliJ Platform's ChangeSignatureProcessorBase: the change-signature refactoring of any language.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.refactoring.BaseRefactoringProcessor;

public abstract class ChangeSignatureProcessorBase extends BaseRefactoringProcessor {
    public static final String REFACTORING_ID = "refactoring.changeSignature";

    protected ChangeSignatureProcessorBase(Project project) {
        super(project);
    }

    @Override
    protected String getCommandName() {
        return "Change Signature";
    }

    @Override
    protected String getRefactoringId() {
        return REFACTORING_ID;
    }
}

// Stand-in for the IntelliJ Platform's AutomaticGetterSetterRenamerFactory: renames a field's accessors with it.
package com.intellij.refactoring.rename.naming;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.refactoring.JavaRefactoringSettings;
import com.intellij.usageView.UsageInfo;

import java.util.Collection;

public class AutomaticGetterSetterRenamerFactory implements AutomaticRenamerFactory {
    @Override
    public boolean isApplicable(PsiElement element) {
        return element instanceof PsiField;
    }

    @Override
    public String getOptionName() {
        return "Rename getters/setters";
    }

    @Override
    public boolean isEnabled() {
        return JavaRefactoringSettings.getInstance().isRenameAccessors();
    }

    @Override
    public void setEnabled(boolean enabled) {
        JavaRefactoringSettings.getInstance().setRenameAccessors(enabled);
    }

    @Override
    public AutomaticRenamer createRenamer(PsiElement element, String newName, Collection<UsageInfo> usages) {
        return new AutomaticGetterSetterRenamer(element, newName);
    }
}

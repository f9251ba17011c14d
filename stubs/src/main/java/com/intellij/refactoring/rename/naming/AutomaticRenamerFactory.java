// Stand-in for the IntelliJ Platform's AutomaticRenamerFactory: offers an automatic renamer for a renamed element.
package com.intellij.refactoring.rename.naming;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;

import java.util.Collection;

public interface AutomaticRenamerFactory {
    ExtensionPointName<AutomaticRenamerFactory> EP_NAME = ExtensionPointName.create("com.intellij.automaticRenamerFactory");

    boolean isApplicable(PsiElement element);

    String getOptionName();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    AutomaticRenamer createRenamer(PsiElement element, String newName, Collection<UsageInfo> usages);
}

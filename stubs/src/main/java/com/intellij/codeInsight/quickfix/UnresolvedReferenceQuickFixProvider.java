// Stand-in for the IntelliJ Platform's UnresolvedReferenceQuickFixProvider: fixes for references of a class that do not resolve.
package com.intellij.codeInsight.quickfix;

import com.intellij.codeInsight.daemon.QuickFixActionRegistrar;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiReference;

public abstract class UnresolvedReferenceQuickFixProvider<T extends PsiReference> {
    public static final ExtensionPointName<UnresolvedReferenceQuickFixProvider<?>> EXTENSION_NAME =
            new ExtensionPointName<>("com.intellij.codeInsight.unresolvedReferenceQuickFixProvider");

    public abstract void registerFixes(T ref, QuickFixActionRegistrar registrar);

    public abstract Class<T> getReferenceClass();

    /** Asks every registered provider of a fitting reference class. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends PsiReference> void registerReferenceFixes(T ref, QuickFixActionRegistrar registrar) {
        for (UnresolvedReferenceQuickFixProvider provider : EXTENSION_NAME.getExtensionList()) {
            if (provider.getReferenceClass().isInstance(ref)) provider.registerFixes(ref, registrar);
        }
    }
}

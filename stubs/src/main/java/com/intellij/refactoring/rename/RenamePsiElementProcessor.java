// Stand-in for the IntelliJ Platform's RenamePsiElementProcessor: the registered rename processors, and the default one.
package com.intellij.refactoring.rename;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public abstract class RenamePsiElementProcessor extends RenamePsiElementProcessorBase {
    public static final ExtensionPointName<RenamePsiElementProcessor> EP_NAME =
            ExtensionPointName.create("com.intellij.renamePsiElementProcessor");

    public static final RenamePsiElementProcessor DEFAULT = new RenamePsiElementProcessor() {
        @Override
        public boolean canProcessElement(PsiElement element) {
            return true;
        }
    };

    public static RenamePsiElementProcessor forElement(PsiElement element) {
        // Any RuntimeException thrown while the extension list is read makes this fall back to
        // DEFAULT, while the platform's method lets it propagate.
        try {
            for (RenamePsiElementProcessor processor : EP_NAME.getExtensionList()) {
                if (processor.canProcessElement(element)) return processor;
            }
        } catch (RuntimeException noExtensionPoint) {
            // no registered processors
        }
        return DEFAULT;
    }
}

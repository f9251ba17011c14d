// Stand-in for the Terraform plug-in's HIL injector: an HCL string with a ${ } interpolation holds HIL between its quotes.
package org.intellij.terraform.hil;

import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.extensions.ExtensionPoint;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.intellij.terraform.hcl.psi.impl.HCLElementImpl;

import java.util.List;

public final class HILInjector implements MultiHostInjector {
    private static final ExtensionPointName<MultiHostInjector> EP_NAME = new ExtensionPointName<>("com.intellij.multiHostInjector");

    /** Registers the injector with the application, once, as the host's Terraform plug-in declares it. */
    public static synchronized void register() {
        try {
            ExtensionPoint<MultiHostInjector> point = EP_NAME.getPoint();
            if (point.getExtensionList().stream().noneMatch(e -> e instanceof HILInjector)) point.registerExtension(new HILInjector());
        } catch (RuntimeException noApplication) {
            // no application: nothing is injected
        }
    }

    @Override
    public void getLanguagesToInject(MultiHostRegistrar registrar, PsiElement context) {
        String text = context.getText();
        if (!text.contains("${")) return;
        int end = text.length() > 1 && text.endsWith("\"") ? text.length() - 1 : text.length();
        registrar.startInjecting(HILLanguage.INSTANCE).addPlace(null, null, (PsiLanguageInjectionHost) context, new TextRange(1, end)).doneInjecting();
    }

    @Override
    public List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
        return List.of(HCLElementImpl.StringLiteral.class);
    }
}

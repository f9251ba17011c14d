// Stand-in for the IntelliJ Platform's ReferenceProvidersRegistry: the references that the registered reference
// contributors give for an element.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceContributorEP;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ReferenceProvidersRegistry {
    private static final ExtensionPointName<Object> EP_NAME = new ExtensionPointName<>("com.intellij.psi.referenceContributor");
    private static volatile List<PsiReferenceRegistrar.Registration> registrations;
    private static volatile int registeredCount = -1;

    private ReferenceProvidersRegistry() {
    }

    private static List<PsiReferenceRegistrar.Registration> registrations() {
        List<Object> extensions;
        try {
            extensions = EP_NAME.getExtensionList();
        } catch (RuntimeException noApplication) {
            extensions = List.of();
        }
        if (registrations == null || registeredCount != extensions.size()) {
            PsiReferenceRegistrar registrar = new PsiReferenceRegistrar();
            for (Object extension : extensions) {
                PsiReferenceContributor contributor = extension instanceof PsiReferenceContributorEP
                        ? ((PsiReferenceContributorEP) extension).getInstance()
                        : extension instanceof PsiReferenceContributor ? (PsiReferenceContributor) extension : null;
                // Every contributor registers into one registrar, whatever language it was
                // declared for. The platform's registry keeps a separate registrar per language.
                if (contributor != null) contributor.registerReferenceProviders(registrar);
            }
            List<PsiReferenceRegistrar.Registration> sorted = new ArrayList<>(registrar.getRegistrations());
            sorted.sort(Comparator.comparingDouble(r -> -r.priority()));
            registrations = sorted;
            registeredCount = extensions.size();
        }
        return registrations;
    }

    public static PsiReference[] getReferencesFromProviders(PsiElement element) {
        List<PsiReference> result = new ArrayList<>();
        for (PsiReferenceRegistrar.Registration registration : registrations()) {
            ProcessingContext context = new ProcessingContext();
            if (registration.pattern().accepts(element, context)) {
                result.addAll(List.of(registration.provider().getReferencesByElement(element, context)));
            }
        }
        return result.toArray(PsiReference.EMPTY_ARRAY);
    }
}

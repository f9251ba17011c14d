// Stand-in for the IntelliJ Platform's PsiReferenceRegistrar: collects (pattern, provider) pairs.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;

import java.util.ArrayList;
import java.util.List;

public class PsiReferenceRegistrar {
    public static final double DEFAULT_PRIORITY = 0.0;
    public static final double HIGHER_PRIORITY = 100.0;
    public static final double LOWER_PRIORITY = -100.0;

    /** A registered provider with the pattern its elements must match. */
    public record Registration(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider, double priority) {
    }

    private final List<Registration> registrations = new ArrayList<>();

    public void registerReferenceProvider(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider) {
        registerReferenceProvider(pattern, provider, DEFAULT_PRIORITY);
    }

    public void registerReferenceProvider(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider, double priority) {
        registrations.add(new Registration(pattern, provider, priority));
    }

    /**
     * Only this stub exposes the registrations: it returns the live list in registration order,
     * not sorted by priority.
     */
    public List<Registration> getRegistrations() {
        return registrations;
    }
}

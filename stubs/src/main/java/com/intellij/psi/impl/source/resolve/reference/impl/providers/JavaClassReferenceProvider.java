// Stand-in for the IntelliJ Platform's JavaClassReferenceProvider: references to classes and packages in a dotted name.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JavaClassReferenceProvider extends PsiReferenceProvider {
    public static final CustomizationKey<Boolean> ADVANCED_RESOLVE = new CustomizationKey<>("ADVANCED_RESOLVE");
    public static final CustomizationKey<Boolean> RESOLVE_ONLY_CLASSES = new CustomizationKey<>("RESOLVE_ONLY_CLASSES");

    private final Map<CustomizationKey<?>, Object> options = new ConcurrentHashMap<>();

    public <T> void setOption(CustomizationKey<T> key, T value) {
        options.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOption(CustomizationKey<T> key) {
        return (T) options.get(key);
    }

    @Override
    public PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context) {
        String text = ElementManipulators.getValueText(element);
        int start = ElementManipulators.getValueTextRange(element).getStartOffset();
        // The options set on this provider are never read, here or by the reference set. On the
        // platform, options such as RESOLVE_ONLY_CLASSES change what the references resolve to.
        return new JavaClassReferenceSet(text, element, start, false, this).getReferences();
    }

    public static final class CustomizationKey<T> {
        private final String name;

        public CustomizationKey(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

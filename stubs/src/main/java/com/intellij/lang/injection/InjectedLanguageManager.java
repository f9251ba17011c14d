// Stand-in for the IntelliJ Platform's InjectedLanguageManager: the injected files of host elements, from the
// registered multi-host injectors and language injection contributors.
package com.intellij.lang.injection;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtensionPoint;
import com.intellij.lang.injection.general.Injection;
import com.intellij.lang.injection.general.LanguageInjectionContributor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.PsiFileImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class InjectedLanguageManager {
    private static final ExtensionPointName<MultiHostInjector> EP_NAME = new ExtensionPointName<>("com.intellij.multiHostInjector");
    private static final ExtensionPointName<Object> CONTRIBUTORS = new ExtensionPointName<>("com.intellij.languageInjectionContributor");
    private final Project project;

    public InjectedLanguageManager(Project project) {
        this.project = project;
    }

    public static InjectedLanguageManager getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, InjectedLanguageManager.class, InjectedLanguageManager::new);
    }

    /** The host an injected file's element lives in, or null for ordinary elements. */
    public PsiLanguageInjectionHost getInjectionHost(PsiElement element) {
        PsiFile file = element == null ? null : element.getContainingFile();
        PsiElement context = file == null ? null : file.getContext();
        return context instanceof PsiLanguageInjectionHost ? (PsiLanguageInjectionHost) context : null;
    }

    /** The files the injectors inject into the host, each with the host ranges it came from. */
    public List<Pair<PsiElement, TextRange>> getInjectedPsiFiles(PsiElement host) {
        // When nothing is injected, this stub returns an empty list, where the platform returns
        // null. Each call here also parses new injected files, where the platform reuses cached
        // ones until the host changes.
        List<Pair<PsiElement, TextRange>> result = new ArrayList<>();
        if (!(host instanceof PsiLanguageInjectionHost)) return result;
        List<MultiHostInjector> injectors;
        try {
            injectors = EP_NAME.getExtensionList();
        } catch (RuntimeException noApplication) {
            injectors = List.of();
        }
        for (MultiHostInjector injector : injectors) {
            boolean applies = injector.elementsToInjectIn().stream().anyMatch(c -> c.isInstance(host));
            if (!applies) continue;
            Registrar registrar = new Registrar();
            injector.getLanguagesToInject(registrar, host);
            for (Registrar.Injected injected : registrar.done) {
                result.add(inject(host, injected.language, injected.text, injected.range, injected.prefix, injected.suffix));
            }
        }
        List<Object> contributors;
        try {
            contributors = CONTRIBUTORS.getExtensionList();
        } catch (RuntimeException noApplication) {
            contributors = List.of();
        }
        for (Object extension : contributors) {
            // a contributor registered for a language answers for hosts of that language
            String registered = extension instanceof LanguageExtensionPoint ? ((LanguageExtensionPoint<?>) extension).language : null;
            if (registered != null && !"any".equals(registered) && !host.getLanguage().isKindOf(registered)) continue;
            Object contributor = extension instanceof LanguageExtensionPoint ? ((LanguageExtensionPoint<?>) extension).getInstance() : extension;
            if (!(contributor instanceof LanguageInjectionContributor)) continue;
            Injection injection = ((LanguageInjectionContributor) contributor).getInjection(host);
            if (injection == null || injection.getInjectedLanguage() == null) continue;
            // the whole value of the host, with the injection's prefix and suffix around it
            TextRange range = ElementManipulators.getValueTextRange(host);
            String text = (injection.getPrefix() == null ? "" : injection.getPrefix()) + range.substring(host.getText())
                    + (injection.getSuffix() == null ? "" : injection.getSuffix());
            result.add(inject(host, injection.getInjectedLanguage(), text, range, injection.getPrefix() == null ? 0 : injection.getPrefix().length(),
                    injection.getSuffix() == null ? 0 : injection.getSuffix().length()));
        }
        return result;
    }

    /** The injected file over the host's range; an edit of it goes back into the host's text, as injected documents do. */
    private Pair<PsiElement, TextRange> inject(PsiElement host, Language language, String text, TextRange range, int prefix, int suffix) {
        PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("injected", language, text);
        if (file instanceof PsiFileImpl) ((PsiFileImpl) file).setContext(host);
        if (file instanceof PsiFileImpl && prefix >= 0) {
            PsiElement[] current = {host};
            TextRange[] currentRange = {range};
            ((PsiFileImpl) file).setHostUpdate(() -> {
                String changed = file.getText();
                if (changed.length() < prefix + suffix || !current[0].isValid()) return;
                String value = changed.substring(prefix, changed.length() - suffix);
                current[0] = ElementManipulators.handleContentChange(current[0], currentRange[0], value);
                currentRange[0] = TextRange.from(currentRange[0].getStartOffset(), value.length());
                ((PsiFileImpl) file).setContext(current[0]);
            });
        }
        return Pair.create(file, range);
    }

    /**
     * The platform's enumerate takes an InjectedPsiVisitor and hands it shreds; this stub hands a
     * BiConsumer the file and a one-item list holding its host range.
     */
    public void enumerate(PsiElement host, BiConsumer<? super PsiFile, ? super List<?>> visitor) {
        for (Pair<PsiElement, TextRange> injected : getInjectedPsiFiles(host)) {
            if (injected.first instanceof PsiFile) visitor.accept((PsiFile) injected.first, List.of(injected.second));
        }
    }

    /** Collects the places and languages an injector declares. */
    private static final class Registrar implements MultiHostRegistrar {
        record Injected(Language language, String text, TextRange range, int prefix, int suffix) {
        }

        final List<Injected> done = new ArrayList<>();
        private Language language;
        private final StringBuilder text = new StringBuilder();
        private TextRange range;
        private int prefix;
        private int suffix;

        @Override
        public MultiHostRegistrar startInjecting(Language language) {
            this.language = language;
            text.setLength(0);
            range = null;
            return this;
        }

        @Override
        public MultiHostRegistrar addPlace(String prefix, String suffix, PsiLanguageInjectionHost host, TextRange rangeInsideHost) {
            if (prefix != null) text.append(prefix);
            if (range == null) this.prefix = prefix == null ? 0 : prefix.length();
            else this.prefix = -1; // several places: an edit is not put back
            text.append(rangeInsideHost.substring(host.getText()));
            if (suffix != null) text.append(suffix);
            this.suffix = suffix == null ? 0 : suffix.length();
            range = range == null ? rangeInsideHost : range.union(rangeInsideHost);
            return this;
        }

        @Override
        public void doneInjecting() {
            if (language != null) done.add(new Injected(language, text.toString(), range, prefix, suffix));
            language = null;
        }
    }
}

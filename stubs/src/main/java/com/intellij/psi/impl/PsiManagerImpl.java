// Stand-in for the IntelliJ Platform's PsiManagerImpl: PSI of the project's files, read from disk and kept for the
// file's life (a change on disk parses the new text into the same files); PSI edits are written back to the file.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.psi.PsiTreeChangeListener;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.file.PsiDirectoryImpl;
import com.intellij.psi.impl.source.PsiFileImpl;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.util.PsiModificationTracker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class PsiManagerImpl extends PsiManager {
    private final Project project;
    private final Map<VirtualFile, Cached> files = new ConcurrentHashMap<>();
    private final List<PsiTreeChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Tracker modificationTracker = new Tracker();

    public PsiManagerImpl(Project project) {
        this.project = project;
    }

    private record Cached(FileViewProvider provider, long timeStamp, long length) {
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public PsiFile findFile(VirtualFile file) {
        FileViewProvider provider = findViewProvider(file);
        return provider == null ? null : provider.getPsi(provider.getBaseLanguage());
    }

    @Override
    public FileViewProvider findViewProvider(VirtualFile file) {
        if (file == null || !file.isValid() || file.isDirectory()) return null;
        Cached cached = files.get(file);
        // Disk changes are noticed here, on lookup, by the file's stamp and length; the platform
        // learns of them from file-system events instead.
        if (cached != null && cached.timeStamp == file.getTimeStamp() && cached.length == file.getLength()) {
            return cached.provider;
        }
        Document document = FileDocumentManager.getInstance().getCachedDocument(file);
        // checked and reloaded under the read lock, so no write action edits or saves the document in between
        if (document != null) ApplicationManager.getApplication().runReadAction(() -> {
            if (!FileDocumentManager.getInstance().isDocumentUnsaved(document)) FileDocumentManager.getInstance().reloadFromDisk(document);
        });
        if (cached != null && cached.provider.getVirtualFile().isValid()) {
            // changed on disk: the same files are kept and parse the new text, as a committed document does
            files.put(file, new Cached(cached.provider, file.getTimeStamp(), file.getLength()));
            for (PsiFile psi : cached.provider.getAllFiles()) {
                if (psi instanceof PsiFileImpl && !psi.getText().contentEquals(cached.provider.getContents())) {
                    ((PsiFileImpl) psi).clearCaches();
                    documentCommitted(psi);
                }
            }
            return cached.provider;
        }
        if (cached != null) invalidate(cached.provider);
        FileViewProvider provider = new SingleRootFileViewProvider(this, file, FileLanguages.languageOf(file));
        files.put(file, new Cached(provider, file.getTimeStamp(), file.getLength()));
        return provider;
    }

    private static void invalidate(FileViewProvider provider) {
        for (PsiFile psi : provider.getAllFiles()) {
            if (psi instanceof PsiFileImpl) ((PsiFileImpl) psi).invalidate();
        }
    }

    @Override
    public PsiDirectory findDirectory(VirtualFile file) {
        // A new element on every call; the platform keeps one directory element per folder and
        // returns it again.
        return file != null && file.isValid() && file.isDirectory() ? new PsiDirectoryImpl(this, file) : null;
    }

    @Override
    public void dropPsiCaches() {
        for (Cached cached : files.values()) invalidate(cached.provider);
        files.clear();
        modificationTracker.changed(null);
    }

    @Override
    public PsiModificationTracker getModificationTracker() {
        return modificationTracker;
    }

    @Override
    public void addPsiTreeChangeListener(PsiTreeChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addPsiTreeChangeListener(PsiTreeChangeListener listener, Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }

    @Override
    public void removePsiTreeChangeListener(PsiTreeChangeListener listener) {
        listeners.remove(listener);
    }

    /** A PSI edit of a file: written to its document and the file on disk, then the listeners hear of it. */
    public void psiChanged(PsiFile psiFile) {
        modificationTracker.changed(psiFile.getLanguage());
        VirtualFile file = psiFile.getVirtualFile();
        if (psiFile.isPhysical() && file != null && file.isValid()) {
            FileDocumentManager documents = FileDocumentManager.getInstance();
            Document document = documents.getDocument(file);
            if (document != null) {
                // only the changed range is replaced, as the host does, so an editor's caret stays where it was
                String text = psiFile.getText(), old = document.getText();
                int start = 0, end = 0, max = Math.min(old.length(), text.length());
                while (start < max && old.charAt(start) == text.charAt(start)) start++;
                while (end < max - start && old.charAt(old.length() - 1 - end) == text.charAt(text.length() - 1 - end)) end++;
                document.replaceString(start, old.length() - end, text.substring(start, text.length() - end));
                // Saved to disk at once here; in the platform a PSI edit only changes the
                // document, which is saved later.
                documents.saveDocument(document);
            } else {
                try {
                    file.setBinaryContent(psiFile.getText().getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot write " + file.getPath(), e);
                }
            }
            Cached cached = files.get(file);
            if (cached != null) files.put(file, new Cached(cached.provider, file.getTimeStamp(), file.getLength()));
        }
        PsiTreeChangeEvent event = new PsiTreeChangeEvent(this, psiFile, psiFile);
        // Listeners get only childrenChanged for the whole file; the platform also sends
        // before-events and finer ones such as childAdded for the changed elements.
        for (PsiTreeChangeListener listener : listeners) listener.childrenChanged(event);
    }

    /** A committed document changed the file's text: listeners hear of it. */
    public void documentCommitted(PsiFile psiFile) {
        modificationTracker.changed(psiFile.getLanguage());
        PsiTreeChangeEvent event = new PsiTreeChangeEvent(this, psiFile, psiFile);
        for (PsiTreeChangeListener listener : listeners) listener.childrenChanged(event);
    }

    /** Language of a file on disk: by its extension, from the registered languages. */
    public static final class FileLanguages {
        private static final Map<String, Language> BY_EXTENSION = new ConcurrentHashMap<>();

        /** The host's bundled languages register their parsers and extensions when their classes load. */
        private static final String[] BUNDLED = {"org.jetbrains.yaml.YAMLLanguage", "com.intellij.json.JsonLanguage",
                "com.intellij.lang.properties.PropertiesLanguage", "com.intellij.lang.xml.XMLLanguage",
                "org.jetbrains.kotlin.idea.KotlinLanguage", "org.jetbrains.plugins.groovy.GroovyLanguage",
                "ru.adelf.idea.dotenv.DotEnvLanguage", "org.intellij.terraform.config.TerraformLanguage"};

        private static boolean bundledLoaded;

        /**
         * Loads the bundled languages once, on first use rather than in this class's initializer: a language that
         * registers itself while another thread loads this class would otherwise wait on it forever.
         */
        private static synchronized void loadBundled() {
            if (bundledLoaded) return;
            bundledLoaded = true;
            BY_EXTENSION.putIfAbsent("java", com.intellij.lang.java.JavaLanguage.INSTANCE);
            for (String name : BUNDLED) {
                try {
                    Class.forName(name, true, FileLanguages.class.getClassLoader());
                } catch (ClassNotFoundException | LinkageError absent) {
                    // not bundled here
                }
            }
        }

        private FileLanguages() {
        }

        public static void register(String extension, Language language) {
            BY_EXTENSION.put(extension.toLowerCase(), language);
        }

        /** By the file type registry (a language file type gives its language), else by the registered extensions. */
        static Language languageOf(VirtualFile file) {
            loadBundled();
            String extension = file.getExtension();
            // Extensions registered here win over the file type registry, which the platform
            // consults for the file's language.
            Language language = extension == null ? null : BY_EXTENSION.get(extension.toLowerCase());
            if (language != null) return language;
            try {
                com.intellij.openapi.fileTypes.FileType type = com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFile(file);
                if (type instanceof com.intellij.openapi.fileTypes.LanguageFileType) return ((com.intellij.openapi.fileTypes.LanguageFileType) type).getLanguage();
            } catch (RuntimeException noRegistry) {
                // no application: the extensions only
            }
            return com.intellij.openapi.fileTypes.PlainTextLanguage.INSTANCE;
        }

    }

    /** Counts this project's PSI changes, in all and per language. */
    private static final class Tracker extends SimpleModificationTracker implements PsiModificationTracker {
        private final Map<Language, Long> byLanguage = new ConcurrentHashMap<>();
        private volatile long dropped;

        void changed(Language language) {
            incModificationCount();
            MODIFICATION_COUNT.incModificationCount();
            if (language == null) dropped++;
            else byLanguage.merge(language, 1L, Long::sum);
        }

        @Override
        public ModificationTracker forLanguage(Language language) {
            return forLanguages(l -> l.isKindOf(language));
        }

        @Override
        public ModificationTracker forLanguages(Predicate<? super Language> condition) {
            return () -> {
                long count = dropped;
                for (Map.Entry<Language, Long> entry : byLanguage.entrySet()) {
                    if (condition.test(entry.getKey())) count += entry.getValue();
                }
                return count;
            };
        }
    }
}

// Stand-in for the IntelliJ Platform's data manager: a component's data from it and its parents (DataProvider,
// UiDataProvider), then the host's rules that derive the caret, PSI and module of the context's editor and file, taking
// those of the project's selected editor only in the editor's own context.
package com.intellij.ide.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

@Service(Service.Level.APP)
public final class DataManagerImpl extends DataManager {
    @Override
    public @NotNull DataContext getDataContext() {
        return getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    }

    @Override
    public @NotNull DataContext getDataContext(@Nullable Component component) {
        return new ComponentContext(component);
    }

    @Override
    public @NotNull DataContext getDataContext(@NotNull Component component, int x, int y) {
        Component deepest = SwingUtilities.getDeepestComponentAt(component, x, y);
        return getDataContext(deepest != null ? deepest : component);
    }

    @Override
    public <T> void saveInDataContext(@Nullable DataContext dataContext, @NotNull Key<T> dataKey, @Nullable T data) {
        if (dataContext instanceof UserDataHolder holder) holder.putUserData(dataKey, data);
    }

    @Override
    public <T> @Nullable T loadFromDataContext(@NotNull DataContext dataContext, @NotNull Key<T> dataKey) {
        return dataContext instanceof UserDataHolder holder ? holder.getUserData(dataKey) : null;
    }

    /** The context with the host's rules: data it lacks is derived from its editor and file (see fromRules). */
    public static @NotNull DataContext withRules(@NotNull DataContext context) {
        return context instanceof RulesContext ? context : new RulesContext(context);
    }

    /**
     * Only the keys tested below are derived here; the IntelliJ Platform's data rules derive many
     * more keys from a context's editor, file and selection.
     */
    static @Nullable Object fromRules(@NotNull DataContext context, @NotNull String dataId) {
        // no rule derives the project or the component
        if (CommonDataKeys.PROJECT.is(dataId) || PlatformCoreDataKeys.CONTEXT_COMPONENT.is(dataId)) return null;
        Project project = context.getData(CommonDataKeys.PROJECT);
        if (project == null || project.isDisposed()) return null;
        if (CommonDataKeys.EDITOR.is(dataId) || CommonDataKeys.HOST_EDITOR.is(dataId)) {
            return inEditorArea(context, project) ? FileEditorManager.getInstance(project).getSelectedTextEditor() : null;
        }
        Editor editor = context.getData(CommonDataKeys.EDITOR);
        if (CommonDataKeys.CARET.is(dataId)) {
            return editor == null ? null : editor.getCaretModel().getCurrentCaret();
        }
        if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) {
            if (editor != null) return FileDocumentManager.getInstance().getFile(editor.getDocument());
            if (!inEditorArea(context, project)) return null;
            VirtualFile[] selected = FileEditorManager.getInstance(project).getSelectedFiles();
            return selected.length == 0 ? null : selected[0];
        }
        if (CommonDataKeys.VIRTUAL_FILE_ARRAY.is(dataId)) {
            VirtualFile file = context.getData(CommonDataKeys.VIRTUAL_FILE);
            return file == null ? null : new VirtualFile[]{file};
        }
        if (CommonDataKeys.PSI_FILE.is(dataId)) {
            VirtualFile file = context.getData(CommonDataKeys.VIRTUAL_FILE);
            return file == null || !file.isValid() ? null : PsiManager.getInstance(project).findFile(file);
        }
        if (CommonDataKeys.PSI_ELEMENT.is(dataId)) {
            PsiFile psiFile = editor == null ? null : context.getData(CommonDataKeys.PSI_FILE);
            return psiFile == null ? null : targetAt(psiFile, editor.getCaretModel().getOffset());
        }
        if (CommonDataKeys.NAVIGATABLE.is(dataId)) {
            return context.getData(CommonDataKeys.PSI_ELEMENT) instanceof Navigatable navigatable ? navigatable : null;
        }
        if (CommonDataKeys.NAVIGATABLE_ARRAY.is(dataId)) {
            Navigatable navigatable = context.getData(CommonDataKeys.NAVIGATABLE);
            return navigatable == null ? null : new Navigatable[]{navigatable};
        }
        if (LangDataKeys.PSI_ELEMENT_ARRAY.is(dataId)) {
            PsiElement element = context.getData(CommonDataKeys.PSI_ELEMENT);
            return element == null ? null : new PsiElement[]{element};
        }
        if (PlatformCoreDataKeys.MODULE.is(dataId)) {
            VirtualFile file = context.getData(CommonDataKeys.VIRTUAL_FILE);
            return file == null ? null : ProjectFileIndex.getInstance(project).getModuleForFile(file);
        }
        return null;
    }

    /**
     * Whether the context is the editor's own: its component lies in the project's editor tabs, or it has none (an
     * action run with the focus in the editor). A tool window's tree gets no data of the selected editor.
     */
    private static boolean inEditorArea(@NotNull DataContext context, @NotNull Project project) {
        Component component = context.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT);
        return component == null || FileEditorManager.getInstance(project) instanceof FileEditorManagerImpl manager
                && SwingUtilities.isDescendingFrom(component, manager.getComponent());
    }

    /** The element the caret names: the declaration whose name it is on, or what the reference there resolves to. */
    private static @Nullable PsiElement targetAt(@NotNull PsiFile file, int offset) {
        PsiElement leaf = file.findElementAt(offset);
        if (leaf == null && offset > 0) leaf = file.findElementAt(offset - 1);
        if (leaf == null) return null;
        for (PsiElement e = leaf; e != null && e != file; e = e.getParent()) {
            if (e instanceof PsiNameIdentifierOwner owner && owner.getNameIdentifier() == leaf) return owner;
        }
        PsiReference reference = file.findReferenceAt(offset);
        return reference == null ? null : reference.resolve();
    }

    private static class RulesContext extends UserDataHolderBase implements DataContext {
        private final DataContext context;

        RulesContext(@NotNull DataContext context) {
            this.context = context;
        }

        @Override
        public @Nullable Object getData(@NotNull String dataId) {
            Object data = context.getData(dataId);
            return data != null ? data : fromRules(this, dataId);
        }

        @Override
        public <T> @Nullable T getUserData(@NotNull Key<T> key) {
            T own = super.getUserData(key);
            return own != null || !(context instanceof UserDataHolder holder) ? own : holder.getUserData(key);
        }
    }

    private static final class ComponentContext extends UserDataHolderBase implements DataContext {
        private final Component component;
        private final Map<Component, Map<String, Object>> snapshots = new HashMap<>();

        ComponentContext(@Nullable Component component) {
            this.component = component;
        }

        @Override
        public @Nullable Object getData(@NotNull String dataId) {
            if (PlatformCoreDataKeys.CONTEXT_COMPONENT.is(dataId)) return component;
            for (Component c = component; c != null; c = c.getParent()) {
                Object data = dataOf(c, dataId);
                if (data != null) return data;
            }
            return fromRules(this, dataId);
        }

        private @Nullable Object dataOf(@NotNull Component c, @NotNull String dataId) {
            if (c instanceof UiDataProvider uiProvider) {
                Object data = snapshots.computeIfAbsent(c, k -> snapshot(uiProvider)).get(dataId);
                if (data instanceof Supplier<?> lazy) data = lazy.get();
                if (data != null) return data;
            }
            if (c instanceof DataProvider provider) {
                Object data = provider.getData(dataId);
                if (data != null) return data;
            }
            if (c instanceof JComponent jc && DataManager.getDataProvider(jc) != null) {
                return DataManager.getDataProvider(jc).getData(dataId);
            }
            return null;
        }

        private static Map<String, Object> snapshot(@NotNull UiDataProvider provider) {
            Map<String, Object> data = new HashMap<>();
            provider.uiDataSnapshot(new DataSink() {
                @Override
                public <T> void set(@NotNull DataKey<T> key, @Nullable T value) {
                    if (value != null) data.putIfAbsent(key.getName(), value);
                }

                @Override
                public <T> void lazy(@NotNull DataKey<T> key, @NotNull Supplier<? extends T> value) {
                    data.putIfAbsent(key.getName(), value);
                }
            });
            return data;
        }
    }
}

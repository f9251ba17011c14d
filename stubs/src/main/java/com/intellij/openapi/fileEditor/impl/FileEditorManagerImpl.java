// Stand-in for the IntelliJ Platform's file editor manager: opens files in text editors or a provider's editor (one tab each, in one
// editor window), keeps the open files and the selected one, tells FileEditorManagerListeners and shows the notification
// providers' panels above a file's editor when it opens.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.ex.FileEditorComposite;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotifications;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Service(Service.Level.PROJECT)
public final class FileEditorManagerImpl extends FileEditorManagerEx implements Disposable {
    private final Project project;
    private final Map<VirtualFile, FileEditor> open = new LinkedHashMap<>();
    private final Map<FileEditor, JPanel> tabs = new LinkedHashMap<>();
    private final EditorWindow window = new EditorWindow();
    private VirtualFile selected;
    private boolean adjustingTabs;

    static {
        // a PSI element navigates to its file's place through the editor of the file's project
        com.intellij.psi.impl.PsiNavigation.NAVIGATOR = (file, offset, requestFocus) ->
                new OpenFileDescriptor(file.getProject(), file.getVirtualFile(), offset).navigate(requestFocus);
    }

    public FileEditorManagerImpl(@NotNull Project project) {
        this.project = project;
        JTabbedPane tabbedPane = window.getTabbedPane().getTabs();
        tabbedPane.addChangeListener(e -> {
            if (adjustingTabs) return;
            int index = tabbedPane.getSelectedIndex();
            if (index >= 0 && index < open.size()) select(new ArrayList<>(open.keySet()).get(index));
        });
    }

    /** The editor window's tabs, for the host's frame. */
    public @NotNull JComponent getComponent() {
        return window.getTabbedPane().getComponent();
    }

    private FileEditorManagerListener publisher() {
        return project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER);
    }

    @Override
    public @NotNull Project getProject() {
        return project;
    }

    private @Nullable FileEditor openOrFind(@NotNull VirtualFile file, boolean select) {
        FileEditor editor = open(file);
        if (editor != null && (select || selected == null)) select(file);
        return editor;
    }

    /** The file's editor, opened in a tab of its own (not selected) if it was not open. */
    private @Nullable FileEditor open(@NotNull VirtualFile file) {
        FileEditor editor;
        boolean opened = false;
        synchronized (this) {
            editor = open.get(file);
            if (editor == null) {
                editor = providedEditor(file);
                if (editor == null && !TextEditorProvider.getInstance().accept(project, file)) return null;
                if (editor == null) editor = TextEditorProvider.getInstance().createEditor(project, file);
                open.put(file, editor);
                JPanel tab = new EditorTab(file);
                tab.add(editor.getComponent(), BorderLayout.CENTER);
                tabs.put(editor, tab);
                adjustingTabs = true;
                try {
                    window.getTabbedPane().getTabs().addTab(tabTitle(file), tab);
                } finally {
                    adjustingTabs = false;
                }
                opened = true;
            }
        }
        if (opened) {
            publisher().fileOpened(this, file);
            EditorNotifications.getInstance(project).updateNotifications(file);
        }
        return editor;
    }

    /** The editor of the first fileEditorProvider that accepts the file and hides the text editor (one tab a file here). */
    private @Nullable FileEditor providedEditor(@NotNull VirtualFile file) {
        // Providers with policy NONE never get an editor here, whereas the platform shows their
        // editors beside the text editor.
        for (FileEditorProvider provider : FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList()) {
            if (provider.getPolicy() == FileEditorPolicy.HIDE_DEFAULT_EDITOR && provider.accept(project, file)) {
                return provider.createEditor(project, file);
            }
        }
        return null;
    }

    private String tabTitle(VirtualFile file) {
        for (EditorTabTitleProvider provider : EditorTabTitleProvider.EP_NAME.getExtensionList()) {
            String title = provider.getEditorTabTitle(project, file);
            if (title != null) return title;
        }
        return file.getName();
    }

    private void select(@NotNull VirtualFile file) {
        FileEditor oldEditor;
        VirtualFile oldFile;
        FileEditor newEditor;
        synchronized (this) {
            if (file.equals(selected) || !open.containsKey(file)) return;
            oldFile = selected;
            oldEditor = oldFile == null ? null : open.get(oldFile);
            selected = file;
            newEditor = open.get(file);
            JTabbedPane tabbedPane = window.getTabbedPane().getTabs();
            int index = new ArrayList<>(open.keySet()).indexOf(file);
            adjustingTabs = true;
            try {
                if (tabbedPane.getSelectedIndex() != index) tabbedPane.setSelectedIndex(index);
            } finally {
                adjustingTabs = false;
            }
        }
        if (oldEditor != null) oldEditor.deselectNotify();
        newEditor.selectNotify();
        publisher().selectionChanged(new FileEditorManagerEvent(this, oldFile, oldEditor, file, newEditor));
    }

    private static FileEditor[] array(@Nullable FileEditor editor) {
        return editor == null ? FileEditor.EMPTY_ARRAY : new FileEditor[]{editor};
    }

    @Override
    public FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor) {
        // focusEditor is ignored: the file is opened and selected, but keyboard focus is never
        // moved, whereas the platform focuses the editor when it is true.
        return array(openOrFind(file, true));
    }

    @Override
    public FileEditor @NotNull [] openFile(@NotNull VirtualFile file, boolean focusEditor, boolean searchForOpen) {
        // searchForOpen is ignored, since a file is only ever open in the one window.
        return openFile(file, focusEditor);
    }

    @Override
    public FileEditor @NotNull [] openFile(@NotNull VirtualFile file, @Nullable EditorWindow window) {
        // The given window is ignored: the file opens in the one window and is always selected.
        return openFile(file, true);
    }

    @Override
    public @NotNull FileEditorComposite openFile(@NotNull VirtualFile file, @Nullable EditorWindow window,
                                                 @NotNull FileEditorOpenOptions options) {
        // Of the options only selectAsCurrent is read, so a focus request in them is ignored,
        // unlike the platform.
        List<FileEditor> editors = Arrays.asList(array(openOrFind(file, options.getSelectAsCurrent())));
        return new FileEditorComposite() {
            @Override
            public @NotNull List<FileEditor> getAllEditors() {
                return editors;
            }

            @Override
            public boolean isPreview() {
                // Always false, whereas the platform reports true for a file opened in its preview
                // tab.
                return false;
            }
        };
    }

    @Override
    public @NotNull List<FileEditor> openEditor(@NotNull OpenFileDescriptor descriptor, boolean focusEditor) {
        // the caret is at the descriptor's place by the time the selection is told (the listeners see the file there)
        FileEditor editor = open(descriptor.getFile());
        // focusEditor and the descriptor's useCurrentWindow are both ignored, and focus never
        // moves to the editor.
        if (editor == null) return List.of();
        if (editor instanceof TextEditor text && text.canNavigateTo(descriptor)) text.navigateTo(descriptor);
        select(descriptor.getFile());
        return List.of(editor);
    }

    @Override
    public @Nullable Editor openTextEditor(@NotNull OpenFileDescriptor descriptor, boolean focusEditor) {
        for (FileEditor editor : openEditor(descriptor, focusEditor)) {
            if (editor instanceof TextEditor text) return text.getEditor();
        }
        return null;
    }

    @Override
    public void closeFile(@NotNull VirtualFile file) {
        FileEditor editor;
        boolean wasSelected;
        synchronized (this) {
            editor = open.remove(file);
            if (editor == null) return;
            adjustingTabs = true;
            try {
                window.getTabbedPane().getTabs().remove(tabs.remove(editor));
            } finally {
                adjustingTabs = false;
            }
            wasSelected = file.equals(selected);
            if (wasSelected) selected = null;
        }
        publisher().fileClosed(this, file);
        if (wasSelected) {
            VirtualFile next = open.isEmpty() ? null : open.keySet().iterator().next();
            if (next != null) select(next);
            else publisher().selectionChanged(new FileEditorManagerEvent(this, file, editor, null, null));
        }
        Disposer.dispose(editor);
    }

    @Override
    public synchronized boolean isFileOpen(@NotNull VirtualFile file) {
        return open.containsKey(file);
    }

    @Override
    public synchronized VirtualFile @NotNull [] getOpenFiles() {
        return open.keySet().toArray(VirtualFile.EMPTY_ARRAY);
    }

    @Override
    public synchronized VirtualFile @NotNull [] getSelectedFiles() {
        return selected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{selected};
    }

    @Override
    public @Nullable Editor getSelectedTextEditor() {
        return getSelectedEditor() instanceof TextEditor text ? text.getEditor() : null;
    }

    @Override
    public synchronized @Nullable FileEditor getSelectedEditor() {
        return selected == null ? null : open.get(selected);
    }

    @Override
    public synchronized @Nullable FileEditor getSelectedEditor(@NotNull VirtualFile file) {
        return open.get(file);
    }

    @Override
    public FileEditor @NotNull [] getSelectedEditors() {
        return array(getSelectedEditor());
    }

    @Override
    public synchronized FileEditor @NotNull [] getEditors(@NotNull VirtualFile file) {
        return array(open.get(file));
    }

    @Override
    public FileEditor @NotNull [] getAllEditors(@NotNull VirtualFile file) {
        return getEditors(file);
    }

    @Override
    public synchronized FileEditor @NotNull [] getAllEditors() {
        return open.values().toArray(FileEditor.EMPTY_ARRAY);
    }

    @Override
    public void setSelectedEditor(@NotNull VirtualFile file, @NotNull String fileEditorProviderId) {
        // The provider id is ignored: with one editor a file this only selects the file's tab,
        // where the platform switches to that provider's editor.
        select(file);
    }

    @Override
    public synchronized void addTopComponent(@NotNull FileEditor editor, @NotNull JComponent component) {
        JPanel tab = tabs.get(editor);
        if (tab == null) return;
        JPanel top = topPanel(tab);
        top.add(component);
        tab.revalidate();
    }

    @Override
    public synchronized void removeTopComponent(@NotNull FileEditor editor, @NotNull JComponent component) {
        JPanel tab = tabs.get(editor);
        if (tab == null) return;
        topPanel(tab).remove(component);
        tab.revalidate();
    }

    /** A file's tab: its editor with the components above it; it answers the project and the file (for strips above the editor). */
    private final class EditorTab extends JPanel implements UiDataProvider {
        private final VirtualFile file;

        EditorTab(@NotNull VirtualFile file) {
            super(new BorderLayout());
            this.file = file;
        }

        @Override
        public void uiDataSnapshot(@NotNull DataSink sink) {
            sink.set(CommonDataKeys.PROJECT, project);
            sink.set(CommonDataKeys.VIRTUAL_FILE, file);
        }
    }

    private static JPanel topPanel(JPanel tab) {
        Object existing = ((BorderLayout) tab.getLayout()).getLayoutComponent(BorderLayout.NORTH);
        if (existing instanceof JPanel panel) return panel;
        JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        tab.add(top, BorderLayout.NORTH);
        return top;
    }

    @Override
    public @Nullable EditorWindow getCurrentWindow() {
        return window;
    }

    @Override
    public EditorWindow @NotNull [] getWindows() {
        return new EditorWindow[]{window};
    }

    @Override
    public int getWindowSplitCount() {
        return 1;
    }

    @Override
    public void dispose() {
        List<FileEditor> editors;
        synchronized (this) {
            editors = new ArrayList<>(open.values());
            open.clear();
            tabs.clear();
            selected = null;
        }
        for (FileEditor editor : editors) Disposer.dispose(editor);
    }
}

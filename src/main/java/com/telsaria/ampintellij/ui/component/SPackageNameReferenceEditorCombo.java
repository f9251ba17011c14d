/*
 * Provides an editable combo box with a browse button for entering a Java package name. The editor
 * holds a Java code-fragment document. Recent entries stored under a key seed the dropdown
 * history. The browse button opens a package chooser, and the chosen package's qualified name is
 * written back as the text. Setting a module limits the chooser to that module; without one the
 * chooser covers the whole project. The nested combo box turns off code-analysis highlighting for
 * its fragment whenever it is added to a displayed component tree.
 */
package com.telsaria.ampintellij.ui.component;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.ide.util.PackageChooserDialog;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaCodeFragment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPackage;
import com.intellij.ui.EditorComboBox;
import com.intellij.ui.JavaReferenceEditorUtil;
import com.intellij.ui.RecentsManager;
import com.intellij.ui.TextAccessor;
import com.intellij.util.ArrayUtil;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.MutableComboBoxModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SPackageNameReferenceEditorCombo extends ComponentWithBrowseButton<EditorComboBox> implements TextAccessor {
    private String chooserTitle;
    @Nullable
    private Module module;
    @NotNull
    private Project project;

    public SPackageNameReferenceEditorCombo(@Nullable String text, @NotNull Project project, @Nullable String recentsKey,
                                            String chooserTitle) {
        // Null or empty text becomes an empty document, and every name in the fragment is treated
        // as visible.
        super(new MyEditorComboBox(
                JavaReferenceEditorUtil.createDocument(StringUtil.isEmpty(text) ? "" : text, project, false, JavaCodeFragment.VisibilityChecker.EVERYTHING_VISIBLE),
                project,
                JavaFileType.INSTANCE
        ), null);
        this.chooserTitle = chooserTitle;
        this.project = project;
        // Without a recents key, or with nothing stored under it, the dropdown starts with no
        // history.
        List<String> recentEntries = recentsKey == null ? null : RecentsManager.getInstance(project).getRecentEntries(recentsKey);
        if (recentEntries != null) {
            setHistory(ArrayUtil.toStringArray(recentEntries));
        }

        // Non-empty text goes to the top of the list, and empty text clears the selection. Null
        // text leaves the combo box as the constructor built it.
        if (text != null && text.length() > 0) {
            prependItem(text);
        } else if (text != null) {
            getChildComponent().setSelectedItem(null);
        }
        addActionListener(this::browsePackage);
    }

    private void browsePackage(ActionEvent e) {
        PackageChooserDialog chooser;
        if (module != null) {
            chooser = new PackageChooserDialog(chooserTitle, module);
        } else {
            chooser = new PackageChooserDialog(chooserTitle, project);
        }
        // The chooser opens on the package named in the field. The text is replaced only when the
        // dialog is confirmed with a package selected, so cancelling keeps what was typed.
        chooser.selectPackage(getText());
        if (chooser.showAndGet()) {
            PsiPackage aPackage = chooser.getSelectedPackage();
            if (aPackage != null) {
                setText(aPackage.getQualifiedName());
            }
        }
    }

    @Nullable
    public Module getModule() {
        return module;
    }

    public void setModule(@Nullable Module module) {
        this.module = module;
    }

    @Override
    public String getText() {
        // Trimmed so that spaces around the typed name never reach callers.
        return getChildComponent().getText().trim();
    }

    @Override
    public void setText(String text) {
        getChildComponent().setText(text);
    }

    public void setHistory(String[] strings) {
        getChildComponent().setHistory(strings);
    }

    public void prependItem(final String text) {
        getChildComponent().prependItem(text);
    }

    public EditorComboBox getTextField() {
        return getChildComponent();
    }

    /**
     * Does nothing for an empty list or for a model that cannot be changed. Options are compared
     * by equals against the items present before the call, and any option already in the model is
     * skipped.
     */
    public void addOptions(List<String> options, boolean setFirstSelected) {
        if (options.isEmpty()) {
            return;
        }
        if (!(getChildComponent().getModel() instanceof MutableComboBoxModel)) {
            return;
        }
        MutableComboBoxModel model = (MutableComboBoxModel) getChildComponent().getModel();
        Set<Object> existingOptions = new HashSet<>();
        for (int i = 0; i < model.getSize(); i++) {
            existingOptions.add(model.getElementAt(i));
        }

        // Walking backwards while inserting at a fixed index keeps the given order. For [a, b], b
        // is inserted first, then a goes ahead of it. Index 1 keeps the current top item first
        // when nothing is to be selected; an empty model takes them at 0.
        int index = setFirstSelected ? 0 : Math.min(1, model.getSize());
        for (int i = options.size() - 1; i >= 0; i--) {
            if (!existingOptions.contains(options.get(i))) {
                model.insertElementAt(options.get(i), index);
            }
        }
        // Index 0 holds the first inserted option, or the old top item when every option was
        // already present. For model [x] and options [x], nothing is inserted and x is selected.
        if (setFirstSelected) {
            getChildComponent().setSelectedIndex(0);
        }
    }

    public static class MyEditorComboBox extends EditorComboBox {

        /**
         * Field initializers run after the super constructor, so getProject() already returns the
         * project passed in.
         */
        private final PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(getProject());
        private DaemonCodeAnalyzer daemonCodeAnalyzer = DaemonCodeAnalyzer.getInstance(getProject());

        MyEditorComboBox(Document document, Project project, FileType fileType) {
            super(document, project, fileType);
        }

        @Override
        public void addNotify() {
            super.addNotify();
            // addNotify runs each time the combo joins a displayed component tree. When the
            // document has no PSI file, highlighting is left unchanged.
            PsiFile psiFile = psiDocumentManager.getPsiFile(getDocument());
            if (psiFile != null) {
                daemonCodeAnalyzer.setHighlightingEnabled(psiFile, false);
            }
        }
    }
}

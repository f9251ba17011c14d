/*
 * Shows an editable property table for the JPA-related code at the caret, with an info panel above
 * it. The constructor attaches a caret listener to the editor event multicaster under a
 * project-scoped disposable; updateContent hands editors to a scheduler, and setModel swaps in a
 * new model unless the current one still describes the same code. isContentAvailable decides
 * whether the panel applies to a file by chaining inherited, tool window state and file checks.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector;

import com.telsaria.ampintellij.ParentDisposable;
import com.telsaria.ampintellij.ui.ptable.PTableItem;
import com.telsaria.ampintellij.ui.toolwindow.inspector.DesignerInspectorPanel;
import com.telsaria.ampintellij.ui.toolwindow.inspector.InfoPanel;
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel;
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch;
import com.telsaria.ampjpb.ui.entity.designer.DesignerPanelContent;
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.TabularPropertiesEditor;
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowState;
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowStateManager;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.LiquibaseConstant;
import com.telsaria.ampjpb.util.SUastUtils;
import com.intellij.diff.comparison.ComparisonPolicy;
import com.intellij.diff.comparison.ComparisonUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.awt.BorderLayout;
import java.util.function.Predicate;

import javax.swing.JComponent;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JpaInspector extends DesignerPanelContent implements DesignerInspectorPanel {
  private final TabularPropertiesEditor propertiesEditor;
  private final InfoPanel infoPanel;
  /**
   * Text of the model last shown; volatile so a write on one thread is visible to a later read on
   * another.
   */
  private volatile String activatedModelSource;
  private final Project project;

  public JpaInspector(Project project) {
    this.project = project;
    propertiesEditor = new TabularPropertiesEditor(project);
    setLayout(new BorderLayout());

    infoPanel = new InfoPanel();
    add(infoPanel, BorderLayout.NORTH);

    JpaToolWindowCaretListener delegateCaretListener = new JpaInspectorCaretListener(project);
    // The listener is removed when ParentDisposable.getInstance(project) is disposed.
    EditorFactory.getInstance().getEventMulticaster().addCaretListener(delegateCaretListener, ParentDisposable.getInstance(project));

    add(propertiesEditor, BorderLayout.CENTER);
  }

  @Override
  public void updateContent(@Nullable EditorEx editor) {
    // A null editor leaves the current content as it is.
    if (editor != null) {
      ToolWindowModelUpdater.getInstance(project).scheduleInspectorUpdate(editor);
    }
  }

  private @Nullable String getModelSource(@Nullable InspectorModel model) {
    if (model == null) {
      return null;
    }

    PsiElement psiElement = model.getPsiElement();
    return psiElement == null ? null : psiElement.getText();
  }

  private PsiFile getModelFile(InspectorModel model) {
    PsiElement psiElement = model.getPsiElement();
    // Non-physical or invalidated elements yield null, so two such models count as coming from the
    // same file.
    return psiElement != null && psiElement.isValid() && psiElement.isPhysical() ? psiElement.getContainingFile() : null;
  }

  public void setModel(@Nullable InspectorModel model) {
    infoPanel.setVisible(model != null);
    String modelSource = getModelSource(model);

    InspectorModel oldModel = propertiesEditor.getModel();

    // Skips the rebuild when the shown model is still fresh and the new one comes from the same
    // file, has the same class and has equal text ignoring whitespace; for example, re-indenting
    // an entity keeps the existing model. A non-null modelSource implies model is non-null, so
    // model.getClass() cannot throw here.
    if (oldModel != null && !oldModel.isExpired() && !oldModel.isUpdateRequired() &&
            modelSource != null && activatedModelSource != null &&
            getModelFile(oldModel) == getModelFile(model) && oldModel.getClass() == model.getClass() &&
            ComparisonUtil.isEquals(activatedModelSource, modelSource, ComparisonPolicy.IGNORE_WHITESPACES)
    ) {
      return;
    }

    // Recorded before the editor update, so the next call compares against this source.
    activatedModelSource = modelSource;

    propertiesEditor.setModel(model);
    infoPanel.updateSelectedModel(model);
  }

  @Override
  public JComponent getFocusComponent() {
    return propertiesEditor.getFocusComponent();
  }

  @Override
  public boolean isContentAvailable(@NotNull PsiFile file) {
    // Three gates in order: inherited availability, then the current tool window state, then the
    // per-file checks.
    if (!super.isAvailableToolWindow(file)) return false;
    JpaToolWindowState state = JpaToolWindowStateManager.getInstance().getCurrentState();
    if (!state.isInspectorAvailable(file)) return false;
    return isAvailableToolWindowOnlyByFile(file);
  }

  @Override
  public boolean isAvailableToolWindowOnlyByFile(@NotNull PsiFile file) {
    // Liquibase changelogs qualify without needing an open editor.
    if (LiquibaseConstant.isLiquibaseChangeLog(file)) {
      return true;
    }
    Editor editor = StreamEx.of(FileEditorManager.getInstance(file.getProject()).getSelectedEditors()).
            select(TextEditor.class)
            .map(TextEditor::getEditor)
            .findFirst().orElse(null);
    if (editor == null) return false;
    // Entities and repositories at the caret qualify directly; otherwise each registered model
    // provider gets a chance to resolve a model for this file and editor.
    PsiClass psiClass = SUastUtils.getSelectedClass(file, editor);
    if (psiClass != null && (EntityUtil.isEntity(psiClass) || RepositorySearch.isRepository(psiClass))) {
      return true;
    }
    return StreamEx.of(InspectorModelProvider.EP_NAME.getExtensions(file.getProject()))
            .anyMatch(inspectorModelProvider -> inspectorModelProvider.resolveModel(file, editor) != null);
  }

  public void selectItem(Predicate<PTableItem<?>> itemPredicate) {
    propertiesEditor.selectItem(itemPredicate, null);
  }

  @Override
  public @NotNull JComponent getComponent() {
    return this;
  }

}

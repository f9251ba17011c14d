/*
 * A field button (id "goTo", forward icon, localized label) that opens the source of the
 * attribute's selected type. actionPerformed reads the "type" value right away, then defers the
 * class lookup and navigation with invokeLater. An EntityPsi gives its PsiClass directly. Any
 * other Datatype is looked up by fully qualified name across all scopes, which covers project and
 * library classes. When no class is found, nothing happens. Otherwise the file is opened with
 * focus and its text editor tab is selected.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.actions;

import com.telsaria.ampintellij.util.swing.SFieldWithActions;
import com.telsaria.ampjpb.model.Datatype;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.ampjpb.ui.entity.attr.JpaAttributeForm;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;

import static com.telsaria.ampjpb.msg.EntityResourceBundle.message;

// Opens the class of the attribute type in the editor
public class GoToRelatedAction extends SFieldWithActions.FieldAction {
    public static final String ID = "goTo";
    private final Project project;
    private final JpaAttributeForm props;

    public GoToRelatedAction(Project project, JpaAttributeForm props) {
        super(ID, message("AttributePropertiesPanel.goTo"),
                AllIcons.Actions.Forward);
        this.project = project;
        this.props = props;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // The value is captured at click time, so the deferred lambda works on that type even if
        // the form changes before it runs.
        Object attrType = props.getPropertyValue("type");
        ApplicationManager.getApplication().invokeLater(() -> {
                    PsiClass targetClass = null;
                    // EntityPsi is tested first, so its own PsiClass is used without a name
                    // search.
                    if (attrType instanceof EntityPsi) {
                        targetClass = ((EntityPsi) attrType).getPsiClass();
                    } else if (attrType instanceof Datatype) {
                        targetClass = JavaPsiFacade.getInstance(project)
                                .findClass(((Datatype) attrType).getFqn(), GlobalSearchScope.allScope(project));
                    }

                    // This covers an unresolved name and any other type value, null included.
                    if (targetClass == null) {
                        return;
                    }

                    VirtualFile virtualFile = targetClass.getContainingFile().getVirtualFile();
                    FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
                    new OpenFileDescriptor(project, virtualFile)
                            .navigate(true);
                    // Selecting the text editor by its type id makes sure the source tab is shown
                    // when the file has more than one editor.
                    fileEditorManager.setSelectedEditor(
                            virtualFile,
                            TextEditorProvider.getInstance().getEditorTypeId()
                    );
                }
        );
    }
}

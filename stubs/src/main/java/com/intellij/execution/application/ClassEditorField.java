// Stand-in for the IntelliJ Platform's ClassEditorField: a Java class-reference editor field with a browse icon that runs a browser.
package com.intellij.execution.application;

import com.intellij.execution.configuration.BrowseModuleValueActionListener;
import com.intellij.icons.AllIcons;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.JavaCodeFragment;
import com.intellij.psi.JavaCodeFragmentFactory;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiPackage;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.ExtendableEditorSupport;
import com.intellij.ui.components.fields.ExtendableTextComponent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassEditorField extends EditorTextField {
    private ClassEditorField(@NotNull Document document, @NotNull Project project) {
        super(document, project, JavaFileType.INSTANCE);
    }

    public static @NotNull ClassEditorField createClassField(@NotNull Project project, @NotNull Computable<? extends Module> moduleSelector,
                                                             @Nullable JavaCodeFragment.VisibilityChecker visibilityChecker,
                                                             @Nullable BrowseModuleValueActionListener<?> browser) {
        PsiPackage defaultPackage = JavaPsiFacade.getInstance(project).findPackage("");
        JavaCodeFragment fragment = JavaCodeFragmentFactory.getInstance(project).createReferenceCodeFragment("", defaultPackage, true, true);
        if (visibilityChecker != null) fragment.setVisibilityChecker(visibilityChecker);
        Document document = PsiDocumentManager.getInstance(project).getDocument(fragment);
        ClassEditorField field = new ClassEditorField(document, project);
        if (browser != null) {
            browser.setTextAccessor(field);
            field.addSettingsProvider(editor -> ExtendableEditorSupport.setupExtension(editor, field.getBackground(),
                ExtendableTextComponent.Extension.create(AllIcons.General.OpenDisk, AllIcons.General.OpenDiskHover,
                    ComponentWithBrowseButton.getTooltip(), () -> { if (field.isEnabled()) browser.actionPerformed(null); })));
        }
        return field;
    }
}

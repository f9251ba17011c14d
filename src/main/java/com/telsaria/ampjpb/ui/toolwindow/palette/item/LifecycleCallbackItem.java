/*
 * Palette entry for one lifecycle callback, where the same string serves as the caption and as the
 * simple name of the callback annotation. actionPerformed finds the class in the active file and
 * editor, and shows a warning notification if there is none. If a method in that class already
 * carries the annotation, it navigates there. Otherwise it asks LifecycleCallbackGenerator for the
 * entity and generates the callback. findLifecycleCallbackMethod is static, so it can run without
 * an item instance.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item;

import com.telsaria.ampintellij.notifydialog.HNotificationManager;
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item;
import com.telsaria.ampjpb.action.entity.LifecycleCallbackGenerator;
import com.telsaria.ampjpb.ui.toolwindow.palette.ItemComponentsStore;
import com.telsaria.ampjpb.util.SUastUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.icons.AllIcons;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.util.PsiNavigateUtil;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LifecycleCallbackItem extends Item {

    /**
     * Used both as the caption and as the simple annotation name passed to the lookup and to the
     * generator.
     */
    private final String methodName;

    public LifecycleCallbackItem(String methodName) {
        super(ItemComponentsStore.LIFECYCLE_CALLBACKS);
        this.methodName = methodName;
    }

    @Override
    public void actionPerformed(@NotNull Project project, @NotNull PsiFile activeFile, boolean insertToCaretPosition) {
        FileEditor fileEditor = FileEditorManager.getInstance(project).getSelectedEditor();
        if (!(fileEditor instanceof TextEditor)) {
            return;
        }
        Editor editor = ((TextEditor) fileEditor).getEditor();
        PsiClass entity = SUastUtils.getSelectedClass(activeFile, editor);
        if (entity == null) {
            HNotificationManager.getInstance(project).showNotification("Entity not found", NotificationType.WARNING);
            return;
        }

        // The lookup and the generator receive methodName as the annotation name, so the caption
        // and the annotation always match.
        PsiMethod existMethod = findLifecycleCallbackMethod(entity, methodName);

        // An existing callback is never generated a second time; a click on the entry navigates to
        // it instead.
        if (existMethod == null) {
            LifecycleCallbackGenerator generator =
                    LifecycleCallbackGenerator.Companion.getInstance(entity);
            // A null generator ends the action with no notification. When the caret position is
            // not requested, the generator gets a null editor.
            if (generator != null)
                generator.generate(insertToCaretPosition ? editor : null, entity, methodName);
        } else {
            PsiNavigateUtil.navigate(existMethod);
        }
    }

    @Nullable
    public static PsiMethod findLifecycleCallbackMethod(PsiClass entity, String annName) {
        return ReadAction.compute(() ->
                StreamEx.of(entity.getMethods())
                        .findFirst(method -> {
                            // The module lookup and the package resolution are repeated for every
                            // method the predicate checks.
                            String annotationName = LifecycleCallbackGenerator.getAnnPackage(
                                    entity.getProject(),
                                    ModuleUtil.findModuleForPsiElement(entity),
                                    annName
                            ) + "." + annName;

                            return AnnotationUtil.findAnnotation(method, annotationName) != null;
                        }).orElse(null)
        );
    }

    @Override
    public String getCaption() {
        return methodName;
    }

    @Override
    public Icon getIcon() {
        // Every lifecycle callback entry shares the same generic method icon.
        return AllIcons.Nodes.Method;
    }
}

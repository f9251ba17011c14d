// Stand-in for the IntelliJ Platform's PsiUpdateModCommandAction: a mod-command action that edits PSI around one element.
package com.intellij.modcommand;

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.psi.PsiElement;

public abstract class PsiUpdateModCommandAction<E extends PsiElement> implements ModCommandAction {
    private final E element;

    protected PsiUpdateModCommandAction(E element) {
        this.element = element;
    }

    protected abstract void invoke(ActionContext context, E element, ModPsiUpdater updater);

    public IntentionPreviewInfo generatePreview(ActionContext context, E element) {
        return IntentionPreviewInfo.EMPTY;
    }

    @Override
    public void perform(ActionContext context) {
        if (element == null || !element.isValid()) return;
        // Here getWritable hands back the element itself and moveCaretTo is ignored; the
        // platform's updater edits a copy and records the caret move.
        ModPsiUpdater updater = new ModPsiUpdater() {
            @Override
            public <T extends PsiElement> T getWritable(T e) {
                return e;
            }

            @Override
            public void moveCaretTo(int offset) {
            }
        };
        WriteCommandAction.runWriteCommandAction(element.getProject(), () -> invoke(context, element, updater));
    }
}

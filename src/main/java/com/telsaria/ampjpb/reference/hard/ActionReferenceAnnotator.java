/*
 * Highlights action references inside comments as inactive hyperlinks and gives each one an
 * informational tooltip. The tooltip is the run-action text followed by the active keymap's
 * GotoDeclaration shortcuts. annotate takes the references of each comment, keeps only
 * ActionReference instances and converts their ranges to file offsets. getMessage builds the
 * tooltip text once per annotation session, and the text is cached in the session's user data
 * under messageKey so later references in the same pass reuse it.
 */
package com.telsaria.ampjpb.reference.hard;

import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.reference.ActionReference;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.keymap.KeymapManager;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ActionReferenceAnnotator implements Annotator {
    /**
     * Session-scoped cache slot for the tooltip text; it is filled lazily when the first action
     * reference of a session is met.
     */
    private static final Key<@Nls String> messageKey = Key.create("hyperlink.action.message");
    private static final Logger log = Logger.getInstance(ActionReferenceAnnotator.class);


    @Override
    public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
        // Batch-mode runs and every element that is not a comment return at once, so only comments
        // in an interactive editor pass get hyperlink hints.
        if (holder.isBatchMode() || !(element instanceof PsiComment)) {
            return;
        }
        PsiReference[] references;
        // A reference provider may throw here; the failure is logged at debug level and treated as
        // an empty reference list, so annotation goes on.
        try {
            references = element.getReferences();
        } catch (Exception e) {
            references = PsiReference.EMPTY_ARRAY;
            log.debug("Unable to get references to element", e);
        }
        for (PsiReference reference : references) {
            if (!(reference instanceof ActionReference)) {
                continue;
            }
            String message = holder.getCurrentAnnotationSession().getUserData(messageKey);
            if (message == null) {
                message = getMessage();
                holder.getCurrentAnnotationSession().putUserData(messageKey, message);
            }
            // getRangeInElement is relative to the comment; adding the comment's start offset
            // gives a file range, e.g. a reference at 3..10 in a comment starting at offset 100
            // becomes 103..110.
            TextRange range = reference.getRangeInElement().shiftRight(element.getTextRange().getStartOffset());
            holder.newAnnotation(HighlightSeverity.INFORMATION, message).range(range)
                    .textAttributes(CodeInsightColors.INACTIVE_HYPERLINK_ATTRIBUTES).create();

        }
    }

    /**
     * Builds the run-action text and appends the GotoDeclaration shortcuts in parentheses, the
     * mouse shortcut first and then the keyboard one, separated by ", "; with no shortcut bound
     * the bare message is returned.
     */
    @Nls
    @NotNull
    public static String getMessage() {
        String message = EntityResourceBundle.message("run.action");
        Shortcut[] shortcuts = KeymapManager.getInstance().getActiveKeymap().getShortcuts("GotoDeclaration");
        String shortcutText = "";
        // Only the first non-keyboard shortcut is used; its text has the "Button1 " token removed
        // before it is shown.
        Shortcut mouseShortcut = ContainerUtil.find(shortcuts, shortcut -> !shortcut.isKeyboard());
        if (mouseShortcut != null) {
            shortcutText += KeymapUtil.getShortcutText(mouseShortcut);
            shortcutText = shortcutText.replace("Button1 ", "");
        }

        Shortcut keyboardShortcut = ContainerUtil.find(shortcuts, Shortcut::isKeyboard);
        if (keyboardShortcut != null) {
            // The separator goes in only when a mouse shortcut was already written, so a
            // keyboard-only binding yields just "(shortcut)".
            if (!shortcutText.isEmpty()) {
                shortcutText += ", ";
            }
            shortcutText += KeymapUtil.getShortcutText(keyboardShortcut);
        }

        if (!shortcutText.isEmpty()) {
            message += " (" + shortcutText + ")";
        }
        return message;
    }
}

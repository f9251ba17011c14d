// Stand-in for the IntelliJ Platform's RunLineMarkerContributor: the run icons in the gutter (EP com.intellij.runLineMarkerContributor).
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Function;

public abstract class RunLineMarkerContributor {
    public static final ExtensionPointName<RunLineMarkerContributor> EP_NAME = ExtensionPointName.create("com.intellij.runLineMarkerContributor");

    /** The marker for that (leaf) element, or null. */
    public abstract @Nullable Info getInfo(@NotNull PsiElement element);

    public static class Info {
        public final Icon icon;
        public final AnAction[] actions;
        public final Function<? super PsiElement, String> tooltipProvider;

        public Info(@Nullable Icon icon, AnAction @NotNull [] actions, @Nullable Function<? super PsiElement, String> tooltipProvider) {
            this.icon = icon;
            this.actions = actions;
            this.tooltipProvider = tooltipProvider;
        }
    }
}

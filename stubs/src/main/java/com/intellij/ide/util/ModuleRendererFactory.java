// Stand-in for the IntelliJ Platform's ModuleRendererFactory: the module an element lies in, as text for lists.
package com.intellij.ide.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.util.TextWithIcon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModuleRendererFactory {
    private static final ModuleRendererFactory DEFAULT = new ModuleRendererFactory();

    public static @NotNull ModuleRendererFactory findInstance(Object element) {
        // Always the default, where the platform picks the first registered factory handling the
        // element.
        return DEFAULT;
    }

    public @Nullable TextWithIcon getModuleTextWithIcon(Object element) {
        if (!(element instanceof PsiElement)) return null;
        Module module = ModuleUtilCore.findModuleForPsiElement((PsiElement) element);
        return module == null ? null : new TextWithIcon(module.getName(), null);
    }
}

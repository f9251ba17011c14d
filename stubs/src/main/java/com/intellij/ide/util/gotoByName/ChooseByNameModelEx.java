// Stand-in for the IntelliJ Platform's ChooseByNameModelEx: a model that may bring its own item provider.
package com.intellij.ide.util.gotoByName;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChooseByNameModelEx extends ChooseByNameModel {
    default @NotNull ChooseByNameItemProvider getItemProvider(@Nullable PsiElement context) {
        return new DefaultChooseByNameItemProvider(context);
    }

    static @NotNull ChooseByNameItemProvider getItemProvider(@NotNull ChooseByNameModel model, @Nullable PsiElement context) {
        return model instanceof ChooseByNameModelEx ? ((ChooseByNameModelEx) model).getItemProvider(context)
                : new DefaultChooseByNameItemProvider(context);
    }
}

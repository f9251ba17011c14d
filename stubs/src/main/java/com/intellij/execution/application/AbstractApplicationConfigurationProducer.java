// Stand-in for the IntelliJ Platform's AbstractApplicationConfigurationProducer: makes a main-class run from the class (with a static main) at the context.
package com.intellij.execution.application;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public abstract class AbstractApplicationConfigurationProducer<T extends ApplicationConfiguration> extends LazyRunConfigurationProducer<T> {
    /**
     * Any static method named main makes its class qualify here, whatever its parameters, while
     * the platform also checks the main method's signature.
     */
    private static @Nullable PsiClass mainClass(@Nullable PsiElement element) {
        for (PsiClass c = PsiTreeUtil.getParentOfType(element, PsiClass.class, false); c != null; c = PsiTreeUtil.getParentOfType(c, PsiClass.class, true)) {
            for (PsiMethod m : c.findMethodsByName("main", false)) {
                if (m.hasModifierProperty("static")) return c;
            }
        }
        return null;
    }

    @Override
    protected boolean setupConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context, @NotNull Ref<PsiElement> sourceElement) {
        PsiClass aClass = mainClass(context.getPsiLocation());
        if (aClass == null || aClass.getQualifiedName() == null) return false;
        configuration.setMainClass(aClass);
        Module module = context.getModule();
        if (configuration.getConfigurationModule().getModule() == null && module != null) configuration.setModule(module);
        configuration.setGeneratedName();
        sourceElement.set(aClass);
        return true;
    }

    @Override
    public boolean isConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context) {
        PsiClass aClass = mainClass(context.getPsiLocation());
        return aClass != null && Objects.equals(aClass.getQualifiedName(), configuration.getMainClassName())
            && Objects.equals(context.getModule(), configuration.getConfigurationModule().getModule());
    }
}

// Stand-in for the IntelliJ Platform's ConfigurationContext: where a run was asked for (data context, PSI location, module).
package com.intellij.execution.actions;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigurationContext {
    private final DataContext myDataContext;
    private final Location<PsiElement> myLocation;
    private final Module myModule;

    private ConfigurationContext(@NotNull DataContext dataContext) {
        myDataContext = dataContext;
        PsiElement element = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
        myLocation = element == null ? null : new PsiLocation<>(element);
        Module module = PlatformCoreDataKeys.MODULE.getData(dataContext);
        myModule = module != null ? module : element != null ? ModuleUtilCore.findModuleForPsiElement(element) : null;
    }

    public static @NotNull ConfigurationContext getFromContext(@NotNull DataContext dataContext, @NotNull String place) {
        return new ConfigurationContext(dataContext);
    }

    public @NotNull DataContext getDataContext() { return myDataContext; }

    public @NotNull Project getProject() {
        Project project = CommonDataKeys.PROJECT.getData(myDataContext);
        if (project == null && myLocation != null) project = myLocation.getProject();
        if (project == null) throw new IllegalStateException("No project in the context");
        return project;
    }

    public @Nullable Location<?> getLocation() { return myLocation; }

    public @Nullable PsiElement getPsiLocation() { return myLocation == null ? null : myLocation.getPsiElement(); }

    public @Nullable Module getModule() { return myModule; }

    public boolean containsMultipleSelection() {
        PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(myDataContext);
        return elements != null && elements.length > 1;
    }
}

// Stand-in for the IntelliJ Platform's ConfigurationContext: where a run was asked for (data context, PSI location: the element, else the file, module).
package com.intellij.execution.actions;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.ExecutionException;

public class ConfigurationContext {
    private final DataContext myDataContext;
    private final Location<PsiElement> myLocation;
    private final Module myModule;

    private ConfigurationContext(@NotNull DataContext dataContext) {
        myDataContext = dataContext;
        PsiElement element = elementOf(dataContext);
        if (element == null) element = CommonDataKeys.PSI_FILE.getData(dataContext);
        myLocation = element == null ? null : new PsiLocation<>(element);
        Module module = PlatformCoreDataKeys.MODULE.getData(dataContext);
        myModule = module != null ? module : element != null ? ModuleUtilCore.findModuleForPsiElement(element) : null;
    }

    /** The context's element; asked for on the EDT, it is read off the EDT, where the host's data context has it ready from its background update. */
    private static @Nullable PsiElement elementOf(@NotNull DataContext dataContext) {
        Application application = ApplicationManager.getApplication();
        if (!application.isDispatchThread()) return CommonDataKeys.PSI_ELEMENT.getData(dataContext);
        try {
            return application.executeOnPooledThread(() -> ReadAction.compute(() -> CommonDataKeys.PSI_ELEMENT.getData(dataContext))).get();
        } catch (InterruptedException | ExecutionException e) {
            return null;
        }
    }

    /**
     * The place is dropped here and every call makes a new context, while the platform keeps the
     * place and reuses a context already stored in the same data context for the same element.
     */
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

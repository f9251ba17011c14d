// Stand-in for the IntelliJ Platform's ClassBrowser: a browse action that picks a class in a class chooser and writes its qualified name.
package com.intellij.execution.ui;

import com.intellij.execution.configuration.BrowseModuleValueActionListener;
import com.intellij.ide.util.ClassFilter;
import com.intellij.ide.util.TreeClassChooser;
import com.intellij.ide.util.TreeJavaClassChooserDialog;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public abstract class ClassBrowser<T extends JComponent> extends BrowseModuleValueActionListener<T> {
    private final String myTitle;

    protected ClassBrowser(@NotNull Project project, String title) {
        super(project);
        myTitle = title;
    }

    protected abstract ClassFilter.ClassFilterWithScope getFilter();

    protected abstract @Nullable PsiClass findClass(String className);

    protected TreeClassChooser createClassChooser(ClassFilter.ClassFilterWithScope classFilter) {
        GlobalSearchScope scope = classFilter != null ? classFilter.getScope() : GlobalSearchScope.allScope(getProject());
        return new TreeJavaClassChooserDialog(myTitle, getProject(), scope, classFilter, null, findClass(getText()), false);
    }

    @Override
    protected @Nullable String showDialog() {
        TreeClassChooser chooser = createClassChooser(getFilter());
        chooser.showDialog();
        PsiClass selected = chooser.getSelected();
        return selected == null ? null : selected.getQualifiedName();
    }

    /** Offers the classes with a main method of a module (with its dependencies), or of the project when there is no module. */
    public static class AppClassBrowser<T extends JComponent> extends ClassBrowser<T> {
        private final Computable<? extends Module> myModuleSelector;

        public AppClassBrowser(@NotNull Project project, @NotNull Computable<? extends Module> moduleSelector) {
            super(project, "Choose Main Class");
            myModuleSelector = moduleSelector;
        }

        private GlobalSearchScope scope() {
            Module module = myModuleSelector.compute();
            return module != null ? module.getModuleWithDependenciesAndLibrariesScope(false) : GlobalSearchScope.allScope(getProject());
        }

        @Override
        protected ClassFilter.ClassFilterWithScope getFilter() {
            GlobalSearchScope scope = scope();
            return new ClassFilter.ClassFilterWithScope() {
                @Override public GlobalSearchScope getScope() { return scope; }

                @Override
                public boolean isAccepted(PsiClass aClass) {
                    // Any method named main that is public and static is accepted here, whatever
                    // its parameters or return type. The platform's main-class filter also
                    // requires a String array parameter and a void result.
                    for (PsiMethod m : aClass.findMethodsByName("main", false)) {
                        if (m.hasModifierProperty("static") && m.hasModifierProperty("public")) return true;
                    }
                    return false;
                }
            };
        }

        @Override
        protected @Nullable PsiClass findClass(String className) {
            return className == null || className.isEmpty() ? null : JavaPsiFacade.getInstance(getProject()).findClass(className, scope());
        }
    }
}

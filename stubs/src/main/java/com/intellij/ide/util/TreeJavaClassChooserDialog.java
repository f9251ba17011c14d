// Stand-in for the IntelliJ Platform's TreeJavaClassChooserDialog: a dialog that picks a class by its qualified
// name, found in the search scope and accepted by the filter; more tabs can be added to its tabbed pane.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import java.awt.BorderLayout;

public class TreeJavaClassChooserDialog extends DialogWrapper implements TreeClassChooser {
    protected final JTabbedPane tabbedPane = new JTabbedPane();
    private final Project project;
    private final GlobalSearchScope scope;
    private final ClassFilter classFilter;
    private final JTextField nameField = new JTextField(40);
    private PsiClass selected;

    public TreeJavaClassChooserDialog(@NotNull String title, @NotNull Project project, @NotNull GlobalSearchScope scope,
                                      @Nullable ClassFilter classFilter, @Nullable PsiClass baseClass,
                                      @Nullable PsiClass initialClass, boolean isShowMembers) {
        super(project, true);
        this.project = project;
        this.scope = scope;
        this.classFilter = classFilter;
        setTitle(title);
        JPanel byName = new JPanel(new BorderLayout(8, 8));
        byName.add(new JLabel("Class name:"), BorderLayout.WEST);
        byName.add(nameField, BorderLayout.CENTER);
        // Only this tab is added, so isShowMembers has no effect; the platform's dialog also has a
        // project tree tab, where that flag lists class members.
        tabbedPane.addTab("Search by Name", byName);
        if (initialClass != null) select(initialClass);
        init();
    }

    public TreeJavaClassChooserDialog(@NotNull String title, @NotNull Project project) {
        this(title, project, GlobalSearchScope.projectScope(project), null, null, null, false);
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        return tabbedPane;
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return nameField;
    }

    private @Nullable PsiClass findTyped() {
        String name = nameField.getText().trim();
        if (name.isEmpty()) return null;
        PsiClass found = JavaPsiFacade.getInstance(project).findClass(name, scope);
        return found != null && (classFilter == null || classFilter.isAccepted(found)) ? found : null;
    }

    /** Takes the typed class as the selection; called when OK is pressed. */
    protected void applyFields() {
        selected = findTyped();
    }

    @Override
    protected void doOKAction() {
        applyFields();
        super.doOKAction();
    }

    @Override
    public @Nullable PsiClass getSelected() {
        return selected;
    }

    @Override
    public void select(PsiClass aClass) {
        selected = aClass;
        nameField.setText(aClass == null || aClass.getQualifiedName() == null ? "" : aClass.getQualifiedName());
    }

    @Override
    public void showDialog() {
        if (!showAndGet()) selected = null;
    }
}

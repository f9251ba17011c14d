/*
 * Abstract base for dialogs that ask for a class name, a target package and a source root, then
 * validate them and resolve the directory where the class goes. setupComponents builds the package
 * combo from the starting directory's package, filters the candidate source roots, and wires the
 * source root field so that a root change prepends that root's package to the package combo. It
 * then lets the subclass add its own top rows before the separator and the root and package rows.
 * doValidateAll checks class name, package, language choice and uniqueness in that order, and
 * getSelectedDirectory and getFqn read the chosen values afterwards.
 */
package com.telsaria.ampjpb.action.creation;

import com.telsaria.ampintellij.ui.component.SPackageNameReferenceEditorCombo;
import com.telsaria.ampintellij.util.SourcesUtils;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.telsaria.ampjpb.ui.SourceRootField;
import com.telsaria.ampjpb.ui.dialog.StudioElementCreationGridDialog;
import com.telsaria.ampjpb.util.DirectoryUtil;
import com.intellij.ide.util.DirectoryChooser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.EditorComboBox;
import com.intellij.ui.components.JBTextField;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JSeparator;

import net.miginfocom.layout.CC;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog for creating a new class in a selected package and source root
 */
public abstract class ClassAndPackageCreationDialog<Result> extends StudioElementCreationGridDialog<Result> {
    protected final PsiManager psiManager;
    /**
     * Starts as the roots passed in or the project's suitable destination roots, and
     * setupComponents replaces it with the filtered list; its size decides whether the source root
     * row is shown.
     */
    protected List<VirtualFile> suitableDestinationSourceRoots;
    /**
     * This and sourceRootField stay null until setupComponents runs, so the getters that read them
     * need it to have run first; only getScopeFromSourceRoot checks for null.
     */
    protected SPackageNameReferenceEditorCombo targetPackageField;
    protected SourceRootField sourceRootField;
    public final JBTextField classNameField = new JBTextField();
    /**
     * Subclasses can clear this before setupComponents runs to leave out the full-width separator
     * between their top rows and the root and package rows.
     */
    protected boolean isAddSeparator = true;

    public ClassAndPackageCreationDialog(@NotNull Project project, @NotNull PsiDirectory directory, @NotNull String title) {
        // Passing null roots makes the other constructor fall back to the project's suitable
        // destination source roots.
        this(project, directory, title, null);
    }

    public ClassAndPackageCreationDialog(@NotNull Project project,
                                         @NotNull PsiDirectory directory,
                                         @NotNull String title,
                                         @Nullable List<VirtualFile> sourceRoots
    ) {
        super(project, directory, title);
        this.psiManager = PsiManager.getInstance(project);
        this.suitableDestinationSourceRoots = sourceRoots != null
                ? sourceRoots
                : SourcesUtils.getSuitableDestinationSourceRoots(project);
    }

    @Override
    public void setupComponents() {
        String pkgName = findPackageName();
        targetPackageField = new SPackageNameReferenceEditorCombo(pkgName, project, getPackageRecentKey(),
                getPackageChooserDialogCaption());

        // The filter gets the module predicate from checkModuleForSourceRoot, which is null unless
        // a subclass overrides it.
        suitableDestinationSourceRoots = SourceRootField
                .filterSourceRoots(suitableDestinationSourceRoots, project, checkModuleForSourceRoot());
        sourceRootField = new SourceRootField(project, suitableDestinationSourceRoots, directory);
        // When the user switches source root, that root's package name is put at the top of the
        // package combo's items.
        sourceRootField.addChangeRootPackageListener(packageQualifiedName -> {
            targetPackageField.prependItem(packageQualifiedName);
        });

        // Subclass rows are added first, so they appear above the separator and the root and
        // package rows.
        setupTopPanel();

        if (isAddSeparator) {
            getMainPanel().add(new JSeparator(), new CC().width("100%").spanX().growX().pushX().wrap());
        }

        addSourceRootAndPackage();

        // hide source root field when only one source root presents
        boolean isMultipleSourceRoots = suitableDestinationSourceRoots.size() != 1;
        // The row is hidden only for exactly one root; an empty list counts as multiple here and
        // keeps it visible.
        setVisible("DESTINATION_FOLDER", isMultipleSourceRoots);
    }

    protected void addSourceRootAndPackage() {
        // The keys given here are the names that setupComponents uses to hide the source root row.
        addComponent(EntityResourceBundle.title("source.root"), sourceRootField, "DESTINATION_FOLDER");
        addComponent(EntityResourceBundle.title("EntityPropertiesPanel.packageName"), targetPackageField, "TARGET_PACKAGE");
    }

    @Nullable
    protected String findPackageName() {
        // Returns null when the starting directory maps to no package, and the package combo then
        // starts from that null.
        PsiPackage packageByDir = JavaDirectoryService.getInstance().getPackage(directory);
        return packageByDir == null ? null : packageByDir.getQualifiedName();
    }

    /**
     * Place components to top of the dialog. It placed in order added.
     * <p>Use {@link #addComponent(String, JComponent, String)}.</p>
     */
    protected abstract void setupTopPanel();

    /**
     * Key for recent package values
     *
     * @see SPackageNameReferenceEditorCombo#SPackageNameReferenceEditorCombo(String, Project, String, String)
     */
    protected abstract String getPackageRecentKey();

    @NotNull
    public PsiDirectory getSelectedDirectory() {
        // Throws IllegalStateException when the root field holds anything but a directory item,
        // including no selection; otherwise returns the directory for the trimmed package name
        // under the chosen root, found or created.
        final Object selectedItem = sourceRootField.getSelectedItem();
        if (selectedItem instanceof DirectoryChooser.ItemWrapper) {
            final DirectoryChooser.ItemWrapper aItem = (DirectoryChooser.ItemWrapper) selectedItem;
            final PsiDirectory directory = aItem.getDirectory();
            return DirectoryUtil.findOrCreatePackageDirectory(directory, getPackageName());
        }
        throw new IllegalStateException("Selected item incorrect type");
    }

    /**
     * @return search scope when corresponding destination source root field has been set
     */
    @Nullable
    public GlobalSearchScope getScopeFromSourceRoot() {
        // Returns null before setupComponents has created the field, when the selection is not a
        // directory item, or when the item has no directory.
        if (sourceRootField == null)
            return null;

        final Object selectedItem = sourceRootField.getSelectedItem();
        if (selectedItem instanceof DirectoryChooser.ItemWrapper) {
            final DirectoryChooser.ItemWrapper aItem = (DirectoryChooser.ItemWrapper) selectedItem;
            final PsiDirectory directory = aItem.getDirectory();
            if (directory != null)
                return directory.getResolveScope();
        }

        return null;
    }

    @NotNull
    @Override
    protected List<ValidationInfo> doValidateAll() {
        // Each check returns at its first failure with just that one error, so the user sees one
        // problem at a time; only the final uniqueness check feeds the list directly, with a null
        // result dropped to give an empty list.
        final String className = classNameField.getText();
        final ValidationInfo cubaClassNameErr = validateClassName(className, classNameField);
        if (cubaClassNameErr != null)
            return Collections.singletonList(cubaClassNameErr);

        final String packageName = getPackageName();
        final ValidationInfo packageNameErr = validatePackage(packageName, targetPackageField.getChildComponent());
        if (packageNameErr != null)
            return Collections.singletonList(packageNameErr);

        // A language choice is required only when the language panel is both visible and marked to
        // be added.
        if (getLanguageRadioButtonPanel().isVisible()) {
            if (getLanguageRadioButtonPanel().shouldBeAdded()) {
                if (getLanguageRadioButtonPanel().getSelectedItem() == null) {
                    return Collections.singletonList(new ValidationInfo(
                            EntityResourceBundle.message("Validation.language.null"), getLanguageRadioButtonPanel()));
                }
            }
        }

        return StreamEx.of(validateElementUniqueness(getPackageName(), classNameField.getText(),
                getClassNameErrorMessage(), classNameField)).nonNull().toImmutableList();
    }

    public String getClassName() {
        return classNameField.getText();
    }

    public void setClassName(String className) {
        classNameField.setText(className);
    }

    public void setClassNameEnabled(Boolean enabled) {
        classNameField.setEnabled(enabled);
    }

    protected abstract String getClassNameErrorMessage();

    @NotNull
    public String getPackageName() {
        // Trimming means a package typed as " com.acme " is validated and used as "com.acme".
        return targetPackageField.getText().trim();
    }

    public void setPackageValue(@NotNull String pack) {
        //noinspection ConstantConditions
        ((EditorComboBox) targetPackageField.getChildComponent()).setItem(pack);
    }

    public String getFqn() {
        // Joins the trimmed package and the untrimmed class name with a dot, e.g. package com.acme
        // and class Order give com.acme.Order.
        return getPackageName() + "." + getClassName();
    }

    public String getPackageChooserDialogCaption() {
        return EntityResourceBundle.message("EntityPropertiesPanel.packageSelector.title");
    }

    /**
     * Returns null by default; subclasses can override it to supply the module predicate that
     * setupComponents passes to SourceRootField.filterSourceRoots.
     */
    protected Predicate<com.intellij.openapi.module.Module> checkModuleForSourceRoot() {
        return null;
    }
}

/*
 * Base for modal dialogs that create an element in a given directory and return a result of type
 * Result. showAndGetResult shows the dialog. doOKAction builds the result through the subclass's
 * createResult only while OK is enabled and createResultOnOk is set, then closes the dialog, so
 * Cancel yields null. Helper checks validate a class name and a package and test whether a name is
 * free in project scope through a non-blocking read action. generateUniqueName uses the same check
 * to append a counter until a name is free.
 */
package com.telsaria.ampjpb.ui.dialog;

import com.google.common.collect.ImmutableSet;
import com.telsaria.ampintellij.msg.MainResourceBundle;
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiNameHelper;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StudioElementCreationDialog<Result> extends HDialogWrapper {

    /**
     * Needs at least two characters, with each dot placed between two ASCII letters, digits or
     * underscores: "com.acme" and "ab" match, while "a", ".com", "com." and "com..x" do not.
     */
    public static final Pattern PACKAGE_PATTERN = Pattern.compile("[a-zA-Z0-9_](?:[.]?[a-zA-Z0-9_])+");
    /**
     * Used with matches(), so the whole simple name must start with uppercase letters followed by
     * word characters or $: "Order" and "URLx$1" pass, "order" and "_Order" fail.
     */
    private static final Pattern CLASS_NAME_PATTERN = Pattern.compile("\\b[A-Z]+[\\w$]*");
    /**
     * Compared exactly and case-sensitively against the simple class name: "Entity" is rejected,
     * "MyEntity" and "entity" are not.
     */
    private static final Set<String> RESERVED_NAMES = ImmutableSet.of(
            "Composition", "MetaClass", "MetaProperty", "NamePattern", "AssociationOverride", "AssociationOverrides", "AttributeOverride",
            "AttributeOverrides", "Basic", "CollectionTable", "Column", "ColumnResult", "DiscriminatorColumn", "DiscriminatorValue",
            "ElementCollection", "Embeddable", "Embedded", "EmbeddedId", "Entity", "EntityListeners", "EntityResult", "Enumerated",
            "ExcludeDefaultListeners", "ExcludeSuperclassListeners", "FieldResult", "GeneratedValue", "Id", "IdClass", "Inheritance", "JoinColumn",
            "JoinColumns", "JoinTable", "Lob", "ManyToMany", "ManyToOne", "MappedSuperclass", "OneToMany", "OneToOne", "OrderBy", "OrderColumn", "Table",
            "Temporal", "Transient", "UniqueConstraint", "Version", "Index"
    );
    protected PsiDirectory directory;
    /**
     * Stays null until doOKAction stores createResult's value.
     */
    protected Result result;
    /**
     * When false, OK closes without calling createResult, so showAndGetResult returns whatever
     * result already holds.
     */
    private boolean createResultOnOk = true;

    protected StudioElementCreationDialog(@Nullable Project project,
                                          PsiDirectory directory
    ) {
        super(project);
        this.directory = directory;
    }

    protected StudioElementCreationDialog(@NotNull Project project,
                                          @NotNull PsiDirectory directory,
                                          @NotNull String title
    ) {
        this(project, directory);

        setTitle(title);
    }

    @Override
    @Nullable
    public abstract JComponent getPreferredFocusedComponent();

    @Nullable
    public Result showAndGetResult() {
        // showAndGet is true only on an OK exit, and result may still be null if createResult
        // returned null.
        return showAndGet() ? result : null;
    }

    @Override
    protected void doOKAction() {
        // With OK disabled, the click is ignored and the dialog stays open.
        if (getOKAction().isEnabled()) {
            if(createResultOnOk) {
                result = createResult();
            }
            close(OK_EXIT_CODE);
        }
    }

    @Nullable
    protected abstract Result createResult();

    /**
     * Gets selected item from combobox
     *
     * @param comboBox Combobox
     */
    @Nullable
    protected <T> T getSelectedInComboBox(@NotNull JComboBox<T> comboBox) {
        //noinspection unchecked
        return (T) comboBox.getSelectedItem();
    }

    /**
     * Gets selected item from combobox and throws {@link NullPointerException} if it's {@code null}
     *
     * @param comboBox Combobox
     */
    @NotNull
    protected <T> T getSelectedInComboBoxNN(@NotNull JComboBox<T> comboBox) {
        // Throws NullPointerException when nothing is selected.
        return Objects.requireNonNull(getSelectedInComboBox(comboBox));
    }

    /**
     * Generates unique name inside specified package
     */
    @NotNull
    public String generateUniqueName(@Nullable String packageFqn,
                                     @NotNull String presetElementName
    ) {
        // If the preset is free it is returned as is. Otherwise counting starts at 1: with
        // "Customer" and "Customer1" taken and "Customer2" free, "Customer2" is returned. The loop
        // runs until a free name is found.
        if (nameIsAvailable(packageFqn, presetElementName)) {
            return presetElementName;
        } else {
            int i = 1;

            String name = presetElementName + i++;
            while (!nameIsAvailable(packageFqn, name)) {
                name = presetElementName + i++;
            }

            return name;
        }
    }

    /**
     * Checks whether element name is available to use
     */
    protected boolean nameIsAvailable(@Nullable String packageFqn,
                                      @NotNull String elementName
    ) {
        // Project scope means only classes in the project's own content count as taken, not
        // library classes. A null package gives the bare name, i.e. the default package.
        JavaPsiFacade javaPsiFacade = JavaPsiFacade.getInstance(project);

        // executeSynchronously runs the read action on the calling thread and waits for its
        // answer.
        return
                ReadAction.nonBlocking(() ->
                        javaPsiFacade.findClass(StringUtil.getQualifiedName(packageFqn, elementName), GlobalSearchScope.projectScope(project)) == null
                ).executeSynchronously();
    }


    @Nullable
    protected ValidationInfo validateClassName(@NotNull String fqn,
                                               @Nullable JComponent component) {
        // The simple name is the text after the last dot, or the whole string when there is no
        // dot. For "com.acme.Order" it is "Order", while "com.acme." gives an empty name and the
        // blank error. The checks run in order and the first failure is returned.
        String subString = StringUtil.substringAfterLast(fqn, ".");
        String className = subString != null ? subString : fqn;

        if (StringUtil.isEmptyOrSpaces(className)) {
            return new ValidationInfo(MainResourceBundle.message("Validation.blankOrEmptyClassName"), component);
        }

        if (!PsiNameHelper.getInstance(project).isQualifiedName(fqn)) {
            return new ValidationInfo(MainResourceBundle.message("Validation.notQualifiedName"), component);
        }
        if (!CLASS_NAME_PATTERN.matcher(className).matches()) {
            return new ValidationInfo(MainResourceBundle.message("Validation.cuba.notValidClassName"), component);
        }

        if (RESERVED_NAMES.contains(className)) {
            return new ValidationInfo(MainResourceBundle.message("Validation.cuba.reservedName"), component);
        }

        return null;
    }

    @Nullable
    protected ValidationInfo validatePackage(@NotNull String pack,
                                             @Nullable JComponent component) {
        // Blank input is reported separately before the pattern check.
        if (StringUtil.isEmptyOrSpaces(pack)) {
            return new ValidationInfo(MainResourceBundle.message("Validation.cuba.package.empty"), component);
        }

        if (!PACKAGE_PATTERN.matcher(pack).matches()) {
            return new ValidationInfo(MainResourceBundle.message("Validation.cuba.package.invalid"), component);
        }

        return null;
    }

    @Nullable
    protected ValidationInfo validateElementUniqueness(@NotNull String packageName,
                                                       @NotNull String elementName,
                                                       @NotNull String errorMessage,
                                                       @Nullable JComponent component) {
        // The caller supplies the message; a null return means the name is free.
        return nameIsAvailable(packageName, elementName)
                ? null
                : new ValidationInfo(errorMessage, component);
    }

    /**
     * Must be set before the user presses OK to take effect.
     */
    public void setCreateResultOnOk(boolean createResultOnOk) {
        this.createResultOnOk = createResultOnOk;
    }
}

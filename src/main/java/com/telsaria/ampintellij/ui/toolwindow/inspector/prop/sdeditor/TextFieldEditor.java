/*
 * Base text editor for inspector rows, built on any component that implements TextAccessor.
 * setProperty resets the commit and validation state, then loads the row's value and writes it as
 * text. Enter commits the typed text through stopEditing, and Escape restores the last value and
 * cancels. Every commit runs the row's validators first and shows their messages on the component
 * through ComponentValidator; subclasses supply the component and may override commitValue to
 * convert the text.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem;
import com.telsaria.ampintellij.util.SlowOperationUtilsKt;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.TextAccessor;
import com.intellij.util.containers.ContainerUtil;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextFieldEditor<T extends JComponent> extends JpaBaseComponentEditor {

    protected T editorComponent;
    protected Project project;

    protected Object myValue;
    /**
     * True once a value has passed validation since the last setProperty; it stops the no-argument
     * stopEditing from committing the text again.
     */
    protected boolean isCommitted;
    protected boolean isEditing;

    private List<ValidationInfo> myInfo = new ArrayList<>();

    public TextFieldEditor() {
        this(null);
    }

    public TextFieldEditor(@Nullable Project project) {
        this.project = project;

        editorComponent = createEditorComponent();
        // Checked right after creation because every text read and write below casts to
        // TextAccessor. createEditorComponent runs inside this constructor, before any subclass
        // fields are initialised, so it must not rely on them.
        if (!(editorComponent instanceof TextAccessor)) {
            throw new IllegalStateException("Invalid editor component");
        }
        initKeyboardActions();
    }

    protected abstract T createEditorComponent();

    protected void initKeyboardActions() {
        editorComponent.registerKeyboardAction(
                event -> stopEditing(((TextAccessor) editorComponent).getText()),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        editorComponent.registerKeyboardAction(
                event -> cancel(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    @Override
    public @NotNull JComponent getComponent() {
        return editorComponent;
    }

    @Override
    public @Nullable Object getValue() {
        return myValue;
    }

    @Override
    public void setProperty(@NotNull InspectorModelItem<?, ?> propertyItem) {
        super.setProperty(propertyItem);
        isCommitted = false;
        isEditing = true;
        myInfo.clear();
        // Clears validation messages left from the previous row before the new one is loaded.
        ComponentValidator.getInstance(editorComponent).ifPresent(cv -> cv.updateInfo(null));

        // Runs the load through nonBlocking and waits for it, so the field text is set before
        // setProperty returns.
        SlowOperationUtilsKt.nonBlocking(() -> {
            myValue = myPropertyItem.getValue();
            ((TextAccessor) editorComponent).setText(getTextValue());
        }).executeSynchronously();
    }

    protected @Nullable String getTextValue() {
        // A collection is shown as comma-separated items, for example [a, b] becomes "a, b"; null
        // gives null text.
        if (myValue instanceof Collection) {
            return StreamEx.of((Collection<?>) myValue)
                    .joining(", ");
        }
        return myValue == null ? null : myValue.toString();
    }

    @Override
    public void stopEditing(@Nullable Object newValue) {
        // A value that fails validation keeps the editor open; only accepted values reach the base
        // stopEditing.
        if (commitValue(newValue)) {
            super.stopEditing(newValue);
        }
    }

    protected boolean commitValue(@Nullable Object newValue) {
        if (validate(newValue)) {
            myValue = newValue;
            isCommitted = true;
            return true;
        }

        return false;
    }

    @Override
    public void stopEditing() {
        if (!isCommitted) {
            // Commits the current field text but, unlike stopEditing(Object), does not pass it on
            // to the base stopEditing.
            commitValue(((TextAccessor) editorComponent).getText());
        }
    }

    protected void cancel() {
        ((TextAccessor) editorComponent).setText(getTextValue());
        cancelCellEditing();
    }

    /**
     * Compares the new messages with the last ones: if they are equal, it returns only the result.
     * Otherwise it clears the messages that are gone and shows the current ones, both in later
     * UI-thread runs.
     */
    protected boolean validate(@Nullable Object newValue) {
        List<ValidationInfo> info = myPropertyItem.validate(newValue).stream()
                .map(validateMsg -> new ValidationInfo(validateMsg, editorComponent))
                .collect(Collectors.toList());

        if (myInfo.equals(info)) {
            return info.isEmpty();
        }

        List<ValidationInfo> corrected = ContainerUtil.filter(myInfo, vi -> !info.contains(vi));
        ApplicationManager.getApplication().invokeLater(() -> {
            //reset old info
            corrected.stream()
                    .filter(vi -> vi.component != null)
                    .map(vi -> ComponentValidator.getInstance(vi.component))
                    .filter(Optional::isPresent)
                    .forEach(c -> c.get().updateInfo(null));
        });

        // The queued display lambda reads this field when it runs, so it shows the newest list
        // even if validate is called again in between.
        myInfo = info;

        ApplicationManager.getApplication().invokeLater(() -> {
            //display validation info
            myInfo.forEach(vi -> {
                if (vi.component != null) {
                    ComponentValidator v = ComponentValidator.getInstance(vi.component)
                            .orElseGet(() -> new ComponentValidator(this).installOn(vi.component));
                    v.updateInfo(vi);
                }
            });
        });

        return myInfo.isEmpty();
    }

}

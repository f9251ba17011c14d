/*
 * Base for a property-table row that is bound to an inspector model and a project. It holds the
 * model, an editable flag and a list of validators that the editors consult before they commit.
 * Writes go through setValue, which reads the current value off the UI thread and calls the
 * subclass's setValue_ only when the value really changes. Validity follows the model's expiry,
 * and doGetValue returns null here unless a subclass overrides it.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop;

import com.telsaria.ampintellij.ui.ptable.CachingPTableItem;
import com.telsaria.ampintellij.ui.ptable.HasProject;
import com.telsaria.ampintellij.ui.toolwindow.inspector.InspectorItemListener;
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel;
import com.telsaria.ampintellij.util.SlowOperationUtilsKt;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public abstract class InspectorModelItem<M extends InspectorModel, V>
        extends CachingPTableItem<V> implements HasInputPromptTableItem, HasProject {

    protected final Project project;
    protected final M model;
    /**
     * Rows start editable; setEditable can turn this off, and isEditable(int) still limits edits
     * to column index 1.
     */
    private boolean editable = true;
    /**
     * validate checks these in insertion order; a validator added twice runs twice.
     */
    private final List<SdValidator> validators = new ArrayList<>();

    public InspectorModelItem(Project project, M model) {
        this.project = project;
        this.model = model;
    }

    public M getModel() {
        return model;
    }

    @Override
    public final void setValue(@Nullable V value) {
        // Reads the current value in a non-blocking read action in smart mode, then compares on
        // the UI thread. The call returns before setValue_ runs, which happens only if the value
        // differs; the project's InspectorItemListener subscribers are told after a write.
        ReadAction.nonBlocking(this::getValue)
                .inSmartMode(project)
                .finishOnUiThread(ModalityState.current(), (prevValue) -> {
                    if (!equalsItemValues(prevValue, value)) {
                        setValue_(value);
                        project.getMessageBus().syncPublisher(InspectorItemListener.TOPIC).onSetValue(this);
                    }
                }).submit(AppExecutorUtil.getAppExecutorService());
    }

    /**
     * Treats an empty CharSequence and null as equal in either argument order, so switching
     * between "" and null causes no write and no event. For example, prev "" and value null makes
     * isEmptyObjects("", null) true. Otherwise Objects.equals decides.
     */
    private boolean equalsItemValues(V prevValue, V value) {
        return isEmptyObjects(prevValue, value) || isEmptyObjects(value, prevValue) || Objects.equals(prevValue, value);
    }

    private boolean isEmptyObjects(V v1, V v2) {
        // True only when the second argument is null and the first is an empty CharSequence; a
        // string of spaces does not count as empty.
        return v2 == null && v1 instanceof CharSequence cs && StringUtil.isEmpty(cs);
    }

    /**
     * Performs the actual write; it runs on the UI thread and only when the new value differs by
     * the rule in equalsItemValues.
     */
    protected abstract void setValue_(V value);

    @Override
    public boolean isEditable(int col) {
        return col == 1 && isEditable();
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    @Nullable
    public V doGetValue() {
        return null;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Nullable
    public V getDefaultValue() {
        return null;
    }

    @Override
    public @Nullable String getInputPrompt() {
        return null;
    }

    public void addValidator(SdValidator validator) {
        validators.add(validator);
    }

    /**
     * Returns every non-null message from the validators, in order; an empty list means the value
     * passed, which includes the case where no validators were added.
     */
    public List<String> validate(Object newValue) {
        return validators.stream()
                .map(val -> val.validatePropertyValue(newValue))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public boolean isValid() {
        // Runs the expiry check through slowOrNonBlocking and casts its result to boolean; the row
        // stays valid while the model has not expired.
        return (boolean) SlowOperationUtilsKt.slowOrNonBlocking(() -> !model.isExpired());
    }

    @Override
    public Project getProject() {
        return project;
    }
}

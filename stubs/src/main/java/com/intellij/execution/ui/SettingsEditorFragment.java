// Stand-in for the IntelliJ Platform's SettingsEditorFragment: one part of a run configuration editor, a component with its reset and apply.
package com.intellij.execution.ui;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.util.ThrowableConsumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

public class SettingsEditorFragment<Settings, C extends JComponent> extends SettingsEditor<Settings> {
    private final String myId;
    private final String myName;
    private final String myGroup;
    private final C myComponent;
    private final SettingsEditorFragmentType myType;
    private final BiConsumer<Settings, C> myReset;
    private final BiConsumer<Settings, C> myApply;
    private final Predicate<Settings> myInitialSelection;
    private final List<ThrowableConsumer<Settings, ConfigurationException>> myValidations = new ArrayList<>();
    private boolean myCanBeHidden;
    private boolean myRemovable = true;
    private boolean mySelected = true;
    private String myHint;
    private String myActionHint;

    public SettingsEditorFragment(String id, String name, String group, C component, BiConsumer<Settings, C> reset,
                                  BiConsumer<Settings, C> apply, Predicate<Settings> initialSelection) {
        this(id, name, group, component, SettingsEditorFragmentType.EDITOR, reset, apply, initialSelection);
    }

    public SettingsEditorFragment(String id, String name, String group, C component, SettingsEditorFragmentType type,
                                  BiConsumer<Settings, C> reset, BiConsumer<Settings, C> apply, Predicate<Settings> initialSelection) {
        myId = id;
        myName = name;
        myGroup = group;
        myComponent = component;
        myType = type;
        myReset = reset;
        myApply = apply;
        myInitialSelection = initialSelection;
    }

    /** An on/off option read by the getter and written by the setter. */
    public static <S> SettingsEditorFragment<S, TagButton> createTag(String id, String name, String group, Predicate<? super S> getter,
                                                                     BiConsumer<? super S, ? super Boolean> setter) {
        SettingsEditorFragment<S, TagButton> fragment = new SettingsEditorFragment<>(id, name, group, new TagButton(name),
            SettingsEditorFragmentType.TAG, (s, button) -> button.setSelected(getter.test(s)), (s, button) -> setter.accept(s, button.isSelected()),
            s -> getter.test(s));
        fragment.setCanBeHidden(true);
        return fragment;
    }

    public String getId() { return myId; }

    public String getName() { return myName; }

    public String getGroup() { return myGroup; }

    public C component() { return myComponent; }

    public SettingsEditorFragmentType getType() { return myType; }

    public boolean isTag() { return myType == SettingsEditorFragmentType.TAG; }

    public boolean isCanBeHidden() { return myCanBeHidden; }

    public void setCanBeHidden(boolean canBeHidden) { myCanBeHidden = canBeHidden; }

    public boolean isSelected() { return mySelected; }

    public void setSelected(boolean selected) {
        mySelected = selected;
        myComponent.setVisible(selected);
    }

    public @Nullable String getHint() { return myHint; }

    public void setHint(@Nullable String hint) {
        myHint = hint;
        myComponent.setToolTipText(hint);
    }

    public @Nullable String getActionHint() { return myActionHint; }

    public void setActionHint(@Nullable String actionHint) { myActionHint = actionHint; }

    public @NotNull SettingsEditorFragment<Settings, C> addValidation(@NotNull ThrowableConsumer<Settings, ConfigurationException> validation) {
        myValidations.add(validation);
        return this;
    }

    /** Whether the user may take the fragment out of the editor. */
    public boolean isRemovable() { return myRemovable; }

    public void setRemovable(boolean removable) { myRemovable = removable; }

    @Override
    protected void resetEditorFrom(@NotNull Settings s) {
        myReset.accept(s, myComponent);
        if (myCanBeHidden) setSelected(myInitialSelection.test(s));
    }

    @Override
    protected void applyEditorTo(@NotNull Settings s) throws ConfigurationException {
        myApply.accept(s, myComponent);
        for (ThrowableConsumer<Settings, ConfigurationException> validation : myValidations) validation.consume(s);
    }

    @Override
    protected @NotNull JComponent createEditor() { return myComponent; }
}

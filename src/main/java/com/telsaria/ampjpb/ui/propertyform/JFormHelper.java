/*
 * Builds form controls and ties each one to a JGoodies ValueModel so that edits reach the model.
 * Plain text fields, text areas and generic "text" components write into a BufferedValueModel.
 * That buffer keeps values back from the real model until its trigger channel commits them. A
 * permanent focus loss or the Enter key runs the caller's triggerCommit callback. Editor-based
 * fields and combo boxes write straight into the model on every change, with no buffer. The combo
 * box factories wrap FormComboBox and can put a leading null option in the list.
 */
package com.telsaria.ampjpb.ui.propertyform;

import com.telsaria.ampjpb.util.JpbUiUtil;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.EditorComboBox;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.components.JBTextArea;
import com.intellij.ui.components.JBTextField;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.value.BufferedValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JFormHelper {

    /**
     * Creates an empty area and hands it to the JTextComponent overload of bind, so it gets the
     * same buffering and commit listeners as a text field.
     */
    public static JBTextArea createTextArea(ValueModel model, ValueModel triggerChannel, Runnable triggerCommit) {
        JBTextArea component = new JBTextArea();
        bind(component, model, triggerChannel, triggerCommit);
        return component;
    }

    public static JBTextField createTextField(ValueModel model, ValueModel triggerChannel, Runnable triggerCommit) {
        JBTextField component = new JBTextField();
        bind(component, model, triggerChannel, triggerCommit);
        return component;
    }

    /**
     * Starts from the model's value only when it is not null; otherwise the editor keeps its own
     * initial text. From then on every document change pushes the whole text into the model,
     * unbuffered, so the model follows each keystroke.
     */
    public static void bindAndInit(EditorComboBox editorComboBox, ValueModel valueModel, Runnable triggerCommit) {
        final Object value = valueModel.getValue();
        if (value != null)
            editorComboBox.setText(value.toString());

        editorComboBox.addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(@NotNull DocumentEvent event) {
                valueModel.setValue(event.getDocument().getText());
            }
        });
        editorComboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Temporary focus losses, such as a popup or a switch to another window, are
                // skipped. This way a commit only happens when focus really moves to another
                // component.
                if (!e.isTemporary()) {
                    triggerCommit.run();
                }
            }
        });
        JpbUiUtil.setEnterKeyListener(editorComboBox, triggerCommit);
    }

    public static void bindAndInit(EditorTextField editorTextField, ValueModel valueModel, Runnable triggerCommit) {
        // The model value is cast to String, so this overload expects the model to hold a String
        // or null.
        editorTextField.setText((String) valueModel.getValue());
        editorTextField.addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(@NotNull DocumentEvent event) {
                valueModel.setValue(event.getDocument().getText());
            }
        });
        editorTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) {
                    triggerCommit.run();
                }
            }
        });
        JpbUiUtil.setEnterKeyListener(editorTextField, triggerCommit);
    }

    /**
     * The buffered model sits between the component and the real model. With the JGoodies binding,
     * edits go into the buffer, and the real model sees them only when the trigger channel
     * commits. Only JTextField and JTextArea get a value binding. Any other JTextComponent
     * subclass passed here gets just the focus and Enter listeners.
     */
    public static void bind(JTextComponent component, ValueModel model, ValueModel triggerChannel, Runnable triggerCommit) {
        BufferedValueModel bufferedValueModel = new BufferedValueModel(model, triggerChannel);
        if (component instanceof JTextField) {
            // The false argument binds without commit-on-focus-lost, so the field updates the
            // buffer as it is edited. Committing is left to the trigger channel and triggerCommit.
            Bindings.bind(((JTextField) component), bufferedValueModel, false);
        } else if (component instanceof JTextArea) {
            Bindings.bind(((JTextArea) component), bufferedValueModel, false);
        }
        component.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                if (!evt.isTemporary()) {
                    triggerCommit.run();
                }
            }
        });
        JpbUiUtil.setEnterKeyListener(component, triggerCommit);
    }

    /**
     * Picked when the argument's static type is JComponent rather than JTextComponent. It binds
     * the component's "text" bean property to the buffer, so the component must expose that
     * property.
     */
    public static void bind(JComponent component, ValueModel model, ValueModel triggerChannel, Runnable triggerCommit) {
        BufferedValueModel bufferedValueModel = new BufferedValueModel(model, triggerChannel);
        Bindings.bind(component, "text", bufferedValueModel);
        component.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                if (!evt.isTemporary()) {
                    triggerCommit.run();
                }
            }
        });
        JpbUiUtil.setEnterKeyListener(component, triggerCommit);
    }

    /**
     * Shows the model's current value first, then writes the selection back on each change. This
     * combo box has no focus listener; only Enter runs triggerCommit.
     */
    public static void bind(ComboBox<?> comboBox, ValueModel valueModel, Runnable triggerCommit) {
        comboBox.setSelectedItem(valueModel.getValue());
        comboBox.addItemListener(event -> {
            // Both SELECTED and DESELECTED write getSelectedItem(). A deselect fired on its own
            // therefore stores whatever is selected at that moment, which may be null.
            if (event.getStateChange() == ItemEvent.SELECTED
                    || event.getStateChange() == ItemEvent.DESELECTED) {
                valueModel.setValue(comboBox.getSelectedItem());
            }
        });
        JpbUiUtil.setEnterKeyListener(comboBox, triggerCommit);
    }

    /**
     * The null argument gives the check box no text of its own.
     */
    public static JCheckBox createCheckBox(ValueModel valueModel) {
        return BasicComponentFactory.createCheckBox(valueModel, null);
    }

    /**
     * Passes no trigger channel or commit, so the resulting FormComboBox binds without buffering.
     */
    public static <T> ComboBox<T> createComboBox(ValueModel valueModel, List<T> options, boolean initiallyVisible, boolean nullSelectionAllowed) {
        return createComboBox(valueModel, options, null, null, initiallyVisible, nullSelectionAllowed);
    }

    public static <T> ComboBox<T> createComboBox(ValueModel valueModel, List<T> options, @Nullable ValueModel triggerChannel, @Nullable Runnable triggerCommit, boolean initiallyVisible) {
        return createComboBox(valueModel, options, triggerChannel, triggerCommit, initiallyVisible, false);
    }

    /**
     * The options list is copied before null is put at index 0. The caller's list is left
     * unchanged, and immutable lists such as List.of work: [A, B] becomes [null, A, B].
     */
    public static <T> ComboBox<T> createComboBox(ValueModel valueModel, List<T> options, @Nullable ValueModel triggerChannel, @Nullable Runnable triggerCommit, boolean initiallyVisible, boolean nullSelectionAllowed) {
        if (nullSelectionAllowed) {
            options = new ArrayList<>(options);
            options.add(0, null);
        }

        FormComboBox<T> comboBox;
        // The buffered constructor is used only when both triggerChannel and triggerCommit are
        // given. If either one is null, the unbuffered form is used.
        if (triggerChannel == null || triggerCommit == null) {
            comboBox = new FormComboBox<T>(options, valueModel);
        } else {
            comboBox = new FormComboBox<T>(options, valueModel, triggerChannel, triggerCommit);
        }

        comboBox.setVisible(initiallyVisible);
        return comboBox;
    }

    public static JFormattedTextField createIntegerField(ValueModel valueModel) {
        return BasicComponentFactory.createIntegerField(valueModel);
    }

    public static JFormattedTextField createLongField(ValueModel valueModel) {
        return BasicComponentFactory.createLongField(valueModel);
    }
}

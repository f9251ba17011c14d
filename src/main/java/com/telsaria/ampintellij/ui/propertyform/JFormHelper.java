/*
 * Builds form components whose contents are bound to JGoodies ValueModels. Plain text fields and
 * areas go through a BufferedValueModel, so typed text is held in a buffer until the trigger
 * channel flushes it, and the caller's triggerCommit runnable is run on permanent focus loss or on
 * Enter. Editor-based fields (EditorComboBox, EditorTextField) skip the buffer and write every
 * document change straight into the model, but run triggerCommit on the same two events. Check
 * boxes, combo boxes and numeric fields are handed to BasicComponentFactory or FormComboBox.
 */
package com.telsaria.ampintellij.ui.propertyform;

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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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
     * Because JBTextArea is statically a JTextComponent, the more specific bind overload is chosen
     * and the JTextArea branch applies.
     */
    public static JBTextArea createTextArea(ValueModel valueModel, ValueModel triggerChannel, Runnable triggerCommit) {
        JBTextArea textArea = new JBTextArea();
        bind(textArea, valueModel, triggerChannel, triggerCommit);
        return textArea;
    }

    public static JBTextField createTextField(ValueModel valueModel, ValueModel triggerChannel, Runnable triggerCommit) {
        JBTextField textField = new JBTextField();
        bind(textField, valueModel, triggerChannel, triggerCommit);
        return textField;
    }


    /**
     * Seeds the editor from the model only when the model value is non-null, so a null model
     * leaves the editor text as it was. After that, every document change copies the whole text
     * into the model without buffering, and triggerCommit runs on permanent focus loss or Enter.
     */
    public static void bindAndInit(EditorComboBox editorComboBox, ValueModel valueModel, Runnable triggerCommit) {
        Object value = valueModel.getValue();
        if (value != null) {
            editorComboBox.setText(value.toString());
        }

        // Fires on each edit, so the model sees every intermediate text and not only the final
        // one.
        editorComboBox.addDocumentListener(new DocumentListener() {
            public void documentChanged(@NotNull DocumentEvent event) {
                valueModel.setValue(event.getDocument().getText());
            }
        });

        editorComboBox.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Temporary focus loss, such as switching windows or opening a popup, does not
                // commit.
                if (!e.isTemporary())
                    triggerCommit.run();
            }
        });

        setEnterKeyListener(editorComboBox, triggerCommit);
    }


    public static void bindAndInit(EditorTextField editorTextField, ValueModel valueModel, Runnable triggerCommit) {
        // The cast means the model must hold a String or null; any other type throws
        // ClassCastException here.
        editorTextField.setText((String) valueModel.getValue());

        editorTextField.addDocumentListener(new DocumentListener() {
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

        setEnterKeyListener(editorTextField, triggerCommit);
    }

    /**
     * The false argument to Bindings.bind turns off the binding's own commit on focus loss. Edits
     * reach only the buffered model, and the underlying valueModel changes only when
     * triggerChannel signals a commit, typically through triggerCommit.
     */
    public static void bind(JTextComponent textComponent, ValueModel valueModel, ValueModel triggerChannel,
                            Runnable triggerCommit) {
        // value model with triggering property
        BufferedValueModel bufferedValueModel = new BufferedValueModel(valueModel, triggerChannel);
        // bind to text field or text area

        if (textComponent instanceof JTextField) {
            // Components that are neither JTextField nor JTextArea get no value binding, yet still
            // receive the focus and Enter listeners below.
            Bindings.bind((JTextField) textComponent, bufferedValueModel, false);
        } else if (textComponent instanceof JTextArea) {
            Bindings.bind((JTextArea) textComponent, bufferedValueModel, false);
        }
        // commit on permanent focus loss

        textComponent.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                if (!evt.isTemporary())
                    triggerCommit.run();
            }
        });

        setEnterKeyListener(textComponent, triggerCommit);
    }

    /**
     * Used for components not statically typed as JTextComponent: it binds their "text" bean
     * property to the buffered model, so the component must expose that property.
     */
    public static void bind(JComponent textComponent, ValueModel valueModel, ValueModel triggerChannel,
                            Runnable triggerCommit) {
        // value model with triggering property
        BufferedValueModel bufferedValueModel = new BufferedValueModel(valueModel, triggerChannel);
        Bindings.bind(textComponent, "text", bufferedValueModel);
        // commit on permanent focus loss
        textComponent.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                if (!evt.isTemporary())
                    triggerCommit.run();
            }
        });

        setEnterKeyListener(textComponent, triggerCommit);
    }

    public static JCheckBox createCheckBox(ValueModel valueModel) {
        // The null argument creates the check box without a label.
        return BasicComponentFactory.createCheckBox(valueModel, null);
    }

    public static <T> ComboBox<T> createComboBox(ValueModel valueModel, List<T> options,
                                                                       boolean initiallyVisible, boolean nullSelectionAllowed) {
        // Passing null for both trigger arguments selects the unbuffered FormComboBox constructor.
        return createComboBox(valueModel, options, null, null, initiallyVisible, nullSelectionAllowed);
    }

    public static <T> ComboBox<T> createComboBox(ValueModel valueModel, List<T> options,
                                             @Nullable ValueModel triggerChannel,
                                             @Nullable Runnable triggerCommit, boolean initiallyVisible) {
        return createComboBox(valueModel, options, triggerChannel, triggerCommit, initiallyVisible, false);
    }

    public static <T> ComboBox<T> createComboBox(ValueModel valueModel, List<T> options,
                                             @Nullable ValueModel triggerChannel,
                                             @Nullable Runnable triggerCommit,
                                             boolean initiallyVisible, boolean nullSelectionAllowed) {
        if (nullSelectionAllowed) {
            // Copies the list before inserting, so the caller's list is left unchanged; for
            // example, [A, B] becomes [null, A, B], with the empty choice first.
            options = new ArrayList<>(options);
            options.add(0, null);
        }

        FormComboBox<T> comboBox;
        // Both trigger arguments are needed for the buffered variant; if either is null, the
        // two-argument constructor is used.
        if (triggerChannel == null || triggerCommit == null) {
            comboBox = new FormComboBox<>(options, valueModel);
        } else {
            comboBox = new FormComboBox<>(options, valueModel, triggerChannel, triggerCommit);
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

    /**
     * Runs on keyPressed for Enter. Since the focus listeners also commit, a single edit can
     * trigger the runnable twice: once on Enter and again on focus loss.
     */
    private static void setEnterKeyListener(@NotNull JComponent component, @NotNull Runnable runnable) {
        component.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    runnable.run();
                }
            }
        });
    }
}

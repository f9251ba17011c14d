/*
 * Supplies the base TextFieldEditor with a plain text field as its editing component.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor;
import com.intellij.ui.TextAccessor;
import com.intellij.ui.components.JBTextField;

/**
 * Editor of inspector properties that have no editor of their own: a plain text field.
 */
public class JpaDefaultEditor extends TextFieldEditor<JpaDefaultEditor.TextField> {

    public JpaDefaultEditor() {
        super();
    }

    @Override
    protected TextField createEditorComponent() {
        return new TextField();
    }

    /**
     * The getText and setText methods that JBTextField inherits from JTextComponent satisfy
     * TextAccessor, so the class needs no body.
     */
    public static class TextField extends JBTextField implements TextAccessor {
    }
}

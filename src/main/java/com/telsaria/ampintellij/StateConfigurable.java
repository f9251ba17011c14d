/*
 * Base class for settings pages that copy values between Swing controls and a state object.
 * Subclasses attach the three shared listeners to their controls, and any event from them sets the
 * isModified flag, which the settings dialog reads through isModified. apply runs validate and
 * then saveToState; reset runs loadFromState. Both take the target from getState and skip it when
 * that returns null. Both clear the flag once they finish.
 */
package com.telsaria.ampintellij;

import com.telsaria.ampintellij.ui.DocumentAdapter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.ui.ContextHelpLabel;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StateConfigurable<State> implements Configurable {

    /**
     * Meant for buttons, combo boxes and other action sources; it only sets the flag and never
     * clears it.
     */
    protected final ActionListener modifyListener = event -> isModified = true;
    /**
     * Covers inserts, removals and attribute changes of text documents, because DocumentAdapter
     * sends all three to one method.
     */
    protected final DocumentListener documentListener = (DocumentAdapter) e -> isModified = true;
    protected final ChangeListener changeListener = event -> isModified = true;

    /**
     * Cleared only by apply and reset, so it stays true until the user applies or discards the
     * edits.
     */
    protected boolean isModified = false;

    protected StateConfigurable() {
    }

    /**
     * For pages of a project's settings; the state itself comes from getState.
     */
    protected StateConfigurable(@Nullable Project project) {
    }

    /**
     * Null means there is no state to read or write, and apply and reset then only clear the flag.
     */
    @Nullable
    protected abstract State getState();

    /**
     * Does nothing by default; a subclass throws here to reject the input before anything is
     * saved.
     */
    protected void validate() throws ConfigurationException {
    }

    protected abstract void saveToState(@NotNull State state);

    protected abstract void loadFromState(@NotNull State state);


    @Override
    public boolean isModified() {
        return isModified;
    }

    @Override
    public void apply() throws ConfigurationException {
        // Validation runs first, so a thrown exception leaves the state unchanged and the flag
        // still set.
        validate();
        State state = getState();
        if (state != null) {
            saveToState(state);
        }
        isModified = false;
    }

    @Override
    public void reset() {
        State state = getState();
        if (state != null) {
            loadFromState(state);
        }
        isModified = false;
    }

    /**
     * Create component for pass to panel as {@link BorderLayoutPanel#addToCenter}
     */
    protected JComponent wrapToTemplateHelpPanel(JComponent field, String... propertyNames) {
        // The two numbers are the horizontal and vertical gaps between the field and the help
        // label.
        BorderLayoutPanel panel = new BorderLayoutPanel(10, 4);
        panel.addToCenter(field);
        // With no property names the field is wrapped without a help label.
        if (propertyNames.length > 0) {
            String names = StreamEx.of(propertyNames).joining(", ");
            // The example in the tooltip uses only the first name, e.g. "name" gives
            // ${name.underscore().toLowerCase()}.
            panel.addToRight(ContextHelpLabel.create(
                    "Velocity template. Pass <code>" + names + "</code> "
                            + (propertyNames.length == 1 ? "property" : "properties")
                            + ".<br>The property contains the following methods:<ul>"
                            + "<li>toUpperCase</li>"
                            + "<li>toLowerCase</li>"
                            + "<li>capitalize</li>"
                            + "<li>decapitalize</li>"
                            + "<li>underscore</li>"
                            + "</ul>Example: <code>${" + propertyNames[0] + ".underscore().toLowerCase()}</code>")
            );
        }
        // Caps the wrapper at 200 by 100 pixels and asks for 200 by 30.
        panel.setMaximumSize(new Dimension(200, 100));
        panel.setPreferredSize(new Dimension(200, 30));
        return panel;
    }
}

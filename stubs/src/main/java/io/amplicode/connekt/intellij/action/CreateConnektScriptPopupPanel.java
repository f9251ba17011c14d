// Stand-in for the Connekt HTTP client plug-in's CreateConnektScriptPopupPanel: name and place of a new script, with an error line.
package io.amplicode.connekt.intellij.action;

import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import java.awt.Color;
import java.awt.event.InputEvent;
import java.util.function.Consumer;

public class CreateConnektScriptPopupPanel extends JPanel {
    private final JTextField myTextField = new JTextField(24);
    private final JRadioButton myScratches = new JRadioButton("Scratches", true);
    private final JRadioButton myProject = new JRadioButton("Project");
    private final JLabel myError = new JLabel();
    private Consumer<InputEvent> myApplyAction = e -> {};

    public CreateConnektScriptPopupPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        ButtonGroup group = new ButtonGroup();
        group.add(myScratches);
        group.add(myProject);
        JPanel location = new JPanel();
        location.add(myScratches);
        location.add(myProject);
        myError.setForeground(Color.RED);
        add(myTextField);
        add(location);
        add(myError);
        myTextField.addActionListener(e -> {
            myError.setText("");
            myApplyAction.accept(null);
        });
    }

    public @NotNull JTextField getTextField() { return myTextField; }

    public @NotNull String getScriptName() { return myTextField.getText().trim(); }

    public @NotNull ScriptLocation getScriptLocation() { return myProject.isSelected() ? ScriptLocation.PROJECT : ScriptLocation.SCRATCHES; }

    /** What Enter in the name field does. */
    public void setApplyAction(@NotNull Consumer<InputEvent> action) { myApplyAction = action; }

    public void setError(@NotNull String error) { myError.setText(error); }
}

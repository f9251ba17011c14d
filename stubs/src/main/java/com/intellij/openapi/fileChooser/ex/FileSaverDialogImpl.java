// Stand-in for the IntelliJ Platform's FileSaverDialogImpl: a dialog that asks for a folder and a file name to save to.
package com.intellij.openapi.fileChooser.ex;

import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

/**
 * This stub asks for a folder text field with a browse button and a separate name field, whereas
 * the platform's save dialog shows a file tree above the name field.
 */
public class FileSaverDialogImpl extends DialogWrapper {
    protected final FileSaverDescriptor myDescriptor;
    private final JTextField myFolderField = new JTextField(30);
    private final JTextField myNameField = new JTextField(30);

    public FileSaverDialogImpl(@NotNull FileSaverDescriptor descriptor, @Nullable Project project) {
        super(project, true);
        myDescriptor = descriptor;
        String folder = null;
        if (!descriptor.getRoots().isEmpty()) folder = descriptor.getRoots().get(0).getPath();
        else if (project != null && project.getBasePath() != null) folder = project.getBasePath();
        myFolderField.setText(folder != null ? folder : System.getProperty("user.home"));
        setTitle(descriptor.getTitle() != null ? descriptor.getTitle() : "Save As");
        init();
    }

    /** Shows the dialog with the given file name; the chosen file, or null when cancelled. */
    public @Nullable VirtualFileWrapper save(@Nullable String filename) {
        if (filename != null) myNameField.setText(filename);
        show();
        if (!isOK()) return null;
        File file = getFile();
        return file == null ? null : new VirtualFileWrapper(file);
    }

    public @Nullable VirtualFileWrapper save(@Nullable VirtualFile baseDir, @Nullable String filename) {
        if (baseDir != null) myFolderField.setText(baseDir.getPath());
        return save(filename);
    }

    /** The file the folder and name fields point at, with the descriptor's extension added when it has none. */
    protected @Nullable File getFile() {
        String name = myNameField.getText().trim();
        String folder = myFolderField.getText().trim();
        if (name.isEmpty() || folder.isEmpty()) return null;
        String[] extensions = myDescriptor.getFileExtensions();
        boolean hasExtension = extensions.length == 0;
        for (String ext : extensions) {
            if (name.endsWith("." + ext)) hasExtension = true;
        }
        if (!hasExtension) name = name + "." + extensions[0];
        return new File(folder, name);
    }

    @Override
    protected @Nullable ValidationInfo doValidate() {
        if (myNameField.getText().trim().isEmpty()) return new ValidationInfo("Enter a file name", myNameField);
        if (myFolderField.getText().trim().isEmpty()) return new ValidationInfo("Choose a folder", myFolderField);
        return null;
    }

    @Override
    protected void doOKAction() {
        File file = getFile();
        if (file != null && file.exists()) {
            int answer = Messages.showYesNoDialog(getContentPanel(), file.getName() + " already exists. Do you want to replace it?",
                    getTitle(), Messages.getQuestionIcon());
            if (answer != Messages.YES) return;
        }
        super.doOKAction();
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 0, 2, 6);
        c.anchor = GridBagConstraints.WEST;
        if (myDescriptor.getDescription() != null) {
            c.gridx = 0; c.gridy = 0; c.gridwidth = 2;
            panel.add(new JLabel(myDescriptor.getDescription()), c);
            c.gridwidth = 1;
        }
        JButton browse = new JButton("...");
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(myFolderField.getText());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
                myFolderField.setText(chooser.getSelectedFile().getPath());
            }
        });
        JPanel folder = new JPanel(new BorderLayout(4, 0));
        folder.add(myFolderField, BorderLayout.CENTER);
        folder.add(browse, BorderLayout.EAST);
        c.gridx = 0; c.gridy = 1; c.weightx = 0;
        panel.add(new JLabel("Folder:"), c);
        c.gridx = 1; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(folder, c);
        c.gridx = 0; c.gridy = 2; c.weightx = 0; c.fill = GridBagConstraints.NONE;
        panel.add(new JLabel("File name:"), c);
        c.gridx = 1; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(myNameField, c);
        return panel;
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() { return myNameField; }
}

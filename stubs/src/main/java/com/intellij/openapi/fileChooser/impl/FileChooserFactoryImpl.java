// Stand-in for the IntelliJ Platform's FileChooserFactoryImpl: path text fields over the local disk.
package com.intellij.openapi.fileChooser.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileTextField;
import com.intellij.openapi.fileChooser.ex.FileTextFieldImpl;
import com.intellij.openapi.fileChooser.ex.LocalFsFinder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;
import java.util.HashMap;
import java.util.Map;

public class FileChooserFactoryImpl extends FileChooserFactory {
    /** Path macros a typed path may use ($USER_HOME$). */
    public static @NotNull Map<String, String> getMacroMap() {
        Map<String, String> macros = new HashMap<>();
        macros.put("$USER_HOME$", System.getProperty("user.home"));
        return macros;
    }

    @Override
    public @NotNull FileTextField createFileTextField(@NotNull FileChooserDescriptor descriptor, @Nullable Disposable parent) {
        return new FileTextFieldImpl(new JTextField(), new LocalFsFinder(), new LocalFsFinder.FileChooserFilter(descriptor, true), getMacroMap(), parent);
    }
}

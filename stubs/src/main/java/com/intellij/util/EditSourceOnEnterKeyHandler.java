// Stand-in for the IntelliJ Platform's EditSourceOnEnterKeyHandler: Enter on a tree opens the selected node's source.
package com.intellij.util;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTree;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public final class EditSourceOnEnterKeyHandler {
    private EditSourceOnEnterKeyHandler() {
    }

    public static void install(@NotNull JTree tree) {
        install(tree, null);
    }

    public static void install(@NotNull JTree tree, @Nullable Runnable whenPerformed) {
        tree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() != KeyEvent.VK_ENTER || e.getModifiersEx() != 0) return;
                OpenSourceUtil.navigate(true, CommonDataKeys.NAVIGATABLE_ARRAY.getData(DataManager.getInstance().getDataContext(tree)));
                if (whenPerformed != null) whenPerformed.run();
            }
        });
    }
}

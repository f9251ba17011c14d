// Stand-in for the IntelliJ Platform's JdbcConsole: runs statements on a session and shows what they return.
package com.intellij.database.console;

import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.util.AsyncUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import java.awt.GraphicsEnvironment;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;

public final class JdbcConsole {
    private static final int MAX_ROWS = 500;
    private final @NotNull DatabaseSession session;
    private final @Nullable VirtualFile file;
    private volatile @Nullable DefaultTableModel lastResult;

    public JdbcConsole(@NotNull DatabaseSession session, @Nullable VirtualFile file) {
        this.session = session;
        this.file = file;
    }

    public @NotNull DatabaseSession getSession() {
        return session;
    }

    public @Nullable VirtualFile getFile() {
        return file;
    }

    /** Rows (at most 500), update count or error of the last statement run. */
    public @Nullable DefaultTableModel getLastResult() {
        return lastResult;
    }

    /** Runs the statement on a pool thread and shows its result in a window. */
    public @NotNull CompletableFuture<Void> execute(@NotNull String sql) {
        return CompletableFuture.runAsync(() -> {
            DefaultTableModel model = new DefaultTableModel();
            try (Statement statement = session.getConnection().createStatement()) {
                statement.setMaxRows(MAX_ROWS);
                if (statement.execute(sql)) {
                    try (ResultSet rs = statement.getResultSet()) {
                        int count = rs.getMetaData().getColumnCount();
                        for (int i = 1; i <= count; i++) model.addColumn(rs.getMetaData().getColumnLabel(i));
                        while (rs.next()) {
                            Object[] row = new Object[count];
                            for (int i = 1; i <= count; i++) row[i - 1] = rs.getObject(i);
                            model.addRow(row);
                        }
                    }
                }
                else {
                    model.addColumn("Updated rows");
                    model.addRow(new Object[]{statement.getUpdateCount()});
                }
            }
            catch (SQLException e) {
                model.addColumn("Error");
                model.addRow(new Object[]{e.getMessage()});
            }
            lastResult = model;
            show(model);
        }, AsyncUtil.getPoolExecutor());
    }

    private void show(DefaultTableModel model) {
        if (GraphicsEnvironment.isHeadless()) return;
        // Each result opens in a separate Swing window, and nothing is shown when headless,
        // whereas the IntelliJ Platform shows results in a grid inside the IDE.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame(session.getTitle());
            frame.add(new JScrollPane(new JTable(model)));
            frame.pack();
            frame.setVisible(true);
        });
    }
}

// Stand-in for the IntelliJ Platform's ScratchFileService: scratch files in a folder per root type under the
// configuration folder.
package com.intellij.ide.scratch;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

@Service(Service.Level.APP)
public final class ScratchFileService {
    public enum Option {existing_only, create_if_missing, create_new_always}

    public static @NotNull ScratchFileService getInstance() {
        return ApplicationManager.getApplication().getService(ScratchFileService.class);
    }

    public @NotNull String getRootPath(@NotNull RootType rootType) {
        String config = PathManager.getConfigPath().replace('\\', '/');
        return rootType instanceof ScratchRootType ? config + "/scratches" : config + "/consoles/" + rootType.getId();
    }

    public @Nullable RootType getRootType(@Nullable VirtualFile file) {
        if (file == null) return null;
        for (RootType type : RootType.getAllRootTypes()) {
            if (file.getPath().startsWith(getRootPath(type) + "/")) return type;
        }
        return null;
    }

    public VirtualFile findFile(@NotNull RootType rootType, @NotNull String pathName, @NotNull Option option) throws IOException {
        Path root = Path.of(getRootPath(rootType));
        Path path = root.resolve(pathName);
        if (option == Option.create_new_always) {
            String name = path.getFileName().toString();
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String extension = dot > 0 ? name.substring(dot) : "";
            for (int i = 1; Files.exists(path); i++) path = path.resolveSibling(base + "_" + i + extension);
        }
        if (!Files.exists(path)) {
            if (option == Option.existing_only) return null;
            Files.createDirectories(path.getParent());
            Files.createFile(path);
        }
        return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path);
    }
}

// Stand-in for the IntelliJ Platform's VfsUtilCore: path and tree helpers over virtual files.
package com.intellij.openapi.vfs;

import com.intellij.openapi.roots.ContentIterator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class VfsUtilCore {
    public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
        VirtualFile current = strict ? file.getParent() : file;
        while (current != null) {
            if (current.equals(ancestor)) return true;
            current = current.getParent();
        }
        return false;
    }

    public static boolean isEqualOrAncestor(@NotNull String ancestorUrl, @NotNull String fileUrl) {
        String a = ancestorUrl.endsWith("/") ? ancestorUrl.substring(0, ancestorUrl.length() - 1) : ancestorUrl;
        return fileUrl.equals(a) || fileUrl.startsWith(a + "/");
    }

    public static @Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor) {
        return getRelativePath(file, ancestor, '/');
    }

    public static @Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor, char separator) {
        if (!isAncestor(ancestor, file, false)) return null;
        StringBuilder result = new StringBuilder();
        for (VirtualFile current = file; !current.equals(ancestor); current = current.getParent()) {
            if (result.length() > 0) result.insert(0, separator);
            result.insert(0, current.getName());
        }
        return result.toString();
    }

    public static @Nullable String findRelativePath(@NotNull VirtualFile src, @NotNull VirtualFile dst, char separatorChar) {
        VirtualFile srcDir = src.isDirectory() ? src : src.getParent();
        if (srcDir == null) return null;
        VirtualFile common = srcDir;
        StringBuilder up = new StringBuilder();
        while (common != null && !isAncestor(common, dst, false)) {
            up.append("..").append(separatorChar);
            common = common.getParent();
        }
        if (common == null) return null;
        String down = getRelativePath(dst, common, separatorChar);
        return up + (down == null ? "" : down);
    }

    public static @Nullable VirtualFile findRelativeFile(@NotNull String uri, @Nullable VirtualFile base) {
        if (base == null) return LocalFileSystem.getInstance().findFileByPath(uri);
        return base.findFileByRelativePath(uri);
    }

    public static @NotNull File virtualToIoFile(@NotNull VirtualFile file) {
        return new File(file.getPath());
    }

    public static @NotNull String pathToUrl(@NotNull String path) {
        return LocalFileSystem.PROTOCOL_PREFIX + path.replace('\\', '/');
    }

    public static @NotNull String urlToPath(@Nullable String url) {
        if (url == null) return "";
        int separator = url.indexOf("://");
        return separator < 0 ? url : url.substring(separator + 3);
    }

    public static @Nullable URL convertToURL(@NotNull String vfsUrl) {
        try {
            return new URL(vfsUrl.startsWith(LocalFileSystem.PROTOCOL_PREFIX) ? "file:" + urlToPath(vfsUrl) : vfsUrl);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static @Nullable VirtualFile findContainingDirectory(@NotNull VirtualFile file, @NotNull CharSequence name) {
        for (VirtualFile current = file; current != null; current = current.getParent()) {
            if (current.isDirectory() && current.getName().contentEquals(name)) return current;
        }
        return null;
    }

    public static boolean iterateChildrenRecursively(@NotNull VirtualFile root, @Nullable VirtualFileFilter filter,
                                                     @NotNull ContentIterator iterator) {
        if (filter != null && !filter.accept(root)) return true;
        if (!iterator.processFile(root)) return false;
        if (root.isDirectory()) {
            for (VirtualFile child : root.getChildren()) {
                if (!iterateChildrenRecursively(child, filter, iterator)) return false;
            }
        }
        return true;
    }

    public static void visitChildrenRecursively(@NotNull VirtualFile file, @NotNull VirtualFileVisitor<?> visitor) {
        visit(file, visitor, visitor.skipRoot, true);
    }

    private static void visit(VirtualFile file, VirtualFileVisitor<?> visitor, boolean skip, boolean root) {
        if (!skip && visitor.visitFileEx(file).skipChildren) return;
        if (file.isDirectory() && (root || visitor.isRecursive())) {
            for (VirtualFile child : file.getChildren()) visit(child, visitor, false, false);
        }
        if (!skip) visitor.afterChildrenVisited(file);
    }

    public static @NotNull String loadText(@NotNull VirtualFile file) throws IOException {
        return new String(file.contentsToByteArray(), file.getCharset());
    }

    public static @NotNull InputStream byteStreamSkippingBOM(byte @NotNull [] buf, @NotNull VirtualFile file) {
        int skip = buf.length >= 3 && (buf[0] & 0xFF) == 0xEF && (buf[1] & 0xFF) == 0xBB && (buf[2] & 0xFF) == 0xBF ? 3 : 0;
        return new ByteArrayInputStream(buf, skip, buf.length - skip);
    }

    static @NotNull String text(byte @NotNull [] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

// Stand-in for the IntelliJ Platform's FileUtil: reading, writing and path helpers over java.io and java.nio.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public class FileUtil extends FileUtilRt {
    public static @NotNull String loadFile(@NotNull File file) throws IOException {
        return loadFile(file, StandardCharsets.UTF_8);
    }

    public static @NotNull String loadFile(@NotNull File file, @Nullable Charset encoding) throws IOException {
        return Files.readString(file.toPath(), encoding == null ? StandardCharsets.UTF_8 : encoding);
    }

    public static byte @NotNull [] loadBytes(@NotNull InputStream stream) throws IOException {
        return stream.readAllBytes();
    }

    public static @NotNull String loadTextAndClose(@NotNull Reader reader) throws IOException {
        try (reader) {
            StringBuilder result = new StringBuilder();
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) >= 0) result.append(buffer, 0, read);
            return result.toString();
        }
    }

    public static void writeToFile(@NotNull File file, @NotNull String text) throws IOException {
        createParentDirs(file);
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }

    public static void writeToFile(@NotNull File file, @NotNull String text, @NotNull java.nio.charset.Charset charset) throws IOException {
        createParentDirs(file);
        Files.writeString(file.toPath(), text, charset);
    }

    public static void writeToFile(@NotNull File file, byte @NotNull [] content) throws IOException {
        createParentDirs(file);
        Files.write(file.toPath(), content);
    }

    public static boolean createParentDirs(@NotNull File file) {
        File parent = file.getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    public static boolean delete(@NotNull File file) {
        if (!file.exists()) return true;
        try (Stream<Path> walk = Files.walk(file.toPath())) {
            for (Path path : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean delete(@NotNull Path path) {
        return delete(path.toFile());
    }

    public static void copy(@NotNull InputStream in, @NotNull OutputStream out) throws IOException {
        in.transferTo(out);
    }

    public static @NotNull File createTempFile(@NotNull String prefix, @Nullable String suffix) throws IOException {
        return createTempFile(prefix, suffix, false);
    }

    public static @NotNull File createTempFile(@NotNull String prefix, @Nullable String suffix, boolean deleteOnExit) throws IOException {
        File file = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, suffix);
        if (deleteOnExit) file.deleteOnExit();
        return file;
    }

    /** A new directory under the temp directory; with deleteOnExit it is removed when the JVM ends. */
    public static @NotNull File createTempDirectory(@NotNull String prefix, @Nullable String suffix, boolean deleteOnExit)
            throws IOException {
        File dir = Files.createTempDirectory(prefix + (suffix == null ? "" : suffix)).toFile();
        if (deleteOnExit) dir.deleteOnExit();
        return dir;
    }

    public static @NotNull String getTempDirectory() {
        return System.getProperty("java.io.tmpdir");
    }

    public static @NotNull String join(String @NotNull ... parts) {
        return String.join(File.separator, parts);
    }

    public static @NotNull String expandUserHome(@NotNull String path) {
        return path.equals("~") || path.startsWith("~/") || path.startsWith("~\\")
                ? System.getProperty("user.home") + path.substring(1) : path;
    }

    public static boolean pathsEqual(@Nullable String path1, @Nullable String path2) {
        if (path1 == null || path2 == null) return path1 == path2;
        return toCanonicalPath(path1, '/').equals(toCanonicalPath(path2, '/'));
    }

    public static boolean isAncestor(@NotNull String ancestor, @NotNull String file, boolean strict) {
        String a = toCanonicalPath(ancestor, '/'), f = toCanonicalPath(file, '/');
        if (a.equals(f)) return !strict;
        return f.startsWith(a.endsWith("/") ? a : a + "/");
    }

    public static boolean isAncestor(@NotNull File ancestor, @NotNull File file, boolean strict) {
        return isAncestor(ancestor.getPath(), file.getPath(), strict);
    }

    public static @Nullable String getRelativePath(@NotNull File base, @NotNull File file) {
        return getRelativePath(base.getPath(), file.getPath(), File.separatorChar);
    }

    public static @Nullable String getRelativePath(@NotNull String basePath, @NotNull String filePath, char separator) {
        Path base = Path.of(toSystemDependentName(basePath)).normalize();
        Path target = Path.of(toSystemDependentName(filePath)).normalize();
        try {
            String relative = base.relativize(target).toString();
            return separator == File.separatorChar ? relative : relative.replace(File.separatorChar, separator);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Folds "." and ".." out of a path and makes its separators the given one. */
    public static @NotNull String toCanonicalPath(@NotNull String path, char separatorChar) {
        String normalized = path.replace('\\', '/');
        boolean absolute = normalized.startsWith("/");
        java.util.ArrayDeque<String> parts = new java.util.ArrayDeque<>();
        for (String part : normalized.split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..") && !parts.isEmpty() && !parts.peekLast().equals("..")) parts.removeLast();
            else if (!(part.equals("..") && absolute)) parts.addLast(part);
        }
        String result = (absolute ? "/" : "") + String.join("/", parts);
        return separatorChar == '/' ? result : result.replace('/', separatorChar);
    }
}

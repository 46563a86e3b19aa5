/*
 * Walks a source tree with walkFileTree and mirrors it under a target, copying or moving each
 * file. Directories are created on the way down. After their contents are done, each directory
 * either gets the source's modification time (copy) or is deleted (move). Subclasses can hook in
 * before and after each directory and file. The static delete removes a whole tree by deleting
 * paths in reverse order.
 */
package io.ichor.commons.io;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Directories implements FileVisitor<Path> {

    private static final Logger log = LoggerFactory.getLogger(Directories.class);

    public final Path source;
    public final Path target;
    /**
     * When true, files are copied and the source is kept; when false, files are moved and source
     * directories are deleted afterwards.
     */
    public final boolean copy;

    /**
     * These options are passed unchanged to Files.copy or Files.move for every entry, directories
     * included.
     */
    private final CopyOption[] options;

    public Directories(final Path source, final Path target,
            final boolean copy, final CopyOption... options) {
        this.source = source;
        this.target = target;
        this.copy = copy;
        this.options = options;
    }

    @Override
    public FileVisitResult preVisitDirectory(final Path dir,
            final BasicFileAttributes attrs) throws IOException {
        // A source path maps to the same relative location under target; with source /a, the
        // directory /a/b/c maps to target/b/c.
        final Path newDirectory = target.resolve(source.relativize(dir));
        // This hook runs before the target directory exists.
        onDirectoryPre(dir, newDirectory);
        try {
            // Copying a directory creates it empty, and its entries arrive in later visits. An
            // existing target is kept: without REPLACE_EXISTING that raises
            // FileAlreadyExistsException, and with it a non-empty target raises
            // DirectoryNotEmptyException.
            Files.copy(dir, newDirectory, options);
        } catch (final FileAlreadyExistsException | DirectoryNotEmptyException e) {
            // if directory already exists, do nothing.
        }
        return FileVisitResult.CONTINUE;
    }

    protected void onDirectoryPre(Path oldDirectory, Path newDirectory) {
        // Default is no-op
    }

    protected void onDirectoryPost(Path oldDirectory, Path newDirectory) {
        // Default is no-op
    }

    @Override
    public FileVisitResult visitFile(final Path file,
            final BasicFileAttributes attrs) throws IOException {
        final Path newFile = target.resolve(source.relativize(file));
        onFilePre(file, newFile);

        // Without REPLACE_EXISTING, an existing target file raises FileAlreadyExistsException,
        // which ends the walk and is rethrown from walk.
        if (copy) {
            Files.copy(file, newFile, options);
        }
        else {
            Files.move(file, newFile, options);
        }

        onFilePost(file, newFile);
        return FileVisitResult.CONTINUE;
    }

    protected void onFilePre(Path oldFile, Path newFile) {
        // Default is no-op
    }

    protected void onFilePost(Path oldFile, Path newFile) {
        // Default is no-op
    }

    @Override
    public FileVisitResult postVisitDirectory(final Path dir,
            final IOException exc) throws IOException {
        // If listing a directory failed, it is left alone: no timestamp, no delete and no post
        // hook.
        if (exc != null)
            return FileVisitResult.CONTINUE;

        final Path newDirectory = target.resolve(source.relativize(dir));
        if (copy) {
            // The timestamp is set after the contents are written, because writing entries into
            // the directory changes it.
            final FileTime time = Files.getLastModifiedTime(dir);
            Files.setLastModifiedTime(newDirectory, time);
        }
        else {
            // By now every file has been moved out; if anything is left, such as a file whose
            // visit failed, this throws and stops the walk.
            Files.delete(dir);
        }

        onDirectoryPost(dir, newDirectory);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(final Path file, final IOException exc) {
        // Failures are logged and the walk goes on, so one unreadable entry does not stop the
        // others.
        if (exc instanceof FileSystemLoopException) {
            log.error("cycle detected: " + file, exc);
        }
        else {
            log.error("Unable to copy: " + file, exc);
        }
        return FileVisitResult.CONTINUE;
    }

    /**
     * A depth of Integer.MAX_VALUE means there is no depth limit, and this instance is the
     * visitor, so its mode and options apply to every entry.
     */
    public void walk() throws IOException {
        // Following links lets a copy leave the source tree; loops are reported to
        // visitFileFailed as FileSystemLoopException. A move takes a link as it is, so it empties
        // no directory outside the tree.
        Files.walkFileTree(source, copy ? EnumSet.of(FileVisitOption.FOLLOW_LINKS)
                : EnumSet.noneOf(FileVisitOption.class), Integer.MAX_VALUE, this);
    }

    public static void copy(final Path source, final Path target)
            throws IOException {
        // By default, attributes are kept and existing target files are overwritten.
        copy(source, target, StandardCopyOption.COPY_ATTRIBUTES,
                StandardCopyOption.REPLACE_EXISTING);
    }

    public static void copy(final Path source, final Path target,
            final CopyOption... options) throws IOException {
        new Directories(source, target, true, options).walk();
    }

    public static void move(final Path source, final Path target)
            throws IOException {
        // By default, an existing target file is overwritten.
        move(source, target, StandardCopyOption.REPLACE_EXISTING);
    }

    public static void move(final Path source, final Path target,
            final CopyOption... options) throws IOException {
        new Directories(source, target, false, options).walk();
    }

    public static void delete(final Path target) throws IOException {
        // Links are deleted, not followed, so nothing outside the tree is touched.
        try (Stream<Path> paths = Files.walk(target)) {
            // Reverse order puts each child before its parent, for example /t/a/b before /t/a
            // before /t, so every directory is already empty when it is deleted; the first failure
            // stops the rest.
            paths.sorted(Comparator.reverseOrder())
                    .forEach(liftException(Files::delete));
        }
    }

    @FunctionalInterface
    interface CheckedConsumer<T, EX extends Exception> {
        void accept(T element) throws EX;
    }

    /**
     * Declaring EX makes a call with Files::delete count as throwing IOException, even though the
     * consumer itself throws it unchecked.
     */
    static <T, EX extends Exception> Consumer<T> liftException(
            CheckedConsumer<T, EX> consumer) throws EX {
        return hideException(consumer);
    }

    static <T> Consumer<T> hideException(
            CheckedConsumer<T, ? extends Exception> function) {
        return (element) -> {
            try {
                function.accept(element);
            } catch (final Exception ex) {
                // With E bound to RuntimeException, the compiler demands no handling, yet the
                // original checked exception escapes unwrapped.
                Directories.<RuntimeException, Void> sneakyThrow(ex);
            }
        };
    }

    /**
     * The cast to E is erased at run time, so t is thrown as it is, and the return type T lets a
     * call stand where a value is expected.
     */
    @SuppressWarnings("unchecked")
    static <E extends Throwable, T> T sneakyThrow(final Throwable t) throws E {
        throw (E) t;
    }

}

/*
 * Tests for copying, moving, deleting and walking a directory tree, and for a print stream that
 * sends printed text through an intercept hook. tree builds the same small source under each
 * test's fresh temporary directory: g.txt at the top and f.txt under d/e.
 */
package io.ichor.commons.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IoTest {

    @TempDir
    Path tmp;

    private Path tree() throws IOException {
        final Path source = tmp.resolve("src");
        Files.createDirectories(source.resolve("d/e"));
        Files.writeString(source.resolve("g.txt"), "g");
        Files.writeString(source.resolve("d/e/f.txt"), "f");
        return source;
    }

    @Test
    void copyMoveAndDeleteATree() throws IOException {
        final Path source = tree();
        // Setting d's modified time before copying lets the test check that copy carries directory
        // times over, not only file content.
        final FileTime then = FileTime.fromMillis(1_000_000_000_000L);
        Files.setLastModifiedTime(source.resolve("d"), then);

        final Path copy = tmp.resolve("copy");
        // The target already holds d/old.txt; copy merges into it and leaves that file in place.
        Files.createDirectories(copy.resolve("d"));
        Files.writeString(copy.resolve("d/old.txt"), "old");
        Directories.copy(source, copy);
        assertEquals("old", Files.readString(copy.resolve("d/old.txt")));
        assertEquals("g", Files.readString(copy.resolve("g.txt")));
        assertEquals("f", Files.readString(copy.resolve("d/e/f.txt")));
        assertEquals(then, Files.getLastModifiedTime(copy.resolve("d")));

        final Path moved = tmp.resolve("moved");
        Directories.move(source, moved);
        assertFalse(Files.exists(source));
        assertEquals("g", Files.readString(moved.resolve("g.txt")));
        assertEquals("f", Files.readString(moved.resolve("d/e/f.txt")));

        Directories.delete(moved);
        assertFalse(Files.exists(moved));
    }

    @Test
    void moveAndDeleteLeaveALinkedDirectoryAlone() throws IOException {
        final Path outside = Files.createDirectories(tmp.resolve("outside"));
        Files.writeString(outside.resolve("keep.txt"), "k");
        final Path source = tree();
        // The link inside the tree points at a directory outside it; move must keep it a link and
        // delete must remove it without following it, so keep.txt survives.
        Files.createSymbolicLink(source.resolve("link"), outside);

        final Path moved = tmp.resolve("moved");
        Directories.move(source, moved);
        assertTrue(Files.isSymbolicLink(moved.resolve("link")));
        Directories.delete(moved);
        assertFalse(Files.exists(moved));
        assertEquals("k", Files.readString(outside.resolve("keep.txt")));
    }

    @Test
    void walkCallsTheHooks() throws IOException {
        final Path source = tree();
        final Set<String> seen = new TreeSet<>();
        // The hooks record into a sorted set, so the test checks which calls happened and what
        // existed at that moment, not their order.
        new Directories(source, tmp.resolve("target"), true) {
            @Override
            protected void onDirectoryPre(final Path oldDirectory, final Path newDirectory) {
                seen.add("dir pre " + source.relativize(oldDirectory));
            }

            @Override
            protected void onDirectoryPost(final Path oldDirectory, final Path newDirectory) {
                seen.add("dir post " + source.relativize(oldDirectory) + " " + Files.isDirectory(newDirectory));
            }

            @Override
            protected void onFilePre(final Path oldFile, final Path newFile) {
                seen.add("file pre " + source.relativize(oldFile) + " " + Files.exists(newFile));
            }

            @Override
            protected void onFilePost(final Path oldFile, final Path newFile) {
                seen.add("file post " + source.relativize(oldFile) + " " + Files.exists(newFile));
            }
        }.walk();
        // The root relativized against itself is an empty string, hence "dir pre " and the double
        // space; file hooks see the target missing before and present after.
        assertEquals(Set.of("dir pre ", "dir pre d", "dir pre d/e",
                "dir post  true", "dir post d true", "dir post d/e true",
                "file pre g.txt false", "file pre d/e/f.txt false",
                "file post g.txt true", "file post d/e/f.txt true"), seen);
    }

    @Test
    void everyPrintGoesThroughIntercept() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // intercept wraps each piece in angle brackets, so the output shows one intercept call per
        // print, with println's newline outside the brackets.
        final PrintStream out = new InterceptingPrintStream(new PrintStream(bytes)) {
            @Override
            protected String intercept(final String data) {
                return "<" + data + ">";
            }
        };
        out.print(true);
        out.print('c');
        out.print(new char[] { 'x', 'y' });
        out.print(1.5d);
        out.print(2.5f);
        out.print(3);
        out.print(4L);
        out.print((Object) "o");
        out.print("s");
        out.println(false);
        out.println('d');
        out.println(new char[] { 'z' });
        out.println(5.5d);
        out.println(6.5f);
        out.println(7);
        out.println(8L);
        // A null object and a null string both reach intercept as the text null.
        out.println((Object) null);
        out.println((String) null);
        assertEquals("<true><c><xy><1.5><2.5><3><4><o><s><false>\n<d>\n<z>\n<5.5>\n<6.5>\n<7>\n<8>\n<null>\n<null>\n",
                bytes.toString());
    }

}

/*
 * Copies a jar entry by entry, renaming type references in each class file through a prefix table
 * and passing every other entry's bytes through unchanged. A Remapper picks the first table row
 * whose old prefix starts the internal name. ASM's ClassReader and ClassRemapper then apply that
 * Remapper to every type reference in the class. Entries are written to the output under their own
 * names and in input order. args[0] is read as the input jar and args[1] is the output jar.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step (tools/android.sh): copies a jar built on the old support library (material-dialogs
 * 0.9.6.0 and its progress bar) with the support classes it names renamed to their androidx
 * equivalents, which the app has. usage: java -cp asm.jar:asm-commons.jar Jetify.java IN.jar OUT.jar
 */
public class Jetify {
    /**
     * Order matters because the first matching prefix wins, so the three RecyclerView-family names
     * must come before the broader android/support/v7/widget/ row. Because matching is by prefix,
     * android/support/v7/widget/RecyclerView$Adapter also hits the first row and becomes
     * androidx/recyclerview/widget/RecyclerView$Adapter, not an appcompat name.
     */
    private static final String[][] NAMES = {
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
        {"android/support/v4/view/animation/", "androidx/core/view/animation/"},
        {"android/support/v4/util/", "androidx/collection/"},
        {"android/support/v4/graphics/", "androidx/core/graphics/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws Exception {
        Remapper names = new Remapper(Opcodes.ASM9) {
            @Override
            public String map(String name) {
                // For example, android/support/v4/util/ArrayMap keeps its suffix after the matched
                // prefix and becomes androidx/collection/ArrayMap.
                for (String[] n : NAMES) {
                    if (name.startsWith(n[0])) {
                        return n[1] + name.substring(n[0].length());
                    }
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // ZipInputStream reports end of data at the end of the current entry, so this
                // reads just that entry's bytes.
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // With flags 0, ASM computes neither frames nor max stack sizes. The existing
                    // frames are copied with their types renamed, so the classes they name never
                    // have to be loadable.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, names), 0);
                    bytes = writer.toByteArray();
                }
                // A fresh entry holding only the name lets ZipOutputStream work out size, CRC and
                // compression for the possibly rewritten bytes. Timestamps and other metadata of
                // the original entry are not kept.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}

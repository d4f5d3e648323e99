// Build tool: the published kotlin-android-extensions jar is linked against the relocated compiler
// ("org.jetbrains.kotlin.com.intellij"), while kotlin-maven-plugin runs the plain one ("com.intellij").
// Copies the jar, rewriting that prefix in every class file's CONSTANT_Utf8 entries.
// Usage: java build/RelocatePlugin.java in.jar out.jar
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

/**
 * Run as a single-file program: main takes the input jar, then the output jar, and any I/O or
 * class-format error ends it with an exception.
 */
public class RelocatePlugin {
    /**
     * The slash form covers internal names and descriptors, and the dot form covers names written
     * as text. Both are plain substring replacements, so
     * Lorg/jetbrains/kotlin/com/intellij/psi/PsiFile; becomes Lcom/intellij/psi/PsiFile;.
     */
    static final String[][] PREFIXES = {
        {"org/jetbrains/kotlin/com/intellij/", "com/intellij/"},
        {"org.jetbrains.kotlin.com.intellij.", "com.intellij."}};

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            // Entries are written in their original order. Each new ZipEntry carries only the
            // name, so the output gets fresh timestamps and default compression.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) bytes = relocate(bytes);
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(bytes);
            }
        }
    }

    static byte[] relocate(byte[] cls) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(cls));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The pool count is one more than the slots used, which are numbered from 1, so a count of
        // 10 means 9 slots.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String s = in.readUTF();
                    for (String[] p : PREFIXES) s = s.replace(p[0], p[1]);
                    out.writeUTF(s);
                    break;
                // Long and double constants fill two slots, so i skips one. With count 10 and one
                // long, the loop reads 8 entries.
                case 5: case 6: copy(in, out, 8); i++; break;
                case 7: case 8: case 16: case 19: case 20: copy(in, out, 2); break;
                // A MethodHandle constant is a 1-byte kind followed by a 2-byte index.
                case 15: copy(in, out, 3); break;
                // Integer, Float, the three ref kinds, NameAndType and both dynamic kinds all take
                // 4 bytes.
                default: copy(in, out, 4);
            }
        }
        // Everything after the pool refers to it by index, not by byte offset. So it is copied
        // byte for byte, even when writeUTF wrote a shorter length for a rewritten string.
        in.transferTo(out);
        return buf.toByteArray();
    }

    static void copy(DataInputStream in, DataOutputStream out, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        out.write(b);
    }
}

/*
 * Copies two classes out of the given jar, removes the no-argument int-returning getUserId from
 * each with ASM, and writes the rest unchanged under the output folder. With --clean as the first
 * argument it deletes those same files instead. Both modes build the path as the class name plus
 * .class under args[1], so cleaning removes exactly what writing produced.
 */
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The app compiles against android-all, which, unlike the SDK's android.jar, also holds the
 * platform's hidden members. The hidden instance method Context.getUserId() clashes with App's
 * static getUserId() at compile time only (their descriptors differ, so nothing clashes at run
 * time). For the compile step this writes Context and ContextWrapper without that method into the
 * output folder, which comes first on javac's class path; the pom deletes them again right after
 * compiling, so the tests run on Robolectric's own android-all.
 *   java -cp <asm> tools/HideApi.java <android-all jar> <classes dir>          write
 *   java -cp <asm> tools/HideApi.java --clean <classes dir>                    delete
 */
public class HideApi {
    static final String[] CLASSES = {"android/content/Context", "android/content/ContextWrapper"};

    public static void main(String[] args) throws Exception {
        if (args[0].equals("--clean")) {
            for (String name : CLASSES) {
                // deleteIfExists makes cleaning harmless when the files were never written or were
                // already deleted.
                Files.deleteIfExists(new File(args[1], name + ".class").toPath());
            }
            return;
        }
        try (ZipFile jar = new ZipFile(args[0])) {
            for (String name : CLASSES) {
                ZipEntry entry = jar.getEntry(name + ".class");
                byte[] bytes;
                try (InputStream in = jar.getInputStream(entry)) {
                    bytes = in.readAllBytes();
                }
                // Flags 0 means nothing is recomputed, which works because the methods that remain
                // keep their bytecode unchanged.
                ClassWriter writer = new ClassWriter(0);
                new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    @Override
                    public MethodVisitor visitMethod(int access, String method, String desc, String sig, String[] ex) {
                        // Both the name and the descriptor must match, so any other getUserId
                        // overload stays in the class.
                        if (method.equals("getUserId") && desc.equals("()I")) {
                            // Returning null keeps the method from reaching the writer, so it is
                            // left out of the output.
                            return null;
                        }
                        return super.visitMethod(access, method, desc, sig, ex);
                    }
                }, 0);
                File out = new File(args[1], name + ".class");
                // This creates the android/content folders under the output folder on the first
                // run.
                out.getParentFile().mkdirs();
                Files.write(out.toPath(), writer.toByteArray());
            }
        }
    }
}

/*
 * Finds the .aar files in one folder whose names start with any given prefix and runs each through
 * the Jetifier processor with its default config. Output goes to a temporary file that then
 * replaces the AAR. An empty hidden marker per AAR carries the AAR's modification time, so later
 * runs skip AARs already rewritten and redo any AAR that is newer than its marker.
 */
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * Rewrites support-library references to AndroidX in the AARs that are built on the old support
 * library (material-dialogs, slidinguppanel, materialprogressbar), in place, once per AAR.
 * Run by exec-maven-plugin (generate-sources) before tools/android-res.sh:
 *   java -cp <jetifier-processor classpath> tools/Jetify.java <aar dir> <name prefix>...
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        Config config = ConfigParser.INSTANCE.loadDefaultConfig();
        Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, false, null);
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a readable folder, so the run then does
        // nothing.
        if (files == null) return;
        for (File aar : files) {
            if (!aar.getName().endsWith(".aar") || !matches(aar.getName(), args)) continue;
            File mark = new File(dir, "." + aar.getName() + ".jetified");
            if (mark.exists() && mark.lastModified() >= aar.lastModified()) continue;
            File out = new File(dir, aar.getName() + ".tmp");
            processor.transform2(Collections.singleton(new FileMapping(aar, out)), true, false);
            // The AAR is replaced only after the transform has finished.
            Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.write(mark.toPath(), new byte[0]);
            // Copying the AAR's time onto the marker keeps the skip check passing until a newer
            // AAR arrives.
            mark.setLastModified(aar.lastModified());
            System.out.println("jetified " + aar.getName());
        }
    }

    private static boolean matches(String name, String[] args) {
        // Index 0 is the folder, so with no further arguments nothing matches.
        for (int i = 1; i < args.length; i++) {
            if (name.startsWith(args[i])) return true;
        }
        return false;
    }
}

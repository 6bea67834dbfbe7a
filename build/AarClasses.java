// Build helper (run by Maven through antrun as a single-file Java program).
// Maven puts no AAR on a class path: this copies the classes in each AAR's classes.jar
// (and libs/*.jar) from <aarDir>/<scope>/*.aar into <classes> (compile, runtime, provided scopes)
// or <testClasses> (test scope). Usage: java AarClasses.java aarDir classes testClasses
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

public class AarClasses {
    public static void main(String[] a) throws IOException {
        File[] scopes = new File(a[0]).listFiles();
        if (scopes == null) return;
        for (File scope : scopes) {
            Path out = Paths.get(scope.getName().equals("test") ? a[2] : a[1]);
            for (File aar : scope.listFiles((d, n) -> n.endsWith(".aar"))) {
                try (ZipFile zip = new ZipFile(aar)) {
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) {
                            unjar(zip.getInputStream(e), out);
                        }
                    }
                }
            }
        }
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path p = out.resolve(e.getName());
            Files.createDirectories(p.getParent());
            Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}

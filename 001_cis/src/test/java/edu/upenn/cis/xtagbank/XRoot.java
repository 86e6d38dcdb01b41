package edu.upenn.cis.xtagbank;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Test helper: a pltb root in a temporary folder, with copies of the shipped tables
 * (pltb.shipped, set by the pom) and an out/ folder; pltb.root is pointed at it. Must run
 * before anything reads XModel, since XModel.DevRoot is fixed once per JVM.
 */
class XRoot {
    static File make(File root) throws IOException {
        Path shipped = Paths.get(System.getProperty("pltb.shipped", "pltb/"));
        copy(shipped.resolve("data"), root.toPath().resolve("data"));
        copy(shipped.resolve("corpora/xtag"), root.toPath().resolve("corpora/xtag"));
        new File(root, "out").mkdirs();
        String path = root.getPath() + File.separator;
        System.setProperty("pltb.root", path);
        assertEquals("XModel was read before pltb.root was set", path, XModel.DevRoot);
        return root;
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path q = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(q);
                else Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Writes lines to root/rel, making its folders. */
    static void write(File root, String rel, String... lines) throws IOException {
        File f = new File(root, rel);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), (String.join("\n", lines) + "\n").getBytes("UTF-8"));
    }

    /** Runs a main and returns what it printed to System.out. */
    interface Job { void run() throws Exception; }

    static String stdout(Job job) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            job.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString("UTF-8");
    }
}

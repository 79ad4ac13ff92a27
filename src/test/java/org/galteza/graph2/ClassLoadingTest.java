/*
 * Walks every directory under the place Graph was loaded from and initialises each class file it
 * finds. It gathers every failure before asserting, so one report lists all the classes that would
 * not load.
 */
package org.galteza.graph2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Loads, with initialisation, every class of the main tree (and of the stand-ins under stubs/),
 * so that an error in a static initialiser fails the build.
 */
public class ClassLoadingTest {

    @Test
    public void everyClassLoads() throws Exception {
        File root = new File(Graph.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> failures = new ArrayList<String>();
        // A one-element array lets each recursive call add to the same count.
        int[] count = new int[1];
        load(root, root, failures, count);
        assertEquals(failures.toString(), 0, failures.size());
        assertTrue(count[0] > 0);
    }

    private void load(File root, File dir, List<String> failures, int[] count) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                load(root, f, failures, count);
            } else if (f.getName().endsWith(".class")) {
                String path = root.toURI().relativize(f.toURI()).getPath();
                // For org/galteza/graph2/Graph.class, dropping the six characters of ".class" and
                // turning slashes into dots gives org.galteza.graph2.Graph.
                String name = path.substring(0, path.length() - 6).replace('/', '.');
                try {
                    Class.forName(name, true, getClass().getClassLoader());
                    count[0]++;
                } catch (Throwable e) {
                    // Catching Throwable keeps an initialiser error, which is an Error rather than
                    // an Exception, from ending the walk.
                    failures.add(name + ": " + e);
                }
            }
        }
    }
}

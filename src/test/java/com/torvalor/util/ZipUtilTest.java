/*
 * Builds small zip files in a temporary folder and checks ZipUtil.unzip in two cases. With the
 * flag set to true, entry paths are lower-cased. An entry whose path leads out of the target
 * folder makes unzip throw IOException, and nothing is written there.
 */
package com.torvalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each file entry's content is its own name in UTF-8; names ending in a slash become empty
     * directory entries.
     */
    private File zip(String... entries) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : entries) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(name.getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void unzipsEntriesLowerCased() throws Exception {
        File dest = tmp.newFolder("dest");
        ZipUtil.unzip(zip("Cars/", "Cars/Truck.txt"), dest, true);
        // The content keeps its original case, which shows that only the path was lower-cased.
        assertEquals("Cars/Truck.txt", new String(Files.readAllBytes(new File(dest, "cars/truck.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void refusesAnEntryThatClimbsOut() throws Exception {
        File dest = tmp.newFolder("dest");
        try {
            // ../dest-evil.txt resolves to a sibling of dest in the temporary root, which is where
            // the file must not appear afterwards.
            ZipUtil.unzip(zip("../dest-evil.txt"), dest, false);
            throw new AssertionError("unzipped outside the target dir");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("Entry is outside of the target dir"));
        }
        assertFalse(new File(tmp.getRoot(), "dest-evil.txt").exists());
    }
}

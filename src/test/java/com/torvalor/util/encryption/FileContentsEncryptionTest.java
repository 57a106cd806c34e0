/*
 * Runs FileContentsEncryption.main on a config file that names a key and a list of placeholders,
 * then reads back the target file. The key literal must have been replaced with a new key. Each
 * placeholder literal must have been replaced with text that decrypts, under that new key, to the
 * placeholder's name without braces.
 */
package com.torvalor.util.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class FileContentsEncryptionTest {

    @Test
    public void theReadmeCommandEncryptsTheListedValuesWithANewKey() throws Exception {
        File dir = Files.createTempDirectory("fce").toFile();
        File config = new File(dir, "config.properties");
        File target = new File(dir, "Keys.java");
        Files.write(config.toPath(), "key=OLDKEY\nlist={serverPassword},{apiToken}\n".getBytes(StandardCharsets.UTF_8));
        Files.write(target.toPath(), ("KEY=\"OLDKEY\"\nPASSWORD=\"{serverPassword}\"\nTOKEN=\"{apiToken}\"\n")
                .getBytes(StandardCharsets.UTF_8));

        FileContentsEncryption.main(new String[]{config.getPath(), target.getPath()});

        List<String> lines = Files.readAllLines(target.toPath(), StandardCharsets.UTF_8);
        // Each value is the text between the first pair of double quotes on its line.
        String key = lines.get(0).split("\"")[1];
        assertFalse(key.equals("OLDKEY"));
        FileContentsEncryption program = new FileContentsEncryption();
        assertEquals("serverPassword", program.decrypt(lines.get(1).split("\"")[1], key));
        assertEquals("apiToken", program.decrypt(lines.get(2).split("\"")[1], key));

        // a target that is not there is skipped, and the program goes on to its end
        assertTrue(program.run(config.getPath(), new File(dir, "Missing.java").getPath()));
    }
}

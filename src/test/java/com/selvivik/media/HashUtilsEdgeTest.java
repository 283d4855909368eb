/*
 * Checks the edge cases of the hex and digest helpers, and that hashing a file gives the same
 * result as hashing its text.
 */
package com.selvivik.media;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class HashUtilsEdgeTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void hexIsTwoLowercaseDigitsPerByteAndNothingGivesNull() {
        // Negative bytes print as unsigned, -1 as ff and -128 as 80, always two digits each.
        assertEquals("05ff7f8000", HashUtils.bytesToHexString(new byte[]{5, -1, 127, -128, 0}));
        assertNull(HashUtils.bytesToHexString(new byte[0]));
        assertNull(HashUtils.bytesToHexString(null));
    }

    @Test
    public void digestIsUppercaseAndNullTextGivesNull() {
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", HashUtils.digest(""));
        assertNull(HashUtils.digest(null));
    }

    @Test
    public void fileMd5HashesEveryReadOfALongFileAndIsNullForADirectory() throws Exception {
        String text = "x".repeat(1500);
        File file = dir.newFile("a.apk");
        Files.write(file.toPath(), text.getBytes());
        // Equality with digest(text) in lower case shows that the file hash covers all 1500 bytes
        // and differs only in letter case.
        assertEquals(HashUtils.digest(text).toLowerCase(), HashUtils.getFileMD5(file));
        // A directory and a missing file both give null instead of throwing.
        assertNull(HashUtils.getFileMD5(dir.getRoot()));
        assertNull(HashUtils.getFileMD5(new File(dir.getRoot(), "none.apk")));
    }
}

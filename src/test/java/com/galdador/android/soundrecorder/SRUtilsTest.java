/*
 * Checks that SRUtils converts between millisecond counts and clock strings in both directions,
 * and that its recording filter accepts only non-empty regular files whose name ends in lowercase
 * ".amr". The filter also deletes the empty files it rejects. Each test gets fresh files from the
 * TemporaryFolder rule.
 */
package com.galdador.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

public class SRUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void timeFormatsGoBothWays() {
        // 3,725,999 ms is 1 h 2 min 5.999 s; the fraction is dropped, and without hours the
        // minutes keep two digits, as in "02:05".
        assertEquals("1:02:05", SRUtils.millisToTimeFormat(3_725_999L));
        assertEquals("02:05", SRUtils.millisToTimeFormat(125_000L));
        assertEquals(3_725_000L, SRUtils.timeToMillis("1:02:05"));
        assertEquals(125_000L, SRUtils.timeToMillis("02:05"));
        // Strings with one field or four fields parse to 0 rather than throwing.
        assertEquals(0L, SRUtils.timeToMillis("5"));
        assertEquals(0L, SRUtils.timeToMillis("1:02:03:04"));
    }

    @Test
    public void onlyNonEmptyAmrFilesPassTheFilter() throws Exception {
        File amr = folder.newFile("a.amr");
        try (FileOutputStream out = new FileOutputStream(amr)) {
            out.write(1);
        }
        File empty = folder.newFile("empty.amr");
        assertTrue(SRUtils.filter.accept(amr));
        assertFalse(SRUtils.filter.accept(empty));
        // Rejecting the empty file also deletes it.
        assertFalse(empty.exists());
        assertFalse(SRUtils.filter.accept(folder.newFolder("dir.amr")));

        // The extension is taken after the last dot and compared case-sensitively.
        assertTrue(SRUtils.isFileValid("memo.v2.amr"));
        assertFalse(SRUtils.isFileValid("memo.AMR"));
        assertFalse(SRUtils.isFileValid("memo.txt"));
        assertFalse(SRUtils.isFileValid("memo"));
        assertNull(SRUtils.getFileExt("memo"));
        // A trailing dot gives an empty extension, while no dot gives null.
        assertEquals("", SRUtils.getFileExt("memo."));
    }
}

package com.tencent.turingfd.sdk.ams.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileIoTest {
    final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fd");
    final String path = new File(dir, "state").getPath();

    @Test
    public void lockedWriteOverwritesWholeAndLockedReadGivesItBack() throws Throwable {
        assertTrue(dir.mkdirs());
        assertTrue(FileIo.writeFile(path, "first, longer content".getBytes(), true));
        assertTrue(FileIo.writeFile(path, "second".getBytes(), true));

        assertArrayEquals("second".getBytes(), FileIo.readFileLocked(path, true));
        assertArrayEquals("second".getBytes(), FileIo.readFileLocked(path, false));
        assertArrayEquals("second".getBytes(), FileIo.readFileBytes(path));
        assertTrue(FileIo.locks.isEmpty());
        assertNull(FileIo.readFileLocked(path + ".missing", true));
        assertTrue(FileIo.locks.isEmpty());
        assertFalse(FileIo.writeFile(new File(dir, "no/such/dir").getPath(), new byte[1], true));
        try {
            FileIo.readFileBytes(path + ".missing");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void headReadTrimsShortFilesAndStopsAtTheLimit() {
        assertTrue(dir.mkdirs());
        FileIo.writeFile(path, "0123456789".getBytes(), false);
        assertArrayEquals("0123".getBytes(), FileIo.readFileHead(path, 4));
        assertArrayEquals("0123456789".getBytes(), FileIo.readFileHead(path, 64));
        FileIo.writeFile(path, new byte[0], false);
        assertNull(FileIo.readFileHead(path, 4));
        assertNull(FileIo.readFileHead(path + ".missing", 4));
    }

    @Test
    public void recursiveDeleteRemovesTheTree() {
        File nested = new File(dir, "a/b");
        assertTrue(nested.mkdirs());
        FileIo.writeFile(new File(nested, "f").getPath(), new byte[] {1}, false);
        FileIo.writeFile(path, new byte[] {2}, false);

        assertTrue(FileIo.deleteRecursively(dir));
        assertFalse(dir.exists());
        assertTrue(FileIo.deleteRecursively(dir));
    }
}

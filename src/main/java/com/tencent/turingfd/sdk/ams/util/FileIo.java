/*
 * File helpers for a locked whole-file read and write, a bounded head read, a full read that
 * throws, and recursive delete. Locked read and write pair a per-path ReentrantReadWriteLock from
 * the static map, shared by threads of this process, with an OS FileLock on the channel. That lock
 * is shared for reads and exclusive for writes. Most helpers turn a failure into null or false,
 * while readFileBytes throws.
 */
package com.tencent.turingfd.sdk.ams.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileIo {
    // Per-path in-process locks, removed again when no caller holds them
    public static final HashMap<String, LockEntry> locks = new HashMap<>();

    public static final class LockEntry {
        public final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
        /**
         * Number of callers holding or waiting for this entry; the entry leaves the map when the
         * count drops to zero.
         */
        public final AtomicInteger refCount = new AtomicInteger(0);
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            // A null argument throws NullPointerException, which is swallowed like any close
            // failure.
            closeable.close();
        } catch (Throwable th) {
        }
    }

    public static byte[] readFileLocked(String path, boolean shared) {
        LockEntry entry;
        LockEntry acquired = null;
        FileLock lock = null;
        RandomAccessFile raf = null;
        FileChannel channel = null;
        if (shared) {
            synchronized (locks) {
                entry = locks.get(path);
                if (entry == null) {
                    entry = new LockEntry();
                    locks.put(path, entry);
                }
                // The count is raised under the map's monitor before waiting on the lock, so a
                // releasing caller cannot remove an entry that another caller is about to use.
                entry.refCount.incrementAndGet();
            }
            entry.rwLock.readLock().lock();
            acquired = entry;
        }
        byte[] buffer;
        try {
            raf = new RandomAccessFile(path, "r");
            channel = raf.getChannel();
            if (shared) {
                // Shared OS lock over the whole file range: other processes can read, but cannot
                // take an exclusive lock meanwhile.
                lock = channel.lock(0, Long.MAX_VALUE, true);
            }
            long fileSize = raf.length();
            int sizeInt = (int) fileSize;
            // A file longer than Integer.MAX_VALUE bytes fails the round-trip cast, so null is
            // returned.
            if (((long) sizeInt) != fileSize) {
                throw new IOException("");
            }
            buffer = new byte[sizeInt];
            raf.readFully(buffer);
        } catch (Throwable th) {
            // any failure yields null after the cleanup below
            buffer = null;
        }
        if (lock != null && lock.isValid()) {
            try {
                lock.release();
            } catch (IOException e) {
            }
        }
        closeQuietly(channel);
        closeQuietly(raf);
        if (acquired != null) {
            // Unlocking and decrementing under the map's monitor keeps the removal atomic with
            // other lookups of the same path.
            synchronized (locks) {
                acquired.rwLock.readLock().unlock();
                if (acquired.refCount.decrementAndGet() == 0) {
                    locks.remove(path);
                }
            }
        }
        return buffer;
    }

    public static byte[] readFileHead(String path, int maxBytes) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[maxBytes];
            int totalRead = 0;
            while (true) {
                // Reads in a loop because one read may return fewer bytes than asked for.
                int read = fis.read(buffer, totalRead, maxBytes - totalRead);
                if (read == -1 || (totalRead = totalRead + read) >= maxBytes) {
                    break;
                }
            }
            // An empty file gives null. So does maxBytes 0, where the first read asks for nothing
            // and returns 0.
            if (totalRead == 0) {
                closeQuietly(fis);
                return null;
            }
            // A 5-byte file with maxBytes 8 returns a 5-byte copy; longer files return exactly
            // maxBytes bytes.
            if (totalRead < maxBytes) {
                byte[] trimmed = new byte[totalRead];
                System.arraycopy(buffer, 0, trimmed, 0, totalRead);
                buffer = trimmed;
            }
            closeQuietly(fis);
            return buffer;
        } catch (Throwable th) {
            closeQuietly(fis);
            return null;
        }
    }

    public static boolean writeFile(String path, byte[] data, boolean lock) {
        LockEntry entry;
        LockEntry acquired = null;
        FileLock fileLock = null;
        FileChannel channel = null;
        RandomAccessFile raf = null;
        if (lock) {
            synchronized (locks) {
                entry = locks.get(path);
                if (entry == null) {
                    entry = new LockEntry();
                    locks.put(path, entry);
                }
                entry.refCount.incrementAndGet();
            }
            entry.rwLock.writeLock().lock();
            acquired = entry;
        }
        boolean written;
        try {
            raf = new RandomAccessFile(path, "rw");
            channel = raf.getChannel();
            if (lock) {
                // Exclusive OS lock, which blocks until no other process holds a lock on the file.
                fileLock = channel.lock();
            }
            raf.seek(0);
            raf.write(data);
            // Truncating after the write drops stale bytes: writing 4 bytes over a 10-byte file
            // leaves 4 bytes, not 10.
            raf.setLength((long) data.length);
            written = true;
        } catch (Throwable th) {
            written = false;
        }
        if (fileLock != null && fileLock.isValid()) {
            try {
                fileLock.release();
            } catch (IOException e) {
            }
        }
        closeQuietly(channel);
        closeQuietly(raf);
        if (acquired != null) {
            synchronized (locks) {
                acquired.rwLock.writeLock().unlock();
                if (acquired.refCount.decrementAndGet() == 0) {
                    locks.remove(path);
                }
            }
        }
        return written;
    }

    public static byte[] readFileBytes(String path) throws Throwable {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(path);
            // available() only sizes the initial buffer, which grows as needed.
            bos = new ByteArrayOutputStream(fis.available());
            IoUtils.copyStream(fis, bos);
            byte[] result = bos.toByteArray();
            if (result == null) {
                result = "".getBytes();
            }
            return result;
        } finally {
            closeQuietly(fis);
            closeQuietly(bos);
        }
    }

    /**
     * Returns true for a missing path. Otherwise the result is that of deleting the target itself,
     * so a directory whose children could not be deleted reports false.
     */
    public static boolean deleteRecursively(File target) {
        if (!target.exists()) {
            return true;
        }
        if (!target.isDirectory()) {
            try {
                return target.delete();
            } catch (Throwable th) {
                return false;
            }
        } else {
            File[] files = target.listFiles();
            // listFiles returns null on an I/O error; the directory delete is then tried directly.
            if (files != null) {
                int len = files.length;
                for (int i = 0; i < len; i++) {
                    deleteRecursively(files[i]);
                }
            }
            try {
                return target.delete();
            } catch (Throwable th2) {
                return false;
            }
        }
    }
}

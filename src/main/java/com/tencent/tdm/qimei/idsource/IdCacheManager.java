/*
 * Keeps one process-wide IdRecord of id slots and backs it with a small memory-mapped file in the
 * app data directory. getOrLoad answers from the in-memory record when the slot is filled.
 * Otherwise loadOrCreate maps the file, adopts its slots if a process with the same pid wrote
 * them, and only then asks the given IdSource for a value. A new non-null value is stored in the
 * record, and the whole record is rewritten to the file as JSON. Slot numbers outside 1 to 11 are
 * never stored, so each call for one asks the IdSource again.
 */
package com.tencent.tdm.qimei.idsource;

import android.os.Process;

import com.tencent.tdm.qimei.device.DeviceEnv;
import com.tencent.qimei.logging.ErrorLogger;
import com.tencent.tdm.qimei.util.HashUtil;
import com.tencent.tdm.qimei.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.json.JSONException;
import org.json.JSONObject;

public final class IdCacheManager {
    /**
     * Lazily created singleton; getInstance checks it once outside and once inside the class lock.
     */
    public static IdCacheManager instance;
    /**
     * In-memory copy of the slots; loadOrCreate replaces it wholesale when the file holds a record
     * that differs in any slot.
     */
    public IdRecord cache = new IdRecord();

    public static IdCacheManager getInstance() {
        if (instance == null) {
            synchronized (IdCacheManager.class) {
                if (instance == null) {
                    instance = new IdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * The lookup and any load run under one lock on String.class. Within this process, once one
     * caller has stored a value for an empty slot, a second caller waiting on the lock finds it
     * and does not query its own IdSource.
     */
    public final String getOrLoad(int i, IdSource idSource) {
        String slot;
        synchronized (String.class) {
            slot = this.cache.getSlot(i);
            if (slot == null) {
                slot = loadOrCreate(i, idSource);
            }
        }
        return slot;
    }

    // The shared file holds the writer's pid, the payload length and the slots as JSON.
    public final String loadOrCreate(int i, IdSource idSource) {
        // capacity is the mapped size and the upper bound for a stored payload length; it drops to
        // 0 when opening or mapping fails.
        int capacity = 1024;
        RandomAccessFile file = null;
        FileChannel channel = null;
        MappedByteBuffer buffer = null;
        boolean mapped = false;
        try {
            // The file name comes from HashUtil over a fixed prefix plus the instance tag, so the
            // file is tied to that tag.
            String fileName = HashUtil.hash("qmprishamem" + DeviceEnv.getInstanceTag());
            PathUtil.check(fileName);
            String dir = DeviceEnv.getDataDir();
            file = new RandomAccessFile(new File(dir, fileName).getAbsolutePath(), "rw");
            channel = file.getChannel();
            buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0L, 1024);
            mapped = true;
        } catch (Exception e) {
            ErrorLogger.log(e);
            buffer = null;
            capacity = 0;
        }

        byte[] stored = null;
        if (mapped) {
            try {
                ((Buffer) buffer).position(0);
                // Header layout is int pid, int payload length, then the payload bytes. The
                // payload is read only when the stored pid equals this process's pid, so data
                // written by a process with another pid is ignored.
                if (buffer.getInt() == Process.myPid()) {
                    int length = buffer.getInt();
                    // A zero length means nothing is stored. get needs length bytes after the
                    // 8-byte header, so a length above 1016 throws BufferUnderflowException, and
                    // the catch below treats that as no data.
                    if (length != 0 && length <= capacity) {
                        stored = new byte[length];
                        buffer.get(stored, 0, length);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                stored = null;
            }
        }

        if (stored != null) {
            // Decoded with the platform default charset, matching getBytes on the write path.
            String text = new String(stored);
            IdRecord record;
            if (!text.isEmpty()) {
                record = new IdRecord();
                JSONObject jSONObject;
                try {
                    jSONObject = new JSONObject(text);
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                    jSONObject = null;
                }
                if (jSONObject != null) {
                    // Keys are the slot numbers as strings, "1" through "11"; getString throws for
                    // a missing key, which just leaves that slot unset.
                    for (int slotIndex = 1; slotIndex < 12; slotIndex++) {
                        String num = String.valueOf(slotIndex);
                        String value = null;
                        try {
                            value = jSONObject.getString(num);
                        } catch (JSONException e) {
                            // slot not stored
                        }
                        if (value != null) {
                            record.setSlot(slotIndex, value);
                        }
                    }
                } else {
                    record = null;
                }
            } else {
                record = null;
            }
            // An empty or unparseable payload leaves the cache untouched. Example: the file holds
            // {"3":"x"} and the cache is empty, so the cache becomes a record with only slot 3
            // set, and a request for slot 3 returns x without calling the IdSource.
            if (record != null && !record.equals(this.cache)) {
                this.cache = record;
            }
        }

        String slot = this.cache.getSlot(i);
        if (slot == null) {
            // Reached only when neither memory nor the file had the slot. setSlot accepts a
            // non-null value into this empty slot; a null value is returned to the caller but
            // neither stored nor written.
            slot = idSource.getId();
            if (this.cache.setSlot(i, slot)) {
                IdRecord current = this.cache;
                JSONObject jSONObject = new JSONObject();
                // The whole record, not just the new slot, is serialized, so the file mirrors the
                // cache.
                for (int slotIndex = 1; slotIndex < 12; slotIndex++) {
                    String num = String.valueOf(slotIndex);
                    String value = current.getSlot(slotIndex);
                    if (value != null) {
                        try {
                            jSONObject.put(num, value);
                        } catch (JSONException e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
                String json = jSONObject.toString();
                byte[] bArr = null;
                if (!json.isEmpty()) {
                    bArr = json.getBytes();
                }
                // A payload longer than the mapped size is not written, but the new value still
                // stays in memory.
                if (bArr != null && mapped && bArr.length <= capacity) {
                    try {
                        ((Buffer) buffer).position(0);
                        // Writing the current pid first makes the data readable by later loads in
                        // this same process.
                        buffer.putInt(Process.myPid());
                        buffer.putInt(bArr.length);
                        buffer.put(bArr);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        }

        try {
            if (channel != null) {
                channel.close();
            }
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        return slot;
    }
}

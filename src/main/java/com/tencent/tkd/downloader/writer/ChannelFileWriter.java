/*
 * Writes download data into a temporary file at offsets the caller gives, using a FileChannel, and
 * later renames that file to its final path. setTempFile must be called first: it closes any
 * earlier handles and opens the file read-write, and write, flush, close and rename all use the
 * handles it sets. Failures become DownloadErrorException with negative codes and messages from
 * buildErrorMessage. Unexpected write errors are the exception: they surface as an undeclared
 * IOException. Errors while closing the old handles in setTempFile are only printed.
 */
package com.tencent.tkd.downloader.writer;

import android.text.TextUtils;

import com.tencent.tkd.downloader.core.DownloadErrorException;
import com.tencent.tkd.downloader.utils.DownloadLog;
import com.tencent.tkd.downloader.utils.DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonWritableChannelException;

public final class ChannelFileWriter implements DownloadWriter {
    private final int taskId;
    private FileChannel fileChannel;
    private RandomAccessFile randomAccessFile;
    private File tempFile;

    public ChannelFileWriter(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Builds messages such as Ori:{msg} Err:{Channel Closed} Detail:{/abs/temp/path}, dropping the
     * Err part when detail is null or empty. tempFile must be set, because its absolute path is
     * always appended.
     */
    private String buildErrorMessage(Exception e, String detail) {
        StringBuilder sb = new StringBuilder();
        sb.append("Ori:{");
        sb.append(e.getMessage());
        sb.append("}");
        if (!TextUtils.isEmpty(detail)) {
            sb.append(" Err:{");
            sb.append(detail);
            sb.append("}");
        }
        sb.append(" Detail:{");
        sb.append(this.tempFile.getAbsolutePath());
        sb.append("}");
        return sb.toString();
    }

    @Override
    public final int write(ByteBuffer byteBuffer, long position) {
        try {
            // This is a positional write: it leaves the channel's own position unchanged and
            // returns the number of bytes written.
            return this.fileChannel.write(byteBuffer, position);
        } catch (Exception e) {
            // A negative position raises IllegalArgumentException and maps to -300003. A channel
            // not opened for writing gives -300004. A closed channel, including one closed by an
            // interrupt, gives -300005.
            if (e instanceof IllegalArgumentException) {
                throw new DownloadErrorException(-300003, buildErrorMessage(e, "Position err, position=" + position));
            } else if (e instanceof NonWritableChannelException) {
                throw new DownloadErrorException(-300004, buildErrorMessage(e, "Channel Read Only"));
            } else if (e instanceof ClosedChannelException) {
                throw new DownloadErrorException(-300005, buildErrorMessage(e, "Channel Closed"));
            } else {
                // Any other error, such as an I/O failure on disk, is wrapped in an IOException
                // and rethrown unchecked through sneakyThrow.
                throw sneakyThrow(new IOException(buildErrorMessage(e, null)));
            }
        }
    }

    @Override
    public final void flush() {
        DownloadLog.debug("TKD_DOWN::DownWriter", "flush TASK_ID=[" + this.taskId + "]");
        // A closed channel is skipped without error. force(false) pushes file content, but not
        // metadata, to storage, and a failure maps to -300007.
        if (this.fileChannel.isOpen()) {
            try {
                this.fileChannel.force(false);
            } catch (Exception e) {
                throw new DownloadErrorException(-300007, buildErrorMessage(e, null));
            }
        }
    }

    @Override
    public final void setTempFile(File file) {
        // tempFile is set before the open, so buildErrorMessage can name the new file if the open
        // fails. In that case randomAccessFile and fileChannel still refer to the previous, closed
        // handles.
        this.tempFile = file;
        // Errors from closing the previous handles are only printed, so switching files never
        // fails because of them.
        RandomAccessFile oldFile = this.randomAccessFile;
        if (oldFile != null) {
            try {
                oldFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileChannel oldChannel = this.fileChannel;
        if (oldChannel != null) {
            try {
                oldChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        RandomAccessFile newFile;
        try {
            // Mode rw creates the file if it is missing and does not truncate it, so bytes already
            // written stay in place.
            newFile = this.randomAccessFile = new RandomAccessFile(this.tempFile, "rw");
        } catch (Exception e) {
            // On failure the message describes both the parent folder and the file, under code
            // -300009.
            String detail = "Folder[" + DownloadUtils.describeFile(file.getParentFile()) + "],File["
                    + DownloadUtils.describeFile(file) + "]";
            throw new DownloadErrorException(-300009, buildErrorMessage(e, detail));
        }
        // The channel comes from this RandomAccessFile, and closing the RandomAccessFile also
        // closes the channel.
        this.fileChannel = newFile.getChannel();
        DownloadLog.debug("TKD_DOWN::DownWriter",
                "setTempFilePath TASK_ID=[" + this.taskId + "], file=[" + this.tempFile.getAbsolutePath() + "]");
    }

    @Override
    public final boolean rename(String path) {
        // The handles are closed before renaming, so the file is no longer held open. If closing
        // fails, -300008 propagates and no rename happens.
        close();
        if (this.tempFile == null) {
            return false;
        }
        try {
            File file = new File(path);
            File currentFile = this.tempFile;
            boolean renameTo = currentFile.renameTo(file);
            DownloadLog.debug("TKD_DOWN::DownWriter", "renameFile TASK_ID=[" + this.taskId + "], rename=[" + this.tempFile.getAbsolutePath() + "]=>[" + path + "], result=[" + renameTo + ']');
            // renameTo signals failure only by returning false, so that case is turned into an
            // exception that carries descriptions of both files and is caught below.
            if (renameTo) {
                return true;
            }
            StringBuilder builder = new StringBuilder().append(DownloadUtils.describeFile(this.tempFile));
            builder.append(DownloadUtils.describeFile(file));
            throw new Exception("Err=[" + this.tempFile.getAbsolutePath() + "]=>[" + path + "] Detail=[" + builder.toString() + ']');
        } catch (Exception e) {
            // A false result from renameTo and any exception it throws both end here as -300001.
            // The method therefore returns true or throws, and returns false only when no temp
            // file is set.
            throw new DownloadErrorException(-300001, buildErrorMessage(e, "Rename To=[" + path + ']'));
        }
    }

    @Override
    public final void close() {
        DownloadLog.debug("TKD_DOWN::DownWriter", "close TASK_ID=[" + this.taskId + "]");
        try {
            // If closing the RandomAccessFile fails, the channel close below is not attempted.
            // Both failures use -300008 and differ only in the detail text.
            this.randomAccessFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadErrorException(-300008, buildErrorMessage(e, "RAF_CLOSE_ERR"));
        }
        try {
            this.fileChannel.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadErrorException(-300008, buildErrorMessage(e, "CHANNEL_CLOSE_ERR"));
        }
    }

    // Rethrows a checked exception without declaring it on the interface method.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception is thrown as it is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

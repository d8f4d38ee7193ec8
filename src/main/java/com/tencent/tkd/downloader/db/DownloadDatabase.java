/*
 * Stores download tasks and their byte-range slices in SQLite behind a lazily created singleton.
 * Reads go through queryList, which runs a Query and maps each cursor row into a DownloadTask or a
 * ByteRange; writes go through insertRows, updateRows and deleteRows. Each of these helpers
 * catches exceptions, prints the stack trace, and returns an empty list or 0 instead of throwing.
 * Task rows are rebuilt through taskFactory's builder and then wrapped by extensionFactory, the
 * same path insertTask uses for new tasks. New task ids come from an in-memory counter seeded once
 * from the table's highest id.
 */
package com.tencent.tkd.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.tkd.downloader.DetectResult;
import com.tencent.tkd.downloader.DownloadErrorDetail;
import com.tencent.tkd.downloader.DownloadInfo;
import com.tencent.tkd.downloader.DownloadPriority;
import com.tencent.tkd.downloader.DownloadStatus;
import com.tencent.tkd.downloader.DownloadType;
import com.tencent.tkd.downloader.PauseReason;
import com.tencent.tkd.downloader.core.DownloadTask;
import com.tencent.tkd.downloader.core.NetworkPolicy;
import com.tencent.tkd.downloader.core.TaskFactory;
import com.tencent.tkd.downloader.range.ByteRange;
import com.tencent.tkd.downloader.utils.DownloadLog;
import com.tencent.tkd.downloader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description: 数据库操作类
 */
public final class DownloadDatabase extends SQLiteOpenHelper implements DownloadDao {

  /**
   * Set once, under getInstance's class lock.
   */
  private static DownloadDatabase instance;

  private final Context context;
  private DbThread dbThread;
  /**
   * Wraps every task this class returns, whether it is newly created or read back from a row.
   */
  final com.tencent.tkd.downloader.extension.TaskFactory extensionFactory;
  /**
   * Creates new tasks in insertTask and the builders for stored rows in DownloadTaskQuery.
   */
  final TaskFactory taskFactory;

  private DownloadDatabase(Context context, TaskFactory taskFactory,
      com.tencent.tkd.downloader.extension.TaskFactory extensionFactory) {
    // Schema version 1. onUpgrade and onDowngrade only log, so changing this number alters no
    // tables.
    super(context, "tkd_downloader", null, 1);
    // Keeps the application context so the singleton does not hold on to a shorter-lived context.
    this.context = context.getApplicationContext();
    // Constructing DbThread starts the thread right away.
    this.dbThread = new DbThread();
    this.taskFactory = taskFactory;
    this.extensionFactory = extensionFactory;
  }

  /**
   * Only the first caller's arguments build the instance; later calls get that same object, and
   * their factories are ignored.
   */
  public static synchronized DownloadDao getInstance(Context context, TaskFactory taskFactory,
      com.tencent.tkd.downloader.extension.TaskFactory extensionFactory) {
    if (instance == null) {
      instance = new DownloadDatabase(context, taskFactory, extensionFactory);
    }
    return instance;
  }

  /**
   * 执行查询
   *
   * @param query 查询对象
   * @param <R> 对象类型
   * @return 查询结果列表
   */
  private <R> List<R> queryList(Query<R> query) {
    Cursor cursor = null;
    List<R> result = new ArrayList<>();
    try {
      // If the database cannot be opened, the cursor stays null and the result is an empty list.
      SQLiteDatabase sqLiteDatabase = getWritableDb();
      if (sqLiteDatabase != null) {
        cursor = sqLiteDatabase.query(query.getTableName(), null, query.getSelection(),
            query.getSelectionArgs(), null, null, query.getOrderBy());
      }
      if (cursor != null) {
        while (cursor.moveToNext()) {
          R r = query.mapRow(cursor);
          // Rows mapped to null are dropped; DownloadSliceQuery relies on this to leave out
          // finished slices.
          if (r != null) {
            result.add(r);
          }
        }
      }
    } catch (Exception e) {
      // An error partway through the cursor still returns the rows mapped before it.
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Returns the number of rows deleted, or 0 when the database is unavailable or the delete
   * throws. Callers put values straight into the selection, so no arguments are bound.
   */
  private int deleteRows(String tableName, String selection) {
    SQLiteDatabase sqLiteDatabase = getWritableDb();
    if (sqLiteDatabase == null) {
      return 0;
    }
    try {
      return sqLiteDatabase.delete(tableName, selection, null);
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * Turns a failure to open the database into null, and every caller checks for that.
   */
  private SQLiteDatabase getWritableDb() {
    try {
      return getWritableDatabase();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Same contract as deleteRows: it returns the number of rows changed, or 0 on any failure.
   */
  private long updateRows(String tableName, ContentValues contentValues, String selection) {
    SQLiteDatabase sqLiteDatabase = getWritableDb();
    if (sqLiteDatabase == null) {
      return 0;
    }
    try {
      return sqLiteDatabase.update(tableName, contentValues, selection, null);
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * Inserts the whole batch in one transaction. It returns how many non-null entries were passed
   * to insert, without looking at insert's own return value.
   */
  private long insertRows(String tableName, List<ContentValues> contentValues) {
    long insertCount = 0;
    if (contentValues.isEmpty()) {
      return insertCount;
    }
    SQLiteDatabase sqLiteDatabase = getWritableDb();
    if (sqLiteDatabase == null) {
      return insertCount;
    }
    try {
      // A failure to begin is only logged; the inserts still run, and any error from the later
      // endTransaction is absorbed by endTransactionQuietly.
      sqLiteDatabase.beginTransaction();
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      for (ContentValues cv : contentValues) {
        if (cv == null) {
          continue;
        }
        sqLiteDatabase.insert(tableName, null, cv);
        insertCount += 1;
      }
      // Skipped if an exception leaves the loop, so endTransaction rolls back the whole batch; the
      // returned count still includes the rows counted before the exception.
      sqLiteDatabase.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      endTransactionQuietly(sqLiteDatabase);
    }
    return insertCount;
  }


  /**
   * Commits if the transaction was marked successful and rolls back otherwise; exceptions are only
   * printed.
   */
  private static void endTransactionQuietly(SQLiteDatabase database) {
    try {
      database.endTransaction();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Holds the table and the filter. It gives no ordering by default, and subclasses supply the
   * selection arguments and the row mapping.
   */
  abstract static class QueryBase<R> implements Query<R> {

    private String tableName;
    private String selection;

    /**
     * The arguments are selection first, then table name.
     */
    QueryBase(String selection, String tableName) {
      this.selection = selection;
      this.tableName = tableName;
    }

    @Override
    public final String getTableName() {
      return tableName;
    }

    @Override
    public final String getSelection() {
      return selection;
    }

    @Override
    public String getOrderBy() {
      return null;
    }
  }

  /**
   * Inner class, so it can reach this database's two factories. It maps DownloadTable rows to
   * tasks, newest first unless getOrderBy is overridden.
   */
  class DownloadTaskQuery extends QueryBase {

    @Override
    public String[] getSelectionArgs() {
      return selectionArgs;
    }

    /**
     * Null by default, for selections that embed their values directly; getTaskByUrl overrides
     * getSelectionArgs to bind the URL.
     */
    private String[] selectionArgs = null;

    DownloadTaskQuery(String selection) {
      super(selection, DownloadTable.TABLE_NAME);
    }

    @Override
    public final Object mapRow(Cursor cursor) {
      if (cursor == null) {
        return null;
      }
      int taskId = cursor.getInt(DownloadTable.Columns.TASK_ID.index);
      String url = cursor.getString(DownloadTable.Columns.URL.index);
      // The builder is created from the id and URL, with this database passed to createTaskRecord.
      DownloadTask.Builder builder = taskFactory.createTaskRecord(DownloadDatabase.this, taskId, url);
      DownloadType type = DownloadType.intToDownloadType(cursor.getInt(DownloadTable.Columns.TYPE.index));
      builder.fileName = cursor.getString(DownloadTable.Columns.FILE_NAME.index);
      builder.folderPath = cursor.getString(DownloadTable.Columns.FOLDER_PATH.index);
      builder.cookie = cursor.getString(DownloadTable.Columns.COOKIE.index);
      builder.referer = cursor.getString(DownloadTable.Columns.REFERER.index);
      builder.packageName = cursor.getString(DownloadTable.Columns.PKG_NAME.index);
      builder.businessId = cursor.getString(DownloadTable.Columns.BUSINESS_ID.index);
      // Each enum column must be read back the same way insertTask wrote it: priority is stored
      // with getIndex(), and the other enums with ordinal().
      builder.priority = DownloadPriority.intToPriority(cursor.getInt(DownloadTable.Columns.DOWNLOAD_PRIORITY.index));
      builder.fileMd5 = cursor.getString(DownloadTable.Columns.FILE_MD5.index);
      builder.extra = cursor.getString(DownloadTable.Columns.EXTRA.index);
      builder.fileSize = cursor.getLong(DownloadTable.Columns.FILE_SIZE.index);
      builder.retryUrl = cursor.getString(DownloadTable.Columns.RETRY_URL.index);
      builder.networkPolicy =
          NetworkPolicy.intToNetworkPolicy(cursor.getInt(DownloadTable.Columns.NETWORK_POLICY.index));
      builder.downloadType = type;
      builder.downloadStatus = DownloadStatus.intToStatus(cursor.getInt(DownloadTable.Columns.STATUS.index));
      builder.downloadedSize = cursor.getLong(DownloadTable.Columns.DOWNLOAD_SIZE.index);
      builder.progress = cursor.getInt(DownloadTable.Columns.PROGRESS.index);
      builder.pauseReason = PauseReason.intToPauseReason(cursor.getInt(DownloadTable.Columns.PAUSE_REASON.index));
      int errorCode = cursor.getInt(DownloadTable.Columns.ERROR_CODE.index);
      // insertTask writes code 0 with an empty message when there is no error, so such rows get a
      // null errorDetail.
      if (errorCode != 0) {
        builder.errorDetail =
            new DownloadErrorDetail(errorCode, cursor.getString(DownloadTable.Columns.ERROR_MSG.index));
      }
      builder.createTime = cursor.getLong(DownloadTable.Columns.CREATE_TIME.index);
      builder.doneTime = cursor.getLong(DownloadTable.Columns.DONE_TIME.index);
      builder.remoteFileSize = cursor.getLong(DownloadTable.Columns.REMOTE_FILE_SIZE.index);
      builder.remoteMd5 = cursor.getString(DownloadTable.Columns.REMOTE_MD5.index);
      builder.etag = cursor.getString(DownloadTable.Columns.E_TAG.index);
      builder.uniqueId = cursor.getString(DownloadTable.Columns.UNIQUE_ID.index);
      builder.tempFileName = cursor.getString(DownloadTable.Columns.TEMP_FILE_NAME.index);
      builder.detectResult = DetectResult.intToDetectResult(cursor.getInt(DownloadTable.Columns.DETECT_RESULT.index));
      builder.realUrl = cursor.getString(DownloadTable.Columns.REAL_PATH.index);
      builder.runPath = cursor.getString(DownloadTable.Columns.RUN_PATH.index);
      builder.stage = cursor.getInt(DownloadTable.Columns.STAGE.index);
      // insertTask stores 1 or 0, and any value other than 1 reads as false.
      builder.isPost = cursor.getInt(DownloadTable.Columns.IS_POST.index) == 1;
      builder.postData = cursor.getString(DownloadTable.Columns.POST_DATA.index);
      builder.summary = cursor.getString(DownloadTable.Columns.SUMMARY.index);
      builder.host = cursor.getString(DownloadTable.Columns.HOST.index);
      // The JSON was written by DownloadUtils.mapToJson in insertTask.
      builder.extraMap = DownloadUtils.jsonToMap(cursor.getString(DownloadTable.Columns.EXT_MAP.index));
      return extensionFactory.create(builder.build());
    }

    @Override
    public String getOrderBy() {
      // Newest first, so getTaskByUrl returns the most recently created task for a URL.
      return DownloadTable.Columns.CREATE_TIME.name + " DESC";
    }
  }

  /**
   * Maps slice rows to ByteRange. The task id is written into the selection string, so no
   * arguments are bound.
   */
  final class DownloadSliceQuery extends QueryBase {

    DownloadSliceQuery(String selection) {
      super(selection, DownloadSliceTable.TABLE_NAME);
    }

    @Override
    public final Object mapRow(Cursor cursor) {
      long start = cursor.getLong(DownloadSliceTable.Columns.RANGE_LEFT.index);
      long end = cursor.getLong(DownloadSliceTable.Columns.RANGE_RIGHT.index);
      // Both ends are inclusive, so a slice whose start has passed its end is done and is
      // skipped, and getSlices returns only slices with bytes still to fetch.
      if (start > end) {
        return null;
      }
      int taskId = cursor.getInt(DownloadSliceTable.Columns.TASK_ID.index);
      int sliceIndex = cursor.getInt(DownloadSliceTable.Columns.SLICE_INDEX.index);
      return new ByteRange(taskId, sliceIndex, start, end);
    }

    @Override
    public final String[] getSelectionArgs() {
      return null;
    }
  }

  /**
   * Background HandlerThread named "down_db", with a Handler attached to its looper.
   */
  static final class DbThread extends HandlerThread {

    private Handler handler;

    DbThread() {
      super("down_db", 10);
      // The thread must be started before getLooper, because getLooper waits for a running thread
      // to create its looper.
      start();
      this.handler = new Handler(getLooper());
    }
  }

  /**
   * -1024 marks the counter as not yet seeded from the table. Seeding is not synchronized, so
   * concurrent first inserts can both run the seeding query, but only the first seed is kept.
   */
  private AtomicInteger taskIdCounter = new AtomicInteger(-1024);
  /**
   * MAX always returns exactly one row, even when the table is empty; in that case its value is
   * NULL.
   */
  private static final String MAX_TASK_ID_QUERY =
      "SELECT MAX(" + DownloadTable.Columns.TASK_ID.name + ") FROM " + DownloadTable.TABLE_NAME + ";";

  @Override
  public final DownloadTask insertTask(DownloadInfo info) {
    // Runs only until the counter has been seeded once.
    if (taskIdCounter.get() == -1024) {
      SQLiteDatabase sqLiteDatabase = getWritableDb();
      boolean success = false;
      Cursor cursor = null;
      if (sqLiteDatabase != null) {
        try {
          cursor = sqLiteDatabase.rawQuery(MAX_TASK_ID_QUERY, null);
          if (cursor != null && cursor.moveToFirst()) {
            // Seeding with the highest stored id makes the next id one above it; for example, a
            // highest id of 42 gives the new task id 43.
            taskIdCounter.compareAndSet(-1024, cursor.getInt(0));
            success = true;
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      }
      if (!success) {
        // If the database or the query fails, counting starts from 1000024, so the first id handed
        // out is 1000025.
        taskIdCounter.compareAndSet(-1024, 1000024);
      }
    }
    DownloadTask task =
        extensionFactory.create(taskFactory.createTask(context, this, taskIdCounter.incrementAndGet(), info));
    // The row is built from the created task, so any values the factories filled in are saved too.
    ContentValues cv = new ContentValues();
    cv.put(DownloadTable.Columns.TASK_ID.name, task.getTaskId());
    cv.put(DownloadTable.Columns.URL.name, task.getUrl());
    cv.put(DownloadTable.Columns.FILE_NAME.name, DownloadUtils.nullToEmpty(task.getFileName()));
    cv.put(DownloadTable.Columns.FOLDER_PATH.name, DownloadUtils.nullToEmpty(task.getFolderPath()));
    cv.put(DownloadTable.Columns.COOKIE.name, DownloadUtils.nullToEmpty(task.getCookie()));
    cv.put(DownloadTable.Columns.REFERER.name, DownloadUtils.nullToEmpty(task.getReferer()));
    cv.put(DownloadTable.Columns.PKG_NAME.name, DownloadUtils.nullToEmpty(task.getPackageName()));
    cv.put(DownloadTable.Columns.BUSINESS_ID.name, DownloadUtils.nullToEmpty(task.getBusinessId()));
    cv.put(DownloadTable.Columns.DOWNLOAD_PRIORITY.name, task.getPriority().getIndex());
    cv.put(DownloadTable.Columns.FILE_MD5.name, DownloadUtils.nullToEmpty(task.getFileMd5()));
    cv.put(DownloadTable.Columns.NETWORK_POLICY.name, task.getNetworkPolicy().ordinal());
    cv.put(DownloadTable.Columns.EXTRA.name, DownloadUtils.nullToEmpty(task.getExtra()));
    cv.put(DownloadTable.Columns.FILE_SIZE.name, task.getFileSize());
    cv.put(DownloadTable.Columns.RETRY_URL.name, DownloadUtils.nullToEmpty(task.getRetryUrl()));
    cv.put(DownloadTable.Columns.TYPE.name, task.getDownloadType().ordinal());
    cv.put(DownloadTable.Columns.STATUS.name, task.getDownloadStatus().ordinal());
    cv.put(DownloadTable.Columns.DOWNLOAD_SIZE.name, task.getDownloadedSize());
    cv.put(DownloadTable.Columns.PROGRESS.name, task.getProgress());
    cv.put(DownloadTable.Columns.PAUSE_REASON.name, task.getPauseReason().ordinal());
    DownloadErrorDetail errorDetail = task.getErrorDetail();
    if (errorDetail != null) {
      // Code 0 in the stored row means no error; DownloadTaskQuery reads it that way.
      cv.put(DownloadTable.Columns.ERROR_CODE.name, errorDetail.errCode);
      cv.put(DownloadTable.Columns.ERROR_MSG.name, DownloadUtils.nullToEmpty(errorDetail.errMsg));
    } else {
      cv.put(DownloadTable.Columns.ERROR_CODE.name, 0);
      cv.put(DownloadTable.Columns.ERROR_MSG.name, "");
    }
    cv.put(DownloadTable.Columns.CREATE_TIME.name, task.getCreateTime());
    cv.put(DownloadTable.Columns.DONE_TIME.name, task.getDoneTime());
    cv.put(DownloadTable.Columns.REMOTE_FILE_SIZE.name, task.getRemoteFileSize());
    cv.put(DownloadTable.Columns.REMOTE_MD5.name, DownloadUtils.nullToEmpty(task.getRemoteMd5()));
    cv.put(DownloadTable.Columns.E_TAG.name, DownloadUtils.nullToEmpty(task.getEtag()));
    cv.put(DownloadTable.Columns.UNIQUE_ID.name, DownloadUtils.nullToEmpty(task.getUniqueId()));
    cv.put(DownloadTable.Columns.TEMP_FILE_NAME.name, DownloadUtils.nullToEmpty(task.getTempFileName()));
    cv.put(DownloadTable.Columns.DETECT_RESULT.name, task.getDetectResult().ordinal());
    cv.put(DownloadTable.Columns.REAL_PATH.name, DownloadUtils.nullToEmpty(task.getRealUrl()));
    cv.put(DownloadTable.Columns.RUN_PATH.name, DownloadUtils.nullToEmpty(task.getRunPath()));
    cv.put(DownloadTable.Columns.STAGE.name, task.getStage());
    cv.put(DownloadTable.Columns.IS_POST.name, task.isPostMethod() ? 1 : 0);
    cv.put(DownloadTable.Columns.POST_DATA.name, DownloadUtils.nullToEmpty(task.getPostData()));
    cv.put(DownloadTable.Columns.SUMMARY.name, DownloadUtils.nullToEmpty(task.getSummary()));
    cv.put(DownloadTable.Columns.HOST.name, DownloadUtils.nullToEmpty(task.getHost()));
    cv.put(DownloadTable.Columns.EXT_MAP.name, DownloadUtils.mapToJson(task.getExtraMap()));
    List<ContentValues> cvList = new ArrayList<>();
    cvList.add(cv);
    // The insert count is not checked: the task is returned even when the row could not be
    // written.
    insertRows(DownloadTable.TABLE_NAME, cvList);
    return task;
  }

  @Override
  public final DownloadTask getTaskByUrl(String url) {
    // The URL is bound as an argument rather than placed into the SQL text.
    String[] args = new String[]{url};
    String selection = DownloadTable.Columns.URL.name + "=?";
    List<DownloadTask> tasks = queryList(new DownloadTaskQuery(selection){
      @Override
      public String[] getSelectionArgs() {
        return args;
      }
    });
    // Returns null when no row matches; otherwise the newest matching task, because of the default
    // descending order.
    return tasks.isEmpty() ? null : tasks.get(0);
  }

  @Override
  public final List<DownloadTask> getUnfinishedTasks() {
    // Oldest first, overriding the default newest-first order.
    String orderBy =
        DownloadTable.Columns.CREATE_TIME.name + " ASC";
    // Status and pause reason are stored as ordinals. Rows are left out if they are complete,
    // failed, or paused manually, and every other row is returned, including tasks paused for
    // other reasons.
    String selection =
        DownloadTable.Columns.STATUS.name + "!=" + DownloadStatus.COMPLETE.ordinal()
            + " AND " +
            DownloadTable.Columns.STATUS.name + "!=" + DownloadStatus.FAILED.ordinal()
            + " AND " +
            DownloadTable.Columns.PAUSE_REASON.name + "!=" + PauseReason.MANUAL.ordinal();
    return queryList(new DownloadTaskQuery(selection){
      @Override
      public String getOrderBy() {
        return orderBy;
      }
    });
  }

  @Override
  public final List<ByteRange> getSlices(int taskId) {
    // Only slices with bytes still to fetch come back, because DownloadSliceQuery drops rows whose
    // start is past their end.
    String sliceSelection = DownloadSliceTable.Columns.TASK_ID.name + "=" + taskId;
    return queryList(new DownloadSliceQuery(sliceSelection));
  }

  @Override
  public final List<ByteRange> splitSlices(int taskId, long fileSize, boolean forceSkipSlice) {
    List<ByteRange> sliceList = new LinkedList<>();
    int sliceCount;
    // Files under 20 MiB (20971520 bytes), or any file when forceSkipSlice is set, get one slice;
    // files under 50 MiB get two; larger files get three.
    if (forceSkipSlice || fileSize < 20 * 1024 * 1024) {
      sliceCount = 1;
    } else if (fileSize < 50 * 1024 * 1024) {
      sliceCount = 2;
    } else {
      sliceCount = 3;
    }
    if (sliceCount == 1) {
      // One slice covering [0, fileSize-1], both ends inclusive. A fileSize of 0 gives [0, -1],
      // which DownloadSliceQuery treats as already finished.
      sliceList.add(new ByteRange(taskId, 0, 0, fileSize + 0 - 1));
    } else {
      // 第一片比平均大小多 1%，最后一片取剩余部分
      long start = 0L;
      long end = 0L;
      // The ceiling of fileSize / sliceCount, computed in integer arithmetic. For fileSize
      // 31457280 (30 MiB) split into 2 slices this is 15728640; the 1% added on the next line,
      // calculated in float, makes it 15885926.
      long firstSliceSize = (long) (float) ((fileSize + sliceCount - 1) / sliceCount);
      firstSliceSize = (long) (firstSliceSize + firstSliceSize * 0.01f);
      // The share of each middle slice. With 3 slices it sizes slice 1; with 2 slices it is
      // computed but the last slice ignores it.
      long lastSliceSize = (fileSize - firstSliceSize) / (sliceCount - 1);
      for (int i = 0; i < sliceCount; i++) {
        if (i == 0) {
          // The first end equals firstSliceSize, so slice 0 spans firstSliceSize+1 bytes; in the
          // 30 MiB example that is [0, 15885926].
          end += firstSliceSize;
        } else if (i == sliceCount - 1) {
          // The last slice always ends at fileSize-1 and takes any remainder left by rounding,
          // giving [15885927, 31457279] in the example.
          end = fileSize + 0 - 1;
        } else {
          end += lastSliceSize;
        }
        sliceList.add(new ByteRange(taskId, i, start, end));
        // Each slice starts right after the previous end, so the ranges are contiguous and do not
        // overlap.
        start = end + 1;
      }
    }
    return sliceList;
  }

  @Override
  public final void deleteSlices(int taskId) {
    String selection = DownloadSliceTable.Columns.TASK_ID.name + "=" + taskId;
    // Removes every slice row of the task; the task row itself stays.
    deleteRows(DownloadSliceTable.TABLE_NAME, selection);
  }

  @Override
  public final void replaceSlices(int taskId, List<ByteRange> slices) {
    // 先删除
    String selection = DownloadSliceTable.Columns.TASK_ID.name + "=" + taskId;
    // The delete runs on its own, outside the insert transaction. An empty list only deletes,
    // because insertRows returns early on empty input.
    deleteRows(DownloadSliceTable.TABLE_NAME, selection);

    // 再插入
    List<ContentValues> valueList = new ArrayList<>();
    for (ByteRange range : slices) {
      ContentValues cv = new ContentValues();
      cv.put(DownloadSliceTable.Columns.TASK_ID.name, taskId);
      // The slice index is saved with the row so that updateSlice can find it later by task id and
      // index.
      cv.put(DownloadSliceTable.Columns.SLICE_INDEX.name, range.sliceIndex);
      cv.put(DownloadSliceTable.Columns.RANGE_LEFT.name, range.start);
      cv.put(DownloadSliceTable.Columns.RANGE_RIGHT.name, range.end);
      valueList.add(cv);
    }
    insertRows(DownloadSliceTable.TABLE_NAME, valueList);
  }

  @Override
  public final void updateSlice(int taskId, ByteRange range) {
    // Finds the row by task id plus slice index. If no row matches, nothing is written, because
    // this is an update and never an insert.
    String selection = DownloadSliceTable.Columns.TASK_ID.name
        + "="
        + taskId
        + " AND "
        + DownloadSliceTable.Columns.SLICE_INDEX.name
        + "="
        + range.sliceIndex;
    ContentValues cv = new ContentValues();
    cv.put(DownloadSliceTable.Columns.RANGE_LEFT.name, range.start);
    cv.put(DownloadSliceTable.Columns.RANGE_RIGHT.name, range.end);
    updateRows(DownloadSliceTable.TABLE_NAME, cv, selection);
  }

  @Override
  public final void updateColumn(int taskId, ColumnType type, String columnName, Object value) {
    // The value must be a boxed Integer, Long or String matching type; any other value throws
    // here, before updateRows' try block. Any other ColumnType leaves the values empty, and
    // nothing is written.
    ContentValues cv = new ContentValues(1);
    if (type == ColumnType.INT) {
      cv.put(columnName, (int) value);
    } else if (type == ColumnType.LONG) {
      cv.put(columnName, (long) value);
    } else if (type == ColumnType.STRING) {
      cv.put(columnName, (String) value);
    }
    // columnName is used as given, so it must be a DownloadTable column name.
    String selection = DownloadTable.Columns.TASK_ID.name + "=" + taskId;
    updateRows(DownloadTable.TABLE_NAME, cv, selection);
  }

  @Override
  public final List<DownloadTask> getNotDeletedTasks() {
    // Returns every task whose status is not DELETE, newest first.
    String selection = DownloadTable.Columns.STATUS.name +
        "!=" + DownloadStatus.DELETE.ordinal();
    return queryList(new DownloadTaskQuery(selection));
  }

  @Override
  public final void deleteTask(int taskId) {
    String selection = DownloadTable.Columns.TASK_ID.name + "=" + taskId;
    // Removes only the task row; its slice rows stay unless deleteSlices is also called.
    deleteRows(DownloadTable.TABLE_NAME, selection);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    DownloadLog.i("TKD_DOWN::DownDBStore", "[CREATE_DB]");
    DownloadLog.i("TKD_DOWN::DownDBStore", "createNewDownloadTable");
    // Runs only when the database file is first created, and creates all three tables.
    DownloadSliceTable.createTable(db);
    DownloadTable.createTable(db);
    DownloadExtTable.createTable(db);
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Logs only; no tables are changed.
    DownloadLog.i("TKD_DOWN::DownDBStore",
        "[UPDATE_DB] called with: db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion
            + "]");
  }

  @Override
  public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade; here a
    // downgrade is only logged.
    DownloadLog.i("TKD_DOWN::DownDBStore",
        "[DOWN_DB] called with: db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion
            + "]");
  }
}

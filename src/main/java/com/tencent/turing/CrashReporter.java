/*
 * Process-wide singleton that turns caught throwables into crash packets, saves them through a
 * TuringEnvironment's event helper, and later reloads them as upload-ready CrashRecord batches.
 * reportException builds crash details and a packet with CrashStore and saves the packet only when
 * the store returns an index other than -1. loadCrashRecords decodes each listed file into a
 * CrashReportPacket and groups up to five packets with their paths. Each group is then wrapped
 * with an upload header into one record, which callers use to send the payload and later delete
 * the files.
 */
package com.tencent.turing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CrashReporter
{
  private static CrashReporter mInstance = null;
  private CrashStore store = new CrashStore();
  
  private CrashReporter()
  {
  }
  
  private CrashStore getStore()
  {
    return store;
  }
  
  /**
   * The second null check under the class lock keeps concurrent first callers from each building
   * an instance.
   */
  public static CrashReporter getInstance()
  {
    if (mInstance == null) {
      synchronized (CrashReporter.class)
      {
        if (mInstance == null) {
          mInstance = new CrashReporter();
        }
      }
    }
    return mInstance;
  }
  
  /**
   * Returns true whenever an environment is given, even when the index is -1 and nothing is saved.
   * The location string comes from the throwable and the given package prefix, and it also selects
   * the save index.
   */
  public boolean reportException(TuringEnvironment environment, Throwable ex, String strategy)
  {
    if (environment == null) {
      return false;
    }
    String location = getStore().getCrashLocation(ex, "com.tencent");
    
    CrashStore.CrashDetails details = CrashStore.CrashDetails.build().setLocation(location)
      .setThreadName(Thread.currentThread().getName())
      .setProcessName(AppInfoUtil.getProcessName(environment.getAppContext()))
      .setTag(strategy);
    
    CrashReportPacket pack = getStore().buildPacket(environment.getAppContext(), ex, details);
    
    int index = getStore().getCrashIndex(location);
    if (-1 != index) {
      environment.getEventHelper().saveCrash(index, pack);
    }
    return true;
  }
  
  /**
   * Returns null for a null environment or when no files are listed; otherwise it returns a list
   * that is empty if every file decodes to nothing. Files with null or zero-length bytes are
   * skipped and belong to no record. Example: seven readable files give a record of five in the
   * loop and a record of two after it.
   */
  public List<CrashRecord> loadCrashRecords(TuringEnvironment environment, int maxNumber, String fingerPrint)
  {
    if (environment == null) {
      return null;
    }
    List<String> filePaths = environment.getEventHelper().listCrashFiles(maxNumber);
    List<CrashRecord> crashRecords = null;
    if ((filePaths != null) && (!filePaths.isEmpty()))
    {
      crashRecords = new ArrayList();
      ArrayList<String> filePathBatch = new ArrayList();
      ArrayList<CrashReportPacket> packetBatch = new ArrayList();
      for (String filePath : filePaths)
      {
        byte[] bytes = environment.getEventHelper().decode(filePath);
        if ((bytes != null) && (bytes.length > 0))
        {
          CrashReportPacket crashReportPacket = new CrashReportPacket();
          crashReportPacket.readFrom(new JceInputStream(bytes));
          filePathBatch.add(filePath);
          packetBatch.add(crashReportPacket);
          // flush a full batch of five packets into one record
          if (packetBatch.size() >= 5)
          {
            CrashRecord record = buildCrashRecord(environment, fingerPrint, packetBatch, filePathBatch);
            if (record != null) {
              crashRecords.add(record);
            }
          }
        }
      }
      // Flushes the leftover partial batch; with no packets left, buildCrashRecord returns null
      // and nothing is added.
      CrashRecord record = buildCrashRecord(environment, fingerPrint, packetBatch, filePathBatch);
      if (record != null) {
        crashRecords.add(record);
      }
    }
    return crashRecords;
  }
  
  /**
   * Both batch lists are cleared after any non-empty attempt, even when the payload is null, so
   * those packets are not carried into the next batch. The path list is copied so the record keeps
   * its own paths after the clear.
   */
  private CrashRecord buildCrashRecord(TuringEnvironment environment, String strategy, ArrayList<CrashReportPacket> packets, ArrayList<String> paths)
  {
    CrashRecord record = null;
    if ((packets != null) && (!packets.isEmpty()))
    {
      byte[] bytes = buildPayload(environment.getAppContext(), packets, strategy);
      if (bytes != null)
      {
        record = new CrashRecord();
        record.data = bytes;
        record.fileNames = new ArrayList(paths);
      }
      paths.clear();
      packets.clear();
    }
    return record;
  }
  
  /**
   * Serializes the packets and wraps them under a header of fixed SDK values plus a build string
   * made from the host app's package and version name. Returns null when the context is missing or
   * there are no packets.
   */
  private byte[] buildPayload(Context context, ArrayList<CrashReportPacket> packets, String strategy)
  {
    if ((context != null) && (packets != null) && (!packets.isEmpty()))
    {
      byte[] bytes = getStore().serializePackets(packets);
      String version = "V_301076_10_C_" + AppInfoUtil.getPackageName(context) + '_' + AppInfoUtil.getVersionName(context);
      CrashStore.UploadHeader header = CrashStore.UploadHeader.build().setPackageName("com.tencent.turingsmi").setBuildInfo(version).setVersionName("1.0.8").setVersionCode(String.valueOf(10));
      
      return getStore().wrapPayload(header, bytes);
    }
    return null;
  }
  
  /**
   * Five files are allowed for each requested batch, matching the flush size in loadCrashRecords;
   * zero or a negative number gives 0. Example: 2 gives 10.
   */
  public int calcFetchLimit(int limitedBatch)
  {
    if (limitedBatch <= 0) {
      return 0;
    }
    return limitedBatch * 5;
  }
}

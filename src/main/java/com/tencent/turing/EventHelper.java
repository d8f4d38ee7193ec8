package com.tencent.turing;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * File store of crash packets (files/turing_smi/cr, one file per crash slot) and training samples
 * (files/turing_smi/sp/SCENE, one file per sample), each file one encoded struct.
 */
public class EventHelper {
    private final TuringEnvironment environment;

    public EventHelper(TuringEnvironment environment) {
        this.environment = environment;
    }

    private File root() {
        return new File(this.environment.getAppContext().getFilesDir(), "turing_smi");
    }

    /** The files of a directory, oldest first; empty when there are none. */
    private static List<File> listOldestFirst(File dir) {
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        return new ArrayList<>(Arrays.asList(files));
    }

    /** Saves the packet in its slot; a later crash at the same place replaces it. */
    public boolean saveCrash(int index, CrashReportPacket packet) {
        return FileUtil.write(new File(new File(root(), "cr"), "c_" + index), packet.toByteArray());
    }

    /** Paths of up to maxNumber crash files, oldest first. */
    public List<String> listCrashFiles(int maxNumber) {
        List<String> paths = new ArrayList<>();
        for (File file : listOldestFirst(new File(root(), "cr"))) {
            if (paths.size() >= maxNumber) {
                break;
            }
            paths.add(file.getPath());
        }
        return paths;
    }

    /** The encoded struct a file holds; null when it cannot be read. */
    public byte[] decode(String path) {
        return FileUtil.read(new File(path));
    }

    public boolean saveSample(String jobId, int scene, TrackReport report) {
        if (report == null) {
            return false;
        }
        File file = new File(new File(root(), "sp/" + scene), jobId + "_" + System.currentTimeMillis());
        return FileUtil.write(file, report.toByteArray());
    }

    /**
     * The scene's samples with their paths, oldest first and at most the configured number of
     * scene files; a file that does not decode is deleted.
     */
    public Map<TrackReport, String> loadSamples(int scene) {
        int max = this.environment.getJob().getTuringSMIConfig().getMaxScenesFiles();
        Map<TrackReport, String> samples = new LinkedHashMap<>();
        for (File file : listOldestFirst(new File(root(), "sp/" + scene))) {
            if (samples.size() >= max) {
                break;
            }
            TrackReport report = (TrackReport) CodecUtil.deserialize(decode(file.getPath()), new TrackReport(), false);
            if (report == null) {
                FileUtil.deleteFile(file.getPath());
            } else {
                samples.put(report, file.getPath());
            }
        }
        return samples;
    }
}

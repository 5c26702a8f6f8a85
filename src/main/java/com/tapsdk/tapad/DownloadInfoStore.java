package com.tapsdk.tapad;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The info Store implementation backed by an {@link SparseArray}, this class will store
 * all the download info into the memory.
 */
public final class DownloadInfoStore implements DownloadStore {

    public final SparseArray<DownloadInfo> infos;
    public final SparseArray<DownloadBlock> pendingInfos = new SparseArray<>();
    // key -> id 映射，防止对相同 key 重复建立映射
    @NonNull
    public final KeyIndex keyIndex;
    public final List<Integer> reservedIds;
    public final HashMap<String, String> fileNames;
    public final ArrayList<Integer> sortedIds;

    /**
     * Assigns the data structures as the actual storage for the store.
     *
     * @param infos       The map presents the readable information stored in the infoStore.
     * @param reservedIds The collection presents the used IDs, be aware of duplication with ids
     *                    in infos.
     */
    public DownloadInfoStore(SparseArray<DownloadInfo> infos, ArrayList<Integer> reservedIds,
                      HashMap<String, String> fileNames) {
        this.infos = infos;
        this.reservedIds = reservedIds;
        this.fileNames = fileNames;
        this.keyIndex = new KeyIndex();
        final int size = infos.size();
        sortedIds = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            sortedIds.add(infos.valueAt(i).id);
        }
        Collections.sort(sortedIds);
    }

    public synchronized int allocateId() {
        int id = 0;
        int position = 0;
        int lastId = 0;

        synchronized (this) {
            for (int i = 0; i < this.sortedIds.size(); i++) {
                final Integer sortedId = this.sortedIds.get(i);
                if (sortedId == null) {
                    id = lastId + 1;
                    position = i;
                    break;
                }

                if (lastId == 0) {
                    if (sortedId != 1) {
                        id = 1;
                        position = 0;
                        break;
                    }
                } else {
                    if (sortedId != (lastId + 1)) {
                        id = lastId + 1;
                        position = i;
                        break;
                    }
                }

                lastId = sortedId;
            }

            if (id == 0) {
                if (!this.sortedIds.isEmpty()) {
                    id = 1 + this.sortedIds.get(this.sortedIds.size() - 1);
                    position = this.sortedIds.size();
                } else {
                    id = 1;
                    position = 0;
                }
            }

            this.sortedIds.add(position, id);
        }

        return id;
    }

    @Override
    public DownloadInfo findSameTaskInfo(@NonNull DownloadTask task, @NonNull DownloadInfo ignoredInfo) {
        final SparseArray<DownloadInfo> clonedInfos;
        synchronized (this) {
            clonedInfos = infos.clone();
        }
        final int size = clonedInfos.size();
        for (int i = 0; i < size; i++) {
            final DownloadInfo info = clonedInfos.valueAt(i);
            if (info != ignoredInfo && info.isSameTask(task)) {
                return info;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String getFileName(String url) {
        return fileNames.get(url);
    }

    /**
     * Do nothing.
     */
    @Nullable
    @Override
    public void prepare() {
    }

    /**
     * Do nothing.
     */
    @Override
    public void flush() {
    }

    @Override
    public synchronized void remove(int id) {
        infos.remove(id);
        // 如果不在 pendingInfos 中，则从 sortedIds 中删除对应id
        if (pendingInfos.get(id) == null) {
            sortedIds.remove((Integer) id);
        }
        // 同时更新 KeyIndex
        String key = keyIndex.idToKey.get(id);
        if (key != null) {
            keyIndex.keyToId.remove(key);
            keyIndex.idToKey.remove(id);
        }
    }

    // ---------------------- rw operation -------------------------------

    @Override
    public DownloadInfo get(int id) {
        return infos.get(id);
    }

    @Override
    public void addProgress(@NonNull DownloadInfo info, int blockIndex, long increaseLength)
            throws IOException {
        final int id = info.id;
        final DownloadInfo existInfo = infos.get(id);
        // Check the existing reference of the info was still the same, to ensure the
        // stored info was still existing on the store.
        if (info != existInfo) {
            //If not the same, means the stored info was deleted or info was replaced
            // by a new one.
            throw new IOException("Info not on store!");
        }

        // Uses AtomicLong for increasing to make sure the update thread-safe.
        (existInfo.getBlock(blockIndex)).currentOffset.addAndGet(increaseLength);
    }

    @Override
    public void onTaskStatusChanged(int id, @NonNull DownloadStatus status, @Nullable IOException e) {
        // Removes the info if the download has completed.
        if (status == DownloadStatus.COMPLETED) {
            remove(id);
        }
    }

    @Override
    public boolean isResumeSupported() {
        return true;
    }

    @NonNull
    @Override
    public DownloadInfo createInfo(@NonNull DownloadTask task) {
        final DownloadInfo info = new DownloadInfo(task.id, task.url, task.parentFile, task.fileNameHolder.fileName);
        synchronized (this) {
            this.infos.put(task.id, info);
            pendingInfos.remove(task.id);
        }

        return info;
    }


    @Override
    public boolean updateInfo(@NonNull DownloadInfo info) {
        // put file filename into map
        final String filename = info.fileNameHolder.fileName;
        if (info.autoFileName && filename != null) {
            fileNames.put(info.url, filename);
        }

        final DownloadInfo value = infos.get(info.id);
        if (value == null) {
            return false;
        }

        if (value == info) {
            return true; // fast return.
        }

        // The info on the info store and the target info is different,
        // update the info on the info store
        synchronized (this) {
            this.infos.put(info.id, info.copy());
        }
        return true;
    }


    @Override
    public boolean reserveId(int id) {
        if (reservedIds.contains(id)) {
            return false;
        }
        synchronized (reservedIds) {
            if (reservedIds.contains(id)) {
                return false;
            }

            reservedIds.add(id);
        }
        return true;
    }

    @Override
    public boolean releaseId(int id) {
        synchronized (reservedIds) {
            return reservedIds.remove((Integer) id);
        }
    }

    @Override
    public boolean containsId(int id) {
        return reservedIds.contains(id);
    }


    @Override
    public synchronized int getOrCreateId(@NonNull DownloadTask task) {
        // 如果存在对应映射的key
        Object tag = task.tag;
        String key = task.url + task.parentFile + (tag == null ? "" : (String) tag) + task.fileNameHolder.fileName;
        Integer existingId = (Integer) keyIndex.keyToId.get(key);
        if (existingId != null) {
            return existingId;
        }

        //如果存在相同任务的 info，则直接返回存在的 id
        for (int i = 0, size = infos.size(); i < size; i++) {
            final DownloadInfo info = infos.valueAt(i);
            if (info == null) {
                continue;
            }

            if (info.isSameTask(task)) {
                return info.id;
            }
        }

        for (int i = 0, size = pendingInfos.size(); i < size; i++) {
            final DownloadBlock pendingInfo = pendingInfos.valueAt(i);
            if (pendingInfo == null) {
                continue;
            }

            if (pendingInfo.getFile().equals(task.getFile())) {
                return pendingInfo.getId();
            }

            // check path
            // 如果目录相同，还需判断文件名是否相同
            if (pendingInfo.getParentFile().equals(task.getParentFile())) {
                final String pendingInfoFileName = pendingInfo.getFilename();
                final String taskFileName = task.getFilename();
                if (taskFileName != null && taskFileName.equals(pendingInfoFileName)) {
                    return pendingInfo.getId();
                }
            }
        }

        final int id = allocateId();
        pendingInfos.put(id, new DownloadTask.TaskRecord(id, task));

        Object newTag = task.tag;
        String newKey = task.url + task.parentFile + (newTag == null ? "" : (String) newTag) + task.fileNameHolder.fileName;
        keyIndex.keyToId.put(newKey, id);
        keyIndex.idToKey.put(id, newKey);
        return id;
    }
}

/*
 * Plain data holder for one download, passed between components as a Parcelable; its public fields
 * are written and read one by one.
 */
package com.selvivo.browser.download_v2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download as DownloadManager keeps it (one row of download_item_info), sent with its broadcasts.
 */
public class DownloadTask implements Parcelable {
    /**
     * Values of state.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_FAILED = 3;

    public long id;
    public String url;
    public String fileName;
    public String path;
    public String mimeType;
    public long totalBytes;
    public long downloadedBytes;
    public int state;

    public DownloadTask() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, four strings, two byte
     * counts, then state. A new field must go at the same place in both methods.
     */
    private DownloadTask(Parcel in) {
        id = in.readLong();
        url = in.readString();
        fileName = in.readString();
        path = in.readString();
        mimeType = in.readString();
        totalBytes = in.readLong();
        downloadedBytes = in.readLong();
        state = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(url);
        out.writeString(fileName);
        out.writeString(path);
        out.writeString(mimeType);
        out.writeLong(totalBytes);
        out.writeLong(downloadedBytes);
        out.writeInt(state);
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable types must expose this static CREATOR, which Android uses to rebuild tasks and
     * arrays of them.
     */
    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };
}

package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Files: the download directories, file kinds by extension, opening files and reading text.
 */
public final class FileUtils {
    /** PrefsUtil key of the download directory the user chose (FileExplorerActivity writes it). */
    public static final String KEY_DOWNLOAD_PATH = "sp_key_download_path";

    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "wma", "mid");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "flv", "wmv", "m4v", "ts");
    private static final List<String> DOCUMENT = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "epub", "csv");

    /** The public Downloads directory. */
    public static String getDefaultDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static String getDefaultDownloadPath() {
        return getDefaultDir();
    }

    /** The chosen download directory, the default one until the user picks another. */
    public static String getDownloadPath(Context context) {
        return PrefsUtil.getString(context, KEY_DOWNLOAD_PATH, getDefaultDownloadPath());
    }

    /** The chosen download directory, created when missing. */
    public static String getDownloadDir(Context context) {
        String path = getDownloadPath(context);
        new File(path).mkdirs();
        return path;
    }

    public static boolean isWritableDir(String dir) {
        if (dir == null) {
            return false;
        }
        File file = new File(dir);
        return (file.isDirectory() || file.mkdirs()) && file.canWrite();
    }

    /** The lower-case text after the last '.', or null when the name has none. */
    public static String getFileExtension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 || dot == fileName.length() - 1 ? null : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public static boolean isImageFile(String fileName) {
        return IMAGE.contains(getFileExtension(fileName));
    }

    public static boolean isAudioFile(String fileName) {
        return AUDIO.contains(getFileExtension(fileName));
    }

    public static boolean isVideoFile(String fileName) {
        return VIDEO.contains(getFileExtension(fileName));
    }

    public static boolean isDocumentFile(String fileName) {
        return DOCUMENT.contains(getFileExtension(fileName));
    }

    /** "Text/HTML; charset=utf-8" becomes "text/html". */
    public static String normalizeMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int semicolon = mimeType.indexOf(';');
        return (semicolon < 0 ? mimeType : mimeType.substring(0, semicolon)).trim().toLowerCase(Locale.US);
    }

    /**
     * Opens the file in an app for its type (any app when the type is unknown), shared through the
     * app's FileProvider.
     */
    public static void openFile(Activity activity, File file) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(file.getName()));
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        view(activity, uri, mimeType == null ? "*/*" : mimeType);
    }

    /** Plays a media URL in another app without downloading it. */
    public static void openMedia(Activity activity, String url, String mimeType) {
        view(activity, Uri.parse(url), mimeType);
    }

    private static void view(Activity activity, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app for this type
        }
    }

    /** All lines as UTF-8; the stream is closed. */
    public static List<String> readLines(InputStream in) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    /** The file as UTF-8 text, or null when it can't be read. */
    public static String readString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            CommonUtil.closeQuietly(in);
        }
    }

    public static void delete(File file) throws IOException {
        if (!file.delete() && file.exists()) {
            throw new IOException("cannot delete " + file);
        }
    }
}

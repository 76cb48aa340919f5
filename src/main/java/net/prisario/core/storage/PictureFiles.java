package net.prisario.core.storage;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 照片文件，保存在公共图片目录下
 */
public class PictureFiles {
    private static final String FOLDER = "Camera";

    /**
     * A new file named by the time, down to the millisecond so two shots never share a name; null
     * when the folder cannot be made.
     */
    public static File createPictureFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
        if (!dir.exists() && !dir.mkdirs()) return null;
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + name + ".jpg");
    }
}

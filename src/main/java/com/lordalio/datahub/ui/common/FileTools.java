package com.lordalio.datahub.ui.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files the app keeps in its first external media folder, where the detail screens look for
 * attachments already downloaded.
 */
public class FileTools {
    private static final String UPLOAD_FILE_NAME = "upload.jpg";

    /**
     * Writes the data under the given name and returns the file, or null when it can't be written.
     */
    public static File saveAttachmentFile(Context context, byte[] data, String fileName) {
        File file = new File(context.getExternalMediaDirs()[0], fileName);
        try (OutputStream output = new FileOutputStream(file)) {
            output.write(data);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies a picked file (a content or file Uri) into the app's folder and returns the copy, or
     * null when it can't be read.
     */
    public static File saveUploadFile(Context context, Uri uri) {
        File file = new File(context.getExternalMediaDirs()[0], UPLOAD_FILE_NAME);
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(file)) {
            if (input == null)
                return null;
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

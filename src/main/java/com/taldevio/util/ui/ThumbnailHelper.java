/*
 * Loads and writes small previews of recordings. loadThumbnail chooses the source: a photo is read
 * from itself, through StorageManager when a storage root is set and otherwise decoded
 * downsampled. A video is read from the sibling .jpg that saveThumbnail wrote. decodeSampled reads
 * the image bounds first, picks a power-of-two sample size with calculateInSampleSize and only
 * then decodes, so a large image is not decoded at full size. saveThumbnail takes a frame from a
 * content URI with MediaMetadataRetriever, or from a file path, and compresses it as a JPEG at
 * quality 95.
 */
package com.taldevio.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import app.util.AppUtil;
import app.util.StorageManager;

import com.taldevio.lib.DRApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small pictures of the recordings: a video's thumbnail is a .jpg of the same name beside it.
 */
public class ThumbnailHelper {
    /**
     * Target edge in pixels, used both for decoded previews and for frames taken from content
     * URIs.
     */
    private static final int THUMB_SIZE = 96;

    /**
     * A photo's thumbnail (thumbPath "") is made from the photo; a video's is read from its .jpg:
     * the file thumbPath, or in the storage tree the document named like the video. Null if none.
     */
    public static Bitmap loadThumbnail(Context context, String mediaUri, String thumbPath) {
        StorageManager sm = StorageManager.getInstance();
        // Both strings are compared with equals, so a null thumbPath or mediaUri throws here.
        if (thumbPath.equals("")) {
            if (mediaUri.equals("")) {
                return null;
            }
            if (sm.isRootSet()) {
                return sm.getThumbnail(Uri.parse(mediaUri));
            }
            return decodeSampled(context, Uri.parse(mediaUri));
        }
        if (new File(thumbPath).exists()) {
            return decodeSampled(context, Uri.fromFile(new File(thumbPath)));
        }
        // dot > 0 skips a URI that has no dot or starts with one; "…/clip.mp4" becomes
        // "…/clip.jpg".
        int dot = mediaUri.lastIndexOf('.');
        if (sm.isRootSet() && dot > 0) {
            return decodeSampled(context, Uri.parse(mediaUri.substring(0, dot) + ".jpg"));
        }
        return null;
    }

    /** The power of two to divide a picture by so that it still covers the wanted size. */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A picture already within the wanted size keeps 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: 1000x800 for 96x96 halves to 500x400, and the loop doubles through 2 and 4
            // to 8; at 8, 500/8 = 62 is below 96, so it stops. The result is 8, and the decode of
            // 125x100 still covers 96.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // A rotation of 0 returns the input bitmap itself; any other angle gives a new, filtered
        // bitmap.
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the thumbnail of the video (a path, or a document in the storage tree) as jpgName
     * beside it (in the tree: in the root's subFolder).
     */
    public static void saveThumbnail(String video, String subFolder, String jpgName) {
        Context context = DRApp.getAppContext();
        OutputStream out = null;
        try {
            Bitmap thumb;
            // A path starting with "content:" is treated as a storage-tree document; anything else
            // is treated as a file path.
            if (video.startsWith("content:")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, Uri.parse(video));
                    thumb = ThumbnailUtils.extractThumbnail(retriever.getFrameAtTime(), THUMB_SIZE, THUMB_SIZE);
                } finally {
                    // Released in finally, so the retriever is freed even when the frame
                    // extraction throws.
                    retriever.release();
                }
                // With no frame, nothing is written and no file is created.
                if (thumb == null) {
                    return;
                }
                // findFile returns null when subFolder does not exist; the exception that follows
                // is caught below and only logged.
                DocumentFile folder = StorageManager.getInstance().getRootFolder().findFile(subFolder);
                out = context.getContentResolver().openOutputStream(folder.createFile("image/jpeg", jpgName).getUri());
            } else {
                thumb = ThumbnailUtils.createVideoThumbnail(video, MediaStore.Images.Thumbnails.MICRO_KIND);
                if (thumb == null) {
                    return;
                }
                out = new FileOutputStream(new File(new File(video).getParentFile(), jpgName));
            }
            // out is closed in finally, whether compress succeeds or throws.
            thumb.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            AppUtil.log("video thumbnail exception: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppUtil.log("video thumbnail close: " + e.getMessage());
                }
            }
        }
    }

    private static Bitmap decodeSampled(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight, and a second stream is opened for
            // the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, THUMB_SIZE, THUMB_SIZE);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}

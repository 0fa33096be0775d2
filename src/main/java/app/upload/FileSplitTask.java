/*
 * Splits one document into numbered part files of 512 KiB plus a shorter last part, written into
 * the "Upload" folder under the storage root, and reports the part count to a listener on the UI
 * thread. A single buffered input stream spans all parts, so each part continues from where the
 * previous copy stopped. Each part's name is the first execute argument followed by its 1-based
 * index. Any exception makes the reported count 0.
 */
package app.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import app.util.AppUtil;
import app.util.StorageManager;

import androidx.documentfile.provider.DocumentFile;

import com.taldevio.lib.DRApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public class FileSplitTask extends AsyncTask<String, Void, Integer> {

    /**
     * 524288 bytes is 512 KiB; with the 8192-byte buffer, each full part is copied as 64 reads and
     * no remainder piece.
     */
    private static final long PART_SIZE = 524288L;
    private static final long BUFFER_SIZE = 8192L;

    private SplitListener listener;
    private final DocumentFile sourceFile;

    public interface SplitListener {
        void onSplitFinished(int chunks);
    }

    public FileSplitTask(DocumentFile sourceFile) {
        this.sourceFile = sourceFile;
    }

    public void setListener(SplitListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {

        // The catch below also resets this, so a listener sees 0 after any failure, even if some
        // parts were already written.
        int chunks = 0;

        final String fileName = params[0];

        final Context context = DRApp.getAppContext();
        final ContentResolver contentResolver = context.getContentResolver();

        // If there is no "Upload" folder this is null, and the first createFile throws into the
        // catch. An empty file never calls createFile and simply returns 0.
        final DocumentFile docFolder = StorageManager.getInstance().getRootOrDefault().findFile(
                "Upload");

        try (BufferedInputStream bufferedStream = new BufferedInputStream(contentResolver.
                openInputStream(sourceFile.getUri()))) {

            final long fileSize = sourceFile.length();
            // Example: a 1,200,000-byte file gives 2 full parts (1,048,576 bytes) and a remainder
            // of 151,424 bytes. The remainder becomes part 3 below, so with base name "clip" the
            // parts are "clip1" to "clip3" and the listener receives 3.
            chunks = (int) (fileSize / PART_SIZE);
            final long remainderSize = fileSize % PART_SIZE;

            for (int index = 1; index <= chunks; index++) {

                DocumentFile destFile = docFolder.createFile("application/octet-stream", fileName + index);
                // a file-based folder adds the type's extension (".bin"); the parts are read by their bare names
                if (destFile != null && !destFile.getName().equals(fileName + index)) destFile.renameTo(fileName + index);

                if (destFile != null) {

                    try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                            contentResolver.openOutputStream(destFile.getUri()))) {

                        // copy one part in buffer-sized pieces
                        if (PART_SIZE > BUFFER_SIZE) {
                            long pieces = PART_SIZE / BUFFER_SIZE;
                            long remainder = PART_SIZE % BUFFER_SIZE;
                            for (int i = 0; i < pieces; i++)
                                copyChunk(bufferedStream, bufferedOutputStream, BUFFER_SIZE);
                            if (remainder > 0L)
                                copyChunk(bufferedStream, bufferedOutputStream, remainder);
                        } else {
                            copyChunk(bufferedStream, bufferedOutputStream, PART_SIZE);
                        }
                    }
                }
            }

            if (remainderSize > 0L) {

                // The remainder part takes the index after the last full part, and the returned
                // count includes it.
                chunks++;

                DocumentFile destFile = docFolder.createFile("application/octet-stream",
                        fileName + chunks);
                if (destFile != null && !destFile.getName().equals(fileName + chunks)) destFile.renameTo(fileName + chunks);

                if (destFile != null) {

                    try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                            contentResolver.openOutputStream(destFile.getUri()))) {

                        copyChunk(bufferedStream, bufferedOutputStream, remainderSize);
                    }
                }
            }

        } catch (Exception e) {
            AppUtil.logPlain("splitting file failed, exception: " + e.getMessage());
            // Parts already written stay in the folder; only the reported count is zeroed.
            chunks = 0;
        }

        AppUtil.logPlain("splitting finished: " + chunks);

        return chunks;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onSplitFinished(result);
        }
    }

    /**
     * Fills a buffer of exactly chunkSize bytes, looping because one read may return fewer bytes
     * than asked, and stops early at end of stream. Whatever was read is written, so a short read
     * at the end writes a short piece and an exhausted stream writes nothing. The int cast holds
     * for the part and buffer sizes used here.
     */
    private void copyChunk(BufferedInputStream bufferedStream,
                           BufferedOutputStream bufferedOutputStream, long chunkSize)
            throws IOException {

        byte[] inputBuffer = new byte[(int) chunkSize];

        int total = 0;
        while (total < inputBuffer.length) {
            int read = bufferedStream.read(inputBuffer, total, inputBuffer.length - total);
            if (read == -1) break;
            total += read;
        }

        if (total > 0) {
            bufferedOutputStream.write(inputBuffer, 0, total);
        }
    }
}

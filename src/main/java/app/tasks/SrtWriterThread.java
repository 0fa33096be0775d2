/*
 * Writes an SRT subtitle file for one recording on a background thread the constructor starts,
 * with count cues, each one second later in shown time, carrying the date and, when GPS data
 * exists, speed, altitude and coordinates. run goes through openWriter, writeText for each cue,
 * closeWriter and registerOutput in that order, and all four share the output state. Whether that
 * state is a Storage Access Framework document (uri and outputStream) or a plain file (path and
 * writer) is fixed once by useSaf. Afterwards the file may be moved into the video folder, and its
 * location is recorded for the row fileId.
 */
package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.camera.CaptureManager;
import app.util.AppUtil;
import app.util.FileDatabase;
import app.util.FileManager;
import app.util.FormatUtils;
import app.util.SrtScanListener;
import app.util.StorageManager;

import androidx.documentfile.provider.DocumentFile;

import com.taldevio.activities.Voyager;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

// srt file creation
public class SrtWriterThread extends Thread {
    private final Context context;
    /**
     * Each list is split on ";" with one entry per cue; "-" marks a missing speed or altitude and
     * "0" a missing coordinate.
     */
    private final String speeds;
    private final String altitudes;
    private final String latitudes;
    private final String longitudes;
    private final String fileName;
    final long fileId;
    /**
     * Number of cues written.
     */
    private final int count;
    private final boolean inVideoFolder;
    /**
     * Set only on the document route, by openWriter or from the rename result; a non-null value
     * makes registerOutput store it instead of scanning the path.
     */
    private Uri uri;
    private OutputStream outputStream;
    private FileWriter writer;
    /**
     * Starts in the temporary video folder on the card and, on the file route, becomes the renamed
     * path.
     */
    private String path;
    private boolean useSaf;

    public SrtWriterThread(Context context, String srtFileNameS, long recordingId, int srtIndexCount, String speeds, String altitudes, String latitudes, String longitudes, boolean inVideoFolder) {
        this.context = context;
        this.fileName = srtFileNameS;
        this.fileId = recordingId;
        this.count = srtIndexCount;
        this.speeds = speeds;
        this.altitudes = altitudes;
        this.latitudes = latitudes;
        this.longitudes = longitudes;
        this.inVideoFolder = inVideoFolder;
        this.path = Voyager.cardPath + "/" + CaptureManager.tempVideoFolder + "/" + srtFileNameS;
        this.useSaf = StorageManager.getInstance().isRootSet();
        start();
    }

    private void registerOutput() {
        // Moves the finished file out of the temporary folder; an empty rename result leaves uri
        // and path as they were.
        if (this.inVideoFolder) {
            String targetPath = FileManager.getVideoFolder() + this.fileName;
            String destinationUri = FileManager.renameFile(this.path, targetPath,
                                                           this.uri, "Videos", false);
            if (!destinationUri.equals("")) {
                if (this.useSaf) {
                    this.uri = Uri.parse(destinationUri);
                } else {
                    this.path = destinationUri;
                }
            }
        }
        FileDatabase database = FileDatabase.getInstance(this.context);
        // Document files get their uri saved in srtUri; plain files go to the media scanner, whose
        // SrtScanListener receives the database and row id.
        if (this.uri != null) {
            database.updateStringField("files", "fileId", this.fileId, "srtUri", this.uri.toString());
        } else {
            try {
                MediaScannerConnection.scanFile(this.context, new String[]{this.path}, null, new SrtScanListener(database, this.fileId));
            } catch (Exception e) {
                AppUtil.log("scanFile exception: " + e.getMessage());
            }
        }
    }

    private void openWriter() throws IOException {
        AppUtil.log("opening srt file: " + this.path);
        // If the temporary folder or the new document cannot be found, outputStream stays null and
        // writeText drops all text without error.
        if (this.useSaf) {
            DocumentFile docFile = StorageManager.getInstance().getRootFolder().findFile(CaptureManager.tempVideoFolder);
            if (docFile != null) {
                this.uri = StorageManager.getInstance().createDocument(docFile.getUri(), "application/octet-stream", this.fileName);
                if (this.uri != null) {
                    this.outputStream = this.context.getContentResolver().openOutputStream(this.uri);
                }
            }
        } else {
            // append false truncates any earlier file at this path.
            this.writer = new FileWriter(this.path, false);
        }
    }

    private void writeText(String text) throws IOException {
        if (this.useSaf) {
            if (this.outputStream != null) {
                this.outputStream.write(text.getBytes());
            }
        } else if (this.writer != null) {
            this.writer.write(text);
        }
    }

    private void closeWriter() throws IOException {
        AppUtil.log("closing srt file");
        if (this.useSaf) {
            if (this.outputStream != null) {
                this.outputStream.flush();
                this.outputStream.close();
            }
        } else if (this.writer != null) {
            this.writer.flush();
            this.writer.close();
        }
    }

    @Override
    public void run() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        String units = preferences.getString("unit", Voyager.unitDefault);
        String[] speeds_sp = this.speeds.split(";");
        String[] altitudes_sp = this.altitudes.split(";");
        String[] latitude_sp = this.latitudes.split(";");
        String[] longitude_sp = this.longitudes.split(";");
        // Cue times start from the date parsed from the file name and move on one second before
        // each cue is formatted, so cue 1 shows start plus one second.
        Calendar time = AppUtil.parseDateTime(this.fileName);

        String strDateFormat = preferences.getString("date_format", Voyager.dateFormatDefault);
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat + " HH:mm:ss", Locale.US);
        try {
            openWriter();

            // keeps its last value while the signature preference is blank
            String signature = "";
            int srtLine = 0;
            // Cue n (1-based, srtLine after the increment) runs from formatSrtTimestamp(n - 1) to
            // formatSrtTimestamp(n) and reads list entry n - 1; each cue opens with a newline, so
            // the file begins with an empty line.
            while (srtLine < this.count) {
                String startTimeString = FormatUtils.formatSrtTimestamp(srtLine);
                srtLine++;
                String srtChange = "\n" + srtLine;
                writeText(srtChange + "\n" + startTimeString + " --> " + FormatUtils.formatSrtTimestamp(srtLine));
                time.add(Calendar.SECOND, 1);
                String date = sdf.format(time.getTime());
                // Date only, plus the signature, when the speed list holds at most one entry or
                // the gps_method preference is "off".
                if (speeds_sp.length <= 1 || "off".equals(preferences.getString("gps_method", Voyager.gpsMethodDefault))) {
                    String signatureValue = preferences.getString("ovrl_subtitles_signature", Voyager.appTitleDefault);
                    if (signatureValue.trim().length() > 0) {
                        signature = "\n" + signatureValue;
                    }
                    writeText("\n" + date + signature + "\n");
                } else {
                    String speedStr = "---";
                    if (speeds_sp.length > srtLine - 1 && !speeds_sp[srtLine - 1].equals("-")) {
                        // Unit "m" keeps the stored km/h; any other unit converts to mph and
                        // rounds, so 100 becomes 62.
                        if (units.equals("m")) {
                            speedStr = speeds_sp[srtLine - 1];
                        } else {
                            try {
                                speedStr = "" + Math.round(Integer.parseInt(speeds_sp[srtLine - 1]) * 0.621371192d);
                            } catch (NumberFormatException e) {
                                speedStr = "---";
                            }
                        }
                    }
                    if (units.equals("m")) {
                        speedStr = speedStr + " km/h";
                    } else {
                        speedStr = speedStr + " mph";
                    }
                    String altStr = "---";
                    if (altitudes_sp.length > srtLine - 1 && !altitudes_sp[srtLine - 1].equals("-")) {
                        try {
                            // Altitude becomes feet for "ft" (100 gives 328) or yards for "yd"
                            // (100 gives 109) and stays as stored otherwise; the unit string is
                            // appended as given.
                            if (units.equals("ft")) {
                                altStr = "" + Math.round(Integer.parseInt(altitudes_sp[srtLine - 1]) * 3.28d);
                            } else if (units.equals("yd")) {
                                altStr = "" + Math.round(Integer.parseInt(altitudes_sp[srtLine - 1]) * 1.0936d);
                            } else {
                                altStr = altitudes_sp[srtLine - 1];
                            }
                        } catch (NumberFormatException e) {
                            altStr = "---";
                        }
                    }
                    String altStr2 = altStr + " " + units;
                    String latStr = latitude_sp.length > srtLine - 1 && !latitude_sp[srtLine - 1].equals("0") ? latitude_sp[srtLine - 1] : "-";
                    String lonStr = longitude_sp.length > srtLine - 1 && !longitude_sp[srtLine - 1].equals("0") ? longitude_sp[srtLine - 1] : "-";
                    String line1 = speedStr + "   " + date + "   " + altStr2;
                    // Pads "lat: ..." on the right to line1's length minus its own length, so lon
                    // starts at that column; with a 36-character line1 and "lat: 48.85" (10
                    // characters) the width is 26.
                    String line2 = String.format(Locale.US, "%1$-" + (line1.length() - ("lat: " + latStr).length()) + "s", "lat: " + latStr) + "lon: " + lonStr;
                    String signatureValue2 = preferences.getString("ovrl_subtitles_signature", Voyager.appTitleDefault);
                    if (signatureValue2.trim().length() > 0) {
                        // The signature is right-aligned to line1's width.
                        signature = "\n" + String.format(Locale.US, "%" + line1.length() + "s", signatureValue2);
                    }
                    writeText("\n" + line1 + "\n" + line2 + signature + "\n");
                }
            }
            // The file is closed before registerOutput so it is complete when moved or scanned; an
            // exception anywhere above skips registration.
            closeWriter();
            registerOutput();
        } catch (Exception e) {
            // Open streams are closed with their errors ignored; the partial file stays in place
            // and is never registered.
            AppUtil.log("file exception - could not create srt file: " + this.path);
            try {
                if (this.outputStream != null) {
                    this.outputStream.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (this.writer != null) {
                    this.writer.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}

/*
 * Lazily created singleton that appends text to a log file in the storage root. open() stores the
 * content resolver and returns early unless logging goes to a file. It then finds or creates the
 * log file, writing a device header only when it creates the file, and records logUri. write()
 * stays a no-op until logUri is set; after that, each call reopens the file in append mode,
 * writes, flushes and closes it. Both methods share the output field.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.taldevio.activities.Voyager;
import com.taldevio.lib.DRApp;

import java.io.FileOutputStream;
import java.io.IOException;

import androidx.documentfile.provider.DocumentFile;

public class LogFileWriter {
     private ContentResolver resolver;
     private FileOutputStream output;
     private Uri logUri;
     
     private static LogFileWriter instance = null;
     
     private LogFileWriter() { }
     
     /**
      * The first call creates the instance and later calls return it; there is no locking here.
      */
     public static LogFileWriter getInstance() {
    	 if (instance == null) {
    		 instance = new LogFileWriter();
    	 }
    	 return instance;
     }
     
     /**
      * Skips silently while output is null and adds no line break, so callers put "\n" in the text
      * themselves; bytes use the platform default charset.
      */
     private void writeLine(String str) throws IOException {
    	 if (output == null) {
    		 return;
    	 }
    	 
    	 output.write(str.getBytes());
     }
     
     /**
      * Variants 3, 6 and 7 get their own names and any other value gets the default; for example
      * appVariant 6 gives "FleetupLog.txt".
      */
     private String getLogFileName() {
    	 String logFileName;
    	 switch (DRApp.appVariant) {
			case 3: 
				logFileName = "NavitrexLog.txt";
		    	break;
			case 6:
				logFileName = "FleetupLog.txt";
		    	break;
			case 7:
				logFileName = "SiyataDvrLog.txt";
		    	break;
			default:
				logFileName = "TaldeVioLog.txt";
		    	break;
		}
    	 
    	 return logFileName;
     }
     
     public void open(Context context) {
    	 resolver = context.getContentResolver();
    	 
    	 // For any other logging level this returns before logUri is set, so every later write()
    	 // call does nothing.
    	 if (!Voyager.loggingLevel.equals("file") 
    			 && !Voyager.loggingLevel.equals("both")) {
    		 return;
    	 }
    	 
    	 DocumentFile root = StorageManager.getInstance().getRootOrDefault();
         ParcelFileDescriptor pfd = null;
         String logFileName = getLogFileName();
         // An existing file with this name skips the header block and only has its URI taken
         // below.
         DocumentFile logFile = root.findFile(logFileName);
         
         // the device info header is written only when the log file is first created
         if (logFile == null) {
	         try {
	        	 logFile = root.createFile("application/octet-stream", logFileName);
	        	 if (logFile != null) {
	        		 logUri = logFile.getUri();
	        	 }
	        	 
	             if (logUri != null) {
	                 // Mode "wa" opens for writing in append mode, so header lines go after any
	                 // existing bytes.
	                 pfd = resolver.openFileDescriptor(logUri, "wa");
	
	                 output = new FileOutputStream(pfd.getFileDescriptor());
	                 writeLine("\n b_version_sdk: " + android.os.Build.VERSION.SDK_INT);
	                 writeLine("\n b_version_codename: " + android.os.Build.VERSION.CODENAME);
	                 writeLine("\n b_version_incremental: " + android.os.Build.VERSION.INCREMENTAL);
	                 writeLine("\n b_version_release: " + android.os.Build.VERSION.RELEASE);
	                 writeLine("\n b_board: " + android.os.Build.BOARD);
	                 writeLine("\n b_brand: " + android.os.Build.BRAND);
	                 writeLine("\n b_cpu_abi: " + android.os.Build.CPU_ABI);
	                 writeLine("\n b_device: " + android.os.Build.DEVICE);
	                 writeLine("\n b_display: " + android.os.Build.DISPLAY);
	                 writeLine("\n b_fingerprint: " + android.os.Build.FINGERPRINT);
	                 writeLine("\n b_host: " + android.os.Build.HOST);
	                 writeLine("\n b_id: " + android.os.Build.ID);
	                 writeLine("\n b_manufacturer: " + android.os.Build.MANUFACTURER);
	                 writeLine("\n b_model: " + android.os.Build.MODEL);
	                 writeLine("\n b_product: " + android.os.Build.PRODUCT);
	                 writeLine("\n b_tags: " + android.os.Build.TAGS);
	                 writeLine("\n b_time: " + android.os.Build.TIME);
	                 writeLine("\n b_type: " + android.os.Build.TYPE);
	                 writeLine("\n b_user: " + android.os.Build.USER);
	                 writeLine("\n app_version: " + DRApp.getAppPackageName() + " " + DRApp.getAppVersionName());
	                 
	                 if (output != null) {
	                	 output.flush();
	                 }
	             }
	         } catch (Exception e) {
	             Log.i("DRV", e.getMessage());
	             e.printStackTrace();
	         } finally {
	             // The descriptor and the stream are closed in separate try blocks, so a failure
	             // closing one does not skip the other.
	             try {
	                 if (pfd != null) {
	                     pfd.close();
	                 }
	             } catch (IOException e) {
	             }
	             try {
	                 if (output != null) {
	                	 output.close();
	                 }
	             } catch (IOException e) {
	             }
	         } 
         }
         
         // For a file that already existed, this is the only place logUri is assigned; for a new
         // file it stores the same URI again.
         if (logFile != null) {
        	 logUri = logFile.getUri();
         }
     }
     
     public void write(String line) {
    	 if (logUri == null) {
    		 return;
    	 }
    	 
    	 // Locking serializes writers because output is a shared field that each call replaces and
    	 // closes.
    	 synchronized(this) {
    		 ParcelFileDescriptor pfd = null;
    	
	    	 try {
	             // A descriptor is opened and closed for every line, so no handle stays open
	             // between calls.
	             pfd = resolver.openFileDescriptor(logUri, "wa");
	
	             output = new FileOutputStream(pfd.getFileDescriptor());
	             
	             writeLine(line);
	             
	             if (output != null) {
	            	output.flush();
	             }
	         } catch (Exception e) {
	             // Appending "" logs a null exception message as the text "null".
	             Log.i("DRV", e.getMessage() + "");
	             e.printStackTrace();
	         } finally {
	             try {
	                 if (pfd != null) {
	                     pfd.close();
	                 }
	             } catch (IOException e) {
	             }
	             try {
	                 if (output != null) {
	                	 output.close();
	                 }
	             } catch (IOException e) {
	             }
	         } 
    	 }
     }
     
     
}

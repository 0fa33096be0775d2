/*
 * Uploads a file to Dropbox through an upload session, sending the numbered part files from the
 * local Upload folder with CloudRail's advancedRequest. Part 1 starts the session and saves its id
 * as the row's uploadId. Later parts are appended at offsets derived from their number. The part
 * equal to totalParts closes the session and commits it under the file's name in the root. A file
 * of 512 KiB or less is started closed and committed in the same call. Failed appends are
 * classified by parsing the exception message as JSON.
 */
package app.upload2;

import android.content.ContentValues;
import android.text.TextUtils;

import app.util.AppUtil;

import androidx.documentfile.provider.DocumentFile;

import com.cloudrail.si.services.Dropbox;
import com.cloudrail.si.types.AdvancedRequestResponse;
import com.cloudrail.si.types.AdvancedRequestSpecification;
import com.taldevio.lib.DRApp;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DropboxUploader extends BaseUploader {
    private Dropbox dropbox;
    private String sessionId;
    
    public DropboxUploader(String serviceName) {
        super(serviceName);
        dropbox = new Dropbox(DRApp.getAppContext(), DRApp.cloudrailKey, DRApp.cloudrailSecret, DRApp.cloudrailAuthUrl, "");
    }

    /**
     * Commits the closed session with the full file size as the cursor offset and the file name
     * under the root as the path; the request sets no body.
     */
    private boolean finishSession() {
        AdvancedRequestSpecification request = new AdvancedRequestSpecification("https://content.dropboxapi.com/2/files/upload_session/finish");
        request.disableBaseUrl();
        request.setMethod("POST");
        final String headerArg = "{"
                                 + "    \"cursor\": {"
                                 + "        \"session_id\": \"" + sessionId + "\","
                                 + "        \"offset\": " + fileSize
                                 + "    },"
                                 + "    \"commit\": {"
                                 + "        \"path\": " + jsonString("/" + fileName)
                                 + "    }"
                                 + "}";
        
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/octet-stream");
        headers.put("Dropbox-API-Arg", headerArg);
        request.setHeaders(headers);
        
        try {
            dropbox.advancedRequest(request);
            AppUtil.log(serviceName + " upload finished");
            return true;
        } catch(Exception e) {
            AppUtil.log("finishSession exception: " + e.getMessage());
            resultCode = -1;
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Builds a quoted JSON string that is plain ASCII, because it goes into an HTTP header. Quotes
     * and backslashes get a backslash, and control or non-ASCII characters become six-character
     * backslash-u escapes, so é is written with the hex digits 00e9.
     */
    private static String jsonString(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private boolean startSession() {
        // A file of 512 KiB or less fits in part 1, so the session is opened with close set and
        // finished at once; larger files leave it open for appends.
        boolean oneShot = fileSize <= 512 * 1024;
        
        AdvancedRequestSpecification request = new AdvancedRequestSpecification("https://content.dropboxapi.com/2/files/upload_session/start");
        request.disableBaseUrl();
        request.setMethod("POST");
        
        
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/octet-stream");
        
        if (oneShot) {
            final String headerArg =  "{\"close\": true}";
            headers.put("Dropbox-API-Arg", headerArg);
        }

        request.setHeaders(headers);
        InputStream startStream = null;
        
        try {
            DocumentFile startPartFile = uploadFolder.findFile(fileName + "_1");
            startStream = DRApp.getAppContext().getContentResolver().openInputStream(startPartFile.getUri());
            request.setBodyAsStream(startStream);
            
             AdvancedRequestResponse response = dropbox.advancedRequest(request);
             
             closeQuietly(startStream);
             // session_id is read from the parsed response body and stored as uploadId so a later
             // part can reload it.
             Map<String,Object> responseHeaders = (Map<String,Object>)response.getBodyJsonParsed();
             sessionId = (String)responseHeaders.get("session_id");
             database.updateStringField("filesCloud", "id", recordId, "uploadId", sessionId);
             
             if (oneShot) {
                 return finishSession();
             }
             return true;
        } catch(Exception e) {
           AppUtil.log("start session exception: " + e.getMessage());
           resultCode = -1;
           e.printStackTrace();
           return false;
        } finally {
            closeQuietly(startStream);
        }
    }
    
    @Override
    public boolean uploadPart(int partNumber) {
        boolean sessionExpired = false;
        
        if (partNumber == 1) {
            if (!checkPreconditions()) {
                resultCode = -1;
                return false;
            }
            return startSession();
        } else {
           // An instance without a session id fetches the stored one and flags the part so
           // onNewSession runs.
           if (sessionId == null) {
               ContentValues row = loadRecord(false);
               if (row != null) {
                   sessionId = row.getAsString("uploadId");
               }
               sessionExpired = true;
           }
           // With no stored id there is no session to append to, so a new one is started by
           // sending part 1 and then the parts up to this one.
           if (TextUtils.isEmpty(sessionId)) {
               AppUtil.log("no session ID found, trying again...");
               if (!startSession()) {
                   return false;
               }
               for (int p = 2; p < partNumber; p++) {
                   if (!appendChunk(p, false)) {
                       return false;
                   }
               }
               return appendChunk(partNumber, false);
           }
           return appendChunk(partNumber, sessionExpired);
        }
    }

    public Dropbox getDropbox() {
        return dropbox;
    }

    private boolean appendChunk(int partNumber, boolean sessionExpired) {
        // Part n is appended at (n - 1) * 524288, so part 3 goes at 1,048,576.
        long offset = chunkOffset(partNumber);
        
        if (sessionExpired) {
            onNewSession();
        }
        
        AdvancedRequestSpecification request = new AdvancedRequestSpecification("https://content.dropboxapi.com/2/files/upload_session/append_v2");
        request.disableBaseUrl();
        request.setMethod("POST");

        // Only the part numbered totalParts sets close to true, and its success goes straight to
        // finishSession.
        boolean finalPart = partNumber == totalParts;
        
        final String headerArg = "{"
                + "    \"cursor\": {"
                + "        \"session_id\": \"" + sessionId + "\","
                + "        \"offset\": " + offset
                + "    },"
                + "    \"close\": " + finalPart
                + "}";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/octet-stream");
        headers.put("Dropbox-API-Arg", headerArg);
        request.setHeaders(headers);
        DocumentFile partFile = uploadFolder.findFile(fileName + "_" + partNumber);
        InputStream stream = null;
        
        try {
            stream = DRApp.getAppContext().getContentResolver().openInputStream(partFile.getUri());
            request.setBodyAsStream(stream);
            
            dropbox.advancedRequest(request);
            closeQuietly(stream);
            
            // Progress assumes a full 512 KiB part, so after part 2 it records 1,048,576 bytes.
            saveProgress(offset + 524288L, partNumber);
            if (finalPart) {
                return finishSession();
            }
            return true;
        } catch(Exception e) {
           AppUtil.log("append session exception: " + e.getMessage());
           
           try {
               // String.valueOf turns a null message into the text null, which is not a JSON
               // object, so that case ends in the JSONException branch.
               JSONObject rawJson = new JSONObject(String.valueOf(e.getMessage()));
               JSONObject errorObj = rawJson.getJSONObject("error");
               String tag = errorObj.getString(".tag");
               // incorrect_offset resets progress and sets -2, and any other tag resets progress
               // and sets -3; correct_offset is only logged.
               if ("incorrect_offset".equals(tag)) {
                   AppUtil.log("correct offset: " + errorObj.getLong("correct_offset"));
                   saveProgress(0L, 0);
                   resultCode = -2;
               } else {
                   AppUtil.log("error tag: " + tag);
                   saveProgress(0L, 0);
                   resultCode = -3;
               }
               
           } catch(JSONException je) {
               // A message that is not JSON, or lacks error or its .tag, keeps the saved progress
               // and sets -1.
               AppUtil.log("append session JSON exception: " + je.getMessage());
               resultCode = -1;
               e.printStackTrace();
           }
        } finally {
            closeQuietly(stream);
        }
        return false;
    }

    private long chunkOffset(int partNumber) {
        if (partNumber == 1) {
            return 0;
        } else {
            return (partNumber - 1) * 524288L;
        }
    }

    @Override
    public String getRemoteDir() {
        // Uploads commit to the root, matching the path finishSession uses;
        // CloudManager.uploadDirect also prefixes file names with this.
        return "/";
    }
}

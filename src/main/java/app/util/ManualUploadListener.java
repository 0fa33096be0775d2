/*
 * Dialog click handler that starts a manual upload of one file to the destination chosen in a list
 * dialog. The clicked index selects an entry from choices, which must hold Strings in the same
 * order as the dialog items. UploadService builds the intent; a null intent means no upload could
 * be prepared and shows a connection error instead.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.taldevio.lib.StringResources;
import com.taldevio.services.UploadService;

import java.util.List;

final class ManualUploadListener implements DialogInterface.OnClickListener
{
    final List choices;
    final Context context;
    final long fileId;
    final String fileName;

    ManualUploadListener(List choices, Context context, long fileId, String fileName)
    {
        this.choices = choices; this.context = context; this.fileId = fileId; this.fileName = fileName;
    }
    
    @Override
    public void onClick(DialogInterface dlg, int which)
    {
        String selected = (String)choices.get(which);
        AppUtil.log("startManualUpload to " + selected);
        Intent intent = UploadService.buildUploadIntent(context, fileId, fileName, "", false, 0, "manual", selected);
        if (intent != null)
        {
            context.startService(intent);
            Toast.makeText(context, StringResources.Ff_file_msg_uploading, Toast.LENGTH_SHORT).show();                                    
        }
        else
        {
            Toast.makeText(context, StringResources.Conn_error, Toast.LENGTH_LONG).show();                                    
        }           
    } // onClick
    
}

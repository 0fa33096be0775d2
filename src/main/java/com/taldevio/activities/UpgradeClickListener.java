/*
 * Opens BillingActivity from a dialog button, whichever button was pressed, for a result returned
 * to FilesList with request code 100.
 */
package com.taldevio.activities;

import android.content.DialogInterface;
import android.content.Intent;

class UpgradeClickListener implements android.content.DialogInterface.OnClickListener
{
    UpgradeClickListener(FilesList list)
    {
        filesList = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(filesList, BillingActivity.class);
        filesList.startActivityForResult(intent, 100);
    }

    final FilesList filesList;
}

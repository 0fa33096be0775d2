/*
 * Lets the user build a list of contacts for one channel, phone or e-mail, and hands it back to
 * the caller. The list arrives as two parallel string arrays in the intent extras or in saved
 * state, and it lives in contacts, which the adapter shows. Picking a system contact goes through
 * onActivityResult to loadContactInfo, which loads the contact in the background and then opens an
 * empty-info, duplicate or confirm dialog. Tapping a row removes it. Save joins the rows into two
 * separator-delimited result extras, and Cancel returns none.
 */
package com.taldevio.sos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.taldevio.lib.DRApp;
import com.taldevio.lib.R;
import com.flurry.android.FlurryAgent;
import com.nullwire.trace.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class ContactsList extends ListActivity {
	/**
	 * Channel code passed in by the caller. It also serves as the request code for the contact
	 * picker, so it comes back unchanged in onActivityResult.
	 */
	int contactType;
	contactsListAdapter mAdapter;
	Resources mResources;
	DRApp app;

	private final ContactAccessor mContactAccessor = ContactAccessor.getInstance();
	
	/**
	 * Name and info of the contact picked last. loadContactInfo sets them, and containsContact,
	 * onPrepareDialog and the Yes button of the confirm dialog read them.
	 */
	private String selContactName, selContactInfo;
	
	private String[] arrContactNames, arrContactInfos;
	
	static final int DIALOG_EMPTY_INFO = 1;
	static final int DIALOG_USE_CONTACT = 2;
	static final int DIALOG_DUPLICATE_CONTACT = 3;

	/**
	 * Only source of rows for the adapter. Every change to it must be followed by
	 * notifyDataSetChanged so the list redraws.
	 */
	List<contactHolder> contacts = new ArrayList<ContactsList.contactHolder>();
	
	private class contactHolder {
		String contactName;
		String contactInfo;
		
		public contactHolder(String name, String info) {
			contactName = name;
			contactInfo = info;
		}
	}
	
	private class contactsListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public contactsListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return contacts.size();
		}

		public Object getItem(int position) {
			return contacts.get(position).contactName;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row when one is given. The two TextViews found at first inflation are
		 * kept in the row's tag, so each call only sets the two texts.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_contact, null);

				holder = new viewHolder();
				holder.contactName = (TextView) convertView.findViewById(R.id.contact_name);
				holder.contactInfo = (TextView) convertView.findViewById(R.id.contact_info);
				
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			
			contactHolder cholder = contacts.get(position);
			holder.contactName.setText(cholder.contactName);
			holder.contactInfo.setText(cholder.contactInfo);
			
			return convertView;
		}

		private class viewHolder {
			TextView contactName;
			TextView contactInfo;
		}
	}
	
	/**
	 * Linear scan for a row that matches the selection in both name and info. The same name with a
	 * different number or address does not count as a duplicate.
	 */
	private boolean containsContact() {
		boolean found = false;

		contactHolder cholder;
		for (int i = 0; i < contacts.size(); i++) {
			cholder = contacts.get(i);
			if (cholder.contactName.equals(selContactName) &&
				cholder.contactInfo.equals(selContactInfo)) {
				found = true;
				break;
			}
		}

		return found;
	}
	
	/**
	 * What happens when a contact is picked.
	 */
	private void loadContactInfo(Uri contactUri, final int cType) {
		// The contact is read off the main thread. onPostExecute then runs on the main thread,
		// where showing a dialog is allowed.
		AsyncTask<Uri, Void, ContactInfo> task = new AsyncTask<Uri, Void, ContactInfo>() {
	        @Override
	        protected ContactInfo doInBackground(Uri... params) {
	            return mContactAccessor.loadContact(getContentResolver(), params[0]);
	        }

	        @Override
	        protected void onPostExecute(ContactInfo result) {
	        	selContactName = result.getDisplayName();
	        	// 4: phone pick request, 5: e-mail pick request
	        	switch (cType) {
	        		case 4:
	        			selContactInfo = result.getPhoneNumber();
	        			break;
	        		case 5:
	        			selContactInfo = result.getEmailAddr();
	        			break;
	        		// Any other request code leaves no info, which leads to the empty-info dialog.
	        		default:
	        			selContactInfo = null;
	        	}

	        	// A missing value is reported before the duplicate check, and that check compares
	        	// selContactInfo against the rows.
	        	if (selContactInfo == null)
	        		showDialog(DIALOG_EMPTY_INFO);
	        	else if (containsContact())
	        		showDialog(DIALOG_DUPLICATE_CONTACT);
	        	else
	        		showDialog(DIALOG_USE_CONTACT);
	        }
	    };
	    task.execute(contactUri);
	}
	
	/**
	 * The picker was started with contactType as its request code, so that code selects phone or
	 * e-mail here. A cancelled pick changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			loadContactInfo(data.getData(), requestCode);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (DRApp)getApplication();
        // Leaves before any layout is built when appVariant is -1.
        if (DRApp.appVariant == -1) {
    		finish();
    		return;
        }
		
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	contactType = extras.getInt("contact_type");
        	arrContactNames = extras.getStringArray("contact_names");
        	arrContactInfos = extras.getStringArray("contact_infos");
        }
        
        // Saved state is read after the extras, so after a restart the edited list replaces the
        // list the caller first passed.
        if (savedInstanceState != null) {
        	arrContactNames = savedInstanceState.getStringArray("contact_names");
        	arrContactInfos = savedInstanceState.getStringArray("contact_infos");
        }
        
        if (arrContactNames != null && arrContactNames.length > 0) {
    		contacts.clear();

    		// Names and infos are paired by index, so the info array must be at least as long as
    		// the name array.
    		for (int i = 0; i < arrContactNames.length; i ++) {
    			contacts.add(new contactHolder(arrContactNames[i], arrContactInfos[i]));
    		}
        }
        
        // Must run before setContentView, or requesting the window feature fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contacts_list);
        
        mResources = getResources();
     
        TextView title = (TextView) findViewById(R.id.main_title);
        int textId;
        // The title follows the channel code, and an unknown code shows the app name.
        switch (contactType) {
        	case 4:
        		textId = R.string.sos_sms_contacts;
        		break;
        	case 5:
        		textId = R.string.sos_email_contacts;
        		break;
        	default:
        		textId = R.string.app_name;
        }
        title.setText(mResources.getString(textId));

        mAdapter = new contactsListAdapter(this);
        setListAdapter(mAdapter);
        
        ImageButton add = (ImageButton) findViewById(R.id.plus_button);
        add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(mContactAccessor.getPickContactIntent(), contactType);
			}
        });

        TextView add_text = (TextView) findViewById(R.id.contact_add);
        // The text label starts the same picker as the plus icon.
        add_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(mContactAccessor.getPickContactIntent(), contactType);
			}
        });

        Button save = (Button) findViewById(R.id.save_button);
        save.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Builds two parallel strings. For example, rows (Ann, 555) and (Bob, 777) give
        		// "Ann#-#-#Bob" and "555#-#-#777", and an empty list gives two empty strings. A
        		// name or info that contains the separator would split out of line.
        		String contactNames = "", contactInfos = "";
        		
        		contactHolder cholder;
        		int size = contacts.size();
        		for (int i = 0; i < size; i ++) {
        			cholder = contacts.get(i);
        			contactNames += cholder.contactName;
        			contactInfos += cholder.contactInfo;
        			if (i < size - 1) {
        				contactNames += "#-#-#";
        				contactInfos += "#-#-#";
        			}
        		}

        		Intent intent = new Intent();
        		intent.putExtra("contact_names", contactNames);
        		intent.putExtra("contact_infos", contactInfos);
        		setResult(RESULT_OK, intent);
        		finish();
        	}
        });

        Button cancel = (Button) findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		setResult(RESULT_CANCELED, new Intent());
        		finish();
        	}
        });
	}

	@Override
	public Dialog onCreateDialog(int id) {
	    // Managed dialogs are built once per id and cached by the activity. Their text is filled
	    // in before every showing by onPrepareDialog.
	    Dialog dialog = null;

	    AlertDialog.Builder builder;
	    switch(id) {
	    case DIALOG_EMPTY_INFO:
	    case DIALOG_DUPLICATE_CONTACT:
	    	builder = new AlertDialog.Builder(this);
		    builder.setTitle(R.string.Error);
		    builder.setIcon(android.R.drawable.ic_dialog_alert);
		    builder.setPositiveButton(R.string.OK, null);
		    // An empty message is set so the dialog gets a message view when it is created.
		    // Without it, the setMessage in onPrepareDialog would show nothing.
		    builder.setMessage("");
		    
		    dialog = builder.create();
		    break;

	    case DIALOG_USE_CONTACT:
		    builder = new AlertDialog.Builder(this);
		    builder.setTitle(R.string.Confirm);
		    builder.setIcon(R.drawable.ic_btn_round_plus);
		    // The dialog cannot be dismissed by back, so the user must answer Yes or No.
		    builder.setCancelable(false);
		    builder.setNegativeButton(R.string.No, null);
		    builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int id) {
		    		// Adds the selection as it stands at the moment Yes is clicked.
		    		contacts.add(new contactHolder(selContactName, selContactInfo));
		    		mAdapter.notifyDataSetChanged();
		    	}
		    });
		    builder.setMessage("");
		    
		    dialog = builder.create();
		    break;
	    }

	    return dialog;
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    // A tap removes the row at once, without confirmation.
	    contacts.remove(position);
	    mAdapter.notifyDataSetChanged();
	}

	public void onPrepareDialog(int id, Dialog dialog) {
		AlertDialog ad = (AlertDialog)dialog;
		switch(id) {
	    case DIALOG_EMPTY_INFO:
	    	// Any channel code other than 5 gets the phone wording.
	    	ad.setMessage(getText(contactType == 5 ? R.string.sos_empty_email : R.string.sos_empty_phone));
	    	break;
	    case DIALOG_USE_CONTACT:
	    	ad.setMessage(getText(R.string.sos_add_contact_confirm) + "\n\n" + selContactName  + "\n" + selContactInfo);
		    break;
	    case DIALOG_DUPLICATE_CONTACT:
		    ad.setMessage(getText(R.string.sos_duplicate_contact));
		    break;
	    }
	}
	
	/**
	 * Writes the current rows under the same keys the intent uses, and onCreate reads these after
	 * the extras.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

    	contactHolder cholder;
		int size = contacts.size();
		String[] localContactNames = new String[size];
		String[] localContactInfos = new String[size];
		for (int i = 0; i < size; i ++) {
			cholder = contacts.get(i);
			localContactNames[i] = cholder.contactName;
			localContactInfos[i] = cholder.contactInfo;
		}

		outState.putStringArray("contact_names", localContactNames);
		outState.putStringArray("contact_infos", localContactInfos);
	}

    public void onStart()
    {
       super.onStart();
       // Opens an analytics session, which onStop closes, and registers a crash-trace handler.
       new FlurryAgent.Builder().build(this, DRApp.flurryKey);
       FlurryAgent.onStartSession(this);
       FlurryAgent.setReportLocation(false);
       ExceptionHandler.register(this, "http://www.carsafe.example/voyager/crashtrace.php");
       
       if (app.backgroundService != null)
    	   app.backgroundService.activityStarted();
       app.screenStarted = true;
    }
    
    @Override
    protected void onStop()
    {
       super.onStop();
       FlurryAgent.onEndSession(this);
       // Screens share screenStarted on the app object, and a stop is reported only when the flag
       // is already false. For example, this screen's onStart sets it, the previous screen's
       // onStop sees true and clears it, and this screen's later stop then finds false and
       // reports.
       if (!app.screenStarted && app.backgroundService != null)
    	   app.backgroundService.activityStopped();
       app.screenStarted = false;
    }
}

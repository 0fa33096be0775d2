/*
 * Turns a list of selected album groups into the text lines of a selection summary, or opens a
 * file-details screen when the selection is one plain file. buildSummary picks the case: a single
 * album is summarized directly, while several albums or items are first merged into a fresh
 * MediaSelection. formatSummary then builds the lines from the selection's counts, time range and
 * location. openFileInfo covers the remaining case and returns null, so callers must handle a null
 * array.
 */
package com.taldevio.media;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.taldevio.activities.FileInfo;
import com.taldevio.lib.StringResources;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class AlbumSummaries {
	
	/**
	 * Returns null both when openFileInfo runs and when formatSummary gets a null selection. The
	 * albumSize passed on is the number of groups in the list, not only the albums, so two albums
	 * plus one loose group produce an album line of 3.
	 */
	public static CharSequence[] buildSummary(Context context, ArrayList<AlbumGroup> pairs) {
		MediaSelection pair;
		CharSequence strs[];
		strs = null;
		int size = pairs.size();
		if (SelectionHelper.hasAlbums(pairs) && size == 1) {
			pair = SelectionHelper.getFirstAlbumSelection(pairs);
			strs = formatSummary(context, pair, 1);
		}
		else if (SelectionHelper.hasAlbums(pairs) || SelectionHelper.hasMultipleItems(pairs))
		{
			MediaSelection tpair = new MediaSelection();
				for (int i = 0; i < size; i++ ) {
					ArrayList<FileEntry> fileList;
					int count;
					// fileList and count are reset for each group, so an album group whose
					// selection is null adds no files.
					fileList = null;
					count = 0;
					AlbumGroup albumGroup = pairs.get(i);
					// An album whose file list is null adds nothing, and later groups are
					// still merged.
					if (SelectionHelper.isAlbum(albumGroup)) {
						MediaSelection albumSelection = albumGroup.selection;
						if (albumSelection != null) {
							fileList = albumSelection.getFiles();
							// The copy loop below runs to getFileCount() rather than
							// fileList.size(), so the selection's own count bounds the copy.
							count = albumSelection.getFileCount();
							if (fileList == null)
								continue;
						}
					}
					else {
						// Non-album groups carry their files directly, and every entry in the list
						// is added.
						fileList = albumGroup.files;
						count = fileList.size();
					}
					if (fileList != null) {
						for (int j = 0; j < count; j++) {
							FileEntry fe = (FileEntry) fileList.get(j);
							tpair.addFile(fe);
						}
					}
				}
			pair = tpair;
			strs = formatSummary(context, pair, size);
		}
		else 
			strs = openFileInfo(context, SelectionHelper.getFirstFile(pairs));
		
		return strs;
		
		
	}
	
	private static CharSequence[] formatSummary(Context context, MediaSelection selection, int albumSize) {
		
		if (selection == null)
			return null;
		Resources resources = context.getResources();
		ArrayList<String> linesList = new ArrayList<String>();
		if (albumSize == 1)
			linesList.add("1 " + resources.getString(StringResources.album_selected));
		else
			linesList.add(Integer.toString(albumSize) + " " + resources.getString(StringResources.albums_selected));
		// The item count comes from selection.itemCount, not from the merged file list; 1 uses the
		// singular resource, and any other value (0 included) uses the plural.
		int imgCount = selection.itemCount;
		if (imgCount == 1)
			linesList.add("1 " + resources.getString(StringResources.item_selected));
		else
			linesList.add(Integer.toString(imgCount) + " " + resources.getString(StringResources.items_selected));
		DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		long start = 0, end = 0;
		
		// A primary range wins; the secondary range is used only when there is no primary range,
		// and with neither both lines say the date is unknown.
		if (selection.hasPrimaryRange()) {
			start = selection.primaryStart;
			end = selection.primaryEnd;
			// Local-time values have the zone offset at that instant subtracted; with an offset of
			// 3,600,000 ms a stored 10,000,000 is shown as 6,400,000.
			if (selection.usesLocalTime()) {
				start -= StorageManager.timeZone.getOffset(start);
				end -= StorageManager.timeZone.getOffset(end);
			}
			linesList.add(resources.getString(StringResources.start) + ": " + dateTimeFormat.format(new Date(start)));
			linesList.add(resources.getString(StringResources.end) + ": " + dateTimeFormat.format(new Date(end)));
		} else if (selection.hasSecondaryRange()) {
			start = selection.secondaryStart;
			end = selection.secondaryEnd;
			if (selection.usesLocalTime()) {
				start -= StorageManager.timeZone.getOffset(start);
				end -= StorageManager.timeZone.getOffset(end);
			}
			linesList.add(resources.getString(StringResources.start) + ": " + dateTimeFormat.format(new Date(start)));
			linesList.add(resources.getString(StringResources.end) + ": " + dateTimeFormat.format(new Date(end)));
		} else {
			linesList.add(resources.getString(StringResources.start) + ": " + resources.getString(StringResources.date_unknown));
			linesList.add(resources.getString(StringResources.end) + ": " + resources.getString(StringResources.date_unknown));
		}
		String finalLocation = null;
		if (selection.hasLocation) {
		
			finalLocation = selection.locationName;
			// With no stored name, the location resolver is asked to produce one from the
			// selection.
			if (finalLocation == null)
				finalLocation = StorageManager.getInstance(context).getLocationResolver().resolveName(selection);
		}
		// A null or empty name leaves out the location line, so the array has four or five
		// entries.
		if (finalLocation != null && finalLocation.length() > 0)
			linesList.add(resources.getString(StringResources.location) + ": " + finalLocation);
		
		int size = linesList.size();
		CharSequence strs[] = new CharSequence[size];
		for (int i = 0; i < size; i++)
			strs[i] = linesList.get(i);
		return strs;
	}
	
	/**
	 * Launches the FileInfo screen with the file path resolved from the entry's content Uri, and
	 * returns null so the caller shows no summary lines.
	 */
	private static CharSequence[] openFileInfo(Context context, FileEntry fileEntry) {
		if (fileEntry == null)
			return null;
		Intent infoScr = new Intent(context, FileInfo.class);
		infoScr.putExtra("filename", UriHelper.getFilePath(context.getContentResolver(), Uri.parse(fileEntry.contentUri)));
		context.startActivity(infoScr);
        return null;
	}
}

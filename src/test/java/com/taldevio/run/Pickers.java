/*
 * Prepares what the phone's pickers return. accept makes the Trips folder and registers Documents
 * under the external storage authority and Contacts under the contacts authority. Opening a folder
 * document goes through Documents.openFile to ParcelFileDescriptor.open, which FolderDescriptor
 * answers for directories with a read-only FileChannel. getFd then finds the channel's number by
 * scanning /proc/self/fd and comparing each entry's link, read by Kernel.link, with the folder's
 * real path. Kernel also answers the library's readlink calls from the host's file system.
 */
package com.taldevio.run;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLinux;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/**
 * What the phone's pickers hand back (-Dsetup=com.taldevio.run.Pickers), for the runner's answer: tap: the external
 * storage's documents provider, with a folder made for the try (tree Uri
 * content://com.android.externalstorage.documents/tree/primary%3ATrips), and the contacts provider with one contact
 * (content://com.android.contacts/data/1). The two shadows are the system's part of opening a folder: a descriptor
 * of the folder, which the kernel names under /proc/self/fd.
 */
public class Pickers implements Consumer<Application> {

    public static final String FOLDER = "Trips";

    @Override
    public void accept(Application app) {
        // mkdirs leaves an existing folder as it is; this gives the tree Uri primary:Trips a
        // directory to open.
        new File(Environment.getExternalStorageDirectory(), FOLDER).mkdirs();
        Robolectric.setupContentProvider(Documents.class, "com.android.externalstorage.documents");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** The external storage's documents: "primary:path" is that path under the storage. */
    public static class Documents extends Provider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            String id = DocumentsContract.getDocumentId(uri);
            // The part after the first colon is the path: "primary:Trips" gives Trips under the
            // storage. An id without a colon has indexOf -1, so the whole id is used.
            return ParcelFileDescriptor.open(new File(Environment.getExternalStorageDirectory(), id.substring(id.indexOf(':') + 1)),
                    ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** The phone's contacts: one person with a mobile number, as a phone-number row. */
    public static class Contacts extends Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER });
            // Only a Uri whose last segment is "1" gets the row; any other gets an empty cursor
            // with the same columns rather than null.
            if ("1".equals(uri.getLastPathSegment())) rows.addRow(new Object[] { 1, "Anna Berger", "+4915112345678" });
            return rows;
        }
    }

    /**
     * Defaults for every abstract provider method, so each subclass overrides only what it serves.
     */
    abstract static class Provider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /** A folder opens (read only) as a descriptor of its own. */
    @Implements(ParcelFileDescriptor.class)
    public static class FolderDescriptor extends ShadowParcelFileDescriptor {
        private FileChannel folder;
        private Path path;

        @Implementation
        protected static ParcelFileDescriptor open(File file, int mode) throws FileNotFoundException {
            // Plain files keep Robolectric's usual open; only directories get their own channel.
            if (!file.isDirectory()) return ShadowParcelFileDescriptor.open(file, mode);
            // The wrapped FileDescriptor is empty; the folder's real handle is the channel kept in
            // this shadow.
            ParcelFileDescriptor descriptor = new ParcelFileDescriptor(new FileDescriptor());
            FolderDescriptor shadow = Shadow.extract(descriptor);
            try {
                // toRealPath resolves links, so the path matches what the kernel reports for the
                // descriptor. A missing folder throws here and is reported as
                // FileNotFoundException.
                shadow.path = file.toPath().toRealPath();
                shadow.folder = FileChannel.open(shadow.path);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return descriptor;
        }

        @Implementation
        @Override
        protected void __constructor__(ParcelFileDescriptor wrapped) {
            super.__constructor__(wrapped);
            // A descriptor built around a folder descriptor shares its channel and path, so both
            // report the same number and close the same channel.
            if (wrapped != null && Shadow.extract(wrapped) instanceof FolderDescriptor) {
                folder = ((FolderDescriptor) Shadow.extract(wrapped)).folder;
                path = ((FolderDescriptor) Shadow.extract(wrapped)).path;
            }
        }

        /** The number under which the kernel lists the open folder. */
        @Implementation
        @Override
        protected int getFd() {
            if (folder == null) return super.getFd();
            try (Stream<Path> open = Files.list(Path.of("/proc/self/fd"))) {
                // Finds the entry whose link target equals the folder. For example,
                // /proc/self/fd/57 gives 57. Unreadable entries yield null and never match, and
                // when no entry matches, orElseThrow throws.
                return open.filter(fd -> path.toString().equals(Kernel.link(fd)))
                        .mapToInt(fd -> Integer.parseInt(fd.getFileName().toString())).findFirst().orElseThrow();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        @Override
        protected void close() throws IOException {
            // Closing the channel releases the folder's kernel descriptor; other descriptors close
            // as usual.
            if (folder != null) folder.close(); else super.close();
        }
    }

    /** The kernel names what an entry under /proc/self/fd stands for. */
    @Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
    public static class Kernel extends ShadowLinux {
        @Implementation
        protected String readlink(String path) throws ErrnoException {
            String link = link(Path.of(path));
            // link gives null for any IOException, reported here as ENOENT.
            if (link == null) throw new ErrnoException("readlink", OsConstants.ENOENT);
            return link;
        }

        static String link(Path path) {
            try {
                // Reads the host's real file system, which is where /proc/self/fd lists the
                // channel.
                return Files.readSymbolicLink(path).toString();
            } catch (IOException e) {
                return null;
            }
        }
    }
}

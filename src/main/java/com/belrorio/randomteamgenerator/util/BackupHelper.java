package com.belrorio.randomteamgenerator.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import com.belrorio.randomteamgenerator.R;
import com.belrorio.randomteamgenerator.dao.DBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handle database import/exports
 */
public class BackupHelper {


    // Files
    public static final int BUFFER_SIZE = 1024;

    /**
     * Flag for determining if any changes have been made
     */
    public static boolean dataChanged;

    /**
     * Method for exporting the database of the app to a selectable file
     */
    public static void exportDb(Uri uri, Context context) {

        // Shows Toasts, so it has to be called on a thread with a Looper, normally the main
        // thread.
        Resources res = context.getResources();

        try {
            File dbFile = getDb(context);

            exportFile(dbFile, uri, context);

            Toast.makeText(context,
                    res.getString(R.string.backup_successful),
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toast.makeText(context,
                    res.getString(R.string.backup_failed),
                    Toast.LENGTH_SHORT).show();

            e.printStackTrace();
        }

    }

    /**
     * Method for importing the app's database from a selectable file
     */
    public static void importDb(Uri uri, Context context) {

        Resources res = context.getResources();

        try {
            // Used for initial check of database file
            File tmpFile = getFileFromUri(uri, context);

            // The uri content is first copied to a temporary file, checked and deleted. An
            // invalid file returns here before the live database is overwritten.
            boolean valid = DBHelper.checkDbIsValid(tmpFile);
            tmpFile.delete();
            if (!valid) {
                Toast.makeText(context,
                        res.getString(R.string.invalid_database),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            File dbFile = getDb(context);

            // Overwrites the database file in place with the chosen content.
            importFile(dbFile, uri, context);

            // let the activity know that the data has changed
            dataChanged = true;

            Toast.makeText(context,
                    res.getString(R.string.restore_successful),
                    Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toast.makeText(context,
                    res.getString(R.string.restore_failed),
                    Toast.LENGTH_SHORT).show();

            e.printStackTrace();
        }

    }

    // get the database of the app
    public static File getDb(Context context) {

        // The name must match the file DBHelper opens, or export and import would touch a
        // different file.
        String dbPath = context.getDatabasePath(
                DBHelper.DATABASE_NAME).toString();

        return new File(dbPath);
    }

    // write the database file to an output stream
    public static void exportFile(File sourceLocation, Uri uri,
                                   Context context) throws IOException {

        InputStream in = new FileInputStream(sourceLocation);
        try {
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            try {

                byte[] buf = new byte[BUFFER_SIZE];

                int len;
                // read returns -1 at the end of the stream. Only len bytes are written, because
                // the last chunk is usually shorter than the buffer.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    // read out an input stream and write it to the database file
    public static void importFile(File targetLocation, Uri uri,
                                   Context context) throws IOException {

        // Copies in BUFFER_SIZE chunks, so a 4,194,304-byte file takes 4096 read/write pairs.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            FileOutputStream out = new FileOutputStream(targetLocation);
            try {

                byte[] buf = new byte[BUFFER_SIZE];

                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    // copy the content of the uri to a temporary file
    public static File getFileFromUri(Uri uri, Context context) throws IOException {

        InputStream in = context.getContentResolver().openInputStream(uri);
        // The empty suffix gives a name of "sqlite" followed by generated digits in the default
        // temp directory.
        File tmpFile = File.createTempFile("sqlite", "");
        try {
            FileOutputStream out = new FileOutputStream(tmpFile);
            try {

                byte[] buf = new byte[BUFFER_SIZE];

                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            tmpFile.delete();
            throw e;
        } finally {
            in.close();
        }
        return tmpFile;
    }
}

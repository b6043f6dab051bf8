/*
 * Keeps one shared secret byte array for the client, stored in two app-private files: a primary
 * and a backup. A single in-memory holder is created lazily. getInstance loads the secret on its
 * first call. setSharedSecret changes only memory until save writes the holder's bytes back. Every
 * save overwrites the primary file, but the backup is filled only while it cannot be read. Reading
 * falls back to the backup only when the primary file is empty.
 */
package com.rennora.fenvedex.client.eventbased;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class FenveDexData implements Serializable {

    private static final long serialVersionUID = -7797541844038562285L;
    /**
     * Shared by getInstance and save. save reads it directly, so getInstance must have run before
     * save is called.
     */
    transient static FenveDexData instance = null;
    private byte[] sharedSecret = null;


    /**
     * Any exception while loading gives a fresh holder whose secret is null, so callers always
     * receive a non-null instance.
     */
    static synchronized FenveDexData getInstance(Context context) {
        if (instance == null) {
            try {
                instance = readData(context);
                if (instance == null) {
                    instance = new FenveDexData();
                }
            } catch (Exception e) {
                instance = new FenveDexData();
            }
        }
        return instance;
    }

    /**
     * The returned holder's secret is null when the primary file cannot be opened.
     */
    private static synchronized FenveDexData readData(Context context) {
        FenveDexData persistedData = new FenveDexData();
        persistedData.sharedSecret = ReadByteFromFile(context);
        return persistedData;
    }

    static synchronized void save(Context context) {
        WriteByteToFile(instance.sharedSecret, context);
    }

    void setSharedSecret(byte[] sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    byte[] getSharedSecret() {
        return sharedSecret;
    }

    static void WriteByteToFile(byte[] bytes, Context context) {
        try {
            byte[] backupbytes = ReadByteFromBackupFile(context);
            // MODE_PRIVATE replaces whatever the primary file held before.
            FileOutputStream fos = context.openFileOutput("sp", Context.MODE_PRIVATE);
            fos.write(bytes);
            fos.close();
            // The backup is written only when reading it returned null, which happens when no
            // backup file can be opened. After that first write, later saves leave the backup
            // unchanged.
            if (backupbytes == null) {
                FileOutputStream fosbackup = context.openFileOutput("sp_b", Context.MODE_PRIVATE);
                fosbackup.write(bytes);
                fosbackup.close();
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * If the primary file cannot be opened, the stream stays null and null is returned without
     * trying the backup.
     */
    static byte[] ReadByteFromFile(Context context) {
        ByteArrayOutputStream bArrayOutStream = null;

        try {

            FileInputStream fis = context.openFileInput("sp");
            BufferedInputStream bis = new BufferedInputStream(fis);

            // start with a small buffer and let it grow as necessary
            bArrayOutStream = new ByteArrayOutputStream(20);

            int nextByte;
            while ((nextByte = bis.read()) != -1) {
                bArrayOutStream.write(((byte) nextByte));
            }

        } catch (IOException e) {
            Log.e("FenveDex", "IO Exception", e); // $NON-NLS-1$
        }

        byte[] mydata = null;
        if (bArrayOutStream != null) {
            // Only a primary file that exists but is empty leads to the backup read.
            if (bArrayOutStream.size() > 0) {
                mydata = bArrayOutStream.toByteArray();
            } else {
                mydata = ReadByteFromBackupFile(context);
            }
        }
        return mydata;
    }

    /**
     * Returns null when the backup cannot be opened. Otherwise it returns the backup's bytes,
     * which may be an empty array.
     */
    static byte[] ReadByteFromBackupFile(Context context) {

        ByteArrayOutputStream bArrayOutStream = null;

        try {

            FileInputStream fis = context.openFileInput("sp_b");
            BufferedInputStream bis = new BufferedInputStream(fis);

            // start with a small buffer and let it grow as necessary
            bArrayOutStream = new ByteArrayOutputStream(20);

            int nextByte;
            while ((nextByte = bis.read()) != -1) {
                bArrayOutStream.write(((byte) nextByte));
            }

        } catch (IOException e) {
            Log.e("FenveDex", "IO Exception", e); // $NON-NLS-1$
        }

        byte[] mydata = null;
        if (bArrayOutStream != null) {
            mydata = bArrayOutStream.toByteArray();
        }
        return mydata;
    }

}

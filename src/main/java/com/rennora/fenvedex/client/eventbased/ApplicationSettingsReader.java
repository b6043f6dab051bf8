/*
 * Loads a bundled resource at class-load time into a static table of "key: value" settings, which
 * getSetting then reads. The resource is read in full, decoded as modified UTF-8 through a length
 * prefix, and split on newlines; blank lines and lines starting with # are skipped.
 */
package com.rennora.fenvedex.client.eventbased;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

class ApplicationSettingsReader extends SecureClass {
    static {
        ApplicationSettingsReader ApplicationSettingsReader;
        ApplicationSettingsReader = new ApplicationSettingsReader();
        ApplicationSettingsReader.getProperties();
}
    private static Hashtable applicationSettings;
    /**
     * If loading threw, the table stays null and this call throws NullPointerException; a missing
     * key returns null.
     */
    protected static String getSetting(String key){return (String)applicationSettings.get(key);}
    private void getProperties(){
        try {
            applicationSettings = loadProperties("/applicationSettings.properties");
        } catch (IOException e) {
        	Log.e("FenveDex", e.getMessage(), e);
        }
    }

    private Hashtable loadProperties(String res) throws IOException {
        byte[] data = getBytes(res);
        Hashtable table = new Hashtable();
        String lines;
        lines = toUTF(data);
        int index = lines.indexOf('\n');
        // Starting at -1 makes the first line's substring begin at 0, because of the increment
        // below.
        int lastindex = -1;
        while (index != -1) {
            lastindex++;
            String subline = lines.substring(lastindex, index);
            subline = subline.trim();
            if (subline.length() != 0)
                if (!subline.startsWith("#")) {
                    int propertysplit = subline.indexOf(':');
                    if (propertysplit > 0) {
                        // "key:" maps to "". Otherwise the value starts two characters after the
                        // colon, so "timeout: 30" gives "30", while "a:b" gives "".
                        if (subline.length() == subline.substring(0, propertysplit).length() + 1)
                            table.put(subline.substring(0, propertysplit), "");
                        else
                            table.put(subline.substring(0, propertysplit), subline.substring(propertysplit + 2, subline.length()));
                    }
                }
            lastindex = index;
            index = lines.indexOf('\n', index + 1);
        }
        // Handles the text after the last newline, without the comment check. Text with no
        // newline, or whose only newline is at position 0, yields an empty table.
        if (lastindex > 0) {
            lastindex++;
            String subline = lines.substring(lastindex, lines.length());
            subline = subline.trim();
            int propertysplit = subline.indexOf(':');
            if (propertysplit > 0) {
                if (subline.length() == subline.substring(0, propertysplit).length() + 1)
                    table.put(subline.substring(0, propertysplit), "");
                else
                    table.put(subline.substring(0, propertysplit), subline.substring(propertysplit + 2, subline.length()));
            }
        }
        return table;
    }

    private byte[] getBytes(String res) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // getResourceAsStream returns null for a missing resource, so the read below then fails.
        InputStream inputStream = getClass().getResourceAsStream(res);
        int r = inputStream.read();
        while (r != -1) {
            byteArrayOutputStream.write(r);
            r = inputStream.read();
        }
        inputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    private String toUTF(byte[] utfdata) throws IOException {
        // A 2-byte big-endian length prefix lets readUTF decode the raw bytes. Lengths above 65535
        // wrap modulo 65536, so only that many bytes are decoded.
        byte[] knownlengthformat = new byte[utfdata.length+2];
        knownlengthformat[0]= (byte) (utfdata.length >> 8);
        knownlengthformat[1]= (byte) (utfdata.length & 0xff);
        System.arraycopy(utfdata,0,knownlengthformat,2,utfdata.length);
        System.gc();
        DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(knownlengthformat));
        String stringutf = inputStream.readUTF();
        inputStream.close();
        return stringutf;
    }
}

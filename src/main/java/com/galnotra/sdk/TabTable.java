package com.galnotra.sdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows parsed from a tab-separated raw resource, cached by resource id for the life of the
 * process.
 */
public class TabTable extends ArrayList<TabTable.RowEntry> {

    public static class RowEntry {
        public int value;
        public String key;
        public String text;
    }

    /**
     * Mapping from resource id to the table itself.
     */
    public static final Map<Integer,TabTable> CACHE = new HashMap<Integer,TabTable>();

    /**
     * Load a table for the first time and cache it.
     * @param ctx Context from which to load the table
     * @param resId Resource id is the key for the table
     * @return The table found by resource id
     */
    public static TabTable loadCached(Context ctx, int resId){
        // Returns null only for a null context or resource id 0.
        if (ctx == null || resId == 0){
           return null;
        }

        // parseStream never returns null, so every loaded table is cached, even an empty one.
        TabTable output = CACHE.containsKey(resId) ? CACHE.get(resId) : null;
        if (output == null){
            InputStream ins = ctx.getResources().openRawResource(resId);
            output = parseStream(ins);
            if (output != null){
                CACHE.put(resId,output);
            }
        }

        return output;
    }



    /**
     * Return the row that matches the specified key.
     * @param key Name of the entry in table
     * @return  The entry found.
     */
    public RowEntry findByKey(String key) {
        if (key != null) {
            for (RowEntry e : this) {
                // Case-insensitive match. With duplicate keys the first row wins.
                if (e != null && key.equalsIgnoreCase(e.key)) {
                    return e;
                }
            }
        }

        return null;
    }

    /**
     * Parse a tab character separated values table in given input stream, and return the table.
     * @param ins Stream holding the table text
     * @return The parsed table, empty if the stream is null
     */
    public static TabTable parseStream(InputStream ins){
        TabTable table = new TabTable();

        if (ins != null) {
            BufferedReader bfr = new BufferedReader(new InputStreamReader(ins));

            try {
                String lineTxt;
                // A read error ends parsing and keeps the rows read so far.
                while ((lineTxt = bfr.readLine()) != null) {
                    // "coin\tCoins\t5" gives key "coin", text "Coins", value 5. Lines with fewer
                    // than three fields are skipped, and extra fields are ignored.
                    String[] parts = lineTxt.split("\t");

                    if (parts.length >= 3) {
                        RowEntry rowEntry = new RowEntry();

                        rowEntry.key = parts[0];
                        rowEntry.text = parts[1];
                        try {
                            // A non-numeric value leaves value at 0, but the row is still added.
                            rowEntry.value = Integer.parseInt(parts[2]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        table.add(rowEntry);

                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try{
                    // Closing the reader also closes the resource stream.
                    bfr.close();
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return table;
    }
}

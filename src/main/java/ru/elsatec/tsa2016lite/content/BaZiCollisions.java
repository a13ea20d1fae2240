/*
 * Tags pairs of columns in a JSON object with collision flags, using two lookup sets that are read
 * from Database once, during class initialization. setCollisions turns each keyed column into a
 * pair made of its top "nc" and bottom "zv" numbers. It then runs the indirect pass, which
 * compares only the zv values, and after that the direct pass, which compares both numbers of both
 * columns. Both passes write into the same bottom "collisions" objects under one name per column
 * pair: 0 for indirect and 1 for direct, so a pair found by both ends as 1. Lookup keys are bytes
 * packed by toShort and toInteger.
 */
package ru.elsatec.tsa2016lite.content;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;

import mediarium.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaZiCollisions {

    private static final String TAG = BaZiCollisions.class.getSimpleName();
    /**
     * Regex character class, so either a comma or a pipe separates fields: "1,2|3" splits into
     * three.
     */
    private static final String SPLIT_MASK                  = "[\\,\\|]"; // mask for splitting of a collision
    private static final String KEY_DIRECT_COLLISIONS   = "direct_collisions";
    private static final String KEY_INDIRECT_COLLISIONS = "indirect_collisions";
    /**
     * One name per unordered column pair, in the order the nested loops visit them. For four
     * columns that order is (0,1), (0,2), (0,3), (1,2), (1,3), (2,3).
     */
    private static final String[] ARR_COLLISION_NAMES = {
            "hour_day", "hour_month", "hour_year",
            "day_month", "day_year",
            "month_year"
        };

    // singleton pattern instance
    public static class SingletonHolder {
        public static final BaZiCollisions sInstance = new BaZiCollisions();
    }

    // singleton pattern method
    public static BaZiCollisions instance() {
        // Calling this static method also initializes BaZiCollisions, which fills both lookup sets
        // from Database before the instance is returned.
        return SingletonHolder.sInstance;
    }


    private BaZiCollisions() {
    }

    // contains direct collisions
    private static final HashSet<Integer> HSET_DIRECT_COLLISIONS = getDirectCollisions();
    // contains indirect collisions
    private static final HashSet<Short>   HSET_INDIRECT_COLLISIONS = getIndirectCollisions();


    /**
     * Mutates and returns the given object. Throws JSONException if a key, "top", "bottom", "nc"
     * or "zv" is missing.
     */
    public JSONObject setCollisions(JSONObject baziInfo) throws JSONException {
        ArrayList<Pair<Integer,Integer>> columns = new ArrayList<>(SharedKeys.ARR_OBJECT_KEYS.length);

        int count = SharedKeys.ARR_OBJECT_KEYS.length;
        for (int idx = 0;  idx < count;  idx++) {
            JSONObject object = (JSONObject)baziInfo.get(SharedKeys.ARR_OBJECT_KEYS[idx]);
            int tiangan = ((JSONObject)object.get("top")   ).getInt("nc");
            int dizhi   = ((JSONObject)object.get("bottom")).getInt("zv");

            columns.add(Pair.create(tiangan, dizhi));
        }

        // Indirect must run first, because the direct pass then reads the collisions objects it
        // left and overwrites 0 with 1 under the same pair name.
        baziInfo = setIndirectCollisions(baziInfo, columns);
        baziInfo = setDirectCollisions(baziInfo, columns);

        return baziInfo;
    }


    private JSONObject setDirectCollisions(JSONObject baziInfo, ArrayList<Pair<Integer,Integer>> columns) throws JSONException {
        // Holds one collisions object per column, so its four slots allow at most four keys.
        JSONObject[] collisions = new JSONObject[4];

        // scan objects for collisions
        int count = SharedKeys.ARR_OBJECT_KEYS.length;
        for (int i = 0; i < count; i++) {
            JSONObject object = baziInfo.getJSONObject(SharedKeys.ARR_OBJECT_KEYS[i]).getJSONObject("bottom");
            // Reusing an existing collisions object keeps earlier flags, and new puts land in it
            // directly.
            collisions[i] = (object.has("collisions")) ? object.getJSONObject("collisions") : new JSONObject();
        }

        // visit each pair of columns once
        int k = 0, objectA, columnA, objectB, columnB;
        for (int i = 0; i < count; i++) {
            objectA = columns.get(i).first;
            columnA = columns.get(i).second;

            for (int j = i + 1; j < count; j++) {
                objectB = columns.get(j).first;
                columnB = columns.get(j).second;

                // The key is ordered, so it matches only when the earlier column's (nc, zv) comes
                // first in a stored row. For example, columns (1,2) then (3,4) look up
                // toInteger(1,2,3,4) = 0x01020304.
                if (HSET_DIRECT_COLLISIONS.contains(toInteger(objectA, columnA, objectB, columnB))) {
                    String key = ARR_COLLISION_NAMES[k];
                    collisions[i].put(key, 1);
                    collisions[j].put(key, 1);
                }
                // k advances for every pair, found or not, so it stays aligned with
                // ARR_COLLISION_NAMES.
                k++;
            }
        }

        // bring collisions back
        for (int i = 0;  i < count;  i++) {
            // Only non-empty objects are stored, so a column with no collisions gets no
            // "collisions" key; slots past count stay null.
            if (null != collisions[i] && collisions[i].length() != 0) {
                baziInfo.getJSONObject(SharedKeys.ARR_OBJECT_KEYS[i]).getJSONObject("bottom").put("collisions", collisions[i]);
            }
        }

        return baziInfo;
    }


    private JSONObject setIndirectCollisions(JSONObject baziInfo, ArrayList<Pair<Integer,Integer>> columns) throws JSONException {
        JSONObject[] collisions = new JSONObject[4];

        // scan objects for collisions
        int count = SharedKeys.ARR_OBJECT_KEYS.length;
        for (int i = 0; i < count; i++) {
            JSONObject object = baziInfo.getJSONObject(SharedKeys.ARR_OBJECT_KEYS[i]).getJSONObject("bottom");
            collisions[i] = (object.has("collisions")) ? object.getJSONObject("collisions") : new JSONObject();
        }

        // visit each pair of columns once
        int k = 0, columnA, columnB;
        for (int i = 0; i < count; i++) {
            columnA = columns.get(i).second;

            for (int j = i + 1; j < count; j++) {
                columnB = columns.get(j).second;

                // Only the zv values are compared. The set holds both orders, so (5,11) and (11,5)
                // both match.
                if (HSET_INDIRECT_COLLISIONS.contains(toShort(columnA, columnB))) {
                    String key = ARR_COLLISION_NAMES[k];
                    collisions[i].put(key, 0);
                    collisions[j].put(key, 0);
                }
                k++;
            }
        }

        // bring collisions back
        for (int i = 0;  i < count;  i++) {
            if (null != collisions[i] && collisions[i].length() > 0) {
                baziInfo.getJSONObject(SharedKeys.ARR_OBJECT_KEYS[i]).getJSONObject("bottom").put("collisions", collisions[i]);
            }
        }

        return baziInfo;
    }


    /**
     * Each row of six integers a,b,c,d,e,f yields two keys, (a,b,c,d) and (a,b,e,f). For example,
     * "1,2,3,4,5,6" adds toInteger(1,2,3,4) and toInteger(1,2,5,6). Rows that split into fewer
     * than six fields are skipped.
     */
    private static HashSet<Integer> getDirectCollisions() {
        JSONArray collisions = Database.instance().fetchAllCollisions(KEY_DIRECT_COLLISIONS);
        HashSet<Integer> hset = new HashSet<>();
        try {
            int[] ints = new int[4];
            int count = collisions.length(), k;
            String[] values;
            for (int i = 0;  i < count;  i++) {
                values = collisions.getString(i).split(SPLIT_MASK, 6);

                if (values.length == 6) {
                    for (int j = 0;  j < 4;  j++) {
                        ints[j] = Integer.valueOf(values[j]);
                    }
                    // add first collision from an object 0
                    hset.add(toInteger(ints[0], ints[1], ints[2], ints[3]));

                    // ints[0] and ints[1] are kept, and only the second pair is overwritten with
                    // fields 4 and 5.
                    k = 2;
                    for (int j = 4; j < 6; j++) {
                        ints[k++] = Integer.valueOf(values[j]);
                    }
                    // add second collision from an object 0
                    hset.add(toInteger(ints[0], ints[1], ints[2], ints[3]));
                }
            }
            return hset;
        } catch (JSONException e) {
            // A JSON read error stops the scan, and the keys gathered so far are still returned.
            LogUtils.w(TAG, e);
        }
        return hset;
    }

    private static HashSet<Short> getIndirectCollisions() {
        JSONArray collisions = Database.instance().fetchAllCollisions(KEY_INDIRECT_COLLISIONS);
        HashSet<Short> hset = new HashSet<>();
        try {
            String[] values;
            for (int i = 0, count = collisions.length(); i < count; i++) {
                values = collisions.getString(i).split(SPLIT_MASK, 2);

                if (values.length == 2) {

                    // Adds the pair in both orders: j=0, k2=1 gives (x,y), then j=1, k2=0 gives
                    // (y,x).
                    for (int j = 0, k2 = 1; j < 2; j ++, k2--) {
                        hset.add(toShort(values[j], values[k2]));
                    }
                }
            }
            return hset;
        } catch (JSONException e) {
            // As in the direct loader, a read error is logged and the partial set is returned.
            LogUtils.w(TAG, e);
        }
        return hset;
    }

    // Helper methods to get collision's numbers from strings
    // -----------------------------------------------------------------------------------

    // returns one short pair to be assembled
    private static short toShort(String valueA, String valueB) {
        return toShort(Integer.valueOf(valueA), Integer.valueOf(valueB));
    }
    // returns one short pair to be assembled
    private static short toShort(int valueA, int valueB) {
        // Keeps only the low byte of each value, so toShort(3,9) = 0x0309 = 777. A first value of
        // 128 or more makes the short negative.
        return (short)((valueA&0xFF)<<8 | valueB&0xFF);
    }
    // returns four bytes in form of one integer
    private static int toInteger(String valueA, String valueB, String valueC, String valueD) {
        return toInteger(Integer.valueOf(valueA), Integer.valueOf(valueB), Integer.valueOf(valueC), Integer.valueOf(valueD));
    }
    // returns four bytes in form of one integer
    private static int toInteger(int valueA, int valueB, int valueC, int valueD) {
        // For values below 128, packs the first pair into the upper 16 bits and the second into
        // the lower 16. For example, toInteger(1,2,3,4) = 0x0102 << 16 | 0x0304 = 0x01020304.
        return toShort(valueA, valueB) << 16 | toShort(valueC, valueD);
    }
}

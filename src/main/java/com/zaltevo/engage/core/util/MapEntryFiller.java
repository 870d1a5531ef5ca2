package com.zaltevo.engage.core.util;

import java.util.HashMap;

/**
 * The {@link MapEntryFiller} class defines utilities that simplify the population of Maps
 */
public final class MapEntryFiller
{
    /**
     * Takes data pairs of integer and string and renders this data into the given data map
     *
     * @param iKey1 Integer key 1
     * @param data  Map to be filled
     * @param val1  Value 1
     * @param iKey2 Integer key 2
     * @param val2  Value 2
     * @param iKey3 Integer key 3
     * @param val3  Value 3
     * @param iKey4 Integer key 4
     * @param val4  Value 4
     */
    public static void putEntries(int iKey1, HashMap data, String val1, int iKey2, String val2, int iKey3, String val3, int iKey4, String val4)
    {
        // Keys are boxed to Integer, and an existing entry under the same key is replaced.
        data.put(iKey1, val1);
        data.put(iKey2, val2);
        data.put(iKey3, val3);
        // Put last, so if iKey4 repeats an earlier key, val4 is kept.
        data.put(iKey4, val4);
    }

}

/*
 * Checks that ArrayMap keeps keys in first-insertion order: put returns the value it replaces
 * (null for a new key), a null key is stored like any other, and remove returns the dropped value.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class ArrayMapTest {

    @Test
    public void keepsInsertionOrderThroughPutOverwriteAndRemove() {
        ArrayMap<String, Integer> map = new ArrayMap<>();
        assertNull(map.put("b", 1));
        map.put("a", 2);
        map.put(null, 3);
        assertEquals(Integer.valueOf(1), map.put("b", 4));
        assertEquals(Integer.valueOf(4), map.get("b"));
        assertEquals(Integer.valueOf(3), map.get(null));
        assertEquals(Integer.valueOf(2), map.remove("a"));
        map.put("c", 5);
        // "b" keeps its first slot even though it was overwritten with 4, and "c" comes after the
        // null key because "a" was removed.
        assertEquals(Arrays.asList("b", null, "c"), new ArrayList<>(map.keySet()));
        assertEquals(Arrays.asList(4, 3, 5), new ArrayList<>(map.values()));
    }
}

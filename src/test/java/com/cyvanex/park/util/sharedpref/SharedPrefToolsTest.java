package com.cyvanex.park.util.sharedpref;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.pelrara.mobileparklibs.bo.NameValueBO;

import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefToolsTest {
    private static final String FILE = "prefs";

    @Test
    public void valuesDatesAndDeletion() {
        SharedPrefTools.setValue(FILE, "k", "v");
        assertEquals("v", SharedPrefTools.getValue(FILE, "k", "d"));
        assertEquals("d", SharedPrefTools.getValue(FILE, "none", "d"));
        assertTrue(SharedPrefTools.deleteValue(FILE, "k"));
        assertFalse(SharedPrefTools.deleteValue(FILE, "k"));

        assertNull(SharedPrefTools.getValue(FILE, "date"));
        Date date = new Date(1234567L);
        SharedPrefTools.setValue(FILE, "date", date);
        assertEquals(date, SharedPrefTools.getValue(FILE, "date"));
        SharedPrefTools.clear(FILE);
        assertNull(SharedPrefTools.getValue(FILE, "date"));

        SharedPrefTools.setValue(RuntimeEnvironment.getApplication(), FILE, "c", "x");
        assertEquals("x", SharedPrefTools.getValue(RuntimeEnvironment.getApplication(), FILE, "c", ""));
        assertTrue(SharedPrefTools.deleteValue(RuntimeEnvironment.getApplication(), FILE, "c"));
    }

    @Test
    public void keyListsKeepNamesAndValuesAndDropMissingEntries() {
        SharedPrefTools.setValueList(FILE, "city", Arrays.asList(new NameValueBO("sz", "深圳|南山"), new NameValueBO("gz", "广州")));
        List<NameValueBO> read = SharedPrefTools.getValueList(FILE, "city");
        assertEquals(2, read.size());
        assertEquals("sz", read.get(0).getName());
        assertEquals("深圳|南山", read.get(0).getValue());

        SharedPrefTools.setValueList(FILE, Arrays.asList(new NameValueBO("a", "1"), new NameValueBO("b", "")));
        assertEquals(Arrays.asList("1"), SharedPrefTools.getValueList(FILE, Arrays.asList("a", "b", "c")));
    }

    @Test
    public void arraysStayAlignedAndUnequalArraysWriteNothing() {
        SharedPrefTools.setValueArray(FILE, new String[]{"x", "y"}, new String[]{"1"});
        SharedPrefTools.setValueArray(FILE, new String[]{"x"}, new String[]{"1"});
        assertArrayEquals(new String[]{"1", ""}, SharedPrefTools.getValueArray(FILE, new String[]{"x", "y"}));
        assertNull(SharedPrefTools.getValueArray(FILE, new String[0]));
    }

    @Test
    public void objectsAreStoredAsJson() {
        assertNull(SharedPrefTools.getValueList(FILE, "nums", new TypeToken<List<Integer>>() {}.getType()));
        SharedPrefTools.setValue(FILE, "nums", (Object) Arrays.asList(3, 4));
        List<Integer> nums = SharedPrefTools.getValueList(FILE, "nums", new TypeToken<List<Integer>>() {}.getType());
        assertEquals(Arrays.asList(3, 4), nums);
    }
}

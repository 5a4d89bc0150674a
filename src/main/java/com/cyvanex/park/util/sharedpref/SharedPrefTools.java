/*
 * Wraps Android SharedPreferences so callers can store and read strings, dates, JSON-serialized
 * objects and lists by file name and key. Most methods open the named file in private mode through
 * the PelraraApplication singleton, and the last group takes a caller-supplied Context instead.
 * Writes go through an Editor and end with apply(), which updates the in-memory values at once and
 * writes to disk in the background. Lists of NameValueBO are stored in one of two ways: as
 * numbered keys plus a count, or as one entry per name. Objects and typed lists are stored as JSON
 * through DataAccessFacade.
 */
package com.cyvanex.park.util.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.pelrara.mobileparklibs.bo.NameValueBO;
import cn.com.pelrara.mobileparklibs.netaccess.DataAccessFacade;

import com.cyvanex.park.PelraraApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SharedPrefTools {

    /**
     * Key under which setValueList(fileName, keyPrefix, value) records the entry count. It carries
     * no prefix, so a file holds a single count shared by every prefix written to it.
     */
    public static final String BASE_KEY_VALUE_SIZE = "BaseKeyValueSize";

    /*****************************************************************************************
     *
     *                     获取当前Application的share_prfs
     *
     *****************************************************************************************/

    /***
     * 获取指定文件名的值
     *
     * @param fileName     文件名
     * @param key          键
     * @param defaultValue 默认值
     * @return 键对应的值
     */
    public static String getValue(String fileName, String key, String defaultValue) {
        SharedPreferences preferences = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent; if the key holds a non-string value,
        // getString throws ClassCastException.
        return preferences.getString(key, defaultValue);
    }

    /***
     * 设置指定文件名的值
     *
     * @param fileName 文件名
     * @param key      键
     * @param value    值
     */
    public static void setValue(String fileName, String key, String value) {
        SharedPreferences.Editor editor = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 清除preference
     *
     * @param fileName 文件名
     */
    public static void cleanValue(String fileName) {
        SharedPreferences.Editor editor = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        // clear() drops every key in this one file once applied; other preference files are not
        // touched.
        editor.clear();
        editor.apply();
    }

    /*****************************************************************************************
     *
     *                     获取指定文件的share_prfs
     *
     *****************************************************************************************/

    /**
     * 设置指定文件名的List值
     *
     * @param fileName  文件名
     * @param keyPrefix Key的值
     * @param value     值
     */
    public static void setValueList(String fileName, String keyPrefix, List<NameValueBO> value) {
        // A null or empty list writes nothing, so any count and entries stored earlier stay in
        // place.
        if (value != null && value.size() > 0) {
            SharedPreferences.Editor editor = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            // Example: three items with prefix "car" store count 3 and keys car0, car1 and car2,
            // each holding the item's toSplitStr() form. A shorter list written later overwrites
            // the count but leaves the higher-numbered keys behind.
            editor.putInt(BASE_KEY_VALUE_SIZE, value.size());
            NameValueBO bo;
            for (int i = 0; i < value.size(); i++) {
                bo = value.get(i);
                editor.putString(keyPrefix + i, bo.toSplitStr());
            }
            editor.apply();
        }
    }

    /***
     * 获取指定文件名的键值列表
     *
     * @param fileName 文件名
     * @param keyPrefix   Key的值
     * @return 键对应的值组成的列表
     */
    public static List<NameValueBO> getValueList(String fileName, String keyPrefix) {
        List<NameValueBO> result = new ArrayList<NameValueBO>();
        SharedPreferences preferences = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // The count comes from the unprefixed size key, so it reflects whichever prefix was
        // written last to this file. With no count stored, the result is an empty list.
        int size = preferences.getInt(BASE_KEY_VALUE_SIZE, 0);
        if (size > 0) {
            String value;
            for (int i = 0; i < size; i++) {
                // Missing or empty entries are skipped, so the result can be shorter than the
                // stored count. Each non-empty string is rebuilt into a NameValueBO through its
                // string constructor.
                value = preferences.getString(keyPrefix + i, "");
                if (!"".equals(value)) {
                    result.add(new NameValueBO(value));
                }
            }
        }
        return result;
    }

    /**
     * 设置指定文件名的List值
     *
     * @param fileName  文件名
     * @param value     List值
     */
    public static void setValueList(String fileName, List<NameValueBO> value) {
        // Each item is stored with its name as the key, so duplicate names keep only the last
        // value. No count is written, and a null or empty list writes nothing.
        if (value != null && value.size() > 0) {
            SharedPreferences.Editor editor = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            NameValueBO bo;
            for (int i = 0; i < value.size(); i++) {
                bo = value.get(i);
                editor.putString(bo.getName(), bo.getValue());
            }
            editor.apply();
        }
    }

    /***
     * 获取指定文件名的键值列表
     *
     * @param fileName 文件名
     * @param key      键
     * @return 键对应的值组成的列表
     */
    public static List<String> getValueList(String fileName, List<String> key) {
        List<String> result = new ArrayList<String>();
        // A null or empty key list gives an empty list, not null.
        if (key != null && key.size() > 0) {
            SharedPreferences preferences = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
            String value;
            for (int i = 0; i < key.size(); i++) {
                value = preferences.getString(key.get(i), "");
                // Missing and empty values are dropped, so positions in the result need not match
                // positions in key. For example, keys a, b and c with only a and c stored give a
                // two-element list.
                if (!"".equals(value)) {
                    result.add(value);
                }
            }
        }
        return result;
    }

    /**
     * 设置指定文件名的键值
     *
     * @param fileName 文件名
     * @param keys     键
     * @param values   值
     */
    public static void setValueArray(String fileName, String[] keys, String[] values) {
        // Null arrays or arrays of different lengths write nothing; otherwise values[i] is stored
        // under keys[i].
        if (keys != null && values != null && keys.length == values.length) {
            SharedPreferences.Editor editor = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            for (int i = 0; i < keys.length; i++) {
                editor.putString(keys[i], values[i]);
            }
            editor.apply();
        }
    }

    /***
     * 获取指定文件名的键数组
     *
     * @param fileName 文件名
     * @param keys     键数组
     * @return 键对应的值组成的数组
     */
    public static String[] getValueArray(String fileName, String[] keys) {
        // Returns null for a null or empty keys array. Otherwise the result has one slot per key,
        // with missing keys read as an empty string, so positions line up with keys.
        if (keys != null && keys.length > 0) {
            String[] result = new String[keys.length];
            SharedPreferences preferences = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
            for (int i = 0; i < keys.length; i++) {
                result[i] = preferences.getString(keys[i], "");
            }
            return result;
        }
        return null;
    }

    /**
     * 获取当前保存的Date值
     *
     * @param fileName 文件名
     * @param key      键
     * @return 值，无件值是返回null
     */
    public static Date getValue(String fileName, String key) {
        SharedPreferences preferences = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Dates are stored as epoch milliseconds by setValue(fileName, key, Date). The contains
        // check makes an absent key return null instead of a Date at time zero.
        if (preferences.contains(key)) {
            return new Date(preferences.getLong(key, 0));
        } else {
            return null;
        }
    }

    /**
     * 设置Date值
     *
     * @param fileName 文件名
     * @param key      键
     * @param date     值
     */
    public static void setValue(String fileName, String key, Date date) {
        SharedPreferences.Editor editor = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        // date must not be null, since its millisecond time is read directly. For Date arguments,
        // Java chooses this overload over the Object one at compile time.
        editor.putLong(key, date.getTime());
        editor.apply();
    }

    /**
     * 设置值
     *
     * @param fileName 文件名
     * @param key      键
     * @param object   值
     */
    public static void setValue(String fileName, String key, Object object) {
        // A null object writes nothing and leaves any earlier value. The object is stored as JSON
        // text, which getValueList(fileName, key, type) can read back when it is a list.
        if (object != null) {
            SharedPreferences.Editor editor = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            editor.putString(key, DataAccessFacade.class2json(object));
            editor.apply();
        }
    }

    /*********************************************************************
     * 根据指定key获取value的List对象
     *
     * @param fileName 文件名
     * @param <T>      范型
     */
    public static <T> List<T> getValueList(String fileName, String key, Type type) {
        SharedPreferences preferences = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // An absent key returns null, while the other list getters return an empty list. A present
        // value is parsed as JSON into a list whose element type is given by type.
        if (!preferences.contains(key)) {
            return null;
        } else {
            String value = preferences.getString(key, "[]");
            return DataAccessFacade.json2list(value, type);
        }
    }

    /***********************************************************************
     * 根据指定的fileName清空文件所存的数据
     *
     * @param fileName 文件名
     */
    public static void clear(String fileName) {
        SharedPreferences preferences = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (preferences != null) {
            // Has the same effect as cleanValue(fileName): every key of the file is removed.
            preferences.edit().clear().apply();
        }
    }

    /**
     * @param fileName
     * @param key
     * @return true - 删除成功, false - 删除失败
     */
    public static boolean deleteValue(String fileName, String key) {
        boolean result = false;
        SharedPreferences prefs = PelraraApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Returns true only when the key was present before removal; a missing key leaves the file
        // untouched and returns false.
        if (prefs.contains(key)) {
            editor.remove(key).apply();
            result = true;
        }
        return result;
    }

    /*****************************************************************************************
     *
     *                     使用传入的Context获取share_prfs
     *
     *****************************************************************************************/

    /***
     * 删除指定键的值
     *
     * @param context
     * @param fileName 文件名
     * @param key      键
     * @return true - 删除成功, false - 删除失败
     */
    public static boolean deleteValue(Context context, String fileName, String key) {
        boolean result = false;
        // Same logic as deleteValue(fileName, key), but the file is opened through the caller's
        // context rather than the application instance.
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.contains(key)) {
            editor.remove(key).apply();
            result = true;
        }
        return result;
    }

    /**
     * 根据指定的fileName清空文件所存的数据
     *
     * @param context
     * @param fileName 文件名
     */
    public static void clear(Context context, String fileName) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (preferences != null) {
            preferences.edit().clear().apply();
        }
    }

    /***
     * 设置指定文件名的值
     *
     * @param fileName 文件名
     * @param key      键
     * @param value    值
     */
    public static void setValue(Context context, String fileName, String key, String value) {
        // String write through the caller's context; the value is applied asynchronously, like the
        // application-instance overload.
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /***
     * 获取指定文件名的值
     *
     * @param fileName     文件名
     * @param key          键
     * @param defaultValue 默认值
     * @return 键对应的值
     */
    public static String getValue(Context context, String fileName, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent from the file opened through the given
        // context.
        return preferences.getString(key, defaultValue);
    }
}

/*
 * A process-wide singleton that holds objects in memory in three separate maps: one keyed by
 * Class, one by String and one by DataCashKeys. Each map is created lazily, and all access goes
 * through synchronized instance methods. get returns the stored value cast to the caller's type,
 * getAndRemove hands a value over once, and removeAllData drops all three maps together.
 */
package com.zendaza.argo.Utils;

import com.zendaza.argo.Others.DataCashKeys;

import java.util.HashMap;

public class DataCash {
    /**
     * volatile is required for the double-checked locking in getInstance, so other threads see a
     * fully built instance.
     */
    private static volatile DataCash instance;
    private HashMap<Class<?>, Object> classMap;
    private HashMap<String, Object> stringMap;
    private HashMap<DataCashKeys, Object> dataCashKeyMap;

    /**
     * Because the constructor is public, other instances can be made, each with its own maps. Only
     * getInstance returns the shared one.
     */
    public DataCash(){}

    public static DataCash getInstance() {
        if (instance == null) {
            synchronized(DataCash.class) {
                if (instance == null) {
                    instance = new DataCash();
                }
            }
        }
        return instance;
    }

    /**
     * The cast is unchecked, so a wrong T fails with a ClassCastException at the caller's
     * assignment, not here.
     */
    public synchronized <T> T get(Class cls){
        if (classMap == null) {
            classMap = new HashMap<>();
        }

        return (T) classMap.get(cls);
    }

    public synchronized <T> T getAndRemove(Class cls){
        // If the map has never been created, the result is always null, and the empty map is
        // created as a side effect.
        if (classMap == null) {
            classMap = new HashMap<>();

            return null;
        }

        Object object = classMap.get(cls);

        if (object != null) {
            classMap.remove(cls);
        }

        return (T) object;
    }

    public synchronized boolean isDataInserted(Class cls){
        // put(T) keys by data.getClass(), so null data throws a NullPointerException and the class
        // map never holds a null value.
        return classMap != null && classMap.containsKey(cls);
    }

    public synchronized <T> void put(T data){
        if (classMap == null) {
            classMap = new HashMap<>();
        }

        // The key is the runtime class. Example: put(new ArrayList<>()) is stored under
        // ArrayList.class, so get(List.class) returns null.
        classMap.put(data.getClass(), data);
    }

    public synchronized void remove(Class cls){
        if (classMap != null && classMap.containsKey(cls)) {
            classMap.remove(cls);
        }
    }

    public synchronized void removeAllData(){
        // Dropping the maps instead of clearing them means the next get or put creates fresh ones.
        classMap = null;
        stringMap = null;
        dataCashKeyMap = null;
    }

    public synchronized boolean isDataInserted(String key){
        // put(key, null) is allowed for string keys, and isDataInserted still reports true for
        // such a key.
        return stringMap != null && stringMap.containsKey(key);
    }

    public synchronized boolean isDataInserted(DataCashKeys key){
        return dataCashKeyMap != null && dataCashKeyMap.containsKey(key);
    }

    public synchronized void remove(String cls){
        if (stringMap != null && stringMap.containsKey(cls)) {
            stringMap.remove(cls);
        }
    }

    public synchronized <T> T get(String key){
        if (stringMap == null) {
            stringMap = new HashMap<>();
        }

        return (T) stringMap.get(key);
    }

    public synchronized <T> void put(String key, T data){
        if (stringMap == null) {
            stringMap = new HashMap<>();
        }

        stringMap.put(key, data);
    }

    public synchronized void remove(DataCashKeys key){
        if (dataCashKeyMap != null && dataCashKeyMap.containsKey(key)) {
            dataCashKeyMap.remove(key);
        }
    }

    public synchronized <T> T get(DataCashKeys key){
        if (dataCashKeyMap == null) {
            dataCashKeyMap = new HashMap<>();
        }

        return (T) dataCashKeyMap.get(key);
    }

    public synchronized <T> T getAndRemove(String key){
        // A key stored with a null value returns null and is left in the map, because only
        // non-null values are removed.
        if (stringMap == null) {
            stringMap = new HashMap<>();

            return null;
        }

        Object object = stringMap.get(key);

        if (object != null) {
            stringMap.remove(key);
        }

        return (T) object;
    }

    public synchronized <T> void put(DataCashKeys key, T data){
        if (dataCashKeyMap == null) {
            dataCashKeyMap = new HashMap<>();
        }

        dataCashKeyMap.put(key, data);
    }

    public synchronized<T> T getAndRemove(DataCashKeys key) {
        // Follows the same rules as the String overload: a missing map yields null, and a null
        // value stays under its key.
        if (dataCashKeyMap == null) {
            dataCashKeyMap = new HashMap<>();

            return null;
        }

        Object object = dataCashKeyMap.get(key);

        if (object != null) {
            dataCashKeyMap.remove(key);
        }

        return (T) object;
    }
}

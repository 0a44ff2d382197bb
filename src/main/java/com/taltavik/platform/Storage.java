/*
 * Keeps string settings in the RMS store "settings", one record per key, each record holding the
 * key and then the value as two writeUTF strings. Each call opens the store, scans every record to
 * find the key's record, and closes the store again, so no handle stays open between calls. Both
 * public methods are synchronized on the class, so a lookup and the write that follows it never
 * interleave with another call. Failures are printed and swallowed: a read then returns null and a
 * write is dropped.
 */
package com.taltavik.platform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps text values by key in one RMS record store, a record for each key.
 */
public final class Storage
{
    private static final String STORE_NAME = "settings";

    /**
     * Returns the value stored under the key, or null when there is none.
     */
    public static synchronized String getValue(final String key) {
        try {
            final RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                final int id = findRecord(store, key);
                // RMS record ids start at 1, so 0 can safely mean no match.
                if (id == 0) {
                    return null;
                }
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                // Skips the key, which findRecord has already matched, to reach the value.
                in.readUTF();
                return in.readUTF();
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (Exception e) {
            System.out.println("errorStorageGet->" + key + ":" + e);
            return null;
        }
    }

    public static synchronized void setValue(final String key, final String value) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.writeUTF(value);
            // The record is built before the store opens. A key or value whose UTF form exceeds
            // 65535 bytes makes writeUTF throw, and the catch below then leaves the store
            // untouched.
            final byte[] record = bytes.toByteArray();
            final RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                final int id = findRecord(store, key);
                // Updating the record in place keeps one record per key, so the scan finds the
                // same record next time.
                if (id == 0) {
                    store.addRecord(record, 0, record.length);
                }
                else {
                    store.setRecord(id, record, 0, record.length);
                }
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (Exception e) {
            System.out.println("errorStorageSet->" + key + ":" + e);
        }
    }

    /**
     * Returns the id of the record that holds the key, or 0 when none does.
     */
    private static int findRecord(final RecordStore store, final String key) throws RecordStoreException, IOException {
        // With no filter or comparator, the order is whatever RMS chooses. If two records held the
        // same key, whichever comes first wins. Each record is fetched and decoded, so the cost
        // grows with the store.
        final RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            while (records.hasNextElement()) {
                final int id = records.nextRecordId();
                if (new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF().equals(key)) {
                    return id;
                }
            }
            return 0;
        }
        finally {
            // Releases the enumeration even when a getRecord or readUTF call above throws.
            records.destroy();
        }
    }
}

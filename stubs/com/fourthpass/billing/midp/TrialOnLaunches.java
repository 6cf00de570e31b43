/*
 * Stand-in for the maker's billing SDK class, which can't be had: a trial counted in launches,
 * answering as for an unpaid copy. The launches are kept in a record store of its own; once they
 * reach ALLOWANCE the trial is over. There is no key and no purchase path.
 */
package com.fourthpass.billing.midp;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class TrialOnLaunches {

    private static final String STORE_NAME = "trial";
    private static final int ALLOWANCE = 10;

    /**
     * True once the recorded launches have reached the allowance.
     */
    public static boolean expirationOnLaunches(MIDlet midlet) {
        return readLaunches() >= ALLOWANCE;
    }

    /**
     * Records this launch.
     */
    public static void setIsCheckedExpiration() {
        byte[] data = Integer.toString(readLaunches() + 1).getBytes();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("trial store Error " + e);
        }
    }

    /**
     * A store that can't be read counts as no launches yet.
     */
    private static int readLaunches() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            int launches = 0;
            if (store.getNumRecords() > 0) {
                launches = Integer.parseInt(new String(store.getRecord(1)));
            }
            store.closeRecordStore();
            return launches;
        } catch (Exception e) {
            return 0;
        }
    }
}

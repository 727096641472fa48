/*
 * Follows the saved values across runs. The first load gives 13 values, the first 12 set to 215999
 * and the last 0. Values saved through one RecordStorage come back through a new one, the store
 * "moe_neco" still holds one record, and checkRecord leaves an "SMS" record store.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import app.game.Host;

public class RecordStorageTest {
    @Test
    public void firstRunCreatesTheRecordAndLaterRunsKeepWhatWasSaved() throws Exception {
        Host.start();
        int[] first = new RecordStorage(null).loadValues();
        int[] expected = new int[13];
        Arrays.fill(expected, 0, 12, 215999);
        assertArrayEquals(expected, first);

        long[] saved = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 3};
        new RecordStorage(null).saveValues(saved);
        RecordStorage nextRun = new RecordStorage(null);
        int[] loaded = nextRun.loadValues();
        for (int i = 0; i < saved.length; i++)
            assertEquals(saved[i], loaded[i]);
        RecordStore store = RecordStore.openRecordStore("moe_neco", false);
        // Saving rewrote the record made on first load rather than adding a second one.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();

        nextRun.checkRecord();
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("SMS"));
    }
}

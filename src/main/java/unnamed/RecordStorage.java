/*
 * Keeps thirteen ints in record 1 of a record store. The constructor seeds the store with defaults
 * when it has not been set up, saveValues overwrites record 1, and loadValues reads it back. Each
 * method opens and closes the store itself and catches every exception, printing it instead of
 * passing it on. checkRecord reads an int and a boolean from a second store's first record and
 * then discards them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import app.game.GameScreen;

public final class RecordStorage {
    private String storeName = "moe_neco";
    private String smsStoreName = "SMS";
    private GameScreen listener;

    public RecordStorage(GameScreen listener) {

        this.listener = listener;

        try {
            RecordStore rs = null;
            // Record IDs start at 1, so a next ID of 2 means exactly one record has been added and
            // seeding is skipped. Any other value, including 1 for a fresh store, falls through
            // and adds a record.
            if ((rs = RecordStore.openRecordStore(storeName, true))
                    .getNextRecordID() == 2) {
                rs.closeRecordStore();
                rs = null;
                return;
            }
            rs.closeRecordStore();
        } catch (Exception ex) {

            System.out.println("Rms createRms()" + ex.toString());

        }

        // 记录尚未创建时写入初始值
        try {
            RecordStore rs = RecordStore
                    .openRecordStore(storeName, true);

            ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();

            DataOutputStream dos = new java.io.DataOutputStream(baos);

            // 按照loadValues读入的顺序存
            for (int i = 0; i < 12; i++) {
                // Twelve copies of the default followed by one zero give thirteen ints (52 bytes),
                // matching the thirteen reads in loadValues.
                dos.writeInt(215999);
            }

            dos.writeInt(0);

            byte[] recordData = baos.toByteArray();

            // The first record added to a store gets ID 1, which is the ID that saveValues and
            // loadValues use.
            rs.addRecord(recordData, 0, recordData.length);
            rs.closeRecordStore();

            dos.close();
            baos.close();

        } catch (Exception ex) {

            System.out.println("Rms createRms2()" + ex.toString());

        }


        return;

    }

    // 把数值存入第1条记录
    public final void saveValues(long[] values) {
        try {
            // Opened with create set to false, so a missing store throws and the save is skipped.
            RecordStore rs = RecordStore.openRecordStore(
                    storeName, false);

            ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            DataOutputStream dos = new java.io.DataOutputStream(baos);
            for (int i = 0; i < values.length; i++) {
                // Each long keeps only its low 32 bits. One int is written per array element, so
                // 13 values produce a 52-byte record.
                dos.writeInt((int) values[i]);
            }

            byte[] recordData = baos.toByteArray();

            if (recordData != null) {
                rs.setRecord(1, recordData, 0, recordData.length);
            }

            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
            dos.close();
            baos.close();

            return;
        } catch (Exception ex) {

            System.out.println("Rms setValue()" + ex.toString());

            return;
        }
    }

    // 从第1条记录读出13个数值
    public final int[] loadValues() {
        // The values start at zero. On any failure, such as a missing store or a record shorter
        // than 52 bytes, the ints read so far are returned and the rest stay zero.
        int[] values = new int[13];

        try {
            RecordStore rs = null;
            rs = RecordStore.openRecordStore(storeName, false);
            byte[] recData = rs.getRecord(1);
            ByteArrayInputStream bais = new java.io.ByteArrayInputStream(
                    recData);
            DataInputStream dis = new java.io.DataInputStream(bais);
            for (int i = 0; i < values.length; i++) {
                values[i] = dis.readInt();
            }

            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }

            dis.close();
            bais.close();

            return values;

        } catch (Exception ex) {

            System.out.println("Rms getValue()" + ex.toString());

            return values;
        }
    }

    // 检查短信记录
    public final void checkRecord() {
        try {
            RecordStore rs = null;
            // Creates the store if it is absent. The first record is read only when at least one
            // record exists, and the values read are never used.
            rs = RecordStore.openRecordStore(smsStoreName, true);
            int nRecords = rs.getNumRecords();
            if (nRecords > 0) {
                byte[] recData = rs.getRecord(1);
                ByteArrayInputStream bais = new java.io.ByteArrayInputStream(
                        recData);
                DataInputStream dis = new java.io.DataInputStream(bais);
                int iHasRecord = dis.readInt();
                boolean bSmsSend2 = dis.readBoolean();
                dis.close();
                bais.close();
            }
            if (rs == null) {
                return;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

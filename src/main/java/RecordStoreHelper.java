import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Helper class for RecordStore operations
public class RecordStoreHelper {
    public RecordStore recordStore = null;
    public String storeName;

    public ByteArrayOutputStream buffer;
    public DataOutputStream output;

    public ByteArrayInputStream input;
    public DataInputStream dataInput;
    private byte[] recordData;
    private int recordIndex;

    /**
     * Opens the record store with the given name.
     */
    public void open(String name) throws RecordStoreException {
        storeName = name;
        // Passing true creates the store when it does not exist yet.
        recordStore = RecordStore.openRecordStore(storeName, true);
        
        buffer = new ByteArrayOutputStream();
        output = new DataOutputStream(buffer);

        // nextRecord increments before reading, so the first read fetches record ID 1, the first
        // ID a fresh MIDP store assigns.
        recordIndex = 0;
    }

    /**
     * Closes the record store.
     */
    public void close() throws RecordStoreNotOpenException, RecordStoreException {
        if (recordStore != null) {
            recordStore.closeRecordStore();
            recordStore = null;
        }
    }

    /**
     * Writes a byte array to the record store.
     */
    public void writeBytes(byte[] data) throws IOException {
        output.write(data);
    }

    /**
     * Writes an integer to the record store.
     */
    public void writeInt(int value) throws IOException {
        output.writeInt(value);
    }
    
    /**
     * Writes a UTF string to the record store.
     */
    public void writeUTF(String data) throws IOException {
        output.writeUTF(data);
    }

    /**
     * Writes a record to the store.
     */
    public void commitRecord() throws RecordStoreException, IOException {
        output.flush();
        // Everything written since the last commit becomes one record, and the reset makes the
        // next record start empty.
        recordData = buffer.toByteArray();
        recordStore.addRecord(recordData, 0, recordData.length);
        buffer.reset();
    }

    /**
     * Clears the record store.
     */
    public void clearStore() throws RecordStoreException {
        if (recordStore != null) {
            recordStore.closeRecordStore();
            // A store cannot be deleted while open, so it is closed first and then recreated empty
            // under the same name.
            RecordStore.deleteRecordStore(storeName);
            recordStore = RecordStore.openRecordStore(storeName, true);
        }
    }

    /**
     * Reads a byte from the record store.
     */
    public byte readByte() throws IOException {
        // read() returns -1 at the end of the record, so this yields (byte)-1 there instead of
        // throwing EOFException.
        return (byte)dataInput.read();
    }

    /**
     * Reads an integer from the record store.
     */
    public int readInt() throws IOException {
        return dataInput.readInt();
    }

    /**
     * Reads a UTF string from the record store.
     */
    public String readUTF() throws IOException {
        return dataInput.readUTF();
    }

    /**
     * Reads the next record from the store.
     */
    public byte[] nextRecord() throws RecordStoreException, IOException {
        // The previous record's streams are closed before they are replaced.
        if (input != null)
            input.close();
        if (dataInput != null)
            dataInput.close();
        recordIndex++;
        // getRecord throws InvalidRecordIDException once the ID passes the last record.
        recordData = recordStore.getRecord(recordIndex);
        input = new ByteArrayInputStream(recordData);
        dataInput = new DataInputStream(input);
        return recordData;
    }

    /**
     * Returns the number of records in the store.
     */
    public int getRecordCount() throws RecordStoreNotOpenException {
        return recordStore.getNumRecords();
    }
}

package pelsaTra.vReader_7.zalnorix.vReader.Impl;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import pelsaTra.vReader_7.iface.vReader.Impl.PersistentStateImpl;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

public class AndroidPersistentState implements PersistentStateImpl {

    /**
     * Creator id, state id and a fixed suffix, e.g. creator X with state 3 gives
     * "X.3.persistentState".
     */
    private static final String key_format="%s.%s.persistentState";
    @Override
    public void Clear(int stateid)
    {
        try
        {
            // Opening the file for writing with MODE_PRIVATE and closing it at once leaves it
            // empty. A later Get then fails to read an int and returns false.
            AndroidvReaderApp.getAppInstance().getContext().openFileOutput(String.format(key_format, vreader.BookCreatorID, stateid), Context.MODE_PRIVATE).close();

        }
        catch (FileNotFoundException e ) {
           // Some error occurred.
        }
        catch (IOException ioe) {
           // Some error occurred.
            }
    }

    @Override
    public boolean Get(int stateid, Integer value)
    {
        // False when the file is missing or holds fewer than the 4 bytes readInt needs.
        boolean success = true;
        try
        {
            DataInputStream dis = new DataInputStream(AndroidvReaderApp.getAppInstance().getContext().openFileInput(String.format(key_format, vreader.BookCreatorID, stateid)));
            value = new Integer(dis.readInt());
            dis.close();
        }
        catch (FileNotFoundException e ) {
           success = false;
        }
        catch (IOException ioe) {
           success = false;
        }

        return success;
    }

    @Override
    public void Set(int stateid, int value)
    {
         try
        {
            // MODE_PRIVATE replaces any earlier content. The value is stored as 4 bytes, high byte
            // first.
            DataOutputStream dos = new DataOutputStream(AndroidvReaderApp.getAppInstance().getContext().openFileOutput(String.format(key_format, vreader.BookCreatorID, stateid), Context.MODE_PRIVATE));
            dos.writeInt(value);
            dos.flush();
            dos.close();
        }
        catch (FileNotFoundException e ) {
           //Nowhere to write to... we'll never recover state
        }
        catch (IOException ioe) {
           //Nowhere to write to... we'll never recover state
        }
    }
}

/*
 * Saves one serialized Java object to, and loads it from, a named file in the app's private
 * internal storage. writeObject replaces the file with Java serialization output and readObject
 * reads the first object back. Both log through Logger under TAG and catch every exception, so
 * failures are never thrown and a failed read yields null.
 */
package eu.aldedor.mobility.android.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStorage {
    public final static String TAG = "j";

    public static Object readObject(Context context, String filename) {
        Object retval = null;
        Logger.log(TAG, "deserializeObject() " + filename);
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(filename);
            ObjectInputStream is = new ObjectInputStream(fis);
            // A missing file, a stored class that no longer matches or a stored null all return
            // null, and callers cannot tell them apart.
            retval = is.readObject();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            if(ex.getMessage()!=null)
                Logger.log(TAG, ex.getMessage());
            else if(ex.getLocalizedMessage()!=null)
                Logger.log(TAG, ex.getLocalizedMessage());
            Logger.log(TAG, "Deserialization unsuccessful, null returned!");
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException ignored) {
                }
            }
        }
        return retval;
    }

    public static void writeObject(Context context, String filename, Object obj) {
        Logger.log(TAG, "serializeObject() " + filename);
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE truncates any existing file of that name.
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(obj);
            // Closing the object stream flushes its buffer before the finally closes the file
            // stream again.
            os.close();
        }
        catch (Exception ex) {
            Logger.log(TAG, ex.getMessage());
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException ignored) {
                }
            }
            Logger.log(TAG, "serializeObject() finished");
        }
    }
}

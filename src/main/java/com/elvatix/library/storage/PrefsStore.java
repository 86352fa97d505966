/*
 * Wraps one SharedPreferences file of the app context and adds storage of Serializable objects.
 * putSerializable Java-serializes the value and writes it as a NO_WRAP Base64 string, and
 * getSerializable reverses that. Writes collect in an Editor and reach the store only on apply().
 */
package com.elvatix.library.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.elvatix.adunion.core.CoreContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A named store of the app's shared preferences that also keeps serializable objects (as Base64).
 */
public class PrefsStore {
    private final SharedPreferences preferences;

    private PrefsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Needs CoreContext's application context, set by AdUnionSDK.init, before the first call; each
     * call builds a new wrapper over the named file.
     */
    public static PrefsStore get(String store) {
        return new PrefsStore(CoreContext.getApplicationContext().getSharedPreferences(store, Context.MODE_PRIVATE));
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    public Object getSerializable(String key, Object defaultValue) {
        String stored = preferences.getString(key, null);
        // A missing key, a stored value that can't be deserialized, and one whose class is not
        // found all give defaultValue.
        if (stored == null) {
            return defaultValue;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return defaultValue;
        }
    }

    public static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putSerializable(String key, Serializable value) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            } catch (IOException e) {
                // A serialization failure, such as a field that is not Serializable, surfaces as
                // an unchecked exception and nothing is put.
                throw new IllegalArgumentException(e);
            }
            editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            return this;
        }

        public Editor clear() {
            // SharedPreferences performs clear() before the puts of the same edit, whatever order
            // they were called in.
            editor.clear();
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}

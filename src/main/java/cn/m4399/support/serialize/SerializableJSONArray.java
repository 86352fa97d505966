/*
 * A JSONArray that can be kept in a Serializable object: it writes its content as JSON text and
 * reads it back. save() keeps it in the preferences under a key, for an event that comes later.
 */
package cn.m4399.support.serialize;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UTFDataFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerializableJSONArray extends JSONArray implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * @return The array under key, or null when the object has none.
     */
    public static SerializableJSONArray fromJSONObject(JSONObject object, String key) {
        JSONArray source = object == null ? null : object.optJSONArray(key);
        if (source == null) {
            return null;
        }
        SerializableJSONArray array = new SerializableJSONArray();
        array.putAll(source);
        return array;
    }

    private void putAll(JSONArray source) {
        for (int i = 0; i < source.length(); i++) {
            put(source.opt(i));
        }
    }

    public void save(Context context, String prefix, String packageName) {
        context.getSharedPreferences("m4399_support", Context.MODE_PRIVATE).edit()
                .putString(prefix + packageName, toString()).apply();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        String text = toString();
        try {
            out.writeUTF(text);
        } catch (UTFDataFormatException e) {
            // Text too long for writeUTF follows an empty marker as a String object.
            out.writeUTF("");
            out.writeObject(text);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException {
        try {
            String text = in.readUTF();
            if (text.isEmpty()) {
                text = (String) in.readObject();
            }
            putAll(new JSONArray(text));
        } catch (JSONException e) {
            throw new IOException(e);
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}

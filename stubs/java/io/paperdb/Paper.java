package io.paperdb;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stand-in for the Paper key-value store (not served): each key is one file of Java
 * serialization in the app's folder.
 */
public class Paper {
    private static File root;

    public static void init(Context context) {
        root = new File(context.getFilesDir(), "io.paperdb");
        root.mkdirs();
    }

    public static Book book() {
        if (root == null) {
            throw new IllegalStateException("Paper.init is not called");
        }
        return new Book(root);
    }

    public static class Book {
        private final File dir;

        Book(File dir) {
            this.dir = dir;
        }

        /** The value stored under the key, or null. */
        @SuppressWarnings("unchecked")
        public <T> T read(String key) {
            File file = new File(dir, key);
            if (!file.exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (T) in.readObject();
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + key, e);
            }
        }

        public <T> Book write(String key, T value) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
                // Values must be Serializable here, or the write fails with IllegalStateException;
                // Paper stores any object through Kryo.
                out.writeObject((Serializable) value);
            } catch (Exception e) {
                throw new IllegalStateException("cannot write " + key, e);
            }
            return this;
        }
    }
}

/*
 * Lists the classes of one package, by fully qualified name: from the class loader's folders and
 * jars, or, where the classes sit in the app's dex (on a device), from the dex's entries.
 */
package com.brirator.framework.utils;

import com.brirator.framework.LySdk;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexFile;

public class ClassTool {

    /**
     * Returns only the classes directly in packageName, not those of subpackages, in the order
     * found and without duplicates; an exception ends the search and keeps what was collected so
     * far.
     */
    public static List<String> findPackageClass(ClassLoader classLoader, String packageName) {
        Set<String> classNames = new LinkedHashSet<>();
        String packagePath = packageName.replace('.', '/');
        try {
            // On a dex class loader, the dex at the app's own code path is read whichever loader
            // was given, and its result is returned without looking at resources.
            if (classLoader instanceof BaseDexClassLoader) {
                DexFile dexFile = new DexFile(LySdk.getInstance().getApplication().getPackageCodePath());
                try {
                    for (String className : Collections.list(dexFile.entries())) {
                        // Requiring no further dot after the prefix drops subpackages: for package
                        // "a.b", "a.b.C" is kept and "a.b.c.D" is not.
                        if (className.startsWith(packageName + ".") && className.indexOf('.', packageName.length() + 1) < 0) {
                            classNames.add(className);
                        }
                    }
                } finally {
                    dexFile.close();
                }
                return new ArrayList<>(classNames);
            }
            // Otherwise each folder or jar that holds the package path contributes; URLs with
            // other protocols are skipped.
            for (URL url : Collections.list(classLoader.getResources(packagePath))) {
                if ("file".equals(url.getProtocol())) {
                    String[] files = new File(url.toURI()).list();
                    // A folder that cannot be listed gives null, which is treated as empty.
                    for (String file : files != null ? files : new String[0]) {
                        if (file.endsWith(".class")) {
                            classNames.add(packageName + "." + file.substring(0, file.length() - 6));
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                    for (JarEntry entry : Collections.list(entries)) {
                        String name = entry.getName();
                        // Jar entries use slashes; the same no-further-separator rule keeps only
                        // direct members, and dropping the six characters of ".class" and turning
                        // slashes into dots gives the class name.
                        if (name.startsWith(packagePath + "/") && name.endsWith(".class") && name.indexOf('/', packagePath.length() + 1) < 0) {
                            classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>(classNames);
    }
}

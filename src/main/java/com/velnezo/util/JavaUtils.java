/*
 * Reflection helpers: one method walks a class and its superclasses to collect the names of fields
 * carrying a given annotation. The other uses the Reflections library to find types in a package
 * that carry a given annotation. A static initializer registers a Vfs URL type for OSGi "bundle"
 * URLs, so package scans can read class files from the bundle that loaded this class. Its
 * directory view lists .class entries through Bundle.findEntries, and each file opens its entry
 * URL's stream.
 */
package com.velnezo.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.reflections.Reflections;
import org.reflections.scanners.Scanner;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;
import org.reflections.vfs.Vfs;

public class JavaUtils {
    public static Set<String> getAnnotatedProperties(Class<?> annotatedClass, Class<? extends Annotation> annotationType) {
        Class<?> clazz = annotatedClass;
        Set<String> fields = new LinkedHashSet<>();

        // Climbs the hierarchy until getSuperclass returns null. The LinkedHashSet keeps subclass
        // fields first and lists a shadowed name once; for example, Child declaring a and Parent
        // declaring b gives {a, b}.
        while (clazz != null) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(annotationType)) {
                    fields.add(field.getName());
                }
            }
            clazz = clazz.getSuperclass();
        }

        return fields;
    }

    public static Set<Class<?>> getClassesWithAnnotation(String packageName, Class<? extends Annotation> annotationType) {
        // A null annotation type returns an empty set without building a scanner.
        if (annotationType == null) {
            return Collections.emptySet();
        }
        // forPackages picks the URLs to scan, and the input filter then drops classes outside the
        // package prefix found in those URLs.
        Reflections reflections = new Reflections(new ConfigurationBuilder()
                .forPackages(new String[]{packageName})
                .filterInputsBy(new FilterBuilder().includePackage(packageName))
                .setScanners(new Scanner[]{new SubTypesScanner(), new TypeAnnotationsScanner()}));
        return reflections.getTypesAnnotatedWith(annotationType);
    }

    // Lets Reflections scan classes served through OSGi "bundle:" URLs.
    static {
        Bundle bundle = FrameworkUtil.getBundle(JavaUtils.class);
        // Runs once at class initialization, so the bundle URL type is registered before either
        // method can scan.
        Vfs.addDefaultURLTypes(new BundleUrlType(bundle));
    }

    public static class BundleUrlType implements Vfs.UrlType {
        private final Bundle bundle;

        public BundleUrlType(Bundle bundle) {
            this.bundle = bundle;
        }

        public static final String BUNDLE_PROTOCOL = "bundle";

        @Override
        public boolean matches(URL url) {
            return BUNDLE_PROTOCOL.equals(url.getProtocol());
        }

        @Override
        public Vfs.Dir createDir(URL url) {
            return new BundleDir(bundle, url);
        }

        public class BundleDir implements Vfs.Dir {
            private final Bundle bundle;
            private String path;

            public BundleDir(Bundle bundle, URL url) {
                this(bundle, url.getPath());
            }

            public BundleDir(Bundle bundle, String dirPath) {
                this.bundle = bundle;
                this.path = dirPath;

                // Drops a leading "bundle:" so the path suits findEntries; for example,
                // "bundle:/com/x" becomes "/com/x".
                if (this.path.startsWith(BUNDLE_PROTOCOL + ":")) {
                    this.path = this.path.substring((BUNDLE_PROTOCOL + ":").length());
                }
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public Iterable<Vfs.File> getFiles() {
                return () -> new Iterator<Vfs.File>() {
                    // Recursive search for class files under path, made afresh each time the
                    // iterable hands out an iterator.
                    final Enumeration<URL> entries = bundle.findEntries(path, "*.class", true);

                    @Override
                    public boolean hasNext() {
                        // findEntries returns null when nothing matches
                        return entries != null && entries.hasMoreElements();
                    }

                    @Override
                    public Vfs.File next() {
                        return new BundleFile(BundleDir.this, entries.nextElement());
                    }
                };
            }

            /**
             * Holds no resources, because each file opens its own stream on demand.
             */
            @Override
            public void close() { }

        }

        public class BundleFile implements Vfs.File {

            private final BundleDir dir;
            private final URL url;
            private final String name;

            public BundleFile(BundleDir dir, URL url) {
                this.dir = dir;
                this.url = url;
                final String path = this.url.getFile();
                // Keeps the text after the last slash; for example, "/com/velnezo/util/A.class"
                // gives "A.class".
                this.name = path.substring(path.lastIndexOf("/") + 1);
            }

            @Override
            public String getName() {
                return this.name;
            }

            @Override
            public String getRelativePath() {
                // Assumes the full path starts with the directory path; for example, dir
                // "/com/velnezo" and file "/com/velnezo/util/A.class" give "/util/A.class".
                return this.getFullPath().substring(this.dir.getPath().length());
            }

            public String getFullPath() {
                return this.url.getFile();
            }

            @Override
            public InputStream openInputStream() throws IOException {
                return this.url.openStream();
            }

        }
    }
}

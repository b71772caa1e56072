/*
 * Detects vendor ROMs from inside the process: isMeizuDevice by reflection on Build, isMiuiRom by
 * looking up property names in the system build.prop file. Each property check builds a new
 * BuildPropertyReader, so every call reads the file again.
 */
package app.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public class RomDetector {

    public static boolean isMeizuDevice(){
        boolean ifMeizu = false;
        try {
            // getMethod throws when Build has no public hasSmartBar method, and the empty catch
            // turns that into false; a Method that is returned is never null.
            final Method method = Build.class.getMethod("hasSmartBar");
            if (method != null) {
                ifMeizu = true;
            }
        } catch (final Exception e) {
        }
        return ifMeizu;
    }


    public static boolean isMiuiRom() {
        return hasSystemProperty(
                "ro.miui.ui.version.code",
                "ro.miui.ui.version.name",
                "ro.miui.internal.storage"
        );
    }

    public static boolean hasSystemProperty(final String... properties) {
        // Returns true as soon as any one name is present; null or no names, an unreadable file,
        // or no match all give false.
        if (properties == null || properties.length == 0) {
            return false;
        }
        try {
            final BuildPropertyReader reader = BuildPropertyReader.load();
            for (final String property : properties) {
                if (reader.getProperty(property) != null) {
                    return true; // the property with the given name exists
                }
            }
        } catch (final IOException ex) {
            return false;
        }
        // The property with the given name doesn't exist
        return false;
    }

    public static final class BuildPropertyReader {

        private final Properties properties = new Properties();

        private BuildPropertyReader() throws IOException {
            // try-with-resources closes the stream even when load fails, and the IOException
            // reaches the caller of load.
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                properties.load(in);
            }
        }

        public static BuildPropertyReader load() throws IOException {
            return new BuildPropertyReader();
        }

        public String getProperty(final String key) {
            return properties.getProperty(key);
        }

    }
}

package android.device;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor platform's DeviceManager (system settings of the handheld). A property
 * that was set here is returned; one that was not comes from the Java system property of the same
 * name, so a run picks the device model with -Dpwv.project=SQ610. "File-" followed by a path
 * reads that file (trimmed). Like the platform's system properties, what is not there reads "".
 */
public class DeviceManager {
    private static final Map<String, String> settings = new ConcurrentHashMap<>();

    public String getSettingProperty(String key) {
        if (key.startsWith("File-")) {
            File file = new File(key.substring("File-".length()));
            try {
                return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
            } catch (Exception e) {
                return "";
            }
        }
        String value = settings.get(key);
        return value != null ? value : System.getProperty(key, "");
    }

    public boolean setSettingProperty(String key, String value) {
        if (value == null) {
            settings.remove(key);
        } else {
            settings.put(key, value);
        }
        return true;
    }
}

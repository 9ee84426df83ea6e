/*
 * Reports whether the device looks rooted. It returns true if an su binary exists in any of five
 * system directories, and otherwise true only if running "which su" prints at least one line.
 */
package ads.redirect;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class RootChecker {

    public static boolean isRooted() {
        boolean isRoot = false;
        try {
            String kSuSearchPaths[] = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
            for (int i = 0; i < kSuSearchPaths.length; i++) {
                // Each candidate is a directory joined with "su", for example "/system/xbin/su".
                File file = new File(kSuSearchPaths[i] + "su");
                if (file.exists()) {
                    isRoot = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isRoot) {
            String cmd[] = {"/system/xbin/which", "su"};
            List<String> output = new ArrayList<> ();
            try {
                Process process = Runtime.getRuntime().exec(cmd);
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        output.add(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    process.destroy();
                }
            } catch (Exception e) {
                // exec throws when the which binary itself is absent, and that case counts as not
                // rooted.
                output = null;
            }
            // "which su" prints nothing when su is not on the path
            if (output == null || output.isEmpty()) {
                // isRoot is always false at this point, so this reports not rooted.
                return isRoot;
            }
        }
        return true;
    }
}

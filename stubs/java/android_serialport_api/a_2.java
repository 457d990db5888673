// Stand-in for the android-serialport-api device finder (obfuscated name a_2 as its caller uses
// it): a() lists the serial device files of this machine.
package android_serialport_api;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class a_2 {

    private static final String[] PREFIXES = {"ttyS", "ttyUSB", "ttyACM", "ttyMT", "ttyHS", "ttyGS"};

    public String[] a() {
        List<String> paths = new ArrayList<>();
        File[] devs = new File("/dev").listFiles();
        if (devs != null) {
            for (File f : devs) {
                for (String p : PREFIXES) {
                    if (f.getName().startsWith(p)) {
                        paths.add(f.getAbsolutePath());
                        break;
                    }
                }
            }
        }
        String[] out = paths.toArray(new String[0]);
        Arrays.sort(out);
        return out;
    }
}

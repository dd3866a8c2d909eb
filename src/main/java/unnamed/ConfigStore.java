/*
 * Parses key/value string pairs from a byte buffer into a hashtable, then answers lookups as
 * integers or on/off flags and allows run-time edits.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 配置表 config.bin: short n; n x (UTF 键, UTF 值)
 */
public final class ConfigStore {
    private final Hashtable values = new Hashtable();

    public ConfigStore(byte[] data) {
        try {
            DataInputStream in = GameUtil.toDataInput(data);
            // A count of zero or less reads nothing; a repeated key keeps its last value.
            for (int n = in.readShort(); n > 0; --n) {
                this.values.put(in.readUTF(), in.readUTF());
            }
            in.close();
        } catch (IOException e) {
            // A read failure keeps the pairs already stored.
            e.printStackTrace();
        }
    }

    public final int getInt(String key) {
        String value = (String) this.values.get(key);
        // A missing key gives 0; a non-numeric value makes parseInt throw NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * 是否开启: 存在且不为 "false" 或 "0"
     */
    public final boolean contains(String key) {
        String value = (String) this.values.get(key);
        return value != null && !value.equals("false") && !value.equals("0");
    }

    public final void put(String key, String value) {
        this.values.put(key, value);
    }

    public final void remove(String key) {
        this.values.remove(key);
    }
}

/*
 * Holds a resource table as parallel id and byte-array arrays, filled by parse and searched
 * linearly by id. Loading runs loadFromResource, loadFromPath, GameUtil.readResource, then parse,
 * with the "loadResData" config choosing the packed source. clear drops both arrays.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 资源包
 */
public class ResourceArchive {

    /**
     * 序号
     */
    public int[] ids;

    /**
     * 数据项
     */
    public byte[][] data;

    /**
     * 根据给定的序号获取数据项
     *
     * @param id 序号
     * @return 获取指定的数据项
     */
    public final byte[] getEntry(int id) {
        // The first matching id wins. An absent id gives null.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return data[i];
            }
        }

        return null;
    }

    /**
     * 根据给定的序号获取对应的数据流
     *
     * @param id 序号
     * @return 获取指定的数据项
     */
    public final DataInputStream getStream(int id) {
        // For an unknown id, getEntry gives null, and ByteArrayInputStream throws
        // NullPointerException on a null buffer.
        ByteArrayInputStream stream = new ByteArrayInputStream(getEntry(id));
        return new DataInputStream(stream);
    }

    /**
     * 根据给定的资源文件名称读取资源包
     *
     * @param name 资源文件名称
     */
    public final void loadFromResource(String name) {
        loadFromPath(name, GameData.hasConfig("loadResData"));
    }

    /**
     * <p>加载指定内部或本地文件.</p>
     *
     * @param name   路径
     * @param packed 是否从资源合包读取
     */
    public final void loadFromPath(String name, boolean packed) {
        parse(GameUtil.readResource(name, packed));
    }

    /**
     * 根据给定的字节数组解析资源包
     *
     * @param bytes 字节数组
     * @see #loadFromResource(String)
     */
    public final void parse(byte[] bytes) {
        try {
            // Null input leaves the previous table untouched.
            if (bytes == null) {
                return;
            }

            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));

            // 数据项数量
            int count = in.readShort();

            // 初始化位置
            ids = new int[count];
            int[] sizes = new int[count];
            data = new byte[count][];

            int i;
            for (i = 0; i < count; i++) {
                ids[i] = in.readShort();
                sizes[i] = in.readShort();
            }

            for (i = 0; i < count; i++) {
                data[i] = new byte[sizes[i]];
                in.read(data[i], 0, sizes[i]);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除当前数据表并释放内存
     */
    public final void clear() {
        ids = null;
        data = null;

        Runtime.getRuntime().gc();
    }
}

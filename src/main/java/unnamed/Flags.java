package unnamed;

/**
 * 脚本 254 打开后, 明怪不再主动战斗
 */
public final class Flags {
    /**
     * Static, so once script 254 sets it, it stays set until something clears it.
     */
    public static boolean monstersCalm;
}

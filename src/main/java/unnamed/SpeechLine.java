package unnamed;

/**
 * 剧情对话的一句 (SpeechBox)
 */
public final class SpeechLine {
    /** 说话者 */
    public Indexed speaker;
    /** 头像 /res/nopage/h<n>.png 的 n-1, -1 没有头像 */
    public short portrait;
    /**
     * SpeechBox pages this text three lines at a time.
     */
    public RichText text;
}

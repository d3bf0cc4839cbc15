package cn.jiguang.core.connection;

/** The state of the push channel. */
public enum ChannelType {
    /** connected */
    a,
    /** not connected: the state while none is stored */
    b
}

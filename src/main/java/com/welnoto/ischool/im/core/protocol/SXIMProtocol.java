/*
 * String keys for the session handshake, authentication, error reporting, device info and stream
 * options of the SXIM protocol, together with the error codes and the charset name that go with
 * them. Each key is a dotted name whose first part groups it: session, error, info or stream. Only
 * constants are declared here; the code that reads or writes these keys is not in this class.
 */
package com.welnoto.ischool.im.core.protocol;

public class SXIMProtocol
{

    /**
     * Packet-layout options: whether one message may span several packets and which serializer
     * encodes it.
     */
    public static final String MESSAGE_MULTI_PACKET = "session.message.multi_packet"; // 消息多包
    public static final String MESSAGE_SERIALIZER   = "session.message.serializer";   // 消息序列化方法，msgpack

    public static final String PACKET_MULTI_STREAM = "session.packet.multi_stream"; // 多路流
    public static final String PACKET_OUT_OF_ORDER = "session.packet.out_of_order"; // 乱发包

    /**
     * Client description sent when a session starts: device id, software type, sub-type, version
     * and the list of streams the client can use.
     */
    public static final String SESSION_START      = "session.start";                 // 会话开始
    public static final String CLIENT_DEVICE_ID   = "session.client.deviceid";       // 客户端标志
    public static final String CLIENT_SW_TYPE     = "session.client.sw_type";        // 客户端类型android_ischool
    public static final String CLIENT_SW_TYPE_SUB = "session.client.sw_type_sub";    // 客户端子类型软件，93
    public static final String CLIENT_SW_VERSION  = "session.client.sw_version";     // 客户端软件版本，1.2
    public static final String CLIENT_STREAMS     = "session.client.streams";        // 客户可用流列表，如：1,2

    /**
     * Credentials for authentication, sent as an account with either a password or a key.
     */
    public static final String AUTH_START       = "session.auth.stats";    // 开始认证
    public static final String AUTH_ACCOUNT     = "session.auth.account";   //账号
    public static final String AUTH_PASSWORD  	= "session.auth.password";  //密码
    public static final String AUTH_KEY 		= "session.auth.key";       //认证密钥

    public static final String ERROR_ERRNO = "error.errno"; // 错误信息
    public static final String ERROR_ERROR = "error.error"; // 错误字符串

    /**
     * Error codes are String constants rather than numbers, so they match the text form of the
     * error.errno value.
     */
    public static final String ERRNO_AUTH_FAILED = "1"; // 认证失败
    public static final String ERRNO_KICK_OFF    = "2"; // 踢下线

    public static final String INFO_HEART_BEAT_COUNT = "info.heartbeat.count";    // 心跳超时计数
    public static final String INFO_DEVICE_NAME      = "info.device.name";        // 设备名称

    public static final String INFO_ANDROID_PID = "info.android.pid";  // Android Debug ID，取进程ID
    public static final String INFO_ANDROID_TID = "info.android.tid";  // Android Debug ID，取线程ID

    public static final String EXISTS_PREVIOUS = "session.exists.previous"; // 有旧连接

    /**
     * Stream-level keys: the protocol version and the TLS and zlib filters that can wrap the data
     * stream.
     */
    public static final String STREAM_START = "stream.start";
    public static final String VERSION      = "stream.version"; // 版本
    public final static String FILTER_TLS   = "stream.filter.tls";  // 数据流过滤器：TLS
    public final static String FILTER_ZLIB  = "stream.filter.zlib"; // 数据流过滤器：zlib

    /**
     * Charset name for turning strings into bytes and back.
     */
    public static final String UTF8 = "UTF-8";

}

/*
 * Defines one bit flag per module type and pairs a module's type with the message mask it accepts,
 * for Filter to test.
 */
package com.welnoto.ischool.interactive.module;

public class ModuleCore {

    /**
     * The 21 type constants are distinct single bits covering bit 0 through bit 20, though they
     * are declared out of numeric order. MODULE_ALL sets every bit, so it matches any type.
     */
    public static final long MODULE_CREATOR     = 0x0000000000000001L;
    public static final long MODULE_ALL         = 0xFFFFFFFFFFFFFFFFL;

    public static final long MODULE_MONITOR     = 0x0000000000000002L;
    public static final long MODULE_PLATFORM    = 0x0000000000000004L;
    public static final long MODULE_REPLAY      = 0x0000000000000008L;

    public static final long MODULE_SYSMSG      = 0x0000000000000010L;

    public static final long MODULE_LEGACY_SLIDE = 0x0000000000000040L;
    public static final long MODULE_SLIDE       = 0x0000000000000020L;
    public static final long MODULE_CHAT_LIST  = 0x0000000000000080L;

    public static final long MODULE_LEGACY_CHAT = 0x0000000000000400L;
    public static final long MODULE_CHAT        = 0x0000000000000100L;
    public static final long MODULE_DETAIL      = 0x0000000000000200L;
    public static final long MODULE_ADV         = 0x0000000000000800L;

    public static final long MODULE_LIVE_VIDEO  = 0x0000000000001000L;
    public static final long MODULE_VOD_VIDEO   = 0x0000000000002000L;
    public static final long MODULE_LIVE_AUDIO  = 0x0000000000004000L;
    public static final long MODULE_VOD_AUDIO   = 0x0000000000008000L;

    public static final long MODULE_INTERACTIVE = 0x0000000000010000L;
    public static final long MODULE_TITLEBAR    = 0x0000000000040000L;

    public static final long MODULE_WEBVIEW    = 0x0000000000020000L;

    public static final long MODULE_REDPACK    = 0x0000000000100000L;

    public static final long MODULE_P2P    = 0x0000000000080000L;


    /**
     * This module's own flag, which Filter compares against a message's module_filter.
     */
    public long mType;
    /**
     * Mask of the message types this module accepts, which Filter compares against message.type.
     */
    public long mMessageFilter;

    public ModuleCore(long type, long messageFilter) {
        mType = type;
        mMessageFilter = messageFilter;
    }

}

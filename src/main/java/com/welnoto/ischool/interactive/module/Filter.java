/*
 * Decides whether a message reaches a module by testing two bitmask pairs, both of which must
 * overlap.
 */
package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.interactive.model.message.MessageEvent;

public class Filter {
    /**
     * For example, a module_filter of MODULE_ALL overlaps any mType, so the result then rests only
     * on message.type & mMessageFilter being nonzero.
     */
    public static boolean canProcess(MessageEvent message, ModuleCore module) {
        if((message.module_filter & module.mType) != 0) {
            if ((message.type & module.mMessageFilter) != 0) {
                return true;
            }
        }

        return false;
    }
}

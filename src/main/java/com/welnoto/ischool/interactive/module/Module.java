/*
 * Lifecycle contract for the interactive modules: initialize from metadata, with or without the
 * host activity, then tear down.
 */
package com.welnoto.ischool.interactive.module;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;

public interface Module {
    void initModule(ActivityBase activityBase, Metadata data);
    void initModule(Metadata data);
    void destroyModule();
}

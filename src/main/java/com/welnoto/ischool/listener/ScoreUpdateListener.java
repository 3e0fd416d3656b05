/*
 * Callback type through which a ScoreReport carrying a score increment is delivered.
 */
package com.welnoto.ischool.listener;

import com.welnoto.ischool.model.ScoreReport;

public interface ScoreUpdateListener {

    /**
     * 报告分数增量
     */
    void update(ScoreReport eventReport);
}

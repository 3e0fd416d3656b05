/*
 * A generic single-method action that maps a Params value to a Result.
 */
package com.welnoto.ischool.common;

public interface IAction<Params, Result> {
    Result execute(Params params);
}

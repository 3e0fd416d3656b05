/*
 * Unchecked wrapper for an underlying cause, with an optional message, that needs no throws
 * clause.
 */
package com.welnoto.ischool.db;

public class DbException extends RuntimeException {


    public DbException(Throwable tr){
        super(tr);
    }

    public DbException(String message, Throwable tr){
        super(message, tr);
    }
}

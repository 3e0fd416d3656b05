/*
 * Marker interface for the classes that the database services and DataSyncService store.
 */
package com.welnoto.ischool.db;

public interface IDbModel {
}

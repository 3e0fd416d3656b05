/*
 * Declares an empty PhotoAdapter class with no fields or methods.
 */
package com.welnoto.ischool.adapter;

public class PhotoAdapter {
}

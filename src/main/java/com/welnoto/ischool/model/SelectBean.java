/*
 * Carries a single selection flag and implements no JSON interface.
 */
package com.welnoto.ischool.model;

public class SelectBean {
    public boolean isSelected;
}

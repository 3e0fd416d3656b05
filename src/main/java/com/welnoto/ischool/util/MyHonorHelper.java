/*
 * Converts localized honor labels back into the integer codes used elsewhere by comparing them
 * with string resources.
 */
package com.welnoto.ischool.util;

import com.welnoto.ischool.R;

public class MyHonorHelper {

    /**
     * Unmatched labels fall through to 1; a null label throws NullPointerException.
     */
    public static int getHonorType(String honorType){
        if (honorType.equals(ResourceHelper.getString(R.string.honor_type1)))
            return -1;
        if (honorType.equals(ResourceHelper.getString(R.string.honor_type2)))
            return -2;
        return 1;
    }

    public static int getOwnerType(String owner) {
        if (owner.equals(ResourceHelper.getString(R.string.honor_owner1)))
            return 0;
        if (owner.equals(ResourceHelper.getString(R.string.honor_owner2, false)))
            return 1;
        if (owner.equals(ResourceHelper.getString(R.string.honor_owner3)))
            return 2;
        // An unrecognised owner gets the same 0 as the first owner label.
        return 0;
    }
}

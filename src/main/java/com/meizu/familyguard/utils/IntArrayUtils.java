/*
 * Linear search for a value in an int array, where a null array counts as not containing it.
 */
package com.meizu.familyguard.utils;

public class IntArrayUtils {
    public static boolean contains(int[] arr, int val){
        if (arr != null){
            for (int i:arr){
                if (i == val){
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Holds a single operation code, whose two named values are refuse (0) and accept (1).
 */
package com.meizu.familyguard.ui.timeline.entity;

import androidx.annotation.Keep;

@Keep
public class OperationEntity {

    public static final int REFUSE = 0;

    public static final int ACCEPT = 1;
    public int operation;
}

/*
 * Request item naming one package and whether it is a system app, with the flag stored in sys as 1
 * or 0.
 */
package com.meizu.digitalwellbeing.server.net.category;

import androidx.annotation.Keep;

@Keep
public class PackageCategoryParam {

    public String pkg;
    public int sys;

    public PackageCategoryParam(String pkg, boolean system) {
        this.pkg = pkg;
        this.sys = system ? 1 : 0;
    }
}

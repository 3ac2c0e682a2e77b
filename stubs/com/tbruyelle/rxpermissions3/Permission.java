// Part of the RxPermissions stand-in (see RxPermissions.java): the answer to a permission request.
package com.tbruyelle.rxpermissions3;

public class Permission {
    /**
     * Only the grant flag is kept, while RxPermissions' Permission also carries the permission
     * name and whether to show a rationale.
     */
    public final boolean granted;

    Permission(boolean granted) {
        this.granted = granted;
    }
}

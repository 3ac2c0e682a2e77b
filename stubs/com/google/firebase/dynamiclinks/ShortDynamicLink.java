// Stands in for com.google.firebase.dynamiclinks.ShortDynamicLink (firebase-dynamic-links, not
// served): the result of DynamicLink.Builder.buildShortDynamicLink().
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    /**
     * Lacks getPreviewLink and getWarnings.
     */
    Uri getShortLink();
}

// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DefaultAllocator (library
// not served): the size of the chunks the stand-in player reads media in.
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator {

    private final boolean trimOnReset;
    private final int individualAllocationSize;

    /**
     * Allocates nothing: the size only sets the player's read buffer, whereas the library pools
     * arrays of this size.
     */
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }

    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}

// Stand-in for EmojiCompat's renamed MetadataRepoLoaderCallback: a on failure, b on load.
package com.google.android.gms.internal.mlkit_vision_barcode;

public abstract class K7 {
    public abstract void a(Throwable error);

    public abstract void b(Object metadata);
}

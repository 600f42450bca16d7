// Stand-in for universal-image-loader's ImageLoader: the one loader, set up once with init(). The
// loading itself is in its subclass d_2 (the name the app calls it by); both name the same instance.
package com.nostra13.universalimageloader.core;

public class ImageLoader {

    volatile ImageLoaderConfiguration configuration;

    ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return d_2.a();
    }

    /** Sets the configuration; later calls keep the first one. */
    public synchronized void init(ImageLoaderConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("ImageLoader configuration can not be initialized with null");
        }
        if (this.configuration == null) {
            this.configuration = configuration;
        }
    }

    final ImageLoaderConfiguration configuration() {
        ImageLoaderConfiguration config = configuration;
        if (config == null) {
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        }
        return config;
    }
}

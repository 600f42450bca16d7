// Stand-in for universal-image-loader's ImageScaleType: IN_SAMPLE_INT decodes with the whole-number
// sample size that fits the target view.
package com.nostra13.universalimageloader.core.assist;

public enum ImageScaleType {
    IN_SAMPLE_INT
}

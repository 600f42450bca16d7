// Stand-in for universal-image-loader's QueueProcessingType: FIFO runs load tasks in the order given.
package com.nostra13.universalimageloader.core.assist;

public enum QueueProcessingType {
    FIFO
}

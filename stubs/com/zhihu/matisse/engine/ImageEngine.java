/* Working replacement of the Matisse image picker (not served): the thumbnail engine type (the system picker draws its own). */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}

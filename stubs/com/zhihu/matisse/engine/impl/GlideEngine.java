/* Working replacement of the Matisse image picker (not served): the Glide thumbnail engine (the system picker draws its own). */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}

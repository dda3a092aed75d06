/* Stand-in for Matisse's Glide loader; the system picker draws its own thumbnails. */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}

/* Stand-in for Matisse's image loader type. */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}

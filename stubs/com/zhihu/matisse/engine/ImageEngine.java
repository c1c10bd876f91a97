// Stand-in for the Matisse picker's thumbnail loader (not served here); the system picker draws its own.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}

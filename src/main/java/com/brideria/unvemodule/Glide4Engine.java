package com.brideria.unvemodule;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * 选择器的缩略图加载（系统选择器自行绘制）
 */
public class Glide4Engine implements ImageEngine {
}

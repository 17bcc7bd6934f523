package com.velvibex.cs.tools.matisse.engine.impl;

/**
 * The picker's image engine. The system's picker draws its own thumbnails, so it has nothing to load.
 */
public class GlideEngine {
}

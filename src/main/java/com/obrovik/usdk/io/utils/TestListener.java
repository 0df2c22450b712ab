package com.obrovik.usdk.io.utils;

/**
 * Listener held for the test commands; it has no calls of its own.
 */
public interface TestListener {
}

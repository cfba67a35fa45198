package com.ralmerex.util;

/**
 * Only the type of a MainActivity field.
 */
public class CommonHelper {
}

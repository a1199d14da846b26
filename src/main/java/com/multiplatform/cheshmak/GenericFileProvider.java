/*
 * Declares an empty subclass of d.h.e.b under this app's package.
 */
package com.multiplatform.cheshmak;

public class GenericFileProvider extends d.h.e.b {
}

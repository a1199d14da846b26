/*
 * Declares an empty subclass of androidx.core.content.FileProvider under this app's package.
 */
package com.multiplatform.cheshmak;

public class GenericFileProvider extends androidx.core.content.FileProvider {
}

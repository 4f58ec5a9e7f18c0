/*
 * Subclasses FileProvider unchanged, giving the app its own provider class.
 */
package com.dorrara.utils;

import android.support.v4.content.FileProvider;

public class AppFileProvider extends FileProvider {

}

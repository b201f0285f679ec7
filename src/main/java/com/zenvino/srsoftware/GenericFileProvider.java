/*
 * Exposes the androidx FileProvider under its own class, adding nothing.
 */
package com.zenvino.srsoftware;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

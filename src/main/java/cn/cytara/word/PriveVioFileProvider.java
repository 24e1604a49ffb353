/*
 * Declares an empty subclass of the androidx FileProvider that inherits every behavior unchanged.
 */
package cn.cytara.word;

import androidx.core.content.FileProvider;

public class PriveVioFileProvider extends FileProvider {
}

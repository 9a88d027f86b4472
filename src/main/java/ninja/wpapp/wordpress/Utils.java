/*
 * Copies one stream into another in 8 KiB chunks until the input ends, and closes neither of them.
 */
package ninja.wpapp.wordpress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Utils {

	static void CopyStream(final InputStream is, final OutputStream os) throws IOException {
		final byte[] bytes = new byte[8 * 1024];
		int count;
		while ((count = is.read(bytes)) != -1) {
			os.write(bytes, 0, count);
		}
	}
}

/*
 * IOException subclass extended by both package exception types, carrying just a message.
 */
package unlimited.ftp;

import java.io.IOException;

class FtpException extends IOException {
	FtpException(String s) {
		super(s);
	}
}

/*
 * Message-only FtpException subtype, constructible only within this package.
 */
package unlimited.ftp;

class FtpCommandException extends FtpException {
    FtpCommandException(String s) {
        super(s);
    }
}

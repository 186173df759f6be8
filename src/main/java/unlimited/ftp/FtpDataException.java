/*
 * Another message-only FtpException subtype, with a package-private constructor.
 */
package unlimited.ftp;

class FtpDataException extends FtpException {
    FtpDataException(String s){
        super(s);
    }
}

package unlimited.ftp;

/**
* Handler that the FtpEngine's callers pass to FtpCallback.setModelHandler;
* U-Upload Lite calls no member of it.
*/
public interface ModelHandler {
}

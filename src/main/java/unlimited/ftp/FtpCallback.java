/*
 * Declares the callbacks through which the engine drives a user interface: messages, errors, busy
 * state, confirmations, choices and disconnects. It also takes transfer sessions and a model
 * handler, and supplies the applet context, a localized message table and a view mode. Four
 * integer state codes, 0 through 3, are declared here too.
 */
package unlimited.ftp;

import java.applet.AppletContext;
import java.util.Properties;

/**
* Callback interface through which the FtpEngine reports messages
* and calls user interface functions.
*/
public interface FtpCallback {
    public static final int STATE_IDLE = 0, STATE_CONNECTING = 1, STATE_CONNECTED = 2, STATE_TRANSFERRING = 3;
    public void onMessage(String message);
    public void onDisconnect();
    public void showError(String title, String message);
    public void showBusy(String message);
    public void hideBusy();
    public void setMessage(String message);
    public boolean askConfirmation(String title, String message);
    public int askChoice(String title, String message);
    public void setModelHandler(ModelHandler handler);
    public void onConfigChanged();
    public void attachSession(FtpEngine.TransferSession session);
    public int getViewMode();
    public void disconnect();
    public AppletContext getContext();
    public Properties getMessages();
}

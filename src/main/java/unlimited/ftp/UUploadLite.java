/*
 * Applet that uploads a single local file over FTP through an FtpEngine. init builds the
 * interface, configuring the engine from system properties and applet parameters and loading a
 * localized string table. Pressing Send on an existing file calls connect, which validates
 * credentials and starts a login task observed by this applet. When update sees that task finish,
 * it derives the local directory from the chosen path and asks the engine to upload the file. The
 * engine hands back a session through attachSession, and when that session reports done, update
 * disconnects and unlocks the path field.
 */
package unlimited.ftp;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Observable;
import java.util.Vector;
import unlimited.dialog.BusyDialog;
import unlimited.dialog.MessageDialogs;
import unlimited.dialog.TaskProgressFrame;

public class UUploadLite extends BaseApplet implements ActionListener, MouseListener {
  
  String title = "U-Upload Lite v1.1 Mac 11/22/01";
  String licenseNotice = "Un-registered for non-commercial use only.";
  String copyright = "Copyright \u00a9 2001 Sample Works Ltd.";
  /**
   * Shown in the browser status bar once the UI is built, and again on every mouse enter or exit
   * over the applet's components.
   */
  String statusText = title + " powered by UFTP.  Visit www.sampleworks.example for details.  " + copyright;
  /**
   * Gates both the busy dialog and the progress window; busy cursors and status text still change
   * when it is false.
   */
  boolean showDialogs;
  /**
   * Non-null only between a showBusy call with dialogs enabled and the next hideBusy.
   */
  BusyDialog busyDialog = null;

  FtpEngine engine = new FtpEngine();
  /**
   * Set by attachSession; update compares against it by identity to tell a session event from a
   * login event.
   */
  FtpEngine.TransferProgress session = null;
  /**
   * The login task from the latest connect call; each connect replaces it.
   */
  FtpEngine.TransferTask transfer = null;
  /**
   * True when the UUPLOADLITE parameter is set; hides the title and license labels.
   */
  boolean compactMode = false;
  Button sendButton, browseButton;
  /**
   * Holds the full path to upload; update reads it again after login, so connect makes it
   * read-only until the session completes.
   */
  TextField fileField = new TextField(15);
  Label statusLabel;

  public void init() {
    compactMode = getBooleanParameter("UUPLOADLITE");
    try {
      // A failure here is only printed, leaving the interface partly built.
      buildInterface();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void buildInterface() {
    engine.setServerType(0);
    engine.setHomeDir(System.getProperty("user.home"));
    engine.setFileSeparator(System.getProperty("file.separator"));
    engine.setSystemInfo(System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
    // Initialized after the home dir, separator and system description are set, and before
    // LOCALDIR falls back on the engine's local dir.
    engine.initialize();

    engine.setCallback(this);
    // Read from parameters
    userName = getParameter("USER", "");
    password = getParameter("PASS", "");
    server = getParameter("SERVER", "");
    remoteDir = getParameter("REMOTEDIR", "");
    localDir = getParameter("LOCALDIR", engine.getLocalDir());

    try {
      // A non-numeric PORT such as "abc" falls back to 21; "0" parses fine and is rejected later
      // in connect.
      port = Integer.parseInt(getParameter("PORT", "21"));
    } catch (Exception e) {
      this.port = 21;
    }
    // Case-sensitive, unlike showdialogs: "TRUE" selects active mode, while an absent parameter
    // selects passive.
    if (getParameter("PASSIVE", "true").equals("true"))
      passive = true;
    else
      passive = false;

    Color bgColor = parseColor(getParameter("BGCOLOR", "255,255,255"));
    Color trueTextColor = null, textColor = null;
    // Brightness test on the RGB sum (maximum 765): white sums to 765, so each darker() call
    // scales 255 by 0.7, giving 178, 124, then 86, a grey for the title and status text and black
    // for the other labels.
    if ((bgColor.getGreen() + bgColor.getBlue() + bgColor.getRed()) > 382) {
      trueTextColor = bgColor.darker().darker().darker();
      textColor = Color.black;
    } else if (bgColor.getGreen() < 70 && bgColor.getBlue() < 70 && bgColor.getRed() < 70) {
      trueTextColor = Color.white;
      textColor = Color.white;
    } else {
      // Mid-tone, e.g. (200,50,50): the sum of 300 fails the first test and red of 70 or more
      // fails the second, so the title and status get three steps brighter and the other labels
      // white.
      trueTextColor = bgColor.brighter().brighter().brighter();
      textColor = Color.white;
    }

    setBackground(bgColor);

    try {
      // A non-numeric TEXTWIDTH keeps the 15 columns set at construction.
      this.fileField.setColumns(Integer.parseInt(getParameter("TEXTWIDTH", "15")));
    } catch (Exception e) {}

    if (getParameter("showdialogs", "true").toLowerCase().equals("true"))
      showDialogs = true;
    else
      showDialogs = false;

    String language = getParameter("language", "en");
    // For language "en" this is "/lang_en.txt", tried from the classpath first; any exception
    // there, a missing resource included, falls back to the same name under the code base, and a
    // second failure is only printed.
    String langFile = "/lang_" + language + ".txt";
    try {
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(langFile));
      messages.load(dis);
      dis.close();
    } catch (Exception e) {
      try {
        URL u = new URL(getCodeBase().toString() + langFile);
        InputStream uis = u.openConnection().getInputStream();
        messages.load(uis);
        uis.close();
      } catch (Exception es) {
        es.printStackTrace();
      }
    }

    sendButton = new Button(getMessages().getProperty("BUTTON.SEND"));
    browseButton = new Button(getMessages().getProperty("BUTTON.BROWSE"));
    // The trailing spaces widen the label's initial preferred size, leaving room for later status
    // texts.
    statusLabel = new Label(getMessages().getProperty("MESSAGE.IDLE") + "                                         ");

    // Every mouse listener added here only refreshes the browser status text; clicks reach
    // actionPerformed through the action listeners.
    browseButton.addActionListener(this);
    browseButton.addMouseListener(this);
    sendButton.addActionListener(this);
    sendButton.addMouseListener(this);
    this.fileField.addMouseListener(this);
    this.fileField.setBackground(Color.white);
   
    Container p1 = new Panel(new FlowLayout(FlowLayout.LEFT));
    p1.add(this.fileField);
    p1.add(browseButton);
    p1.add(sendButton);
    
    Container p3 = new Panel(new FlowLayout(FlowLayout.LEFT));
    Component statusLabelTitle = new Label(getMessages().getProperty("LABEL.STATUS"));
    statusLabelTitle.setForeground(textColor);
    statusLabelTitle.addMouseListener(this);

    p3.add(statusLabelTitle);
    p3.add(statusLabel);
    statusLabel.addMouseListener(this);
    statusLabel.setForeground(trueTextColor);

    Container p4 = new Panel(new BorderLayout());
    p4.add(p1, BorderLayout.NORTH);
    p4.add(p3, BorderLayout.CENTER);
    Component titleLabel = new Label(title);
    titleLabel.addMouseListener(this);
    titleLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
    titleLabel.setForeground(trueTextColor);
    Component clabel = new Label(licenseNotice);
    clabel.addMouseListener(this);
    clabel.setFont(new Font("Times New Roman", Font.ITALIC, 10));
    clabel.setForeground(textColor);

    setLayout(new BorderLayout());
    // Compact mode leaves only the file row and status row.
    if (!compactMode)
      add(titleLabel, BorderLayout.NORTH);
    add(p4, BorderLayout.CENTER);
    if (!compactMode)
      add(clabel, BorderLayout.SOUTH);
    getAppletContext().showStatus(statusText);
    this.addMouseListener(this);
  }

  public void update(Observable o, Object arg) {
    // Intermediate session updates are ignored; once it is done, the DISCONNECTING text is
    // replaced with TRANSFERCOMPLETE as soon as disconnect returns.
    if (o == session && session.isDone()) {
      statusLabel.setText(getMessages().getProperty("MESSAGE.DISCONNECTING"));
      disconnect();
      statusLabel.setText(getMessages().getProperty("MESSAGE.TRANSFERCOMPLETE"));
      System.out.println(getMessages().getProperty("MESSAGE.TRANSFERCOMPLETE") + ", " + getMessages().getProperty("MESSAGE.DISCONNECTING"));
      this.fileField.setEditable(true);
      hideBusy();
    }
    if (o == transfer && transfer.isDone()) {
      System.out.println(getMessages().getProperty("MESSAGE.TRANSFERRING"));
      String filePath = this.fileField.getText();
      // With separator "\\", "C:\\files\\a.txt" gives "C:\\files"; a path without a separator
      // gives -1, clamped to an empty directory.
      String dirPath = filePath.substring(0, Math.max(0, filePath.lastIndexOf(engine.getFileSeparator())));
      // A file at a drive root, "C:\\a.txt", yields "C:", so "\\" is appended to name the root
      // rather than the drive's current directory.
      if (engine.getFileSeparator().compareTo("/") != 0)
        if (dirPath.length() == 2)
          dirPath += "\\";
      engine.setLocalDir(dirPath);
      Vector fileList = new Vector();
      fileList.addElement(filePath);
      // The list holds the full path as its only element.
      engine.uploadFiles(fileList);
      // The login task's failed flag picks between the error text and the transferring text.
      if (transfer.isFailed()) {
        statusLabel.setText(getMessages().getProperty("DIALOG.ERROR.TRANSFER"));
      } else {
        statusLabel.setText(getMessages().getProperty("MESSAGE.TRANSFERRING"));
      }
    }
  }

  public void start() {
    System.out.println("Starting UUpload Lite on " + engine.getSystemInfo());
    // Reapplied each time the browser starts the applet.
    engine.setRemoteDir(remoteDir);
  }

  public void connect() {
    // A user name with no password triggers a prompt; then the checks run in order (user,
    // password, server, port) and only the first failure is shown.
    if (userName.compareTo("") != 0 && (password == null || password.compareTo("") == 0))
      this.password = MessageDialogs.askInput(this, getMessages().getProperty("DIALOG.PASSWORD.TITLE"), getMessages().getProperty("DIALOG.PASSWORD.MESSAGE") + "  ", true);
    if (userName.compareTo("") == 0)
      MessageDialogs.showMessageApplet(this, getMessages().getProperty("DIALOG.ERROR.TITLE"), getMessages().getProperty("DIALOG.ERROR.CONFIG"));
    else if (password == null || password.compareTo("") == 0)
      MessageDialogs.showMessageApplet(this, getMessages().getProperty("DIALOG.ERROR.TITLE"), getMessages().getProperty("DIALOG.ERROR.ENTERPASSWORD"));
    else if (server.compareTo("") == 0)
      MessageDialogs.showMessageApplet(this, getMessages().getProperty("DIALOG.ERROR.TITLE"), getMessages().getProperty("DIALOG.ERROR.CONFIG"));
    else if (this.port == 0)
      MessageDialogs.showMessageApplet(this, getMessages().getProperty("DIALOG.ERROR.TITLE"), getMessages().getProperty("DIALOG.ERROR.CONFIG"));
    else {
      this.fileField.setEditable(false);
      // The engine is reset, then given server, port and mode on every connect.
      engine.reset();
      engine.setServer(server);
      engine.setPort(this.port);
      engine.setPassive(passive);
      statusLabel.setText(getMessages().getProperty("MESSAGE.CONNECTING"));
      transfer = engine.login(userName, password);
      // This observer is how update learns that login has finished.
      transfer.addObserver(this);
    }
  }

  public void disconnect() {
    engine.disconnect();
  }

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == browseButton) {
      // The throwaway Frame serves only as the dialog's owner and is disposed once the dialog
      // closes.
      FileDialog fc = new FileDialog(new Frame(), getMessages().getProperty("FILEDIALOG.TITLE"), FileDialog.LOAD);
      fc.setDirectory(localDir);
      fc.setVisible(true);
      // Null when the user cancels, leaving the field unchanged.
      if (fc.getFile()!=null)
        this.fileField.setText(fc.getDirectory()+fc.getFile());
      fc.getOwner().dispose();
    }

    if (evt.getSource() == sendButton) {
      File f = new File(this.fileField.getText());
      // Only an existing regular file proceeds; if the engine is already connected, Send does
      // nothing further.
      if (f.exists() && f.isFile()) {
        if (!engine.isConnected()) connect();
      } else {
        showError(getMessages().getProperty("DIALOG.ERROR.TITLE"), getMessages().getProperty("DIALOG.ERROR.FILENOTEXIST"));
      }
    }
  }

  // required for inheritance of BaseApplet:

  public int getViewMode() {
    return 1;
  }

  public void setModelHandler(ModelHandler o) {}

  public void onMessage(String msg) {}

  public boolean askConfirmation(String title, String message) {
    return false;
  }

  public int askChoice(String title, String message) {
    return 0;
  }

  public void showError(String title, String message) {
    MessageDialogs.showMessageApplet(this, title, message);
  }

  public void onDisconnect() {}

  public void onConfigChanged() {}

  public void showBusy(String message) {
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // The cursor changes even when dialogs are off.
    if (showDialogs)
      busyDialog = new BusyDialog(this, loadImage("/images/busy.gif"), message);
  }

  public void hideBusy() {
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    // Safe to call with no dialog showing, as in the dialogs-off case.
    if (busyDialog != null) {
      busyDialog.setVisible(false);
      busyDialog = null;
    }
  }

  public void attachSession(FtpEngine.TransferSession session) {
    // The progress window appears only with dialogs on, but the observer is always registered so
    // update can detect completion.
    if (showDialogs)
      new TaskProgressFrame(session, this).setVisible(true);
    this.session = session;
    session.addObserver(this);
  }

  public String getTitle() {
    return "";
  }

  public void setMessage(String message) {}

  // mouse listeners
  public void mouseEntered(MouseEvent e) {
    getAppletContext().showStatus(statusText);
  }

  public void mouseExited(MouseEvent e) {
    getAppletContext().showStatus(statusText);
  }

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

  public void mouseClicked(MouseEvent e) {}

} // UUPLOAD

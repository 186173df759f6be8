package unlimited.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import applethost.AppletHost;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Component;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import unlimited.dialog.BusyDialog;
import unlimited.dialog.Gui;
import unlimited.dialog.TaskProgressFrame;

/** U-Upload Lite in the host stand-in, sending to Apache FtpServer on loopback. */
public class UUploadLiteTest {
    /**
     * A class rule, so the folder lasts as long as the server whose home directory it holds.
     */
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();
    static FtpServer server;
    static int port;
    static File home, up;
    AppletHost host;

    @BeforeClass
    public static void startServer() throws Exception {
        home = temp.newFolder("home");
        up = new File(home, "up");
        up.mkdir();
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        // Each user's password equals its name; slow may upload at most 512*1024 = 524288 bytes a
        // second, while demo's 0 sets no limit.
        users.save(user("demo", 0));
        users.save(user("slow", 512 * 1024));
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port, which is read back once the server has
        // started.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
        port = ((DefaultFtpServer) server).getListener("default").getPort();
    }

    static BaseUser user(String name, int uploadRate) {
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword(name);
        user.setHomeDirectory(home.getPath());
        List<Authority> rights = new ArrayList<Authority>();
        rights.add(new WritePermission());
        rights.add(new TransferRatePermission(0, uploadRate));
        user.setAuthorities(rights);
        return user;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeHost() {
        if(host != null) host.close();
    }

    /** Starts the applet as a page would, with its server settings first and then params. */
    UUploadLite start(String... params) throws Exception {
        // Room for the six defaults plus the extras; for example, two params give 8 args, with the
        // class name first.
        String[] args = new String[6 + params.length];
        String[] page = { "unlimited.ftp.UUploadLite", "SERVER=127.0.0.1", "PORT=" + port, "USER=demo", "PASS=demo", "REMOTEDIR=up" };
        System.arraycopy(page, 0, args, 0, 6);
        System.arraycopy(params, 0, args, 6, params.length);
        host = AppletHost.open(args);
        return (UUploadLite) host.applet;
    }

    static File localFile(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size gives the same content for a given size on every run.
        new Random(size).nextBytes(bytes);
        File f = new File(temp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f;
    }

    static void send(UUploadLite applet, String path) {
        applet.fileField.setText(path);
        Gui.press(applet.sendButton);
    }

    static void waitForStatus(UUploadLite applet, String text) throws InterruptedException {
        // Polls up to 400 times at 50 ms, about 20 seconds, then requires the trimmed label to
        // equal text exactly.
        for(int i = 0; i < 400 && !applet.statusLabel.getText().startsWith(text); i++) Thread.sleep(50);
        assertEquals(text, applet.statusLabel.getText().trim());
    }

    @Test
    public void startsWithTheInterfaceOfItsLanguageFile() throws Exception {
        UUploadLite applet = start();
        assertEquals("Send", applet.sendButton.getLabel());
        assertEquals("Browse...", applet.browseButton.getLabel());
        assertEquals("Idle", applet.statusLabel.getText().trim());
        // Labels come from the language file. The title and licence notice are shown by default
        // and hidden with UUPLOADLITE=true.
        assertNotNull(Gui.find(applet, Label.class, "Status:"));
        assertNotNull(Gui.find(applet, Label.class, applet.title));
        assertNotNull(Gui.find(applet, Label.class, applet.licenseNotice));
        assertEquals(applet.statusText, host.status.getText());
        host.showStatus("elsewhere");
        // After the host shows another status, a mouse entering Send brings the applet's own
        // status text back.
        applet.sendButton.dispatchEvent(new MouseEvent(applet.sendButton, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
        assertEquals(applet.statusText, host.status.getText());
        host.close();

        applet = start("UUPLOADLITE=true");
        assertNull(Gui.find(applet, Label.class, applet.title));
        assertNull(Gui.find(applet, Label.class, applet.licenseNotice));
        assertNotNull(Gui.find(applet, Label.class, "Status:"));
    }

    @Test
    public void browsePutsTheChosenFileInTheField() throws Exception {
        System.setProperty("sun.awt.disableGtkFileDialogs", "true"); // the file dialog drawn with AWT parts
        File dir = temp.newFolder("pick");
        new File(dir, "a.txt").createNewFile();
        UUploadLite applet = start("LOCALDIR=" + dir.getPath());
        Gui.press(applet.browseButton);
        // The dialog is matched by a label or button starting with "OK", and it must open in
        // LOCALDIR.
        FileDialog dialog = (FileDialog) Gui.waitForWindow(FileDialog.class, "OK");
        assertEquals(dir, new File(dialog.getDirectory()));
        Component[] parts = dialog.getComponents();
        ((TextField) parts[parts.length - 3]).setText("a.txt"); // its file name field
        Gui.press(Gui.find(dialog, null, "OK"));
        // The field is filled after the dialog closes, so this polls for up to 5 seconds.
        for(int i = 0; i < 100 && applet.fileField.getText().length() == 0; i++) Thread.sleep(50);
        assertEquals(new File(dir, "a.txt").getPath(), applet.fileField.getText());
    }

    @Test
    public void uploadsInPassiveModeWithProgressWindow() throws Exception {
        File f = localFile("passive.bin", 300000);
        UUploadLite applet = start();
        send(applet, f.getPath());
        // A 300000-byte passive upload. After it, the engine has disconnected, and the progress
        // window is hidden, titled "100%", with a label starting with the byte count.
        waitForStatus(applet, "Transfer complete");
        assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(up, "passive.bin").toPath()));
        assertFalse(applet.engine.isConnected());
        TaskProgressFrame progress = progressFrameOf("passive.bin");
        for(int i = 0; i < 100 && progress.isShowing(); i++) Thread.sleep(50);
        assertFalse(progress.isShowing());
        assertEquals("100%", progress.getTitle());
        assertNotNull(Gui.find(progress, Label.class, "300000"));
        Window[] windows = Window.getWindows();
        BusyDialog busy = null;
        // The loop keeps the last BusyDialog found; it must exist, carry its title and be hidden.
        for(int i = 0; i < windows.length; i++) {
            if(windows[i] instanceof BusyDialog) busy = (BusyDialog) windows[i];
        }
        assertEquals("Please wait", busy.getTitle());
        assertFalse(busy.isShowing());
    }

    static TaskProgressFrame progressFrameOf(String name) {
        Frame[] frames = Frame.getFrames();
        for(int i = 0; i < frames.length; i++) {
            if(frames[i] instanceof TaskProgressFrame && Gui.find(frames[i], Label.class, "Transferring " + name) != null)
                return (TaskProgressFrame) frames[i];
        }
        throw new AssertionError("no progress window for " + name);
    }

    @Test
    public void asksThePasswordThenUploadsInActiveMode() throws Exception {
        File f = localFile("active.bin", 70000);
        // An empty PASS triggers a password prompt, and PASSIVE=false selects the PORT path.
        // Cancelling the first prompt leads to the "Please enter a password." dialog; the second
        // send, answered with demo, completes.
        UUploadLite applet = start("PASS=", "PASSIVE=false", "showdialogs=false");
        Gui.answerLater("Enter your password:", null, "Cancel");
        send(applet, f.getPath());
        Gui.press(Gui.find(Gui.waitForWindow(Dialog.class, "Please enter a password."), null, "OK"));
        Gui.answerLater("Enter your password:", "demo", "OK");
        send(applet, f.getPath());
        waitForStatus(applet, "Transfer complete");
        assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(up, "active.bin").toPath()));
    }

    @Test
    public void aRefusedLoginEndsInTheServersAnswerAndAFailedStatus() throws Exception {
        File f = localFile("refused.bin", 1000);
        // A wrong password gets a server refusal; the error dialog whose text starts with "530" is
        // closed, and the status ends as failed with no file stored.
        UUploadLite applet = start("PASS=wrong");
        Gui.answerLater("530", null, "OK");
        send(applet, f.getPath());
        waitForStatus(applet, "Transfer failed");
        assertFalse(applet.engine.isConnected());
        assertFalse(new File(up, "refused.bin").exists());
    }

    @Test
    public void missingFileSettingsOrPasswordEndInTheirErrorDialogs() throws Exception {
        File f = localFile("never.bin", 10);
        UUploadLite applet = start();
        // Three cases in separate hosts: a path that does not exist, an empty SERVER, and an empty
        // password typed into the prompt. Each ends in its own error dialog.
        send(applet, new File(temp.getRoot(), "missing.bin").getPath());
        Dialog dialog = (Dialog) Gui.waitForWindow(Dialog.class, "The file does not exist.");
        Gui.press(Gui.find(dialog, null, "OK"));
        host.close();

        applet = start("SERVER=");
        send(applet, f.getPath());
        dialog = (Dialog) Gui.waitForWindow(Dialog.class, "The server, port or user name is not set.");
        Gui.press(Gui.find(dialog, null, "OK"));
        host.close();

        applet = start("PASS=");
        Gui.answerLater("Enter your password:", "", "OK");
        send(applet, f.getPath());
        dialog = (Dialog) Gui.waitForWindow(Dialog.class, "Please enter a password.");
        Gui.press(Gui.find(dialog, null, "OK"));
        assertFalse(applet.engine.isConnected());
        assertFalse(new File(up, "never.bin").exists());
    }

    @Test
    public void closingTheProgressWindowCancelsTheUpload() throws Exception {
        // 24*1024*1024 = 25165824 bytes at slow's 524288 bytes a second takes about 48 seconds, so
        // the upload is still running when the window closes.
        File f = localFile("cancel.bin", 24 * 1024 * 1024);
        UUploadLite applet = start("USER=slow", "PASS=slow");
        send(applet, f.getPath());
        TaskProgressFrame progress = (TaskProgressFrame) Gui.waitForWindow(TaskProgressFrame.class, "Cancel");
        // Waits until bytes have moved, so the close cancels a copy in progress.
        for(int i = 0; i < 100 && (applet.session == null || applet.session.getBytes() == 0); i++) Thread.sleep(50);
        progress.dispatchEvent(new WindowEvent(progress, WindowEvent.WINDOW_CLOSING));
        // A cancelled session still ends with "Transfer complete"; the session is done, the engine
        // disconnected, and the stored file shorter than the local one.
        waitForStatus(applet, "Transfer complete");
        assertTrue(applet.session.isDone());
        assertFalse(applet.engine.isConnected());
        assertTrue(new File(up, "cancel.bin").length() < f.length());
    }

    @Test
    public void pageHelpersAskTheHostAndLoadResources() throws Exception {
        UUploadLite applet = start();
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // The host prints each showDocument call, so standard output is captured to check the URL
        // and target.
        System.setOut(new PrintStream(shown, true));
        try {
            assertTrue(applet.showPage("help.html"));
            assertTrue(applet.showDocument2("http://www.sampleworks.example/", true));
        } finally {
            System.setOut(out);
        }
        String base = new File(System.getProperty("user.dir")).toURI().toURL().toString();
        // The relative page resolves against the working directory and opens in _top, while the
        // absolute address opens in _blank.
        assertEquals("showDocument " + base + "help.html _top\n"
                + "showDocument http://www.sampleworks.example/ _blank\n", shown.toString());
        assertEquals("A:\\", applet.listDrives()[0]);
        assertEquals(16, applet.loadImage("/images/busy.gif").getWidth(null));
        assertEquals("Send", applet.getMessages().getProperty("BUTTON.SEND"));
    }

    @Test
    public void checkLicenseRefusesAMissingOrWrongKey() throws Exception {
        assertFalse(start().checkLicense("U-Upload Lite"));
        host.close();
        assertFalse(start("KEY=0123456789abcdef0123456789abcdef").checkLicense("U-Upload Lite"));
        host.close();
        // Three refusals: no key, a KEY value and a KEY1 value; checkLicense returns false for
        // each.
        assertFalse(start("KEY1=08" + "0123456789abcdef" + "50" + "0123456789abcdef" + "10").checkLicense("U-Upload Lite"));
    }
}

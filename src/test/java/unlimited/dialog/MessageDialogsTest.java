/*
 * Checks the MessageDialogs helpers against a live applet host. Each case first calls
 * Gui.answerLater, whose thread waits for the dialog showing the given text, optionally types
 * input and presses the named button; the blocking dialog call then returns, and its value is
 * asserted. A single host with the applet is opened for the whole class and closed after it.
 */
package unlimited.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import applethost.AppletHost;
import java.awt.Frame;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import unlimited.ftp.BaseApplet;

public class MessageDialogsTest {
    /**
     * One host and applet are shared by every test in the class.
     */
    static AppletHost host;
    static BaseApplet applet;

    @BeforeClass
    public static void open() throws Exception {
        host = AppletHost.open(new String[] { "unlimited.ftp.UUploadLite" });
        applet = (BaseApplet) host.applet;
    }

    @AfterClass
    public static void close() {
        host.close();
    }

    @Test
    public void inputDialogsGiveTheTextOrNothingOnCancel() {
        // answerLater must come first, because the dialog call that follows does not return until
        // a button is pressed.
        Gui.answerLater("Your name?", "Ann", "OK");
        assertEquals("Ann", MessageDialogs.askInput(applet, "Name", "Your name?", false));
        // OK with nothing typed returns the given default, "kept".
        Gui.answerLater("Default?", null, "OK");
        assertEquals("kept", MessageDialogs.askInputWithDefault(applet, "Name", "Default?", "kept", false));
        Gui.answerLater("Secret?", "x", "Cancel");
        assertNull(MessageDialogs.askInput(applet, "Password", "Secret?", true));
        Gui.answerLater("In a frame?", "y", "Cancel");
        // Unlike askInput, which returns null after Cancel, askInputInFrame returns an empty
        // string after Cancel.
        assertEquals("", MessageDialogs.askInputInFrame(new Frame(), "Frame", "In a frame?", true, true));
    }

    @Test
    public void choiceDialogsGiveThePressedButton() {
        Gui.answerLater("Go on?", null, "OK");
        assertTrue(MessageDialogs.askConfirmation(applet, "Confirm", "Go on?"));
        Gui.answerLater("Sure?", null, "Cancel");
        assertEquals(false, MessageDialogs.showConfirm(new Frame(), "Confirm", "Sure?", true));
        Gui.answerLater("Replace?", null, "Yes to All");
        // "Yes to All" maps to YES_ALL_OPTION, and Cancel in showOkCancel maps to NO_OPTION.
        assertEquals(MessageDialogs.YES_ALL_OPTION, MessageDialogs.showYesNoAll(applet, "Replace", "Replace?"));
        Gui.answerLater("Keep?", null, "Cancel");
        assertEquals(MessageDialogs.NO_OPTION, MessageDialogs.showOkCancel(new Frame(), "Keep", "Keep?", true));
        Gui.answerLater("Done.", null, "OK");
        assertTrue(MessageDialogs.showMessageApplet(applet, "Info", "Done."));
        // Buttons are matched by case-sensitive prefix, so this dialog's button label starts with
        // "Ok".
        Gui.answerLater("Noted.", null, "Ok");
        assertTrue(MessageDialogs.showMessage(new Frame(), "Info", "Noted.", true));
    }
}

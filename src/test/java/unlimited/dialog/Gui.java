package unlimited.dialog;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;

/** Finds the program's windows and answers them as a user would. */
public class Gui {
    /** @return a showing window of the type holding a label or button that starts with text */
    public static Window waitForWindow(Class type, String text) throws InterruptedException {
        // Up to 300 tries 50 ms apart, about 15 seconds.
        for(int i = 0; i < 300; i++) {
            Window[] windows = Window.getWindows();
            for(int w = 0; w < windows.length; w++) {
                if(type.isInstance(windows[w]) && windows[w].isShowing() && find(windows[w], null, text) != null)
                    return windows[w];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " showing " + text);
    }

    /** @return the first component of the type (any, when null) whose text starts with text (any, when null) */
    public static Component find(Container c, Class type, String text) {
        for(int i = 0; i < c.getComponentCount(); i++) {
            Component part = c.getComponent(i);
            // A TextField counts with empty text, so it matches only when text is null or empty.
            // Other components never match, but their children are searched, depth first.
            String shown = part instanceof Label ? ((Label) part).getText()
                    : part instanceof Button ? ((Button) part).getLabel() : part instanceof TextField ? "" : null;
            if(shown != null && (type == null || type.isInstance(part)) && (text == null || shown.startsWith(text)))
                return part;
            Component inside = part instanceof Container ? find((Container) part, type, text) : null;
            if(inside != null) return inside;
        }
        return null;
    }

    /** Presses the button as a click does: an action event on the event queue. */
    public static void press(Component button) {
        // The event is posted, not dispatched, so the listener runs on the event thread and this
        // returns before it does.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ((Button) button).getActionCommand()));
    }

    /** On another thread: waits for the dialog showing text, types input (unless null) and presses the button. */
    public static void answerLater(final String text, final String input, final String button) {
        // This runs on its own thread because the dialog call under test blocks until the dialog
        // closes. An AssertionError here ends only this thread, not the test.
        new Thread() {
            public void run() {
                try {
                    Window w = waitForWindow(Dialog.class, text);
                    if(input != null) ((TextField) find(w, TextField.class, null)).setText(input);
                    press(find(w, Button.class, button));
                } catch(InterruptedException e) {
                }
            }
        }.start();
    }
}
